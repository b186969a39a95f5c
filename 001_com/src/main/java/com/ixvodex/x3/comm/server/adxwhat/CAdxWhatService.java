package com.ixvodex.x3.comm.server.adxwhat;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.server.CService;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.server.EServiceKind;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

/**
 * Service ADXWHAT.
 */
public class CAdxWhatService extends CService implements IDescriber, ITraceDescriber {
  static final int KDEFAULT_PORT = 16160;

  static final String LIB_METHOD_LAS = "launchIxvodexSession";
  static final String LIB_NBCALLS = "nbCalls";


  /**
   * Constructeur.
   */
  public CAdxWhatService(ITracer aTracer, CX3Runtime aServices) throws Exception {
    // This service has no daemon or port of its own. Its sessions are launched through
    // CAdxdService.launchAdxWhatSession.
    super(aTracer, aServices, EServiceKind.ADXWHAT);
  }

  @Override
  public void destroySession(String aId) throws Exception {
    // rien à faire.
  }

  /**
   * Comptabilise et trace le lancement d'une session.
   */
  @Override
  public void launchSession(Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aSegmentLaunch) throws CCommException {
    // Each call adds one to the launched-session count and traces the new value. The socket and
    // the segment are not used.
    tracelaunchSession(addOneSession());
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    super.addDescrInSB(aSB);
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    super.addDescrInTB(aTB);
    return aTB;
  }

  /**
   * Demarrage du service.
   */
  @Override
  public void startService() throws Exception {
    // Start and end only write traces; nothing is opened or closed.
    traceStartService();
  }

  /**
   * Arret du service.
   * Message reçu par le programme principal pour arreter le service.
   */
  @Override
  public void endService() throws Exception {
    traceEndService();
  }
}
