package com.ixvodex.x3.debugger;

import com.ixvodex.gui.dialog.CDialogText;

import java.util.Locale;

public class CDialogState extends CDialogText {
	private static final long serialVersionUID = 8139749801247348793L;
	public CDialogState(final Locale aLocale,final String aText) {
		super(aLocale, "X3 State");
		// The text is shown as given, with no reformatting.
		super.setContent(aText);
		// Modal, as the messages are: the USER order that follows the state brings the main frame
		// to the front only once the state is closed.
		setModal(true);
	}

}
