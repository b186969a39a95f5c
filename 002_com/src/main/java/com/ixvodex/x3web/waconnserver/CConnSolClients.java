package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqErr;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPool;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPoolReply;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3Solution;
import com.ixvodex.x3web.world.CX3World;

/**
 * This class manages the connections towards the various solutions of X3.
 * It also allows to request the stamp of an AdxSadFsq file.
 * Finally it holds the pool of AdxSadFsq clients.
 */
public class CConnSolClients
    extends CConnBaseObject
    implements IDescriber, ITraceDescriber {
  // -------------------------------------------------------------------------------------------------------------------
  // CONFIGURATION
  // -------------------------------------------------------------------------------------------------------------------
  /** Prefixed install param which makes it possible to disable/enable the CCacheSvc Servlet. */
  static final String PARAM_CONNCACHESVC_ON = "conn.cconncachesvc.activate.on";
  /** ID which identifies the clients pool of AdxSadFsq of the CCacheSvc Servlet. */
  static final String POOL_ID = "CONN";

  // -------------------------------------------------------------------------------------------------------------------
  // LOG
  // -------------------------------------------------------------------------------------------------------------------
  /** Log title when stamping a file. Parameter is the file id. */
  static final String LOG_TITLE_STAMP = "STAMP FILE [%s]";
  /** Ongoing log title when creating an AdxSadFsq client. */
  static final String LOG_TITLE_CREATE_CLI = "CREATE CLIENT [%s]";
  /** Ongoing log when unknown file. */
  static final String LOG_UNKNONW_FILE = "<span style=\"color:red;\"> unknwon file.</span>";

  // -------------------------------------------------------------------------------------------------------------------
  // LIBS
  // -------------------------------------------------------------------------------------------------------------------
  /** Lib method used when tracing an exception while stamping. */
  static final String LIB_METHOD_STAMP = "stamp";
  /** Lib of the reason why a stamp failed. */
  static final String LIB_WHY = "why";
  /** Lib method of stampOneFile. */
  static final String LIB_METHOD_SOF = "stampOneFile";

  // -------------------------------------------------------------------------------------------------------------------
  // DESCR
  // -------------------------------------------------------------------------------------------------------------------
  /** Label of the X3 world of the connection. */
  static final String LABEL_X3WORLD = "X3World";
  /** Label of the number of clients in the connection. */
  static final String LABEL_SIZE = "nbCli";

  // -------------------------------------------------------------------------------------------------------------------
  // ATTR
  // -------------------------------------------------------------------------------------------------------------------
  /** The caching service configuration. */
  private final CCacheSvcConfig pCacheSvcConfig;
  /** Resources utilisees par l'application web. */
  private final CWebAppResources pWebAppResources;
  /** The X3 solution of the connexion. */
  private final CX3World pX3World;
  /** The pool of AdxSadFsq clients. */
  private final CSadfsqPool pSadfsqPool;

  // -------------------------------------------------------------------------------------------------------------------
  // CONSTRUCTION
  // -------------------------------------------------------------------------------------------------------------------
  /**
   * Creates a connection to a X3 solution.
   * @param aFather is the father of the connection.
   * @param aCacheSvcConfig contains the configuration of the caching service.
   * @param aX3World is the points of access of the X3 solution.
   * @param aLang is the language of the messages.
   * @param aWebAppResources is the resources of the application.
   * @throws Exception in case of init exception
   */
  public CConnSolClients(CConnBaseObject aFather,
                         CCacheSvcConfig aCacheSvcConfig,
                         CX3World aX3World,
                         String aLang,
                         CWebAppResources aWebAppResources) throws Exception {
    super(aFather);

    // These fields must be set before initConnPoolDef and initConnPoolConfig run below, because
    // both read them.
    pCacheSvcConfig = aCacheSvcConfig;
    pWebAppResources = aWebAppResources;
    pX3World = aX3World;

    CConnPoolDef wConnPoolDef = initConnPoolDef();
    CSadfsqConfig wSadfsqConfig = initConnPoolConfig();

    // When the install param disables the service, the definition passed here has already been
    // cleared.
    pSadfsqPool =
        new CSadfsqPool(aFather.pTracer,
                        pLogger,
                        POOL_ID,
                        aLang,
                        wConnPoolDef.getDef(),
                        wSadfsqConfig);
  }

  /**
   * Adds in the string buffer aSB a one line description of this connexion.
   * @return <code>aSB</code> with the description added.
   */
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LABEL_X3WORLD, pX3World.toStringDescr());
    CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, pSadfsqPool.getNbEntries());
    super.addDescrInSB(aSB);
    return aSB;
  }

  /**
   * Adds in the trace buffer a one line description of this connexion.
   * @return <code>aTB</code> with the description added.
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr(LABEL_X3WORLD, new String[] { pX3World.toStringDescr() });
    aTB.appendDescr(LABEL_SIZE, pSadfsqPool.getNbEntries());

    super.addDescrInTB(aTB);
    return aTB;
  }

  /**
   * Destroys the pool of AdxSadFsq clients.
   * @return the number of cleared clients.
   */
  int destroy() {
    // The count is read before dispose so the caller gets the number of clients the pool held.
    int wNb = pSadfsqPool.getNbSadfsqClient();

    pSadfsqPool.dispose();

    return wNb;
  }

  CAdapiApplication[] getAllApplications() {
    return pX3World.getAdapiApplications();
  }

  CX3Solution[] getAllSolutions() {
    return pX3World.getListOfSolutions();
  }

  public int getLengthOfDescr() {
    // Only a starting capacity for the StringBuilder in toStringDescr; a low estimate just makes
    // the builder grow.
    return super.getLengthOfDescr() + 32; // To be refined
  }

  CSadfsqPool getpSadfsqPool() {
    return pSadfsqPool;
  }

  /**
   * Inits the configuration pour de l'AdxSadFsq request.
   * @return the configuration of the AdxSadFsq request.
   */
  private CSadfsqConfig initConnPoolConfig() {
    // CONFIG
    CSadfsqConfig wSadfsqConfig = new CSadfsqConfig(pTracer);
    wSadfsqConfig.setStandardTimeOuts();
    wSadfsqConfig.setUnSecureConnexion();

    return wSadfsqConfig;
  }

  /**
   * Inits the definition of the pool of AdxSadFsq clients.
   * @return the definition of the pool of AdxSadFsq client.
   * @throws Exception
   */
  private CConnPoolDef initConnPoolDef() throws Exception {
    CConnPoolDef wConnPoolDef = newCConnPoolDef();

    // Load the definiton of the pool of clients
    wConnPoolDef.loadDef(pX3World, pCacheSvcConfig.getNbCnxBySolution());

    // A missing param defaults to "on", so the service stays enabled unless configured otherwise.
    String wCacheSvcOn =
      CWebAppSvc.getInstallParams().getProperty(PARAM_CONNCACHESVC_ON, "on");

    // Any value but "on", in any case, disables the service, e.g. "off", "no" or "".
    if (!"on".equalsIgnoreCase(wCacheSvcOn)) {
      // loadDef has already run, so a bad world definition still throws even when the service is
      // disabled; the pool then gets an empty definition.
      wConnPoolDef.clearDef();
      pLogger.logLine(this, "ConCacheSvc disabled");
    }

    return wConnPoolDef;
  }

  private void logGetStampUnknowFile(CConnFile aConnFile) {
    StringBuilder wLine = new StringBuilder();

    wLine.append(CStringFacilities.sprintf(LOG_TITLE_STAMP, aConnFile.getFileId()));
    wLine.append(LOG_UNKNONW_FILE);
    // A section sign separates the title from the file description; logGetStampWithException uses
    // the same layout.
    wLine.append('\u00a7');
    aConnFile.addDescrInSB(wLine);

    pLogger.logLine(this, wLine.toString());
  }

  private void logGetStampWithException(CConnFile aConnFile, Throwable e) {
    StringBuilder wLine = new StringBuilder();

    wLine.append(CStringFacilities.sprintf(LOG_TITLE_STAMP, aConnFile.getFileId()));
    wLine.append('\u00a7');
    aConnFile.addDescrInSB(wLine);

    pLogger.logLine(this, wLine.toString(), e);
  }

  /**
   * Called from the constructor, so an override runs before any subclass field has been
   * initialised.
   */
  protected CConnPoolDef newCConnPoolDef() throws Exception {
    return new CConnPoolDef(this);
  }

  /**
   * This is the principal method of the CCacheSvc service.
   * It takes a request. The request contains a file to be stamped.
   * The stamp is written in the file of the request (@see CConnFile.setStamp()).
   * The stamp is the date and time of last modification of the file, expressed in milliseconds.
   * The AdxSadFsq client is searched in the connPool according to the X3 solution 
   * which is indicated in the request (@see CConnFile.getSolution()).
   * @param aRequest is the request which contains the file to stamp and the AdxSadFsq request.
   * @return stamp is OK or not.
   */
  boolean stampOneFile(CConnDataRequest aRequest) {
    CConnFile wConnFile = aRequest.getConnFile();
    traceStampOneFile(wConnFile);

    // Only a reply that is ok sets this to true; every failure path leaves it false.
    boolean wStamped = false;

    try {
      CSadfsqPoolReply wReply =
          pSadfsqPool.askGetStamp(wConnFile.getSadFsqFile(), wConnFile.getSolution());
      wStamped = wReply.isOk();
      // A reply that is not ok but carries neither a throwable nor a sadfsq error returns false
      // with nothing logged or added to the request.
      if (!wStamped) {
        if (wReply.hasThrowable()) {
          // Rethrowing sends the reply's own error through the shared catch, so it is logged and
          // added to the request like any other failure.
          throw wReply.getThrowable();
        } else if (wReply.hasSadfsqErr()) {
          // Build an exception which represents the error returned by the singleServer.
          // After that, comming back in the catch clause with this exception it allows to trace this.
          String wFilePath = wReply.getMessages().getFirstMess();
          String wSadfsqErr = CSadfsqErr.errToString(wReply.getSadfsqErr());
          String wMess =
              pWebAppResources.getMessage(CWebAppResources.MESS_SADFSQERR,
                                          new Object[] { wFilePath, wSadfsqErr });
          // Why code 100 is how the catch recognises this unavailable-file case and logs it apart
          // from other failures.
          throw new CConnException(CConnException.CANT_GET_STAMP, wMess);
        }
      } else {
        // The reply is in seconds
        String wValue = wReply.getStrValue();
        // A null or non-numeric value throws NumberFormatException, which lands in the generic
        // branch of the catch.
        long wValueL = Long.parseLong(wValue);
        // Seconds to milliseconds, e.g. 1200000000 gives 1200000000000.
        long wStamp = wValueL * 1000L;
        wConnFile.setStamp(wStamp);
      }
    } catch (Throwable e) {
      // Only the exception built in the sadfsq error branch carries why 100; rethrown throwables
      // and parse errors take the else branch.
      if ((e instanceof CConnException) &&
          ((CConnException)e).isWhy(100)) {
        logGetStampUnknowFile(wConnFile);
        traceCantGetStamp(wConnFile, ((CConnException)e).getWhyString());
      } else {
        logGetStampWithException(wConnFile, e);
        pTracer.trace(this, LIB_METHOD_STAMP, e);
      }
      // On every failure the exception text is added to the request for the caller.
      aRequest.addInfo(CException.eInString(e));
    }
    return wStamped;
  }

  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

  private void traceCantGetStamp(CConnFile aConnFile, String aWhy) {
    // The buffer is only taken when level 1 is enabled, so disabled tracing builds nothing.
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_SOF);
      wTB.append(' ').append(aWhy);
      aConnFile.addDescrInTB(wTB);
      pTracer.trace(this, 1, wTB);
      // Each buffer popped from the tracer must be pushed back after use.
      pTracer.pushTraceBuffer(wTB);
    }
  }

  private void traceStampOneFile(CConnFile aConnFile) {
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_SOF);
      aConnFile.addDescrInTB(wTB);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

}
