package com.ixvodex.x3.comm.server.adxd;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.server.CX3ConnServer;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

/**
 * Connection de type ADXD.
 */
public class CAdxdConnServer extends CX3ConnServer implements IDescriber, ITraceDescriber {

  /**
   * Service.
   */
  private final CAdxdService pAdxdService;

  /**
   * Constructeur.
   */
  public CAdxdConnServer(ITracer aTracer, Socket aSocket, CConnDeamon aDeamon, CAdxdService aAdxdService,
      String aConnectionUsage) {
    // The connection only accepts launch segments, so SEGLAUNCH is the kind handed to the base
    // server.
    super(aTracer, ESegmentKind.SEGLAUNCH, aSocket, aDeamon, aConnectionUsage);
    pAdxdService = aAdxdService;
    // The socket must stay open when this connection ends, because it is handed to the session
    // that the service launches.
    setDontCloseSocket();

    // The trace buffer is borrowed from the tracer and must be pushed back once the trace is
    // written.
    CTraceBuffer wTB = getTracer().popTraceBuffer();
    wTB.appendConstructorName();
    addDescrInTB(wTB);
    getTracer().trace(this, 9, wTB);
    getTracer().pushTraceBuffer(wTB);
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    return aTB;
  }

  /**
   * @see com.ixvodex.x3.comm.protocol.CConnServer#listenException(java.lang.Throwable)
   */
  @Override
  public boolean listenException(Throwable e) {
    // rien a faire car on ne vit qu'une fois.
    super.listenException(e);
    return true;
  }

  /**
   * Reception d'un segment de lancement de session.
   * Cette connection ne vit que le temps du premier segment de lancement de session.
   * Elle ne relachera jamais le socket car celui ci sera donné à la session lancée par le service.
   */
  @Override
  public boolean listenSegment(CSegment aSegment) throws CCommException {
    traceReadSegment(aSegment);

    // Any segment other than a launch segment is rejected with code 5 before the cast below.
    if (!aSegment.isSegmentLaunch()) {
      throw new CCommException(5,
          "Kind of segment [" + aSegment.getClass().getSimpleName() + "]not accepted.");
    }

    CSegmentLaunch wSegmentLaunch = (CSegmentLaunch) aSegment;
    try {
      // Dispatch on the server kind: Ixvodex, AdxWhat, or another service of the runtime (Sadfsq,
      // X3Imp). A kind without a service raises a CCommException.
      if (wSegmentLaunch.getServerKind().isIxvodex()) {
        pAdxdService.launchIxvodexSession(this, getSocket(), getDeamon(), wSegmentLaunch);
      } else if (wSegmentLaunch.getServerKind().isAdxWhat()) {
        pAdxdService.launchAdxWhatSession(this, getSocket(), getDeamon(), wSegmentLaunch);
      } else if (!pAdxdService.launchOtherSession(this, getSocket(), getDeamon(), wSegmentLaunch)) {
        throw new CCommException(5,
            "Kind of server [" + wSegmentLaunch.getServerKind().getName() + "]not accepted.");
      }
      return true;
    } catch (Exception e) {
      throw new CCommException(5,
          "Kind of server [" + wSegmentLaunch.getServerKind().getName() + "].", e);
    }
  }
}
