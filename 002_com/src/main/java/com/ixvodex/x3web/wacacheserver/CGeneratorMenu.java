/*
 * Builds the generator page's tab menu with three entries in this order: generator view, generator
 * settings and the common info page, each labelled from the web application resources.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CGeneratorMenu extends CMenu
{

   private static final long serialVersionUID = 7025880005647827329L;

	static final String ONGLET_GEN_SET =         "generator.onglet.set"; //$NON-NLS-1$
	static final String ONGLET_GEN_VIEW =        "generator.onglet.view"; //$NON-NLS-1$

	public CGeneratorMenu()
	{
		final CResources wResources = CWebAppSvc.getWebAppResources();
		addItem(CGeneratorContext.PAGE_GEN_VIEW, wResources.getLabelNoWrap(ONGLET_GEN_VIEW));
		addItem(CGeneratorContext.PAGE_GEN_SET, wResources.getLabelNoWrap(ONGLET_GEN_SET));
		addItem(CContext.PAGE_INFO,  wResources.getLabel("pageinfos.onglet")); //$NON-NLS-1$
	}
}
