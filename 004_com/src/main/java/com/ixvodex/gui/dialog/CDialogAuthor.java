/*
 * A panel whose titled border names the authors and whose centre shows the image in a label.
 */
package com.ixvodex.gui.dialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The panel of the authors in an "about" dialog: a title and a picture. */
public class CDialogAuthor extends JPanel {

	private static final long serialVersionUID = 1L;

	public CDialogAuthor(String aTitle, ImageIcon aImage) {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(aTitle));
		// The label gets the centre, so the image stays in the middle as the panel grows.
		add(new JLabel(aImage), BorderLayout.CENTER);
	}
}
