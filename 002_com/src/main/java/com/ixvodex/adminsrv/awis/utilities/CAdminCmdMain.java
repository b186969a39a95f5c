/*
 * Command-line entry point that parses arguments with CAdminCmdArgs, opens an optional log, and
 * dispatches the "c" command to one handler. The handlers check or generate mdl files, build a
 * repository, export or import libraries, or write install information. main owns the
 * CAdminContext and sets its log before building the command object. It reports the boolean result
 * plus any error stack to the console and log in a finally block. Each handler brackets its work
 * with logBeginStep and logEndStep and returns true when it completes, while failures surface as
 * exceptions caught in main.
 */
package com.ixvodex.adminsrv.awis.utilities;

import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.awis.main.CAdminListOfManager;
import com.ixvodex.adminsrv.awis.main.CAdminManagerTargets;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminServicesTools;
import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryDataTypeTools;
import com.ixvodex.adminsrv.repository.CAdminRepositoryTools;
import com.ixvodex.adminsrv.repository.CAdminRepositoryVersion;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IXLog;

import java.util.Iterator;

//----------------------------------------------------------------------------------------------
public class CAdminCmdMain extends CAdminObject
{        
    /**
     * This component id is passed to CAdminRepositoryTools when building a repository.
     * doSetInstallInfos uses the same literal, while the library export uses "X3_ADMINSRV_AWIS".
     */
    private static final String COMPONENT_ID = "X3_WEB_SERVER";

    public static void main(String[] args)
	{	
	    System.out.println("CAdminCmd.main");
		
		boolean wResult=false;
		CAdminContext wContext=null;
		String wErrMsg=null;

	    // The context is created outside the try block so the finally block can still reach its
	    // log and resources when argument parsing throws.
	    wContext = new CAdminContext(CAdminListOfManager.class);
		
		try
		{
		    CAdminCmdArgs wArgs = new CAdminCmdArgs(args);	
		    
		    // getLog may return null; setLog is called regardless, and hasLog then reports whether
		    // a log is active.
		    wContext.setLog(wArgs.getLog(), wArgs.getParamLogNbMax());
			if(wContext.hasLog() == false)
			{
			    System.out.println("CAdminCmd - No log - Check directory ["+wArgs.getParamLogDir()+"]");
			} else
			{
			    System.out.println("CAdminCmd - LogInfo="+wContext.getLog().logGetInfo("\n"));
				// Arguments are logged only when a log exists, because logArgs dereferences getLog
				// without a null check.
				logArgs(wContext, wArgs);
			}
		    
			CAdminCmdMain wCmd = new CAdminCmdMain(wContext);
			// wResult stays false unless execute returns normally; any exception leaves it false
			// and fills wErrMsg instead.
			wResult=wCmd.execute(wArgs);
		} catch(CAdminException e)
		{
			// CAdminException text is resolved against the context's resources, so the localized
			// message precedes the stack trace.
			wErrMsg=e.getMessage(wContext.getResources())+"\n"+CXStringUtils.getExceptionStack(e);
		} catch(Throwable e)
		{
		    wErrMsg = CXStringUtils.getExceptionStack(e);
		} finally
		{
			// This runs on success and failure alike, and the error text follows only when an
			// exception was caught.
			toConsole("CAdminCmd - Result="+wResult+"", wContext.getLog());
			if(wErrMsg != null)
			{
				toConsole(wErrMsg, wContext.getLog());
			}
		}
	}
	//---------------------------------------------------------------------------------------------------------
	private static void logArgs(CAdminContext aContext, CAdminCmdArgs aAdminServerArgs)
	{
		// Arguments are numbered from 1, so three inputs are logged as Arg(1), Arg(2) and Arg(3).
		Iterator<String> wArgsIt = aAdminServerArgs.getInputArgs().iterator();
		int wI=0;
		while(wArgsIt.hasNext())
		{
			wI++;
			aContext.getLog().logWrite("Arg(%d)=[%s]", wI, wArgsIt.next());
		}
	}
	
	//---------------------------------------------------------------------------------------------------------
	private static void toConsole(String aText, IXLog aLog)
	{
		System.out.println(aText);
		// Without a log, the text reaches standard output only.
		if(aLog != null)
		{
			aLog.logWrite(aText);
		}
		
	}
	//---------------------------------------------------------------------------------------------------------
    public CAdminCmdMain(CAdminContext aEnv) throws Exception
    {
        super(aEnv);
    }
	//---------------------------------------------------------------------------------------------------------
    private CXFileText checkFilePath(String aPath) throws Exception
    {
        // A null path is reported with an empty file name and a missing file with its path, both
        // under the key "misc.file.notfound".
        if(aPath == null)
        {
            CAdminError.errPost("misc.file.notfound", "");
        }
		CXFileText wFile = new CXFileText(aPath);
		if(wFile.exists() == false)
		{
            CAdminError.errPost("misc.file.notfound", aPath);
		}
		return wFile;
    }
	//---------------------------------------------------------------------------------------------------------    
   private boolean doBuildRepository(String aTabFile, String aRepPath, String aDataTypes, String aBuildNum) throws Exception
    {
        logBeginStep("doBuildRepository");

        // These two-string and one-string calls resolve to toConsole overloads other than the
        // static toConsole(String, IXLog) above, since a String is not an IXLog.
        toConsole("DataFile", aTabFile);
        toConsole("Reposit", aRepPath);
        toConsole("DataTypes", aDataTypes);
        toConsole("BuildNum", aBuildNum);
        toConsole(aTabFile);        
        CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(getContext(), COMPONENT_ID);
		// The data types file is checked for existence and parsed into a DOM before
		// createRepository runs, so a missing types file fails before any repository work starts.
		CAdminRepository wRep = wAdminRepositoryTools.createRepository(
		        aTabFile, 
		        aRepPath, 
		        new CXDomUtils(getFileText(aDataTypes)), 
		        aBuildNum);
		logWriteDescr("NbFieldsBuilt", wRep.getNbFields());
        
        logEndStep();
        return true;
    }
	//---------------------------------------------------------------------------------------------------------    
    private boolean doCheckMdls(String aDirTools) throws Exception
    {
        logBeginStep("doCheckMdls");
        
        logWrite("RootDir='"+aDirTools+"'");
        CAdminContext wEnv = getContext();
        // The tools directory is given as both directory arguments of the file context. The
        // context is replaced before the processor is built and before its X3 web tools directory
        // is read.
        wEnv.setFileContext(new CAdminFileContext(wEnv, aDirTools, aDirTools));
        CMyProcessorMdl wProc = new CMyProcessorMdl(wEnv);
		wProc.checkProcessMdls(wEnv.getX3WebTools());
        
        logEndStep();
        return true;
    }
    
	//---------------------------------------------------------------------------------------------------------    
    private boolean doGenerateMdls(String aDirTools) throws Exception
    {
        logBeginStep("doGenerateMdls");
        
        logWrite("X3WebToolsDir='"+aDirTools+"'");
        CAdminContext wEnv = getContext();
        wEnv.setFileContext(new CAdminFileContext(wEnv, aDirTools, aDirTools));
        
        // The targets manager comes from the context's manager list, which main built from
        // CAdminListOfManager.
        CAdminManagerTargets wTargetsMgr = (CAdminManagerTargets) wEnv.getListOfManager().getManager(CAdminManagerTargets.class);
        wTargetsMgr.processMdls();        
        
        logEndStep();
        return true;
    }
    
    
	//---------------------------------------------------------------------------------------------------------    
    private boolean doLibsExport(String aDataPath, 
			                     String aRepositoryFilePath, 
			                     String aServicesFilePath,
			                     String aDataTypesFilePath) throws Exception
    {
        logBeginStep("doExportLibs");
        
		logWriteDescr("DataPath", aDataPath);
        logWriteDescr("Repository", aRepositoryFilePath);
        logWriteDescr("Services", aServicesFilePath);
        logWriteDescr("DataTypesFilePath", aDataTypesFilePath);
        
        CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(getContext(), "X3_ADMINSRV_AWIS");
        // The three exports run in sequence into the same data path. If one throws, the later ones
        // are skipped and logEndStep is never reached.
        wAdminRepositoryTools.extractLibs(aRepositoryFilePath, aDataPath);        
        
        CAdminServicesTools wAdminServicesTools = new CAdminServicesTools(getContext(), "X3_ADMINSRV_AWIS");
        wAdminServicesTools.extractLibs(aServicesFilePath, aDataPath);
        
        CAdminRepositoryDataTypeTools wAdminRepositoryDataTypeTools = new CAdminRepositoryDataTypeTools(getContext(), "X3_ADMINSRV_AWIS");
        wAdminRepositoryDataTypeTools.extractLibs(aDataTypesFilePath, aDataPath);
        
        logEndStep();
        return true;
    }
    private boolean doLibsImport(String aDataPath, 
            String aRepositoryFilePath, 
            String aServicesFilePath,
            String aDataTypesFilePath) throws Exception
	{
		logBeginStep("doImportLibs");
		
		logWriteDescr("DataPath", aDataPath);
		logWriteDescr("Repository", aRepositoryFilePath);
		logWriteDescr("Services", aServicesFilePath);
		logWriteDescr("DataTypesFilePath", aDataTypesFilePath);
		
		// The reverse of doLibsExport: the labels of the same three files, read back from the data path.
		CAdminLib.importLibs(this, aRepositoryFilePath, aDataPath);
		CAdminLib.importLibs(this, aServicesFilePath, aDataPath);
		CAdminLib.importLibs(this, aDataTypesFilePath, aDataPath);
		
		logEndStep();
		return true;
	}
    
	//---------------------------------------------------------------------------------------------------------    
    private boolean doSetInstallInfos(CAdminCmdArgs aCmdArgs) throws Exception
    {
        logBeginStep("doSetInstallInfos");
        
        // The file named by "src" is echoed, and the version description is built, before
        // checkFilePath verifies that the file exists.
        String wXslFilePath = aCmdArgs.getParamDataReposit();
        toConsole("XlsFile=[%s]", wXslFilePath);
        
        // The version is built from the whole argument object, not from install values read here.
        CAdminRepositoryVersion wRepositoryVersion = new CAdminRepositoryVersion(aCmdArgs);
        toConsole("RepositoryVersion=[%s]", wRepositoryVersion.toStringDescr());
        checkFilePath(wXslFilePath);
        CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(getContext(), "X3_WEB_SERVER");
        wAdminRepositoryTools.setInstallInfos(wXslFilePath, wRepositoryVersion);        
        logEndStep();
        return true;
    }
    
    //---------------------------------------------------------------------------------------------------------    
    private boolean execute(CAdminCmdArgs args) throws Exception
	{
	    boolean wResult = false;
	    // The command arrives already lower-cased, and the comparisons below ignore case too, so
	    // "setReposit" matches "setreposit".
	    String wCmd = args.getParamCmd();
	    
		logBeginStep("execute cmd="+wCmd);
		if(wCmd.equalsIgnoreCase("checkmdls"))
		{
		    // Both mdl commands read the tools directory in failing mode.
		    wResult = doCheckMdls(args.getParamTools(true));
		}
		else if(wCmd.equalsIgnoreCase("generatemdls"))
		{
			wResult = doGenerateMdls(args.getParamTools(true));
		}		
		else if(wCmd.equalsIgnoreCase("setReposit"))
		{
		    // The data file comes from "src", the repository path from "rep", the types file from
		    // "types" and the build number from "build".
		    wResult = doBuildRepository(args.getParamDataReposit(), args.getParamReposit(), args.getParamDataTypes(), args.getParamBuild());
		}
        else if(wCmd.equalsIgnoreCase("libsexport"))
        {
            // Export and import read the same four arguments; only the data path uses a
            // non-failing getter.
            wResult = doLibsExport(
                    args.getParamData(), 
                    args.getParamReposit(), 
                    args.getParamServices(),
                    args.getParamDataTypes());
        }
		else if(wCmd.equalsIgnoreCase("libsimport"))
			{
				wResult = doLibsImport(
						args.getParamData(), 
						args.getParamReposit(), 
						args.getParamServices(),
						args.getParamDataTypes());
			}
        else if(wCmd.equalsIgnoreCase("setinstallinfos"))
        {
            wResult = doSetInstallInfos(args);
        }
		else
		{
		    // This is a plain Exception, so main reports it through its Throwable branch with only
		    // the stack trace.
		    throw new Exception("Command ["+wCmd+"] not found");
		}

		// This is reached only when the selected handler returns normally.
		logEndStep();
		return wResult;
	}
    //---------------------------------------------------------------------------------------------------------
    private CXFileText getFileText(String aPath) throws Exception
    {
        // Delegates to checkFilePath, so the returned file existed when it was checked.
        return checkFilePath(aPath);
    }
    //---------------------------------------------------------------------------------------------------------
}
