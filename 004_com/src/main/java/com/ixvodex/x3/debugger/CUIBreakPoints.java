/*
 * Breakpoint panel: a title, a scrolling JList drawn by CUIBreakPoint over a DefaultListModel, and
 * an info label at the bottom. Pressing Delete removes every selected breakpoint. A right-click
 * selects the row under the pointer and asks for confirmation before removing it. Each removal
 * goes to CAppDebugger.actionPerformed_RemoveBreakP, so setDebuggerMain must be called before
 * these events occur, because pDebuggerMain starts out null.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class CUIBreakPoints extends JPanel {
    
    private static final long serialVersionUID = 7442012310012302181L;
    
    private CAppDebugger pDebuggerMain; 
    
    /**
     * Starts as the null tracer so the mouse handler's trace call works even before
     * setDebuggerMain replaces it.
     */
    private ITracer pTracer = CTracerNull.getInstance();

	BorderLayout borderLayout1 = new BorderLayout();
	JLabel pLabelTitle = new JLabel();
	JLabel pLabelInfos = new JLabel();
	CUIBreakPoint pRenderer = new CUIBreakPoint();
	/**
	 * Both handlers cast every selected value to CBreakPoint, so the model is expected to hold
	 * only CBreakPoint objects.
	 */
	DefaultListModel pListModel = new DefaultListModel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList pListBreakPoint = new JList();

	/** 
	 * Constructeur CUIBreakPoints().
	 */
	public CUIBreakPoints() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		pListBreakPoint.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				mouseClickedInList(e);
			}
		});

		// Only key release triggers an action; typed and pressed events do nothing.
		pListBreakPoint.addKeyListener(new KeyAdapter() {
			/** @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent) */
			public void keyTyped(KeyEvent e) {
			}

			/** @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent) */
			public void keyReleased(KeyEvent e) {
				keyInList(e);
			}

			/** @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent) */
			public void keyPressed(KeyEvent e) {
			}

		});

	}

	private void jbInit() throws Exception {
		pLabelTitle.setText(" X3 BreakPoints");
		this.setLayout(borderLayout1);
		// Style 3 is Font.BOLD | Font.ITALIC (1 + 2), at size 10.
		pLabelInfos.setFont(new Font("Dialog", 3, 10));
		pLabelInfos.setText("nb=[x]");
		pListBreakPoint.setModel(pListModel);
		pListBreakPoint.setSelectionBackground(Color.orange);
		pListBreakPoint.setCellRenderer(pRenderer);
		jScrollPane1.setPreferredSize(new Dimension(250, 132));
		this.add(pLabelTitle, BorderLayout.NORTH);
		this.add(pLabelInfos, BorderLayout.SOUTH);
		this.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(pListBreakPoint, null);
	}

	/** @return pListBreakPoint */
	public JList getListBreakPoints() {
		return pListBreakPoint;
	}

	private void keyInList(KeyEvent aKeyEvent) {

		if (aKeyEvent.getKeyCode() == KeyEvent.VK_DELETE) {
			// getSelectedValues returns a separate array, so removals made during the loop do not
			// shift the entries still to be handled. A non-CBreakPoint value throws
			// ClassCastException here, and this handler does not catch it.
			Object[] wValues = getListBreakPoints().getSelectedValues();
			if (wValues.length > 0) {
				for (int wI = 0; wI < wValues.length; wI++) {
					CBreakPoint wBreakPoint = (CBreakPoint) wValues[wI];
					pDebuggerMain.actionPerformed_RemoveBreakP(wBreakPoint);
				}
			}
		}
	} // keyInList

	/** Mouse clicked event. */
	private void mouseClickedInList(MouseEvent aMouseEvent) {

		try {
			if (SwingUtilities.isRightMouseButton(aMouseEvent)) {
				// locationToIndex gives the row nearest the click. Selecting it first makes the
				// dialog act on that row, not on an older selection.
				int wIdx = getListBreakPoints().locationToIndex(aMouseEvent.getPoint());
				getListBreakPoints().setSelectedIndex(wIdx);
				CBreakPoint wBreakPoint = (CBreakPoint) getListBreakPoints().getSelectedValue();
				if (wBreakPoint != null) {
					Object[] options = { "Remove", "Cancel" };
					String wTitle = "Remove Break Point";
					String wQuestion = "Would you remove the BreakPoint : " + wBreakPoint.toString();
					// With custom options the return value is the index of the button chosen.
					// Remove is 0, which equals OK_OPTION; Cancel gives 1 and closing the dialog
					// gives CLOSED_OPTION (-1).
					int wButton = JOptionPane.showOptionDialog(pDebuggerMain.getMainFrame(), wQuestion, wTitle, JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
					if (wButton == JOptionPane.OK_OPTION) {
						pDebuggerMain.actionPerformed_RemoveBreakP(wBreakPoint);
					}
				}
				// Every right-click is consumed, whether or not anything was removed.
				aMouseEvent.consume();
			}
		} catch (Throwable e) {
			pTracer.trace(this, ".mouseClickedInList", e); 
		}
	} // mouseClickedInList

	void setDebuggerMain(CAppDebugger aDebuggerMain) {
		pDebuggerMain = aDebuggerMain;
		// From here on, traces go to the debugger's tracer instead of the null tracer.
		pTracer = pDebuggerMain.getTracer(); 
	}	
	
}
