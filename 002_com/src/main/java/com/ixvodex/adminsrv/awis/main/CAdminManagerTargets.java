/*
 * Builds and runs the configuration targets: model files, the HTTP server configuration (Apache or
 * IIS, depending on the configuration) and the Tomcat configuration. Callers name targets by id or
 * by *. Ids are resolved to cached target objects through createTarget and then either processed
 * against the current AWIS configuration or reset with a reset verb. The configuration is fetched
 * fresh from the configuration manager on every use, while target instances stay cached per id for
 * the life of this manager.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.awis.cfg.apache.CAdminTargetHttpApache;
import com.ixvodex.adminsrv.awis.cfg.iis.CAdminTargetHttpIIS;
import com.ixvodex.adminsrv.awis.cfg.tomcat.CAdminTargetTomcat;
import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminAbstractTarget;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.CAdminTargetMdl;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

public class CAdminManagerTargets extends CAdminAbstractManager {

	/**
	 * The key is the id exactly as passed in. createTarget matches ids ignoring case, but the
	 * lookup here is case-sensitive, so conf and CONF get separate instances.
	 */
	private HashMap<String,CAdminAbstractTarget> pCacheTargets = new HashMap<String,CAdminAbstractTarget>(10);
	/**
	 * The ids that * and processAll expand to, processed in this order.
	 */
	private static final String[] sAllTargetIds = new String[]{"mdl","conf","tomcatconf"};
	
	public CAdminManagerTargets(CAdminContext aEnv) throws Exception {
		super(aEnv, "mgrtargets");
	}

	//-----------------------------------------------------------------------------	
	@Override
	public void mgrGetInfo(String aProfileId, Element aElmt) throws Exception {
		logBeginStep("mgrGetInfo");
		logWriteDescr("mgrId",getID());
		logEndStep();		
	}

	//-----------------------------------------------------------------------------
	@Override
	public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
		logBeginStep("mgrResetConfig");
		logWriteDescr("mgrId",getID());
		// Each reset verb that is present maps to one target and is passed on unchanged. They are
		// checked in this order: models, HTTP conf, Tomcat conf. Targets whose verb is absent are
		// left alone.
		if (aListOfResetVerb.containsVerb(EAdminResetVerbId.MODELS))
			unProcess("mdl",aListOfResetVerb.getVerb(EAdminResetVerbId.MODELS));
		if (aListOfResetVerb.containsVerb(EAdminResetVerbId.HTTPDCONF))
			unProcess("conf",aListOfResetVerb.getVerb(EAdminResetVerbId.HTTPDCONF));
		if (aListOfResetVerb.containsVerb(EAdminResetVerbId.TOMCATCONF))
			unProcess("tomcatconf",aListOfResetVerb.getVerb(EAdminResetVerbId.TOMCATCONF));
		logEndStep();
	}

	//-----------------------------------------------------------------------------
	private CAdminTargetHttpApache createTargetHttpApache() throws Exception{
		return new CAdminTargetHttpApache(getContext(),this);
	}

	//-----------------------------------------------------------------------------
	private CAdminTargetTomcat createTargetTomcat() throws Exception{
		return new CAdminTargetTomcat(getContext(),this);
	}
	
	//-----------------------------------------------------------------------------
	private CAdminTargetHttpIIS createTargetHttpIIS() throws Exception{
		return new CAdminTargetHttpIIS(getContext(),this);		
	}
	
	//-----------------------------------------------------------------------------
	private CAdminTargetMdl createTargetMdl() throws Exception{
		return new CAdminTargetMdl(getContext(),this);		
	}
	
	//-----------------------------------------------------------------------------	
	public void processAll() throws Exception {
		logBeginStep("Process all targets");	
		// Processes in array order; an exception stops processing before the later targets.
		for (int wI = 0; wI<sAllTargetIds.length;wI++)
			process(sAllTargetIds[wI]);
		logEndStep();	     
	}

	//-----------------------------------------------------------------------------	
	public void process(Collection<String> aListIds) throws Exception {
		logBeginStep("Process targets by ID");	
		
		// A null or empty collection only writes a log line.
		if (aListIds==null || aListIds.size()==0)	
			logWrite("No target (file configuration) processed - NbTargets=0");		
		else{
			// resolveIds removes duplicates first, so each target is processed once even if it is
			// listed twice or is also covered by *.
			Iterator<String> wIt = resolveIds(aListIds).iterator();
			String wId;
			while (wIt.hasNext()){
				wId = wIt.next();
				process(wId);
			}				
		}		
		logEndStep();	     
	}
	
	//-----------------------------------------------------------------------------	
	public void process(String aId) throws Exception {
		logBeginStep("Process target");
		logWriteDescr("targetId",aId);
		// A null id is logged and otherwise ignored, and * hands off to processAll.
		if (aId != null){
			if (aId.equals("*"))
				processAll();
			else{			
				CAdminAbstractTarget wTarg = createTarget(aId);
				// A null target, which conf yields when there is no configuration, is skipped
				// without error.
				if (wTarg != null)	wTarg.process(getConfig());			
			}
		}
		logEndStep();		
	}
	
	//-----------------------------------------------------------------------------
	public void processMdls() throws Exception{
		process("mdl");
	}

	//-----------------------------------------------------------------------------
	public void processHttpConf() throws Exception{
		process("conf");
	}
	
	//-----------------------------------------------------------------------------
	public void unProcess(String aId, CAdminResetVerb aResetVerb) throws Exception {
		logBeginStep("Unprocess target");
		logWriteDescr("targetId",aId);
		CAdminAbstractTarget wTarg = createTarget(aId);
		// As in process, a target that could not be created is skipped, and the reset verb goes
		// unused.
		if (wTarg != null)	wTarg.unProcess(aResetVerb);		
		logEndStep();
	}	

	//-----------------------------------------------------------------------------
	private Collection<String> resolveIds(Collection<String> aListIds){
		// Only the first * expands. For example, conf, *, mdl gives: conf added, * adds mdl and
		// tomcatconf, then the second mdl is skipped; the result is conf, mdl, tomcatconf.
		boolean wAll = false;
		
		ArrayList<String> wResult = new ArrayList<String>();
		String wId;
		Iterator<String> wIt = aListIds.iterator();
		while (wIt.hasNext()){
			wId = wIt.next();
			if (wId.equals("*")){
				if (!wAll){
					wAll = true;
					for (int wI = 0; wI<sAllTargetIds.length;wI++){
						if (!wResult.contains(sAllTargetIds[wI]))
							wResult.add(sAllTargetIds[wI]);
					}
				}
			}
			else if (!wResult.contains(wId))
				wResult.add(wId);
		}
		return wResult;
	}

	//-----------------------------------------------------------------------------
	public void setInstall() throws Exception{
		logBeginStep("mgrTargets setInstall");
		
		// The cast expects the conf target to be the Apache one, which requires a configuration
		// that selects Apache.
		CAdminTargetHttpApache wTargetHttpApache = (CAdminTargetHttpApache)createTarget("conf");		
		wTargetHttpApache.setInstall(getConfig());

		CAdminTargetTomcat wTargetTomcat = (CAdminTargetTomcat)createTarget("tomcatconf");		
		wTargetTomcat.setInstall(getConfig());
		
		// The model target is processed rather than set up, and this happens last, after both
		// configuration targets.
		CAdminTargetMdl wTargetMdl = (CAdminTargetMdl)createTarget("mdl");
		wTargetMdl.process(getConfig());
		
		logEndStep();		
	}

	//-----------------------------------------------------------------------------
	private CAdminConfigAwis getConfig() throws Exception{
		// Not cached: each call asks the configuration manager again, so a single createTarget
		// call may query it several times.
		return ((CAdminManagerConfig)getContext().getListOfManager().getManager(CAdminManagerConfig.class)).getConfig(false);
	}
	
	//-----------------------------------------------------------------------------
	private CAdminAbstractTarget createTarget(String aId) throws Exception {
		CAdminAbstractTarget wResult = pCacheTargets.get(aId);
		if (wResult == null) {
			// Only conf depends on the configuration. mdl and tomcatconf are built whatever server
			// types the configuration names.
			if (aId.equalsIgnoreCase("conf")){
				// A missing configuration gives a warning rather than an error and leaves the
				// result null.
				if (getConfig() == null)
					addMsgWarning("targ.noconfig",aId);					
				else if (getConfig().isHttpApache())
					wResult = createTargetHttpApache();
				else if (getConfig().isHttpIIS())
					wResult = createTargetHttpIIS();
				else
					CAdminError.errPost("req.badtarget", aId + "/" + getConfig().getHttpServerType());
			}
			else if (aId.equalsIgnoreCase("mdl"))
				wResult = createTargetMdl();
			else if (aId.equalsIgnoreCase("tomcatconf"))
				wResult = createTargetTomcat();
			else
				CAdminError.errPost("req.badtarget", aId);
			// A null result is stored too, but it reads back as a miss, so creation is retried on
			// the next call.
			pCacheTargets.put(aId, wResult);
		}
		return wResult;
	}	

}
