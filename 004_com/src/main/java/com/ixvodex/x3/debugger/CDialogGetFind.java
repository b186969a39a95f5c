/*
 * Asks for the text to search for in a single-field dialog, exposing CDialogGetOneValue's stored
 * text as the search string.
 */
package com.ixvodex.x3.debugger;

import javax.swing.JFrame;

public class CDialogGetFind extends CDialogGetOneValue {
	private static final long serialVersionUID = -2091053517051967150L;

	private static final String LABEL = "Text to find";

	public CDialogGetFind(JFrame aFrame) {
		super(aFrame, LABEL);
	}

	public String getFindWhat() {
		return super.getValue();
	}

	public void setFindWhat(String aFindWhat) {
		super.setValue(aFindWhat);
	}
}
