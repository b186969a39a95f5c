/*
 * Streams one stored blob back to an HTTP client, picked by the xADXID parameter of a GET query
 * string, over a connection the user already has open. doRequest first signs on, refuses new
 * sessions, and finds the user's connection list through the "x3.hsid" request attribute. It then
 * picks the request server named by xCONNECTNUM, fetches the blob through that server's client,
 * and writes its MIME type, length and bytes. Any failure along the way is caught once and turned
 * into an XML error reply, an error log line and an activity error entry.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CQueryString;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiBlob;
import com.ixvodex.x3web.servlet.CServletFacilities;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

public class CBlobSvc extends CServletBase {

	final static String LIB_AFTER = " AFTER";
	final static String LIB_BEFORE = " BEFORE";
	final static String LIB_GET_BLOB_DUR = "GetBlobDuration";
	final static String LIB_ADXID = "AdxId";
	final static String LIB_ADAPIBLOB = "AdapiBlob";
	// Arguments communs (request et reply) a tous les messages en XML.
	final static String LIB_CONN_NUM = "ConnectionNumber";
	final static String LIB_METHOD = "Method";
	final static String LIB_RQ = "Request";
	private static final long serialVersionUID = -3737513471845321687L;
	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	private static final String SVC_TITLE = "BlobSvc";	
	
	public CBlobSvc() {
		super(SVC_TITLE);
	}

	@Override
	public void destroy() {
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	@Override
	protected void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		// Sign On au dÃ©but de requete.
		CRequestNtlmSvc.doRequestSSo(request, response,false);
		
		// Taken before the try block so the start, end and error activity entries of one request
		// all carry the same number.
		final long wRequestNumber = CRequestCounter.getRequestCounter().getNewRequestNumber();
		// L'identifiant de session retourne doit TOUJOURS etre le meme,
		// par defaut
		// pas de session --> pas d'execution --> getSession(wbCreate=true)
		String wSessionId = null;
		ServletOutputStream wOutputStream = response.getOutputStream();
		HttpSession wSession = null;
		CRequestServer wRequestServer = null;

		boolean wMethodPost = false;
		// Declared outside the try block because the catch block puts the connection number and
		// action into the XML error reply; both stay null if the failure comes before they are
		// parsed.
		String wRequestAction = null;
		String wRequestConnectionNumber = null;

		
		// The X3 session id comes from a request attribute rather than from the HTTP session, and
		// it is the only key used below to find the user's connections.
		String wX3Id = (String)request.getAttribute("x3.hsid");
		try {
			wSession = request.getSession(true);
			final boolean wSessionNew = wSession.isNew();
			wSessionId = wSession.getId();

			wMethodPost = isMethod(request, "POST");

			CTraceTimer wTraceTimer = new CTraceTimer();
			wTraceTimer.start();

			// Anti-cache
			response.setHeader("Expires", String.valueOf(-1));
			response.setHeader("Pragma", "no-cache");
			response.setContentType("text/xml");

			if (pTracer.isTraceParametersOn())
				traceDoReq1Session(request, wSessionId, wSessionNew, wSession);

			// A session created by this very request has no prior login context, so the request is
			// refused with 401 and session and request details are added to the message for the
			// log.
			if (wSessionNew) {
				StringBuilder wSB = new StringBuilder(512);
				wSB.append(pResources.getMessage("session.must.exist.B"));
				dumpContextInfosInSB(wSB, wSession, request);
				throw new CX3WebException(401, wSB.toString());
			}

			// Only GET is accepted here, and the raw query string is parsed into the xCONNECTNUM,
			// xACTION and xADXID properties read below.
			final String wRequestInString = getRequestInString(wSession,
					request);
			CQueryString wQueryString = new CQueryString(wRequestInString);

			wRequestConnectionNumber = wQueryString
					.getProperty("xCONNECTNUM");

			if (pTracer.isTraceParametersOn()) {
				traceDoReq2Content(wSessionId, wRequestConnectionNumber,
						request, 'Q', wRequestInString);
			}

			wRequestAction = wQueryString.getProperty("xACTION");

			// A null result means no connection list is registered for this X3 session id, so the
			// message also carries the raw query string for diagnosis.
			CRequestConnections wConnections = getAdministrator().getConnexionFromX3SessionId(wX3Id);
			if (wConnections == null) {
				StringBuilder wSB = new StringBuilder(512);
				wSB.append("No list of connections available in the session.");
				dumpContextInfosInSB(wSB, wSession, request);
				wSB.append('\n').append("HTTP_BUFFER:").append('\n');
				wSB.append(wRequestInString);
				throw new CX3WebException(401, wSB.toString());
			}

			// The connection number is passed as the raw string from the query; a number that does
			// not match an open connection yields null and a 401.
			wRequestServer = wConnections.getRequestServer(wRequestConnectionNumber);
			if (wRequestServer == null) {
				StringBuilder wSB = new StringBuilder(512);
				wSB.append("Can't retreive CRequestServer in the list of connections.");
				dumpContextInfosInSB(wSB, wSession, request, wX3Id);
				wSB.append('\n').append("HTTP_BUFFER:").append('\n');
				wSB.append(wRequestInString);
				throw new CX3WebException(401, wSB.toString());
			}

			
			final String wAction = wQueryString.getProperty("xACTION");
			logActivityNewReq(wRequestNumber, wX3Id, wRequestConnectionNumber, wMethodPost, wAction, wRequestInString.length());
			
			final String wAdxId = wQueryString.getProperty("xADXID");

			if (pTracer.isTraceParametersOn()) {
				// Each trace block borrows a buffer from the tracer and hands it back after
				// tracing, so every pop must be matched by a push.
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_3_BeforeExec");

				wTB.appendDescr("S", new String[]{wSessionId, wRequestConnectionNumber});
				wTB.appendDescr("Num", new String[]{"."});

				wTB.appendDescr(LIB_METHOD, new String[]{request.getMethod()});
				wTB.appendDescr("RequestAction", new String[]{wAction});
				wTB.appendDescr("AdxId", new String[]{wAdxId});
				wTB.appendDescr(LIB_RQ, new String[]{wRequestInString});

				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// Taken just before the fetch so the debug trace reports the time of getBlob alone,
			// not the whole request.
			long wTimeBeforeBlob = System.currentTimeMillis();

			CAdapiBlob wAdapiBlob = wRequestServer.getEbisClient().getAdapiClient().getBlob(wAdxId);

			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doRequest");

				wTB.appendDescr(LIB_GET_BLOB_DUR, System.currentTimeMillis()
						- wTimeBeforeBlob);
				wTB.appendDescr(LIB_ADXID, new String[]{wAdxId});
				wTB.appendDescr(LIB_ADAPIBLOB, wAdapiBlob);

				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// Replaces the text/xml type set earlier with the blob's own type, and sets
			// Content-Length from the byte array so the client reads exactly the blob's bytes.
			response.setContentType(wAdapiBlob.getMimeType());
			byte[] wBuffer = wAdapiBlob.getBlobValue();
			response.setContentLength(wBuffer.length);
			wOutputStream.write(wBuffer);

			wOutputStream.flush();

			wTraceTimer.stop();

			// Logged after the flush, so the reported duration covers fetching and writing the
			// blob.
			logActivityAfterExec(wRequestNumber, wX3Id, wRequestConnectionNumber, wBuffer.length, wAdapiBlob.getMimeType(), wTraceTimer.getDuration());
			
			if (pTracer.isTraceParametersOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_4_AfterExec");

				wTB.appendDescr("S", new String[]{wSessionId, wRequestConnectionNumber});
				wTB.appendDescr("Num", new String[]{"."});

				wTB.appendDescr("TotalDuration", new String[]{wTraceTimer.getFormatedDuration()});
				wTB.appendDescr("Size", wAdapiBlob.size());
				wTB.appendDescr("MimeType", new String[]{wAdapiBlob.getMimeType()});

				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

		} catch (Throwable e) {
			pTracer.trace(this, "doRequest", e);
			// The error reply reuses whatever connection number and action were parsed before the
			// failure, and the exception message as its text.
			final Document wReply = CRequestReplyBuilder.createReplyError(wRequestConnectionNumber, wRequestAction, "", e.getMessage());
			String wXmlError = CDomFacilities.toXmlSecure(wReply);
			// Encoded to UTF-8 first and sized by byte count, so Content-Length stays correct when
			// the message has multi-byte characters.
			byte[] wBuffer = wXmlError.getBytes("UTF-8");
			response.setContentLength(wBuffer.length);
			wOutputStream.write(wBuffer);
			wOutputStream.flush();

			StringBuilder wLogLine = new StringBuilder(512);
			wLogLine.append("UNCATCHED EXCEPTION\u00ef\u00bf\u00bd");
			// Unlike the early 401 checks, this dump also includes the X3 session id.
			dumpContextInfosInSB(wLogLine, wSession, request, wX3Id);
			CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(), e.getMessage());

			logActivityError(wRequestNumber, wSessionId, wRequestConnectionNumber, e);
		}

	}

	/*
	 * Recuperation de la partie requete.
	 */
	private String getRequestInString(HttpSession aSession,
			HttpServletRequest aRequest) throws Exception {

		// On GET this returns the raw query string as is; any other method, POST included, falls
		// through to a bad-request-syntax exception that doRequest turns into an XML error reply.
		if (isMethod(aRequest, "GET")) {
			return aRequest.getQueryString();
		}

		StringBuilder wSB = new StringBuilder(512);
		wSB.append(".getRequestInString\tERROR: bad request:");
		wSB.append(" not GET + QueryString");
		dumpContextInfosInSB(wSB, aSession, aRequest);
		throw new CX3WebException(CX3WebException.EXCEP_BAD_REQUEST_SYNTAX, wSB.toString());

	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));

		// The tracer is fetched once here and shared by every request this servlet handles.
		pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();

		log(CServletFacilities.buildLigneEnd(getTitle()));

	}

}
