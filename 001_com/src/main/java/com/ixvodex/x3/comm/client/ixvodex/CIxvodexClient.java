package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;
import com.ixvodex.x3.comm.protocol.CConnClientNode;
import com.ixvodex.x3.comm.protocol.CConnectionNodeCounteurs;
import com.ixvodex.x3.comm.protocol.CNodeExtend;
import com.ixvodex.x3.comm.protocol.CNodeExtendProperties;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.CSegmentReplyBinByte;
import com.ixvodex.x3.comm.protocol.CSegmentReplyBinShort;
import com.ixvodex.x3.comm.protocol.CSegmentReplyProperties;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CActionSenderPool;
import com.ixvodex.x3.comm.util.CCommClientNode;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommRequestSeg;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;
import com.zenvonor.x3.comm.protocol.Automate;
import com.zenvonor.x3.comm.protocol.ConnClientNode;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;
import com.zenvonor.x3.comm.protocol.client.IConnClient;
import com.zenvonor.x3.comm.protocol.client.IConnClientNode;
import com.zenvonor.x3.comm.protocol.client.IConnection;
import com.zenvonor.x3.comm.protocol.client.IX3Connection;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Classe d'acces au server d'application.
 * Cette classe encapsule la classe de connection.
 * L'execution des actions avec le serveur se fait exclusivement par des appels
 * a des methodes de cet objet.
 */

@JmxGenerate
public class CIxvodexClient extends CCommClientNode implements
		IIxvodexClient,
		IDescriber, ITraceDescriber,
		IExceptionListner,
		ISegmentListner {

	// Variable globale pour pouvoir passer plus simplement un parametre specifique.
	public boolean FROM_SAME_THREAD = true;
	static final String LIB_XASA = "\nSpgmElmt:\n";

	public static final String TECHNO_VERSION = "technoVersion";
	public static final String TECHNO_PROTOCOL = "technoProtocol";
	static final String TECHNO_PREFIX = "techno";

	// Proprietes de la reponse renvoyee au serveur d'application
	public static final String ID_UIACTION = "UIAction";		// Type d'action a remonter
	public static final String ID_ID = "Id";					// Id de l'objet concerne
	public static final String ID_VERSION = "Version";			// Version courante du 'Noyau'
	public static final String ID_PROTOCOL = "Protocol";		// Version du protocol utilise par le 'Noyau'

	static final String COMPONENT_ID = "2";
	static final String LIB_WANTDECONNECT = " WANTDECONNECT";
	static final String LIB_DECONNECTED = " DECONNECTED";
	static final String LIB_CONNECT = " CONNECT";
	static final String LIB_IS_CONNECTED = "isServerConnected";
	protected static final String LIB_BEFORE = " BEFORE:";
	static final String LIB_ACTIONID = "ActionId";
	static final String LIB_ACTIONSILENT = "Silent";
	static final String LIB_HASRESU = "hasStringForResu";
	static final String LIB_NB_ARGS = "nbArgs";
	static final String LIB_NB_SETTINGS = "nbSettings";
	static final String LIB_NBPARAMS = "nbParam";
	static final String LIB_NOTCONNECTED = " NOTCONNECTED";
	static final String LIB_MESSAGE = "Mess";
	static final String LIB_EXCEPTION = "Exception";
	static final String LIB_DUMP = "dump";
	static final String LIB_CALLUI = " CALLUI:";
	static final String LIB_GETUI = "GetUI_Call";
	static final String LIB_FUNCTION_ID = "FunctionId";
	static final String LIB_FUNCTION_PARAM = "FunctionParam";
	protected static final String LIB_ISOK = "isOk";
	protected static final String LIB_REPLY = " REPLY:\n";
	protected static final String LIB_HAS_ACTIVREQ = "HasActiveRequest";
	protected static final String LIB_METHOD_LISTEN_S = "listenSegment";
	protected static final String LIB_METHOD_LISTEN_E = "listenException";
	protected static final String LIB_METHOD_LISTEN_ND_CLT = "listenNodeND_CLT";
	static final String LIB_METHOD_LISTEN_ND_GFD = "listenNodeND_GFD";
	static final String LIB_METHOD_LISTEN_ND_SLF = "listenNodeND_SLF";
	static final String LIB_METHOD_LISTEN_NDSYSTEM = "listenNodeNDSYSTEM";
	protected static final String LIB_METHOD_NEWACTIVREQ = "newActiveRequest";
	protected static final String LIB_METHOD_REMOVEACTIVREQ = "removeActiveRequest";
	static final String LIB_METHOD_BACD = "buildActionAckCallDatas";
	static final String LIB_METHOD_CONNECT = "connect";
	static final String LIB_METHOD_DECONNECT = "deconnect";
	static final String LIB_METHOD_EXEC_SET_SESSIONSETTINGS = "executeSessionSettings";
	static final String LIB_METHOD_EXEC_SET_ONESESSIONSETTING = "executeOneSessionSetting";
	static final String LIB_METHOD_EXEC_SET_TECHNOVERS = "execCallUiSetTechnovers";
	static final String LIB_METHOD_EXEC_SET_HANGUP = "executeCallUiSetHangHup";
	static final String LIB_METHOD_VERSTONUMBER = "versionToNumber";
	static final String LIB_METHOD_SENDACTION = "sendAction";
	static final String LIB_METHOD_SEND_ACTION_EXECTUNC = "sendActionEXEFNC";
	static final String LIB_PROTNUM="ProtocolNum";
	static final String LIB_IST="Ist";

	static final String LIB_LEVEL_LISTNER = "Client_Level";
	static final String LIB_LEVEL_NODE = "NodeLevel";
	static final String LIB_FORCE_TIMEWAITMINI = " Set timewait minimun !";
	static final String LIB_REMOTEVERS = "remoteVersion";
	static final String LIB_REMOTENUM = "remoteNumber";

	/****** FOR CALLUI *****/
	static final boolean CALLUI_ALWAYS = true;
	static final String CALLUI_UNKNOWN ="CallUi_action_unknown";
	static final String CALLUI_ACTION_SESSION_SETTINGS="SessionSettings";
	static final String CALLUI_ACTION_WINDFEATURES_SETTINGS="SetWindFeatures";
	public static final String CALLUI_ACTION_TECHNOVERS="SetTechnoVers";
	static final String CALLUI_ACTION_SETHANGUP="Sethangup";
	static final String CALLUI_ACTION_GETFILEALWAYS="GetFileAlways";
	static final String CALLUI_ACTION_GETFILE="GetFile";
	static final String CALLUI_ACTION_PUTFILEALWAYS="PutFileAlways";
	static final String CALLUI_ACTION_PUTFILE="PutFile";
	static final String CALLUI_ACTION_OPENFILE="OpenFile";

	/****** FOR ASKUI *****/
	public static final String ASKUI_ACTION_UNKNOWN = "AskUi_action_unknown";
	public static final String ASKUI_ACTION_EXEC = "AskExecShell";

	public static final String ASKUI_ACTION_GETFILE = "AskGetFile";
	public static final String ASKUI_PARAM_REMOTEPATH="UIRemotePathFile";
	public static final String ASKUI_PARAM_REMOTEFILENAME="UIRemoteFileName";
	public static final String ASKUI_PARAM_TEMPPATH="xTECHFILEID";
	public static final String ASKUI_PARAM_REMOTEOVERWRITE="UIRemoteOverWrite";

	public static final String ASKUI_ACTION_PUTFILE = "AskPutFile";
	public static final String ASKUI_ACTION_READFILE="AskReadTextFile";
	public static final String ASKUI_PARAM_LOCALTIMESTAMP="UILocalTimeStamp";
	public static final String ASKUI_PARAM_LOCALPATH="UILocalPath";
	public static final String ASKUI_PARAM_LOCALFILENAME="UILocalFileName";
	public static final String ASKUI_PARAM_LOCALFILEEXTS="UILocalFileExts";
	public static final String ASKUI_ACTION_SELFILE="AskSelFile";

	/*** Parameters for SessionSetting / WindFeaturesSetting ***/
	private static final String CHG_APP_NAME = "ADXMaskAppName";
	private static final String CHG_USER_CONTEXT = "ChangeUserContext";
	private static final String CHG_STYLE_FILE = "ADXStyleFile";
	private static final String ADXSUPVERS = "ADXSupVers";
	private static final String ADXNAMEDUSER = "ADXNamedUser";
	private static final String ADXNAMEDUSED = "ADXNamedUsed";
	public static final String ADXSUPVERS_MINI_FOR_CP1="15v.003";

	/*** Poids de session ***/
	public static final int SESSION_NATIVE_PRIMARY = 11;
	public static final String SESSION_NATIVE_PRIMARY_LIB = "NATIVE_PRIMARY,9";
	public static final int SESSION_NATIVE_SECONDARY = 12;
	public static final String SESSION_NATIVE_SECONDARY_LIB = "NATIVE_SECONDARY,10";
	public static final int SESSION_TERMINAL_PRIMARY = 31;
	public static final String SESSION_TERMINAL_PRIMARY_LIB = "TERMINAL_PRIMARY,13";
	public static final int SESSION_PACKCLIENT_PRIMARY = 41;
	public static final String SESSION_PACKCLIENT_PRIMARY_LIB = "PACKCLIENT_PRIMARY,17";
	public static final int SESSION_ADAPIPUBLIC = 21;
	public static final String SESSION_ADAPIPUBLIC_LIB = "ADAPIPUBLIC,12";

	public static final int SESSION_PACKCLIENT_ECLIPSE = 46;
	public static final String SESSION_PACKCLIENT_ECLIPSE_LIB = "PACKCLIENT_ECLIPSE,14";
	public static final int SESSION_PACKCLIENT_BRIDGE = 47;
	public static final String SESSION_PACKCLIENT_BRIDGE_LIB = "PACKCLIENT_BRIDGE,15";

	// TYPE D'UTILISATION
	static final String USAGE_CLI_IXVODEX = "CliIxvodex";

	private IConnection connection;

	CIxvodexContext pIxvodexContext = null;
	private int nbSessionPrimary = 1;
	private int nbSessionPrimaryCurrentUsed = 0;

	private IIxvodexRequest pConnectRequest = null;
	private CIxvodexResources pIxvodexResources;

	private String pADXMaskAppName = null;

	private ClassLoader pResourcesClassLoader = null;

	/*** Interrupt status **/
	protected boolean pIsHangUpState = false;

	/*** Time before hang up (default : unlimited) **/
	protected int pMaxTimeBeforeHangUp = -1;

	/*** Herited time before hang up **/
	int pMaxTimeBeforeAutomaticHangUp = -1;

	// Memorize listner between connections.
	private ISegmentListner pMemorizedSegmentListner = null;
	
	/*** Supervisor Version **/
	private String pSupervisorVerson = "";

	/*** time of last action, in ms. **/

	// Pour gerer les timeout.
	volatile long pTimeLastAction = System.currentTimeMillis();
	/**
	 * Volatile because it is written by the thread running the action and can be read by another
	 * thread calling mustHangUp or getLastTimeAction.
	 */
	volatile boolean pTimeLastActionOK = true;
	/** X3 Interrupt variable : 0=continue execution, 1=real interrupt */
	private byte pUserWantInterruptX3 = 0;

	public CIxvodexClient(ITracer aTracer, CIxvodexConfig aIxvodexConfig) {
		this(aTracer, aIxvodexConfig, ETypeClient.JULIET);
	}

	/**
	 * Creates a new client
	 * 
	 * 
	 * @param aTracer
	 *            tracer utilise.
	 * @param aIxvodexConfig
	 *            params de connection. Ce parametre ne servira qu'a
	 *            l'instanciation. Chaque connection doit avoir son objet de
	 *            configuration.
	 * @param aType
	 *            : Type de client - KILO ou JULIET
	 */

	public CIxvodexClient(ITracer aTracer, CIxvodexConfig aIxvodexConfig, ETypeClient aType) {

		super(aTracer, aIxvodexConfig, aType);

		// The config must be set before anything else reads it. Resources are built from its
		// session language before any connection exists, and the trace below reads them.
		setConfig(aIxvodexConfig);
		initIxvodexResources(aIxvodexConfig.getSessionLang());

		// Trace creation pour afficher parametres.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("ResourcesLang", new String[] { getIxvodexResources().getCurrentAdonxiLang() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Prefix a placer dans la ligne de commande pour la gestion de connection
	 * 
	 * @param aSessionWeight
	 *            poids de session
	 * @return un prefix compatible ADAPI
	 */

	public static String getContextPrefix(int aSessionWeight) {
		// prefixe pour la ligne de commande
		int wInternalSessionWeight = CSequenceIxvodex.sessionWeigthToInternalSessionWeigth(aSessionWeight);
		// The external session weight must be converted to its internal value before the prefix is
		// built.
		return CSequenceIxvodex.addContextPrefixInSB(new StringBuilder(32), wInternalSessionWeight).toString();
	}

	/**
	 * Conversion poids de session vers type de session
	 * 
	 * @param aWeight
	 *            poids de session
	 * @return description de la session.
	 */
	public static String sessionWeightToString(int aWeight) {

		switch (aWeight) {
		case CIxvodexClient.SESSION_NATIVE_PRIMARY:
			return CIxvodexClient.SESSION_NATIVE_PRIMARY_LIB;
		case CIxvodexClient.SESSION_NATIVE_SECONDARY:
			return CIxvodexClient.SESSION_NATIVE_SECONDARY_LIB;

		case CIxvodexClient.SESSION_ADAPIPUBLIC:
			return CIxvodexClient.SESSION_ADAPIPUBLIC_LIB;

		case CIxvodexClient.SESSION_TERMINAL_PRIMARY:
			return CIxvodexClient.SESSION_TERMINAL_PRIMARY_LIB;

		case CIxvodexClient.SESSION_PACKCLIENT_PRIMARY:
			return CIxvodexClient.SESSION_PACKCLIENT_PRIMARY_LIB;
		default:
			// Weights without a case here, including 46 and 47, return this text.
			return "SessionWeigth=[" + aWeight + "] unknown.";
		}
	}

	/**
	 * Construit set de parametres necessaires au pre-chargement d'un programme
	 * distant
	 * 
	 * @param aIst
	 *            : chaine standard PP, PPS, AP, APS, A,@,@0,@1,@2
	 * @param aSpgmElmt
	 *            : structure XML donnee d'entree/sortie
	 * @return structure de donnees de type CIxvodexSpgmArgs decodees suivant la
	 *         version du protocole
	 * @throws Exception
	 *             : erreur decodage Xml ou protocole.
	 */

	public CIxvodexSpgmArgs buildAckCallDatas(String aIst, Element aSpgmElmt) throws Exception {

		int wProtocolNum = getRemoteProtocolNum();
		if (isTraceCallsOn()) {
			traceBuildAckCallDatas(aIst, aSpgmElmt, wProtocolNum);
		}
		// 1077 is the same action id used by sendActionCallRemote. The arguments are decoded for
		// the protocol number currently recorded for the server.
		CIxvodexSpgmArgs wSpgmArgs = new CIxvodexSpgmArgs(pTracer, getIxvodexResources(), aIst, aSpgmElmt,
				wProtocolNum, 1077);

		return wSpgmArgs;
	}

    /**
	 * Construit set de parametres renvoyes par le serveur
	 * 
	 * @param aAdxId
	 *            : identifiant du resultat
	 * @param aExeciElemnt
	 *            : XML de retours
	 * @return Tableau d'objets Java
	 */

	public ArrayList<Object> buildActionAckResiDatas(String aAdxId, Element aExeciElemnt) throws Exception {

		CIxvodexExecIstResult wExecIstResult = new CIxvodexExecIstResult(pTracer, getIxvodexResources(), aAdxId,
				aExeciElemnt, getRemoteProtocolNum(), 1081);

		return wExecIstResult.getAckResiDatas();
	}

 	private String buildContext(int aInternalSessionWeight) {

		StringBuilder wSB = new StringBuilder(128);
		// The context is the session prefix followed by the configured context parameters.
		CSequenceIxvodex.addContextPrefixInSB(wSB, aInternalSessionWeight);
		wSB.append(((CIxvodexConfig) getCommConfig()).buildaAdxCtxParams());
		return wSB.toString();

	}

	/**
	 * Tool function ; build error message together with X3 server configuration.
	 * 
	 * @param aIxvodexContext
	 * @param e
	 * @return
	 */
	private String buildMessCantConnect(CIxvodexContext aIxvodexContext, CCommException e) {
		return buildMessCantConnect(aIxvodexContext, e.getLocalizedMessage());
	}

	private String buildMessCantConnect(CIxvodexContext aIxvodexContext, String aComplement) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(getIxvodexResources().getMessage("error.cant.connect",
				new Object[] { aIxvodexContext.getIxvodexAppliId() }));
		// The supervisor-version hint is added only when a version is known and fails the CP1
		// check. An unknown version adds nothing.
		if (hasSupervisorVerson() && !isSupVersCompliant(aIxvodexContext)) {
			wSB.append(' ');
			wSB.append(getIxvodexResources().getMessage("error.supervisor.version",
					new Object[] { getSupervisorVerson(), sessionWeightToString(aIxvodexContext.getX3SessionWeight()) }));
		}
		// The complement is appended after a space only when it is non-empty.
		if (aComplement != null && aComplement.length() > 0) {
			wSB.append(' ');
			wSB.append(aComplement);
		}
		return wSB.toString();
	}

	boolean isSupVersCompliant(CIxvodexContext aIxvodexContext) {
		// For CP1 sessions, version require (15v.003)
		if (aIxvodexContext.isSessionWeightCP1()) {
			if (!hasSupervisorVerson()) {
				return false;
			} else {
				// Plain String.compareTo, character by character. The session is compliant when
				// the minimum sorts at or before the reported version. Worked example: "15v.003"
				// against "15v.003" gives 0 and against "15v.010" gives a negative value, so both
				// pass.
				return ADXSUPVERS_MINI_FOR_CP1.compareTo(getSupervisorVerson()) < 1;
			}
		} else {
			return true;
		}
	}

	/**
	 * Indique si l'on ne doit pas envoyer cette action au serveur d'application
	 * suivant l'etat interne de la classe. (Utilise dans sendAction).
	 * 
	 * @param aRequestId
	 *            : identifiant de l'action
	 * @return true si l'action ne doit pas etre envoyee.
	 */

	public boolean cantSendActionSrvSuivant(int aRequestId) {
		// True only in hang-up state and only for request 1025. sendAction uses this to drop that
		// single action.
		return pIsHangUpState && (aRequestId == 1025);
	}

	protected void changeIxvodexFolderSource(String aIxvodexFolderSource) {

		setADXMaskAppName(aIxvodexFolderSource);
		if (hasActiveRequest()) {
			CIxvodexReply wIxvodexReply = getActiveRequest().getIxvodexReply();
			wIxvodexReply.setChangedIxvodexFolderSource(aIxvodexFolderSource);
		}
	}

	protected void changeStylesContext(String aFileName) {
		if (hasActiveRequest()) {
			CIxvodexReply wIxvodexReply = getActiveRequest().getIxvodexReply();
			wIxvodexReply.setChangedStylesFileName(aFileName);
		}
	}

	protected void changeUserContext(String aAguments) {
		CIxvodexReply wIxvodexReply = null;
		boolean wHasChangedIxvodexUserId = false, wHasChangedIxvodexLang = false, wHasChangedIxvodexProfileId = false,
				wHasChangedIxvodexDate = false;
		if (hasActiveRequest()) {
			wIxvodexReply = getActiveRequest().getIxvodexReply();
		}
		// Positional fields: user;language;profile;date. Missing trailing fields leave those
		// values unchanged. StringTokenizer skips empty tokens, so "USR;;ADMIN" yields USR and
		// ADMIN, and ADMIN is applied as the language.
		StringTokenizer wST = new StringTokenizer(aAguments, ";");
		if (wST.hasMoreTokens()) {
			String wArg = wST.nextToken();
			// A change is copied into the reply only when the context reports an actual change and
			// a connect request is active.
			if (getIxvodexContext().changeX3UserId(wArg)) {
				wHasChangedIxvodexUserId = true;
				if (wIxvodexReply != null) {
					wIxvodexReply.setChangedIxvodexUserId(wArg);
				}
			}
			if (wST.hasMoreTokens()) {
				wArg = wST.nextToken();
				if (getIxvodexContext().changeX3Language(wArg)) {
					wHasChangedIxvodexLang = true;
					if (wIxvodexReply != null) {
						wIxvodexReply.setChangedIxvodexLang(wArg);
					}
				}
				if (wST.hasMoreTokens()) {
					wArg = wST.nextToken();
					if (getIxvodexContext().changeX3Profil(wArg)) {
						wHasChangedIxvodexProfileId = true;
						if (wIxvodexReply != null) {
							wIxvodexReply.setChangedIxvodexProfileId(wArg);
						}
					}
					if (wST.hasMoreTokens()) {
						wArg = wST.nextToken();
						if (getIxvodexContext().changeX3Date(wArg)) {
							wHasChangedIxvodexDate = true;
							if (wIxvodexReply != null) {
								wIxvodexReply.setChangedIxvodexDate(wArg);
							}
						}
					}
				}
			}
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("changeUserContext");
			wTB.appendDescr("ChangedIxvodexUserId", wHasChangedIxvodexUserId);
			wTB.appendDescr("ChangedIxvodexLang", wHasChangedIxvodexLang);
			wTB.appendDescr("ChangedIxvodexProfileId", wHasChangedIxvodexProfileId);
			wTB.appendDescr("ChangedIxvodexDate", wHasChangedIxvodexDate);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Ferme le client et retire ses ecouteurs de la connection.
	 */
	@Override
	protected void closeClient(boolean aFromSameThread, CCommException aCloseException) {
		memoCloseException(aCloseException);

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("closeClient");
			wTB.appendDescr("FromSameThread", aFromSameThread);
			wTB.appendDescr("ClientConnNode not null", hasConnClient());
			wTB.appendDescr("ClientConnNode is opened", hasConnClient() ? getConnClient().hasSocket() : false);
			wTB.appendDescr("hasCloseException", hasCloseException());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// State is reset before the connection teardown, so isServerConnected is already false for
		// anything triggered by the teardown.
		setServerNotConnected();
		pIxvodexContext = null;
		if (hasConnClient()) {

			IConnClient wConnClient = getConnClient();

			// A failure to drop the sender pool entry does not stop the rest of the teardown.
			try {
				CActionSenderPool.removeSenderForClient(this);
			} catch (CCommException e) {
				aCloseException = e;
			}

			wConnClient.removeSegmentListner(this);
			wConnClient.removeExceptionListner(this);

			// end() is called only on an open socket. The connection client reference is cleared
			// either way.
			if (wConnClient.hasSocket()) {
				wConnClient.end(aFromSameThread);
			}

			setConnClient(null);
		}
	}

	private void closeClientFromOtherThread() {
		// FROM_SAME_THREAD is a public mutable field, true unless changed. Negating it marks this
		// close as coming from another thread.
		closeClient(!FROM_SAME_THREAD, null);
	}

	/**
	 * Initialise une connection avec le serveur.<br/>
	 * 
	 * @param aIxvodexContext
	 *            parametres d'appels a ajouter.
	 * @param aIxvodexReply
	 *            objet de sortie; contient un statut et un message de fin.
	 *            Remarque : doit etre transmis en cas de erreur.
	 * 
	 * @throws CCommException
	 *             : if server adresse 'remotehost' not found.
	 * 
	 */

	public CIxvodexReply connect(CIxvodexContext aIxvodexContext, CIxvodexReply aIxvodexReply) throws CCommException {

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CONNECT);
			wTB.appendDescr("OrderId", aIxvodexReply.getOrderId());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		try {
			// The request is kept in pConnectRequest so that session settings received during the
			// handshake are written into this reply. The finally block clears it even when connect
			// throws.
			pConnectRequest = new CIxvodexRequest(this, aIxvodexReply);
			return connect(aIxvodexContext, pConnectRequest);
		} finally {
			pConnectRequest = null;
		}

	}

	/**
	 * Renvoi la resolution de la connection au serveur.
	 * 
	 * @param aIxvodexContext
	 *            : parametres de connection
	 * @param aIxvodexRequest
	 *            : requete de connection (messages, statut, etc).
	 * @throws CCommException
	 *             : pb de transport reseau (au sens large)
	 */
	public CIxvodexReply connect(CIxvodexContext aIxvodexContext, IIxvodexRequest aIxvodexRequest) throws CCommException {

		pIxvodexContext = aIxvodexContext;
		CIxvodexReply wReply = aIxvodexRequest.getIxvodexReply();

		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CONNECT);
			wTB.appendDescr("OrderId", wReply.getOrderId());
			wTB.appendDescr("Host", new String[] { pIxvodexContext.getX3ServerCnxHostname() });
			wTB.appendDescr("Port", pIxvodexContext.getX3ServerPort());
			wTB.appendDescr("SessionWeight", aIxvodexContext.getX3SessionWeight());
			wTB.appendDescr("Lang", new String[] { aIxvodexContext.getX3Language() });
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		razCloseException();

		try {
			((CIxvodexConfig) pCommConfig).setConnectParams(pIxvodexContext);
			// A null client type takes the node path below, like JULIET. Only other types use the
			// Automate. That path requires aIxvodexRequest to be a CCommRequestSeg, or the cast
			// throws ClassCastException.
			if (getTypeClient() != null && getTypeClient() != ETypeClient.JULIET) 		
			{
				// Adding LOGIN segment and IXVODEX Connection segments to queue
				setCurrentRequest((CCommRequestSeg) aIxvodexRequest);
				this.automate = new Automate(this);
				connection = new ConnClientNode(pIxvodexContext.getX3ServerCnxHostname(), pIxvodexContext
						.getX3ServerPort(), this.automate, pTracer);

				this.automate.setConnection(connection);
				setRemoteProtocolNum(((CIxvodexConfig) pCommConfig).getConfigProtocolNum());

			    // The launch segment is queued before the connect segment. The server expects to
			    // be launched before it receives the connection data.
			    CSegment segmentStart = getSegmentLaunchServer();

				automate.askWriteSegment(segmentStart);
				segmentStart = getSegmentConnectIxvodex();
				automate.askWriteSegment(segmentStart);

				if (connection instanceof IX3Connection)
				{
					((IX3Connection) connection).connect();
					
					// On attend le retour
					waitForReply();
					
					if (hasConnClient()) {
						setServerConnected(wReply.isOk() && !wReply.hasMessagesStop());
					} else {
						pTracer.trace(this, "status code=" + wReply.getStatus());
						String wMessage = buildMessCantConnect(aIxvodexContext, wReply.getMessage());
						wReply.setStatusNOTOK(59, wMessage);
					}
				}
			}
			else
			{
				setConnClient(new CConnClientNode(pTracer, pCommConfig, pIxvodexContext.getX3ServerCnxHostname(), pIxvodexContext.getX3ServerPort(), pCommConfig.getBoolParam("counter.node.on"), CIxvodexClient.USAGE_CLI_IXVODEX));

				setRemoteProtocolNum(((CIxvodexConfig) pCommConfig).getConfigProtocolNum());

				// On verifie qu'on soit censee tracer les traffic X3.
				boolean wMustTrace = pTracer.traceModuleFilter("node");
				getConnClient().setTraceThisConnection(wMustTrace);
				setTraceThisCommCli(wMustTrace);

				// On s'enregistre comme ecouteur. On se fait passer devant l'eventuel ecouteur.
				getConnClient().pushSegmentListner(this);
				// idem avec exception
				getConnClient().pushExceptionListner(this);

				// On s'enregistre aussi comme ecouteur pour le set de la reponse.
				// L'eventuel ecouteurs sera sollicite pour les autres segments.
				if (pMemorizedSegmentListner != null) {
					getConnClient().pushSegmentListner(pMemorizedSegmentListner);
				}

				getConnClient().pushSegmentListner(aIxvodexRequest);
				getConnClient().pushExceptionListner(aIxvodexRequest);

				getConnClient().open();

				CSequenceIxvodex wSeq = new CSequenceIxvodex(pTracer, this, getConnClient(), pCommConfig
						.getTimeOutSequence(), pCommConfig.getTimeOutReply());

				wReply = (CIxvodexReply) wSeq.runSequence((CIxvodexConfig) pCommConfig, aIxvodexContext, aIxvodexContext
						.getX3SessionWeight(), wReply);

				setServerPID(wSeq.getPID());

				// on libere le verrou de lecture.
				getConnClient().unlockSegmentReading();

				aIxvodexRequest.waitEndResponse(getConnClient());

				// The connection client can be dropped during the handshake, for example by an end
				// node or exception code 100. In that case the reply is forced to NOTOK 59 with
				// the full cannot-connect message.
				if (hasConnClient()) {
					getConnClient().removeSegmentListner(aIxvodexRequest);
					getConnClient().removeExceptionListner(aIxvodexRequest);
					setServerConnected(wReply.isOk() && !wReply.hasMessagesStop());
				} else {
					pTracer.trace(this, "status code=" + wReply.getStatus());

					String wMessage = buildMessCantConnect(aIxvodexContext, wReply.getMessage());
					wReply.setStatusNOTOK(59, wMessage);
				}

				if (pTracer.isTraceCallsOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_CONNECT);
					wTB.append(LIB_CONNECT);
					wTB.appendDescr(LIB_ISOK, wReply.isOk());
					wTB.appendDescr("hasConnClient", hasConnClient());
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			}

		} catch (CCommException e) {
			// The reply is marked NOTOK 59 and the connection is torn down before rethrowing.
			// Callers that catch the exception still find the status in the reply they passed in.
			String wMessage = buildMessCantConnect(aIxvodexContext, e);

			if (pTracer.isTraceCallsOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_CONNECT);
				wTB.append(LIB_NOTCONNECTED);
				wTB.appendDescr(LIB_MESSAGE, new String[] { wMessage });
				wTB.appendDescr(LIB_EXCEPTION, new String[] { CException.eMiniInString(e) });
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			wReply.setStatusNOTOK(59, wMessage);
			setServerNotConnected();
			if (hasConnClient()) {
				getConnClient().end();
				getConnClient().razSegmentListeners();
				getConnClient().razExceptionListeners();
				setConnClient(null);
			}
			throw e;
		}

		return wReply;
	}

	/**
	 * Tries to close the connection. (No close timeout)
	 * 
	 * @return
	 */

	public CIxvodexReply deconnect() {
		// 1075 is the deconnect action id.
		CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1075, 1);
		return deconnect(wIxvodexReply);
	}

	/**
	 * Envoi de deconnection
	 * 
	 * @param aIxvodexReply
	 *            : descripteur de la connection
	 * 
	 */
	public CIxvodexReply deconnect(CIxvodexReply aIxvodexReply) {
		try {
			IIxvodexRequest wIxvodexRequest = new CIxvodexRequest(this, aIxvodexReply);
			aIxvodexReply = deconnect(wIxvodexRequest);
		} catch (Throwable e) {
			// Any failure, Error included, is stored in the reply instead of being thrown.
			aIxvodexReply.setStatusNOTOK(e);
		}
		return aIxvodexReply;
	}

	/**
	 * Envoi de deconnection
	 * 
	 * @param aIxvodexRequest
	 *            : descripteur de la connection
	 * @throws CCommException
	 * 
	 */
	public CIxvodexReply deconnect(IIxvodexRequest aIxvodexRequest) throws CCommException {

		CIxvodexReply wIxvodexReply = aIxvodexRequest.getIxvodexReply();

		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_DECONNECT);
			wTB.append(LIB_WANTDECONNECT);
			wTB.appendDescr(LIB_IS_CONNECTED, isServerConnected());
			if (isServerConnected()) {
				wTB.append(LIB_FORCE_TIMEWAITMINI);
			}
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		try {
			try {
				// Envoi realisee que si la connexion existe encore
				if (isServerConnected()) {
					aIxvodexRequest.setTimeWaitMini();
					aIxvodexRequest.sendAction(false);
				}
				if (pTracer.isTraceCallsOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_DECONNECT);
					wTB.append(LIB_DECONNECTED);
					wTB.appendDescr(LIB_ISOK, wIxvodexReply.isOk());
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			} catch (CCommException e) {
				throw e;
			}
		} finally {
			// The client is closed in every case, after a failed send, after a successful one, or
			// when no send happened at all.
			closeClientFromOtherThread();
		}

		return wIxvodexReply;

	}

	/**
	 * Permet de positionner toutes les variables en interne. Le caller doit
	 * d'abord parser les differents termes.
	 * 
	 * @param aListOfProperties:
	 *            liste de proprietes.
	 * @return
	 * @throws CCommException
	 *             exceptions specifiques
	 */
	protected CIxvodexCallUiReply executeAllSessionSettings(ArrayList<CStructProperty> aListOfProperties)
			throws CCommException {

		// Starts at 1 because element 0 is the received action, not a setting. A list holding only
		// the action applies nothing and returns a reply carrying just UIAction.
		int wI = 1;
		// Recup du nombre de proprietes significatives (1er element vide).
		int wMax = aListOfProperties.size();

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXEC_SET_SESSIONSETTINGS);
			wTB.appendDescr(LIB_NB_SETTINGS, wMax - 1);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// On construit la reponse si necessaire 
		CIxvodexCallUiReply wCallUiReply = CIxvodexCallUiReply.newNoResponse(pTracer);
		wCallUiReply.addProperty(ID_UIACTION, CALLUI_ACTION_SESSION_SETTINGS);

		// On itere sur la liste des parametres fournis (le premier terme est l'action recue).
		for (; wI < wMax; wI++) {
			CStructProperty wProperty = aListOfProperties.get(wI);
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_EXEC_SET_ONESESSIONSETTING);
				wTB.appendDescr(wProperty.getId(), new String[] { wProperty.getStrValue() });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			executeOneSessionSetting(wProperty, wCallUiReply);
		}
		return wCallUiReply;
	}

	protected CIxvodexCallUiReply executeAllWindFeaturesSettings(ArrayList<CStructProperty> aListOfProperties)
			throws CCommException {
		return executeAllSessionSettings(aListOfProperties);
	}

	protected CIxvodexCallUiReply executeCallUi(String aActionId, ArrayList<CStructProperty> aListOfProperties)
			throws CCommException {

		// Aiguillage suivant l'action CallUi recue.
		if (aActionId.equals(CALLUI_ACTION_SESSION_SETTINGS)) {
			return executeAllSessionSettings(aListOfProperties);
		} else if (aActionId.equals(CALLUI_ACTION_WINDFEATURES_SETTINGS)) {
			return executeAllWindFeaturesSettings(aListOfProperties);
		} else if (aActionId.equals(CALLUI_ACTION_SETHANGUP)) {
			return executeCallUiSetHangHup(aListOfProperties);
		} else if (aActionId.equals(CALLUI_ACTION_TECHNOVERS)) {
			return executeCallUiSetTechnovers(aListOfProperties);
		} else if (aActionId.equals(CALLUI_ACTION_GETFILEALWAYS)) {
			return executeCallUiGetFile(CALLUI_ALWAYS, aListOfProperties);
		} else if (aActionId.equals(CALLUI_ACTION_GETFILE)) {
			return executeCallUiGetFile(!CALLUI_ALWAYS, aListOfProperties);
		} else if (aActionId.equals(CALLUI_ACTION_PUTFILEALWAYS)) {
			return executeCallUiPutFile(CALLUI_ALWAYS, aListOfProperties);
		} else if (aActionId.equals(CALLUI_ACTION_PUTFILE)) {
			return executeCallUiPutFile(!CALLUI_ALWAYS, aListOfProperties);
		} else if (aActionId.equals(CALLUI_ACTION_OPENFILE)) {
			return executeCallUiOpenFile(aListOfProperties);
		} else {
			// Unknown CallUi actions get the shared KO reply.
			return CIxvodexCallUiReply.KO;
		}
	}

	/*** Default implementation, meant to be overridden. * */
	CIxvodexCallUiReply executeCallUiGetFile(boolean aAlways, ArrayList<CStructProperty> aListOfProperties) {
		return CIxvodexCallUiReply.OK;
	}

	/*** Default implementation, meant to be overridden. * */

	protected CIxvodexCallUiReply executeCallUiOpenFile(ArrayList<CStructProperty> aListOfProperties)
			throws CCommException {
		return CIxvodexCallUiReply.OK;
	}

	/*** Default implementation, meant to be overridden. * */
	CIxvodexCallUiReply executeCallUiPutFile(boolean aAlways, ArrayList<CStructProperty> aListOfProperties) {
		return CIxvodexCallUiReply.OK;
	}

	CIxvodexCallUiReply executeCallUiSetHangHup(ArrayList<CStructProperty> aListOfProperties) {

		// valeur du HangUp automatique en premier terme
		CStructProperty wProperty = aListOfProperties.get(1);
		pMaxTimeBeforeHangUp = wProperty.getIntValue();

		// Any value below 1, including 0, is normalised to -1, which mustHangUp treats as no
		// limit.
		if (pMaxTimeBeforeHangUp < 1) {
			pMaxTimeBeforeHangUp = -1;
		}

		// Puis idem pour l'herite (programme en cours)
		wProperty = aListOfProperties.get(2);
		pMaxTimeBeforeAutomaticHangUp = wProperty.getIntValue();

		if (pMaxTimeBeforeAutomaticHangUp < 1) {
			pMaxTimeBeforeAutomaticHangUp = -1;
		}

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXEC_SET_HANGUP);
			wTB.appendDescr("MaxTimeBeforeHangUp", pMaxTimeBeforeHangUp);
			wTB.appendDescr("MaxTimeBeforeAutomaticHangUp", pMaxTimeBeforeAutomaticHangUp);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return CIxvodexCallUiReply.OK;
	}

	protected CIxvodexCallUiReply executeCallUiSetTechnovers(ArrayList<CStructProperty> aListOfProperties)
			throws CCommException {

		int wI = 1;
		// Recup du nombre de proprietes significatives (1er element vide).
		int wMax = aListOfProperties.size();
		traceSetTechnoVersNbProp(wMax - 1);

		boolean wProtocolSet = false;

		for (; wI < wMax; wI++) {
			CStructProperty wProperty = aListOfProperties.get(wI);
			// Server ids are prefixed with "techno". Worked example: "Protocol" becomes
			// "technoProtocol" and matches TECHNO_PROTOCOL without regard to case. Every property,
			// the protocol included, is then stored under the prefixed key.
			String wId = TECHNO_PREFIX + wProperty.getId();
			String wValue = wProperty.getStrValueNotNull();
			traceTechnoVersProperty(wId, wValue);

			if (TECHNO_PROTOCOL.equalsIgnoreCase(wId)) {
				try {
					setRemoteProtocolNumSrv(wValue);
					wProtocolSet = true;
				} catch (Exception e) {

					String wErrMess = getIxvodexResources().getMessage("cant.convert.verstonumber",
							new Object[] { (wValue != null ? wValue : "null") });
					// A protocol value that cannot be converted aborts the whole SetTechnoVers
					// handling with error 58. Properties after it are not stored.
					throw new CCommException(58, e, wErrMess);
				}
			}

			setOneSessionSetting(wId, wValue);
		}

		// Protocole par defaut si le serveur n'en a pas transmis.
		if (!wProtocolSet) {
			// Without a protocol from the server, the remote protocol falls back to 140007. That
			// is the number sent back in the Protocol property below.
			setRemoteProtocolNum(140007);
		}

		// Reply properties are UIAction, Id (always "2"), Version from the UI config, and Protocol
		// as a decimal string.
		CIxvodexCallUiReply wCallUiReply = CIxvodexCallUiReply.newNoResponse(pTracer);
		wCallUiReply.addProperty(ID_UIACTION, CALLUI_ACTION_TECHNOVERS);
		wCallUiReply.addProperty(ID_ID, COMPONENT_ID);
		wCallUiReply.addProperty(ID_VERSION, getIxvodexConfig().getUiParamTechnicalVersion());
		wCallUiReply.addProperty(ID_PROTOCOL, String.valueOf(getRemoteProtocolNum()));
		return wCallUiReply;
	}

	protected void executeOneSessionSetting(CStructProperty aStructProperty, CIxvodexCallUiReply areply)
			throws CCommException {

		// Traitement special des properties.
		if (aStructProperty.getId().equalsIgnoreCase(CHG_APP_NAME)) {
			changeIxvodexFolderSource(aStructProperty.getStrValue());
		} else if (aStructProperty.getId().equalsIgnoreCase(CHG_USER_CONTEXT)) {
			changeUserContext(aStructProperty.getStrValue());

		} else if (aStructProperty.getId().equalsIgnoreCase(CHG_STYLE_FILE)) {
			changeStylesContext(aStructProperty.getStrValue());

		} else if (aStructProperty.getId().equalsIgnoreCase(ADXSUPVERS)) {
			setSupervisorVerson(aStructProperty.getStrValueNotNull());
			setOneSessionSetting(aStructProperty.getId(), aStructProperty.getStrValueNotNull());

		} else if (aStructProperty.getId().equalsIgnoreCase(ADXNAMEDUSER)) {
			setNbSessionPrimaryr(aStructProperty.getIntValue());

		} else if (aStructProperty.getId().equalsIgnoreCase(ADXNAMEDUSED)) {
			setNbSessionPrimaryr(aStructProperty.getIntValue());

		}
		// Autres proprietes : stockees dans la reponse
		else {
			setOneSessionSetting(aStructProperty.getId(), aStructProperty.getStrValueNotNull());
		}
	}

	/**
	 * @return the activeRequest
	 */
	protected IIxvodexRequest getActiveRequest() {
		return pConnectRequest;
	}

	/**
	 * @return the pIxvodexConfig
	 */
	@Override
	public CIxvodexConfig getIxvodexConfig() {
		return (CIxvodexConfig) pCommConfig;
	}

	/**
	 * @return the pIxvodexContext
	 */
	@Override
	public CIxvodexContext getIxvodexContext() {
		return pIxvodexContext;
	}

	/**
	 * @return the pIxvodexResources
	 */
	@Override
	public CIxvodexResources getIxvodexResources() {
		return pIxvodexResources;
	}

	public String getADXMaskAppName() {
		return pADXMaskAppName;
	}

	@Override
	public String getClientInfos() {
		return pIxvodexResources.getLabel("client.infos");
	}
	
	/**
	 * Retourne la connection client node.
	 * 
	 * @return connection client node
	 */
	@Override
	protected IConnClient getConnClientNode() {
		return this.getConnClient();
	}
	
	// Gestion des compteurs
	/**
	 * @return the counteurs
	 */
	public CConnectionNodeCounteurs getCounters() {
		return ((IConnClientNode) getConnClientNode()).getCounters();
	}

	/**
	 * @return the derniere action (utilise pour les timout inactivite).
	 */
	public long getLastTimeAction() {

		return pTimeLastAction;
	}

	/**
	 * Max time before automatic hang up action
	 * 
	 * @return pMaxTimeBeforeAutomaticHangUp
	 */
	public int getMaxTimeBeforeAutomaticHangUp() {
		return pMaxTimeBeforeAutomaticHangUp;
	}

	/**
	 * 
	 * @return le nombre de session primaire definit par le serveur
	 *         d'application.
	 */
	public int getNbSessionPrimaryr() {
		return nbSessionPrimary;
	}

	public int getNbSessionPrimaryUsed() {
		return nbSessionPrimaryCurrentUsed;
	}
	
	/**
	 * Creates a new Sadfsq client manager.
	 * 
	 * Passer un listener permet de s'abonner aux evenements du sadfsq.
	 * 
	 * @param aListener evenementiel
	 * @return le manager ; null si server non connecte.
	 */
	public CIxvodexFileManager getNewIxvodexFileManager(ISadfsqActivityListner aListener) {
		// Returns null while disconnected, so callers must check for null.
		if (!isServerConnected())
			return null;
		return new CIxvodexFileManager(pTracer, getIxvodexResources(), getIxvodexConfig(), aListener);
	}

	public ClassLoader getResourcesClassLoader() {
		return pResourcesClassLoader;
	}

	/**
	 * Retourne le segment de connection ixvodex.
	 * 
	 * @return un segment.
	 * @throws CCommException
	 */
	private CSegment getSegmentConnectIxvodex() throws CCommException
	{
		byte[] byteBuffer = null;
		
		StringBuilder wSB = new StringBuilder(384);
		
		CIxvodexConfig config = (CIxvodexConfig) pCommConfig;
		
		// The server reads this frame line by line, so the order of the lines is the layout.
		// Adding, removing or reordering a line shifts every field after it. The two bare '\n'
		// lines and the literal '0' hold their positions.
		wSB.append(pIxvodexContext.getX3FolderCnx()).append('\n');
		wSB.append(getRemoteProtocolNumSrv()).append('\n');
		wSB.append(pIxvodexContext.getX3Language()).append('\n');
		wSB.append(pIxvodexContext.getX3UserId()).append('\n');
		wSB.append(pIxvodexContext.getX3Password()).append('\n');
		wSB.append(pIxvodexContext.getX3Date()).append('\n');
		// The session weight is converted to its internal value once. It is used twice: inside the
		// context prefix and again as its own line further down.
		int sessionWeigth = CSequenceIxvodex.sessionWeigthToInternalSessionWeigth(pIxvodexContext.getX3SessionWeight());
		wSB.append(buildContext(sessionWeigth)).append('\n');  

		wSB.append(pIxvodexContext.getX3ServerPort()).append('\n');
		wSB.append(pIxvodexContext.getOSUserId()).append('\n');
		wSB.append(pIxvodexContext.getOSPassword()).append('\n');
		wSB.append(sessionWeigth).append('\n');
		wSB.append('\n');
		wSB.append('\n');
		wSB.append(config.getRuntimeActiveHost()).append('\n');
		wSB.append(config.getRuntimeActivePort()).append('\n');
		wSB.append('0').append('\n');
		wSB.append(config.isRuntimeOn() ? '1' : '0').append('\n');

		// UTF8 dans le cas ou la requete contiendrait des caracteres accentues.
		try {
			// Encoded as UTF-8 so accented characters in names or passwords reach the server
			// intact. An encoding failure becomes CCommException 4.
			byteBuffer = (wSB.toString()).getBytes("UTF-8");
		} catch (Exception e) {
			throw new CCommException(4, e, "can't build IxvodexStartReq");
		}

		return new CSegmentBinary(pTracer, mustTraceThisCommCli(), byteBuffer);
	}

	/**
	 * Retourne la trame de lancement du serveur.
	 * 
	 * @return un segment.
	 * @throws CCommException 
	 */
	protected CSegment getSegmentLaunchServer() throws CCommException {
		// Builds the launch frame as [serverId][message
		// length][len][user][len][user][len][password]. The user bytes are sent twice, once in the
		// UNIXSRV slot and once in the USER slot. Every length field is a single byte written
		// through intToOneByte. The user name is encoded with the platform default charset, since
		// getBytes() is called without one.
		byte[] byteBuffer = null;

		// Identifiant du serveur : securise ou non.
		int serverId = pCommConfig.isSecureConnexion() ? 107 : 7;

		// Utilisateur systeme demarrant le process.
		byte[] wUSER = pIxvodexContext.getOSUserId().getBytes();
		byte[] wPASSWD = null;
		try {
			// A non-empty OS password is encrypted with CCrypton before encoding. An empty one
			// becomes a zero-length field. Any encryption failure is reported as error 59.
			wPASSWD = pIxvodexContext.getOSPassword().length() > 0 ? CCrypton.X3CryptPrefixedString(
					pIxvodexContext.getOSPassword()).getBytes() : new byte[0];
		} catch (Exception e) {
			throw new CCommException(59, "OS Password invalid " + e.getMessage());
		}

		// Calcul des longueurs que devra recevoir le serveur.
		// longueur du message
		int wLenMessage = 1 // serverId
						+ 1 + wUSER.length // UNIXSRV
						+ 1 + wUSER.length // USER
						+ 1 + wPASSWD.length; // PASSWD
		// longueur totale
		int wLenTotal = 2 + wLenMessage;

		byteBuffer = new byte[wLenTotal];
		int wPos = 0;

		// Entete : serverId et longueur du message
		wPos = CBytesFacilities.appendBytesInBuffer(byteBuffer, wPos, CBytesFacilities.intToOneByte(serverId));
		wPos = CBytesFacilities.appendBytesInBuffer(byteBuffer, wPos, CBytesFacilities.intToOneByte(wLenMessage));
		// Details du message :
		// UNIXSERVER
		wPos = CBytesFacilities.appendBytesInBuffer(byteBuffer, wPos, CBytesFacilities.intToOneByte(wUSER.length));
		wPos = CBytesFacilities.appendBytesInBuffer(byteBuffer, wPos, wUSER);
		// USER
		wPos = CBytesFacilities.appendBytesInBuffer(byteBuffer, wPos, CBytesFacilities.intToOneByte(wUSER.length));
		wPos = CBytesFacilities.appendBytesInBuffer(byteBuffer, wPos, wUSER);
		// PASSWD
		wPos = CBytesFacilities.appendBytesInBuffer(byteBuffer, wPos, CBytesFacilities.intToOneByte(wPASSWD.length));
		wPos = CBytesFacilities.appendBytesInBuffer(byteBuffer, wPos, wPASSWD);

		return new CSegmentBinary(pTracer, mustTraceThisCommCli(), byteBuffer);
	}

	String getSupervisorVerson() {
		return pSupervisorVerson;
	}

	/**
	 * Trouve le path maison de l'utilisateur : le parametre client.local.path
	 * suivi de '~' et du nom d'utilisateur de session.
	 * 
	 * @return current user home
	 */

	protected String getUserHomePath() {
		StringBuilder wSB = new StringBuilder(64);

		String homePath = pCommConfig.getParam("client.local.path");
		if ((homePath != null)) {
			// on ajoute le params complet
			wSB.append(homePath);

		}

		// Adds a separator only if the configured path is non-empty and does not already end with
		// one. Worked example: "/work" with session user "u1" gives "/work/~u1", and a missing
		// path gives "~u1". A null user name appends "null", as StringBuilder does.
		if ((wSB.length() > 0) && (wSB.charAt(wSB.length() - 1) != File.separatorChar)) {
			wSB.append(File.separatorChar);
		}

		// On ajoute le username.
		wSB.append('~');
		String wSessionUserName = pCommConfig.getParam("session.username");
		wSB.append(wSessionUserName);

		return wSB.toString();
	}

	/**
	 * Demande de connaitre l'etat d'une requete active. (Requetes avec
	 * reponses).
	 * 
	 * @return true si une requete active en cours.
	 */
	public boolean hasActiveRequest() {
		// pConnectRequest is set only during connect(CIxvodexContext, CIxvodexReply). Requests built
		// by newActiveRequest never land here, so this is true only while that connect call runs.
		return (pConnectRequest != null);
	}

	/**
	 * Si un folder ixvodex-folder source specifique a ete transmis dans les parms.
	 * @return il y a ADXMaskAppName. 
	 */
	public boolean hasADXMaskAppName(){
		return (pADXMaskAppName != null);
	}	

	/**
	 * Retourne vrai si un listener est dedie a l'ecoute des actions
	 * entrantes.
	 * 
	 * @return toujours false ici.
	 */
	public boolean hasListnerRequest() {
		return false;
	}

	public boolean hasResourcesClassLoader() {
		return (pResourcesClassLoader != null);
	}
	
	boolean hasSupervisorVerson() {
		// The default empty string counts as no version.
		return pSupervisorVerson != null && pSupervisorVerson.length() > 0 ;
	}

	/**
	 * Initialisation des resources en 'local' uniquement (avant connection).
	 * Passe en parametre la langue qu'il faut utiliser.
	 */

	void initIxvodexResources(String aLanguage) {
		pIxvodexResources = new CIxvodexResources(aLanguage);
	}    

	/**
	 * Indique si on est en statut asked hangUp par l'Ixvodex client.
	 * 
	 * @return the pIsHangUpState
	 */
	public boolean isAskHangUpState() {
		return pIsHangUpState;
	}

	protected boolean isGlobalCallUi(String aActionId) {
		return (CALLUI_ACTION_TECHNOVERS.equals(aActionId));
	}

	@Override
	public boolean isInteractiveSession() {
		return ((CIxvodexConfig) pCommConfig).isInteractiveSession();
	}

	public boolean isNamedUser() {
		// nbSessionPrimary starts at 1, so a client is not a named user until the server sends 0.
		return (nbSessionPrimary == 0);
	}

	/**
	 * On returne ok si pas encore indique KO; notamment rencontre de l'echec
	 * apres un delai.
	 * 
	 * @return the pTimeLastActionOK
	 */
	public boolean ispTimeLastActionOK() {
		return pTimeLastActionOK;
	}

	boolean isTraceCallsOn() {
		return pTracer.traceLevelFilter(1);
	}

	protected boolean listenCCommException(CCommException e) {
		// Only code 100 closes the client. This always returns true, so by the rule in the comment
		// below, later listeners are not informed of any CCommException.
		if (e.getWhy() == CCommException.WHY_ERR_REMOTE_SOCKET_CLOSE) {
			closeClient(FROM_SAME_THREAD, e);
		}
		// False -> autres listneurs informes-
		return true;
	}

	/**
	 * Indique si l'objec est capable d'ecouter et de traiter le parametre.
	 * 
	 * @param e
	 * @return true si l'objet est capable d'interpreter la demande.
	 */
	@Override
	public boolean listenException(Throwable e) {
		boolean wProcessed = false;
		if (e instanceof CCommException) {
			wProcessed = listenCCommException((CCommException) e);
		}
		return wProcessed;
	}

	/**
	 * Si CLT et reception de END_NODE -> cloture
	 */
	@Override
	public boolean listenNodeND_CLT(CSegmentNode aSegmentNode) throws CCommException {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_ND_CLT);
			wTB.append(aSegmentNode.getNodeIdInString());
			aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// An end node closes the client from the listener thread itself.
		closeClient(true, null);
		return true;
	}

	protected boolean listenNodeND_GFD(CSegmentNode aSegmentNode) throws CCommException {
		CNodeExtend wNodeExtend = ((CSegmentNodeExtended) aSegmentNode).getNodeExtend(0);
		// If the extend is not a property list, the reply still goes out, with key "???" and a
		// fixed error text as the value.
		String wUiParamKey = "???";
		String wUiValue = null;
		if (wNodeExtend instanceof CNodeExtendProperties) {
			wUiParamKey = ((CNodeExtendProperties) wNodeExtend).getValue(0);
			wUiValue = ((CIxvodexConfig) pCommConfig).getUiParamValue(wUiParamKey);
		} else {
			wUiValue = "Can't read Param Key in the extend.";
		}

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_ND_GFD);
			wTB.append(LIB_GETUI);
			wTB.appendDescr(wUiParamKey, new String[] { wUiValue });
			aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CSegmentReplyProperties wSegReplyProperties = new CSegmentReplyProperties(pTracer, true, wUiParamKey, wUiValue);
		try {
			// Any failure to write an automatic reply marks the server as not connected and is
			// raised as CCommException 4.
			writeSegment(wSegReplyProperties, false);
			aSegmentNode.setAutoReplied();
		} catch (Exception e) {
			setServerNotConnected();
			String wErrMess = getIxvodexResources().getMessage("cant.send.automatic.node.reply",
					new Object[] { "ND_GFD" });
			throw new CCommException(4, e, wErrMess);
		}
		return true;
	}

	/**
	 * On vient scruter l'interruption et envoyer la bonne valeur.
	 */
	protected boolean listenNodeND_INT(CSegmentNode aSegmentNode) throws CCommException {

		// Sends the current interrupt byte, 0 to continue or 1 to interrupt. It is not reset here,
		// so every ND_INT query gets the same value until setUserWantInterruptX3 changes it.
		CSegmentReplyBinByte wSegReplyBinByte = new CSegmentReplyBinByte(pTracer, true, pUserWantInterruptX3);
		try {
			writeSegment(wSegReplyBinByte, false);
			aSegmentNode.setAutoReplied();
		} catch (Exception e) {
			setServerNotConnected();
			String wErrMess = getIxvodexResources().getMessage("cant.send.automatic.node.reply",
					new Object[] { "ND_INT" });
			throw new CCommException(4, e, wErrMess);
		}
		return true;
	}

	protected boolean listenNodeND_SLF(CSegmentNode aSegmentNode) throws CCommException {
		String wActionId = CALLUI_UNKNOWN;
		CIxvodexCallUiReply wResponse = CIxvodexCallUiReply.KO;
		CNodeExtend wNodeExtend = ((CSegmentNodeExtended) aSegmentNode).getNodeExtend(0);
		if (wNodeExtend instanceof CNodeExtendProperties) {
			CNodeExtendProperties wExtendProperties = (CNodeExtendProperties) wNodeExtend;

			CStructProperty wProperty = wExtendProperties.getOneProperty(0);
			wActionId = wProperty.getStrValue();

			if (pTracer.traceLevelFilter(9)) {
				String wPath = getUserHomePath();
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_LISTEN_ND_SLF);
				wTB.append(LIB_CALLUI);
				wTB.appendDescr("Path", new String[] { wPath });
				wTB.appendDescr("Action", new String[] { wActionId });
				wExtendProperties.addDescrInTB(wTB);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// A CallUi action is run only if it is SetTechnoVers or if a connect request is
			// active. Anything else gets the KO reply. A reply segment is written in every case,
			// including an unreadable extend.
			if (isGlobalCallUi(wActionId) || hasActiveRequest()) {
				// Execution dans le thread de traitement de la requete.
				wResponse = executeCallUi(wActionId, wExtendProperties.getProperties());
			}
		}
		CSegmentReplyProperties wSegReplyProperties = wResponse.getSegmentReplyProperties(pTracer, wActionId);
		try {
			writeSegment(wSegReplyProperties, false);
			aSegmentNode.setAutoReplied();
		} catch (Exception e) {
			setServerNotConnected();
			String wErrMess = getIxvodexResources().getMessage("cant.send.automatic.node.reply",
					new Object[] { "ND_SLF" });
			throw new CCommException(4, e, wErrMess);
		}

		return true;
	}

	/**
	 * On ignore les demandes.
	 */
	protected boolean listenNodeNDACTOBJ(CSegmentNode aSegmentNode) throws CCommException {
		// Actions on objects are answered with byte 0 without being processed.
		CSegmentReplyBinByte wSegReplyBinByte = new CSegmentReplyBinByte(pTracer, true, (byte) 0);
		try {
			writeSegment(wSegReplyBinByte, false);
			aSegmentNode.setAutoReplied();
		} catch (Exception e) {
			setServerNotConnected();
			String wErrMess = getIxvodexResources().getMessage("cant.send.automatic.node.reply",
					new Object[] { "NDACTOBJ" });
			throw new CCommException(4, e, wErrMess);
		}
		return true;
	}

	protected boolean listenNodeNDSYSTEM(CSegmentNode aSegmentNode) throws CCommException {

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_NDSYSTEM);
			wTB.append(aSegmentNode.getNodeIdInString());
			aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		try {
			// The NDSYSTEM answer is two segments in this order: the byte 2, then the runtime
			// port. Both must be written before the node is marked auto-replied.
			CSegmentReplyBinByte wSegReplyBinByte = new CSegmentReplyBinByte(pTracer, true, (byte) 2);
			writeSegment(wSegReplyBinByte, false);

			// On recupere le port pour les events.
			short wPort = new Integer(getIxvodexConfig().getRuntimeActivePort()).shortValue();
			CSegmentReplyBinShort wSegReplyBinShort = new CSegmentReplyBinShort(pTracer, true, wPort);
			writeSegment(wSegReplyBinShort, false);
			aSegmentNode.setAutoReplied();

			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_LISTEN_NDSYSTEM);
				wTB.appendDescr("runtimePort", wPort);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

		} catch (Exception e) {
			setServerNotConnected();
			String wErrMess = getIxvodexResources().getMessage("cant.send.automatic.node.reply",
					new Object[] { "NDSYSTEM" });
			throw new CCommException(4, e, wErrMess);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.x3.comm.protocol.ISegmentListner#listenSegment(com.ixvodex.x3.comm.protocol.CSegment)
	 */
	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {

		// For KILO clients, every segment is first passed to the current request, whatever that
		// request returns. Node handling below then still runs.
		if (getCurrentRequest() != null && getTypeClient() == ETypeClient.KILO) {
			getCurrentRequest().listenSegment(aSegment);
		}

		// On regarde si ce n'est pas une trame de node par defaut
		boolean wIsSegmentNode = aSegment.isSegmentNode();
		// Non-node segments return false so that the other listeners on the connection get them.
		if (!wIsSegmentNode) {
			// Trame ordinaire.
			return false;
		}

		boolean wIsProcessed;
		CSegmentNode wSegmentNode = (CSegmentNode) aSegment;
		// Identifiants des nodes traites automatiquement.
		switch (wSegmentNode.getNodeId()) {
		case 922880:
			wIsProcessed = listenNodeND_CLT(wSegmentNode);
			break;
		// This node id is marked processed without writing any reply.
		case 1180160:
			wIsProcessed = true;
			break;
		case 1182464:
			wIsProcessed = listenNodeND_GFD(wSegmentNode);
			break;
		case 1115392:
			wIsProcessed = listenNodeND_INT(wSegmentNode);
			break;
		case 932864:
			wIsProcessed = listenNodeNDACTOBJ(wSegmentNode);
			break;
		case 1116672:
			wIsProcessed = listenNodeNDSYSTEM(wSegmentNode);
			break;
		case 1182720:
			wIsProcessed = listenNodeND_SLF(wSegmentNode);
			break;
		default:
			wIsProcessed = false;
		}

		return wIsProcessed;
	}

	/**
	 * La fonction regarde si l'actionReply est vieille ou pas.
	 * 
	 * @return true si l'action est vieille de pMaxTimeBeforeHangUp secondes
	 *         (active si positif, par defaut -1)
	 */
	public boolean mustHangUp() {
		// Elapsed milliseconds are divided by 1000 with integer division and must be strictly
		// greater than the limit. Worked example: with a limit of 60, 61500 ms gives 61 and
		// returns true, while 60900 ms gives 60 and returns false. A limit of -1 (the default)
		// never hangs up.
		return pTimeLastActionOK && (pMaxTimeBeforeHangUp > 0)
				&& ((System.currentTimeMillis() - pTimeLastAction) / 1000) > pMaxTimeBeforeHangUp;
	}

	/**
	 * Instancie une nouvelle requete a partir des parametres de sendAction.
	 * 
	 * @param aIxvodexReply
	 *            la reponse permettant la communication avec le client
	 * @param aParams
	 *            set de parametre produit par l'application appelante
	 * @return une nouvelle requete initialisee
	 * @throws CCommException
	 */
	protected IIxvodexRequest newActiveRequest(CIxvodexReply aIxvodexReply, ArrayList<Object> aParams)
			throws CCommException {
		IIxvodexRequest wRequest = new CIxvodexRequest(this, aIxvodexReply, aParams);
		if (pTracer.isTraceCallsOn()) {
			traceNewActiverequest(wRequest, aParams);
		}

		return wRequest;
	}

	/**
	 * Recupere l'ecouteur actuelement en place.
	 * 
	 * @return the pSegmentListner
	 */
	ISegmentListner popSegmentListner() {
		if (hasConnClient()) {
			return getConnClient().popSegmentListner();
		} else {
			return null;
		}
	}

	/**
	 * Ajoute un ecouteur sur la connection.
	 * 
	 * @param aSegmentListner
	 */
	@Deprecated
	void pushSegmentListner(ISegmentListner aSegmentListner) {
		if (hasConnClient()) {
			getConnClient().pushSegmentListner(aSegmentListner);
		}
	}

	protected void releaseRefs() {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("release");
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Failures while releasing are traced and not thrown. Any field not yet cleared when the
		// failure happens keeps its value.
		try {

			pIxvodexResources = null;
			pConnectRequest = null;
			pIxvodexContext = null;

			automate.releaseRefs();
			automate = null;

			setConnClient(null);

		} catch (Throwable e) {
			pTracer.trace(this, "release", e);
		}
	}

	protected CIxvodexReply removeActiveRequest(CIxvodexReply aIxvodexReply) {

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_REMOVEACTIVREQ);
			wTB.appendDescr(LIB_HAS_ACTIVREQ, false);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// This only traces. Requests are never stored, so there is nothing to remove.
		return aIxvodexReply;
	}

	/**
	 * Enleve l'ecouteur de segment
	 */
	public void removeSegmentListner(ISegmentListner aSegmentListner) {
		if (hasConnClient()) {
			getConnClient().removeSegmentListner(aSegmentListner);
		}
	}

	private CIxvodexReply runSendAction(CIxvodexReply aIxvodexReply, ArrayList<Object> aActionArgs, boolean aSilentAction) {
		if (pTracer.isTraceCallsOn()) {
			traceSendActionBefore(aIxvodexReply, aActionArgs, aSilentAction);
		}
		
		// On prepare le descripteur
		if (!isServerConnected()) {
			String wActionInfo = CDefAction.actionServerToString(aIxvodexReply.getActionId());
			String wErrMess = getIxvodexResources().getMessage("cant.send.server.closed",
					new Object[] { wActionInfo });
			aIxvodexReply.setStatusNOTOK(new CCommException(4, getCloseException(),
					wErrMess));
		} else {
			try {
				// sequence serveur
				IIxvodexRequest wRequest = newActiveRequest(aIxvodexReply, aActionArgs);
				
				wRequest.setSilentRequest(aSilentAction);
				
				if (pTracer.isTraceCallsOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_SENDACTION);
					wTB.append(wRequest.toStringDescr());
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}

				((IConnClientNode) getConnClientNode()).razCounters();
				CTraceTimer wTimer = new CTraceTimer();
				wTimer.start();
				wRequest.sendAction(true);
				wTimer.stop();
				aIxvodexReply.setDuration(wTimer.getDuration());
				// On peu etre DECONNECTE suite a l'envoi !!!!!
				if (isServerConnected()) {
					((IConnClientNode) getConnClientNode()).setCountersWaitDuration();
				}

				// Si demande de fermeture deconnection on ferme la connection.
				if (wRequest.isActionToQuit() && aIxvodexReply.hasEndNodeReceived()) {
					closeClientFromOtherThread();
					aIxvodexReply.setAskCloseSession(true);
				}

			} catch (Exception e) {
				pTracer.trace(this, LIB_METHOD_SENDACTION, e);
				aIxvodexReply.setStatusNOTOK(e);
			}

			aIxvodexReply = removeActiveRequest(aIxvodexReply);
		}

		if (pTracer.isTraceCallsOn()) {
			traceSendActionAfter(aIxvodexReply);
		}

		return aIxvodexReply;
	}

	/**
	 * Envoi une action au serveur d'application.
	 * 
	 * @param aActionArgs
	 *            : Description brute de l'action.
	 * @return : Contenu de la reponse
	 */
	public CIxvodexReply sendAction(ArrayList<Object> aActionArgs) {
		return sendAction((CIxvodexReply) null, aActionArgs);
	}

	/**
	 * Envoi une action au serveur d'application.
	 * 
	 * @param aIxvodexReply
	 *            : reponse a remplir, creee si null.
	 * @param aActionArgs
	 *            : Description brute de l'action.
	 * @return : Contenu de la reponse
	 */
	protected CIxvodexReply sendAction(CIxvodexReply aIxvodexReply, ArrayList<Object> aActionArgs) {

		// pTimeLastActionOK stays false while the action runs, so mustHangUp cannot fire for an
		// action still in flight. It is set back to true only after the send path returns.
		pTimeLastAction = System.currentTimeMillis();
		pTimeLastActionOK = false;

		Object wObj0 = aActionArgs.get(0);
		// When the first argument is not an Integer, nothing is sent and the call returns
		// immediately.
		if (!validFirstArg(wObj0, aIxvodexReply)) {
			return aIxvodexReply;
		}

		if (aIxvodexReply == null) {
			int wActionId = ((Integer) wObj0).intValue();
			aIxvodexReply = new CIxvodexReply(pTracer, wActionId, 1);
		}

		// In hang-up state, only action 1025 is swallowed. The flag is cleared at the same time,
		// so the next 1025 is sent normally. The reply is returned as created, without going to
		// the server.
		if (cantSendActionSrvSuivant(((Integer) wObj0).intValue())) {
			pIsHangUpState = false;

			if (pTracer.isTraceBufferOn()) {
				pTracer.trace(this, "Inactive session state - SRV_CHAMP_SUIVANT don't send to server");
			}
		} else {
			aIxvodexReply = runSendAction(aIxvodexReply, aActionArgs, false);
		}

		pTimeLastActionOK = true;

		return aIxvodexReply;
	}

	/**
	 * Envoi une action au serveur d'application.
	 * 
	 * @param aActionId
	 *            : Action a executer.
	 * @param aCurrentResu
	 *            : valeur courante.
	 * @return : Contenu de la reponse
	 */
	@Deprecated
	public CIxvodexReply sendAction(int aActionId, String aCurrentResu) {
		// Layout expected by sendAction: [action id, current result].
		ArrayList<Object> wParams = new ArrayList<Object>();
		wParams.add(new Integer(aActionId));
		wParams.add(aCurrentResu);
		return sendAction(wParams);
	}

	/**
	 * Envoi l'action de call remote au serveur d'application.
	 * 
	 * @param aAdxSpgmArgs
	 *            : parametres d'appel
	 * @return : reponse du serveur (brute)
	 */
	public CIxvodexReply sendActionCallRemote(ArrayList<Object> aAdxSpgmArgs) {
		CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1077, 1);
		return sendActionCallRemote(wIxvodexReply, aAdxSpgmArgs);
	}

	public CIxvodexReply sendActionCallRemote(CIxvodexReply aIxvodexReply, ArrayList<Object> aAdxSpgmArgs) {
		return sendActionCallRemote(aIxvodexReply, new Integer(1077), aAdxSpgmArgs);
	}

	private CIxvodexReply sendActionCallRemote(CIxvodexReply aIxvodexReply, Integer aActionId,
			ArrayList<Object> aAdxSpgmArgs) {
		// Both inserts go to index 0, so the caller's list becomes [actionId, null IST data,
		// original args...]. The list passed in is modified.
		aAdxSpgmArgs.add(0, CStructIstDatas.getIstDatasNull(pTracer));
		aAdxSpgmArgs.add(0, aActionId);
		// Call-remote actions are sent silent. They go straight to runSendAction, with no hang-up
		// check and no last-action timestamp update.
		return runSendAction(aIxvodexReply, aAdxSpgmArgs, true);
	}

	/**
	 * Envoie un appel distant avec les parametres IST.
	 * 
	 * @param aIxvodexReply
	 *            : pour obtenir le resultat sans recreer la reponse.
	 * @param aIst
	 *            : IST au sens X3 PP, PPS, AP, APS, A,@,@0,@1,@2
	 * @param aSpgmElmt
	 *            : structure XML donnee d'entree/sortie
	 * @return : reponse du serveur (brute).
	 */

	@Deprecated
	public CIxvodexReply sendActionCallRemote(CIxvodexReply aIxvodexReply, String aIst, Element aSpgmElmt) {
		try {
			return sendActionCallRemote(aIxvodexReply, buildAckCallDatas(aIst, aSpgmElmt));
		} catch (Exception e) {
			aIxvodexReply.setStatusNOTOK(e);
			return aIxvodexReply;
		}
	}

	public CIxvodexReply sendActionCallRemote(Element aSpgmElmt) {
		return sendActionCallRemote("A,@,@0", aSpgmElmt);
	}

	public CIxvodexReply sendActionCallRemote(String aIst, Element aSpgmElmt) {
		CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1077, 1);
		try {
			CIxvodexSpgmArgs wIxvodexSpgmArgs = buildAckCallDatas(aIst, aSpgmElmt);
			return sendActionCallRemote(wIxvodexReply, wIxvodexSpgmArgs.getActionId(), wIxvodexSpgmArgs);
		} catch (Exception e) {
			wIxvodexReply.setStatusNOTOK(e);
			return wIxvodexReply;
		}
	}

	/**
	 * Envoi une fonction (action du menu) au serveur.
	 * 
	 * @param aFunctionId
	 *            identifiant de la fonction
	 * @param aFunctionParam
	 *            variables pour piloter et recuperer des donnees.
	 * @return la reponse du serveur.
	 */
	public CIxvodexReply sendActionEXECFUNC(int aFunctionId, String aFunctionParam) throws CCommException {

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SEND_ACTION_EXECTUNC);
			wTB.appendDescr(LIB_FUNCTION_ID, aFunctionId);
			wTB.appendDescr(LIB_FUNCTION_PARAM, new String[] { aFunctionParam });
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1076, 1);

		// Action et IST par defaut.
		ArrayList<Object> wActionDescr = new ArrayList<Object>();

		wActionDescr.add(new Integer(1076));
		wActionDescr.add(CStructIstDatas.getIstDatasNull(pTracer));
		wActionDescr.add(CStructIst.getLevelZeroStructIst(pTracer));

		// EXECFUNC Datas Descr
		wActionDescr.add(new Short((short) aFunctionId));
		wActionDescr.add(aFunctionParam);

		return sendAction(wIxvodexReply, wActionDescr);
	}

	protected void setIxvodexContext(CIxvodexContext ixvodexContext) {
		this.pIxvodexContext = ixvodexContext;
	}

	/**
	 * @param aADXMaskAppName
	 */
	void setADXMaskAppName(String aADXMaskAppName) {
		pADXMaskAppName = aADXMaskAppName;
	}

	public void setConfig(CIxvodexConfig aCIxvodexConfig) {
		pCommConfig = aCIxvodexConfig;
	}

	/**
	 * Stocke la derniere action (utilise pour les timout inactivite).
	 */

	public void setLastTimeAction() {
		pTimeLastAction = System.currentTimeMillis();
	}

	public void setNbSessionPrimaryCurrentUsed(int nbSessionPrimary) {
		this.nbSessionPrimaryCurrentUsed = nbSessionPrimary;
	}

	/**
	 * 
	 * @param nbSessionPrimary
	 *            : le nombre de session primaire. A 0, c'est que
	 *            l'utilisateur s'exprime sur un logon nomme.
	 */
	public void setNbSessionPrimaryr(int nbSessionPrimary) {
		this.nbSessionPrimary = nbSessionPrimary;
	}

	protected void setOneSessionSetting(String aId, String aValue) {

		if (hasActiveRequest()) {
			CIxvodexReply wIxvodexReply = getActiveRequest().getIxvodexReply();
			wIxvodexReply.setOneSessionSetting(aId, aValue);
		}
	}

	/**
	 * @param pTimeLastActionOK
	 *            the pTimeLastActionOK to set
	 */
	public void setpTimeLastActionOK(boolean pTimeLastActionOK) {
		this.pTimeLastActionOK = pTimeLastActionOK;
	}

	public void setResourcesClassLoader(ClassLoader aResourcesClassLoader) {
		pResourcesClassLoader = aResourcesClassLoader;
	}

	/**
	 * Pose un ecouteur memorise entre chaque connection.
	 * 
	 * @param aSegmentListner
	 */
	@Deprecated
	public void setSegmentListner(ISegmentListner aSegmentListner) {
		pMemorizedSegmentListner = aSegmentListner;
		// The listener is kept for later connections and is also pushed onto the current
		// connection if there is one.
		if (hasConnClient()) {
			getConnClient().pushSegmentListner(aSegmentListner);
		}
	}
	
	void setServerConnected() {
		setServerConnected(true);
	}

	protected void setSupervisorVerson(String aSupervisorVerson) {
		pSupervisorVerson = aSupervisorVerson;
	}

	public void setUserWantInterruptX3() {
		setUserWantInterruptX3(true);
	}

	/**
	 * Indique le type d'interruption a envoyer au serveur suivant l'etat demande
	 * par l'utilisateur.
	 * 
	 * @param aUserWant
	 */
	void setUserWantInterruptX3(boolean aUserWant) {
		pUserWantInterruptX3 = aUserWant ? (byte) 1 : (byte) 0;
	}

	/**
	 * Trace des parametres de construction d'un appel distant.
	 * 
	 * @param aIst
	 * @param aSpgmElmt
	 * @param aProtocolNum
	 */
	private void traceBuildAckCallDatas(String aIst, Element aSpgmElmt, int aProtocolNum) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_BACD);
		wTB.appendDescr(LIB_IST, new String[] { aIst });
		wTB.appendDescr(LIB_PROTNUM, aProtocolNum);
		CXmlFormater wXmlFormater = new CXmlFormater();
		wTB.append(LIB_XASA).append(wXmlFormater.format(aSpgmElmt));
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	protected void traceNewActiverequest(IIxvodexRequest aRequest, ArrayList<Object> aParams) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_NEWACTIVREQ);
		wTB.appendDescr(LIB_NBPARAMS, aParams != null ? aParams.size() : -1);
		aRequest.addDescrInTB(wTB);
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceSendActionAfter(CIxvodexReply aIxvodexReply) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_SENDACTION);
		wTB.append(LIB_REPLY);
		aIxvodexReply.addDescrInTB(wTB);
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceSendActionBefore(CIxvodexReply aIxvodexReply, ArrayList<Object> aActionArgs, boolean aSilentAction) {

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SENDACTION);
			wTB.append(LIB_BEFORE);
			wTB.appendDescr(LIB_ACTIONID, new String[] { CDefAction.actionToString(aIxvodexReply.getActionId()) });
			wTB.appendDescr(LIB_ACTIONSILENT, aSilentAction);
			wTB.appendDescr(LIB_HASRESU, (aActionArgs.size() > 1) && (aActionArgs.get(1) != null)
					&& (aActionArgs.get(1) instanceof String));
			wTB.appendDescr(LIB_NB_ARGS, (aActionArgs.size() > 1) ? aActionArgs.size() - 2 : 0, aActionArgs.size());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceSetTechnoVersNbProp(int aSize) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXEC_SET_TECHNOVERS);
			wTB.appendDescr(LIB_NB_SETTINGS, aSize);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceTechnoVersProperty(String wId, String wValue) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXEC_SET_TECHNOVERS);
			wTB.appendDescr(wId, new String[] { wValue });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private boolean validFirstArg(Object wObj0, CIxvodexReply aIxvodexReply) {
		// The first argument must be the Integer action id. Anything else is rejected with error
		// 40.
		boolean wValid = (wObj0 instanceof Integer);
		
		if (!wValid) {
			String wMess = getIxvodexResources().getMessage("action.descr.wrong.noid");
			CCommException wCommException = new CCommException(40, wMess);
			if (aIxvodexReply == null) {
				aIxvodexReply = new CIxvodexReply(pTracer, -1, 1);
			}
			aIxvodexReply.setStatusNOTOK(wCommException);
		}
		return wValid;
	}

	@Override
	public String whichListnerAmI() {
		return CStringFacilities.getClasseName(getClass());
	}
	
}
