package com.ixvodex.x3web.waprintserver;

import com.ixvodex.x3web.shared.CAdxWebResources;

/**
**  Gestion des ressources spécifique à l'application
*/

public class CWebAppResources extends CAdxWebResources {

	static final String	RES_ID		= "com.ixvodex.x3.resources.waprintserver.CWebAppResources"; //$NON-NLS-1$

	/**
	 * Loads the application's resource bundle for the given language.
	 */
	CWebAppResources(String aLang) {
		super(RES_ID, aLang);
	}

}
