/*
 * Base page for the pool servlet, holding its service, resources and trace service and offering
 * HTML helpers. The helpers nest: genTablePre wraps genTLinePre, which puts genPre output in one
 * cell of one table line. genPre wraps the content in a pre element styled with the given CSS.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CConnPoolPage extends CPage {

	// ---------------------------------------------------------------------
	// Constantes

	static final String INPUT_HIDDEN_POOLID = "poolId";

	static final String KEY_MESS_ACTION_UNKNOWN = "action.unknown";
	static final String KEY_MESS_ENTRIESID_NOT_AVAILABLE = "entriesid.not.available";

	static final String CSS_COLOR_GREEN = "color:green;";
	static final String CSS_COLOR_RED = "color:red;";

	// ---------------------------------------------------------------------
	// Propriétés
	
	CConnPoolSvc pConnPoolSvc;
	CResources pResources;
	CConnTraceSvc pTraceSvc;

	// ---------------------------------------------------------------------
	// Méthodes

	public CConnPoolPage(CConnPoolSvc aConnPoolSvc, CConnTraceSvc aTraceSvc, CMenu aMenu, String aTitle) {
		super(aConnPoolSvc, aMenu, aTitle);

		pConnPoolSvc = aConnPoolSvc;
		pResources = aConnPoolSvc.getResources();
		pTraceSvc = aTraceSvc;
	}

	/**
	 * Emits a hidden input named poolId whose value is always empty.
	 */
	String displayHiddenPoolId() {
		return CHtmlDoc.genInputHidden(
				INPUT_HIDDEN_POOLID,
				"");
	}

	/**
	 * Adds the pool.js script link under the name oJsPool before handing off to the base header.
	 */
	protected String genHeader() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(CHtmlDoc.genLinkJs("oJsPool", "../pool.js"));

		return super.genHeader(wSB.toString());
	}

	String genTLinePre(String aContent, String aCssColor) {
		return CHtmlDoc.genTLine(
				CHtmlDoc.genTCell(
						genPre(
								aContent,
								aCssColor)));
	}

	/**
	 * With CSS_COLOR_RED the pre element carries style="color:red;", so the content shows in red.
	 */
	String genPre(String aContent, String aCssColor) {
		StringBuilder wPreAttributes = new StringBuilder();
		CHtmlDoc.addAttribut(wPreAttributes, "style", aCssColor);
		return CHtmlDoc.genPre(aContent, wPreAttributes.toString());
	}

	String genTablePre(String aContent, String aCssColor) {
		return CHtmlDoc.genTable(
				this.genTLinePre(
						aContent,
						aCssColor));
	}

}
