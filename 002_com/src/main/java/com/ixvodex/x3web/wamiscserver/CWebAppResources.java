/*
 * Loads the misc server's general resources, identified by RES_ID, in a given language through
 * CAdxWebResources.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.x3web.shared.CAdxWebResources;

/**
 * Fichier des ressources générales pour WAMISCSERVER.
 * @see CAdxWebResources
 *
 */
public class CWebAppResources extends CAdxWebResources {
  static final String RES_ID = "com.ixvodex.x3.resources.wamiscserver.CWebAppResources";

  /**
   * Package-private, so only this package can create an instance for a language.
   */
  CWebAppResources(final String aLang) {
    super(RES_ID, aLang);
  }
}
