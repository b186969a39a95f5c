/*
 * Base of the HTML service servlets: it holds the title, version, style sheet and script urls plus
 * an optional resource bundle, and turns each GET or POST into one generated page. doGet builds a
 * CContext from the request and falls back to the first page when no current page is set. It then
 * dispatches through switchPage to the info, error or menu page objects, which the constructor
 * creates once with the same menu. Any CServletException from a page becomes the error page.
 * getServletInfo gathers the service's technical description, with labels from the resources or
 * the built-in defaults.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
<b>Role: </b>
CServletSvc is the base of the HTML service servlets.<br>
It holds the title, version, style and urls of the service<br>
and generates the pages of the GUI (infos, error, menu).<br>
*/
public class CServletSvc extends CServletBaseSvc { 

	private static final long serialVersionUID = 4048790156700038960L;

	public static final String SVC_BUILD_COPYRIGHT = "\u00c2\u00a9 2008 Acme";

	/** methods */

	public CServletSvc(String aTitle) {
		this(aTitle, CMenu.NOMENU);
	}

	public CServletSvc(String aTitle, CMenu aMenu) {
		// The default resources are looked up under RES_ID, so hasResources is true for the
		// shorter constructors; only the three-argument form can leave them null.
		this(aTitle, aMenu, new CResources(RES_ID));
	}

	public CServletSvc(String aTitle, CMenu aMenu, CResources aResources) {
		super(aTitle);
		pVersion = "Unknown";
		pStyle = "../Server.css";
		pUrl = "";
		pJsUrl = "../AllSvc.js";
		pMenu = aMenu;
		pResources = aResources;
		// The pages are built once with this servlet and the given menu, and are reused for every
		// request.
		pPageError = new CPageError(this, pMenu);
		pPageInfos = new CPageInfos(this, pMenu);
		pPageMenu = new CPageMenu(this, pMenu);

	}

	public String buildUsage() {
		return buildUsage("");
	}

	public String buildUsage(String aText) {
		StringBuilder wSB = new StringBuilder();
		// For example, title "Echo" and text "a=1" give "<p>Echo usage : [a=1]</p>"; the text is
		// appended as is.
		wSB.append("<p>").append(this.getTitle()).append(" usage : [");
		wSB.append(aText);
		wSB.append("]</p>");
		return wSB.toString();
	}

	public CMenu getMenu() {
		return pMenu;
	}

	public CPageError getPageError() {
		return pPageError;
	}

	public CResources getResources() {
		return pResources;
	}

	public String getServletInfo() {
		return getServletInfo(null);
	}

	public String getServletInfo(String aText) {
		final StringBuilder wSB = new StringBuilder();
		// Writes one "label value" entry per line in a fixed order; the labels come from the
		// resources when present.
		CStringFacilities.addInStringDescr(wSB, getResourcesLabel(KEY_LAB_TITLE, LAB_TITLE), this.getTitle());
		wSB.append('\n');
		CStringFacilities.addInStringDescr(wSB, getResourcesLabel(KEY_LAB_CLASS, LAB_CLASS), this.getClass().getName());
		wSB.append('\n');
		CStringFacilities.addInStringDescr(wSB, getResourcesLabel(KEY_LAB_VERSION, LAB_VERSION), pVersion);
		wSB.append('\n');
		// Build date and number are read by name from public fields of the concrete servlet class;
		// a missing field yields an error text and does not fail the whole info.
		CStringFacilities.addInStringDescr(wSB, getResourcesLabel(KEY_LAB_BUILD_DATE, LAB_BUILD_DATE), buildKonstanteInfodInfo("SVC_BUILD_DATE"));
		wSB.append('\n');
		CStringFacilities.addInStringDescr(wSB, getResourcesLabel(KEY_LAB_BUILD_NUM, LAB_BUILD_NUM), buildKonstanteInfodInfo("SVC_BUILD_NUM"));
		wSB.append('\n');
		CStringFacilities.addInStringDescr(wSB, getResourcesLabel(KEY_LAB_STYLE, LAB_STYLE), pStyle);
		wSB.append('\n');
		CStringFacilities.addInStringDescr(wSB, getResourcesLabel(KEY_LAB_URL, LAB_URL), pUrl);
		wSB.append('\n');
		CStringFacilities.addInStringDescr(wSB, getResourcesLabel(KEY_LAB_URLJS, LAB_URLJS), pJsUrl);
		// A null or empty extra text adds nothing, not even a newline.
		if (aText != null && aText.length() > 0) {
			wSB.append('\n').append(aText);
		}
		return wSB.toString();
	}

	private String getResourcesLabel(String aKey, String aDefaultLabel) {
		// When resources exist the default label is ignored, so a key absent from the bundle gives
		// whatever getLabel returns for it.
		return hasResources() ? pResources.getLabel(aKey) : aDefaultLabel;
	}

	/**
	resolve a Konstante's Informations
	@param aKonstanteId
	@return information : if the field exists then its value 
	else an explicit error message to facilitate diagnostic 
	 */
	public String buildKonstanteInfodInfo(String aKonstanteId) {
		try {
			return getKonstante(aKonstanteId);
		} catch (Exception e) {
			// Any failure becomes the exception text followed by a fieldId description. Examples
			// are NoSuchFieldException when the servlet declares no such public field, or
			// ClassCastException for a non-String field.
			return e.toString().concat(CStringFacilities.toStringDescr("fieldId", aKonstanteId));
		}
	}
	
	/**
		Reads by reflection the public String field named aKonstanteId of the servlet class.
	 */
	public String getKonstante(String aKonstanteId) throws Exception {
		// getField finds only public fields, inherited and static ones included; for a static
		// field the instance passed to get is ignored.
		Field wFieldLastBuild = this.getClass().getField(aKonstanteId);
		return (String) wFieldLastBuild.get(this);
	}

	public String getStyle() {
		return pStyle;
	}
	
	public String getUrl() {
		return pUrl;
	}

	public String getVersion() {
		return pVersion;
	}
	
	public boolean hasResources() {
		return pResources != null;
	}

	public void setJsUrl(String aJsUrl) {
		pJsUrl = aJsUrl;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// POST is served exactly like GET.
		this.doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		CServletResponse wDocument;
		final CContext wContext = new CContext(request);
		int wCurrent = wContext.getCurrent();

		// if no current page, go to first page :
		if (wCurrent == 0) {
			// pFirstPage is 1 unless setFirstPage changed it; the choice is set to match the page
			// shown.
			wCurrent = pFirstPage;
			wContext.setChoice(wCurrent);
		}

		try {
			// Only CServletException is caught here; other exceptions leave doGet.
			wDocument = this.switchPage(wCurrent, wContext);

		} catch (CServletException e) {
			wDocument = genDocError(wContext, e);
		}

		// Both paths end here, so each request sends exactly one document.
		wDocument.send(response);
	}

	public CServletResponse genDocError(CContext aContext, Exception e) {
		// Forcing the choice to PAGE_ERROR and storing the exception lets the error page render
		// the failure.
		aContext.forceChoice(CContext.PAGE_ERROR);
		aContext.setException(e);
		try {
			return getPageError().genDoc(aContext);
		} catch (Exception e1) {
			// If the error page itself fails, a bare pre block with the secondary exception text
			// is returned, so an answer is still sent.
			return new CServletResponse(1, CHtmlDoc.genTag("pre", CException.eInString(e1)));
		}
	}

	public String genPageMenuContent() {
		return "";
	}

	
	public String getJsUrl() {
		return pJsUrl;
	}

	public CServletResponse redirect(CContext aContext) throws CServletException {
		// A redirect follows the context's choice, not its current page.
		int wNewtPageId = aContext.getChoice();
		return switchPage(wNewtPageId, aContext);
	}

	/* 
	methods
	*/

	public void setFirstPage(int aFirstPage) {
		pFirstPage = aFirstPage;
	}

	public void setStyle(String aStyle) {
		pStyle = aStyle;
	}

	public void setUrl(String aUrl) {
		pUrl = aUrl;
	}
	
	public void setVersion(String aVersion) {
		pVersion = aVersion;
	}

	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException {
		// Only the three built-in page ids are handled. Id 20, for example, falls into default and
		// throws PAGE_UNKNOWN, which doGet turns into the error page.
		switch (aPageId) {
			case CContext.PAGE_INFO:
				return pPageInfos.genDoc(aContext);
			case CContext.PAGE_ERROR:
				return (getPageError().genDoc(aContext));
			case CContext.PAGE_MENU:
				return pPageMenu.genDoc(aContext);
			default:
				throw new CServletException(CServletException.PAGE_UNKNOWN, " unknown page=(" + aPageId + ")");
		}
	}
	/* datas */

	private String pVersion;
	private String pStyle;
	private String pUrl;
	private String pJsUrl;
	/**
	 * Used only when the request carries no current page (0).
	 */
	private int pFirstPage = 1;
	private CResources pResources;
	private CPageError pPageError;
	private CPageInfos pPageInfos;
	private CPageMenu pPageMenu;
	private CMenu pMenu;
	
	static final String RES_ID = "com.ixvodex.util.servlet.templates.CServletSvc";
	static final String KEY_LAB_LEGEND = "pageinfos.legend"; 
	static final String KEY_LAB_CLASS = "pageinfos.class";
	static final String KEY_LAB_TITLE = "pageinfos.title";
	static final String KEY_LAB_VERSION = "pageinfos.version";
	static final String KEY_LAB_BUILD_DATE = "pageinfos.builddate";
	static final String KEY_LAB_BUILD_NUM = "pageinfos.buildnum";
	static final String KEY_LAB_STYLE = "pageinfos.style";
	static final String KEY_LAB_URL = "pageinfos.url";
	static final String KEY_LAB_URLJS = "pageinfos.url.js";
	static final String LAB_LEGEND = "Technical informations:"; 
	static final String LAB_CLASS = "Class of the service";
	static final String LAB_TITLE = "Service title";
	static final String LAB_VERSION = "Version";
	static final String LAB_BUILD_DATE = "Build date";
	static final String LAB_BUILD_NUM = "Build number";
	static final String LAB_STYLE = "CSS file";
	static final String LAB_URL = "Base url";
	static final String LAB_URLJS = "Javascript url";
	
	public static final String LIB_DURATION = "Duration";
	
}
