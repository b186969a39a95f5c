/*
 * Shows a modal dialog that collects one breakpoint of four kinds: a program line (program name,
 * line number and optional application), an expression, a variable or an instruction. jbInit
 * builds the input grid, and the two-argument constructor wraps that grid inside a JOptionPane
 * that has Enter and Cancel buttons. A radio listener records the chosen kind in pBkpType and
 * enables only that kind's inputs. On Enter, the property-change listener copies the chosen kind's
 * inputs into the pBkp fields and hides the dialog only if the data is valid. Callers read isOk
 * and the getters after the dialog has been hidden.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.ITracer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CDialogGetBkp extends JDialog {

	//	Default id
	private static final long serialVersionUID = 391497445605911457L;
	private ITracer pTracer;
	/**
	 * Starts as true, so a dialog hidden without a valid Enter counts as canceled.
	 */
	private boolean pCanceled = true;

	private JOptionPane pOptionPane;
	private static final String pLibButtonOk = "Enter";
	private static final String pLibButtonCancel = "Cancel";

	/**
	 * Breakpoint kind code: 1 line, 2 expression, 3 variable, 4 instruction; the default 1 matches
	 * the line radio button, which starts selected.
	 */
	private int pBkpType = 1;

	private String pBkpTrt = null;
	/**
	 * Maximum length kept for the program name; longer input is cut to this many characters.
	 */
	private static final int TRT_SIZE = 12;
	/**
	 * Updated only when the line text parses; on a parse failure it keeps its previous value.
	 */
	private int pBkpLine = 0;
	private String pBkpApp = null;

	/**
	 * Maximum length kept for the application name.
	 */
	private static final int APPLI_SIZE = 10;

	private String pBkpExpr = null;

	private String pBkpVar = null;

	private String pBkpInstr = null;

	/**
	 * Action commands given to the four radio buttons so the listener can tell which one the
	 * button group holds selected.
	 */
	private static final String KRADIOLINE = "LINE";
	private static final String KRADIOEXPR = "EXPR";
	private static final String KRADIOVAR = "VAR";
	private static final String KRADIOINST = "INST";

	private Container pContentPane;
	ButtonGroup pBtnGroup = new ButtonGroup();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JRadioButton pRadioButtonLine = new JRadioButton();
	JTextField pTextFieldTrt = new JTextField();
	JLabel pLabelLine = new JLabel();
	JTextField pTextFieldLine = new JTextField();
	JLabel pLabelApp = new JLabel();
	JTextField pTextFieldApp = new JTextField();
	JRadioButton pRadioButtonExpr = new JRadioButton();
	JRadioButton pRadioButtonVar = new JRadioButton();
	JRadioButton pRadioButtonInstr = new JRadioButton();
	JComboBox<String> pComboInstr = new JComboBox<>();
	JComboBox<String> pComboVar = new JComboBox<>();
	JComboBox<String> pComboExpr = new JComboBox<>();

	public CDialogGetBkp() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets sizes, texts and initial enablement, then lays out a grid. Row 0 holds the line radio,
	 * the program field, the "Line" label, the line field, the "Appli." label and the application
	 * field in columns 0 to 5. Rows 1 to 3 hold the expression, variable and instruction radios,
	 * with their combos spanning the columns to the right.
	 */
	private void jbInit() throws Exception {
		pRadioButtonLine.setPreferredSize(new Dimension(87, 25));
		pRadioButtonLine.setMinimumSize(new Dimension(87, 25));
		pRadioButtonLine.setSelected(true);
		pRadioButtonLine.setText("Traitement");
		pRadioButtonLine.setMaximumSize(new Dimension(87, 25));
		getContentPane().setLayout(gridBagLayout1);
		//Champ saisi Trt
		pTextFieldTrt.setMinimumSize(new Dimension(200, 21));
		pTextFieldTrt.setPreferredSize(new Dimension(200, 21));
		pTextFieldTrt.setText("");
		//Label Ligne
		pLabelLine.setText("Line");
		pTextFieldLine.setMinimumSize(new Dimension(40, 21));
		pTextFieldLine.setPreferredSize(new Dimension(40, 21));
		pTextFieldLine.setText("");
		pLabelApp.setText("Appli.");
		pTextFieldApp.setMinimumSize(new Dimension(80, 21));
		pTextFieldApp.setPreferredSize(new Dimension(80, 21));
		pTextFieldApp.setText("");
		pRadioButtonExpr.setText("Expression");
		pRadioButtonExpr.setHorizontalTextPosition(SwingConstants.RIGHT);
		// The variable radio button starts disabled and cannot be chosen by the user.
		pRadioButtonVar.setEnabled(false);
		pRadioButtonVar.setPreferredSize(new Dimension(87, 25));
		pRadioButtonVar.setMinimumSize(new Dimension(87, 25));
		pRadioButtonVar.setText("Variable");
		pRadioButtonVar.setMaximumSize(new Dimension(87, 25));
		pRadioButtonInstr.setPreferredSize(new Dimension(87, 25));
		pRadioButtonInstr.setMinimumSize(new Dimension(87, 25));
		pRadioButtonInstr.setText("Instruction");
		pRadioButtonInstr.setMaximumSize(new Dimension(87, 25));
		// Every combo starts disabled because the line kind is selected by default; the radio
		// listener enables them later.
		pComboVar.setEnabled(false);
		pComboVar.setMinimumSize(new Dimension(200, 21));
		pComboVar.setPreferredSize(new Dimension(200, 21));
		pComboVar.setEditable(true);
		pComboInstr.setEnabled(false);
		pComboInstr.setPreferredSize(new Dimension(200, 21));
		this.setResizable(false);
		pComboExpr.setEditable(true);
		pComboExpr.setPreferredSize(new Dimension(200, 21));
		pComboExpr.setMinimumSize(new Dimension(200, 21));
		pComboExpr.setEnabled(false);
		getContentPane().add(pRadioButtonLine, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pTextFieldTrt, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pLabelLine, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pRadioButtonExpr, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pRadioButtonVar, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pComboInstr, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// The internal padding of 250 widens the combo beyond its preferred width of 200.
		getContentPane().add(pComboVar, new GridBagConstraints(1, 2, 5, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 0));
		getContentPane().add(pTextFieldLine, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pLabelApp, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pTextFieldApp, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 66, 0));
		getContentPane().add(pRadioButtonInstr, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pComboExpr, new GridBagConstraints(1, 1, 5, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 0));
		// radio grp
		pBtnGroup.add(pRadioButtonLine);
		pBtnGroup.add(pRadioButtonExpr);
		pBtnGroup.add(pRadioButtonVar);
		pBtnGroup.add(pRadioButtonInstr);
		pRadioButtonLine.setActionCommand(CDialogGetBkp.KRADIOLINE);
		pRadioButtonExpr.setActionCommand(CDialogGetBkp.KRADIOEXPR);
		pRadioButtonVar.setActionCommand(CDialogGetBkp.KRADIOVAR);
		pRadioButtonInstr.setActionCommand(CDialogGetBkp.KRADIOINST);
	}

	/**
	 * Modal constructor; a failure in jbInit is reported through the tracer instead of stopping
	 * construction.
	 */
	public CDialogGetBkp(JFrame aFrame, ITracer aTracer) {
		super(aFrame, true);
		pTracer = aTracer;
		try {
			jbInit();
		} catch (Exception e) {
			pTracer.trace(this, ".<init>", e);
		}

		// The panel that jbInit filled becomes the message of the option pane, and the option pane
		// then replaces it as the content pane, so the inputs appear above the Enter and Cancel
		// buttons.
		pContentPane = this.getContentPane();
		Object[] wLibDialogBtns = {pLibButtonOk, pLibButtonCancel};
		pOptionPane = new JOptionPane(pContentPane, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				wLibDialogBtns, wLibDialogBtns[0]);
		setContentPane(pOptionPane);
		// Closing the window does not hide the dialog directly. It sets the value to -1, which
		// differs from "Enter", so the listener treats it as a cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				pOptionPane.setValue(Integer.valueOf(-1));
			}
		});

		//PropertyChange
		CPropertyChangeListener wChangeListener = new CPropertyChangeListener();
		// After setContentPane, getContentPane returns the option pane, so this listener receives
		// its value changes.
		getContentPane().addPropertyChangeListener(wChangeListener);

		//	action change radio
		CRadioGroupActionListner wActionListner = new CRadioGroupActionListner();
		pRadioButtonLine.addActionListener(wActionListner);
		pRadioButtonExpr.addActionListener(wActionListner);
		pRadioButtonVar.addActionListener(wActionListner);
		pRadioButtonInstr.addActionListener(wActionListner);

		//	combo
		pComboInstr.addItem("Call");
		pComboInstr.addItem("Else");
		pComboInstr.addItem("Elsif");
		pComboInstr.addItem("End");
		pComboInstr.addItem("For");
		pComboInstr.addItem("Goto");
		pComboInstr.addItem("Gosub");
		pComboInstr.addItem("If");
		pComboInstr.addItem("While");
	}

	class CPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			String prop = e.getPropertyName();
			// Reacts only to value changes of the option pane while the dialog is shown.
			if (isVisible() && e.getSource() == pOptionPane && (prop.equals("value") || prop.equals("inputValue"))) {
				Object wValue = pOptionPane.getValue();
				// Setting the value back to UNINITIALIZED_VALUE fires a second event; returning
				// here stops that event from being handled as a button press.
				if (wValue == JOptionPane.UNINITIALIZED_VALUE) {
					//ignore reset
					return;
				}

				//Reset the JOptionPane's value. If you don't do this, then if the user presses the same button next time, no property change event will be fired.
				pOptionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

				// Reads only the inputs of the selected kind, so the other kinds keep the values
				// from an earlier run.
				if (wValue.equals(pLibButtonOk)) {
					if (isBkpLine()) {
						setBkpLineFields();
					} else if (isBkpExpr()) {
						setBkpExprFields();
					}else if (isBkpVar()) {
						setBkpVarFields();
					} else if (isBkpInstr()) {
						setBkpInstrFields();
					}
					// If the data is invalid, the dialog stays visible and the user can correct
					// the input and press Enter again.
					if (isDataValid()) {
						pCanceled = false;
						setVisible(false);
					}
				}
				else {
					//user closed dialog or clicked cancel
					pCanceled = true;
					setVisible(false);
				}
			}
		}

		/**
		 * Empty text is stored as null. A new expression is appended to the combo's list once, so
		 * it can be picked again later: entering "x>3" twice adds it only the first time.
		 */
		private void setBkpExprFields() {
			pBkpExpr = (String) pComboExpr.getSelectedItem();
			if (pBkpExpr != null && pBkpExpr.length() == 0) {
				pBkpExpr = null;
			}
			if (pBkpExpr != null) {
				//Recherche dans l'histo
				int wMax = pComboExpr.getItemCount();
				int wI = 0;
				for (wI = 0; wI < wMax; wI++) {
					if (pComboExpr.getItemAt(wI).equals(pBkpExpr)) {
						break;
					}
				}
				// The loop reached the end without a match, so the expression is not yet in the
				// list.
				if (wI >= wMax) {
					pComboExpr.addItem(pBkpExpr);
				}
			}
		}

		private void setBkpInstrFields() {
			pBkpInstr = (String) pComboInstr.getSelectedItem();
		}

		/**
		 * Trims, uppercases and writes back the program and application names. For example,
		 * "myprogramname01" becomes "MYPROGRAMNAM", its first 12 characters in upper case. A line
		 * number that is not a positive integer clears the program name, which makes isDataValid
		 * fail.
		 */
		private void setBkpLineFields() {
			//Nom programme
			pBkpTrt = pTextFieldTrt.getText();
			if (pBkpTrt.length() == 0) {
				pBkpTrt = null;
			}
			if (pBkpTrt != null) {
				if (pBkpTrt.length() > TRT_SIZE) {
					pBkpTrt = pBkpTrt.substring(0, TRT_SIZE);
				}
				pBkpTrt = pBkpTrt.toUpperCase();
				pTextFieldTrt.setText(pBkpTrt);
			}
			//Nom application
			pBkpApp = pTextFieldApp.getText();
			if (pBkpApp.length() == 0) {
				pBkpApp = null;
			}
			if (pBkpApp != null) {
				if (pBkpApp.length() > APPLI_SIZE) {
					pBkpApp = pBkpApp.substring(0, APPLI_SIZE);
				}
				pBkpApp = pBkpApp.toUpperCase();
				pTextFieldApp.setText(pBkpApp);
			}
			//Line
			try {
				// Text such as "0" or "abc" reaches the clearing branch below, so Enter leaves the
				// dialog open.
				pBkpLine = Integer.parseInt(pTextFieldLine.getText());
				if (pBkpLine <= 0) {
					pBkpTrt = null;
				}
			} catch (Exception e2) {
				pBkpTrt = null;
			}
		}

		/**
		 * Same history rule as for expressions: empty text becomes null, and a new entry is added
		 * once to the variable combo.
		 */
		private void setBkpVarFields() {
			pBkpVar = (String) pComboVar.getSelectedItem();
			if (pBkpVar != null && pBkpVar.length() == 0) {
				pBkpVar = null;
			}
			if (pBkpVar != null) {
				//Recherche dans l'histo
				int wMax = pComboVar.getItemCount();
				int wI = 0;
				for (wI = 0; wI < wMax; wI++) {
					if (pComboVar.getItemAt(wI).equals(pBkpVar)) {
						break;
					}
				}
				if (wI >= wMax) {
					pComboVar.addItem(pBkpVar);
				}
			}
		}
	}

	/**
	 * Maps the selected radio button to its kind code, then enables exactly the inputs of that
	 * kind and disables the rest.
	 */
	class CRadioGroupActionListner implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String wCmd = pBtnGroup.getSelection().getActionCommand();
			if (wCmd == KRADIOLINE) {
				pBkpType = 1;
			} else if (wCmd == KRADIOEXPR) {
				pBkpType = 2;
			} else if (wCmd == KRADIOVAR) {
				pBkpType = 3;
			} else if (wCmd == KRADIOINST) {
				pBkpType = 4;
			}
			enableBkpBkpLineInputs(wCmd == KRADIOLINE);
			enableBkpBkpExprInputs(wCmd == KRADIOEXPR);
			enableBkpBkpVarInputs(wCmd == KRADIOVAR);
			enableBkpBkpInstrInputs(wCmd == KRADIOINST);
		}
	}

	private void enableBkpBkpLineInputs(boolean aFlag) {
		pTextFieldTrt.setEnabled(aFlag);
		pTextFieldLine.setEnabled(aFlag);
		pTextFieldApp.setEnabled(aFlag);
	}

	private void enableBkpBkpExprInputs(boolean aFlag) {
		pComboExpr.setEnabled(aFlag);
	}

	private void enableBkpBkpVarInputs(boolean aFlag) {
		pComboVar.setEnabled(aFlag);
	}

	private void enableBkpBkpInstrInputs(boolean aFlag) {
		pComboInstr.setEnabled(aFlag);
	}

	//GETTER
	public String getBkpApp() {
		return pBkpApp;
	}

	public String getBkpExpr() {
		return pBkpExpr;
	}

	public String getBkpInstr() {
		return pBkpInstr;
	}

	/**
	 * Passes the selected instruction label to CBreakPoint.libInstrToNum and returns its result.
	 */
	public String getBkpInstrNum() {
		return CBreakPoint.libInstrToNum(pBkpInstr);
	}

	public int getBkpLine() {
		return pBkpLine;
	}

	public String getBkpTrt() {
		return pBkpTrt;
	}

	/**
	 * Prefixes the application when one was given: application "APP" and program "PROG" give
	 * "APP.PROG"; without an application, only the program name is returned.
	 */
	public String getBkpTrtFull() {
		StringBuilder wSB;

		if (pBkpApp != null) {
			wSB = new StringBuilder(32);
			wSB.append(pBkpApp).append('.').append(pBkpTrt);
			return wSB.toString();
		} else {
			return pBkpTrt;
		}
	}

	public String getBkpVar() {
		return pBkpVar;
	}

	//	Predicats
	public boolean isOk() {
		// Requires both a valid Enter and data that is still valid, so a cancel after an earlier
		// success returns false.
		return !pCanceled && isDataValid();
	}

	/**
	 * A line breakpoint needs a program name and an expression breakpoint needs an expression; the
	 * variable and instruction kinds are accepted whatever their values are.
	 */
	boolean isDataValid() {
		return (isBkpLine() && pBkpTrt != null) || (isBkpExpr() && pBkpExpr != null) || isBkpVar() || isBkpInstr();
	}

	public boolean isBkpLine() {
		return pBkpType == 1;
	}

	public boolean isBkpExpr() {
		return pBkpType == 2;
	}

	public boolean isBkpVar() {
		return pBkpType == 3;
	}

	public boolean isBkpInstr() {
		return pBkpType == 4;
	}

}
