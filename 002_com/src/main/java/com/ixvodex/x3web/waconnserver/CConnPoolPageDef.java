/*
 * Builds the page that shows the configuration of each entry set in the connection pool as
 * indented XML, with password text masked, and offers one button that reinitialises every pool
 * entry. genDoc first handles a posted reinit action against the pool that the service holds, then
 * either redirects or renders through the base class. displayPage builds all the HTML in one
 * StringBuilder. It writes a hidden pool id field, then the action fieldset, then one fieldset per
 * entry set, or a single "no definition" fieldset when there are none, and ends with the render
 * time.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;

//********************************************************
public class CConnPoolPageDef extends CConnPoolPage
{
	/**
	 * Label key for the empty-pool message, also used by CConnPoolPageState for its own empty
	 * case.
	 */
	static final String KEY_LIB_NODEF      = "pool.def.nodef";
	static final String KEY_LIB_BTNREINIT  = "pool.btn.reinit";
	/**
	 * Action name that the reinit button posts back; genDoc compares the context action against
	 * it.
	 */
	static final String BTN_REINIT         = "reinit";
	static final String ATTR_ONCLICK	   = "onclick";
	/**
	 * The button passes itself to the page script, so the posted action is the button name rather
	 * than a pool id.
	 */
	static final String ATTR_SENDTHIS	   = "send(this)";
	static final String KEY_TITLE_PAGE     = "pool.def";
	static final String KEY_LIB_FLDSET_DEF = "pool.def.legend";
	static final String KEY_LIB_DURATION   = "duration";
	
	//-------------------------------------------------
	public CConnPoolPageDef(CConnPoolSvc aConnPoolSvc,
			CConnTraceSvc aTraceSvc,
			CMenu aMenu)
	{
		super(aConnPoolSvc, aTraceSvc, aMenu, 
				aConnPoolSvc.getResources().getTitle(KEY_TITLE_PAGE));
	}
	
	//-----------------------------------------------------
	private StringBuilder addFieldsetActionInSB(StringBuilder aSB)
	{
		// Uses the action legend key defined in CConnPoolPageState, so both pages label their
		// action fieldset the same way.
		String wLegend = pResources.getLabel(CConnPoolPageState.KEY_LIB_FLDSET_ACTION);
		aSB.append(CHtmlDoc.genFiedlset(wLegend.toString (),displayTableAction()));
		return aSB;
	}

	//-------------------------------------------------
	private String buildBtn(String aBtnName, String aBtnLib)
	{
		// Builds the onclick attribute first, so the button posts its own name as the action when
		// clicked.
		String wBtnAttributs =
			CHtmlDoc.genAttribut(ATTR_ONCLICK, ATTR_SENDTHIS);
		return "&nbsp;" +
				CHtmlDoc.genInputButton(null, aBtnName, aBtnLib, wBtnAttributs);
	}
	
	//--------------------------------------------------------------------
	/** Generate all the configuration fieldsets, including duration in ms.
	 */
	private String displayAllDefs(StringBuilder aSB)
	{
		long wStartTime = System.currentTimeMillis();

		// The ids are read fresh on every render, so entry sets added to or removed from the pool
		// show up without restarting.
		String[] wIds = pConnPoolSvc.getSadfsqPool().getEntriesIds();
		int wMax = wIds.length;
		
		// With zero ids a single placeholder fieldset replaces the per-entry list, so the page
		// never shows an empty definitions area.
		if (wMax == 0) displayFieldsetNoDef(aSB);
		else for (int wI=0; wI< wMax; wI++)
			displayFieldsetDef(aSB, wIds[wI]);

		String wDuration = pResources.getLabel(KEY_LIB_DURATION);
		// The elapsed milliseconds cover only the definition fetching and formatting, not the
		// action fieldset built before.
		aSB.append(genPageDuration(wDuration,
				System.currentTimeMillis() - wStartTime));

		return aSB.toString();
	}

	//---------------------------------------------------
	private StringBuilder displayFieldsetDef(StringBuilder aSB, String aId)
	{
		StringBuilder wLegend = new StringBuilder();
		wLegend.append(pResources.getLabel(KEY_LIB_FLDSET_DEF));
		wLegend.append(' ');
		wLegend.append(aId);
		// The legend is the translated label plus a space and the id, e.g. id "PROD" gives
		// "<label> PROD".
		String wDefXml = getEntriesDef(aId);
		aSB.append(CHtmlDoc.genFiedlset(wLegend.toString(),
				displayOneDef(wDefXml)));
		return aSB;
	}

	//-------------------------------------------------
	private String getEntriesDef(String aEntriesId)
	{
		try {
			CLDomDocument wDef = pConnPoolSvc.getSadfsqPool().getEntriesDefDom(aEntriesId);
			 // Filter password:
			maskTextOfElmt(wDef, "password");
			maskTextOfElmt(wDef, "ospassword");
			return wDef.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
		} catch (Exception e) {
			pTraceSvc.trace(this, "", e);
			// On failure the exception is traced and its text is returned in place of XML, so the
			// fieldset shows the error instead of breaking the whole page.
			return CException.eInString(e);
		}
	}

	//-----------------------------------------------------
	private StringBuilder displayFieldsetNoDef(StringBuilder aSB)
	{
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_DEF);
		String wMess = pResources.getLabel(KEY_LIB_NODEF);
		aSB.append(CHtmlDoc.genFiedlset(wLegend,CHtmlDoc.genParagraph(wMess)));
		return aSB;
	}

	//-------------------------------------------------
	private String displayLineReinit()
	{
		String wBtnTitle = pResources.getLabel(KEY_LIB_BTNREINIT);
		StringBuilder wCells = new StringBuilder();
		wCells.append(CHtmlDoc.genTCell(buildBtn(BTN_REINIT, wBtnTitle)));
		return CHtmlDoc.genTLine(wCells.toString());
	}

	//-----------------------------------------------------
	private String displayOneDef(String aDef)
	{
		CXmlFormater wXmlFmt = new CXmlFormater();
		String wStr = wXmlFmt.format(aDef);
		// important for html display
		wStr = wStr.replaceAll("<", "&lt;");
		return genTablePre(wStr, "color:green;");
	}

	//---------------------------------------------------
	private String displayPage()
	{
		StringBuilder wSB = new StringBuilder();
		// The hidden pool id comes first, so it sits in the form that the buttons post.
		wSB.append(displayHiddenPoolId());
		addFieldsetActionInSB(wSB);
		displayAllDefs(wSB);
		return wSB.toString();
	}

	//-----------------------------------------------------
	private String displayTableAction()
	{
		StringBuilder wLines = new StringBuilder();
		wLines.append(displayLineReinit());
		return CHtmlDoc.genTable(wLines.toString());
	}




	//---------------------------------------------------
	public CServletResponse genDoc(CConnPoolContext aContext)
	throws CServletException
	{
		boolean isOk=true;
		// Marking this page as current before any action keeps a redirect or re-render on the
		// definitions page.
		aContext.setCurrent(CConnPoolContext.PAGE_POOL_DEF);
		
		// isOk is always true at this point, so only hasAction decides whether an action is
		// handled.
		if ((aContext.hasAction()) && (isOk))
		{
			if (BTN_REINIT.equals(aContext.getAction()))
			{
				try {
					// Reinitialisation acts on every entry of the shared pool, not only the
					// displayed ones.
					pConnPoolSvc.getSadfsqPool().reinitAllPoolEntries();
				} catch (Exception e) {
					// A failure stores the short exception text as the page error and clears isOk,
					// so the success message is not set.
					aContext.setError(CException.eMiniInString(e));
					isOk = false;
				}
			}
			if (isOk)
				aContext.setMessage(pResources.getMessage("pool.reinit.ok"));
		}
		
		// When the context asks for a redirect, the page is not rendered at all.
		if (aContext.mustRedirect())
			return pConnPoolSvc.redirect(aContext);

		// The definitions are generated after the action, so a successful reinit is reflected in
		// what is displayed.
		return super.genDoc(aContext, CConnPoolContext.PAGE_POOL_DEF, "POST", displayPage());
	
	}

	//--------------------------------------------------------------------------
	private void maskTextOfElmt(CLDomDocument aDoc, String aTagName)
	{
	// Search first occurrence of the tag, and put '***' as its text.
		CLDomElement wLDomElement = aDoc.getFirstSubElmtByTag(aTagName);
		// When the tag is absent the document is left unchanged.
		if (wLDomElement != null)
			wLDomElement.setText("***");
	}

}
