/*
 * Registers a target under the id "iis" with the target manager. Both process and unProcess only
 * call CAdminError.errNotImplemented with a message naming the setup or reset action, so neither
 * changes any configuration.
 */
package com.ixvodex.adminsrv.awis.cfg.iis;

import com.ixvodex.adminsrv.awis.main.CAdminManagerTargets;
import com.ixvodex.adminsrv.commons.CAdminAbstractTarget;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;

public class CAdminTargetHttpIIS extends CAdminAbstractTarget {

    public CAdminTargetHttpIIS(CAdminContext aEnv, CAdminManagerTargets aManager) throws Exception {
        super(aEnv, aManager, "iis");
    }

    @Override
    public void process(CAdminConfig aConfig) throws Exception {
        CAdminError.errNotImplemented("Setup HTTP IIS configuration");
    }

    @Override
    public void unProcess(CAdminResetVerb aResetVerb) throws Exception {
        CAdminError.errNotImplemented("Reset HTTP IIS configuration");
    }

}
