/*
 * Renders the cache control page, which offers two buttons that act on the connection data server.
 * genDoc compares the context action with CLEAN and LOAD. For CLEAN it runs clearMgrs; for LOAD it
 * runs loadAllSolLib and loadAllDosPar. It then puts the resulting counts into the context
 * message. After a button action the choice moves to the list page and the request may be
 * redirected; otherwise the page shows the message followed by the two buttons inside a fieldset.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CConnCachePageControl extends CPage {
	/*************************************************************************************
	* Label
	*************************************************************************************/
	static final String KEY_LIB_BTN_CLEAN = "cache.control.btn.clean";
	static final String KEY_LIB_BTN_LOAD = "cache.control.btn.load";
	static final String KEY_LIB_DURATION = "duration";
	static final String KEY_LIB_FLDSET_CLEANER = "cache.control.legend";
	static final String KEY_MESSAGE_CLEAN = "cache.clean";
	static final String KEY_MESSAGE_LOAD = "cache.load";
	static final String KEY_TITLE_PAGE = "cache.control";
	
	//Label des boutons
	static final String BTN_CLEAN	= "CLEAN";
	static final String BTN_LOAD	= "LOAD";
	
	//Composant
	private CConnCacheSvc pConnCacheSvc;
	private CResources    pResources;
	
	public CConnCachePageControl(
		final CConnCacheSvc aConnCacheSvc,
		final CConnTraceSvc aTraceSvc,
		final CMenu aMenu) {
		
		super(aConnCacheSvc, aMenu, aConnCacheSvc.getResources().getTitle(KEY_TITLE_PAGE));
		pConnCacheSvc = aConnCacheSvc;
		pResources = aConnCacheSvc.getResources();
	}

	private String displayControl() {
		StringBuilder wSB = new StringBuilder();
		// Both buttons share this one attribute string, which makes them call send(this) on click.
		final String wAttributs = CHtmlDoc.genAttribut("onclick", "send(this)");
		
		//Bouton d'effacement du cache
		wSB.append("&nbsp;");
		wSB.append(CHtmlDoc.genInputButton(
			null, 
			BTN_CLEAN,
			pResources.getLabel(KEY_LIB_BTN_CLEAN),
			wAttributs));
		
		//Bouton de chargement du cache
		wSB.append("&nbsp;");
		wSB.append(CHtmlDoc.genInputButton(
			null, 
			BTN_LOAD,
			pResources.getLabel(KEY_LIB_BTN_LOAD),
			wAttributs));		
		
		return wSB.toString();
	}
	
	/**
	 * Wraps the buttons in a fieldset whose legend comes from resources, and returns aSB so calls
	 * can be chained.
	 */
	private StringBuilder displayFieldsetControl(final StringBuilder aSB) {
		String wLegende = pResources.getLabel(KEY_LIB_FLDSET_CLEANER);
		aSB.append(CHtmlDoc.genFiedlset(wLegende, displayControl()));
		
		return aSB;
	}
	
	private String displayPage(final CConnCacheContext aContext){ 
		long wStartTime = System.currentTimeMillis();
		StringBuilder wSB = new StringBuilder();		

		// The message is rendered once and then cleared from the context.
		if (aContext.hasMessage()) {
			wSB.append(genMessage(aContext.getMessage()));
			aContext.setMessage(null);
		}
		
		displayFieldsetControl(wSB);
		
		// The displayed duration covers building this body only, measured from wStartTime.
		String wDuration = pResources.getLabel(KEY_LIB_DURATION);		
		wSB.append(genPageDuration(wDuration, System.currentTimeMillis() - wStartTime));
		
		return wSB.toString();
	}	

	public CServletResponse genDoc(final CConnCacheContext aContext)
		throws CServletException {
			
		boolean wBtn=false;
		// The control page becomes current whatever the action, before any button handling.
		aContext.setCurrent(CConnCacheContext.PAGE_CACHE_CONTROL);
		
		StringBuilder wMessage = new StringBuilder();		
		
		// getAction must not return null here. Any action other than CLEAN or LOAD, for example an
		// empty one, leaves wMessage empty and wBtn false.
		if (aContext.getAction().equals(BTN_CLEAN)) {
			// clearMgrs returns a count that fills the cache.clean message; for example, a count
			// of 3 yields that message with "3" inserted.
			String wNbDescr = String.valueOf(pConnCacheSvc.getConnDataServer().clearMgrs());
			wMessage.append(pResources.getMessage(KEY_MESSAGE_CLEAN, new Object[]{wNbDescr}));
			wBtn=true;
		} else if (aContext.getAction().equals(BTN_LOAD)){
			// loadAllSolLib runs before loadAllDosPar, and their counts fill the two arguments of
			// the cache.load message in that order.
			String wNbDescrSolLib = String.valueOf(pConnCacheSvc.getConnDataServer().loadAllSolLib());
			String wNbDescrDosPar = String.valueOf(pConnCacheSvc.getConnDataServer().loadAllDosPar());
			wMessage.append(pResources.getMessage(KEY_MESSAGE_LOAD, new Object[]{wNbDescrSolLib, wNbDescrDosPar}));
			wBtn=true;
		}
		
		// The message is always set, even to an empty string when no button was pressed.
		aContext.setMessage(wMessage.toString());
		
		// After a button action the choice switches to the list page; mustRedirect then decides
		// whether the request is redirected or this page is rendered.
		if (wBtn) {
			aContext.setChoice(CConnCacheContext.PAGE_CACHE_LIST);
		}
		
		if (aContext.mustRedirect()) return pConnCacheSvc.redirect(aContext);
		
		return super.genDoc(aContext, CConnCacheContext.PAGE_CACHE_CONTROL, displayPage(aContext));
	}
}
