/*
 * Serves the splash XML stream for an existing X3 connection. doRequest first lets the single
 * sign-on handler take over a handshake. It then finds the connection list from the "x3.hsid"
 * request attribute and the request server from the "C" parameter. It asks that server for the
 * splash XML and sends it wrapped in a CRequest. A failure at any step is caught in one place: it
 * is traced, answered with an HTTP status or an XML fault, and logged. init and destroy only add
 * begin and end log lines around the base-class lifecycle.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CServletFacilities;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet class give SpashSvc xml stream.
 */
public class CSplashSvc extends CServletBase
{
	private static final long serialVersionUID = 8366702789181789957L;
	private static final String SVC_TITLE = "SpashSvc";

	/**
	 * Constructor.
	 */
	public CSplashSvc()
	{
		// The title given to the base class is what getTitle returns for the begin and end log
		// lines.
		super(SVC_TITLE);
	}

	/**
	 * The servlet's capture destroy.
	 */
	@Override
	public void destroy()
	{
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/**
	 * Do the request.
	 */
	@Override
	protected void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{

		// --- NTLM management
		// If Single sign-on is activated, call this method to treat the Handshake if necessary.
		// If NTLM has handled the request, cancel request management (return).
		boolean callStandard = CRequestNtlmSvc.doRequestSSo(request, response, false);
		// doRequestSSo returns false when it has already written the response itself, so nothing
		// more may be written here.
		if (!callStandard)
		{
			return;
		}
		// --- / NTLM management

		String wX3Id = (String) request.getAttribute("x3.hsid");

		//---- Service XML vers le navigateur
		final boolean wMethodPost;
		final long wTimeStart = System.currentTimeMillis();
		// The request number is taken before the try so the catch block can tag its fault reply
		// and activity log with the same number.
		final long wRequestNumber = CRequestCounter.getRequestCounter().getNewRequestNumber();
		// These are declared outside the try so the catch block can use them; any of them is still
		// null if the failure happens before it is assigned.
		HttpSession wSession = null;
		String wSessionId = null;
		CRequestServer wRequestServer = null;
		String wConnectionNumber = null;
		try
		{
			// getSession(true) creates a session when none exists; whether it is new is only
			// traced here, never checked.
			wSession = request.getSession(true);
			boolean wSessionNew = wSession.isNew();
			wConnectionNumber = request.getParameter("C");
			wMethodPost = isMethod(request, "POST");

			response.setHeader("Expires", String.valueOf(-1));
			response.setHeader("Pragma", "no-cache");

			// The timer covers the whole exchange up to sending the reply and feeds the duration
			// given to logActivityAfterExec.
			CTraceTimer wTraceTimer = new CTraceTimer();
			wTraceTimer.start();
			if (pTracer.isTraceParametersOn())
			{
				String wLibConNum = CStringFacilities.toStringDescr("ConNum", wConnectionNumber);
				traceDoReq1Session(request, wSessionId, wSessionNew, wSession, wLibConNum);
			}

			// Retrieve the list of open connections of x3id.
			CRequestConnections wConnections = getAdministrator().getConnexionFromX3SessionId(wX3Id);
			// A null list means the x3.hsid has no live connections; the 401 exception is caught
			// below and sent through sendServletError with that status.
			if (wConnections == null) // The session has expired.
			{
				StringBuilder wSB = new StringBuilder(512);
				wSB.append("No list of connections available in the session.");
				dumpContextInfosInSB(wSB, wSession, request, wX3Id);
				throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED, wSB.toString());
			}
			// Only requests that get past the connection-list check reach this log; earlier
			// failures are recorded by logActivityError alone.
			logActivityNewReq(wRequestNumber, wX3Id, wConnectionNumber, wMethodPost, "101", request.getContentLength());

			// From the list, retrieve the ADXWSSv.
			wRequestServer = wConnections.getRequestServer(wConnectionNumber);
			// A null server means the "C" value does not name a connection in this list, which
			// also ends in a 401.
			if (wRequestServer == null) // Error: the ConnectionNumber doesn't exist anymore.
			{
				StringBuilder wSB = new StringBuilder(512);
				wSB.append("Can't retreive CRequestServer in the list of connections. x3.hsid=[" + wX3Id
						+ "] connection number [" + wConnectionNumber + "]");
				dumpContextInfosInSB(wSB, wSession, request, wX3Id);
				throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED, wSB.toString());
			}

			// This trace is built only at level 9 or above, so the extra request details cost
			// nothing otherwise.
			if (pTracer.traceLevelFilter(9))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_3_BeforeExec");
				wTB.appendDescr("S", new String[] { wSessionId, wConnectionNumber });
				wTB.appendDescr("Num", new String[] { "." });
				wTB.appendDescr("Method", new String[] { request.getMethod() });
				wTB.appendDescr("ContentType", new String[] { request.getContentType() });
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// Execute the request on the X3 server.
			String wXmlStream = wRequestServer.getXmlStreamOfSplash("SpashSvc", request
					.getHeader("referer"));

			// This records how long the X3 call took and the XML length; at level 10 the full
			// stream is appended too.
			if (pTracer.traceLevelFilter(9))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doRequest");
				wTB.appendDescr("Duration", System.currentTimeMillis() - wTimeStart);
				wTB.appendDescr("Length", wXmlStream.length());
				if (pTracer.traceLevelFilter(10))
				{
					wTB.append('\n').appendDescr("Result", new String[] { wXmlStream });
				}
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// CRequest holds the result so sendServletResponse can write it and so its byte length
			// and MIME type can be logged afterwards.
			CRequest wCurrentRequest = new CRequest(pTracer, wRequestNumber, 'X');
			wCurrentRequest.setResult(wXmlStream);
			sendServletResponse(response, wCurrentRequest);

			wTraceTimer.stop();
			logActivityAfterExec(wRequestNumber, wSessionId, wConnectionNumber, wCurrentRequest.getLengthOfBytesResult(),
					wCurrentRequest.getMimeTypeOfResult(), wTraceTimer.getDuration());

			if (pTracer.isTraceParametersOn())
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_4_AfterExec");
				wTB.appendDescr("S", new String[] { wSessionId, wConnectionNumber });
				wTB.appendDescr("Num", new String[] { "." });
				wTB.appendDescr("Duration", System.currentTimeMillis() - wTimeStart);
				wTB.appendDescr("Length", wXmlStream.length());
				if (pTracer.traceLevelFilter(10))
				{
					wTB.append('\n').appendDescr("Result", new String[] { wXmlStream });
				}
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

		}
		catch (Throwable e)
		{
			// Catching Throwable keeps every failure, including errors thrown by the X3 call, on
			// the reply-and-log path below.
			pTracer.trace(this, "doRequest", e);
			CRequest wCurrentRequest = new CRequest(pTracer, wRequestNumber, 'X');
			// The fault XML carries the connection number, the service name and the exception
			// text.
			wCurrentRequest.setResult(CRequestServer.buildReplyExceptionMessageInXml(wConnectionNumber,
					"SpashSvc", CException.eInString(e)));

			// Exception with status code, send it.
			if (e instanceof CX3WebException)
			{
				// getWhy carries the HTTP status, for example SC_UNAUTHORIZED (401) from the
				// connection checks above.
				sendServletError(wX3Id, response, ((CX3WebException) e).getWhy(), e.getMessage(), true);
			}
			// Uncatched exception, send the XML Fault Stream.
			else
			{
				// Any other failure is answered with the XML fault stream, using the normal
				// response path.
				sendServletResponse(response, wCurrentRequest);
			}

			StringBuilder wLogLine = new StringBuilder(512);
			wLogLine.append("UNCATCHED EXCEPTION\u00EF\u00BF\u00BD");
			dumpContextInfosInSB(wLogLine, wSession, request, wX3Id);
			CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(), e.getMessage());

			// The failure is logged under the same request number taken at the start.
			logActivityError(wRequestNumber, wX3Id, wConnectionNumber, e);
		}
	}

	/**
	 * Initialize the servlet.
	 * 
	 * @param config ServletConfig
	 * @throws ServletException If an exception occurred that interrupted the servlet
	 */
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		// No configuration is read here, so the begin and end lines are logged back to back.
		log(CServletFacilities.buildLigneBegin(getTitle()));
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

}
