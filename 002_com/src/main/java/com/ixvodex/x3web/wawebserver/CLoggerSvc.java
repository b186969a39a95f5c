package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3web.servlet.CServletFacilities;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

/**
 * The debug usage of this servlet is the main purpose. This will be make the java process of this application to put
 * a lot of data in there log. This is very important to do when, on the dev env, there is no other log facilities at
 * the same level.<br><br>
 *
 * This class permit the client side X3Web applet to log some information inside the log of the server.<br>
 *
 */
public class CLoggerSvc extends CServletBase {
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTANTS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	public static final String		HEADER_xACTION				= "xaction";
	/**
	 * Lower-cased once when the class loads; getHeader matches header names without regard to
	 * case.
	 */
	public static final String		HEADER_xCONNECTNUM			= "xCONNECTNUM".toLowerCase();
	private static final long	serialVersionUID = -3737513471845321687L;

	/** the construction date and time of the current realise version*/
	public final static String SVC_BUILD_DATE		= "Tuesday, 2008 january 01 at 12:00:00";
	/** the construction number of the current realized version */
	public final static String SVC_BUILD_NUM		= "Juliet-2008,01,01-12:00:00";
	/** the build name of this version */
	public final static String SVC_VERSION			= "X3WebJuliet";
	/** the servlet title */
	private static final String	SVC_TITLE	= "LoggerSvc";

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTRUCTORS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */

	/**
	 * Full constructor
	 */
	public CLoggerSvc(){
		super(SVC_TITLE);
	}

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* SERVLET METHODS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/**
	 * The end of the self. The self have to log a message is a standard way
	 */
	@Override
	public void destroy() {
		super.destroy ();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/**
	 * the Main entry point of the service
	 *
	 * @param aRequest Request from client
	 * @param aResponse Response to client
	 * @throws IOException if can't succeed with read and write operations in request and response
	 * @throws ServletException if something is wrong on execution
	 */
	@Override
	protected void doRequest(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException,
			ServletException {

		/* ------- security ---------------------------------- */
		boolean callStandard = CRequestNtlmSvc.doRequestSSo(aRequest, aResponse, false);
		if(!callStandard) return;
		// The number is taken first so that every activity line of this request, including the
		// error line, shares it.
		long	wRequestNumber 		= CRequestCounter.getRequestCounter().getNewRequestNumber();
		String	wSessionId			= null;
		// Obtained before the try so the catch can write the error reply to the same stream.
		ServletOutputStream		 	wOutputStream	= aResponse.getOutputStream();
		HttpSession				wSession		= null;
		boolean					wMethodPost		= false;

		String					wRequestAction 	= null;
		String 					wRequestConnectionNumber = null;

		try {
			wSession		= aRequest.getSession(true);
			boolean wSessionNew		= wSession.isNew();
			// Here the session id is the x3.hsid request attribute, not the HTTP session id, and
			// it may be null.
			wSessionId		= (String )aRequest.getAttribute("x3.hsid");
			wMethodPost 	= isMethod(aRequest,"POST");
			CTraceTimer wTraceTimer	= new CTraceTimer();

			wTraceTimer.start();

			aResponse.setHeader("Expires", String.valueOf(-1));
			aResponse.setHeader("Pragma", "no-cache");
			aResponse.setContentType("text/plain");

			if (pTracer.isTraceParametersOn()) {
				traceDoReq1Session(aRequest, wSessionId, wSessionNew, wSession);
			}

			wRequestConnectionNumber	= aRequest.getHeader(HEADER_xCONNECTNUM);
			wRequestAction 				= aRequest.getHeader(HEADER_xACTION);
			// The body is read whatever the method; only its length is logged at this point and
			// the content later.
			byte[] wBufferIn			= readPostBytes("no sessionId",aRequest);

			if(pTracer.isTraceParametersOn()){
				traceDoReq2Content(wSessionId, wRequestConnectionNumber, aRequest, 'Q', wRequestAction);
			}

			logActivityNewReq(wRequestNumber,wSessionId, wRequestConnectionNumber, wMethodPost,  wRequestAction, wBufferIn.length);

			if(pTracer.isTraceParametersOn()){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_3_BeforeExec");
				wTB.appendDescr("S", wSessionId,wRequestConnectionNumber);
				wTB.appendDescr("Num", ".");
				wTB.appendDescr("Method", aRequest.getMethod());
				wTB.appendDescr("RequestAction", wRequestAction);
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}



			// new String(byte[]) decodes the body with the platform default charset.
			logActivity(wRequestNumber, wSessionId, wRequestConnectionNumber, wRequestAction, new String(wBufferIn));

			// The fixed reply LOGGED is 6 bytes, and the content length is set before the body is
			// written.
			byte[] wBufferOut = "LOGGED".getBytes();
			aResponse.setContentLength(wBufferOut.length);
			wOutputStream.write(wBufferOut);
			wOutputStream.flush();

			wTraceTimer.stop();
			// The duration covers reading the body, logging it and writing the reply.
			logActivityAfterExec(wRequestNumber, wSessionId, wRequestConnectionNumber, wBufferOut.length, "text/plain", wTraceTimer.getDuration()) ;

			if(pTracer.isTraceParametersOn()){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_4_AfterExec");
				wTB.appendDescr("S", wSessionId,wRequestConnectionNumber);
				wTB.appendDescr("Num", ".");
				wTB.appendDescr("TotalDuration",wTraceTimer.getFormatedDuration());
				wTB.appendDescr("Size", wBufferOut.length);
				wTB.appendDescr("MimeType","text/plain");
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

		} catch (Throwable e) {
			pTracer.trace(this, "doRequest", e);
			// The error reply is XML encoded as UTF-8, so the content length is its byte count,
			// not its character count.
			Document	wReply = CRequestReplyBuilder.createReplyError(wRequestConnectionNumber, wRequestAction, "", e.getMessage());
			String wXmlError = CDomFacilities.toXmlSecure(wReply);
			byte[]	wBuffer 		= wXmlError.getBytes("UTF-8");

			aResponse.setContentLength(wBuffer.length);
			wOutputStream.write(wBuffer);
			wOutputStream.flush();
			StringBuilder wLogLine = new StringBuilder(512);
			wLogLine.append("UNCATCHED EXCEPTION\u00ef\u00bf\u00bd");
			dumpContextInfosInSB(wLogLine, wSession, aRequest);
			CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(),e.getMessage());
			// The request number ties this error line to the earlier activity lines of the same
			// request.
			logActivityError(wRequestNumber, wSessionId, wRequestConnectionNumber, e);
		}

	}

	/**
	 * The initialization of the self and the internal use
	 * @throws ServletException if can't initialize or log successfully
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		log(CServletFacilities.buildLigneBegin(getTitle()));

		// doRequest uses pTracer, so this servlet relies on init having taken it from the shared
		// trace service.
		pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();

		log(CServletFacilities.buildLigneEnd(getTitle()));
	}
}
