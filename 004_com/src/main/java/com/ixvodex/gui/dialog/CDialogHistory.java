/*
 * Shows a CHistory's text in a CDialogText, through the static show. That is the only way in,
 * since the constructor is private.
 */
package com.ixvodex.gui.dialog;

import com.ixvodex.util.CHistory;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Locale;

/** The dialog showing the history of the versions of an application. */
public class CDialogHistory extends CDialogText {

	private static final long serialVersionUID = 1L;

	/** shows the history in a modal dialog of aOwner at aBounds, until it is closed */
	public static void show(Frame aOwner, Rectangle aBounds, Locale aLocale, String aTitle, CHistory aHistory) {
		CDialogHistory wDialog = new CDialogHistory(aOwner, aLocale, aTitle);
		// When the history has no XML, a fixed message is shown instead of its text.
		wDialog.setContent(aHistory.hasHistoryXml() ? aHistory.getText() : "can't Load history");
		wDialog.setBounds(aBounds);
		wDialog.setModal(true);
		// The dialog is modal, so this call returns only once the dialog is closed.
		wDialog.setVisible(true);
	}

	private CDialogHistory(Frame aOwner, Locale aLocale, String aTitle) {
		super(aLocale, aTitle);
		setLocationRelativeTo(aOwner);
	}
}
