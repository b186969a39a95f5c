/*
 * Serves a format request: a POST body holding XML with a format action and a list of items is run
 * through the server-side formatter of the caller's connection, and the results go back as a
 * text/xml document. The connection is found from the request attribute "x3.hsid" plus the "C"
 * parameter. The connection must be connected before its adapi client is used. A CFormatRequest
 * parses the body, runs each item and writes the reply. Any throwable in doRequest is answered
 * with an error reply built from a CFormatRequest that holds only that throwable, and it is also
 * traced and logged.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;
import com.ixvodex.x3web.servlet.CServletFacilities;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The X3Formater Service is able be used to format the data in any kind of case in X3 afterburner gui and
 * more importantly in the web client. This a new way to deal with the massive data of X3 in browser into the
 * complexity of the data structure. <br>
 * <br>
 * In short the idea is the use the backend of X3 with the adapi format to do the same job in X3Web client. <br>
 * <br>
 *
 */
public class CFormaterSvc extends CServletBase {
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTANTS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	private static final long	serialVersionUID	= 8366702789181789957L;
	/**
	 * Passed to the base constructor and logged at the end of init.
	 */
	private static final String	SVC_TITLE			= "FormaterSvc";

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTRUCTORS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */

	/**
	 * Full constructor
	 */
	public CFormaterSvc(){
		super(SVC_TITLE);
	}

	@Override
	protected void doRequest(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException,
			ServletException {

		/* ------- security ---------------------------------- */
		boolean callStandard = CRequestNtlmSvc.doRequestSSo(aRequest, aResponse, false);
		// A false result from the single sign-on check ends the request here, so this method
		// writes no reply.
		if(!callStandard) return;
		// Start time for the Duration values in both trace blocks below.
		long			wTimeStart = System.currentTimeMillis();
		// Declared outside the try so the catch block can still pass the session to the context
		// dump; it stays null if getSession itself throws.
		HttpSession		wSession = null;
		CRequestServer 	wRequestServer = null;
		String 			wConnectionNumber = null;

		try {
			wSession		= aRequest.getSession(true);
			boolean			wSessionNew		= wSession.isNew();
			String wSessionId = wSession.getId();
			wConnectionNumber			= aRequest.getParameter("C");
			String wX3Id = null;

			aResponse.setHeader("Expires", String.valueOf(-1));
			aResponse.setHeader("Pragma", "no-cache");

			if (pTracer.isTraceParametersOn()) {
				String wLibConNum = CStringFacilities.toStringDescr("ConNum", wConnectionNumber);
				traceDoReq1Session(aRequest, wSessionId, wSessionNew, wSession,wLibConNum);
			}

			// Read before the connection lookup, so a non-POST request fails here and is answered
			// by the catch block.
			String 				wRequestInString = getRequestInString(wSession, aRequest);

			wX3Id = (String) aRequest.getAttribute("x3.hsid");
			CRequestConnections wConnections = getAdministrator().getConnexionFromX3SessionId(wX3Id);

			// Each failed lookup or check below throws a CX3WebException with code 401 and the
			// request context as its cause, which the catch block turns into an error reply.
			if(wConnections == null) {
				String 				wMess = "No list of connections available in the session.";
				Exception			wException = new CX3WebException(401, wMess);
				wException.initCause(dumpContextInfosInException(wSession, aRequest));
				throw wException;
			}

			wRequestServer = wConnections.getRequestServer(wConnectionNumber);
			if(wRequestServer == null) {
				String 				wMess = "Can't retreive CRequestServer in the list of connections.";
				Exception			wException = new CX3WebException(401, wMess);
				wException.initCause(dumpContextInfosInException(wSession, aRequest));
				throw wException;
			}

			if(pTracer.isTraceDebugOn()){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_3_BeforeExec");
				wTB.appendDescr("S", wSessionId,wConnectionNumber);
				wTB.appendDescr("Num", ".");
				wTB.appendDescr("Method", aRequest.getMethod());
				wTB.appendDescr("ContentType", aRequest.getContentType());
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// The client must be connected before its adapi client is taken, because
			// CFormatRequest uses it to get the formatter.
			if (!wRequestServer.getEbisClient().isConnected()) {
				String 				wMess = "Can't retreive CAdapiClient. The EbisClient isn't connected.";
				Exception			wException = new CX3WebException(401, wMess);
				wException.initCause(dumpContextInfosInException(wSession, aRequest));
				throw wException;
			}
			CAdapiClient 		wAdapiClient = wRequestServer.getEbisClient().getAdapiClient();
			// The constructor parses the XML and builds one item per do element; an unknown action
			// name throws here and reaches the catch block.
			CFormatRequest				wFormatRequest	= new CFormatRequest(pTracer, wAdapiClient, wRequestInString);
			// A failing item does not throw out of execFormat: its throwable and index are kept.
			// For example, if the second item fails, the reply holds one done element and
			// erridx="2".
			wFormatRequest.execFormat();
			String							wXmlStream		= wFormatRequest.getXmlStream();

			if(pTracer.isTraceDebugOn()){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doRequest");
				wTB.appendDescr("Duration", System.currentTimeMillis() - wTimeStart);
				wTB.appendDescr("Length", wXmlStream.length());
				// The full XML is added to this trace only when buffer tracing is on.
				if(pTracer.isTraceBufferOn()){
					wTB.append('\n').appendDescr("Result", wXmlStream);
				}
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			sendServletResponse(aResponse, "text/xml", wXmlStream);

			if (pTracer.isTraceParametersOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_4_AfterExec");
				wTB.appendDescr("S", wSessionId,wConnectionNumber);
				wTB.appendDescr("Num", ".");
				wTB.appendDescr("Duration", System.currentTimeMillis() - wTimeStart);
				wTB.appendDescr("Length", wXmlStream.length());
				if(pTracer.traceLevelFilter(10)){
					wTB.append('\n').appendDescr("Result", wXmlStream);
				}
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

		} catch (Throwable e) {
			pTracer.trace(this, "doRequest", e);
			// This reply has no done elements and keeps the default UNKNOWN action. Because the
			// error index stays 0, it carries error="yes" and erridx="1".
			CFormatRequest				wFormatRequest	= new CFormatRequest(pTracer, e);
			sendServletResponse(aResponse, "text/xml", wFormatRequest.getXmlStream());
			StringBuilder wLogLine = new StringBuilder(512);
			wLogLine.append("UNCATCHED EXCEPTION\u00ef\u00bf\u00bd");
			dumpContextInfosInSB(wLogLine, wSession, aRequest);
			CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(),e.getMessage());
		}

	}

	/**
	 * Only a POST body is read; any other method throws a bad-request-syntax exception with the
	 * request context as cause.
	 */
	private String getRequestInString(HttpSession aSession, HttpServletRequest aRequest) throws Exception {
		if(isMethod(aRequest, "POST")){
			return readPostContent(aSession.getId(), aRequest);
		}
		String 				wMess = "No xml data in the data of the request.";
		Exception			wException = new CX3WebException(CX3WebException.EXCEP_BAD_REQUEST_SYNTAX, wMess);
		wException.initCause(dumpContextInfosInException(aSession, aRequest));
		throw wException;
	}

	/**
	 * The initialization of the self and the internal use
	 * @throws ServletException if can't initialize or log successfully
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// The base init runs before the begin and end lines are logged.
		super.init(config);

		log(CServletFacilities.buildLigneBegin(getTitle()));
		log(CServletFacilities.buildLigneEnd(SVC_TITLE));
	}
}
