package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractConfigIniFileIO;
import com.ixvodex.adminsrv.commons.CAdminAbstractConfigXmlFileIO;
import com.ixvodex.adminsrv.commons.CAdminAbstractManagerConfig;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminConfigInstall;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminManagerRepository;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXListUtils;

import org.w3c.dom.Element;

/**
 * Responsabilities:
 * + Setup configuration
 * 
 * Collaborations
 * + CAdminConfig	Configuration class
 * + CAdminError
 * + CAdminManagerServices
 * + CAdminManagerTargets
 */
public class CAdminManagerConfig extends CAdminAbstractManagerConfig {

    // *******************************************************************
    // Constructor
    // *******************************************************************
    public CAdminManagerConfig(CAdminContext aContext) throws Exception {
        super(aContext, "mgrconfig");
    }

    // *******************************************************************
    // PUBLIC METHODS
    // *******************************************************************

    /**
     * Responsabilities:
     * - Create new configuration
     * - When an existing configuration is kept, services are stopped before and restarted after
     * 
     */
    public CAdminConfigAwis createConfig(boolean aKeepExistingConfig) throws Exception {
        logBeginStep("Create configuration - KeepExistingConfig=" + aKeepExistingConfig);

        // Services are stopped only when an existing configuration is kept and one exists. A first
        // creation leaves them untouched, and no restart follows.
        boolean wMustManageServices = aKeepExistingConfig && existConfig();
        CAdminManagerServices wSrvMgr = null;
        if (wMustManageServices) {
            wSrvMgr = new CAdminManagerServices(getContext());
            wSrvMgr.servicesStopAll();
        }

        // The restart below runs once the base class has finished building the configuration,
        // or has failed to, so services stay stopped during the whole rebuild.
        CAdminConfigAwis wConfig;
        try {
            wConfig = (CAdminConfigAwis) super.createConfig(aKeepExistingConfig, new CAdminConfigAwis());
        } finally {
            if (wMustManageServices && wSrvMgr != null) {
                wSrvMgr.servicesStartAll();
            }
        }

        return wConfig;
    }

    /**
     * Responsabilites:
     * - It manage the order of the tasks to be execute to generate services configuration.
     *
     * Collaborations
     * {
     * - 1 - servicesRunMethodByActions(): execute method of each services before generation
     * - 2 - process(): generate configuration files of the targets
     * - 3 - servicesRunMethodByActions(): execute method of each services after generation
     * }
     */
    @Override
    protected void generateConfiguration(CAdminConfig aNewConfig) throws Exception {

        logBeginStep("Process new configuration");

        logWrite("isForcedConfig=[%b]", aNewConfig.isForcedConfig());

        // Initialize process loop
        CAdminManagerServices wSrvMgr = new CAdminManagerServices(getContext());
        CAdminManagerTargets wTrgtMgr = new CAdminManagerTargets(getContext());

        // Run actions on each services
        adjustServiceMethodsBefore(wSrvMgr.getServicesIds());
        // The list is dumped and run only after adjustServiceMethodsBefore has adjusted it against
        // the current service ids. Swapping the order would run the unadjusted list.
        logWrite(dumpService("Actions before", this.getServicesBefore()));
        wSrvMgr.servicesRunMethodByActions(getServicesBefore());

        // Generate configuration files of the targets
        wTrgtMgr.process(getTargetsIds());

        // Run actions on each services
        adjustServiceMethodsAfter(wSrvMgr.getServicesIds());
        // This runs after wTrgtMgr.process has generated the target configuration files, so these
        // actions come after the new files exist.
        logWrite(dumpService("Actions after", this.getServicesAfter()));
        wSrvMgr.servicesRunMethodByActions(getServicesAfter());

        logEndStep();
    }

    /**
     * Responsabilities:
     * - Return the current configuration.
     * - Post an error if the install configuration file is not found.
     * 
     */
    public CAdminConfigAwis getConfig(boolean aCreateNew) throws Exception {
        // A cached configuration is returned as is, even when aCreateNew is true. aCreateNew only
        // takes effect when nothing is cached yet.
        if (pConfig != null) {
            return (CAdminConfigAwis) pConfig;
        }

        // A missing install file is reported with its path, or with "Empty" when no file object is
        // returned.
        if (!isInstalled()) {
            CXFileText wFile = getFileInstall(false);
            CAdminError.errPostMsg("Install configuration file not found - Path["
                    + (wFile == null ? "Empty" : wFile.getAbsoluteFile()) + "]");
        }

        // Load the repository of the embedded softs
        CAdminConfigAwisInstall wAwisInstall = new CAdminConfigAwisInstall(getContext().getFileContext()
                .getFileConfigInstall(false));
        String wEmbedded = wAwisInstall.getEmbededSofts();

        // The repository is loaded with the embedded softs read from config.install before the
        // base class builds the configuration.
        CAdminManagerRepository wRepositoryMgr = (CAdminManagerRepository) getContext().getListOfManager().getManager(
                CAdminManagerRepository.class);
        wRepositoryMgr.getRepository(wEmbedded);

        return (CAdminConfigAwis) super.getConfig(aCreateNew, new CAdminConfigAwis());
    }

    // *******************************************************************
    // PROTECTED METHODS
    // *******************************************************************

    @Override
    protected CAdminAbstractConfigIniFileIO getConfigIniFileIO() throws Exception {
        // The ini file IO is created on the first call and reused afterwards.
        if (pParamIO == null) {
            pParamIO = new CAdminConfigIniFileIO(getContext());
        }
        return pParamIO;
    }

    /**
     * Returns the install configuration
     * 
     * Responsabilities:
     * - Read the install configuration file, null if it does not exist
     * 
     */
    @Override
    public CAdminConfigInstall getConfigInstall(boolean aFail) throws Exception {
        // This returns null when the install file does not exist, so callers must test the result.
        // mgrGetInfo calls it only after isInstalled.
        CXFileText wFile = getFileInstall(aFail);
        if (wFile.exists()) {
            logWrite("Read install configuration - [" + wFile.getAbsolutePath() + "]");
            CAdminConfigAwisInstall wParamInstall = new CAdminConfigAwisInstall(wFile);
            logWrite(wParamInstall.dump());
            return wParamInstall;
        }

        logWrite("Read install failed - Install configuration not found - [" + wFile.getAbsolutePath() + "]");
        return null;
    }

    // No xml configuration file
    @Override
    protected CAdminAbstractConfigXmlFileIO getConfigXmlFileIO() throws Exception {
        return null;
    }

    /**
     * Return install informations
     * 
     */
    @Override
    public void mgrGetInfo(String aProfileId, Element aElmt) throws Exception {
        logBeginStep("mgrGetInfo");
        logWriteDescr("mgrId", getID());

        // Add install section
        Element wElmt = addInfoHeader(aElmt, "install", isInstalled());

        // Add properties
        if (isInstalled()) {
            CXListUtils.addPropertiesToDom(this.getConfigInstall(true), wElmt);
        }

        // Add config section
        wElmt = addInfoHeader(aElmt, "config", isSetup());

        logEndStep();
    }

    /**
     * Responsabilities:
     * - Reset configuration when the PARAMS reset verb is set.
     * 
     */
    @Override
    public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
        logBeginStep("mgrResetConfig");
        logWriteDescr("mgrId", getID());

        // Only the PARAMS verb triggers a reset here. Other verbs are ignored by this manager.
        if (aListOfResetVerb.containsVerb(EAdminResetVerbId.PARAMS)) {
            removeConfig(aListOfResetVerb.getVerb(EAdminResetVerbId.PARAMS));
        }

        logEndStep();
    }

    /**
     * Force regeneration of configuration
     * 
     */
    public CAdminConfigAwis refreshConfig(boolean aKeepExistingConfig) throws Exception {
        return (CAdminConfigAwis) super.refreshConfig(aKeepExistingConfig, new CAdminConfigAwis());
    }

    /**
     * Set current configuration
     * 
     */
    public CAdminConfigAwis setConfig(CAdminConfigAwis aReceivedConfig) throws Exception {
        return (CAdminConfigAwis) super.setConfig(aReceivedConfig, new CAdminConfigAwis());
    }

    /**
     * Builds the AWIS configuration object from the old one
     */
    @Override
    protected CAdminConfig newConfig(CAdminConfig aOldConfig) {
        // This ensures the base class always receives a CAdminConfigAwis built from the previous
        // configuration.
        return new CAdminConfigAwis(aOldConfig);
    }
}
