/*
 * Resolves the directories and files the admin server works with, each built from a parent
 * directory getter plus a fixed folder or file name. Most paths hang off the component bin
 * directory: SERVERS_BASE (with conf, work and per-webapp folders), SHELLS, and TOOLS, which holds
 * ADXADMIN and its CONFIG and SCRIPTS children. The log folder is the one directory taken from the
 * component data directory instead. File getters pair one of these directories with a fixed name
 * and pass the caller's fail flag through, so changing a parent getter moves every file below it.
 * The class also returns fixed names of the service control shells and scripts.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractFileContext;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;

// ------------------------------------------------
// Get Individual Files and directories paths
// ------------------------------------------------
public class CAdminFileContext extends CAdminAbstractFileContext {

    // ***************************************
    // Constants
    // ***************************************
    public static final String SUBFOLDER_CONFIG  = "CONFIG";

    /**
     * The set-of-worlds file has a current copy in CONFIG, read by getFileMemoSetAdxSols, and an
     * empty template in ADXADMIN, read by getFileEmptySetAdxSols.
     */
    protected static final String FILENAME_SETX3WORLD      = "adxsetx3world.xml";
    protected static final String FILENAME_EMPTYSETX3WORLD = "emptysetx3world.xml";

    /**
     * Current pool configuration, read from CONFIG by getCurrentAdxPoolConfigFile; its empty
     * template below is read from ADXADMIN instead.
     */
    protected static final String FILENAME_POOLCONFIG      = "adxpoolconfig_wsvc.xml";

    protected static final String FILENAME_EMPTYPOOLCONFIG = "emptyadxpoolconfig.xml";

    /**
     * Unlike the other pool files, this one is read as UTF-8 and from ADXADMIN, not CONFIG.
     */
    protected static final String POOL_FILENAME_REPOSITORY = "xrepository_of_pool.xml";

    /**
     * Only hands the context and the two full paths to the base class; every directory getter
     * below starts from the base class's component bin or data directory.
     */
    public CAdminFileContext(CAdminContext aContext, String aToolsFullPath, String aDataFullPath) throws Exception {
        super(aContext, aToolsFullPath, aDataFullPath);
    }

    public CXFileDir getDirCONF() throws Exception {
        return getFileDir(getDirSERVERSBASE(), "conf", true);
    }

    @Override
    public CXFileDir getDirLog() throws Exception {
        // Returns null rather than failing when no component data directory is set, so callers
        // must check before writing logs; otherwise SERVERSLOGS is obtained through
        // getFileDirCreate, unlike the other folders.
        if (hasAdxComponantDataDir()) {
            return getFileDirCreate(getAdxComponantDataDir(), "SERVERSLOGS");
        }
        return null;
    }

    /**
     * Root for conf, work and each web application folder, which are all resolved beneath it.
     */
    public CXFileDir getDirSERVERSBASE() throws Exception {
        return getFileDir(getAdxComponantBinDir(), "SERVERS_BASE", true);
    }

    public CXFileDir getDirTomcatWork() throws Exception {
        // The only getFileDir call here with false as its last argument; all the others pass true.
        return getFileDir(getDirSERVERSBASE(), "work", false);
    }

    @Override
    public CXFileDir getDirSHELLS() throws Exception {
        return getFileDir(getAdxComponantBinDir(), "SHELLS", true);
    }

    @Override
    public CXFileDir getDirSCRIPTS() throws Exception {
        // Resolves to bin/TOOLS/ADXADMIN/SCRIPTS by chaining getDirToolADMINSRV and getDirTOOLS.
        return getFileDir(getDirToolADMINSRV(), "SCRIPTS", true);
    }

    /**
     * CONFIG holds the current files (config.ini, config.install, config.ini_save, the world
     * files, xrepository.xml, pool and set files), while its parent ADXADMIN holds the models and
     * empty templates.
     */
    public CXFileDir getDirToolADMINCONFIG() throws Exception {
        return getFileDir(getDirToolADMINSRV(), SUBFOLDER_CONFIG, true);
    }

    @Override
    public CXFileDir getDirToolADMINSRV() throws Exception {
        return getFileDir(getDirTOOLS(), "ADXADMIN", true);
    }

    @Override
    public CXFileDir getDirTOOLS() throws Exception {
        return getFileDir(getAdxComponantBinDir(), "TOOLS", true);
    }

    public CXFileDir getDirWEBAPP(String aWebAppDirName) throws Exception {
        return getFileDir(getDirSERVERSBASE(), aWebAppDirName, true);
    }

    /**
     * Web documents share the TOOLS folder rather than having one of their own.
     */
    public CXFileDir getDirWEBDOC() throws Exception {
        return getDirTOOLS();
    }

    /**
     * Both world directories resolve to CONFIG, so x3world.xml and xtend_world.xml sit side by
     * side there.
     */
    public CXFileDir getDirX3WORLD() throws Exception {
        return getDirToolADMINCONFIG();
    }

    public CXFileDir getDirXTendWORLD() throws Exception {
        return getDirToolADMINCONFIG();
    }

    /**
     * Both model files are looked up in ADXADMIN with the fail flag fixed to true.
     */
    public CXFileText getFileModelConfHttpd(String aVersionApache) throws Exception {
        return getFile(getDirToolADMINSRV(), "model_conf_httpd.xsl", true);
    }

    public CXFileText getFileModelConfSSL(String aVersionApache) throws Exception {
        return getFile(getDirToolADMINSRV(), "model_conf_ssl.txt", true);
    }

    @Override
    public CXFileText getFileConfigCurrent(boolean aFail) throws Exception {
        return getFile(getDirToolADMINCONFIG(), "config.ini", aFail);
    }

    /**
     * Always null: no XML configuration file exists here, matching the null XML reader returned by
     * the configuration manager.
     */
    @Override
    public CXFileText getFileXmlConfigCurrent(boolean aFail) throws Exception {
        return null;
    }

    @Override
    public CXFileText getFileConfigInstall(boolean aFail) throws Exception {
        return getFile(getDirToolADMINCONFIG(), "config.install", aFail);
    }

    @Override
    public CXFileText getFileConfigSaved(boolean aFail) throws Exception {
        return getFile(getDirToolADMINCONFIG(), "config.ini_save", aFail);
    }

    public CXFileText getFileEmptyX3World(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), "emptyx3world.xml", aFail);
    }

    public CXFileText getFileEmptyXTendWorld(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), "emptyxtendworld.xml", aFail);
    }

    @Override
    public CXFileUtf8 getFileRepository(boolean aFail) throws Exception {
        // Same file name as getFileRepositoryModel: the current repository is the copy in CONFIG
        // and the model is the one in ADXADMIN.
        return getFileUtf8(getDirToolADMINCONFIG(), "xrepository.xml", aFail);
    }

    @Override
    public CXFileUtf8 getFileRepositoryModel(boolean aFail) throws Exception {
        return getFileUtf8(getDirToolADMINSRV(), "xrepository.xml", aFail);
    }

    @Override
    public CXFileText getFileRepositoryDataTypes(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), "xrepositorydatatypes.xml", aFail);
    }

    @Override
    public CXFileUtf8 getFileServicesInfos(boolean aFail) throws Exception {
        return getFileUtf8(getDirToolADMINSRV(), "xservicesinfos.xml", aFail);
    }

    public CXFileText getFileTranspo130_140(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), "Transpo130_140.properties", aFail);
    }

    public CXFileText getFileX3World(boolean aFail) throws Exception {
        return getFile(getDirX3WORLD(), "x3world.xml", aFail);
    }

    public CXFileText getFileXTendWorld(boolean aFail) throws Exception {
        return getFile(getDirXTendWORLD(), "xtend_world.xml", aFail);
    }

    /**
     * Service and shell names are returned as fixed strings, with no directory or extension added
     * here.
     */
    public String getNameServiceApache() throws Exception {
        return "Apache2";
    }

    public String getNameShellApacheStart() throws Exception {
        return "apache_start_auto";
    }

    public String getNameShellApacheState() throws Exception {
        return "apache_state";
    }

    public String getNameShellApacheStop() throws Exception {
        return "apache_stop_auto";
    }

    public String getNameShellApacheInstall() throws Exception {
        return "apache_install";
    }

    public String getNameShellApacheUninstall() throws Exception {
        return "apache_uninstall";
    }

    public String getNameShellTomcatInstall() throws Exception {
        return "service_install";
    }

    public String getNameShellTomcatState() throws Exception {
        return "service_state";
    }

    public String getNameShellTomcatStart() throws Exception {
        return "service_start_auto";
    }

    public String getNameShellTomcatStop() throws Exception {
        return "service_stop_auto";
    }

    public String getNameShellTomcatUninstall() throws Exception {
        return "service_uninstall";
    }

    public String getNameServiceIIS() throws Exception {
        return "iis";
    }

    public String getNameShellIISStart() throws Exception {
        return "iis_start_auto";
    }

    public String getNameShellIISStop() throws Exception {
        return "iis_stop_auto";
    }

    public String getNameShellIsWasLaubched() throws Exception {
        return "is_was_launched";
    }

    public String getNameScriptListOfWebSites() throws Exception {
        return "iis_list_web_sites";
    }

    public String getNameScriptManagerOfServer() throws Exception {
        return "iis_manager_of_server";
    }

    public String getNameScriptManagerOfVirtDir() throws Exception {
        return "iis_manager_of_virtdir";
    }

    public CXFileText getFileXmlSolutions(boolean aFail) throws Exception {
        // The only file taken from SERVERS_BASE/conf.
        return getFile(getDirCONF(), "awss_solutions.xml", aFail);
    }

    public CXFileUtf8 getFileMemoSetAdxSols(boolean aFail) throws Exception {
        // Looks the file up as text and wraps the result in a CXFileUtf8, whereas the other UTF-8
        // getters call getFileUtf8 directly.
        return new CXFileUtf8(getFile(getDirToolADMINCONFIG(), FILENAME_SETX3WORLD, aFail));
    }

    public CXFileText getFileEmptySetAdxSols(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), FILENAME_EMPTYSETX3WORLD, aFail);
    }

    public CXFileText getCurrentAdxPoolConfigFile(boolean aFail) throws Exception {
        return getFile(getDirToolADMINCONFIG(), FILENAME_POOLCONFIG, aFail);
    }

    public CXFileText getEmptyAdxPoolConfigFile(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), FILENAME_EMPTYPOOLCONFIG, aFail);
    }

    public CXFileUtf8 getFileRepositoryOfPool(boolean aFail) throws Exception {
        return getFileUtf8(getDirToolADMINSRV(), POOL_FILENAME_REPOSITORY, aFail);
    }
}
