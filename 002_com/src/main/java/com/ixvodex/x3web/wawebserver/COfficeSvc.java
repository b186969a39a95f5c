/*
 * Serves documents held by the application server over HTTP, using a small WebDAV subset so a
 * desktop editor can open, lock, save and unlock a document. Every handler follows the same order:
 * start a trace timer, set no-cache headers, trace the request, and resolve the CRequestServer
 * from the session's connection list using the xCONNECTNUM query parameter. When no server is
 * found, checkServer throws; otherwise the handler acts on the blob named by xADXID. GET and HEAD
 * read the blob, and GET can first replace it from an uploaded temp file or restore it. PUT writes
 * the request body into the variable office, while LOCK and UNLOCK add and drop owner entries in
 * the shared CDavSessions map, keyed by lock token.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CQueryString;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiBlob;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiException;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariableOffice;
import com.ixvodex.x3web.servlet.CServletFacilities;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class COfficeSvc extends CServletBase {

	static final String BYTES = "bytes";
	static final String CONTENT_OCTET_STREAM = "application/octet-stream";
	/**
	 * Prefix that marks an ETag as weak. HEAD replies use it and GET replies do not, though both
	 * are built from the same blob timestamp.
	 */
	static final String ETAG_W_PREF = "W/";
	static final String HEADER_ALLOW_ID = "Allow";
	/**
	 * Allow list sent by doOptions when the request URL does not contain SVC_SUFFIX; the next
	 * constant is sent when it does.
	 */
	static final String HEADER_ALLOW_VAL_NOT_REMOTE_FILE = "OPTIONS,GET,HEAD,POST,DELETE,TRACE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK";
	static final String HEADER_ALLOW_VAL_REMOTE_FILE = "GET,HEAD,POST,PUT,LOCK,UNLOCK";
	/**
	 * Content type announced by doOptions for a URL without SVC_SUFFIX, so the client treats that
	 * URL as a folder rather than a file.
	 */
	static final String HEADER_CONTENT_VAL_NOT_REMOTE_FILE = "httpd/unix-directory";
	static final String HEADER_CONTENT_VAL_REMOTE_FILE = "application/msword";
	static final String HEADER_DAV_ID = "DAV";
	static final String HEADER_DAV_VAL = "1,2";
	static final String HEADER_IF = "If";
	static final String HEADER_LOCK_TOKEN = "Lock-Token";
	static final String HEADER_MS_AUTHOR_ID = "MS-Author-Via";
	static final String HEADER_MS_AUTHOR_VAL = "DAV";
	static final String HEADER_SERVER_ID = "Server";
	static final String HEADER_SERVER_VAL = "Apache/2.0 DAV/2";
	static final String LIB_ADAPIBLOB = "AdapiBlob";
	static final String LIB_ADAPIVAR = "AdapiVariableBlob";
	static final String LIB_ADXID = "AdxId";
	static final String LIB_BUFFER_LEN = "wBuffer.length";
	static final String LIB_CONN_NUM = "ConnectionNumber";
	static final String LIB_CONNECTIONS = "Connections";
	static final String LIB_DURATION = "Duration";
	static final String LIB_HEADER = "\nHeader:";
	static final String LIB_HSE = "hasSettingException";
	static final String LIB_ISDIRTY = "isDirty";
	static final String LIB_ISREMOTE = "IsRemoteFile";
	static final String LIB_METHOD_DOGET = "doGet";
	static final String LIB_METHOD_DOHEAD = "doHead";
	static final String LIB_METHOD_DOLOCK = "doLock";
	static final String LIB_METHOD_DOOPTIONS = "doOptions";
	static final String LIB_METHOD_DOPROPFIND = "DoPropFind";
	static final String LIB_METHOD_DOPUT = "doPut";
	static final String LIB_METHOD_DOUNLOCK = "doUnLock";
	static final String LIB_METHOD_FINDBLOB = "findBlob";
	static final String LIB_METHOD_FINDVAR = "findVariableBlob";
	static final String LIB_METHOD_GETRS = "getRequestServer";
	static final String LIB_METHOD_SETBLOB = "setBlob";
	static final String LIB_METHOD_SETVAR = "setVariableBlob";
	static final String LIB_METHOD_RESTVAR = "restoreVariableBlob";
	static final String LIB_QUERYSTRING = "\nQueryString:\n";
	static final String LIB_RECEIVED_DATA = "\nReceivedData:\n";
	static final String LIB_REQUESTDATA_LEN = "RequestData.length";
	static final String LIB_RETURNED_DATA = "\nReturnedData:\n";
	static final String LIB_RS = "RequestServer";
	static final String LIB_SESS_ID = "SessionId";
	static final String LIB_TRACE_REQUEST = " HTTP_Request";
	static final String LIB_TRACE_RESPONSE = " HTTP_Response";
	static final String LIB_TS = "TimeStamp";
	static final String LIB_URI = "Uri";
	static final String LIB_URL = "Url";
	static final String METHOD_HEAD = "HEAD";
	static final String METHOD_LOCK = "LOCK";
	static final String METHOD_OPTIONS = "OPTIONS";
	static final String METHOD_PROPFIND = "PROPFIND";
	static final String METHOD_PUT = "PUT";
	static final String METHOD_UNLOCK = "UNLOCK";
	/**
	 * Passed as the request data by handlers that read no body. checkServer then leaves out its
	 * BUFFER section.
	 */
	static final String NO_REQUEST_DATA = null;
	/**
	 * Brackets that wrap the lock token in the Lock-Token reply header. extractDavSessionId
	 * searches for them in incoming If and Lock-Token headers.
	 */
	static final char OPAQUE_LOCK_TOKEN_PREFIX = '<';
	static final char OPAQUE_LOCK_TOKEN_SUFFIX = '>';
	/**
	 * Query parameter that holds either the path of a replacement file or the RETORE_BY_ID
	 * keyword.
	 */
	static final String PARAM_xREPLACEBY = "xREPLACEBY";
	private static final long serialVersionUID = 1716952170790369321L;
	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	static final String SVC_SUFFIX = ".svc";
	private static final String SVC_TITLE = "OfficeSvc";
	/**
	 * Maps each lock token to its lock owner. It is created in init, cleared in destroy, and
	 * shared by every request served by this servlet instance.
	 */
	private CDavSessions pDavSessions;
	/**
	 * Value of xREPLACEBY, compared ignoring case, that restores the document instead of replacing
	 * it with a file.
	 */
	private static final String RETORE_BY_ID = "$RESTAUR";

	public COfficeSvc() {
		super(SVC_TITLE);
	}

	/**
	 * Strong ETag: the timestamp in double quotes, so 1200000000000 gives "1200000000000" with the
	 * quotes included.
	 */
	String buildGetEtag(final long aTimeStamp) {
		final StringBuilder wSB = new StringBuilder();
		wSB.append('"');
		wSB.append(aTimeStamp);
		wSB.append('"');
		return wSB.toString();
	}

	/**
	 * The same tag with the weak prefix, so 1200000000000 gives W/"1200000000000".
	 */
	String buildHeadEtag(final long aTimeStamp) {
		return ETAG_W_PREF.concat(buildGetEtag(aTimeStamp));
	}

	// escapes text inserted in the lock reply XML
	private static String escapeXml(final String aValue) {
		if (aValue == null) {
			return null;
		}
		return aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">",
				"&gt;");
	}

	/**
	 * Builds the lockdiscovery body for a LOCK reply. The lock is always an exclusive write lock
	 * with depth 0 and a fixed 180-second timeout. Owner and token are escaped before insertion; a
	 * null owner comes back null from escapeXml and is appended as the text "null".
	 */
	private String buildLockReplyData(final String aToken,
			final String aOwner) {
		final StringBuilder wSB = new StringBuilder(256);
		wSB.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		wSB.append("<D:prop xmlns:D=\"DAV:\"> ");
		wSB.append("<D:lockdiscovery>");
		wSB.append("<D:activelock>");
		wSB.append("<D:locktype><D:write/></D:locktype>");
		wSB.append("<D:lockscope><D:exclusive/></D:lockscope>");
		wSB.append("<D:depth>0</D:depth>");
		wSB.append("<ns0:owner xmlns:ns0=\"DAV:\">").append(escapeXml(aOwner)).append(
				"</ns0:owner>");
		wSB.append("<D:timeout>Second-180</D:timeout>");
		wSB.append("<D:locktoken>");
		wSB.append("<D:href>").append(escapeXml(aToken)).append("</D:href>");
		wSB.append("</D:locktoken>");
		wSB.append("</D:activelock>");
		wSB.append("</D:lockdiscovery>");
		wSB.append("</D:prop>");
		return wSB.toString();
	}

	/**
	 * Overload for binary bodies: only the body length goes into the error text, never the bytes.
	 * aRequestData must not be null.
	 */
	private void checkServer(final String aMethod,
			final CRequestServer aRequestServer,
			final HttpSession aSession,
			final HttpServletRequest request,
			final String aQueryString,
			final byte[] aRequestData) throws CX3WebException {
		final String wRequestData = CStringFacilities.toStringDescr(
				LIB_REQUESTDATA_LEN, aRequestData.length);
		checkServer(aMethod, aRequestServer, aSession, request, aQueryString,
				wRequestData);
	}

	/**
	 * Does nothing when a request server exists. Otherwise it throws a 401 exception whose message
	 * holds the method, a dump of the session and request, and the query and body when they are
	 * present.
	 */
	private void checkServer(final String aMethod,
			final CRequestServer aRequestServer,
			final HttpSession aSession,
			final HttpServletRequest request,
			final String aQueryString,
			final String aRequestData) throws CX3WebException {
		if (aRequestServer == null) {
			final StringBuilder wSB = new StringBuilder(512);
			wSB.append(aMethod);
			wSB.append("\tERROR: Can't retreive CRequestServer");
			dumpContextInfosInSB(wSB, aSession, request);
			if (aQueryString != null) {
				wSB.append("\nQUERY:\n").append(aQueryString);
			}
			if (aRequestData != null) {
				wSB.append("\nBUFFER:\n").append(aRequestData);
			}
			throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED, wSB
					.toString());
		}
	}

	/*
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		// Failures while clearing the lock map are logged, not rethrown, so super.destroy and the
		// closing log line still run.
		try {
			if (pDavSessions != null) {
				pDavSessions.clear();
			}
			pDavSessions = null;
		} catch (final Throwable e) {
			logErrOnDestroy(e);
		}
		super.destroy(); // do destroy of super class
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final CTraceTimer wTraceTimer = CTraceTimer.newStartedTimer();
		traceBeginMethode(LIB_METHOD_DOGET, System.currentTimeMillis());
		// Creates the HTTP session when it is missing, because getRequestServer reads the
		// connection list from it and the lock token is built from its id.
		final HttpSession wSession = request.getSession(true);
		try {
			setStdResponseHeaders(response);
			traceRequest(LIB_METHOD_DOGET, request, wSession, NO_REQUEST_DATA);
			final CQueryString wQueryString = new CQueryStringOffice(pTracer,
					request.getQueryString());
			final CRequestServer wRequestServer = getRequestServer(wSession,
					wQueryString);
			checkServer(LIB_METHOD_DOGET, wRequestServer, wSession, request,
					request.getQueryString(), NO_REQUEST_DATA);
			final String wAdxId = wQueryString.getProperty("xADXID");
			CAdapiBlob wAdapiBlob = null;
			// When xREPLACEBY is present, the blob is replaced or restored first, so this reply
			// already carries the new content.
			if (hasParamReplaceBy(wQueryString)) {
				wAdapiBlob = setBlob(wRequestServer, wAdxId, wQueryString);
			} else {
				wAdapiBlob = findBlob(wRequestServer, wAdxId);
			}
			final byte[] wBuffer = wAdapiBlob.getBlobValue();
			response.setContentType(wAdapiBlob.getMimeType());
			response.setContentLength(wBuffer.length);
			// Last-Modified and Expires both take the blob timestamp, and the ETag below is built
			// from the same value, so all three change together when the blob changes.
			response.setDateHeader("Last-Modified", wAdapiBlob.getTimeStamp());
			response.setDateHeader("Expires", wAdapiBlob.getTimeStamp());
			response.setDateHeader("Date", System.currentTimeMillis());
			response.setHeader("ETag", buildGetEtag(wAdapiBlob
					.getTimeStamp()));
			response.setHeader("Accept-Ranges", BYTES);
			final ServletOutputStream wOutputStream = response
					.getOutputStream();
			wOutputStream.write(wBuffer);
			wOutputStream.flush();
			traceResponse(LIB_METHOD_DOGET, response, CStringFacilities
					.toStringDescr(LIB_BUFFER_LEN, wBuffer.length));
		} catch (final Throwable e) {
			// Every Throwable, including the exception thrown by checkServer, is answered through
			// the default sendErrorReply, which sends status 500.
			sendErrorReply(e, response, LIB_METHOD_DOGET);
		}
		// Reached on success and after an error reply, because the catch swallows the failure.
		traceEndMethode(LIB_METHOD_DOGET, wTraceTimer);
	}

	/**
	 * Same lookup as doGet, without the xREPLACEBY handling. It writes no body and replies 204,
	 * but still sends the blob's length, type and dates.
	 */
	public void doHead(final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final CTraceTimer wTraceTimer = CTraceTimer.newStartedTimer();
		traceBeginMethode(LIB_METHOD_DOHEAD, System.currentTimeMillis());
		final HttpSession wSession = request.getSession(true);
		try {
			setStdResponseHeaders(response);
			traceRequest(LIB_METHOD_DOHEAD, request, wSession, NO_REQUEST_DATA);
			final CQueryString wQueryString = new CQueryStringOffice(pTracer,
					request.getQueryString());
			final CRequestServer wRequestServer = getRequestServer(wSession,
					wQueryString);
			checkServer(LIB_METHOD_DOHEAD, wRequestServer, wSession, request,
					request.getQueryString(), NO_REQUEST_DATA);
			final CAdapiBlob wAdapiBlob = findBlob(wRequestServer,
					wQueryString.getProperty("xADXID"));
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			response.setContentType(wAdapiBlob.getMimeType());
			// Reads the whole blob only to report its length.
			response.setContentLength(wAdapiBlob.getBlobValue().length);
			response.setDateHeader("Last-Modified", wAdapiBlob.getTimeStamp());
			response.setDateHeader("Expires", wAdapiBlob.getTimeStamp());
			response.setDateHeader("Date",
					System.currentTimeMillis());
			response.setHeader("ETag", buildHeadEtag(wAdapiBlob
					.getTimeStamp()));
			response.setHeader("Accept-Ranges", "bytes");
			traceResponse(LIB_METHOD_DOHEAD, response);
		} catch (final Throwable e) {
			sendErrorReply(e, response, LIB_METHOD_DOHEAD);
		}
		traceEndMethode(LIB_METHOD_DOHEAD, wTraceTimer);
	}

	public void doLock(final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final CTraceTimer wTraceTimer = CTraceTimer.newStartedTimer();
		traceBeginMethode(LIB_METHOD_DOLOCK, System.currentTimeMillis());
		final HttpSession wSession = request.getSession(true);
		try {
			setStdResponseHeaders(response);
			String wRequestData = null;
			String wDavSessionId = null;
			String wOwner = null;
			// A LOCK with a body is a new lock, and the owner is parsed from its XML. A LOCK
			// without a body is a refresh: the token comes from the If header and the owner is
			// looked up in pDavSessions.
			if (request.getContentLength() > 0) {
				wRequestData = readPostContent("no sessionId", request);
				wOwner = extractOwner(wRequestData);
			} else {
				wDavSessionId = extractDavSessionIdFromHeaderIf(request);
				wOwner = pDavSessions.getDavSessionOwner(wDavSessionId);
			}
			// Traced only after the body is read, so the trace can include it.
			traceRequest(LIB_METHOD_DOLOCK, request, wSession, wRequestData);
			final CQueryString wQueryString = new CQueryStringOffice(pTracer,
					request.getQueryString());
			final CRequestServer wRequestServer = getRequestServer(wSession,
					wQueryString);
			checkServer(LIB_METHOD_DOLOCK, wRequestServer, wSession, request,
					request.getQueryString(), wRequestData);
			// LOCK INIT
			if (wDavSessionId == null) {
				final String wConnectionNumber = wQueryString
						.getProperty("xCONNECTNUM");
				final String wAdxId = wQueryString.getProperty("xADXID");
				wDavSessionId = CDavSession.newSessionId(wSession.getId(),
						wConnectionNumber, wAdxId);
				pDavSessions.putDavSession(wDavSessionId, wOwner);
			}
			// LOCK REPLY
			final String wContent = buildLockReplyData(wDavSessionId, wOwner);
			// Encoded before measuring, so the Content-Length counts UTF-8 bytes rather than
			// characters.
			final byte[] wBuffer = wContent.getBytes("UTF-8");
			response.setDateHeader("Date", System
					.currentTimeMillis());
			// Sends the token in angle brackets: a token abc goes out as <abc>, the form
			// extractDavSessionId later strips.
			response.setHeader(HEADER_LOCK_TOKEN,
					OPAQUE_LOCK_TOKEN_PREFIX + wDavSessionId
							+ OPAQUE_LOCK_TOKEN_SUFFIX);
			response.setContentType("text/xml");
			response.setContentLength(wBuffer.length);
			final ServletOutputStream wOutputStream = response
					.getOutputStream();
			wOutputStream.write(wBuffer);
			wOutputStream.flush();
			traceResponseXml(LIB_METHOD_DOLOCK, response, wContent);
		} catch (final Throwable e) {
			sendErrorReply(e, response, LIB_METHOD_DOLOCK);
		}
		traceEndMethode(LIB_METHOD_DOLOCK, wTraceTimer);
	}

	public void doOptions(final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final CTraceTimer wTraceTimer = CTraceTimer.newStartedTimer();
		traceBeginMethode(LIB_METHOD_DOOPTIONS, System.currentTimeMillis());
		final HttpSession wSession = request.getSession(true);
		try {
			setStdResponseHeaders(response);
			final String wRequestURL = request.getRequestURL().toString();
			// A URL containing SVC_SUFFIX is treated as a document; any other URL is treated as a
			// folder. A null URL counts as a folder.
			final boolean wIsRemoteFile = wRequestURL != null
					&& wRequestURL.indexOf(SVC_SUFFIX) > -1;
			final String wTraceInfo = CStringFacilities.toStringDescr(
					LIB_ISREMOTE, wIsRemoteFile);
			traceRequest(LIB_METHOD_DOOPTIONS, request, wSession,
					NO_REQUEST_DATA, wTraceInfo);
			// DoOptions "REPLY"
			response.setStatus(HttpServletResponse.SC_OK);
			response.setDateHeader("Date", System
					.currentTimeMillis());
			response.setHeader(HEADER_SERVER_ID, HEADER_SERVER_VAL);
			response.setHeader(HEADER_DAV_ID, HEADER_DAV_VAL);
			response.setHeader(HEADER_MS_AUTHOR_ID, HEADER_MS_AUTHOR_VAL);
			// The choice sets both the allowed methods and the content type, so a file and a
			// folder are described differently to the client.
			if (wIsRemoteFile) {
				response.setHeader(HEADER_ALLOW_ID,
						HEADER_ALLOW_VAL_REMOTE_FILE);
				response.setContentType(HEADER_CONTENT_VAL_REMOTE_FILE);
			} else {
				response.setHeader(HEADER_ALLOW_ID,
						HEADER_ALLOW_VAL_NOT_REMOTE_FILE);
				response.setContentType(HEADER_CONTENT_VAL_NOT_REMOTE_FILE);
			}
			// OPTIONS replies carry headers only.
			response.setContentLength(0);
			traceResponse(LIB_METHOD_DOOPTIONS, response);
		} catch (final Throwable e) {
			sendErrorReply(e, response, LIB_METHOD_DOOPTIONS);
		}
		traceEndMethode(LIB_METHOD_DOOPTIONS, wTraceTimer);
	}

	public void doPropFind(final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final CTraceTimer wTraceTimer = CTraceTimer.newStartedTimer();
		traceBeginMethode(LIB_METHOD_DOPROPFIND, System.currentTimeMillis());
		final HttpSession wSession = request.getSession(true);
		try {
			setStdResponseHeaders(response);
			traceRequest(LIB_METHOD_DOPROPFIND, request, wSession,
					NO_REQUEST_DATA);
			// Only checks that a request server exists. The reply is 204 with no property XML.
			final CRequestServer wRequestServer = getRequestServer(wSession,
					new CQueryStringOffice(pTracer, request.getQueryString()));
			checkServer(LIB_METHOD_DOPROPFIND, wRequestServer, wSession,
					request, request.getQueryString(), NO_REQUEST_DATA);
			// DoPropFind "REPLY"
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			response.setDateHeader("Date", System.currentTimeMillis());
			response.setContentLength(0);
			traceResponse(LIB_METHOD_DOPROPFIND, response);
		} catch (final Throwable e) {
			sendErrorReply(e, response, LIB_METHOD_DOPROPFIND);
		}
		traceEndMethode(LIB_METHOD_DOPROPFIND, wTraceTimer);
	}

	public void doPut(final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final CTraceTimer wTraceTimer = CTraceTimer.newStartedTimer();
		traceBeginMethode(LIB_METHOD_DOPUT, System.currentTimeMillis());
		final HttpSession wSession = request.getSession(true);
		try {
			setStdResponseHeaders(response);
			// Reads the whole PUT body into memory before the request server is checked.
			final byte[] wBuffer = readPostBytes("no sessionId", request);
			traceRequest(LIB_METHOD_DOPUT, request, wSession, wBuffer);
			final CQueryString wQueryString = new CQueryStringOffice(pTracer,
					request.getQueryString());
			final CRequestServer wRequestServer = getRequestServer(wSession,
					wQueryString);
			checkServer(LIB_METHOD_DOPUT, wRequestServer, wSession, request,
					request.getQueryString(), wBuffer);
			final String wAdxId = wQueryString.getProperty("xADXID");
			// Writes the bytes into the variable office and takes the timestamp and type of the
			// updated blob for the reply headers.
			final CAdapiBlob wAdapiBlob = setVariableOffice(wRequestServer,
					wAdxId, wBuffer);
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			response.setDateHeader("Expires", wAdapiBlob.getTimeStamp());
			response.setDateHeader("Date", System.currentTimeMillis());
			response.setContentType(wAdapiBlob.getMimeType());
			response.setContentLength(0);
			traceResponse(LIB_METHOD_DOPUT, response);
		} catch (final Throwable e) {
			// PUT failures are answered with 409 instead of the 500 the other handlers use.
			sendErrorReply(HttpServletResponse.SC_CONFLICT, e, response,
					LIB_METHOD_DOPUT);
		}
		traceEndMethode(LIB_METHOD_DOPUT, wTraceTimer);
	}

	public void doUnlock(final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final CTraceTimer wTraceTimer = CTraceTimer.newStartedTimer();
		traceBeginMethode(LIB_METHOD_DOUNLOCK, System.currentTimeMillis());
		final HttpSession wSession = request.getSession(true);
		try {
			final CRequestServer wRequestServer = getRequestServer(wSession,
					new CQueryStringOffice(pTracer, request.getQueryString()));
			checkServer(LIB_METHOD_DOUNLOCK, wRequestServer, wSession, request,
					request.getQueryString(), NO_REQUEST_DATA);
			// Takes the token from the Lock-Token header without its brackets, then drops that
			// entry from the lock map.
			final String wDavSessionId = extractDavSessionIdFromHeaderLockToken(request);
			removeDavSession(wDavSessionId);
			// UnLock "REPLY"
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			response.setDateHeader("Date", System
					.currentTimeMillis());
			traceResponse(LIB_METHOD_DOUNLOCK, response);
		} catch (final Throwable e) {
			sendErrorReply(e, response, LIB_METHOD_DOUNLOCK);
		}
		traceEndMethode(LIB_METHOD_DOUNLOCK, wTraceTimer);
	}

	/**
	 * Returns the text between the first '<' and the first '>'. For (<abc>), '<' is at 1 and '>'
	 * at 5, giving abc. The token must be non-empty, so <> is not matched. When no token is found,
	 * the header is returned unchanged and the miss is traced in debug mode.
	 */
	private String extractDavSessionId(final String aHeaderIf) {
		final int wPosStart = aHeaderIf.indexOf(OPAQUE_LOCK_TOKEN_PREFIX);
		if (wPosStart > -1 && wPosStart < aHeaderIf.length() - 1) {
			final int wPosEnd = aHeaderIf.indexOf(OPAQUE_LOCK_TOKEN_SUFFIX);
			if (wPosEnd > -1 && wPosEnd > wPosStart + 1) {
				return aHeaderIf.substring(wPosStart + 1, wPosEnd);
			}
		}
		if (isTracedebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("extractLockToken");
			wTB.appendDescr("Can't extract LockToken from",
					new String[] { aHeaderIf });
			pTracer.trace(this, 10, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return aHeaderIf;
	}

	private String extractDavSessionIdFromHeaderIf(final HttpServletRequest aRequest) {
		return extractDavSessionId(aRequest.getHeader(HEADER_IF));
	}

	private String extractDavSessionIdFromHeaderLockToken(final HttpServletRequest aRequest) {
		return extractDavSessionId(aRequest.getHeader(HEADER_LOCK_TOKEN));
	}

	/**
	 * Parses the LOCK body and returns the text of its first element tagged owner.
	 */
	private String extractOwner(final String aFlux) throws Exception {
		final CLDomDocument wDoc = new CLDomParser().parse(aFlux);
		final CLDomElement wOwnerElmt = wDoc.getFirstSubElmtByTag("owner");
		return wOwnerElmt.getTextValue();
	}

	/**
	 * Fetches the blob through the request server's client chain; in debug mode it traces the id,
	 * the result and the call duration.
	 */
	private CAdapiBlob findBlob(final CRequestServer aRequestServer,
			final String aAdxId) {
		final long wTimeBeforeBlob = System.currentTimeMillis();
		final CAdapiBlob wAdapiBlob = aRequestServer.getEbisClient()
				.getAdapiClient().getBlob(aAdxId);
		if (isTracedebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_FINDBLOB);
			wTB.appendDescr(LIB_DURATION, System.currentTimeMillis()
					- wTimeBeforeBlob);
			wTB.appendDescr(LIB_ADXID, new String[] { aAdxId });
			wTB.appendDescr(LIB_ADAPIBLOB, wAdapiBlob);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wAdapiBlob;
	}

	/**
	 * The variable blob for the id is cast to CAdapiVariableOffice. A failure surfaces as an
	 * exception that the calling handler turns into an error reply.
	 */
	private CAdapiVariableOffice findVariableOffice(final CRequestServer aRequestServer,
			final String aAdxId)
			throws CAdapiException {
		final long wTimeStart = System.currentTimeMillis();
		final CAdapiVariableOffice wVariableOffice = (CAdapiVariableOffice) aRequestServer
				.getEbisClient().getAdapiClient().getAdapiVariableBlob(aAdxId);
		if (isTracedebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_FINDVAR);
			wTB.appendDescr(LIB_DURATION, System.currentTimeMillis()
					- wTimeStart);
			wTB.appendDescr(LIB_ADXID, new String[] { aAdxId });
			wTB.appendDescr(wVariableOffice);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wVariableOffice;
	}

	// the replacing document is a file UploadSvc put in its temp folder: a file elsewhere is refused
	private File getFileReplaceBy(final CQueryString aQueryString) throws IOException, CX3WebException {
		final File wFile = new File(getParamReplaceBy(aQueryString));
		// The temp root comes from the install parameter CUploadSvc.TEMPPATH, falling back to
		// java.io.tmpdir. It is made canonical and given a trailing separator, so a sibling folder
		// such as /tmp2 does not match the root /tmp/.
		final String wTempRoot = new File(CWebAppSvc.getInstallParams().getProperty(CUploadSvc.TEMPPATH,
				System.getProperty("java.io.tmpdir")), "").getCanonicalPath() + File.separator;
		// Comparing canonical paths resolves "..": with root /var/tmp/, the value
		// /var/tmp/../etc/x becomes /var/etc/x and is refused.
		if (!wFile.getCanonicalPath().startsWith(wTempRoot))
			throw new CX3WebException(CX3WebException.EXCEP_BAD_REQUEST_SYNTAX, "Bad file name.");
		return wFile;
	}

	private String getParamReplaceBy(final CQueryString aQueryString) {
		// On platforms whose separator is a backslash, forward slashes are turned into
		// backslashes; a null value passes through as null.
		return replaceSlashByAntiSlash(aQueryString
				.getProperty(PARAM_xREPLACEBY));
	}

	private CRequestServer getRequestServer(final HttpSession aSession,
			final CQueryString aQueryString)
			throws Exception {
		final String wRequestConnectionNumber = aQueryString
				.getProperty("xCONNECTNUM");
		// The session attribute RequestServer holds the connection list. This method returns null
		// when that attribute is missing or has no server for the number, and leaves the rejection
		// to checkServer.
		final CRequestConnections wConnections = (CRequestConnections) aSession
				.getAttribute("RequestServer");
		CRequestServer wRequestServer = null;
		if (wConnections != null) {
			wRequestServer = wConnections
					.getRequestServer(wRequestConnectionNumber);
		}
		if (pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GETRS);
			wTB.appendDescr(LIB_CONN_NUM,
					new String[] { wRequestConnectionNumber });
			wTB.appendDescr(LIB_SESS_ID, new String[] { aSession.getId() });
			wTB.appendDescr(LIB_CONNECTIONS, new String[] { wConnections != null ? wConnections
							.toStringDescr()
							: "no connections list available." });
			wTB.appendDescr(LIB_RS, new String[] { wRequestServer != null ? wRequestServer
							.toStringDescr()
							: "no RequestServer available in list." });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wRequestServer;
	}

	/**
	 * True for any non-null xREPLACEBY value, including the restore keyword.
	 */
	private boolean hasParamReplaceBy(final CQueryString aQueryString) {
		return getParamReplaceBy(aQueryString) != null;
	}

	/*
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(final ServletConfig config) throws ServletException {
		super.init(config); // do init of super class
		log(CServletFacilities.buildLigneBegin(getTitle()));
		// The tracer and the lock map are created after super.init. A failure is logged, not
		// thrown, so the servlet still starts.
		try {
			pTracer= CX3WebTraceSvc.getX3WebTraceSvc().getTracer();
			pDavSessions = new CDavSessions(pTracer);
		} catch (final Throwable e) {
			logErrOnInit(e);
		}
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/**
	 * Guards against a null tracer, unlike the trace helpers that call pTracer directly.
	 */
	private boolean isTracedebugOn() {
		return pTracer != null && pTracer.isTraceDebugOn();
	}

	private void removeDavSession(final String aLockToken) {
		pDavSessions.removeDavSession(aLockToken);
	}

	private String replaceSlashByAntiSlash(final String aAbsPath) {
		if (aAbsPath != null && File.separatorChar == '\\') {
			return aAbsPath.replace('/', '\\');
		}
		return aAbsPath;
	}

	/**
	 * Traces the exception, then sends the given status with a message made of the class name,
	 * '.', the method id, "():" and the short form of the exception.
	 */
	private void sendErrorReply(final int aStatus,
			final Throwable e,
			final HttpServletResponse response,
			final String aMethodId) throws IOException {
		pTracer.trace(this, aMethodId, e);
		final StringBuilder wSB = new StringBuilder();
		wSB.append(CStringFacilities
						.getClasseName(this.getClass()));
		wSB.append('.');
		wSB.append(aMethodId);
		wSB.append('(').append(')')
				.append(':');
		wSB.append(CException.eMiniInString(e));
		response.sendError(aStatus, wSB.toString());
	}

	private void sendErrorReply(final Throwable e,
			final HttpServletResponse response,
			final String aMethodId) throws IOException {
		sendErrorReply(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e,
				response, aMethodId);
	}

	/*
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void service(final HttpServletRequest req,
			final HttpServletResponse resp) throws ServletException,
			IOException {
		// HttpServlet's own dispatch has no handler for LOCK, UNLOCK or PROPFIND and answers
		// OPTIONS itself, so these four methods are routed here. Everything else goes to
		// super.service, which calls the doGet, doHead and doPut overrides.
		if (METHOD_LOCK.equals(req.getMethod()))
			doLock(req, resp);
		else if (METHOD_UNLOCK.equals(req.getMethod()))
			doUnlock(req, resp);
		else if (METHOD_OPTIONS.equals(req.getMethod()))
			doOptions(req, resp);
		else if (METHOD_PROPFIND.equals(req.getMethod()))
			doPropFind(req, resp);
		else
			super.service(req, resp);
	}

	private boolean mustRestoreDoc(final String aReplaceById) {
		return RETORE_BY_ID.equalsIgnoreCase(aReplaceById);
	}

	/**
	 * The restore keyword restores the saved value and reads no file. Any other value is taken as
	 * a path inside the temp root, read whole, and written into the variable office. The step is
	 * traced before the write.
	 */
	private CAdapiBlob setBlob(final CRequestServer aRequestServer,
			final String aAdxId,
			final CQueryString aQueryString)
			throws Exception {
		final long wTimeBeforeBlob = System.currentTimeMillis();
		final String wReplaceById = getParamReplaceBy(aQueryString);
		if (mustRestoreDoc(wReplaceById)) {
			traceSetBlob(aQueryString, null, wTimeBeforeBlob);
			return restoreVariableOffice(aRequestServer, aAdxId);
		}
		final byte[] wBuffer = CFileFacilities
				.getFileData(getFileReplaceBy(aQueryString));
		traceSetBlob(aQueryString, wBuffer, wTimeBeforeBlob);
		return setVariableOffice(aRequestServer, aAdxId, wBuffer);
	}

	/**
	 * At debug level, traces the xREPLACEBY value, the byte count when a file was read, and the
	 * time spent since aTimeBeforeBlob.
	 */
	private void traceSetBlob(final CQueryString aQueryString,
			final byte[] aBuffer, final long aTimeBeforeBlob) {
		if (isTracedebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETBLOB);
			wTB.appendDescr(PARAM_xREPLACEBY, new String[] { getParamReplaceBy(aQueryString) });
			if (aBuffer != null)
				wTB.appendDescr("Size", aBuffer.length);
			wTB.appendDescr(LIB_DURATION, System.currentTimeMillis()
					- aTimeBeforeBlob);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void setStdResponseHeaders(final HttpServletResponse response) {
		response.setHeader("Expires", String.valueOf(-1));
		response.setHeader("Pragma", "no-cache");
		response.setContentType("text/xml");
	}

	/**
	 * Sets the new value, then returns the variable's blob, whose type and timestamp the callers
	 * use in their replies.
	 */
	private CAdapiBlob setVariableOffice(final CRequestServer aRequestServer,
			final String aAdxId, final byte[] wBuffer) throws CAdapiException {
		final CAdapiVariableOffice wVariableOffice = findVariableOffice(aRequestServer,
				aAdxId);
		wVariableOffice.setBrowserUnformatedValue(wBuffer);
		if (isTracedebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETVAR);
			wVariableOffice.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wVariableOffice.getBlob();
	}

	/**
	 * Same lookup as setVariableOffice, but it calls the variable's restore instead of setting a
	 * value, then returns the resulting blob.
	 */
	private CAdapiBlob restoreVariableOffice(final CRequestServer aRequestServer,
			final String aAdxId)throws CAdapiException {
		final CAdapiVariableOffice wVariableOffice = findVariableOffice(aRequestServer,
				aAdxId);
		wVariableOffice.restoreBrowserUnformatedValue();
		if (isTracedebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RESTVAR);
			wVariableOffice.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wVariableOffice.getBlob();
	}

	/**
	 * At debug level, traces the method name with its start time formatted as minutes, seconds and
	 * milliseconds.
	 */
	private void traceBeginMethode(final String aMethodLib,
			final long aStartTime) {
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodLib);
			wTB.appendDescr("Time",
					new String[] { CStringFacilities
									.time2StringMMSSmmm(aStartTime) });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceEndMethode(final String aMethodLib,
			final CTraceTimer aTraceTimer) {
		traceEndMethode(aMethodLib, aTraceTimer, null);
	}

	private void traceEndMethode(final String aMethodLib,
			final CTraceTimer aTraceTimer, final CTraceBuffer aTB) {
		// The timer is stopped even when tracing is off. An optional extra buffer is appended to
		// the closing trace and then returned to the tracer.
		aTraceTimer.stop();
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodLib);
			wTB.appendDescr("TotalDuration",
					new String[] { aTraceTimer.getFormatedDuration() });
			if (aTB != null) {
				wTB.append(aTB);
				pTracer.pushTraceBuffer(aTB);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Byte overload: only the body length is traced, never the bytes.
	 */
	private void traceRequest(final String aMethodLib,
			final HttpServletRequest request, final HttpSession aSession,
			final byte[] aRequestData) {
		final String wRequestData = CStringFacilities.toStringDescr(
				LIB_REQUESTDATA_LEN, aRequestData.length);
		traceRequest(aMethodLib, request, aSession, wRequestData);
	}

	private void traceRequest(final String aMethodLib,
			final HttpServletRequest request, final HttpSession aSession,
			final String aRequestData) {
		traceRequest(aMethodLib, request, aSession, aRequestData, null);
	}

	private void traceRequest(final String aMethodLib,
			final HttpServletRequest request, final HttpSession aSession,
			final String aRequestData, final String aOtherInfos) {
		// Traced at level 5 when parameter tracing is on. Headers, cookies, the query string and
		// the received data are added only in debug mode, and the received data only for POST,
		// LOCK, UNLOCK and PUT.
		if (pTracer.isTraceParametersOn()) {
			super.traceDoReq1Session(request, aSession.getId(), aSession
					.isNew(), aSession, aOtherInfos);
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodLib);
			wTB.append(LIB_TRACE_REQUEST);
			if (pTracer.isTraceDebugOn()) {
				wTB.append('\n');
			}
			wTB.appendDescr(LIB_URL, request.getRequestURL());
			wTB.appendDescr(LIB_URI, new String[] { request.getRequestURI() });
			if (aOtherInfos != null) {
				if (pTracer.isTraceDebugOn()) {
					wTB.append('\n');
				}
				wTB.append(aOtherInfos);
			}
			if (pTracer.isTraceDebugOn()) {
				wTB.append(LIB_HEADER);
				wTB.append('\n').append(
						dumpHttpHeader(request));
				wTB.append('\n').append(
						dumpCookieInfos(request));
				wTB.append(LIB_QUERYSTRING).append(request.getQueryString());
				if (isMethod(request, "POST")
						|| isMethod(request, METHOD_LOCK)
						|| isMethod(request, METHOD_UNLOCK)
						|| isMethod(request, METHOD_PUT)) {
					wTB.append(LIB_RECEIVED_DATA).append(aRequestData);
				}
			}
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceResponse(final String aMethodLib,
			final HttpServletResponse aResponse) {
		traceResponse(aMethodLib, aResponse, null);
	}

	private void traceResponse(final String aMethodLib,
			final HttpServletResponse aResponse, final String aReturnedData) {
		// Traced at level 9. The returned data is appended even when it is null.
		if (pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodLib);
			wTB.append(LIB_TRACE_RESPONSE);
			wTB.append(LIB_HEADER);
			wTB.appendDescr("\nContentType", new String[] { aResponse
							.getContentType() });
			wTB.appendDescr("\nLocale", new String[] { aResponse
							.getLocale().toString() });
			wTB.appendDescr("\nisCommitted", aResponse.isCommitted());
			wTB.append(LIB_RETURNED_DATA).append(aReturnedData);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceResponseXml(final String aMethodLib,
			final HttpServletResponse aResponse, final String aReturnedXml) {
		// Formats the XML before the trace level is checked, so it is formatted even when no trace
		// is written.
		final CXmlFormater wFormater = new CXmlFormater();
		traceResponse(aMethodLib, aResponse, wFormater.format(aReturnedXml));
	}
}
