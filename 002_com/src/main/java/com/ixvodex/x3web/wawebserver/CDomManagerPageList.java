/*
 * Renders the cache list tab. It reads the whole descriptor DOM from the cache manager and prints
 * one padded line per descrdom element inside a green pre block in a one-cell table. Each id is a
 * link that writes the element's key into the hidden DomKey field and submits a virtual dom_view
 * action. On that action genDoc switches the choice to the viewer tab; on any other action it
 * stays on the list and adds a meta refresh that reloads the page with the Refresh action every 30
 * seconds.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CDomManagerPageList extends CPage
{
//------------------------------------------------------------------------------
//CONSTANTES
//------------------------------------------------------------------------------
 static final String KEY_LIB_DURATION   	= "duration"; 
 static final String KEY_LIB_FLDSET_LIST	= "cache.list.legend";
 static final String KEY_TITLE_PAGE 		= "cache.list";
  
//---------------------------------------------------------------------------
 private static final String CSS_COLOR_GREEN= "color:green;";
 /**
  * Public action name sent by the link script; genDoc compares the context action to it to decide
  * on switching to the viewer.
  */
 public static final String BTN_DOMVIEW = "dom_view";
 
//------------------------------------------------------------------------------
//VARIABLES PRIVEES
//------------------------------------------------------------------------------
 private CResources pResources;
 private CDomManagerSvc pWsvcCacheSvc;
 
//------------------------------------------------------------------------------
//Construction
//------------------------------------------------------------------------------
 public CDomManagerPageList(CDomManagerSvc aWsvcCacheSvcSvc, CX3WebTraceSvc aTraceSvc, CMenu aMenu)
 { 
  super(aWsvcCacheSvcSvc,aMenu,aWsvcCacheSvcSvc.getResources().getTitle(KEY_TITLE_PAGE));
  pWsvcCacheSvc = aWsvcCacheSvcSvc;
  pResources = aWsvcCacheSvcSvc.getResources();
 }

//------------------------------------------------------------------------------
// Affiche les composants
//------------------------------------------------------------------------------
 private String displayList(CDomManagerContext aContext)
 {
  long wStartTime = System.currentTimeMillis();  //temps de réalisation
  StringBuilder wSB = new StringBuilder();
  
  //Affiche le message de façon persistante jusqu'à un changement d'onglet.
  if (aContext.hasMessage())
   {wSB.append(genMessage(aContext.getMessage()));
    aContext.setMessage(null);
   }

  //----------------
  //Affiche le fieldset de liste et les éléments de contrôle
  displayFieldsetList(wSB);

  //----------------
  //temps de réalisation
  String wDuration = pResources.getLabel(KEY_LIB_DURATION);
  wSB.append(genPageDuration(wDuration,System.currentTimeMillis() - wStartTime));
  
  //----------------
  return wSB.toString();
 }
 
//------------------------------------------------------------------------------
//Fieldset de listing
//------------------------------------------------------------------------------
 private StringBuilder displayFieldsetList(StringBuilder aSB)
 {
  //legende du fielset de requête
  String wLegende = pResources.getLabel(KEY_LIB_FLDSET_LIST);
  // The DOM is fetched from the cache manager on every render, so the list reflects the cache at
  // request time.
  CLDomDocument wDom = pWsvcCacheSvc.getWsvcCache().getDom();
  //script de changement de Dom à afficher
  aSB.append("<script>").append('\n');
  // The script constant holds the same text as BTN_DOMVIEW, so the action the virtual submit sends
  // matches what genDoc tests. The hidden field it fills, oHiddenDomKey, is written by
  // CDomManagerContext.toHtml.
  aSB.append("var kBTN_DOMVIEW = \"").append(BTN_DOMVIEW).append("\"; //faux bouton !").append('\n');    
  aSB.append("function doClickKey(aKey)").append('\n');    
  aSB.append("{").append('\n');
  aSB.append("document.all.oHiddenDomKey.value = aKey;").append('\n');    
  aSB.append("sendVirtual(kBTN_DOMVIEW);").append('\n');
  aSB.append("}").append('\n');
  aSB.append("</script>").append('\n');
  // The generated list is wrapped in a fieldset whose legend is the localized KEY_LIB_FLDSET_LIST
  // label.
  aSB.append(CHtmlDoc.genFiedlset(wLegende, displayList(wDom))).append('\n');      
  return aSB;
 }

//------------------------------------------------------------------------------
//Listing des descriptions de Dom
//------------------------------------------------------------------------------
 private String displayList(CLDomDocument aDom)
 {
  StringBuilder wSB = new StringBuilder();
    
  // Each descrdom element is read for its id and its key, hasdom and stamp attributes; stamp must
  // parse as a long for the time conversion below.
  CLDomNodeList wDescrs = aDom.getElementsByTagName("descrdom");
  int wMax = wDescrs.getLength();
  // A size entry with the element count comes first, so an empty cache still prints "size" with 0.
  CStringFacilities.addInStringDescr(wSB, "size", wMax);
  wSB.append('\n');
  for (int wI=0; wI<wMax; wI++)
   {CLDomElement wDescr = (CLDomElement)wDescrs.item(wI);
    
    //Identificateur d'option
    String wId = wDescr.getAttributeId(); 
    //lien  	
    String wKey = wDescr.getAttribute("key");
    // The link passes the key text as a quoted literal to doClickKey, and the visible text is the
    // element id.
    CStringFacilities.addInStringDescr(wSB, "id", "<a href=\"javascript:doClickKey('"+wKey+"')\">"+wId+"</a>");
    // Padding is measured on the visible id, not the anchor markup, since the browser shows only
    // the id. For example, an id of length 5 gets 7 spaces, while ids of 12 or more get none and
    // shift the later columns right.
    if (wId.length() < 12)
     {int wLen = 12 - wId.length();
      wSB.append(CStringFacilities.buildStringFromChar(' ', wLen));
     }
    //----------
    CStringFacilities.addInStringDescr(wSB, "key", wKey);
    // Same column padding for keys, to 35 characters; for example, a 20-character key gets 15
    // spaces.
    if (wKey.length() < 35)
     {int wLen = 35 - wKey.length();
      wSB.append(CStringFacilities.buildStringFromChar(' ', wLen));
     }
    //----------
    CStringFacilities.addInStringDescr(wSB, "hasDom", wDescr.getAttribute("hasdom"));
    //----------
    String wTime = CStringFacilities.timeToStringAAAAMMJJHHMMSS(wDescr.getAttributValueLong("stamp"));
    CStringFacilities.addInStringDescr(wSB, "stamp", wTime);
    //----------
    wSB.append('\n');
   }
  // The lines are placed in a pre block inside a single-cell table, so the space padding lines up
  // as columns.
  return genTableList(wSB.toString());
 }
//------------------------------------------------------------------------------
//Balise pre de la liste des descriptions de Dom
//------------------------------------------------------------------------------
 private String genPreList(String aContent)
 {
  StringBuilder wPreAttributes = new StringBuilder();
  CHtmlDoc.addAttribut(wPreAttributes, "style", CSS_COLOR_GREEN);
  return CHtmlDoc.genPre(aContent, wPreAttributes.toString());
 }

//------------------------------------------------------------------------------
//Table contenant la liste
//------------------------------------------------------------------------------
 private String genTableList(String aContent)
 {
  return CHtmlDoc.genTable(CHtmlDoc.genTLine(CHtmlDoc.genTCell(genPreList(aContent))));
 }

//------------------------------------------------------------------------------
//Génération du document de la liste du cache
//------------------------------------------------------------------------------
 private static final int TIME_REFRESH = 30;  //temps en s de rechargement du document
 /**
  * After the action check, the action is reset and a redirect is returned when required. Otherwise
  * current is set to the list again, the action is set to Refresh so the URL built by toUrl
  * carries it with the DomKey, and the page is generated with the GET method and that refresh
  * header.
  */
 public CServletResponse genDoc(CDomManagerContext aContext) throws CServletException
 {  
  // Marks the list as the current page, so a change of choice below can be compared against it.
  aContext.setCurrent(CDomManagerContext.PAGE_CACHE_LIST);

  //----------------
  if (aContext.getAction().equals("Refresh") || !aContext.getAction().equals(BTN_DOMVIEW))
   {//pas de changement d'onglet
   }
  else
   {//user souhaite voir la descrDom d'une key
    // Reached only when the action is exactly dom_view; Refresh and any other action keep the list
    // tab.
    aContext.setChoice(CDomManagerContext.PAGE_CACHE_VIEWER);
   }
  
  // The action is reset before the redirect check and before the refresh URL is built; the refresh
  // then sets its own Refresh action.
  aContext.razAction();
 
  //----------------
  if (aContext.mustRedirect())
   return redirect(aContext);

  //----------------
  aContext.setCurrent(CDomManagerContext.PAGE_CACHE_LIST);
  
  //----------------
  //tag
  StringBuilder wHeader = new StringBuilder();

  //Rafraichissement
  aContext.setAction("Refresh");
  //après la durée TIME_REFRESH (s). 
  wHeader.append(CHtmlDoc.genMetaRefresh(TIME_REFRESH,aContext.toUrl(pWsvcCacheSvc.getUrl())));  
  
  //----------------
  return super.genDoc(aContext, CDomManagerContext.PAGE_CACHE_LIST, "GET", displayList(aContext), wHeader.toString());
 }
}
