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

/**
 * Modal prompt with one text field. pValue holds the entered text, or null after cancel, close or
 * empty input. isOk is true only when it is not null.
 */
public class CDialogGetOneValue extends JDialog {

	private static final long serialVersionUID = -3010817251125113880L;
	private final JOptionPane pOptionPane;
	private final JTextField pTextField = new JTextField(10);
	private String pValue = null;

	public CDialogGetOneValue(JFrame aFrame, String aLabel) {
		super(aFrame, true);
		setTitle("");
		Object[] wDialogObjects = new Object[2];
		wDialogObjects[0] = aLabel;
		wDialogObjects[1] = pTextField;

		String wBtn1 = "Enter";
		String wBtn2 = "Cancel";
		Object[] wDialogBtns = {"Enter", "Cancel"};

		pOptionPane = new JOptionPane(wDialogObjects, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null,
				wDialogBtns, wDialogBtns[0]);
		setContentPane(pOptionPane);
		//Si l´utilisateur ferme la fenêtre, veiller à ce que l´application fonctionne comme si l´utilisateur avait cliqué sur le bouton Cancel.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// -1 never equals the Enter label, so the listener takes the cancel branch.
				pOptionPane.setValue(Integer.valueOf(-1));
			}
		});

		//Bouton OK (return revient à presser le bouton)
		pTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Posting the Enter label makes the Return key behave exactly like clicking Enter.
				pOptionPane.setValue(wBtn1);
			}
		});

		//PropertyChange
		pOptionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				if (isVisible() && e.getSource() == pOptionPane && (prop.equals("value") || prop.equals("inputValue"))) {
					Object wValue = pOptionPane.getValue();
					if (wValue == JOptionPane.UNINITIALIZED_VALUE) {
						//ignore reset
						return;
					}

					//Reset the JOptionPane's value. If you don't do this, then if the user presses the same button next time, no property change event will be fired.
					pOptionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
					// Matches because wBtn1 has the same text as the first button's label.
					if (wValue.equals(wBtn1)) {
						pValue = pTextField.getText();
						if (pValue.length() == 0) {
							pValue = null;
						}
						setVisible(false);
					} else {
						pValue = null;
						setVisible(false);
					}
				}
			}
		});
	}

	public String getValue() {
		return pValue;
	}

	public boolean isOk() {
		return pValue != null;
	}

	/**
	 * A null value clears the field. Until the next Enter or cancel, isOk reflects the value set
	 * here.
	 */
	public void setValue(String aValue) {
		pValue = aValue;
		if (pValue != null) {
			pTextField.setText(pValue);
		} else {
			pTextField.setText("");
		}
	}
}
