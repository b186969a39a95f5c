package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Both callbacks only print the session id to standard output. pTracer is never set by them.
 */
public class CWebAppSessionListener implements HttpSessionListener {

  static final String LIB_ISTO = "isTimeOut";

  static final String LIB_METHOD_SESSION_CREATED = "sessionCreated";

  static final String LIB_METHOD_SESSION_DESTROYED = "sessionDestroyed";

  /** HTML : Message "[connections closed]". */
  static final String MESS_CLOSE_CONNEXIONS = " [connections closed]";

  /** HTML : Message "[session closed]". */
  static final String MESS_CLOSE_SESSION = " [session closed]";

  /** TimeOut Session Destroyed. */
  static final String TSD = "TIMEOUT SESSION DESTROYED";

  ITracer pTracer = null;

  /** hasTracer : shortcut. */
  private boolean hasTracer() {
    // True only for a real tracer, not for the null-object tracer.
    return ((pTracer != null) && (pTracer instanceof CTracerNull == false));
  }

  /**
   * Will initialize the tracer, a null tracer when CX3WebTraceSvc is not available.
   */
  private void initTracer() {
    // Falls back to the null tracer, so pTracer is never null once this has run.
    if (CX3WebTraceSvc.getX3WebTraceSvc() != null) {
      pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();
    } else {
      pTracer = CTracerNull.getInstance();
    }
  }

  /**
   * Notification that a session was created, prints the session id.
   */
  public void sessionCreated(final HttpSessionEvent e) {
    HttpSession wSession = e.getSession();
    System.out.println("session created " + wSession.getId());

  }

  /**
   * Notification that a session is about to be invalidated, prints the session id.
   */
  public void sessionDestroyed(final HttpSessionEvent e) {
    HttpSession wSession = e.getSession();
    System.out.println("session destroyed " + wSession.getId());
  }

}
