/*
 * Renders one info page: genDoc places a fieldset listing every install parameter as "id=[value]"
 * inside the base page layout, under page id PAGE_INFOS_X3WEB.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.x3web.installparams.CInstallParam;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

/**
* Page showing the install parameters the web apps run with (config.ini of the program root).
*
*/ 
public class CInfosPageX3Web extends CPage {
	/** Page title */
	static final String PAGE_TITLE = "infos.install";

	/** Standard constructor */
	public CInfosPageX3Web(CInfosSvc aInfosSvc, CMiscTraceSvc aTraceSvc, CMenu aMenu)
	{
		// The title is looked up in the service's resources by the key "infos.install".
		super(aInfosSvc, aMenu, aInfosSvc.getResources().getTitle(PAGE_TITLE));
	}
	
	/**
	* Generates the document from a request.
	*
	* @param aContext Context for the parsing tasks
	*/
	public CServletResponse genDoc (CInfosContext aContext) throws CServletException
	{
		// The list is rebuilt on every request, so it shows the parameters as they are at that
		// moment.
		return super.genDoc(aContext, CInfosContext.PAGE_INFOS_X3WEB, displayInfos());
	}
	
	private String displayInfos()
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append("<ul>");
		for (CInstallParam wParam : CWebAppSvc.getInstallParams().getParamsList())
		{
			// Brackets keep empty or space-padded values visible, so a single-space value shows as
			// "x=[ ]".
			wSB.append("<li>").append(wParam.getId()).append("=[").append(wParam.getValue()).append("]</li>");
		}
		wSB.append("</ul>");
		return CHtmlDoc.genFiedlset(getTitle(), wSB.toString());
	}
}
