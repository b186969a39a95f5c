/*
 * Holds the shared string keys under which request, connection and installation parameters are
 * stored in the request configuration, and the numeric action codes a request can carry.
 * ACTION_REQUESTSERVER registers every constant in a static map keyed by its code as the enum
 * initializes, and actionToString turns an incoming int back into a readable label through that
 * map. CRequestConfig reads and writes its entries under the PARAM_ keys declared here.
 */
package com.ixvodex.x3web.wawebserver;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("javadoc")
public class CParamsName
{

	//  --------------   Constantes   --------------
	static final String EMPTY = "";
	static final String SEPARATOR_COMMA = ",";
	static final String SEPARATOR_NONE_KEY = "none";
	static final String SEPARATOR_SLASH = "/";
	static final String SEPARATOR_SPACE = " ";
	static final String SEPARATOR_SPACE_KEY = "space";

    //  --------------   Variables   --------------
    private static Map<Integer, ACTION_REQUESTSERVER> sMap = new HashMap<Integer, ACTION_REQUESTSERVER>();

    // Types d'actions
	public enum ACTION_REQUESTSERVER
	{
		/**
		 * Each constant carries a fixed numeric action code; the codes are sparse and unique, so
		 * the code, not the ordinal, identifies the action.
		 */
		ASKUI_RESPONSE(46),
		CONNEXION(37),
		CONNEXION_SEC(38),
		CONNEXION_STOP(39),
		CONNEXION_WKF(41),
		GET_BLOB(50),
		GET_CONNEXION_PARAMS(44),
		GET_CONNEXION_REPLY(42),
		GET_INFOS_REPLY(43),
		INTERFACE(19),
		KILL_CONNECTION(16),
		LIST_CONNECTION(15),
		LOCALPASS(27),
		LOCALPASSNEW(28),
		MENUPREFERENCES(17),
		POOLING(20),
		PORTAL_GET_DATA(45),
		QUALIF_FORMAT(47),
		SESSION_STOP(40),
		SIMU_ACTION_ERROR(48),
		STAYCONNECT(36),
		SUBMIT300(2),
		TECHNIC(13),
		UPDINTERFACE(18),
		VALID_CONNEXION(14),
		XMLALLPREF(26),
		XMLPREF(25);

		private final int numero;

		/**
		 * Registers the constant in the outer class's map as it is built; the map lives in
		 * CParamsName because Java forbids an enum constructor from reading the enum's own
		 * non-constant static fields. A second constant with the same code would replace the first
		 * in the map.
		 */
		ACTION_REQUESTSERVER(int code)
		{
			this.numero = code;
			sMap.put( code, this);
		}

		public int toInt()
		{
			return numero;
		}

		/**
		 * Looks the code up in the map and prefixes the constant name, so 37 gives
		 * "ACTION_CONNEXION"; a code with no constant makes get return null, and the call then
		 * throws NullPointerException.
		 */
		public static String actionToString(int aAction)
		{
			return "ACTION_" + sMap.get(aAction).toString();
		}
	}

    /* Constantes String des paramètres lus dans la requête ou placés dans la configuration */

	static final String IXVODEX_WORKFLOW_DATA = "ixvodex.wkf";
	static final String ADX_TRUSTED_PASSWORD = "TRUSTED_";
	static final String ADX_USERID_ASK = "ASK_";
    static final String PARAM_IXVODEX_PATCH = "ixvodex.patch";
    static final String PARAM_IXVODEX_VERSION = "ixvodex.version";
    static final String PARAM_ADX_ADAPIAPPLICATION = "ixvodex.adapiapplication";					/* clef ADAPI du programme en cours*/
    static final String PARAM_ADX_ADAPIAPPLICATION_CACHE = "ixvodex.adapiapplication.cache";	/* clef ADAPI du programme en cache*/
    static final String PARAM_ADX_RUNNTIME_MAIN = "ixvodex.runtime.main";						/* runtime principal, au format hôte:port*/
    /**
     * CRequestConfig reads these back as host and port strings, and the port also as an int;
     * setConnectionParams fills both from action parameters e and f.
     */
    public static final String PARAM_ADX_SERVER = "ixvodex.host";
    public static final String PARAM_ADX_SERVICE = "ixvodex.port";
    static final String PARAM_ADX_SOLUTION = "ixvodex.solution";
    static final String PARAM_CONNECTNUM = "connection.number";
    public static final String PARAM_DATE_FORMAT = "date.format";
    public static final String PARAM_DATE_PIVOT = "date.pivot";
    /**
     * install.approot, install.progroot and install.lang, with the install version, version number
     * and patch, are copied from the installation parameters by CRequestConfig.initInstallParams.
     */
    public static final String PARAM_INSTALL_APPROOT = "install.approot";
    public static final String PARAM_INSTALL_HELPLOCATION = "install.helpLocation";
    public static final String PARAM_INSTALL_LANGUAGE = "install.lang";							/* langue installée*/
    public static final String PARAM_INSTALL_PATCH = "install.patch";
    public static final String PARAM_INSTALL_PGMROOT = "install.progroot";
	public static final String PARAM_INSTALL_THEME = "install.theme";
    public static final String PARAM_INSTALL_VERSION = "install.version";
    public static final String PARAM_INSTALL_VERSNUM = "install.versnum";

    public static final String PARAM_JAVACOMPILOPTIONS = "java.compil.options";
    public static final String PARAM_JAVACOMPILPATH = "java.compil.path";
    public static final String PARAM_JAVACOMPILTIMEOUT = "java.compil.timeout";
    public static final String PARAM_JAVASOURCESOPTIONS = "java.adapids.generator.options";

	static final String PARAM_NUM_SYMBOL_DECIMAL_KEY = "num.symbol.decimal";
	static final String PARAM_NUM_SYMBOL_THOUSAND_KEY = "num.symbol.thousand";
    
    public static final String PARAM_REQUESTURL = "url.server.request";
    /**
     * CRequestConfig reads this key as an action parameter of the request and stores the value
     * under the same key in its configuration.
     */
    public static final String PARAM_REMOTEADDR = "remote.address";
    public static final String PARAM_ROOT = "install.root";
    public static final String PARAM_TRACE_CANAL_ADAPI_LEVEL = "trace.canal.adapi.level";
    public static final String PARAM_TRACE_CANAL_ADAPI_NAME = "trace.canal.adapi.name";
    public static final String PARAM_TRACE_CANAL_ADAPI_ON = "trace.canal.adapi.on";
    public static final String PARAM_TRACE_CANAL_PS_LEVEL = "trace.canal.reqs.level";
    public static final String PARAM_TRACE_CANAL_PS_NAME = "trace.canal.reqs.name";
    public static final String PARAM_TRACE_CANAL_PS_ON = "trace.canal.reqs.on";
    public static final String PARAM_TRACE_HOST = "trace.server.host";
    public static final String PARAM_TRACE_ON = "trace.on";
    public static final String PARAM_TRACE_PORT = "trace.server.port";
    /**
     * user.application, user.date and the ixvodex.os login pair are stored with setParam in
     * setConnectionParams, while user.user, user.password and user.lang are stored with
     * setNewParam.
     */
    public static final String PARAM_USER_APPLICATION = "user.application";
    public static final String PARAM_USER_DATE = "user.date";
    public static final String PARAM_USER_HELPLOCATION = "user.helpLocation";					/* prise par défaut dans install si absente de la requête*/
    public static final String PARAM_USER_LANG = "user.lang";
    public static final String PARAM_USER_LOGINNAME = "ixvodex.os.user";
    public static final String PARAM_USER_LOGINPASSWORD = "ixvodex.os.password";
    public static final String PARAM_USER_PASSWORD = "user.password";
    public static final String PARAM_USER_USER = "user.user";
    
    public static final String PARAM_WEBSRV_CNXID = "webserver.sid";
    
	public static final String PARAM_WITH_DOUBLE_COUNTER  = "counter.double.on";
	public static final String PARAM_WITH_LOGICAL_ERR_DETAILS = "logicalerr.details.on";
	public static final String PARAM_WITH_NODE_COUNTER = "counter.node.on";
    
    public static final String PARAM_xCONNECTNUM = "xCONNECTNUM";


	//  --------------   Méthodes   --------------
	public static String actionToString(int aIntAction)
	{
		// Delegates to the enum's lookup, with the same label format and the same exception for an
		// unknown code.
		return ACTION_REQUESTSERVER.actionToString(aIntAction);
	}
}
