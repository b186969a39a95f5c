/*
 * Holds two string constants for each web app: its project name and its Java package. Every
 * package is built by appending a suffix to one common prefix, so code can map a web app to the
 * package its classes live in.
 */
package com.ixvodex.x3web.bus;

/**
 * The project name and the java package of each web app (see EWebAppId).
 */
public class CWebAppId {

	/**
	 * This is the start shared by every *_PCK constant, so CACHE_PCK becomes
	 * "com.ixvodex.x3web.wacacheserver". The constants are compile-time constants, so classes
	 * compiled against an older value keep that value until they are recompiled.
	 */
	private static final String PCK_PREFIX = "com.ixvodex.x3web.";

	public static final String CACHE_PRJ = "X3WebCacheServer";
	public static final String CACHE_PCK = PCK_PREFIX + "wacacheserver";
	public static final String CONN_PRJ = "X3WebConnServer";
	public static final String CONN_PCK = PCK_PREFIX + "waconnserver";
	public static final String MISC_PRJ = "X3WebMiscServer";
	public static final String MISC_PCK = PCK_PREFIX + "wamiscserver";
	public static final String PRINT_PRJ = "X3WebPrintServer";
	public static final String PRINT_PCK = PCK_PREFIX + "waprintserver";
	public static final String ROOT_PRJ = "X3WebRootServer";
	public static final String ROOT_PCK = PCK_PREFIX + "warootserver";
	public static final String TERM_PRJ = "X3WebTermServer";
	public static final String TERM_PCK = PCK_PREFIX + "watermserver";
	public static final String WEB_PRJ = "X3WebWebServer";
	public static final String WEB_PCK = PCK_PREFIX + "wawebserver";
	public static final String WIKI_PRJ = "X3WebWikiServer";
	public static final String WIKI_PCK = PCK_PREFIX + "wawikiserver";
	public static final String WORKFLOW_PRJ = "X3WebWorkflow";
	public static final String WORKFLOW_PCK = PCK_PREFIX + "waworkflow";
	public static final String WSTST_PRJ = "X3WebWsTstServer";
	public static final String WSTST_PCK = PCK_PREFIX + "wawststserver";
	public static final String WSVC_PRJ = "X3WebWsvcServer";
	public static final String WSVC_PCK = PCK_PREFIX + "wawsvcserver";
	public static final String X3DBG_PRJ = "X3WebX3Debugger";
	public static final String X3DBG_PCK = PCK_PREFIX + "wax3debugger";
	public static final String X3TRC_PRJ = "X3WebX3TraceServer";
	public static final String XTEND_PRJ = "X3WebXtendServer";
	public static final String XTEND_PCK = PCK_PREFIX + "waxtendserver";
}
