/*
 * Builds the log tab menu by pairing each CLogContext page id, plus CContext.PAGE_INFO, with its
 * label.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CResources;

public class CLogMenu extends CMenu {
  private static final long serialVersionUID = 3906086754388555315L;
  
  /**
   * The labels are static and non-final, so setText overwrites them for every later instance,
   * including menus later built with null resources.
   */
  private static String PAGE_LOG_VIEW    = "View the current log file";
  private static String PAGE_LOG_SELECT  = "Select one log file";
  private static String PAGE_LOG_VIEWONE = "View a selected log file";
  private static String PAGE_TRACE_ABOUT = "";

  public CLogMenu(CResources aResources) {
    if (aResources != null) {
      setText(aResources);
    }
    
    addItem(CLogContext.PAGE_LOG_VIEW    , PAGE_LOG_VIEW);
    addItem(CLogContext.PAGE_LOG_SELECT  , PAGE_LOG_SELECT);
    addItem(CLogContext.PAGE_LOG_VIEWONE, PAGE_LOG_VIEWONE);
    addItem(CContext.PAGE_INFO  , PAGE_TRACE_ABOUT);
  }
  
  private void setText(CResources aResources) {
    PAGE_LOG_VIEW    = aResources.getLabel("log.onglet.view");
    PAGE_LOG_SELECT  = aResources.getLabel("log.onglet.select");
    PAGE_LOG_VIEWONE = aResources.getLabel("log.onglet.browse");
    PAGE_TRACE_ABOUT = aResources.getLabel("pageinfos.onglet");
  }

}
