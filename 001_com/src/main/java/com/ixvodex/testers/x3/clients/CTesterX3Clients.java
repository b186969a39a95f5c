/*
 * Runs an interactive console tester that turns typed command lines into calls on the Ixvodex,
 * SadFsq, AdxWhat and X3Imp clients, their pools, and the protocol structure classes.
 * monitorCommand routes the first word to a displayXxx method, and the ixvodex, sadfsq, adxwhat
 * and imp handlers read a second word from the same StringTokenizer to pick the action. Clients
 * and pools are kept in instance fields: a create command fills a field, later commands reuse it,
 * and destroy, a failed connect or disposeTester empties or closes it. Config XML is read from
 * subfolders of configs under user.dir, falling back to a classpath resource, and a number typed
 * in place of a file name picks an entry from the listing that the matching list command prints.
 * Scripts run in a JavaScript engine with this tester bound as pTester, and through funcext they
 * can call remote sub-programs with plain Java values.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CBytesBufferFile;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.COsFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexRequest;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.client.ixvodex.CSplashInfos;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntry;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatClient;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatConfig;
import com.ixvodex.x3.comm.client.printsrv.CReportParams;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpConfig;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpContext;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpReply;
import com.ixvodex.x3.comm.client.printsrv.CX3impClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPool;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPoolReply;
import com.ixvodex.x3.comm.protocol.CBlob;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefDumpeOfDefs;
import com.ixvodex.x3.comm.protocol.defs.CDefIntId;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.protocol.defs.CDefStringId;
import com.ixvodex.x3.comm.protocol.defs.CDefUnMarshFunc;
import com.ixvodex.x3.comm.protocol.defs.CDefsActions;
import com.ixvodex.x3.comm.protocol.defs.CDefsNodes;
import com.ixvodex.x3.comm.protocol.defs.CDefsUnMarshFuncs;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDef;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsActions;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsNodes;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsUnMarshFuncs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommProtocolNum;
import com.ixvodex.x3.comm.util.CCommReply;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.w3c.dom.Document;

/**
 * 
 * Testeur des clients X3 (Ixvodex, AdxWhat, SadFsq, X3Imp) en console interactive.
 *
 */

public class CTesterX3Clients extends CConsoleTester implements ISegmentListner {
	/**
	 * ixvodex, adxwhat, sadfsq and imp take a sub-command word next, so words like create or conf
	 * are reused across them.
	 */
	private    static final String        CMDE_IXVODEX                   = "ixvodex";
	private    static final String        CMDE_IXVODEX_CALL              = "call";
	private    static final String        CMDE_IXVODEX_CALLDEF           = "calldef";
	private    static final String        CMDE_IXVODEX_CALLDEFS          = "calldefs";
	private    static final String        CMDE_IXVODEX_CONFIG            = "conf";
	private    static final String        CMDE_IXVODEX_CONFIGS           = "confs";
	private    static final String        CMDE_IXVODEX_CREATE            = "create";
	private    static final String        CMDE_IXVODEX_DESTROY           = "destroy";
	private    static final String        CMDE_IXVODEX_DUMP_NODES        = "dump";
	private    static final String        CMDE_IXVODEX_POOL_CALL         = "poolcall";
	private    static final String        CMDE_IXVODEX_POOL_CREATE       = "poolcreate";
	private    static final String        CMDE_IXVODEX_POOL_DELDEF       = "pooldeldef";
	private    static final String        CMDE_IXVODEX_POOL_DESTROY      = "pooldestroy";
	private    static final String        CMDE_IXVODEX_POOL_GETDEF       = "poolgetdef";
	private    static final String        CMDE_IXVODEX_POOL_GETENTRY     = "poolgetentry";
	private    static final String        CMDE_IXVODEX_POOL_GETINFOS     = "poolgetinfos";
	private    static final String        CMDE_IXVODEX_POOL_GETSTATE     = "poolgetstate";
	private    static final String        CMDE_IXVODEX_POOL_LOCK         = "poollock";
	private    static final String        CMDE_IXVODEX_POOL_SETDEF       = "poolsetdef";
	private    static final String        CMDE_IXVODEX_POOL_START        = "poolstart";
	private    static final String        CMDE_IXVODEX_POOL_STOP         = "poolstop";
	private    static final String        CMDE_IXVODEX_POOL_UNLOCK       = "poolunlock";
	private    static final String        CMDE_IXVODEX_SWITCHDEFS        = "switchdefs";

	/**
	 * Sub-command words for adxwhat; confs has the same text as the ixvodex word but is read by a
	 * separate dispatcher, displayAdxWhat.
	 */
	private    static final String        CMDE_ADXWHAT                  = "adxwhat";
	private    static final String        CMDE_ADXWHAT_CONFIGS          = "confs";
	private    static final String        CMDE_ADXWHAT_GET              = "get";

	/**
	 * Top-level words checked by monitorCommand; auto, javacalls and javacalls2 each replay a
	 * fixed list of ixvodex command lines through execLine.
	 */
	private    static final String        CMDE_AUTO                     = "auto";
	private    static final String        CMDE_AUTO_JAVACALLS           = "javacalls";
	private    static final String        CMDE_AUTO_JAVACALLS2          = "javacalls2";

	/**
	 * Words for the local structure tests (resu, IST, protocol definitions), which run without any
	 * client.
	 */
	private    static final String        CMDE_LENRESU                  = "lenresu";
	private    static final String        CMDE_LOAD_PROTOCOL_DEF        = "loadpdef";
	private    static final String        CMDE_LOADRESU                 = "loadresu";
	private    static final String        CMDE_LOADRESUS                = "loadresus";
	private    static final String        CMDE_NEWIST                   = "newist";
	private    static final String        CMDE_NEWRESU                  = "newresu";
	
	private    static final String        CMDE_PROTOCOLNUM              = "protocol";

	/**
	 * Sub-command words for sadfsq; the create, destroy, getfile and similar words are compared
	 * inline in displaySadFsq instead of through constants.
	 */
	private    static final String        CMDE_SADFSQ                   = "sadfsq";
	private    static final String        CMDE_SADFSQ_AUTO              = "auto";
	private    static final String        CMDE_SADFSQ_POOL_CREATE       = "poolcreate";
	private    static final String        CMDE_SADFSQ_POOL_DESTROY      = "pooldestroy";
	private    static final String        CMDE_SADFSQ_POOL_GETSIZE      = "poolgetsize";
	private    static final String        CMDE_SADFSQ_POOL_GETSTAMP     = "poolgetstamp";

	private    static final String        CMDE_SCRIPT                   = "script";
	private    static final String        CMDE_SCRIPTS                  = "scripts";
	private    static final String        CMDE_SLEEP                    = "sleep";

	/**
	 * Sub-command words for imp; comp, ping, verif, vers and filevers all go through
	 * displayX3ImpGetUi, which picks the client call from the same word.
	 */
	private    static final String        CMDE_SPLASH                   = "splash";
	private    static final String        CMDE_X3IMP                    = "imp";
	private    static final String        CMDE_X3IMP_COMP               = "comp";
	private    static final String        CMDE_X3IMP_CONFIG             = "conf";
	private    static final String        CMDE_X3IMP_CREATE             = "create";
	private    static final String        CMDE_X3IMP_DESTROY            = "destroy";
	private    static final String        CMDE_X3IMP_FILEVERS           = "filevers";
	private    static final String        CMDE_X3IMP_LAUNCH             = "launch";
	private    static final String        CMDE_X3IMP_PING               = "ping";
	private    static final String        CMDE_X3IMP_RESULT             = "result";
	private    static final String        CMDE_X3IMP_STATE              = "state";
	private    static final String        CMDE_X3IMP_VERIF              = "verif";
	private    static final String        CMDE_X3IMP_VERS               = "vers";


	/**
	 * File names used when a create, conf or launch command gives no file; they are resolved under
	 * the folders listed below.
	 */
	final  static String DEFAULT_IXVODEX_CONFIG_FILENAME  = "aydaix05_5199.xml";
	final  static String DEFAULT_X3IMP_CONFIG_FILENAME   = "astragale_14i.xml";
	final  static String DEFAULT_X3IMP_REPORT_FILENAME   = "tabcountry_geode.xml";

	/**
	 * Subfolder names below configs; the ixvodex and adxwhat confs listings and the numeric config
	 * indexes both use configsadonix.
	 */
	final static String FOLDER_CONF_ADO =            "configsadonix";
	final static String FOLDER_CONF_ADOPOOL =        "adonixpool";
	final static String FOLDER_CONF_CALLS =          "sgmcalls";
	final static String FOLDER_CONF_CALLS_2 =        "testsackcallint";
	final static String FOLDER_CONF_CALLS_3 =        "testjavacalls";
	final static String FOLDER_CONF_FSQPOOL =        "sadfsqpool";
	final static String FOLDER_CONF_IMP =            "configsx3imp";
	final static String FOLDER_CONF_REPORT =         "reports";
	final static String FOLDER_CONF_SCRIPTS =        "scripts";

	final static String FOLDER_TOOL    = "TOOL";

	/**
	 * FILES holds DATA and TOOL, reached through getInstallDataDir and getInstallToolDir; configs
	 * sits directly under user.dir, and its adonixpool subfolder is reached through getConfigsDir.
	 */
	final static String FOLDER_FILES   = "FILES";
		final static String FOLDER_DATA    = "DATA";
		final static String FOLDER_CONFIGS = "configs";
			final static String FOLDER_CONFIGS_POOL = "adonixpool";
			final static String FOLDER_SPGMCALLS = "sgmcalls";
			final static String FOLDER_SERIALS   = "serials";

	//balises d'inclusion des scripts (<include src="aaaaa.js"/>)
	private static final String INCLUDE_COMMENT_OFF = " -- */\n";
	private static final String INCLUDE_COMMENT_ON = "\n/* -- ";
	private static final String INCLUDE_START = "<include src=\"";

	final static String JAVA_VENDOR = "java.vendor";
	final static String JAVA_VERSION ="java.version";

	/**
	 * Format templates used by funextRecupParam; the placeholders take the parameter index, then
	 * the array length or the element index, then the element index and the returned value.
	 */
	final static String MESS_CANT_FIND_POST = "Le paramètre tableau n°%d n'a que [%d] postes. Impossible de valoriser le poste [%d] avec la valeur [%s].";
	final static String MESS_NOT_TABLE = "Le paramètre n°%d n'est pas un tableau. Impossible de valoriser le poste [%d] avec la valeur [%s].";

	/**
	 * Activity listener handed to SadFsq clients; it writes each progress report to the console
	 * through the tester's addLine.
	 */
	class CActivityistner implements ISadfsqActivityListner {
		CTesterX3Clients pTester;
		
		/**
		 *
		 * @param aTester
		 */
		CActivityistner(CTesterX3Clients aTester ) {super(); pTester = aTester;}

		/**
		 * Builds one line per report, for example label copy at 40 gives "copy : [40/100]", and
		 * always returns true.
		 */
		@Override
		public boolean listenActivity(String aActivityLib, int aPercent) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(aActivityLib);
			wSB.append(String.format(" : [%d/100]", aPercent));
			pTester.addLine(wSB.toString());
			return true;
		}
		
	}
	/**
	 * Filter used by listJs; the match on ".js" is case-sensitive, so a file named A.JS is not
	 * listed.
	 */
	class FileJs implements FileFilter  {

		@Override
		public boolean accept(File pathname) {return pathname.getName().endsWith(".js");}

	}

	static public String PARAM_TESTER_CANAL_LEVEL = "tester.canal.level";
	static public String PARAM_TESTER_CANAL_NAME = "tester.canal.name";
	static public String PARAM_TESTER_CANAL_ON = "tester.canal.on";
	static public String PARAM_TESTER_TRACE_CLIENT_ID = "tester.trace.client.id";
	static public String PARAM_TESTER_TRACE_ON = "tester.trace.on";
	static public String PARAM_TESTER_TRACE_SERVER_HOST = "tester.trace.server.host";
	static public String PARAM_TESTER_TRACE_SERVER_PORT = "tester.trace.server.port";

	/**
	 * Default for the script command; displayScript appends ".js" because the name has no dot, so
	 * ouvre&ferme.js is loaded.
	 */
	final static String SCRIPT_OUVREFERME = "ouvre&ferme";

	/**
	 * With -nointeractive as first argument, the rest is run as one ixvodex sub-command on a
	 * tester built with no arguments, and control then continues into the interactive loop below
	 * with a second tester built from the full arguments.
	 */
	public static void main(String[] args) {
		try {
			// -nointeractive joins the remaining arguments with spaces and runs them as one ixvodex
			// sub-command, for example -nointeractive create 0.
			if (args.length != 0 && ( args[0] ).equals("-nointeractive") ) {
				// create an instance
				CTesterX3Clients wTester = new CTesterX3Clients(new String[] {});
				// Each argument is followed by a space; the trailing space is harmless because
				// StringTokenizer skips delimiters, so -nointeractive create 0 yields the tokens
				// create and 0.
				String buff = new String();
				for(int i = 1; i< args.length; i++) {
					buff += args[i] + " ";
				}
				StringTokenizer wST = new StringTokenizer(buff);
				wTester.displayIxvodex(wST);
			}

			CConsoleTester.main(new CTesterX3Clients(args));
		}
		catch (Throwable e) {
			// Any Throwable from construction or the console loop is printed with its stack text
			// and ends the process with status 1.
			System.out.println("main(): EXCEPTION\n");
			System.out.println(CException.eInString(e));
			System.exit(1);	
		}

	}

	/**
	 * The one Ixvodex client shared by all ixvodex commands and by funcext; null means none,
	 * ixvodexCreate fills it, and ixvodexDestroy or a failed connect sets it back to null.
	 */
	CIxvodexClient pIxvodexClient = null;
	/**
	 * Parsed config cached between commands; changeConfig compares pIxvodexConfigName with the
	 * requested name to decide whether this document must be reloaded.
	 */
	CLDomDocument pIxvodexConfigDocument = null;

	String pIxvodexConfigName = null;

	/**
	 * Ixvodex pool built by poolcreate; every other pool command first checks it for null and only
	 * prints a message when it is missing.
	 */
	CIxvodexPool pIxvodexPool = null;
	/**
	 * Subfolder of configs where call definitions are looked up; switchdefs changes it, and the
	 * call, calldef, calldefs and poolcall commands all read it.
	 */
	private String pCallDefsFolder = FOLDER_CONF_CALLS;
	//variable utilisee pour indiquer qu'on est dans une execution automatique
	//(script ou auto)
	private boolean pExecAuto = false;

	CTesterPool pPool = null;

	/**
	 * Counter behind getRequestId; it is incremented before use, so the first pool call sends "1".
	 */
	private long pRequestId = 0;

	/**
	 * SadFsq client shared by the sadfsq sub-commands; create refuses when it is already set and
	 * destroy ends it and clears it.
	 */
	CSadfsqClient pSadfsqClient = null;

	/**
	 * SadFsq pool built by the sadfsq poolcreate command and used by poolgetsize and poolgetstamp.
	 */
	CSadfsqPool pSadfsqPool = null;


	private final String pScriptsFolderName = FOLDER_CONF_SCRIPTS;

	/**
	 * X3Imp client created by imp create; every other imp action reports "no connection opened"
	 * while it is null.
	 */
	CX3impClient pX3ImpClient = null;

	/**
	 * X3Imp config loaded by imp conf; imp create loads the default file into it when it is still
	 * null.
	 */
	CLDomDocument pX3ImpConfigDocument = null;

	/**
	 *
	 * @param aArgs
	 * @throws CTesterException
	 */

	public CTesterX3Clients(String[] aArgs) throws CTesterException {super(aArgs);}

	/**
	 *
	 * Retourne une instance de StringBuilder contenant le path du répertoire de configuration
	 *
	 * @param aSB par reference
	 * @return Retourne une instance de StringBuilder contenant le path du répertoire de configuration
	 */
	public StringBuilder addConfigPathInSB(StringBuilder aSB) {
		// Result is user.dir plus the configs folder, for example /home/t gives /home/t/configs
		// with the platform separator.
		aSB.append(System.getProperty("user.dir"));
		aSB.append(File.separatorChar);
		aSB.append(FOLDER_CONFIGS);
		return aSB;
	}
	/**
	 * Every console line from this tester goes through here and gets a minutes-seconds-millis time
	 * prefix before the base class prints it.
	 */
	@Override
	public void addLine(String aLine) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(CStringFacilities.getTimeStringMMSSmmm());
		wSB.append(' ');
		wSB.append(aLine);
		super.addLine(wSB.toString());
	}
	/**
	 *
	 * Retourne une instance de StringBuilder contenant le path du répertoire d'un sous-dossier de configuration
	 *
	 * @param aSB par reference
	 * @param aSubFolder le sous dossier
	 * @return instance de StringBuilder contenant le path du répertoire d'un sous-dossier de configuration
	 */
	public StringBuilder addSubConfigPathInSB(StringBuilder aSB, String aSubFolder) { 
		// Appends one more level to the configs path, for example /home/t/configs/sgmcalls.
		return addConfigPathInSB(aSB).append(File.separatorChar).append(aSubFolder);		
	}
	
	/**
	 * Retourne une instance de StringBuilder contenant le path du répertoire d'un sous-dossier de scripts
	 *
	 * @param aSB par reference
	 * @param aSubFolder le sous dossier
	 * @return Retourne une instance de StringBuilder contenant le path du répertoire d'un sous-dossier de scripts

	 */
	public StringBuilder addSubScriptPathInSB(StringBuilder aSB, String aSubFolder){ 
		// Scripts live one level below configs, so a sub folder named lib gives
		// /home/t/configs/scripts/lib.
		return addSubConfigPathInSB(aSB, getScriptsFolderName()).append(File.separatorChar).append(aSubFolder);		
	}
	/**
	 *
	 * @throws Exception
	 */

	public void ixvodexCreate()
			throws Exception {
		// Default create used from scripts: default config file and the KILO client type.
		ixvodexCreate(DEFAULT_IXVODEX_CONFIG_FILENAME, IIxvodexClient.ETypeClient.KILO);
	}

	/**
	 *
	 * @throws Exception
	 */

	public void ixvodexCreate(String aConfigName, IIxvodexClient.ETypeClient aType)
			throws Exception {
		// The reply is built up front so that the refusal and exception paths below still have a
		// reply object to mark and print.
		CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1, 1);

		// A second create while the server is connected is refused and leaves the current client
		// untouched.
		if ((pIxvodexClient != null) && (pIxvodexClient.isServerConnected())) {
			wIxvodexReply.setStatusNOTOK(new Exception("connection already opened"));
		} else {
			// changeConfig reloads only when the name differs or nothing is cached, so repeated
			// creates with the same name reuse the parsed document.
			changeConfig(aConfigName);

			// The config wrapper reads the cached document to build both the connection context
			// and the client config used below.
			CTesterConfigIxvodexClient wIxvodexClientConfig = new CTesterConfigIxvodexClient(pTracer,pIxvodexConfigDocument);
			CIxvodexContext wIxvodexContext = wIxvodexClientConfig.getIxvodexContext(); 
			int wSessionWeight = wIxvodexClientConfig.getSessionWeight();
			addLineDescr("- SessionWeight", wSessionWeight);
			// The session weight is copied onto the context here because connect receives only the
			// context.
			wIxvodexContext.setX3SessionWeight(wSessionWeight);

			final String wSeparator = "\n\t";
			addLine("- Current config:" + wSeparator + wIxvodexContext.toStringDescr(wSeparator));

			// The context description goes to the trace only when the tracer accepts level 1; the
			// buffer is popped and pushed back so it can be reused.
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("displayIxvodexCreate");
				wTB.append("CONTEXT");
				wTB.append(wIxvodexContext.toStringDescr());
				pTracer.trace(this, 1 , wTB);
				pTracer.pushTraceBuffer(wTB);
			}
	
			try {
				// A client that exists but is disconnected is kept and only reconnected; a new
				// client is built only when the field is null.
				CIxvodexConfig wConfig = wIxvodexClientConfig.getIxvodexConfig();
				// create the client if needed
				if (pIxvodexClient == null) {
					if (pTracer.isTraceCallsOn()) {
						CTraceBuffer wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName("displayIxvodexCreate");
						wTB.append("NEW CLIENT");
						pTracer.trace(this, 1 , wTB);
						pTracer.pushTraceBuffer(wTB);
					}
					//-----------------------
					// create an instance
					//----------------------
					pIxvodexClient = new CIxvodexClient(pTracer,wConfig, aType);
				}

				// establish a connection
				if (pTracer.isTraceCallsOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("displayIxvodexCreate");
					wTB.append("CONNECT");
					pTracer.trace(this, 1 , wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// connect receives the prebuilt reply and returns the reply to keep, which
				// replaces the local variable.
				wIxvodexReply = pIxvodexClient.connect(wIxvodexContext, wIxvodexReply);
				// A refused connection is closed at once so no half-open session remains before
				// the field is cleared.
				if (! wIxvodexReply.isOk()) pIxvodexClient.deconnect();
			}
			catch (Exception e) {
				// On an exception the client is closed when it exists and the exception becomes
				// the reply status.
				if (pIxvodexClient != null) pIxvodexClient.deconnect();
				pTracer.trace(this, ".displayIxvodexCreate", e);
				wIxvodexReply.setStatusNOTOK(e);
			}
			// A failed connection drops the client reference, so the next create builds a fresh one.
			if (! wIxvodexReply.isOk() ) pIxvodexClient = null;

		}

		// The reply and client infos are printed in every case, including the refusal when already
		// connected.
		addLine("- Reply:\n" + wIxvodexReply.toStringDescr());
		addLine("- Client infos:\n\t" + ((pIxvodexClient != null)?pIxvodexClient.getClientInfos():"Ixvodex client null"));
		// Splash infos are printed only when the reply carries them.
		if (wIxvodexReply.hasSplashInfos()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			addLine("- Splash infos:\n" + wIxvodexReply.getSplashInfos().addDescrInTB(wTB).toString());
			pTracer.pushTraceBuffer(wTB);
		}
		// On failure the reason code, its text and each server message are listed, numbered from
		// 0.
		if ( ! wIxvodexReply.isOk() ) {
			addLine("- Error why: " + wIxvodexReply.getWhy() + ','+ wIxvodexReply.getWhyString());
			int wMax = wIxvodexReply.getMessages().getNbMessages();
			addLine("- Error messages: " + wMax);
			for (int wI = 0; wI<wMax; wI++) {
				addLine("   . " + wIxvodexReply.getMessages().getMessage(wI).toStringDescr(wI));
			}
		}
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayIxvodexCreate");
			wTB.append("REPLY\n");
			wIxvodexReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		addLine("- Ixvodex create: " + wIxvodexReply.isOk());

	}

	/**
	 * Closes the session through a request that wraps the client and a prebuilt reply with fixed
	 * codes 1075 and 1.
	 */
	public void ixvodexDestroy() {
		pTracer.trace(this, 9 , ".displayIxvodexDestroy\t");

		CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1075, 1);

		if (pIxvodexClient == null) wIxvodexReply.setStatusNOTOK(new Exception("no connection opened"));
		else {
			try {
				// The request carries the reply object so deconnect can fill it and return it.
				IIxvodexRequest wRequest = new CIxvodexRequest(pIxvodexClient, wIxvodexReply);
				wIxvodexReply = pIxvodexClient.deconnect(wRequest);
			} catch (Exception e) {
				pTracer.trace(this, ".displayIxvodexDestroy", e);
				wIxvodexReply.setStatusNOTOK(e);
			}

			// The field is cleared even when deconnect throws, so the next create builds a fresh
			// client.
			pIxvodexClient = null;

		}

		addLine(1 ,wIxvodexReply.toStringDescr());

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("doActionClose");
			wTB.append("REPLY\n");
			wIxvodexReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return ;
	}

	/**
	 *
	 * @throws Exception
	 */

	public void ixvodexSetConfig(String aConfigName)
			throws Exception {
			// Unlike changeConfig this always reloads and leaves pIxvodexConfigName unchanged, so
			// a later create with a different name still reloads.
			addLine(1 ,CStringFacilities.toStringDescr("FileName", aConfigName));

		pIxvodexConfigDocument = loadConfigIxvodex(aConfigName);

		//-------------------------
		// dump the config as trace
		//-------------------------

		CXmlFormater wFormater = new CXmlFormater();
		// The loaded document is serialized and pretty-printed to the console.
		addLine(1 ,wFormater.format(pIxvodexConfigDocument.serialize()));
	}

	// **********************************
	// ---------------
	// private methods
	// ---------------
	// **********************************

	/**
	 *
	 * @param aString
	 * @return
	 * @throws Exception
	 */
	private String buildIxvodexCallXmlId(String aString) throws Exception {
		// Names that are null, empty or start with a non-digit are used as they are; a leading
		// digit means an index, so "3" picks the fourth file of the call definitions listing and
		// "3abc" fails in parseInt.
		if ((aString == null) || (aString.length() == 0) || (! Character.isDigit(aString.charAt(0)))) {
			return aString;
		} 

		//c'est un index de fichier => retrouve le nom du fichier
		int wIdx = Integer.parseInt(String.valueOf(aString));
		addLineDescr("Def index",String.valueOf(wIdx));

		// The list comes from the current call definitions folder, the same list that calldefs
		// prints with its numbers.
		List<File> wFiles = getXmlFilesInConfigFolder(getCallDefsFolder());

		// An index outside the listing throws IndexOutOfBoundsException, which the command
		// dispatchers catch and print.
		return wFiles.get(wIdx).getName();

	}
/**
 *
 * @param aString
 * @return
 * @throws Exception
 */
private String buildIxvodexConfXmlId(String aString) throws Exception {
	// Same rule as buildIxvodexCallXmlId, but indexes follow the configsadonix listing printed by
	// confs.
	if ((aString == null) || (aString.length() == 0) || (! Character.isDigit(aString.charAt(0)))) return aString;

	// Same digit rule as buildIxvodexCallXmlId, with indexes taken from the configsadonix listing
	// that confs prints.
	int wIdx = Integer.parseInt(String.valueOf(aString));
	addLineDescr("Def index",String.valueOf(wIdx));

	// Using FOLDER_CONF_ADO keeps these indexes aligned with displayConfigs and
	// displaySadFsqConfigs, which list the same folder.
	ArrayList<File> wFiles = getXmlFilesInConfigFolder(FOLDER_CONF_ADO);

	return wFiles.get(wIdx).getName();

}

	/**
	 *
	 * sans_param OU vide => CALLDEFS
	 * nombre => no de rep de config
	 * autre => rep de config
	 *
	 * @param aCmdeArg
	 * @return
	 */
	private String buildCallDefsFolderId(String aCmdeArg) {
		// Null or empty gives sgmcalls; "2" gives testsackcallint, "3" gives testjavacalls, any
		// other number gives sgmcalls, and a non-numeric word such as testbundlecall is used as
		// the folder name.
		if ((aCmdeArg == null) || (aCmdeArg.length() == 0)) return FOLDER_CONF_CALLS;

		//peut on tester le type numerique ?
		try {
			// parseInt is used as the numeric test; its NumberFormatException sends the word
			// through unchanged as a folder name.
			int wDefsFolderIdx = Integer.parseInt(String.valueOf(aCmdeArg));

			// no de folder de configuration d'ixvodex
			switch (wDefsFolderIdx) {
			case 2: return FOLDER_CONF_CALLS_2;
			case 3: return FOLDER_CONF_CALLS_3;
			default:return FOLDER_CONF_CALLS;
			}
		} catch (Exception e) { return aCmdeArg;}
	}

	@Override
	protected void buildHelp(StringBuilder aHelp) {
		// The base help comes first and each client's commands are appended after it; this text is
		// separate from the dispatch code, so a new command needs an entry here as well.
		super.buildHelp(aHelp);

		aHelp.append(CMDE_ADXWHAT).append('\n');
		aHelp.append("\t confs   : liste les fichiers XML décrivant les connexions.\n");
		aHelp.append("\t get [ InfoID [ fichier_config | numero_fichier_config ]] : demande d'une info.\n");
		aHelp.append("\t\t DBTYP      //ex: ORACLE\n");
		aHelp.append("\t\t ADXDIR     //ex: /home1/adox3\n");
		aHelp.append("\t\t PATH       //ex: ${ADXDIR}/bin:${ADXDIR}/ebin:${ORACLE_HOME}/bin:${PATH}\n");
		aHelp.append("\t\t TMPDIR     //ex: /home1/adox3/tmp\n");
		aHelp.append("\t\t ADXTERM    //ex:\n");
		aHelp.append("\t\t ADXORAOPT  //ex: 2\n");
		aHelp.append("\t\t ORACLE_HOME//ex: /orasoft/app/oracle/product/8.0.6\n");
		aHelp.append("\t\t ORACLE_SID //ex: X80\n");
		aHelp.append("\t\t NLS_SORT   //ex: BINARY\n");
		aHelp.append("\t\t NLS_LANG   //ex: AMERICAN_AMERICA.WE8ISO8859P1\n");

		aHelp.append(CMDE_SADFSQ).append('\n');
		aHelp.append("\t create [host [port [osuser [ospass]]]]:");
		aHelp.append("  crée le client SadFsq. (unsecure si pas d'osuser)\n");
		aHelp.append("\t destroy             :");
		aHelp.append("  supprime le client SadFsq.\n");
		aHelp.append("\t connect:    ");
		aHelp.append("connecte le client à un serveur SadFsq (les commandes ne lance plus le serveur SadFsq à chaque fois).\n");
		aHelp.append("\t deconnect:  ");
		aHelp.append("déconnecte le client d'un serveur SadFsq.\n");
		
		aHelp.append("\t run 'cmde': ");
		aHelp.append("lance la commande 'cmde'.\n");
		aHelp.append("\t kill 'pid': ");
		aHelp.append("tue le process 'pid'.\n");

		aHelp.append("\t delfile  'path' './toto.txt':    détruit un fichier '@./toto$txt'.\n");
		aHelp.append("\t getfile  'path' './toto.txt':    lit un fichier '@./toto$txt'.\n");
		aHelp.append("\t putfile  'path' './toto.txt':    crée un fichier '@./toto$txt'.\n");
		aHelp.append("\t delfile  'folder' 'path' 'name' 'ext':    détruit un fichier '@folder.path/name$ext'.\n");
		aHelp.append("\t getfile  'folder' 'path' 'name' 'ext':    lit un fichier '@folder.path/name$ext'.\n");
		aHelp.append("\t putfile  'folder' 'path' 'name' 'ext':    crée un fichier '@folder.path/name$ext'.\n");
		aHelp.append("\t getsize  'folder' 'path' 'name' 'ext':    retourne la taille du fichier '@folder.path/name$ext'.\n");
		aHelp.append("\t getpath  'folder' 'path' 'name' 'ext':    retourne le chemin complet du fichier '@folder.path/name$ext'.\n");
		aHelp.append("\t getstamp 'folder' 'path' 'name' 'ext':    retourne le chemin complet du fichier '@folder.path/name$ext'.\n");
		aHelp.append("\t ").append(CMDE_SADFSQ_POOL_CREATE).append("\n");
		aHelp.append("\t ").append(CMDE_SADFSQ_POOL_DESTROY).append("\n");
		aHelp.append("\t ").append(CMDE_SADFSQ_POOL_GETSIZE).append(" 'host' 'port' 'path' './toto.txt' ").append("\n");
		aHelp.append("\t ").append(CMDE_SADFSQ_POOL_GETSIZE).append(" 'host' 'port' 'folder' 'path' 'name' 'ext' ").append("\n");
		aHelp.append("\t ").append(CMDE_SADFSQ_POOL_GETSTAMP).append(" 'host' 'port' 'path' './toto.txt' ").append("\n");
		aHelp.append("\t ").append(CMDE_SADFSQ_POOL_GETSTAMP).append(" 'host' 'port' 'folder' 'path' 'name' 'ext' ").append("\n");
		
		aHelp.append('\n');
		aHelp.append(CMDE_IXVODEX).append('\n');
		aHelp.append("\t confs   : liste les fichiers XML décrivant les connexions.\n");
		aHelp.append("\t create [fichier_config | numero_fichier_config] : ");
		aHelp.append(" crée le client Ixvodex.\n");
		aHelp.append("\t call   [type [fichier_call] u [numero fichier_call]] : ");
		aHelp.append("appelle le sous programme décrit dans le fichier.\n");
		aHelp.append("\t calldefs : liste les fichiers XML décrivant les appels de sous programme.\n");
		aHelp.append("\t destroy  : supprime le client Ixvodex.\n");
		
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_CREATE).append("\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_SETDEF).append("\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_DELDEF).append("\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_DESTROY).append("\n");
		
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_GETDEF).append("\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_GETENTRY).append("ex: " + "1 USR none FRA" + "\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_CALL).append("ex: " + "1 QLFWSADD USR none FRA" + "\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_GETINFOS).append("\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_GETSTATE).append("\n");
		
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_STOP).append("\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_START).append("\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_LOCK).append("\n");
		aHelp.append("\t ").append(CMDE_IXVODEX_POOL_UNLOCK).append("\n");

		aHelp.append('\n');
		aHelp.append(CMDE_X3IMP).append("\t ex: imp create printhost.example 1889 usr usr \n");
		aHelp.append("\t ").append(CMDE_X3IMP_CREATE).append(" host port osuser ospass  : ");
		aHelp.append("crée le client X3Imp.\n");
		aHelp.append("\t ").append(CMDE_X3IMP_DESTROY).append(" : supprime le client X3Imp.\n");
		aHelp.append("\t ").append(CMDE_X3IMP_CONFIG).append(" : configure le client X3Imp a partir du fichier 'config_xxxxxxxxx.xml'.\n");

		aHelp.append("\t ").append(CMDE_X3IMP_COMP).append(" : demande le computer name du serveur.\n");
		aHelp.append("\t ").append(CMDE_X3IMP_PING).append(" : ping le serveur.\n");
		aHelp.append("\t ").append(CMDE_X3IMP_VERIF).append(" : verifie l'existence d'une déclaration DOSSIER/SERVEUR/SERVICE.\n");
		aHelp.append("\t ").append(CMDE_X3IMP_VERS).append(" : demande la version  du serveur.\n");
		aHelp.append("\t ").append(CMDE_X3IMP_FILEVERS).append(" : demande la numéro de build  serveur.\n");

		aHelp.append("\t ").append(CMDE_X3IMP_LAUNCH).append(" : lance un job\n");
		aHelp.append("\t ").append(CMDE_X3IMP_STATE).append(" : demande l'état d'un job\n");
		aHelp.append("\t ").append(CMDE_X3IMP_RESULT).append(" : demande le résultat d'un job\n");
		aHelp.append('\n');
		aHelp.append(CMDE_SPLASH).append(" : teste le chargement d'un buffer splash").append('\n');
		aHelp.append("\t\texemples: ").append('\n');
		aHelp.append("\t\t\t").append(CMDE_SPLASH).append(" [file] [serial_ixvodex] (a partir du fichier \"serial_ixvodex\")").append('\n');
		aHelp.append("\t\t\t").append(CMDE_SPLASH).append(" [buffer]               (a partir d'un buffer calculé)").append('\n');
		aHelp.append(CMDE_LOADRESU).append(" : teste le chargement d'1 résu ").append('\n');
		aHelp.append("\t\texemples: ").append('\n');
		aHelp.append("\t\t\t").append(CMDE_LOADRESU).append(" [.x2F.x07.xC1.x03.x0E.x0F.x5B.x41.x24] (ex: 3.1415)").append('\n');
		aHelp.append(CMDE_LOADRESUS).append(" : teste le chargement de n résus").append('\n');
		aHelp.append(CMDE_NEWIST).append('\n');
		aHelp.append("\t\texemples: ").append('\n');
		aHelp.append("\t\t\t").append(CMDE_NEWIST).append(" [B,A,A1,0]     (fenetre 2, écran 1, bloc 1, champ 1, index 0)").append('\n');
		aHelp.append(CMDE_NEWRESU).append(" : teste la sérialisation/déserialisation d'un résus").append('\n');
		aHelp.append("\t\texemples: ").append('\n');
		aHelp.append("\t\t\t").append(CMDE_NEWRESU).append(" [5] [3.14]     (décimal pi)").append('\n');
		aHelp.append("\t\t\t").append(CMDE_NEWRESU).append(" [8] [15990101] (date nulle)").append('\n');
		aHelp.append("\t\t\t").append(CMDE_NEWRESU).append(" [7] [toto]     (chaine \"toto\")").append('\n');
		aHelp.append(CMDE_LOAD_PROTOCOL_DEF).append(": teste le chargement d'une définition de protocole");
		aHelp.append("\t\texemple :").append("\n");
		aHelp.append("\t\t\t").append(CMDE_LOAD_PROTOCOL_DEF).append(" [150067] (numero de protocole) [list | compare | old ] [action | node | unmarshFunc] [number] (node number) ").append('\n');
		aHelp.append("\t\t\t").append(CMDE_LOAD_PROTOCOL_DEF).append(" [prot_def_1500067] (nom du fichier de properties definissant le protocole)").append('\n');
	}
	/**
	 *
	 * @param aST
	 * @return
	 * @throws Exception
	 */
	private CSadFsqFile buildSadfsq(StringTokenizer aST) throws Exception {

		// Reads up to four tokens as folder, path, name and extension; a token starting with '-'
		// stands for "not given", so "SUPERV tmp - tusr" gives folder SUPERV, path tmp, name null,
		// extension tusr.
		CSadFsqFile wSadFsqFile = null;
		//X3_PUB$GX3APP/GEN/FRA/FENW/TABNBR$xml

		String wX3Folder = null;
		if (aST.hasMoreTokens()) wX3Folder = aST.nextToken();
		// The same dash rule is applied to each token, so any position can be skipped without
		// shifting the others.
		if ((wX3Folder != null) && (wX3Folder.length()>0) && (wX3Folder.charAt(0) == '-')) wX3Folder = null;
		
		String wFilePath = null;
		if (aST.hasMoreTokens()) wFilePath = aST.nextToken();
		if ((wFilePath != null) && (wFilePath.length()>0) && (wFilePath.charAt(0) == '-')) wFilePath = null;

		//folder path
		if ((wX3Folder != null) && wX3Folder.equalsIgnoreCase("path")) return new CSadFsqFile(wFilePath);
		
		// A first token of "path" has already returned with the second token as a full path, so
		// from here the four-part form applies.
		String wFileName = null;
		if (aST.hasMoreTokens()) wFileName = aST.nextToken();
		if ((wFileName != null) && (wFileName.length()>0) && (wFileName.charAt(0) == '-')) wFileName = null;
		
		String wFileExt = null;
		if (aST.hasMoreTokens()) wFileExt = aST.nextToken();
		if ((wFileExt != null) && (wFileExt.length()>0) && (wFileExt.charAt(0) == '-')) wFileExt = null;
		
		//parm intermédiare
		if ((wX3Folder != null) && wX3Folder.equalsIgnoreCase("testA")) {
			// testA, testB and testC replace all four parts with fixed values whatever tokens
			// followed; testB leaves the folder null.
			wX3Folder = "X3_PUB";
			wFilePath = "GX3APP/GEN/FRA/FENW";
			wFileName = "WOSOHWEB";
			wFileExt  = "xml";
		} else if ((wX3Folder != null) && wX3Folder.equalsIgnoreCase("testB")) {
			wX3Folder = null;
			wFilePath = "tmp/";
			wFileName = "cre_apl_TST140";
			wFileExt  = "log";
		} else if ((wX3Folder != null) && wX3Folder.equalsIgnoreCase("testC")) {
			wX3Folder = "X3_PUB";
			wFilePath = "GX3APP/GEN/FRA/FENW";
			wFileName = "WIMBIPP1";
			wFileExt  = "xml";
		} else if ((wX3Folder != null) && wX3Folder.equalsIgnoreCase("path")) {
			wSadFsqFile = new CSadFsqFile(wFilePath);
		}
		
		// Reached for the four-part form and the presets; any part still null is passed to
		// CSadFsqFile as null.
		if (wSadFsqFile == null) wSadFsqFile = new CSadFsqFile(wX3Folder, wFilePath, wFileName, wFileExt);
		return wSadFsqFile;
	}
	/**
	 *
	 * @param aString
	 * @return
	 * @throws Exception
	 */
	private String buildScriptName(String aString) throws Exception {
		// Only all-digit names count as indexes, so "2" picks the third entry of listJs and "a2"
		// is returned unchanged; empty or null is returned as is.
		if ((aString == null) || (aString.length() == 0) || (! isScriptNameNumeric(aString))) return aString;

		//c'est un index de fichier => retrouve le nom du fichier
		int wIdx = Integer.parseInt(String.valueOf(aString));
		addLineDescr ("Def index", String.valueOf(wIdx));

		// listJs gives the same order that the scripts command numbers, so the printed index
		// matches this lookup.
		List<File> wFiles = listJs();

		return wFiles.get(wIdx).getName();

	}
	/**
	 * Script entry point for a call whose result is not needed; it delegates to funcext and drops
	 * the returned value.
	 */
	public void callext(String aMethoId, Object... aArgs) throws Throwable {
		funcext(aMethoId, aArgs);
	}
	/**
	 *
	 * @param aConfigName
	 * @return
	 * @throws Exception
	 */
	private boolean changeConfig(String aConfigName) throws Exception {

		// Reload is needed when nothing is cached, no name is stored, or the names differ; asking
		// twice for aydaix05_5199.xml loads once and returns false the second time.
		boolean wChange = ((pIxvodexConfigDocument == null) || (pIxvodexConfigName ==null) || (! pIxvodexConfigName.equals(aConfigName)));
		if (wChange)
		{
			// The name is stored only after the load succeeds, so a failed load leaves the
			// previous document and name in place.
			addLine("- Load config [" + aConfigName + ']');
			pIxvodexConfigDocument = loadConfigIxvodex(aConfigName);
			pIxvodexConfigName = aConfigName;
		}
		return wChange;
	}
	/**
	 * JavaScript numbers arrive as Double; a value whose intValue is equal, such as 3.0, becomes
	 * Integer 3, while 3.5 or 3e10 stay Double.
	 */
	public Object convertJavaScriptObjValue(Object aObj) {
		if (aObj instanceof Double) {
			Double wDouble = (Double)aObj;
			if (isDoubleIsInteger(wDouble)) return new Integer(wDouble.intValue());
		}
		return aObj;
	}
	/**
	 * Prints an action definition as the id, kind and label, then the id, info and type of each
	 * argument, then the type and info of each extension; a null list is skipped by the loop
	 * condition.
	 */
	void displayActionNode(CDefAction wAction) {

		addLine(Integer.toString(wAction.getId()));
		addLine(wAction.getKindLibInString());
		addLine(wAction.getLib());
		addLine("list of NodeArg");

		for(int i=0;wAction.getDefinitionArgs()!=null && i<wAction.getDefinitionArgs().size();i++){
			CDefNodeArg wDefArg = wAction.getDefinitionArgs().get(i);
			addLine(wDefArg.getId());
			addLine(wDefArg.getInfo());
			addLine(wDefArg.getTypeInString());

		}
		addLine("----------------------");

		addLine("list of NodeArgExtends");
		for(int i=0;wAction.getDefinitionExtends()!=null && i<wAction.getDefinitionExtends().size();i++){
			CDefNodeExtend wDefArg= wAction.getDefinitionExtends().get(i);
			addLine(wDefArg.getTypeInString());
			addLine(wDefArg.getInfo());

		}
		addLine("----------------------");
	
	
	}

	/**
	 *
	 * Interprete une commande Ixvodex.
	 *
	 * @param aST la ligne de la commande.
	 */

	public void displayIxvodex(StringTokenizer aST) {
		// The first token picks the sub-command; with no token "???" is used and falls into the
		// unknown-command message.
		String wCmde = "???";
		if (aST.hasMoreTokens()) wCmde = aST.nextToken();

		try {
			if (wCmde.equals(CMDE_IXVODEX_CONFIG)) {
				displayIxvodexConfig(aST);
			}

			if ( wCmde.equals(CMDE_IXVODEX_CONFIGS)) {
				displayIxvodexConfigs(aST);
			} else if (wCmde.equals(CMDE_IXVODEX_CREATE)) {
				displayIxvodexCreate(aST);
			} else if (wCmde.equals(CMDE_IXVODEX_CALL)) {
				displayIxvodexCall(aST);
			} else if (wCmde.equals(CMDE_IXVODEX_CALLDEFS)) {
				displayIxvodexCallDefs(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_SWITCHDEFS)) {
				displayIxvodexSwitchDefs(aST);

			} else if (wCmde.equals(CMDE_IXVODEX_CALLDEF)) {
				displayIxvodexCallDef(aST);
			} else if (wCmde.equals(CMDE_IXVODEX_DESTROY)) {
				displayIxvodexDestroy(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_CREATE)) {
				displayIxvodexPoolCreate(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_SETDEF)) {
				displayIxvodexPoolAddOneEntries(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_DELDEF)) {
				displayIxvodexPoolDelEntries(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_DESTROY)) {
				displayIxvodexPoolDestroy(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_GETDEF)) {
				displayIxvodexPoolGetDef(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_GETENTRY)) {
				displayIxvodexPoolGetEntry(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_GETINFOS)) {
				displayIxvodexPoolGetInfos(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_GETSTATE)) {
				displayIxvodexPoolGetState(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_CALL)) {
				displayIxvodexPoolCall(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_STOP)) {
				displayIxvodexPoolStop(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_START)) {
				displayIxvodexPoolStart(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_LOCK)) {
				displayIxvodexPoolLock(aST);
			}else if (wCmde.equals(CMDE_IXVODEX_POOL_UNLOCK)) {
				displayIxvodexPoolUnlock(aST);
			}else 	if (wCmde.equals(CMDE_IXVODEX_DUMP_NODES)) {
				displayIxvodexDumpNodes(aST);
			}else {
				addLine(1 ,"unknwon command[" + wCmde + ']');
			}


			// The end line and prompt are printed once per dispatched sub-command; any Throwable
			// goes to the catch below and prints NOTOK with the exception text instead.
			addLineAndPrompt(1 ,"ixvodex END");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,"ixvodex NOTOK\n" + CException.eInString(e));
		}
	}
	/**
	 * Emet un appel et ecrit le résultat xml dans le canal de trace
	 *
	 * @param aST
	 */
	void displayIxvodexCall(StringTokenizer aST) {

		// Sends a sub-program call of the kind named by the next token and prints the result XML
		// when the reply is good.
		addLine(1 ,"ixvodex call START");

		// The trace channel level is saved here and restored at the end, because printing a good
		// result lowers it to at most 1.
		int wMemorizedTraceLevel = getTraceChanelLevel();

		// The prebuilt reply with code 1077 is what gets reported when there is no connection or
		// the kind word is unknown.
		CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1077, 1);
		if ((pIxvodexClient != null) && (pIxvodexClient.isServerConnected())) {
			// XML is the default kind; XML, TAB and ZERO match case-insensitively, and any other
			// word sends nothing.
			String wKind = "XML";
			if (aST.hasMoreTokens()) wKind = aST.nextToken();
			
			try {
				if ("XML".equalsIgnoreCase(wKind)) { wIxvodexReply = displayIxvodexCallXml(aST); 
				} else if ("TAB".equalsIgnoreCase(wKind)) { wIxvodexReply = displayIxvodexCallArray(aST); 
				} else if ("ZERO".equalsIgnoreCase(wKind)) { wIxvodexReply = displayIxvodexCalTest0(aST); }
			} catch (Exception e) {
				wIxvodexReply.setStatusNOTOK(e);
			}

		} else {
			// When the client is closed, the close exception it recorded is reported instead of
			// the generic "no connection opened".
			if ((pIxvodexClient != null) && pIxvodexClient.hasCloseException())
				wIxvodexReply.setStatusNOTOK(pIxvodexClient.getCloseException());
			else wIxvodexReply.setStatusNOTOK(new Exception("no connection opened."));
		}

		if (! wIxvodexReply.isOk()) {
			addLine(1 ,wIxvodexReply.toStringDescrFull());
			addLine(1 ,"callNOTOK (!IxvodexReply.isOk)");
		} 
		else {
			CIxvodexSpgmResult wSpgmResult = wIxvodexReply.getIxvodexSpgmResult();
			// A good reply can still lack a sub-program result, which is reported as its own
			// failure.
			if (wSpgmResult == null) {
				addLine("callNOTOK (no SpgmResult)");
			} 
			else {
				// Math.min keeps the level at 1 or below only while the result is printed.
				setTraceChanelLevel(Math.min(1, getTraceChanelLevel()));

				String wXml = wSpgmResult.getXml();
				// The result is described over its parameter count, then its XML is pretty-printed
				// between blank lines.
				addLineDescr("SpgmResult",wSpgmResult.toStringDescr(wSpgmResult.getNbParams(),"\n"));
				addLine();
				addLine(new CXmlFormater(pTracer).format(wXml));
				addLine();
				addLine("callOK");
			}
		}

		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayIxvodexCall");
			wTB.append("REPLY\n");
			wIxvodexReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		setTraceChanelLevel(wMemorizedTraceLevel);
		return ;
	}
	/**
	 * Emet un appel décrit par un fichier de définition via la methode sendActionCallRemote.
	 *
	 * @param aST
	 * @return la réponse du serveur
	 * @throws Exception
	 */
	CIxvodexReply displayIxvodexCallArray(StringTokenizer aST) throws Exception {

		//---------------------------------------------------
		//lit la définition xml du sous programme
		//---------------------------------------------------
		if (pIxvodexConfigDocument == null)
		{
			// When no config has been loaded yet, the default config file is loaded before the
			// call is built.
			String wFileName = DEFAULT_IXVODEX_CONFIG_FILENAME;
			addLine(1 ,CStringFacilities.toStringDescr("FileName", wFileName));

			pIxvodexConfigDocument = loadConfigIxvodex(wFileName);
		}
		
		// The default sub-program is QLFXSADD; a name without a dot gets ".xml", so "QLFXSADD"
		// reads QLFXSADD.xml from the current call definitions folder.
		String wSpgmId = "QLFXSADD";
		if (aST.hasMoreTokens()) wSpgmId = buildIxvodexCallXmlId(aST.nextToken());
		if (wSpgmId.indexOf('.')<0) wSpgmId += ".xml";

		// The raw XML is echoed before parsing so a malformed definition can be seen on the
		// console.
		final String wSpgmXmlDef = getSgmCallFile(wSpgmId).readAll();
		addLine(wSpgmXmlDef);
		CLDomParser wLDomParser = new CLDomParser(getTracer()); 
		// CTesterSpgmCall turns the parsed definition into the argument list form taken by
		// sendActionCallRemote.
		CTesterSpgmCall wSpgmCall = new CTesterSpgmCall(pTracer,wLDomParser.parse(wSpgmXmlDef));

		return pIxvodexClient.sendActionCallRemote(wSpgmCall.getSrvCallRemoteFuncArgs());
	}
	/**
	 * Affiche une définition d'appel de sous programme.
	 *
	 * @param aST
	 */
	void displayIxvodexCallDef(StringTokenizer aST) throws Exception {
		
		addLine(1 ,"ixvodex calldef START");

		// MONITEUR is the default definition; a digit token is an index into the calldefs listing,
		// and ".xml" is added when the name has no dot.
		String wCallId = "MONITEUR";
		if (aST.hasMoreTokens()) wCallId = buildIxvodexCallXmlId(aST.nextToken());
		if (wCallId.indexOf('.')<0) wCallId += ".xml";

		addLineDescr("dump call def",wCallId);
		// loadConfig falls back to a classpath resource when the file is missing under configs.
		CLDomDocument wDom = loadConfig(getCallDefsFolder(), wCallId);

		CXmlFormater wFormater = new CXmlFormater();
		// The document element and the serialized whole document are both pretty-printed.
		addLine(wFormater.format(wDom.getDocumentElement()));
		addLine(wFormater.format(wDom.serialize()));
	}
	/**
	 * Liste des defs de sous programme.
	 *
	 * @param aST
	 */
	void displayIxvodexCallDefs(StringTokenizer aST) throws Exception {
		
		addLine(1 ,"ixvodex calldef START");

		// The numbers printed here are the indexes accepted by call, calldef and poolcall in the
		// same folder.
		ArrayList<File> wFiles = getXmlFilesInConfigFolder(getCallDefsFolder());

		int wMax = wFiles.size();
		//------------------------------------------
		// Liste les fichiers de configuration xml
		//------------------------------------------
		for (int wI=0;wI<wMax;wI++) {
			//recup infos
			File wFile = wFiles.get(wI);

			addLine("Def " + wI + " : " + wFile.getName());
		}
	}

	/**
	 * Emet un appel décrit par un fichier de définition xml
	 *
	 * @param aST
	 * @return la réponse du serveur
	 * @throws Exception
	 */

	CIxvodexReply displayIxvodexCallXml(StringTokenizer aST) throws Exception {
		// Sends the definition file's root element as is, without converting it to an argument
		// list as the TAB kind does.
		addLine(1 ,"ixvodex call xml");

		String wCallId = "MONITEUR";
		// Same name rules as calldef: digit means index into the current folder listing, and
		// ".xml" is appended when there is no dot.
		if (aST.hasMoreTokens()) wCallId = buildIxvodexCallXmlId(aST.nextToken());
		if (wCallId.indexOf('.')<0) wCallId += ".xml";

		CLDomDocument wDom = loadConfig(getCallDefsFolder(), wCallId);

		CLDomElement wSpgmElmt = wDom.getDocumentElement();
		return pIxvodexClient.sendActionCallRemote(wSpgmElmt);
	}
	/**
	 * Routine de test d'appel de sous programme.
	 * Cette routine appelle le serveur ixvodex pour appeler le sous programme ZZWS:TEST0
	 *
	 * @param aST
	 */

	CIxvodexReply displayIxvodexCalTest0(StringTokenizer aST) {
		// Builds the argument list in code instead of reading a file: the sub-program id, then a
		// list of six definition entries of 1, then a list of three values 10, 2 and 0.
		final String SOUS_PRO_IDENT = "ZZWS:TEST0";
		addLine(1 ,"Appel du sous programme : " + SOUS_PRO_IDENT);

		ArrayList<Integer>wSousProgParamsDefs = new  ArrayList<Integer>();
		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));

		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));
		ArrayList<Object>wSousProgParamsValues = new  ArrayList<Object>();
		wSousProgParamsValues.add(new Integer(10));
		wSousProgParamsValues.add(new Integer(2));
		wSousProgParamsValues.add(new Integer(0));

		ArrayList<Object>wSrvCallRemoteFuncArgs = new  ArrayList<Object>();
		wSrvCallRemoteFuncArgs.add(SOUS_PRO_IDENT);
		wSrvCallRemoteFuncArgs.add(wSousProgParamsDefs);
		wSrvCallRemoteFuncArgs.add(wSousProgParamsValues);


		return pIxvodexClient.sendActionCallRemote(wSrvCallRemoteFuncArgs);
	}
	/**
	 *charge le fichier a partir de la config.
	 * Ne fonctionne que dans le classloader actuel (pas de reload)
	 * @param aST
	 */

	private void displayIxvodexConfig(StringTokenizer aST) {
		// Loads a config into the cache and prints it; errors are printed here instead of reaching
		// displayIxvodex.
		addLine(1 ,"ixvodex conf START");
		try
		{
			String wFileName = DEFAULT_IXVODEX_CONFIG_FILENAME;
			// A digit token is an index into the confs listing of configsadonix; with no token the
			// default config file is used.
			if (aST.hasMoreTokens()) wFileName = buildIxvodexConfXmlId(aST.nextToken());

			ixvodexSetConfig(wFileName);			
		}
		catch (Throwable e)
		{
			addLine(1 ,"conf NOTOK\n" + CException.eInString(e));
		}
	}
	/**
	 * liste les fichiers de configuration des connexions.
	 *
	 * @param aST
	 */
	private void displayIxvodexConfigs(StringTokenizer aST)throws Exception {
		// Only a header line is added before the shared listing that adxwhat confs also uses.
		addLine(1 ,"ixvodex confs START");

		displayConfigs(aST);
	}
	/**
	 *crée le client.
	 *
	 * @param aST
	 */
	void displayIxvodexCreate(StringTokenizer aST) throws Exception {
		addLine("ixvodex create START");

		// With no token the cached document is kept when the default name matches; an explicit
		// token clears the cache so the file is reread even if the name is unchanged.
		String wConfigName = DEFAULT_IXVODEX_CONFIG_FILENAME;
		if (aST .hasMoreTokens()) {
			wConfigName = buildIxvodexConfXmlId(aST.nextToken());
			//reinit variable pour creer nouvelle connexion
			pIxvodexConfigDocument = null;
		}

		// Creation always uses the KILO client type, the same as the no-argument ixvodexCreate.
		ixvodexCreate(wConfigName, IIxvodexClient.ETypeClient.KILO);
		
		addLine("ixvodex create END");
	}
	void displayIxvodexDestroy(StringTokenizer aST) {
		addLine("ixvodex destroy START");

		ixvodexDestroy();

		addLine("ixvodex destroy END");

	}
	
	/**
	 * Ecrit les définitions des noeuds dans un fichier xml.
	 *
	 * @param aST
	 * @throws Exception
	 */
	void displayIxvodexDumpNodes(StringTokenizer aST) throws Exception {

		// Writes every node definition as formatted XML to a fixed local file path and reports its
		// length.
		addLine("ixvodex dump START");
		
		int wMemorizedTraceLevel =getTraceChanel().getLevel();
		// Level 10 is set while the definitions are dumped and the saved level is set back at the
		// end.
		getTraceChanel().setLevel(10);
		
		// The node definitions are prepared before the dump reads them.
		CDefsNodes.prepareDefs(pTracer);
		String wXmlFlow = CDefDumpeOfDefs.dumpAllNodes(getTraceChanel());
		CXmlFormater wFormater = new CXmlFormater();
		wXmlFlow = wFormater.format(wXmlFlow);
		String wFilePath = "D:\\temp\\dump_nodes_defs.xml";
		CFileFacilities.putFileData(wFilePath, wXmlFlow, "UTF-8");

		addLine("Defs dumped in file=[" + wFilePath + "] nbChar=[" + wXmlFlow.length() + ']');

		getTraceChanel().setLevel(wMemorizedTraceLevel);
	
	}
	
	//************************************
	//POOL FACILITIES
	//************************************
	void displayIxvodexPoolAddOneEntries(StringTokenizer aST) {
		// The next token n selects both the pool entry EXPLOIT0n and the file DEFENTRIES_n.xml in
		// configs/adonixpool; with no token n is 2, so EXPLOIT02 and DEFENTRIES_2.xml are used.
		addLine(1 ,"ixvodex poolsetdef START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {
			try {
				//definition des entrées
				String wDefEntriesId = "DEFENTRIES_";
				String wPoolEntriesId = "EXPLOIT0";
				String wId = "2";
				if (aST.hasMoreTokens()) wId = aST.nextToken();
				wPoolEntriesId += wId;
				wDefEntriesId += wId;
				if (!wDefEntriesId.endsWith(".xml")) wDefEntriesId += ".xml";

				addLine(1 ,"PoolAddOneEntries=[" + wPoolEntriesId + ',' + wPoolEntriesId + ']');

				// The definition file is read from the adonixpool folder and echoed before being
				// handed to the pool.
				final String wPoolXmlDef = getConfigPoolFile(wDefEntriesId).readAll();
				addLine(wPoolXmlDef);
				
				// The pool returns an XML text, which is pretty-printed with the new entry count;
				// exceptions only go to the trace.
				String wResult = pIxvodexPool.admSetPoolDef(wPoolEntriesId, wPoolXmlDef);
				addLine(1 ,new CXmlFormater().format(wResult));
				addLine(1 ,"nbPoolEntries=[" + pIxvodexPool.getNbEntries() + ']');
				
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolAddOneEntries", e); }
		}
	}
	void displayIxvodexPoolCall(StringTokenizer aST) {
		// Tokens are entry number, sub-program, user, password and language; "1 QLFWSADD USR none
		// FRA" targets EXPLOIT01 with QLFWSADD.xml, user USR, an empty password and FRA.
		addLine(1 ,"ixvodex poolcall START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {

			try {
				String wPoolEntriesId = "EXPLOIT0";
				String wId = "1";
				if (aST.hasMoreTokens()) wId = aST.nextToken();
				wPoolEntriesId += wId;

				String wSpgmId = "QLFWSADD";
				// The sub-program name follows the call rules, so a digit token indexes the
				// current call definitions folder.
				if (aST.hasMoreTokens()) wSpgmId = buildIxvodexCallXmlId(aST.nextToken());
				if (wSpgmId.indexOf('.')<0) wSpgmId += ".xml";
				
				//info connexion
				String wUserId = "*";
				if (aST.hasMoreTokens()) wUserId = aST.nextToken();
				String wPass = "";
				if (aST.hasMoreTokens()) {
					wPass = aST.nextToken();
					// Any password starting with "none" becomes empty, so a literal empty password
					// can be typed on the command line.
					if (wPass.startsWith("none")) wPass = "";
				}
				
				String wLang = "FRA";
				if (aST.hasMoreTokens()) wLang = aST.nextToken();

				addLine("PoolCall=[" + wPoolEntriesId + ',' + wSpgmId + ']');

				final String wSpgmXmlDef = getSgmCallFile(wSpgmId).readAll();
				CLDomParser wLDomParser = new CLDomParser(getTracer()); 
				CTesterSpgmCall wSpgmCall = new CTesterSpgmCall(pTracer, wLDomParser.parse(wSpgmXmlDef));
				// Each pool call gets the next request id from the counter, then the entry,
				// sub-program, credentials and arguments built from the definition file.
				CIxvodexPoolReply wPoolReply = pIxvodexPool.sendActionCallRemote(getRequestId(), wPoolEntriesId, wSpgmId, wUserId, wPass, wLang
						, wSpgmCall.getSrvCallRemoteFuncArgs());
				
				addLine(1 ,"Resultat:" + wPoolReply.toStringDescr());
				
			} catch (Exception e) {
				pTracer.trace(this,".displayIxvodexPoolCall", e);
				addLine(1 ,"Exception:" + e.getMessage());
			}
		}
	}
	void displayIxvodexPoolCreate(StringTokenizer aST) {
		addLine(1 ,"ixvodex poolcreate START");

		if (pIxvodexPool != null) addLine(1 ,"Ixvodex Pool already exists !");
		else {
			try {
				// Creates FILES/DATA/SERVERSLOGS/WAWSVCSERVER under user.dir when missing and
				// opens the pool log file there.
				CXFileDir wDataDir = getInstallDataDir();
				CXFileDir wLogsDir = new CXFileDir(wDataDir, "SERVERSLOGS/WAWSVCSERVER");
				if (! wLogsDir.exists()) wLogsDir.createHierarchy(); 
				
				CFormatedLog wLogger = new CFormatedLog("adxpoollogger_awss.log", wLogsDir.getAbsolutePath());

				// The pool is configured entirely from these fixed values; install.approot points
				// at the DATA folder, and server.logs with server.pool name the log folder made
				// above.
				CConfigBase wPoolConfigBase = new CConfigBase();
				wPoolConfigBase.setParam("x3server.timeout.sequence", "120000");
				wPoolConfigBase.setParam("x3server.timeout.reply", "360000");
				wPoolConfigBase.setParam("install.version", "Safe X3 Web Server v1");
				wPoolConfigBase.setParam("install.versnum", "16w");
				wPoolConfigBase.setParam("install.patch", "109");
				wPoolConfigBase.setParam("install.approot", wDataDir.getAbsolutePath());
				// the entries logs go in the logs folder made above
				wPoolConfigBase.setParam("server.logs", "SERVERSLOGS");
				wPoolConfigBase.setParam("server.pool", "WAWSVCSERVER");
				wPoolConfigBase.setParam("open.entry.nb.try", 4);
				wPoolConfigBase.setParam("open.entries.retry.delay", 20000);

				//socket err params
				wPoolConfigBase.setParam("socket.maxretry", 8);
				wPoolConfigBase.setParam("socket.err.default.maxretry", 8);
				// The retry rules are passed as one JSON text string, and the retry counts above
				// are set as numbers.
				wPoolConfigBase.setParam("socket.err.retry", "{\"SocketException\":\"default\",\"8\":4,\"100\":2}");

				// The pool's config folder FILES/TOOL/TOOLS/ADXADMIN/CONFIG is created when
				// missing before the pool is built on it.
				CXFileDir wConfigDir = new CXFileDir(getInstallToolDir(), "TOOLS/ADXADMIN/CONFIG");
				if (! wConfigDir.exists()) wConfigDir.createHierarchy(); 
			
				// The pool is built with the fixed labels awss and FRA and with a null activity
				// config.
				pIxvodexPool = new CIxvodexPool(pTracer, wLogger, "awss", "FRA", wConfigDir, wPoolConfigBase, (IActivityConfig)null); 

				addLine(1 ,"PoolCreate=[" + pIxvodexPool.getNbEntries() + ']');
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolCreate", e); }
		}
	
	}
	/**
	 * "*" sends "*" as the entry id and leaves the definition id empty; any other token n targets
	 * EXPLOIT0n, and with no token n is 2.
	 */
	void displayIxvodexPoolDelEntries(StringTokenizer aST) {
		addLine(1 ,"ixvodex pooldeldef START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {
			try {
				//definition des entrées
				String wDefEntriesId = "DEFENTRIES_";
				String wPoolEntriesId = "EXPLOIT0";
				String wId = "2";
				if (aST.hasMoreTokens()) wId = aST.nextToken();
				
				if (wId.equals("*")){
					wPoolEntriesId = wId;
					wDefEntriesId = "";
				}else{
					wPoolEntriesId += wId;
					wDefEntriesId += wId;}

				addLine(1 ,"PoolDelOneEntries=[" + wPoolEntriesId + ',' + wDefEntriesId + ']');
				// Only the entry id is sent; the definition id appears only in the printed line.
				String wResult = pIxvodexPool.admDelPoolDef(wPoolEntriesId);
				addLine(1 ,new CXmlFormater().format(wResult));
				addLine(1 ,"NbPoolEntries=[" + pIxvodexPool.getNbEntries() + ']');
				
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolDelOneEntries", e); }
		}
	}
	/**
	 * Disposes the pool and reports it; the field is cleared even when dispose throws, so
	 * poolcreate can run again.
	 */
	void displayIxvodexPoolDestroy(StringTokenizer aST) {
		addLine(1 ,"ixvodex pooldestroy START");

		boolean wDestroyPool = false;
		if (pIxvodexPool == null) addLine(1 ,"Pool does'nt exist !");
		else {
			try {
				pIxvodexPool.dispose();
				wDestroyPool = true;
				addLine(1 ,"PoolDestroy=[" + wDestroyPool + ']');
			} catch (Exception e) {
				pTracer.trace(this,".displayIxvodexPoolDestroy", e);
			}
			pIxvodexPool = null;
		}

	}
	/**
	 * With no token the request targets "*"; token n targets EXPLOIT0n, for example 3 gives
	 * EXPLOIT03.
	 */
	void displayIxvodexPoolGetDef(StringTokenizer aST) {
		addLine(1 ,"ixvodex poolgetdef START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {

			try {
				String wPoolEntriesId = "*";
				if (aST.hasMoreTokens()) wPoolEntriesId = "EXPLOIT0" + aST.nextToken();
				String wResult = pIxvodexPool.admGetPoolDef(wPoolEntriesId);
				addLine(1 ,new CXmlFormater().format(wResult));
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolGetDef", e); }
		}
	}
	/**
	 * Tokens are entry number, user, password and language; a user of "*" asks for any entry
	 * without credentials, otherwise the credentials are passed along.
	 */
	void displayIxvodexPoolGetEntry(StringTokenizer aST) {
		addLine(1 ,"ixvodex poolgetentry START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {

			try {
				String wPoolEntriesId = "EXPLOIT0";
				String wId = "1";
				if (aST .hasMoreTokens()) wId = aST.nextToken();
				wPoolEntriesId += wId;
				
				//info connexion
				String wUserId = "*";
				if (aST.hasMoreTokens()) wUserId = aST.nextToken();
				String wPass = "";
				if (aST.hasMoreTokens()) {
					wPass = aST.nextToken();
					// As in poolcall, a password starting with "none" is sent as empty.
					if (wPass.startsWith("none")) wPass = "";
				}
				String wLang = "FRA";
				if (aST.hasMoreTokens()) wLang = aST.nextToken();

				addLine(1 ,"PoolGetEntry=[" + wPoolEntriesId + ']');
				CPoolEntry wEntry = null;
				if (! "*".equals(wUserId))  wEntry = pIxvodexPool.getOneEntry(wPoolEntriesId, wUserId, wPass, wLang);
				else wEntry = pIxvodexPool.getOneEntry(wPoolEntriesId);
				addLine(1 ,"Resultat:" + wEntry.toStringDescr());
			} catch (Exception e) { 
				pTracer.trace(this,".displayIxvodexPoolGetEntry", e); 
				addLine(1 ,"Exception:" + e.getMessage());
			}
		}
		
	}
	
	/**
	 * Pool information for "*" or for EXPLOIT0n, printed as formatted XML; errors go only to the
	 * trace.
	 */
	void displayIxvodexPoolGetInfos(StringTokenizer aST) {
		addLine(1 ,"ixvodex poolgetinfos START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {

			try {
				String wPoolEntriesId = "*";
				if (aST.hasMoreTokens()) wPoolEntriesId = "EXPLOIT0" + aST.nextToken();
				String wResult = pIxvodexPool.admGetPoolInfos(wPoolEntriesId);
				addLine(1 ,new CXmlFormater().format(wResult));
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolGetInfo", e); }
		}
		
	}
	
	/**
	 * Pool state for "*" or for EXPLOIT0n, printed as formatted XML.
	 */
	void displayIxvodexPoolGetState(StringTokenizer aST) {
		addLine(1 ,"ixvodex poolgetstate START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {

			try {
				String wPoolEntriesId = "*";
				if (aST.hasMoreTokens()) wPoolEntriesId = "EXPLOIT0" + aST.nextToken();
				String wResult = pIxvodexPool.admGetPoolState(wPoolEntriesId);
				addLine(1 ,new CXmlFormater().format(wResult));
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolGetState", e); }
		}
		
	}
	/**
	 * Locks the entries named by "*" or EXPLOIT0n and prints the XML the pool returns.
	 */
	void displayIxvodexPoolLock(StringTokenizer aST) {
		addLine(1 ,"ixvodex poollock STOP");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {
			try {
				String wPoolEntriesId = "*";
				if (aST.hasMoreTokens()) wPoolEntriesId = "EXPLOIT0" + aST.nextToken();
				String wResult = pIxvodexPool.admLockPoolEntries(wPoolEntriesId);
				addLine(1 ,new CXmlFormater().format(wResult));
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolLock", e); }
		}
	}
	/**
	 * Starts the entries named by "*" or EXPLOIT0n.
	 */
	void displayIxvodexPoolStart(StringTokenizer aST) {
		addLine(1 ,"ixvodex poolstart START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {
			try {
				String wPoolEntriesId = "*";
				if (aST.hasMoreTokens()) wPoolEntriesId = "EXPLOIT0" + aST.nextToken();
				String wResult = pIxvodexPool.admStartPoolEntries(wPoolEntriesId);
				addLine(1 ,new CXmlFormater().format(wResult));
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolStart", e); }
		}
	}
	
	/**
	 * Stops the entries named by "*" or EXPLOIT0n.
	 */
	void displayIxvodexPoolStop(StringTokenizer aST) {
		addLine(1 ,"ixvodex poolstop START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {
			try {
				String wPoolEntriesId = "*";
				if (aST.hasMoreTokens()) wPoolEntriesId = "EXPLOIT0" + aST.nextToken();
				String wResult = pIxvodexPool.admStopPoolEntries(wPoolEntriesId);
				addLine(1 ,new CXmlFormater().format(wResult));
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolStop", e); }
		}
	}
	
	/**
	 * Unlocks the entries named by "*" or EXPLOIT0n.
	 */
	void displayIxvodexPoolUnlock(StringTokenizer aST) {
		addLine(1 ,"ixvodex poolunlock START");
		if (pIxvodexPool == null) addLine(1 ,"Pool doesn't exists !");
		else {
			try {
				String wPoolEntriesId = "*";
				if (aST.hasMoreTokens()) wPoolEntriesId = "EXPLOIT0" + aST.nextToken();
				String wResult = pIxvodexPool.admUnlockPoolEntries(wPoolEntriesId);
				addLine(1 ,new CXmlFormater().format(wResult));
			} catch (Exception e) { pTracer.trace(this,".displayIxvodexPoolUnlock", e); }
		}
	}
	/**
	 *
	 * @param aST
	 */
	void displayIxvodexSwitchDefs(StringTokenizer aST) throws Exception {
		// With no token the folder goes back to sgmcalls; the value set here drives every later
		// call, calldef, calldefs and poolcall until changed again.
		addLine(1 ,"ixvodex switchdefs START");

		String wCmdeArg = FOLDER_CONF_CALLS;
		if (aST .hasMoreTokens()) wCmdeArg = aST.nextToken();
		setCallDefsFolder(buildCallDefsFolderId(wCmdeArg));

		addLine("CallDefs Folder = " + getCallDefsFolder());
	
	}
	/**
	 *
	 * @param aST
	 */
	private void displayAdxWhat(StringTokenizer aST){
		// Sub-command dispatch for adxwhat; with no token "???" goes to the unknown-command
		// message.
		String wCmde = "???";
		if (aST.hasMoreTokens()) wCmde = aST.nextToken();

		try
		{

			if ( wCmde.equals(CMDE_ADXWHAT_CONFIGS)) {
				displayAdxWhatConfigs(aST);
			} else if (wCmde.equals(CMDE_ADXWHAT_GET)) {
				displayAdxWhatGet(aST);
			} else {
				addLine(1 ,"unknwon command[" + wCmde + ']');
			}

			addLineAndPrompt(1 ,"ixvodex END");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,"ixvodex NOTOK\n" + CException.eInString(e));
		}

	}

	/**
	 * liste les fichiers de configuration des connexions.
	 *
	 * @param aST
	 */
	private void displayAdxWhatConfigs(StringTokenizer aST)throws Exception {
		addLine(1 ,"adxwhat confs START");

		displayConfigs(aST);
	}

	/**
	 * Tokens are the info id (default ADXDIR) and a config name or confs index; the host, port and
	 * OS credentials come from that Ixvodex config.
	 */
	private void displayAdxWhatGet(StringTokenizer aST) {
		CAdxwhatClient wAdxdClient = null;
		try {

			String wInfo = "ADXDIR";
			if (aST .hasMoreTokens()) wInfo = aST.nextToken();

			String wConfigName = DEFAULT_IXVODEX_CONFIG_FILENAME;
			if (aST .hasMoreTokens()) {
				wConfigName = buildIxvodexConfXmlId(aST.nextToken());

			}

			// changeConfig shares the Ixvodex cache, so this command also replaces the document
			// and name used by a later ixvodex create.
			changeConfig(wConfigName);
			CTesterConfigIxvodexClient wIxvodexClientConfig =new CTesterConfigIxvodexClient(pTracer, pIxvodexConfigDocument); 

			CAdxwhatConfig wAdxdConfig = new CAdxwhatConfig(pTracer);
			// Host, port and OS credentials come from the Ixvodex config named by the second token,
			// or from the default config.
			wAdxdConfig.setHost(wIxvodexClientConfig.getIxvodexContext().getServerHostname());
			wAdxdConfig.setPort(wIxvodexClientConfig.getIxvodexContext().getServerPort());
			wAdxdConfig.setStandardTimeOuts();
			wAdxdConfig.setOsUser(wIxvodexClientConfig.getIxvodexContext().getOSUserId());
			wAdxdConfig.setOsPass(wIxvodexClientConfig.getIxvodexContext().getOSPassword());

			// These keys turn on a dedicated trace channel named ADXD at level 9 for this client.
			wAdxdConfig.put("x3client.adxwhat.trace.chanel.on"	,"on");
			wAdxdConfig.put("x3client.adxwhat.trace.chanel.name","ADXD");
			wAdxdConfig.put("x3client.adxwhat.trace.chanel.level","9");

			addLine(1 ,'\t' + wAdxdConfig.toStringDescrFull("\n\t"));

			wAdxdClient = new CAdxwhatClient(pTracer, wAdxdConfig);


			// One question is sent and its reply described; the client is then ended here, and the
			// finally block also ends it when askAdxWhat throws.
			addLine(1 ,wAdxdClient.askAdxWhat(wInfo).toStringDescr());

			wAdxdClient.end();
			addLineAndPrompt(1 ,"adxwhat OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,"adxwhat NOTOK\n" + CException.eInString(e));
		} finally
		{
			if (wAdxdClient != null) wAdxdClient.end();
		}

	}



	/**
	 * Script Auto
	 * @param aST
	 *
	 */
	void displayAuto(StringTokenizer aST) {
		// Replays a fixed ixvodex session: create with a named config, switch to testsackcallint,
		// list it, run numbered calls, then destroy.
		addLine(1 ,"auto START");

		//----------------------
		//debut du mode auto
		//----------------------
		pExecAuto = true;

		try
		{
			addLine(1 ,"----------------------------");
			addLine(1 ,"Ixvodex");
			addLine(1 ,"----------------------------");

			execLine("ixvodex create devsrvp4d_16160_TRUC.xml");
			// switchdefs must come before calldefs and the calls because the numbers after "call
			// xml" index the testsackcallint listing.
			execLine("ixvodex switchdefs testsackcallint");
			execLine("ixvodex calldefs");
			execLine("ixvodex call xml 6");
			
			execLine("ixvodex call xml 6");
			
			execLine("ixvodex call xml 6");

			execLine("ixvodex call xml 9");


			execLine("ixvodex call xml 7");
			execLine("ixvodex call xml 2");
			execLine("ixvodex call xml 0");
			execLine("ixvodex call xml 8");
			execLine("ixvodex call xml 3");
			execLine("ixvodex call xml 4");
			execLine("ixvodex call xml 5");
			execLine("ixvodex call xml 1");


			// The session is destroyed after the last call; a failing call is caught by
			// displayIxvodex, so the sequence continues to this line.
			execLine("ixvodex destroy");

			addLineAndPrompt(1 ,CMDE_AUTO +" OK");
		}
		catch (Throwable e)
		{
			pTracer.trace(this, "displayUnformatField", e);
			addLine(1 ,CStringFacilities.toStringDescr("Result", e.getMessage()));

			addLineAndPrompt(1 ,CMDE_AUTO +" NOTOK\n");
		}
		//----------------------
		//fin du mode auto
		//----------------------
		pExecAuto = false;

	}

	/**
	 * Script Auto
	 * @param aST
	 *
	 */
	void displayAutoJavaCalls(StringTokenizer aST) {
		// Same pattern as auto, using the testjavacalls folder and calls by name; names without
		// ".xml" get it appended.
		addLine(1 ,CMDE_AUTO_JAVACALLS +" START");

		//----------------------
		//debut du mode auto
		//----------------------
		pExecAuto = true;

		try
		{
			addLine(1 ,"----------------------------");
			addLine(1 ,"Ixvodex");
			addLine(1 ,"----------------------------");

			execLine("ixvodex create devsrvp4d_16160_TRUC.xml");
			execLine("ixvodex switchdefs testjavacalls");
			execLine("ixvodex calldefs");
			execLine("ixvodex call xml BeanCCmdeNew");
			execLine("ixvodex call xml BeanCCmdeRead");
			execLine("ixvodex call xml BeanCCmdeLigneNew.xml");
			execLine("ixvodex call xml addCCmdeLigne.xml");
			execLine("ixvodex call xml getCCmdeLigne.xml");
			execLine("ixvodex call xml BeanCCmdeLigneRead.xml");
			execLine("ixvodex destroy");

			addLineAndPrompt(1 ,CMDE_AUTO_JAVACALLS +" OK");
		}
		catch (Throwable e)
		{
			pTracer.trace(this, "displayAutoJavaCalls", e);
			addLine(1 ,CStringFacilities.toStringDescr("Result", e.getMessage()));

			addLineAndPrompt(1 ,CMDE_AUTO_JAVACALLS +" NOTOK\n");
		}
		//----------------------
		//fin du mode auto
		//----------------------
		pExecAuto = false;

	}
	/**
	 * Script Auto
	 * @param aST
	 *
	 */
	void displayAutoJavaCalls2(StringTokenizer aST) {
		// Same pattern with testbundlecall, which is not a number, so buildCallDefsFolderId uses
		// it as the folder name.
		addLine(1 ,CMDE_AUTO_JAVACALLS2 +" START");

		//----------------------
		//debut du mode auto
		//----------------------
		pExecAuto = true;

		try
		{
			addLine(1 ,"----------------------------");
			addLine(1 ,"Ixvodex");
			addLine(1 ,"----------------------------");

			execLine("ixvodex create devsrvp4d_16160_TRUC.xml");
			execLine("ixvodex switchdefs testbundlecall");
			execLine("ixvodex calldefs");
			execLine("ixvodex call xml BeanMainNew");
			execLine("ixvodex call xml BeanMainAdd");
			execLine("ixvodex call xml BeanMainToString");
			execLine("ixvodex destroy");

			addLineAndPrompt(1 ,CMDE_AUTO_JAVACALLS2 +" OK");
		}
		catch (Throwable e)
		{
			pTracer.trace(this, "displayAutoJavaCalls2", e);
			addLine(1 ,CStringFacilities.toStringDescr("Result", e.getMessage()));

			addLineAndPrompt(1 ,CMDE_AUTO_JAVACALLS2 +" NOTOK\n");
		}
		//----------------------
		//fin du mode auto
		//----------------------
		pExecAuto = false;

	}
	/**
	 * Prints the static definition and the definition in the given protocol one after the other;
	 * action ids are decimal, node ids are hexadecimal so "1A" means 26, and unmarsh functions are
	 * looked up by name.
	 */
	void displayCompareNodeId(CProtocolDef wProt, String wElems, String wElems2) {
		if(wElems.equalsIgnoreCase("action")){
			CDefAction wDef1 = CDefsActions.findAction(pTracer, Integer.parseInt(wElems2));
			CDefAction wDef2 = wProt.findAction(Integer.parseInt(wElems2));
			addLine("old Def");
			displayActionNode(wDef1);
			addLine("new Def");
			displayActionNode(wDef2);
		}else if (wElems.equalsIgnoreCase("node")){
			CDefNode wDef1 = CDefsNodes.findNode(pTracer, Integer.parseInt(wElems2,16));
			CDefNode wDef2 = wProt.findNode(Integer.parseInt(wElems2,16));
			addLine("old Def");
			displayNode(wDef1);
			addLine("new Def");
			displayNode(wDef2);
		}else if (wElems.equalsIgnoreCase("UnMarshFunc")){
			CDefUnMarshFunc wDef1 = CDefsUnMarshFuncs.findUnMarshFunc(pTracer, wElems2);
			CDefUnMarshFunc wDef2 = wProt.findUnMarshFunc(wElems2);
			addLine("old Def");
			displayUnMarshFunc(wDef1);
			addLine("new Def");
			displayUnMarshFunc(wDef2);
		}
		
	}
	/**
	 * Same lookups as the compare command but only the static definition is printed; an unknown
	 * kind word prints nothing.
	 */
	void displayCompareOldNodeId(CProtocolDef wProt, String wElems, String wElems2) {
		if(wElems.equalsIgnoreCase("action")){
			CDefAction wDef1 = CDefsActions.findAction(pTracer, Integer.parseInt(wElems2));
			addLine("old Def");
			displayActionNode(wDef1);
		}else if (wElems.equalsIgnoreCase("node")){
			CDefNode wDef1 = CDefsNodes.findNode(pTracer, Integer.parseInt(wElems2,16));
			addLine("old Def");
			displayNode(wDef1);
		}else if (wElems.equalsIgnoreCase("UnMarshFunc")){
			CDefUnMarshFunc wDef1 = CDefsUnMarshFuncs.findUnMarshFunc(pTracer, wElems2);
			addLine("old Def");
			displayUnMarshFunc(wDef1);
		}
	}
	/**
	 * liste les fichiers de configuration des connexions.
	 *
	 * @param aST
	 */
	private void displayConfigs(StringTokenizer aST)throws Exception {
		// Listing shared by ixvodex confs and adxwhat confs; the printed indexes are the ones
		// buildIxvodexConfXmlId accepts.
		ArrayList<File> wFiles = getXmlFilesInConfigFolder(FOLDER_CONF_ADO);

		int wMax = wFiles.size();
		//------------------------------------------
		// Liste les fichiers de configuration xml
		//------------------------------------------
		for (int wI=0;wI<wMax;wI++)
		{
			//recup infos
			File wFile = wFiles.get(wI);

			addLine("Conf " + wI + " : " + wFile.getName());
		}
	}
	/**
	 * For each size 0 to 15, converts the size to a length, subtracts the fixed 458 and converts
	 * that back, printing all four numbers per line.
	 */
	private void displayLenOfResus(StringTokenizer aST) {
		try
		{
			addLine(1 ,"lenresu START");

			int wN=0, wLen=0, wLmoins=0;
			final int wMax = 16;
			final 	String wFormat = "i=%d \t Len=%d \t Lmoins=%d \t wN=%d";

			for (int wI=0;wI<wMax;wI++)
			{
				wLen = CStructResu.resuSizeToLength(wI);

				wLmoins = wLen - 458;
				wN = CStructResu.lengthToResuSize(wLmoins);
				//------------------
				//couche cliente
				//------------------
				addLineFormated(wFormat, new Object[] { Integer.valueOf(wI), Integer.valueOf(wLen),
						Integer.valueOf(wLmoins), Integer.valueOf(wN) });
			}
			addLineAndPrompt(1 ,CMDE_LENRESU +" OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,CMDE_LENRESU +" NOTOK\n" + CException.eInString(e));
		}

	}
	/**
	 * Prints the id of every action, node or unmarsh function of the protocol; the kind word is
	 * case-insensitive and any other word prints nothing.
	 */
	void displayListNodeId(CProtocolDef wProt, String wElems) {
		if(wElems.equalsIgnoreCase("action")){
			for (int i=0; i<((CXDefsActions)wProt.getDefsActions()).size(); i++){
				addLine(((CXDefsActions)wProt.getDefsActions()).get(i).getDefId().toString());
			}
		}else if (wElems.equalsIgnoreCase("node")){
			for (int i=0; i<((CXDefsNodes)wProt.getDefsNodes()).size(); i++){
				addLine(((CXDefsNodes)wProt.getDefsNodes()).get(i).getDefId().toString());
			}
		}else if (wElems.equalsIgnoreCase("unMarshFunc")){
			for (int i=0; i<((CXDefsUnMarshFuncs)wProt.getDefsUnMarshFunc()).size(); i++){
				addLine(((CXDefsUnMarshFuncs)wProt.getDefsUnMarshFunc()).get(i).getDefId().toString());
			}
		}
		
	}

	/**
	 * teste le chargement d'un résu à partir d'un buffer hexa
	 * @param aST
	 *
	 */
	private void displayLoadResu(StringTokenizer aST){
		// The token is hexadecimal text converted to bytes; with no token the default buffer shown
		// in the help is used.
		String wHexaBuffer = ".x2F.x07.xC1.x03.x0E.x0F.x5B.x41.x24";

		int wMemorizedTraceLevel = getTraceChanel().getLevel();
		// Level 10 lasts for the whole test; the saved level is set back after the catch, so it is
		// restored on failure too.
		getTraceChanel().setLevel(10);

		if (aST.hasMoreTokens()) wHexaBuffer = aST.nextToken();

		try
		{
			byte[] wStream = CBytesFacilities.hexaBufferToBytes(wHexaBuffer);
			addLine(1 ,CBytesFacilities.byteBufferBin2Hexa(wStream));

			CStructResu wResu = new CStructResu(pTracer , wStream);
			StringBuilder wSB = new StringBuilder(128);

			// Up to two more tokens are echoed as an "input" line before the parsed result, as the
			// loadresus lines do with typ= and val=.
			if (aST.hasMoreTokens())
			{
				//info complementaire
				wSB.append("  input  =  ");
				wSB.append(aST.nextToken());
				if (aST.hasMoreTokens()) wSB.append(" " + aST.nextToken());
				wSB.append("\n  result = ");
			}
			wSB.append(wResu.toStringDescr());

			addLine(1 ,wSB.toString());
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("displayLoadResu");
				wTB.append(wSB);
				pTracer.trace(this, 1 , wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			
			//on serialise et on compare
			int wLen = wResu.getSerializedLength();
			byte[] wBuffer = new byte[wLen];

			wResu.serialize(wBuffer, 0);
			final String wSerialized = CBytesFacilities.byteBufferBin2Hexa(wBuffer);
			// The serialized hex text, minus its first eight characters, must occur in the input
			// text at position 8 or later for "same flux" to be true.
			final boolean wOk = wHexaBuffer.indexOf(wSerialized.substring(8), 8)>-1;

			// The serialized bytes are parsed again so the round trip can be compared by
			// description as well.
			wResu = new CStructResu(pTracer, CBytesFacilities.hexaBufferToBytes(wSerialized));

			addLine(1 ,"  " + wSerialized);
			addLine(1 ,"  serial = " + wResu.toStringDescr() + " same flux  = " + wOk);

			addLineAndPrompt(1 ,"OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,CMDE_LOADRESU +" NOTOK\n" + CException.eInString(e));
		}
		getTraceChanel().setLevel(wMemorizedTraceLevel);

	}

	/**
	 * teste le chargement d'une série de résus
	 * @param aST
	 */
	private void displayLoadResus(StringTokenizer aST){

		// Replays loadresu on fixed buffers; the typ= and val= tokens are not parsed, only echoed
		// as the input description.
		execLine("loadresu .x2F.x11.xBE.x03.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[.000003]");
		execLine("loadresu .x2F.x11.x41.x61.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-.000003]");
		
		execLine("loadresu .x2F.x11.xC1.x02.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[2]");
		execLine("loadresu .x2F.x11.x3E.x62.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-2]");
		
		execLine("loadresu .x2F.x11.xC1.x14.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[20]");
		execLine("loadresu .x2F.x11.x3E.x50.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-20]");
		
		execLine("loadresu .x2F.x11.xC1.x18.x3A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[24.58]");
		execLine("loadresu .x2F.x11.x3E.x4B.x2A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-24.58]");
		
		execLine("loadresu .x2F.x11.xC3.x0A.x0A.x0A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[101010.10]");
		execLine("loadresu .x2F.x11.x3C.x59.x59.x59.x5A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-101010.10]");
		
		execLine("loadresu .x2F.x11.xC1.x03.x0E.x0F.x5B.x41.x24.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[3.1415916536]");
		execLine("loadresu .x2F.x11.x7F.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[0]");
		execLine("loadresu .x2F.x11.x82.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[0]");
		
		execLine("loadresu .x33.x11.x02.x40.xC1.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[51|DATE] val=[20040331]");
		
		execLine("loadresu .x2F.x11.xC4.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[42100000]");
		execLine("loadresu .x2F.x11.xC4.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[4210000]");
		execLine("loadresu .x2F.x11.xC3.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[421000]");
		execLine("loadresu .x2F.x11.xC3.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[42100]");
		execLine("loadresu .x2F.x11.xC2.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[4210]");
		execLine("loadresu .x2F.x11.xC2.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[421]");
		execLine("loadresu .x2F.x11.xC1.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[42.1]");
		execLine("loadresu .x2F.x11.xC1.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[4.21]");
		execLine("loadresu .x2F.x11.xC0.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.421]");
		execLine("loadresu .x2F.x11.xC0.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.0421]");
		execLine("loadresu .x2F.x11.xBF.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.00421]");
		execLine("loadresu .x2F.x11.xBF.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.000421]");
		execLine("loadresu .x2F.x11.xBE.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.0000421]");
		execLine("loadresu .x2F.x11.xBE.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.00000421]");

	}
	/**
	 * construit et affiche une structure IST
	 *
	 * @param aST
	 */

	 void displayNewIst(StringTokenizer aST){ 
		// Builds an IST structure from the comma-separated text token, default "B,A,A1,0", and
		// prints its description.
		try
		{
			addLine(1 ,"newist START");
			pTracer.trace(this, 9 , ".displayNewIst\t");

			String wValue = "B,A,A1,0";
			if (aST.hasMoreTokens()) wValue = aST.nextToken();

			CStructIst wIst = new CStructIst(pTracer,true, wValue);
			addLine(1 ,wIst.toStringDescr());

			addLineAndPrompt(1 ,CMDE_NEWIST +" OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,CMDE_NEWIST +" NOTOK\n" + CException.eInString(e));
		}

	}


	/**
	 * teste la sérialisation/désérialisation d'un résu
	 * @param aST
	 */
	private void displayNewResu(StringTokenizer aST){
		// Type and value are joined with '^', so "7 toto" gives "7^toto"; the structure is
		// serialized, the hex is printed, and the bytes are parsed back so both descriptions can
		// be compared.
		String wType = "5";
		if (aST.hasMoreTokens()) wType = aST.nextToken();

		String wValue = "3.1415169236";
		if (aST.hasMoreTokens()) wValue = aST.nextToken();

		try
		{
			CStructResu wResu = new CStructResu(pTracer, wType + '^' +wValue);
			addLine(1 ,wResu.toStringDescr());

			int wLen = wResu.getSerializedLength();
			byte[] wStream = new byte[wLen];
			wResu.serialize(wStream, 0);

			addLine(1 ,CBytesFacilities.byteBufferBin2Hexa(wStream));

			wResu = new CStructResu(pTracer, wStream);
			addLine(1 ,wResu.toStringDescr());

			addLineAndPrompt(1 ,"OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,CMDE_NEWRESU +" NOTOK\n" + CException.eInString(e));
		}

	}
	/**
	 * Prints a node definition's id, header size, hex id, client description, decoded id, kind and
	 * level, then its arguments and extensions.
	 */
	void displayNode(CDefNode wAction) {

		addLine(Integer.toString(wAction.getId()));
		addLine(Integer.toString(wAction.getHeaderSize()));
		addLine(wAction.getHexIdInString());
		addLine(wAction.getCliDescription());
		
		addLine(wAction.getDecodedIdInString());
		addLine(wAction.getKindLibInString());
		addLine(wAction.getLevelInString());

		addLine("list of NodeArg");

		for(int i=0;wAction.getDefinitionArgs()!=null && i<wAction.getDefinitionArgs().size();i++){
			CDefNodeArg wDefArg = wAction.getDefinitionArgs().get(i);
			addLine(wDefArg.getId());
			addLine(wDefArg.getInfo());
			addLine(wDefArg.getTypeInString());

		}
		addLine("----------------------");

		addLine("list of NodeArgExtends");
		for(int i=0;wAction.getDefinitionExtends()!=null && i<wAction.getDefinitionExtends().size();i++){
			CDefNodeExtend wDefArg= wAction.getDefinitionExtends().get(i);
			addLine(wDefArg.getTypeInString());
			addLine(wDefArg.getInfo());

		}
		addLine("----------------------");
	
	
	}
	/**
	 * The first token is parsed as the protocol number, and a non-numeric one throws
	 * NumberFormatException out of this method; an unknown protocol or a missing second word
	 * prints nothing.
	 */
	void displayProtocolDef(StringTokenizer aST) {
		List<String> wElems = new ArrayList<String>();
		while (aST.hasMoreTokens()) {
		wElems.add(aST.nextToken());}
		CProtocolDef wProtDef = null;
		if(wElems.size()>0 && wElems.get(0)!=null)
			wProtDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(Integer.parseInt(wElems.get(0)));
		if(wProtDef!=null && wElems.size()>1 ){
			// list needs three tokens and compare or old need four, for example "150067 compare
			// node 1A".
			if (wElems.size()>2 && wElems.get(1).equalsIgnoreCase("list"))
				displayListNodeId(wProtDef, wElems.get(2));
			else if (wElems.size()>3 && wElems.get(1).equalsIgnoreCase("compare"))
				displayCompareNodeId(wProtDef, wElems.get(2), wElems.get(3));
			else if (wElems.size()>3 && wElems.get(1).equalsIgnoreCase("old"))
				displayCompareOldNodeId(wProtDef, wElems.get(2), wElems.get(3));
		}
	}

	/**
	 * Parses a fixed set of protocol strings and prints each result; one that CCommProtocolNum
	 * rejects is printed with its error message, while any other exception ends the command with
	 * NOTOK.
	 */
	private void displayProtocolNum(StringTokenizer aST) {
		addLine("protocol");

		try
		{
			testProtocolNum("140");
			testProtocolNum("14009");
			testProtocolNum("14065");
			testProtocolNum("150065");
			testProtocolNum("150.65");
			testProtocolNum("150x65");
			testProtocolNum("15000A");
			testProtocolNum("1500XA");
			testProtocolNum("150XYA");
			testProtocolNum("15x00A");
			testProtocolNum("15000b");
			testProtocolNum("15065");
			testProtocolNum("1500A");
			testProtocolNum("150XA");
			testProtocolNum("15x65");
			testProtocolNum("1500b");
			testProtocolNum("14000@");
			testProtocolNum("14000a");
			testProtocolNum("14000Z");
			testProtocolNum("1400xZ");
			testProtocolNum("140XYZ");
			testProtocolNum("150066");
			testProtocolNum("150.66");
			testProtocolNum("15000B");
			testProtocolNum("1500B");
			testProtocolNum("15000C");
			testProtocolNum("999xxB");
			addLineAndPrompt(CMDE_PROTOCOLNUM +" OK");
		}
		catch (Throwable e)
		{
			pTracer.trace(this, "displayScripts", e);
			addLine(CStringFacilities.toStringDescr("Result", e.getMessage()));

			addLineAndPrompt(CMDE_PROTOCOLNUM +" NOTOK\n");
		}

	}

	/**
	 *
	 * @param aST
	 */
	private void displaySadFsq(StringTokenizer aST) {
		// Dispatch for sadfsq; the timer covers the whole sub-command and its duration is printed
		// before the OK line.
		String wCmde = "???";
		if (aST.hasMoreTokens()) wCmde = aST.nextToken();

		try
		{
			CTraceTimer wTraceTimer = new CTraceTimer();
			wTraceTimer.start();
				
			if (wCmde.equals(CMDE_SADFSQ_AUTO)) {
				
				// auto replays a fixed sadfsq session through execLine, using both the four-part
				// and the "path" file forms.
				execLine("sadfsq create sodaix02_15150_SUPERV.xml");
				execLine("sadfsq getfile SUPERV tmp - tusr");
				execLine("sadfsq getpath SUPERV tmp - tusr");
				execLine("sadfsq getfile path /produits/v150/SOLSUP150/dossiers/SUPERV/tmp/.tusr");
				execLine("sadfsq getpath path /produits/v150/SOLSUP150/dossiers/SUPERV/tmp/.tusr");
				execLine("sadfsq getfile SUPERV tmp BICPT tra");
				execLine("sadfsq getfile SUPERV tmp bid cmi");
				execLine("sadfsq destroy");

			} if (wCmde.equals(CMDE_SADFSQ_POOL_CREATE)) {
				displaySadfsqPoolCreate(aST);
			} else if (wCmde.equals(CMDE_SADFSQ_POOL_DESTROY)) {
				displaySadfsqPoolDestroy(aST);
			} else if (wCmde.equals(CMDE_SADFSQ_POOL_GETSIZE)) {
				displaySadfsqPoolGetSize(aST);
			} else if (wCmde.equals(CMDE_SADFSQ_POOL_GETSTAMP)) {
				displaySadfsqPoolGetStamp(aST);
			} else if ( CMDE_ADXWHAT_CONFIGS.equalsIgnoreCase(wCmde)) {
				displaySadFsqConfigs(aST);

			} else if (wCmde.equalsIgnoreCase("create")) {

				// Only one SadFsq client may exist; a second create throws and ends in the NOTOK
				// line.
				if (pSadfsqClient != null) throw new Exception("SadfsqClient already exists.");
				
				// With a connected Ixvodex client, the SadFsq client comes from that client's file
				// manager instead of a config file.
				if (pIxvodexClient != null && pIxvodexClient.isServerConnected()) {
					addLine(1 ,"get a new sadfsq client form existing ixvodex clent.");
					// The client comes from the connected Ixvodex client's file manager, with this
					// tester's activity listener attached.
					pSadfsqClient = pIxvodexClient.getNewIxvodexFileManager(new CActivityistner(this)).getSadfsqClient();
				}
				else pSadfsqClient = displaySadFsqCreate(aST);
				addLine(1 ,"start OK " + pSadfsqClient.toStringDescr());


			} else if (wCmde.equalsIgnoreCase("destroy")) {

				if (pSadfsqClient == null) throw new Exception("no SadfsqClient exists.");
				pSadfsqClient.end();
				pSadfsqClient = null;
				addLine(1 ,"end OK");
			} else if (wCmde.equalsIgnoreCase("config")) {
				addLine(pSadfsqClient.getSadfsqConfig().toStringDescrFull("\n"));

			} else if (wCmde.equalsIgnoreCase("set")) {
				// set and get read their tokens without checking, so a missing token throws
				// NoSuchElementException, caught as NOTOK.
				String wId = aST.nextToken();
				String wValue = aST.nextToken();
				pSadfsqClient.getSadfsqConfig().setProperty(wId, wValue);
				addLineDescr("set "+ wId, pSadfsqClient.getSadfsqConfig().getProperty(wId));

			} else if (wCmde.equalsIgnoreCase("get")) {
				String wId = aST.nextToken();
				addLineDescr("get "+ wId, pSadfsqClient.getSadfsqConfig().getProperty(wId));

			}else if (wCmde.equalsIgnoreCase("run")) {
				// The remaining tokens are joined with single spaces into one command string for
				// the server.
				StringBuilder wCommand = new StringBuilder();
				while (aST.hasMoreTokens())wCommand.append(aST.nextToken()).append(' ');
				CCommReply wCommReply = pSadfsqClient.askForkProcess(wCommand.toString());
				// Output of the process is decoded as UTF-8 and printed only when the reply is
				// good and carries binary data.
				if (wCommReply.isOk() && wCommReply.hasValueBin()) {
					addLine(1 ,wCommReply.getBinValueInStr("UTF-8"));
				}
				addLine(1 ,wCommReply.toStringDescr());
			}else if (wCmde.equalsIgnoreCase("kill")) {
				// With no token the fixed pid 888 is used; a non-numeric token fails in parseInt.
				int wPID = 888;
				if (aST.hasMoreTokens()) wPID = Integer.parseInt(aST.nextToken());
				addLine(pSadfsqClient.askKillProcess(wPID).toStringDescr());

			} else if (wCmde.equalsIgnoreCase("connect")) {
				// When the config marks the OS user as unsecure, the config is switched to an
				// unsecure connection before connecting.
				if (pSadfsqClient.getSadfsqConfig().isUnsecureOsUser()) {
					pSadfsqClient.getSadfsqConfig().setUnSecureConnexion();
					addLineDescr("UnSecureConnexion", true);
				}
					
				addLine(pSadfsqClient.connect().toStringDescr());

			} else if (wCmde.equalsIgnoreCase("deconnect")) {
				addLine(pSadfsqClient.deconnect().toStringDescr());

			} else if (wCmde.equalsIgnoreCase("delfile") || wCmde.equalsIgnoreCase("getfile") 
					|| wCmde.equalsIgnoreCase("putfile")
					) {
				
				CCommReply wCommReply = null;

				// buildSadfsq consumes up to four tokens, so for putfile the local file path must
				// come after them.
				CSadFsqFile wSadFsqFile = buildSadfsq(aST);
				pTracer.trace(this, 1 , wSadFsqFile.toStringDescr());
				addLine(wSadFsqFile.toStringDescr());

				if (wCmde.equalsIgnoreCase("delfile")) {
					wCommReply = pSadfsqClient.askDelFile(wSadFsqFile);
				} else if (wCmde.equalsIgnoreCase("getfile")) {
					// getfile writes to C:\TEMP\DATA\ followed by the remote file's name and
					// extension.
					wCommReply = pSadfsqClient.askGetFile(wSadFsqFile, "C:\\TEMP\\DATA\\" + wSadFsqFile.getFileNameExt());
				} else if (wCmde.equalsIgnoreCase("putfile")) {
					// Without a further token putfile uploads the fixed local file
					// D:\TEMP\TEMP.zip.
					String wLocalPath=  "D:\\TEMP\\TEMP.zip";
					if (aST.hasMoreElements()) wLocalPath = aST.nextToken();
						
					wCommReply = pSadfsqClient.askPutFile(wSadFsqFile, wLocalPath);
				}
				
				
				addLine (String.format("*** Status:[%b]", wCommReply.isOk()));
				addLine ("*** Message:");
				addLine (wCommReply.getMessage());
				addLine ("*** Reply:");
				// The reply text is split before each "Idx=" to put one entry per line.
				addLine (wCommReply.toStringDescr(false).replace("Idx=", "\nIdx="));
				if (wCommReply.isOk() && wCommReply.hasValueBin()) {
					// The binary value of getfile is decoded with the Unicode charset, unlike run,
					// which uses UTF-8.
					addLine(1 ,wCommReply.getBinValueInStr("Unicode"));
				}

			} else if (wCmde.equalsIgnoreCase("getsize")) {
				
				String wX3Folder = null;
				if (aST.hasMoreTokens()) wX3Folder = aST.nextToken();

				String wFilePath = null;
				if (aST.hasMoreTokens()) wFilePath = aST.nextToken();
				
				String wFileName = null;
				if (aST.hasMoreTokens()) wFileName = aST.nextToken();

				String wFileExt = null;
				if (aST.hasMoreTokens()) wFileExt = aST.nextToken();
				
				// The word test replaces all four parts with a fixed file so the command can run
				// without arguments.
				if ((wX3Folder != null) && wX3Folder.equalsIgnoreCase("test")) {
					wX3Folder = "X3_PUB";
					wFilePath = "SUPERV/GEN/ALL/STY";
					wFileName = "STX_DEFAULT";
					wFileExt  = "xml";
				}
				addLine(1 ,pSadfsqClient.askGetSize(wX3Folder, wFilePath, wFileName, wFileExt).toStringDescr());
			} else if (wCmde.equalsIgnoreCase("getstamp")) {
				
				String wX3Folder = null;
				if (aST.hasMoreTokens()) wX3Folder = aST.nextToken();

				String wFilePath = null;
				if (aST.hasMoreTokens()) wFilePath = aST.nextToken();
				
				String wFileName = null;
				if (aST.hasMoreTokens()) wFileName = aST.nextToken();

				String wFileExt = null;
				if (aST.hasMoreTokens()) wFileExt = aST.nextToken();
			
				if ((wX3Folder != null) && wX3Folder.equalsIgnoreCase("test")) {
					wX3Folder = "X3_PUB";
					wFilePath = "SUPERV/GEN/ALL/STY";
					wFileName = "STX_DEFAULT";
					wFileExt  = "xml";
				}
				
				CCommReply wCommReply = pSadfsqClient.askGetStamp(wX3Folder, wFilePath, wFileName, wFileExt);
				addLine (1 ,wCommReply.toStringDescr());
				String wValue = wCommReply.getStrValue();
				addLineDescr("wValue", wValue);
				if (wValue != null) {
					// The stamp text is parsed as a long and multiplied by 1000 before formatting,
					// for example 1234 gives 1234000; a non-numeric value fails in parseLong.
					long wValueL = Long.parseLong(wValue);
					addLineDescr("wValueL", String.valueOf(wValueL));
					long wStamp = wValueL * 1000;
					addLineDescr("Stamp", String.valueOf(wStamp));
					addLineDescr("Stamp", CStringFacilities.timeToStringAAAAMMJJHHMMSS(wStamp));
				}
				
			} else if (wCmde.equalsIgnoreCase("getpath")) {
				
				String wX3Folder = null;
				if (aST.hasMoreTokens()) wX3Folder = aST.nextToken();

				String wFilePath = null;
				if (aST.hasMoreTokens()) wFilePath = aST.nextToken();
				
				String wFileName = null;
				if (aST.hasMoreTokens()) wFileName = aST.nextToken();

				String wFileExt = null;
				if (aST.hasMoreTokens()) wFileExt = aST.nextToken();
			
				if ((wX3Folder != null) && wX3Folder.equalsIgnoreCase("test")) {
					wX3Folder = "X3_PUB";
					wFilePath = "SUPERV/GEN/ALL/STY";
					wFileName = "STX_DEFAULT";
					wFileExt  = "xml";
				}
				
				addLine(1 ,pSadfsqClient.askGetPath(wX3Folder, wFilePath, wFileName, wFileExt).toStringDescr());

			} else if (wCmde.equalsIgnoreCase("canonical")) {
				// The canonical text, default "temp,test,txt,SUPERV", is only parsed and
				// described; nothing is sent to the server.
				String wCanonical = "temp,test,txt,SUPERV";
				if (aST.hasMoreTokens()) wCanonical = aST.nextToken();
				
				CSadFsqFile wSadFsqFile = new CSadFsqFile(wCanonical);

				addLine(1 ,wSadFsqFile.toStringDescr());

			} else {
				addLine(1 ,"unknwon command[" + wCmde + ']');
			}
			
			wTraceTimer.stop();
			addLine (String.format("*** Duration:[%s]", wTraceTimer.getFormatedDuration()));

			addLineAndPrompt(1 ,"SadFsq OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,"SadFsq NOTOK\n" + CException.eInString(e));
		}

	}
	/**
	 * liste les fichiers de configuration des connexions.
	 *
	 * @param aST
	 */
	private void displaySadFsqConfigs(StringTokenizer aST) throws Exception{
		// Lists configsadonix, the same folder and numbering as ixvodex confs.
		addLine(1 ,"sadfsq confs START");

		ArrayList<File> wFiles = getXmlFilesInConfigFolder(FOLDER_CONF_ADO);

		int wMax = wFiles.size();
		//------------------------------------------
		// Liste les fichiers de configuration xml
		//------------------------------------------
		for (int wI=0;wI<wMax;wI++)
		{
			//recup infos
			File wFile = wFiles.get(wI);

			addLine("Conf " + wI + " : " + wFile.getName());
		}
		
		
	
	}
	private CSadfsqClient displaySadFsqCreate(StringTokenizer aST) throws Exception{
		// A token clears the cache so the named file is reread; with no token the cached document
		// is reused when one exists.
		String wConfigName = DEFAULT_IXVODEX_CONFIG_FILENAME;
		if (aST .hasMoreTokens()) {
			wConfigName = buildIxvodexConfXmlId(aST.nextToken());
			//reinit variable pour creer nouvelle connexion
			pIxvodexConfigDocument = null;
		}
		if (pIxvodexConfigDocument==null){
			addLine("- Load config [" + wConfigName + ']');
			pIxvodexConfigDocument = loadConfigIxvodex(wConfigName);
		}
		CTesterConfigIxvodexClient wIxvodexClientConfig =new CTesterConfigIxvodexClient(pTracer, pIxvodexConfigDocument); 
		// The SadFsq settings come from the same config file as the Ixvodex connection, with
		// tracing forced on.
		CSadfsqConfig wSadfsqConfig = wIxvodexClientConfig.getSadfsqConfig();
		wSadfsqConfig.setTraceOn(true);
		return new CSadfsqClient(pTracer, wSadfsqConfig, new CActivityistner(this));
	}
	/**
	 * The definition file name is DEFENTRIES_ plus the token, default 1, read from
	 * configs/sadfsqpool with no ".xml" added.
	 */
	void displaySadfsqPoolCreate(StringTokenizer aST) {
		addLine(1 ,"sadfsq poolcreate START");

		if (pSadfsqPool != null) addLine(1 ,"Sadfsq Pool already exists !");
		else {
			try {
				//definition des entrées
				String wDefEntriesId = "DEFENTRIES_";
				String wId = "1";
				if (aST.hasMoreTokens()) wId = aST.nextToken();
				wDefEntriesId += wId;

				addLine(1 ,"PoolAddOneEntries=[" + wDefEntriesId + ']');
				String wXmlDef = readConfig(FOLDER_CONF_FSQPOOL, wDefEntriesId);
				

				// The pool log file is created in the user directory.
				CFormatedLog wLogger = new CFormatedLog("sadfsqpoollogger_sdfsq.log"
						, COsFacilities.getUserDirPath());

				CSadfsqConfig wSadfsqConfig = new CSadfsqConfig(pTracer);
				wSadfsqConfig.setStandardTimeOuts();
				// Pool connections use standard timeouts, an unsecure connection and tracing.
				wSadfsqConfig.setUnSecureConnexion();
				wSadfsqConfig.setTraceOn(true);
				pSadfsqPool = new CSadfsqPool(pTracer, wLogger, "sdfsq", "FRA", wXmlDef, wSadfsqConfig); 

				addLine(1 ,"SadfsqPoolCreate=[" + pSadfsqPool.getNbEntries() + ']');
			} catch (Exception e) { pTracer.trace(this,".displaySadfsqPoolCreate", e); }
		}
	}
	void displaySadfsqPoolDestroy(StringTokenizer aST) {
		addLine(1 ,"sadfsq pooldestroy START");

		boolean wDestroyPool = false;
		if (pSadfsqPool == null) addLine(1 ,"Sadfsq Pool does'nt exist !");
		else {
			try {
				pSadfsqPool.dispose();
				wDestroyPool = true;
				addLine(1 ,"SadfsqPoolDestroy=[" + wDestroyPool + ']');
			} catch (Exception e) { pTracer.trace(this,".displaySadfsqPoolDestroy", e); }
			pSadfsqPool = null;
		}

	}
	/**
	 * The first token is a solution id: absent gives null, and one starting with '-' is replaced
	 * by DEVSRVMPRO; the rest are read by buildSadfsq.
	 */
	void displaySadfsqPoolGetSize(StringTokenizer aST) {
		addLine("sadfsq poolgetsize START");

		if (pSadfsqPool == null) addLine("Sadfsq Pool does'nt exist !");
		else {
			try {

				String wSolutionId = null;
				if (aST .hasMoreTokens()) wSolutionId  = aST.nextToken();
				if ((wSolutionId != null) && (wSolutionId.length()>0) && (wSolutionId.charAt(0) == '-'))
					wSolutionId = "DEVSRVMPRO";
				
				CSadFsqFile wSadFsqFile = buildSadfsq(aST);
				
				CTraceTimer wTraceTimer = new CTraceTimer();
				// The timer covers only the pool request, unlike the sadfsq dispatcher, which
				// times the whole sub-command.
				wTraceTimer.start();
				
				CSadfsqPoolReply wReply = pSadfsqPool.askGetSize(wSadFsqFile, wSolutionId);
				
				wTraceTimer.stop();
				addLine("Duration:" + wTraceTimer.getFormatedDuration());

				addLine(wReply.toStringDescr(false));

				if (wReply.isOk() && wReply.hasValueStr()) {
					String wValue = wReply.getStrValue();
					// The size value is parsed as an int before it is printed.
					int wValueI = Integer.parseInt(wValue);
					addLine(CStringFacilities.toStringDescr("size", wValueI));
				}
			} catch (Exception e) { pTracer.trace(this,".displaySadfsqPoolGetFile", e); }
		}
	}
	/**
	 * Same token rules as poolgetsize; a good stamp value is multiplied by 1000 and formatted as a
	 * time.
	 */
	void displaySadfsqPoolGetStamp(StringTokenizer aST) {
		addLine("sadfsq poolgetstamp START");

		if (pSadfsqPool == null) addLine("Sadfsq Pool does'nt exist !");
		else {
			try {

				String wSolutionId = null;
				if (aST .hasMoreTokens()) wSolutionId  = aST.nextToken();
				if ((wSolutionId != null) && (wSolutionId.length()>0) && (wSolutionId.charAt(0) == '-'))
					wSolutionId = "DEVSRVMPRO";
				
				CSadFsqFile wSadFsqFile = buildSadfsq(aST);
				
				CTraceTimer wTraceTimer = new CTraceTimer();
				wTraceTimer.start();
				
				CSadfsqPoolReply wReply = pSadfsqPool.askGetStamp(wSadFsqFile, wSolutionId);
				
				wTraceTimer.stop();
				addLine("Duration:" + wTraceTimer.getFormatedDuration());

				addLine(wReply.toStringDescr(false));

				if (wReply.isOk() && wReply.hasValueStr()) {
					String wValue = wReply.getStrValue();
					long wValueL = Long.parseLong(wValue);
					long wStamp = wValueL * 1000;
					addLine(CStringFacilities.toStringDescr("Stamp", CStringFacilities.time2StringJJJHHMMSSmmm(wStamp)));
				}
			} catch (Exception e) { pTracer.trace(this,".displaySadfsqPoolGetFile", e); }
		}
	}
	/**
	 * Resolves the script name, inlines includes, evaluates the text, binds pTracer and pTester,
	 * then calls the script's exec function with the remaining tokens.
	 */
	private void displayScript(StringTokenizer aST) {
		addLine(1 ,"script START");

		//----------------------
		//debut du mode auto
		//----------------------
		pExecAuto = true;

		try {

			String wScriptName = SCRIPT_OUVREFERME;
			if (aST.hasMoreTokens()) wScriptName = buildScriptName(aST.nextToken());
			// A name without a dot gets ".js", and a digit-only name was already turned into a
			// file name from listJs.
			if (wScriptName.indexOf('.') == -1) wScriptName += ".js";

			String wJS = loadJs(wScriptName);

			ScriptEngineManager factory = new ScriptEngineManager();
			// getEngineByName returns null when no JavaScript engine is available, and the eval
			// below then fails into the NOTOK path.
			ScriptEngine engine = factory.getEngineByName("JavaScript");

			engine.eval (wJS);
			// The bindings are added after eval, so only code that runs when exec is called, not
			// top-level statements, sees pTracer and pTester.
			engine.put("pTracer", pTracer);
			engine.put("pTester", this);

			Invocable wInvoker = (Invocable)engine;

			// les parametres restants de la commande sont passes a la fonction exec du script
			ArrayList<String> wTokens = new ArrayList<String>();
			while (aST.hasMoreTokens()) wTokens.add(aST.nextToken());
			
			// The tokens are passed as separate String arguments, so a script defines exec with
			// one parameter per expected word.
			String[] wArgs = wTokens.toArray(new String[] {});
			wInvoker.invokeFunction("exec", (Object[]) wArgs);

			addLineAndPrompt(1 ,CMDE_SCRIPT +" OK");
		}
		catch (Throwable e)
		{
			pTracer.trace(this, "displayScript", e);
			addLine(1 ,CStringFacilities.toStringDescr("Result", e.getMessage()));

			addLineAndPrompt(1 ,CMDE_SCRIPT +" NOTOK\n");
		}

	}
	/**
	 * liste le contenu du dossier des script
	 * @param aST
	 */
	void displayScripts(StringTokenizer aST) {
		// Numbers the .js files in listJs order; these numbers are what the script command accepts
		// in place of a name.
		addLine(1 ,"scripts START");
		try {
			Iterator<File> wFileNames = listJs().iterator();
			int wI = 0;
			while (wFileNames.hasNext()) {
				addLine(String.format(" - %d - %s", wI, wFileNames.next().getName()));
				wI++;
			}

			addLineAndPrompt(1 ,CMDE_SCRIPTS +" OK");
		} catch (Throwable e) {
			pTracer.trace(this, "displayScripts", e);
			addLine(CStringFacilities.toStringDescr("Result", e.getMessage()));

			addLineAndPrompt(CMDE_SCRIPTS +" NOTOK\n");
		}
	}
	/**
	 * The token is a delay in milliseconds for Thread.sleep, default 1; a non-numeric token ends
	 * with NOTOK.
	 */
	private void displaySleep(StringTokenizer aST){
		addLine(1 ,"sleep START");

		try
		{
			int wTempo = 1;
			if (aST.hasMoreTokens()) wTempo = Integer.parseInt(aST.nextToken());

			addLine("sleep=[" + wTempo + ']');

			Thread.sleep(wTempo);
		}
		catch (Throwable e)
		{
			addLineAndPrompt("sleep END NOTOK\n" + CException.eInString(e));
		}

	}

	/**
	 * "file" reads a serial file, default serial_ixvodex, while any other word parses the buffer
	 * built by CTestNDCOPMENU.buildBufferNDCOPMENU.
	 */
	private void displaySplash(StringTokenizer aST){
		addLine(1 ,"splash START");

		String wFrom = "file";
		if (aST.hasMoreTokens()) wFrom = aST.nextToken();

		try
		{
			CSplashInfos wSplashInfos;
			if (wFrom.equalsIgnoreCase("file")) {

				String wPath ="serial_ixvodex";
				if (aST.hasMoreTokens()) wPath = aST.nextToken();

				CXFile wFile = new CXFile(wPath);

				// A path that does not exist as given is looked up again under user.dir/serials
				// before reading.
				if (! wFile.exists()) {
					addLineFormated("SerialFile=[%s] not in [%s]"
							, new Object[]{wFile.getName(), wFile.getParent()});
					CXFileDir wSerialDir = new CXFileDir(System.getProperty("user.dir"), FOLDER_SERIALS);
					wFile = new CXFile(wSerialDir, wPath);
				}
				addLineFormated("SerialFile=[%s]", new Object[]{wFile.getAbsolutePath()});

				byte[] wBuffer = wFile.readAllBytes();
				wSplashInfos = new CSplashInfos(pTracer,true, wBuffer);
			} else {
				byte[] wBuffer = CBytesFacilities.hexaBufferToBytes(CTestNDCOPMENU.buildBufferNDCOPMENU());
				wSplashInfos = new CSplashInfos(pTracer, false, wBuffer);
			}

			addLine(1 ,wSplashInfos.toStringDescr());
			// The full description is built in a pooled trace buffer, printed, and the buffer is
			// pushed back.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wSplashInfos.addDescrInTB(wTB);

			addLine(1 ,wTB.toString());
			pTracer.pushTraceBuffer(wTB);


			addLineAndPrompt(1 ,CMDE_SPLASH +" END OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,CMDE_SPLASH +" END NOTOK\n" + CException.eInString(e));
		}
	}
	/**
	 * Prints an unmarsh function's id, description length and XML length, then its arguments.
	 */
	void displayUnMarshFunc(CDefUnMarshFunc wAction) {

		addLine(wAction.getDefId());
		addLine(Integer.toString(wAction.getLengthOfDescr()));
		
		addLine(Integer.toString(wAction.getLengthOfXml()));

		addLine("list of NodeArg");

		for(int i=0;wAction.getDefinitionArgs()!=null && i<wAction.getDefinitionArgs().size();i++){
			CDefNodeArg wDefArg = wAction.getDefinitionArgs().get(i);
			addLine(wDefArg.getId());
			addLine(wDefArg.getInfo());
			addLine(wDefArg.getTypeInString());

		}
	
	}

	/**
	 *
	 * @param aST
	 */
	private void displayX3Imp(StringTokenizer aST) {
		// Dispatch for imp; the OK line is skipped while pExecAuto is set, and exceptions are
		// printed as NOTOK.
		String wCmde = "???";
		if (aST.hasMoreTokens()) wCmde = aST.nextToken();

		try {

			if (wCmde.equals(CMDE_X3IMP_CONFIG)) {
				displayX3ImpConfig(aST);
			} else if (wCmde.equals(CMDE_X3IMP_CREATE)) {
				displayX3ImpCreate(aST);

			} else if (wCmde.equals(CMDE_X3IMP_DESTROY)) {
				displayX3ImpDestroy(aST);

			} else if (wCmde.equals(CMDE_X3IMP_CONFIG)) {
				displayX3ImpConfig(aST);

			} else if (wCmde.equals(CMDE_X3IMP_PING)) {
				displayX3ImpGetUi(CMDE_X3IMP_PING, aST);
			} else if (wCmde.equals(CMDE_X3IMP_VERIF)) {
				displayX3ImpGetUi(CMDE_X3IMP_VERIF, aST);
			} else if (wCmde.equals(CMDE_X3IMP_COMP)) {
				displayX3ImpGetUi(CMDE_X3IMP_COMP, aST);
			} else if (wCmde.equals(CMDE_X3IMP_VERS)) {
				displayX3ImpGetUi(CMDE_X3IMP_VERS, aST);
			} else if (wCmde.equals(CMDE_X3IMP_FILEVERS)) {
				displayX3ImpGetUi(CMDE_X3IMP_FILEVERS, aST);
				
			} else if (CMDE_X3IMP_LAUNCH.equals(wCmde)) {
				displayX3ImpLaunchReport(aST);
			} else if (wCmde.equals(CMDE_X3IMP_STATE)) {
				displayX3ImpGetReportState(aST);
			} else if (wCmde.equals(CMDE_X3IMP_RESULT)) {
				displayX3ImpGetReportResult(aST);
				
			} else {
				addLine(1 ,"unknwon command[" + wCmde + ']');
			}

			if (! pExecAuto) addLineAndPrompt(1 ,CMDE_X3IMP +" OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,CMDE_X3IMP +" NOTOK\n" + CException.eInString(e));
		}

	}
	/**
	 * The file name is used as typed, without index lookup or ".xml" added, and is read from
	 * configsx3imp.
	 */
	private void displayX3ImpConfig(StringTokenizer aST){
		addLine(1 ,"conf START");

		try
		{
			String wFileName = DEFAULT_X3IMP_CONFIG_FILENAME;
			if (aST.hasMoreTokens()) wFileName = aST.nextToken();

			pX3ImpConfigDocument = loadConfig(FOLDER_CONF_IMP,wFileName);

			addLine(1 ,"load document ok");

			if (! pExecAuto)addLineAndPrompt(1 ,CMDE_X3IMP_CONFIG +" END OK");
		}
		catch (Throwable e)
		{
			addLineAndPrompt(1 ,CMDE_X3IMP_CONFIG +" END NOTOK\n" + CException.eInString(e));
		}
	}

	/**
	 * Refuses when already connected; otherwise loads the default X3Imp config when none is
	 * cached, builds the context and a default client config with the context language, and
	 * connects.
	 */
	void displayX3ImpCreate(StringTokenizer aST) throws Exception {
		addLine(1 ,"imp create START");

		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, 1, "LOC_CONNECT");

		if ((pX3ImpClient != null) && (pX3ImpClient.isServerConnected())) {
			wX3ImpReply.setStatusNOTOK(new Exception("connection already opened"));
		} else {
			if (pX3ImpConfigDocument == null) pX3ImpConfigDocument = loadConfig(FOLDER_CONF_IMP,DEFAULT_X3IMP_CONFIG_FILENAME);

			CTesterConfigX3ImpClient wX3ImpClientConfig = new CTesterConfigX3ImpClient(pTracer, pX3ImpConfigDocument);

			CX3ImpContext wX3ImpContext = wX3ImpClientConfig.getX3ImpContext();
			addLine(1 ,"X3ImpContext" + wX3ImpContext.toStringDescr());

			CX3ImpConfig wX3ImpConfig = CX3ImpConfig.getDefaultConfig(pTracer);
			wX3ImpConfig.setProperty("session.language", wX3ImpContext.getLanguage());
			addLine(1 ,"X3ImpConfig" + wX3ImpConfig.toStringDescr());

			pX3ImpClient = new CX3impClient(pTracer, wX3ImpConfig);

			wX3ImpReply = pX3ImpClient.connect(wX3ImpContext);
			// A failed connect drops the client so the next create builds a new one.
			if (! wX3ImpReply.isOk() ) pX3ImpClient = null;
		}

		addLine(1 ,wX3ImpReply.toStringDescr());
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpCreate");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}
	/**
	 * The client is cleared even when deconnect throws, so imp create can start again.
	 */
	void displayX3ImpDestroy(StringTokenizer aST) {
		addLine(1 ,"imp destroy START");
		pTracer.trace(this, 9 , ".displayX3ImpDestroy\t");


		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, 1075, "SRV_FIN_APPL");


		if (pX3ImpClient == null) wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		else {
			try {
				wX3ImpReply = pX3ImpClient.deconnect();
			} catch (Exception e) {
				pTracer.trace(this, ".displayIxvodexDestroy", e);
				wX3ImpReply.setStatusNOTOK(e);
			}

			pX3ImpClient = null;

		}

		addLine(1 ,wX3ImpReply.toStringDescr());

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("doActionClose");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return ;
	}
	
	/**
	 * Fetches the result of job TEST into configs/temp/test.pdf under user.dir through a
	 * file-backed byte buffer.
	 */
	void displayX3ImpGetReportResult(StringTokenizer aST) {
		addLine("imp result START");
		pTracer.trace(this, 9 , ".displayX3ImpGetReportResult");

		final int wAction = 202;
		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, wAction, "LOC_GET_PRINT_RESULT");


		if (pX3ImpClient == null) wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		else {
			try {
				final StringBuffer wPath = new StringBuffer();
				wPath.append(System.getProperty("user.dir"));
				wPath.append(File.separatorChar);
				wPath.append(FOLDER_CONFIGS);
				wPath.append(File.separatorChar);
				wPath.append("temp");
				wPath.append(File.separatorChar);
				wPath.append("test.pdf");
				File wFile = new File(wPath.toString());
				// 131072 is passed as the buffer's third constructor argument.
				IBytesBuffer wBytesBuffer = new CBytesBufferFile(pTracer, wFile, 131072);
				
				// TEST is the job id also used by launch and state, so launch must run first on
				// the same connection.
				wX3ImpReply = pX3ImpClient.callGetReportResult("TEST", wBytesBuffer);
			} catch (Exception e) {
				pTracer.trace(this, ".displayX3ImpGetJobInfos", e);
				wX3ImpReply.setStatusNOTOK(e);
			}

		}
		addLine(wX3ImpReply.toStringDescr());

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpGetReportResult");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return ;
	}
	/**
	 * Asks the state of job TEST with the fixed action code 201 in the prebuilt reply.
	 */
	void displayX3ImpGetReportState(StringTokenizer aST) {
		addLine(1 ,"imp state START");
		pTracer.trace(this, 9 , ".displayX3ImpGetReportState");

		final int wAction = 201;
		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, wAction, "LOC_GET_PRINT_STATE");


		if (pX3ImpClient == null) wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		else {
			try {
				wX3ImpReply = pX3ImpClient.callGetReportState("TEST");
			} catch (Exception e) {
				pTracer.trace(this, ".displayX3ImpGetJobInfos", e);
				wX3ImpReply.setStatusNOTOK(e);
			}

		}
		addLine(1 ,wX3ImpReply.toStringDescr());

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpGetReportState");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return ;
	}
	
	/**
	 * The sub-command word picks the client call; verif sends one fixed semicolon-separated
	 * declaration text.
	 */
	void displayX3ImpGetUi(String aWhat, StringTokenizer aST) {
		addLine(1 ,"imp " + aWhat + " START");
		pTracer.trace(this, 9 , ".displayX3ImpGetUi\t");


		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, 1075, "SRV_FIN_APPL");


		if (pX3ImpClient == null) wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		else {
			try {
				if (aWhat.equals(CMDE_X3IMP_COMP)) {
					wX3ImpReply = pX3ImpClient.callGetUiComputerName();
				} else if (aWhat.equals(CMDE_X3IMP_PING)) {
					wX3ImpReply = pX3ImpClient.callGetUiPing();
				} else if (aWhat.equals(CMDE_X3IMP_VERIF)) {
					wX3ImpReply = pX3ImpClient.callGetUiVerifyAppli("GX3APP;appsrv.example;1940");
				} else if (aWhat.equals(CMDE_X3IMP_VERS)) {
					wX3ImpReply = pX3ImpClient.callGetUiVers();
				} else if (aWhat.equals(CMDE_X3IMP_FILEVERS)) {
					wX3ImpReply = pX3ImpClient.callGetUiFileVers();
				} 
			} catch (Exception e) {
				pTracer.trace(this, ".displayX3ImpGetUi", e);
				wX3ImpReply.setStatusNOTOK(e);
			}

		}
		addLine(1 ,wX3ImpReply.toStringDescr());

		if (pTracer.traceLevelFilter(1)) {

			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpGetUi");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return ;
	}
	
	/**
	 * Report parameters are read from configs/reports/tabcountry_geode.xml and sent as new job
	 * TEST.
	 */
	void displayX3ImpLaunchReport(StringTokenizer aST) {
		addLine(1 ,"imp launch START");
		pTracer.trace(this, 9 , ".displayX3ImpLaunchReport");

		final int wAction = 200;
		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, wAction, "LOC_PRINT");


		if (pX3ImpClient == null) wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		else {
			try {
				Document wDomReportParams = loadConfig(FOLDER_CONF_REPORT, DEFAULT_X3IMP_REPORT_FILENAME);
				CReportParams wReportParams = new CReportParams(pTracer,wDomReportParams);
				wX3ImpReply = pX3ImpClient.callNewReport("TEST", wReportParams);
			} catch (Exception e) {
				pTracer.trace(this, ".displayX3ImpGetJobInfos", e);
				wX3ImpReply.setStatusNOTOK(e);
			}

		}
		addLine(1 ,wX3ImpReply.toStringDescr());

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpGetReportState");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return ;
	}
	
	@Override
	public void disposeTester() {
		addLine(1 , "CTester.dispose : begin");
		
		// Closes SadFsq, then X3Imp, then Ixvodex, before the base class disposes.
		if (pSadfsqClient != null) {
			pSadfsqClient.end();
			addLine(1 ,"pSadfsqClient.end() => OK");
		}
		if (pX3ImpClient != null) {
			pX3ImpClient .deconnect();
			addLine(1 ,"pX3ImpClient.deconnect() => OK");
		}
		if (pIxvodexClient != null) {
			pIxvodexClient .deconnect();
			addLine(1 ,"pIxvodexClient.deconnect() => OK");
		}
		
		super.disposeTester();
	}
	/**
	 * Execute une ligne de commande en mode auto
	 * @param aLine
	 */
	@Override
	public boolean execLine(String aLine) {
		// The flag is raised for the line and lowered in finally, so it ends false after every
		// replayed line, even when the line throws.
		try {
			//----------------------
			//debut du mode auto
			//----------------------
			pExecAuto = true;

			return super.execLine(aLine);
		} finally {
			//----------------------
			//fin du mode auto
			//----------------------
			pExecAuto = false;
		}
	}
	/**
	 * Builds sub-program arguments from Java values, calls through the current Ixvodex client,
	 * writes returned parameters back into aArgs, and returns the result's Java value.
	 */
	public Object funcext(String aMethoId, Object... aArgs) throws Throwable {
		
		try {
			// The argument set starts with the method id and the fixed protocol number 150067.
			CIxvodexSpgmArgs wIxvodexSpgmArgs = new CIxvodexSpgmArgs(pTracer, null, aMethoId, 150067);
			wIxvodexSpgmArgs = funextBuildSpgmArgs(wIxvodexSpgmArgs, aArgs);

			// With no client created, getIxvodexClient returns null and this call throws, which is
			// logged and rethrown below.
			CIxvodexReply wReply = getIxvodexClient().sendActionCallRemote(wIxvodexSpgmArgs);

			// A transport Throwable is rethrown as is, and a sub-program error becomes an
			// Exception carrying its description.
			if (wReply.hasThrowable())  throw wReply.getThrowable();
			if (wReply.getIxvodexSpgmResult().hasErr())
				throw new Exception(wReply.getIxvodexSpgmResult().getErrDescr());

			// Returned parameters are written back into the arguments before the result value is
			// returned.
			if (wReply.getIxvodexSpgmResult().hasReturnedParams())
				funextRecupParams(wReply.getIxvodexSpgmResult(), aArgs);

			return wReply.getIxvodexSpgmResult().getResu().getValue();

		} catch (Throwable wT) {
			// Every failure is written to the console before it reaches the script.
			addLine(wT);
			throw wT;
		}
	}

	/**
	 * Each value is wrapped in a CStructResu, traced, and appended to the value list.
	 */
	private void funcextAddParamValue(CIxvodexSpgmArgs aIxvodexSpgmArgs, Object aValue) throws Exception {
		CStructResu wResu = new CStructResu(pTracer, aValue);
		traceFuncextAddParamValue(aValue, wResu);
		aIxvodexSpgmArgs.addOneParamValue(wResu);
	}


	/**
	 *
	 * si tableau alors rajoute toutes les valeurs en parametres
	 *
	 * @param aIxvodexSpgmArgs
	 * @param aArg
	 * @throws Exception
	 */
	private void funextAddParamValues(CIxvodexSpgmArgs aIxvodexSpgmArgs, Object aArg) throws Exception {
		// Array arguments must be object arrays such as Integer[]; each element is added as its
		// own value in order.
		if (aArg.getClass().isArray()) {
			final int wMax = ((Object[])aArg).length;
			for (int wI=0;wI<wMax; wI++) funcextAddParamValue(aIxvodexSpgmArgs,((Object[])aArg)[wI]);
		} else funcextAddParamValue(aIxvodexSpgmArgs, aArg);
	}
	/**
	 * Construit la structure des parametres de l'appel Ixvodex
	 *
	 * @param aIxvodexSpgmArgs
	 * @param aArgs
	 * @throws Exception
	 */
	private CIxvodexSpgmArgs funextBuildSpgmArgs(CIxvodexSpgmArgs aIxvodexSpgmArgs, Object... aArgs)
			throws Exception {

		// Each argument gets one definition then its values; an Integer[3] gives dimension 3, 3
		// values and a type from the array's class, while a plain Integer gives dimension 1.
		int wMax  = aArgs.length;

		for (int wI=0;wI < wMax; wI++) {
			final Object wArg = aArgs[wI];

			// A null argument fails here on getClass, so scripts must pass a value for every
			// parameter.
			final boolean wIsArray = wArg.getClass().isArray();
			final int wDim = wIsArray?((Object[])wArg).length:1;

			final int wNbVal = wDim;
			final int wType = CStructResu.javaClassToX3Typ(wArg.getClass());
			traceFuncextBuildSpgmArgs(wArg, wType);
			// The size is computed from the instance and the X3 type, so a string's size can
			// follow its content.
			final int wSize = CStructResu.objectInstToX3Size(wArg, wType);

			aIxvodexSpgmArgs.addOneParamDef(wDim, wNbVal, wSize, wType);
			funextAddParamValues(aIxvodexSpgmArgs, wArg);
		}
		return aIxvodexSpgmArgs;
	}
	/**
	 * Met a jour une valeur récupérée (judicieux pour les tableaux)
	 *
	 * @param aParam
	 * @param aArg
	 * @throws Exception
	 */
	private void funextRecupParam(CStructParam aParam, Object aArg) throws Exception {
		// Writes one returned value into element aParam.getParamPoste() of the array argument.
		traceFuncextrecupParam(aParam, aArg);

		final int wParamIdx = aParam.getParamNum();
		final int wPosteIdx = aParam.getParamPoste();

		//valoriser un poste d'un parametre qui n'est pas un tableau
		if ((wPosteIdx > 0) && (! aArg.getClass().isArray())) {
			// A non-zero element index on a non-array argument has nowhere to go, so the call
			// fails with the parameter number, the index and the value.
			String wMess = String.format(MESS_NOT_TABLE,
					wParamIdx, wPosteIdx, aParam.getValue());
			throw new Exception(wMess);
		}
		//recup length
		final int wMax = ((Object[])aArg).length;
		//poste out of length
		if (wPosteIdx > wMax - 1) {
			// An index past the end fails, for example index 3 with an array of length 3.
			String wMess = String.format(MESS_CANT_FIND_POST
					, wParamIdx, wMax, wPosteIdx, aParam.getValue());
			throw new Exception(wMess);
		}

		// The new value is converted to the class of the element it replaces, so the element must
		// not be null.
		Class<?> wClass = ((Object[])aArg)[wPosteIdx].getClass();
		((Object[])aArg)[wPosteIdx] = aParam.getResu().getJavaValue(wClass);
	}
	/**
	 * Recupere les valeurs des paramètres retournées par le serveur
	 *
	 * @param aSpgmResult
	 * @param aArgs
	 * @throws Exception
	 */
	private void funextRecupParams(CIxvodexSpgmResult aSpgmResult, Object... aArgs) throws Exception {
		// Replacing a scalar changes only the aArgs array, while writing into an array argument
		// changes an array the caller still holds.
		traceFuncextrecupParams(aSpgmResult, aArgs);

		final ArrayList<CStructParam> wParams = aSpgmResult.getTblParam();
		final int wMax = wParams.size();
		for (int wI = 0; wI < wMax; wI++) {
			CStructParam wParam = wParams.get(wI);
			
			// getParamNum is a zero-based index into aArgs. A returned parameter with no matching
			// argument is only logged and skipped. A value not in an array is replaced in aArgs.
			if (wParam.getParamNum() < aArgs.length) {
				if ((wParam.getParamPoste() == 0) && (! aArgs[wParam.getParamNum()].getClass().isArray()))
					aArgs[wParam.getParamNum()] = wParam.getResu().getJavaValue(aArgs[wParam.getParamNum()].getClass());
				else
					funextRecupParam(wParam, aArgs[wParam.getParamNum()]);
			} else {
				
				// The parameter number and the argument count are printed so the mismatch can be
				// seen.
				addLineFormated("Can't récup paramNum=[%d] because Args size=[%d]",
						new Object[]{Integer.valueOf(wParam.getParamNum()), Integer.valueOf(aArgs.length)});
			}
		}
	}
	public CIxvodexClient getIxvodexClient() {
		return pIxvodexClient;
	}
	/**
	 * @return the CallDefsFolder
	 */
	private String getCallDefsFolder() {
		return pCallDefsFolder;
	}

	/**
	 * Matches convertJavaScriptObjValue: an integral Double reports Integer.class, anything else
	 * is left to the base class.
	 */
	public Class<?> getClassOfJavaScriptObj(Object aObj) {
		if (aObj instanceof Double) {
			Double wDouble = (Double)aObj;
			if (isDoubleIsInteger(wDouble)) return Integer.class;
		}
		return super.getClassOfObj(aObj);
	}

	private CXFileText getConfigPoolFile(String aFileName) {
		return new CXFileText(getConfigsPoolDir(), aFileName);

	}
	private CXFileDir getConfigsDir() {return new CXFileDir(getUserDir(), FOLDER_CONFIGS);}

	/**
	 * configs/adonixpool under user.dir, where poolsetdef reads its definition files.
	 */
	private CXFileDir getConfigsPoolDir() {return new CXFileDir(getConfigsDir()
			, FOLDER_CONFIGS_POOL);}

	/**
	 * Returns three fixed strings, the first equal to getVersion.
	 */
	public String[] getCorrections() {
		String[] wStrs = new String[3];
		wStrs[0] = "X3WebJuliet";
		wStrs[1] = "Tuesday, 2008 january 01 at 12:00:00";
		wStrs[2] = "Juliet-2008,01,01-12:00:00";
		return wStrs;
	}

	private CXFileDir getFilesDir() {return new CXFileDir(getUserDir(), FOLDER_FILES);}

	/**
	 *
	 * retourne le nom du fichier d'une balise <include src="coucou.js"/>
	 */
	private String getIncludeName(final String aSrc, int aPos) {
		// For <include src="a.js"/> at position p, the name starts at p + 14, the length of
		// INCLUDE_START, and ends before the next double quote, giving a.js.
		final int wPosStart = aPos + INCLUDE_START.length();
		final int wPosEnd = aSrc.indexOf('\"', wPosStart);
		return aSrc.substring(wPosStart, wPosEnd);
	}

	/**
	 * lit une balise jusqu'à sa fin
	 *
	 */
	private String getIncludeTag(final String aSrc, int aPos) {
		// Takes the tag text through the first '>' after the start, so the exact tag can be
		// replaced including its closing characters.
		final int wPosEnd = aSrc.indexOf('>', aPos) + 1;
		return aSrc.substring(aPos, wPosEnd);
	}

	private CXFileDir getInstallDataDir() {return new CXFileDir(getFilesDir(), FOLDER_DATA);}

	private CXFileDir getInstallToolDir() {return new CXFileDir(getFilesDir(), FOLDER_TOOL);}

	/**
	 * Pre-increment makes ids 1, 2, 3 in call order over the tester's life.
	 */
	private String getRequestId() {
		pRequestId ++;
		return String.valueOf(pRequestId);
	}

	public String getScriptsFolderName() {return pScriptsFolderName;}

	private CXFileText getSgmCallFile(String aFileName) {
		return new CXFileText(getSgmCallsDir(), aFileName);

	}
	/**
	 * Built again on each call, so a switchdefs takes effect for the next call file read.
	 */
	private CXFileDir getSgmCallsDir() {return new CXFileDir(getConfigsDir(), getCallDefsFolder());}

	/**
	 *
	 * Retourne une instance de String contentant le path du répertoire d'un sous-dossier de configuration
	 *
	 * @return Retourne une instance de String contentant le path du répertoire d'un sous-dossier de configuration
	 */
	public String getSubConfigPath(String aSubFolder) {
		return addSubConfigPathInSB(new StringBuilder(), aSubFolder).toString();		
	}
	
	/**
	 *
	 * Retourne une instance de String contentant le path du répertoire d'un sous-dossier de scripts
	 *
	 * @return Retourne une instance de String contentant le path du répertoire d'un sous-dossier de scripts
	 */
	public String getSubScriptPath(String aSubFolder){ 
		return addSubScriptPathInSB(new StringBuilder(), aSubFolder).toString();		
	}
	/**
	 * Name this tester uses on the trace side.
	 */
	protected String getTraceClientName() {return "X3CLIENTS";} 

	
	/**
	 * retourne la version de l'application
	 *
	 */
	public String getVersion() {return "X3WebJuliet";}

	/**
	 * get les fichier xml du dossier de conf.
	 *
	 * @return
	 * @throws Exception
	 */

	private ArrayList<File> getXmlFilesInConfigFolder(String aSubFolder)
			throws Exception { return getXmlFilesInConfigFolder(aSubFolder, ".xml"); }

	/**
	 * get les fichier xml du dossier de conf.
	 *
	 * @return
	 * @throws Exception
	 */

	private ArrayList<File> getXmlFilesInConfigFolder(String aSubFolder, String aFileFilter)
			throws Exception { return CFileFacilities.listFiles(getSubConfigPath(aSubFolder), aFileFilter); }
	
	public String[] initArgs(String[] args) {return args;}

	/**
	 * initialise les entrees communes du testeur: clavier, terminal, fichier
	 */
	@Override
	public void initTester() throws CException {super.initTester();}

	/**
	 * NaN or values outside the int range, such as 3e10, compare unequal because intValue does not
	 * keep them.
	 */
	private boolean isDoubleIsInteger(Double aDouble) {
		// Compares the double value with its intValue(). For 12.0 this compares 12.0 with 12.
		return aDouble.doubleValue() == aDouble.intValue(); 
	}

	/**
	 * An empty string would count as numeric, but buildScriptName checks for empty first.
	 */
	private boolean isScriptNameNumeric(String aString) {
		final int wmax = aString.length();
		for (int wI=0; wI<wmax;wI++) if (! Character.isDigit(aString.charAt(wI))) return false;
		return true;
	}

	/**
	 * Each segment heard is printed at level 1, and true is always returned.
	 */
	@Override
	public boolean listenSegment(CSegment aSegment) {
		addLine(1 , aSegment.toStringDescr());
		return true;
	}

	/**
	 * Liste les fichier js du dossier de scripts/
	 *
	 * @return liste les fichier js du dossier de scripts/
	 * @throws Exception
	 */
	private List<File> listJs() throws Exception {
		// Files come in the order listFiles returns; both displayScripts and buildScriptName use
		// this list, so their numbers agree.
		CXFileDir wDir = new CXFileDir(getSubConfigPath(getScriptsFolderName()));
		File[] wFiles = wDir.listFiles(new FileJs());
		ArrayList<File> wFileNames = new ArrayList<File>();
		int wMax = wFiles.length;
		for (int wI = 0;wI < wMax; wI++) wFileNames.add(wFiles[wI]);

		return wFileNames;

	}
	/**
	 *charge le fichier a partir de la config.
	 * Ne fonctionne que dans le classloader actuel (pas de reload)
	 *
	 * @param aFileName
	 */
	private CLDomDocument loadConfig(String aFolder, String aFileName)
	throws Exception {
		//------------------------------------
		// Read config file
		//------------------------------------
		final String wXmlFlux = readConfig(aFolder, aFileName);

		//------------------------------------
		// Load it as a document
		//------------------------------------
		final CLDomParser wParser = new CLDomParser(pTracer);

		// The parser gets the decoded text from readConfig, so the BOM and encoding are handled
		// before parsing.
		return wParser.parse(wXmlFlux);
	}

	/**
	 *charge le fichier a partir de la config.
	 * Ne fonctionne que dans le classloader actuel (pas de reload)
	 *
	 * @param aFileName
	 */
	public CLDomDocument loadConfigIxvodex(String aFileName)
			throws Exception { return loadConfig(FOLDER_CONF_ADO, aFileName); }

	/**
	 *
	 * @param aScriptName
	 * Charge un script JavaScript.
	 * - Support des <include src="">.
	 *        <include src="coucou.js"/> --> <include src="coucou.js"/>
	 *                                        toto
	 * @return
	 */
	private String loadJs(String aScriptName)throws Exception {
		
		// Reads a script and replaces each include tag with the recursively loaded file, so
		// included files can themselves include others from the same scripts folder.
		addLine("loadJs (" + aScriptName + "): begin");

		final CXFileText wFile = new CXFileText(getSubConfigPath(getScriptsFolderName()), aScriptName);
		addLineDescr("ScriptFilePath", wFile.getAbsolutePath());
		//--------------------------------
		//lit le script
		//--------------------------------
		String wSrc = wFile.readAll();

		//remplace tous les <include src="coucou.js"/> par le contenu du fichier.
		String wIncludeTag, wIncludeName;
		int wPosInclude = wSrc.indexOf(INCLUDE_START);
		while (wPosInclude > -1) { 
			
			//lit jusqu'a la fin du tag
			wIncludeTag = getIncludeTag(wSrc, wPosInclude);
			addLineDescr("IncludeTag",wIncludeTag);
			//recup le nom du fichier
			wIncludeName = getIncludeName(wSrc, wPosInclude);
			addLineDescr("IncludeName",wIncludeName);

			StringBuilder wIncludeSrc = new StringBuilder(); 
			wIncludeSrc.append(INCLUDE_COMMENT_OFF);
			wIncludeSrc.append(loadJs(wIncludeName));
			wIncludeSrc.append(INCLUDE_COMMENT_ON);

			// All copies of the exact tag text are replaced in one pass, then the search starts
			// again from the beginning, so the loop ends when no INCLUDE_START is left.
			wSrc = CXStringUtils.strReplaceAll(wSrc, wIncludeTag, wIncludeSrc.toString());  
			wPosInclude = wSrc.indexOf(INCLUDE_START);
		} 
		return wSrc;
	}

	/**
	 * Returns false for words it does not handle; protocol matches case-insensitively, every other
	 * word must match exactly.
	 */
	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
		boolean wKnownCommand = true;
		if (aCommand.equals(CMDE_AUTO))
		{
			displayAuto(aST);
		} else	if (aCommand.equals(CMDE_AUTO_JAVACALLS))
		{
			displayAutoJavaCalls(aST);
		} else	if (aCommand.equals(CMDE_AUTO_JAVACALLS2))
		{
			displayAutoJavaCalls2(aST);
		} else if (aCommand.equals(CMDE_SCRIPT))
		{
			displayScript(aST);
		} else 	if (aCommand.equals(CMDE_SCRIPTS))
		{
			displayScripts(aST);
		} else if (aCommand.equals(CMDE_ADXWHAT))
		{
			displayAdxWhat(aST);
		} else if (aCommand.equals(CMDE_SADFSQ))
		{
			displaySadFsq(aST);
		} else if (aCommand.equals(CMDE_IXVODEX))
		{
			displayIxvodex(aST);
		} else if (aCommand.equals(CMDE_X3IMP))
		{
			displayX3Imp(aST);

		} else if (aCommand.equals(CMDE_LOAD_PROTOCOL_DEF))
		{
			displayProtocolDef(aST);
		} else if (aCommand.equals(CMDE_NEWIST))
		{
			displayNewIst(aST);
		} else if (aCommand.equals(CMDE_NEWRESU))
		{
			displayNewResu(aST);
		} else if (aCommand.equals(CMDE_LENRESU))
		{
			displayLenOfResus(aST);
		} else if (aCommand.equals(CMDE_LOADRESU))
		{
			displayLoadResu(aST);
		} else if (aCommand.equals(CMDE_LOADRESUS))
		{
			displayLoadResus(aST);
		} else if (aCommand.equals(CMDE_SPLASH))
		{
			displaySplash(aST);
		} else if (aCommand.equals(CMDE_SLEEP))
		{
			displaySleep(aST);

		} else if (CMDE_PROTOCOLNUM.equalsIgnoreCase(aCommand))
		{
			displayProtocolNum(aST);
		} else
		{
			wKnownCommand = false;
		}
		return wKnownCommand;
	}

	/**
	 * Lit tout le contenu d'un fichier.
	 * @return byte []
	 * @throws Throwable
	 */
	public byte[] readAllFileInBytes(String aFilePath) throws Throwable {
		return new CXFile(aFilePath).readAllBytes();
	}
	/**
	 * The file under configs is tried first; if it fails the classpath resource is tried, and if
	 * that fails too the file's exception is thrown, not the resource's.
	 */
	private String readConfig(String aFolder, String aFileName)
			throws Exception {
		Exception wFileException = null;
		try
		{
			return readConfigFile(aFolder, aFileName);
		}
		catch(Exception eFile)
		{
			wFileException = eFile;
			//recup en resource
			try
			{
				return readConfigResource(aFolder, aFileName);
			}
			catch(Exception eRes)
			{
				throw wFileException != null? wFileException:eRes;
			}
		}
	}

	/**
	 *lit le fichier.
	 * Ne fonctionne que dans le classloader actuel (pas de reload)
	 *
	 * @param aSubFolder
	 * @param aFileName
	 */
	private String readConfigFile(String aSubFolder, String aFileName)
			throws Exception {
		
		//test fichier
		boolean wFullPath = (aFileName != null) && (aFileName.length()>1) && (aFileName.charAt(1) == ':');
		if (! wFullPath) {
			StringBuilder wPath = new StringBuilder();
			addSubConfigPathInSB(wPath, aSubFolder);
			wPath.append('/');
			wPath.append(aFileName);
			
			aFileName = wPath.toString();
		}
		byte[] wBuffer = CFileFacilities.getFileData(aFileName);

		//check -> enlève le BOM
		String wEncoding = CBytesFacilities.getEncoding(wBuffer);
		addLineDescr("File encoding", wEncoding);
		wBuffer = CBytesFacilities.removeBom(wBuffer);
		return new String(wBuffer, wEncoding);

	}

	/**
	 *lit le fichier en ressource
	 *
	 * @param aSubFolder
	 * @param aResName
	 */
	private String readConfigResource(String aSubFolder, String aResName)
			throws Exception {

		String wResName = aResName;
		//test fichier
		boolean wFullPath = (wResName != null) && (wResName.length()>0) && (wResName.charAt(0) == '/');
		if (! wFullPath) {
			StringBuilder wPath = new StringBuilder();
			wPath.append(FOLDER_CONFIGS);
			wPath.append('/');
			wPath.append(aSubFolder);
			wPath.append('/');
			wPath.append(wResName);
			
			wResName = wPath.toString();
		}
		InputStream wIS = getClass().getClassLoader().getResourceAsStream(wResName);
		// getResourceAsStream returns null for a missing resource, which is turned into an
		// exception naming it.
		if (wIS == null) throw new Exception("The InputStream of the resource [" + wResName + "]is null");
		final byte[] wBuffer;
		try {
			wBuffer = wIS.readAllBytes();
		} finally {
			wIS.close();
		}
		// Resource bytes are decoded with the platform default charset and keep any BOM, unlike
		// the file path above.
		return new String(wBuffer);
	}

	/**
	 * Lit tout le contenu d'un fichier dans un blob.
	 * @return CBlob
	 * @throws Throwable
	 */
	public CBlob readFileInBlob(String aFilePath) throws Throwable {
		// Wraps the whole file content in a CBlob.
		return new CBlob(readAllFileInBytes(aFilePath));
	}
	private void setCallDefsFolder(String aCallDefsFolder) {pCallDefsFolder = aCallDefsFolder;}
	/**
	 * Only CCommException is caught and printed as the result; any other exception ends the
	 * protocol command.
	 */
	private void testProtocolNum(String aProtocolNum) throws Exception {
		try
		{
			CCommProtocolNum wProtocolNum = CCommProtocolNum.newFromProtocolNum(pTracer, aProtocolNum);
			addLineFormated("[%6s] => [%s] [%s]", new Object[]{
					aProtocolNum
					, wProtocolNum.toString()
					, wProtocolNum.getRemoteProtocolNumSrv()
			});
		} 
		catch (CCommException e) {
			addLineFormated("[%6s] => [%s] ", new Object[]{
					aProtocolNum
					, e.getLocalizedMessage()
			});
		}
	}
	/**
	 * trace sur l'ajout d'un paramètre au tableau.
	 * @param aValue
	 * @param aResu
	 */
	private void traceFuncextAddParamValue(Object aValue, CStructResu aResu) {
		// The trace helpers build text only when level 1 passes the filter and always push the
		// popped buffer back for reuse.
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("funcextAddParamValue");
			wTB.appendDescr("ValueClassName", new String[] {aValue.getClass().getName()});
			aResu.addDescrInTB(wTB);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	/**
	 * trace sur la définition d'un paramètre.
	 * @param aValue
	 * @param aX3Type
	 */
	private void traceFuncextBuildSpgmArgs(Object aValue, int aX3Type) {
		// Records the Java class and the X3 type chosen for each argument during definition
		// building.
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("funextBuildSpgmArgs");
			wTB.appendDescr("ValueClassName", new String[] {aValue.getClass().getName()});
			wTB.appendDescr("X3Type", new String[] {CStructResu.x3typeToString(aX3Type)});
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	/**
	 * trace sur la récup de paramètre.
	 * @param aParam
	 * @param aArg
	 */
	private void traceFuncextrecupParam(CStructParam aParam, Object aArg) {
		// The argument's class name, and for an array its length, are added to help read index
		// errors from funextRecupParam.
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("funextRecupParam");
			wTB.append('\n');
			aParam.addDescrInTB(wTB);
			if (aArg != null) {
				wTB.append('\n');
				wTB.appendDescr("ArgClassName", new String[] {aArg.getClass().getName()});
				if (aArg.getClass().isArray()) {
					wTB.appendDescr("isArray", true);
					wTB.appendDescr("length", ((Object[])aArg).length);
				}
			}
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	/**
	 * trace sur la récup des paramètres.
	 * @param aSpgmResult
	 * @param aArgs
	 */
	private void traceFuncextrecupParams(CIxvodexSpgmResult aSpgmResult, Object... aArgs) {
		// Records how many parameters came back and how many arguments were passed before they are
		// matched.
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("traceFuncextrecupParams");
			wTB.appendDescr("NbParams", aSpgmResult.getNbParams());
			wTB.appendDescr("NbArgs", aArgs.length);
			pTracer.trace(this, 1 , wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public String whichListnerAmI() {return CStringFacilities.getClasseName(getClass());}	 

}
