/*
 * Servlet that takes print orders, either as an XML POST body or as a REQUEST query parameter,
 * runs each one against a list of report servers and writes the reply bytes back. doRequest parses
 * a CPrintRequest and finds or creates a CPrintSession, keyed by report id, in a table stored in
 * the HTTP session. It then passes the order to doPrintRequest, which dispatches to one handler
 * per order code, and finally records the last order and drops the print session on logoff. The
 * handlers share pServers, which getServer extends lazily the first time a server id is used, and
 * the pDefaultServers cache. init must run before any request, because pServerPoolConfig supplies
 * offsets, spool settings and the program root.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3.report.CReportJob;
import com.ixvodex.x3.report.CReportState;
import com.ixvodex.x3.report.CServer;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CServletXmlSvc;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3ImpServer;
import com.ixvodex.x3web.world.CX3World;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CServerRequestSvc extends CServletXmlSvc {
	/**
	 * Labels used only in the trace output of doPrintRequestGetResult.
	 */
	static final String LIB_METHOD_GETRESULT= "doP...GetResult";
	static final String LIB_PRINTREQUEST= "PrintRequest";
	static final String LIB_REPORTSTATE= "ReportState";
	/**
	 * Message of the CPrintException that getDefaultServerId throws when no server id can be
	 * resolved for an application id.
	 */
	static final String MESS_UNABLE=  "unable to find default server of the Ixvodex application";

	/**
	 * Session attribute holding a Hashtable from report id to CPrintSession. createPrintSession
	 * creates it, existPrintSession and getPrintSession read it, and killPrintSession removes
	 * entries from it.
	 */
	private static final String ID_PRINT_SESSIONS= "print.sessions";
	/**
	 * Passed with PREFIX_PRINTSERVER to CInstallParams.buildFullPrefixParam in init; the resulting
	 * prefix selects which install parameters feed CServerPoolConfig.
	 */
	private static final String OLDCLASSNAME= "CServerPool";
	/**
	 * Query parameter that carries the request text when the request arrives as a GET.
	 */
	private static final String PARAM_REQUEST= "REQUEST";
	private static final long serialVersionUID= -2785946090851913817L;
	/**
	 * Assigned by the constructor, so each new instance replaces the previous one; getServerPool
	 * returns null until an instance has been built.
	 */
	private static CServerRequestSvc sServerPool= null;
	private static final String SVC_TITLE= "ServerPool";

	public static CServerRequestSvc getServerPool() {
		return sServerPool;
	}

	/**
	 * Cache from application id to the "host:port" id of its default server, filled by
	 * getDefaultServerId and never cleared in this class.
	 */
	private final Hashtable<String, String> pDefaultServers= new Hashtable<>();

	private String pFullPrefixParam;
	/**
	 * Built in init. It stays null before init runs, or if building it throws, because init
	 * catches every Throwable.
	 */
	private CServerPoolConfig pServerPoolConfig;
	/**
	 * Known servers in insertion order. addOneServer appends, findServer scans linearly, and
	 * destroyServers empties the Vector and then sets the field to null.
	 */
	private Vector<CServer> pServers= new Vector<>();
	/**
	 * Loaded on first use by getX3World.
	 */
	private CX3World pX3World= null;

	public CServerRequestSvc() {
		super(SVC_TITLE, CPrintTraceSvc.getPrintTraceSvc());
		sServerPool= this;
	}

	/**
	 * Appends without a duplicate check; the only caller, getServer, reaches here only after
	 * findServer failed for that id. The level-5 traces record the Vector's hash and size before
	 * and after the add.
	 */
	private void addOneServer(CServer aServer) {
		StringBuilder wSB= new StringBuilder(256).append(".addOneServer\tBefore\t");
		CStringFacilities.addInStringDescr(wSB, "Vector", pServers.hashCode());
		CStringFacilities.addInStringDescr(wSB, "size", pServers.size());
		CStringFacilities.addInStringDescr(wSB, "Server hashCode", aServer.hashCode());
		getTracer().trace(this, 5, wSB);

		pServers.add(aServer);

		StringBuilder wSB1= new StringBuilder(256).append(".addOneServer\tAfter\t");
		CStringFacilities.addInStringDescr(wSB1, "Vector", pServers.hashCode());
		CStringFacilities.addInStringDescr(wSB1, "size", pServers.size());
		getTracer().trace(this, 5, wSB1);
	}

	/**
	 * Asks the server to create the job for the report id, then stamps it with pool-wide settings;
	 * aOrder is not read in this overload.
	 */
	@SuppressWarnings("boxing")
	private CReportJob addReportJob(int aOrder, CServer aServer, String aReportId, CPrintDef aPrintJob) throws CPrintException {
		CReportJob wReportJob= aServer.addReportJob(aReportId);
		// Offsets from the pool configuration are written into the print definition before
		// setParams, so the job receives them with the other parameters; with a null definition no
		// print parameters are copied at all.
		if (aPrintJob != null) {
			aPrintJob.setOffsetLeft(pServerPoolConfig.getOffsetLeft());
			aPrintJob.setOffsetTop(pServerPoolConfig.getOffsetTop());
			wReportJob.setParams(aPrintJob);
		}
		// The keep-file flag always comes from the spool setting, whether or not a print
		// definition was given.
		wReportJob.setParam("+X3KEEPFILE", pServerPoolConfig.getSpoolOn());

		// A job with no export format gets fixed defaults, with the export file named after its
		// own job id, so every job ends with some export target.
		if (!wReportJob.hasExportFormat()) {
			wReportJob.setParam("_FormatExport", 29);
			wReportJob.setParam("__DESTINATION", "3");
			wReportJob.setParam("_ExportFile", wReportJob.getJobId());
		}
		return wReportJob;
	}

	/**
	 * Resolves the id through getServer, so an unknown server id creates a new server instead of
	 * failing; the error code is derived from the order.
	 */
	private CReportJob addReportJob(int aOrder, String aServerId, String aReportId, CPrintDef aPrintJob) throws CPrintException {
		return addReportJob(aOrder, getServer(aServerId, orderToWhyException(aOrder)), aReportId, aPrintJob);
	}

	/*
	 * build registred server string
	 */
	private String buildInfos() {
		// Concatenates every server's toStringDescr with no separator and returns an empty string
		// when no server is registered; logon and GETINFOS replies carry this text.
		StringBuilder wSB= new StringBuilder();
		int wMax= pServers.size();
		for (int wI= 0; wI < wMax; wI++) {
			CServer wServer= pServers.elementAt(wI);
			wSB.append(wServer.toStringDescr());
		}
		return wSB.toString();
	}

	/**
	 * Spool directory PRINTSPOOL under the install's data temporary directory. Each new CServer
	 * receives it, and doPrintRequestGetResult resolves result file names against the server's
	 * temp folder.
	 */
	private CXFileDir calcTempFolderPath() {
		CXFileDir wDataTemporaryDir= CWebAppSvc.getInstallParams().getDataTemporaryDir();
		return new CXFileDir(wDataTemporaryDir, "PRINTSPOOL");
	}

	/**
	 * Creates the per-session table on first use, then stores a fresh CPrintSession under the
	 * report id, replacing any earlier entry for the same id.
	 */
	private CPrintSession createPrintSession(HttpServletRequest request, HttpSession aSession, String aReportId) throws Exception {
		// ajout table print.sessions
		if (isTraceCallsOn()) {
			// Every trace block in this class takes a buffer from the tracer with popTraceBuffer,
			// traces it and hands it back with pushTraceBuffer; keep that order when adding
			// traces.
			CTraceBuffer wTB= getTracer().popTraceBuffer();
			wTB.appendMethodName("createPrintSession");
			wTB.appendDescr("ReportId", new String[] { aReportId });

			wTB.append("\nHttpInfos:\n");
			wTB.append(dumpHttpInfos(request));

			getTracer().trace(this, 1, wTB);
			getTracer().pushTraceBuffer(wTB);
		}
		@SuppressWarnings("unchecked")
		Hashtable<String, CPrintSession> wPrintSessions= (Hashtable) aSession.getAttribute(ID_PRINT_SESSIONS);
		if (wPrintSessions == null) {
			wPrintSessions= new Hashtable<>();
			aSession.setAttribute(ID_PRINT_SESSIONS, wPrintSessions);
			if (isTraceCallsOn()) {
				traceCreatePS(" Create table of printSessions in tomcat session OK");
			}
		}

		CPrintSession wPrintSession= new CPrintSession(aReportId);
		wPrintSessions.put(aReportId, wPrintSession);
		if (isTraceCallsOn()) {
			traceCreatePS(" Add new printSession OK");
		}
		return wPrintSession;
	}

	@Override
	public void destroy() {
		log(CServletFacilities.buildLigneBegin(getTitle()));
		try {
			destroyServers();
		} catch (Throwable e) {
			logErrOnDestroy(e);
			pTracer.trace(this, ".destroy", e);
			CPrintLogSvc.getFormatedLog().logErr(this, "DESTROY REQUEST SVC\u00ef\u00bf\u00bd", CException.eInString(e));
		}
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/**
	 * The null check makes a second call do nothing; after the first call pServers is null.
	 */
	private void destroyServers() {
		if (pServers != null) {
			CPrintLogSvc.getFormatedLog().logLine(this, "DESTROY SERVERS\u00ef\u00bf\u00bd");
			pServers.removeAllElements();
			pServers= null;
		}
	}

	/**
	 * Dispatches on the order code. Only GETRESULT and ISFLOWSENT receive the print session,
	 * because they write or read its result-file flag and last order. An unknown code is reported
	 * as a request syntax error.
	 */
	private CPrintReply doPrintRequest(CPrintSession aPrintSession, CPrintRequest aPrintRequest) throws CPrintException {
		int wOrder= aPrintRequest.getOrderId();
		if (isTraceCallsOn()) {
			traceDoPrintRequest(wOrder);
		}
		switch (wOrder) {
		case CPrintRequest.ORDER_LOGON:
			return doPrintRequestLogon(wOrder, aPrintRequest);
		case CPrintRequest.ORDER_SUBMIT:
			return doPrintRequestSubmit(wOrder, aPrintRequest);
		case CPrintRequest.ORDER_GETSTATE:
			return doPrintRequestGetState(wOrder, aPrintRequest);
		case CPrintRequest.ORDER_GETRESULT:
			return doPrintRequestGetResult(wOrder, aPrintSession, aPrintRequest);
		case CPrintRequest.ORDER_GETFLOW:
			return doPrintRequestGetFlow(wOrder, aPrintRequest);
		case CPrintRequest.ORDER_ISFLOWSENT:
			return doPrintRequestIsFlowSent(wOrder, aPrintSession, aPrintRequest);
		case CPrintRequest.ORDER_GETINFOS:
			return doPrintRequestGetInfos(wOrder, aPrintRequest);
		case CPrintRequest.ORDER_LOGOFF:
			return doPrintRequestLogoff(wOrder, aPrintRequest);
		default:
			throw new CPrintException(CPrintException.EXCEP_BAD_REQUEST_SYNTAX, "unknown order");
		}
	}

	/**
	 * Uses findServer rather than getServer, so an unknown server id throws CANT_GETFLOW instead
	 * of creating an empty server. The job is left on the server; ISFLOWSENT removes it later.
	 */
	private CPrintReply doPrintRequestGetFlow(int aOrder, CPrintRequest aPrintRequest) throws CPrintException {
		if (getTracer().traceLevelFilter(5)) {
			StringBuilder wSB= new StringBuilder(256).append(".doPrintRequestGetFlow\t");
			CStringFacilities.addInStringDescr(wSB, "PrintRequest", aPrintRequest.toStringDescr());
			getTracer().trace(this, 5, wSB.toString());
		}
		CServer wServer= findServer(aPrintRequest.getServerId(), CPrintException.CANT_GETFLOW);
		CReportJob wReportJob= wServer.getReportJob(aPrintRequest.getReportId());

		CPrintReply wPrintReply= new CPrintReply(aOrder, 1);
		// flux
		if (wReportJob.hasBufferByte()) {
			wPrintReply.setBufferByte(wReportJob.getBufferByte());
		} else {
			wPrintReply.setBuffer(wReportJob.getBufferString());
		}
		wPrintReply.setMimeType(wReportJob.getMimeType());
		if (getTracer().traceLevelFilter(5)) {
			StringBuilder wSB= new StringBuilder(256).append(".doPrintRequestGetFlow\t");
			CStringFacilities.addInStringDescr(wSB, "PrintReply length", wPrintReply.getBufferLength());
			CStringFacilities.addInStringDescr(wSB, "PrintReply type", wPrintReply.getMimeType());
			getTracer().trace(this, 5, wSB.toString());
		}
		return wPrintReply;
	}

	/**
	 * Needs no server or job, so it works even before any submit.
	 */
	private CPrintReply doPrintRequestGetInfos(int aOrder, CPrintRequest aPrintRequest) throws CPrintException {
		CPrintReply wPrintReply= new CPrintReply(aOrder, 1);
		wPrintReply.setServerInfos(buildInfos());
		return wPrintReply;
	}

	/**
	 * Reads the finished job's result and turns it into a reply. When the result names a file, it
	 * records that file in the print session instead of sending the content.
	 */
	private CPrintReply doPrintRequestGetResult(int aOrder, CPrintSession aPrintSession, CPrintRequest aPrintRequest) throws CPrintException {
		if (pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB= pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GETRESULT);
			wTB.appendDescr(LIB_PRINTREQUEST, new String[] { aPrintRequest.toStringDescr() });
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CServer wServer= null;
		CReportState wReportState= null;
		// Any exception while fetching the server, job or result is wrapped as CANT_GETRESULT,
		// including a missing job.
		try {
			wServer= getServer(aPrintRequest.getServerId(), CPrintException.CANT_GETRESULT);
			CReportJob wReportJob= wServer.getReportJob(aPrintRequest.getReportId());
			wReportState= wReportJob.getJobResult();
			if (getTracer().traceLevelFilter(5)) {
				CTraceBuffer wTB= pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_GETRESULT);
				wTB.appendDescr(LIB_REPORTSTATE, new String[] { wReportState.toStringDescr() });
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
				// At trace level 10 or higher the raw result buffer is also dumped at level 9, as
				// text or as hexadecimal.
				if (getTracer().traceLevelFilter(10)) {
					if (wReportState.hasBufferString()) {
						getTracer().trace(this, 9, CStringFacilities.stringBin2String(wReportState.getBufferString()));
					} else if (wReportState.hasBufferByte()) {
						getTracer().trace(this, 9, wReportState.getBytesBuffer().getHexa());
					}
				}
			}

		} catch (Exception e) {
			throw new CPrintException(CPrintException.CANT_GETRESULT, e);
		}

		// The reply always carries the state string. A failed state adds its message as an error
		// even when hasMessage is false, while a successful state adds a warning only when a
		// message exists; both pass through binCharInString2Hexa.
		CPrintReply wPrintReply= new CPrintReply(aOrder, 1, wReportState.getStateString());
		if (!wReportState.isOk()) {
			wPrintReply.getMessages().addMessageError(CStringFacilities.binCharInString2Hexa(wReportState.getMessage()));
		} else if (wReportState.hasMessage()) {
			wPrintReply.getMessages().addMessageWarning(CStringFacilities.binCharInString2Hexa(wReportState.getMessage()));
		}
		// Marks the session as holding a file result so a later ISFLOWSENT reports SENT. The URL
		// joins the spool path and the file name; for example, spool path "/spool" and file
		// "R1.pdf" give "/spool/R1.pdf".
		if (wReportState.hasResultFileName()) {
			aPrintSession.setResultInFile(true);
			CXFile wResultFile= new CXFile(wServer.getTempFolderDir(), wReportState.getResultFileName());
			aPrintSession.setResultFilePath(wResultFile.getAbsolutePath());
			wPrintReply.setResultFileUrl(pServerPoolConfig.getSpoolPath() + '/' + wReportState.getResultFileName());
		}
		return wPrintReply;
	}

	/**
	 * Reports the current state of a job; a request not yet logged on gets the logon fields
	 * (logged flag, server list) in the same reply.
	 */
	private CPrintReply doPrintRequestGetState(int aOrder, CPrintRequest aPrintRequest) throws CPrintException {
		if (pTracer.isTraceParametersOn()) {
			CTraceBuffer wTB= pTracer.popTraceBuffer();
			wTB.appendMethodName("doPrintRequestGetState");
			wTB.appendDescr(LIB_PRINTREQUEST, new String[] { aPrintRequest.toStringDescr() });
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			CPrintReply wPrintReply;
			if (!aPrintRequest.isLogged()) {
				wPrintReply= doPrintRequestLogon(aOrder, aPrintRequest);
			} else {
				wPrintReply= new CPrintReply(aOrder, 1);
			}
			// getReportJob creates the job if the server does not have one yet, so a state query
			// may register a new job.
			CReportJob wReportJob= getReportJob(aOrder, aPrintRequest);
			CReportState wReportState= wReportJob.getJobState();
			if (pTracer.isTraceParametersOn()) {
				CTraceBuffer wTB= pTracer.popTraceBuffer();
				wTB.appendMethodName("doPrintRequestGetState");
				wTB.appendDescr("ReportState", new String[] { wReportState.toString() });
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			wPrintReply.setReportState(wReportState.getStateString());

			// Unlike the submit and result handlers, an error is added here only when the state
			// has a message, and the message is not passed through binCharInString2Hexa.
			if (!wReportState.isOk()) {
				if (wReportState.hasMessage()) {
					wPrintReply.getMessages().addMessageError(wReportState.getMessage());
				}
			} else if (wReportState.hasMessage()) {
				wPrintReply.getMessages().addMessageWarning(wReportState.getMessage());
			}
			return wPrintReply;
		} catch (CPrintException wPe) {
			throw wPe;
		} catch (Exception e) {
			throw new CPrintException(CPrintException.CANT_GETSTATE, e);
		}
	}

	private CPrintReply doPrintRequestIsFlowSent(int aOrder, CPrintSession aPrintSession, CPrintRequest aPrintRequest) throws CPrintException {
		// The flow counts as sent if this print session's previous order was GETFLOW or a result
		// file was produced. doRequest updates the last order only after this reply is written, so
		// isLastOrder sees the order before this one.
		boolean wIsFlowSent= aPrintSession.isLastOrder(CPrintRequest.ORDER_GETFLOW) || aPrintSession.hasResultInFile();
		if (getTracer().traceLevelFilter(5)) {
			StringBuilder wSB= new StringBuilder(256).append(".doPrintRequestIsFlowSent\t");
			CStringFacilities.addInStringDescr(wSB, "PrintSession", aPrintSession.toStringDescr());
			CStringFacilities.addInStringDescr(wSB, "PrintRequest", aPrintRequest.toStringDescr());
			getTracer().trace(this, 5, wSB.toString());
		}
		// findServer throws for an unknown id even when nothing has been sent, so the server must
		// already exist.
		CServer wServer= findServer(aPrintRequest.getServerId(), CPrintException.CANT_GETISFLOWSENT);
		if (wIsFlowSent) {
			// Removing the job frees it on the server only after the client has its content; a
			// later GETFLOW for the same report id would find no job.
			wServer.removeReportJob(aPrintRequest.getReportId());
		}
		CPrintReply wPrintReply= new CPrintReply(aOrder, 1);
		if (wIsFlowSent) {
			wPrintReply.setReportState("SENT");
		} else {
			wPrintReply.setReportState("NOT_SENT");
		}
		return wPrintReply;
	}

	/**
	 * Only builds the reply; doRequest removes the print session after the reply has been written.
	 */
	private CPrintReply doPrintRequestLogoff(int aOrder, CPrintRequest aPrintRequest) throws CPrintException {
		if (isTraceCallsOn()) {
			traceMethod("doPrintRequestLogoff");
		}
		return new CPrintReply(aOrder, 1);
	}

	/**
	 * Always succeeds: it sets the logged flag and lists the registered servers. The submit and
	 * state handlers also call it for requests not yet logged on.
	 */
	private CPrintReply doPrintRequestLogon(int aOrder, CPrintRequest aPrintRequest) throws CPrintException {
		if (isTraceCallsOn()) {
			traceMethod("doPrintRequestLogon");
		}
		CPrintReply wPrintReply= new CPrintReply(aOrder, 1);
		wPrintReply.setLogged(true);
		wPrintReply.setServerInfos(buildInfos());
		return wPrintReply;
	}

	/**
	 * Submits a print job. The target server comes from the print definition when one is set
	 * there, otherwise from the application's default server. The reply returns that server's id
	 * so the client can address later orders to it.
	 */
	private CPrintReply doPrintRequestSubmit(int aOrder, CPrintRequest aPrintRequest) throws CPrintException {
		if (pTracer.isTraceParametersOn()) {
			CTraceBuffer wTB= pTracer.popTraceBuffer();
			wTB.appendMethodName("doPrintRequestSubmit");
			wTB.appendDescr(LIB_PRINTREQUEST, new String[] { aPrintRequest.toStringDescr() });
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			CPrintReply wPrintReply;
			if (!aPrintRequest.isLogged()) {
				wPrintReply= doPrintRequestLogon(aOrder, aPrintRequest);
			} else {
				wPrintReply= new CPrintReply(aOrder, 1);
			}
			String wServerId;
			CPrintDef wPrintJob= aPrintRequest.getPrintJob();

			// Example: a definition with no explicit server and application id "APP" resolves
			// through getDefaultServerId to something like "host:port", cached for later submits.
			if (!wPrintJob.hasX3ImpDefined()) {
				wServerId= getDefaultServerId(wPrintJob.getX3ApplicationId());
				if (pTracer.isTraceParametersOn()) {
					traceDefaultserver(wServerId);
				}
			} else {
				wServerId= wPrintJob.getX3Imp();
			}

			// Goes through getServer, so the first submit to a server id creates and registers
			// that server.
			CReportJob wReportJob= addReportJob(aOrder, wServerId, aPrintRequest.getReportId(), wPrintJob);
			if (getTracer().isTraceDebugOn()) {
				StringBuilder wSB3= new StringBuilder(256).append(".doPrintRequestSubmit\t");
				CStringFacilities.addInStringDescr(wSB3, "JobParams", wReportJob.dumpJobParams().replace(',', '\n'));
				getTracer().trace(this, 9, wSB3.toString());

			}
			// launchJob runs the job and returns its state, which feeds both the reply state and
			// the messages.
			CReportState wReportState= wReportJob.launchJob();
			if (getTracer().isTraceParametersOn()) {
				StringBuilder wSB2= new StringBuilder(256).append(".doPrintRequestSubmit\t");
				CStringFacilities.addInStringDescr(wSB2, "wReportState", wReportState.toString());
				getTracer().trace(this, 5, wSB2.toString());
			}
			wPrintReply.setReportState(wReportState.getStateString());
			// The id is read back from the job's server rather than copied from wServerId, so the
			// reply carries the id as that server holds it.
			wPrintReply.setServerId(wReportJob.getServer().getServerId());

			if (!wReportState.isOk()) {
				wPrintReply.getMessages().addMessageError(CStringFacilities.binCharInString2Hexa(wReportState.getMessage()));
			} else if (wReportState.hasMessage()) {
				wPrintReply.getMessages().addMessageWarning(CStringFacilities.binCharInString2Hexa(wReportState.getMessage()));
			}
			return wPrintReply;
		} catch (CPrintException wPe) {
			throw wPe;
		} catch (Exception e) {
			throw new CPrintException(CPrintException.CANT_SUBMIT, CException.eMiniInString(e));
		}
	}

	@SuppressWarnings({ "boxing" })
	protected void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {
			long wTimeStart;
			wTimeStart= System.currentTimeMillis();

			// The response is prepared as XML before any step can fail, so sendXmlError in the
			// catch writes into a response that is already set up.
			prepareXmlResponse(response);

			// Always creates a session if none exists; isNew below decides whether its table can
			// already exist.
			HttpSession wSession= request.getSession(true);

			if (getTracer().traceLevelFilter(1)) {
				traceRequestBefore(request, wSession);
			}
			CPrintRequest wPrintRequest= null;
			// A POST counts only with a text/xml content type; a GET needs the REQUEST parameter.
			// Anything else is a syntax error whose text includes the session and request context.
			if (isMethod(request, "POST") && isContentType(request, "text/xml")) {
				try {
					wPrintRequest= new CPrintRequest(getTracer(), readPostContent(request));
				} catch (CException e) {
					// A parse failure is enriched with the same context before being rethrown to
					// the outer catch.
					e.addComplement(genContextDescription(wSession, request));
					throw e;
				}
			} else if (isMethod(request, "GET") && request.getParameter(PARAM_REQUEST) != null) {
				wPrintRequest= new CPrintRequest(getTracer(), request.getParameter(PARAM_REQUEST));
			} else {
				StringBuilder wSBe= new StringBuilder();
				wSBe.append("DOREQUEST ERROR: bad syntax request");
				wSBe.append(genContextDescription(wSession, request));
				throw new CPrintException(CPrintException.EXCEP_BAD_REQUEST_SYNTAX, wSBe.toString());
			}

			CPrintSession wPrintSession= null;
			// A new session cannot yet hold a table, so the existence check is skipped. An
			// existing session reuses the print session for this report id or creates one.
			if (wSession.isNew()) {
				wPrintSession= createPrintSession(request, wSession, wPrintRequest.getReportId());
			} else if (!existPrintSession(wSession, wPrintRequest.getReportId())) {
				wPrintSession= createPrintSession(request, wSession, wPrintRequest.getReportId());
			} else {
				wPrintSession= getPrintSession(wSession, wPrintRequest.getReportId());
			}

			CPrintReply wReply= doPrintRequest(wPrintSession, wPrintRequest);

			if (isTraceCallsOn()) {
				traceRequestBeforeSend(wReply);
			}
			long wTimeBeforeSend= System.currentTimeMillis();

			byte[] wByteResponse;
			// Byte replies are sent raw, XML replies are serialized, and any other reply is sent
			// as its flow text converted to bytes.
			if (wReply.isByteReply()) {
				wByteResponse= wReply.getBufferByte();
			} else if (wReply.isXmlReply()) {
				wByteResponse= wReply.getXmlInBytes();
			} else {
				wByteResponse= wReply.getFlowInBytes();
			}

			response.setContentType(wReply.getMimeType());
			int wResponseLength= wByteResponse.length;
			// Content length is taken from the byte array that is written next, so header and body
			// agree.
			response.setContentLength(wResponseLength);
			ServletOutputStream wOutputStream= response.getOutputStream();
			wOutputStream.write(wByteResponse);
			wOutputStream.flush();

			// The last order is stored only after the reply has been written, so the handlers
			// always see the previous order through isLastOrder.
			wPrintSession.setLastOrder(wPrintRequest.getOrderId());

			// On logoff the print session is removed; if it was the session's last one, the HTTP
			// session is invalidated.
			if (wPrintRequest.isOrderId(CPrintRequest.ORDER_LOGOFF)) {
				killPrintSession(request, wSession, wPrintRequest.getReportId());
			}

			// tracé de fin des deux appels
			long wTotalDuration= System.currentTimeMillis() - wTimeStart;
			// The total time runs from the start of the request; the send time runs from just
			// before the body bytes are chosen.
			long wSendDuration= System.currentTimeMillis() - wTimeBeforeSend;
			if (isTraceCallsOn()) {
				traceRequestAfter(wReply, wTotalDuration, wSendDuration, response);
			}

		} catch (Throwable e) {
			// Failures after the body was written also end here, including a missing print session
			// during logoff.
			getTracer().trace(this, "doRequest", e);
			sendXmlError(response, e);
		}
	}

	/**
	 * Lists the servers numbered from 1. One server's toStringDescr failing puts the short
	 * exception text between its brackets and does not stop the list; for two servers the text is
	 * "NbServer=[2]" followed by " Server(1)=[...]" and " Server(2)=[...]" lines.
	 */
	public String dumpServers() {
		StringBuilder wSB= new StringBuilder(256);
		wSB.append("NbServer=[").append(getNbServers()).append(']');
		Enumeration<CServer> wEnumServers= getServers();
		int wI= 0;
		while (wEnumServers.hasMoreElements()) {
			CServer wServer= wEnumServers.nextElement();
			wI++;
			wSB.append('\n').append(" Server(").append(wI).append(")=[");
			try {
				wSB.append(wServer.toStringDescr());
			} catch (Throwable e) {
				wSB.append(CException.eMiniInString(e));
			}
			wSB.append(']');
		}
		return wSB.toString();
	}

	@SuppressWarnings("unchecked")
	private boolean existPrintSession(HttpSession aSession, String aReportId) {
		if (getTracer().traceLevelFilter(1)) {
			StringBuilder wSB= new StringBuilder(512).append(".existPrintSession\t");
			CStringFacilities.addInStringDescr(wSB, "ReportId", aReportId);
			getTracer().trace(this, 1, wSB);
		}
		Hashtable<String, CPrintSession> wPrintSessions= (Hashtable<String, CPrintSession>) aSession.getAttribute(ID_PRINT_SESSIONS);
		return wPrintSessions != null && wPrintSessions.containsKey(aReportId);

	}

	/**
	 * Lowercases the id, then takes the first server whose getServerId equals it; for example,
	 * "Host:1234" only matches a server whose id is "host:1234". An empty list throws "no server
	 * available" and a miss throws with the id, both with the caller's code aWhy.
	 */
	private CServer findServer(String aId, int aWhy) throws CPrintException {
		aId= aId.toLowerCase();
		int wMax= pServers.size();
		if (wMax == 0) {
			throw new CPrintException(aWhy, "no server available");
		}
		CServer wServer= null;
		boolean wFound= false;
		for (int wI= 0; wI < wMax; wI++) {
			wServer= pServers.elementAt(wI);
			wFound= wServer.getServerId().equals(aId);
			if (wFound) {
				break;
			}
		}
		if (!wFound) {
			throw new CPrintException(aWhy, "can't find server id [" + aId + ']');
		}
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB= pTracer.popTraceBuffer();
			wTB.appendMethodName("findServer");
			wTB.appendDescr("aId", new String[] { aId });
			wTB.appendDescr("=> Server hashCode", wServer.hashCode());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wServer;

	}

	/**
	 * Looks in the cache first, then asks getX3World for the application. If its solution defines
	 * a server, the id is host + ':' + port (host "srv" with port 1890 gives "srv:1890") and is
	 * cached. Misses are not cached, so every later call repeats the lookup before throwing
	 * CANT_SUBMIT.
	 */
	protected String getDefaultServerId(String aX3ApplicationId) throws CPrintException {
		String wX3ImpServerId= null;
		if (pDefaultServers.size() != 0) {
			wX3ImpServerId= pDefaultServers.get(aX3ApplicationId);
		}

		if (wX3ImpServerId == null) {
			CAdapiApplication wAdapiApplication= getX3World().findAdapiAppByX3AppId(aX3ApplicationId);
			if (wAdapiApplication != null && wAdapiApplication.getX3Solution().hasX3ImpServer()) {
				CX3ImpServer wX3ImpServer= wAdapiApplication.getX3Solution().getX3ImpServer();
				wX3ImpServerId= wX3ImpServer.getHostName() + ':' + wX3ImpServer.getPort();
				pDefaultServers.put(aX3ApplicationId, wX3ImpServerId);
			}
		}
		if (wX3ImpServerId == null) {
			throw new CPrintException(CPrintException.CANT_SUBMIT, CStringFacilities.toStringDescr(MESS_UNABLE, aX3ApplicationId));
		}
		return wX3ImpServerId;
	}

	/**
	 * Same value as size(); both read the live Vector.
	 */
	int getNbServers() {
		return pServers.size();
	}

	@SuppressWarnings("unchecked")
	private CPrintSession getPrintSession(HttpSession aSession, String aReportId) throws CPrintException {
		if (isTraceCallsOn()) {
			CTraceBuffer wTB= getTracer().popTraceBuffer();
			wTB.appendMethodName("getPrintSession");
			wTB.appendDescr("ReportId", new String[] { aReportId });

			wTB.append("\nHttpInfos:\n");

			getTracer().trace(this, 1, wTB);
			getTracer().pushTraceBuffer(wTB);
		}

		Hashtable<String, CPrintSession> wPrintSessions= (Hashtable<String, CPrintSession>) aSession.getAttribute(ID_PRINT_SESSIONS);
		if (wPrintSessions == null) {
			throw new CPrintException(CPrintException.EXCEP_NO_PRINTSESSIONS);
		}
		CPrintSession wPrintSession= wPrintSessions.get(aReportId);
		if (wPrintSession == null) {
			throw new CPrintException(CPrintException.EXCEP_NO_PRINTSESSION);
		}
		return wPrintSession;
	}

	/**
	 * Creates the job on demand from the request's print definition when the server does not have
	 * one; addReportJob handles a null definition.
	 */
	private CReportJob getReportJob(int aOrder, CPrintRequest aPrintRequest) throws CPrintException {
		CServer wServer= getServer(aPrintRequest.getServerId(), orderToWhyException(aOrder));
		CReportJob wReportJob= wServer.getReportJob(aPrintRequest.getReportId());
		if (wReportJob == null) {
			wReportJob= addReportJob(aOrder, wServer, aPrintRequest.getReportId(), aPrintRequest.getPrintJob());
		}
		return wReportJob;
	}

	/*
	 * renvoie le serveur d'un id donne, s'il n'existe pas il est cree
	 */
	private CServer getServer(String aId, int aWhy) throws CPrintException {
		CServer wServer= null;
		try {
			wServer= findServer(aId, aWhy);
			if (pTracer.isTraceParametersOn()) {
				CTraceBuffer wTB= pTracer.popTraceBuffer();
				wTB.appendMethodName("getServer");
				wTB.appendDescr("ExistingServer", new String[] { wServer.toStringDescr() });
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} catch (CPrintException e) {
			wServer= new CServer(getTracer(), aId, calcTempFolderPath());
			addOneServer(wServer);
			if (pTracer.isTraceParametersOn()) {
				CTraceBuffer wTB= pTracer.popTraceBuffer();
				wTB.appendMethodName("getServer");
				wTB.appendDescr("NewServer", new String[] { wServer.toStringDescr() });
				wTB.append('\n').append(dumpServers());
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		return wServer;

	}

	CServerPoolConfig getServerPoolConfig() {
		return pServerPoolConfig;
	}

	/**
	 * The Enumeration reads the live Vector, so servers added during iteration by getServer can
	 * appear in it.
	 */
	Enumeration<CServer> getServers() {
		if (pTracer.isTraceCallsOn()) {
			StringBuilder wSB= new StringBuilder(256).append(".getServers\t");
			CStringFacilities.addInStringDescr(wSB, "Vector", pServers.hashCode());
			CStringFacilities.addInStringDescr(wSB, "size", pServers.size());
			getTracer().trace(this, 1, wSB);
		}
		return pServers.elements();
	}

	private CX3World getX3World() {
		if (pX3World == null) {
			loadX3World();
		}
		return pX3World;
	}

	@Override
	public void init(ServletConfig aConfig) throws ServletException {
		super.init(aConfig);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		try {
			CInstallParams wInstallParams= CWebAppSvc.getInstallParams();
			Properties wConfig= new Properties();
			pFullPrefixParam= CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_PRINTSERVER, OLDCLASSNAME);
			log(CStringFacilities.toStringDescr("Prefix of parameters", pFullPrefixParam));
			wInstallParams.putPrefixedParamsInProperties(pFullPrefixParam, wConfig, false);
			log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));

			pServerPoolConfig= new CServerPoolConfig(getTracer(), wConfig);

			if (pTracer.isTraceCallsOn()) {
				CTraceBuffer wTB= pTracer.popTraceBuffer();
				wTB.appendMethodName("init");
				wTB.append("CnxPoolConfig:");
				wTB.append(pServerPoolConfig.toStringDescr());
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			StringBuilder wSBL1= new StringBuilder("POOL INIT\u00ef\u00bf\u00bd");
			wSBL1.append("CnxPoolConfig:");
			wSBL1.append(pServerPoolConfig.toString());
			CPrintLogSvc.getFormatedLog().logLine(this, wSBL1.toString());
			log(toStringDescr());

			StringBuilder wSBL2= new StringBuilder("POOL STATE\u00ef\u00bf\u00bd");
			wSBL2.append(dumpServers());
			CPrintLogSvc.getFormatedLog().logLine(this, wSBL2.toString());

		} catch (Throwable e) {
			logErrOnInit(e);
			pTracer.trace(this, ".init", e);
			CPrintLogSvc.getFormatedLog().logErr(this, "START REQUEST SVC\u00ef\u00bf\u00bd", CException.eInString(e));
		}
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/**
	 * Level 1 is the lowest trace filter, used for call-entry traces throughout this class.
	 */
	private boolean isTraceCallsOn() {
		return getTracer().traceLevelFilter(1);
	}

	@SuppressWarnings({ "unchecked", "boxing" })
	private void killPrintSession(HttpServletRequest request, HttpSession aSession, String aReportId) throws CPrintException {
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB= pTracer.popTraceBuffer();
			wTB.appendMethodName("killPrintSession");
			wTB.appendDescr("ReportId", new String[] { aReportId });

			wTB.append(dumpHttpInfos(request));

			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		Hashtable<String, CPrintSession> wPrintSessions= (Hashtable<String, CPrintSession>) aSession.getAttribute(ID_PRINT_SESSIONS);
		if (wPrintSessions == null) {
			throw new CPrintException(CPrintException.EXCEP_NO_PRINTSESSIONS);
		}
		CPrintSession wPrintSession= wPrintSessions.remove(aReportId);
		if (wPrintSession == null) {
			throw new CPrintException(CPrintException.EXCEP_NO_PRINTSESSION);
		}
		if (pTracer.isTraceParametersOn()) {
			CTraceBuffer wTB= pTracer.popTraceBuffer();
			wTB.appendMethodName("killPrintSession");
			wTB.append("Remove OK");
			wTB.appendDescr("ReportId", new String[] { aReportId });
			wTB.appendDescr("Duration", wPrintSession.getDuration());
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (wPrintSessions.size() == 0) {
			aSession.invalidate();
			if (pTracer.isTraceParametersOn()) {
				CTraceBuffer wTB= pTracer.popTraceBuffer();
				wTB.appendMethodName("killPrintSession");
				wTB.append("Invalidate Session OK");
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * The program root from the pool configuration locates the data used to resolve default
	 * servers.
	 */
	private void loadX3World() {
		pX3World= CX3World.getX3World(pTracer, pServerPoolConfig.getProgramRoot());
	}

	/**
	 * Maps an order to the error code used when resolving its server. LOGOFF, GETINFOS and unknown
	 * orders give -1, since those handlers never look up a server.
	 */
	private int orderToWhyException(int aOrder) {
		switch (aOrder) {
		case CPrintRequest.ORDER_LOGON:
			return CPrintException.CANT_LOG;
		case CPrintRequest.ORDER_SUBMIT:
			return CPrintException.CANT_SUBMIT;
		case CPrintRequest.ORDER_GETSTATE:
			return CPrintException.CANT_GETSTATE;
		case CPrintRequest.ORDER_GETRESULT:
			return CPrintException.CANT_GETRESULT;
		case CPrintRequest.ORDER_GETFLOW:
			return CPrintException.CANT_GETFLOW;
		case CPrintRequest.ORDER_ISFLOWSENT:
			return CPrintException.CANT_GETISFLOWSENT;
		default:
			return -1;
		}
	}

	public void reInit() throws CPrintException {
	}

	int size() {
		return pServers.size();
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	@SuppressWarnings("boxing")
	public String toStringDescr() {
		StringBuilder wSB= new StringBuilder(64);
		CStringFacilities.addInStringDescr(wSB, "NbServer(s)", pServers.size());
		return wSB.toString();
	}

	private void traceCreatePS(String aText) {
		CTraceBuffer wTB= getTracer().popTraceBuffer();
		wTB.appendMethodName("createPrintSession");
		wTB.append(aText);
		getTracer().trace(this, 1, wTB);
		getTracer().pushTraceBuffer(wTB);
	}

	/**
	 * Checks the parameter flag itself as well, and labels the trace under doPrintRequestSubmit,
	 * its only caller.
	 */
	private void traceDefaultserver(String aServerId) {
		if (pTracer.isTraceParametersOn()) {
			CTraceBuffer wTB= pTracer.popTraceBuffer();
			wTB.appendMethodName("doPrintRequestSubmit");
			wTB.appendDescr("DefaultServerIdFound", new String[] { aServerId });
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Writes the order's readable name from CPrintRequest.orderIdToString instead of the raw code.
	 */
	private void traceDoPrintRequest(int aOrderId) {
		CTraceBuffer wTB= getTracer().popTraceBuffer();
		wTB.appendMethodName("doPrintRequest");
		wTB.appendDescr("Order", new String[] { CPrintRequest.orderIdToString(aOrderId) });
		getTracer().trace(this, 1, wTB);
		getTracer().pushTraceBuffer(wTB);
	}

	private void traceMethod(String aMethoId) {
		CTraceBuffer wTB= getTracer().popTraceBuffer();
		wTB.appendMethodName(aMethoId);
		getTracer().trace(this, 1, wTB);
		getTracer().pushTraceBuffer(wTB);
	}

	/**
	 * Traces timings, response buffer and encoding. For non-byte replies it also dumps the XML or
	 * flow text, and a failure to render that text is recorded in the trace instead of thrown.
	 */
	private void traceRequestAfter(CPrintReply aReply, long aTotalDuration, long aSendDuration, HttpServletResponse aResponse) {
		CTraceBuffer wTB= getTracer().popTraceBuffer();
		wTB.appendMethodName("doRequest");
		wTB.append(" AFTER\n");
		wTB.appendDescr("TotalDuration", aTotalDuration);
		wTB.append('\n');
		wTB.appendDescr("SendDuration", aSendDuration);
		wTB.append('\n');
		wTB.appendDescr("isByteReply", aReply.isByteReply());
		wTB.append('\n');
		wTB.appendDescr("Response.BufferSize", aResponse.getBufferSize());
		wTB.append('\n');
		wTB.appendDescr("Response.CharacterEncoding", new String[] { aResponse.getCharacterEncoding() } );
		wTB.append('\n');
		wTB.appendDescr("Reply", new String[] { aReply.toStringDescr() });
		if (!aReply.isByteReply()) {
			wTB.append("\nData\n");
			try {
				wTB.append(aReply.isXmlReply() ? aReply.toXml() : aReply.getFlow());
			} catch (Exception e) {
				wTB.appendDescr("dump data error", e);
			}
		}

		getTracer().trace(this, 1, wTB);
		getTracer().pushTraceBuffer(wTB);
	}

	/**
	 * Traces the HTTP method, the session id and whether the session was just created, before the
	 * order is parsed.
	 */
	private void traceRequestBefore(HttpServletRequest aHttpRequest, HttpSession aSession) {
		CTraceBuffer wTB= getTracer().popTraceBuffer();
		wTB.appendMethodName("doRequest");
		wTB.append(" BEFORE DO\n");
		wTB.appendDescr("Method", new String[] { aHttpRequest.getMethod() });
		wTB.append('\n');
		wTB.appendDescr("SessionId", new String[] { aSession.getId() });
		wTB.append('\n');
		wTB.appendDescr("isNew", aSession.isNew());
		getTracer().trace(this, 1, wTB);
		getTracer().pushTraceBuffer(wTB);
	}

	/**
	 * Traces the reply's MIME type and kind just before the body bytes are chosen and written.
	 */
	private void traceRequestBeforeSend(CPrintReply aReply) {
		CTraceBuffer wTB= getTracer().popTraceBuffer();
		wTB.appendMethodName("doRequest");
		wTB.append(" BEFORE SEND\n");
		wTB.appendDescr("MimeType", new String[] { aReply.getMimeType() });
		wTB.append('\n');
		wTB.appendDescr("isByteReply", aReply.isByteReply());
		wTB.append('\n');
		getTracer().trace(this, 1, wTB);
		getTracer().pushTraceBuffer(wTB);
	}
}
