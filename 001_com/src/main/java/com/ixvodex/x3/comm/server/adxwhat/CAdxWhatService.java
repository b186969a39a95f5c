package com.ixvodex.x3.comm.server.adxwhat;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.server.CService;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.server.EServiceKind;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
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
   * Comptabilise et trace le lancement d'une session, puis repond a la session.
   */
  @Override
  public void launchSession(Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aSegmentLaunch) throws CCommException {
    // Each call adds one to the launched-session count and traces the new value; the count is
    // the PID answered to the launch.
    int wNbSessions = addOneSession();
    tracelaunchSession(wNbSessions);
    try {
      answerSession(aSocket, wNbSessions);
      aSocket.close();
    } catch (IOException e) {
      throw new CCommException(5, e, "adxwhat session");
    }
  }

  /**
   * Replies to the launch with aPID on 4 bytes, reads the asked name ([length][name][0]), replies
   * the length of its value on 4 bytes then the value ended by 0 (length 0 if the server has no
   * such environment variable), and waits for the client to close.
   */
  private void answerSession(Socket aSocket, int aPID) throws IOException {
    DataInputStream wIn = new DataInputStream(aSocket.getInputStream());
    OutputStream wOut = aSocket.getOutputStream();
    wOut.write(CBytesFacilities.intToBytes(aPID));
    wOut.flush();
    byte[] wName = new byte[wIn.readUnsignedByte()];
    wIn.readFully(wName);
    String wValue = (wName.length > 1) ? System.getenv(new String(wName, 0, wName.length - 1)) : null;
    byte[] wReply = (wValue != null) ? (wValue + '\0').getBytes() : new byte[0];
    wOut.write(CBytesFacilities.intToBytes(wReply.length));
    wOut.write(wReply);
    wOut.flush();
    while (wIn.read() != -1);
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
