/*
 * Runs one named sub-request as a separate admin run and checks its result. All its file names
 * come from the request id: for "getconfig" they are cmd_getconfig.xml in the pre-patch commands
 * directory, cmd_getconfig.log in the logs directory and cmd_getconfig_xreply.xml in the replies
 * directory. launchAdminRequest removes the old reply and log, builds the runner arguments, runs
 * CPreparePatchRunner, copies the log into this log and reads the reply status. It posts
 * "request.status.ko" when the runner or the status fails.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;

import java.util.ArrayList;

import org.w3c.dom.Element;

class CPreparePatchRequestLauncher extends CAdminObject
{
	private int pPatchedVersion;
	private String pRequestId;

	CPreparePatchRequestLauncher(CAdminContext aEnv, String aRequestId,int aPatchedVersion) throws Exception
	{
		super(aEnv);
		pRequestId = aRequestId;
		pPatchedVersion=aPatchedVersion;
	}

	/**
	 * Builds the runner command line: fixed language "FRA", the component bin and data
	 * directories, the command file path and the reply file name only (its directory goes with
	 * "-dir_reply"), "-n 100", log and reply directories, the dvlp and end flags and the end
	 * directory.
	 */
	private String[] buildProcessServerArgs() throws Exception
	{
		logBeginStep("buildProcessServerArgs");

		ArrayList<String> wArgs = new ArrayList<String>();
		wArgs.add("-l");
		wArgs.add("FRA");
		wArgs.add("-t");
		wArgs.add(getPreparePatchFileContext().getAdxComponantBinDir().getAbsolutePath());
		wArgs.add("-d");
		wArgs.add(getPreparePatchFileContext().getAdxComponantDataDir().getAbsolutePath());

		wArgs.add("-p");
		wArgs.add(getFilePreparePatchCmd().getAbsolutePath());

		wArgs.add("-r");
		wArgs.add(getReplyFileName());

		wArgs.add("-n");
		wArgs.add("100");
		
		wArgs.add("-dir_log");
		wArgs.add(getPreparePatchFileContext().getDirPathPreparePatchLogs());
		wArgs.add("-dir_reply");
		wArgs.add(getPreparePatchFileContext().getDirPathPreparePatchReplies());
		wArgs.add("-dvlp");
		
		wArgs.add("-end");
		wArgs.add("-dir_end");
		wArgs.add(getPreparePatchFileContext().getDirPathPreparePatchEnds());
		
		// "-noexit" is added only when the patched version equals 160.
		if(pPatchedVersion==160)wArgs.add("-noexit");

		logWriteDescr("Args", CStringFacilities.stringsToString(wArgs, ";"));
		logEndStep();
		return (wArgs.toArray(new String[0]));
	}

	private String getCmdFileName() { return buildCmdFileName(pRequestId); }

	/**
	 * The id is used as given, so "start" gives "cmd_start.xml"; no check is made on its
	 * characters.
	 */
	static String buildCmdFileName(String aRequestId)
	{
		return "cmd_" + aRequestId + ".xml";
	}

	CXFileText getFilePreparePatchCmd(){	return new CXFileText(getPreparePatchFileContext().getDirPathPreparePatchCmdsPrePatch(), getCmdFileName()); }
	CXFileText getFilePreparePatchLog(){	return new CXFileText(getPreparePatchFileContext().getDirPathPreparePatchLogs(), getLogFileName()); }
	CXFileText getFilePreparePatchReply(){	return new CXFileText(getPreparePatchFileContext().getDirPathPreparePatchReplies(), getReplyFileName()); }
	
	private String getLogFileName(){	return "cmd_" + pRequestId + ".log"; }
	int getPatchedVersion() { return pPatchedVersion; }
	private CPreparePatchFileContext getPreparePatchFileContext() { return (CPreparePatchFileContext) getContext().getFileContext(); }

	private String getReplyFileName() { return "cmd_" + pRequestId + "_xreply.xml"; }
	
	void launchAdminRequest() throws Exception
	{
		boolean wResult = false;

		logBeginStep("launchAdminRequest");
		logWriteDescr("Command", pRequestId);
		// 0 : Remove previous reply file
		CXFileText wReplyFile = getFilePreparePatchReply();
		// Removing the old reply keeps a file from an earlier run from being read as this run's
		// result.
		if (wReplyFile.exists()) wReplyFile.delete();
		
		// 1 : Delete previous log file
		CXFileText wLogFile =  getFilePreparePatchLog();
		if (wLogFile.exists()) {wLogFile.delete();}

		// 2 : Put parameters in args
		String[] wArgs = buildProcessServerArgs();

		// 3 : Launch runner with args and (if it works) get reply
		CPreparePatchRunner wRunner = new CPreparePatchRunner(getContext(),wArgs);
		wResult = wRunner.execute();

		logWriteDescr("Runner result", wResult);
		
		// Read log
		readLog(wLogFile);

		// Read reply
		if (wResult) wResult = readReplyStatus(wReplyFile);

		if (!wResult){CAdminError.errPost("request.status.ko", pRequestId);}

		logEndStep();
	}
	
	private boolean readLog(CXFileText aLogFile) throws Exception
	{
		logBeginStep("readLog");
		boolean wResult = false;
		logWrite("logFile=[%s] exists=[%b]", aLogFile.getName(), aLogFile.exists());
		
		if(!aLogFile.exists()){logWrite("No logFile to dump !");}
		else
		{
			logLineBold();
			logWrite(aLogFile);
			logLineBold();
		}
		logEndStep();
		return wResult;
	}
	
	/**
	 * Reads the reply XML and takes the first descendant element named "status" anywhere in the
	 * document. The result is true only if its text equals "ok" ignoring case, so "OK" passes,
	 * while "ko" or a missing element gives false.
	 */
	private boolean readReplyStatus(CXFileText aReplyFile) throws Exception
	{
		logBeginStep("readReplyStatus");
		boolean wResult = false;
		logWrite("RequestId=[%s] ReplyFile=[%s] exists=[%b]", pRequestId, aReplyFile.getName(), aReplyFile.exists());
		if (!aReplyFile.exists())
		{
			logWrite("No reply file available : the request [%s] has failed.",pRequestId);
			CAdminError.errPost("misc.file.notfound", aReplyFile.getAbsolutePath());
		}

		// Read xml reply
		CXDomUtils wReplyDom = new CXDomUtils(aReplyFile);

		// Get reply result
		Element wStatusElmt = CXDomUtils.getFirstDescElmtByTag(wReplyDom.getDom().getDocumentElement(), "status");
		logWriteDescr("Status", (wStatusElmt != null ? wStatusElmt.getTextContent() : "no Status element available"));
		wResult = (wStatusElmt != null ? wStatusElmt.getTextContent().equalsIgnoreCase("ok") : false);

		logEndStep();
		return wResult;
	}
	
}
