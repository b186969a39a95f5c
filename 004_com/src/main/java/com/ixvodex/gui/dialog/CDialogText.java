/*
 * Shows read-only text in a scrolled, monospaced area. setContent replaces the text, and the OK
 * button disposes the dialog.
 */
package com.ixvodex.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/** A dialog showing a text, with a button to close it. */
public class CDialogText extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextArea pText = new JTextArea();

	public CDialogText(Locale aLocale, String aTitle) {
		super();
		setTitle(aTitle);
		setLocale(aLocale);
		pText.setEditable(false);
		// Monospaced so that columns in the text line up.
		pText.setFont(new Font("Monospaced", Font.PLAIN, 12));
		JScrollPane wScroll = new JScrollPane(pText);
		// The preferred size of the scroll area, used when the dialog is packed; a caller's
		// setBounds overrides it.
		wScroll.setPreferredSize(new Dimension(500, 300));
		getContentPane().add(wScroll, BorderLayout.CENTER);
		JButton wClose = new JButton(UIManager.getString("OptionPane.okButtonText", aLocale));
		wClose.addActionListener(e -> dispose());
		JPanel wButtons = new JPanel();
		wButtons.add(wClose);
		getContentPane().add(wButtons, BorderLayout.SOUTH);
	}

	/** the text shown, from its start */
	public void setContent(String aText) {
		pText.setText(aText);
		// Setting the caret to 0 scrolls back to the top after the text is replaced.
		pText.setCaretPosition(0);
	}
}
