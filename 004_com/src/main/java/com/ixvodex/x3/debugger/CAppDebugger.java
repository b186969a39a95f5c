/*
 * Starts and runs a Swing debugger front end. main picks a language, shows a splash, fills five
 * startup arguments with defaults and calls init, which sets up tracing, looks for simulation
 * sources, and builds the resources, main frame, server, model lists and input dialogs held in the
 * fields. The actionPerformed_* methods turn user input into CCmde commands and pass them to
 * sendCmd, which disables the UI and writes to the first server connection. The doCmde* methods
 * update the local sources, breakpoints, variables, states and frame, and several of them
 * re-enable the UI. Every other method relies on the fields set in init, so init must finish
 * before any action or command is handled.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.gui.dialog.CDialogHistory;
import com.ixvodex.gui.splash.CSplash;
import com.ixvodex.gui.splash.ISplashWaiter;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CHistory;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.debugger.protocol.CServer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Implements ISplashWaiter: isSpashWaiterReady reports the flag set at the very end of init, and
 * doWhenSpashEnded shows the main frame.
 */
public class CAppDebugger implements ISplashWaiter {

	/**
	 * VERSION is the version text passed to the splash created in main.
	 */
	public static final String VERSION = "X3WebJuliet";
	public static final String BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	public static final String CONSTRUCTOR = ".<init>";
	/**
	 * Format strings with a single %s, filled with the stripped source id in
	 * actionPerformed_OpenSource.
	 */
	private static final String MESS_SOURCEID_EMPTY = "The source Id \"%s\" is empty.";
	private static final String MESS_SOURCEID_ALREADYOPEN = "The source \"%s\" is already open.";

	private static final String SERVER_NAME = "SDEBUG";
	private static final String CLIENT_NAME = "SDEBUG";
	/**
	 * CANAL_NAME names both the trace client and its main channel in initTrace.
	 */
	private static final String CANAL_NAME = "SDEBUG";
	/**
	 * Defaults for argument positions 1 to 4 when main receives fewer than five arguments;
	 * "trace=off" matches neither spelling initTrace accepts, so tracing stays off.
	 */
	private static final String DEFAULT_TRACE_OFF = "trace=off";
	private static final String DEFAULT_TRACE_HOST = "localhost";
	private static final String DEFAULT_TRACE_PORT = "1515";
	private static final String DEFAULT_TRACE_LEVEL = "9";

	public static final String EMPTY = "";

	/**
	 * Entry point: argument 0 is the language, 1 the trace switch, 2 the trace host, 3 the trace
	 * port and 4 the trace level.
	 */
	public static void main(final String[] aArgs) {

		try {
			// The look and feel is set before the splash or any frame is built, so every window
			// uses it.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			String wLang;
			if (aArgs.length > 0) {
				wLang = aArgs[0];
			} else {
				wLang = CResources.localeToLangId(CResources.getUserLocale());
			}

			final CSplash wSplash = new CSplash(wLang, "X3 Debugger", VERSION);
			final CAppDebugger wApplication = new CAppDebugger();

			new CAppLoadThings(wApplication, wSplash, 0, 1000L);

			String[] wArgs;
			// Any missing position is filled from the defaults; for example {"fr","trace=on"}
			// becomes {"fr","trace=on","localhost","1515","9"}. Five or more arguments are passed
			// on unchanged.
			if (aArgs.length < 5) {
				wArgs = new String[5];
				wArgs[0] = wLang;
				if (aArgs.length > 1) {
					wArgs[1] = aArgs[1];
				} else {
					wArgs[1] = DEFAULT_TRACE_OFF;
				}
				if (aArgs.length > 2) {
					wArgs[2] = aArgs[2];
				} else {
					wArgs[2] = DEFAULT_TRACE_HOST;
				}
				if (aArgs.length > 3) {
					wArgs[3] = aArgs[3];
				} else {
					wArgs[3] = DEFAULT_TRACE_PORT;
				}
				if (aArgs.length > 4) {
					wArgs[4] = aArgs[4];
				} else {
					wArgs[4] = DEFAULT_TRACE_LEVEL;
				}
			} else {
				wArgs = aArgs;
			}

			wApplication.init(wArgs);

		} catch (final Exception e) {
			JOptionPane.showMessageDialog(null, "ERROR:\n" + CException.eInString(e, '\n'), EMPTY, JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/**
	 * The trace settings are filled by initTrace only when tracing is switched on; otherwise they
	 * keep these values.
	 */
	private boolean pTraceOn = false;
	private String pTraceHost = EMPTY;
	private int pTracePort = 0;
	private int pTraceLevel = 0;
	private CTraceCli pTraceCli = null;
	private CTraceCliChanel pCanal = null;
	private CTraceCliChanel pTraceClientChanel = null;
	/**
	 * Starts as the null tracer so trace calls never meet a null reference; initTrace replaces it
	 * with the main channel and closeTrace restores it.
	 */
	private ITracer pTracer = CTracerNull.getInstance();
	private CMainFrame pMainFrame;
	private CAppDebuggerResources pResources;
	private CClient pClient;
	private CSources pSources;
	private CVariables pVariables;
	private CBreakPoints pBreakPoints;
	private CStates pStates;
	private CCmdeLauncher pCmdeLauncher;
	private CServer pServer;
	private CDialogGetVar pDialogGetVar;
	private CDialogGetBkp pDialogGetBkp;
	private CDialogGetSource pDialogGetSource;
	private CDialogGetContext pDialogGetContext;
	/**
	 * Current search text shared by the find actions; null or empty makes askFindWhat prompt for
	 * it.
	 */
	private String pFindWhat = EMPTY;
	private CDialogGetFind pDialogGetFind;
	private CDialogGetLine pDialogGetLine;

	private String pProgramId = EMPTY;
	private String pProgramInfos = EMPTY;
	/**
	 * Set only by setSpashWaiterReady, as the last step of init.
	 */
	boolean pSpashWaiterReady = false;

	private boolean pTimerOn = false;
	private double pTimer = 0;

	/**
	 * Name format for simulation sources, filled with a number by validFileSimuSrcsDir, for
	 * example "ZTEST2.TRT".
	 */
	static final String SRC_FILENAME = "ZTEST%s.TRT";

	CAppDebugger() {
		super();
	}

	/**
	 * GUI: InputDialog name BreakPoint
	 */
	public void actionPerformed_AddBreakP() {

		// The kind picked in the dialog chooses the breakpoint; its second value is the line for a
		// line breakpoint and -1, -2 or -3 for expression, variable and instruction breakpoints.
		CBreakPoint wBreakPoint = null;

		pDialogGetBkp.setLocationRelativeTo(pMainFrame);
		pDialogGetBkp.pack();
		pDialogGetBkp.setVisible(true);

		if (pDialogGetBkp.isOk()) {
			if (pDialogGetBkp.isBkpLine()) {
				wBreakPoint = new CBreakPoint(this, CBreakPoint.BPK_LINE, pDialogGetBkp.getBkpTrtFull(), pDialogGetBkp.getBkpLine());
			} else if (pDialogGetBkp.isBkpExpr()) {
				wBreakPoint = new CBreakPoint(this, CBreakPoint.BPK_EXPR, pDialogGetBkp.getBkpExpr(), -1);
			} else if (pDialogGetBkp.isBkpVar()) {
				wBreakPoint = new CBreakPoint(this, CBreakPoint.BPK_VAR, pDialogGetBkp.getBkpVar(), -2);
			} else if (pDialogGetBkp.isBkpInstr()) {
				wBreakPoint = new CBreakPoint(this, CBreakPoint.BPK_INST, pDialogGetBkp.getBkpInstrNum(), -3);
			}
		}

		// Only the id and number are sent; the local lists change when doCmdeAddBKP is applied.
		// Nothing is sent when the dialog is cancelled, no kind matches, or there is no
		// connection.
		if (wBreakPoint != null) {
			sendCmdAddBkpPointLine(wBreakPoint.getId(), wBreakPoint.getNumLine());
		}
	}

	/**
	 * Do Action Add BreakPoint
	 * 
	 * @param aId source id
	 * @param aLine line number
	 */
	public void actionPerformed_AddBreakP(final String aId, final int aLine) {

		// The trace records the id and line even when sendCmdAddBkpPointLine sent nothing for lack
		// of a connection.
		sendCmdAddBkpPointLine(aId, aLine);
		final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_AddBreakP\t");
		CStringFacilities.addInStringDescr(wSB, "Id", aId);
		CStringFacilities.addInStringDescr(wSB, "Line", aLine);
		pTracer.trace(this, 1, wSB.toString());
	}

	/**
	 * GUI: InputDialog Get variable name
	 */
	public void actionPerformed_AddVariable() {

		// Selected text in the current source is used as the variable name first and its selection
		// is then freed; the dialog is shown only when there is no such text.
		String wId = null;
		final CSource wSource = pSources.getCurentSource();
		if (wSource != null) {
			wId = wSource.getSelectedText();
			if ((wId != null) && (wId.length() > 0)) {
				wSource.freeSelectedText();
			}
		}

		if ((wId == null) || (wId.length() == 0)) {
			pDialogGetVar.setLocationRelativeTo(pMainFrame);
			pDialogGetVar.pack();
			pDialogGetVar.setVisible(true);
			if (pDialogGetVar.isOk()) {
				wId = pDialogGetVar.getId();
			}
		}
		if ((wId != null) && (wId.length() > 0)) {
			// The variable is listed locally with the placeholder value "???"; the add command is
			// sent only when addVariable returns true and a connection exists.
			final boolean wAdd = pVariables.addVariable(wId, "???");
			if (wAdd && pServer.hasConn()) {
				final CCmde wCmde = new CCmde(CCmde.CMDE_VAR_ADD, wId);
				sendCmd(wCmde);
			}
			final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_AddVariable\t");
			CStringFacilities.addInStringDescr(wSB, "id", wId);
			CStringFacilities.addInStringDescr(wSB, "Add", wAdd);
			pTracer.trace(this, 1, wSB.toString());
		}

	}

	/**
	 * GUI: ASK STATE
	 */
	public void actionPerformed_AskState() {

		// The request is always traced, but it is sent only while connected.
		final CCmde wCmde = new CCmde(CCmde.CMDE_STATE_ASK);
		final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_AskState\t");
		wSB.append(wCmde.toStringDescr());
		pTracer.trace(this, 1, wSB.toString());
		if (pServer.hasConn()) {
			sendCmd(wCmde);
		}
	}

	/**
	 * GUI: "LOAD" button.
	 */
	public void actionPerformed_Load() {
		// The chosen context name is handed to actionPerformed_Load(String); cancelling the dialog
		// sends nothing.
		pDialogGetContext.setLocationRelativeTo(pMainFrame);
		pDialogGetContext.pack();
		pDialogGetContext.setVisible(true);
		if (pDialogGetContext.isOk()) {
			actionPerformed_Load(pDialogGetContext.getContext());
		}
	}

	/**
	 * GUI: "LOAD" button. Do Action load
	 */
	public void actionPerformed_Load(final String aContextName) {

		final CCmde wCmde = new CCmde(CCmde.CMDE_LOAD, aContextName);
		final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_Load\t");
		wSB.append(wCmde.toStringDescr());
		pTracer.trace(this, 1, wSB.toString());
		if (pServer.hasConn()) {
			sendCmd(wCmde);
		}
	}

	/**
	 * GUI: NEXB button. Do action nex bkp
	 */
	public void actionPerformed_NextBreakP() {

		// The top source supplies the id and current line that the next-breakpoint command starts
		// from; with no source, nothing is traced or sent.
		final CSource wSource = pSources.getTopSource();
		if (wSource != null) {
			final String wId = wSource.getId();
			final int wNumLine = wSource.getCurentLine();
			final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_NextBreakP\t");
			wSB.append(CStringFacilities.toStringDescr("id", wId));
			wSB.append(CStringFacilities.toStringDescr("wNumLine", wNumLine));
			pTracer.trace(this, 1, wSB.toString());

			if (pServer.hasConn()) {
				final CCmde wCmde = new CCmde(CCmde.CMDE_SOURCE_NEXTBKP, wId, wNumLine);
				sendCmd(wCmde);
			}
		}
	}

	/**
	 * Do cation open source GUI: Open source
	 */
	public void actionPerformed_OpenSource() {

		// The entered id is stripped first; an empty result or a source already open shows an
		// error dialog instead of sending the open command.
		String wId = null;

		pDialogGetSource.setLocationRelativeTo(pMainFrame);
		pDialogGetSource.pack();
		pDialogGetSource.setVisible(true);
		if (pDialogGetSource.isOk()) {
			wId = pDialogGetSource.getId();
		}

		if (wId != null) {
			wId = CStringFacilities.stripString(wId);
			if (wId.length() == 0) {
				final String wMess = CStringFacilities.sprintf(MESS_SOURCEID_EMPTY, wId);
				JOptionPane.showMessageDialog(pMainFrame, wMess, "Help", JOptionPane.ERROR_MESSAGE);
			} else if (pSources.hasSource(wId)) {
				final String wMess = CStringFacilities.sprintf(MESS_SOURCEID_ALREADYOPEN, wId);
				JOptionPane.showMessageDialog(pMainFrame, wMess, "Help", JOptionPane.ERROR_MESSAGE);
			} else if (pServer.hasConn()) {
				final CCmde wCmde = new CCmde(CCmde.CMDE_SOURCE_OPEN, wId);
				sendCmd(wCmde);
			}
		}
	}

	/**
	 * GUI: Quit. Sends Cmde Run if connected, shuts down the server and exits.
	 */
	public void actionPerformed_Quit() {
		// Traced at level 9, then end() closes everything and exits the process.
		final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_Quit\t");
		pTracer.trace(this, 9, wSB);
		end();
	}

	/**
	 * GUI: Remove BreakPoint
	 */
	public void actionPerformed_RemoveBreakP() {

		// A line is taken from the current source only when it has non-empty selected text and its
		// line is above 0; otherwise the breakpoint selected in the list is used, accepted for any
		// non-zero number, so the -1, -2 and -3 of non-line breakpoints pass too. Exceptions are
		// traced and not rethrown.
		try {
			boolean wRemove = false;
			String wSourceId = null;
			int wNumLine = 0;

			CSource wSource = pSources.getCurentSource();
			if ((wSource != null) && ((wSource.getSelectedText() == null) || (wSource.getSelectedText().length() == 0))) {
				wSource = null;
			}

			if (wSource != null) {
				wSourceId = wSource.getId();
				wNumLine = wSource.getLine();
				wRemove = wNumLine > 0;
			}
			if (!wRemove) {
				// The breakpoint list holds CBreakPoint items, hence the cast.
				final CBreakPoint wBreakPoint = (CBreakPoint) pMainFrame.getListBreakPoints().getSelectedValue();
				if (wBreakPoint != null) {
					wSourceId = wBreakPoint.getId();
					wNumLine = wBreakPoint.getNumLine();
					wRemove = wNumLine != 0;
				}
			}

			if (wRemove) {

				actionPerformed_RemoveBreakP(wSourceId, wNumLine);
			}
		} catch (final Exception e) {
			pTracer.trace(this, "actionPerformed_RemoveBreakP", e);
		}
	}

	/**
	 * Do Action Remove BreakPoint
	 * @param aBreakPoint breakpoint
	 */
	public void actionPerformed_RemoveBreakP(final CBreakPoint aBreakPoint) {
		actionPerformed_RemoveBreakP(aBreakPoint.getId(), aBreakPoint.getNumLine());
	}

	/**
	 * Do Action Remove BreakPoint
	 * 
	 * @param aId Id source
	 * @param aLine line
	 */
	public void actionPerformed_RemoveBreakP(final String aId, final int aLine) {
		sendCmdRemoveBkpPointLine(aId, aLine);
	}

	/**
	 * GUI: Remove Variable
	 */
	public void actionPerformed_RemoveVariable() {

		final CVariable wVariable = (CVariable) pMainFrame.getListVariables().getSelectedValue();
		actionPerformed_RemoveVariable(wVariable);
	}

	/**
	 * GUI: Remove Variable. Do Action Remove variable Variable
	 * @param aVariable variable
	 */
	public void actionPerformed_RemoveVariable(final CVariable aVariable) {

		CCmde wCmde = null;

		// The variable is removed locally first; the remove command is built only when that
		// succeeds and is sent only while connected.
		final boolean wRemove = pVariables.removeVariable(aVariable.getId());
		if (wRemove) {
			wCmde = new CCmde(CCmde.CMDE_VAR_REMOVE, aVariable.getId());
		}
		final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_RemoveVariable\t");
		CStringFacilities.addInStringDescr(wSB, "Remove", wRemove);
		if (wCmde != null) {
			wSB.append(wCmde.toStringDescr());
		}
		pTracer.trace(this, 1, wSB);
		if (wRemove && pServer.hasConn()) {
			sendCmd(wCmde);
		}
	}

	/**
	 * GUI: RUN button. do Action Run, run X3 program
	 */
	public void actionPerformed_Run() {
		// Run and RunDbgOff differ only in the command id handed to actionPerformed_RunX.
		actionPerformed_RunX(CCmde.CMDE_SOURCE_RUN);
	}

	/**
	 * GUI: run button. do Action Run, run X3 program
	 */
	public void actionPerformed_RunDbgOff() {
		actionPerformed_RunX(CCmde.CMDE_SOURCE_RUN_DBGOFF);
	}

	/**
	 * GUI: RUN? buttons. do Action Run, run X3 program
	 * @param aCmdeId
	 */
	private void actionPerformed_RunX(final int aCmdeId) {

		final CSource wSource = pSources.getTopSource();
		if (wSource != null) {
			// The source is named by its title here, whereas StepX and NextBreakP use getId.
			final String wId = wSource.getTitle();
			final int wNumLine = wSource.getCurentLine();
			final CCmde wCmde = new CCmde(aCmdeId, wId, wNumLine);
			final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_Run\t");
			wSB.append(wCmde.toStringDescr());
			pTracer.trace(this, 1, wSB.toString());
			if (pServer.hasConn()) {
				sendCmd(wCmde);
			}
		}
	}

	/**
	 * GUI: "MEMO" button : save bkp / var<br>
	 * do action save
	 */
	public void actionPerformed_Save() {
		// The context dialog opens only when at least one breakpoint or variable exists; with both
		// empty the action does nothing.
		final boolean wSave = (pBreakPoints.size() > 0) || (pVariables.size() > 0);
		if (wSave) {
			pDialogGetContext.setLocationRelativeTo(pMainFrame);
			pDialogGetContext.pack();
			pDialogGetContext.setVisible(true);
			if (pDialogGetContext.isOk()) {
				actionPerformed_Save(pDialogGetContext.getContext());
			}
		}
	}

	/**
	 * Do action save
	 */
	public void actionPerformed_Save(final String aContextName) {

		final CCmde wCmde = new CCmde(CCmde.CMDE_SAVE, aContextName);
		final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_Save\t");
		wSB.append(wCmde.toStringDescr());
		pTracer.trace(this, 1, wSB.toString());
		if (pServer.hasConn()) {
			sendCmd(wCmde);
		}
	}

	/**
	 * GUI: "MEMO/RUN" button. Do Action Run / Save, run / save X3 program
	 */
	public void actionPerformed_SaveRun() {
		// Saves under the fixed context name "MEMO" and then runs; the save message is written to
		// the connection before the run message.
		actionPerformed_Save("MEMO");
		actionPerformed_Run();
	}

	/**
	 * GUI: Set variable. Do Action set variable
	 * @param aVariable variable
	 * @param aExpr expression
	 */
	public void actionPerformed_SetVariable(final CVariable aVariable, final String aExpr) {

		// The command carries the variable id and the expression text; the local value changes
		// only when doCmdeVarValue is applied.
		final CCmde wCmde = new CCmde(CCmde.CMDE_VAR_AFFECT, aVariable.getId(), aExpr);
		final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_SetVariable\t");
		wSB.append(wCmde.toStringDescr());
		pTracer.trace(this, 1, wSB.toString());
		if (pServer.hasConn()) {
			sendCmd(wCmde);
		}
	}

	/**
	 * GUI: "IN/STEP" button.do action STEP IN
	 */
	public void actionPerformed_StepIn() {
		actionPerformed_StepX(CCmde.CMDE_SOURCE_STEP_IN);
	}

	/**
	 * GUI: "OUT/STEP" button.do action STEP OUT
	 */
	public void actionPerformed_StepOut() {
		actionPerformed_StepX(CCmde.CMDE_SOURCE_STEP_OUT);
	}

	/**
	 * GUI: "OVR/STEP" button.do action STEP OVER
	 */
	public void actionPerformed_StepOver() {
		actionPerformed_StepX(CCmde.CMDE_SOURCE_STEP_OVER);
	}

	/**
	 * GUI: "IN/OUT/OVR STEP" button.do action STEP
	 * 
	 * @param aCmde step command id (into, out or over)
	 */
	private void actionPerformed_StepX(final int aCmde) {

		// The top source's id and current line go with the step command; with no top source,
		// nothing is traced or sent.
		final CSource wSource = pSources.getTopSource();
		if (wSource != null) {
			final String wId = wSource.getId();
			final int wNumLine = wSource.getCurentLine();
			final CCmde wCmde = new CCmde(aCmde, wId, wNumLine);
			final StringBuilder wSB = new StringBuilder(64).append(".actionPerformed_StepX\t");
			wSB.append(wCmde.toStringDescr());
			pTracer.trace(this, 1, wSB.toString());
			if (pServer.hasConn()) {
				sendCmd(wCmde);
			}
		}
	}

	/**
	 * Prompts only when no search text is stored, preloading the dialog with aFindWhat when given;
	 * cancelling stores null. Returns true when non-empty text is stored. doActionFind clears the
	 * text first to force a prompt, while doActionFindNext reuses the previous text.
	 */
	private boolean askFindWhat(final String aFindWhat) {

		if ((pFindWhat == null) || (pFindWhat.length() == 0)) {
			if (aFindWhat != null) {
				pDialogGetFind.setFindWhat(aFindWhat);
			}
			pDialogGetFind.setLocationRelativeTo(pMainFrame);
			pDialogGetFind.pack();
			pDialogGetFind.setVisible(true);
			if (pDialogGetFind.isOk()) {
				pFindWhat = pDialogGetFind.getFindWhat();
			} else {
				pFindWhat = null;
			}
		}
		return (pFindWhat != null) && (pFindWhat.length() > 0);
	}

	/**
	 * Clears everything tied to the current program: sources, variables, breakpoints, program id
	 * and infos. Used by doCmdeClean, doCmdeClose, doCmdeOpen and end.
	 */
	private void cleanup() {
		pSources.dispose();
		pVariables.removeAllVariables();
		pBreakPoints.removeAllBreakPoints();
		pProgramId = EMPTY;
		pProgramInfos = EMPTY;
	}

	/**
	 * Returns false when the breakpoint list does not return a breakpoint. A line breakpoint also
	 * needs an open source with its id so the line can be marked; if that source is missing, the
	 * breakpoint stays in the list and the result is false. Other kinds return true without
	 * touching any source.
	 */
	boolean doActionAddBreakP(final String aSourceId, final int aNumLine) throws Exception {
		final CBreakPoint wBreakPoint = pBreakPoints.addBreakPoint(aSourceId, aNumLine);
		boolean wResult = (wBreakPoint != null);
		if (wResult) {
			if (wBreakPoint.isLineBkp()) {
				final CSource wSource = pSources.getSource(wBreakPoint.getId());
				wResult = (wSource != null);
				if (wResult) {
					wSource.addBreakPoint(wBreakPoint.getNumLine());
				}
			}
		}
		return wResult;
	}

	public void doActionFind() {

		final CSource wSource = pSources.getTopSource();
		if (wSource != null) {
			pFindWhat = null;
			if (askFindWhat(wSource.getSelectedText())) {
				wSource.findFirstText(pFindWhat);
			}
		}
	}

	public void doActionFindNext() {

		final CSource wSource = pSources.getTopSource();
		if (wSource != null) {
			if (askFindWhat(null)) {
				wSource.findText(pFindWhat);
			}
		}
	}

	/**
	 * The dialog is preloaded with the top source's selected line, and the chosen line is
	 * selected; exceptions are traced and swallowed.
	 */
	public void doActionGotoLine() {
		try {
			final CSource wSource = pSources.getTopSource();
			if (wSource != null) {
				final int wLine = wSource.getSelectedLine();

				pDialogGetLine.setLine(wLine);
				pDialogGetLine.setLocationRelativeTo(pMainFrame);
				pDialogGetLine.pack();
				pDialogGetLine.setVisible(true);
				if (pDialogGetLine.isOk()) {
					wSource.selectLine(pDialogGetLine.getLine());
				}
			}
		} catch (final Exception e) {
			pTracer.trace(this, "doActionGotoLine", e);
		}
	}

	/**
	 * A new dialog is built on each call from the current locale, program id and program infos.
	 */
	public void doActionProgramInfos() {

		final CDialogInfos wDialog = new CDialogInfos(pResources.getCurrentLocale(), getProgramId(), getProgramInfos());
		wDialog.pack();
		wDialog.setLocationRelativeTo(pMainFrame);
		wDialog.setVisible(true);
	}

	/**
	 * Mirror of doActionAddBreakP: the breakpoint comes out of the list, and for a line breakpoint
	 * its mark is cleared in the open source with that id.
	 */
	boolean doActionRemoveBreakP(final String aSourceId, final int aNumLine) throws Exception {

		final CBreakPoint wBreakPoint = pBreakPoints.removeBreakPoint(aSourceId, aNumLine);
		boolean wResult = (wBreakPoint != null);
		if (wResult) {
			if (wBreakPoint.isLineBkp()) {
				final CSource wSource = pSources.getSource(wBreakPoint.getId());
				wResult = (wSource != null);
				if (wResult) {
					wSource.removeBreakPoint(wBreakPoint.getNumLine());
				}
			}
		}
		return wResult;
	}

	/**
	 * The simulation client gets its own trace channel before it is shown.
	 */
	public void doActionSimu() {

		clientTracerOpen();
		pClient.setVisible(true);
	}

	/**
	 * With tracing on, the client gets a dedicated "SIMU" channel at level 9; clientTracerClose
	 * gives it back the main tracer and destroys that channel, so the two calls go in pairs.
	 */
	void clientTracerOpen() {
		if (pTraceOn) {
			pTraceClientChanel = pTraceCli.newChanel(true, "SIMU", 9);
			pClient.setTracer(pTraceClientChanel);
		}
	}

	void clientTracerClose() {
		if (pTraceOn) {
			pClient.setTracer(pTracer);
			pTraceCli.destroyChanel(pTraceClientChanel);
			pTraceClientChanel = null;
		}
	}

	public void doCmdeAddBKP(final String aId, final int aNumLine) throws Exception {
		doActionAddBreakP(aId, aNumLine);
	}

	public void doCmdeAddSource(final String aTitle, final String aBuffer) {
		pSources.addSource(aTitle, aBuffer);
	}

	public void doCmdeAddVar(final String aId) {
		pVariables.addVariable(aId, "???");
	}

	public void doCmdeClean() {
		cleanup();
		getMainFrame().enableUI(true);
	}

	public void doCmdeClose() {
		cleanup();
		getMainFrame().enableUI(true);
		getMainFrame().setConnectionState("Closed");
		getMainFrame().setInfos(EMPTY);
	}

	/**
	 * The second parameter carries the message kind: INFO and WARNING map to the matching dialog
	 * types and any other value shows as an error. aId is used as the dialog title.
	 */
	public void doCmdeMessage(final String aId,	
							final int aNumLine,
							final String aMessage) {
		
		int aMessageTyp;
		switch (aNumLine) {
			case CCmde.MESSAGE_INFO:
				aMessageTyp = JOptionPane.INFORMATION_MESSAGE;
				break;
			case CCmde.MESSAGE_WARNING:
				aMessageTyp = JOptionPane.WARNING_MESSAGE;
				break;
			default:
				aMessageTyp = JOptionPane.ERROR_MESSAGE;
		}
		JOptionPane.showMessageDialog(pMainFrame, aMessage, aId, aMessageTyp);
	}

	/**
	 * The frame's info line is refreshed from the top source only when setNextLine returns true.
	 */
	public void doCmdeNextLine(final String aSourceId, final int aNumLine) throws Exception {
		if (pSources.setNextLine(aSourceId, aNumLine)) {
			final CSource wSource = pSources.getTopSource();
			if (wSource != null) {
				getMainFrame().setInfos(wSource.getTrtNameAndFolder());
			}
		}
	}

	/**
	 * Previous program state is cleared before the new id and infos are stored, so no breakpoints
	 * or sources from the last program remain.
	 */
	public void doCmdeOpen(final String aProgramId, final String aProgramInfos) {
		cleanup();

		pProgramId = aProgramId;
		pProgramInfos = aProgramInfos;

		getMainFrame().toFront();
		getMainFrame().setConnectionState("Opened");
		getMainFrame().setInfos(pProgramId);
		getMainFrame().enableUI(true);
	}

	public void doCmdeRemoveBkp(final String aId, final int aNumine) throws Exception {
		doActionRemoveBreakP(aId, aNumine);
	}

	public void doCmdeRemoveBKP(final String aId, final int aNumLine) throws Exception {
		doActionRemoveBreakP(aId, aNumLine);

	}

	public void doCmdeRemoveSource(final String aTitle) {
		pSources.removeSource(aTitle);
	}

	public void doCmdeRemoveVar(final String aId) {
		pVariables.removeVariable(aId);
	}

	public void doCmdeStateShow() {
		final CDialogState wDialog = new CDialogState(pResources.getCurrentLocale(), getStateText());
		wDialog.pack();
		wDialog.setLocationRelativeTo(pMainFrame);
		wDialog.setVisible(true);
	}

	/**
	 * Each state value is traced at level 9 and stored in pStates, which getStateText later
	 * renders for doCmdeStateShow.
	 */
	public void doCmdeStateVal(final String aId, final int aNum, final String aValue) {
		final StringBuilder wSB = new StringBuilder(64).append(".doCmdeState\t");
		CStringFacilities.addInStringDescr(wSB, aId, aValue);

		pTracer.trace(this, 9, wSB);
		pStates.addSate(aId, aNum, aValue);
	}

	public void doCmdeUser() {

		getMainFrame().toFront();
		getMainFrame().enableUI(true);
	}

	public void doCmdeVarValue(final String aVarId, final String aValue) {
		pVariables.setVarValue(aVarId, aValue);
	}

	/**
	 * The history dialog gets the frame bounds narrowed by a quarter of the width on each side and
	 * by 30 pixels at top and bottom; for an 800x600 frame at (0,0), grow(-200,-30) gives x 200, y
	 * 30, width 400, height 540.
	 */
	void doHistory() {
		final String wTitle = CStringFacilities.sprintf(pResources.getTitle("history"), pResources.getTitle("main"));

		Rectangle wRect = pMainFrame.getBounds();
		final int wGrowH = (pMainFrame.getWidth() / 4) * -1;
		wRect.grow(wGrowH, -30);
		CDialogHistory.show(pMainFrame, wRect, pResources.getCurrentLocale(), wTitle, new CAppDebuggerHistory(this));

	}

	/**
	 * Splash callback: once the splash ends, the main frame is made visible.
	 */
	@Override
	public void doWhenSpashEnded() {
		getMainFrame().setVisible(true);
	}

	/**
	 * When connected, a run command is sent before the server stops; then the local state and
	 * tracing are cleared and the process exits with status 0, so this never returns.
	 */
	void end() {
		if (pServer.hasConn()) {
			actionPerformed_Run();
		}

		pServer.end();
		cleanup();
		closeTrace();
		System.exit(0);
	}

	public CBreakPoints getBreakPoints() {
		return pBreakPoints;
	}

	/**
	 * Returns the stored duration only while the timer is off, and -1.0 while it is on.
	 */
	public double getDuration() {
		if ( !pTimerOn) {
			return pTimer;
		} else {
			return -1.0;
		}
	}

	/**
	 * Falls back to a fixed text when CHistory reports no history XML.
	 */
	public String getHistory() {
		final CHistory wHstory = new CHistory(this);
		String wHistorytText;
		if (wHstory.hasHistoryXml()) {
			wHistorytText = wHstory.getText();
		} else {
			wHistorytText = "can't Load history";
		}
		return wHistorytText;
	}

	public CMainFrame getMainFrame() {
		return pMainFrame;
	}

	public String getProgramId() {
		return pProgramId;
	}

	public String getProgramInfos() {
		return pProgramInfos;
	}

	public CSources getSources() {
		return pSources;
	}

	public String getStateText() {
		return pStates.toStringDescr();
	}

	public CVariables getVariables() {
		return pVariables;
	}

	/**
	 * The order matters: initTrace runs first because pTracer is handed by value to CServer and
	 * CDialogGetBkp, and initWithSimu traces its result. The frame is built before the lists that
	 * take its components, and start runs only after every model object and dialog exists.
	 */
	private void init(final String[] aArgs) throws Exception {
		String wLang;

		wLang = aArgs[0];

		initTrace(aArgs);
		initWithSimu();

		pResources = new CAppDebuggerResources(wLang);
		pMainFrame = new CMainFrame(this, pResources);
		pCmdeLauncher = new CCmdeLauncher(this);
		pServer = new CServer(pTracer, pCmdeLauncher);
		pClient = new CClient(this);
		pSources = new CSources(this, pMainFrame.getTabbedPane());
		pVariables = new CVariables(this, pMainFrame.getListVariables());
		pBreakPoints = new CBreakPoints(this, pMainFrame.getListBreakPoints());
		pStates = new CStates();
		pDialogGetBkp = new CDialogGetBkp(pMainFrame, pTracer);
		pDialogGetContext = new CDialogGetContext(pMainFrame);
		pDialogGetFind = new CDialogGetFind(pMainFrame);
		pDialogGetLine = new CDialogGetLine(pMainFrame);
		pDialogGetVar = new CDialogGetVar(pMainFrame);
		pDialogGetSource = new CDialogGetSource(pMainFrame);

		start();
		// Validating CMainFrame components so that it is sized to fit them
		final boolean packFrame = true;
		if (packFrame) {
			pMainFrame.pack();
		} else {
			pMainFrame.validate();
		}
		// Centering CMainFrame on the screen
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final Dimension pMainFrameSize = pMainFrame.getSize();
		if (pMainFrameSize.height > screenSize.height) {
			pMainFrameSize.height = screenSize.height;
		}
		if (pMainFrameSize.width > screenSize.width) {
			pMainFrameSize.width = screenSize.width;
		}
		pMainFrame.setLocation((screenSize.width - pMainFrameSize.width) / 2, (screenSize.height - pMainFrameSize.height) / 2);
		pMainFrame.setVisible(true);
		// The argument dialog appears only with tracing on.
		if (pTraceOn) {
			showArgs(aArgs);
		}
		// Set last, so the splash sees readiness only after the frame is visible.
		setSpashWaiterReady();
	}

	/**
	 * The trace switch is matched ignoring case, so "TraceOn" also enables it. A port or level
	 * that fails to parse falls back to 1515 or 9; for example "abc" as port gives 1515. The main
	 * channel then becomes pTracer.
	 */
	private void initTrace(final String[] aArgs) throws Exception {

		// aArgs[1] "trace=on" or "traceon" : trace on, anything else : trace off
		pTraceOn = aArgs[1].equalsIgnoreCase("trace=on")
				|| aArgs[1].equalsIgnoreCase("traceon");

		// aArgs[2] TRACE SERVER HOST NAME   : localhost
		// aArgs[3] TRACE SERVER PORT        : 1515
		// aArgs[4] TRACE LEVEL              : 9
		if (pTraceOn) {
			pTraceHost = aArgs[2];

			try {

				pTracePort = Integer.parseInt(aArgs[3]);
			} catch (final Exception e) {
				pTracePort = 1515;
			}
			try {

				pTraceLevel = Integer.parseInt(aArgs[4]);
			} catch (final Exception e) {
				pTraceLevel = 9;
			}

			pTraceCli = new CTraceCli(CANAL_NAME, true, pTraceHost, pTracePort);
			pCanal = pTraceCli.newChanel(CANAL_NAME, pTraceLevel);
			pTracer = pCanal;
		}
	}

	/**
	 * Destroys all channels and restores the null tracer, so later trace calls still have a
	 * target.
	 */
	void closeTrace() {
		if (pTraceOn) {
			pCanal = null;
			pTraceCli.destroyAllChanels();
			pTraceCli = null;
			pTracer = CTracerNull.getInstance();

		}
	}

	ITracer getTracer() {
		return pTracer;
	}

	private File pFileSimuSrcsDir = null;
	private boolean pWithSimu = false;

	final static String SUBDIR_WEB = "WebContent";
	final static String SUBDIR_FILES = "files";
	final static String LIB_METHOD_IWS = "initWithSimu";
	final static String LIB_WS = "WithSimu";
	final static String LIB_FSSD = "FileSimuSrcsDir";

	/**
	 * Simulation is enabled only when a sources directory is found and passes
	 * validFileSimuSrcsDir.
	 */
	private void initWithSimu() {

		pFileSimuSrcsDir = validFileSimuSrcsDir(getSimuSrcsDir());

		pWithSimu = (pFileSimuSrcsDir != null);

		traceInitWithSimu();
	}

	File getFileSumuSrcsDir() {
		return pFileSimuSrcsDir;
	}

	/**
	 * The buffer is taken with popTraceBuffer and handed back with pushTraceBuffer after the trace
	 * call; "N/a" stands in when no directory was found.
	 */
	private void traceInitWithSimu() {

		final CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_IWS);
		wTB.appendDescr(LIB_WS, pWithSimu);
		wTB.appendDescr(LIB_FSSD, new String[]{
			(pFileSimuSrcsDir != null) ? pFileSimuSrcsDir.getAbsolutePath() : "N/a"
		});
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * The loop checks file numbers wI + 1, from 2 to 10, so ZTEST2.TRT through ZTEST10.TRT must
	 * all exist; the first missing one yields null. A null directory always yields null, since
	 * wResult starts as the argument.
	 */
	private File validFileSimuSrcsDir(final File aFileSimuSrcsDir) {
		final int wMax = 10;
		File wResult = aFileSimuSrcsDir;
		for (int wI = 1; wI < wMax; wI++) {
			final String wSrcFileName = CStringFacilities.sprintf(SRC_FILENAME, String.valueOf(wI + 1));
			final File wSrcFile = new File(aFileSimuSrcsDir, wSrcFileName);

			if ( !wSrcFile.exists()) {
				wResult = null;
				break;
			}
		}
		return wResult;
	}

	/**
	 * Starts at the working directory, steps into WebContent if present, then requires a files
	 * entry there; for example, with /app as the working directory, /app/WebContent/files or,
	 * without WebContent, /app/files is returned, and otherwise null. exists() does not check that
	 * the entries are directories.
	 */
	private File getSimuSrcsDir() {

		final String wPathRootDir = System.getProperty("user.dir");
		File wFileDir = new File(wPathRootDir);
		if (isSubDirWebExists(wFileDir)) {
			wFileDir = new File(wPathRootDir, SUBDIR_WEB);
		}
		if (isSubDirFilesExists(wFileDir)) {
			wFileDir = new File(wFileDir, SUBDIR_FILES);
			return wFileDir;
		}
		return null;

	}

	private boolean isSubDirWebExists(final File aFileRootDir) {
		return isSubDirExists(aFileRootDir, SUBDIR_WEB);
	}

	private boolean isSubDirFilesExists(final File aFileRootDir) {
		return isSubDirExists(aFileRootDir, SUBDIR_FILES);
	}

	private boolean isSubDirExists(final File aFileRootDir, final String aSubDirName) {
		return new File(aFileRootDir, aSubDirName).exists();
	}

	public boolean isConnected() {
		return pServer.hasConn();
	}

	@Override
	public boolean isSpashWaiterReady() {
		return pSpashWaiterReady;
	}

	boolean isWithSimu() {
		return pWithSimu;
	}

	/**
	 * The UI is disabled before the serialized command is written to the first connection only; it
	 * is re-enabled by doCmdeClean, doCmdeClose, doCmdeOpen and doCmdeUser. Without a connection
	 * nothing happens.
	 */
	private void sendCmd(final CCmde aCmde) {
		if (pServer.hasConn()) {
			getMainFrame().enableUI(false);
			pServer.getFirstConnInList().writeMess(aCmde.toMessage());
		}
	}

	/**
	 * Line breakpoint commands carry the source id and line number; both senders do nothing while
	 * disconnected.
	 */
	void sendCmdAddBkpPointLine(final String aSourceId, final int aNumLine) {

		if (pServer.hasConn()) {
			sendCmd(new CCmde(CCmde.CMDE_BKP_ADD, aSourceId, aNumLine));
		}
	}

	void sendCmdRemoveBkpPointLine(final String aSourceId, final int aNumLine) {
		if (pServer.hasConn()) {
			sendCmd(new CCmde(CCmde.CMDE_BKP_REMOVE, aSourceId, aNumLine));
		}
	}

	/**
	 * Sets the ready flag under this object's lock.
	 */
	synchronized void setSpashWaiterReady() {
		pSpashWaiterReady = true;
	}

	/**
	 * The resource label is a format filled with all the arguments, including any beyond the
	 * fifth.
	 */
	private void showArgs(final String[] aArgs) {

		final String wFormat = pResources.getLabel("lib.main.args");
		JOptionPane.showMessageDialog(null, CStringFacilities.sprintf(wFormat, aArgs), EMPTY, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The server listens on CServer.DEFAULT_PORT, separate from the trace port read in initTrace.
	 */
	private void start() {
		pServer.start(CServer.DEFAULT_PORT);

	}

}
