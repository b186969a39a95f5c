/*
 * Shows the debugger's variables in a titled, scrollable list and turns user actions on it into
 * requests to the main debugger object. The list draws its rows with one CUIVariable renderer, and
 * other code reaches its model through getListVariables. Pressing Delete asks the debugger to
 * remove each selected variable. A right click selects the row under the pointer, asks for a value
 * and has the debugger set it. setDebuggerMain must run before these events, because both handlers
 * call the debugger object directly.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class CUIVariables extends JPanel 
{
  private static final long serialVersionUID = 5467747584834645164L;

  private CAppDebugger pDebuggerMain;
  /**
   * Starts as the null tracer so the handlers can trace before setDebuggerMain supplies the
   * debugger's own tracer.
   */
  private ITracer      pTracer = CTracerNull.getInstance();

  BorderLayout  borderLayout1 = new BorderLayout();
  JLabel  pLabelTitle   = new JLabel();
  JLabel  pLabelInfos   = new JLabel();
  CUIVariable pRenderer = new CUIVariable();
  /**
   * This is the model the list displays; code that adds or removes variables changes it through
   * the list's getModel.
   */
  DefaultListModel<CVariable> pListModel = new DefaultListModel<CVariable>(); 
  JScrollPane jScrollPane1 = new JScrollPane();
  JList pListVariables;

  public CUIVariables() 
  {
    // The list is created before jbInit because jbInit sets its model and renderer and places it
    // in the scroll pane.
    pListVariables = new JList<CVariable>();
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
    pListVariables.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent aMouseEvent) {
        mouseClickedInList(aMouseEvent);
      }
    });
    pListVariables.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent aKeyEvent) {
      }
      // Deletion reacts to the key release, so holding Delete down triggers it once rather than on
      // every key repeat.
      public void keyReleased(KeyEvent aKeyEvent) {
        keyInList(aKeyEvent);
      }
      public void keyTyped(KeyEvent e) {
      }
    });    
  }

  private void jbInit() throws Exception 
  {
    pLabelTitle.setText(" X3 Variables");
    this.setLayout(borderLayout1);
    // Style 3 is Font.BOLD combined with Font.ITALIC.
    pLabelInfos.setFont(new java.awt.Font("Dialog", 3, 10));
    pLabelInfos.setText("nb=[x]");
    pListVariables.setModel(pListModel);
    pListVariables.setSelectionBackground(Color.orange);
    pListVariables.setCellRenderer(pRenderer);
    this.setMinimumSize(new Dimension(300, 200));
    this.setPreferredSize(new Dimension(300, 200));
    this.add(pLabelTitle, java.awt.BorderLayout.NORTH);
    this.add(pLabelInfos,  java.awt.BorderLayout.SOUTH);
    this.add(jScrollPane1, java.awt.BorderLayout.CENTER);
    jScrollPane1.getViewport().add(pListVariables, null);
  }
  /*--------------------------------------------------------------*/
  public JList getListVariables()
  {
    return pListVariables;
  }
  /*--------------------------------------------------------------*/
  private void keyInList(KeyEvent aKeyEvent)
  {
    if(aKeyEvent.getKeyCode()==KeyEvent.VK_DELETE) {
      // Every selected variable is removed, not only the focused one; the loop walks a fixed array
      // of the selection, so removals made by the debugger do not disturb the iteration.
      Object[] wValues = getListVariables().getSelectedValues();
      if(wValues.length > 0) {
        for(int wI = 0; wI < wValues.length; wI++) {
          CVariable wVariable = (CVariable)wValues[wI];
          pDebuggerMain.actionPerformed_RemoveVariable(wVariable);
        }
      }
    }
  }
  /*--------------------------------------------------------------*/
  private void mouseClickedInList(MouseEvent aMouseEvent)
  {
    try {
      if(SwingUtilities.isRightMouseButton(aMouseEvent)) {
        // The click first moves the selection to the row under the pointer, so the dialog edits
        // that row and not the one selected before; JList picks the nearest row when the click
        // falls below the last one.
        int wIdx = getListVariables().locationToIndex(aMouseEvent.getPoint());
        getListVariables().setSelectedIndex(wIdx);
        CVariable wVariable = (com.ixvodex.x3.debugger.CVariable)getListVariables().getSelectedValue();
        // On an empty list no row can be selected, getSelectedValue returns null and no dialog
        // opens.
        if(wVariable != null) {
          CDialogGetOneValue wDialog = new CDialogGetOneValue(pDebuggerMain.getMainFrame(), "Enter a value");
          wDialog.setLocationRelativeTo( pDebuggerMain.getMainFrame() );
          wDialog.pack();
          wDialog.setVisible(true);
          // The new value is sent only when the dialog reports OK; otherwise the variable is left
          // unchanged.
          if(wDialog.isOk()) {
            pDebuggerMain.actionPerformed_SetVariable(wVariable, wDialog.getValue() ); 
          }
        }
        // The right click is consumed whether or not a row was found.
        aMouseEvent.consume();
      }
    } catch(Throwable e) {
      // Any failure, including a debugger that was never set, is traced here instead of
      // propagating into the event thread.
      pTracer.trace(this, ".mouseClickedInList", e);
    }
  }
  /*--------------------------------------------------------------*/
  void setDebuggerMain(CAppDebugger aDebuggerMain)
  {
    pDebuggerMain = aDebuggerMain;
    // Replaces the null tracer, so later failures in the handlers go to the debugger's tracer.
    pTracer = pDebuggerMain.getTracer();
  }
}
