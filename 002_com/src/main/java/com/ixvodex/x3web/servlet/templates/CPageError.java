package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CException;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

/**
 * Générateur de page d'erreur du service.
 */
public class CPageError extends CPage {
	final static String PAGE_TITLE = "Error";

	public CPageError(CServletSvc aServletSvc, CMenu aMenu) {
		super(aServletSvc, aMenu, PAGE_TITLE);
	}

	/**
	 * Génère la page : header, tab, content et button réponse
	 */
	@Override
	public CServletResponse genDoc(CContext aContext) throws CServletException {
		aContext.setCurrent(CContext.PAGE_ERROR);
		if (aContext.mustRedirect()) {
			return redirect(aContext);
		}
		aContext.setCurrent(CContext.PAGE_ERROR);

		StringBuilder wBody = new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
		// With no current id, toHtml enables every menu item.
		wBody.append(genMenu());
		Exception wException = aContext.getException();
		// With no exception in the context, no pre block is written.
		if (wException != null) {
			wBody.append(CHtmlDoc.genTag("pre", CException.eInString(wException)));
		}
		// Only the context's HTML goes into the form; the title, menu and exception are placed
		// before it.
		wBody.append(CHtmlDoc.genForm(SVC_FORM_PILOT, getUrl(), EMPTY, aContext.toHtml()));

		return new CServletResponse(getTitle(), genHeader(), wBody.toString());
	}
} // Class CPageError ------------------------------------------------------------------------
