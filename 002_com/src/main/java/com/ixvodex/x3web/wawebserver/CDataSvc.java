/*
 * Serves static resources, not X3 data, from the providers built at init. doRequest takes the
 * request URL, cuts a solution id and a resource path out of it behind the configured virtual
 * path, and asks the providers for the bytes. It then sends them with the resource's content type.
 * Any failure becomes a 404 with the exception text as plain text, plus an error log line and an
 * activity error entry. init reads the virtual path from the install parameters and builds the
 * providers; its errors are logged rather than thrown.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.world.CX3World;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import websrv.CRsrcByte;
import websrv.CRsrcPath;
import websrv.CRsrcProviders;

public class CDataSvc extends CServletBase {
	private static final String LIB_TOTAL = "TotalDuration";

	private static final long serialVersionUID = 5414973753320363660L;

	public static final String SVC_BUILD_DATE = "Friday, 2007 December 14 at 16:56:25";

	public static final String SVC_BUILD_NUM = "16w-2008,01,01-12:00:00";

	private static final String SVC_TITLE = "DataSvc";

	public static final String SVC_VERSION = "X3WebJuliet - 16w";
	
	private CRsrcProviders pRsrcProviders;
	
	private String pVirtualpathPages;	

	public CDataSvc() {
		super(SVC_TITLE);
	}

	@Override
	public void destroy() {
		super.destroy();
		this.log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	@Override
	protected void doRequest(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {

		final long wRequestNumber = CRequestCounter.getRequestCounter()
				.getNewRequestNumber();

		boolean wMethodPost = false;

		String wSessionId = null;
		HttpSession wSession = null;
		// No connection is involved in serving these resources, so a fixed "0" is used as the
		// connection number in every activity and trace entry.
		String wConnectionNumber = "0";

		try {
			wSession = request.getSession(true);
			final boolean wSessionNew = wSession.isNew();
			wSessionId = wSession.getId();

			wMethodPost = this.isMethod(request, "POST");

			CTraceTimer wTraceTimer = new CTraceTimer();
			wTraceTimer.start();

			// Anti-cache
			response.setHeader("Expires", String.valueOf(-1));
			response.setHeader("Pragma", "no-cache");
			response.setContentType("text/html");

			// Unlike the blob servlet, this entry logs the request's declared content length,
			// which is -1 when the request has none.
			logActivityNewReq(wRequestNumber, wSessionId, wConnectionNumber, wMethodPost, "102", 
								request.getContentLength());

			if (pTracer.isTraceParametersOn())
				traceDoReq1Session(request, wSessionId, wSessionNew, wSession);
			
			// A URL without the virtual path or without a slash after the solution id throws here,
			// so the providers are never asked for it.
			final CRsrcPath wRsrcPath = this.extractRsrcPath(request);
			final CRsrcByte wRsrcByte = pRsrcProviders.getRsrc(wRsrcPath);
			this.sendServletResponse(response, wRsrcByte.getContentType(), wRsrcByte.getByteContent());		
			
			wTraceTimer.stop();

			logActivityAfterExec(wRequestNumber, wSessionId, wConnectionNumber, wRsrcByte.getLength(), wRsrcByte.getContentType(), wTraceTimer.getDuration());

			if (pTracer.isTraceParametersOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doReq_4_AfterExec");

				wTB.appendDescr("S", new String[]{wSessionId, wConnectionNumber});
				wTB.appendDescr("Num", new String[]{"."});

				wTB.appendDescr(LIB_TOTAL, new String[]{wTraceTimer.getFormatedDuration()});
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			pTracer.trace(this, "doRequest", e);
			// Every failure, including a URL that cannot be parsed, is reported as 404 with the
			// exception text in the body.
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);			
			sendServletResponse(response, "text/plain", CException.eInString(e));

			StringBuilder wLogLine = new StringBuilder(512);
			wLogLine.append("UNCATCHED EXCEPTION\u00ef\u00bf\u00bd");
			dumpContextInfosInSB(wLogLine, wSession, request);
			CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(), e.getMessage());

			logActivityError(wRequestNumber, wSessionId, wConnectionNumber, e);
		}

	}

	/*
	 * virtualpathPages/<solutionId>/...
	 */
	private CRsrcPath extractRsrcPath(HttpServletRequest request) throws Exception {
		// Searches the full request URL text, host included, and uses the first occurrence of the
		// virtual path.
		String wUrl = request.getRequestURL().toString();
		int wPos = wUrl.indexOf(pVirtualpathPages);
		if (wPos < 0){
			String wMess = String.format("Can't extract SolutionId from the" +
					" url [%s]. It does'nt cantain the virtual path of the xml" +
					" resources [%s].", wUrl, pVirtualpathPages);
			throw new Exception(wMess);
		}

		// The +1 skips the separator after the virtual path. For example, with virtual path
		// "pages" and URL text ending in "pages/S1/img/a.png", the remainder is "S1/img/a.png",
		// the slash is found at 2, the solution id is "S1" and the path is "/img/a.png", keeping
		// its leading slash.
		wUrl = wUrl.substring(wPos + pVirtualpathPages.length() + 1);
		wPos = wUrl.indexOf('/');
		if (wPos < 0){
			String wMess = String.format("Can't extract SolutionId from the " +
										 "sub url [%s]. there is no slash.", wUrl);
		throw new Exception(wMess);			
		}

		String wSolutionId = wUrl.substring(0, wPos);
		String wPath = wUrl.substring(wPos);

		return new CRsrcPath(wSolutionId, wPath);
		
	}

	/**
	 * Protected, so a subclass can supply another providers instance; the one built here gets the
	 * tracer, the web application's real path and the shared X3 world.
	 */
	protected CRsrcProviders getNewProviders(String aWebAppPath, CX3World aX3World){
		return new CRsrcProviders(pTracer, aWebAppPath, CX3WorldSvc.getX3World());
	}
	
    @Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		
		// Any exception is only logged, so the servlet still comes up; a request that then reaches
		// a missing providers object fails in doRequest and is answered with a 404.
		try{	
			pVirtualpathPages = 
				CWebAppSvc.getInstallParams().getProperty("http.crequestsvc.webserver.virtualpath.pages");
			log("VirtualpathPages=[%s]", new Object[]{pVirtualpathPages});
			pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();
			
			// getRealPath("") gives the web application's root directory on disk, which the
			// providers use as their base.
			String wWebAppPath = config.getServletContext().getRealPath("");
			log("WebAppPath=[%s]", new Object[]{wWebAppPath});
			
			pRsrcProviders = this.getNewProviders(wWebAppPath, CX3WorldSvc.getX3World());
			
		}catch (Exception e){
			logErrOnInit(e);
		}

		log(CServletFacilities.buildLigneEnd(SVC_TITLE));

	}	
}
