package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

/**
 * Génère la page de menu du service.
 */
public class CPageMenu extends CPage {
	final static String PAGE_TITLE = "Menu";

	public CPageMenu(CServletSvc aServletSvc, CMenu aMenu) {
		super(aServletSvc, aMenu, PAGE_TITLE);
	}

	/**
	 * Génère la page : header, tab, content et button réponse
	 */
	@Override
	public CServletResponse genDoc(CContext aContext) throws CServletException {
		// Page id 3 is set before the redirect check and matched by genMenu below, so menu item "3"
		// appears disabled.
		aContext.setCurrent(CContext.PAGE_MENU);
		if (aContext.mustRedirect()) {
			return redirect(aContext);
		}
		aContext.setCurrent(CContext.PAGE_MENU);

		StringBuilder wBody = new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
		wBody.append(genMenu(CContext.PAGE_MENU));
		// Uses the inherited service field; this content sits outside the form.
		wBody.append(pServletSvc.genPageMenuContent());
		wBody.append(CHtmlDoc.genForm(SVC_FORM_PILOT, getUrl(), EMPTY, aContext.toHtml()));

		return new CServletResponse(getTitle(), genHeader(), wBody.toString());
	}
} // Class CPageMenu ------------------------------------------------------------------------
