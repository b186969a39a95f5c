/*
 * Entry point of the administration server. main parses the arguments, optionally installs a trace
 * client and configures the shared CAdminContext, then loads the XML parameter file and runs its
 * requests. Failures from parsing through execution are stored in a single CAdminReqReply instead
 * of escaping, so the reply step still runs. In end mode the reply goes to a .end file and then as
 * XML; otherwise it goes only as XML, written to a file when one resolves and to standard output
 * when not. The process exits with 0 or 1 from the reply status, unless noexit keeps that code in
 * sExitValue.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.awis.requests.CAdminRequestFactory;
import com.ixvodex.adminsrv.awis.requests.CAdminRequestParams;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminReqReply;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.IXLog;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CAdminServerMain extends CAdminObject {
	public final static String VERSION = "X3WebJuliet";
	
	/**
	 * Set by initRequestParams and read by execute, so initRequestParams must run first.
	 */
	CAdminRequestParams pRequestParams = null;

    
    public CAdminServerMain(CAdminContext aEnv) throws Exception {
		super(aEnv);
	}
    
	public void initRequestParams(CAdminServerArgs aArgs) throws Exception {
		logBeginStep("Load parameters from xml");
		pRequestParams=new CAdminRequestParams(aArgs.getFileParam(),this.getContext());
		if (pRequestParams.hasTraceServerElmt()) {
			// A trace server element in the parameter file replaces any tracer already installed
			// from the command line.
			getContext().setTracer(pRequestParams.getTracer()); //Change le tracer sur demande
		}
		logEndStep();
	}
	
	private static CTraceCli newTraceCli(CAdminServerArgs aArgs ) throws Exception {
		String wHostName =aArgs.getTraceHost();
		int    wPort     =aArgs.getTracePort(); 
		int    wLevel    =aArgs.getTraceLevel(); 
		// The client takes its on/off state from traceon and opens one ADMIN channel at the
		// requested level.
		CTraceCli wTraceCli=new CTraceCli("ADMIN",aArgs.isTraceOn(),wHostName, wPort);
		wTraceCli.newChanel("ADMIN",wLevel);
		return(wTraceCli);
	}
	private static void logArgs(CAdminContext aContext,CAdminServerArgs aAdminServerArgs) {
		int wI=0;
		// Numbers the arguments from 1 in the log, as Arg(1), Arg(2) and so on.
		for (Iterator<String> wArgsIt=aAdminServerArgs.getInputArgs().iterator();wArgsIt.hasNext();) {
			wI++;
			String wArg=wArgsIt.next();
			aContext.getLog().logWrite("Arg(%d)=[%s]", wI, wArg);
		}
	}

	public static void main(String[] args) {
		CAdminContext     wContext  = new CAdminContext(CAdminListOfManager.class);
		CAdminReqReply wReply    =new CAdminReqReply(wContext);
		CAdminServerArgs            wArgs     =null;
		try {
			// wArgs stays null if parsing throws, and the exit logic below then falls through to
			// System.exit.
			wArgs=new CAdminServerArgs(args);
			
			//Trace optionnelle
			if (wArgs.isTraceOn()) {
				wContext.setTracer(newTraceCli(wArgs));
			}

			// Modes are set before the info branch because the reply step after the try reads
			// isModeEnd and isModeDvlp even for info requests.
			wContext.setModes(wArgs.isModeDebug(),wArgs.isModeDvlp(),wArgs.isModeEnd());

			if (wArgs.isInfoArg()) {
				wContext.getReplyMsg().addMessageInfo(wArgs.getInfoText(wArgs.getLang())); 
			}else {
				//Traitement normal
				System.out.println("CAdminServerMain - Args:"+wArgs.toString(26));
				
				wContext.setLang(wArgs.getLang());
				wContext.setFileContext(new CAdminFileContext(wContext, wArgs.getX3WebTools(),wArgs.getX3WebData()));
				// The log takes dir_log, the parameter file and the maximum log count, which
				// defaults to 100. logArgs and the dvlp log info run after it so they have a log
				// to write to.
				wContext.setLog(wArgs.getXFileDirLog(), wArgs.getFileParam(false), wArgs.getNbMaxLogsIntValue());
				logArgs(wContext,wArgs);
				if (wContext.isModeDvlp() && wContext.hasLog()) {
					System.out.println("CAdminServerMain - LogInfo:\t["+wContext.getLog().logGetInfo()+']');
				}
				CAdminServerMain wAppli=new CAdminServerMain(wContext);
				wAppli.initRequestParams(wArgs);
				wAppli.execute(wReply);
			}
		} catch (CAdminException e) {
			wReply.setResult(e);
		} catch (Throwable e) {
			// Catching Throwable also covers runtime exceptions and errors, so the reply is still
			// logged and sent.
			wReply.setResult(e);
		}

		wReply.logResult();

		try {
			if (wContext.isModeEnd()) {
				sendReplyEnd(wArgs, wContext, wReply);
			}
			else {
				sendReplyXml(wArgs, wContext, wReply);
			}
		} catch (Throwable e) {
			String wMsg="CAdminServerMain - Error sendig reply:\t["+e.getMessage()+"]";
			if (wContext.hasLog()) wContext.getLog().logWrite(wMsg);
			System.out.println(wMsg);
		}
		boolean wStatusOK=wReply.getStatus();

		if (wContext.isModeDvlp()) {
			System.out.println("CAdminServerMain - ReplyStatus:\t["+wStatusOK+']');
		}

		wContext.close();
		// With noexit the JVM keeps running and the code stays readable through getExitValue.
		// Without it, or when parsing failed, the process exits with 0 for OK and 1 otherwise.
		if ((wArgs!=null) && wArgs.hasParamNoExit()) {
			setExitValue(wStatusOK?0:1);
		}else {
			System.exit(wStatusOK?0:1);
		}
	}
	
	private static int sExitValue=0;
	private static void setExitValue(int aExitValue) {sExitValue=aExitValue;}
	public static int getExitValue() {return(sExitValue);}
	
	private static void sendReplyEnd(CAdminServerArgs aArgs,CAdminContext aEnv,CAdminReqReply aReply) throws Exception {
		// The first byte of the .end content is logged as the result. The XML reply is sent only
		// after the .end file is written; a write failure skips the XML and is rethrown with the
		// path, and main prints it.
		byte[]    wReply     =aReply.toEnd();
		CXFile wFileReply =aArgs.getFileEnd();       
		if (aEnv.hasLog()) aEnv.getLog().logWrite("sendReplyEnd - Result="+Integer.toString(wReply[0])+" - Path="+wFileReply.getAbsolutePath());
		if (aEnv.isModeDvlp()) {
			System.out.println("CAdminServerMain - ReplyEndFile:\t["+wFileReply.getAbsolutePath()+']');
		}
		try {
			wFileReply.writeAll(wReply);
			sendReplyXml(aArgs, aEnv, aReply);
		} catch (Exception e) {
			throw new Exception("Error writing into .end file - ["+e.getMessage()+"] Path="+wFileReply.getAbsolutePath()+"]");
		}	
	}
	
	private static void sendReplyXml(CAdminServerArgs aArgs,CAdminContext aEnv,CAdminReqReply aReply) throws Exception {
		// Every error here is printed and swallowed, so callers never see a failure from this
		// method.
		try {
			String wStrReply=aReply.getXml();
			CXFileUtf8 wFileReply =getFileReplyXml(aArgs, aEnv);
			if (aEnv.hasLog()) aEnv.getLog().logWrite("sendReplyXml to "+((wFileReply!=null)?wFileReply.getAbsolutePath():"standard output"));
			if (wFileReply!=null) {
				try {
					wFileReply.writeAll(wStrReply);
				} catch (Exception e) {
					throw new Exception("Error writing into Reply file: ["+e.getMessage()+"] Path=["+wFileReply.getAbsolutePath()+"] ");
				}	
			}else {//Standard Output
				System.out.println(wStrReply);
			}
		} catch (Throwable e) {
			System.out.println("CAdminServerMain - Error sending reply xml:\t["+e.getMessage()+"]");
		}
	}

	/**
	 * Takes the r argument first. Without it, dvlp mode builds xreply.xml and end mode builds the
	 * parameter name plus .reply.xml, both placed in dir_reply or beside the parameter file. For
	 * example, end mode with parameter name conf gives conf.reply.xml. The built file is opened
	 * and closed to test that it can be written. Any failure, or no file in XML mode without dvlp,
	 * returns null, which means standard output.
	 */
	private static CXFileUtf8 getFileReplyXml(CAdminServerArgs aArgs,CAdminContext aEnv) {
		Exception    wEx        =null;
		CXFileUtf8   wFileReply =null;
		IXLog        wLog       =(aEnv.hasLog())?aEnv.getLog():null;
		try {
			wFileReply =aArgs.getFileReply();
			if ((wFileReply==null) && (aEnv.isModeDvlp() || aEnv.isModeEnd())) {
				String     wFileName      = (aEnv.isModeDvlp())?"xreply":(aArgs.getFileParam(false).getNameWithoutExtension()+".reply");
				CXFileDir  wDirReply      = (aArgs.hasParamDirReply())?aArgs.getXFileDirReply():aArgs.getFileParamParent();
				wFileReply = new CXFileUtf8(wDirReply,wFileName+".xml");
				if (wLog!=null) wLog.logWrite("Reply file = ["+wFileReply.getAbsolutePath()+']');
				wFileReply.openWrite();//Test ecriture
				wFileReply.close();
			}
		} catch (CAdminException e) {
			// CAdminException messages are resolved through the context resources so the log shows
			// readable text.
			wEx=new Exception(e.getMessage(aEnv.getResources()));
		} catch (Exception e) {
			wEx=e;
		}
		String wPath=(wFileReply==null)?"null":wFileReply.getAbsolutePath();
		if (wEx!=null) {//Erreur d'acces
			if (wLog!=null) {
				wLog.logWrite("Error creating reply file - "+wPath);
				wLog.logWrite(wEx);
			}
			if (aEnv.isModeDvlp()) {
				System.out.println("CAdminServerMain - Error creating reply file:\t["+wEx.getMessage()+"] Path=["+wPath+"]");
			}
			wFileReply=null;//Access Impossible => Standard output
		}else {
			if (aEnv.isModeDvlp()) {
				System.out.println("CAdminServerMain - ReplyXmlFile:\t["+wPath+"]");
			}
		}
		return(wFileReply);
	}



	/*****************************************************************************************************
	 * Execution des requetes
	 */
	
	private void execute(CAdminReqReply aReply) throws Exception {
		// Requests run in the order the parameter file gives them, and each result goes to
		// aReply.setResult. The loop stops at the first reply that is not OK. Exceptions are
		// stored in aReply instead of being thrown.
		try {
			logBeginStep("Execute request(s)");
			CAdminRequestFactory wFactory=new CAdminRequestFactory(getContext(),aReply);
			Iterator<Element> wRequests=pRequestParams.getRequestElements();
			// wMax only feeds the progress log, which prints for example 2/5.
			int wMax=pRequestParams.getNbRequests();
			int wI=0;
			while (wRequests.hasNext()) {
				CAdminAbstractRequest wRq= wFactory.instanciateRequest(wRequests.next());
				wI++;
				logWrite("AdminServerMain execute request(%d/%d)=[%s]",wI,wMax,wRq.getID().toUpperCase());
				aReply.setResult(wRq.execute());
				if (!aReply.isOK()) break;
			}
			logEndStep();
		} catch (CAdminException e) {
			aReply.setResult(e);
		} catch (Throwable e) {
			aReply.setResult(e);
		}
	}
	
}
