package com.ixvodex.x3.comm.server.adxd;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.server.CService;
import com.ixvodex.x3.comm.server.CServiceSessionLauncher;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.server.EServiceKind;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexService;
import com.ixvodex.x3.comm.server.adxwhat.CAdxWhatService;

import java.net.Socket;

/**
 * Service ADXD.
 * Il contient une connexion serveur en TCP/IP et ecoute par defaut
 * sur le port 16160.
 */
public class CAdxdService extends CService implements IDescriber, ITraceDescriber {
  /**
   * Port kept when the port given to the constructor is refused by setPort.
   */
  static final int KDEFAULT_PORT = 16160;

  static final String LIB_METHOD_LAS = "launchIxvodexSession";
  static final String LIB_PORT = "Port";

  /**
   * Daemon of ADXD.
   */
  private CAdxdDeamon pAdxDeamon;

  /**
   * Numero de port attendu par ADXD
   * (default=16160).
   */
  private int pPort = KDEFAULT_PORT;

  /**
   * Constructeur.
   */
  public CAdxdService(ITracer aTracer, CX3Runtime aServices, int aPort) throws Exception {
    super(aTracer, aServices, EServiceKind.ADXD);

    // The port is set before the daemon is built. The daemon listens on it only when startService
    // runs.
    setPort(aPort);
    pAdxDeamon = new CAdxdDeamon(getTracer(), this);
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LIB_PORT, getPort());
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    super.addDescrInTB(aTB);
    aTB.appendDescr(LIB_PORT, getPort());
    // The daemon description goes into the trace description only, not into the StringBuilder
    // description.
    pAdxDeamon.addDescrInTB(aTB);
    return aTB;
  }

  @Override
  public void destroySession(String aId) throws Exception {
    // rien à faire.
  }

  /**
   * Arret du service.
   * Message reçu par le programme principal pour arreter le service.
   */
  @Override
  public void endService() throws Exception {
    traceEndService();
    // Stopping the service ends the listening daemon.
    pAdxDeamon.end();
  }

  @Override
  public int getLengthOfDescr() {
    return 256;
  }

  /**
   * Recup du numero de port utilisé.
   * @return the pPort.
   */
  int getPort() {
    return pPort;
  }

  /**
   * Lancement d'une session de connexion Ixvodex.
   * @throws Exception.
   */
  public void launchIxvodexSession(CAdxdConnServer aServerToDie, Socket aSocket, CConnDeamon aDeamon,
      CSegmentLaunch aSegmentLaunch) throws Exception {

    // The target service is fetched from the runtime at each launch.
    CIxvodexService wIxvodexService = getServices().getIxvodexService();

    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_LAS);
    aSegmentLaunch.addDescrInTB(wTB);
    pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);

    launchSessionInService(aServerToDie, wIxvodexService, aSocket, aDeamon, aSegmentLaunch);
  }

  /**
   * Lancement d'une session de connexion AdxWhat.
   * @throws Exception.
   */
  public void launchAdxWhatSession(CAdxdConnServer aServerToDie, Socket aSocket, CConnDeamon aDeamon,
      CSegmentLaunch aSegmentLaunch) throws Exception {

    CAdxWhatService wAdxWhatService = getServices().getAdxWhatService();

    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_LAS);
    // The count traced is the value on entry to this method.
    wTB.appendDescr("nbLaunchedSessions", wAdxWhatService.getNbLaunchedSessions());
    aSegmentLaunch.addDescrInTB(wTB);
    pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);

    launchSessionInService(aServerToDie, wAdxWhatService, aSocket, aDeamon, aSegmentLaunch);
  }

  /**
   * Lancement d'une session du service du runtime du kind de serveur demandé (Sadfsq, X3Imp).
   * @return false si le runtime n'a pas ce service.
   * @throws Exception.
   */
  public boolean launchOtherSession(CAdxdConnServer aServerToDie, Socket aSocket, CConnDeamon aDeamon,
      CSegmentLaunch aSegmentLaunch) throws Exception {
    CService wService = getServices().get(EServiceKind.valueOf(aSegmentLaunch.getServerKind().name()));
    if (wService != null) launchSessionInService(aServerToDie, wService, aSocket, aDeamon, aSegmentLaunch);
    return wService != null;
  }

  @Override
  public void launchSession(Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aSegmentLaunch) throws Exception {
    // rien à faire : les sessions sont lancées par launchIxvodexSession, launchAdxWhatSession et
    // launchOtherSession.
  }

  /**
   * Lancement d'une session de connection pour le service en parametre.
   * @throws Exception.
   */
  public void launchSessionInService(CAdxdConnServer aServerToDie, CService aService, Socket aSocket, CConnDeamon aDeamon,
      CSegmentLaunch aSegmentLaunch) throws Exception {

    // A new launcher is built for each session. It receives the ADXD connection together with its
    // socket, so the launched session can take over the socket.
    CServiceSessionLauncher wServicesessionLauncher = new CServiceSessionLauncher(pTracer, aServerToDie, aService, aSocket, aDeamon, aSegmentLaunch);
    wServicesessionLauncher.startLaunch();
  }

  /**
   * positionne le numero de port.
   * @param aPort le port.
   */
  void setPort(int aPort) {
    // Values of 256 or less are ignored and the previous port is kept. For example, setPort(0)
    // leaves 16160, while setPort(20000) sets 20000.
    if (aPort > 256) {
      pPort = aPort;
    }
  }

  /**
   * Demarrage du Service.
   * Mise en place du daemon.
   */
  @Override
  public void startService() throws Exception {
    traceStartService();
    // Listening starts here, not in the constructor.
    pAdxDeamon.startDeamon(getPort());
  }
}
