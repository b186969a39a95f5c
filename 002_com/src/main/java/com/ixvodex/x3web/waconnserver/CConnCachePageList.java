/*
 * Renders the cache list page with two fieldsets, each showing an XML description fetched from the
 * connection data server: one from getMgrSolLibXmlInfos and one from getMgrDosParXmlInfos. Each
 * XML string is pretty-printed with CXmlFormater, has its '<' characters escaped, and is shown as
 * green preformatted text in a one-cell table. Any pending context message appears above the lists
 * and is then cleared, and the time taken to build the page is shown below them.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CConnCachePageList extends CPage {
	/*************************************************************************************
	* Label
	*************************************************************************************/
	static final String KEY_LIB_DURATION = "duration";
	static final String KEY_LIB_FLDSET_LIST_SOLLIB = "cache.list.legend.sollib";
	static final String KEY_LIB_FLDSET_LIST_DOSPAR = "cache.list.legend.dospar";
	static final String KEY_TITLE_PAGE = "cache.list";
	
	//Composant
	private CResources pResources;
	private CConnCacheSvc pConnCacheSvc;	

	//CSS
	private static final String CSS_COLOR_GREEN = "color:green;";
	
	public CConnCachePageList(
		final CConnCacheSvc aConnCacheSvc,
		final CConnTraceSvc aTraceSvc,
		final CMenu aMenu) {
			
		super(aConnCacheSvc, aMenu, aConnCacheSvc.getResources().getTitle(KEY_TITLE_PAGE));
		pConnCacheSvc = aConnCacheSvc;
		pResources = aConnCacheSvc.getResources();
	}

	/**
	 * Builds the whole page body; the overload that takes a String formats a single XML list.
	 */
	private String displayList(final CConnCacheContext aContext){ 
		long wStartTime = System.currentTimeMillis();
		StringBuilder wSB = new StringBuilder();		

		if (aContext.hasMessage()) {
			wSB.append(genMessage(aContext.getMessage()));
			aContext.setMessage(null);
		}	

		displayFieldsetList(wSB);
		
		String wDuration = pResources.getLabel(KEY_LIB_DURATION);		
		// The elapsed time covers fetching and formatting both lists.
		wSB.append(genPageDuration(wDuration, System.currentTimeMillis() - wStartTime));
		
		return wSB.toString();
	}

	private StringBuilder displayFieldsetList(final StringBuilder aSB){ 
		
		//Liste de la mémoire cache
		final String wLegendeSolLib = pResources.getLabel(KEY_LIB_FLDSET_LIST_SOLLIB);
		// The data server is queried on every render, so each display reflects its state at that
		// moment.
		final String wListSolLib = pConnCacheSvc.getConnDataServer().getMgrSolLibXmlInfos();		
		aSB.append(CHtmlDoc.genFiedlset(wLegendeSolLib, displayList(wListSolLib)));
		
		//Liste de la mémoire cache
		final String wLegendeDosPar= pResources.getLabel(KEY_LIB_FLDSET_LIST_DOSPAR);
		final String wListDosPar = pConnCacheSvc.getConnDataServer().getMgrDosParXmlInfos();		
		aSB.append(CHtmlDoc.genFiedlset(wLegendeDosPar, displayList(wListDosPar)));
		
		return aSB;
	}

	/**
	 * Turns one XML string into an HTML table cell that shows the formatted XML as text.
	 */
	private String displayList(final String aDef){
		String wStr;
		
		//Mise en forme de l'XMl
		wStr = new CXmlFormater().format(aDef);
		
		//Protection pour l'HTML
		wStr = wStr.replaceAll("<", "&lt;");
	
		//Transformation en HTML
		return genTableList(wStr);	
	}
	
	private String genPreList(final String aContent) {
		StringBuilder wPreAttributes = new StringBuilder();
		// Builds the style attribute that colours the preformatted text green.
		CHtmlDoc.addAttribut(wPreAttributes, "style",	CSS_COLOR_GREEN);
		
		return CHtmlDoc.genPre(aContent, wPreAttributes.toString());
	}
	
	private String genTableList(final String aContent){
		// Nests table, row, cell and pre, so the whole list sits in one cell.
		return CHtmlDoc.genTable(CHtmlDoc.genTLine(CHtmlDoc.genTCell(genPreList(aContent))));
	}

	public CServletResponse genDoc(final CConnCacheContext aContext)
		throws CServletException {
			
		// Takes no action from the context; this page only displays.
		return super.genDoc(aContext, CConnCacheContext.PAGE_CACHE_LIST, displayList(aContext));
	}	
}
