package com.ixvodex.adminsrv.awis.cfg.tomcat;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;

/**
 * Tomcat configuration phases.
 *<p>
 *<ul>
 *<li> install phase. With current configuration.
 *<li> creation of shell files
 *<li> remove phase : here a get configuration is done, with the current configuration or the previous one.
 *</ul>
 * <p>
 * There is no "update" phase, the update of configuration is done by "uninstall" then "reinstall" with the new configuration.
 */
public interface IAdminProcessorTomcat {

    /**
     * Init on install.
     */
    String initOnInstall( CAdminConfigAwis currentConfig) throws Exception;

    /**
     * This receives a solutions configuration string and the current configuration. Both
     * implementations in this package leave it empty, so no phase in this package depends on it.
     */
    void processNewConfig(String solutionsConfig, CAdminConfigAwis currentConfig  ) throws Exception;

    /**
     * 
     * @param config configuration
     * @param resetVerb reset verb
     * @throws Exception
     */
    void processRemove( CAdminConfigAwis config, CAdminResetVerb resetVerb ) throws Exception;

}/* interface IAdminProcessorTomcat */
