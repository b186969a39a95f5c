/*
 * Shows the DOM description held in the cache for one key chosen on the list tab. The context's
 * DomKey is split on '+' into four parts. The first two, joined by '+', and the third, as
 * language, form the cache context, and the fourth names the window requested from the cache
 * manager, with this page passed as the IWinAsker. The resulting document is serialized,
 * pretty-printed, has '<' escaped and is shown in a green pre cell; any exception is shown the
 * same way instead. Without a key, a localized message fills the fieldset.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IWinAsker;
import com.ixvodex.x3web.cache.CCacheContext;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

import java.util.StringTokenizer;

import org.w3c.dom.Document;

/**
 * Implements IWinAsker so it can be handed to getDescrDom as the requesting party.
 */
public class CDomManagerPageViewer extends CPage implements IWinAsker
{
//------------------------------------------------------------------------------
//CONSTANTES
//------------------------------------------------------------------------------
 static final String KEY_LIB_DURATION   		= "duration"; 
 static final String KEY_LIB_FLDSET_VIEWER		= "cache.viewer.legend";
 static final String KEY_MESS_NODOMKEY			= "cache.viewer.nodomkey";
 static final String KEY_TITLE_PAGE 			= "cache.viewer";
//------------------------------------------------------------------------------
//VARIABLES PRIVEES
//------------------------------------------------------------------------------
 private CResources pResources;
 private CX3WebTraceSvc pTraceSvc;
 private CDomManagerSvc pWsvcCacheSvc;

//---------------------------------------------------------------------------
 private static final String CSS_COLOR_GREEN= "color:green;";

//------------------------------------------------------------------------------
//Construction
//------------------------------------------------------------------------------
 public CDomManagerPageViewer(CDomManagerSvc aWsvcCacheSvcSvc, CX3WebTraceSvc aTraceSvc, CMenu aMenu)
 { 
  // Unlike the other pages, this one keeps the trace service, because getTracer and the XML
  // formatter need it.
  super(aWsvcCacheSvcSvc,aMenu,aWsvcCacheSvcSvc.getResources().getTitle(KEY_TITLE_PAGE));
  pWsvcCacheSvc = aWsvcCacheSvcSvc;
  pResources = aWsvcCacheSvcSvc.getResources();
  pTraceSvc = aTraceSvc;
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
    // The message is cleared once shown, so it appears on a single render only.
    aContext.setMessage(null);
   }

  //----------------
  //Affiche le fieldset de liste et les éléments de contrôle
  displayFieldsetList(wSB, aContext);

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
 private StringBuilder displayFieldsetList(StringBuilder aSB, CDomManagerContext aContext)
 {
  //legende du fielset de requête
  String wLegende = pResources.getLabel(KEY_LIB_FLDSET_VIEWER);
  // hasDomKey is false for both a null and an empty key, so either case shows the no-key message.
  if (aContext.hasDomKey())
   {//decomposer la key
    // The key must have at least four '+'-separated parts, and extra parts are ignored.
    // StringTokenizer skips empty parts, so "A++B" yields only two tokens. Too few tokens make
    // nextToken throw NoSuchElementException, which is raised before the try below and so is not
    // caught there.
    StringTokenizer wST = new StringTokenizer(aContext.getDomKey(),"+");
    String wSolId = wST.nextToken();
    String wFolderd = wST.nextToken();
    String wLangd = wST.nextToken();
    String wWind = wST.nextToken();
   
    //contexte de recherche
    CCacheContext wCacheContext = new CCacheContext(wLangd,wSolId+'+'+wFolderd);
    try
    {Document wDom = pWsvcCacheSvc.getWsvcCache().getDescrDom(this, wWind,-1L,wCacheContext);
     // Any exception from the fetch, serialization or formatting is caught and rendered as its
     // text inside the same fieldset.
     aSB.append(CHtmlDoc.genFiedlset(wLegende, displayDom(wDom)));      
    }
    catch(Exception e)
    {aSB.append(CHtmlDoc.genFiedlset(wLegende, displayException(e)));
    }
   }
  else
   aSB.append(CHtmlDoc.genFiedlset(wLegende, pResources.getMessage(KEY_MESS_NODOMKEY)));
  return aSB;
 }

//------------------------------------------------------------------------------
//Implémentation de IWinAsker
//------------------------------------------------------------------------------
 public void listenWindowLoading(String aWindowId, String aMessage)
 {
 }

 /**
  * Returns the message id unchanged, so the cache manager receives ids as-is with no lookup of
  * localized text.
  */
 public String getMessageForWinManager(String aMessageId) 
 {
  return aMessageId;
 }

 public ITracer getTracer() 
 {
  // Also used by displayDom to build the XML formatter.
  return pTraceSvc.getTracer();
 }

//------------------------------------------------------------------------------
//Affichage de l'exception
//------------------------------------------------------------------------------
 private String displayException(Exception e)
 {
  // The exception text is shown in the same green pre cell as a DOM.
  return genTableOneCellPre(CException.eInString(e));
 }

//------------------------------------------------------------------------------
//Affichage de la Dom
//------------------------------------------------------------------------------
 private String displayDom(Document aDom)
 {
  // The document is serialized first and then re-formatted as text by CXmlFormater.
  String wXmlFlow = CDomFacilities.toXmlSecure(aDom);
  CXmlFormater wFormater = new CXmlFormater(getTracer());
  wXmlFlow = wFormater.format(wXmlFlow);
  // Replacing every '<' with its entity keeps the XML tags from being read as HTML, so they
  // display as text inside the pre block.
  wXmlFlow = wXmlFlow.replaceAll("<", "&lt;");
  return genTableOneCellPre(wXmlFlow);
 }
 
//------------------------------------------------------------------------------
//Balise pre de l'affichage
//------------------------------------------------------------------------------
 private String genPreList(String aContent)
 {
  StringBuilder wPreAttributes = new StringBuilder();
  CHtmlDoc.addAttribut(wPreAttributes, "style", CSS_COLOR_GREEN);
  return CHtmlDoc.genPre(aContent, wPreAttributes.toString());
 }

//------------------------------------------------------------------------------
//Table contenant un affichage en mode Pre
//------------------------------------------------------------------------------
 private String genTableOneCellPre(String aContent)
 {
  // A single table row and cell around the pre block, shared by the DOM display and the exception
  // display.
  return CHtmlDoc.genTable(CHtmlDoc.genTLine(CHtmlDoc.genTCell(genPreList(aContent))));
 }

//------------------------------------------------------------------------------
//Génération du document de visualisation d'une Dom
//------------------------------------------------------------------------------
 public CServletResponse genDoc(CDomManagerContext aContext) throws CServletException
 {  
  // No action is inspected here; every request to this tab renders the viewer for the key in the
  // context.
  return super.genDoc(aContext, CDomManagerContext.PAGE_CACHE_VIEWER, displayList(aContext));  
 }
}
