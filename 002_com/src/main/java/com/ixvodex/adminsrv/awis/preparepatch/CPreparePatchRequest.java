/*
 * Runs the prepare-patch job in three stages, in order: clean the previous command sets, run each
 * sub-request listed under the input "requests" element and keep its reply file, then build the
 * new command sets from those replies. Replies are kept by lowercased request id. The build reads
 * the replies "getrepository", "getconfig", "getx3world" and "poolgetdef", so these must have been
 * run in the gathering stage. A stored "getservices" reply analyser lets a later "start" request
 * be adapted or skipped, which only works when "getservices" is listed before "start".
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileText;

import java.util.HashMap;
import java.util.Hashtable;

import org.w3c.dom.Element;

public class CPreparePatchRequest extends CAdminAbstractRequest
{
	private int pPatchedVersion;
	
	/**
	 * A repeated request id replaces the earlier reply file.
	 */
	private HashMap<String, CXFileText> pReplies = new HashMap<String, CXFileText>();

	public CPreparePatchRequest(CAdminContext aContext, String aRequestId, int aPatchedVersion, Element aParams, Element aReply) throws Exception
	{
		super(aContext, aRequestId, aParams, aReply);
		pPatchedVersion=aPatchedVersion;
	}

	/**
	 * Stages run in a fixed order and each one after the repository runs only if the previous one
	 * returned true. The repository built from "getrepository" feeds the config setter, and
	 * cmd_stop.xml is copied from the pre-patch to the post-patch command directory only when all
	 * setters succeeded.
	 */
	boolean buildNewCmdsSet() throws Exception
	{
		logBeginStep("buildNewCmdsSet");
		boolean wIsBuilOK=true;

		//build Repository
		logWrite("## CPPManagerConsoleRepository");
		CPPManagerConsoleRepository wNCR = new CPPManagerConsoleRepository(getContext());
		CPPConsoleRepository wCR= wNCR.process(getReplyDom("getrepository"));

		//Set Config
		if(wIsBuilOK){
			logWrite("## CPPManagerSetterConfig");
			CPPManagerSetterConfig wMConfig = new CPPManagerSetterConfig(getContext(),wCR);
			wIsBuilOK=wMConfig.process(getReplyDom("getconfig"));
		}

		//Set X3World
		if(wIsBuilOK){
			logWrite("## CPPManagerSetterX3World");
			CPPManagerSetterX3World wMX3World = new CPPManagerSetterX3World(getContext());
			wIsBuilOK=wMX3World.process(getReplyDom("getx3world"));
		}

		//Set PoolDef
		if(wIsBuilOK){
			logWrite("## CPPManagerSetterPoolDef");
			CPPManagerSetterPoolDef wMPoolDef = new CPPManagerSetterPoolDef(getContext());
			wIsBuilOK=wMPoolDef.process(getReplyDom("poolgetdef"));
		}

		//Copy cmd_stop
		if(wIsBuilOK){
			logWrite("## copy cmd_stop");
			CXFile wCmdStopFile=new CXFile(getContext().getFileContext().getDirCmdsPrepatch(),"cmd_stop.xml");
			wCmdStopFile.copyTo(getContext().getFileContext().getDirCmdsPostpatch(),"cmd_stop.xml",true);
		}
		logEndStep();
		return wIsBuilOK;
	}

	/**
	 * Only "getservices" gets an analyser here, and it is read back only when a "start" request is
	 * met.
	 */
	private Hashtable<String,CReplyAnalyser> pReplyAnalysers = new Hashtable<String,CReplyAnalyser> ();
	
	private boolean hasReplyAnalyser(String aId){ return pReplyAnalysers.containsKey(aId);}
	private CReplyAnalyser getReplyAnalyser(String aId){return pReplyAnalysers.get(aId);}
	private void storeReplyAnalyser(String aId, CReplyAnalyser aReplyAnalyser) throws Exception
	{
		pReplyAnalysers.put(aId,aReplyAnalyser);
	}

	/**
	 * Walks the sibling "request" elements in document order; if there is no "requests" element,
	 * nothing runs. Exceptions from a launch are not caught here, so they stop the loop and the
	 * whole execute.
	 */
	void execPreparePatchRequests() throws Exception
	{
		logBeginStep("buildReplies");
		Element wRequestsElmt = CXDomUtils.getFirstChildElmtByTag(getInputDataElmt(), "requests");
		if (wRequestsElmt != null)
		{
			Element wRequestElmt = CXDomUtils.getFirstChildElmtByTag(wRequestsElmt, "request");
			while (wRequestElmt != null)
			{
				boolean wMustExecute=true;

				String wRequestId = wRequestElmt.getAttribute("id");
				logWriteDescr("RequestId", wRequestId);
				
				CPreparePatchRequestLauncher wPreparePatchLauncher = new CPreparePatchRequestLauncher(getContext(), wRequestId, getPatchedVersion());
				
				//Analyse d'avant exécution
				if(("start".equalsIgnoreCase(wRequestId)) && (hasReplyAnalyser("getservices"))){
					CRequestAdapterStart wRequestAdapterStart = new CRequestAdapterStart(getContext(),wPreparePatchLauncher.getFilePreparePatchCmd());
					wMustExecute=wRequestAdapterStart.adaptWith(getReplyAnalyser("getservices"));
				}

				//Execute request with data that are passed into.
				if(wMustExecute)
				{
					wPreparePatchLauncher.launchAdminRequest();

					Element wRequestReplyElmt = CXDomUtils.appendChildElmt(getOutputDataElmt(), "request");
					wRequestReplyElmt.setAttribute("id", wRequestId);
					// The status is written as "ok" only after launchAdminRequest has returned.
					wRequestReplyElmt.setAttribute("status", "ok");
					CXDomUtils.appendTextChildElmt(wRequestReplyElmt, "reply", wPreparePatchLauncher.getFilePreparePatchReply().getAbsolutePath());
					CXDomUtils.appendTextChildElmt(wRequestReplyElmt, "log", wPreparePatchLauncher.getFilePreparePatchLog().getAbsolutePath());
					CXFileText wReplyFile=wPreparePatchLauncher.getFilePreparePatchReply();
					storeReply(wRequestId,wReplyFile);
					
					//Analyse de réponse
					if("getservices".equalsIgnoreCase(wRequestId))
					{
						storeReplyAnalyser("getservices", new CReplyAnalyserGetServices(getContext()).setResults(wReplyFile));
					}
				}
				wRequestElmt = CXDomUtils.getFirstSiblingElmtByTag(wRequestElmt, "request");
			}
		}
		logEndStep();		
	}
	
	/**
	 * Only the config, x3world and pooldef sets are cleaned here; the repository has no clean
	 * step.
	 */
	void cleanOldCmdsSet() throws Exception
	{
		logBeginStep("cleanOldCmdsSet");
		new CPPSetterConfig(getContext()).clean();
		new CPPSetterX3World(getContext()).clean();
		new CPPSetterPoolDef(getContext()).clean();	
		logEndStep();
	}
	
	/**
	 * Old command sets are cleaned before the new replies are gathered and the new sets are built
	 * from them. The method returns false when the new sets could not be built; other failures
	 * arrive as exceptions.
	 */
	@Override
	public boolean execute() throws Exception 
	{
		logBeginStep("Execute request (" + getID() + ')');
			cleanOldCmdsSet();

			//Execution des commandes de preparepatchall et stockage des réponses correspondantes
			execPreparePatchRequests();
			logWriteDescr("NbReplies", getNbReplies());

			//Construction des nouveaux fichiers de commande
			boolean wIsBuiltOK=buildNewCmdsSet();

		logEndStep();
		return wIsBuiltOK;
	}

	//Private methods
	private int getNbReplies() { return pReplies.size(); }
	int getPatchedVersion() { return pPatchedVersion; }
	/**
	 * Lookups and stores both lowercase the id, so "GetConfig" and "getconfig" name the same
	 * reply.
	 */
	private CXFileText getReply(String aRequestId) { return pReplies.get(aRequestId.toLowerCase()); }
	private CXDomUtils getReplyDom(String aRequestId) throws Exception { return new CXDomUtils(getReply(aRequestId)); }
	private void storeReply(String aRequestId, CXFileText aFile) { pReplies.put(aRequestId.toLowerCase(), aFile); }

}
