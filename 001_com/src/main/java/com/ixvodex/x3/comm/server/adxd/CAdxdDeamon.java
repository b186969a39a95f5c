package com.ixvodex.x3.comm.server.adxd;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CConnServer;
import com.ixvodex.x3.comm.protocol.IAcceptListner;
import com.ixvodex.x3.comm.protocol.IConnServerFactory;

import java.net.Socket;

/**
 * Deamon du service de connection.
 * Cela va permettre la creation d'un connectionneur de connexion pour chaque socket.
 */
public class CAdxdDeamon extends CConnDeamon implements IAcceptListner, IConnServerFactory {
  /**
   * Labels written into trace buffers.
   */
  static final String LIB_METHOD_LA = "listenAcceptConn";
  static final String LIB_METHOD_NCS = "newConnServer";
  static final String LIB_SOCKET = "Socket";
  /**
   * Usage name shared by the daemon and by every connection it creates.
   */
  static final String USAGE_ADXD = "SrvAdxd";

  /**
   * Service de l'ADXD.
   */
  private CAdxdService pAdxdService;

  /**
   * Constructeur.
   */
  CAdxdDeamon(ITracer aTracer, CAdxdService aAdxdService) {
    super(aTracer, USAGE_ADXD);
    pAdxdService = aAdxdService;
    // The daemon registers itself as both connection factory and accept listener. newConnServer
    // and listenAcceptConn below are those callbacks.
    setConnServerFactory(this);
    addAcceptListner(this);
  }

  @Override
  public void end() {
    super.end();
  }

  /**
   * Lancement de l'execution du service sur la connexion.
   * @throws Exception.
   */
  @Override
  public void listenAcceptConn(CConnServer aServerConn) throws Exception {
    CTraceBuffer wTB = getTracer().popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_LA);
    getTracer().trace(this, 9, wTB);
    getTracer().pushTraceBuffer(wTB);

    // Starts the per-socket server that waits for the launch segment.
    aServerConn.startServer();
  }

  /**
   * Construction d'une connexion serveur pour la socket acceptée.
   * Cette connexion va traiter un segment de launch session.
   */
  @Override
  public CConnServer newConnServer(ITracer aTracer, Socket aSocket, CConnDeamon aDeamon) throws Exception {
    // The socket description is formatted only when debug tracing is on.
    if (getTracer().isTraceDebugOn()) {
      CTraceBuffer wTB = getTracer().popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_NCS);
      wTB.appendDescr(LIB_SOCKET, new String[] { aSocket.toString() });
      getTracer().trace(this, 9, wTB);
      getTracer().pushTraceBuffer(wTB);
    }

    // One new connection per socket, all sharing this daemon's ADXD service.
    return new CAdxdConnServer(aTracer, aSocket, aDeamon, pAdxdService, USAGE_ADXD);
  }

  /**
   * Lancement du daemon d'ecoute.
   */
  void startDeamon(int aPort) {
    startServer(aPort);
  }
}
