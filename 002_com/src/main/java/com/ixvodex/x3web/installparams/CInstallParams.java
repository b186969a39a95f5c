/*
 * Holds an installation's configuration as a table from full parameter IDs to CInstallParam
 * objects. The table is filled by parsing key=value text from a main config.ini under the program
 * root's config path, or from a file named by a system property, and then from an optional
 * per-user config.ini whose values override it. A shared instance is created lazily by the
 * getInstallParams factories; the constructors set the root, read the files, and add default
 * language values when loading fails. Typed getters and path/URL builders read from the table,
 * while setproperty, update and saveProperties change it and write it back as key=value lines.
 * Iteration through the overridden entrySet is ordered by CInstallParam.compareTo, so listings,
 * saved files and updates follow that order.
 */
package com.ixvodex.x3web.installparams;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3web.bus.EWebAppId;
import com.ixvodex.x3web.shared.CLocations;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Extends Hashtable directly, so keys are the full IDs exactly as written in the file, with no
 * trimming or case folding, and Hashtable's own get and put remain usable alongside setproperty.
 */
public class CInstallParams extends Hashtable<String, CInstallParam>
{

	/**
	 * Orders map entries by their CInstallParam values alone; keys are ignored. entrySet sorts
	 * with it, and a TreeSet keeps only one of any entries whose params compare as equal.
	 */
	class CInstallMapEntryComparator implements Comparator<Map.Entry<String, CInstallParam>>
	{

		public int compare(Map.Entry<String, CInstallParam> o1, Map.Entry<String, CInstallParam> o2)
		{
			final CInstallParam wParam1 = o1.getValue();
			final CInstallParam wParam2 = o2.getValue();
			return wParam1.compareTo(wParam2);
		}
	}

	/**
	 * Only a '#' in the first column makes the whole line a comment; removeComments handles a '#'
	 * anywhere else on the line.
	 */
	static char COMMENT_START = '#';

	public final static String CONFCUSTOMUSERDIR = "user.conf.dir";
	
	/**
	 * System property that, when set, is used verbatim as the full path of the main config file
	 * instead of the path built from the program root. Both extractProgramRoot's check and
	 * buildConfigFileIniName read it.
	 */
	public final static String BRIDGE_DIR_CONF = "all.host.bridge.webApp.config";

	public final static String CONNECTVIRTUALPATH = "conn.server.connectvirtualpath";

	public static final String CONNSERVERHOST = "conn.server.connectserverhost";
	public static final String CONNSERVERPORT = "conn.server.connectserverport";

	/**
	 * Folder name under the data root where getDataCustom places per-application customer data.
	 */
	public final static String DATACUSTOMDIR = "_CUSTOMERS";

	public final static String DATAVIRTUALPATH = "all.web.datavirtualpath";
	
	public static final String	PROXYIDENTITY						= "all.web.webserverproxyidentity";
	
	public final static String DIAGNOSTIC_CONTROLER = "http.crequestsvc.diagnostic.controler";
	
	public final static String DOCVIRTUALPATH = "http.server.x3docvirtualpath";

	/**
	 * Values for the aKeepPrefix argument of putPrefixedParamsInProperties.
	 */
	public static final boolean DONT_KEEP_PREFIX = false;

	private static final String FILE_ADAPI_CLIENT_CONFIG = "adapi_client_config";

	private static final String	FILE_CONFIG_NAME = "config";

	private static final String FILE_EXTENSION_INI = "ini";

	private static final String FILE_EXTENSION_XML = "xml";

	public static final String FORMATER_KIND_C	= "C";
	public static final String FORMATER_KIND_JAVA	= "JAVA";

	public static final String FORMATER_KIND_KEY	= "formater.kind";

	public static final String FRA = "FRA";

	/**
	 * Static variant of buildAdapiClientConfFile for a caller-given folder: the config path of
	 * aFolderPath followed by adapi_client_config.xml.
	 */
	public static String buildAdapiClientConfFile(String aFolderPath)
	{
		return CInstallParams.buildFullConfigFilePath(aFolderPath,
				CInstallParams.FILE_ADAPI_CLIENT_CONFIG, CInstallParams.FILE_EXTENSION_XML);
	}

	/**
	 * Main config file path used by extractProgramRoot: the BRIDGE_DIR_CONF system property when
	 * set, else config.ini in the config path. Mirrors the instance method buildConfigFileIniName,
	 * which uses pProgramRoot instead.
	 */
	private static String buildEx3SubKeyFileName(String aFolderPath)
	{
		if (System.getProperty(CInstallParams.BRIDGE_DIR_CONF) != null)
			return System.getProperty(CInstallParams.BRIDGE_DIR_CONF);
		else
			return CInstallParams.buildFullConfigFilePath(aFolderPath, CInstallParams.FILE_CONFIG_NAME,
					CInstallParams.FILE_EXTENSION_INI);
	}

	/**
	 * Builds the config directory for aFolderPath through CLocations, then adds a separator only
	 * if the directory does not already end with one, so it is never doubled. A null extension
	 * leaves the name bare; name config with extension ini ends the path with config.ini.
	 */
	public static String buildFullConfigFilePath(String aFolderPath, String aFileName, String aExtension)
	{
		final StringBuilder wSB = CLocations.addFullAdxConfigPathInSB(new StringBuilder(128), aFolderPath);
		if (wSB.charAt(wSB.length() - 1) != File.separatorChar)
			wSB.append(File.separatorChar);
		wSB.append(aFileName);
		if (aExtension != null) wSB.append('.').append(aExtension);

		return wSB.toString();
	}

	/**
	 * Builds a lower-case key prefix from two parts, adding a '.' after each unless it already
	 * ends with one: (HTTP, CRequestSvc) gives http.crequestsvc. The last character of each
	 * argument is read, so both must be non-empty. The result fits the aFulPrefixParam argument of
	 * update.
	 */
	public static String buildFullPrefixParam(String aWebAppPrefix, String aServiceClassName)
	{
		final StringBuilder wSB = new StringBuilder(64);
		wSB.append(aWebAppPrefix);
		if (aWebAppPrefix.charAt(aWebAppPrefix.length() - 1) != PREFIX_SEPARATOR)
			wSB.append(PREFIX_SEPARATOR);
		wSB.append(aServiceClassName);
		if (aServiceClassName.charAt(aServiceClassName.length() - 1) != PREFIX_SEPARATOR)
			wSB.append(PREFIX_SEPARATOR);
		return wSB.toString().toLowerCase();
	}

	/**
	 * Derives the program root from a working folder. If the main config file is found from the
	 * folder itself, the folder is the root. Otherwise a folder ending in SUBPATH_ADMINSRV, or
	 * containing TOOLS anywhere, is cut before that text and the one character preceding it:
	 * /opt/x3/TOOLS/bin finds TOOLS at 8 and returns /opt/x3. Anything else is returned unchanged.
	 * The TOOLS match is case-sensitive and uses the first occurrence.
	 */
	public static String extractProgramRoot(String aCurrentFolder)
	{
		if (new File(buildEx3SubKeyFileName(aCurrentFolder)).exists()) return aCurrentFolder;

		int wPos = aCurrentFolder.indexOf(SUBPATH_ADMINSRV);

		if (wPos > -1 && aCurrentFolder.endsWith(SUBPATH_ADMINSRV))
		{
			return aCurrentFolder.substring(0, wPos - 1);
		}
		wPos = aCurrentFolder.indexOf("TOOLS");
		if (wPos > -1) return aCurrentFolder.substring(0, wPos - 1);

		return aCurrentFolder;
	}

	public static String getConfigFileName()
	{
		return CInstallParams.FILE_CONFIG_NAME + '.' + CInstallParams.FILE_EXTENSION_INI;
	}

	/**
	 * Lazy shared instance: the first call of any getInstallParams overload that succeeds builds
	 * it, and every later call returns it and ignores its arguments. This overload does not report
	 * a load failure by exception; the instance is kept with default language values, and isLoaded
	 * and getLoadMessErr expose the failure.
	 */
	public static CInstallParams getInstallParams(ITracer aTracer, String aCurrentFolder)
	{
		if (installParams == null)
		{
			installParams = new CInstallParams(aTracer, aCurrentFolder);
		}
		return installParams;
	}

	/**
	 * Builds the shared instance from a Properties object instead of files. If construction
	 * throws, the stack trace is printed and null is returned, and the field stays null, so a
	 * later call tries again.
	 */
	public static CInstallParams getInstallParams(Properties aProp, String aCurrentFolder)
	{
		if (installParams == null)
		{
			try
			{
				installParams = new CInstallParams( aCurrentFolder, aProp);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return installParams;
	}

	/**
	 * File-loading variant that resolves the root with extractProgramRoot and throws when the main
	 * config cannot be loaded; a failed attempt leaves the shared field null.
	 */
	public static CInstallParams getInstallParams(String aCurrentFolder) throws Exception
	{
		if (installParams == null)
		{
			installParams = new CInstallParams(aCurrentFolder);
		}
		return installParams;
	}

	/**
	 * Returns the position of aIdFull among the first SERVER_PREFIXES_NB entries of
	 * SERVER_PREFIXES, compared ignoring case, so misc gives 2. An unmatched ID gives 0, the same
	 * result as all.
	 */
	public static int serverIdtoServerNum(String aIdFull)
	{
		for (int wI = 0; wI < SERVER_PREFIXES_NB; wI++)
		{
			if (aIdFull.equalsIgnoreCase(SERVER_PREFIXES[wI])) return wI;
		}
		return 0;
	}

	public final static String HANFUPX3CLIENTCHECK = "http.crequestsvc.x3client.hangup.check";

	public final static String HTTPKINDOFWINDESCR = "http.server.kindofwindescr";
	public final static String HTTPSERVERHOST = "http.server.httpserverhost";
	public final static String HTTPSERVERPORT = "http.server.httpserverport";
	public final static String HTTPSESSIONTIMEOUT = "http.crequestsvc.session.timeout";
	public final static String HTTPTOOLSACCESSCODE = "http.crequestsvc.toolsaccesscode";
	public final static String HTTPVIRTUALPATH = "http.server.httpvirtualpath";
	
	public static final String	HTTPCLUSTERNAME = "http.server.clustername";

	public final static String INSTALLBRANCH = "all.control.installbranch";

	public final static String INSTALLDATAPATH = "all.host.installdatapath";

	/**
	 * Shared instance set by the first getInstallParams call whose construction succeeds; nothing
	 * in this class resets it.
	 */
	static CInstallParams installParams;

	public final static String INSTALLPATCH = "all.control.installpatch";

	public final static String INSTALLSERVERBASE = "all.host.installserverbase";

	public final static String INSTALLTOOLSPATH = "all.host.installtoolspath";

	public final static String INSTALLVERS = "all.control.installvers";

	public final static String INSTALLVERSNAME = "all.control.installversname";

	public final static String INSTALLVERSNUN = "all.control.installversnum";

	public final static String JAVAOPTIONS = "all.jvm.javaoptions";

	public final static String JAVAPATH = "all.jvm.javapath";

	public final static boolean KEEP_PREFIX = true;

	public final static String KNBRESEND = "http.crequestsvc.pooling.knbresend";

	public static final String KTIMEFLOWER = "http.crequestsvc.pooling.kspinningflower";

	public static final String KTIMEFORRESEND = "http.crequestsvc.pooling.ktimeforresend";

	public static final String KTIMEFORRESENDLOST = "http.crequestsvc.pooling.ktimeforresendlost";

	public static final String KTIMEFORRESENDRES = "http.crequestsvc.pooling.ktimeforresendres";

	public static final String KTIMEGETMESSREPLY = "http.crequestsvc.pooling.ktimegetmessreply";

	public final static String KRECORDKEYBOARD = "http.crequestsvc.record.keyboard";

	public static final String KTIMEGETMESSREPLYNEXT = "http.crequestsvc.pooling.ktimegetmessreplynext";

	public static final String KTIMEGETMESSREPLYSTART = "http.crequestsvc.pooling.ktimegetmessreplystart";

	public final static String LANGUAGE = "all.host.language";

	public final static String LANGUAGE_CONNECT = "conn.server.connect.default.lang";

	public final static String LANGUAGELIB = "all.host.languagelib";

	public final static String LOCALHOST = "all.host.localhost";
	public static final String	LOCALHOST_PUBLIC	= "all.host.publichostname";
	
	public final static String MISCSERVERHOST = "misc.server.miscserverhost";
	public final static String MISCSERVERPORT = "misc.server.miscserverport";
	public final static String MISCVIRTUALPATH = "misc.server.miscvirtualpath";

	public static final String NBMAXCONNECTION = "adapi.server.nbmaxconnection";

	public static final String NBOPENEDCONNECTION = "adapi.server.nbopenedconnection";
	public static final String NBPRINTSERVER = "print.server.nbprintserver";
	static final String NO = "no";
	public static final String NTM_SSO_ACTIF = "all.web.webserver.ntlm.on";
	
	public static final String NTM_SSO_CONNECT = "all.web.webserver.ntlm.all.on";
	public final static int NUM_ADAPIPUBLISHER = 4;
	public final static int NUM_ADAPITESTER = 5;

	public static final int NUM_ALL_SERVERS = 0;

	public static final int NUM_CACHESERVER = 3;
	
	public static final int NUM_CONNSERVER = 8;
	public final static int NUM_MISCSERVER = 2;
	public static final int NUM_NATIVESERVER = 7;
	public static final int NUM_PRINTSERVER = 6;

	public final static int NUM_ROOTSERVER = 1;
	static final String OFF = "off";

	static final String ON = "on";
	public final static String OSUSERID = "all.x3appli.osuserid";

	public final static String OSUSERPASSWORD = "all.x3appli.osuserpassword";
	public final static String PAGESVIRTUALPATH = "http.server.pagesvirtualpath";

	public final static String PARAM_INSTALLTOOL = "all.host.installtoolspath";

	public final static String PARAM_SYS_PROGROOT = "ixvodex.x3web.install.progroot";
	public static final String POOLING_INTERVAL = "http.crequestsvc.pooling.ktimegetmess";
	/**
	 * Short server prefixes. Most parameter keys here start with one of them followed by
	 * PREFIX_SEPARATOR, which lets putPrefixedParamsInProperties pick out one server's group.
	 */
	public static String PREFIX_ADAPIPUBLSHER = "adapi";

	public static String PREFIX_ADAPITESTER = "tester";

	public static String PREFIX_ALLSERVER = "all";

	public static String PREFIX_CACHESERVER = "cache";
	
	public static String PREFIX_CONNSERVER = "conn";
	public static String PREFIX_MISCSERVER = "misc";

	public static String PREFIX_NATIVESERVER = "http";
	public static String PREFIX_PRINTSERVER = "print";

	public static String PREFIX_ROOTSERVER = "root";

	public static char PREFIX_SEPARATOR = '.';

	static int PREFIX_SEPARATOR_LEN = 1;

	public static String PREFIX_TERMSERVER = "term";

	public static String PREFIX_WORKFLOW = "wkf";

	public static String PREFIX_WSVCSERVER = "wsvc";

	public static String PREFIX_WSVCTESTER = "tsvc";
	public final static String PRINTCLEANFREQ = "print.cserverpool.spool.clean.frequency";

	
	public final static String PRINTSERVERHOST = "print.server.printserverhost";
	public final static String PRINTSERVERPORT = "print.server.printserverport";

	public final static String PRINTSPOOLON = "print.cserverpool.spool.on";
	public final static String PRINTSPOOLPATH = "print.cserverpool.spool.path";

	public final static String PRINTVIRTUALPATH = "print.cserverpool.virtualpath";
	
	public final static String ROOTSERVERHOST = "root.server.rootserverhost";

	public final static String ROOTSERVERPORT = "root.server.rootserverport";

	public final static String ROOTVIRTUALPATH = "root.server.rootvirtualpath";

	private static final long serialVersionUID = 3690760609096348979L;

	/**
	 * serverIdtoServerNum returns positions in this array, but it only searches the first
	 * SERVER_PREFIXES_NB entries.
	 */
	public final static String[] SERVER_PREFIXES =
	{ PREFIX_ALLSERVER, //
			PREFIX_ROOTSERVER,//
			PREFIX_MISCSERVER,//
			PREFIX_CACHESERVER,//
			PREFIX_ADAPIPUBLSHER,//
			PREFIX_ADAPITESTER,//
			PREFIX_WORKFLOW,//
			PREFIX_TERMSERVER,//
			PREFIX_PRINTSERVER,//
			PREFIX_NATIVESERVER,//
			PREFIX_CONNSERVER,//
	};

	final static int SERVER_PREFIXES_NB = 9;

	final static String SUBPATH_ADMINSRV = CLocations.SUBPATH_ADMINSRV;

	public final static String TERMINALSERVERHOST = "term.server.terminalserverhost";

	public final static String TERMINALSERVERPORT = "term.server.terminalserverport";

	public final static String TERMINALVIRTUALPATH = "term.server.terminalvirtualpath";

	public final static String TESTERSERVERHOST = "tester.server.testerserverhost";

	public final static String TESTERSERVERPORT = "tester.server.testerserverport";

	public final static String TESTERVIRTUALPATH = "tester.server.testervirtualpath";

	public final static String THEME = "all.host.theme";

	public final static String TIMESTAMPREPOSITORY = "all.control.timestamprepository";

	public final static String TOMCATAJP13MAXPROCESSOR = "all.tomcat.tomcatajp13maxprocessor";

	public final static String TOMCATAJP13MINPROCESSOR = "all.tomcat.tomcatajp13minprocessor";

	public final static String TOMCATAJP13PORT = "all.tomcat.tomcatajp13port";
	public final static String TOMCATHTTPMAXPROCESSOR = "all.tomcat.tomcathttpmaxprocessor";
	public final static String TOMCATHTTPMINPROCESSOR = "all.tomcat.tomcathttpminprocessor";
	public final static String TOMCATHTTPPORT = "all.tomcat.tomcathttpport";

	public final static String TOMCATHTTPTIMEOUT = "all.tomcat.tomcathttptimeout";

	public final static String TOMCATROOT = "all.tomcat.tomcatroot";
	public final static String TOMCATSERVERPORT = "all.tomcat.tomcatserverport";
	public final static String TRACESERVERHOST = "all.trace.traceserverhost";
	public final static String TRACESERVERPORT = "all.trace.traceserverport";
	/**
	 * Placeholder key and value shown in the load error message when a failure happens before any
	 * line with '=' has been parsed.
	 */
	static final String UNDEFINED = "???";

	public final static String USER_DIR_CONF = "all.host.custom.config.subpath";

	public final static String USERHOMEVIRTUALPATH = "http.server.userhomevirtualpath";

	/**
	 * The first '=' on a line separates key from value; any later '=' characters stay in the
	 * value.
	 */
	static char VALUE_START = '=';

	public final static String WEBSERVERALIAS = "all.web.webserveralias";

	public final static String WEBSERVERHOST = "all.web.webserverhost";

	public final static String WEBSERVERPORT = "all.web.webserverport";

	public final static String WEBSITENAME = "all.iis.websitename";

	public final static String WORKFLOWSERVERHOST = "wkf.server.workflowserverhost";

	public final static String WORKFLOWSERVERPORT = "wkf.server.workflowserverport";

	public final static String WORKFLOWVIRTUALPATH = "wkf.server.workflowvirtualpath";

	public final static String WSTSTSERVERHOST = "tsvc.server.wststserverhost";

	public final static String WSTSTSERVERPORT = "tsvc.server.wststserverport";

	public final static String WSTSTVIRTUALPATH = "tsvc.server.wststvirtualpath";

	public static String WSVC_SERVICESPATH = "wsvc.server.servicespath";

	public final static String WSVCSERVERPORT = "wsvc.server.wsvcserverport";
	public final static String WSVCSERVICEPATH = "wsvc.server.servicespath";
	public final static String WSVCVERVERHOST = "wsvc.server.wsvcserverhost";
	public final static String WSVCVIRTUALPATH = "wsvc.server.wsvcvirtualpath";
	public final static String X3CLIENTMAXTIMEOUTSESSION = "http.crequestsvc.x3client.max.timeout.session";

	public final static String X3IMPSERVERHOST1 = "print.server.x3impserverhost1";

	public final static String X3IMPSERVERPORT1 = "print.server.x3impserverport1";
	public final static String X3SERVERPATCH = "all.control.x3serverpatch";
	public final static String X3SERVERVERS = "all.control.x3serververs";

	static final String YES = "yes";
	
	public final static String CACHESERVERHOST = "cache.server.cacheserverhost";
	public final static String CACHESERVERPORT = "cache.server.cacheserverport";
	public final static String CACHEVIRTUALPATH = "cache.server.cachevirtualpath";
	public static final String	CACHESERVERID	= "cache.ccachesvc.webserver.cache.id";
	public static final String 	CACHESERVERMAXDURATION = "orphan.lock.max.duration";

	public final static String ADAPISERVERHOST = "adapi.server.adapiserverhost";
	public final static String ADAPISERVERPORT = "adapi.server.adapiserverport";
	public final static String ADAPIVIRTUALPATH = "adapi.server.adapivirtualpath";
	public final static String BIVIRTUALPATH = "http.server.bivirtualpath";

	
	/**
	 * Milliseconds spent in the last loadParams call, shown by toStringDescr.
	 */
	private long pLoadDuration;

	/**
	 * True only after the main file, and the user file if present, were read and parsed without
	 * error. The Properties constructor never sets it.
	 */
	private boolean pLoaded = false;

	/**
	 * Main config file path from the last successful load; null after a failure.
	 */
	private String pLoadedFilePath = null;

	/**
	 * Message of the last load failure; a later successful load does not clear it.
	 */
	private String pLoadMessErr = null;

	/**
	 * Root folder from which all config paths of this instance are derived; fixed at construction.
	 */
	private final String pProgramRoot;

	private ITracer pTracer;

	/**
	 * Subpath taken from the USER_DIR_CONF system property in the file-loading constructor; when
	 * null, no user file is looked for.
	 */
	private String pUserDevDir = null;

	/**
	 * Order matters: the tracer must be set and pUserDevDir read before loadParams, since loading
	 * traces and looks for the user file. A failed load does not throw here. It only adds the
	 * default language entries, which sit beside any entries read before the failure.
	 */
	private CInstallParams(ITracer aTracer, String aProgramRoot)
	{
		setTracer(aTracer);
		pProgramRoot = aProgramRoot;

		this.pUserDevDir = System.getProperty(CInstallParams.USER_DIR_CONF);
		loadParams();
		if (!pLoaded) initDefaultParams();
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.append(toStringDescr());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Passing null makes setTracer use CTracerNull. The exception carries the main config path, so
	 * the caller sees which file could not be loaded.
	 */
	private CInstallParams(String aCurrentFolder) throws Exception
	{
		this(null, extractProgramRoot(aCurrentFolder));
		if (!pLoaded) throw new CInstallException(CInstallException.CANT_LOAD, buildConfigFileIniName());
	}

	/**
	 * Copies only String keys and casts each value to String, so a non-String value makes the cast
	 * throw. No file is read, pLoaded stays false, and aCurrentFolder is used as the root without
	 * going through extractProgramRoot.
	 */
	private CInstallParams(String aCurrentFolder, Properties prop)	throws Exception
	{
		this.pProgramRoot = aCurrentFolder;
		pTracer = CTracerNull.getInstance();
		for ( Object i : prop.keySet()) {
			if( i instanceof String ){
				put((String) i,new CInstallParam(pTracer, (String) i,  (String) prop.get(i)));
			}
		}
	}
	
	/**
	 * Same path as the static variant, built from this instance's program root.
	 */
	public String buildAdapiClientConfFile()
	{
		return CInstallParams.buildFullConfigFilePath(this.pProgramRoot,
				CInstallParams.FILE_ADAPI_CLIENT_CONFIG, CInstallParams.FILE_EXTENSION_XML);
	}

	private String buildConfigFileIniName()
	{
		if (System.getProperty(CInstallParams.BRIDGE_DIR_CONF) != null)
			return System.getProperty(CInstallParams.BRIDGE_DIR_CONF);
		else
			return CInstallParams.buildFullConfigFilePath(pProgramRoot, CInstallParams.FILE_CONFIG_NAME,
					CInstallParams.FILE_EXTENSION_INI);
	}

	/**
	 * User override file: config.ini inside the pUserDevDir subfolder of the config path. It is
	 * returned only when it exists, so a missing user file is skipped instead of failing the load.
	 */
	private String buildConfigFileIniUserName()
	{
		if (this.pUserDevDir != null)
		{
			final String wStr = CInstallParams.buildFullConfigFilePath(pProgramRoot, this.pUserDevDir
					+ File.separatorChar + CInstallParams.FILE_CONFIG_NAME, CInstallParams.FILE_EXTENSION_INI);
			final CXFile f = new CXFile(wStr);
			if ( f.exists())
				return wStr;
			else
				return null;
		}
		return null;
	}

	/**
	 * Wraps Hashtable's value enumeration, which follows hash order, not the sorted order of
	 * entrySet.
	 */
	public CInstallElements elementsString()
	{
		return new CInstallElements(super.elements());
	}

	/**
	 * Returns a new sorted snapshot on each call, so changes to the returned set do not reach the
	 * table. Listing, saving, update and prefix copying all iterate through this set, so they
	 * follow CInstallParam.compareTo order.
	 */
	@Override
	public Set<Map.Entry<String, CInstallParam>> entrySet()
	{
		final TreeSet<Map.Entry<String, CInstallParam>> wTreeSet = new TreeSet<Map.Entry<String, CInstallParam>>(new CInstallMapEntryComparator());
		wTreeSet.addAll(super.entrySet());
		return wTreeSet;
	}

	public String getAdxAdminPath()
	{
		return CLocations.getFullAdxAdminPath(pProgramRoot);
	}

	public String getAdxConfigPath()
	{
		return CLocations.getFullAdxConfigPath(pProgramRoot);
	}

	/**
	 * Accepts 1, on and yes as true and 0, no and off as false, ignoring case, with the length
	 * checked first. For example, YES is lowered to yes, has length 3 and returns true. Any other
	 * text, such as true, throws inside the try, is traced and yields aDefault. A missing key also
	 * yields aDefault.
	 */
	public boolean getBoolProperty(String aKey, boolean aDefault)
	{
		String wValue = getProperty(aKey);
		if (wValue != null)
		{
			try
			{
				wValue = wValue.toLowerCase();

				if (wValue.length() == 1)
				{ // check 1 char boolean
					if (wValue.charAt(0) == '1') return true;
					if (wValue.charAt(0) == '0') return false;
				}

				else if (wValue.length() == 2)
				{ // check 2 char boolean
					if (CInstallParams.ON.equals(wValue)) return true;
					if (CInstallParams.NO.equals(wValue)) return false;
				}

				else if (wValue.length() == 3)
				{ // check 3 char boolean
					if (CInstallParams.YES.equals(wValue)) return true;
					if (CInstallParams.OFF.equals(wValue)) return false;
				}

				// Si l'on arrive ici c'est une erreur
				throw new Exception("Not a valid boolean value (\"on\",\"off\",\"yes\",\"no\",\"1\",\"0\").");
			} catch (Exception e)
			{
				pTracer.trace(this, "getIntProperty: key=[" + aKey + "] value=[" + wValue + "]", e);
			}
		}
		return aDefault;
	}

	/**
	 * The _CUSTOMERS folder under the data root, created with its parents on first use.
	 */
	public CXFileDir getDataCustom() throws Exception
	{
		final CXFileDir wDir = new CXFileDir(getDataRoot(), CInstallParams.DATACUSTOMDIR);
		if ( !wDir.exists())
		{
			wDir.createHierarchy();
		}
		return wDir;
	}

	/**
	 * With no application ID, the subpath is built on its own and is not placed under _CUSTOMERS.
	 * Otherwise the result is _CUSTOMERS, then the application's TOOLS subfolder name, then
	 * aSubDirPath, and this call also creates _CUSTOMERS if needed.
	 */
	public CXFileDir getDataCustom(EWebAppId aAppId, Object... aSubDirPath) throws Exception
	{
		if (aAppId == null)
		{
			return CXFileDir.newInstance(aSubDirPath);
		}

		return CXFileDir.newInstance(CXFileDir.newInstance(getDataCustom(), aAppId.getTOOLSSubDirName()),
				aSubDirPath);
	}

	public CXFileDir getDataPatchesDir()
	{
		return new CXFileDir(getDataRoot(), "SUBPATCHES");
	}

	/**
	 * Any value of all.host.plateform, even an empty one, switches the log folder from SERVERSLOGS
	 * to logs. The result is SUBPATCHESLOG inside that log folder under the data root.
	 */
	public CXFileDir getDataPatchesLogDir()
	{
		String logFolder= "SERVERSLOGS";
		if(getProperty("all.host.plateform")  != null )logFolder= "logs";
		final CXFileDir wLogDir = new CXFileDir(getDataRoot(), logFolder);
		return new CXFileDir(wLogDir.getPath(false), "SUBPATCHESLOG");
	}

	/**
	 * Null when all.host.installdatapath is absent; every data folder helper builds on this value.
	 */
	public String getDataRoot()
	{
		return getProperty(CInstallParams.INSTALLDATAPATH);
	}

	/**
	 * As with the log folder, the presence of all.host.plateform selects temp instead of TEMP.
	 */
	public CXFileDir getDataTemporaryDir()
	{
		String logFolder= "TEMP";
		if(getProperty("all.host.plateform")  != null )logFolder= "temp";
		return new CXFileDir(getDataRoot(), logFolder);
	}

	public String getDocServerPath()
	{
		return getProperty(CInstallParams.DOCVIRTUALPATH);
	}

	public String getExploitServerUrl()
	{
		final StringBuilder wSB = new StringBuilder(128);
		wSB.append("http://");
		wSB.append(getProperty(CInstallParams.HTTPSERVERHOST));
		wSB.append(':');
		wSB.append(getProperty(CInstallParams.HTTPSERVERPORT));
		return wSB.toString();
	}

	public String getInteractivServerPath()
	{
		return getProperty(CInstallParams.HTTPVIRTUALPATH);
	}

	public String getInteractivServerUrl()
	{
		final StringBuilder wSB = new StringBuilder(128);
		wSB.append(getExploitServerUrl());
		wSB.append('/');
		wSB.append(getProperty(CInstallParams.HTTPVIRTUALPATH));
		wSB.append('/');
		return wSB.toString();
	}

	/**
	 * -1 signals a missing or non-numeric value.
	 */
	public int getIntProperty(String aKey)
	{
		return getIntProperty(aKey, -1);
	}

	/**
	 * A parse failure is traced and gives aDefault; a missing key gives aDefault without a trace.
	 * Surrounding spaces make Integer.parseInt fail, and the loader keeps any space that precedes
	 * an end-of-line '#'.
	 */
	public int getIntProperty(String aKey, int aDefault)
	{
		final String wValue = getProperty(aKey);
		if (wValue != null) try
		{
			return Integer.parseInt(wValue);
		} catch (Exception e)
		{
			pTracer.trace(this, "getIntProperty: key=[" + aKey + "] value=[" + wValue + "]", e);
			return aDefault;
		}
		return aDefault;
	}

	public String getLanguage()
	{
		return getProperty(CInstallParams.LANGUAGE);
	}

	public String getLanguageLib()
	{
		return getProperty(CInstallParams.LANGUAGELIB);
	}

	public String getLoadMessErr()
	{
		return pLoadMessErr;
	}

	public long getLongProperty(String aKey)
	{
		return getLongProperty(aKey, -1);
	}

	/**
	 * Same rules as getIntProperty, but parsed as a long; the int default is widened to long.
	 */
	public long getLongProperty(String aKey, int aDefault)
	{
		final String wValue = getProperty(aKey);
		if (wValue != null) try
		{
			return Long.parseLong(wValue);
		} catch (Exception e)
		{
			pTracer.trace(this, "getLongProperty: key=[" + aKey + "] value=[" + wValue + "]", e);
		}
		return aDefault;
	}

	public CXFile getOneDataPatchesFile(String aFileName)
	{
		return new CXFile(getDataPatchesDir(), aFileName);
	}

	public CXFile getOneDataTemporaryFile(String aFileName)
	{
		return new CXFile(getDataTemporaryDir(), aFileName);
	}

	/**
	 * Values in CInstallParam.compareTo order, taken from the sorted entrySet.
	 */
	public ArrayList<CInstallParam> getParamsList()
	{
		final Iterator<Map.Entry<String, CInstallParam>> wHashtableIterator = entrySet().iterator();
		final ArrayList<CInstallParam> wArrayList = new ArrayList<CInstallParam>();

		while (wHashtableIterator.hasNext())
		{
			final Map.Entry<String, CInstallParam> wEntry = wHashtableIterator.next();
			wArrayList.add(wEntry.getValue());
		}
		return wArrayList;
	}

	public String getPrintServerPath()
	{
		return getProperty(CInstallParams.PRINTVIRTUALPATH);
	}

	/**
	 * Same shape as getInteractivServerUrl, using the print virtual path.
	 */
	public String getPrintServerUrl()
	{
		final StringBuilder wSB = new StringBuilder(128);
		wSB.append(getExploitServerUrl());
		wSB.append('/');
		wSB.append(getProperty(CInstallParams.PRINTVIRTUALPATH));
		wSB.append('/');
		return wSB.toString();
	}

	public String getPrintSpoolath()
	{
		return getProperty(CInstallParams.PRINTSPOOLPATH);
	}

	public String getProgramRoot()
	{
		return pProgramRoot;
	}

	/**
	 * Returns the parameter's current value, or null when the key is absent. Keys must match
	 * exactly, including case.
	 */
	public String getProperty(String akey)
	{
		final CInstallParam wParam = super.get(akey);
		if (wParam != null) return wParam.getValue();
		return null;
	}

	public String getProperty(String aKey, String aDefaultValue)
	{
		final String wValue = getProperty(aKey);
		if (wValue != null) return wValue;
		return aDefaultValue;
	}

	public String getWebServerUrl()
	{
		final StringBuilder wSB = new StringBuilder(128);
		wSB.append("http://");
		wSB.append(getProperty(CInstallParams.WEBSERVERHOST));
		wSB.append(':');
		wSB.append(getProperty(CInstallParams.WEBSERVERPORT));
		return wSB.toString();
	}

	/**
	 * Fallback used only when loading fails: language code FRA and a fixed language label. Both
	 * are set through setproperty, so they overwrite any values already read.
	 */
	private void initDefaultParams()
	{
		setproperty(CInstallParams.LANGUAGE, CInstallParams.FRA);
		setproperty(CInstallParams.LANGUAGELIB, "Fran\u00ef\u00bf\u00bdais");
	}

	public boolean isLoaded()
	{
		return pLoaded;
	}

	/**
	 * Parses key=value text line by line. Lines are split on '\n' with empty ones skipped, then
	 * right-trimmed of white and control characters, which also removes '\r', and dropped when
	 * they start with '#'. Lines without '=' are ignored. A key already present keeps its
	 * CInstallParam and only gets the new value, which is how the user file overrides the main
	 * one. Any failure is rethrown as CONFIG_WRONG naming the last key parsed.
	 */
	private void loadOneParamFile(String aIniFlow) throws CInstallException
	{
		String wIdFull = CInstallParams.UNDEFINED;
		String wValue = CInstallParams.UNDEFINED;

		try
		{
			final StringTokenizer wST = new StringTokenizer(aIniFlow, "\n");

			while (wST.hasMoreTokens())
			{
				String wLine = CStringFacilities.stripRightWhiteAndControl(wST.nextToken());
				if (wLine.length() == 0 || wLine.charAt(0) == CInstallParams.COMMENT_START) continue;

				/*
				 * gestion des commentaires en fin de ligne
				 */
				wLine = removeComments(wLine);

				// These are reset for each line so the error message names the key of the line
				// being handled.
				wIdFull = CInstallParams.UNDEFINED;
				wValue = CInstallParams.UNDEFINED;
				final int wPosEgual = wLine.indexOf(CInstallParams.VALUE_START);
				if (wPosEgual > -1)
				{
					// The key is taken as written, without trimming: a = b stores key "a " and
					// value " b". After comment removal, a=b # c gives the value "b " with its
					// trailing space.
					wIdFull = wLine.substring(0, wPosEgual);
					if (wPosEgual < wLine.length())
					{
						wValue = wLine.substring(wPosEgual + 1);
					}
					else
						wValue = "";

					// First occurrence: create and store a new parameter, then go to the next
					// line.
					if (! containsKey(wIdFull))
					{
						final CInstallParam wInstallParam = new CInstallParam(pTracer, wIdFull, wValue);
						put(wIdFull, wInstallParam);
						if (pTracer.traceLevelFilter(10))
						{
							final StringBuilder wSB = new StringBuilder(128).append(".loadParams\tNew");
							CStringFacilities.addInStringDescr(wSB, "Key", wIdFull);
							CStringFacilities.addInStringDescr(wSB, "BaseId", wInstallParam.getBaseId());
							CStringFacilities.addInStringDescr(wSB, "\tValue", wValue);
							pTracer.trace(this, 9, wSB);
						}
						continue;
					}
					// Duplicate key, within the same text or from an earlier file: the value is
					// overwritten in place.
					final CInstallParam wInstallParam = get(wIdFull);
					wInstallParam.setValue(wValue);
					if (pTracer.traceLevelFilter(10))
					{
						final StringBuilder wSB = new StringBuilder(128).append(".loadParams\toverwrite");
						CStringFacilities.addInStringDescr(wSB, "BaseId", wInstallParam.getBaseId());
						CStringFacilities.addInStringDescr(wSB, "\tValue", wValue);
						pTracer.trace(this, 9, wSB);
					}
				}
			}
		} catch (Exception e)
		{
			throw new CInstallException(CInstallException.CONFIG_WRONG, "can't get param [" + wIdFull + "] " + e.getMessage());
		}
	}

	/**
	 * Resets the load state, times readIniParams and records its result. Errors are caught: the
	 * message is kept in pLoadMessErr and pLoaded stays false, while entries parsed before the
	 * error remain in the table.
	 */
	private void loadParams()
	{
		razLoadInfos();
		final long wStartTime = System.currentTimeMillis();
		try
		{
			pLoadedFilePath = readIniParams();
			pLoaded = true;
		} catch (Exception e)
		{
			pLoadMessErr = e.getMessage();
			pTracer.trace(this, ".loadParams\n", e);
		}
		pLoadDuration = System.currentTimeMillis() - wStartTime;
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("loadParams");
			wTB.append(toStringDescr());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Copies every entry whose key starts with aPrefix, compared case-sensitively, into aConfig in
	 * sorted order. With aKeepPrefix false the prefix is cut off, so prefix http.server. turns
	 * http.server.httpserverport into httpserverport. Keys already in aConfig are replaced.
	 */
	public void putPrefixedParamsInProperties(String aPrefix, Properties aConfig, boolean aKeepPrefix)
	{
		final Iterator<Map.Entry<String, CInstallParam>> wHashtableIterator = entrySet().iterator();

		while (wHashtableIterator.hasNext())
		{
			final Map.Entry<String, CInstallParam> wEntry = wHashtableIterator.next();
			String wKey = wEntry.getKey();
			if (wKey.startsWith(aPrefix))
			{
				if ( !aKeepPrefix) wKey = wKey.substring(aPrefix.length());
				final String wValue = wEntry.getValue().getValue();
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("putPrefixedParamsInProperties");
					wTB.appendDescr("Key", wKey);
					wTB.appendDescr("Value", wValue);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				aConfig.put(wKey, wValue);
			}
		}
	}

	private void razLoadInfos()
	{
		pLoaded = false;
		pLoadedFilePath = null;
	}

	/**
	 * Reads the whole file as one string; any read failure becomes CInstallException code 101
	 * naming the file.
	 */
	private String readConfigFile(String aFileName) throws CInstallException
	{
		if (pTracer.traceLevelFilter(9))
		{
			StringBuilder wSBt = new StringBuilder(256).append(".readEx3SubKeyFile\t");
			CStringFacilities.addInStringDescr(wSBt, "FileName", aFileName);
			pTracer.trace(this, 9, wSBt);
		}

		try
		{
			return CFileFacilities.getFileDataString(aFileName);
		} catch (Exception e)
		{
			throw new CInstallException(101, "can't read [" + aFileName + "]");
		}
	}

	/**
	 * The user path is resolved before reading. The main file is parsed first and the user file
	 * second, so user values win for shared keys. A failure in the main file throws before the
	 * user file is read. Only the main file path is returned.
	 */
	private String readIniParams() throws CInstallException
	{
		if (pTracer.traceLevelFilter(5)) pTracer.trace(this, 5,
				".readIniParams\t");
		final String wFilePath = buildConfigFileIniName();
		final String wFilePathUser = buildConfigFileIniUserName();

		loadOneParamFile(readConfigFile(wFilePath));
		if (wFilePathUser != null) loadOneParamFile(readConfigFile(wFilePathUser));
		return wFilePath;
	}

	/**
	 * Empties the table and rereads both files, but does not update pLoaded, pLoadedFilePath or
	 * pLoadDuration. If reading throws, the table is left empty or partly filled.
	 */
	@Deprecated
	public void reloadIniParams() throws CInstallException
	{
		clear();
		readIniParams();
	}

	/**
	 * Cuts at the first '#', so a value cannot contain '#'; the text before it is not trimmed.
	 */
	private String removeComments(String aLine)
	{
		final int wPos = aLine.indexOf('#');
		if (wPos > -1) return aLine.substring(0, wPos);
		return aLine;
	}

	/**
	 * Writes the whole table to the main config path, or to the BRIDGE_DIR_CONF path when that is
	 * set. Values merged from the user file and the defaults are written too. The file is rebuilt
	 * from the table, so its comments and original line order are not kept.
	 */
	public void saveProperties() throws CInstallException
	{
		saveProperties(buildConfigFileIniName(), this);
	}

	/**
	 * Write errors of any kind are rethrown as CANT_SAVE with the path and the cause.
	 */
	private void saveProperties(String aDestFilePath, Hashtable<String, CInstallParam> aProperties)
			throws CInstallException
	{

		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("saveProperties");
			wTB.appendDescr("DestFilePath", aDestFilePath);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);

		}

		try
		{
			CFileFacilities.putFileData(aDestFilePath, toPropertiesStream(aProperties));
		} catch (Exception e)
		{
			throw new CInstallException(CInstallException.CANT_SAVE, "can't save [" + aDestFilePath + "]\t" + e.toString());
		}

	}

	/**
	 * Updates the existing parameter in place when the key is present, keeping its object;
	 * otherwise adds a new one built with the current tracer.
	 */
	public void setproperty(String aId, String aValue)
	{
		if (this.containsKey(aId))
		{
			super.get(aId).setValue(aValue);
		}
		else
		{
			put(aId, new CInstallParam(pTracer, aId, aValue));
		}
	}

	/**
	 * A null tracer is replaced by CTracerNull.getInstance(), so later tracing calls in this class
	 * need no null checks.
	 */
	public void setTracer(ITracer aTracer)
	{
		pTracer = aTracer;
		if (pTracer == null) pTracer = CTracerNull.getInstance();
	}

	/**
	 * Renders one key=value line per entry, each ending in '\n'. When aProperties is this table,
	 * the overridden entrySet puts the lines in CInstallParam.compareTo order.
	 */
	private String toPropertiesStream(Hashtable<String, CInstallParam> aProperties)
	{
		final StringBuilder wSB = new StringBuilder(2048);
		final Iterator<Map.Entry<String, CInstallParam>> wIterator = aProperties.entrySet().iterator();
		while (wIterator.hasNext())
		{
			final Map.Entry<String, CInstallParam> wEntry = wIterator.next();
			final String wKey = wEntry.getKey();
			final CInstallParam wInstallParam = wEntry.getValue();

			wSB.append(wKey);
			wSB.append('=');
			wSB.append(wInstallParam.getValue());
			wSB.append('\n');

			if (pTracer.traceLevelFilter(9))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("toPropertiesStream");
				wTB.appendDescr("Key", wKey);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		return wSB.toString();
	}

	@Override
	public String toString()
	{
		return toStringDescr();
	}

	/**
	 * Short status: the load flag, the file path only when loaded, the load duration in
	 * milliseconds and the parameter count.
	 */
	public String toStringDescr()
	{
		final StringBuilder wSB = new StringBuilder(256);
		CStringFacilities.addInStringDescr(wSB, "Loaded", pLoaded);
		if (pLoaded)
		{
			CStringFacilities.addInStringDescr(wSB, "LoadedFilePath", pLoadedFilePath);
		}
		CStringFacilities.addInStringDescr(wSB, "Duration", pLoadDuration);
		CStringFacilities.addInStringDescr(wSB, "NbParam(s)", size());

		return wSB.toString();
	}

	/**
	 * The status, followed by one line per parameter in sorted order using each parameter's full
	 * description.
	 */
	public String toStringDescrFull()
	{
		final StringBuilder wSB = new StringBuilder(2048);
		wSB.append(toStringDescr());

		final Iterator<Map.Entry<String, CInstallParam>> wIterator = entrySet().iterator();

		while (wIterator.hasNext())
		{
			final Map.Entry<String, CInstallParam> wEntry = wIterator.next();
			wSB.append('\n');
			CStringFacilities.addInStringDescr(wSB, wEntry.getKey(), wEntry.getValue().toStringDescrFull());
		}
		return wSB.toString();
	}

	/**
	 * Applies aFormat to each entry, in sorted order, with the key and the value as its two
	 * arguments; a format such as %s=%s\n yields one line per parameter.
	 */
	public String toStringFormated(String aFormat)
	{
		final StringBuilder wSB = new StringBuilder(256);
		final Iterator<Map.Entry<String, CInstallParam>> wHashtableIterator = entrySet().iterator();

		while (wHashtableIterator.hasNext())
		{
			final Map.Entry<String, CInstallParam> wEntry = wHashtableIterator.next();
			wSB.append(CStringFacilities.sprintf(aFormat, wEntry.getKey(), wEntry.getValue().getValue()));
		}
		return wSB.toString();
	}

	/**
	 * Update without a prefix: aConfig keys must match this table's keys exactly.
	 */
	public int update(CInstallParams aConfig) throws CInstallException
	{
		return update(aConfig, null);
	}

	/**
	 * Mise a jour de l'objet courant avec les items de aConfig. aFulPrefixParam : si <> de null, prefixe
	 * tous les ID de aConfig.
	 * 
	 * @return le nombre de parametres mis a jour
	 */
	public int update(CInstallParams aConfig, String aFulPrefixParam) throws CInstallException
	{

		// Any Throwable is traced and rethrown as CANT_UPDATE, so the count is lost, and
		// parameters changed before the failure stay changed.
		try
		{
			// aConfig is a CInstallParams, so this iteration uses its sorted entrySet.
			final Iterator<Map.Entry<String, CInstallParam>> wHashtableIterator = aConfig.entrySet().iterator();
			int wNbMaj = 0;

			while (wHashtableIterator.hasNext())
			{
				final Map.Entry<String, CInstallParam> wEntry = wHashtableIterator.next();

				String wKey = null;
				CInstallParam wInstallParam = null;
				String wOldValue = null;

				wKey = wEntry.getKey();
				// Prefix and key are joined as they are: prefix http.crequestsvc. with key
				// session.timeout targets http.crequestsvc.session.timeout. buildFullPrefixParam
				// produces such prefixes with the trailing dot.
				if (aFulPrefixParam != null) wKey = new StringBuilder(128).append(aFulPrefixParam).append(wKey)
						.toString();

				// Keys not already in this table are only traced, never added, so update cannot
				// introduce new parameters.
				if (containsKey(wKey))
				{
					wOldValue = getProperty(wKey);
					wInstallParam = wEntry.getValue();
					// Compares aConfig's parameter object with the current value string through
					// CInstallParam.equals. When that reports a difference, the new value is
					// copied with setproperty and counted.
					if ( !wInstallParam.equals(wOldValue))
					{
						final StringBuilder wSB = new StringBuilder(256).append(".update\t");
						wSB.append(CStringFacilities.sprintf("param\u00ef\u00bf\u00bdtre [%s] contenant [%s] mis \u00ef\u00bf\u00bd jour avec [%s]",
								wKey, wOldValue, wInstallParam.getValue()));
						pTracer.trace(this, 9, wSB.toString());
						setproperty(wKey, wInstallParam.getValue());
						wNbMaj++;
						continue;
					}
					// Unchanged value: traced but not counted.
					final StringBuilder wSB = new StringBuilder(256).append(".update\t");
					wSB.append(CStringFacilities.sprintf("param\u00ef\u00bf\u00bdtre [%s] contenant [%s] ne change pas", wKey,
							wOldValue));
					pTracer.trace(this, 9, wSB.toString());
					continue;
				}
				final StringBuilder wSB = new StringBuilder(256).append(".update\t");
				wSB.append(CStringFacilities.sprintf("param\u00ef\u00bf\u00bdtre [%s] innexistant", wKey));
				pTracer.trace(this, 9, wSB.toString());
			}
			return wNbMaj;
		}
		catch (Throwable e)
		{
			pTracer.trace(this, e);
			throw new CInstallException(CInstallException.CANT_UPDATE, e.getLocalizedMessage());
		}

	}
}
