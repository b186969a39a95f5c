/*
 * Parses and serves the command-line options of the prepare patch run. loadArgs hands the option
 * keys, split into info, optional and required sets, to the inherited parser, and the getters then
 * read the stored values and turn them into files, numbers or flags. Reply and end files go in
 * their own directory options when given, else beside the params file. The end option switches
 * between end mode and XML mode, which are always opposites.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.adminsrv.resources.CAdminResources;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXMainArgs;

import java.util.ArrayList;

public class CPreparePatchArgs extends CXMainArgs{
	private static final long serialVersionUID = -4771966841942192885L;

	// /////////////////////////////////////////////////////////////////////
	// Constant fields
	// /////////////////////////////////////////////////////////////////////
	final static String TIRET = "-";
	/**
	 * Option keys are stored without the dash; addTraceParamsToArgs writes the dash as its own
	 * token before each key.
	 */
	final static String ARGS_X3WEBTOOLS = "t";
	final static String ARGS_X3WEBDATA = "d";
	final static String ARGS_PREPEPATCHDIR = "dir_preparepatch";
	final static String ARGS_PATCHEDVERSION = "patched_version";

	final static String ARGS_PARAMS = "p";
	final static String ARGS_REPLY = "r";
	final static String ARGS_END = "end";
	final static String ARGS_DIR_LOG = "dir_log";
	final static String ARGS_DIR_REPLY = "dir_reply";
	final static String ARGS_DIR_END = "dir_end";
	final static String ARGS_NBLOGS = "n";
	final static String ARGS_LOGSUFFIX = "log_suffix";

	final static String ARGS_TRACEON = "traceon";
	final static String ARGS_TRACEHOST = "tracehost";
	final static String ARGS_TRACEPORT = "traceport";
	final static String ARGS_TRACELEVEL = "tracelevel";

	/**
	 * Log count used when the n option is absent.
	 */
	final static private int DEF_NBMAXLOGS = 100;

	// /////////////////////////////////////////////////////////////////////
	// Constant static fields
	// /////////////////////////////////////////////////////////////////////
	@SuppressWarnings("nls")
	final static String sInfoArgs[] = { "v", "h", "u" };

	/**
	 * Options that may be left out; debug, dvlp and l are listed here but read by no getter in
	 * this class.
	 */
	@SuppressWarnings("nls")
	final static String sNotRequiredArgs[] = { "l", "debug", "dvlp", ARGS_NBLOGS, ARGS_REPLY, ARGS_END, ARGS_DIR_LOG,
			ARGS_DIR_REPLY, ARGS_DIR_END, ARGS_LOGSUFFIX,
			ARGS_TRACEON, ARGS_TRACEHOST, ARGS_TRACEPORT, ARGS_TRACELEVEL};

	@SuppressWarnings("nls")
	final static String sRequiredArgs[] = { ARGS_X3WEBTOOLS, ARGS_PARAMS, ARGS_X3WEBDATA, ARGS_PREPEPATCHDIR, ARGS_PATCHEDVERSION };

	/**
	 * Appends four triples such as -, traceport, 9000 to the given list. Each trace getter throws
	 * when its option is missing, and port and level are parsed as integers. So a missing or
	 * non-numeric value fails before the list is complete, leaving the earlier triples already
	 * added.
	 */
	void addTraceParamsToArgs(ArrayList<String> aArgs) throws Exception{
		aArgs.add(TIRET); aArgs.add(ARGS_TRACEON); aArgs.add("on");	
		aArgs.add(TIRET); aArgs.add(ARGS_TRACEHOST); aArgs.add(getTraceHost());
		aArgs.add(TIRET); aArgs.add(ARGS_TRACEPORT); aArgs.add(String.valueOf(getTracePort()));
		aArgs.add(TIRET); aArgs.add(ARGS_TRACELEVEL); aArgs.add(String.valueOf(getTraceLevel()));
	}

	public CXFileDir getFileDirEnd() throws Exception{
		return new CXFileDir(getParamDirEnd());
	}
	/**
	 * The end file keeps the params file's base name with .end, e.g. params job.xml gives job.end.
	 * It goes in dir_end when that key is present, even with an empty value, otherwise in the
	 * params file's directory.
	 */
	public CXFile getFileEnd() throws Exception{
		CXFile wParam = getFileParam(false);
		CXFileDir wFileDir = hasParamDirEnd()? getFileDirEnd() : getFileParamParent();
		return new CXFile(wFileDir, wParam.getNameWithoutExtension() + ".end");
	}
	public CXFileText getFileParam() throws Exception{
		return getFileParam(true);
	}
	public CXFileText getFileParam(boolean aFail) throws Exception{
		return CAdminLib.getFile(getProperty(ARGS_PARAMS),aFail);
	}
	public CXFileDir getFileParamParent() throws Exception{
		return getFileParam(false).getParentDirectory();
	}
	/**
	 * Returns null when there is no params file or the r option is missing or empty. Otherwise the
	 * file named by r goes in dir_reply if that is non-empty, else beside the params file.
	 */
	public CXFileUtf8 getFileReply() throws Exception{
		CXFileUtf8 wReply = null;
		CXFileText wParam = getFileParam(false);
		String wArg = getProperty(ARGS_REPLY);
		if (wParam == null || wArg == null || wArg.length()==0)	return wReply;
		
		CXFileDir wDirReply = hasParamDirReply()? getXFileDirReply() : wParam.getParentDirectory();
		wReply = new CXFileUtf8(wDirReply, getProperty(ARGS_REPLY));
		return wReply;
	}
	// /////////////////////////////////////////////////////////////////////
	// Gets and sets
	// /////////////////////////////////////////////////////////////////////
	
	@Override
	protected String getHelp(String aCodeLang) {
		CAdminResources wRsrc = new CAdminResources(aCodeLang);
		return wRsrc.getCommandHelp();
	}

	public Integer getNbMaxLogs() throws Exception {
		return getArgInt(ARGS_NBLOGS);
	}
	public int getNbMaxLogsIntValue() throws Exception {
		// Falls back to DEF_NBMAXLOGS (100) when getNbMaxLogs returns null.
		return (getNbMaxLogs()== null)? DEF_NBMAXLOGS: getNbMaxLogs();
	}

	public String getParamDirEnd() throws Exception {
		return getProperty(ARGS_DIR_END);
	}
	public String getParamDirLog() throws Exception {
		return getProperty(ARGS_DIR_LOG);
	}
	public String getParamDirReply() throws Exception {
		return getProperty(ARGS_DIR_REPLY);
	}
	
	/**
	 * Maps the patched_version text to 140, 150 or 160 by prefix after dropping one leading
	 * capital V: V15R2 becomes 15R2 and gives 150, and 1400 gives 140. Any other text posts an
	 * error, and 0 is returned if errPost comes back.
	 */
	public int getPatchedVersion() throws Exception {
		String wPatchedVersion = getProperty(ARGS_PATCHEDVERSION);
		
		// Manage Patched life versions
		if (wPatchedVersion.startsWith("V")) wPatchedVersion = wPatchedVersion.substring(1);
		
		if (wPatchedVersion.startsWith("14")) return 140;
		if (wPatchedVersion.startsWith("15")) return 150;
		if (wPatchedVersion.startsWith("16")) return 160;
		
		CAdminError.errPost("args.patchedvers.value", wPatchedVersion);
		
		return 0;
	}
	public String getPreparePatchDir() throws Exception {
		return getProperty(ARGS_PREPEPATCHDIR);
	}

	public String getTraceHost() throws Exception {
		String wProp = getProperty(ARGS_TRACEHOST);
		// Each trace getter throws when its option is absent; port and level also throw
		// NumberFormatException on non-numeric text.
		if (wProp == null) throw new Exception( String.format("The arg [%s] is undefined",ARGS_TRACEHOST));
		return wProp;
	}
	public int getTraceLevel() throws Exception {
		String wProp = getProperty(ARGS_TRACELEVEL);
		if (wProp == null) throw new Exception( String.format("The arg [%s] is undefined",ARGS_TRACELEVEL));
		return Integer.parseInt(wProp);
	}
	public int getTracePort() throws Exception {
		String wProp = getProperty(ARGS_TRACEPORT);
		if (wProp == null) throw new Exception( String.format("The arg [%s] is undefined",ARGS_TRACEPORT));
		return Integer.parseInt(wProp);
	}
	
	@Override
	protected String getUsage(String aCodeLang) {
		CAdminResources wRsrc = new CAdminResources(aCodeLang);
		return wRsrc.getCommandUsage();
	} 
	@Override
	protected String getVers(String aCodeLang) {
		CAdminResources wRsrc = new CAdminResources(aCodeLang);
		return wRsrc.getCommandVers();

	}
	public String getX3WebData() throws Exception {
		return getProperty(ARGS_X3WEBDATA);
	}
	public String getX3WebTools() throws Exception {
		return getProperty(ARGS_X3WEBTOOLS);
	}
	public CXFileDir getXFileDirLog() throws Exception {
		String wPath = getParamDirLog();
		return wPath != null? new CXFileDir(wPath) : null;
	}
	
	public CXFileDir getXFileDirReply() throws Exception {
		String wPath = getParamDirReply();
		return wPath != null? new CXFileDir(wPath) : null;
	}
	public boolean hasParamDirEnd() throws Exception {
		return containsKey(ARGS_DIR_END);
	}
	/**
	 * Unlike hasParamDirEnd, which only tests that the key exists, this needs a non-empty value.
	 */
	public boolean hasParamDirReply() throws Exception {
		String wParam = getParamDirReply();
		return (wParam != null && wParam.length()>0)? true: false ;
	}
	public boolean isModeEnd(){
		return getProperty(ARGS_END) != null ;
	}
	public boolean isModeXml(){
		return getProperty(ARGS_END) == null ;
	}
	
	public boolean isTraceOn() {
		String wProp = getProperty(ARGS_TRACEON);
		// Only the text on, in any case, turns tracing on; an absent or other value leaves it off.
		return (wProp != null && "on".equalsIgnoreCase(wProp));
	}

	// /////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////
	
	public void loadArgs(String[] aInputArgs) throws Exception {
		loadArgs(aInputArgs,sInfoArgs,sNotRequiredArgs,sRequiredArgs);
	}

	// /////////////////////////////////////////////////////////////////////
	// Protected / Private methods
	// /////////////////////////////////////////////////////////////////////
	@Override
	protected void noArgException(String aValue) throws Exception {
		// Argument errors are reported through errPost with the whole argument set's text and the
		// offending value or key.
		CAdminError.errPost("args.noarg", toString(), aValue); 
	}

	@Override
	protected void requiredArgException() throws Exception {
		CAdminError.errPost("args.required", toString());
	}

	@Override
	protected void unknowArgException(String aKey) throws Exception {
		CAdminError.errPost("args.unknow", toString(), aKey);
	}
}
