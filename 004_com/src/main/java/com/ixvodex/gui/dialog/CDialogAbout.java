/*
 * Stacks four labels over the author panel, with an OK button that disposes the dialog. The caller
 * sizes and shows it.
 */
package com.ixvodex.gui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** The "about" dialog of an application: its name, version, build and authors. */
public class CDialogAbout extends JDialog {

	private static final long serialVersionUID = 1L;

	public CDialogAbout(Locale aLocale, String aTitle, String aVersion, String aBuildDate, String aBuildNum, CDialogAuthor aAuthor) {
		super();
		setTitle(aTitle);
		setLocale(aLocale);
		// Zero rows means one column that grows by one row for each label.
		JPanel wInfos = new JPanel(new GridLayout(0, 1));
		wInfos.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		wInfos.add(new JLabel(aTitle));
		wInfos.add(new JLabel(aVersion));
		wInfos.add(new JLabel(aBuildDate));
		wInfos.add(new JLabel(aBuildNum));
		getContentPane().add(wInfos, BorderLayout.NORTH);
		// The author panel takes the centre, the area that stretches with the dialog.
		getContentPane().add(aAuthor, BorderLayout.CENTER);
		// The OK text comes from the look and feel's own strings, in the given locale.
		JButton wOk = new JButton(UIManager.getString("OptionPane.okButtonText", aLocale));
		wOk.addActionListener(e -> dispose());
		JPanel wButtons = new JPanel();
		wButtons.add(wOk);
		getContentPane().add(wButtons, BorderLayout.SOUTH);
	}
}
