/*
 * Builds the tab bar shown on every cache page: list, viewer and cleaner tabs keyed by the
 * CDomManagerContext page ids, plus the shared info tab. Each label comes from the web
 * application's resources.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CDomManagerMenu extends CMenu
{
 private static final long serialVersionUID = 4751354193630281299L;
                         	
 private static final String ONGLET_LIST	= "cache.onglet.list"; 
 private static final String ONGLET_VIEWER	= "cache.onglet.viewer"; 
 private static final String ONGLET_CLEANER	= "cache.onglet.cleaner"; 
  
//-----------------------------------------------------
 public CDomManagerMenu()
 {
  // The labels are read once, when the menu is built, so later resource changes do not reach an
  // existing menu.
  CResources wResources = CWebAppSvc.getWebAppResources();
  addItem(CDomManagerContext.PAGE_CACHE_LIST  ,wResources.getLabelNoWrap(ONGLET_LIST));
  addItem(CDomManagerContext.PAGE_CACHE_VIEWER,wResources.getLabelNoWrap(ONGLET_VIEWER));
  addItem(CDomManagerContext.PAGE_CACHE_CLEANER,wResources.getLabelNoWrap(ONGLET_CLEANER));
  // PAGE_INFO is not handled by CDomManagerSvc.switchPage, so a click on this tab falls through to
  // the base class dispatch.
  addItem(CContext.PAGE_INFO                                   ,wResources.getLabelNoWrap("pageinfos.onglet"));
 }
}
