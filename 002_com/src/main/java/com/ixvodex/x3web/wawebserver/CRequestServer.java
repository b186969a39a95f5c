/*
 * Serves one connection of an HTTP session against its X3 session. The owner first sets the
 * connection number, the X3 hsid and the request service, then calls init, which builds the
 * request config and the CEbisClient from them. For a sub connection, setPrimaryRequestServer then
 * hangs its client under the primary one. Each request goes through execRequest, which routes it
 * to the client (connect or X3 action) or to this server's own actions, and stores the XML reply
 * in the request. Queued administrator messages ride on the next reply built from an X3 reply, and
 * stop closes the client.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDomManager;
import com.ixvodex.x3.comm.protocol.CConnection;
import com.ixvodex.x3.comm.protocol.IConnActivityTracer;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3World;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

/**
 * The server of the requests of one connection of an HTTP session (kept in the HttpSession by
 * CRequestConnections): it opens the X3 session of the connection through its CEbisClient, runs
 * the requests of the client on it and builds their XML replies (CRequestReplyBuilder).
 */
public class CRequestServer implements IConnActivityTracer, IDescriber {

	/**
	 * Label of every activity log line this server writes, both the info lines and the error
	 * lines.
	 */
	private static final String LIB_ACTIVITY = "Activity";

	/** ----
	 * @return the XML error reply of the connection aConnectionNumber to the action aActionId
	 */
	static String buildReplyExceptionMessageInXml(String aConnectionNumber, String aActionId, String aMess) {
		// The request id is empty because this error is not tied to a request; like every reply of
		// this class, the document is serialized with toXmlSecure.
		return CDomFacilities.toXmlSecure(CRequestReplyBuilder.createReplyError(aConnectionNumber, aActionId, "", aMess));
	}

	/** ----
	 * @return the XML error reply of aRequest
	 */
	static String getReplyExceptionMessage(CRequest aRequest, String aMess) {
		// Carries the connection, action and request ids read from aRequest, so the client can
		// match the error to its request.
		return CDomFacilities.toXmlSecure(CRequestReplyBuilder.createReplyError(aRequest.getStringConnectionNumber(), aRequest.getActionIdStr(),
				aRequest.getStringRequestId(), aMess));
	}

	/**
	 * For a sub connection this holds the sub request, not the primary one; it is set by init.
	 */
	private CRequest pConnectionRequest;
	private String pConnectionNumber;
	/**
	 * Null before init and after stop, which is why isEBISConnected checks it before asking the
	 * client.
	 */
	private CEbisClient pEbisClient;
	private String pHttpSessionId;
	/**
	 * Passed unchanged to the client's init and shown in the description.
	 */
	private final boolean pMainSession;
	/**
	 * Set only for a sub connection, by setPrimaryRequestServer.
	 */
	private CRequestServer pPrimaryRequestServer;
	private CRequestReplyBuilder pReplyBuilder;
	private CRequestConfig pRequestConfig;
	private CRequestConnections pRequestConnections;
	private CRequestSvc pRequestSvc;
	private final ClassLoader pResourcesClassLoader;
	private final ITracer pTracer;
	/**
	 * Administrator messages waiting for the next reply; both methods that touch the list are
	 * synchronized on this object.
	 */
	private final List<String> pWebAdminMessages = new ArrayList<>();
	private final CDescrDomManager pWinManager;
	/**
	 * Given to the client as its uuid at init and written before the connection number in every
	 * activity log line.
	 */
	private String pX3hsid;
	private final CX3World pX3World;

	public CRequestServer(ITracer aTracer, boolean aMainSession, CDescrDomManager aWinManager, CX3World aX3World, ClassLoader aResourcesClassLoader) {
		pTracer = aTracer;
		pMainSession = aMainSession;
		pWinManager = aWinManager;
		pX3World = aX3World;
		pResourcesClassLoader = aResourcesClassLoader;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "ConnectionNumber", pConnectionNumber);
		CStringFacilities.addInStringDescr(aSB, "MainSession", pMainSession);
		CStringFacilities.addInStringDescr(aSB, "Connected", isEBISConnected());
		return aSB;
	}

	/** ----
	 * Queues a message of the administrator: the next reply of the connection gives it.
	 */
	synchronized void addWebAminMessage(String aMessage) {
		pWebAdminMessages.add(aMessage);
	}

	/** ----
	 * Runs aRequest on the X3 session of the connection.
	 *
	 * @return aRequest, its result the XML reply
	 */
	CRequest execRequest(HttpSession aSession, CRequest aRequest) throws Exception {
		// Both simulation hooks run before any call to the client, and simu500After runs only once
		// the result is stored.
		aRequest.simu500Before();
		aRequest.simuException();
		String wConnectionNumber = aRequest.getStringConnectionNumber();
		String wActionId = aRequest.getActionIdStr();
		String wRequestId = aRequest.getStringRequestId();
		Document wReply;
		CX3Reply wX3Reply = null;
		// A simulated missing reply gives an error reply with the resource message and makes no X3
		// call, so wX3Reply stays null.
		if (aRequest.hasSimuNoReplyAvalaible()) {
			wReply = CRequestReplyBuilder.createReplyError(wConnectionNumber, wActionId, wRequestId,
					CWebAppSvc.getWebAppResources().getMessage(CWebAppResources.KEYMESS_NO_REPLY_AVAILABLE));
		} else if (aRequest.isGenericConnectAction()) {
			// A connect starts the X3 session, and this server is passed as the first argument of
			// start.
			wX3Reply = pEbisClient.start(this, aRequest, null);
			wReply = pReplyBuilder.createReply(wConnectionNumber, wActionId, wRequestId, addWebAdminMessages(wX3Reply));
		} else if (CDefAction.isActionX3(aRequest.getActionId())) {
			wX3Reply = pEbisClient.sendEbisAction(aRequest);
			wReply = pReplyBuilder.createReply(wConnectionNumber, wActionId, wRequestId, addWebAdminMessages(wX3Reply));
		} else {
			wReply = execRequestServerAction(aRequest, wConnectionNumber, wActionId, wRequestId);
		}
		// Only an X3 reply can mark the action failed; simulated and server-side replies count as
		// ok, e.g. STAYCONNECT leaves wX3Reply null, so the flag is true.
		aRequest.setReplyActionOk(wX3Reply == null || wX3Reply.isOk());
		aRequest.setReplyXML();
		aRequest.setResult(CDomFacilities.toXmlSecure(wReply));
		aRequest.simu500After();
		return aRequest;
	}

	/** ----
	 * @return the reply of an action of the request server itself (not sent to the X3 session)
	 * @throws CX3WebException EXCEP_UNKONWN_ACTION for an action it doesn't run
	 */
	private Document execRequestServerAction(CRequest aRequest, String aConnectionNumber, String aActionId, String aRequestId) throws Exception {
		// Fetched for POOLING and GET_INFOS_REPLY; the client must already exist, so init must
		// have run.
		CWebClient wAdapiClient = pEbisClient.getAdapiClient();
		CParamsName.ACTION_REQUESTSERVER wAction = null;
		// Maps the numeric action id to its enum by scanning every value; no match leaves wAction
		// null.
		for (CParamsName.ACTION_REQUESTSERVER wKnown : CParamsName.ACTION_REQUESTSERVER.values()) {
			if (wKnown.toInt() == aRequest.getActionId()) wAction = wKnown;
		}
		// An unmatched id falls back to SIMU_ACTION_ERROR, which has no case here, so it reaches
		// default and throws EXCEP_UNKONWN_ACTION, just as a recognised action without a case
		// does.
		switch (wAction != null ? wAction : CParamsName.ACTION_REQUESTSERVER.SIMU_ACTION_ERROR) {
		case POOLING:
			// the messages the session sent on its own since the last poll, then the step of a
			// request still running
			wAdapiClient.setTimePooling();
			CX3Reply wPoolReply = new CX3Reply(pTracer, wAdapiClient, aRequest.getActionId());
			// Iterates over a copy of the client's messages so that all of them can be released
			// from the client right after.
			for (CAdapiMessage wMess : new ArrayList<>(wAdapiClient.getAffSynchroneMessagesV())) wPoolReply.getMessages().addMessage(wMess);
			wAdapiClient.releaseAllAffSynchroneMessages();
			// A tracker message, when present, is added as an info message after the session's own
			// messages.
			if (aRequest.getTracker() != null && aRequest.getTracker().getMessage() != null)
				wPoolReply.getMessages().addMessage(CReplyMessage.TYP_INFO, aRequest.getTracker().getMessage());
			return pReplyBuilder.createReplyCoreWithMess(aConnectionNumber, aActionId, aRequestId, addWebAdminMessages(wPoolReply));
		// Both stops close the client's session and answer with an empty reply.
		case CONNEXION_STOP:
		case SESSION_STOP:
			pEbisClient.closeAdapiClient();
			return CRequestReplyBuilder.createReplyEmpty(aConnectionNumber, aActionId, aRequestId);
		case STAYCONNECT:
			pEbisClient.updateVirtuallyTimeAction();
			return CRequestReplyBuilder.createReplyEmpty(aConnectionNumber, aActionId, aRequestId);
		case GET_CONNEXION_REPLY:
			return pReplyBuilder.createReply(aConnectionNumber, aActionId, aRequestId, pEbisClient.getConnectingReply());
		case GET_INFOS_REPLY:
			return pReplyBuilder.createReplyInfosLastReply(aConnectionNumber, aActionId, aRequestId, wAdapiClient);
		case GET_CONNEXION_PARAMS:
			// The connection parameters of pRequestConfig are added under the root element of an
			// empty reply.
			Document wReply = CRequestReplyBuilder.createReplyEmpty(aConnectionNumber, aActionId, aRequestId);
			CRequestReplyBuilder.addConnectingParams(wReply.getDocumentElement(), pRequestConfig);
			return wReply;
		default:
			throw new CX3WebException(CX3WebException.EXCEP_UNKONWN_ACTION, "Action not run by the request server: " + aRequest.getActionInfos());
		}
	}

	/** ----
	 * @return aX3Reply, with the queued messages of the administrator
	 */
	private synchronized CX3Reply addWebAdminMessages(CX3Reply aX3Reply) {
		// Drains the queue into the reply as info messages, then clears it. Being synchronized
		// with addWebAminMessage, a message queued meanwhile lands in this reply or waits for the
		// next. Only connect, X3 action and POOLING replies pass through here, so error and empty
		// replies never carry these messages.
		for (String wMess : pWebAdminMessages) aX3Reply.getMessages().addMessage(CReplyMessage.TYP_INFO, wMess);
		pWebAdminMessages.clear();
		return aX3Reply;
	}

	CRequest getConnectionRequest() {
		return pConnectionRequest;
	}

	CEbisClient getEbisClient() {
		return pEbisClient;
	}

	String getHttpSessionId() {
		return pHttpSessionId;
	}

	CRequestServer getPrimaryRequestServer() {
		return pPrimaryRequestServer;
	}

	String getStringConnectionNumber() {
		return pConnectionNumber;
	}

	/** ----
	 * @return the reply of the splash: the infos of the licence the X3 session gave when it
	 *         opened
	 */
	String getXmlStreamOfSplash(String aService, String aReferer) throws Exception {
		// If the connect reply is missing or has no splash infos, an error reply is returned
		// instead, with the service used as the action id.
		CX3Reply wConnectingReply = pEbisClient.getConnectingReplyAndKeepIt();
		Document wReply = CRequestReplyBuilder.createReplyEmpty(pConnectionNumber, aService, "");
		if (wConnectingReply == null || wConnectingReply.getSplashInfos() == null)
			return buildReplyExceptionMessageInXml(pConnectionNumber, aService, "No splash infos in the reply of the connection.");
		pReplyBuilder.buildSubReplySplashInfos(wReply, wConnectingReply.getSplashInfos());
		return CDomFacilities.toXmlSecure(wReply);
	}

	/** ----
	 * Prepares the connection: its parameters (install, request, X3 application of the X3 world)
	 * and its client of the X3 session.
	 *
	 * @param aConnectionRequest the request that opens the connection, or the one of the primary
	 *        connection of a sub connection
	 * @param aSubConnectionRequest the request that opens a sub connection, null for a primary one
	 * @throws CX3WebException CANT_FIND_APPLICATION if the X3 world has no application for the
	 *         server, port and folder asked
	 */
	void init(CRequest aConnectionRequest, CRequest aSubConnectionRequest, CRequestConnections aRequestConnections, IIxvodexClient.ETypeClient aType)
			throws CX3WebException {
		// For a sub connection, the sub request is the one kept and whose config is merged, while
		// the connection parameters below still come from aConnectionRequest.
		CRequest wRequest = aSubConnectionRequest != null ? aSubConnectionRequest : aConnectionRequest;
		pConnectionRequest = wRequest;
		pRequestConfig = new CRequestConfig(pTracer);
		// Order matters here: install parameters come first, then putAll lays the request's own
		// config over them, then the connection parameters are applied.
		pRequestConfig.initInstallParams();
		if (wRequest.hasConfig()) pRequestConfig.putAll(wRequest.getConfig());
		pRequestConfig.initConnexionParams(aConnectionRequest, null);
		if (aSubConnectionRequest != null) {
			// Set after the connection parameters, so this address from the sub request is the
			// last one written.
			pRequestConfig.setRemoteAdress(aSubConnectionRequest.getStringActionParam(CParamsName.PARAM_REMOTEADDR));
		}
		// The application is looked up by the server host, port and user application of the merged
		// config.
		CAdapiApplication wApplication = pX3World.findAdapiAppByX3AppId(pRequestConfig.getAdxServerHost(), pRequestConfig.getAdxServiceInt(),
				pRequestConfig.getUserApplication());
		if (wApplication == null) {
			throw new CX3WebException(CX3WebException.CANT_FIND_APPLICATION, CWebAppSvc.getWebAppResources().getMessage(CWebAppResources.KEYMESS_ERR_CANTFINDAPP,
					pRequestConfig.getUserApplication(), pRequestConfig.getAdxServerHost(), pRequestConfig.getAdxService()));
		}
		pRequestConfig.setAdapiApplicationId(wApplication.getId());
		// the descriptions of an archive folder are those of the folder it is the archive of
		pRequestConfig.setCacheAdapiApplicationId(wApplication.isArchive() ? wApplication.getCacheAdapiApplicationId() : wApplication.getId());
		pRequestConfig.setAdxSolutionId(wApplication.getX3Solution().getId());
		pRequestConfig.setAdxMainRuntime(pRequestConfig.getAdxServerHost(), pRequestConfig.getAdxServiceInt());
		CXmlTools wXmlTools = new CXmlTools(pTracer);
		// The client copies the connection number, hsid and request service from the fields as
		// they are now, so their setters must run before init.
		pEbisClient = new CEbisClient(pTracer);
		pEbisClient.setRequestSvc(pRequestSvc);
		pEbisClient.setRequestConnections(aRequestConnections);
		pEbisClient.setConnexionNumber(pConnectionNumber);
		pEbisClient.setUuid(pX3hsid);
		pEbisClient.init(CX3WebTraceSvc.getX3WebTraceSvc().getTraceCli(), pRequestConfig, wXmlTools, pMainSession, pWinManager, pResourcesClassLoader,
				aType);
		// The builder shares the same XmlTools, config and client as this connection.
		pReplyBuilder = new CRequestReplyBuilder(this, pTracer, wXmlTools, pRequestConfig, pEbisClient);
		// Traced only at level 5 or higher; the buffer is popped from the tracer and pushed back
		// once written.
		if (pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("init");
			wTB.appendDescr("AdapiApplication", new String[] { wApplication.getId() });
			wTB.append(pRequestConfig.traceConfig());
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	boolean isEBISConnected() {
		return pEbisClient != null && pEbisClient.isConnected();
	}

	/** ----
	 * @return true if the connection is opened on the folder aFolder of the solution aSolution
	 */
	boolean isFolderConnect(String aSolution, String aFolder) {
		// Needs a live client because pEbisClient is read without a null check, so call it only
		// between init and stop; a null context gives false.
		CEbisContext wContext = pEbisClient.getEbisContext();
		return wContext != null && aSolution.equals(wContext.getAdxSolutionId()) && aFolder.equals(wContext.getAdxFolderId());
	}

	void setConnectionNumber(String aConnectionNumber) {
		pConnectionNumber = aConnectionNumber;
	}

	void setHttpSessionId(String aHttpSessionId) {
		pHttpSessionId = aHttpSessionId;
	}

	void setpRequestSvc(CRequestSvc aRequestSvc) {
		pRequestSvc = aRequestSvc;
	}

	/** ----
	 * A sub connection: its client is one of the sub clients of the client of the primary one.
	 */
	void setPrimaryRequestServer(CRequestServer aPrimaryRequestServer) {
		pPrimaryRequestServer = aPrimaryRequestServer;
		// Both servers must be initialized, since both clients are read here; the link is made
		// both ways, child to father and father to child.
		pEbisClient.setFatherClient(aPrimaryRequestServer.getEbisClient());
		aPrimaryRequestServer.getEbisClient().addSubEbisClient(pEbisClient);
	}

	void setRequestConnections(CRequestConnections aRequestConnections) {
		pRequestConnections = aRequestConnections;
		// Before init only the field is set; init hands the client its own aRequestConnections
		// argument.
		if (pEbisClient != null) pEbisClient.setRequestConnections(aRequestConnections);
	}

	void setX3hsid(String aX3hsid) {
		pX3hsid = aX3hsid;
	}

	/** ----
	 * Closes the X3 session of the connection and releases its client.
	 */
	void stop() throws Exception {
		// The field is cleared only after the client stops, so isEBISConnected turns false and a
		// second stop does nothing; if the client's stop throws, the field is kept.
		if (pEbisClient != null) pEbisClient.stop();
		pEbisClient = null;
	}

	@Override
	public String toStringDescr() {
		// The 128 from getLengthOfDescr only sizes the builder's initial capacity.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	@Override
	public int getLengthOfDescr() {
		return 128;
	}

	@Override
	public void traceConnActivity(CConnection aConn, Socket aSocket, byte[] aStream) {
		// Logs only the byte count, e.g. a 512-byte stream logs Received with 512.
		traceRequestActivity(CStringFacilities.toStringDescr("Received", aStream.length));
	}

	@Override
	public void traceConnActivity(CConnection aConn, Socket aSocket, Throwable aE) {
		CX3WebActivityLogger wLogger = CX3WebLogSvc.getActivityLogger();
		// Errors are logged only when the logger exists and is opened, keyed by hsid;connection
		// number.
		if (wLogger != null && wLogger.isOpened()) wLogger.logRequestError(this, LIB_ACTIVITY, pX3hsid + ';' + pConnectionNumber, aE);
	}

	/** ----
	 * Writes in the activity log (when it is on) what the connection received or answered: a
	 * message, a reply, the element of a reply...
	 */
	void traceRequestActivity(Object aActivity) {
		CX3WebActivityLogger wLogger = CX3WebLogSvc.getActivityLogger();
		if (wLogger != null && wLogger.isOpened()) {
			// Describers supply their own text; anything else goes through String.valueOf, so a
			// null activity is logged as "null".
			String wActivity = aActivity instanceof IDescriber ? ((IDescriber) aActivity).toStringDescr() : String.valueOf(aActivity);
			wLogger.logRequestInfo(this, LIB_ACTIVITY, pX3hsid + ';' + pConnectionNumber + ';' + wActivity);
		}
	}
}
