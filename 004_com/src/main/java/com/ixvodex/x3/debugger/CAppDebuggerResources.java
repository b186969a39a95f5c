/*
 * Declares the resource keys of the debugger application and builds its resource set by handing
 * the fixed resource id and the requested language to CResources. The TITLE_ and LABEL_ strings
 * are plain key constants kept beside that id.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.util.CResources;

/****************************************************************/
/**
 * Classe de ressources associée à l'application debugger.
 */
/****************************************************************/
public class CAppDebuggerResources extends CResources {

	// ---------------------------------------------------------
	/** ressource Id */
	static final String RES_ID = "com.ixvodex.x3.debugger.CAppDebugger";

	public static final String TITLE_MAIN = "main";

	public static final String TITLE_HISTORY = "history";
	public static final String TITLE_AUTHOR = "author";
	public static final String TITLE_ABOUT = "about";
	
	static final String LABEL_LIB_MAIN_ARGS = "lib.main.args";

	// ---------------------------------------------------------
	/** Constructeur */
	CAppDebuggerResources(String aLang) {
		super(RES_ID, aLang);
	}
	// ---------------------------------------------------------
} // fin de com.ixvodex.x3.debugger.CAppDebuggerResources
