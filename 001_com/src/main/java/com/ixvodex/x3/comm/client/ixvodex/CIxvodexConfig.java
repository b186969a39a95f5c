package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Properties;

/**
 * Class providing access to the configuration properties 
 * and can be use to manage the user session.
 *  
 */

public class CIxvodexConfig extends CCommConfig {
	private static final long serialVersionUID = -3530742558347485041L;

	/** Key used to get the host responding to Ixvodex runtime process. */
	public static final String IXVODEX_HOST_KEY = "ixvodex.host";
	/** Key used to get the port of the Ixvodex runtime process. */
	public static final String IXVODEX_PORT_KEY = "ixvodex.port";
	/** Indicate (OnTrix param) that this session is a Workflow session.  */
	public static final String IXVODEX_WORKFLOW_DATA = "ixvodex.wkf";
	/** Indicate (OnTrix param) the username to replace the contained username for S.S.O purpose.  */
	public static final String IXVODEX_SSO_DATA = "ixvodex.sso";
	/** Key used to get the OS password for Ixvodex runtime process activation. */
	public static final String IXVODEX_OS_PASS_KEY = "ixvodex.os.password";
	/** Key used to get the Operating System identifier for Ixvodex runtime process activation. */
	public static final String IXVODEX_OS_USER_KEY = "ixvodex.os.user";
	/** Flag indicating that connection to Ixvodex goes via Internet. */
	public static final String IXVODEX_VIA_INTERNET_ON = "ixvodex.internet";
	/** Key used to get the client local path. */
	public static final String CLIENT_HOME_PATH = "client.local.path";
	
	/** Parameter contains the Web Client current remoteAddress. */
	public static final String CLIENT_REMOTEADDR = "remote.address";
	/** Parameter contains the Web Client current session id. */
	public static final String CLIENT_WEBSRV_CNXID = "webserver.sid";
	
	/** Key used to get the date format. */
	public static final String DATE_FORMAT_KEY = "date.format";
	public static final String DATE_PIVOT_KEY = "date.pivot";
	
	/** Flag indicating that runtime debug log is requested. */
	public static final String DEBUG_ON = "ixvodex.debug.on";
	/** Name of the host binding debug port used by runtime debug log. */
	public static final String DEBUG_HOST = "ixvodex.debug.host";
	/** Number of the host binding debug port used by runtime debug log. */
	public static final String DEBUG_PORT = "ixvodex.debug.port";
	
	public static final String HOUR_SYMBOL_MIN_KEY = "hour.symbol.minute";
	/** Key used to get the X3 Installation build patch level. */
	public static final String INSTALL_PATCH_KEY = "install.patch";
	/** Key used to get the X3 Installation version. */
	public static final String INSTALL_VERSION_KEY = "install.version";
	/** Key used to get the X3 Installation technical version. */
	public static final String INSTALL_VERSNUM_KEY = "install.versnum";
	
	/** Key used to get the decimal symbol. */
	public static final String NUM_SYMBOL_DECIMAL_KEY = "num.symbol.decimal";
	/** Key used to get the thousand symbol. */
	public static final String NUM_SYMBOL_THOUSAND_KEY = "num.symbol.thousand";

	public static final String PARAM_USER_LANG = "user.lang";

	static final String REMOTE_SERVER_HOST = "runtimeHost";
	static final String REMOTE_SERVER_ON = "runtimeOn";
	static final String REMOTE_SERVER_PORT = "runtimePort";

	static final String RUNTIME_HOST = "runtime.host";
	static final String RUNTIME_ON = "runtime.on";
	static final String RUNTIME_PORT = "runtime.port";
	/**
	 * This port is returned when the runtime is off or runtime.port is absent.
	 */
	static final int RUNTIME_PORT_NOT_AVALABLE = 0;

	public static final String SESSION_APPHOSTNAME = "session.apphostname";
	public static final String SESSION_CNXHOSTNAME = "session.cnxhostname";
	public static final String SESSION_COMPUTERNAME = "session.computername";
	public static final String SESSION_LANGUAGE = "session.language";
	public static final String SESSION_USERNAME = "session.username";
	public static final String SESSION_WEIGHT_KEY = "session.weight";
	public static final String SESSION_X3FOLDER = "session.x3folder";
	public static final String SESSION_RUNTIME_TRACE_OPTIONS = "session.runtime.trace.options";

	static final String SYMBOL_DECIMAL = ",";
	static final String SYMBOL_MIN = ":";
	static final String SYMBOL_THOUSAND = ".";

	public static final String WITH_LOGICAL_ERR_DETAILS = "logicalerr.details.on";
	public static final String WITH_NODE_COUNTER = "counter.node.on";
	
	/** 
	 * Create a new instance and initialize the configuration creating a default configuration. 
	 *  
	 * @param aTracer Tracer instance used by the new instance.
	 */
	public static CIxvodexConfig getDefaultConfig(ITracer aTracer) {
		CIxvodexConfig wConfig = new CIxvodexConfig(aTracer);
		wConfig.initDefaultConfig();
		return wConfig;
	}

	/**
	 * Initiate the instance using the default configuration and a null tracer.
	 */
	public CIxvodexConfig() {
		this(CTracerNull.getInstance());
	}
	
	/**
	 * Initiate the instance using the default configuration.
	 *
	 * @param aTracer Tracer instance used by the new instance.
	 */	
	public CIxvodexConfig(ITracer aTracer) {
		super(aTracer);
	}

	/**
	 * Initiate the instance using the provided configuration.
	 * 
	 * @param aTracer 		Tracer instance used by the new instance.
	 * @param aParams 		Representation of the configuration properties.
	 * @throws CCommException When the configuration properties contain invalid value or an unsupported key.
	 */
	public CIxvodexConfig(ITracer aTracer, Properties aParams) throws CCommException {
		super(aTracer, aParams);
	}
	
	/**
	 * Initiate the instance using the provided configuration.
	 * 
	 * @param aTracer 		Tracer instance used by the new instance.
	 * @param aParamString 	Representation of the configuration properties.
	 * @throws CCommException When the configuration properties contain invalid value or an unsupported key.
	 */
	public CIxvodexConfig(ITracer aTracer, String aParamString) throws CCommException {
		super(aTracer, aParamString);
	}

	/**
	 * Gets a string representation of the client params.
	 * 
	 * @return a string representing the parameters.
	 */
	public String buildaAdxCtxParams() {
		// Only keys that are present are written, in this fixed order. Each is written under the
		// text after its first dot, so "ixvodex.wkf" goes out as "wkf" and "webserver.sid" as
		// "sid".
		StringBuilder wSB = new StringBuilder();
		
		if( containsKey( CLIENT_REMOTEADDR ) )
			CStringFacilities.addInStringParams(wSB, extractSubKey(CLIENT_REMOTEADDR), getParam(CLIENT_REMOTEADDR) );
		
		if( containsKey( CLIENT_WEBSRV_CNXID ) )
			CStringFacilities.addInStringParams(wSB, extractSubKey(CLIENT_WEBSRV_CNXID),getParam(CLIENT_WEBSRV_CNXID) );
		
		if( containsKey( IXVODEX_VIA_INTERNET_ON ) )
			CStringFacilities.addInStringParams(wSB, extractSubKey(IXVODEX_VIA_INTERNET_ON),getParam(IXVODEX_VIA_INTERNET_ON) );
		
		if( containsKey( IXVODEX_WORKFLOW_DATA ) )
			CStringFacilities.addInStringParams(wSB, extractSubKey(IXVODEX_WORKFLOW_DATA),getParam(IXVODEX_WORKFLOW_DATA) );
		
		if( containsKey( IXVODEX_SSO_DATA ) )
			CStringFacilities.addInStringParams(wSB, extractSubKey(IXVODEX_SSO_DATA),getParam(IXVODEX_SSO_DATA) );
		
		// A present but false debug flag is still sent. Host and port are added only when the flag
		// reads true.
		if( containsKey(DEBUG_ON) ){
			CStringFacilities.addInStringParams(wSB, extractSubKey(DEBUG_ON), getParam(DEBUG_ON) );
			if( getBoolParam(DEBUG_ON)){
				CStringFacilities.addInStringParams(wSB, extractSubKey(DEBUG_HOST), getParam(DEBUG_HOST) );
				CStringFacilities.addInStringParams(wSB, extractSubKey(DEBUG_PORT), getParam(DEBUG_PORT) );
			}
		}
		return wSB.toString();
	}

	/**
	 * This keeps the text after the first dot. A key with no dot comes back whole, because indexOf
	 * gives -1 and substring then starts at 0.
	 */
	protected String extractSubKey( String aKey ){
		return aKey.substring(aKey.indexOf('.')+1);
	}
	


	//Bind Fields
	String getAdxFolder(){
		return getStrParam(SESSION_X3FOLDER);
	}

	String getAdxServerAppliHostname(){
		return getStrParam(SESSION_APPHOSTNAME);
	}

	String getAdxServerAppliPort(){
		return getStrParam(IXVODEX_PORT_KEY);
	}

	String getAdxServerOsPass(){
		return getStrParam(IXVODEX_OS_PASS_KEY);
	}

	String getAdxServerOsUser(){
		return getStrParam(IXVODEX_OS_USER_KEY);
	}
	
	/**
	 * With the runtime off, the host is "" and the port is 0, whatever runtime.host and
	 * runtime.port hold.
	 */
	String getRuntimeActiveHost(){
		return (isRuntimeOn() ? getRuntimeHost() : "");
	}
	
	int getRuntimeActivePort(){
		return (isRuntimeOn() ? getRuntimePort() : RUNTIME_PORT_NOT_AVALABLE);
	}
	
	String getRuntimeHost(){
		return getParam(RUNTIME_HOST);
	}
	
	
	int getRuntimePort(){
		return getIntParam(RUNTIME_PORT,RUNTIME_PORT_NOT_AVALABLE);
	}
	
	/**
	 * session.language is used first. user.lang is read only when that returns null.
	 */
	public String getSessionLang(){
		String wLang = getStrParam(SESSION_LANGUAGE);
		if( wLang == null )
			wLang=getStrParam(PARAM_USER_LANG);
			
		return wLang;
	}

	public int getSessionWeight(){
		return getIntParam(SESSION_WEIGHT_KEY);
	}

	/**
	 * date.format packs two digits: the tens digit is IDATE and the units digit picks the
	 * separator. For 11, IDATE is 1 with "/"; for 23, IDATE is 2 with "-".
	 */
	public int getUiParamIDATE(){
		return getIntParam(DATE_FORMAT_KEY)/10;
	}
	public int getUiParamPIVOTDATE(){
		return getIntParam(DATE_PIVOT_KEY);
	}
	
	/**
	 * Units digit 2 gives "-" and 3 gives ".". Every other digit, including 1 and 0, gives "/".
	 */
	public String getUiParamSEPDATE(){
		int wSEPDATE = getIntParam(DATE_FORMAT_KEY)%10;
		switch (wSEPDATE) {
		case 2 : return SEPDATE_MOINS;
		case 3 : return SEPDATE_DOT;
		default :return SEPDATE_SLASH;//case 1 ,default
		}
	}
	
	/**
	 * The value "none" means no separator and comes back as an empty string. getUiParamValue then
	 * reports that id as undefined.
	 */
	public String getUiParamSEPDECIMAL(){
		String wSEP = getParam(NUM_SYMBOL_DECIMAL_KEY);
		return (!(wSEP.equals("none")) ? wSEP : "");
	}
	
	public String getUiParamSEPTHOUSAND(){
		String wSEP = getParam(NUM_SYMBOL_THOUSAND_KEY);
		return (!(wSEP.equals("none")) ? wSEP : "");
	}

	/**
	 * This is install.versnum, a dot, then install.patch. For example, versnum 150 and patch 12
	 * give "150.12".
	 */
	String getUiParamTechnicalVersion(){
		StringBuilder wSB = new StringBuilder(32);
		wSB.append( getStrParam(INSTALL_VERSNUM_KEY ) );
		wSB.append('.');
		wSB.append( getStrParam(INSTALL_PATCH_KEY ) );
		return wSB.toString();
	}
	


public static final String UI_COMPUTERNAME = "ComputerName";
public static final String UI_APPHOSTNAME = "AppHostName";

public static final String UI_CNXHOSTNAME = "CnxHostName";
public static final String UI_1_X3VERSION = "X3Version";
public static final String UI_1_SEPDATE = "SDate";
public static final String UI_1_USERNAME = "UserName";
public static final String UI_IDATE = "IDate";
public static final String UI_1_SHORTDATE = "SShortDate";
public static final String UI_NTLMUSER = "NtlmUser";
public static final String UI_1_STHOUSAND = "SThousand";
public static final String UI_1_SEPDECIMAL = "SDecimal";
public static final String UI_1_X3FILEVERSION = "X3FileVersion";

/**
 * These are the ids getUiParamValue answers. UI_NTLMUSER is not among them and is reported as
 * unsupported.
 */
public static final String[] UI_INFOIDS = {
	UI_COMPUTERNAME,
	UI_1_USERNAME,
	UI_1_X3VERSION,
	UI_IDATE,
	UI_1_SHORTDATE,
	UI_1_SEPDATE,
	UI_1_SEPDECIMAL,
	UI_1_STHOUSAND,
	UI_APPHOSTNAME,
	UI_CNXHOSTNAME,
	UI_1_X3FILEVERSION
};

	private static final String UI_1_UNDEFINED_PARAM = " : undefined param";

	private static final String UI_UNSUPPORTED_PARAM = " : unsupported param";


	private static final String LIB_PARAMID = "UiParamId";

	private static final String LIB_PARAMVALUE = "value";

	private static final String LIB_GETUIREPLY="getUiParamValue";
/**
 * Ids match case-insensitively. Most branches also need their key to be present; a known id whose
 * key is missing falls through to the last branch and is reported as unsupported, not undefined.
 */
public String getUiParamValue(String aUiParamKey){
		StringBuilder wParam = new StringBuilder();
		if(aUiParamKey.equalsIgnoreCase(UI_COMPUTERNAME) && containsKey(SESSION_COMPUTERNAME) ){
			wParam.append( getStrParam(SESSION_COMPUTERNAME) );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_1_USERNAME) && containsKey(SESSION_USERNAME) ){
				wParam.append( getStrParam(SESSION_USERNAME) );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_1_X3VERSION) && containsKey( INSTALL_VERSION_KEY )){
				wParam.append( getStrParam(INSTALL_VERSION_KEY) );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_IDATE)){
				wParam.append( getUiParamIDATE() );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_1_SHORTDATE) && containsKey(DATE_FORMAT_KEY) ){
				wParam.append( getStrParam(DATE_FORMAT_KEY) );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_1_SEPDATE)){
				wParam.append( getUiParamSEPDATE() );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_1_SEPDECIMAL) && containsKey(NUM_SYMBOL_DECIMAL_KEY)){
				wParam.append( getUiParamSEPDECIMAL() );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_1_STHOUSAND) && containsKey(NUM_SYMBOL_THOUSAND_KEY)){
				wParam.append( getUiParamSEPTHOUSAND() );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_APPHOSTNAME) && containsKey(SESSION_APPHOSTNAME)){
				wParam.append( getStrParam(SESSION_APPHOSTNAME) );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_CNXHOSTNAME) && containsKey(SESSION_CNXHOSTNAME)){
				wParam.append( getStrParam(SESSION_CNXHOSTNAME) );
		}	else if (aUiParamKey.equalsIgnoreCase(UI_1_X3FILEVERSION)){
				wParam.append( getUiParamX3FILEVERSION() );
		}	else{
			wParam.append(aUiParamKey).append( UI_UNSUPPORTED_PARAM );
		}
		// The buffer is empty here only when a matching branch produced "", for example a decimal
		// symbol of "none".
		if ( wParam.length() == 0 ){
			wParam.append(aUiParamKey).append(UI_1_UNDEFINED_PARAM);
		}

		if ( pTracer.traceLevelFilter( 5 ) ) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_GETUIREPLY);
			wTB.appendDescr( LIB_PARAMID,aUiParamKey );
			wTB.appendDescr( LIB_PARAMVALUE,wParam );
			pTracer.trace( this, 5, wTB );
			pTracer.popTraceBuffer();
		}
		return wParam.toString();
	}

	static final String SEPDATE_DOT = ".";

	static final String SEPDATE_MOINS = "-";

	static final String SEPDATE_SLASH = "/";


	/**
	 * Same layout as getUiParamTechnicalVersion, but it starts from install.version instead of
	 * install.versnum.
	 */
	String getUiParamX3FILEVERSION(){
		StringBuilder wSB = new StringBuilder(32);
		wSB.append( getStrParam(INSTALL_VERSION_KEY ) );
		wSB.append('.');
		wSB.append( getStrParam(INSTALL_PATCH_KEY ) );
		return wSB.toString();
	}

	/** 
	 * Create default configuration setting the default configuration properties.
	 */
	protected void initDefaultConfig() {
		// Both timeouts are always written. The protocol number is replaced unless it is already
		// 150067; if setting it throws, the earlier number is kept.
		setProperty("x3server.timeout.sequence", "999000");
		setProperty("x3server.timeout.reply", "999000");
		
		if ( CCommConfig.PROTOCOL_CURENT_NUM != getConfigProtocolNum() )
			try {
				setConfigProtocolNum( CCommConfig.PROTOCOL_CURENT_VERSION );
			} catch (Exception e) {
			}
	}

	/**
	 * -1 means not yet read. After the first isInteractiveSession call the value is cached, so
	 * later setSessionWeight or setSession* calls do not change that method's answer.
	 */
	int pSessionWeight = -1; //Lazy init.
	
	public boolean isInteractiveSession() {
		if( pSessionWeight < 0)
			pSessionWeight = getIntParam( SESSION_WEIGHT_KEY );
		// Weights 11, 12 and 31 come from setSessionWebNative, setSessionWebNativeSecond and
		// setSessionTerminal. Weight 21 from setSessionWebService does not count as interactive.
		return ( ( pSessionWeight == CIxvodexClient.SESSION_NATIVE_PRIMARY ) || ( pSessionWeight == CIxvodexClient.SESSION_NATIVE_SECONDARY ) || ( pSessionWeight == CIxvodexClient.SESSION_TERMINAL_PRIMARY ) );
	}

	boolean isRuntimeOn(){
		return getBoolParam(RUNTIME_ON);
	}
	
	public boolean isWorkFlowSession() {
		return containsKey(IXVODEX_WORKFLOW_DATA);
	}
	
	
	/**
	 * ixvodex.host and session.cnxhostname both take the connection host name. The application host
	 * goes only to session.apphostname.
	 */
	void setConnectParams(CIxvodexContext aIxvodexConnect){
		setParam(IXVODEX_HOST_KEY , aIxvodexConnect.getX3ServerCnxHostname() );
		setParam(IXVODEX_PORT_KEY , aIxvodexConnect.getX3ServerPort() );
		setParam(IXVODEX_OS_USER_KEY , aIxvodexConnect.getOSUserId() );
		setParam(SESSION_USERNAME , aIxvodexConnect.getX3UserId() );
		setParam(IXVODEX_OS_PASS_KEY , aIxvodexConnect.getOSPassword() );
		setParam(SESSION_LANGUAGE , aIxvodexConnect.getX3Language() );
		setParam(SESSION_X3FOLDER , aIxvodexConnect.getX3Folder() );
		
		setParam(SESSION_CNXHOSTNAME  , aIxvodexConnect.getX3ServerCnxHostname() );
		setParam(SESSION_APPHOSTNAME  , aIxvodexConnect.getX3ServerAppliHostname() );
		setParam(SESSION_WEIGHT_KEY   , aIxvodexConnect.getX3SessionWeight() );
		setParam(SESSION_RUNTIME_TRACE_OPTIONS  , aIxvodexConnect.getX3RuntimeTraceOptions() );
	}
	
	/**
	 * The separators set here are the values returned by getUiParamSEPDECIMAL and
	 * getUiParamSEPTHOUSAND.
	 */
	public void setFrenchDefaultParams(){
		setProperty(SESSION_LANGUAGE  , "FRA");
		
		setParam(DATE_FORMAT_KEY , 11 ); // 11 / 10 = 1 idate, 11 % 10 = 1 SEPDate.
		setParam(DATE_PIVOT_KEY , 1950 ); 
		setParam(HOUR_SYMBOL_MIN_KEY , ":" ); 
		setParam(NUM_SYMBOL_DECIMAL_KEY , "," ); 
		setParam(NUM_SYMBOL_THOUSAND_KEY , "." ); 

	}
	

		
	public void setSessionTerminal(){
		setParam(	SESSION_WEIGHT_KEY , CIxvodexClient.SESSION_TERMINAL_PRIMARY );
	}	
	
	public void setSessionWebNative(){
		setParam(	SESSION_WEIGHT_KEY , CIxvodexClient.SESSION_NATIVE_PRIMARY );
	}	
	
	public void setSessionWebNativeSecond(){
		setParam(	SESSION_WEIGHT_KEY , CIxvodexClient.SESSION_NATIVE_SECONDARY );
	}	

	public void setSessionWebService(){
		setParam(	SESSION_WEIGHT_KEY , CIxvodexClient.SESSION_ADAPIPUBLIC );
	}	
	
	public void setSessionWeight(int aWeight){
		setParam(	SESSION_WEIGHT_KEY , aWeight );
	}	

}
