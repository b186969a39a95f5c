/*
 * Parses and exposes the command-line options of the administration server program. The
 * constructor gives the base class three key lists: info keys, optional keys, and the keys t, p
 * and d that must be present. The three error hooks report argument errors through CAdminError,
 * together with the joined argument text. The accessors turn raw properties into typed values and
 * files. The parameter file named by p sets the default directory for both the .end file and the
 * reply file, unless dir_end or dir_reply overrides it.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.adminsrv.resources.CAdminResources;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXMainArgs;

/**
 * Gestion des arguments passes au programme server d'administration
 */
public class CAdminServerArgs extends CXMainArgs {
	private static final long serialVersionUID = -4771966841942192885L;

	static final String ARGS_X3WEBTOOLS="t";
	static final String ARGS_PARAMS="p";
	static final String ARGS_X3WEBDATA="d";
	static final String ARGS_NBLOGS="n";
	static final String ARGS_REPLY="r";
	static final String ARGS_END="end";
	static final String ARGS_DIR_LOG="dir_log";
	static final String ARGS_DIR_REPLY="dir_reply";
	static final String ARGS_DIR_END="dir_end";
	static final String ARGS_LOGSUFFIX="log_suffix";
	
    static final String ARGS_TRACEON    ="traceon";	
    static final String ARGS_TRACEHOST  ="tracehost";
    static final String ARGS_TRACEPORT  ="traceport";
    static final String ARGS_TRACELEVEL ="tracelevel";
    
    /**
     * True only when traceon is present and equals on, ignoring case: traceon=ON enables tracing,
     * while traceon=yes or a missing key does not.
     */
    public boolean isTraceOn()       {String wProp=getProperty(ARGS_TRACEON)   ; return((wProp!=null)? "on".equalsIgnoreCase(wProp) : false);}
    /**
     * Unlike isTraceOn, the host, port and level getters throw when their key is absent. Port and
     * level also throw NumberFormatException on non-numeric text. main reaches them only after
     * isTraceOn returns true.
     */
    public String  getTraceHost()	 throws Exception {String wProp=getProperty(ARGS_TRACEHOST) ; if (wProp==null) throw new Exception("The arg ["+ARGS_TRACEHOST+"] is undefined"); return(wProp);}
	public int     getTracePort()	 throws Exception {String wProp=getProperty(ARGS_TRACEPORT) ; if (wProp==null) throw new Exception("The arg ["+ARGS_TRACEPORT+"] is undefined"); return(Integer.parseInt(wProp));}
	public int     getTraceLevel()   throws Exception {String wProp=getProperty(ARGS_TRACELEVEL); if (wProp==null) throw new Exception("The arg ["+ARGS_TRACELEVEL+"] is undefined"); return(Integer.parseInt(wProp));}
	static final String ARGS_NOEXIT="noexit";
	
	public CAdminServerArgs(String aInputArgs[]) throws Exception {
		super(aInputArgs, sInfoArgs, sNotRequiredArgs, sRequiredArgs);
	}
	
	@Override
	protected void requiredArgException() throws Exception {
		CAdminError.errPost("args.required",toString());
	}
	
	@Override
	protected void unknowArgException(String aKey) throws Exception {
		CAdminError.errPost("args.unknow",toString(),aKey);
	}

	@Override
	protected void noArgException(String aValue) throws Exception {
		CAdminError.errPost("args.noarg",toString(),aValue);
	}	

	public String getX3WebTools()throws Exception {
		return getProperty(ARGS_X3WEBTOOLS);
	}
	public String getX3WebData()throws Exception {
		return(getProperty(ARGS_X3WEBDATA));
	}
	public CXFileText getFileParam() throws Exception {
		return(getFileParam(true));
	}
	/**
	 * The flag is forwarded to CAdminLib.getFile: the no-argument overload passes true, and the
	 * parent, end and reply helpers pass false.
	 */
	public CXFileText getFileParam(boolean aFail) throws Exception {
		return(CAdminLib.getFile(getProperty(ARGS_PARAMS),aFail));
	}
	public CXFileDir getFileParamParent() throws Exception {
		return(getFileParam(false).getParentDirectory());
	}
	public Integer getNbMaxLogs() throws Exception {
		return(getArgInt(ARGS_NBLOGS));
	}
	/**
	 * Falls back to DEF_NBMAXLOGS when n is absent, so no n gives 100 and n=5 gives 5. The Integer
	 * is read twice and unboxed.
	 */
	public int getNbMaxLogsIntValue() throws Exception {
		return((getNbMaxLogs()==null)?DEF_NBMAXLOGS:getNbMaxLogs());
	}
	public String getParamDirLog()  throws Exception {
		return(getProperty(ARGS_DIR_LOG));
	}
	/**
	 * dir_reply counts only when its value is non-empty, whereas hasParamDirEnd accepts the key
	 * whatever its value.
	 */
	public boolean hasParamDirReply() throws Exception {
		String wParam=getParamDirReply();
		return((wParam!=null) && (wParam.length()>0));
	}
	public String getParamDirReply() throws Exception {
		return(getProperty(ARGS_DIR_REPLY));
	}
	public String getParamDirEnd() throws Exception {
		return(getProperty(ARGS_DIR_END));
	}
	public CXFileDir getFileDirEnd() throws Exception {
		return(new CXFileDir(getParamDirEnd()));
	}
	public boolean hasParamDirEnd() throws Exception {
		return(this.containsKey(ARGS_DIR_END));
	}
	boolean hasParamNoExit() {
		return(this.containsKey(ARGS_NOEXIT));
	}
	public CXFileDir getXFileDirLog() throws Exception {
		CXFileDir wReturn=null;
		String wPath=getParamDirLog();
		if (wPath!=null) wReturn=new CXFileDir(wPath);
		return(wReturn);
	}
	public CXFileDir getXFileDirReply() throws Exception {
		CXFileDir wReturn=null;
		String wPath=getParamDirReply();
		if (wPath!=null) wReturn=new CXFileDir(wPath);
		return(wReturn);
	}
	/**
	 * isModeEnd and isModeXml test the same key in opposite ways, so exactly one of them holds.
	 */
	public boolean isModeEnd() {
		return(getProperty(ARGS_END)!=null);
	}
	public boolean isModeXml() {
		return(getProperty(ARGS_END)==null);
	}
	
	/**
	 * Builds the parameter file's name without extension plus .end, so conf becomes conf.end. The
	 * file goes in dir_end when that key is present, otherwise in the parameter file's directory.
	 */
	public CXFile getFileEnd() throws Exception {
		CXFile      wParam   =getFileParam(false);
		CXFileDir   wFileDir =(hasParamDirEnd())?getFileDirEnd():getFileParamParent();
		return(new CXFile(wFileDir, wParam.getNameWithoutExtension()+".end"));
	}
	/**
	 * Returns null unless the parameter file exists and r is non-empty. The r value is then the
	 * file name, placed in dir_reply when it is non-empty, otherwise beside the parameter file.
	 */
	public CXFileUtf8 getFileReply() throws Exception {
		CXFileUtf8  wReply   =null;
		CXFileText  wParam   =getFileParam(false);
		String      wArg     =getProperty(ARGS_REPLY);
		if ((wParam!=null)  && (wArg!=null) && (wArg.length()!=0)) {
			CXFileDir   wDirReply =(hasParamDirReply())?getXFileDirReply():wParam.getParentDirectory();
			wReply=new CXFileUtf8(wDirReply, getProperty(ARGS_REPLY));
		}
		return(wReply);
	}

	static final String[] sInfoArgs=
	{
		"v",
		"h",
		"u"
	};

	static final String[] sNotRequiredArgs=
	{
		"l",
		"debug",
		"dvlp",
		ARGS_NBLOGS,
		ARGS_REPLY,
		ARGS_END,
		ARGS_DIR_LOG,
		ARGS_DIR_REPLY,
		ARGS_DIR_END,
		ARGS_LOGSUFFIX,
        ARGS_TRACEON,	
        ARGS_TRACEHOST,
        ARGS_TRACEPORT,
        ARGS_TRACELEVEL,
        ARGS_NOEXIT,
	};

	static final String[] sRequiredArgs=
	{
		ARGS_X3WEBTOOLS,
		ARGS_PARAMS,
		ARGS_X3WEBDATA
	};

	private static final int DEF_NBMAXLOGS = 100;

	/**
	 * getHelp, getVers and getUsage each build a new CAdminResources for the given language code
	 * and return its matching command text.
	 */
	@Override
	protected String getHelp(String pCodeLang) {
		CAdminResources wRsrc=new CAdminResources(pCodeLang);
		return(wRsrc.getCommandHelp());
	}
	@Override
	protected String getVers(String pCodeLang) {
		CAdminResources wRsrc=new CAdminResources(pCodeLang);
		return(wRsrc.getCommandVers());
	}
	@Override
	protected String getUsage(String pCodeLang) {
		CAdminResources wRsrc=new CAdminResources(pCodeLang);
		return(wRsrc.getCommandUsage());
	}

}
