package com.ixvodex.x3.debugger;

import com.ixvodex.util.CHistory;

/**
 * All history behaviour is inherited from CHistory; this class only ties it to a CAppDebugger.
 */
public class CAppDebuggerHistory extends CHistory {

	// -------------------------------------------------------
	/**
	 * Construction d'une nouvelle CAppDebuggerHistory. <br>
	 * La ligne suivante : <br>
	 * <code><b>new CAppDebuggerHistory(aApp);</b></code>
	 *
	 * @param aApp pApplication (CApps)
	 */
	public CAppDebuggerHistory (final CAppDebugger aApp) {
		super(aApp);
	}
}
