/*
 * Controls the Tomcat service: it reports the service state and installs, starts, stops or
 * uninstalls it by running shell scripts named by the file context. install, start, stop,
 * uninstall and the Unix state check each call isManagedServices first. When it is false they run
 * nothing: the actions return true and the state is "notmanaged". On Windows the state comes from
 * the inherited getState with the configured service name. On other systems a state script runs
 * and its output is searched for a marker. stop and uninstall address the service by
 * getOldServiceName, so a service being renamed is handled under its previous name.
 */
package com.ixvodex.adminsrv.awis.cfg.tomcat;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.awis.main.CAdminManagerServices;
import com.ixvodex.adminsrv.commons.CAdminAbstractService;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXOSCommand;

import org.w3c.dom.Element;

public class CAdminServiceTomcat extends CAdminAbstractService {

    /**
     * Passed to the base class and used to pick this service's entry in the services infos.
     */
    final static String SERVICE_ID = "tomcat";
    
    
    /**
     * Fileds containings the file System to access Tomcat file.
     */
    private CAdminFileContext pAdminFileContext;

    /**
     * Passed to the start and stop scripts and to the Windows state check. On Unix, the state
     * output must contain it followed by " STARTED".
     */
    private static final String TOMCAT_RESPONSE_ID = "APACHE_TOMCAT";
    
    public CAdminServiceTomcat( CAdminContext aContext, CAdminManagerServices aManager, CAdminProcessorMdl aProcessorMdl ) throws Exception {
        super( aContext, aManager, aProcessorMdl, SERVICE_ID )  ;
        // Read once here. getAdminFileContext, by contrast, reads the context again on each call.
        pAdminFileContext = (CAdminFileContext) aContext.getFileContext();
    }

    /**
     * The current file acces system.
     * @return the curent file access system.
     */
    CAdminFileContext getAdminFileContext() {
        return (CAdminFileContext) getContext().getFileContext();
    }

    @Override
    public void getInfos(Element wRootService) throws Exception {
        logBeginStep( "getInfos Tomcat" );

        // The state element is appended before the cloned infos, so it comes first in
        // wRootService.
        getState( wRootService );
        pAdminFileContext.getServicesInfos().appendClonedServiceInfos( wRootService, SERVICE_ID );

        logEndStep();
    }

    private String getOldServiceName() throws Exception {
        CAdminConfigAwis wConfig = (CAdminConfigAwis) getAdminConfig();
        // A rename counts only when an old configuration exists and its tomcatservicename property
        // changed.
        boolean wIsServiceNameModified = 
                wConfig.hasOldConfig() && wConfig.isPropertyModified( "all.tomcat.tomcatservicename" );
        logWriteDescr( "IsServiceNameModified", String.valueOf( wIsServiceNameModified ) );
        // Example: renamed from A to B gives A, with both names logged; with no rename, the
        // current name is returned.
        String wServiceName = ( wIsServiceNameModified ? wConfig.getOldTomcatServiceName() : wConfig.getTomcatServiceName() );
        logWriteDescr( wIsServiceNameModified ? "OldServiceName" : "ServiceName", wServiceName );
        if ( wIsServiceNameModified ) logWriteDescr( "ServiceName", wConfig.getTomcatServiceName() );
        return wServiceName;
    }
    
    @Override
    public void getState(Element aNodeService) throws Exception {
        logBeginStep( "getState Tomcat" );
        CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext().getListOfManager().getManager( CAdminManagerConfig.class );
        // The current configuration is taken from the config manager rather than from
        // getAdminConfig.
        CAdminConfigAwis wAdminParameters = wConfigMgr.getConfig( false );
        String wServiceOsName = wAdminParameters.getTomcatServiceName();
        boolean wIsSystemWindows = wAdminParameters.isSystemWindows();
        logWriteDescr( "IsSystemWindows", wIsSystemWindows );
        if ( wIsSystemWindows ) {
            getState( aNodeService, wServiceOsName, TOMCAT_RESPONSE_ID );
        } else {
            // On non-Windows systems the fixed label "Apache Tomcat" is used in the messages; the
            // configured service name is not used here.
            getUnixTomcatState( aNodeService, "Apache Tomcat" );
        }
        logEndStep();
    }
    
    
    protected void getUnixTomcatState( Element wNodeService, String aServiceOsName ) throws Exception {
        logBeginStep( "State of Tomcat" );
        String wStatus = null;
        String wInfo = null;
        // Created before the script runs, so the catch block can attach an exception child to it.
        Element wNodeSTate = createChildElemt( wNodeService, "state" );
        // 0. check if managed services
        boolean wStdOutputOk = true;
        if ( isManagedServices() ) {
            // 1. try state request.
            try {
                CXOSCommand wResult = runShell( pAdminFileContext.getNameShellTomcatState() );
                wStdOutputOk = ! wResult.hasRunStdOutputErr();
                logWriteDescr( "StdOutputOk", wStdOutputOk );
                if ( wResult.isExitOk() ) {
                    // 2. Result running ok.
                    String wStdOutput = wResult.getRunStdOutput();
                    // A null output or one without the marker counts as stopped, not as an error.
                    boolean wLaunched = (wStdOutput != null && wStdOutput.indexOf("APACHE_TOMCAT STARTED") > -1 );
                    wStatus = wLaunched ? "run" : "stop";
                    String wInfoKey = wLaunched ? "service.state.started" : "service.state.stopped";
                    // The message key depends on the state, with the service label as its
                    // argument.
                    wInfo = getContext().getResources().getLabel( wInfoKey, aServiceOsName );
                } else {
                    // 3. Result error
                    wStatus = "ko";
                    wInfo = getContext().getResources().getLabel( "service.state.notok",aServiceOsName );
                }
            } catch ( Exception e ) {
                logWrite(e);
                wStatus = "ko";
                wInfo = getContext().getResources().getLabel( "service.state.notok",aServiceOsName );
                CXDomUtils.appendTextChildElmt( wNodeSTate, "exception" , CException.eMiniInString(e) ) ;
            }
        } else {
            wStatus = "notmanaged";
            wInfo = "Unable to get unix Apache httpd  server state.";
        }
        // The status is one of run, stop, ko or notmanaged.
        wNodeSTate.setAttribute( "status", wStatus );
        CXDomUtils.appendTextChildElmt( wNodeSTate, "info", wInfo ) ;
        logWriteDescr( "status", wStatus );
        logWriteDescr( "info", wInfo );
        logEndStep();
    }
    
    
    // =====================================================================================================================================
    @Override
    public boolean install( String aParam ) throws Exception {
        
        logBeginStep( "Install Tomcat" );
        boolean wStdOutputOk = true;
        if ( isManagedServices() ) {
            CXOSCommand wXOSCommand = runShellFail( pAdminFileContext.getNameShellTomcatInstall() );
            // Success here means the script wrote nothing to its error output, whatever its exit
            // code.
            wStdOutputOk = ! wXOSCommand.hasRunStdOutputErr();
            logWriteDescr( "StdOutputOk", wStdOutputOk );
        }
        logEndStep();
        return wStdOutputOk;
    }

    private boolean isManagedServices() throws Exception {
        boolean wManagedServices = ((CAdminConfigAwis)getAdminConfig()).isManagedServices();
        logWriteDescr( "ManagedServices", wManagedServices );
        return wManagedServices;
    }
    
    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean start( String aParam ) throws Exception {
        logBeginStep( "Start Tomcat" );
        boolean wStdOutputOk = true;
        if ( isManagedServices() ) {
            // The install script is regenerated (second argument false) before the start script is
            // run.
            generateShell( pAdminFileContext.getNameShellTomcatInstall(), false );
            try {
                CXOSCommand wXOSCommand = runShellFail( pAdminFileContext.getNameShellTomcatStart(), TOMCAT_RESPONSE_ID  );
                // Unlike install, stop and uninstall, start judges success by the exit code.
                wStdOutputOk = wXOSCommand.isExitOk();
                logWriteDescr( "StdOutputOk", wStdOutputOk );
            } catch ( CAdminException e ) {
                // "???" stands in when no request is in progress. Only CAdminException is wrapped
                // and rethrown; other exceptions pass through unchanged.
                String wRequestId = getContext().hasCurrentRequest() ? getContext().getCurrentRequest().getID() : "???";
                e.addComplement( new CAdminException(getContext().getResources(),"cfg.cmd.service", wRequestId ) );
                throw e;
            }
        }
        logEndStep();
        return wStdOutputOk;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean stop( String aParam ) throws Exception {
        logBeginStep( "Stop Tomcat" );
        boolean wStdOutputOk = true;
        if ( isManagedServices() ) {
            try {
                // The old name is used so that a service renamed in the new configuration is still
                // stopped under its previous name.
                CXOSCommand wXOSCommand = runShellFail( pAdminFileContext.getNameShellTomcatStop(), getOldServiceName(), TOMCAT_RESPONSE_ID );
                wStdOutputOk = ! wXOSCommand.hasRunStdOutputErr();
                logWriteDescr( "StdOutputOk", wStdOutputOk );
            } catch ( CAdminException e ) {
                String wRequestId = getContext().hasCurrentRequest() ? getContext().getCurrentRequest().getID() : "???";
                e.addComplement( new CAdminException(getContext().getResources(),"cfg.cmd.service", wRequestId ) );
                throw e;
            }
        }
        logEndStep();
        return wStdOutputOk;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean uninstall( String aParam ) throws Exception {
        logBeginStep( "Uninstall Tomcat" );
        boolean wStdOutputOk = true;
        if ( isManagedServices() ) {
            // Uses the pre-rename service name, like stop.
            CXOSCommand wXOSCommand = runShell( pAdminFileContext.getNameShellTomcatUninstall(), getOldServiceName() );
            wStdOutputOk = ! wXOSCommand.hasRunStdOutputErr();
            logWriteDescr( "StdOutputOk", wStdOutputOk );
        }
        logEndStep();
        return wStdOutputOk;
    }
    

}
