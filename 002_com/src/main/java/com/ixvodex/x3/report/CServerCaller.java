/*
 * Talks to the print server: each request method connects through connectToServer, sends one call
 * on the CX3impClient, counts it, traces the reply and turns it into a CReportState or a version
 * string. In the three job methods, a non-ok reply or any exception becomes a
 * REPSTATE_ERR_JOB_STATUS_TECHERROR state carrying the exception message rather than being thrown.
 * getJobResult and getServerVersion always disconnect. getJobState and launchJob leave the
 * connection open after success so a later call can reuse it. CServer creates one instance per
 * added job and a fresh one for each version query.
 */
package com.ixvodex.x3.report;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpConfig;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpContext;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpReply;
import com.ixvodex.x3.comm.client.printsrv.CX3impClient;
import com.ixvodex.x3.comm.protocol.CStructProperty;

import java.util.ArrayList;

public class CServerCaller {

  public static final int    ASYNCHRONOUS                = 2;

  private static final String LIB_METHOD_CONNECT          = "connectToServer";
  private static final String LIB_METHOD_DECONNECT        = "deconnectFromServer";
  private static final String LIB_METHOD_DESTROY          = "destroy";
  private static final String LIB_METHOD_GETRESULT        = "getJobResult";
  private static final String LIB_METHOD_GETSTATE         = "getJobState";
  private static final String LIB_METHOD_GETSVRVERS       = "getServerVersion";
  private static final String LIB_METHOD_LAUNCH           = "launchJob";

  public static final int    SYNCHRONOUS                  = 1;
  public static final int    UNKNOWN                      = -1;

  /* Host du serveur d'impressions */
  private String             pHostName;

  /* Port du serveur d'impressions */
  private int                pHostPort                   = -1;

  /**
   * Creation time in milliseconds; deconnectFromServer logs the time elapsed since then.
   */
  private long               pInstanceBornTimeStamp      = System.currentTimeMillis();

  /**
   * Requests sent since creation, incremented only after the client call returns, so a call that
   * throws is not counted.
   */
  private int                pNbSubmitedRequest          = 0;

  ITracer                    pTracer;

  private CX3impClient       pX3ImpClient;

  private CX3ImpContext      pX3ImpContext;

  /**
   * The context must be built before the client, because createClient reads its language; swapping
   * these two lines would dereference a null context.
   */
  CServerCaller(ITracer aTracer, String aHostName, int aHostPort) {
    super();
    pTracer = aTracer;
    pHostName = aHostName;
    pHostPort = aHostPort;
    pX3ImpContext = createClientContext(pHostName, pHostPort);
    pX3ImpClient = createClient();
  }

  /**
   * Comptabilise une requête soumise au serveur.
   */
  private synchronized int addOneSubmitedRequest() {
    // Synchronized so concurrent requests on one instance do not lose increments.
    pNbSubmitedRequest++;
    return pNbSubmitedRequest;
  }

  /**
   * Connexion au serveur. Opération lourde !!!
   */
  private void connectToServer() throws Exception {

    // After destroy the client is null, so this returns without connecting; the caller's next
    // client call then throws inside its try and ends in its error handling.
    if (pX3ImpClient == null) {
      traceInfos("connectToServer", "No X3ImpClient available.");
      return;
    }

    // Connecting is skipped when a connection is already open, which lets launchJob and
    // getJobState reuse it.
    if (pX3ImpClient.isServerConnected()) {
      traceInfos("connectToServer", "Already connected");
      return;
    }

    pX3ImpClient.connect(pX3ImpContext);

    traceInfos("connectToServer", "Open connection [%b]", pX3ImpClient.isServerConnected());

  }

  private CX3impClient createClient() {
    CX3ImpConfig wX3ImpConfig = CX3ImpConfig.getDefaultConfig(pTracer);
    // The session language is copied from the context, where createClientContext sets "FRA".
    wX3ImpConfig.setProperty("session.language", pX3ImpContext.getLanguage());
    return new CX3impClient(pTracer, wX3ImpConfig);
  }

  private com.ixvodex.x3.comm.client.printsrv.CX3ImpContext createClientContext(
      String aHostName,
      int aHostPort) {
    com.ixvodex.x3.comm.client.printsrv.CX3ImpContext wX3ImpContext =
        new com.ixvodex.x3.comm.client.printsrv.CX3ImpContext();

    wX3ImpContext.setServerHostname(aHostName);
    wX3ImpContext.setServerPort(aHostPort);

    // Empty OS credentials and a fixed language go with every connection of this instance.
    wX3ImpContext.setOSUserId("");
    wX3ImpContext.setOSPassword("");
    wX3ImpContext.setLanguage("FRA");

    return wX3ImpContext;
  }

  void deconnectFromServer() {

    if (pX3ImpClient == null) {
      traceInfos("deconnectFromServer", "No X3ImpClient available.");
      return;
    }

    if (!pX3ImpClient.isServerConnected()) {
      traceInfos("deconnectFromServer", "Already deconnected.");
      return;
    }

    pX3ImpClient.deconnect();

    // Logs the running request count and the milliseconds since this instance was created, not
    // since the connection opened.
    traceInfos("deconnectFromServer", "Close connection.  NbSubmitedResquests=[%d] Duration=[%d]",
        getNbSubmitedRequest(), getDurationSinceBorn());

  }

  /**
   * Disconnects first while the client still exists, then drops client and context; a second call
   * only traces, since deconnectFromServer returns early on the null client.
   */
  void destroy() {
    traceInfos(LIB_METHOD_DESTROY);

    deconnectFromServer();
    pX3ImpClient = null;
    pX3ImpContext = null;
  }

  /**
   * Run by the garbage collector, so an instance that was never destroyed still disconnects.
   */
  public void finalize() {
    destroy();
  }

  private long getDurationSinceBorn() {
    return System.currentTimeMillis() - pInstanceBornTimeStamp;
  }

  public CReportState getJobResult(String aJobId, IBytesBuffer aBytesBuffer)
      throws CReportException {
    // aBytesBuffer.getLength() is read here, outside the try, so the buffer must not be null.
    traceInfos(LIB_METHOD_GETRESULT, "JobId=[%s] BufferSize=[%d]", aJobId, aBytesBuffer.getLength());

    CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, 202, "LOC_GET_PRINT_RESULT");

    try {
      connectToServer();

      wX3ImpReply = pX3ImpClient.callGetReportResult(aJobId, aBytesBuffer);

      addOneSubmitedRequest();

      traceInfosReply(LIB_METHOD_GETRESULT, wX3ImpReply);

      if (!wX3ImpReply.isOk())
        throw new Exception(wX3ImpReply.getMessage());

      CReportState wReportState;

      // Binary data gives RESULT_OK with a message stating the byte count and attaches the reply's
      // own bytes buffer; no data gives REPSTATE_ERR_JOB_RESULT_FILEERROR.
      if (wX3ImpReply.hasValueBin()) {
        String wMess =
            String.format("[%d] bytes returned by the X3Imp server.",
                wX3ImpReply.getReportLength());
        wReportState = new CReportState(CReportState.REPSTATE_RESULT_OK, wMess);

        wReportState.setBytesBuffer(wX3ImpReply.getBytesBuffer());
      } else {
        wReportState =
            new CReportState(CReportState.REPSTATE_ERR_JOB_RESULT_FILEERROR,
                "No data returned by the X3Imp server");
      }

      return wReportState;

    } catch (Exception exc) {
      pTracer.trace(this, LIB_METHOD_GETRESULT, exc);
      return new CReportState(CReportState.REPSTATE_ERR_JOB_STATUS_TECHERROR, exc.getMessage());
    } finally {
      // Runs after either return, so the connection closes on success, failure and exception
      // alike.
      deconnectFromServer();
    }

  }

  public CReportState getJobState(String aJobId) throws CReportException {
    traceInfos(LIB_METHOD_GETSTATE, "JobId=[%s]", aJobId);

    CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, 201, "LOC_GET_PRINT_STATE");

    try {

      connectToServer();

      wX3ImpReply = pX3ImpClient.callGetReportState(aJobId);

      addOneSubmitedRequest();

      traceInfosReply(LIB_METHOD_GETSTATE, wX3ImpReply);

      if (!wX3ImpReply.isOk())
        throw new Exception(wX3ImpReply.getMessage());

      // The server's state code is used as is, and its text goes through the constructor's
      // LINE_SEP handling.
      CReportState wReportState =
          new CReportState(wX3ImpReply.getReportState(), wX3ImpReply.getStrValue());

      // Only a failing state closes the connection; an ok state keeps it open for the next call.
      if (!wReportState.isOk()) {
        deconnectFromServer();
      }

      return wReportState;

    } catch (Exception exc) {
      pTracer.trace(this, LIB_METHOD_GETSTATE, exc);
      deconnectFromServer();
      return new CReportState(CReportState.REPSTATE_ERR_JOB_STATUS_TECHERROR, exc.getMessage());
    }

  }

  int getNbSubmitedRequest() {
    return pNbSubmitedRequest;
  }

  String getServerVersion() {
    String wVersion = "???";

    traceInfos(LIB_METHOD_GETSVRVERS);

    CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, 203, "LOC_GET_PRINT_VERSION");

    try {

      connectToServer();

      wX3ImpReply = pX3ImpClient.callGetUiVers();

      addOneSubmitedRequest();

      traceInfosReply(LIB_METHOD_GETSVRVERS, wX3ImpReply);

      if (!wX3ImpReply.isOk())
        throw new Exception(wX3ImpReply.getMessage());

      // Takes the first property's string value; a reply without properties leaves "???".
      if (wX3ImpReply.hasProperty())
        wVersion = wX3ImpReply.getProperties().get(0).getStrValue();

    } catch (Exception exc) {
      pTracer.trace(this, LIB_METHOD_GETSVRVERS, exc);
      // On failure the exception message becomes the version text, so callers get a string instead
      // of an exception.
      wVersion = exc.getMessage();
    } finally {
      deconnectFromServer();
    }

    return wVersion;
  }

  public String getVersion() {
    return CX3impClient.getVersionInString();
  }

  public long getVersionNum() {
    return CX3impClient.getVersionNum();
  }

  /**
   * Success returns REPSTATE_LAUNCHED with aJobId as the message and leaves the connection open;
   * only the failure path disconnects.
   */
  public CReportState launchJob(int aJobMod, String aJobId, ArrayList<String> aParams)
      throws CReportException {

    try {

      connectToServer();

      CX3ImpReply wX3ImpReply = pX3ImpClient.callNewReport(aJobId, aParams);

      addOneSubmitedRequest();

      traceInfosReply(LIB_METHOD_LAUNCH, wX3ImpReply);

      if (!wX3ImpReply.isOk())
        throw new Exception(wX3ImpReply.getMessage());

      return new CReportState(CReportState.REPSTATE_LAUNCHED, aJobId);

    } catch (Exception exc) {
      pTracer.trace(this, LIB_METHOD_LAUNCH, exc);
      deconnectFromServer();
      return new CReportState(CReportState.REPSTATE_ERR_JOB_STATUS_TECHERROR, exc.getMessage());
    }

  }

  private void traceInfos(String aMethod) {
    traceInfos(aMethod, null);
  }

  /**
   * Returns at once when there is no tracer or debug tracing is off; otherwise the popped trace
   * buffer is pushed back after tracing at level 5.
   */
  private void traceInfos(String aMethod, String aFormat, Object... aInfos) {
    if (pTracer == null)
      return;

    if (!pTracer.isTraceDebugOn())
      return;

    CTraceBuffer wTB = pTracer.popTraceBuffer();
    {
      wTB.appendMethodName(aMethod);
      if (aFormat != null) {
        wTB.appendText(aFormat, aInfos);
      }
    }

    pTracer.trace(this, 5, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  private void traceInfosReply(String aMethod, CX3ImpReply aX3ImpReply) {
    // Called after addOneSubmitedRequest, so the logged count already includes this request.
    traceInfos(aMethod, "ImpReplyStateOK=[%b] nbSubmitedRequest=[%d]", aX3ImpReply.isOk(),
        getNbSubmitedRequest());
  }

}
