/*
 * Carries the per-run state shared by all admin objects: debug, development and end modes, the
 * language resources, the file context, the log and tracer, the lazily built list of managers, the
 * current request, the reply messages and the restorable files. A file context must be set before
 * anything reaches files, the default log folder or the tools folder. close ends the run by
 * closing the restorable files, then the log, then the tracer channels. Until setLang runs, the
 * resources are built with a null language, and the tracer is the null tracer until setTracer.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.adminsrv.resources.CAdminResources;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXLog;
import com.ixvodex.util.IXLog;
import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.util.reply.CReplyMessages;

import java.util.ArrayList;

/**
 * What a run of an admin program works with: its modes, language and resources, its files, its
 * log and tracer, its list of managers, the request being run and the messages of the reply.
 */
public class CAdminContext {

	/** the time a shell or a command may run, in millis */
	private static final long SHELL_TIMEOUT = 120000L;

	private CAdminAbstractRequest pCurrentRequest = null;
	/**
	 * Null until setFileContext is called; getX3WebTools, the folder-less setLog and any file
	 * access depend on it.
	 */
	private CAdminAbstractFileContext pFileContext = null;
	private boolean pIsModeDebug = false;
	private boolean pIsModeDvlp = false;
	private boolean pIsModeEnd = false;
	/**
	 * Built once from pListOfManagerClass on the first call to getListOfManager, then reused.
	 */
	private CAdminAbstractListOfManager pListOfManager = null;
	private final Class<? extends CAdminAbstractListOfManager> pListOfManagerClass;
	private IXLog pLog = null;
	private final CReplyMessages pReplyMsg = new CReplyMessages();
	private CAdminResources pResources = new CAdminResources(null);
	/**
	 * Files registered here are all closed, and the list emptied, by close.
	 */
	private final ArrayList<CRestorableFile> pRestorables = new ArrayList<>();
	/**
	 * Starts as the shared null tracer, so getTrace can be called without a null check unless
	 * setTracer is given null.
	 */
	private ITracer pTracer = CTracerNull.getInstance();

	/** ----
	 * A context without list of managers.
	 */
	public CAdminContext() {
		this(null);
	}

	/** ----
	 * @param aListOfManagerClass the class of the list of managers, built at its first use
	 */
	public CAdminContext(Class<? extends CAdminAbstractListOfManager> aListOfManagerClass) {
		pListOfManagerClass = aListOfManagerClass;
	}

	public void addMsg(CReplyMessage aMessage) {
		pReplyMsg.addMessage(aMessage);
	}

	/** ----
	 * Adds the info message aCode of the resources to the reply.
	 */
	public void addMsgInfo(String aCode, String... aArgs) {
		// The String arguments are passed on as the varargs array itself, so they become the
		// label's arguments one by one.
		pReplyMsg.addMessage(CReplyMessage.TYP_INFO, getResources().getLabel(aCode, (Object[]) aArgs));
	}

	public void addMsgWarning(String aCode, String... aArgs) {
		pReplyMsg.addMessageWarning(getResources().getLabel(aCode, (Object[]) aArgs));
	}

	/** ----
	 * Closes the restorable files, the log and the trace client.
	 */
	public void close() {
		// Each file is closed on its own. A failure is logged when there is a log, and the loop
		// goes on with the next file.
		for (CRestorableFile wFile : pRestorables) {
			try {
				wFile.close();
			} catch (Exception e) {
				if (hasLog()) getLog().logWrite(e);
			}
		}
		pRestorables.clear();
		// Only a CXLog is closed here; a log of another type given through setLog(IXLog, int) is
		// left to its owner.
		if (pLog instanceof CXLog) ((CXLog) pLog).logClose();
		// Only a CTraceCli has channels to destroy; the null tracer needs nothing.
		if (pTracer instanceof CTraceCli) ((CTraceCli) pTracer).destroyAllChanels();
	}

	public CAdminAbstractRequest getCurrentRequest() {
		return pCurrentRequest;
	}

	public CAdminAbstractFileContext getFileContext() {
		return pFileContext;
	}

	/** ----
	 * @return the list of managers, built at the first call
	 */
	public CAdminAbstractListOfManager getListOfManager() throws Exception {
		if (pListOfManager == null) {
			// errPost always throws, so without a class the reflective build below is never
			// reached.
			if (pListOfManagerClass == null) CAdminError.errPost("mgr.nolist");
			// The class needs a public constructor taking a CAdminContext. The list is built with
			// this context and kept for later calls, and reflection failures propagate to the
			// caller.
			pListOfManager = pListOfManagerClass.getConstructor(CAdminContext.class).newInstance(this);
		}
		return pListOfManager;
	}

	public IXLog getLog() {
		return pLog;
	}

	public CReplyMessages getReplyMsg() {
		return pReplyMsg;
	}

	/** @return the messages of the reply, one a line */
	public String getReplyMsgStr() {
		return pReplyMsg.getAllMess();
	}

	public CAdminResources getResources() {
		return pResources;
	}

	public ArrayList<CRestorableFile> getRestorables() {
		return pRestorables;
	}

	public long getShellTimeout() {
		// The same fixed two minutes for every context.
		return SHELL_TIMEOUT;
	}

	public ITracer getTrace() {
		return pTracer;
	}

	/** @return the tools folder of the file context */
	public CXFileDir getX3WebTools() throws Exception {
		// Throws NullPointerException when no file context has been set.
		return getFileContext().getAdxComponantBinDir();
	}

	public boolean hasCurrentRequest() {
		return pCurrentRequest != null;
	}

	public boolean hasLog() {
		return pLog != null;
	}

	public boolean isModeDebug() {
		return pIsModeDebug;
	}

	public boolean isModeDvlp() {
		return pIsModeDvlp;
	}

	public boolean isModeEnd() {
		return pIsModeEnd;
	}

	public void setCurrentRequest(CAdminAbstractRequest aRequest) {
		pCurrentRequest = aRequest;
	}

	public void setFileContext(CAdminAbstractFileContext aFileContext) {
		pFileContext = aFileContext;
	}

	/**
	 * Replaces the resources, so labels built afterwards use aLang; messages already added keep
	 * the text they were built with.
	 */
	public void setLang(String aLang) {
		pResources = new CAdminResources(aLang);
	}

	/** ----
	 * Opens the log "&lt;name of aFileParam&gt;.log" ("adxadmin.log" without file) in aDir, or in
	 * the admin log folder of the file context if aDir is null.
	 *
	 * @param aNbMax the number of log files kept
	 */
	public void setLog(CXFileDir aDir, CXFileText aFileParam, int aNbMax) throws Exception {
		// A folder given by the caller wins; otherwise the file context, which must be set, gives
		// the admin log folder.
		CXFileDir wDir = aDir != null ? aDir : getFileContext().getDirLogAdmin();
		// For example, a parameter file "install.xml" gives the log name "install"; with no file
		// the name is "adxadmin".
		CAdminLog wLog = new CAdminLog(wDir, aFileParam != null ? aFileParam.getNameWithoutExtension() : "adxadmin", aNbMax);
		wLog.logOpen();
		// The log is stored only after logOpen succeeds, so a failed open leaves the previous log
		// in place.
		pLog = wLog;
	}

	/** ----
	 * Sets the log, opened by the caller (or null for none).
	 */
	public void setLog(IXLog aLog, int aNbMax) {
		// Opening stays with the caller; close closes this log only if it is a CXLog.
		pLog = aLog;
	}

	public void setModes(boolean aIsModeDebug, boolean aIsModeDvlp, boolean aIsModeEnd) {
		pIsModeDebug = aIsModeDebug;
		pIsModeDvlp = aIsModeDvlp;
		pIsModeEnd = aIsModeEnd;
	}

	public void setTracer(ITracer aTracer) {
		pTracer = aTracer;
	}
}
