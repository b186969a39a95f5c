package com.ixvodex.adminsrv.awis.cfg.iis;

public class CAdminIIsServer {

	/**
	 * Marks servers created by this code. isAnIxvodexServer tests server comments against this
	 * prefix.
	 */
	static final String SERVER_COMMENT_PREFIX = "Ixvodex_awss_";

	/**
	 * Add one param in the string of params (internal use)
	 * @param aScriptParams - the string of params 
	 * @param aParam - the consistent param
	 * @return aScriptParams  
	 */
	private static StringBuffer addOneParamInSB(StringBuffer aScriptParams
			, String aParam) {
		aScriptParams.append(' ').append('"').append(aParam).append('"');
		return aScriptParams;
	}
	
	private static String buildComment( String aPort) {
		return SERVER_COMMENT_PREFIX + aPort;
	}
	
	public static boolean isAnIxvodexServer(String aComment) {
		// aComment must not be null.
		return aComment.startsWith(SERVER_COMMENT_PREFIX);
	}
	
	private String pComment;
	private String pPath;
	private String pPort;
	
	public CAdminIIsServer(String aPort, String aPath) {		
		// The default comment is the prefix plus the port: port "8080" gives "Ixvodex_awss_8080".
		this(aPort, aPath, buildComment(aPort));
	}
	
	public CAdminIIsServer(String aPort, String aPath, String aComment) {		
		pPort = aPort;
		pPath = aPath;
		pComment = aComment;
	}
	
	public StringBuffer addParamsInSB(StringBuffer aScriptParams) {
		// Appended after host, action and name. The port, path and comment order must match the
		// server script.
		addOneParamInSB(aScriptParams, getPort());
		addOneParamInSB(aScriptParams, getPath());
		addOneParamInSB(aScriptParams, getComment());
		return aScriptParams;
	}

	public String getComment() {
		return pComment;
	}

	public String getPath() {
		return pPath;
	}
	
	public String getPort() {
		return pPort;
	}
	
	public void setComment(String aComment) {
		pComment = aComment;
	}
	
	public void setPath(String aPath) {
		pPath = aPath;
	}
	
	public void setPort(String aPort) {
		pPort = aPort;
	}
}
