package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.util.StringTokenizer;

/**
 * Générateur de page HTML.
 */

public class CPage {
	public static final String SVC_FORM_PILOT = "oPilotForm";

	public static final String STYLE_ERROR = "TError";
	public static final String STYLE_MESSAGE = "TMessage";

	public static final String BTN_REFRESH = "Refresh";

	public static final String EMPTY = "";

	/**
	 * Classe Css : Cellule d'un champ simple (titre seul ou contenu seul), non séparé par une ligne
	 */
	protected static final String CSS_TSCELL = "TScell";
	/**
	 * Classe Css : Titre d'un champ simple, non séparé par une ligne
	 */
	protected static final String CSS_TSCELLLIB = "TScellLib";
	/**
	 * Classe Css : En tête d'une des colonnes d'un tableau de champs (lignes), non séparé par une ligne
	 */
	protected static final String CSS_TSCELLHEADER = "TScellHeader";
	/**
	 * Classe Css : Cellule d'une des colonnes d'une ligne saisissable, non séparé par une ligne
	 */
	protected static final String CSS_TSCELLINPUT = "TScellInput";
	/**
	 * Classe Css : Cellule d'une des colonnes d'une ligne verrouillée, non séparé par une ligne
	 */
	protected static final String CSS_TSCELLINPUTLOCK = "TScellInputLock";
	/**
	 * Classe Css : Cellule d'une des colonnes d'une ligne non saisissable, non séparé par une ligne
	 */
	protected static final String CSS_TSCELLVALUE = "TScellValue";
	/**
	 * Classe Css : Ligne de séparation entre 2 blocs de lignes saisissables
	 */
	protected static final String CSS_TSLINE = "TSline";
	/**
	 * Classe Css : Tableau de champs (lignes)
	 */
	protected static final String CSS_TSTABLE = "TStable";

	protected CServletSvc pServletSvc;

	private CMenu pMenu;
	private String pTitle;

	public CPage(CServletSvc aServletSvc, CMenu aMenu, String aTitle) {
		super();
		pServletSvc = aServletSvc;
		pMenu = aMenu;
		// pServletSvc must be assigned before this call, since setTitle reads the service title.
		setTitle(aTitle);
	}

	/**
	 * Fallback for pages without their own content: records error 801 and renders the service
	 * error page instead.
	 */
	protected CServletResponse genDoc(CContext aContext) throws CServletException {
		// Page vide : positionne une erreur et génère la page associée.
		aContext.setException(new CServletException(CServletException.NO_PAGE_GENERATOR, "Not supported"));
		return pServletSvc.getPageError().genDoc(aContext);
	}

	protected CServletResponse genDoc(CContext aContext, int aPageId, String aContent) throws CServletException {
		return genDoc(aContext, aPageId, "GET", aContent);
	}

	protected CServletResponse genDoc(CContext aContext, int aPageId, String aMethod, String aContent)
			throws CServletException {
		return genDoc(aContext, aPageId, aMethod, aContent, null);
	}

	protected CServletResponse genDoc(CContext aContext, int aPageId, String aMethod, String aContent, String aHeader)
			throws CServletException {
		// The page id is recorded before the redirect check, so the context already holds it when
		// a redirect is returned.
		aContext.setCurrent(aPageId);
		if (aContext.mustRedirect()) {
			return redirect(aContext);
		}
		aContext.setCurrent(aPageId);

		StringBuilder wBody = new StringBuilder();
		// Body order: title, menu with this page's item disabled, optional error, page content,
		// context, all wrapped in one form posted to the service URL.
		wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
		// The int id becomes a decimal string, so menu item ids must be the page ids for the
		// current item to show disabled.
		wBody.append(genMenu(aPageId));
		if (aContext.hasError()) {
			wBody.append(genError(aContext.getError()));
		}
		// Contenu spécifique de la page
		wBody.append(aContent);
		// Le contexte
		wBody.append(aContext.toHtml());
		// Forme le formulaire
		String wForm = CHtmlDoc.genForm(SVC_FORM_PILOT, getUrl(), aMethod, EMPTY, wBody.toString());
		return new CServletResponse(getTitle(), genHeader(aHeader), wForm);
	}

	/**
	 * aError must not be null. Text with newlines renders one span per line, separated by line
	 * breaks; otherwise it is a single span.
	 */
	protected String genError(String aError) {
		if (aError.indexOf('\n') > -1) {
			return genMessages(aError, CPage.STYLE_ERROR);
		} else {
			return CHtmlDoc.genTag("span", CPage.STYLE_ERROR, aError);
		}
	}

	protected String genMessage(String aMessage) {
		if (aMessage.indexOf('\n') > -1) {
			return genMessages(aMessage, CPage.STYLE_MESSAGE);
		} else {
			return CHtmlDoc.genTag("span", CPage.STYLE_MESSAGE, aMessage);
		}
	}

	private String genMessages(String aMessages, String aClass) {
		// Capacity is the text length plus 64 for markup, e.g. 100 characters give 164.
		final int wSize = 64 // espace réservé pour les tags de mise en forme
				+ (aMessages != null ? aMessages.length() : 0);
		return addMessagesInSB(new StringBuilder(wSize), aMessages, aClass).toString();
	}

	private StringBuilder addMessagesInSB(StringBuilder aSB, String aMessages, String aClass) {
		// Découpe les messages ligne par ligne, séparées par un saut de ligne HTML
		StringTokenizer wST = new StringTokenizer(aMessages, "\n");
		for (int wI = 0; wST.hasMoreTokens(); wI++) {
			if (wI > 0) {
				aSB.append(CHtmlDoc.genBr());
			}
			aSB.append(CHtmlDoc.genTag("span", aClass, wST.nextToken()));
		}
		return aSB;
	}

	protected String genHeader() {
		return genHeader(null);
	}

	/**
	 * Style and script links always come first; the extra header text follows only when non-null.
	 */
	protected String genHeader(String aHeader) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(CHtmlDoc.genLinkStyle("oStyle", getStyle()));
		wSB.append(CHtmlDoc.genLinkJs("oJsAll", getJsUrl()));
		if (aHeader != null) {
			wSB.append(aHeader);
		}
		return wSB.toString();
	}

	public String genMenu() {
		return genMenu((String) null);
	}

	public String genMenu(int aCurentItemId) {
		return genMenu(String.valueOf(aCurentItemId));
	}

	/**
	 * Null marks no current item, so every entry is enabled; without a menu the result is empty.
	 */
	public String genMenu(String aCurentItemId) {
		if (pMenu != null)
			return pMenu.toHtml(aCurentItemId);
		else
			return EMPTY;
	}

	public static String genMemInfos() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(genMemTotalInfos());
		wSB.append(genMemFreeInfos());
		return wSB.toString();
	}

	public static String genMemTotalInfos() {
		// Informations sur la mémoire
		long wTotalMen = Runtime.getRuntime().totalMemory();
		return CStringFacilities.toStringDescr("used memory", CStringFacilities.formatNumString(wTotalMen));
	}

	public static String genMemFreeInfos() {
		// Informations sur la mémoire
		long wFreeMen = Runtime.getRuntime().freeMemory();
		return CStringFacilities.toStringDescr("free memory", CStringFacilities.formatNumString(wFreeMen));
	}

	protected String genPageDuration(String aLib, long aNbMillisecs) {
		return CHtmlDoc.genFont(-2, CStringFacilities.toStringDescr(aLib, aNbMillisecs));
	}

	public String getJsUrl() {
		return pServletSvc.getJsUrl();
	}

	public CMenu getMenu() {
		return pMenu;
	}

	public String getStyle() {
		return pServletSvc.getStyle();
	}

	public String getTitle() {
		return pTitle;
	}

	public String getUrl() {
		return pServletSvc.getUrl();
	}

	public CServletResponse redirect(CContext aContext) throws CServletException {
		return pServletSvc.redirect(aContext);
	}

	void setTitle(String aTitle) {
		// The result is "<service title> - <page title>", e.g. service "Svc" and page "Error" give
		// "Svc - Error".
		pTitle = new StringBuilder(pServletSvc.getTitle()).append(" - ").append(aTitle).toString();
	}

} // Class CPage ------------------------------------------------------------------------
