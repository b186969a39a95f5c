/*
 * Holds a resource identifier and main-menu key strings, and builds a per-language instance
 * through the CResources superclass.
 */
package com.ixvodex.x3web.warootserver;

import com.ixvodex.util.CResources;

public class CWebAppResources extends CResources {

	static final String RES_ID = "com.ixvodex.x3.resources.warootserver.CWebAppResources";
	
	static final String TITLE_MAINMENU = "mainmenu";
	
	/**
	 * Keys carry the mainmenu prefix; the publisher and connection keys differ from their constant
	 * names.
	 */
	static final String LABEL_MAINMENU_HOME = "mainmenu.home";
	static final String LABEL_MAINMENU_CACHE = "mainmenu.cache";
	static final String LABEL_MAINMENU_HPUBLISHER = "mainmenu.publisher";
	static final String LABEL_MAINMENU_TESTER = "mainmenu.tester";
	static final String LABEL_MAINMENU_PRINT = "mainmenu.print";
	static final String LABEL_MAINMENU_NATIVE = "mainmenu.native";
	static final String LABEL_MAINMENU_CONNECT = "mainmenu.connection";
	
	/**
	 * Package-private; passes RES_ID and aLang to the superclass.
	 */
	CWebAppResources(String aLang) {
		super(RES_ID, aLang);
	}

}
