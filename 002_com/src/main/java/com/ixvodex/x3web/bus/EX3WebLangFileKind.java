/*
 * Three kinds of language file, each carrying a fixed lowercase label read through getLib.
 */
package com.ixvodex.x3web.bus;

public enum EX3WebLangFileKind {

	X3LANGS("x3langs"), //$NON-NLS-1$
	X3LIBS("x3libs"), //$NON-NLS-1$
	X3LIBSLANGS("x3libslangs"); //$NON-NLS-1$

	private final String pLib;

	private EX3WebLangFileKind(String aLib) {
		this.pLib = aLib;
	}

	public String getLib() {
		return this.pLib;
	}

}
