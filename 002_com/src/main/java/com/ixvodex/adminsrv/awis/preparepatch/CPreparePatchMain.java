/*
 * Command-line entry that reads its arguments, sets up the admin context (modes, language, file
 * context, log, tracer), loads the request parameter XML, runs one prepare-patch request and
 * writes the outcome as a reply. In main, the flow is loadArgs, context setup, setDomParams,
 * execute, then sendReplyEnd or sendReplyXml. setDomParams must run before execute, because
 * execute reads the parameter DOM it stores. Errors from loading or executing are stored as the
 * reply's result instead of escaping, so a reply is still sent and its status printed.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminReqReply;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequestParams;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.IXLog;
import com.ixvodex.util.xml.CXmlFormater;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This program takes a .XML file in input and gives a .XML file in output.<br>
 * 
 * The .XML input file contains the request to perform.<br>
 * Result :
 * The .XML output file contains the results or errors of the request.<br>
 * 
 * CPreparePatchMain class is the prepare patch entry.
 */
public class CPreparePatchMain extends CAdminObject
{
	public static final String VERSION = "X3WebJuliet";
	
	/**
	 * Uses the reply file given in the arguments. If there is none, dvlp or end mode builds a
	 * default: in dvlp mode it is "xreply.xml"; in end mode it is the parameter file name without
	 * extension plus ".reply.xml" (param "job.xml" gives "job.reply.xml"). The default goes in the
	 * reply directory argument when present, else beside the parameter file. Any error, or no file
	 * in other modes, yields null, which the caller treats as standard output.
	 */
	private static CXFileUtf8 getFileReplyXml(CPreparePatchArgs aArgs, CAdminContext aEnv)
	{
		Exception wEx = null;
		CXFileUtf8 wFileReply = null;
		IXLog wLog = (aEnv.hasLog() ? aEnv.getLog() : null);
		try
		{
			wFileReply = aArgs.getFileReply();
			if (wFileReply == null) //no file reply path
			{
				if (aEnv.isModeDvlp() || aEnv.isModeEnd()) //Dev or End mode generate default file reply
				{
					String wFileName = (aEnv.isModeDvlp() ? "xreply" : aArgs.getFileParam(false).getNameWithoutExtension() + ".reply");
					CXFileDir wDirReply = (aArgs.hasParamDirReply() ? aArgs.getXFileDirReply() : aArgs.getFileParamParent());
					wFileReply = new CXFileUtf8(wDirReply, wFileName + ".xml");
					if (wLog != null) wLog.logWrite("Reply file = [" + wFileReply.getAbsolutePath() + ']');
					// Opening for writing and closing at once makes any failure to create the file
					// surface here, so the reply falls back to standard output instead of failing
					// later.
					wFileReply.openWrite();
					wFileReply.close();
				}
			}
		}
		catch (CAdminException e) { wEx = new Exception(e.getMessage(aEnv.getResources())); }
		catch (Exception e) { wEx = e; }
		
		String wPath = (wFileReply == null ? "null" : wFileReply.getAbsolutePath());
		if (wEx != null)
		{
			if (wLog != null)
			{
				wLog.logWrite("Error creating reply file - " + wPath);
				wLog.logWrite(wEx);
			}
			if (aEnv.isModeDvlp()) System.out.println("CPreparePatchMain - Error creating reply file:\t[" + wEx.getMessage() + "] Path=[" + wPath + "]");
			wFileReply = null;
		}
		else if (aEnv.isModeDvlp()) System.out.println("CPreparePatchMain - ReplyXmlFile:\t[" + wPath + "]");
		return wFileReply;
	}

	/**
	 * Writes each input argument with a 1-based index, e.g. "Arg(1)=[...]". getLog is called
	 * without a hasLog check, so this must run after the context log is set.
	 */
	private static void logArgs(CAdminContext aContext, CPreparePatchArgs aAdminServerArgs)
	{
		Iterator<String> wArgsIt = aAdminServerArgs.getInputArgs().iterator();
		int wI = 0;
		while (wArgsIt.hasNext())
		{
			++wI;
			aContext.getLog().logWrite("Arg(%d)=[%s]", wI, wArgsIt.next());
		}
	}
	
	public static void main(String[] args)
	{
		CAdminContext wContext = new CAdminContext();
		CAdminReqReply wReply = new CAdminReqReply(wContext);
		CPreparePatchArgs wArgs = new CPreparePatchArgs();
		
		//Load Args and Tracer + Exec request
		try
		{			
			wArgs.loadArgs(args);
			// This tracer comes from the arguments; setDomParams may replace it later if the
			// parameter file declares a trace server.
			if (wArgs.isTraceOn()) wContext.setTracer(newTraceCli(wArgs));
			wContext.setModes(wArgs.isModeDebug(), wArgs.isModeDvlp(), wArgs.isModeEnd());

			// An info argument only adds the info text to the reply; no request is loaded or run,
			// but the reply is still sent below.
			if (wArgs.isInfoArg())
			{
				wContext.getReplyMsg().addMessageInfo(wArgs.getInfoText(wArgs.getLang()));
			}
			else
			{
				
				System.out.println("CAdminPrepareMain - Args:" + wArgs.toString(26));
				System.out.println("CAdminPrepareMain - Patched Version:\t[" + wArgs.getPatchedVersion() + "]");
				wContext.setLang(wArgs.getLang());
				// The launcher casts the context's file context to CPreparePatchFileContext to
				// find its command, reply, log and end directories, so it must be set before
				// execute.
				wContext.setFileContext(new CPreparePatchFileContext(wContext, wArgs.getX3WebTools(),wArgs.getX3WebData(), wArgs.getPreparePatchDir(),wArgs.getPatchedVersion()));
				wContext.setLog(wArgs.getXFileDirLog(), wArgs.getFileParam(false), wArgs.getNbMaxLogsIntValue());
				logArgs(wContext, wArgs);
				if (wContext.isModeDvlp() && wContext.hasLog()) System.out.println("CAdminPrepareMain - LogInfo:\t[" + wContext.getLog().logGetInfo() + ']');
				CPreparePatchMain wAppli = new CPreparePatchMain(wContext, wArgs.getPatchedVersion());

				wAppli.setDomParams(wArgs);//Charge DOM des paramètres d'appel
				wAppli.execute(wReply);
			}
		}
		catch (CAdminException e) { wReply.setResult(e); }
		catch (Throwable e) { wReply.setResult(e); }
		wReply.logResult();
		
		//Send reply
		try
		{
			// End mode writes the binary .end reply and then also the XML reply; other modes write
			// only the XML.
			if (wContext.isModeEnd()) sendReplyEnd(wArgs, wContext, wReply);
			else sendReplyXml(wArgs, wContext, wReply);
		}
		catch (Throwable e)
		{
			String wMsg = "\nCPreparePatchMain - Error sendig reply:\t[" + e.getMessage() + "]";
			if (wContext.hasLog()) { wContext.getLog().logWrite(wMsg); }
			System.out.println(wMsg);
		}
		
		//Sortie : status + messages sur la console
		System.out.println("\nCPreparePatchMain - ReplyStatus:\t[" + wReply.getStatus() + "]");
		System.out.println("\n" + wReply.getMessagesInStr());
		wContext.close();
	}

	/**
	 * Création du traceCli.
	 * @return TraceCli.
	 * @throws Exception
	 */
	private static CTraceCli newTraceCli(CPreparePatchArgs aArgs) throws Exception
	{
		String wHostName =  aArgs.getTraceHost();
		int wPort =  aArgs.getTracePort();
		int wLevel =  aArgs.getTraceLevel();
		CTraceCli wTraceCli = new CTraceCli("ADMIN", aArgs.isTraceOn() , wHostName, wPort);
		wTraceCli.newChanel("ADMIN", wLevel);
		return wTraceCli;		
	}

	/**
	 * Serializes the reply with toEnd and logs its first byte as the result. sendReplyXml catches
	 * its own errors, so the wrapping catch here only reports failures of the .end write, adding
	 * the file path.
	 */
	private static void sendReplyEnd(CPreparePatchArgs aArgs, CAdminContext aEnv, CAdminReqReply aReply) throws Exception
	{
		byte[] wReply = aReply.toEnd();
		CXFile wFileReply = aArgs.getFileEnd();
		if (aEnv.hasLog()) {	aEnv.getLog().logWrite("sendReplyEnd - Result=" + Integer.toString(wReply[0]) + " - Path=" + wFileReply.getAbsolutePath()); }
		if (aEnv.isModeDvlp()) System.out.println("CPreparePatchMain - ReplyEndFile:\t[" + wFileReply.getAbsolutePath() + ']');
		
		try
		{
			wFileReply.writeAll(wReply);
			sendReplyXml(aArgs, aEnv, aReply);
		}
		catch (Exception e) { throw new Exception("Error writing into .end file - [" + e.getMessage() + "] Path=" + wFileReply.getAbsolutePath() + "]"); }
	}

	/**
	 * Formats the reply XML and writes it to the reply file, or prints it when getFileReplyXml
	 * returns null. Every error, including the rethrown write error, is printed to the console and
	 * not passed to the caller.
	 */
	private static void sendReplyXml(CPreparePatchArgs aArgs, CAdminContext aEnv, CAdminReqReply aReply) throws Exception
	{
		try
		{
			String wStrReply = aReply.getXml();
			CXmlFormater wFormater = new CXmlFormater();
			wStrReply = wFormater.format(wStrReply);

			CXFileUtf8 wFileReply = getFileReplyXml(aArgs, aEnv); //-> null : use standard output
			if (aEnv.hasLog()) {aEnv.getLog().logWrite("sendReplyXml to " + (wFileReply != null ? wFileReply.getAbsolutePath() : "standard output"));}
			if (wFileReply != null) //Into File
			{
				try { wFileReply.writeAll(wStrReply); }
				catch (Exception e) { throw new Exception("Error writing into Reply file: [" + e.getMessage() + "] Path=[" + wFileReply.getAbsolutePath() + "] " ); }
			}
			else System.out.println(wStrReply);
		}
		catch (Throwable e) { System.out.println("CPreparePatchMain - Error sending reply xml:\t[" + e.getMessage() + "]"); }
	}

	/**
	 * Stays null until setDomParams loads the parameter file.
	 */
	CPreparePatchRequestParams pDomParams = null;
	private int pPatchedVersion;
	
	public CPreparePatchMain(CAdminContext aEnv, int aPatchedVersion) throws Exception
	{
		super(aEnv);
		pPatchedVersion=aPatchedVersion;
	}

	/**
	 * Takes the first "request" element under the parameter root, lowercases its id, uses its
	 * "data" child as request parameters and creates the matching result element in the reply. The
	 * request's boolean result, or any throwable, becomes the reply result.
	 */
	private void execute(CAdminReqReply aReply) throws Exception
	{
		logBeginStep("Execute request");
		try
		{
			Element wRequestElmt = CXDomUtils.getFirstChildElmtByTag(pDomParams.getRootElmt(), "request");
			String wId = wRequestElmt.getAttribute("id").toLowerCase();
			logWriteDescr("RequestId",wId);
			Element wParamsElmt = CAdminAbstractRequestParams.getFirstChildElmtByTag(wRequestElmt,"data");
			Element wResults = aReply.createDomReplyResult(wId);
			CAdminAbstractRequest wRq=new CPreparePatchRequest(getContext(), wId, getPatchedVersion(), wParamsElmt,wResults);
			aReply.setResult(wRq.execute());

		}
		catch(Throwable e){aReply.setResult(e);}
		logEndStep();
	}
	

	int getPatchedVersion() { return pPatchedVersion; }

	/**
	 * Loads the DOM from the parameter file; a trace server element in it overrides the tracer set
	 * from the arguments.
	 */
	public void setDomParams(CPreparePatchArgs aArgs) throws Exception
	{
		logBeginStep("Load parameters from xml");
		pDomParams = new CPreparePatchRequestParams(aArgs.getFileParam(), getContext());
		if (pDomParams.hasTraceServerElmt()) getContext().setTracer(pDomParams.getTracer());
		logEndStep();		
	}

}
