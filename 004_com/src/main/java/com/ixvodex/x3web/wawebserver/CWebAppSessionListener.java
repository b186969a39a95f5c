/*
 * Logs the creation and destruction of each servlet session, and on destruction hands any
 * connections tied to the session id to the session purger. Each callback first makes sure a
 * tracer is set: it comes from the web trace service when that exists, or is the null tracer
 * otherwise. The null tracer counts as no tracer, so the lookup is repeated on later events until
 * the service is available. Trace buffers are borrowed with popTraceBuffer and handed back with
 * pushTraceBuffer once filled and used.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.x3web.session.util.IPurgerSession;
import com.zenvonor.x3.x3web.session.util.PurgerSession;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class CWebAppSessionListener implements HttpSessionListener {


   static final String LIB_ISTO = "isTimeOut";
   static final String LIB_METHOD_SESSION_CREATED = "sessionCreated";
   static final String LIB_METHOD_SESSION_DESTROYED = "sessionDestroyed";
   static final String MESS_CLOSE_CONNEXIONS = " [connections closed]";
   static final String MESS_CLOSE_SESSION = " [session closed]";
   static final String TSD = "TIMEOUT SESSION DESTROYED";


   ITracer pTracer = null;

   /**
    * False both for an unset field and for the CTracerNull instance, which is what lets initTracer
    * retry on every event until a real tracer is found.
    */
   private boolean hasTracer() {
      return pTracer != null && !(pTracer instanceof CTracerNull);
   }

   private void initTracer() {
      if (CX3WebTraceSvc.getX3WebTraceSvc() != null) {
         pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();
      } else {
         pTracer = CTracerNull.getInstance();
      }
   }

   public void sessionCreated(HttpSessionEvent e) {

      // Must run before any use of pTracer, because the field starts null and the first event
      // would otherwise fail on it.
      if (!hasTracer()) {
         initTracer();
      }
      HttpSession wSession = e.getSession();
      StringBuilder wSB = new StringBuilder();
      wSB.append("CREATE ONE JSESSION : ").append(wSession.getId()).append('§');

      // This borrowed buffer only renders the session details into the log line and is handed back
      // at once; the log line is written whether or not call tracing is on.
      CTraceBuffer wTBa = pTracer.popTraceBuffer();
      CServletBase.dumpSessionInfosInTB(wTBa, wSession);
      wSB.append(wTBa.toString());
      pTracer.pushTraceBuffer(wTBa);

      CX3WebLogSvc.getFormatedLog().logLine(this, wSB.toString());
      if (pTracer.isTraceCallsOn()) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_SESSION_CREATED);
         CServletBase.dumpSessionInfosInTB(wTB, wSession);
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }

   }

   /**
    * Destruction registers the session's connections with the purger when they exist, logs them,
    * and always ends with a trace of the closed connections when call tracing is on.
    */
   public void sessionDestroyed(HttpSessionEvent e) {

      if (!hasTracer()) {
         initTracer();
      }
      HttpSession wSession = e.getSession();
      {
         try {
            // A null result means no connections are known for this session id, so nothing is
            // registered or logged and only the closing trace below can run.
            CRequestConnections wConnections =
                  CAdminSvc.getAdminSvc().getAdministrator().getConnexionFromSessionId(e.getSession().getId());
            if (wConnections != null) {
               IPurgerSession wPurgeSession = PurgerSession.getPurgerSession();
               // Registration comes before any logging, so a failure while building the log text
               // cannot stop the connections from reaching the purger.
               wPurgeSession.register(wConnections);

               StringBuilder wSB = new StringBuilder();
               wSB.append("DESTROY ONE JSESSION ON TIMEOUT : ").append(wSession.getId()).append('§');

               CTraceBuffer wTBa = pTracer.popTraceBuffer();
               CServletBase.dumpSessionInfosInTB(wTBa, wSession);
               wSB.append(wTBa.toString());
               pTracer.pushTraceBuffer(wTBa);

               wSB.append('\n');
               wSB.append(wConnections.toStringDescr());
               CX3WebLogSvc.getFormatedLog().logLine(this, wSB.toString());
               if (pTracer.isTraceCallsOn()) {
                  CTraceBuffer wTB = pTracer.popTraceBuffer();
                  wTB.appendMethodName(LIB_METHOD_SESSION_DESTROYED);
                  CServletBase.dumpSessionInfosInTB(wTB, wSession);
                  wTB.append(' ').append(TSD);
                  wTB.append(wConnections.toStringDescr());
                  pTracer.trace(this, 1, wTB);
                  pTracer.pushTraceBuffer(wTB);
               }

            }
         } catch (Exception ex) {
            pTracer.trace(this, LIB_METHOD_SESSION_DESTROYED, ex);
         }
      }
      if (pTracer.isTraceCallsOn()) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_SESSION_DESTROYED);
         wTB.appendDescr("S", new String[] { wSession.getId() });
         wTB.append(MESS_CLOSE_CONNEXIONS);
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
   }
}
