/*
 * A Tomcat processor whose three phases do no work: initOnInstall returns null, and
 * processNewConfig and processRemove return without acting. Its only state is the context passed
 * to CAdminObject at construction.
 */
package com.ixvodex.adminsrv.awis.cfg.tomcat;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;

/**
 * Tomcat configuration.
 */

public class  CAdmibProcessorServerXml extends CAdminObject implements IAdminProcessorTomcat {

    public CAdmibProcessorServerXml( CAdminContext context) throws Exception {
        super( context );
    }

    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    public String initOnInstall(CAdminConfigAwis currentConfig) throws Exception {
        // Returns null without touching any file.
        return null;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    public void processNewConfig(String solutionsConfig, CAdminConfigAwis currentConfig) throws Exception {
    }

    // ---------------------------------------------------------------------------------------------------
    @Override
    public void  processRemove( CAdminConfigAwis config, CAdminResetVerb resetVerb ) throws Exception {

    }


}
