/*
 * Configuration target "tomcat" that hands its phases to Tomcat processors, and only when the
 * configuration says software is embedded. process calls initOnInstall on the server.xml
 * processor, and setInstall calls initOnInstall on the catalina.sh processor. unProcess calls
 * processRemove on the catalina.sh processor, using the current configuration fetched from the
 * config manager. Each call builds a new processor, so no processor state carries over between
 * phases.
 */
package com.ixvodex.adminsrv.awis.cfg.tomcat;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminAbstractTarget;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;

/**
 * Configuration target of Apache Tomcat.
 */

public class CAdminTargetTomcat extends CAdminAbstractTarget {

    public CAdminTargetTomcat( CAdminContext aContext, CAdminAbstractManager manager) throws Exception {
        // The target id handed to the base class.
        super( aContext, manager, "tomcat" );
    }

    @Override
    public void process(CAdminConfig aConfig) throws Exception {
        
        logBeginStep("process APACHE TOMCAT configuration");
        // The cast assumes the configuration passed in is a CAdminConfigAwis; any other type
        // throws ClassCastException.
        CAdminConfigAwis wConfigAwis = (CAdminConfigAwis) aConfig;
        // -----------------------------------------------------------------------------------------------
        // User tomcat environment.
        // -----------------------------------------------------------------------------------------------
        if ( wConfigAwis.isEmbededSofts() ) {
            // Built per call and given only the context. Its initOnInstall returns null without
            // changes.
            IAdminProcessorTomcat wProcessorServerXml = new CAdmibProcessorServerXml( getContext() );
            wProcessorServerXml.initOnInstall( wConfigAwis );
        } else {
            logWrite( "Softwares are not embedded : no configuration to do." );
        }
        logEndStep();
        
    }

    // -----------------------------------------------------------------------------------------------
    public void setInstall( CAdminConfigAwis aConfigAwis ) throws Exception {
        logBeginStep( "Install APACHE TOMCAT" );
        if ( aConfigAwis.isEmbededSofts() ) {
            IAdminProcessorTomcat wProcessorCatalinaSh = new CAdmibProcessorCatalinaSh( getContext() );
            // Repeat calls are harmless because the processor skips the patch while the saved copy
            // of catalina.sh exists.
            wProcessorCatalinaSh.initOnInstall( aConfigAwis );
        } else {
            logWrite( "Softwares are not embedded : no installation to do." );
        }
        logEndStep();
    }

    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    public void unProcess(CAdminResetVerb aResetVerb) throws Exception {
        logBeginStep( "Remove APACHE TOMCAT configuration" );
        CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext().getListOfManager().getManager( CAdminManagerConfig.class );
        // old configuration ou previous configuration is not taken with config.getOldConfig() with verb "setInstall" or "stopService".
        CAdminConfigAwis wConfigAwis = wConfigMgr.getConfig( false );
        // With no configuration found, removal is skipped and catalina.sh is left as it is.
        if ( wConfigAwis != null ) {
            // -----------------------------------------------------------------------------------------------
            // JRE tomcat environment.
            // -----------------------------------------------------------------------------------------------
            if ( wConfigAwis.isEmbededSofts() ) {
                IAdminProcessorTomcat wProcessorCatalinaSh = new CAdmibProcessorCatalinaSh( getContext() );
                // Restores catalina.sh from its saved copy, if there is one, and deletes the copy.
                wProcessorCatalinaSh.processRemove( wConfigAwis, aResetVerb );
            } else {
                logWrite( "Softwares are not embedded : no configuration to remove." );
            }
        } else {
            logWrite( "Current configuration is not found : nothing to remove." );
        }
        logEndStep();
    }
    


}
