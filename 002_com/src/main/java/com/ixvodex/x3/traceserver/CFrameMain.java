/*
 * Main Swing window of the trace server, showing trace text in a scrollable pane with a toolbar, a
 * menu bar and a south strip holding a state message, a level filter combo, a trace-opened check
 * box and a clear button. Construction happens in two stages: the no-argument constructor lays out
 * every component with resource keys as placeholder text, and the resource constructor then binds
 * the server, tracer and resources, swaps in localized texts, fills the level combo and traces the
 * text styles. Most actions forward to the server's trace viewer, or open modal dialogs centered
 * on this frame. Saving goes through a file chooser that starts from the file remembered in
 * CLastChoices. Exit and window closing hand over to the server's endApplication.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;

public class CFrameMain extends JFrame {

	private static final long serialVersionUID = -6103192890313227253L;

	/**
	 * Window listener registered by the resource constructor; on closing it traces through the
	 * enclosing frame's tracer and runs the same quit path as the File/Exit item.
	 */
	protected class CAppCloser extends WindowAdapter {
		JFrame pFrame;

		CAppCloser(JFrame aFrame) {
			pFrame = aFrame;
		}// CAppCloser

		@Override
		public void windowClosing(WindowEvent e) {
	    	pTracer.trace(this, "windowClosing");
			quit();
		}// windowClosing
	}// CAppCloser

	JPanel contentPane;
	JMenuBar pMenuBar = new JMenuBar();
	JMenu pMenuFile = new JMenu();
	JMenuItem pMenuFileSave = new JMenuItem();
	JMenuItem pMenuFilePrefs = new JMenuItem();
	JMenuItem pMenuFileExit = new JMenuItem();
	JMenu pMenuEdit = new JMenu();
	JMenuItem pMenuEditFind = new JMenuItem();
	JMenuItem pMenuEditFindNext = new JMenuItem();
	JMenu pMenuView = new JMenu();
	JMenuItem pMenuViewChanels = new JMenuItem();
	JCheckBoxMenuItem pMenuViewAddOnTop = new JCheckBoxMenuItem();
	JCheckBoxMenuItem pMenuViewLineFeed = new JCheckBoxMenuItem();
	JCheckBoxMenuItem pMenuViewObject = new JCheckBoxMenuItem();
	JCheckBoxMenuItem pMenuViewLevel = new JCheckBoxMenuItem();
	JCheckBoxMenuItem pMenuViewName = new JCheckBoxMenuItem();
	JCheckBoxMenuItem pMenuViewDeltaTime = new JCheckBoxMenuItem();
	JMenu pMenuHelp = new JMenu();
	JMenuItem pMenuHelpHistory = new JMenuItem();
	JMenuItem pMenuHelpAbout = new JMenuItem();
	JToolBar jToolBar = new JToolBar();
	JButton pBtnSaveAs = new JButton();
	JButton pBtnHistory = new JButton();
	ImageIcon pImageSaveAs;
	ImageIcon pImageHistory;
	JPanel pPanelMain = new JPanel();
	BorderLayout pBorderLayoutMain = new BorderLayout();
	JScrollPane pScrollPaneText = new JScrollPane();
	BorderLayout pBorderLayoutText = new BorderLayout();
	CScrollableTextPane pTextPane = new CScrollableTextPane();
	JPanel pPanelSouth = new JPanel();
	GridBagLayout pGridBagLayoutSouth = new GridBagLayout();
	JPanel pPanelButton = new JPanel();
	FlowLayout pFlowLayoutButton = new FlowLayout();
	JButton pBtnClearTrace = new JButton();
	JComboBox pComboBoxLevel = new JComboBox();
	JLabel pLabelLevelFilter = new JLabel();
	JCheckBox pCheckBoxTraceOpened = new JCheckBox();
	JPanel pPanelState = new JPanel();
	FlowLayout pFlowLayoutState = new FlowLayout();
	JLabel pLabelState = new JLabel();
	JLabel pLabelStateMess = new JLabel();
	/**
	 * Server, resources and tracer are set only by the resource constructor, so every handler that
	 * uses them needs the frame built through that constructor.
	 */
	private CAppTraceServer pTraceServer;
	private CAppTraceServerResources pResources;
	private JLabel pLabelFileName = new JLabel();
	private ITracer pTracer;

	/**
	 * Method name and description label written into the trace produced by traceLastFilePath.
	 */
	static final String LIB_METHOD_BLFP = "buildLastFilePath";
	static final String LIB_LFP = "LastFilePath";
	/**
	 * Header placed before the style dump in the constructor trace.
	 */
	static final String LIB_STYLES = " Styles:\n";

    /*--------------------------------------------------------------------------------
     * .buildLastFile
     *--------------------------------------------------------------------------------*/
	private File buildLastFile(CLastChoices aLC) {
		// Wraps the path string; the chooser then opens in this file's parent directory and
		// preselects it.
		return new File(buildLastFilePath(aLC));
	}// buildLastFile

    /*--------------------------------------------------------------------------------
     * .buildLastFilePath
     *--------------------------------------------------------------------------------*/
	private String buildLastFilePath(CLastChoices aLC) {		
		// The path starts from the remembered directory: with no directory it stays empty, and a
		// remembered file name on its own is ignored. Otherwise the directory is followed by a
		// separator, then, when a file name is known, by another separator and the name.
		String wDir = aLC.getLastSaveTraceDirectory();
		StringBuilder wSB = new StringBuilder();
		if (wDir != null) {
			wSB.append(wDir).append(File.separatorChar);
			String wFileName = aLC.getLastSaveTraceFile();
			if (wFileName != null) wSB.append(File.separatorChar).append(wFileName);
		}
		String wLastFilePath = wSB.toString();
		// Every computed path is traced at level 9, including an empty one.
		traceLastFilePath(wLastFilePath);
		return wLastFilePath;
	}//.buildLastFilePath

	/**
	 * Package-access getters let other classes read and drive the check box, the level combo and
	 * the text pane; the frame's own handlers for the first two only trace.
	 */
	JCheckBox getCheckBoxTraceOpened() {
		return pCheckBoxTraceOpened;
	}// getCheckBoxTraceOpened

	JComboBox getComboBoxLevel() {
		return pComboBoxLevel;
	}// getComboBoxLevel

	CScrollableTextPane getTextPane() {
		return pTextPane;
	}// getTextPane

    /*--------------------------------------------------------------------------------
     * .jbInit
     *--------------------------------------------------------------------------------*/
	private void jbInit() throws Exception {
		// Both icons are loaded from resources next to this class; a missing resource gives
		// getResource a null argument, and the ImageIcon constructor throws on it, which the
		// no-argument constructor catches and prints.
		pImageSaveAs = new ImageIcon(CFrameMain.class.getResource("closeFile.gif"));
		pImageHistory = new ImageIcon(CFrameMain.class.getResource("help.gif"));
		// Casting the content pane assumes the frame's default content pane, which is a JPanel.
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(pBorderLayoutMain);
		this.setSize(new Dimension(570, 399));
		this.setTitle("mainframe");
		// Texts set here are resource keys acting as placeholders; the resource constructor
		// replaces each one with the localized label or message.
		pMenuFile.setText("file");
		pMenuFileSave.setText("file.save");
		// Ctrl+S saves, Ctrl+Q exits, Ctrl+F opens the find dialog and F3, with no modifier,
		// repeats the last search.
		pMenuFileSave.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		pMenuFileSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuFileSave_actionPerformed(e);
			}
		});
		pMenuFilePrefs.setText("file.prefs");
		pMenuFilePrefs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuFilePrefs_actionPerformed(e);
			}
		});
		pMenuFileExit.setText("file.exit");
		pMenuFileExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK, false));
		pMenuFileExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuFileExit_actionPerformed(e);
			}
		});
		pScrollPaneText.setMinimumSize(new Dimension(500, 300));
		pScrollPaneText.setPreferredSize(new Dimension(796, 550));
		pLabelFileName.setText("");
		pMenuFile.add(pMenuFileSave);
		pMenuFile.addSeparator();
		pMenuFile.add(pMenuFilePrefs);
		pMenuFile.addSeparator();
		pMenuFile.add(pMenuFileExit);
		pMenuEdit.setText("edit");
		pMenuEditFind.setText("edit.find");
		pMenuEditFind.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK, false));
		pMenuEditFind.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuEditFind_actionPerformed(e);
			}
		});
		pMenuEditFindNext.setText("edit.next");
		pMenuEditFindNext.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false));
		pMenuEditFindNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuEditFindNext_actionPerformed(e);
			}
		});
		pMenuEdit.add(pMenuEditFind);
		pMenuEdit.add(pMenuEditFindNext);
		pMenuView.setText("view");
		pMenuViewChanels.setText("view.chanels");
		pMenuViewChanels.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuViewChanels_actionPerformed(e);
			}
		});
		// Add-on-top, line feed and object start checked, while level, name and delta time start
		// unchecked; the viewer is told of a state only when the user toggles the item.
		pMenuViewAddOnTop.setSelected(true);
		pMenuViewAddOnTop.setText("view.addontopn");
		pMenuViewAddOnTop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuViewAddOnTop_actionPerformed(e);
			}
		});
		pMenuViewLineFeed.setSelected(true);
		pMenuViewLineFeed.setText("view.linefeed");
		pMenuViewLineFeed.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuViewLineFeed_actionPerformed(e);
			}
		});
		pMenuViewObject.setSelected(true);
		pMenuViewObject.setText("view.object");
		pMenuViewObject.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuViewObject_actionPerformed(e);
			}
		});
		pMenuViewLevel.setText("view.level");
		pMenuViewLevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuViewLevel_actionPerformed(e);
			}
		});
		pMenuViewName.setText("view.level");
		pMenuViewName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuViewName_actionPerformed(e);
			}
		});
		pMenuViewDeltaTime.setText("view.deltatime");
		pMenuViewDeltaTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuViewDeltaTime_actionPerformed(e);
			}
		});
		pMenuView.add(pMenuViewChanels);
		pMenuView.addSeparator();
		pMenuView.add(pMenuViewAddOnTop);
		pMenuView.add(pMenuViewLineFeed);
		pMenuView.add(pMenuViewObject);
		pMenuView.add(pMenuViewLevel);
		pMenuView.add(pMenuViewName);
		pMenuView.add(pMenuViewDeltaTime);
		pMenuHelp.setText("help");
		pMenuHelpHistory.setText("help.history");
		pMenuHelpHistory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuHelpHistory_actionPerformed(e);
			}
		});
		pMenuHelpAbout.setText("help.about");
		pMenuHelpAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pMenuHelpAbout_actionPerformed(e);
			}
		});
		pMenuHelp.add(pMenuHelpHistory);
		pMenuHelp.addSeparator();
		pMenuHelp.add(pMenuHelpAbout);
		pMenuBar.add(pMenuFile);
		pMenuBar.add(pMenuEdit);
		pMenuBar.add(pMenuView);
		pMenuBar.add(pMenuHelp);
		pBtnSaveAs.setIcon(pImageSaveAs);
		pBtnSaveAs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pBtnSaveAs_actionPerformed(e);
			}
		});
		pBtnSaveAs.setToolTipText("tips.save");
		pBtnHistory.setIcon(pImageHistory);
		pBtnHistory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pBtnHistory_actionPerformed(e);
			}
		});
		pBtnHistory.setToolTipText("tips.history");
		pPanelMain.setLayout(pBorderLayoutText);
		// The text pane becomes the scroll pane's view, so long traces scroll rather than grow the
		// window.
		pScrollPaneText.getViewport().add(pTextPane, null);
		pPanelSouth.setLayout(pGridBagLayoutSouth);
		pBtnClearTrace.setText("btn.clear");
		pBtnClearTrace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pBtnClearTrace_actionPerformed(e);
			}
		});
		pComboBoxLevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pComboBoxLevel_actionPerformed(e);
			}
		});
		pLabelLevelFilter.setHorizontalAlignment(SwingConstants.RIGHT);
		pLabelLevelFilter.setText("lib.main.levelfilter");
		// Controls in the button panel are right-aligned, and state labels in the state panel are
		// left-aligned.
		pFlowLayoutButton.setAlignment(FlowLayout.RIGHT);
		pCheckBoxTraceOpened.setSelected(true);
		pCheckBoxTraceOpened.setText("btn.traceopened");
		pCheckBoxTraceOpened.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pCheckBoxTraceOpened_actionPerformed(e);
			}
		});
		pPanelButton.setLayout(pFlowLayoutButton);
		pLabelState.setHorizontalAlignment(SwingConstants.LEFT);
		pLabelState.setText("lib.main.state");
		pPanelState.setLayout(pFlowLayoutState);
		pFlowLayoutState.setAlignment(FlowLayout.LEFT);
		pLabelStateMess.setForeground(Color.red);
		pLabelStateMess.setText("state.ok");
		jToolBar.add(pBtnSaveAs);
		jToolBar.add(pBtnHistory);
		jToolBar.add(pLabelFileName, null);
		this.setJMenuBar(pMenuBar);
		contentPane.add(pPanelMain, BorderLayout.CENTER);
		pPanelMain.add(pScrollPaneText, BorderLayout.CENTER);
		pPanelMain.add(pPanelSouth, BorderLayout.SOUTH);
		// Both south cells get equal weights and fill their cells; the button panel adds 161
		// pixels of internal horizontal padding so the filter controls keep room when the window
		// narrows.
		pPanelSouth.add(pPanelState, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pPanelState.add(pLabelState, null);
		pPanelState.add(pLabelStateMess, null);
		pPanelSouth.add(pPanelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 161, 0));
		pPanelButton.add(pCheckBoxTraceOpened, null);
		pPanelButton.add(pLabelLevelFilter, null);
		pPanelButton.add(pComboBoxLevel, null);
		pPanelButton.add(pBtnClearTrace, null);
		// The toolbar, with the save and history buttons and the file name label, sits above the
		// trace text.
		contentPane.add(jToolBar, BorderLayout.NORTH);
	}// jbInit

    /*--------------------------------------------------------------------------------
     * .pBtnClearTrace_actionPerformed
     *--------------------------------------------------------------------------------*/
	void pBtnClearTrace_actionPerformed(ActionEvent e) {
    	// Clearing goes through the server's viewer, not directly on the text pane, so the viewer
    	// keeps charge of what it has displayed.
    	pTracer.trace(this, "pBtnClearTrace_actionPerformed");
		pTraceServer.getViewerTrace().clearText();
	}// pBtnClearTrace_actionPerformed

	/**
	 * The toolbar buttons reuse the menu handlers, so the history button and the history item, and
	 * the save button and the save item, always behave the same.
	 */
	void pBtnHistory_actionPerformed(ActionEvent e) {
		pMenuHelpHistory_actionPerformed(e);
	}// pBtnHistory_actionPerformed

	void pBtnSaveAs_actionPerformed(ActionEvent e) {
		pMenuFileSave_actionPerformed(e);
	}// pBtnSaveAs_actionPerformed

    /*--------------------------------------------------------------------------------
     * .pCheckBoxTraceOpened_actionPerformed
     *--------------------------------------------------------------------------------*/
	void pCheckBoxTraceOpened_actionPerformed(ActionEvent e) {
    	// Only traced: the check box state is read elsewhere through getCheckBoxTraceOpened.
    	pTracer.trace(this, "pCheckBoxTraceOpened_actionPerformed");
	}// pCheckBoxTraceOpened_actionPerformed

	/**
	 * Only traced: the selected level is read elsewhere through getComboBoxLevel; this listener
	 * also fires when the constructor fills and selects the combo.
	 */
	void pComboBoxLevel_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pComboBoxLevel_actionPerformed");
	}// pComboBoxLevel_actionPerformed

	public void pMenuEditFind_actionPerformed(ActionEvent e) {
		// The find dialog is centered on this frame and modal, so setVisible blocks until it
		// closes; the viewer searches only when the user confirmed with OK.
		CFrameFind wFrame = new CFrameFind(this, pTraceServer, pResources);
		Dimension dlgSize = wFrame.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		// Centering adds half the size difference to the frame origin: a 570x399 frame at (100,50)
		// with a 300x200 dialog gives x = 270/2 + 100 = 235 and y = 199/2 + 50 = 149 with integer
		// division.
		wFrame.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		wFrame.setModal(true);
		wFrame.setVisible(true);
		if (wFrame.isOk()) {
			setLabelStateMessFind(pTraceServer.getViewerTrace().find(wFrame.getTextToFind()));
		}
	}//pMenuEditFind_actionPerformed

	public void pMenuEditFindNext_actionPerformed(ActionEvent e) {
		// The viewer keeps the last search text; its result code goes straight to the state label.
		this.setLabelStateMessFind(pTraceServer.getViewerTrace().findNext());
	}// pMenuEditFindNext_actionPerformed

	public void pMenuFileExit_actionPerformed(ActionEvent e) {
		quit();
	}// pMenuFileExit_actionPerformed

	public void pMenuFilePrefs_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuFilePrefs_actionPerformed");
		CDialogPrefs wDialogPrefs;
		// The dialog is first filled from the remembered choices, so it opens showing the current
		// look and feel, buffer size and storage path.
		wDialogPrefs = new CDialogPrefs(this, pTraceServer, pResources);
		CLastChoices wLastChoices = pTraceServer.getLastChoices();
		
		wDialogPrefs.setLookAndFeel(wLastChoices.getLastLookAndFeel());
		wDialogPrefs.setBufferSize(wLastChoices.getLastBufferSize());
		wDialogPrefs.setStorageFilePath(wLastChoices.getLastStorageFilePath());

		Dimension dlgSize = wDialogPrefs.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		wDialogPrefs.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
		wDialogPrefs.setModal(true);
		wDialogPrefs.setVisible(true);
		// Nothing changes when the dialog is cancelled. On OK each value is stored in
		// CLastChoices, and the server is updated only when that setter returns true.
		if (wDialogPrefs.isOk()) {
			if (wLastChoices.setLastLookAndFeel(wDialogPrefs.getLookAndFeel())) {
				// Look-and-feel failures are caught and traced, so a bad choice leaves the dialog
				// flow and the other two settings unaffected.
				try {
					pTraceServer.setLookAndFeel(wLastChoices.getLastLookAndFeel());
				} catch (Throwable t) {
					pTracer.trace(this, t);
				}
			}
			if (wLastChoices.setLastBufferSize(wDialogPrefs.getBufferSize())) {
				pTraceServer.setBufferSize(wLastChoices.getLastBufferSize());
			}
			if (wLastChoices.setLastStorageFilePath(wDialogPrefs.getStorageFilePath())) {
				pTraceServer.setStorageFilePath(wLastChoices.getLastStorageFilePath());
			}
		}
	}// pMenuFilePrefs_actionPerformed

    /*--------------------------------------------------------------------------------
     * .pMenuFileSave_actionPerformed
     *--------------------------------------------------------------------------------*/
	public void pMenuFileSave_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuFileSave_actionPerformed");
		// Title
		String wTitle = pResources.getTitle("save.trace");
		// Last dialog choices
		CLastChoices wLC = pTraceServer.getLastChoices();
		// Ask for the target file
		File wFile = saveFileAs(wTitle, buildLastFile(wLC));
		if (wFile != null) {
			// Save the trace in file
			wFile = saveFile(wFile, pTextPane.getText());
			// The directory and name are remembered for the next buildLastFile call only when
			// saveFile returned the file.
			if (wFile != null) {
				wLC.setLastSaveTraceDirectory(wFile.getParent());
				wLC.setLastSaveTraceFile(wFile.getName());
			}
		}// if 
		// Show in label; if null, tell that nothing was saved.
		pTraceServer.showTraceSaved(wFile);
	}// pMenuFileSave_actionPerformed

	public void pMenuHelpAbout_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuHelpAbout_actionPerformed");
		// Same centering and modal display as the other dialogs; this dialog takes the server and
		// resources but not this frame.
		CDialogAboutTraceServer dlg = new CDialogAboutTraceServer(pTraceServer, pResources);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(true);
		dlg.setVisible(true);
	}// pMenuHelpAbout_actionPerformed

	public void pMenuHelpHistory_actionPerformed(ActionEvent e) {
		pTraceServer.doHistory();
	}// pMenuHelpHistory_actionPerformed

	public void pMenuMemoSave_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuMemoSave_actionPerformed");
		// Shows the "function.notavalable" resource message in an error dialog with an empty title
		// and does nothing else.
		JOptionPane.showMessageDialog(this, pResources.getMessage("function.notavalable"), "", JOptionPane.ERROR_MESSAGE);
	}// pMenuMemoSave_actionPerformed

	public void pMenuViewAddOnTop_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuViewAddOnTop_actionPerformed");
		// The check box item's new state is passed as is to the viewer, so the menu check mark and
		// the viewer setting stay in step.
		pTraceServer.getViewerTrace().setAddOnTop(pMenuViewAddOnTop.isSelected());
	}// pMenuViewAddOnTop_actionPerformed

	public void pMenuViewChanels_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuViewChanels_actionPerformed");
		// The channel tree dialog is owned by the server and reused across calls, not created
		// here; it is recentered on this frame each time it opens.
		CFrameTreeChanels dlg = pTraceServer.getFrameTreeChanels();
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(true);
		dlg.setVisible(true);
	}// pMenuViewChanels_actionPerformed

	public void pMenuViewDeltaTime_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuViewDeltaTime_actionPerformed");
		pTraceServer.getViewerTrace().setViewDelta(pMenuViewDeltaTime.isSelected());
	}// pMenuViewDeltaTime_actionPerformed

	public void pMenuViewLevel_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuViewLevel_actionPerformed");
		pTraceServer.getViewerTrace().setViewLevel(pMenuViewLevel.isSelected());
	}// pMenuViewLevel_actionPerformed

	public void pMenuViewName_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuViewName_actionPerformed");
		pTraceServer.getViewerTrace().setViewName(pMenuViewName.isSelected());
	}// pMenuViewName_actionPerformed

	public void pMenuViewLineFeed_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuViewLineFeed_actionPerformed");
		pTraceServer.getViewerTrace().setViewReturn(pMenuViewLineFeed.isSelected());
	}// pMenuViewLineFeed_actionPerformed

	public void pMenuViewObject_actionPerformed(ActionEvent e) {
    	pTracer.trace(this, "pMenuViewObject_actionPerformed");
		pTraceServer.getViewerTrace().setViewObj(pMenuViewObject.isSelected());
	}// pMenuViewObject_actionPerformed

    /*--------------------------------------------------------------------------------
     * .processWindowEvent
     *--------------------------------------------------------------------------------*/
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// The superclass call first dispatches the event to registered window listeners;
		// enableEvents in the constructor makes this method receive window events at all.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			pMenuFileExit_actionPerformed(null);
		}// if
	}//  processWindowEvent

	private void quit() {
		// Ending the application is left wholly to the server.
		pTraceServer.endApplication();
	}// quit

	private File saveFile(File aFile, String aBuffer) {
		try {
			// Any exception from the write is traced with the method name and turned into a null
			// result, so callers test for null and no exception reaches them.
			CFileFacilities.putFileData(aFile, aBuffer);
			return aFile;
		} catch (Exception e) {
			this.pTracer.trace(this, ".saveFile", e);
			return null;
		}// try
	}// saveFile

	private File saveFileAs(String aTitle, File aCurrentFile) {
		// Opening in the parent directory and preselecting the file lets the user confirm the last
		// saved file in one step. Any result other than APPROVE_OPTION, such as cancel or a dialog
		// error, returns null.
		JFileChooser wFileChooser = new JFileChooser(aCurrentFile.getParent());
		wFileChooser.setDialogTitle(aTitle);
		wFileChooser.setSelectedFile(aCurrentFile);
		int wReturnVal = wFileChooser.showSaveDialog(this);
		if (wReturnVal != JFileChooser.APPROVE_OPTION)
			return null;
		return wFileChooser.getSelectedFile();
	}

	/**
	 * Shows the given file name in the toolbar label.
	 */
	void setLabelFileName(String aFileName) {
		this.pLabelFileName.setText(aFileName);
	}// setLabelFileName

	void setLabelStateMess(String aMessKey) {
		// Looks up the message for the key, so callers pass resource keys, never display text.
		pLabelStateMess.setText(pResources.getMessage(aMessKey));
	}// setLabelStateMess

	void setLabelStateMess(String aMessKey, String aValue) {
		// The resource message serves as a sprintf format and the value is inserted into it, as
		// with the found position in setLabelStateMessFind.
		pLabelStateMess.setText(CStringFacilities.sprintf(pResources.getMessage(aMessKey), aValue));
	}// setLabelStateMess

	void setLabelStateMessFind(int aResult) {
		// -2: search error, -1: not found, otherwise the found position
		if (aResult == -2) {
			setLabelStateMess("find.err");
		} else if (aResult == -1) {
			setLabelStateMess("find.notfound");
		} else {
			// Any other value is a position, for example 42 shows the "find.found" message
			// formatted with "42".
			setLabelStateMess("find.found", String.valueOf(aResult));
		}// if
	}// setLabelStateMessFind

	public CFrameMain() {
		// Enabling window events here lets processWindowEvent see WINDOW_CLOSING even when no
		// listener is attached.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// Layout errors are only printed, so the frame is still built, possibly with missing
			// parts.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// CFrameMain

	public CFrameMain(CAppTraceServer aTraceServer, CAppTraceServerResources aResources) {
		// Runs the layout first, then overwrites the placeholder texts set by jbInit.
		this();
		pTraceServer = aTraceServer;
		// The tracer is taken from the server before any widget is touched, because handlers that
		// fire during the later combo filling already call pTracer.
		pTracer = pTraceServer.getTracer();
		pResources = aResources;

		this.addWindowListener(new CAppCloser(this));

		this.setTitle(pResources.getTitle("mainframe"));
		pMenuFile.setText(pResources.getMenuLabel("file"));
		pMenuFileSave.setText(pResources.getMenuLabel("file.save"));
		pMenuFilePrefs.setText(pResources.getMenuLabel("file.prefs"));
		pMenuFileExit.setText(pResources.getMenuLabel("file.exit"));
		pMenuEdit.setText(pResources.getMenuLabel("edit"));
		pMenuEditFind.setText(pResources.getMenuLabel("edit.find"));
		pMenuEditFindNext.setText(pResources.getMenuLabel("edit.next"));
		pMenuView.setText(pResources.getMenuLabel("view"));
		pMenuViewChanels.setText(pResources.getMenuLabel("view.chanels"));
		pMenuViewAddOnTop.setText(pResources.getMenuLabel("view.addontopn"));
		pMenuViewLineFeed.setText(pResources.getMenuLabel("view.linefeed"));
		pMenuViewObject.setText(pResources.getMenuLabel("view.object"));
		pMenuViewLevel.setText(pResources.getMenuLabel("view.level"));
		pMenuViewName.setText(pResources.getMenuLabel("view.name"));
		pMenuViewDeltaTime.setText(pResources.getMenuLabel("view.deltatime"));
		pMenuHelp.setText(pResources.getMenuLabel("help"));
		pMenuHelpHistory.setText(pResources.getMenuLabel("help.history"));
		pMenuHelpAbout.setText(pResources.getMenuLabel("help.about"));
		pBtnClearTrace.setText(pResources.getLabel("btn.clear"));
		pCheckBoxTraceOpened.setText(pResources.getLabel("btn.traceopened"));
		pBtnHistory.setToolTipText(pResources.getLabel("tips.history"));
		pBtnSaveAs.setToolTipText(pResources.getLabel("tips.save"));
		pLabelLevelFilter.setText(pResources.getLabel("lib.main.levelfilter"));
		pLabelState.setText(pResources.getLabel("lib.main.state"));
		pLabelStateMess.setText(pResources.getMessage("state.ok"));

		// Four filter levels are offered, and index 3 selects the fourth, "btn.filter.09", as the
		// starting filter.
		pComboBoxLevel.addItem(pResources.getLabel("btn.filter.01"));
		pComboBoxLevel.addItem(pResources.getLabel("btn.filter.02"));
		pComboBoxLevel.addItem(pResources.getLabel("btn.filter.05"));
		pComboBoxLevel.addItem(pResources.getLabel("btn.filter.09"));

		pComboBoxLevel.setSelectedIndex(3);

		// Runs last so the traced style dump describes the text pane in its final state.
		traceConstructor();
	}//CFrameMain
	
    /*--------------------------------------------------------------------------------
     * .traceConstructor
     *--------------------------------------------------------------------------------*/
	private void traceConstructor() {
		// The trace buffer is borrowed from the tracer and given back with pushTraceBuffer only
		// after trace has used its contents; the same pairing is used in traceLastFilePath.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendConstructorName();

		// Append names of styles and element attribute
		wTB.append(LIB_STYLES).append(dumpTextStyles());

		// Trace constructor
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}//.traceConstructor
	
    /*--------------------------------------------------------------------------------
     * .dumpTextStyles
     *--------------------------------------------------------------------------------*/
	private String dumpTextStyles() {
		StringBuilder wSB = new StringBuilder();

		// Explore the styles defined in the document
		DefaultStyledDocument wDoc = (DefaultStyledDocument) pTextPane.getStyledDocument();
		// Every style name defined in the document is dumped, one style per entry, in the order
		// the enumeration gives.
		Enumeration<?> wNames = wDoc.getStyleNames();
		while (wNames.hasMoreElements()) {
			// Look and append it in string builder
			dumpStyleInSB(wSB, wDoc, (String) wNames.nextElement());
		}// while
		
		return wSB.toString();
	}//dumpTextStyles

    /*--------------------------------------------------------------------------------
     * .dumpStyleInSB
     *--------------------------------------------------------------------------------*/
	private StringBuilder dumpStyleInSB(StringBuilder aSB, DefaultStyledDocument aDoc, String aName) {
		
		// A newline goes before each style except the first, so the dump has no leading blank
		// line.
		if (aSB.length() > 0) aSB.append('\n');
		Style wStyle = aDoc.getStyle(aName);
		aSB.append(wStyle.toString());
		
		// The resolving parent, when present, is appended on its own line indented by two tabs
		// under the style it belongs to.
		if (wStyle.getResolveParent() != null)
			aSB.append("\n\t\t").append(wStyle.getResolveParent().toString());
		
		// The same builder is returned, so calls can be chained.
		return aSB;
	}//dumpStyleInSB

    /*--------------------------------------------------------------------------------
     * .traceLastFilePath
     *--------------------------------------------------------------------------------*/
	private void traceLastFilePath(String aLastFilePath) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_BLFP);
		// The trace records the method name LIB_METHOD_BLFP and the path under the label LIB_LFP.
		wTB.appendDescr(LIB_LFP, aLastFilePath);

		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}//.traceLastFilePath

}// CFrameMain
