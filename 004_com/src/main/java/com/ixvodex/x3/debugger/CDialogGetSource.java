/*
 * A modal prompt for a source id, built around a JOptionPane that serves as the dialog's content
 * pane. The Enter button, the Enter key in the text field and closing the window each set the
 * pane's value. One property-change listener turns that value into pId and hides the dialog, and
 * the caller then reads getId or isOk.
 */
package com.ixvodex.x3.debugger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CDialogGetSource extends JDialog {
	private static final long serialVersionUID = -1769080066944537006L;
	private final JOptionPane pOptionPane;
	/**
	 * Null after Cancel, after closing the window or on empty input; otherwise it holds the typed
	 * text in upper case. Only the pane listener writes it.
	 */
	private String pId = null;
	
	public CDialogGetSource(final JFrame aFrame) {
		// The dialog is modal, so showing it blocks the caller until the listener hides it; the
		// answer is read after that.
		super(aFrame, true);
		setTitle("");

		String wLabel_1 = "Give a source Id";
		final JTextField wTextField = new JTextField(10);
		final Object[] wDialogObjects = new Object[]{wLabel_1, wTextField };

		final String wBtn1 = "Enter";
		final String wBtn2 = "Cancel";
		final Object[] wDialogBtns ={wBtn1, wBtn2};
		// Because an options array is given, its two strings replace the buttons the option type
		// would create, and a click sets the pane's value to the clicked string.
		pOptionPane = new JOptionPane(wDialogObjects, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, wDialogBtns, wDialogBtns[0]);

		setContentPane(pOptionPane);
		// A window close goes through the pane: the listener sees -1, which is not wBtn1, and
		// takes the cancel branch.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				pOptionPane.setValue(new Integer(-1));
			}
		});

		wTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the field acts like clicking the Enter button.
				pOptionPane.setValue(wBtn1);
			}
		});

		pOptionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				if (isVisible()
						&& (e.getSource() == pOptionPane)
						&& (prop.equals(JOptionPane.VALUE_PROPERTY) || prop
								.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
					Object wValue = pOptionPane.getValue();
					// The reset below fires this listener again with the uninitialized value, and
					// this return ends that nested call.
					if (wValue == JOptionPane.UNINITIALIZED_VALUE) {
						return;
					}
					//Reset the JOptionPane's value.
					//If you don't do this, then if the user
					//presses the same button next time, no
					//property change event will be fired.
					pOptionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
					if (wValue.equals(wBtn1)) {
						pId = wTextField.getText();
						// Empty text counts as no answer. Other text is not trimmed, so "ab"
						// becomes "AB" and "  " stays as typed. Writing it back keeps the
						// upper-cased id in the field if the dialog is shown again.
						if (pId.length() == 0) pId = null;
						if (pId!=null) {
							pId = pId.toUpperCase();
							wTextField.setText(pId);
						}
						setVisible(false);
					} else { 
						pId = null;
						setVisible(false);
					}
				}
			}
		});
	}

	public void setLabel(String aLabel) {
		
	}
	public String getId() {
		return pId;
	}

	public boolean isOk() {
		return pId != null;
	}
}
