/*
 * Asks for a memo name in a single-field dialog, exposing CDialogGetOneValue's stored text under
 * context-named getters and setters.
 */
package com.ixvodex.x3.debugger;

import javax.swing.JFrame;

public class CDialogGetContext extends CDialogGetOneValue {
	private static final long serialVersionUID = 8080192935963137429L;

	private static final String LABEL = "Memo name";

	public CDialogGetContext(JFrame aFrame) {
		super(aFrame, LABEL);
	}

	public String getContext() {
		return super.getValue();
	}

	public void setContext(String aName) {
		super.setValue(aName);
	}
}
