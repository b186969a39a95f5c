/*
 * Connects a UI session to a remote application server: the client extends CIxvodexClient and adds
 * its own trace channel, value formater, window stack, buttons, status bar and localized messages.
 * open() checks the context, rewrites its credentials, creates an active request, connects, and
 * then takes the reply back out of that request. Later calls such as sendX3Action and
 * openX3Function send actions through the base class. Incoming protocol segments go to the base
 * class first, and node segments it does not claim are routed by numeric id to handlers that
 * update buttons, the status bar or dynamic formats, or answer a picked-line query. The active
 * request and sequence are read and swapped under the instance lock, and end() must run close,
 * releaseRefs and closeTrace in that order.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi.client;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexCallUiReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapi;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiAskOpenFile;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiBlob;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButtons;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiClientConfig;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntityTyp;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiException;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiHangUpManager;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftListLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMenuBar;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiModifier;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiPickedLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiResources;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiSequence;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindow;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindows;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStatusBar;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariableBlob;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiHangUp;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiLeftListControler;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiModifiable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiModifier;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiSynchronousMessListner;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IDescrDomManager;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IWinAsker;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ILogicalErrorListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.formater.CFormaterFactory;
import com.ixvodex.x3.formater.IFormater;
import com.ixvodex.x3web.cache.CCacheContext;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.bundle.internal.resources.manager.CResourceManagerServiceImpl;
import com.zenvonor.x3.bundle.resources.manager.IServiceResourceManager;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;
import com.zenvonor.x3.comm.protocol.client.IConnClient;
import com.zenvonor.x3.comm.protocol.client.IConnClientNode;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Receives segments, exceptions and logical errors from the connection, and is registered with the
 * shared hang-up manager from construction until close().
 */
public class CAdapiClient extends CIxvodexClient implements IAdapiClient, ISegmentListner, IExceptionListner, ILogicalErrorListner, IWinAsker, IAdapiHangUp {

	/**
	 * The id is made once per instance by UUID.randomUUID() when the field is initialised; it is
	 * separate from the uuid field, which is only set from outside through setUuid.
	 */
	@Override
	public String getIdAdapi() {
		return idAdapi;
	}

	/**
	 * Builds one dynamic format from three successive NDCTSU nodes. The type is fixed when the
	 * holder is created, the sub type and complement are stored as later nodes arrive, and
	 * createInFormater then hands all three to the shared formater.
	 */
	class CDynFormat {
		String pComplement = null;
		IFormater pFormater;
		String pSubType = null;
		String pType;

		CDynFormat(String aType, IFormater aFormater) {
			pType = aType;
			pFormater = aFormater;
		}

		/**
		 * Any exception from the formater is traced and swallowed, so a rejected format is dropped
		 * while node processing goes on; the trace entry uses the name of the node handler that
		 * called it.
		 */
		void createInFormater() {
			try {
				pFormater.setNewDynamicFormat(pType, pSubType, pComplement);
			} catch (Exception e) {
				pTracer.trace(this, "listenNodeNDCTSU", e);
			}
		}

		/**
		 * A null sub type counts as not yet received, so a sub type node that carries null leaves
		 * the holder waiting for another sub type.
		 */
		boolean hasSubType() {
			return pSubType != null;
		}

		void setComplement(String aComplement) {
			pComplement = aComplement;
		}

		void setSubType(String aSubType) {
			pSubType = aSubType;
		}
	}

	/**
	 * Used only as a search probe during traverseSettable: it does not change the entity it is
	 * offered, it just remembers that entity so findModifiable can return it.
	 */
	class CModifiableFinder extends CAdapiModifier implements IAdapiModifier {
		static final String LIB_ENTITY = "Entity";
		static final String LIB_FOUND = "FoundEntity";
		static final String LIB_METHOD_SET_MODIFIABLE = "setAdapiModifiable";
		private IAdapiModifiable pFoundModifiable = null;

		CModifiableFinder(ITracer aTracer) {
			super(aTracer);
		}

		IAdapiModifiable getFoundModifiable() {
			return pFoundModifiable;
		}

		/**
		 * Stores whatever the traversal offers, null included, sets pDone, and returns done() so
		 * the traverser can tell whether to go on.
		 */
		@Override
		public boolean setAdapiModifiable(CStructIst aStructIst, IAdapiModifiable aModifiable) {
			pFoundModifiable = aModifiable;
			// At trace level 9, logs the searched ist and both ids of the entity found, with a
			// placeholder text when the traversal offered null.
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_SET_MODIFIABLE);
				wTB.appendDescr(LIB_ENTITY, aStructIst);
				wTB.appendDescr(LIB_FOUND, new String[] { (aModifiable != null) ? aModifiable.getEntityId() : "null ???" });
				wTB.appendDescr(LIB_FOUND, new String[] { (aModifiable != null) ? aModifiable.getAdxId() : "null ???" });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			pDone = true;
			return done();
		}
	}

	/**
	 * The pattern is built once in the constructor and captures an "0x..." run enclosed by the
	 * configured encapsulation marker.
	 */
	public Pattern getReplaceCharacterPattern() {
		return pReplaceCharacterPattern;
	}

	/**
	 * Target adx id used by the two-argument openX3Function.
	 */
	private static final String ADXID_MOTHER = "A";
	static final String CALLUI_LOCALDIR_HTTP = "HTTP";
	static final String CALLUI_LOCALDIR_HTTPS = "HTTPS";
	static final String CALLUI_OPENFILE_LOCALDIR = "UILocalDir";
	static final String CALLUI_OPENFILE_LOCALFILE = "UILocalFile";
	private Pattern pReplaceCharacterPattern;

	/**
	 * Joins each parameter name to its value in the portal URL query string built by
	 * storeUrlPortalSessionSetting.
	 */
	public static final char CHAR_ID = '=';
	/**
	 * Session setting ids handled here instead of in the base class; executeOneSessionSetting
	 * compares them ignoring case, and the PortalUrl id is matched as a prefix rather than as a
	 * whole id.
	 */
	private static final String CHG_DATE_FORMAT_SERVER = "DefaultDateFormat";
	private static final String CHG_MONTH_LIBS = "SetMonthList";
	static final String CHG_PIVOT_DATE = "DefaultDatePivot";
	private static final String CHG_URL_PORTAL = "PortalUrl";
	/**
	 * Folder id that turns on the extra credential tracing in validIxvodexContext; other folders
	 * get only the method name in the trace.
	 */
	private static final String ID_FOLDER_DEV = "SUPERV";
	static final String LIB_ACTION_ID = "ActionId";
	static final String LIB_CLASS = "Class";
	static final String LIB_ENTITY_TO_FOUND = "EntityToFound";
	static final String LIB_FLAG = "Flag";
	static final String LIB_FORMAT_COMPLEMENT = "Complement";
	static final String LIB_FORMAT_SUBTYPE = "SubType";
	static final String LIB_FORMAT_TYPE = "Type";
	static final String LIB_HAS_HAS_MODIFIED_BUTTONS = "hasModifiedButtons";
	static final String LIB_HAS_SYNCMESSLISTNER = "HasSynchronousMessListner";
	static final String LIB_HAS_WINMANAGER = "HasWinManager";
	static final String LIB_IMG_ID = "ImgId";
	static final String LIB_IST = "ist";
	static final String LIB_LIB = "Lib";
	static final String LIB_MESS_NOT_WIN = "### not a CAdapiStackedWindow";
	static final String LIB_MESSAGE = "mess";
	static final String LIB_METHOD_AFFMESSAGESYNCHRONE = "pushAffSynchroneMessage";
	static final String LIB_METHOD_CLOSE = "close";
	static final String LIB_METHOD_END = "end";
	static final String LIB_METHOD_EXEC_OPENFILE = "executeCallUiOpenFile";
	static final String LIB_METHOD_FIND_MODIFIABLE = "findModifiable";
	static final String LIB_METHOD_LISTEN_NDACTOBJ = "listenNodeNDACTOBJ";
	static final String LIB_METHOD_LISTEN_NDACTOP = "listenNodeNDACTOP";
	static final String LIB_METHOD_LISTEN_NDCTSU = "listenNodeNDCTSU";
	static final String LIB_METHOD_LISTEN_NDOMNCO = "listenNodeNDOMNCO";
	static final String LIB_METHOD_LISTEN_NDOTXSC = "listenNodeNDOTXSC";
	static final String LIB_METHOD_LISTEN_STOREEXCEPT = "storeSegErr";
	static final String LIB_METHOD_OPEN = "open";
	static final String LIB_METHOD_OPENTRACE = "openTrace";
	static final String LIB_METHOD_OPENX3FUNC = "openX3Function";
	static final String LIB_METHOD_RAZ_MODIFS = "razModifications";
	static final String LIB_METHOD_RAZ_MODIFS_MENUBAR = "razModifiedMenus";
	static final String LIB_METHOD_SETACTIVREQ = "setActiveRequest";
	static final String LIB_METHOD_SETACTIVSEQ = "setActiveSequence";
	static final String LIB_METHOD_VALID = "validIxvodexContext";
	static final String LIB_NB_PARAMS = "nbParams";
	static final String LIB_NO_IST_AVAILABLE = "no aStructIst available";
	static final String LIB_NOT_PROCESSED = " (action zero not processed)";
	static final String LIB_NUM_TEXT = "NumText";
	static final String LIB_RAZBUTTONS = "razButtons";
	static final String LIB_THROWABLE = "Throwable";
	static final String LIB_TRACE_DEV = " TRACE ONLY AVAILABLE FOR DEV";
	static final String LIB_TYPE = "typ";
	static final String LIB_VIDAGE = "clean";
	static final String LIB_WITH_LOGICALERR = "pWithLogicalErrDetails";
	/**
	 * Returned by getLocalIndexBaseOneInAlphanumFormat.
	 */
	static final String LOCAL_INDEX_BASE_ONE = "A";
	static final String MESS_CANT_GET_BLOB = "can't get blob";
	static final String MESS_MALFORMED_URL = "Malformed url, not an AdxPubSubFile !";
	/**
	 * 300000 milliseconds is five minutes.
	 */
	protected static final int NB_MILLIS_BEFORE_KILL_CLIENT = 300000;
	/**
	 * After decryption, an X3 password equal to this text in any letter case becomes an empty
	 * string before it is encrypted again.
	 */
	public static final String NO_PASSWORD = "none";
	public static final String TRACER_MODULE_BUTTONS = "btn";
	public static final String TRACER_MODULE_FACTORY = "fac";
	public static final String TRACER_MODULE_FORMAT = "fmt";
	public static final String TRACER_MODULE_LEFTLIST = "lst";
	public static final String TRACER_MODULE_MODIFIER = "mod";
	public static final String TRACER_MODULE_RAZ = "raz";
	/**
	 * Property id whose presence, from index 3 of a CallUi property list on, switches
	 * translateLocalFileUrl to the path-only form.
	 */
	public static final String UIADXPUBSUBFILE = "UIAdxPubSubFile";
	public static final String URL_PORTAL_PARAM_DLGMODE = "DlgMode";
	public static final String URL_PORTAL_PARAM_LANG = "LANG";
	/**
	 * Marker searched for in a PortalUrl value; the rewritten URL keeps the value from this marker
	 * to its end.
	 */
	public static final String URL_PORTAL_ROOT = "/ADX_PORTAL";
	public static final String URL_PORTAL_VALUE_DLGMODE = "WEB";

	/**
	 * Static because it runs as an argument of super(...), before any instance field exists; it
	 * returns the tracer the base class stores as pTracer.
	 */
	private static ITracer openTrace(CTraceCli aTraceCli, CAdapiClientConfig aAdapiConfig) {
		// With the ADAPI channel turned off, the shared null tracer is returned and no channel is
		// created.
		if (!aAdapiConfig.getBoolParam("trace.canal.adapi.on")) {
			return CTracerNull.getInstance();
		}
		String wCanalName = aAdapiConfig.getStrParam("trace.canal.adapi.name");
		if (wCanalName == null) {
			wCanalName = "ADAPI";
		}

		// Module filters are set on the shared CTraceCli before the channel exists; the "node"
		// module follows the trace.module.protocol flag.
		aTraceCli.setModuleFilter("node", aAdapiConfig.getBoolParam("trace.module.protocol"));
		aTraceCli.setModuleFilter(CAdapiClient.TRACER_MODULE_BUTTONS, aAdapiConfig.getBoolParam("trace.module.buttons"));
		aTraceCli.setModuleFilter(CAdapiClient.TRACER_MODULE_FACTORY, aAdapiConfig.getBoolParam("trace.module.factory"));
		aTraceCli.setModuleFilter(CAdapiClient.TRACER_MODULE_FORMAT, aAdapiConfig.getBoolParam("trace.module.format"));
		aTraceCli.setModuleFilter(CAdapiClient.TRACER_MODULE_LEFTLIST, aAdapiConfig.getBoolParam("trace.module.leftlist"));
		aTraceCli.setModuleFilter(CAdapiClient.TRACER_MODULE_RAZ, aAdapiConfig.getBoolParam("trace.module.raz"));
		aTraceCli.setModuleFilter(CAdapiClient.TRACER_MODULE_MODIFIER, aAdapiConfig.getBoolParam("trace.module.modifier"));
		if (aTraceCli.traceLevelFilter(1)) {
			CTraceBuffer wTB = aTraceCli.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_OPENTRACE);
			wTB.appendDescr("ClientName", new String[] { aTraceCli.getClientName() });
			wTB.appendDescr("wCanalName", new String[] { wCanalName });
			wTB.appendDescr("trace.module.protocol", new String[] { "node", String.valueOf(aTraceCli.traceModuleFilter("node")) });
			wTB.appendDescr("trace.module.buttons", new String[] { CAdapiClient.TRACER_MODULE_BUTTONS, String.valueOf(aTraceCli.traceModuleFilter(CAdapiClient.TRACER_MODULE_BUTTONS)) });
			wTB.appendDescr("trace.module.factory", new String[] { CAdapiClient.TRACER_MODULE_FACTORY, String.valueOf(aTraceCli.traceModuleFilter(CAdapiClient.TRACER_MODULE_FACTORY)) });
			wTB.appendDescr("trace.module.format", new String[] { CAdapiClient.TRACER_MODULE_FORMAT, String.valueOf(aTraceCli.traceModuleFilter(CAdapiClient.TRACER_MODULE_FORMAT)) });
			wTB.appendDescr("trace.module.leftlist", new String[] { CAdapiClient.TRACER_MODULE_LEFTLIST, String.valueOf(aTraceCli.traceModuleFilter(CAdapiClient.TRACER_MODULE_LEFTLIST)) });
			wTB.appendDescr("trace.module.raz", new String[] { CAdapiClient.TRACER_MODULE_RAZ, String.valueOf(aTraceCli.traceModuleFilter(CAdapiClient.TRACER_MODULE_RAZ)) });
			wTB.appendDescr("trace.module.modifier", new String[] { CAdapiClient.TRACER_MODULE_MODIFIER, String.valueOf(aTraceCli.traceModuleFilter(CAdapiClient.TRACER_MODULE_MODIFIER)) });
			aTraceCli.trace(CAdapiClient.class, 1, wTB);
			aTraceCli.pushTraceBuffer(wTB);
		}
		// When channels with this name already exist the new one gets a numeric suffix: with two
		// existing channels the suffix is 3.
		int wNbChanels = aTraceCli.countChanels(wCanalName);
		if (wNbChanels > 0) {
			int wSuffix = wNbChanels + 1;
			wCanalName = CTraceCliChanel.buildCanalName(wCanalName, wSuffix);
		}

		// The on flag handed to the new channel is the raw string compared to "on" exactly, case
		// included.
		String wTraceCanalOn = aAdapiConfig.getStrParam("trace.canal.adapi.on");
		boolean wTraceOn = wTraceCanalOn.equals("on");
		int wLevel = aAdapiConfig.getIntParam("trace.canal.adapi.level");

		if (aTraceCli.traceLevelFilter(1)) {
			CTraceBuffer wTB = aTraceCli.popTraceBuffer();
			wTB.appendMethodName("openTrace");
			wTB.appendDescr("CanalName", new String[] { wCanalName });
			wTB.appendDescr("TraceOn", wTraceOn);
			wTB.appendDescr("Level", wLevel);
			aTraceCli.trace(CAdapiClient.class, 1, wTB);
			aTraceCli.pushTraceBuffer(wTB);
		}
		// The first entry written on the new channel describes the CTraceCli it belongs to.
		ITracer wNewTracer = aTraceCli.newChanel(wTraceOn, wCanalName, wLevel);
		if (wNewTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = wNewTracer.popTraceBuffer();
			wTB.appendMethodName("openTrace");
			wTB.appendDescr("TraceCli", aTraceCli);
			wNewTracer.trace(CAdapiClient.class, 1, wTB);
			wNewTracer.pushTraceBuffer(wTB);
		}
		return wNewTracer;
	}

	/**
	 * Set by newActiveRequest and cleared by realeaseActiveRequest; node handlers and error
	 * listeners that run while it is set write into its reply. Every access in the accessor
	 * methods goes through synchronized(this).
	 */
	private IAdapiRequest pActiveRequest = null;
	/**
	 * Changed only under the instance lock by setActiveSequence and realeaseActiveSequence.
	 */
	private CAdapiSequence pActiveSequence = null;
	protected CAdapiButtons pAdapiButtons;

	CAdapiClientConfig pAdapiConfig;

	/**
	 * Stays null until setAdapiMenuBar is called, so every use here checks for null first.
	 */
	private CAdapiMenuBar pAdapiMenuBar = null;

	protected CAdapiResources pAdapiResources;

	/**
	 * Created on the first status icon definition, in addStatusIconDef.
	 */
	private CAdapiStatusBar pAdapiStatusBar = null;

	/**
	 * First-in, first-out queue: listenNodeNDPKAR removes its head each time an NDPKAR node
	 * arrives.
	 */
	private ArrayList<CAdapiPickedLine> pAdxIstsOfPickedLines = new ArrayList<CAdapiPickedLine>();

	/**
	 * Holds messages only while no synchronous listener is set; it is emptied by
	 * releaseAllAffSynchroneMessages, which sendX3Action and openX3Function call.
	 */
	private Vector<CAdapiMessage> pAffSynchroneMessages = new Vector<CAdapiMessage>();

	private String pApplicationID = null;

	private CCacheContext pCacheContext = null;

	/**
	 * Non-null only between the first and third NDCTSU nodes of one dynamic format.
	 */
	private CDynFormat pCurrentDynFormat = null;

	private IFormater pFormater;

	private int pFormaterKind;

	private IAdapiLeftListControler pLeftListControler = null;

	/**
	 * Collects logical errors reported while no request is active; popLogicalErrorMess hands it
	 * over and resets it to null.
	 */
	private CAdapiMessage pLogicalErrorMessage = null;

	/**
	 * Root entity offered first by traverseAll and matched by traverseSettable for window ists
	 * whose zero-based index is -1.
	 */
	private CAdapiEntity pMotherWindow;



	private CAdapiStackedWindows pStackedWindows;

	private IAdapiSynchronousMessListner pSynchronousMessListner = null;

	/**
	 * Only ever set to true in this class.
	 */
	private boolean pTimeOutOnLastRequest = false;

	private CTraceCli pTraceCli = null;

	private final IDescrDomManager pWinManager;
	private boolean pWithLogicalErrDetails = false;

	/**
	 * Keeps the last segment exception reported while no request was active; a later one replaces
	 * it.
	 */
	private Throwable silentException = null;
	private String uuid = null;

	private String idAdapi = UUID.randomUUID().toString();

	/**
	 * Order matters here: openTrace runs before the base constructor, and pAdapiConfig must be
	 * assigned before initFormater, which reads it.
	 */
	public CAdapiClient(CTraceCli aTraceCli, CAdapiClientConfig aAdapiConfig, IDescrDomManager aWinManager, IIxvodexClient.ETypeClient aType) {
		super(openTrace(aTraceCli, aAdapiConfig), aAdapiConfig, aType);
		// Registration comes before the other fields are set, and close() undoes it.
		CAdapiHangUpManager.getHangUpManager().register(this);
		pTraceCli = aTraceCli;
		resource = CResourceManagerServiceImpl.getServiceResourcesManager(pTraceCli);

		pAdapiConfig = aAdapiConfig;
		// Sends the configuration's own tracing to the channel opened for this client.
		pAdapiConfig.switchTracer(getTracer());

		pWinManager = aWinManager;
		initFormater();
		pMotherWindow = new CAdapiEntity(pTracer, this, "&ROOT", 1, CAdapiEntityTyp.WINDOW);
		pStackedWindows = new CAdapiStackedWindows(pTracer, this);
		pAdapiButtons = new CAdapiButtons(pTracer, this);
		// French resources are loaded as the default; open() reloads them only when the context
		// asks for another language.
		initAdapiResources("FRA");
		pWithLogicalErrDetails = getAdapiClientConfig().getBoolParam("logicalerr.details.on");
		ITracer ct = getTracer();
		ct.trace("init replace regular expression ");

		// Any failure while reading the install parameters, including getting the parameter set,
		// falls back to the default encapsulation marker.
		try {
			CInstallParams wParam = CInstallParams.getInstallParams(null);
			String wEncapsulate = wParam.getProperty("all.web.webserver.xml.formatter.encapsulate", CDomFacilities.ENCAPSULATE_NON_XML_CHAR);
			pReplaceCharacterPattern = Pattern.compile(wEncapsulate + "(0x.*)" + wEncapsulate);
		} catch (Exception e) {
			ct.trace("can't retrieve encapsulate character from configuration, use default " + CDomFacilities.ENCAPSULATE_NON_XML_CHAR);
			pReplaceCharacterPattern = Pattern.compile(CDomFacilities.ENCAPSULATE_NON_XML_CHAR + "(0x.*)" + CDomFacilities.ENCAPSULATE_NON_XML_CHAR);
		}

		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_HAS_WINMANAGER, aWinManager != null);
			wTB.appendDescr(LIB_WITH_LOGICALERR, pWithLogicalErrDetails);
			wTB.append(pAdapiConfig.toStringDescrFull("\n"));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}


	/**
	 * Queued lines are consumed one per NDPKAR node, from the head of the queue.
	 */
	void addAdxIstOfPickedLines(CAdapiPickedLine aAdapiPickedLine) {
		pAdxIstsOfPickedLines.add(aAdapiPickedLine);
	}

	@Override
	public void addLogicalErrorMess(Object aObject, String aMethod, String aIst, String aMessage) {
		if (hasActiveRequest()) {
			((CAdapiReply) getActiveRequest().getReply()).addLogicalErrorMess(aObject, aMethod, aIst, aMessage);
		} else {
			if (!hasLogicalErrorMess()) {
				String wMess = getAdapiResources().getMessage("error.logical");
				pLogicalErrorMessage = new CAdapiMessage(pTracer, 98, wMess);
			}
			pLogicalErrorMessage.addWebServerLocicalMess(CAdapiReply.buildLogicalErrorMess(aObject, aMethod, aIst, aMessage));
		}
	}

	/**
	 * The status bar is created on the first call, so hasModifiedStatusBar and razModifications
	 * must check it for null.
	 */
	void addStatusIconDef(int aNumText, String aTxt, int aImgId, int aActionId) {
		if (pAdapiStatusBar == null) {
			pAdapiStatusBar = new CAdapiStatusBar(pTracer);
		}
		pAdapiStatusBar.addIconDef(aNumText, aTxt, aImgId, aActionId);
	}

	/**
	 * Only the pivot year changes: the date order and separator come from the configuration again.
	 * A value "50" sets the pivot to 50, while "5O" fails parsing and becomes an ERR_ARG_PROTOCOL
	 * exception carrying the localized text and the parser message.
	 */
	protected void changePivotDate(CStructProperty aStructProperty) throws CCommException {
		int wDateOrder = pAdapiConfig.getUiParamIDATE();
		String wDateSep = pAdapiConfig.getUiParamSEPDATE();
		int wPivotDate = -1;
		try {
			wPivotDate = Integer.parseInt(aStructProperty.getStrValue());
		} catch (NumberFormatException e) {
			String wMess = pAdapiResources.getMessage("bad.pivot.date", new Object[] { aStructProperty.getStrValueNotNull() });
			wMess = wMess + ' ';
			wMess = wMess + e.getLocalizedMessage();
			throw new CCommException(CCommException.ERR_ARG_PROTOCOL, wMess);
		}
		try {
			pFormater.setUserDateFormat(wDateOrder, wDateSep, wPivotDate);
		} catch (Exception e) {
			throw new CCommException(CCommException.CANT_EXEC_NODE, e);
		}
		// The setting is recorded only after the formater has accepted the new pivot; a formater
		// failure throws before this line.
		setOneSessionSetting(aStructProperty.getId(), aStructProperty.getStrValueNotNull());
	}

	/**
	 * After the base class has handled the change, a language change reported in the active
	 * request's reply rebuilds the cache context for that language and keeps the application id.
	 */
	@Override
	protected void changeUserContext(String aAguments) {
		super.changeUserContext(aAguments);
		CIxvodexReply wIxvodexReply = null;
		if (hasActiveRequest()) {
			wIxvodexReply = getActiveRequest().getIxvodexReply();
			if (wIxvodexReply.hasChangedIxvodexLang()) {
				setCacheContext(wIxvodexReply.getChangedIxvodexLang());
			}
		}
	}

	void clearAdxIstsOfPickedLines() {
		pAdxIstsOfPickedLines.clear();
	}

	/**
	 * Same as close(true): the active request is released afterwards.
	 */
	public CX3Reply close() {
		return close(true);
	}

	/**
	 * Reply action 1075. When the server is not connected, the reply is OK with the
	 * "session.already.closed" text; otherwise a new active request is created and the reply
	 * returned by deconnect is used, with any exception turned into a NOTOK status.
	 */
	public CX3Reply close(boolean aDeconnect) {
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CLOSE);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CX3Reply wX3Reply = new CX3Reply(pTracer, this, 1075);
		if (!isServerConnected()) {
			wX3Reply.setStatusOK(getMessageForWinManager("session.already.closed"));
		} else {
			try {
				CAdapiRequest wX3Request = (CAdapiRequest) newActiveRequest(wX3Reply);
				wX3Reply = (CX3Reply) deconnect(wX3Request);
			} catch (Exception e) {
				wX3Reply.setStatusNOTOK(e);
			}
		}
		// The hang-up path passes false and leaves the active request in place.
		if (aDeconnect) {
			realeaseActiveRequest();
		}
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CLOSE);
			wTB.append(" REPLY:\n");
			wX3Reply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Runs after either branch, so the client leaves the hang-up manager even when the
		// disconnect failed.
		CAdapiHangUpManager.getHangUpManager().unRegister(this);
		return wX3Reply;
	}

	/**
	 * Used by the hang-up manager; it calls close without releasing the active request.
	 */
	public void closeHangUp() {
		close(false);
	}


	/**
	 * Acts only when pTracer is a channel; after it pTracer is null, which is why end() calls it
	 * last.
	 */
	protected void closeTrace() {
		if (pTracer instanceof CTraceCliChanel) {
			if (pTraceCli != null) {
				pTraceCli.destroyChanel((CTraceCliChanel) pTracer);
			}
			pTracer = null;
			pTraceCli = null;
		}
	}

	/**
	 * Every Throwable is traced and swallowed, so a setting that fails leaves the formater with
	 * only the settings applied before it. ZOn is switched on in all cases, while VOn follows
	 * formater.von.
	 */
	private void configFormater() {
		try {
			int wDateOrder = pAdapiConfig.getUiParamIDATE();
			String wDateSep = pAdapiConfig.getUiParamSEPDATE();
			int wPivotDate = pAdapiConfig.getUiParamPIVOTDATE();
			pFormater.setUserDateFormat(wDateOrder, wDateSep, wPivotDate);
			pFormater.setUserDecimalSep(pAdapiConfig.getUiParamSEPDECIMAL());
			pFormater.setUserThousandSep(pAdapiConfig.getUiParamSEPTHOUSAND());
			pFormater.setVOn(pAdapiConfig.getBoolParam("formater.von"));
			pFormater.setZOn(true);
		} catch (Throwable e) {
			pTracer.trace(this, "configFormater", e);
		}
	}

	/**
	 * Scanning starts at index 3 because indexes 1 and 2 hold the local dir and local file; the id
	 * match ignores case, and a list of three properties or fewer gives false.
	 */
	private boolean containsAdxPubSubFile(ArrayList<CStructProperty> aListOfProperties) {
		int wMax = aListOfProperties.size();
		for (int wI = 3; wI < wMax; wI++) {
			CStructProperty wProperty = aListOfProperties.get(wI);
			if (wProperty.hasId() && wProperty.getId().equalsIgnoreCase(UIADXPUBSUBFILE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * close() needs the references and the tracer, releaseRefs still traces, and closeTrace
	 * removes the tracer, hence this order.
	 */
	public CAdapiReply end() {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_END);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CAdapiReply wAdapiReply = close();
		releaseRefs();
		closeTrace();
		return wAdapiReply;
	}

	/**
	 * Index 1 is the local dir and index 2 the local file. The dirs HTTP and HTTPS, matched
	 * case-sensitively, go through translateLocalFileUrl; any other dir builds userhome path, dir
	 * and file: "/home", "TMP" and "a.txt" give "/home/TMP/a.txt".
	 */
	protected CIxvodexCallUiReply executeCallUiOpenFile(ArrayList<CStructProperty> aListOfProperties) throws CCommException {
		int wMax = aListOfProperties.size();
		if (pTracer.isTraceBufferOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXEC_OPENFILE);
			wTB.appendDescr(LIB_NB_PARAMS, wMax - 1);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// With fewer than three properties nothing is asked, yet OK is still returned.
		if (wMax > 2) {
			String wLocalDir = aListOfProperties.get(1).getStrValue();
			String wLocalFile = aListOfProperties.get(2).getStrValue();
			StringBuilder wUrl = new StringBuilder(128);
			if (wLocalDir.equals(CALLUI_LOCALDIR_HTTP) || wLocalDir.equals(CALLUI_LOCALDIR_HTTPS)) {
				wUrl.append(translateLocalFileUrl(wLocalFile, aListOfProperties, wLocalDir.equals(CALLUI_LOCALDIR_HTTPS)));
			} else {
				wUrl.append(getAdapiClientConfig().getParam("webserver.virtualpath.userhome"));
				wUrl.append('/').append(wLocalDir).append('/').append(wLocalFile);
			}
			// Needs an active request whose reply is a CX3Reply; the open-file request is added to
			// that reply.
			CX3Reply wReply = (CX3Reply) getActiveRequest().getIxvodexReply();
			CAdapiAskOpenFile wCallUiOpenFile = wReply.addAskOpenFile(wUrl.toString(), true);
			// Extra properties are sent as parameters under lowercase names, except the local dir
			// and file ids, which are matched case-sensitively here.
			for (int wI = 3; wI < wMax; wI++) {
				CStructProperty wProperty = aListOfProperties.get(wI);
				String wPropertyId = wProperty.getId();
				if (!(wPropertyId.equals(CALLUI_OPENFILE_LOCALDIR) || wPropertyId.equals(CALLUI_OPENFILE_LOCALFILE))) {
					wCallUiOpenFile.addOneParam(wPropertyId.toLowerCase(), wProperty.getStrValue());
				}
			}
		}
		return CIxvodexCallUiReply.OK;
	}

	/**
	 * Ids are tested in a fixed order: month list, any id starting with PortalUrl, server date
	 * format, pivot date; every other id goes to the base class. Apart from the PortalUrl prefix,
	 * the comparisons ignore case.
	 */
	@Override
	protected void executeOneSessionSetting(CStructProperty aStructProperty, CIxvodexCallUiReply areply) throws CCommException {
		String wId = aStructProperty.getId();
		if (aStructProperty.getId().equalsIgnoreCase(CHG_MONTH_LIBS)) {
			setMonthList(aStructProperty);
			// The new month labels are also written into the active request's reply so the caller
			// gets them with this response.
			if (hasActiveRequest()) {
				CIxvodexReply wIxvodexReply = getActiveRequest().getIxvodexReply();
				wIxvodexReply.setChangedMonthLibs(aStructProperty.getStrValue());
			}
		} else if (isUrlPortalSessionSetting(aStructProperty.getId())) {
			storeUrlPortalSessionSetting(aStructProperty.getId(), aStructProperty.getStrValue());
		} else if (wId.equalsIgnoreCase(CHG_DATE_FORMAT_SERVER)) {
			getAdapiClientConfig().setServerDateFormat(aStructProperty.getStrValue());
			setOneSessionSetting(aStructProperty.getId(), aStructProperty.getStrValue());
		} else if (aStructProperty.getId().equalsIgnoreCase(CHG_PIVOT_DATE)) {
			changePivotDate(aStructProperty);
		} else {
			super.executeOneSessionSetting(aStructProperty, areply);
		}
	}

	/**
	 * A new finder is used for each call, so no result carries over from an earlier search; null
	 * means no entity matched.
	 */
	@Override
	public IAdapiModifiable findModifiable(CStructIst aStructIst) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_FIND_MODIFIABLE);
			wTB.appendDescr(LIB_ENTITY_TO_FOUND, new String[] { (aStructIst != null) ? aStructIst.toStringDescr() : LIB_NO_IST_AVAILABLE });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CModifiableFinder wSettableFinder = new CModifiableFinder(pTracer);
		traverseSettable(aStructIst, wSettableFinder);
		return wSettableFinder.getFoundModifiable();
	}

	/**
	 * Wraps the textual adx id in a CStructIst and searches with it.
	 */
	IAdapiModifiable findModifiable(String aAdxId) {
		return findModifiable(new CStructIst(pTracer, aAdxId));
	}

	/**
	 * The lock only makes the read consistent; another thread may replace the request right after
	 * it is returned.
	 */
	protected IIxvodexRequest getActiveRequest() {
		synchronized (this) {
			return pActiveRequest;
		}
	}

	/**
	 * Null when no request is active; otherwise the localized text built from the action id and
	 * the total duration.
	 */
	public String getActiveRequestInfos() {
		IIxvodexRequest wAdapiRequest = getActiveRequest();
		if (wAdapiRequest == null) {
			return null;
		}
		String wAction = wAdapiRequest.getActionIdInString();
		String wDuration = String.valueOf(wAdapiRequest.getTotalDuration());
		return getAdapiResources().getMessage("infos.active.request", new Object[] { wAction, wDuration });
	}

	@Override
	public CAdapiClientConfig getAdapiClientConfig() {
		return pAdapiConfig;
	}

	@Override
	public CAdapiMenuBar getAdapiMenuBar() {
		return pAdapiMenuBar;
	}

	@Override
	public CAdapiResources getAdapiResources() {
		return pAdapiResources;
	}

	@Override
	public CAdapiStatusBar getAdapiStatusBar() {
		return pAdapiStatusBar;
	}

	/**
	 * Returns only a match that is a CAdapiVariableBlob. A null id, no match or another type
	 * throws CANT_FIND_BLOB with the id ("null" for a null id) and a description of what was
	 * found.
	 */
	public CAdapiVariableBlob getAdapiVariableBlob(String aAdxId) throws CAdapiException {
		IAdapiModifiable wModifiable = null;
		if (aAdxId != null) {
			wModifiable = findModifiable(aAdxId);
			if (wModifiable instanceof CAdapiVariableBlob) {
				return (CAdapiVariableBlob) wModifiable;
			}
		} else {
			aAdxId = "null";
		}
		String wVarInfo = (wModifiable != null) ? wModifiable.toStringDescr() : "null";
		String wMess = getAdapiResources().getMessage("error.cant.find.varaibleblob", new Object[] { aAdxId, wVarInfo });
		throw new CAdapiException(CAdapiException.CANT_FIND_BLOB, wMess);
	}

	/**
	 * Enumerates the live queue, not a snapshot.
	 */
	public synchronized Enumeration<CAdapiMessage> getAffSynchroneMessages() {
		return pAffSynchroneMessages.elements();
	}

	/**
	 * Hands out the internal Vector itself, so changes made by the caller change the queue.
	 */
	public synchronized Vector<CAdapiMessage> getAffSynchroneMessagesV() {
		return pAffSynchroneMessages;
	}

	public String getApplicationID() {
		return pApplicationID;
	}

	/**
	 * Lookup failures are not thrown: they come back as a text/plain blob holding the message,
	 * encoded with the platform default charset.
	 */
	public CAdapiBlob getBlob(String aAdxId) {
		try {
			return getAdapiVariableBlob(aAdxId).getBlob();
		} catch (Exception e) {
			pTracer.trace(this, "getBlob", e);
			String wMess = MESS_CANT_GET_BLOB + ' ' + e.getMessage();
			return new CAdapiBlob(pTracer, "text/plain", wMess.getBytes());
		}
	}

	@Override
	public CCacheContext getCacheContext() {
		return pCacheContext;
	}

	@Override
	protected IConnClient getConnClientNode() {
		return super.getConnClientNode();
	}

	@Override
	public IFormater getFormater() {
		return pFormater;
	}

	@Override
	public int getFormaterKind() {
		return pFormaterKind;
	}

	/**
	 * Null while not connected; the same guard gives -1 in getPort and 0 in getPID.
	 */
	public String getHostHostname() {
		if (isServerConnected()) {
			return getConnClientNode().getHostHostname();
		}
		return null;
	}

	public InetAddress getInetAddresss() {
		if (isServerConnected()) {
			return getConnClientNode().getHostInetAddresss();
		}
		return null;
	}

	public String getLang() {
		return getIxvodexContext().getX3Language();
	}

	IAdapiLeftListControler getLeftListControler() {
		return pLeftListControler;
	}

	public String getLocalHostName() {
		if (isServerConnected()) {
			return getConnClientNode().getCliHostname();
		}
		return null;
	}

	@Override
	public String getLocalIndexBaseOneInAlphanumFormat() {
		return LOCAL_INDEX_BASE_ONE;
	}

	@Deprecated
	public int getLocalPort() {
		return getPort();
	}

	public String getMessageForWinManager(String aMessageId) {
		return getAdapiResources().getMessage(aMessageId);
	}

	public int getNbServerTempMess() {
		return pAffSynchroneMessages.size();
	}

	/**
	 * Factory that pushRequesterWindow uses to create each stacked window; it is protected so a
	 * subclass can supply its own window type.
	 */
	protected CAdapiStackedWindow getNewStackedWindows(String aWindowId, String aFunctionId, String aStamp, int aWindowIdxBaseOne) throws Exception {
		return new CAdapiStackedWindow(pTracer, this, aWindowId, aFunctionId, aStamp, aWindowIdxBaseOne);
	}

	/**
	 * Only stored and read in this class.
	 */
	private boolean autoDeactivateResourceManager = false;

	/**
	 * Obtained in the constructor from the resource manager service for the CTraceCli passed in.
	 */
	private IServiceResourceManager resource;

	public long getPID() {
		if (isServerConnected()) {
			return getServerPID();
		}
		return 0;
	}

	public int getPort() {
		if (isServerConnected()) {
			return getConnClientNode().getPort();
		}
		return -1;
	}

	public CTraceCli getpTraceCli() {
		return pTraceCli;
	}

	public String getRequestInfos() {
		String wInfos = getActiveRequestInfos();
		if (wInfos == null)
			wInfos = getAdapiResources().getMessage("infos.noactive.request");
		return wInfos;
	}

	public Throwable getSilentException() {
		return silentException;
	}

	@Override
	public CAdapiStackedWindows getStackedWindows() {
		return pStackedWindows;
	}

	public CAdapiStackedWindow getTopStackedWindow() {
		return pStackedWindows.getTopStackedWindow();
	}

	@Override
	public ITracer getTracer() {
		return pTracer;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public IDescrDomManager getWinManager() {
		return pWinManager;
	}

	/**
	 * Synchronized so it sees the latest value written by setActiveRequest or
	 * realeaseActiveRequest.
	 */
	public boolean hasActiveRequest() {
		synchronized (this) {
			return pActiveRequest != null;
		}
	}

	public boolean hasActiveSequence() {
		synchronized (this) {
			return pActiveSequence != null;
		}
	}

	public boolean hasAffSynchroneMessage() {
		return pAffSynchroneMessages.size() > 0;
	}

	public boolean hasApplicationId() {
		return pApplicationID != null;
	}

	@Deprecated
	public boolean hasConnOpened() {
		return isServerConnected();
	}

	public boolean hasLeftListControler() {
		return pLeftListControler != null;
	}

	@Override
	public boolean hasLogicalErrorMess() {
		return pLogicalErrorMessage != null;
	}

	@Override
	public boolean hasModifiedFormater() {
		return pFormater.isModified();
	}

	@Override
	public boolean hasModifiedMenus() {
		// The menu bar may not exist yet; in that case there are no modified menus.
		return pAdapiMenuBar != null && pAdapiMenuBar.hasModifiedMenus();
	}

	@Override
	public boolean hasModifiedStatusBar() {
		return pAdapiStatusBar != null && pAdapiStatusBar.hasModifiedInfos();
	}

	@Override
	public boolean hasStackedWindow() {
		return !pStackedWindows.isEmpty();
	}

	public boolean hasSynchronousMessListner() {
		return pSynchronousMessListner != null;
	}

	public boolean hasTimeOutOnLastRequest() {
		return pTimeOutOnLastRequest;
	}

	@Override
	public boolean hasValidFormater() {
		return pFormater != null && pFormater.isValid();
	}

	/**
	 * A new resource set is loaded only when the language differs from the one already asked for:
	 * after the constructor's "FRA", opening with "FRA" keeps the same resources and "ENG"
	 * replaces them.
	 */
	void initAdapiResources(String aLanguage) {
		boolean wMustReinit;
		String wOldLang = (pAdapiResources != null) ? pAdapiResources.getAskedAdonxiLang() : null;
		wMustReinit = wOldLang == null || !wOldLang.equals(aLanguage);
		if (wMustReinit) {
			pAdapiResources = new CAdapiResources(aLanguage);
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("initAdapiResources");
			wTB.appendDescr("Language", new String[] { aLanguage });
			wTB.appendDescr("OldLanguage", new String[] { (wOldLang != null) ? wOldLang : "not initialized" });
			wTB.appendDescr("MustReinit", wMustReinit);
			wTB.appendDescr("ResouceFound", pAdapiResources.hasResources());
			wTB.appendDescr("CurrentLocale", new String[] { pAdapiResources.getCurrentLocale().toString() });
			wTB.appendDescr("NbMess", pAdapiResources.getNbKeys());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}


	/**
	 * The formater's own tracing follows the fmt module filter that openTrace set before the base
	 * constructor ran; configFormater then applies the user settings.
	 */
	private void initFormater() {
		String aKind = pAdapiConfig.getFormaterKind();
		pFormaterKind = CFormaterFactory.convertFormaterKind(aKind);
		pFormater = CFormaterFactory.newFormater(pTracer, pFormaterKind, pTracer.traceModuleFilter(TRACER_MODULE_FORMAT));
		configFormater();
	}

	/**
	 * The configured weight always replaces the context's value; the modified flag only appears in
	 * the trace.
	 */
	void initSessionWeight(CIxvodexContext aIxvodexContext, int aSessionWeight) {
		boolean wWeigthModified = (aSessionWeight != aIxvodexContext.getX3SessionWeight());
		aIxvodexContext.setX3SessionWeight(aSessionWeight);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("initSessionWeight");
			wTB.appendDescr("WeigthModified", wWeigthModified);
			wTB.appendDescr("SessionWeight", aIxvodexContext.getX3SessionWeight());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Prefix match that ignores case: "portalurl2" counts as a PortalUrl setting.
	 */
	private boolean isUrlPortalSessionSetting(String aId) {
		return aId.toLowerCase().startsWith(CHG_URL_PORTAL.toLowerCase());
	}

	@Override
	public boolean isWithLogicalErrDetails() {
		return pWithLogicalErrDetails;
	}

	/**
	 * Always returns true after storing the exception in the active reply or in silentException.
	 */
	public boolean listenException(Throwable e) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("listenException");
			wTB.appendDescr(LIB_THROWABLE, e);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		storeSegErr(e);
		return true;
	}

	/**
	 * Logical errors are recorded only when logicalerr.details.on was set at construction, and
	 * they carry an empty ist.
	 */
	public void listenLogicalErr(Object aObject, String aMethode, String aMessage) {
		if (isWithLogicalErrDetails()) {
			addLogicalErrorMess(aObject, aMethode, "", aMessage);
		}
	}

	/**
	 * Argument 0 is the target ist and argument 1 the screen number offset by 3, so a byte 4
	 * selects screen 1. A target that is not a stacked window is only traced, and the base class
	 * handles the node in both cases.
	 */
	@Override
	protected boolean listenNodeNDACTOBJ(CSegmentNode aSegmentNode) throws CCommException {
		CStructIst wIst = aSegmentNode.getNodeArgIst(0).getStructIst();
		int wNumScreenToShow = aSegmentNode.getNodeArgByte(1).getIntValue() - 3;
		IAdapiModifiable wModifiable = findModifiable(wIst);
		if (wModifiable instanceof CAdapiStackedWindow) {
			((CAdapiStackedWindow) wModifiable).setScreenToShow(wNumScreenToShow);
		} else {
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_LISTEN_NDACTOBJ);
				wTB.append(LIB_MESS_NOT_WIN);
				wTB.appendDescr(LIB_CLASS, new String[] { (wModifiable != null) ? wModifiable.getClass().getName() : "null" });
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		return super.listenNodeNDACTOBJ(aSegmentNode);
	}

	/**
	 * Argument 0 is the action id; any nonzero byte in argument 1 sets the flag.
	 */
	public boolean listenNodeNDACTOP(CSegmentNode aSegmentNode) throws CCommException {
		int wActionId = aSegmentNode.getNodeArgInt(0).getIntValue();
		boolean wFlag = (aSegmentNode.getNodeArgByte(1).getIntValue() != 0);
		if (pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter(CAdapiClient.TRACER_MODULE_BUTTONS)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_NDACTOP);
			wTB.appendDescr(LIB_ACTION_ID, wActionId);
			wTB.appendDescr(LIB_FLAG, wFlag);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pAdapiButtons.majButton(wActionId, wFlag);
		return true;
	}

	/**
	 * Each node carries all three arguments, but only one is used per step: the type from the
	 * first node, the sub type from the second and the complement from the third. Nodes ('D',…),
	 * (…,"S",…) and (…,…,"C") create the format D/S/C, and the state is then reset for the next
	 * format.
	 */
	public boolean listenNodeNDCTSU(CSegmentNode aSegmentNode) throws CCommException {
		int wType = aSegmentNode.getNodeArgByte(0).getIntValue();
		String wSubType = aSegmentNode.getNodeArgString(1).getStringValue();
		String wComplement = aSegmentNode.getNodeArgString(2).getStringValue();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_NDCTSU);
			wTB.appendDescr(LIB_FORMAT_TYPE, (char) wType);
			wTB.appendDescr(LIB_FORMAT_SUBTYPE, new String[] { wSubType });
			wTB.appendDescr(LIB_FORMAT_COMPLEMENT, new String[] { wComplement });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// a dynamic format arrives in three nodes: type, then sub type, then complement
		if (pCurrentDynFormat == null) {
			// The type byte is stored as a one-character string.
			pCurrentDynFormat = new CDynFormat(String.valueOf((char) wType), pFormater);
		} else if (!pCurrentDynFormat.hasSubType()) {
			pCurrentDynFormat.setSubType(wSubType);
		} else {
			// The holder is cleared after creation even when the formater rejected the format, so
			// the next node starts a new format.
			pCurrentDynFormat.setComplement(wComplement);
			pCurrentDynFormat.createInFormater();
			pCurrentDynFormat = null;
		}
		return true;
	}

	/**
	 * Arguments 0, 1, 2 and 4 are read; argument 3 is skipped.
	 */
	public boolean listenNodeNDOMNCO(CSegmentNode aSegmentNode) throws CCommException {
		int wFlg = aSegmentNode.getNodeArgByte(0).getIntValue();
		int wActionId = aSegmentNode.getNodeArgShort(1).getIntValue();
		String wTxt = aSegmentNode.getNodeArgString(2).getStringValue();
		String wHlp = aSegmentNode.getNodeArgString(4).getStringValue();
		// Bit 0x40 of the flag asks for the existing buttons to be removed first.
		boolean wVidage = (wFlg & 0x40) != 0;
		// wType is true when bit 3 (value 8) is clear; only nodes with that bit set are processed.
		// With flag 0x48 the buttons are removed and the button is added; with flag 0x40 the node
		// is ignored.
		boolean wType = ((wFlg & 8) >> 3) == 0;
		if (pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter(CAdapiClient.TRACER_MODULE_BUTTONS)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_NDOMNCO);
			wTB.appendDescr(LIB_VIDAGE, wVidage);
			wTB.appendDescr(LIB_TYPE, wType);
			wTB.appendDescr(LIB_ACTION_ID, wActionId);
			if (wActionId == 0) {
				wTB.append(LIB_NOT_PROCESSED);
			}
			wTB.appendDescr(LIB_FLAG, true);
			wTB.appendDescr(LIB_LIB, new String[] { wTxt });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Action id 0 or below is never applied, matching the "not processed" remark written to
		// the trace.
		if (!wType && wActionId > 0) {
			if (wVidage)
				pAdapiButtons.removeAllButtons(8);
			pAdapiButtons.majButton(wActionId, true, wTxt, wHlp);
		}
		return true;
	}

	/**
	 * Arguments 0, 1, 2, 3 and 5 are read; the ist is only written to the trace, and the icon is
	 * keyed by the text number.
	 */
	public boolean listenNodeNDOTXSC(CSegmentNode aSegmentNode) throws CCommException {
		CStructIst wIst = aSegmentNode.getNodeArgIst(0).getStructIst();
		int wNumText = aSegmentNode.getNodeArgByte(1).getIntValue();
		int wImgId = aSegmentNode.getNodeArgShort(2).getIntValue();
		String wTxt = aSegmentNode.getNodeArgString(3).getStringValue();
		int wActionId = aSegmentNode.getNodeArgShort(5).getIntValue();
		if (pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter(CAdapiClient.TRACER_MODULE_BUTTONS)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_NDOTXSC);
			wTB.appendDescr(LIB_NUM_TEXT, wNumText);
			wTB.appendDescr(LIB_LIB, new String[] { wTxt });
			wTB.appendDescr(LIB_IMG_ID, wImgId);
			wTB.appendDescr(LIB_ACTION_ID, wActionId);
			wTB.appendDescr(LIB_IST, wIst);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		addStatusIconDef(wNumText, wTxt, wImgId, wActionId);
		return true;
	}

	public boolean listenNodeNDPKAR(CSegmentNode aSegmentNode) throws CCommException {
		CSegmentAction wSegReplyAction = null;
		if (pAdxIstsOfPickedLines.size() > 0) {
			CAdapiPickedLine wPickedLine = pAdxIstsOfPickedLines.remove(0);
			ArrayList<Object> wActionArgs = new ArrayList<Object>();
			CStructIst wArgIst = wPickedLine.getIst();
			// The cast assumes that whatever matches a picked line is a left-list line.
			CAdapiLeftListLine wLeftListLine = (CAdapiLeftListLine) findModifiable(wArgIst);
			if (wLeftListLine != null) {
				// Changes the queued line's own ist before it is sent.
				wArgIst.setLine(0);
				wActionArgs.add(wArgIst);
				wActionArgs.add(wLeftListLine.getCle());
			} else {
				wActionArgs.add(wArgIst);
				String wMess = getAdapiResources().getMessage("error.cant.find.pickedline");
				wMess = CStringFacilities.sprintf(wMess, String.valueOf(wArgIst.getIdx()));
				addLogicalErrorMess(this, "listenNodeNDPKAR", wArgIst.getAlphanumCodage(), wMess);
			}
			wSegReplyAction = new CSegmentAction(pTracer, getRemoteProtocolNum(), wPickedLine.getAction());
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("listenNodeNDPKAR");
				wTB.appendDescr("NbArgsToPutInSeg", wActionArgs.size());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			wSegReplyAction.setArgsValues(wActionArgs);
		} else {
			wSegReplyAction = new CSegmentAction(pTracer, getRemoteProtocolNum(), 1031);
		}
		// JULIET clients write directly on the connection node; others go through writeSegment
		// with false.
		try {
			if (getTypeClient() == IIxvodexClient.ETypeClient.JULIET) {
				this.getConnClientNode().writeSegment(wSegReplyAction);
			} else {
				writeSegment(wSegReplyAction, false);
			}
		} catch (Exception e) {
			setServerNotConnected();
			String wErrMess = getIxvodexResources().getMessCantSendAutomaticReply("NDPKAR");
			throw new CCommException(CCommException.CANT_SEND, e, wErrMess);
		}
		return true;
	}

	/**
	 * The base class gets the segment first; only node segments it does not claim reach the switch
	 * here.
	 */
	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		boolean retour = false;
		retour = super.listenSegment(aSegment);
		if (!retour && aSegment instanceof CSegmentNode) {
			CSegmentNode wSegmentNode = (CSegmentNode) aSegment;
			int wNodeId = wSegmentNode.getNodeId();
			// Node ids are compared as raw numbers; an unlisted id leaves the result false, so the
			// caller sees the segment as not handled.
			switch (wNodeId) {
			case 926208:
				retour = listenNodeNDCTSU(wSegmentNode);
				break;
			case 917831:
				retour = listenNodeNDOTXSC(wSegmentNode);
				break;
			case 933888:
				retour = listenNodeNDACTOP(wSegmentNode);
				break;
			case 1120256:
				retour = listenNodeNDPKAR(wSegmentNode);
				break;
			case 917854:
				retour = listenNodeNDOMNCO(wSegmentNode);
				break;
			}
		}
		return retour;
	}

	/**
	 * Intentionally does nothing; window loading events are ignored here.
	 */
	public void listenWindowLoading(String aWindowId, String aState) {
	}

	/**
	 * The argument is not used. When the base class decides to hang up, a session-close message
	 * carrying the maximum wait before the automatic hang-up goes to the listener or the queue.
	 */
	public boolean mustHangUp(boolean hasPooling) {
		boolean wMustHangUp = super.mustHangUp();
		if (wMustHangUp) {
			String wTitle = pAdapiResources.getMessage("session.hangup.title");
			String wMess = pAdapiResources.getMessage("session.hangup.mess");

			pushAffSynchroneMessage(new CAdapiMessage(pTracer, CAdapi.AFF_SYNCHRONE_TYPE_SESSION, CAdapi.AFF_SYNCHRONE_ACTION_CLOSE, wMess, wTitle, -1, getMaxTimeBeforeAutomaticHangUp(), -1));
		}
		return wMustHangUp;
	}

	/**
	 * Same as passing no parameters.
	 */
	protected IIxvodexRequest newActiveRequest(CIxvodexReply aIxvodexReply) throws CCommException {
		return newActiveRequest(aIxvodexReply, null);
	}

	protected IIxvodexRequest newActiveRequest(CIxvodexReply aIxvodexReply, ArrayList<Object> aParams) throws CCommException {
		// Modification flags are reset first, so the reply shows only the changes made during this
		// request.
		razModifications();
		IAdapiRequest wRequest = new CAdapiRequest(this, aIxvodexReply, aParams);
		if (pTracer.isTraceCallsOn()) {
			traceNewActiverequest(wRequest, aParams);
		}
		return setActiveRequest(wRequest);
	}

	/**
	 * Opens with a fresh reply for action 1.
	 */
	public CX3Reply open(CIxvodexContext aIxvodexContext) {
		return open(aIxvodexContext, new CX3Reply(pTracer, this, 1));
	}


	/**
	 * Every failure is put into the reply and traced instead of thrown, and the active request is
	 * released on every path before returning.
	 */
	public CX3Reply open(CIxvodexContext aIxvodexContext, CX3Reply aX3Reply) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_OPEN);
			wTB.append(aIxvodexContext.toStringDescr("\n"));
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);

		}
		boolean wAlreadyOpened = false;
		try {
			// Resources are switched to the context language first, so error texts produced later
			// in this method use that language.
			initAdapiResources(aIxvodexContext.getX3Language());

			// Setting wAlreadyOpened before throwing keeps the catch block from disconnecting the
			// connection that is already open.
			if (isServerConnected()) {
				wAlreadyOpened = true;
				throw new CAdapiException(CAdapiException.CANT_OPEN, "one conn already opened !");
			}

			// setAdapiApplicationID must be called before open().
			if (!hasApplicationId()) {
				throw new CAdapiException(CAdapiException.CANT_OPEN, "no ApplicationId set!");
			}

			initSessionWeight(aIxvodexContext, pAdapiConfig.getSessionWeight());
			// This rewrites the credentials inside aIxvodexContext itself, so the caller's context
			// is changed after open().
			validIxvodexContext(aIxvodexContext);
			// The cache context takes the context language here, replacing the one given to
			// setAdapiApplicationID.
			setCacheContext(aIxvodexContext.getX3Language());
			CAdapiRequest wAdapiRequest = (CAdapiRequest) newActiveRequest(aX3Reply);
			aX3Reply = (CX3Reply) connect(aIxvodexContext, wAdapiRequest);
			// The client listens for logical errors only once the connection is up and the reply
			// is OK.
			if (isServerConnected() && aX3Reply.isOk()) {
				((IConnClientNode) getConnClientNode()).setLogicalErrorListner(this);
			}
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_OPEN);
				wTB.appendDescr("ConnectedDossier", new String[] { aIxvodexContext.getX3Folder() });
				wTB.appendDescr("hasActiveSequence", hasActiveSequence());
				wTB.appendDescr("hasLogicalErrorListner", new String[] { isServerConnected() ? String.valueOf(((IConnClientNode) getConnClientNode()).hasLogicalErrorListner()) : "Server not connected" });
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// The reply kept by the active request replaces the local one, and modified buttons
			// are attached to it.
			aX3Reply = (CX3Reply) removeActiveRequest(aX3Reply);
			// The formater's VOn and ZOn states go back to the caller as session settings with the
			// values "1" or "0".
			aX3Reply.setOneSessionSetting("VOn", (pFormater.isVOn()) ? "1" : "0");
			aX3Reply.setOneSessionSetting("ZOn", (pFormater.isZOn()) ? "1" : "0");
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_OPEN);
				wTB.append(" REPLY:\n");
				aX3Reply.addDescrInTB(wTB);
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} catch (Throwable e) {
			// A failure before the connection existed still calls deconnect() to remove whatever
			// was partly set up.
			if (!wAlreadyOpened) {
				deconnect();
			}
			Exception e1;
			// Exceptions outside the CException family get a localized "session.cant.open" status
			// naming their class and are added to the reply messages; a CException only sets NOTOK
			// when the reply is still OK, so an earlier failure status is kept.
			if (!(e instanceof CException)) {
				String wMessage = getAdapiResources().getMessage("session.cant.open", new Object[] { CStringFacilities.getClasseName(e.getClass()) });
				aX3Reply.setStatusNOTOK(wMessage);
				aX3Reply.getMessages().addException(e);
				e1 = new CAdapiException(CAdapiException.CANT_OPEN, e, wMessage);
			} else {
				e1 = (CException) e;
				if (aX3Reply.isOk()) {
					aX3Reply.setStatusNOTOK(((CException) e1).getMessage());
				}
			}
			pTracer.trace(this, LIB_METHOD_OPEN, e1);
		}
		realeaseActiveRequest();
		return aX3Reply;
	}

	/**
	 * Each credential may be plain or a prefixed encrypted string; validIxvodexContext handles
	 * both.
	 */
	@Deprecated
	public CX3Reply open(String aOsUser, String aOsPwd, String aDossier, String aX3User, String aX3Pwd, String aLanguage, String aDate, String aServerHostName, int aServerServiceNum) {
		CIxvodexContext wIxvodexConnect = new CIxvodexContext();
		wIxvodexConnect.setOSUserId(aOsUser);
		wIxvodexConnect.setOSPassword(aOsPwd);
		wIxvodexConnect.setX3Folder(aDossier);
		wIxvodexConnect.setX3UserId(aX3User);
		wIxvodexConnect.setX3Password(aX3Pwd);
		wIxvodexConnect.setX3Language(aLanguage);
		wIxvodexConnect.setX3Date(aDate);
		wIxvodexConnect.setX3ServerHostname(aServerHostName);
		wIxvodexConnect.setX3ServerPort(aServerServiceNum);
		return open(wIxvodexConnect);
	}

	/**
	 * Targets the root adx id "A".
	 */
	public CX3Reply openX3Function(String aFunctionId, String aFunctionParam) {
		return openX3Function(ADXID_MOTHER, aFunctionId, aFunctionParam);
	}

	/**
	 * The action list is the action id 1076, a null ist data, the target ist, the function id as a
	 * Short and the parameter. Short.valueOf throws on a non-numeric id or one outside
	 * -32768..32767, and that exception is not caught here.
	 */
	public CX3Reply openX3Function(String aAdxId, String aFunctionId, String aFunctionParam) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_OPENX3FUNC);
			wTB.appendDescr("FunctionId", new String[] { aFunctionId });
			wTB.appendDescr("FunctionParam", new String[] { aFunctionParam });
			pTracer.trace(CAdapiClient.class, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CX3Reply wX3Reply = new CX3Reply(pTracer, this, 1076);
		ArrayList<Object> wActionDescr = new ArrayList<Object>();
		wActionDescr.add(Integer.valueOf(1076));
		wActionDescr.add(CStructIstDatas.getIstDatasNull(pTracer));
		wActionDescr.add(new CStructIst(pTracer, aAdxId));
		wActionDescr.add(Short.valueOf(aFunctionId));
		wActionDescr.add(aFunctionParam);
		wX3Reply = (CX3Reply) super.sendAction(wX3Reply, wActionDescr);
		// Queued messages are cleared after sending here, whereas sendX3Action clears them before
		// sending.
		releaseAllAffSynchroneMessages();
		return wX3Reply;
	}

	/**
	 * Always false: the client never hangs itself up this way.
	 */
	@Override
	public boolean performHangUp() {
		return false;
	}

	/**
	 * Hands over the collected message and resets the field, so the next logical error starts a
	 * new message.
	 */
	@Override
	public CAdapiMessage popLogicalErrorMess() {
		CAdapiMessage wAdapiMessage = pLogicalErrorMessage;
		pLogicalErrorMessage = null;
		return wAdapiMessage;
	}

	CAdapiStackedWindow popRequesterWindow() {
		return pStackedWindows.popStackedWindow();
	}

	/**
	 * The request number travels as text in an ACKREQUEST message.
	 */
	public void pushAffSynchroneMessAckRequest(int aResquetNumber) {
		pushAffSynchroneMessage(new CAdapiMessage(pTracer, CAdapi.AFF_SYNCHRONE_TYPE_ACKREQUEST, String.valueOf(aResquetNumber)));
	}

	/**
	 * A registered listener gets the message at once and nothing is queued; without one, the
	 * message waits in the queue.
	 */
	protected void pushAffSynchroneMessage(CAdapiMessage aMessage) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_AFFMESSAGESYNCHRONE);
			if (hasSynchronousMessListner()) {
				wTB.appendDescr(LIB_HAS_SYNCMESSLISTNER, hasSynchronousMessListner());
			}
			wTB.appendDescr(LIB_MESSAGE, aMessage);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (hasSynchronousMessListner()) {
			pSynchronousMessListner.showSynchronousMess(aMessage);
		} else {
			pAffSynchroneMessages.addElement(aMessage);
		}
	}

	public void pushAffSynchroneMessTempOn(String aMessage) {
		pushAffSynchroneMessage(new CAdapiMessage(pTracer, CAdapi.AFF_SYNCHRONE_TYPE_TEMPON, aMessage));
	}

	/**
	 * The stack level equals the stack size after the push, so the first window gets level 1. A
	 * CAdapiException passes through unchanged; any other failure is printed and wrapped as
	 * CANT_INSTANCIATE.
	 */
	CAdapiStackedWindow pushRequesterWindow(String aWindowId, String aFunctionId, String aStamp, int aWindowIdxBaseOne) throws CAdapiException {
		try {
			CAdapiStackedWindow wAdapiRequesterWindow = getNewStackedWindows(aWindowId, aFunctionId, aStamp, aWindowIdxBaseOne);
			pStackedWindows.pushStackedWindow(wAdapiRequesterWindow);
			wAdapiRequesterWindow.setStackLevel(pStackedWindows.size());
			return wAdapiRequesterWindow;
		} catch (CAdapiException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			CAdapiException e1 = new CAdapiException(CAdapiException.CANT_INSTANCIATE, e);
			throw e1;
		}
	}

	/**
	 * Menu bar and status bar are skipped while they do not exist yet.
	 */
	void razModifications() {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RAZ_MODIFS);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pAdapiButtons.razModifications();
		pStackedWindows.razModifications();
		pFormater.razModifications();
		if (pAdapiMenuBar != null) {
			pAdapiMenuBar.razModifications();
		}
		if (pAdapiStatusBar != null) {
			pAdapiStatusBar.razModifications();
		}
	}

	/**
	 * The field is swapped under the lock and the old request is released outside it, so
	 * releaseRefs never runs while the lock is held.
	 */
	void realeaseActiveRequest() {
		IAdapiRequest wActiveRequest;
		synchronized (this) {
			wActiveRequest = pActiveRequest;
			pActiveRequest = null;
		}
		if (wActiveRequest != null) {
			wActiveRequest.releaseRefs();
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("realeaseActiveRequest");
			wTB.appendDescr("ActiveRequest", wActiveRequest != null);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Same swap-then-release pattern as realeaseActiveRequest.
	 */
	public void realeaseActiveSequence() {
		CAdapiSequence wActiveSequence;
		synchronized (this) {
			wActiveSequence = pActiveSequence;
			pActiveSequence = null;
		}
		if (wActiveSequence != null) {
			wActiveSequence.releaseRefs();
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("realeaseActiveSequence");
			wTB.appendDescr("ActiveSequence", wActiveSequence != null);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * In debug trace the type of each queued message is listed, numbered from 1, before the queue
	 * is emptied.
	 */
	public synchronized void releaseAllAffSynchroneMessages() {
		int wNbMess = getNbServerTempMess();
		if (wNbMess > 0) {
			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("releaseAllAffSynchroneMessages");
				wTB.appendDescr("NbMessages", wNbMess);
				int wI = 0;
				CReplyMessage wMessage;
				for (Enumeration<CAdapiMessage> wMessageListe = pAffSynchroneMessages.elements(); wMessageListe.hasMoreElements();) {
					wMessage = (CReplyMessage) wMessageListe.nextElement();
					wI = wI + 1;
					wTB.appendDescr(String.format("MessType(%d)", wI), new String[] { wMessage.getTypeInString() });
				}
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			pAffSynchroneMessages.removeAllElements();
		}
	}

	/**
	 * Ends the formater, clears the windows and releases request and sequence before dropping the
	 * other references; the queue is emptied before it is set to null. A Throwable midway is
	 * traced, and the remaining fields keep their values.
	 */
	@Override
	protected void releaseRefs() {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("release");
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			pFormater.end();
			pFormater = null;
			pMotherWindow = null;
			pStackedWindows.clear();
			pStackedWindows = null;
			realeaseActiveRequest();
			realeaseActiveSequence();
			pAdapiButtons = null;
			pAdapiConfig = null;
			pAdapiMenuBar = null;
			pAdapiResources = null;
			pAdapiStatusBar = null;
			pAdxIstsOfPickedLines = null;
			releaseAllAffSynchroneMessages();
			pAffSynchroneMessages = null;
			pSynchronousMessListner = null;
			pLeftListControler = null;
			pApplicationID = null;
			pCacheContext = null;
			pCurrentDynFormat = null;
			super.releaseRefs();
		} catch (Throwable e) {
			pTracer.trace(this, "release", e);
		}
	}

	/**
	 * With an active request, its own reply replaces the one given, the request is released, and
	 * modified buttons are attached to the reply. Without one, the given reply is returned
	 * unchanged.
	 */
	protected CIxvodexReply removeActiveRequest(CIxvodexReply aIxvodexReply) {
		CX3Reply wX3Reply = (CX3Reply) aIxvodexReply;
		if (hasActiveRequest()) {
			wX3Reply = pActiveRequest.getX3Reply();
			realeaseActiveRequest();
			if (pAdapiButtons.isModified()) {
				wX3Reply.setAdapiButtons(pAdapiButtons);
			}
		}
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("removeActiveRequest");
			wTB.appendDescr("HasActiveRequest", hasActiveRequest());
			wTB.appendDescr(LIB_HAS_HAS_MODIFIED_BUTTONS, wX3Reply.hasModifiedButtons());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wX3Reply;
	}

	/**
	 * Sends action 1024 with the writeSegment flag set to true.
	 */
	@Override
	public boolean sendAckTimeOutSession() throws CCommException {
		CSegmentAction wSegmentAction = new CSegmentAction(getTracer(), getConnClient().getRemoteProtocolNum(), 1024);
		writeSegment(wSegmentAction, true);
		return true;
	}

	/**
	 * The reply is created for action 1077 with the extra argument 1.
	 */
	public CIxvodexReply sendActionCallRemote(ArrayList<Object> aX3ActionArgs) {
		CX3Reply wX3Reply = new CX3Reply(pTracer, this, 1077, 1);
		return super.sendActionCallRemote(wX3Reply, aX3ActionArgs);
	}

	/**
	 * The first element must be the Integer action id. When it is not, or the list is empty, the
	 * reply gets action -1 and an abort message, and the list is still passed to sendAction.
	 */
	public CX3Reply sendX3Action(ArrayList<Object> aX3ActionArgs) {
		CX3Reply wX3Reply;
		try {
			wX3Reply = new CX3Reply(pTracer, this, (Integer) aX3ActionArgs.get(0));
		} catch (Throwable e) {
			wX3Reply = new CX3Reply(pTracer, this, -1);
			wX3Reply.addMessageAbort(e);
		}
		releaseAllAffSynchroneMessages();
		wX3Reply = (CX3Reply) sendAction(wX3Reply, aX3ActionArgs);
		return wX3Reply;
	}

	/**
	 * Two inserts at index 0 leave action 1077 first and the null ist data second, ahead of the
	 * ack data. A SocketException or any CException is rethrown; any other exception becomes a -1
	 * reply with an abort message.
	 */
	public CX3Reply sendX3ActionAckCall(String aAdxId, Element aSpgmElmtl) throws Exception {
		CX3Reply wX3Reply = null;
		try {
			ArrayList<Object> wX3ActionDatas = buildAckCallDatas(aAdxId, aSpgmElmtl);
			wX3ActionDatas.add(0, CStructIstDatas.getIstDatasNull(pTracer));
			wX3ActionDatas.add(0, Integer.valueOf(1077));
			return sendX3Action(wX3ActionDatas);
		} catch (SocketException e) {
			throw e;
		} catch (Exception e) {
			if (!(e instanceof CException)) {
				wX3Reply = new CX3Reply(pTracer, this, -1);
				wX3Reply.addMessageAbort(e);
				return wX3Reply;
			} else {
				throw e;
			}
		}
	}

	/**
	 * Same layout as the ack-call action but with action 1081 and no exception handling.
	 */
	public CX3Reply sendX3ActionAckResi(String aAdxId, Element aExecIstResultXml) throws Exception {
		ArrayList<Object> wX3ActionDatas = buildActionAckResiDatas(aAdxId, aExecIstResultXml);
		wX3ActionDatas.add(0, CStructIstDatas.getIstDatasNull(pTracer));
		wX3ActionDatas.add(0, Integer.valueOf(1081));
		return sendX3Action(wX3ActionDatas);
	}

	/**
	 * Replaces the current request under the lock; newActiveRequest is the usual caller.
	 */
	protected IIxvodexRequest setActiveRequest(IAdapiRequest aRequest) {
		synchronized (this) {
			pActiveRequest = aRequest;
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETACTIVREQ);
			pActiveRequest.addDescrInTB(wTB);
			wTB.appendDescr(LIB_RAZBUTTONS, true);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return pActiveRequest;
	}

	public CAdapiSequence setActiveSequence(CAdapiSequence aAdapisequence) {
		synchronized (this) {
			pActiveSequence = aAdapisequence;
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETACTIVSEQ);
			wTB.appendDescr("Sequence", new String[] { pActiveSequence.toString() });
			wTB.appendDescr(LIB_RAZBUTTONS, true);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return pActiveSequence;
	}


	/**
	 * The id string is copied, and a cache context is built for the given language; open() later
	 * rebuilds it with the context language.
	 */
	public void setAdapiApplicationID(String aAdapiApplicationId, String aLang) {
		pApplicationID = new String(aAdapiApplicationId);
		pCacheContext = new CCacheContext(aLang, pApplicationID);
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setAdapiApplicationID");
			wTB.appendDescr("CacheContext", pCacheContext);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	void setAdapiMenuBar(CAdapiMenuBar aAdapiMenuBar) {
		pAdapiMenuBar = aAdapiMenuBar;
	}

	/**
	 * Keeps the current application id, which may still be null if setAdapiApplicationID was never
	 * called.
	 */
	void setCacheContext(String aLang) {
		pCacheContext = new CCacheContext(aLang, pApplicationID);
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setCacheContext");
			wTB.appendDescr("CacheContext", pCacheContext);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public void setLeftListControler(IAdapiLeftListControler aLeftListControler) {
		pLeftListControler = aLeftListControler;
	}

	/**
	 * Formater failures become CANT_EXEC_NODE exceptions that name the month-list setting.
	 */
	private void setMonthList(CStructProperty aStructProperty) throws CCommException {
		try {
			pFormater.setMonthList(aStructProperty.getStrValue());
		} catch (Exception e) {
			throw new CCommException(CCommException.CANT_EXEC_NODE, e, "ND_SLF AskUi setMonthList");
		}
	}

	public void setpTraceCli(CTraceCli pTraceCli) {
		this.pTraceCli = pTraceCli;
	}

	public void setSilentException(Throwable aExceptionNonMarchande) {
		silentException = aExceptionNonMarchande;
	}

	public void setSynchronousMessListner(IAdapiSynchronousMessListner aSynchronousMessListner) {
		pSynchronousMessListner = aSynchronousMessListner;
	}

	public void setTimeOutOnLastRequest() {
		pTimeOutOnLastRequest = true;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * With an active request the exception goes into that request's reply messages; otherwise it
	 * replaces silentException.
	 */
	private synchronized void storeSegErr(Throwable e) {
		if (pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_STOREEXCEPT);
			wTB.appendDescr("hasActiveRequest", hasActiveRequest());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		if (hasActiveRequest()) {
			this.getActiveRequest().getReply().getMessages().addException(e);
		} else {
			silentException = e;
		}
	}

	private void storeUrlPortalSessionSetting(String aId, String aUrlPortal) {
		StringBuilder wSB = new StringBuilder(128);
		int wPos = aUrlPortal.indexOf(URL_PORTAL_ROOT);
		if (wPos == -1) {
			wSB.append("error://le param\u00ef\u00bf\u00bdtre \"SessionSettings.PortalUrl\" contient un url erron\u00ef\u00bf\u00bd : absence de la racine du portail \"" + URL_PORTAL_ROOT + "\". " + aUrlPortal);
		} else {
			wSB.append(getAdapiClientConfig().getParam("webserver.virtualpath.pages"));
			wSB.append('/').append(getCacheContext().getX3Solution());
			wSB.append(aUrlPortal.substring(wPos));
			wSB.append('?').append(URL_PORTAL_PARAM_DLGMODE).append(CHAR_ID).append(URL_PORTAL_VALUE_DLGMODE);
			wSB.append('&').append(URL_PORTAL_PARAM_LANG).append(CHAR_ID).append(getCacheContext().getLanguage());
		}
		setOneSessionSetting(aId, wSB.toString());
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	public String toStringDescr() {
		return toStringDescr(null);
	}

	/**
	 * A null separator joins the parts with nothing between them; the channel name is added only
	 * when pTracer is a channel.
	 */
	public String toStringDescr(String aSeparator) {
		StringBuilder wSB = new StringBuilder(512);
		super.addDescrInSB(wSB, aSeparator);
		if (pTracer instanceof CTraceCliChanel) {
			if (aSeparator != null) {
				wSB.append(aSeparator);
			}
			CStringFacilities.addInStringDescr(wSB, "Canal", ((CTraceCliChanel) pTracer).toString());
		}
		if (aSeparator != null) {
			wSB.append(aSeparator);
		}
		CStringFacilities.addInStringDescr(wSB, "NbParamConfig", pAdapiConfig.size());
		return wSB.toString();
	}

	public String toStringDescrFull() {
		return toStringDescrFull(null);
	}

	/**
	 * Appends the full configuration description to the short description.
	 */
	public String toStringDescrFull(String aSeparator) {
		StringBuilder wSB = new StringBuilder(256);
		wSB.append(toStringDescr(aSeparator));
		wSB.append(pAdapiConfig.toStringDescrFull(aSeparator));
		return wSB.toString();
	}

	private String translateLocalFileUrl(String aUrlFile, ArrayList<CStructProperty> aListOfProperties, boolean isHttps) throws CCommException {
		StringBuilder wSB = new StringBuilder(128);
		if (!containsAdxPubSubFile(aListOfProperties)) {
			wSB.append(isHttps ? "https://" : "http://");
			wSB.append(aUrlFile);
		} else {
			// keep the path from the second '/' on
			aUrlFile = aUrlFile.replace('\\', '/');
			int wPos = aUrlFile.indexOf('/');
			// When the first slash is the last character no second one is searched for: "abc/"
			// keeps "/".
			if (wPos > -1 && wPos < aUrlFile.length() - 1) {
				wPos = aUrlFile.indexOf('/', wPos + 1);
			}
			// A value with no slash, or with only one that is not last ("srv/f"), is rejected with
			// code 51 after being traced.
			boolean wMalformedUrl = (wPos == -1 || wPos > aUrlFile.length() - 1);
			if (wMalformedUrl) {
				String wMess = String.format(MESS_MALFORMED_URL, aUrlFile);
				CCommException wException = new CCommException(51, wMess);
				pTracer.trace(this, "translateLocalFileUrl", wException);
				throw wException;
			}
			wSB.append(aUrlFile.substring(wPos));
		}
		return wSB.toString();
	}

	/**
	 * The root window is offered first at index 0; when the traverser returns true, the stacked
	 * windows are not visited.
	 */
	@Override
	public boolean traverseAll(ITraverser aTraverser) {
		if (aTraverser.doWhenTraverse(pMotherWindow, 0))
			return true;
		return pStackedWindows.traverseAll(aTraverser);
	}

	/**
	 * A window ist with zero-based index -1 addresses the root window; every other ist is searched
	 * in the stacked windows.
	 */
	boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiModifier)
	{
		if (aStructIst.isWindowIst() && aStructIst.getWinZeroBase() == -1) {
			return aAdapiModifier.setAdapiModifiable(aStructIst, pMotherWindow);
		}
		return pStackedWindows.traverseSettable(aStructIst, aAdapiModifier);
	}


	/**
	 * Does not contact the server: the arguments are ignored and a new reply for action 51 is
	 * returned.
	 */
	public CX3Reply usLogon(String aX3User, String aX3Pwd, String aLANGUAGE, String aDATESYST) throws CAdapiException {
		return new CX3Reply(pTracer, this, 51, 0);
	}

	/**
	 * Leaves the OS user, OS password and X3 user in plain text inside the context, decrypting any
	 * that arrive as prefixed encrypted strings, and leaves the X3 password in pass-encrypted
	 * form. Any failure becomes CANT_OPEN with the context description.
	 */
	private void validIxvodexContext(CIxvodexContext aIxvodexContext) throws CAdapiException {
		// Credential details are traced only at level 9 and only for the SUPERV folder; other
		// folders trace the method name alone.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_VALID);
			if (aIxvodexContext.getX3Folder().equalsIgnoreCase(ID_FOLDER_DEV)) {
				wTB.append(LIB_TRACE_DEV);
				String wS = aIxvodexContext.getOSUserId();
				wTB.append('\n').appendDescr("OsUser", new String[] { CCrypton.getCryptedPrefixedStringInfos(wS) });
				wS = aIxvodexContext.getOSPassword();
				wTB.append('\n').appendDescr("OsPwd", new String[] { CCrypton.getCryptedPrefixedStringInfos(wS) });
				wS = aIxvodexContext.getX3UserId();
				wTB.append('\n').appendDescr("X3User", new String[] { CCrypton.getCryptedPrefixedStringInfos(wS) });
				wS = aIxvodexContext.getX3Password();
				wTB.append('\n').appendDescr("X3Pwd", new String[] { CCrypton.getCryptedPrefixedStringInfos(wS) });
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		try {
			String wOsUserCrypted = null;
			String wOsPwdCrypted = null;
			String wX3UserCrypted = null;
			String wX3PwdCrypted = null;

			if (CCrypton.isCryptedPrefixedString(aIxvodexContext.getOSUserId())) {
				wOsUserCrypted = aIxvodexContext.getOSUserId();
				aIxvodexContext.setOSUserId(CCrypton.X3DecryptPrefixedString(wOsUserCrypted));
			} else {
				// For a value that was already plain, the encrypted form is computed only for the
				// trace.
				wOsUserCrypted = CCrypton.X3CryptPrefixedString(aIxvodexContext.getOSUserId());
			}
			if (pTracer.traceLevelFilter(9) && aIxvodexContext.getX3Folder().equalsIgnoreCase(ID_FOLDER_DEV)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_OPEN);
				wTB.append(LIB_TRACE_DEV);
				wTB.appendDescr("OsUser", new String[] { aIxvodexContext.getOSUserId() });
				wTB.appendDescr("Crypted", new String[] { wOsUserCrypted });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			if (CCrypton.isCryptedPrefixedString(aIxvodexContext.getOSPassword())) {
				wOsPwdCrypted = aIxvodexContext.getOSPassword();
				aIxvodexContext.setOSPassword(CCrypton.X3DecryptPrefixedString(aIxvodexContext.getOSPassword()));
			} else {
				wOsPwdCrypted = CCrypton.X3CryptPrefixedString(aIxvodexContext.getOSPassword());
			}
			if (pTracer.traceLevelFilter(9) && aIxvodexContext.getX3Folder().equalsIgnoreCase(ID_FOLDER_DEV)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_OPEN);
				wTB.append(LIB_TRACE_DEV);
				wTB.appendDescr("OsPwd", new String[] { "*****" });
				wTB.appendDescr("Crypted", new String[] { "*****" });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			if (CCrypton.isCryptedPrefixedString(aIxvodexContext.getX3UserId())) {
				wX3UserCrypted = aIxvodexContext.getX3UserId();
				aIxvodexContext.setX3UserId(CCrypton.X3DecryptPrefixedString(aIxvodexContext.getX3UserId()));
			} else {
				wX3UserCrypted = CCrypton.X3CryptPrefixedString(aIxvodexContext.getX3UserId());
			}
			if (pTracer.traceLevelFilter(9) && aIxvodexContext.getX3Folder().equalsIgnoreCase(ID_FOLDER_DEV)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_OPEN);
				wTB.append(LIB_TRACE_DEV);
				wTB.appendDescr("X3User", new String[] { aIxvodexContext.getX3UserId() });
				wTB.appendDescr("Crypted", new String[] { wX3UserCrypted });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// A prefixed encrypted password is decrypted first, and the text "none" in any case
			// becomes an empty password.
			if (CCrypton.isCryptedPrefixedString(aIxvodexContext.getX3Password())) {
				String wS = CCrypton.X3DecryptPrefixedString(aIxvodexContext.getX3Password());
				if (wS.equalsIgnoreCase(NO_PASSWORD)) {
					wS = "";
				}
				aIxvodexContext.setX3Password(wS);
			}

			String wX3password = aIxvodexContext.getX3Password();
			// A password already in pass-encrypted form is kept as it is; any other value, the
			// empty string included, is pass-encrypted and written back into the context.
			if (CCrypton.isPassCryptedPrefixedString(wX3password)) {
				wX3PwdCrypted = wX3password;
			} else {
				wX3PwdCrypted = CCrypton.X3CyptPass(wX3password);
			}
			aIxvodexContext.setX3Password(wX3PwdCrypted);
			if (pTracer.traceLevelFilter(9) && aIxvodexContext.getX3Folder().equalsIgnoreCase(ID_FOLDER_DEV)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_OPEN);
				wTB.append(LIB_TRACE_DEV);
				wTB.appendDescr("X3Pwd", new String[] { "*****" });
				wTB.appendDescr("Crypted", new String[] { "*****" });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} catch (Exception e) {
			String wMess = getAdapiResources().getMessage("context.not.valid", new Object[] { aIxvodexContext.toStringDescr() });
			throw new CAdapiException(CAdapiException.CANT_OPEN, e, wMess);
		}
	}

	@Override
	public IServiceResourceManager getResourceManager() {
		return resource;
	}

	@Override
	public boolean isAutoDeactivateResourceManager() {
		return autoDeactivateResourceManager;
	}

	@Override
	public void setAutoDeactivateResourceManager(boolean autoDeactivateResourceManager) {
		this.autoDeactivateResourceManager = autoDeactivateResourceManager;
	}

}
