/*
 * A text dialog that shows the program id on its first line, followed by the info string with a
 * line break after every semicolon.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.gui.dialog.CDialogText;
import com.ixvodex.util.CXStringUtils;

import java.util.Locale;

public class CDialogInfos extends CDialogText {
	private static final long serialVersionUID = 4121141586466193775L;
	public CDialogInfos(final Locale aLocale,final String aProgramId,final String aProgramInfos) {
		super(aLocale, "Client program Info...");
		StringBuilder wSB = new StringBuilder(512);
		wSB.append(aProgramId).append('\n');
		// For example, "a=1;b=2" becomes "a=1;\nb=2".
		wSB.append(CXStringUtils.strReplaceAll(aProgramInfos, ";",";\n"));
		super.setContent(wSB.toString());
	}

}
