/*
 * Test client that connects to the local debugger server, simulates the debugged side, and logs
 * each sent (=>) and received (<=) command as a line in its frame. Action methods open and close
 * the connection and send made-up sources, breakpoints and variables. Incoming messages go through
 * listenMessage to execMessage, which waits a second in simuWork, updates the local breakpoint and
 * variable tables, and answers with source text, breakpoint echoes, new positions or variable
 * values before calling sendUser. pClientConn is null until doActionOpen and again after
 * doActionClose, and several actions write to it without a check, so they need an open connection
 * first.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.debugger.protocol.CClientConn;
import com.ixvodex.x3.debugger.protocol.CMessage;
import com.ixvodex.x3.debugger.protocol.CServer;
import com.ixvodex.x3.debugger.protocol.IMessageListner;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class CClient extends CClientFrame implements IMessageListner {

	// ---------------------------------------------------------
	private static final long serialVersionUID = -7885475448201270660L;

	/**
	 * Name prefixes that mark the breakpoints and variables made by the test actions; the remove
	 * actions only pick entries starting with them.
	 */
	private static final String PREFIX_BKP_TEST = "BREAK_POINT_TEST_"; //$NON-NLS-1$
	private static final String TRT_SUFFIX = ".TRT"; //$NON-NLS-1$
	private static final String PREFIX_VAR_TEST = "Var_test_"; //$NON-NLS-1$
	private static final String TITLE_SEND_SOURCE = "Send source..."; //$NON-NLS-1$

	// ---------------------------------------------------------
	private CClientConn pClientConn = null;
	/**
	 * Count of test sources sent; doActionAddSrc raises it before building the name and
	 * doActionRemoveSrc lowers it after, so both act on the newest source.
	 */
	private int pNbSource = 0;
	/**
	 * Local variable and breakpoint tables; execMessage and the test actions fill them, and
	 * sendVars sends every stored variable.
	 */
	private Hashtable<String, CVar> pVars = new Hashtable<String, CVar>();
	private Hashtable<String, CBkp> pBPs = new Hashtable<String, CBkp>();

	// ---------------------------------------------------------
	static final String LIB_METHOD_AO = "doActionOpen"; //$NON-NLS-1$
	static final String LIB_METHOD_AC = "doActionClose"; //$NON-NLS-1$
	static final String LIB_METHOD_ACL = "doActionClean"; //$NON-NLS-1$
	static final String LIB_METHOD_RS = "readSource"; //$NON-NLS-1$
	static final String LIB_FILE = "File"; //$NON-NLS-1$

	// ---------------------------------------------------------
	static final String LIB_METHOD_LM = "listenMessage"; //$NON-NLS-1$
	static final String LIB_METHOD_SU = "sendUser"; //$NON-NLS-1$

	// ---------------------------------------------------------
	/** Constructeur */
	public CClient(CAppDebugger aAppDebugger) {
		super(aAppDebugger);
		// Passes itself to the frame as its action listener.
		super.setActionListner(this);
	}

	// ---------------------------------------------------------
	public void actionSrcLine(String aTitle, int aNumLine) {
		// Sends a CMDE_SOURCE_SETL command with the title and line, and does nothing while there
		// is no connection.
		if (pClientConn != null) {
			StringBuilder wSB = new StringBuilder(128).append(".actionSrcLine\t"); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSB, "Id", aTitle); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSB, "Line", aNumLine); //$NON-NLS-1$
			pTracer.trace(this, 9, wSB.toString());

			CCmde wCmde = new CCmde(CCmde.CMDE_SOURCE_SETL, aTitle, aNumLine);
			pClientConn.writeMess(wCmde.toMessage());
			addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
		}
	}

	private String buildTestFileName(int aNum) {
		// Test number 3 gives the file name ZTEST3.TRT, which is read from the sources directory.
		return new StringBuilder(32).append("ZTEST").append(aNum).append(TRT_SUFFIX).toString(); //$NON-NLS-1$
	}

	private String buildTestTitle(int aNum) {
		// Test number 3 gives the title @GX3APP.TRT/ZTEST3$adx, the same form sendBkpAdd builds
		// for plain line breakpoints.
		return new StringBuilder(32).append("@GX3APP").append(TRT_SUFFIX).append("/ZTEST").append(aNum)
				.append("$adx").toString(); //$NON-NLS-1$
	}

	// ---------------------------------------------------------
	public void doActionAddBkp() {
		// With two breakpoints stored, the name is BREAK_POINT_TEST_3.TRT, and its length, 22, is
		// the second CBkp argument, sent later as the line.
		String wBkpName = PREFIX_BKP_TEST + (pBPs.size() + 1) + TRT_SUFFIX;
		CBkp wBkp = new CBkp(wBkpName, wBkpName.length());
		StringBuilder wSB = new StringBuilder(128).append(".actionAddBkp\t"); //$NON-NLS-1$
		wSB.append(wBkp.toStringDescr());
		pTracer.trace(this, 9, wSB.toString());

		pBPs.put(wBkpName, wBkp);

		CCmde wCmde = new CCmde(CCmde.CMDE_BKP_CLIENT_ADD, wBkp.getId(), wBkp.getLine());
		pClientConn.writeMess(wCmde.toMessage());
		addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
	}

	public void doActionAddSrc() {
		// Without a connection nothing is sent and the count stays unchanged.
		if (pClientConn != null) {
			pNbSource++;
			sendSrc(buildTestTitle(pNbSource), buildTestFileName(pNbSource));
		}
	}

	// ---------------------------------------------------------
	public void doActionAddVar() {
		// The name is the prefix plus size + 1, e.g. Var_test_1 for an empty table; the value is
		// the current time in milliseconds, and after the ADD command every stored variable is
		// sent again.
		String wVarName = PREFIX_VAR_TEST + (pVars.size() + 1);
		StringBuilder wSB = new StringBuilder(128).append(".actionAddVar\t"); //$NON-NLS-1$
		CStringFacilities.addInStringDescr(wSB, "VarName", wVarName); //$NON-NLS-1$
		pTracer.trace(this, 9, wSB.toString());

		pVars.put(wVarName, new CVar(wVarName, String.valueOf(System.currentTimeMillis())));

		CCmde wCmde = new CCmde(CCmde.CMDE_VAR_CLIENT_ADD, wVarName);
		pClientConn.writeMess(wCmde.toMessage());
		addLine("=>" + wCmde.toStringDescr());//$NON-NLS-1$

		sendVars();
	}

	public void doActionAskstate() {
		// Sends three CMDE_STATE_VAL entries indexed 0 to 2 under the name dbgstr, then
		// CMDE_STATE_SHOW, logging each before writing it.
		CCmde wCmde = new CCmde(CCmde.CMDE_STATE_VAL, "dbgstr", 0, " [L] [L:LDB] [S] [F] "); //$NON-NLS-1$//$NON-NLS-2$
		addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
		pClientConn.writeMess(wCmde.toMessage());

		wCmde = new CCmde(CCmde.CMDE_STATE_VAL, "dbgstr", 1, "SOH4"); //$NON-NLS-1$ //$NON-NLS-2$
		addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
		pClientConn.writeMess(wCmde.toMessage());

		wCmde = new CCmde(CCmde.CMDE_STATE_VAL, "dbgstr", 2, "XYZ"); //$NON-NLS-1$ //$NON-NLS-2$
		addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
		pClientConn.writeMess(wCmde.toMessage());

		wCmde = new CCmde(CCmde.CMDE_STATE_SHOW);
		addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
		pClientConn.writeMess(wCmde.toMessage());
	}

	/** envoie l'ordre CLEAN au simulator */
	public void doActionClean() {
		traceActionClean();
		try {
			// With no connection the thrown exception is caught and only traced, so nothing is
			// sent.
			if (pClientConn == null) {
				throw new Exception("no opened ClientConn"); //$NON-NLS-1$
			}

			CCmde wCmde = new CCmde(CCmde.CMDE_CLEAN);
			pClientConn.writeMess(wCmde.toMessage());
			addLine("run => CLEAN");//$NON-NLS-1$
		} catch (Exception e) {
			pTracer.trace(this, "doActionClean", e); //$NON-NLS-1$
		}
	}

	// ---------------------------------------------------------
	/** ferme le socket vers le simulator */
	public void doActionCloseFromUi() {
		// Passes false as aFromCmde; execMessage passes true when a RUN command arrives.
		doActionClose(false);
	}

	/** ferme la connexion debug au simulator */
	public void doActionClose(boolean aFromCmde) {
		traceActionClose();
		try {
			if (pClientConn == null) {
				throw new Exception("no opened ClientConn"); //$NON-NLS-1$
			}

			// The CLOSE command is written before end is called on the connection.
			CCmde wCmde = new CCmde(CCmde.CMDE_CLOSE, "simulator.exe"); //$NON-NLS-1$
			pClientConn.writeMess(wCmde.toMessage());
			addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
			pClientConn.end(aFromCmde);
			addLine("CLOSE");//$NON-NLS-1$
		} catch (Exception e) {
			pTracer.trace(this, "doActionClose", e); //$NON-NLS-1$
		}
		// Cleared after the try even when closing failed, so the next doActionOpen builds a new
		// connection.
		pClientConn = null;
	}

	/** ouvre la connexion debug au simulator */
	public void doActionOpen() {
		traceActionOpen();
		try {
			// A second open is refused and traced, and the existing connection is kept. One that
			// failed to open is replaced.
			if (pClientConn != null && pClientConn.isOpened()) {
				throw new Exception("ClientConn already opened"); //$NON-NLS-1$
			}

			// The listener is registered before open, and the OPEN command with its option string
			// is sent only once the connection has opened without error.
			pClientConn = new CClientConn(pTracer, "localhost", CServer.DEFAULT_PORT);//$NON-NLS-1$
			pClientConn.addMessageListener(this);
			pClientConn.open();
			addLine("OPEN");//$NON-NLS-1$

			CCmde wCmde = new CCmde(CCmde.CMDE_OPEN, "simulator.exe", 999, "ADAPI:SIM:debug.on=on;");//$NON-NLS-1$ //$NON-NLS-2$
			pClientConn.writeMess(wCmde.toMessage());
			addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
		} catch (Exception e) {
			pTracer.trace(this, "doActionOpen", e); //$NON-NLS-1$
		}
	}

	public void doActionRemoveBkp() {
		CBkp wRemovedBkp = null;
		boolean wFound = false;
		// Takes the first entry the hashtable enumeration yields whose id starts with the test
		// prefix; which one that is follows hash order, not insertion order.
		if (pBPs.size() > 0) {
			Enumeration<CBkp> wElems = pBPs.elements();
			while (wElems.hasMoreElements()) {
				wRemovedBkp = wElems.nextElement();
				if (wRemovedBkp.getId().startsWith(PREFIX_BKP_TEST)) {
					wFound = true;
					break;
				}
			}
		}

		// wFound keeps the last enumerated entry from being used when none matched.
		if (!wFound) {
			addLine("=>no " + PREFIX_BKP_TEST + "x available");
		} else {
			StringBuilder wSB = new StringBuilder(128).append(".actionRemoveBkp\t"); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSB, "BkpName", wRemovedBkp.getId()); //$NON-NLS-1$
			pTracer.trace(this, 9, wSB.toString());

			pBPs.remove(wRemovedBkp.getId());

			CCmde wCmde = new CCmde(CCmde.CMDE_BKP_CLIENT_REMOVE, wRemovedBkp.getId(), wRemovedBkp.getLine());
			pClientConn.writeMess(wCmde.toMessage());
			addLine("=>" + wCmde.toStringDescr());
		}
	}

	public void doActionRemoveSrc() {
		if (pClientConn != null) {
			// The title is built from the current count before it is lowered; called at count 0,
			// it sends ZTEST0 and leaves the count at -1.
			String wTitle = buildTestTitle(pNbSource);
			pNbSource--;
			StringBuilder wSB = new StringBuilder(128).append(".actionRemoveSrc\t"); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSB, "Title", wTitle); //$NON-NLS-1$
			pTracer.trace(this, 9, wSB.toString());

			CCmde wCmde = new CCmde(CCmde.CMDE_SOURCE_REMOVE, wTitle);
			pClientConn.writeMess(wCmde.toMessage());
			addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
		}
	}

	// ---------------------------------------------------------
	public void doActionRemoveVar() {
		CVar wRemovedVar = null;
		boolean wFound = false;
		// Same search as doActionRemoveBkp, over the variable table.
		if (pVars.size() > 0) {
			Enumeration<CVar> wElems = pVars.elements();
			while (wElems.hasMoreElements()) {
				wRemovedVar = wElems.nextElement();
				if (wRemovedVar.getId().startsWith(PREFIX_VAR_TEST)) {
					wFound = true;
					break;
				}
			}
		}

		if (!wFound) {
			addLine("=>no " + PREFIX_VAR_TEST + "x available");
		} else {
			StringBuilder wSB = new StringBuilder(128).append(".actionRemoveVar\t"); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSB, "VarName", wRemovedVar.getId()); //$NON-NLS-1$
			pTracer.trace(this, 9, wSB);

			pVars.remove(wRemovedVar.getId());

			CCmde wCmde = new CCmde(CCmde.CMDE_VAR_CLIENT_REMOVE, wRemovedVar.getId());
			pClientConn.writeMess(wCmde.toMessage());
			addLine("=>" + wCmde.toStringDescr());
		}
	}

	// ---------------------------------------------------------
	public void doActionSrcLine() {
		actionSrcLine(buildTestTitle(pNbSource), 10);
	}

	// ---------------------------------------------------------
	public void listenMessage(CMessage aMessage) {
		// Catches every Throwable, Errors included, so a failing message is traced instead of
		// propagating out of the listener.
		try {
			execMessage(aMessage);
		} catch (final Throwable e) {
			pTracer.trace(this, "listenMessage", e); //$NON-NLS-1$
		}
	}

	// ---------------------------------------------------------
	public void execMessage(CMessage aMessage) {
		CCmde wCmde = new CCmde(pTracer, aMessage);
		addLine("<=" + wCmde.toStringDescr()); //$NON-NLS-1$

		// Holds this call for up to a second before acting on the command.
		simuWork();

		CBkp wBkp;
		switch (wCmde.getOrder()) {
			// A source request sends the file named by the id plus .TRT.
			case CCmde.CMDE_SOURCE_OPEN :
				sendSrc(wCmde.getId());
				break;

			case CCmde.CMDE_BKP_ADD :
				// The breakpoint is stored under getKey and echoed back, with sendBkpAdd
				// qualifying plain line ids.
				wBkp = new CBkp(wCmde.getId(), wCmde.getNumLine());
				pBPs.put(wBkp.getKey(), wBkp);
				sendBkpAdd(wBkp);
				break;

			case CCmde.CMDE_BKP_REMOVE :
				wBkp = new CBkp(wCmde.getId(), wCmde.getNumLine());
				pBPs.remove(wBkp.getKey());
				sendBkpRemove(wBkp);
				break;

			case CCmde.CMDE_VAR_ADD :
				pVars.put(wCmde.getId(), new CVar(wCmde.getId(), String.valueOf(System.currentTimeMillis())));
				break;

			case CCmde.CMDE_VAR_REMOVE :
				pVars.remove(wCmde.getId());
				break;

			case CCmde.CMDE_SOURCE_STEP_IN :
				actionSrcLine(wCmde.getId(), wCmde.getNumLine() + 1);
				sendVars();
				break;

			case CCmde.CMDE_SOURCE_STEP_OVER :
				actionSrcLine(wCmde.getId(), wCmde.getNumLine() + 2);
				sendVars();
				break;

			case CCmde.CMDE_SOURCE_STEP_OUT :
				actionSrcLine(wCmde.getId(), wCmde.getNumLine() + 3);
				sendVars();
				break;

			case CCmde.CMDE_SOURCE_NEXTBKP :
				actionSrcLine(wCmde.getId(), wCmde.getNumLine() + 10);
				sendVars();
				break;

			case CCmde.CMDE_SOURCE_RUN :
				// RUN closes the connection with aFromCmde true, so the sendUser that follows
				// finds no open connection and sends nothing.
				doActionClose(true);
				break;

			case CCmde.CMDE_STATE_ASK :
				doActionAskstate();
				break;

		}
		// Runs after every order, including those the switch ignores.
		sendUser();
	}

	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private String readSource(String aFileName) throws Exception {
		// The file is resolved inside the simulator sources directory, and any name whose
		// canonical path leaves it, such as ../x.TRT, throws.
		final File wFileSrc = new File(pAppDebugger.getFileSumuSrcsDir(), aFileName);
		final File wBaseDir = new File(pAppDebugger.getFileSumuSrcsDir(), ".");
		String wBasePath = wBaseDir.getCanonicalPath();
		if (!wBasePath.endsWith(File.separator)) {
			// The trailing separator keeps a sibling directory such as srcs2 from passing the
			// prefix test for srcs.
			wBasePath = wBasePath + File.separator;
		}
		if (!wFileSrc.getCanonicalPath().startsWith(wBasePath)) {
			throw new Exception("source file outside of the sources directory: " + aFileName); //$NON-NLS-1$
		}
		traceReadSource(wFileSrc);
		return CFileFacilities.getFileDataString(wFileSrc.getAbsolutePath());
	}

	private void sendBkpAdd(CBkp aBkp) {
		String wId = aBkp.getId();
		// Only line breakpoints without the prefix are rewritten: id ABC becomes
		// @GX3APP.TRT/ABC$adx, and the +> mark tells these echoes apart in the log.
		if (aBkp.isLineBkp() && !wId.startsWith("@GX3APP")) {
			wId = "@GX3APP".concat(TRT_SUFFIX).concat("/").concat(wId).concat("$adx");
		}
		CCmde wCmde = new CCmde(CCmde.CMDE_BKP_CLIENT_ADD, wId, aBkp.getLine());
		pClientConn.writeMess(wCmde.toMessage());
		addLine("+>" + wCmde.toStringDescr()); //$NON-NLS-1$
	}

	private void sendBkpRemove(CBkp aBkp) {
		CCmde wCmde = new CCmde(CCmde.CMDE_BKP_CLIENT_REMOVE, aBkp.getId(), aBkp.getLine());
		pClientConn.writeMess(wCmde.toMessage());
		addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
	}

	// ---------------------------------------------------------
	private void sendSrc(String aTitle) {
		// Title ZTEST1 reads ZTEST1.TRT.
		sendSrc(aTitle, aTitle.concat(TRT_SUFFIX));
	}

	private void sendSrc(String aTitle, String aFileName) {
		// Any failure, including a path outside the sources directory, is sent to the other side
		// as an error message titled Send source... in place of the source.
		try {
			String wBuffer = readSource(aFileName);
			StringBuilder wSB = new StringBuilder(128).append(".sendSrc\t"); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSB, "FileName", aFileName); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSB, "size", wBuffer.length()); //$NON-NLS-1$
			pTracer.trace(this, 9, wSB.toString());

			CCmde wCmde = new CCmde(CCmde.CMDE_SOURCE_ADD, aTitle, wBuffer);
			pClientConn.writeMess(wCmde.toMessage());
			addLine("=>" + wCmde.toStringDescrMini()); //$NON-NLS-1$
		} catch (Exception e) {
			// il faut notifier le simulateur...
			CCmde wCmde = new CCmde(CCmde.CMDE_MESSAGE, TITLE_SEND_SOURCE, CCmde.MESSAGE_ERR, CException
					.eInString(e));
			pClientConn.writeMess(wCmde.toMessage());
			addLine("=>" + wCmde.toStringDescrMini()); //$NON-NLS-1$
		}
	}

	// ---------------------------------------------------------
	private boolean isClientConnAvalaible() {
		return pClientConn != null && pClientConn.isOpened();
	}

	private void sendUser() {
		// CMDE_USER is sent only when a connection exists and reports itself open; the decision is
		// traced either way.
		boolean wCanSend = isClientConnAvalaible();
		traceSendUser(wCanSend);
		if (wCanSend) {
			CCmde wCmde = new CCmde(CCmde.CMDE_USER);
			addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
			pClientConn.writeMess(wCmde.toMessage());
		}
	}

	// ---------------------------------------------------------
	private void traceSendUser(boolean aCanSend) {
		// Traced under the open-action label, e.g. CanSendtrue].
		traceInfo(LIB_METHOD_AO, "CanSend" + aCanSend + ']');//$NON-NLS-1$
	}

	// ---------------------------------------------------------
	private void sendVars() {
		// One VAR_VALUE command per stored variable, in hashtable order; this needs a connection.
		Enumeration<CVar> wElems = pVars.elements();
		while (wElems.hasMoreElements()) {
			CVar wVar = wElems.nextElement();
			CCmde wCmde = new CCmde(CCmde.CMDE_VAR_VALUE, wVar.getId(), wVar.getValue());
			addLine("=>" + wCmde.toStringDescr()); //$NON-NLS-1$
			pClientConn.writeMess(wCmde.toMessage());
		}
	}

	// ---------------------------------------------------------
	private synchronized void simuWork() {
		try {
			// Synchronized because wait needs this object's monitor; it returns after about 1000
			// ms, and an interruption is logged as a ## line.
			wait(1000);
		} catch (Exception e) {
			addLine("##" + e.toString()); //$NON-NLS-1$
		}

	}

	// ---------------------------------------------------------
	private void traceActionClean() {
		traceInfo(LIB_METHOD_ACL, null);
	}

	// ---------------------------------------------------------
	private void traceActionClose() {
		traceInfo(LIB_METHOD_AC, null);
	}

	// ---------------------------------------------------------
	private void traceActionOpen() {
		traceInfo(LIB_METHOD_AO, null);
	}

	private void traceReadSource(File aFile) {
		// The trace buffer taken from the tracer is pushed back after use, pairing each pop with a
		// push.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_RS);
		wTB.appendDescr(LIB_FILE, aFile.getAbsolutePath());
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
	// ---------------------------------------------------------
} // fin de com.ixvodex.x3.debugger.CClient
