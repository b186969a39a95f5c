/*
 * Base of servlets that answer in XML: GET and POST both go to doRequest, which marks the response
 * as uncacheable XML. It then gathers session flags, all headers and all cookies into a text and
 * throws it as an exception. sendXmlError serializes that throwable through CReply, so each
 * request is answered with this diagnostic as an XML error reply. The remaining helpers (method
 * and content type checks, body reading, context description) serve subclasses, and tracing goes
 * through the CTraceSvc given at construction.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
<b>Role: </b>
 * this class handles all common Xml servlet services. To use it, your servlet must extend 
 * this class.
 * Defines the HTTP parameters retrieved on Post or Get.
*/
public abstract class CServletXmlSvc extends CServletBaseSvc {

	private static final long serialVersionUID = 1L;

	/* methods */
	
	public CServletXmlSvc(String aTitle, CTraceSvc aTraceSvc) {
		super(aTitle);
		// pTraceSvc must be set before getTracer, which reads it; a null CTraceSvc fails here with
		// NullPointerException.
		pTraceSvc = aTraceSvc;
		pTracer = getTracer();
	}
	
	
	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doRequest(request, response);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doRequest(request, response);
	}

	protected void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {
			// Headers and content type are set first, before anything is written to the response.
			prepareXmlResponse(response);
			
			HttpSession wSession = request.getSession();
			boolean wHasSession = (wSession != null);
			
			StringBuilder wSB = new StringBuilder(512);
			
			CStringFacilities.addInStringDescr(wSB, "HasSession", wHasSession);
			
			if(wHasSession) {
				wSB.append('\n');
				CStringFacilities.addInStringDescr(wSB, "SessionId", wSession.getId());
			}
		
			wSB.append('\n');
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromCookie", request.isRequestedSessionIdFromCookie());
			
			wSB.append('\n');
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromURL", request.isRequestedSessionIdFromURL());
			
			wSB.append('\n').append(dumpHttpInfos(request));
			
			wSB.append('\n').append(dumpCookieInfos(request));
			
			// The text is thrown and caught just below, so it reaches the client as the message
			// inside the XML error reply.
			throw new Exception(wSB.toString());
			
		} catch (Throwable e) {
			// Throwable is caught, so nothing escapes doRequest.
			sendXmlError(response, e);
		}
	}

	
	protected void prepareXmlResponse(HttpServletResponse response) {
		//set no_cache parameters on doc response
		response.setHeader("Expires", String.valueOf(-1));
	    response.setHeader("Pragma", "no-cache");
	    
	    //set xml output mode
	    response.setContentType(CONTENT_XML);
	}

	
	protected String dumpCookieInfos(HttpServletRequest request) {
		Cookie[] wCookies = request.getCookies();
		// getCookies returns null when the request has no cookies; a fixed one-line text is
		// returned instead.
		if(wCookies == null) { 
			return "\nrequest cookies list null.";
		}
		StringBuilder wList = new StringBuilder(512);
		final int wMax = wCookies.length;
		for(int wI = 0; wI<wMax; wI++) {
			Cookie wCookie = wCookies[wI];
			// Entries are separated by newlines, with none before the first.
			if(wI>0) { wList.append('\n'); }
			CStringFacilities.addInStringDescr(wList, "Comment", wCookie.getName());
			CStringFacilities.addInStringDescr(wList, "Value", wCookie.getValue());
			CStringFacilities.addInStringDescr(wList, "Path", wCookie.getPath());
			CStringFacilities.addInStringDescr(wList, "Version", wCookie.getVersion());
		}
		
		return wList.toString();
	}

	protected String dumpHttpInfos(HttpServletRequest request) {
		Enumeration<?> wEnum = request.getHeaderNames();
		StringBuilder wList = new StringBuilder(512);
		int wI=0;
		while (wEnum.hasMoreElements()) {
			wI++;
			String wName = (String) wEnum.nextElement();
			// Headers Host and Accept, for example, give "Host:x\nAccept:y"; getHeader gives only
			// the first value of a repeated header.
			if(wI>1) { wList.append('\n'); }
			wList.append(wName).append(':').append(request.getHeader(wName));
		}
		return wList.toString();
	}


	
	/**
	 * to user-friendly make a context representation.
	 * @param aSession
	 * @param request
	 * @return
	 */
	protected String genContextDescription(HttpSession aSession, HttpServletRequest request) {
		StringBuilder wSB = new StringBuilder(512);
		
		wSB.append("\nSessionInfos:\n");
		
		CStringFacilities.addInStringDescr(wSB, "HasSession", (aSession != null));
		
		if(aSession != null) {
			CStringFacilities.addInStringDescr(wSB, "SessionId", aSession.getId());
			CStringFacilities.addInStringDescr(wSB, "isNew", aSession.isNew());
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromCookie", request.isRequestedSessionIdFromCookie());
			CStringFacilities.addInStringDescr(wSB, "SessionIdFromURL", request.isRequestedSessionIdFromURL());
		}
		
		// A request without a query string appends the text "null".
		wSB.append("\nQueryString:\n").append(request.getQueryString());
		
		wSB.append("\nHttpInfos:\n").append(dumpHttpInfos(request));
		
		wSB.append("\nCookieInfos:\n").append(dumpCookieInfos(request));
		
		return wSB.toString();	
	}

	
	protected void sendXmlError(HttpServletResponse response, Throwable e) {
		try {
			// The error travels inside the XML that CReply builds from the throwable.
			CReply wReply = new CReply(e);
			String wResult = wReply.toXml();
			response.setContentLength(wResult.length());
			response.getWriter().print(wResult);
			response.getWriter().flush();
		} catch (Throwable e2) {
			// A failure while writing is only traced and never rethrown, so the caller returns
			// normally.
			getTracer().trace(this, ".sendDocError", e2);
		}
	}


	protected CTraceCli getTraceCli() {
		return pTraceSvc.getTraceCli();
	}


	protected ITracer getTracer() {
		return pTraceSvc.getTracer();
	}
	

	protected boolean isContentType(HttpServletRequest request, final String aContent) {
		String wContent = request.getContentType();
		// A missing content type counts as no match.
		if(wContent == null) {
			return false;
		} else {
			// The match is exact, so "text/xml; charset=UTF-8" does not equal "text/xml".
			return (wContent.equals(aContent));
		}
		
	}
	protected boolean isMethod(HttpServletRequest request, String aMethod) {
		return request.getMethod().equals(aMethod);
	}

	protected boolean isMethodGet(HttpServletRequest request, String aMethod) {
		return isMethod(request, METHOD_GET);
	}

	protected boolean isMethodPost(HttpServletRequest request, String aMethod) {
		return isMethod(request, METHOD_POST);
	}

	
	/**
	 * Read POST data and return it in a String
	 * @param aHttpRequest
	 * @return the result of the stream read in a string
	 * @throws CServletException
	 */
	protected String readPostContent(final HttpServletRequest aHttpRequest) throws CServletException {
		try {
			// The body is read with UTF-8 passed as the encoding.
			return CServletFacilities.getRequestBodyAsString(aHttpRequest, "UTF-8");
		} catch (Exception e) {
			StringBuilder wSB = new StringBuilder(512).append(".readPostContent\tERROR");
			CStringFacilities.addInStringDescr(wSB, "Exception", CStringFacilities.getClasseName(e.getClass()));
			CStringFacilities.addInStringDescr(wSB, "getContentLength", aHttpRequest.getContentLength());
			CStringFacilities.addInStringDescr(wSB, "getContentType", aHttpRequest.getContentType());
			// The thrown message carries the cause's class name, the content length and the
			// content type.
			throw new CServletException(CServletException.CANT_READ_POST, wSB.toString());
		}
	}
	

	
	/* constants */
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_UNKNOWN = "unknown method";
	public static final String CONTENT_XML = "text/xml";
	/* datas */

	private CTraceSvc pTraceSvc;
	
	/**
	 * Set once in the constructor for subclasses to use directly.
	 */
	protected ITracer pTracer;

	
}
