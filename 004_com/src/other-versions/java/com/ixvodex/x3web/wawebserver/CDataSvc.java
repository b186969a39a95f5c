/*
 * Serves resource bytes for URLs under a configured virtual path. init reads that path from the
 * install parameters, takes the tracer from the web trace service and builds resource providers
 * rooted at the web application's real path. Each request then splits its URL into a solution id
 * and a resource path, asks the providers for that resource and writes back its content type and
 * bytes. Every request gets a number from the shared counter and is logged before and after
 * execution with its timed duration. Any failure becomes a 404 plain-text reply carrying the
 * exception text, plus error log entries.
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
      log(CServletFacilities.buildLigneEnd(getTitle()));
   }

   @Override
   protected void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
         ServletException {
      // Taken before the try so the same number also appears in the error activity log when the
      // request fails.
      long wRequestNumber = CRequestCounter.getRequestCounter().getNewRequestNumber();
      boolean wMethodPost = false;
      String wSessionId = null;
      HttpSession wSession = null;
      // This servlet has no connection of its own, so "0" is what every activity log line here
      // records.
      String wConnectionNumber = "0";

      try {

         // Passing true creates a session when none exists, so wSession is non-null from here on
         // and isNew is true on the client's first request.
         wSession = request.getSession(true);
         boolean wSessionNew = wSession.isNew();
         wSessionId = wSession.getId();

         wMethodPost = isMethod(request, "POST");
         CTraceTimer wTraceTimer = new CTraceTimer();
         wTraceTimer.start();
         response.setHeader("Expires", String.valueOf(-1));
         response.setHeader("Pragma", "no-cache");
         response.setContentType("text/html");

         logActivityNewReq(wRequestNumber, wSessionId, wConnectionNumber, wMethodPost, "102",
               request.getContentLength());
         if (pTracer.isTraceParametersOn()) {
            traceDoReq1Session(request, wSessionId, wSessionNew, wSession);
         }
         // Any failure here, such as a URL without the virtual path or without a slash after the
         // solution id, jumps to the catch block and yields a 404.
         CRsrcByte wRsrcByte = pRsrcProviders.getRsrc(extractRsrcPath(request));

         sendServletResponse(response, wRsrcByte.getContentType(), wRsrcByte.getByteContent());

         wTraceTimer.stop();
         logActivityAfterExec(wRequestNumber, wSessionId, wConnectionNumber, wRsrcByte.getLength(),
               wRsrcByte.getContentType(), wTraceTimer.getDuration());

         if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("doReq_4_AfterExec");
            wTB.appendDescr("S", new String[] { wSessionId, wConnectionNumber });
            wTB.appendDescr("Num", new String[] { "." });
            wTB.appendDescr(LIB_TOTAL, new String[] { wTraceTimer.getFormatedDuration() });
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
         }

      } catch (Throwable e) {
         pTracer.trace(this, "doRequest", e);
         // Every failure is reported as 404, whatever its cause, with the exception text as the
         // body.
         response.setStatus(HttpServletResponse.SC_NOT_FOUND);
         sendServletResponse(response, "text/plain", CException.eInString(e));
         StringBuilder wLogLine = new StringBuilder(512);
         wLogLine.append("UNCATCHED EXCEPTION\u00ef\u00bf\u00bd");
         dumpContextInfosInSB(wLogLine, wSession, request);
         CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(), e.getMessage());
         logActivityError(wRequestNumber, wSessionId, wConnectionNumber, e);
      }

   }

   private CRsrcPath extractRsrcPath(HttpServletRequest request) throws Exception {

      String wUrl = request.getRequestURL().toString();
      int wPos = wUrl.indexOf(pVirtualpathPages);
      // A URL without the virtual path cannot be mapped to a solution, so the exception carries
      // both the URL and the expected path for the log.
      if (wPos < 0) {
         String wMess = String.format(
               "Can't extract SolutionId from the url [%s]. It does'nt cantain the virtual path of the xml resources [%s].",
               wUrl, pVirtualpathPages);
         throw new Exception(wMess);
      }
      wUrl = wUrl.substring(wPos + pVirtualpathPages.length() + 1);

      wPos = wUrl.indexOf('/');
      // With no slash after the solution id there is no resource path, as in ".../pages/S1".
      if (wPos < 0) {
         String wMess = String.format("Can't extract SolutionId from the sub url [%s]. there is no slash.", wUrl);
         throw new Exception(wMess);
      }
      String wSolutionId = wUrl.substring(0, wPos);
      String wPath = wUrl.substring(wPos);
      return new CRsrcPath(wSolutionId, wPath);
   }

   /**
    * Called once from init; it builds the providers from the tracer, the web application path and
    * the world returned by CX3WorldSvc.
    */
   protected CRsrcProviders getNewProviders(String aWebAppPath, CX3World aX3World) {
      return new CRsrcProviders(pTracer, aWebAppPath, CX3WorldSvc.getX3World());
   }

   @Override
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      log(CServletFacilities.buildLigneBegin(getTitle()));
      try {
         // This install property must be set for any request to resolve, because extractRsrcPath
         // searches every URL for its value.
         pVirtualpathPages = CWebAppSvc.getInstallParams().getProperty("http.crequestsvc.webserver.virtualpath.pages");
         log("VirtualpathPages=[%s]", pVirtualpathPages);

         // Assigned before getNewProviders, because the providers receive pTracer when they are
         // built.
         pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();

         String wWebAppPath = config.getServletContext().getRealPath("");
         log("WebAppPath=[%s]", wWebAppPath);
         pRsrcProviders = getNewProviders(wWebAppPath, CX3WorldSvc.getX3World());

      } catch (Exception e) {
         logErrOnInit(e);
      }
      log(CServletFacilities.buildLigneEnd(SVC_TITLE));
   }

}
