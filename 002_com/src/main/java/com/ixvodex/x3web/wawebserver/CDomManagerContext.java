/*
 * Extends the shared request context with one extra value, the DOM key, read from the DomKey
 * request parameter. It carries the key to the next request in two ways: as a hidden input added
 * after the base context fields in forms, and as an encoded query parameter after the base URL.
 * The class also defines the page ids of the list, viewer and cleaner tabs, which the menu and the
 * servlet's page switch use.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.templates.CContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class CDomManagerContext extends CContext
{
 /**
  * Tab ids for the three cache pages; CDomManagerSvc.switchPage dispatches on exactly these
  * values, and CDomManagerMenu registers its tabs under them.
  */
 public final static int PAGE_CACHE_LIST		= 20; 
 public final static int PAGE_CACHE_VIEWER		= 21; 
 public final static int PAGE_CACHE_CLEANER		= 22; 

 private String pDomKey;

 public final static String PARAM_DOMKEY		= "DomKey";

//-----------------------------------------------------
//Construction des méthodes d'accessoire
//-----------------------------------------------------
 boolean hasDomKey()						{return (pDomKey != null) && (pDomKey.length() > 0);}
 /**
  * May return null when the request carried no DomKey parameter; hasDomKey also treats an empty
  * string as absent.
  */
 String getDomKey()							{return pDomKey;}

//-----------------------------------------------------
//Construction
//-----------------------------------------------------
 public CDomManagerContext(boolean aBatch, int aPreviousChoice, int aChoice, String aAction, String aDomKey)
 {
  super(aBatch, aPreviousChoice, aChoice, aAction);
  pDomKey = aDomKey;
 }
//-----------------------------------------------------
 public CDomManagerContext(HttpServletRequest aRequest)
 {
  super(aRequest);
  // getParameter returns null when the parameter is missing, so pDomKey can be null here.
  pDomKey = aRequest.getParameter(PARAM_DOMKEY);
 }
//-----------------------------------------------------
 public String toHtml()
 {
  StringBuilder wSB = new StringBuilder();
  wSB.append(super.toHtml());
  // The hidden field id oHiddenDomKey is the element the list page's doClickKey script writes the
  // chosen key into before submitting.
  wSB.append(CHtmlDoc.genInputHidden("oHiddenDomKey", PARAM_DOMKEY, getDomKey()));
  return wSB.toString();
 }
//-----------------------------------------------------
 public String toUrl(String aUrl)
 {
  StringBuilder wSB = new StringBuilder();
  wSB.append(super.toUrl(aUrl));
  // URLEncoder writes spaces in the key as '+', so any literal spaces still present come from the
  // base URL returned by super.toUrl.
  wSB.append('&').append(PARAM_DOMKEY).append('=').append(encodeUrlParam(String.valueOf(getDomKey())));
  String wURL = wSB.toString();
  if (wURL.indexOf(' ') > -1)
   wURL = CXStringUtils.strReplaceAll(wURL, " ", "%20");
  return wURL;
 }
//-----------------------------------------------------
 private static String encodeUrlParam(String aValue)
 {
  // Java platforms must support UTF-8, so the checked exception is not expected and is rethrown
  // unchecked.
  try
  {return URLEncoder.encode(aValue, "UTF-8");
  }
  catch (UnsupportedEncodingException e)
  {throw new IllegalStateException(e);
  }
 }
//-----------------------------------------------------
 public String toStringDescr()
 {
  StringBuilder wSB = new StringBuilder();
  wSB.append(super.toStringDescr());
  // The key is added to the description only when non-null and non-empty.
  if (hasDomKey())
   CStringFacilities.addInStringDescr(wSB, PARAM_DOMKEY, getDomKey());
  return wSB.toString();
 }
}
