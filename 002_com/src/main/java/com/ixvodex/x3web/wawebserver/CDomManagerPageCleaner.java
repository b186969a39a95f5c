/*
 * Renders the cache-cleaner tab, a fieldset holding a single button whose click submits the CLEAN
 * action. On that action genDoc empties the descriptor cache and builds a message with the number
 * of entries removed. Outside batch mode, it switches the choice to the list tab and stores the
 * message in the context. The redirect check then decides whether the list page is sent instead,
 * and that page shows the message once and clears it. Otherwise the cleaner page is rendered with
 * the elapsed build time.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CDomManagerPageCleaner extends CPage
{
//------------------------------------------------------------------------------
//CONSTANTES
//------------------------------------------------------------------------------
 static final String BTN_CLEAN			= "CLEAN";                         	
 static final String KEY_LIB_DURATION   = "duration"; 
 static final String KEY_LIB_FLDSET_CLEANER = "cache.cleaner.legend";
 static final String KEY_TITLE_PAGE 		= "cache.cleaner";
//----------
 static final String KEY_LIB_BTN_CLEAN	= "cache.cleaner.btn";
 static final String KEY_MESSAGE_CLEAN	= "cache.clean";
//------------------------------------------------------------------------------
//VARIABLES PRIVEES
//------------------------------------------------------------------------------
 private CResources pResources;
 private CDomManagerSvc pWsvcCacheSvc;
 
//-----------------------------------------------------
//Construction
//-----------------------------------------------------
 public CDomManagerPageCleaner(CDomManagerSvc aWsvcCacheSvcSvc, CX3WebTraceSvc aTraceSvc, CMenu aMenu)
 { 
  // The page title is looked up in the service's resources under KEY_TITLE_PAGE before the fields
  // are set.
  super(aWsvcCacheSvcSvc, aMenu, aWsvcCacheSvcSvc.getResources().getTitle(KEY_TITLE_PAGE));
  pWsvcCacheSvc = aWsvcCacheSvcSvc;
  pResources = aWsvcCacheSvcSvc.getResources();
 }

//---------------------------------------------------------------
// Affiche les composants
//---------------------------------------------------------------
 private String displayPage(CDomManagerContext aContext)
 {
  long wStartTime = System.currentTimeMillis();  //temps de réalisation
  StringBuilder wSB = new StringBuilder();
    
  //Affiche le message de façon persistante jusqu'à un changement d'onglet.
  if (aContext.hasMessage())
   {wSB.append(genMessage(aContext.getMessage()));
    // Clearing the message right after rendering it keeps a later render of the same context from
    // showing it again.
    aContext.setMessage(null);
   }

  //----------------
  //Affiche les éléments de contrôle
  displayFieldsetControl(wSB);

  //----------------
  //temps de réalisation
  String wDuration = pResources.getLabel(KEY_LIB_DURATION);
  // The duration covers only building this HTML, not the cache clear done earlier in genDoc.
  wSB.append(genPageDuration(wDuration,System.currentTimeMillis() - wStartTime));
  
  //----------------
  return wSB.toString();
 }

//---------------------------------------------------------------
// Mise en forme du controle
//---------------------------------------------------------------
 private StringBuilder displayFieldsetControl(StringBuilder aSB)
 {
  //legende du fielset de requête
  String wLegende = pResources.getLabel(KEY_LIB_FLDSET_CLEANER);
  aSB.append(CHtmlDoc.genFiedlset(wLegende, displayControl()));      
  return aSB;
 }

//---------------------------------------------------------------
//Affichage controle
//---------------------------------------------------------------
 private String displayControl()
 {
  StringBuilder wSB = new StringBuilder();
  
  // BTN_CLEAN serves both as the button's name and as the action value that genDoc compares
  // against.
  String wAttributs = CHtmlDoc.genAttribut("onclick", "send(this)");
  
  //le bouton vide le cache
  wSB.append("&nbsp;");
  wSB.append(CHtmlDoc.genInputButton(null,BTN_CLEAN,pResources.getLabel(KEY_LIB_BTN_CLEAN), wAttributs));      

  return wSB.toString();  
 }
 
//---------------------------------------------------------------
//Génération du document de vidage du cache
//---------------------------------------------------------------
 public CServletResponse genDoc(CDomManagerContext aContext) throws CServletException
 {   
  // isOk is never set to false, so the clean step depends only on the action.
  boolean isOk = true;
  // The current page is marked as the cleaner before any choice change, so a later choice of the
  // list tab differs from it.
  aContext.setCurrent(CDomManagerContext.PAGE_CACHE_CLEANER);
  StringBuilder wMessage = new StringBuilder();

  //----------------
  //vidage du cache
  if (aContext.getAction().equals(BTN_CLEAN))
   if (isOk)
    {int wNbDescr = pWsvcCacheSvc.getWsvcCache().clear();
     wMessage.append(pResources.getMessage(KEY_MESSAGE_CLEAN, new Object[] {String.valueOf(wNbDescr)}));
     // In batch mode the choice is left unchanged and the built message is never stored, so
     // nothing is displayed from it.
     if (!aContext.isBatch())
      {aContext.setChoice(CDomManagerContext.PAGE_CACHE_LIST);
       aContext.setMessage(wMessage.toString());
      }
    }

  //----------------
  if (aContext.mustRedirect())
   return pWsvcCacheSvc.redirect(aContext);

  //----------------
  return super.genDoc(aContext, CDomManagerContext.PAGE_CACHE_CLEANER, displayPage(aContext));
 }
}
