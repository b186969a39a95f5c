/*
 * Serves files kept in a PRINTSPOOL folder under the data temporary directory. init reads the
 * spool virtual path, gets the tracer and builds a file resource provider over that folder. doGet
 * takes the part of the request URL after the virtual path and rejects it if it holds a ".."
 * segment, either raw or after decoding. It then reads the bytes through the provider and writes
 * them with their content type. Any failure is traced, logged and returned as plain text, so init
 * must have run before any request.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.rsrc.CXRsrcByte;
import com.ixvodex.util.rsrc.CXRsrcProvider;
import com.ixvodex.util.rsrc.CXRsrcProviderFile;
import com.ixvodex.util.rsrc.CXRsrcUriPath;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CServletBaseSvc;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
*
* Spool Data servlet: Provides the content of printing result files.
*
*/

@SuppressWarnings("nls")

public class CSpoolDataSvc extends CServletBaseSvc {
	private static final long serialVersionUID = 5414973753320363660L;

	public static final String	SVC_VERSION		= "X3WebJuliet - 16w";
	public static final String	SVC_BUILD_NUM	= "16w-2008,01,01-12:00:00";
	public static final String	SVC_BUILD_DATE	= "Friday, 2007 December 14 at 16:56:25";

	private static final String	SVC_TITLE		= "DataSvc";

// ======================================================================
// Tracing Ids
// ======================================================================
	private static final String	LIB_TOTAL		= "TotalDuration";

// ======================================================================
// Http Configuration
// ======================================================================
	static final String			HEADER_EXPIRES_ID	= "Expires";

	static final String			LABEL_PRAGMA		= "Pragma";													//$NON-NLS-1$
	static final String			LABEL_LASTMODIF		= "Last-Modified";											//$NON-NLS-1$

// ======================================================================
// Trace: Start of request
// ======================================================================
	static final String			LIB_REQNUM			= "Num";													//$NON-NLS-1$
	/**
	 * Used as the request number in the end-of-request trace, since this servlet tracks none.
	 */
	static final String			LIB_UNKNWON_REQNUM	= "."; //$NON-NLS-1$

	static final String			LIB_SESSIONID		= "S";														//$NON-NLS-1$

// ======================================================================
// Http configuration
// ======================================================================
	static final String			LABEL_NO_CACHE		= "no-cache";												//$NON-NLS-1$
	static final String			CONTENT_TEXTHTML	= "text/html";												//$NON-NLS-1$

// ======================================================================
// Trace method
// ======================================================================
	static final String			LIB_METHOD_DOREQUEST	= "doRequest";											//$NON-NLS-1$

	static final String			CONTENT_TEXTPLAIN	= "text/plain";												//$NON-NLS-1$

// ======================================================================
// Trace: End of request
// ======================================================================
	static final String			LIB_METHOD_TRACE_AFTER	= "doReq_4_AfterExec";									//$NON-NLS-1$
// ======================================================================
// Main attributes
// ======================================================================
	private ITracer				pTracer;
	/**
	 * Text searched for in each request URL; the resource path is what follows it and one
	 * separator character.
	 */
	private String				pSpoolVirtualPath;
	/**
	 * Stays null if the folder or provider creation in init throws, because that exception is only
	 * logged.
	 */
	private CXRsrcProvider		pRsrcProviders;

	public CSpoolDataSvc() {
		super("SpoolDataSvc");
	}

// ======================================================================
// On create, initializing
// ======================================================================

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		log(CServletFacilities.buildLigneBegin(SVC_TITLE));
		pSpoolVirtualPath = CWebAppSvc.getInstallParams().getPrintSpoolath();
		
		pTracer = CPrintTraceSvc.getPrintTraceSvc().getTracer();
		CXFileDir wDataTemporaryDir = CWebAppSvc.getInstallParams().getDataTemporaryDir();
		CXFileDir wTempSpoolDir = new CXFileDir(wDataTemporaryDir, "PRINTSPOOL");
		log(CStringFacilities.toStringDescr("TempSpoolPath", wTempSpoolDir.getAbsolutePath()));
		try {
			// The folder is created with all missing parents only on first use; an existing one is
			// reused.
			if (!wTempSpoolDir.exists()) {
				boolean wCreated = wTempSpoolDir.createHierarchy();
				log(CStringFacilities.toStringDescr("CreateTempSpoolDir", wCreated));
			}
			// Files are read through the platform default charset.
			pRsrcProviders = new CXRsrcProviderFile(wTempSpoolDir, Charset.defaultCharset());
		} catch (Exception e) {
			log(CException.eInString(e));
		}

		log(CServletFacilities.buildLigneEnd(SVC_TITLE));
	}

// ======================================================================
// On each request, process action
// ======================================================================

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		// Start time for the TotalDuration value written to the end-of-request trace.
		long wTimeStart = System.currentTimeMillis();
		HttpSession wSession = null;
		String wRequestConnectionNumber = null;

		try {
//			request.getSession(true) set a cookie on client side if not existing
			wSession = request.getSession(true);
			String wSessionId = wSession.getId();

			response.setHeader(HEADER_EXPIRES_ID, String.valueOf(-1));
			response.setHeader(LABEL_PRAGMA, LABEL_NO_CACHE);
			response.setContentType(CONTENT_TEXTHTML);

// ----------------------------------------------------------------------
// PROCESS REQUEST
// ----------------------------------------------------------------------
			CXRsrcByte wRsrcByte = pRsrcProviders.rsrcReadByte(extractRsrcPath(request));
			sendServletResponse(response, wRsrcByte.getContentType(), wRsrcByte.getByteContent());
// ----------------------------------------------------------------------
// Always trace end of reques
// ----------------------------------------------------------------------
			if (pTracer.isTraceParametersOn()) {
				// The trace buffer is borrowed from the tracer and must be pushed back after
				// tracing so it can be reused.
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_TRACE_AFTER);
				wTB.appendDescr(LIB_SESSIONID, new String[] { wSessionId, wRequestConnectionNumber });
				wTB.appendDescr(LIB_REQNUM, new String[] { LIB_UNKNWON_REQNUM });
				wTB.appendDescr(LIB_TOTAL, System.currentTimeMillis() - wTimeStart);
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} catch (Throwable e) {
			pTracer.trace(this, LIB_METHOD_DOREQUEST, e);
			sendServletResponse(response, CONTENT_TEXTPLAIN, CException.eInString(e));
			StringBuilder wLogLine = new StringBuilder(512);
			// The section sign separates the label from the message in the error log line.
			wLogLine.append("UNCATCHED EXCEPTION\u00a7");
			CPrintLogSvc.getFormatedLog().logErr(this, wLogLine.toString(), e.getMessage());
		}

	}

	private CXRsrcUriPath extractRsrcPath(HttpServletRequest request) throws Exception {
		String wUrl = request.getRequestURL().toString();
		int wPos = wUrl.indexOf(pSpoolVirtualPath);
		if (wPos < 0) {
			String wMess = String.format("Can't extract filename from the url [%s]. It does'nt cantain the virtual path of the print spool [%s].", //$NON-NLS-1$
					wUrl, pSpoolVirtualPath);
			throw new Exception(wMess);
		}
		wUrl = wUrl.substring(wPos + pSpoolVirtualPath.length() + 1);
		// Both forms are checked so an encoded path such as "a/%2e%2e/b", which decodes to
		// "a/../b", is rejected like a literal one.
		if (hasParentSegment(wUrl) || hasParentSegment(decodeForCheck(wUrl))) {
			String wMess = String.format("The file path [%s] is outside of the print spool.", wUrl); //$NON-NLS-1$
			throw new Exception(wMess);
		}
		return new CXRsrcUriPath(wUrl);
	}

	/**
	 * Decodes repeatedly until the text stops changing or a ".." segment appears, so double
	 * encoding is caught: "%252e%252e" becomes "%2e%2e", then "..". A malformed escape makes the
	 * last good form the result.
	 */
	private static String decodeForCheck(String aPath) throws Exception {
		String wPrevious = aPath;
		String wDecoded = aPath;
		do {
			wPrevious = wDecoded;
			try {
				wDecoded = URLDecoder.decode(wPrevious, "UTF-8"); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				return wPrevious;
			}
			if (hasParentSegment(wDecoded)) {
				return wDecoded;
			}
		} while (!wDecoded.equals(wPrevious));
		return wDecoded;
	}

	private static boolean hasParentSegment(String aPath) {
		// Splits on both forward and back slashes, and trims each segment, so " .. " also counts
		// as a parent segment.
		for (String wSegment : aPath.split("[/\\\\]")) { //$NON-NLS-1$
			if ("..".equals(wSegment.trim())) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

// ======================================================================
// Send response to web client
// ======================================================================

	public void sendServletResponse(HttpServletResponse aServletResponse, String aMimeType, String aBuffer) throws IOException {
		// Text, such as an exception message, is sent as UTF-8 bytes.
		sendServletResponse(aServletResponse, aMimeType, aBuffer.getBytes("UTF-8"));
	}

	public void sendServletResponse(HttpServletResponse aServletResponse, String aMimeType, byte[] wBuffer) throws IOException {
		// The length is set from the array before writing so the client knows the exact body size;
		// the body is flushed but the stream is not closed.
		aServletResponse.setContentLength(wBuffer.length);
		aServletResponse.setContentType(aMimeType);
		ServletOutputStream wOutputStream = aServletResponse.getOutputStream();
		wOutputStream.write(wBuffer);
		wOutputStream.flush();
	}

}
