package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3web.world.CX3Version;

import java.util.Properties;

/**
 * Class CAdapiClientConfig. This class extends CIxvodexConfig class
 * with the adapi client specific parameters.
 */
public class CAdapiClientConfig extends CIxvodexConfig {
	private static final long serialVersionUID = 3257003276233946417L;

	/**
	 * a relative virtual path
	 */
	public static final String REQUESTSVCVIRTUALPATH = "webserver.virtualpath.requestsvc";
	/**
	 * a relative virtual path
	 */
	public static final String USERHOMEVIRTUALPATH = "webserver.virtualpath.userhome";
	/**
	 * a absolute virtual path
	 */
	public static final String VIRTUALPATHPAGES = "webserver.virtualpath.pages";
	
    /**
     * HTTPS prefix
     */
    public static final String HTTPS_PREFIX = "https://";
    
    /**
     * HTTP prefix
     */
    public static final String HTTP_PREFIX = "http://";
    
	//Key parameters access
	/**
	 * debug active flag key
	 */
	public static final String IXVODEX_DEBUG_ON_KEY		= "ixvodex.debug.on";

	/**
	 * formater kind key
	 */
	public static final String FORMATER_KIND_KEY 		= "formater.kind";

	/**
	 * formater von key
	 */
	public static final String FORMATER_VON_KEY 		= "formater.von";

	/**
	 * "date.format.server" key param for the server date format
	 */
	public static final String DATE_FORMAT_SERVER_KEY = "date.format.server";

	/**
	 * "x3server.level" key param of the x3 server level
	 */
	public static final String X3SERVER_LEVEL_KEY		= "x3server.level";
	
	/**
	 * "ixvodex.version"  key param of x3 "BuildVersion"
	 */
	public static final String X3SERVER_VERSION_KEY		= "ixvodex.version";

	/**
	 * "ixvodex.patch"  key param of x3 patch
	 */
	public static final String X3SERVER_PATCH_KEY		= "ixvodex.patch";

	/**
	 * "Url.server"  key param of url request server
	 */
	public static final String URL_SERVER_REQUEST_KEY	= "url.server.request";
	
	/**
	 * "Url.server"  key param of url base server
	 */
	public static final String URL_SERVER_BASE_KEY	= "url.server.base";
	
	/**
	 * "Url.Blob.server"  key param of url Blob server
	 */
	public static final String URL_SERVER_BOB_KEY	= "url.server.blob";
	
	/**
	 * "connection.number"  key param of xCONNECTNUM value
	 */
	public static final String CONNECTNUM_KEY 			= "connection.number";
	
	//specific adapi
	//strings
	/**
	 * debug host key
	 */
	public static final String IXVODEX_DEBUG_HOST_KEY 	= "ixvodex.debug.host";
	
	/**
	 * Trace canal adapi level key
	 */
	public static final String TRACE_CANAL_ADAPI_LEVEL_KEY = "trace.canal.adapi.level";

	/**
	 * Trace canal adapi name  key
	 */
	public static final String TRACE_CANAL_ADAPI_NAME_KEY 	= "trace.canal.adapi.name";

	/**
	 * Trace canal adapi flag  key
	 */
	public static final String TRACE_CANAL_ADAPI_ON_KEY 	= "trace.canal.adapi.on";

	//trace module keys
	public static final String TRACE_MODULE_BUTTONS_KEY = "trace.module.buttons";
	public static final String TRACE_MODULE_FACTORY_KEY = "trace.module.factory";
	public static final String TRACE_MODULE_FORMAT_KEY = "trace.module.format";
	public static final String TRACE_MODULE_LEFTLIST_KEY = "trace.module.leftlist";
	public static final String TRACE_MODULE_MODIFIER_KEY = "trace.module.modifier";
	public static final String TRACE_MODULE_PROTOCOLE_KEY = "trace.module.protocol";
	public static final String TRACE_MODULE_RAZ_KEY = "trace.module.raz";

	//booleans
	/**
	 * internet connection flag key
	 */
	static final String IXVODEX_VIA_INTERNET_ON  		= "ixvodex.internet";
	
	/**
	 * workflow flag key
	 */
	static final String IXVODEX_WORKFLOW_DATA 			= "ixvodex.wkf";
	//integer
	/**
	 * debug port key
	 */
	public static final String IXVODEX_DEBUG_PORT_KEY	= "ixvodex.debug.port";
	
	/**
	 * server host key
	 */
	public static final String SERV_HOST_KEY       		= "adapi.server.host";
	
	/**
	 * server port key
	 */
	public static final String SERV_PORT_KEY       		= "adapi.server.port";
	
	/**
	 * xCONNECTNUM key
	 */
	public static final String PARAM_xCONNECTNUM  = "xCONNECTNUM";

	/**
	 * Java formater kind
	 */
	public static final String FORMATER_KIND_JAVA = "JAVA";


	/**
	 * C native formater kind
	 */
	public static final String FORMATER_KIND_C    = "C";

	//private keys to tell they are bolleans or strings or int parameters

	private static final String KIND_BOOLEAN = "Boolean";
	private static final String KIND_STRING = "String";
	private static final String KIND_INTEGER = "Integer";
	private static final String KIND_LONG = "Long";

	//fields
	/**
	 * flag if server session must be debugged
	 */
	private volatile boolean pServerDebugActive = false;

	/**
	 * flag if server session has long work
	 */
	private volatile boolean pServerLongWorkActive = false;

	/**
	 * constructor from properties
	 * @param aTracer {@link ITracer} tracer
	 * @param aParams parameter properties
	 * @throws {@link CCommException}
	 */
	public CAdapiClientConfig(ITracer aTracer, Properties aParams) throws CCommException {
		super(aTracer, aParams);
		initDefaultConfig();
	}

	/**
	 * typical constructor
	 * @param aTracer {@link ITracer} tracer
	 * @param aConfig filename for parameter properties
	 * @throws {@link CCommException}
	 */
	public CAdapiClientConfig(ITracer aTracer, String aConfig) throws CCommException {
		super(aTracer, aConfig);
		initDefaultConfig();
	}

	/**
	 * Puts ixvodex.host and ixvodex.port ahead of the parent's context parameters.
	 */
	@Override
	public String buildaAdxCtxParams() {
		StringBuilder wSB = new StringBuilder(250);
		CStringFacilities.addInStringParams(wSB,extractSubKey("ixvodex.host"),getStrParam("ixvodex.host"));
		CStringFacilities.addInStringParams(wSB,extractSubKey("ixvodex.port"),getStrParam("ixvodex.port"));
		wSB.append(super.buildaAdxCtxParams());
		return wSB.toString();
	}

	/**
	 * @return the true formater kind engaged in this solution level 
	 */
	public String getFormaterKind() {
		// On any non-Windows host, or for family 15 or later, JAVA is returned whatever
		// formater.kind holds, so isFormaterJavaEnabled follows this and not the raw setting.
		if (isSolutionWithoutJniFormater()) {
			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getFormaterKind");
				wTB.appendDescr("SolutionFamily",new String[]{getSolutionFamily()});
				wTB.appendDescr("CurrentFormaterKind",new String[]{getParam(FORMATER_KIND_KEY)});
				wTB.appendDescr("ForcedFormaterKind",new String[]{FORMATER_KIND_JAVA});
				pTracer.trace(this,9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return FORMATER_KIND_JAVA;
		}
		else return getParam(FORMATER_KIND_KEY);
	}

	/**
	 * @return the true formater von engaged in this solution level 
	 */
	public String getFormaterVon() {
		return getParam(FORMATER_VON_KEY);
	}

	/**
	 * @param aParamKey adapi key name
	 * @return {@link #KIND_STRING} or {@link #KIND_INTEGER} or {@link #KIND_LONG} or {@link #KIND_BOOLEAN}
	 */
	private String getKindOfKey(String aParamKey) {
		// Checked in order integer, long, boolean; any other key counts as a string key. This
		// mirrors isParamString. It is used only for the trace warnings.
		if (isParamInteger(aParamKey)) return KIND_INTEGER;
		else if (isParamLong(aParamKey)) return KIND_LONG;
		else if (isParamBoolean(aParamKey)) return KIND_BOOLEAN;
		else return KIND_STRING;
	}

	/**
	 * @return the full URL of the request server
	 */
	public String getRequestServerUrl() {
		return getParam(URL_SERVER_REQUEST_KEY);
	}

	/**
	 * @return the request timeout of this configuration 
	 */
	long getRequestTimeOut() {
		// The extras add up: with a 60000 reply value, long work (+3600009) and debug (+3600000)
		// give 7260009.
		long wTimeOut = getLongParam("x3server.timeout.reply");
		if(isServerLongWorkActive()) wTimeOut += 3600009L;
		if(isServerDebugActive()) wTimeOut += TIMEOUT_DEBUG;
		return wTimeOut;
	}

	/**
	 * extra timeout in debug mode: one hour
	 */
	public static final long TIMEOUT_DEBUG =  1000L * 60L * 60L;

	/**
	 * @return the sequence timeout of this configuration 
	 */
	long getSequenceTimeOut() {
		// Same scheme as the reply timeout, with twice the extras. With a 300000 value and both
		// flags set: 300000 + 7200009 + 7200000 = 14700009.
		long wTimeOut = getLongParam("x3server.timeout.sequence");
		if(isServerLongWorkActive()) wTimeOut += 7200009L;
		if(isServerDebugActive()) wTimeOut += TIMEOUT_DEBUG * 2L;
		return wTimeOut;
	}

	/**
	 * @return in string the date format server-side 
	 */
	public String getServerDateFormat() {
		// Never returns null: a missing format comes back as an empty string.
		String wFormat = getStrParam(DATE_FORMAT_SERVER_KEY);
		return (wFormat != null) ? wFormat : "";
	}

	/**
	 * @return in string the solution family contains in "ixvodex.version" key 
	 */
	String getSolutionFamily() {
		return getStrParam(X3SERVER_VERSION_KEY);
	}

	/**
	 * @return the url server base, derived from the request server url when not set.
	 */
	public  String getUrlServerBase() {
		String wUrl = getParam(URL_SERVER_BASE_KEY);
		// Derived once and then stored with setParam, so later calls return the cached value. The
		// text after the last '/' is dropped, e.g. "a/b/c" gives "a/b". With no '/', the whole
		// request URL is kept.
		if(wUrl == null) {
			wUrl = getRequestServerUrl();
			int wPos = wUrl.lastIndexOf('/');
			if(wPos > -1) {
				wUrl = wUrl.substring(0, wPos);
			}
			setParam(URL_SERVER_BASE_KEY, wUrl);
		}
		return wUrl;
	}

	/**
	 * @return a specific url server build with component.
	 * @param aSvcId is the service alias.
	 */
	public  String getUrlServerBase(String aSvcId) {
		// Example: with base "a/b", aSvcId "Blob.svc" and connection.number 3, this gives
		// "a/b/Blob.svc?xCONNECTNUM=3".
		StringBuilder wSB = new StringBuilder();
		wSB.append(getUrlServerBase());
		wSB.append('/');
		wSB.append(aSvcId);
		wSB.append('?');
		wSB.append(PARAM_xCONNECTNUM);
		wSB.append('=');
		wSB.append(getParam(CONNECTNUM_KEY));
		return wSB.toString();
	}

	/**
	 * @return the Blob service url server.
	 */
	public String getUrlServerBlob() {
		// Built once from the base URL and then stored, so a later change of connection.number
		// does not reach a stored Blob URL.
		String wUrl = getParam(URL_SERVER_BOB_KEY);
		if(wUrl == null) {
			wUrl = getUrlServerBase("Blob.svc");
			setParam(URL_SERVER_BOB_KEY, wUrl);
		}
		return wUrl;
	}
	/**
	 * @return the url server for office service.
	 */
	public String getUrlServerOffice() {
		return getUrlServerBase(CAdapiVariableOffice.getOfficeSvcId());
	}

	/**
	 * @return in string the solution level
	 */
	public  String getX3ServerLevel() {
		return getStrParam(X3SERVER_LEVEL_KEY);
	}
	/**
	 * @return in string the solution mini-level in format {version}^{patch}
	 */
	@Deprecated
	public  String getX3ServerLevelMini() {
		StringBuilder wSB = new StringBuilder(32);
		wSB.append(getStrParam(X3SERVER_VERSION_KEY));
		wSB.append('^');
		wSB.append(getStrParam(X3SERVER_PATCH_KEY));
		return wSB.toString();
	}

	/**
	 * Runs after the parent has loaded the parameters. session.weight is set only when absent, so
	 * a configured value wins. The server level is always overwritten with "140_xxx".
	 */
	@Override
	protected void initDefaultConfig() {
		super.initDefaultConfig();
		if(!isParamExists("session.weight")) {
			setParam("session.weight",11);
		}
		setX3ServerLevel("140_xxx");	
	}

	/**
	 * @return a flag returning if the debug options of the server is active.
	 */
	@Deprecated
	public  boolean isDebugServerOn() {
		return isServerDebugActive();
	}

	/**
	 * @return the flag that say that the formater is defined and engaged as JAVA or not 
	 */
	public boolean isFormaterJavaEnabled() {
		return FORMATER_KIND_JAVA.equalsIgnoreCase(getFormaterKind());
	}

	/**
	 * @param {@link String} paramKey
	 * @return true if this is parameter is boolean key.
	 */
	public boolean isParamBoolean( String aParamKey) {
		return aParamKey.equals(IXVODEX_DEBUG_ON_KEY) || aParamKey.equals(TRACE_CANAL_ADAPI_ON_KEY)
				|| aParamKey.equals(IXVODEX_VIA_INTERNET_ON);
	}

	private boolean isParamExists(String aParamKey) {
		return containsKey(aParamKey);
	}

	/**
	 * @param string paramKey
	 * @return true if this is parameter is integer key.
	 */
	public boolean isParamInteger( String aParamKey) {
		return aParamKey.equals(SERV_PORT_KEY) || aParamKey.equals("ixvodex.port")
				|| aParamKey.equals(TRACE_CANAL_ADAPI_LEVEL_KEY)
				|| aParamKey.equals("session.weight")
				|| aParamKey.equals("date.format")
				|| aParamKey.equals("date.pivot")
				|| aParamKey.equals("session.weight");
	}

	/**
	 * @param string paramKey
	 * @return true if this is parameter is long key.
	 */
	public boolean isParamLong( String aParamKey) {
		return aParamKey.equals("x3server.timeout.reply")
				|| aParamKey.equals("x3server.timeout.sequence");
	}

	/**
	 * @param string paramKey
	 * @return true if this is parameter is string key.
	 */
	public boolean isParamString(String aParamKey) {
		return !(isParamBoolean(aParamKey) || isParamInteger(aParamKey) || isParamLong(aParamKey));
	}

	/**
	 * @return value of {@link #pServerDebugActive}
	 */
	public  boolean isServerDebugActive() {
		return pServerDebugActive;
	}

	/**
	 * @return value of {@link #pServerLongWorkActive}
	 */
	public  boolean isServerLongWorkActive() {
		return pServerLongWorkActive;
	}

	/**
	 * @return true if the session weight is the public one
	 */
	@Deprecated
	public boolean isSessionAdapiPublic() {
		return getIntParam("session.weight") == 21;
	}

	/**
	 * @return true if the JNI formater is not used: not on Windows, or solution family 15 or later
	 */
	boolean isSolutionWithoutJniFormater() {
		// If os.name is missing, isWindows is false, so the JAVA formater is forced.
		return !isWindows() || CX3Version.isFamilyGE15(getSolutionFamily());
	}

	/**
	 * @return true if the "os.name" system property contains "windows"
	 */
	boolean isWindows() {
		String wOsName = System.getProperty("os.name");
		return (wOsName != null && wOsName.toLowerCase().indexOf("windows") > -1);
	}

	/** @return the result of the super setter, or null if the key is not a boolean one.
	 */
	@Override
	public String setBooleanParam(String aParamKey,String aValue) {
		// A key of the wrong kind is not stored. The call returns null and traces a warning at
		// level 9. The same rule holds for every typed setter below.
		if (testParamBoolean(aParamKey)) return super.setBooleanParam(aParamKey, aValue);
		else return null;
	}

	/** @return the result of the super setter, or null if the key is not an integer one.
	 */
	@Override
	public String setIntParam(String aParamKey,String aValue) {
		if (testParamInteger(aParamKey)) return super.setIntParam(aParamKey, aValue);
		else return null;
	}

	/** @return the result of the super setter, or null if the key is not a long one.
	 */
	@Override
	public String setLongParam(String aParamKey,String aValue) {
		if (testParamLong(aParamKey)) return super.setLongParam(aParamKey, aValue);
		else return null;
	}

	/** @return the result of the super setter, or null if the key is not a boolean one.
	 */
	@Override
	public String setParam(String aParamKey, boolean aBool ) {
		if (testParamBoolean(aParamKey)) return super.setParam(aParamKey, aBool);
		else return null;
	}

	/** @return the result of setting the char as a string.
	 */
	public String setParam(String aParamKey, char aChar) {
		// Stored as a one-character string through the string setter, which has no kind check
		// here.
		return setParam(aParamKey,String.valueOf(aChar));
	}

	/** @return the result of the super setter, or null if the key is not an integer one.
	 */
	@Override
	public String setParam(String aParamKey, int aValue) {
		if (testParamInteger(aParamKey)) return super.setParam(aParamKey, aValue);
		else return null;
	}

	/** @return the result of the super setter, or null if the key is not a long one.
	 */
	@Override
	public String setParam(String aParamKey, long aValue) {
		if (testParamLong(aParamKey)) return super.setParam(aParamKey, aValue);
		else return null;
	}

	/** @return the result of setting the server date format.
	 */
	public String setServerDateFormat(String aFormat) {
		return setParam(DATE_FORMAT_SERVER_KEY,aFormat);
	}

	/**
	 * sets the server debug flag and traces the resulting timeouts
	 * @param aFlag
	 */
	void setServerDebugActive(boolean aFlag) {
		// The flag is set before tracing, so the traced timeouts already include the debug extra.
		pServerDebugActive = aFlag;
		if (pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(".setDebugServerActive");
			wTB.appendDescr("DebugActive",isServerDebugActive());
			wTB.appendDescr("x3server.timeout.reply",getRequestTimeOut());
			wTB.appendDescr("x3server.timeout.sequence",getSequenceTimeOut());
			pTracer.trace(this,5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * sets the server long work flag and traces the resulting timeouts
	 * @param aFlag
	 */
	void setServerLongWorkActive(boolean aFlag) {
		// Set before tracing, so the traced timeouts include the long-work extra.
		pServerLongWorkActive = aFlag;
		if (pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setServerLongWorkActive");
			wTB.appendDescr("DebugActive",isServerDebugActive());
			wTB.appendDescr("LongWorkActive",isServerLongWorkActive());
			wTB.appendDescr("x3server.timeout.reply",getRequestTimeOut());
			wTB.appendDescr("x3server.timeout.sequence",getSequenceTimeOut());
			pTracer.trace(this,5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * @param aLevel the server level to set
	 */
	public void setX3ServerLevel(String aLevel) {
		setParam(X3SERVER_LEVEL_KEY,aLevel);
	}

	/**
	 * set the tracer
	 */
	public void switchTracer(ITracer aTracer) {
		setTracer(aTracer);
	}

	/**
	 * test if flag is a boolean key if not it tracing only " param ... is not boolean param" case
	 * @param {@link String} paramKey
	 * @return -same true if this is parameter is boolean key.
	 */
	public boolean testParamBoolean( String aParamKey) {
		boolean wTest = isParamBoolean(aParamKey);
		// The key's kind is traced only when the test fails and level 9 is enabled. The result
		// does not depend on tracing.
		if (!wTest && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("testBooleanParam");
			wTB.append("WARNING not boolean param ");
			wTB.appendDescr("aKey",new String[]{getKindOfKey(aParamKey)});
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wTest;
	}

	/**
	 * test if flag is a integer key if not it tracing only " param ... is not integer param" case
	 * @param string paramKey
	 * @return -same true if this is parameter is integer key.
	 */
	public boolean testParamInteger( String aParamKey) {
		boolean wTest = isParamInteger(aParamKey);
		if (!wTest && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("testParamInteger");
			wTB.append("WARNING not integer param ");
			wTB.appendDescr("aKey",new String[]{getKindOfKey(aParamKey)});
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wTest;
	}

	/**
	 * test if flag is a long key if not it tracing only " param ... is not long param" case
	 * @param string paramKey
	 * @return -same true if this is parameter is long key.
	 */
	public boolean testParamLong( String aParamKey) {
		boolean wTest = isParamLong(aParamKey);
		if (!wTest && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("testParamLong");
			wTB.append("WARNING not long param ");
			wTB.appendDescr("aKey",new String[]{getKindOfKey(aParamKey)});
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wTest;
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	@Override
	public String toStringDescr() { 
		StringBuilder wSB = new StringBuilder(256);
		wSB.append(super.toStringDescr());
		CStringFacilities.addInStringDescr(wSB,"ConfigHashCode",hashCode());
		return wSB.toString();
	}

}
