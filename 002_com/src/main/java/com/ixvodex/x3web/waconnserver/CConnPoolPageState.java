/*
 * Builds the page that lists every entry set of the connection pool with its runtime information
 * and start/stop buttons, plus a fieldset with buttons that start or stop all entry sets at once.
 * genDoc reads the posted action and "poolId" parameter, applies start or stop to one entry set
 * or, for the "*" id, to each id the pool reports, then stores the result as the page message. It
 * then either redirects or renders the page through the base class. Each entry set gets a table
 * whose first row holds only the buttons that its current state allows, and whose second row holds
 * its information XML.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;

/*********************************************************
 * Class generating the contents of the dialog "Connection Pools"
 */
public class CConnPoolPageState extends CConnPoolPage
{

	/**
	 * A printf-style template; the pool id is inserted so the script posts which entry set the
	 * button targets, e.g. "*" gives "sendPoolAction(this,'*')".
	 */
	static final String ATTR_SEND_POOL_ACTION   = "sendPoolAction(this,'%s')";

	static final String KEY_LIB_BTNSTART     = "pool.btn.start";
	static final String KEY_LIB_BTNSTOP      = "pool.btn.stop";
	static final String KEY_LIB_ALL_ENTRIES  = "pool.btn.all";
	/**
	 * Action names posted by the buttons and matched in genDoc; the same two names serve single
	 * and all-entries buttons, and the poolId tells them apart.
	 */
	static final String BTN_START            = "startpool";
	static final String BTN_STOP             = "stoppool";
	static final String ATTR_ONCLICK         = "onclick";
	static final String KEY_TITLE_PAGE       = "pool.state";
	static final String KEY_LIB_FLDSET_INFOS = "pool.state.legend";
	static final String KEY_LIB_FLDSET_ACTION= "pool.state.legend.action";
	static final String KEY_LIB_DURATION     = "duration";
	/**
	 * Sent as poolId by the start-all and stop-all buttons. genDoc starts or stops each entry set
	 * of the pool in its place.
	 */
	static final String ALL_ENTRIES_ID       = "*";

	// built from translatable labels
	private String pBtnStartAllLib = null;
	/**
	 * Lazily built by getBtnStopAllLib and then reused for the life of this page object.
	 */
	private String pBtnStopAllLib = null;
	
	//---------------------------------------------------
	public CConnPoolPageState(CConnPoolSvc aConnPoolSvc,
			CConnTraceSvc aTraceSvc,
			CMenu aMenu)
	{
		super(aConnPoolSvc, aTraceSvc, aMenu, 
				aConnPoolSvc.getResources().getTitle(KEY_TITLE_PAGE));
	}

	//---------------------------------------------------
	private StringBuilder addAllInfosInSB(StringBuilder wSB)
	{
		long wStartTime = System.currentTimeMillis();

		// Ids are read on each render, so the list follows the pool's current set of entries.
		String[] wIds = pConnPoolSvc.getSadfsqPool().getEntriesIds();
		int wMax = wIds.length;
		
		// With no ids one fieldset carrying the shared "no definition" message replaces the
		// per-entry list.
		if (wMax == 0) displayFieldsetNoInfos(wSB);
		else for (int wI=0; wI< wMax; wI++)
			addFieldsetInfosInSB(wSB, wIds[wI]);

		// adds useful information for debugging and
		// for the knowledge of the time of responding of
		// the xml services
		String wDuration = pResources.getLabel(KEY_LIB_DURATION);
		// The elapsed time covers fetching the state and information for every entry set.
		wSB.append(genPageDuration(wDuration,
				System.currentTimeMillis() - wStartTime));
		return wSB;
	}
	//-----------------------------------------------------
	private StringBuilder addFieldsetActionInSB(StringBuilder aSB)
	{
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_ACTION);
		aSB.append(CHtmlDoc.genFiedlset(wLegend.toString (),displayTableAction()));
		return aSB;
	}

	//---------------------------------------------------
	private StringBuilder addFieldsetInfosInSB(StringBuilder aSB, String aEntrieslId)
	{
		StringBuilder wLegend = new StringBuilder();
		wLegend.append(pResources.getLabel(KEY_LIB_FLDSET_INFOS));
		wLegend.append(' ');
		wLegend.append(aEntrieslId);
		aSB.append(CHtmlDoc.genFiedlset(wLegend.toString(),
				displayTableInfos(aEntrieslId)));
		return aSB;
	}

	//-------------------------------------------------
	private String buildBtn(String aPoolId, String aBtnName, String aBtnLib)
	{
		// The pool id is written into the script call, so each button posts its own entry set.
		String wAttrSend = CStringFacilities.sprintf(ATTR_SEND_POOL_ACTION, aPoolId);
		String wBtnAttributs =
			CHtmlDoc.genAttribut(ATTR_ONCLICK, wAttrSend);
		return "&nbsp;" +
		CHtmlDoc.genInputButton(null, aBtnName, aBtnLib, wBtnAttributs);
	}

	//-----------------------------------------------------
	private StringBuilder displayFieldsetNoInfos(StringBuilder aSB)
	{
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_INFOS);
		// Borrows the empty message key from the definitions page, so both pages show the same
		// wording.
		String wMess = pResources.getLabel(CConnPoolPageDef.KEY_LIB_NODEF);
		aSB.append(CHtmlDoc.genFiedlset(wLegend,CHtmlDoc.genParagraph(wMess)));
		return aSB;
	}

	//-------------------------------------------------
	private String displayLineInfos(String aEntrieslId)
	{
		String wDef = getEntriesDef(aEntrieslId);
		CXmlFormater wXmlFmt = new CXmlFormater();
		String wStr = wXmlFmt.format(wDef);
		// important for html display
		wStr = wStr.replaceAll("<", "&lt;");
		// As on the definitions page, '<' is escaped so the XML displays as text in a preformatted
		// row.
		return genTLinePre(wStr, "color:green;");
	}

	//-------------------------------------------------
	private String getEntriesDef(String aEntriesId)
	{
		try {
			// Fetches runtime information rather than the definition; no password masking is
			// applied here.
			CLDomDocument wDef = pConnPoolSvc.getSadfsqPool().getEntriesInfosDom(aEntriesId);
			return wDef.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
		} catch (Exception e) {
			pTraceSvc.trace(this, "", e);
			return CException.eInString(e);
		}
	}
	
	//-----------------------------------------------------
	private String displayLineStartStop(String aEntrieslId)
	{
		try {
		StringBuilder wCells = new StringBuilder();
		String wBtnLib;

		// The two flags are queried separately; if neither is true the row has no button, and if
		// both are true it has both.
		boolean wIsStarted = pConnPoolSvc.getSadfsqPool().isEntriesStarted(aEntrieslId);
		boolean wIsStopped = pConnPoolSvc.getSadfsqPool().isEntriesStopped(aEntrieslId);
		// adds button start
		if (wIsStopped)
		{
			// Show Start only for a stopped entry set.
			wBtnLib = pResources.getLabel(KEY_LIB_BTNSTART);
			wCells.append(CHtmlDoc.genTCell(buildBtn(aEntrieslId, BTN_START, wBtnLib)));
		}
		// adds button stop
		if (wIsStarted)
		{
			wBtnLib = pResources.getLabel(KEY_LIB_BTNSTOP);
			wCells.append(CHtmlDoc.genTCell(buildBtn(aEntrieslId, BTN_STOP, wBtnLib)));
		}
		// Any exception from the state queries is caught below and shown as a red preformatted row
		// in place of the buttons.
		return CHtmlDoc.genTLine(wCells.toString());
		} catch (Exception e) {
			return super.genTLinePre(CException.eInString(e), "color:red;");
		} 
	}

	//-------------------------------------------------
	private String displayLineStartStopAll()
	{
		// These buttons always appear, whatever the state of each entry set, and carry the "*" id.
		StringBuilder wCells = new StringBuilder();
		// adds button start all pools
		wCells.append(CHtmlDoc.genTCell(buildBtn(ALL_ENTRIES_ID, BTN_START, getBtnStartAllLib())));
		// adds button stop all pools
		wCells.append(CHtmlDoc.genTCell(buildBtn(ALL_ENTRIES_ID, BTN_STOP, getBtnStopAllLib())));
		return CHtmlDoc.genTLine(wCells.toString());
	}

	//---------------------------------------------------
	private String displayPage()
	{
		StringBuilder wSB = new StringBuilder();
		// The hidden pool id field is part of the posted form along with the buttons.
		wSB.append(displayHiddenPoolId());
		addFieldsetActionInSB(wSB);
		addAllInfosInSB(wSB);
		return wSB.toString();
	}

	//-----------------------------------------------------
	private String displayTableInfos(String aEntriesId)
	{
		StringBuilder wLines = new StringBuilder();
		// The button row comes before the information row in each entry set's table.
		wLines.append(displayLineStartStop(aEntriesId));
		wLines.append(displayLineInfos(aEntriesId));
		return CHtmlDoc.genTable(wLines.toString());
	}

	//-----------------------------------------------------
	private String displayTableAction()
	{
		StringBuilder wLines = new StringBuilder();
		wLines.append(displayLineStartStopAll());
		return CHtmlDoc.genTable(wLines.toString());
	}

	//---------------------------------------------------
	public CServletResponse genDoc(CConnPoolContext aContext)
			throws CServletException
	{
		boolean isOk=true;
		aContext.setCurrent(CConnPoolContext.PAGE_POOL_STATE);

		// Any posted action requires a non-empty poolId; without it an error is set and no pool
		// call is made.
		if (aContext.hasAction())
		{
			String wAdmResult = ""; 
			String wEntriesId = null;
			isOk=aContext.hasParameterNotEmpty("poolId");
			if (!isOk)
			{
				aContext.setError(pResources.getMessage("entriesid.not.available"));
			}
			else
			{	
				// Holds either one entry set id or the "*" marker for all of them.
				wEntriesId = aContext.getParameter("poolId");
			}
			
			if (isOk)
			{
				// "*" expands to every id the pool reports at this moment; any other value is
				// treated as a single id without checking that it exists.
				String[] wIds = ALL_ENTRIES_ID.equals(wEntriesId) ? pConnPoolSvc.getSadfsqPool().getEntriesIds() : new String[]{wEntriesId};
				if (BTN_START.equals(aContext.getAction()))
				{
					// Each call overwrites wAdmResult, so for "*" the message comes from the last
					// entry set processed.
					for (String wId : wIds)
						wAdmResult  = pConnPoolSvc.getSadfsqPool().startEntries(wId);
				}
				else
					if (BTN_STOP.equals(aContext.getAction()))
					{
						for (String wId : wIds)
							wAdmResult  = pConnPoolSvc.getSadfsqPool().stopEntries(wId);
					}
					else
					{
						// An action other than start or stop is reported with its name and this
						// class name, and no message is set.
						isOk = false;
						aContext.setError(pResources.getMessage("action.unknown",
								new Object[]{aContext.getAction(),CStringFacilities.getClasseName(this.getClass())}));
					}
			}
			// The pool call returns a message key, which is translated here into the page message.
			if (isOk)
				aContext.setMessage(pResources.getMessage(wAdmResult));
		}
		

		// A redirect skips rendering, so the page is not built twice.
		if (aContext.mustRedirect())
			return pConnPoolSvc.redirect(aContext);

		// Rendering happens after the action, so the buttons and information show the new state.
		return super.genDoc(aContext, CConnPoolContext.PAGE_POOL_STATE,"POST",displayPage());
	}

	//---------------------------------------------------
	private String getBtnStartAllLib()
	{
		// Built once from two labels joined by a space; later calls return the stored text even if
		// the resources change.
		if (pBtnStartAllLib == null)
			pBtnStartAllLib = pResources.getLabel(KEY_LIB_BTNSTART)
				+ ' ' +  pResources.getLabel(KEY_LIB_ALL_ENTRIES);
		return pBtnStartAllLib;
	}

	//---------------------------------------------------
	private String getBtnStopAllLib()
	{
		if (pBtnStopAllLib == null)
			pBtnStopAllLib = pResources.getLabel(KEY_LIB_BTNSTOP)
				+ ' ' +  pResources.getLabel(KEY_LIB_ALL_ENTRIES);
		return pBtnStopAllLib;
	}
}
