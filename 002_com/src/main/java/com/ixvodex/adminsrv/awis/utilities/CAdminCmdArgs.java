/*
 * Parses command-line arguments for the admin command tool through CXMainArgs. It declares "c" as
 * the only mandatory key, along with a fixed set of optional keys and three info keys. The
 * parent's error hooks are routed to CAdminError posts under "args." message keys. Getters expose
 * each key: some read it with getProperty and others with getPropertyFail, and getParamTools and
 * getParamData choose between the two with a flag. The class also opens a per-command log and
 * supplies help, version and usage text from CAdminResources.
 */
package com.ixvodex.adminsrv.awis.utilities;

import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.resources.CAdminResources;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXLog;
import com.ixvodex.util.CXMainArgs;

public class CAdminCmdArgs extends CXMainArgs 
 {
	private static final long serialVersionUID = -9216980186689116682L;
	
    /**
     * This is the key of the mandatory command argument. Its value, lower-cased by getParamCmd,
     * selects the handler in CAdminCmdMain.execute.
     */
    static final String ARGS_CMD		    = "c";
    
    /**
     * The "src" key is read under several names: getParamSrc, getParamDataReposit, getParamReqXml
     * and getMdlSrcDir all return this same value.
     */
    static final String ARGS_CMD_SRC		= "src";
    static final String ARGS_CMD_DST		= "dst";
    static final String ARGS_CMD_TOOLS   	= "tools";
    static final String ARGS_CMD_DATA   	= "data";
    static final String ARGS_CMD_REPOSIT   	= "rep";
    static final String ARGS_CMD_DATATYPES  = "types";
    static final String ARGS_CMD_SERVICES  	= "services";
    static final String ARGS_CMD_TRANSPO    = "transpo";
    static final String ARGS_CMD_LOG		= "log";

    /**
     * These install-version keys are optional for parsing. For setinstallinfos, CAdminCmdMain
     * passes the whole argument object to CAdminRepositoryVersion rather than reading them itself.
     */
    static final String ARGS_CMD_INSTALLVERSNUM		= "iversnum";
    static final String ARGS_CMD_INSTALLVERSNAME	= "iversname";
    static final String ARGS_CMD_INSTALLPATCH		= "ipatch";
    static final String ARGS_CMD_INSTALLVERS		= "ivers";
    static final String ARGS_CMD_INSTALLBRANCH		= "ibranch";
    
    
    static final String ARGS_CMD_BUILD     	= "build";
    
	static final String[] sInfoArgs=  {"v", "h", "u"};
	
	
	/*
	 * 
	 * Parameters not required.
	 * Remarks:
	 * - not all commands have the same required parameters.
	 * - Required parameters are validated in methods of this class 
	 * 
	 */
	static final String[] sNotRequiredArgs= {
		ARGS_CMD_SRC,
		ARGS_CMD_DST,
		ARGS_CMD_TOOLS,
		ARGS_CMD_DATA,
	    ARGS_CMD_REPOSIT,
	    ARGS_CMD_SERVICES,
	    ARGS_CMD_DATATYPES,
	    ARGS_CMD_TRANSPO,
	    ARGS_CMD_LOG, 
	    ARGS_CMD_INSTALLVERS, 
	    ARGS_CMD_INSTALLVERSNAME,
	    ARGS_CMD_INSTALLVERSNUM,
	    ARGS_CMD_INSTALLPATCH,	    
	    ARGS_CMD_BUILD,
	    ARGS_CMD_INSTALLBRANCH, 
	};

	
	/**
	 * 
	 * Parameters always required
	 * 
	 */
	static final String[] sRequiredArgs= {
		ARGS_CMD
	};
		
	public CAdminCmdArgs(String[] aInputArgs) throws Exception 
	{
		// Parsing happens in the CXMainArgs constructor using these three key lists. The
		// overridden hooks below turn its error cases into CAdminError posts.
		super(aInputArgs, sInfoArgs, sNotRequiredArgs, sRequiredArgs);
	}
	
	//----------------------------------------------------------------------------------------------------
	@Override
    protected void requiredArgException() throws Exception 
    {
        // The full argument text from toString is attached, so the posted error shows what was
        // actually supplied.
        CAdminError.errPost("args.required", this.toString());
    }

    //----------------------------------------------------------------------------------------------------
	@Override
    protected void unknowArgException(String aKey) throws Exception 
    {
    	// unknown arguments are ignored
    }

    //----------------------------------------------------------------------------------------------------
	@Override
    protected void noArgException(String aValue) throws Exception 
	{
		// Unlike requiredArgException, this also passes the offending value after the argument
		// dump.
		CAdminError.errPost("args.noarg", this.toString(), aValue);
	}

    //----------------------------------------------------------------------------------------------------
	@Override
    protected void getpropertyException(String aKey) throws Exception 
	{
        // The missing key is attached after the argument dump.
        CAdminError.errPost("args.notfound", toString(), aKey);
	}
	
	//=========================paramBuild===============================
	public String getParamBuild() throws Exception
	{
	    return getProperty(ARGS_CMD_BUILD);
	}

	//=========================paramInstallVers===============================
	public String getParamInstallVers() throws Exception
	{
	    return getProperty(ARGS_CMD_INSTALLVERS);
	}

	//=========================paramInstallPatch===============================
	public String getParamInstallPatch() throws Exception
	{
	    return getProperty(ARGS_CMD_INSTALLPATCH);
	}
		
	//=========================paramInstallVersnum===============================
	public String getParamInstallVersnum()
	{
	    return getProperty(ARGS_CMD_INSTALLVERSNUM);
	}
	
	//=========================paramInstallVersname===============================
	public String getParamInstallVersname()
	{
	    return getProperty(ARGS_CMD_INSTALLVERSNAME);
	}
	
	//=========================paramInstallBranch===============================
	public String getParamInstallBranch()
	{
	    return getProperty(ARGS_CMD_INSTALLBRANCH);
	}

	//=========================paramCmd===============================
	public String getParamCmd() throws Exception
	{
	    // Lower-casing here means a value such as "SetReposit" becomes "setreposit". It still
	    // matches in execute, and it also forms part of the log file name.
	    return getProperty(ARGS_CMD).toLowerCase();
	}

    //=========================paramSrc===============================
    public String getParamSrc() throws Exception
    {
        return getProperty(ARGS_CMD_SRC);
    }

    //=========================paramDst===============================
    public String getParamDst() throws Exception
    {
        return getProperty(ARGS_CMD_DST);
    }

    //=========================paramReposit===============================
    public String getParamReposit() throws Exception
    {
        // The rep, types, services and transpo getters use getPropertyFail, whereas getParamSrc
        // and getParamDst use plain getProperty.
        return getPropertyFail(ARGS_CMD_REPOSIT);
    }
    //=========================paramDataTypes===============================
    public String getParamDataTypes() throws Exception
    {
        return getPropertyFail(ARGS_CMD_DATATYPES);
    }
    //=========================paramServices===============================
    public String getParamServices() throws Exception
    {
        return getPropertyFail(ARGS_CMD_SERVICES);
    }

    //=========================paramSrc===============================
    public String getParamDataReposit() throws Exception
    {
        // This reads the "src" key like getParamSrc, but through getPropertyFail. CAdminCmdMain
        // uses it as the data file for setReposit and as the file for setinstallinfos.
        return getPropertyFail(ARGS_CMD_SRC);
    }
    
    //=========================paramTranspo===============================
    public String getParamTranspo130140() throws Exception
    {
        return getPropertyFail(ARGS_CMD_TRANSPO);
    }
    
    //=========================paramSrc===============================
    public String getParamReqXml() throws Exception
    {
        // This is yet another read of "src" in failing mode.
        return getPropertyFail(ARGS_CMD_SRC);
    }

    //=========================paramTools===============================
    public String getParamTools(boolean aFail) throws Exception
	{
	    // Passing true selects getPropertyFail and false falls back to getProperty. CAdminCmdMain
	    // always passes true.
	    if(aFail)
	    {
	        return getPropertyFail(ARGS_CMD_TOOLS);
	    }
	    return getProperty(ARGS_CMD_TOOLS);
	}

    //=========================paramData===============================
    public String getParamData() throws Exception
	{
	    return getProperty(ARGS_CMD_DATA);
	}
	//=========================paramData===============================
	public String getParamData(boolean aFail) throws Exception
	{
		if(aFail)
		{
		    return getPropertyFail(ARGS_CMD_DATA);
		}
	    // The non-failing path delegates to the no-argument overload, which CAdminCmdMain uses
	    // directly for libsexport and libsimport.
	    return getParamData();
	}
    //-------------------------------

    //----------------------------------------------
    public String getMdlSrcDir() throws Exception
    {
        // Both mdl directory getters read src and dst in failing mode, unlike getParamSrc and
        // getParamDst.
        return getPropertyFail(ARGS_CMD_SRC);
    }

	public String getMdlDstDir() throws Exception
	{
		return getPropertyFail(ARGS_CMD_DST);
	}

    //-------------------------------
    public String getParamLogDir() throws Exception
    {
        return getProperty(ARGS_CMD_LOG);
    }
    
	
	/**
	 * Returns null both when no log key was given and when the directory does not exist. main
	 * detects this through hasLog and prints the directory it tried instead.
	 */
	public CXLog getLog() throws Exception
	{
        String wPath = getParamLogDir();
        if(wPath != null)
        {
	        CXFileDir wDir = new CXFileDir(wPath);
	        if(wDir.exists())
	        {
	            // The name embeds the lower-cased command, so command "checkmdls" gives
	            // "log_checkmdls". The count argument comes from getParamLogNbMax.
	            CXLog wLog = new CXLog(wDir, "log_"+getParamCmd(), this.getParamLogNbMax());
	            // The log is opened before it is returned, so callers receive it ready to write.
	            wLog.logOpen();
	            return wLog;
	        } else 
	        {
	            return null;
	        }
        }
		return null;
	}

	
	public int getParamLogNbMax() throws Exception
	{
	    // This value is fixed at 1 because no argument key controls it. main passes the same value
	    // to the context's setLog.
	    return 1;
	}
	
	
    //----------------------------------------------------------------------
    //Internal functions and services 
    //----------------------------------------------------------------------
	@Override
    protected String getHelp(String aCodeLang) 
	{
        // A new CAdminResources is built on every call for the requested language code; getVers
        // and getUsage do the same.
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandHelp();
    }
    //----------------------------------------------------------------------
	@Override
    protected String getVers(String aCodeLang) 
	{
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandVers();
	}
    //----------------------------------------------------------------------------------------------------
	@Override
    protected String getUsage(String aCodeLang) 
	{
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandUsage();
    }
}
