/*
 * Creates, caches and drives the administered services. The HTTP service is backed by Apache or
 * IIS, and the servlet container service by Tomcat or WebSphere; the AWIS configuration, fetched
 * from the configuration manager, picks which one. Every operation ends in serviceRunMethod, which
 * gets the service from createService and then calls start, stop, install or uninstall on it. The
 * combined operations (install, restart, uninstall, singly or for all) stop the service before
 * doing anything else. Services that are built are kept in the inherited cache, keyed by type and
 * subtype, so later calls reuse the same instance.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.awis.cfg.apache.CAdminServiceHttpApache;
import com.ixvodex.adminsrv.awis.cfg.iis.CAdminServiceIIS;
import com.ixvodex.adminsrv.awis.cfg.tomcat.CAdminServiceTomcat;
import com.ixvodex.adminsrv.awis.cfg.was.CAdminServiceWebSphere;
import com.ixvodex.adminsrv.commons.CAdminAbstractManagerServices;
import com.ixvodex.adminsrv.commons.CAdminAbstractService;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.CAdminServiceMethod;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;

public class CAdminManagerServices extends CAdminAbstractManagerServices {

	//-----------------------------------------------------------------------------
	public static final String SERVICE_HTTP = "http";
	/**
	 * createService lower-cases the requested type before comparing it to these ids, so the ids
	 * must stay lower-case or no request can match them.
	 */
	public static final String SERVICE_SERVLET_CONT = "sc";
	public static final String SERVICE_WEBAPP = "wa";
	//-----------------------------------------------------------------------------

	private static final String[] sAllServicesIds = new String[]{SERVICE_HTTP,SERVICE_SERVLET_CONT};
	
	//-----------------------------------------------------------------------------
	String[] getServicesIds() {
		// These are the ids that a * expansion and the all-services loops go through, in this
		// order: http, then sc.
		return sAllServicesIds;
	}
	
	@Override
	protected int getNbServicesIds(){
		return sAllServicesIds.length;
	}
	
	@Override
	protected String getServicesIds(int aIdx) {
		// aIdx must be 0 or 1, since the array has two entries; any other index throws
		// ArrayIndexOutOfBoundsException.
		return sAllServicesIds[aIdx];

	}
	
	//-----------------------------------------------------------------------------
	public CAdminManagerServices(CAdminContext aEnv) throws Exception {
		super(aEnv, "mgrservices");
	}

	//-----------------------------------------------------------------------------
	@Override
	protected CAdminAbstractService createService(String aType, String aSubType) throws Exception {
		// Only the type is checked. A null subtype is accepted and turns into the text null inside
		// the cache key.
		CAdminError.assertNotNull(aType);		
		
		String wType = aType.toLowerCase();
		// The key keeps the caller's casing while dispatch uses the lower-cased type. For example,
		// HTTP/main and http/main both build an HTTP service but are cached as two separate
		// instances.
		String wID = aType + '/' + aSubType;
		
		// A service is built only on a cache miss. A hit skips the configuration checks entirely,
		// so a cached instance is kept even if the configuration later names another server.
		CAdminAbstractService wResult = pCacheServices.get(wID);
		if (wResult==null) {
			// Without a configuration, neither server kind can be chosen, so the error is posted
			// before any flag is read.
			if (getAwisConfig() == null)
				CAdminError.errPost("cfg.srvc.noconfig", wID);
			// Each newly built service gets its own model processor, tied to the current context
			// and configuration.
			CAdminProcessorMdl wAdminProcessorMdl = new CAdminProcessorMdl(getContext(),getAwisConfig());
			if (wType.equals(SERVICE_HTTP)){
				// Apache is tested before IIS, so if both flags were set, Apache would be the one
				// used.
				if (getAwisConfig().isHttpApache())
					wResult = new CAdminServiceHttpApache(getContext(),this,wAdminProcessorMdl);
				else if (getAwisConfig().isHttpIIS())
					wResult = new CAdminServiceIIS(getContext(),this,wAdminProcessorMdl);
				else
					CAdminError.errPost("req.badservice", wID + "/" + getAwisConfig().getHttpServerType());
			}
			else if (wType.equals(SERVICE_SERVLET_CONT)){
				// Tomcat is tested before WebSphere, so Tomcat takes precedence if both flags are
				// set.
				if (getAwisConfig().isServletTomcat())
					wResult = new CAdminServiceTomcat(getContext(),this,wAdminProcessorMdl);
				else if (getAwisConfig().isServletWAS())
					wResult = new CAdminServiceWebSphere(getContext(),this,wAdminProcessorMdl);
				else
					CAdminError.errPost("req.badservice", wID + "/" +getAwisConfig().getServletContainerType());
			}
			else{
				CAdminError.errPost("req.badservice", wID);
			}
			// Whatever wResult holds is stored, including null. A null entry reads back as a miss,
			// so the next call tries to create the service again.
			pCacheServices.put(wID, wResult);
		}				
		return wResult;
	}

	//-----------------------------------------------------------------------------
	public CAdminConfigAwis getAwisConfig() throws Exception {
		// The cast throws ClassCastException if the configuration manager holds some other
		// CAdminConfig type.
		return (CAdminConfigAwis)getAdminConfig();
	}
	
	//-----------------------------------------------------------------------------
	@Override
	protected CAdminConfig getAdminConfig() throws Exception{
		// The configuration manager is looked up by class in the context's manager list on every
		// call; nothing is cached here.
		return ((CAdminManagerConfig)getContext().getListOfManager().getManager(CAdminManagerConfig.class)).getConfig(false);	
	}

	//-----------------------------------------------------------------------------
	@Override
	public void mgrGetInfo(String aProfileId, Element aElmt) throws Exception {
		// Only logs the manager id; aElmt is not written to.
		logBeginStep("mgrGetInfo");
		logWriteDescr("mgrId",getID());
		logEndStep();
	}

	//-----------------------------------------------------------------------------
	@Override
	public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
		logBeginStep("mgrResetConfig");
		logWriteDescr("mgrId",getID());
		
		// Only the SERVICES verb matters here. Uninstalling all services stops each one first.
		if (aListOfResetVerb.containsVerb(EAdminResetVerbId.SERVICES))
			servicesUninstallAll();
		logEndStep();
	}

	//-----------------------------------------------------------------------------	
	public void serviceInstall(String aID, String aParam, boolean aRestart) throws Exception{
		logBeginStep("Install service");
		logWriteDescr("serviceId",aID);
		logWriteDescr("Restart",aRestart);
		// The service is stopped before install, so install never runs against a running service.
		// When aRestart is false, the service is left stopped.
		serviceStop(aID,aParam);
		serviceRunMethodById(aID,"install",aParam);
		if (aRestart)
			serviceStart(aID,aParam);
		logEndStep();
	}

	//-----------------------------------------------------------------------------
	public void serviceRestart(String aID, String aParam) throws Exception{
		logBeginStep("Resart service");
		logWriteDescr("serviceId",aID);
		serviceStop(aID,aParam);
		serviceStart(aID,aParam);
		logEndStep();
	}
	
	//-----------------------------------------------------------------------------
	public void serviceRunMethod(CAdminServiceMethod aSrvcAct) throws Exception {		
		serviceRunMethod(aSrvcAct.getType(),aSrvcAct.getSubType(),aSrvcAct.getMethod().getMethodName(),aSrvcAct.getParams());
	}
	
	//-----------------------------------------------------------------------------
	public void serviceRunMethod(String aType, String aSubType, String aMethod, String aParams) throws Exception {
		// With a type of *, the given subtype is ignored and the method runs on every id in the
		// service list, each using the subtype derived from its own id.
		if (aType.equals("*")){
			logBeginStep("Run method="+aMethod +" - Type service="+"*"+ " --> run all services");
			servicesRunMethodAll(aMethod,aParams);
			logEndStep();
		}
		else{
			logBeginStep("Run method='"+ aMethod + "' - Type='" + aType + "' - Subtype='" + aSubType + "' - Params='" + aParams +"'");
			CAdminAbstractService wSrvc = createService(aType,aSubType);
			// If no service is obtained, this is only logged and no method runs.
			if (wSrvc != null){
				// Method names match regardless of case; for example, START and Start both reach
				// start.
				String wMeth = aMethod.toLowerCase();
				if (wMeth.equals("start")){
					// A failed start is posted as an error. It carries the last command's stderr
					// when one was captured, otherwise a placeholder text, and it substitutes a
					// placeholder for null params as well.
					if (!wSrvc.start(aParams)){
						logWrite("Error in exec method='"+wMeth + "' : => START");					
						String wError = wSrvc.haslastCmd() && wSrvc.getlastCmd().hasRunStdOutputErr()?wSrvc.getlastCmd().getRunStdOutputErr():"no StdErr available";
						String wParams = aParams != null?aParams:"no params available";
						CAdminError.errPost(getContext().getResources(),"cfg.shell.runerr",wMeth,wParams,wError);
					}	
				}
				else if (wMeth.equals("stop")){
					// A false result from stop or uninstall is only logged, so stop-all and
					// uninstall-all carry on to the remaining services.
					if (!wSrvc.stop(aParams))
						logWrite("Error in exec method='"+wMeth + "' : read StdErr !");										
				}					
				else if (wMeth.equals("uninstall")){
					if (!wSrvc.uninstall(aParams))
						logWrite("Error in exec method='"+wMeth + "' : read StdErr !");														
				}					
				else if (wMeth.equals("install")){
					// A failed install is posted as an error. Unlike start, it reads stderr
					// whenever a last command exists, without checking hasRunStdOutputErr, and
					// uses an empty string when there is no command.
					if (!wSrvc.install(aParams)){
						logWrite("Error in exec method='"+wMeth + "' : => STOP");
						String wError = wSrvc.haslastCmd()?wSrvc.getlastCmd().getRunStdOutputErr():"";
						String wParams = aParams == null?"null":aParams;
						CAdminError.errPost(getContext().getResources(),"cfg.shell.runerr",wMeth,wParams,wError);
					}						
				}
				else {
					// Any method name other than the four above is posted as unknown, together
					// with the id built from type and subtype.
					CAdminError.errPost("cfg.srvc.unknowmethod",aMethod,CAdminServiceMethod.buildID(aType,aSubType));
				}
			}					
			else
				logWrite("Can't create service - Method not run");
			logEndStep();
		}
	}
	
	//-----------------------------------------------------------------------------
	public void serviceRunMethodById(String aID, String aMethod,String aParams) throws Exception{		
		// CAdminServiceMethod splits the combined id into type and subtype, which are then handed
		// to the main dispatcher.
		serviceRunMethod(CAdminServiceMethod.idToType(aID),CAdminServiceMethod.idToSubType(aID),aMethod,aParams);
	}
	
	//-----------------------------------------------------------------------------	
	public void servicesInstallAll(boolean aRestart) throws Exception{
		logBeginStep("Install all services - Restart="+aRestart);
		// Every service is stopped before any is installed, and every install finishes before any
		// optional start.
		servicesStopAll();
		servicesRunMethodAll("install",null);
		if (aRestart)
			servicesStartAll();
		logEndStep();
	}

	//-----------------------------------------------------------------------------
	public void servicesRestartAll() throws Exception{
		logBeginStep("Resart all services");
		// All services are stopped before any is started again, which differs from calling
		// serviceRestart on each id in turn.
		servicesStopAll();
		servicesStartAll();
		logEndStep();
	}
	
	//-----------------------------------------------------------------------------
	public void servicesRunMethodAll(String aMethod,String aParams) throws Exception{
		// Runs in list order. An exception from one service ends the loop, so later services are
		// not touched.
		for (int wI=0;wI<sAllServicesIds.length;wI++)
			serviceRunMethodById(sAllServicesIds[wI],aMethod,aParams);
	}

	//-----------------------------------------------------------------------------
	public void servicesRunMethodByActions(Collection<CAdminServiceMethod> aListActions) throws Exception {
		// Builds an action list without duplicates, compared with equals through contains, and
		// runs it in first-seen order. Only the first * action is expanded, into one action per
		// service id that copies its subtype, method and params; later * actions are dropped even
		// if their method differs.
		boolean wAll = false;
		ArrayList<CAdminServiceMethod> wChecked = new ArrayList<CAdminServiceMethod>();
		CAdminServiceMethod wAct;
		CAdminServiceMethod wNewAct;
		
		Iterator<CAdminServiceMethod> wIt = aListActions.iterator();
		while (wIt.hasNext()){
			wAct= wIt.next();			
			if (wAct.getType().equals("*")){
				if (!wAll){
					wAll = true; 
					for (int wI = 0; wI<sAllServicesIds.length;wI++){
						wNewAct = new CAdminServiceMethod(sAllServicesIds[wI],wAct.getSubType(),wAct.getMethod(),wAct.getParams());
						// An explicit action listed earlier, identical to an expanded one,
						// prevents the expanded copy from being added twice.
						if (!wChecked.contains(wNewAct))
							wChecked.add(wNewAct);
					}
				}
			}
			else if (!wChecked.contains(wAct))
				wChecked.add(wAct);
		}
		
		wIt = wChecked.iterator();
		while (wIt.hasNext()){
			wAct= wIt.next();
			serviceRunMethod(wAct);
		}	
	}
	//-----------------------------------------------------------------------------
	public void servicesRunMethodByIds(Collection<String> aListIds, String aMethod, String aParams) throws Exception {
		// Deduplicates the ids the same way, then runs one method on each. For example, sc, *,
		// http, sc gives: sc added, * adds only http, then http and sc are skipped; so sc runs
		// once, then http runs once.
		boolean wAll = false;
		ArrayList<String> wChecked = new ArrayList<String>();
		String wId;
		
		Iterator<String> wIt = aListIds.iterator();
		while (wIt.hasNext()){
			wId= wIt.next();
			if (wId.equals("*")){
				if (!wAll){
					wAll = true; 
					for (int wI = 0; wI<sAllServicesIds.length;wI++)
						if (!wChecked.contains(sAllServicesIds[wI]))
							wChecked.add(sAllServicesIds[wI]);
				}
			}
			else if (!wChecked.contains(wId))
				wChecked.add(wId);
		}
		
		wIt = wChecked.iterator();
		while (wIt.hasNext()){
			wId= wIt.next();
			serviceRunMethodById(wId,aMethod,aParams);
		}	
	}

	//-----------------------------------------------------------------------------
	public void servicesStartAll() throws Exception{
		logBeginStep("Start all services");				
		servicesRunMethodAll("start",null);
		logEndStep();
	}

	//-----------------------------------------------------------------------------
	public void servicesStopAll() throws Exception{
		logBeginStep("Stop all services");
		servicesRunMethodAll("stop",null);
		logEndStep();
	}

	//-----------------------------------------------------------------------------
	public void serviceStart(String aID, String aParam) throws Exception{
		logBeginStep("Start service id="+aID);
		serviceRunMethodById(aID,"start",aParam);
		logEndStep();
	}

	//-----------------------------------------------------------------------------
	public void serviceStop(String aID, String aParam) throws Exception{
		logBeginStep("Stop service id="+aID);
		serviceRunMethodById(aID,"stop",aParam);
		logEndStep();
	}
	
	//-----------------------------------------------------------------------------
	public void servicesUninstallAll() throws Exception{
		logBeginStep("Uninstall all services");
		servicesStopAll();
		servicesRunMethodAll("uninstall",null);
		logEndStep();
	}

}
