/*
 * Servlet that takes each HTTP request, finds or creates the set of connections it belongs to,
 * runs the request on a CRequestServer and writes the reply. doRequest drives the flow: it
 * classifies the request as XML POST, form POST or GET, reads the body or query string into a
 * CRequest, and looks up the connection set through the administrator using the x3.hsid request
 * attribute. It opens a main or sub connection when the action asks for one, then hands execution
 * to doRequestExec, which runs the request inline or on a shared thread pool tracked by key. After
 * the reply is sent, connections and their session are torn down when the request or the server
 * state ends them; failures are logged and mapped to an error status or an in-band error reply.
 * init must run first, since it builds the window-description manager, the world object and the
 * NTLM switches that doRequest reads; the static instance, thread pool and tracker table are
 * shared by every request.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDomManager;
import com.ixvodex.x3.formater.CFormaterFactory;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.world.CX3World;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.x3web.wawebserver.tracking.CThreadPool;
import com.zenvonor.x3.x3web.wawebserver.tracking.CTrackerWeb;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public class CRequestSvc extends CServletBase {
	
	/**
	 * Starting value of pMaxInactiveInterval, counted in seconds as the parameter name of
	 * setMaxInactiveInterval indicates.
	 */
	static final int DEFAULT_SESSION_TIMEOUT = 180;
	/**
	 * Grouped digits with exactly three decimals: a duration of 1234.5 is written as "1,234.500",
	 * using the default locale's separators.
	 */
	static final String DURATION_FORMAT = "#,###,###.000";
	public static final String ID_CONNECTION_NUMBER = "request.server.number";
	public static final String ID_REQUEST_SERVER = "request.server";
	/**
	 * Section labels that addContextRequestInSB writes before the session, connection and request
	 * blocks of a context dump.
	 */
	static final String LIB_CONNECT_DETAILS = "CONNECT:";
	static final String LIB_HASREQSRV = "hasReqServ";
	static final String LIB_METHOD_START_MAIN_CONN = "startMainConnexion";
	static final String LIB_METHOD_START_SESSION = "startSession";
	static final String LIB_METHOD_START_SUB_CONN = "startSubConnexion";
	static final String LIB_METHOD_STOP_SESSION = "stopSession";
	static final String LIB_NULL = "null";
	static final String LIB_REQUEST = "Request";
	static final String LIB_REQUEST_CONTEXT = "Request context:";
	static final String LIB_REQUEST_DETAILS = "REQUEST:";
	static final String LIB_SESSION_DETAILS = "SESSION:";
	/**
	 * Whole numbers with grouping, so 268435456 bytes prints as "268,435,456".
	 */
	static final String MEMORY_FORMAT = "#,###,###,##0";
	
	private static final long serialVersionUID = -989341333872259512L;

	/**
	 * Set by the constructor, so it holds the most recently built instance; getRequestSvc returns
	 * null until one exists.
	 */
	private static CRequestSvc sRequestSvc;

    public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";

    public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

    /** The Servlet Name. */
    private static final String SVC_TITLE = "RequestSvc";

    public static final String SVC_VERSION = "X3WebJuliet";

    
	// Pour gerer les requêtes polling & async
	private static CThreadPool _threadPool = new CThreadPool(64);
	/**
	 * In-flight asynchronous jobs keyed by "<x3.hsid>_<x3.track>", shared across all requests;
	 * doRequestExec adds, refreshes, prunes and removes entries.
	 */
	private static Trackers _trackers = new Trackers();
	

	/**
	 * Appends the connection's own description, then, if it has a request server, a separator, a
	 * "RequestServer:" label and that server's dump. A null connection writes a fixed marker
	 * instead, so the dump still shows the slot.
	 */
	private static void addContextConnexion(StringBuilder aInfos,
			CRequestConnection aConnection, String aSeparator) {
		if (aConnection != null) {
			aConnection.addDescrInSB(aInfos);
			CRequestServer wRequestServer = aConnection.getRequestServer();
			if (wRequestServer != null) {
				aInfos.append(aSeparator);
				aInfos.append("RequestServer:");
				addContextRequestServer(aInfos, wRequestServer, aSeparator);
			}
		} else {
			aInfos.append("RequestConnection is null");
		}
	}

	/**
	 * Numbers connections from 1 in the iteration order of values(): with two connections the
	 * output holds a "Connexion(1):" block, then a "Connexion(2):" block, each preceded by
	 * aSeparator. aConnections must not be null.
	 */
	private static void addContextConnexions(StringBuilder aInfos,
			CRequestConnections aConnections, String aSeparator) {
		aConnections.addDescrInSB(aInfos);
		int wI = 0;
		for (Iterator<CRequestConnection> wConnexions = aConnections.values()
				.iterator(); wConnexions.hasNext();) {
			wI++;
			aInfos.append(aSeparator);
			aInfos.append("Connexion(");
			aInfos.append(wI);
			aInfos.append("):");
			addContextConnexion(aInfos, wConnexions.next(), aSeparator);
		}
	}

	/**
	 * aEbisClient must be non-null; addContextRequestServer checks this before calling. The
	 * UserContext and AdapiClient sections are added only when present, each behind its own
	 * separator.
	 */
	private static void addContextRequestClient(StringBuilder aInfos,
			CEbisClient aEbisClient, String aSeparator) {
		aEbisClient.addDescrInSB(aInfos);
		
		CEbisContext wUserContext = aEbisClient.getEbisContext();
		if (wUserContext != null) {
			aInfos.append(aSeparator);
			aInfos.append("UserContext:");
			wUserContext.addDescrInSB(aInfos);
		}
		
		if (aEbisClient.hasAdapiClient()) {
			aInfos.append(aSeparator);
			aInfos.append("AdapiClient:");
			aInfos.append(aSeparator).append(
					aEbisClient.getAdapiClient().toStringDescr(aSeparator));
		}
	}

	/**
	 * The null check on the client here is what lets addContextRequestClient use its argument
	 * without testing it.
	 */
	private static void addContextRequestServer(StringBuilder aInfos,
			CRequestServer aRequestServer, String aSeparator) {
		aRequestServer.addDescrInSB(aInfos);
		
		CEbisClient wEbisClient = aRequestServer.getEbisClient();
		if (wEbisClient != null) {
			addContextRequestClient(aInfos, wEbisClient, aSeparator);
		}
	}

	/**
	 * Writes only the session id as a "SessionId" descriptor; aSession must be non-null because
	 * getId is called directly.
	 */
	static void addContextSession(StringBuilder aInfos, HttpSession aSession,
			String aSeparator) {
		aInfos.append(CStringFacilities.toStringDescr("SessionId", aSession.getId()));
	}

	/**
	 * HTML variant of the connection dump, with "<br/>" as the separator, for the formatted log.
	 */
	private static String buildContextConnexion(
			CRequestConnection aConnection) {
		StringBuilder wInfos = new StringBuilder();
		addContextConnexion(wInfos, aConnection, "<br/>");
		return wInfos.toString();
	}

	private static String buildContextConnexions(
			CRequestConnections aConnections) {
		StringBuilder wInfos = new StringBuilder();
		addContextConnexions(wInfos, aConnections, "<br/>");
		return wInfos.toString();
	}

	/**
	 * Same as buildContextConnexions, but prefixed by a "CurrentConnection" descriptor naming the
	 * connection being removed.
	 */
	private static String buildContextOneConnexions(
			CRequestConnections aConnections, String aConnectionNumber) {
		StringBuilder wInfos = new StringBuilder();
		CStringFacilities.addInStringDescr(wInfos, "CurrentConnection",
				aConnectionNumber);
		wInfos.append("<br/>");
		addContextConnexions(wInfos, aConnections, "<br/>");
		return wInfos.toString();
	}
	
	/**
	 * Looks in three places and stops at the first hit: query or form parameter, then request
	 * header, then a manual scan of the raw query string. Returns null when all three fail.
	 */
	protected static String extractParameter(HttpServletRequest request, String parameterName) {

		// Recherche dans les queries parameters
		String x3id = request.getParameter(parameterName);

		// Recherche dans les headers
		if (x3id== null) {
			x3id = request.getHeader(parameterName);

			// Recherche dans la queryString
			if (x3id== null) {
				String qString = request.getQueryString();
				if (qString != null && qString.contains(parameterName)) {
					// le sid se trouve dans la query
					int indexX3Id = qString.indexOf(parameterName);
					qString = qString.substring(indexX3Id);
					int indexEgal = qString.indexOf("=");
					int indexEtComm = qString.indexOf("&");

					if (indexEtComm != -1) {
						x3id = qString.substring(indexEgal + 1, indexEtComm);
					} else {
						x3id = qString.substring(indexEgal + 1);
					}
				}
			}
		}
		return x3id;
	}

	static CRequestSvc getRequestSvc() {
		return sRequestSvc;
	}

	/**
	 * Used by traceDoReq4AfterExec to render execution durations.
	 */
	private final DecimalFormat pDurationFormat = new DecimalFormat(
			DURATION_FORMAT);

	/**
	 * Only read and written through the private getter and setter below.
	 */
	private int pMaxInactiveInterval = DEFAULT_SESSION_TIMEOUT;

	private final DecimalFormat pMemoryFormat = new DecimalFormat(MEMORY_FORMAT);

	/**
	 * Both switches are set in init from install parameters, and only the exact value "on" turns
	 * them on. The NTLM path in doRequest needs pNtlmActifOn, plus either pNtlmAllOn or a Referer
	 * containing "ntlmon=yes".
	 */
	protected boolean pNtlmActifOn=false;
	protected boolean pNtlmAllOn=false;

	/**
	 * Built in init, handed to every new CRequestServer, and released and cleared in destroy.
	 */
	protected CDescrDomManager pWinManager;

	/**
	 * Obtained from CX3WorldSvc in init, passed to each CRequestServer, and released in destroy.
	 */
	protected CX3World pX3World;
	private final Calendar startTime;

	/**
	 * Registers this instance as the static one returned by getRequestSvc and records the
	 * construction time.
	 */
	public CRequestSvc() {
		super(SVC_TITLE);
		sRequestSvc = this;
		startTime = Calendar.getInstance();
	}

	/**
	 * Writes three blocks, SESSION, CONNECT and REQUEST, each with its label on its own line
	 * followed by the details. When a failure happens before the connection context exists,
	 * aConnectionContext is null and the CONNECT block stays empty.
	 */
	private StringBuilder addContextRequestInSB(StringBuilder wInfos,
			HttpSession aSession, boolean ahasReqSrv, boolean aNewSession,
			char aKindOfRequest, String aRequestInString, CConnectionContext aConnectionContext,
			String aSeparator) {

		// Context de la session
		wInfos.append(LIB_SESSION_DETAILS);
		wInfos.append(aSeparator);
		addContextSession(wInfos, aSession, aSeparator);

		// Infos de connexion de la requete
		wInfos.append(aSeparator);
		wInfos.append(LIB_CONNECT_DETAILS);
		wInfos.append(aSeparator);
		if (aConnectionContext != null) {
			aConnectionContext.addDescrInSB(wInfos);
		}

		wInfos.append(aSeparator);
		wInfos.append(LIB_REQUEST_DETAILS);
		wInfos.append(aSeparator);
		wInfos.append(CStringFacilities.toStringDescr(LIB_HASREQSRV,
				ahasReqSrv));
		wInfos.append(aSeparator);
		wInfos.append(CStringFacilities.toStringDescr("KindOfRequest",
				String.valueOf(aKindOfRequest)));
		wInfos.append(aSeparator);
		// The request text goes through dumpRequestString, which XML-escapes it only when the
		// separator is HTML, so raw XML cannot break the HTML log.
		wInfos.append(CStringFacilities.toStringDescr("RequestInString",
				dumpRequestString(aRequestInString,aSeparator)));
		return wInfos;
	}

	/**
	 * Prefixes the message with the localized "close.session" text on its own line; doRequest uses
	 * it for error replies sent inside a session.
	 */
	private String appendCloseMessage(String aMessage) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(pResources.getMessage("close.session"));
		wSB.append('\n');
		wSB.append(aMessage);
		return wSB.toString();
	}

	/**
	 * Full exception description (lines separated by '\n'), then a newline, then the request
	 * context text; the result goes to the activity log.
	 */
	private String buildActivityErrorText(Throwable aError,
			String aReqContextText) {
		StringBuilder wSB = new StringBuilder();
		CException.addEDescrFullInSB(wSB, aError, '\n');
		wSB.append('\n');
		wSB.append(aReqContextText);
		return wSB.toString();
	}

	private String buildContextForLogHtml(HttpServletRequest aServeltRequest,
			HttpSession aSession, boolean ahasReqSrv, boolean aNewSession,
			char aKindOfRequest, String aRequestInString, CConnectionContext aConnectionContext) {
		StringBuilder wInfos = buildContextInSB(new StringBuilder(),
				aServeltRequest, aSession, ahasReqSrv, aNewSession,
				aKindOfRequest, aRequestInString, aConnectionContext,
				LINE_SEPARATOR_HTML);
		return wInfos.toString();
	}

	/**
	 * Same dump as buildContextForLogHtml but with text line separators, for the activity log and
	 * the tracer.
	 */
	private String buildContextForTraceText(HttpServletRequest aServeltRequest,
			String aSessionId,
			HttpSession aSession, boolean ahasReqSrv, boolean aNewSession,
			char aKindOfRequest, String aRequestInString, CConnectionContext aConnectionContext) {
		StringBuilder wInfos = buildContextInSB(new StringBuilder(),
				aServeltRequest, aSession, ahasReqSrv, aNewSession,
				aKindOfRequest, aRequestInString, aConnectionContext,
				LINE_SEPARATOR_TEXT);
		return wInfos.toString();
	}

	/**
	 * The dump starts with a separator and a LINE_EQUALS rule line, then the session, connection
	 * and request blocks, then the servlet request details from dumpRequestInSB. It is built in a
	 * new builder, which is returned.
	 */
	private StringBuilder buildContextInSB(StringBuilder aSB,
			HttpServletRequest aServeltRequest, HttpSession aSession,
			boolean ahasReqSrv, boolean aNewSession, char aKindOfRequest,
			String aRequestInString, CConnectionContext aConnectionContext,
			String aLineSep) {
		StringBuilder wInfos = new StringBuilder();
		wInfos.append(aLineSep).append(LINE_EQUALS);
		wInfos.append(aLineSep);
		addContextRequestInSB(wInfos, aSession, ahasReqSrv, aNewSession,
				aKindOfRequest, aRequestInString, aConnectionContext, aLineSep);
		dumpRequestInSB(wInfos, aServeltRequest, aLineSep);
		return wInfos;
	}

	/**
	 * Base message carries the action infos. If the client sent an x3.hsid header, a second line
	 * sets the HTTP session id against that header; an x3.hsinfos header adds a line with the
	 * client's infos.
	 */
	private String buildMessSessionMustExist(HttpSession aSession,
			HttpServletRequest request, CRequest wCRequest) {
		StringBuilder wSB = new StringBuilder();

        wSB.append(pResources.getMessage("session.must.exist",
				new Object[] { wCRequest.getActionInfos() }));
		
        String wX3Hsid = request.getHeader("x3.hsid");
		if (wX3Hsid != null) {
			wSB.append('\n');
			wSB.append(pResources.getMessage("session.must.match",
					new Object[] { aSession.getId(), wX3Hsid }));
		}

		String wX3Hsinfos = request.getHeader("x3.hsinfos");
		if (wX3Hsinfos != null) {
			wSB.append('\n');
	        wSB.append(pResources.getMessage("session.client.infos",new Object[] { wX3Hsinfos }));
		}
		return wSB.toString();
	}
	
	
	/**
	 * Replaces action parameters "a" and "b" with the "~NTLM~" marker and an empty string, and
	 * stores the NTLM user, domain and host on the request.
	 */
	private void changeUser(CRequest query, String userName,String domain,String hostName) {
		query.setActionParam("a", "~NTLM~");
		query.setActionParam("b", "");
		query.setNtlmUser(userName);
		query.setNtlmDomain(domain);
		query.setNtlmHostName(hostName);
	}

	
	/**
	 * Removes every "~NTLM~" occurrence from the incoming request text; null passes through
	 * unchanged. doRequest runs this before changeUser, so the only marker a request carries is
	 * the one changeUser sets in its action parameters.
	 */
	private String checkRequest(String query) {
		if (query!=null) {
			return query.replace("~NTLM~", "");
		}
		return query;
	}

	/**
	 * Releases the window manager and the world and clears both fields. A failure is only logged,
	 * so super.destroy and the closing log line always run.
	 */
	@Override
	public void destroy() {
		try {
			if (pWinManager != null) {
				pWinManager.release();
			}
			pWinManager = null;

			if (pX3World != null) {
				pX3World.release();
			}
			pX3World = null;
		} catch (Throwable e) {
			logErrOnDestroy(e);
		}
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}
	
	

	@Override
	protected void doRequest(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// Defaults to 'X' so the error dump has a kind even when classification fails or never
		// ran.
		char wKindOfRequest = 'X';
		CRequest wCRequest = null;
		boolean wMethodPost = false;

		String wSessionId = null;
		boolean whasReqSrv = false;
		boolean wNewSession = false;
		String wRequestInString = null;
		// The request number is taken first, so every log line for this request, including error
		// lines, carries the same number.
		long wRequestNumber = CRequestCounter.getRequestCounter()
				.getNewRequestNumber();
		CRequestServer wRequestServer = null;
		HttpSession wSession = null;

		CConnectionContext wConnectionContext = null;

		String wUserName=null;
		String wDomain=null;
		String wHostName=null;
		String wX3Id=null;
		
		
		// Unwraps a single level of wrapper and works on the inner request from here on.
		if (request instanceof HttpServletRequestWrapper) {
			// extraction de la request wrappée
			request = (HttpServletRequest) ((HttpServletRequestWrapper) request)
					.getRequest();
		}

		// getSession(true) creates a session when none exists, so wSession is never null in this
		// method.
		wSession = request.getSession(true);

		request.getHeader("Referer");
		String ConnexionRequest = request.getParameter("x3.act");
		
		boolean isConnexionRequest=false;

		// An x3.act value starting with "37" or "38" marks a connection request, the only kind
		// that can take the NTLM path.
		if (ConnexionRequest!=null && (ConnexionRequest.startsWith("37") || ConnexionRequest.startsWith("38"))) {
			isConnexionRequest=true;
		}

		
		// Example: with pNtlmActifOn true and pNtlmAllOn false, a connection request whose Referer
		// contains "ntlmon=yes" enables NTLM, and the same request without it does not.
		boolean wNtlmOn=isConnexionRequest && pNtlmActifOn && ( pNtlmAllOn|| 
				(request.getHeader("Referer")!=null && request.getHeader("Referer").contains("ntlmon=yes")));

		
		
		if (isConnexionRequest && wNtlmOn) {
			// The NTLM identity comes from request attributes, not parameters; a missing host name
			// falls back to the domain.
			wUserName = (String)request.getAttribute("userName");
			wDomain = (String)request.getAttribute("domain");
			wHostName = (String)request.getAttribute("hostName");
			if (wHostName==null) wHostName = wDomain; 			// Cas d'une authentification basic
		}
		
		// The x3.hsid value comes from a request attribute and keys both the administrator's
		// connection lookup and the tracker table.
		wX3Id = (String)request.getAttribute("x3.hsid");
		
		String action = request.getParameter("x3.act");
		
		try {
			
			// Sous parzez kill sid&conn=nnn pour aller passer par la première étape de récupération des paramètres
			//.... et éviter le message ' in .doRequest() : Can't retreive CRequestServer'
			if(action!=null && action.startsWith("39_")){
				String connNumber = request.getParameter("x3.conn");
				if(connNumber != null) {
					killConnection(connNumber, wX3Id);
					return;
				}
			}

			    
			wNewSession = initNewsSession(wSession);

			if (pTracer.isTraceParametersOn()) {
				traceDoReq1Session(request, wX3Id, wNewSession, wSession);
			}

			wMethodPost = isMethod(request, "POST");
			// Throws CX3WebException for an unsupported method or content type; the catch block
			// below turns it into an error reply.
			wKindOfRequest = getKindOfRequest(wSession, request, wMethodPost);
			// A POST with zero content length throws a 400 here; GET requests use the raw query
			// string.
			wRequestInString = getRequestInString(request, wMethodPost,
					wX3Id);
			wRequestInString = checkRequest(wRequestInString);
			
			if (pTracer.isTraceParametersOn()) {
				traceDoReq2Content(wX3Id, request, wKindOfRequest,
						wRequestInString);
			}
			wCRequest = new CRequest(pTracer, wRequestNumber, wKindOfRequest,
					wRequestInString);
			wCRequest.setQueryString(request.getQueryString());
			
			// Couplage queryString <-> requête X3 : contient l'info 'wait'
			String waitTimeout = request.getParameter("wait");
	        if (waitTimeout!=null && !waitTimeout.isEmpty()) {
	        	wCRequest.setTimeoutRequestClient(CXStringUtils.strToInt(waitTimeout, 0));
	        	int timeout = wCRequest.getTimeoutRequestClient();
	        	if(timeout!=0)
	        		log("Request Timeout "+timeout);
	        }
			
	        // Runs only when NTLM is on and a user name attribute was found, and after
	        // checkRequest, so the marker it inserts is kept.
	        if (wNtlmOn && wUserName!=null) {
	        	changeUser(wCRequest,wUserName,wDomain,wHostName); 	// set du user, domaine et host pour le parzez.	
	        }
	        
			logActivityNewReq(wRequestNumber, wX3Id, wMethodPost, wCRequest);
			wConnectionContext = new CConnectionContext(pTracer, wCRequest);
			
			if(pTracer.isTraceDebugOn())
		        pTracer.trace(this, "x3.sid receive "+wX3Id);
		    
	        /**
	         * Récupération du server
	         * si un secondaire, la connection peut rester en erreur
	         */
			wRequestServer = retrieveRequestServer(wX3Id, wSession, request, wCRequest, wConnectionContext);
			whasReqSrv = true;

			if (pTracer.isTraceParametersOn()) {
				traceDoReq3BeforeExec(wX3Id, wConnectionContext, whasReqSrv,
						wCRequest);
			}

			// The timer covers execution only, not the later wait2 pause or sending the response.
			CTraceTimer wTraceTimer = new CTraceTimer();
			wTraceTimer.start();
		
			int wait = wCRequest.getTimeoutRequestClient();
			// A rejected request returns without writing any body, leaving the container's default
			// response.
			if(wait== -1){
				pTracer.trace("request rejected");
				return;
			}
			
			// **** Début traitement de la requête ****
			wCRequest = doRequestExec(request,response,wSession,wRequestServer,wCRequest);
			if (wCRequest==null) return;
			// **** fin execution requête ****
			
			wTraceTimer.stop();

			if (pTracer.isTraceParametersOn()) {
				traceDoReq4AfterExec(wRequestServer, wCRequest, wTraceTimer
						.getDuration(), wSessionId, wNewSession,
						wConnectionContext);
			}
			

			
			// Couplage queryString <-> requête X3 : contient l'info 'wait2'
			waitTimeout = request.getParameter("wait2");
	        if (waitTimeout!=null && !waitTimeout.isEmpty()) {
	        	wCRequest.setTimeoutRequestClient(CXStringUtils.strToInt(waitTimeout, 0));
	        	int timeout = wCRequest.getTimeoutRequestClient();
	        	if(timeout!=0)
	        		log("Request Timeout before send respÃ´nse  "+timeout);
	        	
	        	int wWait = CXStringUtils.strToInt(waitTimeout, -1);
	     		if (wWait != -1 ) {
	     			pTracer.trace("X3Client ask wait (before send response ) value=["+wWait+"]");
	     			Thread.sleep(wWait);      //on attend le temps demandé par le client
	     		}
	        }
			
			// The response is sent before any teardown, so the client still gets the result of the
			// request that closes the connection.
			sendServletResponse(response, wCRequest);
			logActivityAfterExec(wRequestNumber, wX3Id, wCRequest,wTraceTimer.getDuration());
			
			// The connection is closed when a connection request ended without a live EBIS link,
			// or when the request is a stop action or a successful end of application.
			if (wConnectionContext.isConnection()
					&& !wRequestServer.isEBISConnected()) {
				stopConnexion(wX3Id, wCRequest);
			}else if (wCRequest.isConnectStopAction() || wCRequest.isSrvFinApplSuccess()) {
				stopConnexion(wX3Id, wCRequest);
			}

		} catch (Throwable e) {
			// Both an HTML and a text context are built: the HTML one for the formatted log, the
			// text one for the activity log and the tracer. logUnhandledException skips
			// CX3WebException with code 400.
			String wReqContextHtml = buildContextForLogHtml(request, wSession,
					whasReqSrv, wNewSession, wKindOfRequest, wRequestInString,
					wConnectionContext);
			logUnhandledException(wSession, wReqContextHtml, e);

			// Written as "-" when the failure came before the connection context was created.
			String wConnectionNumber = (wConnectionContext != null) ? wConnectionContext
					.getStringConnectionNumber()
					: "-";
			String wReqContextText = buildContextForTraceText(request, wX3Id,
					wSession, whasReqSrv, wNewSession, wKindOfRequest,
					wRequestInString, wConnectionContext);
			logActivityError(wRequestNumber, wX3Id, wConnectionNumber,
					buildActivityErrorText(e, wReqContextText));

			// trace text
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("doRequest");
			wTB.append(wReqContextText);
			pTracer.trace(this, wTB, e);
			pTracer.pushTraceBuffer(wTB);

			
			// A CX3WebException shows its own message; any other error is reduced to its short
			// description.
			String wErrMessage = (e instanceof CX3WebException) ? e
					.getMessage() : CException.eMiniInString(e);

			// envoi Erreur 500
			if (CX3WebException.isExceptionSimu500(e)) {
				sendServletError(wX3Id, response, 500,
						wErrMessage, false);
			}

			// 20000 day before
			else if (CX3WebException.isException20000(e)) {
				sendServletError(wX3Id, response, ((CX3WebException) e)
						.getWhy(), wErrMessage, true);
				// Clean Session if present 
				try {
					// Cleanup failures are only printed, so they never change the error reply
					// already sent.
					stopConnexion(wX3Id, wCRequest);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			// 21000 exit
			else if (CX3WebException.isException21000(e)) {
				sendServletError(wX3Id, response, ((CX3WebException) e)
						.getWhy(), wErrMessage, false);
			}

			// provoque reception Alert Parzez
			else if (e instanceof CX3WebException) {
				// The failure may have happened before a CRequest existed, so a minimal one is
				// built with the session id in order to carry the error reply.
				if (wCRequest == null) {
					wCRequest = new CRequest(pTracer, wRequestNumber,
							wKindOfRequest);
					wCRequest.setX3hsid(wX3Id);
				}

				// wSession always holds a session here, because getSession(true) never returns
				// null, so the close-session prefix is always added.
				if (wSession != null) {
					wErrMessage = appendCloseMessage(wErrMessage);
				}

				wCRequest.setResult(CRequestServer.getReplyExceptionMessage(
						wCRequest, wErrMessage));

				sendServletResponse(response, wCRequest);

				// stopConnection picks one connection, the last one or all of them, depending on
				// what is known about the failed request.
				if (wX3Id != null) {
					stopConnection(wX3Id, wConnectionContext, wRequestServer);
				}
			}

			// autre exception
			else {
				sendServletError(wX3Id, response, 500,
						wErrMessage, false);
			}
		}
	}

	/**
	 * Execution de la request avec prise en compte des paramètres de trackers si nécessaire.
	 */
	protected CRequest doRequestExec(HttpServletRequest request, HttpServletResponse response,HttpSession session,final CRequestServer server,final CRequest crequest)
			throws Exception {
		// Gestion des requêtes asynchrones :
		String aSynchronizedRequest=extractParameter(request, "x3.async"); // nb de secondes à attendre
		// Install parameters: the sleep value is the default wait in milliseconds when x3.async is
		// 0 or 1, and the tracker timeout defaults to 180000 ms.
		String paramTiming=CWebAppSvc.getInstallParams().getProperty("all.web.asynchronized.sleep"); // en millisecondes
		String SparamTimeout=CWebAppSvc.getInstallParams().getProperty("all.web.asynchronized.tracker.timeout"); // en millisecondes
		long paramTimeout=CXStringUtils.strToLong(SparamTimeout, 180000L); // en millisecondes
		
		String action = extractParameter(request, "x3.act");
		String track = extractParameter(request, "x3.track");
		// Polling is detected from the first "_"-separated part of the action: "20_3" polls,
		// "21_3" does not.
		boolean polling = (action!=null && action.split("_")[0].equalsIgnoreCase("20"));
		String x3Id=extractParameter(request,"x3.hsid");

		// x3.async is in seconds, and -1 when absent or not a number. For example, x3.async=5
		// waits 5000 ms; 0 or 1 uses the configured sleep (10000 ms by default); an absent value
		// gives -1000 ms, which the paramTime>0 test treats as no wait.
		int syncTimeAsk = CXStringUtils.strToInt(aSynchronizedRequest, -1); // en secondes
		long paramTime=-1L;
		
		if (syncTimeAsk==0 || syncTimeAsk==1) {
			paramTime = CXStringUtils.strToLong(paramTiming, 10000L); // en millisecondes
		} else {
			paramTime = syncTimeAsk * 1000; // en millisecondes
			
		}
		
		// With x3.hsid "abc" and x3.track "7" the key is "abc_7"; missing values show up as the
		// text "null" in the key.
		String tracking=x3Id+"_"+track;
		// test si c'est une suite de queue après une requête asynchrone déjà lancée (sauf si un timer est fourni).
		CTrackerWeb tracker=_trackers.get(tracking);
		// A request runs inline only when no job is tracked under the key and x3.async is absent
		// or "0"; a value of "1" already goes through the tracker.
		if (tracker==null && (aSynchronizedRequest==null || aSynchronizedRequest.equals("0"))) {
			return server.execRequest(session, crequest);
		} else {
			// Requête sync ou poll ou tracker déjà existant
			if (tracker==null) { // nouveau travail à lancer.
				// A new job gets a tracker using the configured timeout, attached to the request
				// and registered before submission. The worker stores either the CRequest or the
				// exception and notifies under the tracker's monitor.
				tracker=new CTrackerWeb(paramTimeout);
				crequest.setTracker(tracker);
				_trackers.add(tracking, tracker);
				final CTrackerWeb ttracker=tracker;
				_threadPool.execute(new Runnable() {
					@Override
					public void run() {
						Object result;
						try {
							result = server.execRequest(session, crequest);
						} catch (Exception e) {
							result = e;
						}
						synchronized(ttracker) {
							ttracker.setResult(result);
							ttracker.notify();
						}
					}
				});
			}

			// Stamps this access time on the tracker before asking the table to drop unused
			// entries.
			tracker.setLastCall(System.currentTimeMillis());
			_trackers.removeUnused();

			boolean hasResult;
			// The hasResult check and the wait share one lock with the worker's setResult and
			// notify, so a result that arrives in between cannot be missed. Polling requests never
			// wait, and hasResult is re-read after the wait returns.
			synchronized(tracker) {
				if (!polling && paramTime>0 && !tracker.hasResult()) {
					tracker.wait(paramTime);
				}
				hasResult = tracker.hasResult();
			}
			// With no result yet, a polling request gets status 202 and runs on the server with
			// the tracker attached. Any other request gets a 202 accepted reply, and null tells
			// doRequest to stop.
			if (!hasResult) {
				if (polling) {
					crequest.setTracker(tracker);
					response.setStatus(202);
					return server.execRequest(session, crequest);
					
				} else {
					replyAccepted(response, tracking,tracker);
					return null;
				}
			} else {
				// retour le result avec le xml du résultat final
				Object result = tracker.getResult();
				// The entry is removed once the result is taken, so the next call with the same
				// key starts a new job. A stored exception is rethrown into doRequest's error
				// handling; any other object becomes error 1008.
				_trackers.remove(tracking);
				if (result instanceof CRequest) {
					return (CRequest)result;
				} else if (result instanceof Exception) {
					throw (Exception)result;
				} else {
					throw new CX3WebException(1008,"bad result in async request");
				}
			}
		}
	}

	/**
	 * Returns the literal "null" for a missing request. The text is XML-escaped only for the HTML
	 * separator, so the text log keeps the raw request.
	 */
	private String dumpRequestString(String aRequestInString, String aSeparator) 
	{
		String wStr = LIB_NULL;
		if (aRequestInString!=null) {
			wStr=aRequestInString;
			if (LINE_SEPARATOR_HTML.equals(aSeparator)){
				wStr = CXmlFacilities.stringToXmlValue(wStr);
			}
		}
		return wStr;
	}

	CDescrDomManager getDescrDomManager() {
		return pWinManager;

	}

	/**
	 * POST with text/xml gives 'X', POST with a form content type gives 'Q', and GET gives 'Q'.
	 * Anything else, for example POST with application/json or a PUT, throws a bad-syntax
	 * exception that includes a context dump.
	 */
	private char getKindOfRequest(HttpSession aSession,
			HttpServletRequest aRequest, boolean aPostMethod) throws Exception {

		if (aPostMethod) {
			if (isContentType(aRequest, "text/xml"))
				return 'X';
			
			if (isContentType(aRequest, "application/x-www-form-urlencoded"))
				return 'Q';
		} else {
			// GET HTTP
			if (isMethod(aRequest, "GET"))
				return 'Q';
		}
		
		StringBuilder wSB = new StringBuilder(512);
		wSB.append("ERROR: not a supported http request :");
		wSB.append(" not a POST + ");
		wSB.append("text/xml");
		wSB.append(',');
		wSB.append(" not a POST + ");
		wSB.append("application/x-www-form-urlencoded");
		wSB.append(',');
		wSB.append(" not a GET + QueryString");

		dumpContextInfosInSB(wSB, aSession, aRequest);
		throw new CX3WebException(CX3WebException.EXCEP_BAD_REQUEST_SYNTAX, wSB
				.toString());
	}

	private int getMaxInactiveInterval() {
		return pMaxInactiveInterval;
	}

	/**
	 * true builds the main connection's server and false a sub-connection's server; both share the
	 * tracer, window manager, world and current context class loader.
	 */
	protected CRequestServer getNewRequestServer(boolean MainOrSecondSession) {
		return new CRequestServer( pTracer
				, MainOrSecondSession
				, pWinManager
				, pX3World
				, getServletContextClass() );

	}
	
	
	/**
	 * Only a content length of exactly 0 is rejected, so an unknown length (-1) still reaches
	 * readPostContent. For a GET the raw query string is returned, which may be null.
	 */
	private String getRequestInString(HttpServletRequest aRequest,
			boolean aPostMethod, String aSessionId)
			throws CX3WebException {
		String body="";
		if (aPostMethod && aRequest.getContentLength() == 0) {

            //	A Post request with a zero length is received
			
			String wMess = pResources.getMessage("error.readpost.zero.length");
			throw new CX3WebException(HttpServletResponse.SC_BAD_REQUEST,wMess);
		}
		
		body=aPostMethod ? readPostContent(aSessionId, aRequest) : aRequest.getQueryString();
				
		return body;
	}
	
	/**
	 * The context class loader of the thread currently serving the request, handed to each new
	 * CRequestServer.
	 */
	protected ClassLoader getServletContextClass()
	{
				
		return Thread.currentThread().getContextClassLoader();
	}
	

	/**
	 * Any failure is only logged, so the servlet stays in service with the fields that were not
	 * yet set left null. The tracer must come first, since the cache client and window manager are
	 * built with it.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		try {
			pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();
			
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();

			String wLanguage = wInstallParams.getLanguage();
			String wDataRoot = wInstallParams.getDataRoot();
			String wProgramRoot = wInstallParams.getProgramRoot();

			CCacheCli wCacheCli = new CCacheCli(pTracer, wLanguage, wDataRoot,
					wProgramRoot);

			String wHost = wInstallParams.getProperty("cache.server.cacheserverhost");
			int wPort = wInstallParams.getIntProperty("cache.server.cacheserverport");
			String wVirtPath = wInstallParams.getProperty("cache.server.cachevirtualpath");

			wCacheCli.setCacheServer(2, wHost, wPort,
					wVirtPath);

			// The window-description kind defaults to "fens" and is logged before the manager is
			// built with it.
			String wKindOfDomDescr = wInstallParams.getProperty(
					"http.server.kindofwindescr", "fens");
			
			log(CStringFacilities.toStringDescr("KindOfWindowDescr",
					wKindOfDomDescr));

			pWinManager = new CDescrDomManager(pTracer, CX3WebLogSvc
					.getFormatedLog(), wCacheCli, wKindOfDomDescr);

			pX3World = CX3WorldSvc.getX3World();
			
			// The formatter-kind key is the native-server prefix for "crequestsvc" followed by
			// "formater.kind". Its value defaults to "C" and is logged both raw and as the
			// converted number.
			String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_NATIVESERVER,"crequestsvc");
			String wParamFormaterKindKey=wFullPrefixParam+"formater.kind";
			String wFormaterKind = wInstallParams.getProperty(wParamFormaterKindKey,"C");
			
			log("CFormaterFactory.kind=[%s]", new Object[] { wFormaterKind });
			log("CFormaterFactory.kind=[%d]", new Object[] { Integer.valueOf(CFormaterFactory.convertFormaterKind(wFormaterKind)) });
			pNtlmAllOn="on".equals(wInstallParams.getProperty("all.web.webserver.ntlm.all.on"));
			pNtlmActifOn="on".equals(wInstallParams.getProperty("all.web.webserver.ntlm.on"));
			log("SSO All on "+pNtlmAllOn);
			pTracer.trace("SSO All on "+pNtlmAllOn);
			
			log("SSO Actif on "+pNtlmActifOn);
			pTracer.trace("SSO Actif on "+pNtlmActifOn);
	
		

		} catch (Throwable e) {
			logErrOnInit(e);
		}
		log(CServletFacilities.buildLigneEnd(SVC_TITLE));
	}

	/**
	 * Reports whether the container created the session for this request.
	 */
	private boolean initNewsSession(HttpSession aSession) {
		return aSession.isNew();
	}
	
	
	/**
	 * Does nothing when the session id is unknown or the connection has no server or client.
	 * Otherwise it logs and disposes the client, leaving the connection entry in its set.
	 */
	protected void killConnection(String conn, String sessionid){
		
		CRequestConnections wConnections = getAdministrator()
		.getConnexionFromX3SessionId(sessionid);
			
		if(wConnections == null)
			return;
		
		CRequestServer server = wConnections.getRequestServer(conn);
		if (server != null && server.getEbisClient() != null) {
			
			server.getEbisClient().log("ask client kill");
			server.getEbisClient().dispose();
		}
		
		
	}

	/**
	 * Writes one semicolon-separated line only when the activity logger is open, for example
	 * "42;abc;3;RequestSvc;5;" with a trailing semicolon.
	 */
	void logActivityEndConnection(long aRequestNumber, String aSessionId,
			int aConnectionNumber, int aNbConnections) {

		if (CX3WebLogSvc.getActivityLogger().isOpened()) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(aRequestNumber);
			wSB.append(';');
			wSB.append(aSessionId);
			wSB.append(';');
			wSB.append(aConnectionNumber);
			wSB.append(';');
			wSB.append(getTitle());
			wSB.append(';');
			wSB.append(aNbConnections);
			wSB.append(';');

			CX3WebLogSvc.getActivityLogger().logRequestInfo(this, "EndCnx",
					wSB.toString());
		}

	}
	

	/**
	 * Same layout as the end-of-connection line, with the connection label inserted before the
	 * connection count.
	 */
	void logActivityStartConnection(long aRequestNumber, String aSessionId,
			int aConnectionNumber, String aConnectionLib, int aNbConnections) {

		if (CX3WebLogSvc.getActivityLogger().isOpened()) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(aRequestNumber);
			wSB.append(';');
			wSB.append(aSessionId);
			wSB.append(';');
			wSB.append(aConnectionNumber);
			wSB.append(';');
			wSB.append(getTitle());
			wSB.append(';');
			wSB.append(aConnectionLib);
			wSB.append(';');
			wSB.append(aNbConnections);
			wSB.append(';');

			CX3WebLogSvc.getActivityLogger().logRequestInfo(this, "NewCnx",
					wSB.toString());
		}

	}

	/**
	 * The '§' ends the header part of the formatted log line, before the context text.
	 */
	private void logInvalidatSsession(String aId, String aContextRequest) {
		StringBuilder wLogLine = new StringBuilder();
		wLogLine.append("INVALIDATE ONE JSESSION : ");
		wLogLine.append(aId);
		wLogLine.append('§');
		CX3WebLogSvc.getFormatedLog().logLine(this, wLogLine.toString(),
				aContextRequest);

	}

	private void logRemoveConnexion(String id, String aContextConnexion) {
		StringBuilder wLogLine = new StringBuilder();
		wLogLine.append("REMOVE ONE CONNECTION IN JSESSION : ");
		wLogLine.append(id);
		wLogLine.append('§');
		CX3WebLogSvc.getFormatedLog().logLine(this, wLogLine.toString(),
				aContextConnexion);
	}

	private void logRemoveConnexions(String aSession,
			String aContextConnexions) {
		StringBuilder wLogLine = new StringBuilder();
		wLogLine.append("REMOVE ALL CONNECTIONS IN JSESSION : ");
		wLogLine.append(aSession);
		wLogLine.append('§');
		CX3WebLogSvc.getFormatedLog().logLine(this, wLogLine.toString(),
				aContextConnexions);
	}

	/**
	 * A CX3WebException with code 400 counts as bad request data, not a fault, and is not logged.
	 * Other errors go to the formatted log (error line, stack with "<br/>" line breaks, context)
	 * and to the servlet log.
	 */
	private void logUnhandledException(HttpSession aSession,
			String aContextRequestText, Throwable e) {
		if(e instanceof  CX3WebException &&  ((CX3WebException)e).getWhy() == 400)
			return; // Exécution correcte - erreur de donnée de requête - 
		
		StringBuilder wLogLine = new StringBuilder();
		wLogLine.append("CATCH EXCEPTION IN JSESSION : ");
		wLogLine.append((aSession != null) ? aSession.getId() : "???");
		wLogLine.append('§');
		
		CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(),
				CException.eMiniInString(e));

		String wStack = CException.getStackInString(e);
		wStack = CXStringUtils.strReplaceAll(wStack, "\n", "<br/>");
		CX3WebLogSvc.getFormatedLog().logText(wStack);
		CX3WebLogSvc.getFormatedLog().logText(aContextRequestText);

		log(CServletFacilities.buildLigneBegin(getTitle()));
		log(aContextRequestText);
		log(CException.eInString(e));
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}
	
	/**
	 * Writes status 202 with an "x3tracker" header such as "abc_7 CTrackerWeb_12345" and a body
	 * made of an RP element holding an empty ENDR element, serialized as indented UTF-8 XML.
	 */
	private void replyAccepted(HttpServletResponse response,String tracking, CTrackerWeb tracker) throws Exception {
		response.setStatus(202); // code accepted
		response.setHeader("x3tracker", tracking+" CTrackerWeb_"+tracker.hashCode());
		response.setContentType("text/xml");
		CXDomUtils wDom = new CXDomUtils();
		Element rpNode = wDom.getDom().createElement("RP");
		Element endrNode = wDom.getDom().createElement("ENDR");
		rpNode.appendChild(endrNode);
		StringWriter string = new StringWriter();
        XMLSerializer serializer = new XMLSerializer(string, new OutputFormat("XML","UTF-8", true));
		serializer.asDOMSerializer();
        serializer.serialize(rpNode);
        response.getOutputStream().write(string.toString().getBytes()) ;
	}


	/**
	 * Without a connection set for the id, only a primary or workflow connection action may
	 * continue; it passes the lock check and creates the set, while any other action fails with
	 * 401. Primary and workflow actions then open a main connection, secondary actions a
	 * sub-connection, and all others look up the existing connection by number.
	 */
	private CRequestServer retrieveRequestServer(String aOldSessionId,
			HttpSession aSession, HttpServletRequest request, CRequest wCRequest, CConnectionContext aConnectionContext)
			throws CX3WebException {
		CRequestServer wRequestServer = null;

		CRequestConnections wConnections = getAdministrator()
				.getConnexionFromX3SessionId(aOldSessionId);
		
		if (wConnections == null) {
		    if(!(aConnectionContext.isConnectionPrimaryAction() || aConnectionContext.isConnectionWkfAction())) {
				String wMess = buildMessSessionMustExist(aSession, request,
						wCRequest);
				throw new CX3WebException(
						HttpServletResponse.SC_UNAUTHORIZED, wMess
								+ " can't retreive Session from x3.id ["
								+ aOldSessionId + "]");
			}
			// The lock check here covers only the creation of a new set; a primary connection
			// added to an existing set skips it.
			testIfServerIsUnlocked(wCRequest.getConnectionLang());
		    wConnections = startSession(aSession, request, aOldSessionId);
		}
		
		if (aConnectionContext.isConnectionPrimaryAction() || aConnectionContext.isConnectionWkfAction()) {
			// The client address is added as an action parameter before the server is initialized.
			wCRequest.addActionParam ( "remote.address", request.getRemoteAddr() );
			wRequestServer = startMainConnection(request, aSession, wConnections, wCRequest,
					aConnectionContext, aOldSessionId);
			
			wCRequest.setStringConnectionNumber(wRequestServer.getStringConnectionNumber());
			
			
		} else if (aConnectionContext.isConnectionSecondaryAction()) {
			testIfServerIsUnlocked(wCRequest.getConnectionLang());
			wCRequest.addActionParam ( "remote.address", request.getRemoteAddr() );
			wRequestServer = startSubConnection(request,aSession, aOldSessionId, wCRequest, aConnectionContext);
			wCRequest.setStringConnectionNumber(wRequestServer.getStringConnectionNumber());
		} else {
			wRequestServer = wConnections.getRequestServer(wCRequest
					.getStringConnectionNumber());
		}
		

		// Reached when the connection number doesn't match any server in the set. The 401 message
		// carries the context dump and the request's XML.
		if (wRequestServer == null) {
			StringBuilder wSB = new StringBuilder(512);
			wSB.append("ERROR in .doRequest() : Can't retreive CRequestServer");
			dumpContextInfosInSB(wSB, aSession, request);
			wSB.append("\nBUFFER:\n").append(wCRequest.getXmlFlow());
			throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED,
					wSB.toString());
		}
		return wRequestServer;
	}

	private void setMaxInactiveInterval(int aNbSeconds) {
		pMaxInactiveInterval = aNbSeconds;

	}

	/**
	 * The new server is added to the set, gets the client IP, and is initialized without a
	 * sub-request. The client type comes from impCli or impcli: "kilo" in any case, or no
	 * parameter, gives KILO; any other value gives JULIET.
	 */
	private CRequestServer startMainConnection(HttpServletRequest request,HttpSession aSession,
			CRequestConnections wRequestConnexions, CRequest aRequest, CConnectionContext aConnectionContext, String x3id)
			throws CX3WebException {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_START_MAIN_CONN);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CRequestServer wRequestServer = getNewRequestServer(true);
		wRequestServer.setpRequestSvc(this);
		CRequestConnection wConn = wRequestConnexions.addConnection(
				wRequestServer, aRequest);
		wConn.setClientIp(request.getRemoteAddr());
		
		String typeClient = request.getParameter("impCli");
		if (typeClient==null) typeClient= request.getParameter("impcli");
		IIxvodexClient.ETypeClient atypeClient=null;
		if (typeClient!=null) {
			if (typeClient.equalsIgnoreCase("kilo")) {
				atypeClient=IIxvodexClient.ETypeClient.KILO;
			} else {
				atypeClient=IIxvodexClient.ETypeClient.JULIET;
			}
		} else {
			atypeClient=IIxvodexClient.ETypeClient.KILO;
		}
		

		wRequestServer.init(aRequest, null, wRequestConnexions ,atypeClient);
		wRequestServer.setRequestConnections(wRequestConnexions);
		logActivityStartConnection(aRequest.getNumber(), x3id, aRequest.getConnectionNumber(), 
				aConnectionContext.getConnectionLib(), getAdministrator().getNbConnection());
		
		return wRequestServer;

	}

	/**
	 * Creates the connection set bound to the HTTP session, stores it under the "RequestServer"
	 * attribute, tags it with the x3 id and registers it with the administrator, so later lookups
	 * by that id find it.
	 */
	private CRequestConnections startSession(HttpSession aSession, HttpServletRequest aHttpServletRequest, String idx3) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_START_SESSION);
			wTB.appendDescr("S", new String[] { aSession.getId() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CRequestConnections wRequestConnections = new CRequestConnections(
				pTracer, aSession, aHttpServletRequest);
		aSession.setAttribute("RequestServer", wRequestConnections);
		wRequestConnections.setX3IdSession(idx3);
		getAdministrator().addConnections(wRequestConnections);
		return wRequestConnections;
	}

	/**
	 * The set is looked up again by x3 id, and retrieveRequestServer has already ensured it
	 * exists. The sub-connection is attached under the request's mother number, initialized with
	 * the primary connection's request, and linked to the primary server.
	 */
	private CRequestServer startSubConnection(HttpServletRequest request, HttpSession aSession, String x3id,
			CRequest aSubConnectionRequest, CConnectionContext aConnectionContext) throws CX3WebException {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_START_SUB_CONN);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CRequestConnections wRequestConnexions = getAdministrator()
				.getConnexionFromX3SessionId(x3id);
		CRequestServer wRequestServer = getNewRequestServer(false);
		wRequestServer.setpRequestSvc(this);
		CRequestConnection wPrimaryConnection = wRequestConnexions
				.addSubConnection(wRequestServer, aSubConnectionRequest.getStringMotherNumber(),
						aSubConnectionRequest);
		wPrimaryConnection.setClientIp(request.getRemoteAddr());
		
		wRequestServer.setRequestConnections(wRequestConnexions);
		CRequest wRequestOfPrimaryConnection = wPrimaryConnection
				.getRequestServer().getConnectionRequest();
		String typeClient = request.getParameter("impCli");
		if (typeClient==null) typeClient= request.getParameter("impcli");
		IIxvodexClient.ETypeClient atypeClient=null;
		if (typeClient!=null) {
			if (typeClient.equalsIgnoreCase("kilo")) {
				atypeClient=IIxvodexClient.ETypeClient.KILO;
			} else {
				atypeClient=IIxvodexClient.ETypeClient.JULIET;
			}
		} else {
			atypeClient=IIxvodexClient.ETypeClient.KILO;
		}

		wRequestServer.init(wRequestOfPrimaryConnection, aSubConnectionRequest, wRequestConnexions,atypeClient);
		wRequestServer.setPrimaryRequestServer(wPrimaryConnection
				.getRequestServer());

		logActivityStartConnection(aSubConnectionRequest.getNumber(), x3id,
				aSubConnectionRequest.getConnectionNumber(), aConnectionContext
						.getConnectionLib(), getAdministrator()
						.getNbConnection());

		return wRequestServer;
	}

	/**
	 * Logs the connections before release and again after, then removes the whole set from the
	 * administrator.
	 */
	private void stopAllConnections(String aSession,
			CRequestConnections aRequestConnexions) {
		logRemoveConnexions(aSession, buildContextConnexions(aRequestConnexions));
		aRequestConnexions.releaseAllConnections();
		logInvalidatSsession(aSession, buildContextConnexions(aRequestConnexions));
		stopSession(aRequestConnexions);
	}

	/**
	 * A null session id does nothing. With a known server only its own connection goes; without
	 * one, a connection request loses the last connection, and anything else loses all connections
	 * and the set.
	 */
	private void stopConnection(String aSession,
			CConnectionContext wConnectionContext, CRequestServer aRequestServer) {
		if (aSession != null) {
			CRequestConnections wRequestConnexions = getAdministrator()
					.getConnexionFromX3SessionId(aSession);
			if (wRequestConnexions != null) {
				if (aRequestServer!=null) {
					stopOneConnections(aSession,wRequestConnexions,aRequestServer.getStringConnectionNumber());
				} else if (wConnectionContext != null && wConnectionContext.isConnection()) {
						stopLastConnection(aSession, wRequestConnexions );
				} else {
					stopAllConnections(aSession, wRequestConnexions);
				}
			}
		}

	}

	/**
	 * Removes one connection and, if none remain, removes the set from the administrator.
	 */
	public void stopConnexion(CRequestConnections wRequestConnexions, String aConnexionNumber) throws Exception {
		
		wRequestConnexions.removeConnection(aConnexionNumber);
		
		if (wRequestConnexions.isEmpty()) {
			stopSession(wRequestConnexions);
		}
		
	}
	
	/**
	 * aRequest must be non-null. The end-of-connection activity line is written even when no set
	 * matches the id.
	 */
	private void stopConnexion(String aX3Id, CRequest aRequest) throws Exception {
		CRequestConnections wRequestConnexions = getAdministrator()
				.getConnexionFromX3SessionId(aX3Id);
		String aConnexionNumber = aRequest.getStringConnectionNumber();
		if (wRequestConnexions != null) {
			logRemoveConnexion(aX3Id, buildContextConnexion(wRequestConnexions
					.getConnection(aConnexionNumber)));
			wRequestConnexions.removeConnection(aConnexionNumber);
			if (wRequestConnexions.isEmpty()) {
				logInvalidatSsession(aX3Id, buildContextConnexions(wRequestConnexions));
				stopSession(wRequestConnexions);
			}
		}
		logActivityEndConnection(aRequest.getNumber(), aX3Id, aRequest
				.getConnectionNumber(), getAdministrator().getNbConnection());
	}

	private void stopLastConnection(String aSession, CRequestConnections aRequestConnexions) {
		logRemoveConnexion(aSession, buildContextOneConnexions(aRequestConnexions,aRequestConnexions.getStringLastConnectionNumber()));
		aRequestConnexions.releaseLastConnection();
	}

	private void stopOneConnections(String aSession,CRequestConnections aRequestConnexions, String aConnectionNumber) {
		logRemoveConnexion(aSession, buildContextOneConnexions(aRequestConnexions,aConnectionNumber));
		aRequestConnexions.releaseOneConnection(aConnectionNumber);
	}

	/**
	 * Removes the set from the administrator by its admin session id; the HTTP session itself is
	 * not invalidated here.
	 */
	private void stopSession(CRequestConnections aRequestConnexions) {
		HttpSession wSession = (HttpSession) aRequestConnexions.getHttpSession();

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_STOP_SESSION);
			wTB.appendDescr("S", new String[] { wSession.getId() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		getAdministrator().removeConnections(aRequestConnexions.getAdminSessionId());
	}

	/**
	 * While the administrator is locked, new sessions and sub-connections are refused with lock
	 * details in the requested language.
	 */
	private void testIfServerIsUnlocked(String aLang) throws CX3WebException {
		if (getAdministrator().isLocked()) {
			throw new CX3WebException(CX3WebException.EXCEP_SERVER_LOCKED,
					getAdministrator().getShowableLockInfos(aLang));
		}

	}
	
	

	/**
	 * Pulls the request id and connection number out of the request text so the base trace can
	 * show them.
	 */
	@Override
	void traceDoReq2Content(String aSessionId,
			HttpServletRequest aServletRequest, char aKindOfRequest,
			String aRequestInString) {
		String wRequestId = extractRequestId(aRequestInString);
		String wConnNum = extractConnNum(aRequestInString);
		super.traceDoReq2Content(aSessionId, wConnNum, wRequestId,
				aServletRequest, aKindOfRequest, aRequestInString);
	}

	/**
	 * Traced at level 5. Line breaks are added only in debug mode, and the raw request XML only
	 * when buffer tracing is on.
	 */
	private void traceDoReq3BeforeExec(String aSessionId,
			CConnectionContext aConnectionContext, boolean aHasReqServer,
			CRequest aCurrentRequest) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();

		wTB.appendMethodName("doReq_3_BeforeExec");

		wTB.appendDescr("S", new String[] { aSessionId, aCurrentRequest
				.getStringConnectionNumber() });
		
		wTB.appendDescr("Num", aCurrentRequest.getRequestId());

		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		wTB.appendDescr(LIB_HASREQSRV, aHasReqServer);

		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		aConnectionContext.addDescrInTB(wTB);

		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		aCurrentRequest.addDescrInTB(wTB);

		if (pTracer.isTraceBufferOn())
			wTB.append('\n').appendDescr(LIB_REQUEST,
					new String[] { aCurrentRequest.getXmlFlow() });

		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Connection details appear only for connection requests and the "New" flag only for new
	 * sessions; memory figures follow the result length.
	 */
	private void traceDoReq4AfterExec(CRequestServer aRequestServer,
			CRequest aCurrentRequest, double aDuration, String aSessionId,
			boolean aNewSession, CConnectionContext aConnectionContext) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();

		wTB.appendMethodName("doReq_4_AfterExec");

		wTB.appendDescr("S", new String[] { aSessionId, aCurrentRequest
				.getStringConnectionNumber() });
		wTB.appendDescr("Num", aCurrentRequest.getRequestId());

		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		wTB.appendDescr("Duration", new String[] { pDurationFormat.format(aDuration) });

		if (aConnectionContext.isConnection()) {
			if (pTracer.isTraceDebugOn())
				wTB.append('\n');
			wTB.appendDescr(aConnectionContext.getConnectionLib(), true);
			wTB.appendDescr("isConnected", aRequestServer.isEBISConnected());
		}

		if (aNewSession) {
			if (pTracer.isTraceDebugOn())
				wTB.append('\n');
			wTB.appendDescr("New", aNewSession);
		}

		if (pTracer.isTraceDebugOn())
			wTB.append('\n');
		wTB.appendDescr("Length", aCurrentRequest.getLengthOfResult());

		traceMemoryInTB(wTB);

		if (pTracer.isTraceBufferOn())
			wTB.append('\n').appendDescr("Result",
					new String[] { aCurrentRequest.getResult() });

		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Free, max and total heap in bytes as reported by Runtime, formatted with MEMORY_FORMAT.
	 */
	private CTraceBuffer traceMemoryInTB(CTraceBuffer aTB) {
		long wTotalMemory = Runtime.getRuntime().totalMemory();
		long wFreeMemory = Runtime.getRuntime().freeMemory();
		long wMaxMemory = Runtime.getRuntime().maxMemory();
		aTB.appendDescr("memory.free", new String[] { pMemoryFormat.format(wFreeMemory) });
		aTB.appendDescr("memory.max", new String[] { pMemoryFormat.format(wMaxMemory) });
		aTB.appendDescr("memory.total", new String[] { pMemoryFormat.format(wTotalMemory) });
		return aTB;
	}

}
