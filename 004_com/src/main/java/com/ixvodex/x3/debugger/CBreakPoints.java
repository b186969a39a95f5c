/*
 * Breakpoint registry keyed by source:line id that keeps a Swing list model in step with the
 * table. It also switches the main frame's next-breakpoint action on while at least one breakpoint
 * exists and off once none remain. Each add or remove changes both the hashtable and the list
 * model.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.ITracer;

import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class CBreakPoints extends Hashtable<String, CBreakPoint> {

	private static final long serialVersionUID = 4006370347100255263L;

	private CAppDebugger pDebuggerMain;
	private ITracer pTracer;
	private JList pListBreakPoint;

	/**
	 * The list passed in must use a DefaultListModel, because every change casts its model to that
	 * class.
	 */
	public CBreakPoints(CAppDebugger aDebuggerMain, JList aListBreakPoint) {
		super();
		pDebuggerMain = aDebuggerMain;
		pTracer = pDebuggerMain.getTracer();
		pListBreakPoint = aListBreakPoint;
	}

	/**
	 * Returns the new breakpoint, or null if that source and line were already present; the action
	 * is enabled either way, since the size is then above zero.
	 */
	public CBreakPoint addBreakPoint(String aSource, int aNumLine) {
		CBreakPoint wBreakPoint = null;

		String wId = CBreakPoint.buildId(aSource, aNumLine);
		boolean wAdd = !containsKey(wId);

		if (wAdd) {
			wBreakPoint = new CBreakPoint(pDebuggerMain, aSource, aNumLine);
			put(wId, wBreakPoint);
			((DefaultListModel) pListBreakPoint.getModel()).addElement(wBreakPoint);
			pListBreakPoint.repaint();
		}

		if (size() > 0) {
			pDebuggerMain.getMainFrame().enableNextBreakPoint(true);
			pTracer.trace(this, 1, ".addBreakPoint\t" + "enableNextBreakPoint");
		}

		return wBreakPoint;
	}

	public boolean isBreakPoint(String aSource, int aNumLine) {
		return containsKey(CBreakPoint.buildId(aSource, aNumLine));
	}

	/**
	 * The list model is emptied together with the table so both stay matched; with nothing to
	 * clear, the action is still switched off.
	 */
	public void removeAllBreakPoints() {
		if (size() > 0) {
			((DefaultListModel) pListBreakPoint.getModel()).removeAllElements();
			clear();
			pListBreakPoint.repaint();
		}

		if (size() == 0) {
			pDebuggerMain.getMainFrame().enableNextBreakPoint(false);
			pTracer.trace(this, 1, ".removeAllBreakPoints\t" + "desableNextBreakPoint");
		}
	}

	/**
	 * Returns the removed breakpoint or null; the action is switched off whenever the table ends
	 * empty, even when nothing was removed.
	 */
	public CBreakPoint removeBreakPoint(String aSource, int aNumLine) {
		String wId = CBreakPoint.buildId(aSource, aNumLine);
		CBreakPoint wBreakPoint = get(wId);
		boolean wRemove = (wBreakPoint != null);
		if (wRemove) {
			((DefaultListModel) pListBreakPoint.getModel()).removeElement(wBreakPoint);
			remove(wId);
		}

		if (size() == 0) {
			pDebuggerMain.getMainFrame().enableNextBreakPoint(false);
			pTracer.trace(this, 1, ".removeBreakPoint\t" + "desableNextBreakPoint");
		}

		return wBreakPoint;
	}

}
