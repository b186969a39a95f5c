/*
 * Builds the debugger's main Swing window: a menu bar, a toolbar of stepping, run and breakpoint
 * buttons, a split pane holding the lists panel and the tabbed pane, and a status panel at the
 * bottom. The two-argument constructor first runs the no-argument one, whose jbInit creates and
 * wires the components, then links the debugger application, resources and tracer and sets the
 * final title. Each menu item and button forwards its event through an anonymous listener to a
 * package-private handler, most of which call one method on the debugger application, so the frame
 * keeps no debugging state of its own. Closing the window or choosing Quit goes through quit(),
 * which asks for confirmation while a server is connected.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

//=================================================================
/**
 * <p>@Description This class regroups all features for:
 * <br> - the menu in the main window
 * <br> - the toolbar of the debugger
 */
//=================================================================
public class CMainFrame extends JFrame {

  //---------------------------------------------------------------
  /* identification for serialization */
  //---------------------------------------------------------------
  static private final long serialVersionUID = 672119378877079576L;

  /**
   * Question shown by quit() only when the debugger application reports a live connection; the
   * Yes/No answer decides whether the quit request is forwarded.
   */
  private static final String MESS_CANT_CLOSE   = "An Ixvodex server uses this debugger application !\nDo you want to close it ?";
  /**
   * Placeholder text shown by the Stack item and by the documentation handler instead of real
   * content.
   */
  private static final String MESS_COMMING_SOON = "Sorry, this functionality will comming soon...";

  JMenuBar            pMenuBar             = new JMenuBar();
  JMenu               pMenuFile            = new JMenu();
  JMenuItem           pMenuItemSave        = new JMenuItem();
  JMenu               pMenuHelp            = new JMenu();
  JMenuItem           pMenuItemHistory     = new JMenuItem();
  JMenuItem           pMenuItemAbout       = new JMenuItem();
  JMenuItem           pMenuItemQuit        = new JMenuItem();
  BorderLayout        borderLayout1        = new BorderLayout();
  JToolBar            pToolBar             = new JToolBar();
  JSplitPane          pSplitPane           = new JSplitPane();
  /**
   * Status bar at the bottom of the frame; receives the tracer in the linking constructor and
   * shows progress, info text and connection state on request.
   */
  CStatus             pJPanelStatus        = new CStatus();
  /* Main tabbed pane */
  JTabbedPane         pJTabbedPane         = new JTabbedPane();
  /* list of breakpoints and variable mang. */
  CUIListsPanel       pListsPanel          = new CUIListsPanel();
    
  /**
   * Toolbar buttons and menu items below are created at field initialization, so they exist before
   * jbInit sets their texts, icons and listeners.
   */
  JButton             pButtonAddVar        = new JButton();
  JButton             pButtonRemoveVar     = new JButton();
  JMenu               pMenuTest            = new JMenu();
  JMenuItem           pMenuItemSimu        = new JMenuItem();
  JButton             pButtonAddBreakP     = new JButton();
  JButton             pButtonRemoveBreakP  = new JButton();
  JButton             pButtonStepIn        = new JButton();
  JButton             pButtonNextBreakP    = new JButton();
  JButton             pButtonRun           = new JButton();
  JButton             pButtonOpenSource    = new JButton();
  /* the edit menu */
  JMenu               pMenuEdit            = new JMenu();
  JMenuItem           pMenuItemFind        = new JMenuItem();
  JMenuItem           pMenuItemFindNext    = new JMenuItem();
  JMenuItem           pMenuItemLine        = new JMenuItem();
  /* the context menu */
  JMenu               pMenuContext         = new JMenu();
  JMenuItem           pMenuItemPgmInfos    = new JMenuItem();
  JMenuItem           pMenuItemStack       = new JMenuItem();
  /**
   * Stepping and run buttons; their handlers each make a single call on the debugger application.
   */
  JButton             jButtonStepOver      = new JButton();
  JButton             jButtonStepOut       = new JButton();
  JButton             jButtonMemoRun       = new JButton();
  JButton             jButtonRunDbgOff     = new JButton();
  JMenuItem           pMenuItemLoad        = new JMenuItem();
  JMenuItem           pMenuItemLoadMemo    = new JMenuItem();
  /**
   * Sits first in the Context menu, ahead of Program infos and Stack.
   */
  JMenuItem           pMenuItemState       = new JMenuItem();
  
  //--------------------------------------------------------------------------------
  /* link to the main application*/
  private ITracer                  pTracer;
  /**
   * Receiver of nearly every action in this frame; it is null when only the no-argument
   * constructor has run, so the handlers require the linking constructor.
   */
  private CAppDebugger             pDebuggerMain;
  /**
   * Supplies the base window title and is passed on to the About dialog.
   */
  private CAppDebuggerResources    pResources;
    
  //Construct the frame
  //--------------------------------------------------------------------------------
  public CMainFrame() {
    // Component construction is attempted once; a failure is printed and the frame is still
    // returned, possibly without some components wired.
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Constructor linked to the main application
   */
  //--------------------------------------------------------------------------------
  public CMainFrame(CAppDebugger aDebuggerMain, CAppDebuggerResources aResources)
  {

    // Runs jbInit first, so every component and the Test menu already exist when the statements
    // below link them or remove them.
    this();

    pDebuggerMain = aDebuggerMain;
    pResources    = aResources;
    // The tracer comes from the debugger application, so aDebuggerMain must be non-null here or
    // construction fails before the window listener is registered.
    pTracer       = pDebuggerMain.getTracer();
    
    pJPanelStatus.setTracer(pTracer);

    // Because jbInit sets DO_NOTHING_ON_CLOSE, this listener is what turns the window close button
    // into a call to quit(); a frame built by the no-argument constructor alone has no such
    // listener.
    addWindowListener(new CAppCloser(this));

    pListsPanel.setDebuggerMain(pDebuggerMain);
    // The Test menu was added to the bar in jbInit; it is taken off again when the application
    // runs without the simulator, so its item never becomes reachable.
    if (!aDebuggerMain.isWithSimu()) pMenuBar.remove(pMenuTest);

    // Replaces the default title set in jbInit with the resource title plus version and build
    // details.
    setTitle(buildTitle(pResources.getTitle("main")));
  }

  //--------------------------------------------------------------
  /**
   * Build the title for the application
   * @param aTitle basic title
   * @return the basic title with informations plus
   */
  //--------------------------------------------------------------
  private String buildTitle(String aTitle) {
    // Starts from the given base title and appends two labelled entries through CStringFacilities;
    // both values are fixed constants in this method, not read at run time.
    StringBuilder           wSB = new StringBuilder(128);
    
    wSB.append(aTitle);
    
    CStringFacilities.addInStringDescr(wSB, "version", "X3WebJuliet");
    
    String wBuildNum = "Juliet-2008,01,01-12:00:00";
    
    CStringFacilities.addInStringDescr(wSB, "build num", wBuildNum);
    
    return wSB.toString();
  }
  
  // Disable / Enable the next break point button of the GUI
  //--------------------------------------------------------------------------------
  public void enableNextBreakPoint(boolean aEnable) {
    // The Next BreakP. button starts disabled in jbInit, so this is the only way shown here to
    // make it usable.
    pButtonNextBreakP.setEnabled(aEnable);
  }

  //--------------------------------------------------------------------------------
  /**
   * enable the UI of the debugger. While disabled, the progress is shown and the
   * wait cursor is set.
   * @param aEnable true means enable, false means disable
   */
  //--------------------------------------------------------------------------------
  public void enableUI(boolean aEnable) {

    // Logs the requested state through the tracer at level 1 before changing anything; pTracer
    // must already be set, so this needs the linking constructor.
    StringBuilder wSB = new StringBuilder(64).append(".enableUI\t");
    CStringFacilities.addInStringDescr(wSB, "Enable", aEnable);
    pTracer.trace(this,1,wSB);

    // Disabling only starts the status progress indicator and shows the wait cursor over the
    // frame; enabling stops the indicator and restores the default cursor.
    if (!aEnable) {
      pJPanelStatus.startProgress();
      setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    } else {
      pJPanelStatus.stopProgress();
      setCursor(Cursor.getDefaultCursor());
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Build the menus, the toolbar and the panels of the frame.
   */
  //--------------------------------------------------------------------------------
  private void jbInit() throws Exception {

    // The toolbar is floatable, so the user can drag it out of the NORTH area of the frame.
    pToolBar.setSize(new Dimension(918, 34));
    pToolBar.setFloatable(true);
    pToolBar.setBorder(null);
    
   
    pMenuItemLoad.setText("Load context...");
    pMenuItemLoad.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            menuLoad_actionPerformed(e);
          }
        });

    pMenuItemSave.setText("Save context...");
    // Ctrl+S; the false flag binds the accelerator to the key press rather than the release.
    pMenuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                                        ActionEvent.CTRL_MASK,
                                                        false));
    pMenuItemSave.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            menuSave_actionPerformed(e);
          }
        });

    pMenuHelp.setText("Help");

    pMenuItemHistory.setText("History...");
    pMenuItemHistory.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            menuItemHistory_actionPerformed(e);
          }
        });
    pMenuItemAbout.setText("About...");
    pMenuItemAbout.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            menuItemAbout_actionPerformed(e);
          }
        });
    pMenuFile.setText("File");

    pMenuItemQuit.setText("Quit");
    // Ctrl+Q reaches the same confirmation path as closing the window.
    pMenuItemQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                                        ActionEvent.CTRL_MASK,
                                                        false));
    pMenuItemQuit.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            menuItemQuit_actionPerformed(e);
          }
        });
    pMenuTest.setText("Test");
    pMenuItemSimu.setText("Simulator...");
    pMenuItemSimu.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            menuItemSimu_actionPerformed(e);
          }
        });
    // Minimum and preferred sizes here and below make the tabbed pane 550 pixels wide and the
    // lists panel 250, matching the divider location of 550 set later.
    pJTabbedPane.setMinimumSize(new Dimension(200, 432));
    pJTabbedPane.setPreferredSize(new Dimension(550, 432));
    pListsPanel.setBackground(SystemColor.info);
    pListsPanel.setMinimumSize(new Dimension(100, 432));
    pListsPanel.setPreferredSize(new Dimension(250, 432));
    pListsPanel.setToolTipText("");
    pSplitPane.setMinimumSize(new Dimension(800, 434));
    pSplitPane.setPreferredSize(new Dimension(800, 434));
    pSplitPane.setLastDividerLocation(550);
    // Clearing both sides removes the placeholder components a default JSplitPane holds, so the
    // later add calls fill empty slots.
    pSplitPane.setLeftComponent(null);
    pSplitPane.setRightComponent(null);
    pButtonAddVar.setText("Add Var");
    pButtonAddVar.setContentAreaFilled(true);
    pButtonAddVar.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            pButtonAddVar_actionPerformed(e);
          }
        });
    pButtonRemoveVar.setText("Rm. Var");
    pButtonRemoveVar.setContentAreaFilled(true);
    pButtonRemoveVar.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            pButtonRemoveVar_actionPerformed(e);
          }
        });
    pButtonAddBreakP.setText("Add BreakP.");
    pButtonAddBreakP.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            pButtonAddBreakP_actionPerformed(e);
          }
        });
    pButtonRemoveBreakP.setText("Rm. BreakP.");
    pButtonRemoveBreakP.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            pButtonRemoveBreakP_actionPerformed(e);
          }
        });
    pButtonStepIn.setForeground(Color.blue);
    // Icons are loaded from the classpath at fixed paths beside this package.
    pButtonStepIn.setIcon(new ImageIcon(getClass().getResource("/com/ixvodex/x3/debugger/stepin.gif")));
    pButtonStepIn.setText("Step in");
    pButtonStepIn.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            pButtonStepIn_actionPerformed(e);
          }
        });
    // Starts disabled; enableNextBreakPoint switches it on when the debugger application decides
    // it applies.
    pButtonNextBreakP.setEnabled(false);
    pButtonNextBreakP.setIcon(new ImageIcon(getClass().getResource("/com/ixvodex/x3/debugger/nextbreakpoint.gif")));
    pButtonNextBreakP.setToolTipText("Run to the next break point.");
    pButtonNextBreakP.setForeground(Color.blue);
    pButtonNextBreakP.setText("Next BreakP.");

    pButtonNextBreakP.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            pButtonNextBreakP_actionPerformed(e);
          }
        });
    pButtonRun.setForeground(Color.red);
    pButtonRun.setToolTipText("Run to the next dbgaff()");
    pButtonRun.setIcon(new ImageIcon(getClass().getResource("/com/ixvodex/x3/debugger/run.gif")));
    pButtonRun.setText("Run");
    pButtonRun.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            pButtonRun_actionPerformed(e);
          }
        });
    // Closing the window does not dispose it by itself; the decision is left to CAppCloser and
    // quit().
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    pJPanelStatus.setMinimumSize(new Dimension(800, 27));
    pJPanelStatus.setPreferredSize(new Dimension(800, 27));
    pButtonOpenSource.setText("Open source");
    pButtonOpenSource.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            pButtonOpenSource_actionPerformed(e);
          }
        });
    pMenuEdit.setText("Edit");
    pMenuItemFind.setText("Find...");
    pMenuItemFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                                                        ActionEvent.CTRL_MASK,
                                                        false));
    pMenuItemFind.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemFind_actionPerformed(e);
        }
      });
    pMenuItemFindNext.setText("Find next");
    // Find next is bound to Ctrl+F3.
    pMenuItemFindNext.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3,
                                                            ActionEvent.CTRL_MASK,
                                                            false));
    pMenuItemFindNext.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemFindNext_actionPerformed(e);
        }
      });
    pMenuItemLine.setText("Go to line...");
    pMenuItemLine.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
                                                        ActionEvent.CTRL_MASK,
                                                        false));
    pMenuItemLine.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemLine_actionPerformed(e);
        }
      });
    pMenuContext.setText("Context");
    pMenuItemState.setText("State of Ixvodex");
    pMenuItemState.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemState_actionPerformed(e);
        }
      });
    pMenuItemPgmInfos.setText("Program infos...");
    pMenuItemPgmInfos.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemPgmInfos_actionPerformed(e);
        }
      });
    pMenuItemStack.setText("Stack...");
    pMenuItemStack.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemStack_actionPerformed(e);
        }
      });
    jButtonStepOver.setForeground(Color.blue);
    // Step over reuses the stepout image as its icon.
    jButtonStepOver.setIcon(new ImageIcon(getClass().getResource("/com/ixvodex/x3/debugger/stepout.gif")));
    jButtonStepOver.setText("Step over");
    jButtonStepOver.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jButtonStepOver_actionPerformed(e);
        }
      });
    // Step out starts disabled and no method of this frame enables it.
    jButtonStepOut.setEnabled(false);
    jButtonStepOut.setForeground(Color.blue);
    jButtonStepOut.setText("Step out");
    jButtonStepOut.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          jButtonStepOut_actionPerformed(e);
        }
      });
    jButtonMemoRun.setForeground(Color.red);
    // Saves the current context under the name MEMO and then runs, through
    // actionPerformed_SaveRun.
    jButtonMemoRun.setToolTipText("Save your default context called \"MEMO\" and run ");
    jButtonMemoRun.setIcon(new ImageIcon(getClass().getResource("/com/ixvodex/x3/debugger/run.gif")));
    jButtonMemoRun.setText("Memo & Run");
    jButtonMemoRun.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jButtonMemoRun_actionPerformed(e);
        }
      });
    jButtonRunDbgOff.setForeground(Color.red);
    jButtonRunDbgOff.setToolTipText("Run and set the debugger off.");
    // Resume runs with the debugger switched off, through actionPerformed_RunDbgOff.
    jButtonRunDbgOff.setIcon(new ImageIcon(getClass().getResource("/com/ixvodex/x3/debugger/resume.gif")));
    jButtonRunDbgOff.setText("Resume");
    jButtonRunDbgOff.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          jButtonRunDbgOff_actionPerformed(e);
        }
      });
    pMenuItemLoadMemo.setText("Load context \"MEMO\"");
    pMenuItemLoadMemo.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuLoadMemo_actionPerformed(e);
        }
      });
    // File menu order: load the MEMO context, load a chosen context, save, a separator, then Quit.
    pMenuFile.add(pMenuItemLoadMemo);
    pMenuFile.add(pMenuItemLoad);
    pMenuFile.add(pMenuItemSave);

    pMenuFile.addSeparator();
    pMenuFile.add(pMenuItemQuit);

    pMenuHelp.add(pMenuItemHistory);
    pMenuHelp.addSeparator();
    pMenuHelp.add(pMenuItemAbout);
    pMenuTest.add(pMenuItemSimu);

    // Menu bar order is File, Edit, Context, Test, Help; the linking constructor may later remove
    // Test.
    pMenuBar.add(pMenuFile);
    pMenuBar.add(pMenuEdit);
    pMenuBar.add(pMenuContext);
    pMenuBar.add(pMenuTest);
    pMenuBar.add(pMenuHelp);

    // Toolbar order, left to right: variables, breakpoints, open source, the three step buttons,
    // then the four run variants.
    pToolBar.add(pButtonAddVar, null);
    pToolBar.add(pButtonRemoveVar, null);
    pToolBar.add(pButtonAddBreakP, null);
    pToolBar.add(pButtonRemoveBreakP, null);
    pToolBar.add(pButtonOpenSource, null);
    pToolBar.add(pButtonStepIn, null);
    pToolBar.add(jButtonStepOver, null);
    pToolBar.add(jButtonStepOut, null);
    pToolBar.add(pButtonNextBreakP, null);
    pToolBar.add(pButtonRun, null);
    pToolBar.add(jButtonMemoRun, null);
    pToolBar.add(jButtonRunDbgOff, null);

    pSplitPane.setDividerLocation(550);
    pSplitPane.setOneTouchExpandable(true);
    // The lists panel goes to the right slot; adding the tabbed pane without a constraint lets
    // JSplitPane put it in the still empty left slot.
    pSplitPane.add(pListsPanel, JSplitPane.RIGHT);
    pSplitPane.add(pJTabbedPane);
    getContentPane().add(pJPanelStatus, BorderLayout.SOUTH);
    // Default title, kept only when the linking constructor does not run.
    setTitle("X3Web Debugger");
    setJMenuBar(pMenuBar);
    // Installs borderLayout1 as the content pane layout; components added before this were
    // recorded by the previous layout manager.
    getContentPane().setLayout(borderLayout1);
    getContentPane().add(pToolBar, BorderLayout.NORTH);
    getContentPane().add(pSplitPane, BorderLayout.CENTER);
    // Adding the status panel again after the layout swap registers it with borderLayout1 at
    // SOUTH, while the toolbar and split pane above take NORTH and CENTER.
    getContentPane().add(pJPanelStatus, BorderLayout.SOUTH);

    // Edit menu: Find and Find next, a separator, then Go to line.
    pMenuEdit.add(pMenuItemFind);
    pMenuEdit.add(pMenuItemFindNext);
    pMenuEdit.addSeparator();
    pMenuEdit.add(pMenuItemLine);
    pMenuEdit.add(pMenuItemLine);

    pMenuContext.add(pMenuItemState);
    pMenuContext.add(pMenuItemPgmInfos);
    pMenuContext.add(pMenuItemStack);
  }

  /**
   * return the list containing breakpoints
   */
  public JList getListBreakPoints() {
    // Delegates to the lists panel, which owns the breakpoint list.
    return pListsPanel.getListBreakPoints();
  }

  /**
   * return the list containing variables to watch during debugging.
   */
  public JList getListVariables() {
    // Delegates to the lists panel, which owns the watched variable list.
    return pListsPanel.getListVariables();
  }

  /**
   * return the main tabbed pane
   */
  public JTabbedPane getTabbedPane() {
    return pJTabbedPane;
  }

  //About
  void menuItemAbout_actionPerformed(ActionEvent e) {
    // Builds a new About dialog on each call and centres it on the frame before showing it
    // modally, so this call returns only after the dialog closes.
    CDialogAboutDebugger dlg = new CDialogAboutDebugger(pDebuggerMain,pResources);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc         = getLocation();
    // Centering uses integer division on the size difference: a frame of 800x600 at (100,50) and a
    // dialog of 300x200 give (800-300)/2+100 = 350 and (600-200)/2+50 = 250; a dialog larger than
    // the frame gets a negative offset and starts left of or above it.
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
                    (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.setVisible(true);
  }

  /**
   * show the documentation about the debugger
   */
  void menuItemDoc_actionPerformed(ActionEvent e)
  {
    // Shows the placeholder message in a Help information box.
    JOptionPane.showMessageDialog(this,
                                  MESS_COMMING_SOON,
                                  "Help",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * ask the state of Ixvodex.
   */
  void menuItemState_actionPerformed(ActionEvent e) {
    // Delegates the state request to the debugger application.
    pDebuggerMain.actionPerformed_AskState();
  }

  /**
   * show the history.
   */
  void menuItemHistory_actionPerformed(ActionEvent e) {
    pDebuggerMain.doHistory();
  }

  /**
   * show the program infos.
   */
  void menuItemPgmInfos_actionPerformed(ActionEvent e) {
    pDebuggerMain.doActionProgramInfos();
  }

  /**
   * show the stack
   */
  void menuItemStack_actionPerformed(ActionEvent e) {
    // Shows the placeholder message instead of a stack view.
    JOptionPane.showMessageDialog(this,
                                  MESS_COMMING_SOON,
                                  "Stack",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Leave off the debugger
   */
  void menuItemQuit_actionPerformed(ActionEvent e) {
    // Same path as the window close button, so both ask for confirmation under the same rule.
    quit();
  }

  /**
   * open a dialog to load a context.
   */
  void menuLoad_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_Load();
  }

  /**
   * load the default context.
   */
  void menuLoadMemo_actionPerformed(ActionEvent e) {
    // Loads the context saved under the name MEMO, the same name jButtonMemoRun saves to.
    pDebuggerMain.actionPerformed_Load("MEMO");
  }

  /**
   *open a dialog to save in a file the current context
   */
  void menuSave_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_Save();
  }

  /**
   * show or hide the simulator form
   */
  void menuItemSimu_actionPerformed(ActionEvent e) {
    // Reachable only when the Test menu was kept, that is when the application runs with the
    // simulator.
    pDebuggerMain.doActionSimu();
  }

  /**
   * open a dialog in find mode.
   */
  void menuItemFind_actionPerformed(ActionEvent e) {
    pDebuggerMain.doActionFind();
  }

  /**
   * find the next occurence of searched pattern forward the current cursor position
   * in the source file.
   */
  void menuItemFindNext_actionPerformed(ActionEvent e) {
    pDebuggerMain.doActionFindNext();
  }

  /**
   * goes to a line in the source file
   */
  void menuItemLine_actionPerformed(ActionEvent e) {
    pDebuggerMain.doActionGotoLine();
  }

  //Exit the Application, after confirmation if a server is connected
  private void quit() {
    // Defaults to 0, the index of Yes, so with no connection the quit request is forwarded without
    // asking.
    int wReply = 0;
    if (pDebuggerMain.isConnected()) {
      // Options are indexed 0 for Yes and 1 for No, with No preselected as the initial value of
      // the dialog.
      Object[] options = { "Yes", "No"};

      // showOptionDialog returns the index of the chosen option, or JOptionPane.CLOSED_OPTION (-1)
      // when the dialog is dismissed, so both No and dismissing leave the application running.
      wReply = JOptionPane.showOptionDialog(this,
                                            MESS_CANT_CLOSE,
                                            "",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            options,options[1]);
    }
    // Only a reply of 0, meaning no connection or an explicit Yes, forwards the quit request; the
    // frame itself never disposes or exits here.
    if(wReply == 0)
      pDebuggerMain.actionPerformed_Quit();
    
  }//end of quit()

  //Overridden so we can exit when window is closed
  protected class CAppCloser extends WindowAdapter
  {
    /**
     * The frame argument is not stored; windowClosing reaches quit() through the enclosing
     * instance.
     */
    CAppCloser(JFrame aFrame) {}
    /**
     * Called when the user closes the window; the close takes effect only if quit() forwards the
     * request.
     */
    public void windowClosing(WindowEvent e) { quit(); }
  }

  /**
   * add a variable (record) in the list of variable
   */
  void pButtonAddVar_actionPerformed(ActionEvent e) {
    // The variable and breakpoint buttons only forward the request; which entry is added or
    // removed is decided by the debugger application.
    pDebuggerMain.actionPerformed_AddVariable();
  }

  /**
   * remove a variable (record) from the list of variable.
   */
  void pButtonRemoveVar_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_RemoveVariable();
  }

  /**
   * add a breakpoint
   */
  void pButtonAddBreakP_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_AddBreakP();
  }

  /**
   * remove the selected breakpoint
   */
  void pButtonRemoveBreakP_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_RemoveBreakP();
  }

  /**
   * open with an editor the source displayed in the opened active document
   */
  void pButtonOpenSource_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_OpenSource();
  }

  /**
   *  step in to the program
   *
   */
  void pButtonStepIn_actionPerformed(ActionEvent e) {
    // Each stepping and run handler below makes one call on the debugger application and returns;
    // enabling or disabling the UI during the run is left to callers of enableUI.
    pDebuggerMain.actionPerformed_StepIn();
  }

  /**
   * Step over
   */
  void jButtonStepOver_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_StepOver();
  }

  /**
   * Step out
   */
  void jButtonStepOut_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_StepOut();
  }

  /**
   * run until the next breakpoint.
   */
  void pButtonNextBreakP_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_NextBreakP();
  }

  /**
   * Run to the next dbgaff().
   */
  void pButtonRun_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_Run();
  }
  
  /**
   * save the current context with the name MEMO and run.
   */
  void jButtonMemoRun_actionPerformed(ActionEvent e) {
    // Pairs with the Load context MEMO menu item, which loads the same named context.
    pDebuggerMain.actionPerformed_SaveRun();
  }

  /**
   * Set the debugger off and run.
   */
  void jButtonRunDbgOff_actionPerformed(ActionEvent e) {
    pDebuggerMain.actionPerformed_RunDbgOff();
  }

  /**
   * Passes the text to the status panel for display.
   */
  public void setInfos(String aInfo) {
    pJPanelStatus.setInfos(aInfo);
  }
  
  /**
   * Passes the connection state text to the status panel.
   */
  public void setConnectionState(String aState) {
    pJPanelStatus.setConnectionState(aState);
  }
}
