/*
 * Vertical split pane with the variables panel above and the breakpoints panel below.
 * setDebuggerMain passes the debugger on to both child panels. The two getters expose the
 * children's JLists, so callers can reach them without knowing about the child panels.
 */
package com.ixvodex.x3.debugger;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class CUIListsPanel extends JPanel {

	/** Serial UID. */
	private static final long serialVersionUID = -3569813698424953185L;
	
	private CAppDebugger pDebuggerMain;
	
	JSplitPane jSplitPane1 = new JSplitPane();
	BorderLayout borderLayout1 = new BorderLayout();
	CUIVariables pUIVariables = new CUIVariables();
	CUIBreakPoints pUIBreakPoints = new CUIBreakPoints();

	/** 
	 * Constructeur CUIListsPanel().
	 */
	public CUIListsPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * @param aDebuggerMain debugger
	 */
	void setDebuggerMain(CAppDebugger aDebuggerMain) {
		pDebuggerMain = aDebuggerMain;
		// Both children must receive the debugger: the breakpoint panel uses it for removals and
		// for its tracer.
		pUIVariables.setDebuggerMain(pDebuggerMain);
		pUIBreakPoints.setDebuggerMain(pDebuggerMain);
	}	

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane1.setMinimumSize(new Dimension(300, 600));
		jSplitPane1.setPreferredSize(new Dimension(300, 371));
		this.setMinimumSize(new Dimension(300, 263));
		this.setPreferredSize(new Dimension(300, 371));
		this.add(jSplitPane1, BorderLayout.CENTER);
		// The strings "top" and "bottom" are the values of JSplitPane.TOP and JSplitPane.BOTTOM,
		// which in a vertical split place the variables above the breakpoints.
		jSplitPane1.add(pUIVariables, "top");
		jSplitPane1.add(pUIBreakPoints, "bottom");
		// The divider sits 250 pixels from the top. Of the 371-pixel preferred height, that gives
		// the variables 250 and the breakpoints the rest minus the divider.
		jSplitPane1.setDividerLocation(250);

		
	}

	/** @return pListVariables */
	public JList getListVariables() {
		return pUIVariables.getListVariables();
	}

	/** @return pListBreakPoints */
	public JList getListBreakPoints() {
		return pUIBreakPoints.getListBreakPoints();
	}

}
