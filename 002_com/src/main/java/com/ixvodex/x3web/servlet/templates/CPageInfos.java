package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

/**
 * Génère la page d'informations du service.
 */
public class CPageInfos extends CPage {
	private static String PAGE_TITLE = "Log service";

	/**
	 * Hides the inherited field; both hold the same service passed to the constructor.
	 */
	private CServletSvc pServletSvc;

	public CPageInfos(CServletSvc aServletSvc, CMenu aMenu) {
		// The static helper runs before super and picks the resource title; CPage then prefixes
		// the service title.
		super(aServletSvc, aMenu, setTitle(aServletSvc, PAGE_TITLE));
		pServletSvc = aServletSvc;
	}

	/**
	 * Génère la page : header, tab, content et button réponse
	 */
	@Override
	public CServletResponse genDoc(CContext aContext) throws CServletException {
		aContext.setCurrent(CContext.PAGE_INFO);
		if (aContext.mustRedirect()) {
			return redirect(aContext);
		}
		aContext.setCurrent(CContext.PAGE_INFO);

		StringBuilder wBody = new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
		// Page id 1 matches menu item "1", which is shown disabled.
		wBody.append(genMenu(CContext.PAGE_INFO));
		wBody.append(CHtmlDoc.genFiedlset(EMPTY, pServletSvc.genPageInfosContent()));
		wBody.append(CHtmlDoc.genForm(SVC_FORM_PILOT, getUrl(), EMPTY, aContext.toHtml()));

		return new CServletResponse(getTitle(), genHeader(), wBody.toString());
	}

	/**
	 * Retourne le titre de la page, pris dans les ressources si elles existent
	 */
	private static String setTitle(CServletSvc aServletSvc, String aTitle) {
		if (aServletSvc.hasResources()) {
			aTitle = aServletSvc.getResources().getTitle("pageinfos");
		}
		return aTitle;
	}
} // Class CPageInfos ------------------------------------------------------------------------
