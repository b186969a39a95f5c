/*
 * Serves as a base servlet that routes DELETE, GET and POST to one overridable doRequest, whose
 * default only builds a diagnostic message and answers with an HTML error page. Subclasses get
 * helpers to read a POST body into an array of exactly Content-Length bytes, decode it as UTF-8,
 * send a result or an error with custom headers, and write semicolon-separated activity log lines.
 * Static dump methods render request, session, header and cookie details into a StringBuilder or a
 * trace buffer. Every trace borrows a buffer with popTraceBuffer and returns it with
 * pushTraceBuffer. When call tracing is on, keys found in posted bytes trigger simulated read
 * errors, throttled by one last-simulation timestamp shared by all requests.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CServletBaseSvc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The constructor binds the admin service, the resources and the tracer once per servlet instance.
 * Subclasses override doRequest and reuse the read, send, log and trace helpers below.
 */
public class CServletBase extends CServletBaseSvc {
	private static final long serialVersionUID = -609148252043087289L;

	/**
	 * Attribute name that extractConnNum looks for, as C=" in the request text.
	 */
	static final String ATTR_C = "C";

	/**
	 * Attribute name that extractRequestId looks for, as ID=" in the request text.
	 */
	static final String ATTR_ID = "ID";

	static final String CONTENT_FORM = "application/x-www-form-urlencoded";
	static final String CONTENT_TEXTHTML = "text/html";
	static final String CONTENT_TEXTPLAIN = "text/plain";
	static final String CONTENT_TEXTXML = "text/xml";

	static final String HEADER_DATE_ID = "Date";

	static final String HEADER_EXPIRES_ID = "Expires";

	/**
	 * Resource key for the explanation that sendServletError appends after the message, formatted
	 * with the HTTP code and the class name.
	 */
	static final String HTTP_STATUS_EXPLAINATION = "http.status.explaination";

	static final String LABEL_ACCEPTRANGE = "Accept-Ranges";

	static final String LABEL_ETAG = "ETag";

	static final String LABEL_LASTMODIF = "Last-Modified";

	static final String LABEL_NO_CACHE = "no-cache";

	static final String LABEL_PRAGMA = "Pragma";

	static final String LIB_ACTION = "RequestAction";

	/**
	 * Returned by extractAttribut whenever the attribute is absent, empty or cut short.
	 */
	static final String LIB_ATT_UNKNOWN = ".";

	static final String LIB_BUFFERLEN = "BufferLen";

	static final String LIB_CONNECT_NUMBER = "ConNum";

	static final String LIB_CONTENTTYPE = "ContentType";

	static final String LIB_COOKIES_INFOS = "COOKIES_INFOS:";

	static final String LIB_CREATETIME = "CreateTime";

	static final String LIB_DOMAIN = "Domain";

	static final String LIB_DURATION = "Duration";

	static final String LIB_EXCEPTION = "Exception";

	static final String LIB_HAS_SESSION = "HasSession:";

	static final String LIB_HTTP_ATTRIBUTE = " HAttr_";

	static final String LIB_HTTP_ATTRIBUTES = "HTTP_ATTRIBUTES:";

	static final String LIB_HTTP_BUFFER = "HTTP_BUFFER:";

	static final String LIB_HTTP_COOKIE = "HCookie_";

	static final String LIB_HTTP_HEADER = "HHeader_";

	static final String LIB_HTTP_HEADERS = "HTTP_HEADERS:";

	static final String LIB_HTTP_INFOS = "HTTP_INFOS:";

	static final String LIB_HTTP_LOCALE = "HLocale_";

	static final String LIB_HTTP_METHOD = "HTTP_METHOD:";

	static final String LIB_HTTP_PARAMETER = "HParam_";

	static final String LIB_HTTP_PARAMETERS = "HTTP_PARAMETERS:";

	static final String LIB_HTTP_REQUEST = "HTTP_REQUEST:";

	static final String LIB_KIND = "KindOfRequest";

	static final String LIB_LASTACCESSSINCE = "LastAccessSince";

	static final String LIB_LASTACCESSTIME = "LastAccessTime";

	static final String LIB_LEN = "Len";

	static final String LIB_LENGTH = "Length";

	static final String LIB_LOCALES_INFOS = "LOCALES_INFOS:";

	static final String LIB_MAXAGE = "MaxAge";

	static final String LIB_MAXINACTIVEINTERVAL = "MaxInactiveInterval";
	static final String LIB_METHOD = "Method";
	static final String LIB_METHOD_DOREQUEST = "doRequest";
	static final String LIB_METHOD_RPB = "readPostBytes";
	static final String LIB_METHOD_RSIS = "readServletInputStream";
	static final String LIB_METHOD_SENDERR = "sendServletError";
	static final String LIB_METHOD_SENDREP = "sendServletResponse";
	static final String LIB_METHOD_SIMUE = "simuException";
	static final String LIB_METHOD_TRACE_AFTER = "doReq_4_AfterExec";
	static final String LIB_METHOD_TRACE_BEFORE = "doReq_3_BeforeExec";
	static final String LIB_METHOD_TRACE_CONTENT = "doReq_2_Content";
	static final String LIB_METHOD_TRACE_SESSION = "doReq_1_Session";
	static final String LIB_MILLIS_SINCE = "millisecsSinceLastRead";

	static final String LIB_MIME = "MimeType";
	static final String LIB_NAME = "Name";

	static final String LIB_NO_COOKIE = "no cookie";

	static final String LIB_NULMREADLOOP = "NumLoop";

	static final String LIB_OFFSET = "Offset";

	static final String LIB_PATH = "Path";

	static final String LIB_PLUS = " + :";

	static final String LIB_QUERY_STRING = "QUERY_STRING:";

	static final String LIB_READSIZE = "ReadSize";

	static final String LIB_REQNUM = "Num";

	static final String LIB_REQUEST = "Request";

	static final String LIB_RESULT = "Result";

	/**
	 * Suffix written into the sendServletError trace line, naming the step that follows.
	 */
	static final String LIB_SEND_ERROR = " before ServletResponse.sendError(500, ... )";

	static final String LIB_SEND_RESPONSE = " before OutputStream.write( ... )";

	static final String LIB_SESSION_INFOS = "SESSION_INFOS:";

	static final String LIB_SESSIONID = "S";

	static final String LIB_SESSIONNEW = "New";

	static final String LIB_SIZE = "Size";

	static final String LIB_TEMPO = "Tempo";

	static final String LIB_TIRET = "  - ";

	static final String LIB_TOTAL = "TotalDuration";

	static final String LIB_UNKNWON_CONNECT = ".";

	static final String LIB_UNKNWON_REQNUM = ".";

	static final String LIB_VALUE = "Value";

	static final String LIB_VERSION = "Version";

	/**
	 * These are not final. The dump methods take the line separator as a parameter, and the text
	 * variant is the default.
	 */
	static String LINE_EQUALS = "=============================================================";

	static String LINE_SEPARATOR_HTML = "<br/>";

	static String LINE_SEPARATOR_TEXT = "\n";

	static final String METHOD_GET = "GET";

	static final String METHOD_POST = "POST";

	static final String METHOD_UNKNOWN = "unknown method";

	static final String NO_CONNECTION_NUMBER = "-";

	static final String NO_SESSIONID = "no sessionId";

	// Messages for readPostBytes
	static final String READPOST_MESS_CANT_CONVERT = "error.readpost.convert";

	/**
	 * Resource key used both for an unknown Content-Length and for a stream that ends before all
	 * declared bytes arrive.
	 */
	static final String READPOST_MESS_LENGTH = "error.readpost.closed";

	/**
	 * Resource key for the idle-time limit message, formatted with TIMEMAX_READPOST in
	 * milliseconds.
	 */
	static final String READPOST_MESS_TIMEMAX = "error.readpost.timemax";

	static final String READPOST_MESS_TIMEOUT = "error.readpost.timeout";
	static final String READPOST_MESS_UNEXPECTED = "error.readpost.unexpected";
	static final String READPOST_MESS_ZERO_LENGTH = "error.readpost.zero.length";
	/**
	 * Single-character request kinds, of the char type that traceDoReq2Content records as
	 * KindOfRequest.
	 */
	static final char REQUEST_QSTR = 'Q';
	static final char REQUEST_SIMULATED = 'S';
	static final char REQUEST_XML = 'X';

	/**
	 * Passed as aSessionClose to sendServletError, which then sets the X3.offline header to yes.
	 */
	static final boolean SESSION_CLOSED = true;
	/**
	 * The posted bytes are searched for this key to trigger a simulated length error. The bytes
	 * come from the platform default charset, which matches for this ASCII text.
	 */
	static final String SIMUERROR_LENGTH_KEY = "simuerr_read_post_length";
	static final byte[] SIMUERROR_LENGTH_KEY_BYTES = SIMUERROR_LENGTH_KEY
			.getBytes();

	/**
	 * Built once at class load by inserting the key into the format.
	 */
	static final String SIMUERROR_LENGTH_MESS = CStringFacilities
			.sprintf(
					"Read length error simulation. The key [%s] is in the sent data.",
					SIMUERROR_LENGTH_KEY);

	static final String SIMUERROR_TIMEOUT_KEY = "simuerr_read_post_timeout";
	static final byte[] SIMUERROR_TIMEOUT_KEY_BYTES = SIMUERROR_TIMEOUT_KEY
			.getBytes();

	static final String SIMUERROR_TIMEOUT_MESS = CStringFacilities
			.sprintf(
					"Read timeout error simulation. The key [%s] is in the sent data.",
					SIMUERROR_TIMEOUT_KEY);

	/**
	 * When this key appears in the decoded POST text, readPostContent throws a simulated
	 * UnsupportedEncodingException.
	 */
	static final String SIMUERROR_UTF_KEY = "simuerr_read_post_utf";
	static final byte[] SIMUERROR_UTF_KEY_BYTES = SIMUERROR_TIMEOUT_KEY
			.getBytes();

	static final String SIMUERROR_UTF_MESS = CStringFacilities.sprintf(
			"UTF-8 convertion error simulation. The key [%s] is in the sent data.",
			SIMUERROR_UTF_KEY);

	static final String START_ATTR = "=\"";

	/**
	 * Maximum idle time, 30000 ms, allowed between two reads that return data. checkTimeOut
	 * compares against it with a strict greater-than.
	 */
	static final long TIMEMAX_READPOST = 30000L;

	/**
	 * Initial size of the read buffer. Later growth doubles it, capped at the declared length.
	 */
	private static final int READPOST_BUFFER_STEP = 8192;

	/**
	 * At least 15000 ms must pass between two simulated errors, so one key in a body cannot fire
	 * on every read loop.
	 */
	static final long TIMEMINI_BTEWEEN_SIMUERROR = 15000L;

	// Dump functions
	private static CTraceBuffer dumpAttributesInTB(CTraceBuffer aTB,
			HttpServletRequest request, String aLineSep) {
		// Each attribute becomes " - HAttr_n", then its name and its toString value, numbered from
		// 1. The separator goes only between entries.
		String wKey;
		Enumeration<?> e = request.getAttributeNames();
		if (e != null) {
			// The counter is incremented in the body, not in the header, so the first entry gets 1
			// and no leading separator.
			for (int wI = 0; e.hasMoreElements(); /**/) {
				if (++wI > 1)
					aTB.append(aLineSep);
				aTB.append(LIB_TIRET);
				aTB.append(LIB_HTTP_ATTRIBUTE).append(wI);
				wKey = (String) e.nextElement();
				aTB.appendDescr(wKey, new String[] { request
						.getAttribute(wKey).toString() });
			}
		}
		return aTB;
	}

	/**
	 * Returns the same context dump as the x3Id overload of dumpContextInfosInSB, as a new String.
	 */
	static String dumpContextInfos(HttpSession aSession,
			HttpServletRequest request, String x3Id) {
		return dumpContextInfosInSB(new StringBuilder(), aSession, request,
				x3Id).toString();
	}

	/**
	 * The dump, without a session id, becomes the message of a new Exception that is returned, not
	 * thrown. The caller decides whether to log it or throw it.
	 */
	static Exception dumpContextInfosInException(HttpSession aSession,
			HttpServletRequest request) {
		return new Exception(dumpContextInfosInSB(new StringBuilder(512),
				aSession, request).toString());
	}

	/**
	 * Writes the sections in a fixed order: session, method, headers, query string, cookies. Each
	 * starts with newline, label, newline. The session details appear only for a non-null session,
	 * and x3id is written as given, even when null.
	 */
	static StringBuilder dumpContextInfosInSB(StringBuilder wSB,
			HttpSession aSession, HttpServletRequest request, String x3id) {
		wSB.append('\n').append(LIB_SESSION_INFOS).append('\n');
		CStringFacilities.addInStringDescr(wSB, LIB_HAS_SESSION,
				aSession != null);
		if (aSession != null) {
			CStringFacilities.addInStringDescr(wSB, "SessionId", x3id);
			CStringFacilities.addInStringDescr(wSB, "isNew", aSession.isNew());
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromCookie",
					request.isRequestedSessionIdFromCookie());
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromURL",
					request.isRequestedSessionIdFromURL());
		}
		wSB.append('\n').append(LIB_HTTP_METHOD).append('\n');
		dumpHttpMethodInSB(wSB, request);
		wSB.append('\n').append(LIB_HTTP_HEADERS).append('\n');
		dumpHttpHeaderInSB(wSB, request);
		wSB.append('\n').append(LIB_QUERY_STRING).append('\n');
		// getQueryString is null when the URL has no query, and StringBuilder then appends the
		// text null.
		wSB.append(' ').append(request.getQueryString());
		wSB.append('\n').append(LIB_COOKIES_INFOS).append('\n');
		dumpCookieInfosInSB(wSB, request);
		return wSB;
	}

	/**
	 * Same layout as the overload above except for the SessionId line. Keep the two in step when
	 * changing the format.
	 */
	static StringBuilder dumpContextInfosInSB(StringBuilder wSB,
			HttpSession aSession, HttpServletRequest request) {
		wSB.append('\n').append(LIB_SESSION_INFOS).append('\n');
		CStringFacilities.addInStringDescr(wSB, LIB_HAS_SESSION,
				aSession != null);
		if (aSession != null) {
			CStringFacilities.addInStringDescr(wSB, "isNew", aSession.isNew());
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromCookie",
					request.isRequestedSessionIdFromCookie());
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromURL",
					request.isRequestedSessionIdFromURL());
		}
		wSB.append('\n').append(LIB_HTTP_METHOD).append('\n');
		dumpHttpMethodInSB(wSB, request);
		wSB.append('\n').append(LIB_HTTP_HEADERS).append('\n');
		dumpHttpHeaderInSB(wSB, request);
		wSB.append('\n').append(LIB_QUERY_STRING).append('\n');
		wSB.append(' ').append(request.getQueryString());
		wSB.append('\n').append(LIB_COOKIES_INFOS).append('\n');
		dumpCookieInfosInSB(wSB, request);
		return wSB;
	}

	/**
	 * get Cookie infos
	 * 
	 */
	static String dumpCookieInfos(HttpServletRequest request) {
		// The capacity of 256 only sizes the builder at first; longer dumps grow it.
		return dumpCookieInfosInSB(new StringBuilder(256), request).toString();
	}

	/**
	 * getCookies returns null when the request carries no cookies, and that case writes "no
	 * cookie". Otherwise each cookie writes one block of Name, Value, Domain, Path, MaxAge and
	 * Version, with blocks separated by newlines.
	 */
	static StringBuilder dumpCookieInfosInSB(StringBuilder aSB,
			HttpServletRequest request) {
		Cookie[] wCookies;
		int wMax;
		Cookie wCookie;
		wCookies = request.getCookies();
		if (wCookies == null)
			aSB.append(LIB_NO_COOKIE);
		else {
			wMax = wCookies.length;
			for (int wI = 0; wI < wMax; ++wI) {
				wCookie = wCookies[wI];
				if (wI > 0)
					aSB.append('\n');
				CStringFacilities.addInStringDescr(aSB, LIB_NAME,
						wCookie.getName());
				CStringFacilities.addInStringDescr(aSB, LIB_VALUE,
						wCookie.getValue());
				CStringFacilities.addInStringDescr(aSB, LIB_DOMAIN,
						wCookie.getDomain());
				CStringFacilities.addInStringDescr(aSB, LIB_PATH,
						wCookie.getPath());
				CStringFacilities.addInStringDescr(aSB, LIB_MAXAGE,
						wCookie.getMaxAge());
				CStringFacilities.addInStringDescr(aSB, LIB_VERSION,
						wCookie.getVersion());
			}
		}
		return aSB;
	}

	/**
	 * The trace form numbers cookies wI + 1, so labels start at HCookie_1. MaxAge and Version go
	 * through the int overload of appendDescr.
	 */
	private static CTraceBuffer dumpCookiesInTB(CTraceBuffer aTB,
			HttpServletRequest request, String aLineSep) {
		Cookie[] wCookies;
		int wMax;
		Cookie wCookie;
		wCookies = request.getCookies();
		if (wCookies == null)
			aTB.append(LIB_NO_COOKIE);
		else {
			wMax = wCookies.length;
			for (int wI = 0; wI < wMax; ++wI) {
				wCookie = wCookies[wI];
				if (wI > 0)
					aTB.append(aLineSep);
				aTB.append(LIB_TIRET);
				aTB.append(LIB_HTTP_COOKIE).append(wI + 1);
				aTB.appendDescr(LIB_NAME, new String[] { wCookie.getName() });
				aTB.appendDescr(LIB_VALUE,
						new String[] { wCookie.getValue() });
				aTB.appendDescr(LIB_DOMAIN, new String[] { wCookie.getDomain() });
				aTB.appendDescr(LIB_PATH, new String[] { wCookie.getPath() });
				aTB.appendDescr(LIB_MAXAGE, wCookie.getMaxAge());
				aTB.appendDescr(LIB_VERSION, wCookie.getVersion());
			}
		}
		return aTB;
	}

	/**
	 * Headers are labelled with the HParam_ prefix and numbered from 1. The null test sits in the
	 * loop condition, so a null enumeration gives an empty section.
	 */
	private static CTraceBuffer dumpHeadersInTB(CTraceBuffer aTB,
			HttpServletRequest request, String aLineSep) {
		String wKey;
		Enumeration<?> e = request.getHeaderNames();
		for (int wI = 0; e != null && e.hasMoreElements(); /**/) {
			if (++wI > 1)
				aTB.append(aLineSep);
			aTB.append(LIB_TIRET);
			aTB.append(LIB_HTTP_PARAMETER).append(wI);
			wKey = (String) e.nextElement();
			aTB.appendDescr(wKey, new String[] { request.getHeader(wKey) });
		}
		return aTB;
	}

	/**
	 * String wrapper around dumpHttpHeaderInSB with a fresh builder.
	 */
	static String dumpHttpHeader(HttpServletRequest request) {
		return dumpHttpHeaderInSB(new StringBuilder(256), request).toString();
	}

	/**
	 * Each header writes a label of prefix plus number with its name, then a Value entry, for
	 * example HParam_1 with Host followed by its value. Headers are separated by newlines.
	 */
	static StringBuilder dumpHttpHeaderInSB(StringBuilder aSB,
			HttpServletRequest request) {
		String wName;
		Enumeration<?> wEnum = request.getHeaderNames();
		for (int wI = 0; wEnum.hasMoreElements(); /**/) {
			wName = (String) wEnum.nextElement();
			if (++wI > 1)
				aSB.append('\n');
			CStringFacilities.addInStringDescr(aSB,
					LIB_HTTP_PARAMETER.concat(String.valueOf(wI)), wName);
			CStringFacilities.addInStringDescr(aSB, LIB_VALUE,
					request.getHeader(wName));
		}
		return aSB;
	}

	/**
	 * Writes one line such as " POST + :application/x-www-form-urlencoded". A missing content type
	 * writes the quoted text no ContentType.
	 */
	static StringBuilder dumpHttpMethodInSB(StringBuilder aSB,
			HttpServletRequest request) {
		aSB.append(' ');
		aSB.append(request.getMethod());
		aSB.append(LIB_PLUS);
		String wContentType = request.getContentType();
		aSB.append(wContentType != null ? wContentType : "\"no ContentType\"");
		return aSB;
	}

	/**
	 * Each locale is appended as an object after its HLocale_n label, in the preference order the
	 * request reports.
	 */
	private static CTraceBuffer dumpLocalesInTB(CTraceBuffer aTB,
			HttpServletRequest request, String aLineSep) {
		Enumeration<?> e = request.getLocales();
		if (e != null) {
			for (int wI = 0; e.hasMoreElements(); /**/) {
				if (++wI > 1)
					aTB.append(aLineSep);
				aTB.append(LIB_TIRET).append("HLocale_").append(wI);
				aTB.append(e.nextElement());
			}
		}
		return aTB;
	}

	/**
	 * getParameter returns only the first value of a repeated parameter, so other values do not
	 * appear in the dump.
	 */
	private static CTraceBuffer dumpParametersInTB(CTraceBuffer aTB,
			HttpServletRequest request, String aLineSep) {
		String wKey;
		Enumeration<?> e = request.getParameterNames();
		if (e != null) {
			for (int wI = 0; e.hasMoreElements(); /**/) {
				if (++wI > 1)
					aTB.append(aLineSep);
				aTB.append(LIB_TIRET);
				aTB.append(LIB_HTTP_PARAMETER).append(wI);
				wKey = (String) e.nextElement();
				aTB.appendDescr(wKey,
						new String[] { request.getParameter(wKey) });
			}
		}
		return aTB;
	}

	/**
	 * Uses a fresh trace buffer and the newline separator, and returns the text.
	 */
	public static String dumpRequest(HttpServletRequest aServletRequest) {
		return dumpRequestInTB(new CTraceBuffer(), aServletRequest,
				LINE_SEPARATOR_TEXT).toString();
	}

	/**
	 * Builds into a temporary trace buffer and then appends its text. HTML callers can pass
	 * LINE_SEPARATOR_HTML as aLineSep.
	 */
	public static StringBuilder dumpRequestInSB(StringBuilder aSB,
			HttpServletRequest request, String aLineSep) {
		return aSB.append(dumpRequestInTB(new CTraceBuffer(), request, aLineSep)
				.toString());
	}

	/**
	 * Convenience overload that uses the newline separator.
	 */
	public static CTraceBuffer dumpRequestInTB(CTraceBuffer aTB,
			HttpServletRequest aServletRequest) {
		return dumpRequestInTB(aTB, aServletRequest, LINE_SEPARATOR_TEXT);
	}

	/**
	 * The dump is framed by two LINE_EQUALS rules. Request-level fields come first, then the
	 * headers, parameters, attributes, cookies and locales sections, each under its label.
	 */
	public static CTraceBuffer dumpRequestInTB(CTraceBuffer aTB,
			HttpServletRequest aServletRequest, String aLineSep) {
		String wHost;
		aTB.append(aLineSep).append(LINE_EQUALS);
		aTB.append(aLineSep).append(LIB_HTTP_REQUEST).append(' ');
		aTB.append(aServletRequest.getProtocol()).append(' ').append(
				aServletRequest.getMethod());
		aTB.append(aLineSep).append(" Server=").append(
				aServletRequest.getServerName());
		aTB.append(", Port=").append(aServletRequest.getServerPort());
		aTB.append(aLineSep).append(" ContextPath=").append(
				aServletRequest.getContextPath());
		aTB.append(", ServletPath=").append(aServletRequest.getServletPath());
		aTB.append(", Query=").append(aServletRequest.getQueryString());
		aTB.append(aLineSep).append(" AuthType=").append(
				aServletRequest.getAuthType());
		aTB.append(aLineSep).append(" Secure=").append(
				aServletRequest.isSecure());
		aTB.append(aLineSep).append(" PathInfo=").append(
				aServletRequest.getPathInfo());
		aTB.append(" - ").append(aServletRequest.getPathTranslated());
		aTB.append(aLineSep).append(" UserPrincipal=").append(
				aServletRequest.getUserPrincipal());
		aTB.append(aLineSep).append(" Encoding=").append(
				aServletRequest.getCharacterEncoding());
		aTB.append(aLineSep).append(" Locale=").append(
				aServletRequest.getLocale());
		aTB.append(aLineSep).append(" RemoteAddr=").append(
				aServletRequest.getRemoteAddr());
		// RemoteHost is written only when it is non-null and differs from the address, so an
		// unresolved host does not repeat the address line.
		wHost = aServletRequest.getRemoteHost();
		if (wHost != null && !wHost.equals(aServletRequest.getRemoteAddr()))
			aTB.append(aLineSep).append(" RemoteHost=").append(wHost);
		aTB.append(aLineSep).append(" RemoteUser=").append(
				aServletRequest.getRemoteUser());
		// Headers
		aTB.append(aLineSep).append(LIB_HTTP_HEADERS).append(aLineSep);
		dumpHeadersInTB(aTB, aServletRequest, aLineSep);
		// Parameters
		aTB.append(aLineSep).append(LIB_HTTP_PARAMETERS).append(aLineSep);
		dumpParametersInTB(aTB, aServletRequest, aLineSep);
		// Attributes
		aTB.append(aLineSep).append(LIB_HTTP_ATTRIBUTES).append(aLineSep);
		dumpAttributesInTB(aTB, aServletRequest, aLineSep);
		// Cookies
		aTB.append(aLineSep).append(LIB_COOKIES_INFOS).append(aLineSep);
		dumpCookiesInTB(aTB, aServletRequest, aLineSep);
		// Locales
		aTB.append(aLineSep).append(LIB_LOCALES_INFOS).append(aLineSep);
		dumpLocalesInTB(aTB, aServletRequest, aLineSep);
		aTB.append(aLineSep).append(LINE_EQUALS);
		return aTB;
	}

	/**
	 * Single-line form: all fields go on one line.
	 */
	static CTraceBuffer dumpSessionInfosInTB(CTraceBuffer aTB,
			HttpSession aSession) {
		return dumpSessionInfosInTB(aTB, aSession, false);
	}

	/**
	 * aSession must be non-null. With aMultiLine true, a newline separates the fields.
	 * LastAccessSince is the current time minus the last access time in milliseconds, formatted by
	 * time2StringMMSSmmm.
	 */
	static CTraceBuffer dumpSessionInfosInTB(CTraceBuffer aTB,
			HttpSession aSession, boolean aMultiLine) {
		aTB.appendDescr(LIB_SESSIONID, new String[] { aSession.getId() });
		if (aMultiLine)
			aTB.append('\n');
		aTB.appendDescr(LIB_SESSIONNEW, aSession.isNew());
		aTB.appendDescr(
				LIB_LASTACCESSSINCE,
				new String[] { CStringFacilities
						.time2StringMMSSmmm(System.currentTimeMillis()
								- aSession.getLastAccessedTime()) });
		dumpSessionInfosTechInTB(aTB, aSession, aMultiLine);
		return aTB;
	}

	/**
	 * Creation and last access times are written as clock times with ':' separators.
	 * MaxInactiveInterval is the servlet session timeout in seconds, written as an int.
	 */
	static CTraceBuffer dumpSessionInfosTechInTB(CTraceBuffer aTB,
			HttpSession aSession, boolean aMultiLine) {
		if (aMultiLine)
			aTB.append('\n');
		aTB.appendDescr(LIB_CREATETIME, new String[] { CStringFacilities
				.time2StringSepHHMMSSmmm(aSession.getCreationTime(), ':') });
		if (aMultiLine)
			aTB.append('\n');
		aTB
				.appendDescr(
						LIB_LASTACCESSTIME,
						new String[] { CStringFacilities
								.time2StringSepHHMMSSmmm(aSession
										.getLastAccessedTime(), ':') });
		if (aMultiLine)
			aTB.append('\n');
		aTB.appendDescr(LIB_MAXINACTIVEINTERVAL, aSession
				.getMaxInactiveInterval());
		return aTB;
	}

	/**
	 * Looked up once in the constructor and shared by every request this instance serves.
	 */
	private final CAdminSvc pAdministratorSvc;

	/**
	 * Durations get three decimals and no forced leading zero, so 12.5 gives "12.500" and 0.25
	 * gives ".250".
	 */
	private final DecimalFormat pLogDurationFormat = new DecimalFormat(
			"#######.000");

	CResources pResources;

	/**
	 * Time of the last simulated error. The initial 0 makes the first canSimuError check pass,
	 * because the current time is far past 15000 ms.
	 */
	private long pTimeLastSimuError = 0;

	/**
	 * Protected so that subclasses trace through the same tracer and the same pop/push buffer
	 * discipline.
	 */
	protected ITracer pTracer;

	/**
	 * The title reaches the base class. getTitle later appears in error pages, log lines and
	 * status explanations.
	 */
	public CServletBase(String aTitle) {
		super(aTitle);
		pAdministratorSvc = CAdminSvc.getAdminSvc();
		pResources = CWebAppSvc.getWebAppResources();
		pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();
	}

	/**
	 * Appends ContentLength, currentOffsetInBuffer, ReadSize and nbReadLoop descriptors, then
	 * returns the whole builder text, including anything appended before.
	 */
	private String addMessInfoInSB(StringBuilder wSB, int aLen, int aOffset,
			int aReadSize, int aNbReadLoop) {
		CStringFacilities.addInStringDescr(wSB, "ContentLength", aLen);
		CStringFacilities.addInStringDescr(wSB, "currentOffsetInBuffer",
				aOffset);
		CStringFacilities.addInStringDescr(wSB, LIB_READSIZE, aReadSize);
		CStringFacilities.addInStringDescr(wSB, "nbReadLoop", aNbReadLoop);
		return wSB.toString();
	}

	private CTraceBuffer addRequestInStringinTB(CTraceBuffer aTB,
			String aRequestInString) {
		// wPos marks the first newline, or -1 for null or single-line text.
		int wPos = aRequestInString != null ? aRequestInString.indexOf('\n')
				: -1;
		// Without debug tracing, multi-line text keeps only its first line plus " ...". For
		// example, "<r ID=\"5\">\n<a/>" becomes "<r ID=\"5\"> ...". Null and single-line text pass
		// through unchanged.
		aRequestInString = (!pTracer.isTraceDebugOn()) && wPos != -1 ? aRequestInString
				.substring(0, wPos)
				+ " ..." : aRequestInString;
		aTB.appendDescr(LIB_REQUEST, new String[] { aRequestInString });
		return aTB;
	}

	/**
	 * Build the exception mess from a resource and add info
	 * 
	 */
	private String buildReadExceptionMess(String aMessage, int aLen,
			int aOffset, int aReadSize, int aNbReadLoop) {
		// The resource message comes first, followed by the four numeric descriptors from
		// addMessInfoInSB.
		StringBuilder wSB = new StringBuilder(512);
		wSB.append(aMessage);
		return addMessInfoInSB(wSB, aLen, aOffset, aReadSize, aNbReadLoop);
	}

	private boolean canSimuError() {
		// True when more than 15000 ms have passed since setTimeLastSimuError last ran.
		return (System.currentTimeMillis() - pTimeLastSimuError) > TIMEMINI_BTEWEEN_SIMUERROR;
	}

	/**
	 * Check if the timeMax is out
	 * 
	 */
	private boolean checkTimeOut(long aTimeLastRead) {
		// Measures idle time from the last read that returned data, not from the start of the
		// request.
		return (System.currentTimeMillis() - aTimeLastRead) > TIMEMAX_READPOST;
	}

	// Servlet events
	public void doDelete(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// DELETE, GET and POST all share one entry point. Other HTTP methods keep the base class
		// handling.
		doRequest(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		doRequest(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		doRequest(request, response);
	}

	/**
	 * The default implementation always fails on purpose. It builds a diagnostic message and
	 * throws it, so the catch block renders the error page. Subclasses replace it with real
	 * request handling.
	 */
	protected void doRequest(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		HttpSession wSession;
		boolean wHasSession;
		String wX3Id;
		try {
			// getSession() creates a session when none exists, so wHasSession is normally true
			// here.
			wSession = request.getSession();
			wHasSession = wSession != null;
			// Reads the session id from the x3.hsid request attribute. It is null when nothing set
			// that attribute.
			wX3Id = (String) request.getAttribute("x3.hsid");
			StringBuilder wSB = new StringBuilder(1024);
			wSB.append("doRequest no implemented in the service ");
			wSB.append(getTitle());
			// genDocError splits at this section sign. The text before it becomes the headline,
			// and the text after it fills the hidden details row.
			wSB.append('\u00A7');
			CStringFacilities.addInStringDescr(wSB, "HasSession", wHasSession);
			if (wHasSession) {
				wSB.append('\n');
				CStringFacilities.addInStringDescr(wSB, "SessionId", wX3Id);
			}
			wSB.append('\n');
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromCookie",
					request.isRequestedSessionIdFromCookie());
			wSB.append('\n');
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromURL",
					request.isRequestedSessionIdFromURL());
			wSB.append('\n');
			dumpHttpHeaderInSB(wSB, request);
			wSB.append('\n');
			dumpCookieInfosInSB(wSB, request);
			// This throw is intentional and is caught just below.
			throw new Exception(wSB.toString());
		} catch (Throwable e) {
			// Catching Throwable means even Errors produce an HTML page. send may still throw
			// IOException to the container.
			genDocError(e).send(response);
		}
	}

	private String extractAttribut(final String aRequestInString,
			final String aAttribut) {
		// Finds the first occurrence of name=" and returns the text up to the next double quote.
		// For example, "<r C=\"12\" ID=\"5\">" with C gives 12.
		String wRequestId = LIB_ATT_UNKNOWN;
		int wPosA;
		int wPosB;
		String aAttributT = aAttribut + START_ATTR;
		if (aRequestInString != null && aRequestInString.length() > 0) {
			wPosA = aRequestInString.indexOf(aAttributT);
			if (wPosA > -1) {
				wPosA = wPosA + aAttributT.length();
				// Requires at least three characters after the opening quote. A value found too
				// close to the end is treated as absent.
				if (wPosA < aRequestInString.length() - 2) {
					wPosB = aRequestInString.indexOf('\"', wPosA);
					// wPosB > wPosA rejects an empty value, so C="" also yields the unknown
					// marker.
					if (wPosB > -1 && wPosB > wPosA)
						wRequestId = aRequestInString.substring(wPosA, wPosB);
				}
			}
		}
		return wRequestId;
	}

	String extractConnNum(String aRequestInString) {
		return extractAttribut(aRequestInString, ATTR_C);
	}

	// Tools
	String extractRequestId(String aRequestInString) {
		return extractAttribut(aRequestInString, ATTR_ID);
	}

	CServletResponse genDocError(Throwable e) {
		// The full exception is traced at level 1 before the page is built, so the log keeps the
		// error even if sending fails.
		StringBuilder wSB2 = new StringBuilder(1024).append(".genDocError\t");
		wSB2.append(CException.eInString(e));
		pTracer.trace(this, 1, wSB2);
		StringBuilder wHeader = new StringBuilder();
		wHeader.append(CHtmlDoc.genLinkStyle("oStyle", "../Server.css"));
		StringBuilder wBody = new StringBuilder();
		// The page title comes from the error resource, formatted with this servlet's title.
		String wTitle = pResources.getTitle("error");
		wTitle = CStringFacilities.sprintf(wTitle, getTitle());
		wBody.append(CHtmlDoc.genTitle(wTitle, 2));
		// Some exceptions have no message. Falling back to toString keeps wMessException non-null
		// for the split below.
		String wMessException = e.getLocalizedMessage();
		if (wMessException == null)
			wMessException = e.toString();
		String wMessdescription = null;
		int wPos = wMessException.indexOf('\u00A7');
		if (wPos > -1) {
			// The description keeps the section sign itself, because the substring starts at wPos.
			wMessdescription = wMessException.substring(wPos);
			wMessException = wMessException.substring(0, wPos);
		}
		StringBuilder wLines = new StringBuilder(1024);
		StringBuilder wCells = new StringBuilder(512);
		wCells.append(CHtmlDoc.genTCell("TError", wMessException));
		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		wCells = new StringBuilder(512);
		// The button script toggles the details fieldset and resizes the window between 800x600
		// with details shown and 800x250 with them hidden.
		String wOnClick = CHtmlDoc
				.genAttribut(
						"onclick",
						"if (oDetails.style.display=='none'){ window.resizeTo(800,600); oDetails.style.display='';} else {window.resizeTo(800,250); oDetails.style.display='none';}");
		String wButton = CHtmlDoc.genInputButton("oBtnShow", pResources
				.getLabel("error.show"), wOnClick);
		wCells.append(CHtmlDoc.genTCell("TScell", wButton));
		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		wBody.append(CHtmlDoc.genFiedlset(pResources.getLabel("error.mess"),
				CHtmlDoc.genTable(wLines.toString(), CHtmlDoc
						.genAttributClass("TStable"))));
		// Details
		wLines = new StringBuilder(1024);
		if (wMessdescription != null) {
			wCells = new StringBuilder(512);
			wCells.append(CHtmlDoc.genTCell("TScell", pResources
					.getLabel("error.descr")));
			wCells.append(CHtmlDoc.genTCell("TScellValue", wMessdescription));
			wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		}
		wCells = new StringBuilder(512);
		wCells.append(CHtmlDoc.genTCell("TScell", pResources
				.getLabel("error.class")));
		wCells.append(CHtmlDoc.genTCell("TScellValue", e.getClass().getName()));
		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		// Only CException provides the extra why text, so the other throwables skip that row.
		if (e instanceof CException) {
			wCells = new StringBuilder(512);
			wCells.append(CHtmlDoc.genTCell("TScell", pResources
					.getLabel("error.why")));
			wCells.append(CHtmlDoc.genTCell("TScellValue",
					((CException) e).getWhyString()));
			wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		}
		wCells = new StringBuilder(512);
		wCells.append(CHtmlDoc.genTCell("TScell", pResources
				.getLabel("error.stack")));
		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		wCells = new StringBuilder(512);
		// The stack cell spans two columns and sits inside pre, so its line breaks survive in
		// HTML.
		wCells.append(CHtmlDoc.genTCell("TScellValue", 2, CHtmlDoc.genTag(
				"pre", CException.eStackInString(e))));
		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		// The details fieldset starts hidden with display:none. The button above reveals it.
		wBody
				.append(CHtmlDoc
						.genFiedlset(
								"oDetails",
								null,
								pResources.getLabel("error.details"),
								CHtmlDoc.genTable(wLines.toString(), CHtmlDoc
										.genAttributClass("TStable")),
								CHtmlDoc.genAttributStyle("display:none")));
		CServletResponse wHttpReply = new CServletResponse(wTitle, wHeader
				.toString(), wBody.toString());
		// On load, the window is sized to the compact 800x250 layout that matches the hidden
		// details.
		wHttpReply.getHtmlDoc().setBodyEvents(
				CHtmlDoc.genAttribut("onload", "window.resizeTo(800,250)"));
		return wHttpReply;
	}

	CAdministrator getAdministrator() {
		return pAdministratorSvc.getAdministrator();
	}

	CAdminSvc getAdminSvc() {
		return pAdministratorSvc;
	}

	// TOOLS
	boolean isContentType(HttpServletRequest request, String aContent) {
		String wContent = request.getContentType();
		if (wContent == null) {
			return false;
		} else {
			return wContent.equals(aContent);
		}
	}

	boolean isMethod(HttpServletRequest request, String aMethod) {
		// A null aMethod returns false. The comparison is case-sensitive against the request
		// method.
		return aMethod != null && aMethod.equals(request.getMethod());
	}

	void logActivity(long aRequestNumber, String aSessionId,
			String aConnectionNumber, String aActivityName, String aText) {
		// The error number is drawn before the isOpened check, so every call consumes one number
		// even when nothing is written.
		long wRequestErrorNumber = CRequestCounter.getRequestCounter()
				.getNewRequestErrorNumber();
		if (CX3WebLogSvc.getActivityLogger().isOpened()) {
			// The line layout is request number; session; connection; title; error number;
			// flattened text, with a trailing semicolon. The text is flattened so it cannot add
			// lines or fields.
			StringBuilder wSB = new StringBuilder();
			wSB.append(aRequestNumber);
			wSB.append(';');
			wSB.append(aSessionId);
			wSB.append(';');
			wSB
					.append(aConnectionNumber != null ? aConnectionNumber
							: NO_CONNECTION_NUMBER);
			wSB.append(';');
			wSB.append(getTitle());
			wSB.append(';');
			wSB.append(wRequestErrorNumber);
			wSB.append(';');
			wSB.append(textToOneLine(aText));
			wSB.append(';');
			CX3WebLogSvc.getActivityLogger().logRequestInfo(this, aActivityName,
					wSB.toString());
		}
	}

	void logActivityAfterExec(long aRequestNumber, String aSessionId,
			CRequest aCurrentRequest, double aDuration) {
		// Pulls the connection number, result size and MIME type from the request object and
		// delegates.
		logActivityAfterExec(aRequestNumber, aSessionId, aCurrentRequest
				.getStringConnectionNumber(), aCurrentRequest
				.getLengthOfBytesResult(), aCurrentRequest.getMimeTypeOfResult(),
				aDuration);
	}

	void logActivityAfterExec(long aRequestNumber, String aSessionId,
			String aConnectionNumber, int aResultSize, String aMimeType,
			double aDuration) {
		// The EndReq line holds the result size, the MIME type, the duration with three decimals,
		// and the JVM total, free and max memory in bytes at the end of the request.
		if (CX3WebLogSvc.getActivityLogger().isOpened()) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(aRequestNumber);
			wSB.append(';');
			wSB.append(aSessionId);
			wSB.append(';');
			wSB.append(aConnectionNumber);
			wSB.append(';');
			wSB.append(getTitle());
			wSB.append(';');
			wSB.append(aResultSize);
			wSB.append(';');
			wSB.append(aMimeType);
			wSB.append(';');
			wSB.append(pLogDurationFormat.format(aDuration));
			wSB.append(';');
			wSB.append(Runtime.getRuntime().totalMemory());
			wSB.append(';');
			wSB.append(Runtime.getRuntime().freeMemory());
			wSB.append(';');
			wSB.append(Runtime.getRuntime().maxMemory());
			wSB.append(';');
			CX3WebLogSvc.getActivityLogger().logRequestInfo(this, "EndReq",
					wSB.toString());
		}
	}

	void logActivityError(long aRequestNumber, String aSessionId,
			String aConnectionNumber, String aErrorTxt) {
		// Logs under the ReqErr activity name through logActivity, which also draws a new error
		// number.
		if (CX3WebLogSvc.getActivityLogger().isOpened()) {
			logActivity(aRequestNumber, aSessionId, aConnectionNumber, "ReqErr",
					aErrorTxt);
		}
	}

	void logActivityError(long aRequestNumber, String aSessionId,
			String aConnectionNumber, Throwable aError) {
		if (CX3WebLogSvc.getActivityLogger().isOpened()) {
			// The throwable is turned into text with eInString before it is flattened and logged.
			logActivityError(aRequestNumber, aSessionId, aConnectionNumber,
					CException.eInString(aError));
		}
	}

	void logActivityNewReq(long aRequestNumber, String aSessionId,
			boolean aIsMethodPost, CRequest aCurrentRequest) {
		// The action id is converted with String.valueOf, and the XML length comes from the
		// request object.
		logActivityNewReq(aRequestNumber, aSessionId, aCurrentRequest
				.getStringConnectionNumber(), aIsMethodPost, String
				.valueOf(aCurrentRequest.getActionId()), aCurrentRequest
				.getLengthOfXml());
	}

	void logActivityNewReq(long aRequestNumber, String aSessionId,
			String aConnectionNumber, boolean aIsMethodPost, String aActionId,
			int aLengthOfXml) {
		if (CX3WebLogSvc.getActivityLogger().isOpened()) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(aRequestNumber);
			wSB.append(';');
			wSB.append(aSessionId);
			wSB.append(';');
			wSB.append(aConnectionNumber);
			wSB.append(';');
			wSB.append(getTitle());
			wSB.append(';');
			// Only two labels exist: any request with aIsMethodPost false is logged as GET.
			wSB.append(aIsMethodPost ? METHOD_POST : METHOD_GET);
			wSB.append(';');
			wSB.append(aActionId);
			wSB.append(';');
			wSB.append(aLengthOfXml);
			wSB.append(';');
			CX3WebLogSvc.getActivityLogger().logRequestInfo(this, "NewReq",
					wSB.toString());
		}
	}

	/**
	 * Read data sent by POST method
	 * 
	 */
	protected byte[] readPostBytes(String aSessionId,
			HttpServletRequest aHttpRequest) throws CX3WebException {
		// getContentLength returns -1 when the length is unknown, and that case fails at once with
		// 411. A zero length allocates an empty buffer, skips the loop and returns an empty array.
		int wLen = aHttpRequest.getContentLength();
		if (wLen < 0) {
			String wMess = buildReadExceptionMess(
					pResources.getMessage(READPOST_MESS_LENGTH), wLen, 0, 0, 0);
			throw new CX3WebException(HttpServletResponse.SC_LENGTH_REQUIRED,
					wMess);
		}
		int wOffsetMax = wLen;
		int wOffset = 0;
		int wNbReadLoop = 0;
		int wLenToRead = 0;
		int wReadSize = 0;
		boolean wTraceReadOn = false;
		// Small bodies get a buffer of exactly their length. Larger ones start at 8192 bytes and
		// grow only when full.
		byte[] wBuffer = new byte[Math.min(wLen, READPOST_BUFFER_STEP)];
		ServletInputStream wISR;
		long wTimeLastRead;
		try {
			wISR = aHttpRequest.getInputStream();
			wTimeLastRead = System.currentTimeMillis();
			while (wOffset < wOffsetMax) {
				++wNbReadLoop;
				// Growth doubles the buffer but caps it at wLen. For 20000 bytes, the buffer goes
				// 8192, then 16384, then 20000, so it never exceeds the declared length.
				if (wOffset >= wBuffer.length)
					wBuffer = Arrays.copyOf(wBuffer, (int) Math.min(
							(long) wLen, 2L * wBuffer.length));
				// Asks only for the space left in the current buffer, so a read never writes past
				// it.
				wLenToRead = wBuffer.length - wOffset;
				wReadSize = readServletInputStream(aSessionId, wTimeLastRead,
						wISR, wBuffer, wOffset, wLenToRead);
				// The flag is sticky. After one short read, parameter-level tracing covers every
				// later loop of this request.
				wTraceReadOn = wTraceReadOn || (wReadSize != wLenToRead);
				if (pTracer.isTraceBufferOn()
						|| (pTracer.isTraceParametersOn() && wTraceReadOn))
					traceReadPostBytes(aSessionId, wNbReadLoop, wReadSize,
							wBuffer, wOffset, wLenToRead);
				// A read that returns data advances the offset and resets the idle clock, so only
				// stalls count toward TIMEMAX_READPOST.
				if (wReadSize > 0) {
					wOffset += wReadSize;
					wTimeLastRead = System.currentTimeMillis();
					// With call tracing on, the bytes received so far are checked for the
					// simulated length-error key.
					if (pTracer.isTraceCallsOn())
						simuExceptionReadLength(wBuffer, wOffset, wReadSize,
								wNbReadLoop);
					continue;
				} else if (wReadSize == -1) {
					if (wOffset < wOffsetMax) {
						String wMess = pResources
								.getMessage(READPOST_MESS_LENGTH);
						wMess = buildReadExceptionMess(wMess, wLen, wOffset,
								wReadSize, wNbReadLoop);
						throw new CX3WebException(
								HttpServletResponse.SC_LENGTH_REQUIRED, wMess);
					}
				} else if (checkTimeOut(wTimeLastRead) && wOffset < wOffsetMax) {
					String wMess = pResources.getMessage(
							READPOST_MESS_TIMEMAX, new Object[] { String
									.valueOf(TIMEMAX_READPOST) });
					wMess = buildReadExceptionMess(wMess, wLen, wOffset,
							wReadSize, wNbReadLoop);
					throw new CX3WebException(HttpServletResponse.SC_REQUEST_TIMEOUT,
							wMess);
				}
				Thread.sleep(2);
			}
			if (wBuffer.length != wLen)
				wBuffer = Arrays.copyOf(wBuffer, wLen);
			// Growth is capped at wLen and the loop stops at wLen, so the returned array always
			// holds exactly Content-Length bytes.
			return wBuffer;
		} catch (CX3WebException e) {
			// Specific codes such as 411, 408 or 400 pass through unchanged.
			throw e;
		} catch (Exception e) {
			// Anything else, such as an interrupted sleep or a failing getInputStream, is reported
			// as 408 with the read counters at the moment of failure.
			StringBuilder wSB = new StringBuilder(512);
			wSB.append(pResources.getMessage(READPOST_MESS_UNEXPECTED));
			wSB.append(CException.eMiniInString(e));
			String wMess = addMessInfoInSB(wSB, wLen, wOffset, wReadSize,
					wNbReadLoop);
			throw new CX3WebException(HttpServletResponse.SC_REQUEST_TIMEOUT, wMess);
		}
	}

	/**
	 * Read data sent by POST method
	 * 
	 */
	protected String readPostContent(String aSessionId,
			HttpServletRequest aHttpRequest) throws CX3WebException {
		String wPostContent;
		try {
			byte[] wBuffer = readPostBytes(aSessionId, aHttpRequest);
			// The whole body is decoded as UTF-8 in one step after all bytes are read, so
			// multi-byte characters split across reads decode correctly.
			wPostContent = new String(wBuffer, "UTF-8");
			// Simulation needs the trace level filter at 1, the 15 s throttle open, and the key in
			// the text. setTimeLastSimuError then closes the throttle.
			if (pTracer.traceLevelFilter(1)
					&& canSimuError()
					&& wPostContent.indexOf(SIMUERROR_UTF_KEY) > -1) {
				setTimeLastSimuError();
				throw new UnsupportedEncodingException(SIMUERROR_UTF_MESS);
			}
			return wPostContent;
		} catch (CX3WebException e) {
			throw e;
		} catch (Exception e) {
			// Decoding failures, real or simulated, become EXCEP_CANT_CONVERT_POST with a short
			// exception text appended.
			String wMess = pResources.getMessage(READPOST_MESS_CANT_CONVERT);
			wMess += CException.eMiniInString(e);
			throw new CX3WebException(CX3WebException.EXCEP_CANT_CONVERT_POST, wMess);
		}
	}

	/**
	 * Read data from the ServletInputStream.
	 */
	private int readServletInputStream(String aSessionId, long aTimeLastRead,
			ServletInputStream aISR, byte[] aBuffer, int aOffset, int aLen)
			throws CX3WebException {
		int wReadSize = 0;
		try {
			// read may return fewer bytes than asked, 0, or -1 at end of stream. readPostBytes
			// handles each case.
			wReadSize = aISR.read(aBuffer, aOffset, aLen);
			// The timeout simulation runs after the real read, so its search includes the bytes
			// just received.
			if (pTracer.isTraceCallsOn())
				simuExceptionSocketTimeout(aBuffer, aOffset, wReadSize);
			return wReadSize;
		} catch (Throwable e) {
			// A SocketTimeoutException, real or simulated, maps to 408, and every other failure
			// maps to 400. The resource message follows the same choice.
			int wWhy = e instanceof SocketTimeoutException ? HttpServletResponse.SC_REQUEST_TIMEOUT
					: HttpServletResponse.SC_BAD_REQUEST;
			String wMess = pResources.getMessage(wWhy == HttpServletResponse.SC_REQUEST_TIMEOUT ? READPOST_MESS_TIMEOUT
					: READPOST_MESS_UNEXPECTED);
			// The message is built in a borrowed trace buffer and the buffer is returned before
			// the throw. ReadSize stays 0 when read itself threw.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.append(wMess);
			if (wWhy != HttpServletResponse.SC_REQUEST_TIMEOUT)
				wTB.append(' ').append(CException.eMiniInString(e));
			wTB.appendDescr(LIB_BUFFERLEN, aBuffer.length);
			wTB.appendDescr(LIB_OFFSET, aOffset);
			wTB.appendDescr(LIB_READSIZE, wReadSize);
			wTB.appendDescr(LIB_MILLIS_SINCE, System.currentTimeMillis()
					- aTimeLastRead);
			wMess = wTB.toString();
			pTracer.pushTraceBuffer(wTB);
			throw new CX3WebException(wWhy, wMess);
		}
	}

	private long readTempo(byte[] aBuffer, int aOffset, int aContentLen) {
		// The default delay is 1000 ms. An optional ",digits" right after the key replaces it, so
		// "simuerr_read_post_timeout,2500" waits 2500 ms.
		long wTempo = 1000L;
		// At least one character must follow the comma. Without the comma, the default applies.
		if (aOffset + 1 < aContentLen && aBuffer[aOffset] == ',') {
			aOffset++;
			StringBuilder wSB = new StringBuilder();
			while (aOffset < aContentLen
					&& Character.isDigit((char) aBuffer[aOffset])) {
				wSB.append((char) aBuffer[aOffset]);
				aOffset++;
			}
			if (wSB.length() > 0) {
				try {
					// A number too large for a long fails to parse and leaves the 1000 ms default.
					wTempo = Long.parseLong(wSB.toString());
				} catch (Exception e) {
				}
			}
		}
		return wTempo;
	}

	/**
	 * Send a error as servlet response.
	 * 
	 */
	void sendServletError(String aSessionId,
			HttpServletResponse aServletResponse, int aNumHttp,
			String aMessage, boolean aSessionClose) throws IOException {
		StringBuilder wSB = new StringBuilder(384);
		wSB.append(aMessage);
		wSB.append(' ');
		// The final message is the caller text, a space, and the HTTP_STATUS_EXPLAINATION resource
		// formatted with the code and the class name.
		wSB.append(pResources.getMessage(HTTP_STATUS_EXPLAINATION, new Object[] {
				Integer.valueOf(aNumHttp),
				CStringFacilities.getClasseName(getClass()) }));
		String wMess = wSB.toString();
		// Traces only at parameter level, and always returns the borrowed buffer.
		if (pTracer.isTraceParametersOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SENDERR);
			wTB.appendDescr(LIB_SESSIONID, new String[] { aSessionId });
			wTB.append(LIB_SEND_ERROR);
			wTB.append('\n');
			wTB.append(wMess);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (aNumHttp == HttpServletResponse.SC_UNAUTHORIZED)
			aServletResponse.setHeader("WWW-Authenticate", "X3");
		// The X3 headers carry the code, the message and the offline flag, so a client can read
		// them without parsing the error body.
		aServletResponse.setHeader("X3.errnum", String.valueOf(aNumHttp));
		aServletResponse.setHeader("X3.errmess", wMess);
		aServletResponse.setHeader("X3.offline", aSessionClose ? "yes" : "no");
		// setHeader replaces the earlier value, so a 401 response ends with WWW-Authenticate set
		// to x3web.
		if (aNumHttp == HttpServletResponse.SC_UNAUTHORIZED)
			aServletResponse.setHeader("WWW-Authenticate", "x3web");
		// sendError commits the response, so all headers must be set before this call.
		aServletResponse.sendError(aNumHttp, wMess);
	}

	/**
	 * Send a result as servlet response.
	 * 
	 */
	void sendServletResponse(HttpServletResponse aServletResponse,
			CRequest aCurrentRequest) throws IOException {
		// The result is encoded as UTF-8 and sent with the request's own MIME type.
		byte[] wBuffer = aCurrentRequest.getResultInBytes("UTF-8");
		sendServletResponse(aServletResponse, aCurrentRequest
				.getMimeTypeOfResult(), wBuffer);
	}

	/**
	 * Send a result as servlet response.
	 * 
	 */
	void sendServletResponse(HttpServletResponse aServletResponse,
			String aMimeType, byte[] wBuffer) throws IOException {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SENDREP);
			wTB.append(LIB_SEND_RESPONSE);
			wTB.appendDescr(LIB_BUFFERLEN, wBuffer.length);
			wTB.appendDescr(LIB_MIME, new String[] { aMimeType });
			// The raw body is added to the trace only when buffer tracing is on as well as debug
			// tracing.
			if (pTracer.isTraceBufferOn())
				wTB.append('\n').appendString(wBuffer);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Content length and type must be set before the first write, because the response may
		// commit once output starts.
		aServletResponse.setContentLength(wBuffer.length);
		aServletResponse.setContentType(aMimeType);
		ServletOutputStream wOutputStream = aServletResponse.getOutputStream();
		wOutputStream.write(wBuffer);
		wOutputStream.flush();
	}

	/**
	 * Send a result as servlet response.
	 * 
	 */
	void sendServletResponse(HttpServletResponse aServletResponse,
			String aMimeType, String aBuffer) throws IOException {
		// Converts the text to UTF-8 bytes and delegates to the byte overload.
		sendServletResponse(aServletResponse, aMimeType, aBuffer
				.getBytes("UTF-8"));
	}

	// SIMULATION
	private void setTimeLastSimuError() {
		pTimeLastSimuError = System.currentTimeMillis();
	}

	/**
	 * Simulate an exception arrived after a time temporisations
	 * 
	 */
	private void simuException(Exception e, Long aTempo) throws Exception {
		// Waits aTempo ms, records the time to restart the throttle, optionally traces, then
		// throws. aTempo must be non-null because it is unboxed for tempo.
		tempo(aTempo);
		setTimeLastSimuError();
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SIMUE);
			wTB.appendDescr(LIB_TEMPO, aTempo.longValue());
			wTB.appendDescr(LIB_EXCEPTION, new String[] { e.getMessage() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		throw e;
	}

	/**
	 * Simulate a length Exception read under ServletInputStream.read( ...
	 * 
	 */
	private void simuExceptionReadLength(byte[] aBuffer, int aContentLen,
			int aReadSize, int aNbReadLoop) throws Exception {
		// Here aContentLen is the offset reached so far. The search runs from the start of the
		// buffer each loop, so only the 15 s throttle stops an already-found key from firing
		// again.
		if (canSimuError()) {
			int wPos = CBytesFacilities.indexOf(aBuffer, 0, aContentLen,
					SIMUERROR_LENGTH_KEY_BYTES);
			if (wPos > -1) {
				// The message reports the buffer length in the ContentLength slot and the offset
				// in the currentOffsetInBuffer slot.
				String wMess = buildReadExceptionMess(SIMUERROR_LENGTH_MESS,
						aBuffer.length, aContentLen, aReadSize, aNbReadLoop);
				wPos += SIMUERROR_LENGTH_KEY_BYTES.length;
				long wTempo = readTempo(aBuffer, wPos, aContentLen);
				simuException(new CX3WebException(
						HttpServletResponse.SC_LENGTH_REQUIRED, wMess), Long
						.valueOf(wTempo));
			}
		}
	}

	/**
	 * Simulate a time out Exception read under ServletInputStream.read( ...
	 * 
	 */
	private void simuExceptionSocketTimeout(byte[] aBuffer, int aOffset,
			int aReadSize) throws Exception {
		if (canSimuError()) {
			// A read of -1 or 0 adds nothing to the searched range, so only bytes already stored
			// are scanned.
			int wLen = aOffset + (aReadSize > 0 ? aReadSize : 0);
			int wPos = CBytesFacilities.indexOf(aBuffer, 0, wLen,
					SIMUERROR_TIMEOUT_KEY_BYTES);
			if (wPos > -1) {
				wPos += SIMUERROR_TIMEOUT_KEY_BYTES.length;
				long wTempo = readTempo(aBuffer, wPos, wLen);
				simuException(new SocketTimeoutException(SIMUERROR_TIMEOUT_MESS), Long
						.valueOf(wTempo));
			}
		}
	}

	private void tempo(long aTempo) {
		try {
			// An interruption only shortens the wait. The exception is ignored and the simulated
			// error still follows.
			Thread.sleep(aTempo);
		} catch (Exception e) {
		}
	}

	// Put text in one line for trace AND REmove ';'
	private String textToOneLine(String aText) {
		// Newlines become section signs, carriage returns become spaces, and ';' becomes '%', so
		// the text stays one log field. For example, "a;b\r\nc" becomes "a%b §c".
		if (aText.indexOf('\n') > -1)
			aText = aText.replace('\n', '\u00A7');
		if (aText.indexOf('\r') > -1)
			aText = aText.replace('\r', ' ');
		if (aText.indexOf(';') > -1)
			aText = aText.replace(';', '%');
		return aText;
	}

	// TRACES
	void traceDoReq1Session(HttpServletRequest aServletRequest,
			String aSessionId, boolean aIsNew, HttpSession aSession) {
		// Same trace with no extra info text.
		traceDoReq1Session(aServletRequest, aSessionId, aIsNew, aSession, null);
	}

	/***************************************************************************
	 * Trace 1 Session after session get
	 * 
	 */
	void traceDoReq1Session(HttpServletRequest aServletRequest,
			String aSessionId, boolean aIsNew, HttpSession aSession,
			String aInfo) {
		// The buffer is borrowed here and returned at the end. The connection and request numbers
		// are not known yet, so "." fills them.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_TRACE_SESSION);
		wTB.appendDescr(LIB_SESSIONID, new String[] { aSessionId, "." });
		wTB.appendDescr(LIB_REQNUM, new String[] { "." });
		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		wTB.appendDescr(LIB_SESSIONNEW, aIsNew);
		wTB.appendDescr(
				LIB_LASTACCESSSINCE,
				new String[] { CStringFacilities
						.time2StringMMSSmmm(System.currentTimeMillis()
								- aSession.getLastAccessedTime()) });
		if (aInfo != null) {
			if (pTracer.isTraceDebugOn())
				wTB.append('\n');
			wTB.append(aInfo);
		}
		// Technical session times are added only for a new session or under debug tracing, and are
		// multi-line under debug.
		if (aIsNew || pTracer.isTraceDebugOn()) {
			dumpSessionInfosTechInTB(wTB, aSession, pTracer.isTraceDebugOn());
		}
		// The full request dump is added when buffer tracing is on, or when the level filter
		// passes 6 but not 7.
		if (pTracer.isTraceBufferOn() || (pTracer.traceLevelFilter(6)
				&& !pTracer.traceLevelFilter(7))) {
			wTB.append('\n');
			dumpRequestInTB(wTB, aServletRequest);
		}
		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/***************************************************************************
	 * Trace 2Content after request parameters read
	 * 
	 */
	void traceDoReq2Content(String aSessionId, HttpServletRequest aServletRequest,
			char aKindOfRequest, String aRequestInString) {
		// The connection number comes from the C attribute of the request text, or "." when
		// absent.
		String wConnNum = extractConnNum(aRequestInString);
		traceDoReq2Content(aSessionId, wConnNum, null, aServletRequest,
				aKindOfRequest, aRequestInString);
	}

	/***************************************************************************
	 * Trace 2Content after request parameters read
	 * 
	 */
	void traceDoReq2Content(String aSessionId, String aConnNum,
			HttpServletRequest aServletRequest, char aKindOfRequest,
			String aRequestInString) {
		traceDoReq2Content(aSessionId, aConnNum, null, aServletRequest,
				aKindOfRequest, aRequestInString);
	}

	/***************************************************************************
	 * Trace 2Content after request parameters read
	 * 
	 */
	void traceDoReq2Content(String aSessionId, String aConnNum,
			String aReqNum, HttpServletRequest aServletRequest,
			char aKindOfRequest, String aRequestInString) {
		// Under debug tracing, each field goes on its own line. The request text is shortened by
		// addRequestInStringinTB unless debug is on.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_TRACE_CONTENT);
		wTB.appendDescr(LIB_SESSIONID, new String[] { aSessionId, aConnNum });
		wTB.appendDescr(LIB_REQNUM,
				new String[] { aReqNum != null ? aReqNum : "." });
		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		wTB.appendDescr(LIB_METHOD, new String[] { aServletRequest.getMethod() });
		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		wTB.appendDescr(LIB_CONTENTTYPE, new String[] { aServletRequest
				.getContentType() });
		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		wTB.appendDescr(LIB_LENGTH, aServletRequest.getContentLength());
		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		wTB.appendDescr(LIB_KIND, aKindOfRequest);
		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		addRequestInStringinTB(wTB, aRequestInString);
		if (pTracer.isTraceBufferOn())
			dumpRequestInTB(wTB, aServletRequest);
		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceReadPostBytes(String aSessionId, int aNumReadLoop,
			int aReadSize, byte[] aBuffer, int aOffset, int aLen) {
		// Records one read loop of readPostBytes: its number, the bytes returned, the offset
		// before the read and the length asked for.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_RPB);
		wTB.appendDescr(LIB_SESSIONID, new String[] { aSessionId });
		wTB.appendDescr(LIB_NULMREADLOOP, aNumReadLoop);
		wTB.appendDescr(LIB_READSIZE, aReadSize);
		wTB.appendDescr(LIB_OFFSET, aOffset);
		wTB.appendDescr(LIB_LEN, aLen);
		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
}
