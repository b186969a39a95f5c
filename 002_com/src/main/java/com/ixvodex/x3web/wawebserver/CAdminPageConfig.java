/*
 * Renders the administration configuration page. genDoc hands the page number and the generated
 * body to the CPage template. The body is a fieldset holding the parameter count and one list item
 * per configuration parameter, followed by the time taken to build it. The configuration is
 * fetched from the CAdminSvc on each call, and the labels come from its resources.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

/**
 * Page d'affichage de la configuration de l'administratuer.
 * 
 */
public class CAdminPageConfig extends CPage {

	static final String PAGE_TITLE = "admin.config";

	static final String LIB_FLDSET_INSTALL_PARAM = "admin.config.legend";
	static final String LIB_NB_PARAMS = "admin.config.nbparams";
	static final String LIB_DURATION = "admin.config.duration";

	//Expression pour le format des informations
	private final static String FORMAT_DESCR =
		"<font color=green>%s</font>=[<font color=blue>%s</font>]";

	/**
	 * Each pair of %s is filled with a key and its value; this format wraps the pair in a list
	 * item and is passed to toStringFormated.
	 */
	private final static String FORMAT_LINE =
		"<li><font color=green>%s</font>=[<font color=blue>%s</font>]</li>";

	private CAdminSvc pSvc;
	private CResources pResources;

	/**
	 * Construit la page de configuration
	 * 
	 * @param aSvc le service web
	 * @param aTraceSvc service de trace
	 * @param aMenu le menu union
	 */
	public CAdminPageConfig(CAdminSvc aSvc, CX3WebTraceSvc aTraceSvc, CMenu aMenu) {
		super(aSvc, aMenu, aSvc.getResources().getTitle(PAGE_TITLE));

		pSvc = aSvc;
		pResources = aSvc.getResources();
	}

	/**
	 * Genere la page de configuration de l'administrateur
	 * 
	 */
	public CServletResponse genDoc(CAdminContext aContext) throws CServletException {
		return super.genDoc(aContext, CAdminContext.PAGE_ADMIN_CONFIG, genInfos());
	}

	/**
	 * Format le contenu des infos en html.
	 */
	private String genInfos() {
		StringBuilder wSB = new StringBuilder();
		// Only the fieldset generation is timed; the duration line is appended afterwards and is
		// not counted.
		long wStartTime = System.currentTimeMillis();
		wSB.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_INSTALL_PARAM), genInfosPoolConfig()));
		long wDuration = System.currentTimeMillis() - wStartTime;
		wSB.append(genPageDuration(pResources.getLabel(LIB_DURATION), wDuration));
		return wSB.toString();

	}

	private String genInfosPoolConfig() {
		StringBuilder wSB = new StringBuilder(512);
		// The count is the number of entries in the configuration, so 12 parameters show as the
		// label followed by =[12].
		CAdminConfig wAdminConfig = pSvc.getConfig();
		wSB.append(
			CHtmlDoc.genParagraph(
				CStringFacilities.sprintf(
					FORMAT_DESCR,
					pResources.getLabel(LIB_NB_PARAMS),
					String.valueOf(wAdminConfig.size()))));
		wSB.append(CHtmlDoc.genUList(wAdminConfig.toStringFormated(FORMAT_LINE)));
		return wSB.toString();
	}

}
