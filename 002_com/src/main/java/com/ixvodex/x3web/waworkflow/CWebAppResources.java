/*
 * Loads the web workflow resource bundle named by RES_ID for the given language.
 */
package com.ixvodex.x3web.waworkflow;

import com.ixvodex.x3web.shared.CAdxWebResources;

/** Web workflow resources. */
public class CWebAppResources extends CAdxWebResources {

  static final String RES_ID = "com.ixvodex.x3web.waworkflow.CWebAppResources";

  CWebAppResources(String aLang) {
    super(RES_ID, aLang);
  }
}
