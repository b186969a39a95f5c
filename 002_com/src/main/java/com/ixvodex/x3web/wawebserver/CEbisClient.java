/*
 * Holds one web-server session's link to the server through a CWebClient, together with the
 * session's formats, counters and sub-clients. init reads the request configuration into local
 * date and number formats, into the CEbisContext and into a new CAdapiClientConfig, and then
 * builds the CWebClient. start opens the connection and stores its reply for later reading.
 * sendEbisAction routes each request by its action id and counts it in the context. stop
 * unregisters and ends the web client, stops every sub-client and drops the context and config.
 * Clients form a tree: a father keeps its sub-clients in a list and each sub-client points back to
 * its father; init must run before start or any action, because pAdapiClient is created there.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CBase64Decoder;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiClientConfig;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiHangUpManager;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IDispose;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDomManager;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IDescrDomManager;
import com.ixvodex.x3.comm.protocol.IConnActivityTracer;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.formater.IFormater;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.thread.util.ITracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Interface between webserver and adapiclient
 */
public class CEbisClient implements IDescriber, ITraceDescriber, IDispose {
    private static final String DEFAULT_DATE_FORMAT = "11";
    private static final String DEFAULT_DATE_PIVOT = "1963";
    private static final String DEFAULT_DATE_PIVOT_FIN = "2062";
    private static final String EMPTY = "";
    private static final String LIB_ADXID = "AdxId";
    private static final String LIB_FUNC_NUM = "FunctionNum";
    private static final String LIB_FUNC_PARAM = "FunctionParam";
    private static final String LIB_METHOD_OPEN_REPLY = "getOpenReply";
    /**
     * Package-visible trace labels, used by traceSendEbisAction for the method name and the
     * request-count entry.
     */
    static final String LIB_METHOD_SEA = "sendEbisAction";
    private static final String LIB_METHOD_SETDATEPIVOT = "setDatePivot";
    static final String LIB_NBREQ = "nbRequest";

    /**
     * Set through setConnexionNumber and passed, with the session id, to requestSvc in dispose and
     * log; dispose stops the connexion only when it is non-null.
     */
    private String connexionNumber;

    /**
     * Parent client of this sub-client
     */
    private CEbisClient fatherClient;

    /**
     * Sub-clients of this client
     */
    private List<CEbisClient> listEbisClient;

    /**
     * Ack to make to an asynchronious event like help information message
     */
    private String pAcknowledge = EMPTY;

    /**
     * ADXAPI client
     */
    private CWebClient pAdapiClient;

    /**
     * AdapiClient configuration
     */
    @SuppressWarnings("unused")
    private CAdapiClientConfig  pAdapiConfigCli = null;

    /**
     * Indicate if the IXVODEX connection has been successfuly done
     */
    private boolean pAdapiOpened = false;

    /**
     * If IXVODEX connection fails, it contains the reply
     */
    private CX3Reply pConnectingReply = null;

    /**
     * Date format
     */
    private String pDateFormat = DEFAULT_DATE_FORMAT;

    /**
     * Date format pivot debut
     */
    private String pDatePivot = DEFAULT_DATE_PIVOT;

    /**
     * Date format pivot fin
     */
    private String pDatePivotFin = DEFAULT_DATE_PIVOT_FIN;

    /**
     * Decimal character
     */
    private String pDecimalCharSeparator = ",";

    /**
     * EBIS context
     */
    private CEbisContext pEbisContext;

    /**
     * Indicates if a solution id is known for the help on the doc server
     */
    @SuppressWarnings("unused")
    private boolean pHasHelpOnServeur = true;

    /**
     * Location to get files needed for help information message
     */
    private String pHelpLocation = EMPTY;

    /**
     * Location where to put the files needed for help information message (initialised by user)
     */
    private String pHelpUserLocation = EMPTY;

    /**
     * Ip address of the client
     */
    private String pIpAddress = EMPTY;

    /**
     * Contains a reference to the session and the connexion pool
     */
    private CRequestConnections pRequestConnexions;

    /**
     * Thousand character
     */
    private String pThousandCharSeparator = EMPTY;

    /**
     * Trace for client session
     */
    private final ITracer pTracer;

    /**
     * Memo the WKF parameter of the client
     */
    private String pWorkFlowContext = EMPTY;

    /**
     * Stays null until setRequestSvc is called; dispose and log both call it.
     */
    private CRequestSvc requestSvc = null;

    /**
     * Copied into the web client by initAdapiClient, so setUuid has to be called before init for
     * the web client to receive it.
     */
    private String uuid;

    /**
     * Constructor
     * @param aTracer client tracer
     */
    public CEbisClient(ITracer aTracer) {
        pTracer = aTracer;
        // The context is given this client as its owner, and it is created before any
        // configuration is read, so init can fill it later.
        pEbisContext = new CEbisContext(pTracer, this);
        // Starts empty; addSubEbisClient appends to it and removeSubEbisClient(CEbisClient)
        // removes from it.
        listEbisClient = new ArrayList<>();
    }

    /**
     * Adds data of the instance, for debug reason
     * @param aSB list of parameters to add
     * @return enhanced list
     * @see IDescriber#addDescrInSB(StringBuilder)
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, "IpAddress", pIpAddress);
        // getConnectPID yields -1 whenever there is no connected web client, so the description
        // still builds before start or after stop.
        CStringFacilities.addInStringDescr(aSB, "PID", getConnectPID());

        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr("IpAddress", new String[] {pIpAddress});
        // Same entries as addDescrInSB, written to a trace buffer instead of a StringBuilder.
        aTB.appendDescr("PID", getConnectPID());

        return aTB;
    }

    /**
     * Adds a sub-client and sets this instance as its father
     * @param aClient sub-client
     */
    public void addSubEbisClient(CEbisClient aClient) {
        // Links both ways; removeSubEbisClient(CEbisClient) undoes only the list side and leaves
        // the child's father reference in place.
        listEbisClient.add(aClient);
        aClient.setFatherClient(this);
    }

    /**
     * Build context for opening IXVODEX connection
     * @return Connection context
     */
    private CIxvodexContext buildIxvodexContext() {
        // Every value is read from pEbisContext, so initEbisContext must have run. It is built at
        // open time, after openAdapiClient may have replaced the name and password in the context.
        CIxvodexContext wIxvodexContext = new CIxvodexContext();

        wIxvodexContext.setOSUserId(pEbisContext.getLoginName());
        wIxvodexContext.setOSPassword(pEbisContext.getLoginPassword());

        wIxvodexContext.setX3Folder(pEbisContext.getAdxFolderFullId());
        wIxvodexContext.setX3UserId(pEbisContext.getAdxUserId());
        wIxvodexContext.setX3Password(pEbisContext.getAdxPassWord());
        wIxvodexContext.setX3Language(pEbisContext.getLanguage());
        wIxvodexContext.setX3Date(pEbisContext.getDate());
        wIxvodexContext.setX3ServerHostname(pEbisContext.getAdxHostname());
        wIxvodexContext.setX3ServerPort(pEbisContext.getAdxServiceInt());

        return wIxvodexContext;
    }

    /**
     * Builds the home path for java ADXAPI.
     * <p>
     * the home Path is {@code <install.approot>/HOME}
     * @param aRequestConfig configuration of the current request
     * @return home path
     */
    private String buildHomePath(CRequestConfig aRequestConfig) {
        StringBuilder wPath = new StringBuilder();
        // The last character of the approot value is read next, so the parameter is expected to be
        // non-empty.
        wPath.append(aRequestConfig.getStrParam("install.approot"));

        // Adds a separator only when missing, so "/opt/app" and "/opt/app/" both give
        // "/opt/app/HOME" on a system where the separator is '/'.
        if (wPath.charAt(wPath.length() - 1) != File.separatorChar) {
            wPath.append(File.separatorChar);
        }

        wPath.append("HOME");

        return wPath.toString();
    }

    /**
     * Clears previous acknowledge
     */
    @Deprecated
    public void clearAcknowledge() {
        // Resets to EMPTY, which getAcknowledge reports as null.
        pAcknowledge = EMPTY;
    }

    /**
     * Stops the ADXAPI client
     * @throws Exception
     */
    public void closeAdapiClient() throws Exception {
        // The trace buffer is taken from the tracer and given back after use; the same pop, trace
        // and push pattern recurs in every traced method.
        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("closeAdapiClient");
            wTB.appendDescr("hasClient", pAdapiClient != null);

            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }


        // Closes the web client but keeps the reference, unlike disposeAdapiClient, which clears
        // it.
        if (pAdapiClient != null) {
            pAdapiClient.close();
        }
    }

    /**
     * Counts the requests on the client side
     * @param isRequestToIxvodex
     * @param aSize
     */
    void countOneRequest(boolean isRequestToIxvodex, int aSize) {
        // sendEbisAction calls this with true and the request's XML length, before anything is
        // sent.
        pEbisContext.countOneRequest(isRequestToIxvodex);
        pEbisContext.addSizeRequest(aSize);
    }

    /**
     * Releases resources used by the instance
     * @see IDispose#dispose()
     */
    @Override
    public synchronized void dispose() {

        // Create traceBuffer with traceEtiquette
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        // Traces and logs the connexion number and session id, then asks the request service to
        // stop the connexion.
        wTB.appendMethodName("EbisClient.dispose");
        wTB.append("close connection [" + connexionNumber + " - " + pRequestConnexions.getX3IdSession() + "]");
            pTracer.trace(this, 10, wTB);
        requestSvc.logActivity(-1, pRequestConnexions.getX3IdSession(),
                                connexionNumber, "dispose", wTB.toString());

        // The connexion is stopped only when the connections, the number and the service are all
        // set.
        if ((pRequestConnexions != null) && (connexionNumber != null) && (getRequestSvc() != null)) {
            try {
                getRequestSvc().stopConnexion(pRequestConnexions, connexionNumber);
            } catch (Exception e) {
                // A failure while stopping is printed and not thrown, so dispose always returns
                // normally after that point.
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the java ADXAPI client without blocking and drops the reference
     * @throws Exception
     */
    public void disposeAdapiClient() throws Exception {
        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("disposeAdapiClient");
            wTB.appendDescr("hasClient", pAdapiClient != null);

            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }


        if (pAdapiClient != null) {
            // Ends the web client through noBlockEnd rather than close, so the caller does not
            // wait for the end to finish.
            pAdapiClient.noBlockEnd();
        }

        // After this, hasAdapiClient and isConnected return false, getFormater returns null, and
        // getConnectPID returns -1.
        pAdapiClient = null;
    }

    /**
     * Gets current acknowledge
     * @return current acknowledge
     */
    @Deprecated
    public String getAcknowledge() {
        // Maps the EMPTY default to null, so callers can test for null instead of for an empty
        // string.
        if (pAcknowledge.equals(EMPTY)) {
            return null;
        } else {
            return pAcknowledge;
        }
    }

    /**
     * Gets the client adapi
     * @return the client adapi
     */
    CWebClient getAdapiClient() {
        return pAdapiClient;
    }

    /**
     * Gets permision name returned by the server
     * @return mask or emptyStrig
     */
    String getADXMaskAppName() {
        // Returns "" when the server sent no mask name; the web client must exist, because it is
        // called without a null check.
        return getAdapiClient().hasADXMaskAppName() ? getAdapiClient().getADXMaskAppName() : "";
    }

    /**
     * Gets IXVODEX reply at the connexion establishment
     * <p>the connexion reply is cleared
     * @return X3 reply
     */
    CX3Reply getConnectingReply() {
        // One-shot read: the stored reply is returned and cleared, so a second call returns null
        // until memoConnectingReply stores a new one.
        return getConnectingReply(false);
    }

    /**
     * Gets IXVODEX reply at the connexion establishment
     * @return X3 reply
     */
    private CX3Reply getConnectingReply(boolean aKeepReply) {
        // The reply is taken before the field is cleared, so the caller still gets the stored
        // value when aKeepReply is false.
        CX3Reply wX3Reply = pConnectingReply;

        if (!aKeepReply) {
            pConnectingReply = null;
        }

        return wX3Reply;
    }

    /**
     * Gets IXVODEX reply at the connexion establishment
     * @return X3 reply
     */
    CX3Reply getConnectingReplyAndKeepIt() {
        // Leaves the reply stored, so hasConnectingReply stays true and a later getConnectingReply
        // still returns it.
        return getConnectingReply(true);
    }

    /**
     * Gets the PID (process ID) of the server used by the client
     * @return PID of the server used
     */
    public long getConnectPID() {
        if (isConnected()) {
            // Asks the web client only when it exists and reports a server connection; otherwise
            // the caller gets -1.
            return getAdapiClient().getPID();
        } else {
            return -1;
        }
    }

    public String getConnexionNumber() {
        return connexionNumber;
    }

    /**
     * Gets date format
     * @return date format
     */
    String getDateFormat() {
        return pDateFormat;
    }

    /**
     * Gets date pivot debut
     * @return date pivot debut
     */
    String getDatePivotDebut() {
        return pDatePivot;
    }

    /**
     * Gets date pivot fin
     * @return date pivot fin
     */
    String getDatePivotFin() {
        return pDatePivotFin;
    }

    /**
     * Gets decimal character
     * @return decimal character
     */
    public String getDecimalCharSeparator() {
        return pDecimalCharSeparator;
    }

    /**
     * Gets context of the client
     * @return context of the client
     */
    CEbisContext getEbisContext() {
        return pEbisContext;
    }

    public CEbisClient getFatherClient() {
        return fatherClient;
    }

    /**
     * Gets the formater of the client
     * <p>Once the connexion is established, you can check the kind of formater
     * with the call : {@link #getFormaterKind()}.<br>
     * <p>! can return {@code null} if the connexion is down.
     * @return the formater of the client
     */
    IFormater getFormater() {
        // Returns null before initAdapiClient and after disposeAdapiClient.
        return (pAdapiClient != null) ? pAdapiClient.getFormater() : null;
    }

    /**
     * Gets formater kind
     * @return formater kind
     */
    String getFormaterKind() {
        // Reads through pAdapiClient without a null check, so it is only valid while the web
        // client exists.
        return pAdapiClient.getAdapiClientConfig().getFormaterKind();
    }

    /**
     * Gets help location
     * @return helpLocation
     */
    public String getHelpLocation() {
        // A user location wins when it is non-null and non-empty; for example, a user location of
        // "" falls back to the path built by setHelpLocation, or to EMPTY if none was built.
        return hasValidHelpUserLocation() ? getHelpUserLocation() : pHelpLocation;
    }

    /**
     * Gets help user location
     * @return help user location
     */
    public String getHelpUserLocation() {
        return pHelpUserLocation;
    }

    /**
     * @return install patch from the AdapiClient configuration
     */
    public String getInstallPatch() {
        // pAdapiConfigCli is set only between initAdapiClient and releaseRefs, and this getter and
        // the other config getters below depend on it.
        return pAdapiConfigCli.getStrParam("install.patch");
    }

    /**
     * @return install version from the AdapiClient configuration
     */
    public String getInstallVersion() {
        return pAdapiConfigCli.getStrParam("install.version");
    }

    /**
     * Gets client Ip address
     * @return client Ip address
     */
    public String getIpAddress() {
        return pIpAddress;
    }

    /**
     * Gets the length of the textual description for this instance
     * @return the length of the textual description for this instance
     * @see IDescriber#getLengthOfDescr()
     */
    public int getLengthOfDescr() {
        // Used as the starting capacity of the StringBuilder in toStringDescr.
        return 256;
    }

    public List<CEbisClient> getListEbisClient() {
        return listEbisClient;
    }

    /**
     * Gets new instance of the client
     * @param aTraceCli logs
     * @param aAdapiConfig
     * @param aWinManager
     * @param aType
     * @return new instance of the client
     */
    protected CWebClient getNewWebClient(CTraceCli aTraceCli, CAdapiClientConfig aAdapiConfig,
                                        IDescrDomManager aWinManager, IIxvodexClient.ETypeClient aType) {

        // A protected factory, so a subclass can supply a different CWebClient; initAdapiClient
        // calls it only after the config is complete.
        return new CWebClient(aTraceCli, aAdapiConfig, aWinManager, aType);
    }

    /**
     * Opens a Function reply (kind-of regroup of open and read).
     * @param aAdxId
     * @param aFunctionNum
     * @param aFunctionParam
     * @return received reply from {@code AOPEN}, need before to be authenticated,
     *         contain the span pushed windows.
     * @throws Exception sent if one parameter invalid or connection error
     */
    CX3Reply getOpenReply(String aAdxId, String aFunctionNum, String aFunctionParam) throws Exception {
        // Traced at debug level, unlike most methods here, which trace when parameter tracing is
        // on.
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_OPEN_REPLY);
            wTB.appendDescr(LIB_ADXID, new String[] {aAdxId});
            wTB.appendDescr(LIB_FUNC_NUM, new String[] {aFunctionNum});
            wTB.appendDescr(LIB_FUNC_PARAM, new String[] {aFunctionParam});

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }


        // Opens the function with ADXID, function number and parameter in one call to the web
        // client, which must already be connected.
        CX3Reply wReply = pAdapiClient.openX3Function(aAdxId, aFunctionNum, aFunctionParam);

        // Only successful opens are counted, and for those the pushed windows are added to the
        // page count.
        if (wReply.isOk()) {
            pEbisContext.addNbOpen();

            if (wReply.hasPushedWindow()) {
                pEbisContext.addNbPage(wReply.getPushedWindows().size());
            }
        }

        return wReply;
    }

    /**
     * Gets the session
     * @return the session and connexion pool reference
     */
    public CRequestConnections getRequestConnections() {
        return pRequestConnexions;
    }

    public CRequestSvc getRequestSvc() {
        return requestSvc;
    }

    /**
     * Gets thousand character
     * @return thousand character
     */
    public String getThousandCharSeparator() {
        return pThousandCharSeparator;
    }

    ITracer getTracer() {
        return pTracer;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Gets workflow context
     * @return workflow context
     */
    String getWorlFlowContext() {
        return pWorkFlowContext;
    }

    /**
     * @return X3 patch from the AdapiClient configuration
     */
    public String getX3Patch() {
        return pAdapiConfigCli.getStrParam("ixvodex.patch");
    }

    public String getX3ServerLevel() {
        return pAdapiConfigCli.getX3ServerLevel();
    }

    /**
     * @return X3 version from the AdapiClient configuration
     */
    public String getX3Version() {
        return pAdapiConfigCli.getStrParam("ixvodex.version");
    }

    /**
     * Checks if ADXAPI client is already up
     * @return {@code true} if {@link #pAdapiClient}!= null
     */
    boolean hasAdapiClient() {
        return pAdapiClient != null;
    }

    /**
     * Indicates if a connection reply has been received
     * <p>
     *     The connection reply is stored by {@link #start} after opening the connexion.<br>
     * @return {@code true} - a connection reply has been received
     */
    boolean hasConnectingReply() {
    // True only between memoConnectingReply and a clearing getConnectingReply.
    return pConnectingReply != null;
    }

    /**
     * Checks if help user Location is valid
     * @return {@code true} - help user location is not {@code null} and not empty
     */
    public boolean hasValidHelpUserLocation() {
        // Both null and "" count as not set, so getHelpLocation falls back to pHelpLocation.
        return (pHelpUserLocation != null) && !pHelpUserLocation.equals(EMPTY);
    }

    /**
     * Initialize the request context
     * @param aTraceCli
     * @param aRequestConfig configuration of the current request
     * @param aXmlAccess
     * @param aPrimarySession
     * @param aWinManager
     * @param aResourceClassLoader classloader for the resources of the client
     * @param aType
     * @throws CX3WebException
     */
    void init(CTraceCli aTraceCli, CRequestConfig aRequestConfig, CXmlTools aXmlAccess,
              boolean aPrimarySession, CDescrDomManager aWinManager,
              ClassLoader aResourceClassLoader, IIxvodexClient.ETypeClient aType) throws CX3WebException {
        // Order matters: formats first, then the context, whose solution id setHelpLocation reads,
        // and whose application id and language initAdapiClient reads.
        initEbisClient(aRequestConfig);
        initEbisContext(aRequestConfig);
        setHelpLocation();

        initAdapiClient(aTraceCli, aRequestConfig, aPrimarySession,
                        aWinManager, aResourceClassLoader, aType);
    }

    /**
     * Initialize the ADXAPI client
     * @param aTraceCli logs
     * @param aRequestConfig configuration of the current request
     * @param aPrimarySession
     * @param aWinManager
     * @param aServletContextClass classloader for the resources of the client
     * @param aType
     * @throws CX3WebException
     */
    private void initAdapiClient(CTraceCli aTraceCli, CRequestConfig aRequestConfig,
                                 boolean aPrimarySession, CDescrDomManager aWinManager,
                                 ClassLoader aServletContextClass, IIxvodexClient.ETypeClient aType)
                                throws CX3WebException {
        try {
            // Any failure building the config is wrapped as a CX3WebException with ERR_CONFIG, so
            // init reports a single exception type.
            pAdapiConfigCli = new CAdapiClientConfig(pTracer, aRequestConfig);
        } catch (Exception e) {
            throw new CX3WebException(CX3WebException.ERR_CONFIG, "Can't instanciate AdapiClient configuration.", e);
        }

        // Points the web client's local path at the HOME folder under the install root, built by
        // buildHomePath.
        pAdapiConfigCli.setParam("client.local.path", buildHomePath(aRequestConfig));

        // The session weight is 11 for a primary session and 12 for any other session.
        int wWeight = 11;
        if (!aPrimarySession) {
            wWeight = 12;
        }

        pAdapiConfigCli.setSessionWeight(wWeight);

        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("initAdapiClient");
            wTB.appendDescr("PrimarySession", aPrimarySession);
            wTB.appendDescr("session.weight", pAdapiConfigCli.getSessionWeight());

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }


        // Created only after the config holds its local path and weight, so the web client is
        // built from the finished config.
        pAdapiClient = getNewWebClient(aTraceCli, pAdapiConfigCli, aWinManager, aType);
        pAdapiClient.setUuid(getUuid());
        // Gives the web client a back reference to this client.
        pAdapiClient.setEbisClient(this);

        // pooling data for connexion requests
        try {
            // Pooling interval and kill timeout come from the install parameters found through a
            // system property.
            CInstallParams wparam = CInstallParams.getInstallParams(System.getProperty("ixvodex.x3web.install.progroot"));
            pAdapiClient.setPoolingInterval(wparam.getIntProperty("http.crequestsvc.pooling.ktimegetmess"));
            pAdapiClient.setTimeBeforeKillAdapiClient(wparam.getIntProperty("http.crequestsvc.x3client.max.timeout.session"));

        } catch (Exception e) { }

        pAdapiClient.setResourcesClassLoader(aServletContextClass);
        // Needs pEbisContext to be initialised already, which init guarantees by calling
        // initEbisContext first.
        pAdapiClient.setAdapiApplicationID(pEbisContext.getCacheAdapiApplicationId(), pEbisContext.getLanguage());
    }

    /**
     * Reads the workflow context, the IP address, the date and number formats
     * from the request configuration
     * <p>Formats missing in the configuration are set there with the current values
     * @param aRequestConfig
     */
    private void initEbisClient(CRequestConfig aRequestConfig) {
        // The workflow context and IP address are always overwritten from the config, even when
        // the parameter is absent.
        setWorlFlowContext(aRequestConfig.getStrParam("ixvodex.wkf"));
        setIpAddress(aRequestConfig.getStrParam("remote.address"));
        // Each format works both ways: a value present in the config replaces this client's value,
        // and an absent one is written back with the current value, so later readers of the config
        // see the same setting. For example, with no "date.pivot" the config receives "1963".
        if (aRequestConfig.containsKey("date.format")) {
            setDateFormat(aRequestConfig.getStrParam("date.format"));
        } else {
            //  if not given by URL parameter use CEbisClient specific format
            aRequestConfig.setParam("date.format", getDateFormat());
        }
        if (aRequestConfig.containsKey("date.pivot")) {
            // Goes through setDatePivot, so the end of the pivot range is recomputed and a
            // non-numeric value falls back to the defaults.
            setDatePivot(aRequestConfig.getStrParam("date.pivot"));
        } else {
            //  if not given by URL parameter use CEbisClient specific format
            aRequestConfig.setParam("date.pivot", getDatePivotDebut());
        }
        if (aRequestConfig.containsKey("num.symbol.decimal")) {
            setDecimalCharSeparator(aRequestConfig.getStrParam("num.symbol.decimal"));
        } else {
            //  if not given by URL parameter use CEbisClient specific format
            aRequestConfig.setParam("num.symbol.decimal", getDecimalCharSeparator());
        }
        if (aRequestConfig.containsKey("num.symbol.thousand")) {
            setThousandCharSeparator(aRequestConfig.getStrParam("num.symbol.thousand"));
        } else {
            //  if not given by URL parameter use CEbisClient specific format
            aRequestConfig.setParam("num.symbol.thousand", getThousandCharSeparator());
        }
    }

    /**
     * Initialize Ebis context also calls {@link CEbisContext#init(CRequestConfig)}
     * @param aRequestConfig configuration of the current request
     */
    private void initEbisContext(CRequestConfig aRequestConfig) {
        // Fills the context from the request, including the login, folder, server and language
        // that buildIxvodexContext reads later.
        pEbisContext.init(aRequestConfig);
    }


    /**
     * Checks if client is up
     * @return {@code pAdapiClient != null && pAdapiClient.isServerConnected()}
     */
    boolean isConnected() {
        // Both checks are needed: the reference is null before init and after disposeAdapiClient,
        // and an existing client may still be disconnected.
        return (pAdapiClient != null) && pAdapiClient.isServerConnected();
    }

    /**
     * Logs
     */
    @Override
    public void log(String aStr) {
        // Writes the text to the request service's activity log under the "disposeDetail" label,
        // tagged with the session id and connexion number.
        requestSvc.logActivity(-1, pRequestConnexions.getX3IdSession(),
                                connexionNumber, "disposeDetail", aStr);
    }

    /**
     * Store IXVODEX reply at the connexion establishment
     * @param aX3Reply X3 reply
     */
    void memoConnectingReply(CX3Reply aX3Reply) {
        // Stores the reply as given, whether its status is OK or not.
        pConnectingReply = aX3Reply;
    }

    /**
     * Initializes the ADXAPI client and open the connection
     * @param aConnActivityTracer tracer
     * @return reply of the connection to IXVODEX
     * @throws Exception
     */
    @Deprecated
    private CX3Reply openAdapiClient(IConnActivityTracer aConnActivityTracer) throws Exception {
        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("openAdapiClient");

            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }


        // A reply object is made first so that a refused second open can still return a reply
        // carrying a NOTOK status.
        CX3Reply wX3Reply = new CX3Reply(pTracer, pAdapiClient, 1);

        // pAdapiOpened lets only one open through; it is set before open and reset on failure, so
        // a failed open can be tried again.
        if (!pAdapiOpened) {
            pAdapiOpened = true;

            wX3Reply = pAdapiClient.open(buildIxvodexContext(), wX3Reply);
        } else {
            wX3Reply.setStatusNOTOK("Already connected.");
        }

        // On success the activity tracer is attached and the connect date recorded; on failure the
        // flag is reset and the web client closed but kept.
        if (wX3Reply.isOk()) {
            pAdapiClient.setConnActivityTracer(aConnActivityTracer);

            pEbisContext.setConnectDate();
        } else {
            pAdapiOpened = false;
            closeAdapiClient();
        }

        return wX3Reply;
    }

    /**
     * Initializes the ADXAPI client and open the connection
     * @param aConnActivityTracer tracer
     * @param connectId connection identifier ("test", "x64:" followed by base64 data, or a distributed connection id)
     * @return reply of the connection to IXVODEX
     * @throws Exception
     */
    private CX3Reply openAdapiClient(IConnActivityTracer aConnActivityTracer, String connectId) throws Exception {
        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("openAdapiClient");

            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        CX3Reply wX3Reply=new CX3Reply(pTracer, pAdapiClient, 1);
        // A null connectId skips all identity handling and opens with the context as initialised.
        if (connectId!=null) {
            DistribConnectionId connectDistSdata = null;

            // The "test" id uses fixed connection data, and at 855 its user and password are not
            // copied into the context.
            if (connectId.equals("test")) {
                connectDistSdata = new DistribConnectionId("test", "ADMIN;jane.doe@mail.example:");
            } else if (connectId.startsWith("x64:")) {
                connectId = connectId.substring(4);
                CBase64Decoder decode = new CBase64Decoder(connectId);
                String connectIdec = new String(decode.getBytes());
                connectDistSdata = new DistribConnectionId(connectId, connectIdec);
            } else {
                // Any other id is looked up through CWebAppSvc; when the lookup finds nothing, the
                // context and the workflow property stay unchanged.
                connectDistSdata = CWebAppSvc.getInstance().getDistribConnectionId(connectId);
            }
            if (connectDistSdata!=null) {
                if (!connectId.equals("test")) {
                    // Overwrites the login name and password in the context, and
                    // buildIxvodexContext reads them afterwards at open time.
                    pEbisContext.setName(connectDistSdata.getUser());
                    pEbisContext.setPassWord(connectDistSdata.getPass());
                }
                String email = "";
                if (connectDistSdata.getEmail()!=null) {
                    email = connectDistSdata.getEmail();
                }
                // Appends an Sdata-email="..." entry directly after the current workflow value,
                // treating a missing value as "". With no email it adds Sdata-email="".
                String adwkf=pAdapiClient.getIxvodexConfig().getProperty("ixvodex.wkf");
                if (adwkf==null) {
                    adwkf="";
                }
                pAdapiClient.getIxvodexConfig().setProperty("ixvodex.wkf", adwkf+"Sdata-email="+"\""+email+"\"");
            }
        }
        // Same open, guard and failure handling as the deprecated overload: a second call is
        // refused with NOTOK, and a failure resets the flag so the open can be retried.
        if (!pAdapiOpened) {
            pAdapiOpened = true;
        wX3Reply = pAdapiClient.open(buildIxvodexContext(), wX3Reply);

        } else {
            wX3Reply.setStatusNOTOK("Already connected.");
        }

        if (wX3Reply.isOk()) {
            pAdapiClient.setConnActivityTracer(aConnActivityTracer);
            pEbisContext.setConnectDate();
        } else {
            pAdapiOpened = false;
            closeAdapiClient();
        }

        return wX3Reply;
    }

    /**
     * Erases the reference to IXVODEX context
     */
    void releaseRefs() {

        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("releaseRefs");

            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }


        // After this, getEbisContext returns null, and the config getters and anything else that
        // reads the context must no longer be called; stop calls this last.
        pAdapiConfigCli = null;
        pEbisContext = null;
    }

    /**
     * Stops all the sub-clients and removes informations
     * @throws Exception
     */
    public void removeSubEbisClient() throws Exception {
        // Stops all the sub-clients (synchronized)
        synchronized (this) {
            // Iterates a copy, because each child's stop calls removeSubEbisClient(), which
            // removes that child from this very list through its father link; looping over the
            // live list would change it mid-iteration.
            for (CEbisClient item: new ArrayList<>(listEbisClient)) {
                if (item!=null) {
                    item.stop();
                }
            }
        }

        // Removes informations
        if (fatherClient!=null) {
            // Detaches this client from its father's list; the father reference itself is kept.
            fatherClient.removeSubEbisClient(this);
        }
    }

    public void removeSubEbisClient(CEbisClient aClient) throws Exception {
        // The contains test is not strictly needed for remove, but it makes a null or unknown
        // client a no-op.
        if ((aClient != null) && listEbisClient.contains(aClient)) {
            listEbisClient.remove(aClient);
        }
    }

    /**
     * Sends the session timeout acknowledge to the server
     * @throws Exception
     */
    public void sendAskCloseForTimeout() throws Exception {
        // Calls the web client without a null check, so it needs a live client.
        pAdapiClient.sendAckTimeOutSession();
    }

    /**
     * Sends an action to IXVODEX
     * @param aRequest HTTP request
     * @return ADXAPI reply
     * @throws Exception
     */
    public CX3Reply sendEbisAction(CRequest aRequest) throws Exception {
        CX3Reply wX3Reply;
    	String wAdxId;
    	String wFunctionNum;
    	String wFunctionParam;
        ITracker wTracker;
        int wActionId;

        // Counted before sending, so an action that fails or throws is still counted in the
        // request number and size.
        countOneRequest(true, aRequest.getLengthOfXml());

        // A sub-client's action also refreshes its father's action time through the father's web
        // client.
        if (getFatherClient() != null) {
        	getFatherClient().updateVirtuallyTimeAction();
        }

        if (pTracer.isTraceParametersOn()) {
            traceSendEbisAction();
        }

        wTracker = aRequest.getTracker();
        wActionId = aRequest.getActionId();

        // An execute-function action reads parameters b, c and d as ADXID, function number and
        // parameter, and goes through getOpenReply, which counts opens itself.
        if (wActionId == CDefAction.SRV_EXECFUNC) {
        	wAdxId = aRequest.getStringActionParam("b");
        	wFunctionNum = aRequest.getStringActionParam("c");
        	wFunctionParam = aRequest.getStringActionParam("d");

        	if (wTracker != null) {
                wTracker.setMessage("send request to adapiclient");
            }

        	wX3Reply = getOpenReply(wAdxId, wFunctionNum, wFunctionParam);
        } else if (wActionId == CDefAction.SRV_CALLREMOTESPGM) {
            Element wParams = aRequest.getActionValueElmt();
            wAdxId = aRequest.getActionIst();

            if (wTracker != null) {
                wTracker.setMessage("send request to adapiclient");
            }

            wX3Reply = pAdapiClient.sendX3ActionAckCall(wAdxId, wParams);
        } else if (wActionId == CDefAction.SRV_EXECI_RESPONSE) {
            Element wParams = aRequest.getActionValueElmt();
            wAdxId = aRequest.getActionIst();

            if (wTracker != null) {
                wTracker.setMessage("send request to adapiclient");
            }

            wX3Reply = pAdapiClient.sendX3ActionAckResi(wAdxId, wParams);
        } else {
            if (wTracker != null) {
                wTracker.setMessage("send request to adapiclient");
            }

            // Any other action id is passed through with the request's server parameters.
            wX3Reply = pAdapiClient.sendX3Action(aRequest.getActionServerParams());
        }

        // Pushed windows are counted as pages whatever the status of the reply.
        if (wX3Reply.hasPushedWindow()) {
            pEbisContext.addNbPage(wX3Reply.getPushedWindows().size());
        }

        // A reply that is not OK becomes a CX3WebException with code 1008, carrying the reply's
        // throwable as cause when there is one; the tracker's final message is then never set.
        if (!wX3Reply.isOk()) {
            if (wX3Reply.getThrowable() != null) {
                throw new CX3WebException(1008, wX3Reply.getThrowable());
            } else {
                throw new CX3WebException(1008);
            }
        }

        if (wTracker != null) {
            wTracker.setMessage("send response from adapiclient to webserver");
        }


        return wX3Reply;
    }

    /**
     * Set acknowledge
     * @param aAcknowledge acknowledge
     */
    @Deprecated
    public void setAcknowledge(String aAcknowledge) {
        pAcknowledge = aAcknowledge;
    }

    /**
     * Used by dispose and log to name the connexion given to the request service.
     */
    public void setConnexionNumber(String connexionNumber) {
        this.connexionNumber = connexionNumber;
    }

    public void setDateFormat(String aDateFormat) {
        pDateFormat = aDateFormat;
    }

    /**
     * Sets date pivot
     * <p>{@link #pDatePivot} and {@link #pDatePivotFin} get set
     * {@code pDatePivotFin = String.valueOf(Integer.parseInt(aDatePivot) + 99)}
     * @param aDatePivot
     */
    private void setDatePivot(String aDatePivot) {
        // Only the parsed pivot is kept, so the end of the range is always the pivot plus 99.
        boolean wDatePivotValid = false;

        try {
            // Computed before pDatePivot is assigned, so a parse failure leaves neither field with
            // a value taken from the input. For example, "1980" gives an end of "2079", and "1963"
            // gives "2062".
            pDatePivotFin = String.valueOf(Integer.parseInt(aDatePivot) + 99);
            pDatePivot = aDatePivot;

            wDatePivotValid = true;
        } catch (Exception e) {
            // A non-numeric or null pivot makes Integer.parseInt throw NumberFormatException; both
            // fields then go back to the 1963 to 2062 defaults and the exception is traced.
            pDatePivotFin = DEFAULT_DATE_PIVOT_FIN;
            pDatePivot = DEFAULT_DATE_PIVOT;

            pTracer.trace(this, LIB_METHOD_SETDATEPIVOT, e);
        }


        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SETDATEPIVOT);
            wTB.appendDescr("DateValid", wDatePivotValid);
            wTB.appendDescr("DatePivot", new String[] {pDatePivot});
            wTB.appendDescr("DatePivotFin", new String[] {pDatePivotFin});

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    public void setDecimalCharSeparator(String aDecimalSeparator) {
        pDecimalCharSeparator = aDecimalSeparator;
    }

    public void setFatherClient(CEbisClient fatherClient) {
        this.fatherClient = fatherClient;
    }

    /**
     * Sets help location
     *  <p>pHelpLocation = {@code [docServerPath]/[solutionId]}, if a doc server path is installed
     */
    private void setHelpLocation() {
        // With no doc server path, pHelpLocation stays EMPTY and the help flag keeps its initial
        // true.
        String wDocServerPath = CWebAppSvc.getInstallParams().getDocServerPath();
        if ((wDocServerPath != null) && (wDocServerPath.length() > 0)) {
            String wSolutionId = pEbisContext.getAdxSolutionId();
            // For example, a server path "/docs" with solution "S1" gives "/docs/S1", and a null
            // solution gives "/docs/NO_SOLUTION" and sets the flag to false.
            pHelpLocation = wDocServerPath + '/' + ((wSolutionId != null) ? wSolutionId : "NO_SOLUTION");
            pHasHelpOnServeur = (wSolutionId != null);

            if (pTracer.isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("setHelpLocation");
                wTB.appendDescr("pHasHelpOnServeur", pHasHelpOnServeur);
                wTB.appendDescr("HelpLocation", new String[] {pHelpLocation});

                pTracer.trace(this,  9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }
    }

    public void setHelpUserLocation(String aHelpUserLocation) {
        pHelpUserLocation = aHelpUserLocation;
    }

    public void setIpAddress(String aIpAddress) {
        pIpAddress = aIpAddress;
    }

    /**
     * Replaces the list without setting the father of its entries, unlike addSubEbisClient.
     */
    public void setListEbisClient(List<CEbisClient> listEbisClient) {
        this.listEbisClient = listEbisClient;
    }

    public void setRequestConnections(CRequestConnections requestServer) {
        pRequestConnexions = requestServer;
    }

    public void setRequestSvc(CRequestSvc requestSvc) {
        this.requestSvc = requestSvc;
    }

    public void setThousandCharSeparator(String aThousandSeparator) {
        pThousandCharSeparator = aThousandSeparator;
    }

    /**
     * @see CWebClient#setTimePooling()
     */
    public void setTimePooling() {
        // Does nothing when there is no web client, so it can be called before init or after stop.
        if (pAdapiClient != null) {
            pAdapiClient.setTimePooling();
        }
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    void setWorlFlowContext(String aWorkFlowContext) {
        pWorkFlowContext = aWorkFlowContext;
    }

    /**
     * Starts the connection to IXVODEX
     * @param aConnActivityTracer tracer
     * @param aRequest HTTP request
     * @return ADXAPI reply
     * @throws Exception
     */
    @Deprecated
    public CX3Reply start(IConnActivityTracer aConnActivityTracer, CRequest aRequest) throws Exception {
        // NTLM information
        if (aRequest.getNtlmUser() != null) {
            // The NTLM user, domain and host are set on the web client before the open, so that
            // open receives them; without an NTLM user none are set.
            pAdapiClient.setUserNTLM(aRequest.getNtlmUser());
            pAdapiClient.setDomainNTLM(aRequest.getNtlmDomain());
            pAdapiClient.setHostNameNTLM(aRequest.getNtlmHostName());
        }
        CX3Reply wX3Reply = openAdapiClient(aConnActivityTracer);
        // The reply is stored whatever its status, so a later getConnectingReply can report a
        // failed connection.
        memoConnectingReply(wX3Reply);

        return wX3Reply;
    }

    /**
     * Starts the connection to IXVODEX
     * @param aConnActivityTracer tracer
     * @param aRequest HTTP request
     * @param idConnect connection identifier
     * @return ADXAPI reply
     * @throws Exception
     */
    public CX3Reply start(IConnActivityTracer aConnActivityTracer, CRequest aRequest, String idConnect) throws Exception {
        // NTLM information
        if (aRequest.getNtlmUser() != null) {
            pAdapiClient.setUserNTLM(aRequest.getNtlmUser());
            pAdapiClient.setDomainNTLM(aRequest.getNtlmDomain());
            pAdapiClient.setHostNameNTLM(aRequest.getNtlmHostName());
        }
        // Same as the deprecated start, but passes idConnect so the connection identity can come
        // from fixed test data, a base64 value or a lookup.
        CX3Reply wX3Reply = openAdapiClient(aConnActivityTracer, idConnect);
        memoConnectingReply(wX3Reply);

        return wX3Reply;
    }

    /**
     * Stops the ADXAPI client and releases resources
     * @throws Exception
     */
    void stop() throws Exception {
        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("stop");

            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // The web client is unregistered from the hang-up manager before it is ended.
        CAdapiHangUpManager.getHangUpManager().unRegister(pAdapiClient);

        // Ends the web client without blocking and clears the reference.
        disposeAdapiClient();

        // Stops every sub-client, which recurses down the tree, and then detaches this client from
        // its father.
        removeSubEbisClient();
        // Runs last, because the steps above may still trace or use the context.
        releaseRefs();
    }

    /**
     * Gives the textual description of the instance
     * @return {@code return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString()}
     * @see IDescriber#toStringDescr()
     */
    public String toStringDescr() {
        // The builder starts at the capacity from getLengthOfDescr, 256 characters.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    /**
     * Adds traces
     */
    private void traceSendEbisAction() {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_SEA);
        // Reads the request count from the context, which countOneRequest has already raised for
        // this action.
        wTB.appendDescr(LIB_NBREQ, new String[] {pEbisContext.getNbRequest()});

        pTracer.trace(this, 5, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    public void updateVirtuallyTimeAction() {
    	// Called on the father by sendEbisAction of its sub-clients, and needs a live web client,
    	// since it is called without a null check.
    	pAdapiClient.updateVirtuallyTimeAction();
    }
}
