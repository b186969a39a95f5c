/*
 * Resource bundle of the tester web application for a language, loaded either by a fixed resource
 * id or from a given file.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.x3web.shared.CAdxWebResources;

import java.io.File;

public class CWebAppResources extends CAdxWebResources {
  /**
   * Identifier passed to the superclass by the language-only constructor; the file constructor
   * does not use it.
   */
  static final String RES_ID = "com.ixvodex.x3web.wawsvctester.CWebAppResources";
  /* --------------------------------------------------------------------------------------------- */
  CWebAppResources(String aLang) {
    super(RES_ID, aLang);
  }
  /* --------------------------------------------------------------------------------------------- */
  public CWebAppResources(File aFile, String aLang) {
    super(aFile, aLang);
  }
  /* --------------------------------------------------------------------------------------------- */
}
