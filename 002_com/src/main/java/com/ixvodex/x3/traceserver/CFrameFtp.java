/*
 * Collects the host, user, password and target file name for sending a text file by FTP. A
 * connection panel sits on top, a target panel in the middle and Cancel/Send buttons at the
 * bottom. The one-argument constructor lays everything out with resource keys as placeholder
 * texts, and the three-argument constructor replaces them with resource texts and packs. Callers
 * prefill the fields with the setters and read them back with the getters, and setUserId also
 * derives the read-only folder field. Send checks that host, user and file name are non-empty
 * before disposing, and pOk records whether Send was the accepted action.
 */
package com.ixvodex.x3.traceserver;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/** 
 * Cette classe permet de saisir les paramètres d'envoi d'un fichier texte en FTP vers un serveur
 * 
 */
public class CFrameFtp extends JDialog implements ActionListener {

	private static final long serialVersionUID = -3584556129528611166L;

	private CAppTraceServerResources pResources;

	/**
	 * Holds the last button pressed: true for Send, false for Cancel or a window close. Send
	 * disposes the dialog only once host, user and file name are all filled in.
	 */
	private boolean pOk;
	BorderLayout pBorderLayoutMain = new BorderLayout();

	//
	// Borders
	//
	JPanel pPanelTarget = new JPanel();
	Border border1;
	/**
	 * Created in jbInit and retitled in the three-argument constructor, so jbInit has to run
	 * first.
	 */
	TitledBorder pBorderConnection;
	TitledBorder pBorderTarget;

	//
	// The connection Panel
	//
	JPanel pPanelConnection = new JPanel();
	GridBagLayout pGridBagLayoutConnection = new GridBagLayout();
	JLabel pLabelHostname = new JLabel();
	JTextField pTextHostName = new JTextField();
	JLabel pLabelUser = new JLabel();
	JTextField pTextUserId = new JTextField();
	JLabel pLabelPassword = new JLabel();
	/**
	 * Declared as JTextField but built as a JPasswordField, so typed characters are masked while
	 * getText still returns the plain string.
	 */
	JTextField pTextPassword = new JPasswordField();

	//
	// The buttons
	//
	JPanel pPanelButton = new JPanel();
	JButton pBtnCancel = new JButton();
	JButton pBtnSend = new JButton();

	//
	// The Target panel
	//
	GridBagLayout pGridBagLayoutTarget = new GridBagLayout();
	JLabel pLabelFolder = new JLabel();
	JLabel pLabelFile = new JLabel();
	JTextField pTextFolderName = new JTextField();
	JTextField pTextFileName = new JTextField();
	FlowLayout pFlowLayoutButton = new FlowLayout();

	/**
	 * Creates a new empty dialog.
	 */
	public CFrameFtp(Frame parent) {
		super(parent);
		// Lets processWindowEvent below receive window events without a registered WindowListener.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CFrameFtp(
		Frame parent,
		CAppTraceServer aTraceServer,
		CAppTraceServerResources aResources) {
		this(parent);
		pResources = aResources;

		setTitle(aResources.getTitle("ftp.memo"));

		// These borders exist only after jbInit, which the this(parent) call has already run.
		pBorderConnection.setTitle(aResources.getLabel("border.connection"));
		pBorderTarget.setTitle(aResources.getLabel("border.target"));

		pLabelHostname.setText(aResources.getLabel("lib.send.host"));
		pLabelUser.setText(aResources.getLabel("lib.send.user"));
		pLabelPassword.setText(aResources.getLabel("lib.send.pass"));

		pLabelFolder.setText(aResources.getLabel("lib.send.folder"));
		pLabelFile.setText(aResources.getLabel("lib.send.file"));

		pBtnCancel.setText(aResources.getLabel("btn.cancel"));
		pBtnSend.setText(aResources.getLabel("btn.send"));

		// Packed last, so the dialog size reflects the resource texts instead of the key
		// placeholders.
		pack();
	}

	private void jbInit() throws Exception {

		border1 = BorderFactory.createEmptyBorder();
		pBorderConnection =
			new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white,
					new Color(148, 145, 140)),
				"border.connection");
		pBorderTarget =
			new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white,
					new Color(148, 145, 140)),
				"border.target");

		getContentPane().setLayout(pBorderLayoutMain);

		pPanelTarget.setBorder(pBorderTarget);
		// Gives the target panel a preferred size of 300x70 pixels, which pack uses for the CENTER
		// region.
		pPanelTarget.setPreferredSize(new Dimension(300, 70));
		pPanelTarget.setLayout(pGridBagLayoutTarget);
		pPanelConnection.setBorder(pBorderConnection);
		pPanelConnection.setLayout(pGridBagLayoutConnection);

		pLabelHostname.setText("lib.send.host");
		pTextHostName.setMinimumSize(new Dimension(150, 21));
		pTextHostName.setPreferredSize(new Dimension(150, 21));
		pLabelUser.setText("lib.send.user");
		pTextUserId.setMinimumSize(new Dimension(150, 21));
		pTextUserId.setPreferredSize(new Dimension(150, 21));
		// Pressing Enter in the user field fires this action and refreshes the folder path from
		// the typed user id. Typing alone does not update the folder.
		pTextUserId.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pTextUserId_actionPerformed(e);
			}
		});
		pLabelPassword.setText("lib.send.pass");
		pTextPassword.setMinimumSize(new Dimension(150, 21));
		pTextPassword.setPreferredSize(new Dimension(150, 21));

		pBtnCancel.setText("btn.cancel");
		pBtnCancel.addActionListener(this);
		pBtnSend.setText("btn.send");
		pBtnSend.addActionListener(this);

		pLabelFolder.setText("lib.send.folder");
		pLabelFile.setText("lib.send.file");

		// Shows the folder read-only: disabled, with a grey background and black disabled text so
		// it stays legible. It changes only through setFolderName.
		pTextFolderName.setBackground(Color.lightGray);
		pTextFolderName.setEnabled(false);
		pTextFolderName.setMinimumSize(new Dimension(150, 21));
		pTextFolderName.setPreferredSize(new Dimension(150, 21));
		pTextFolderName.setDisabledTextColor(Color.black);
		pTextFileName.setMinimumSize(new Dimension(150, 21));
		pTextFileName.setPreferredSize(new Dimension(150, 21));

		pPanelButton.setLayout(pFlowLayoutButton);
		// 2 is FlowLayout.RIGHT, so Cancel and Send align to the right edge.
		pFlowLayoutButton.setAlignment(2);
		getContentPane().add(pPanelTarget, BorderLayout.CENTER);
		// The target panel grid puts the folder on row 0 and the file on row 1, with labels in
		// column 0 and fields in column 1.
		pPanelTarget.add(
			pLabelFolder,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 10),
				0,
				0));
		pPanelTarget.add(
			pLabelFile,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		pPanelTarget.add(
			pTextFolderName,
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
		pPanelTarget.add(
			pTextFileName,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		getContentPane().add(pPanelConnection, BorderLayout.NORTH);
		// The connection panel grid puts host, user and password on rows 0 to 2, with labels in
		// column 0 and fields in column 1.
		pPanelConnection.add(
			pLabelHostname,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 10),
				0,
				0));
		pPanelConnection.add(
			pTextHostName,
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
		pPanelConnection.add(
			pLabelUser,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		pPanelConnection.add(
			pTextUserId,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		pPanelConnection.add(
			pLabelPassword,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		pPanelConnection.add(
			pTextPassword,
			new GridBagConstraints(
				1,
				2,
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
		pPanelButton.add(pBtnSend, null);
	}

	String getFileName() {
		return pTextFileName.getText();
	}

	String getHostName() {

		return pTextHostName.getText();
	}

	String getPassword() {

		// Reads through JTextField.getText even though the field is a JPasswordField, so the
		// password comes back as a String.
		return pTextPassword.getText();
	}

	String getUserId() {
		return pTextUserId.getText();
	}

	boolean isOk() {
		return pOk;
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing from the title bar acts as Cancel: pOk becomes false and the dialog is disposed.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {

			pOk = false;
			cancel();
		}
		super.processWindowEvent(e);
	}

	/**
	 * This method will set the name of the file used by default.
	 * If it is not set then ENTREE_XXX will be set as the name of the file
	 * @param aValue The name of the file
	 */
	void setFileName(String aValue) {
		// Null or empty input falls back to ENTREE_XXX, so this setter never leaves the file field
		// blank. For example, setFileName("") shows ENTREE_XXX.
		if (aValue == null || aValue.length() == 0)
			aValue = "ENTREE_XXX";
		pTextFileName.setText(aValue);
	}

	/**
	 * This method is used to set the directory where the file needs to be posted:
	 * the home directory of the given user.
	 * 
	 * @param aUserId
	 */
	private void setFolderName(String aUserId) {
		// Builds the folder path /home/<user>; for example, user "trace" gives /home/trace.
		pTextFolderName.setText("/" + "home" + "/" + aUserId);
	}

	void setHostName(String aValue) {

		pTextHostName.setText(aValue);
	}

	void setPassword(String aValue) {

		pTextPassword.setText(aValue);
	}

	/**
	 * Keeps the folder field in step with the user id whenever a caller sets it.
	 */
	void setUserId(String aValue) {
		pTextUserId.setText(aValue);
		setFolderName(aValue);

	}

	void cancel() {
		dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The checks run in order: host, user, then file name. The first empty one shows its
		// message and returns with the dialog still open. For example, Send with a host but no
		// user reports send.nouser and never reaches the file check. An empty password is
		// accepted.
		pOk = e.getSource() == pBtnSend;
		if (pOk && getHostName().length() == 0) {
			JOptionPane.showMessageDialog(
				this,
				pResources.getMessage("send.nohost"),
				"",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (pOk && getUserId().length() == 0) {
			JOptionPane.showMessageDialog(
				this,
				pResources.getMessage("send.nouser"),
				"",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (pOk && getFileName().length() == 0) {
			JOptionPane.showMessageDialog(
				this,
				pResources.getMessage("send.nofile"),
				"",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Only Cancel or a validated Send reach this point and dispose the dialog.
		if (e.getSource() == pBtnCancel || e.getSource() == pBtnSend) {
			cancel();
		}

	}

	/**
	 * Runs only on Enter in the user field, through the listener registered in jbInit.
	 */
	void pTextUserId_actionPerformed(ActionEvent e) {
		setFolderName(pTextUserId.getText());
	}
}
