/*
 * Asks the user for a search string in a small dialog holding a label, a text field and
 * Cancel/Find buttons. The one-argument constructor builds the layout with resource keys as
 * placeholder texts. The three-argument constructor then swaps in the looked-up texts and packs
 * the dialog. A button press or a window close records in pOk whether Find was chosen, and isOk
 * and getTextToFind hand the outcome to the caller.
 */
package com.ixvodex.x3.traceserver;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Cette classe permet de saisir le texte à rechercher dans la fenêtre de visualisation
 * 
 */
public class CFrameFind extends JDialog implements ActionListener {

	private static final long serialVersionUID = -7951957667308939424L;

	private CAppTraceServerResources pResources;

	/**
	 * Holds the last choice: true for Find, false for Cancel or for closing the window.
	 */
	private boolean pOk;
	BorderLayout pBorderLayoutMain = new BorderLayout();
	JPanel pPanelFind = new JPanel();
	JPanel pPanelButton = new JPanel();
	FlowLayout pFlowLayoutButton = new FlowLayout();
	JButton pBtnCancel = new JButton();
	JButton pBtnFind = new JButton();
	GridBagLayout pGridBagLayoutFind = new GridBagLayout();
	JLabel pLabelFind = new JLabel();
	JTextField pTextFieldFind = new JTextField();

	/**
	 * Creates a new empty dialog.
	 */
	public CFrameFind(Frame parent) {
		super(parent);
		// Lets processWindowEvent below receive window events even though no WindowListener is
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// A layout failure is only printed, and the dialog is still created.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CFrameFind(
		Frame parent,
		CAppTraceServer aTraceServer,
		CAppTraceServerResources aResources) {
		this(parent);
		pResources = aResources;

		setTitle(aResources.getTitle("find"));
		pLabelFind.setText(aResources.getLabel("lib.find.text"));
		pBtnCancel.setText(aResources.getLabel("btn.cancel"));
		pBtnFind.setText(aResources.getLabel("btn.find"));
		// Packed after the texts change, so the size fits the real label and button widths rather
		// than the key placeholders.
		pack();
	}

	private void jbInit() throws Exception {

		getContentPane().setLayout(pBorderLayoutMain);

		pPanelButton.setLayout(pFlowLayoutButton);
		// 2 is FlowLayout.RIGHT, so the buttons line up at the right edge.
		pFlowLayoutButton.setAlignment(2);
		pBtnCancel.setText("btn.cancel");
		pBtnCancel.addActionListener(this);
		pBtnFind.setText("btn.find");
		pBtnFind.addActionListener(this);
		pPanelFind.setLayout(pGridBagLayoutFind);
		pLabelFind.setHorizontalAlignment(SwingConstants.RIGHT);
		pLabelFind.setText("lib.find.text");
		pTextFieldFind.setPreferredSize(new Dimension(120, 21));
		getContentPane().add(pPanelFind, BorderLayout.CENTER);
		// The label sits in column 0, anchored east with a 10-pixel gap before the field in column
		// 1. Neither stretches, because fill is NONE and both weights are 0.
		pPanelFind.add(
			pLabelFind,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 10),
				0,
				0));
		pPanelFind.add(
			pTextFieldFind,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		getContentPane().add(pPanelButton, BorderLayout.SOUTH);
		pPanelButton.add(pBtnCancel, null);
		pPanelButton.add(pBtnFind, null);
	}

	String getTextToFind() {
		return pTextFieldFind.getText();
	}

	boolean isOk() {
		return pOk;
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing from the title bar counts as a cancel, so pOk is forced false before the dialog
		// is disposed.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {

			pOk = false;
			cancel();
		}
		super.processWindowEvent(e);
	}

	void cancel() {
		dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Cancel sets pOk false and Find sets it true. An empty field shows an error and returns
		// early, leaving the dialog open. For example, Find with "" keeps the dialog shown, while
		// Find with "abc" disposes it with isOk true.
		pOk = e.getSource() == pBtnFind;
		if (pOk && pTextFieldFind.getText().length() == 0) {
			JOptionPane.showMessageDialog(
				this,
				pResources.getMessage("find.notext"),
				"",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Only the two buttons dispose the dialog; any other source leaves it open.
		if (e.getSource() == pBtnCancel || e.getSource() == pBtnFind) {
			cancel();
		}

	}
}
