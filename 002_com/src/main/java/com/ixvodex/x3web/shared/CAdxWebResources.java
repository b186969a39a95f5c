package com.ixvodex.x3web.shared;

import com.ixvodex.util.CResources;

import java.io.File;

/**
 * The Class CAdxWebResources
 *
 */
public class CAdxWebResources extends CResources {

  /** The Constant SHARED_RES_ID. */
  static final String SHARED_RES_ID = "com.ixvodex.x3web.shared.CUtilServletResources";

  /**
   * Instantiates a new c x3 web resources.
   *
   * @param aFile the a file
   * @param aLang the a lang
   */
  public CAdxWebResources(File aFile, String aLang) {
    super(aFile, aLang);
  }

  /**
   * Instantiates a new c x3 web resources.
   *
   * @param aResId the a res id
   * @param aLang the a lang
   */
  public CAdxWebResources(String aResId, String aLang) {
    super(aResId, aLang);
    // Only resources built from an id get the shared servlet resources linked in, in the same
    // language; the File constructor links nothing.
    setLinkedResources(new CResources(SHARED_RES_ID, aLang));
  }

}
