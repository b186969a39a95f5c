/*
 * Asks for a line number in a single-field dialog and converts the stored text to and from an int.
 */
package com.ixvodex.x3.debugger;

import javax.swing.JFrame;

public class CDialogGetLine extends CDialogGetOneValue {

	private static final long serialVersionUID = 6307706008827213965L;

	private static final String LABEL = "Line to go";

	public CDialogGetLine(JFrame aFrame) {
		super(aFrame, LABEL);
	}

	/** Return line or -1 if not valid */
	public int getLine() {
		try {
			// A canceled or empty entry leaves the stored value null, and parseInt throws on null,
			// so that case also returns -1.
			return Integer.parseInt(super.getValue());
		} catch (Exception e) {
			return -1;
		}
	}

	public void setLine(int aLine) {
		super.setValue(String.valueOf(aLine));
	}

}
