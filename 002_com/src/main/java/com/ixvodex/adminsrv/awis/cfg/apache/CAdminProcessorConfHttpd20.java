/*
 * Supplies the file names for the base httpd editing: conf\httpd.conf is the file read and
 * written, and three names are offered as original copies. It returns null for the SSL config
 * path, and its SSL, manual, shtml and user/group steps do nothing.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXFileDir;

public class CAdminProcessorConfHttpd20 extends CAdminProcessorConfHttpd {
    private static final String CONF_HTTPD = "conf\\httpd.conf";

    /** configuration file alternate name */
    private static final String CONF_HTTPD_DEFAULT_2 = "conf\\httpd.default.conf";

    /** configuration file alternate name */
    private static final String CONF_HTTPD_DEFAULT_3 = "conf\\httpd-std.conf";

    /**
     * Original-copy names in the order they are handed to the base class, with the working file
     * name last.
     */
    private static final String[] CONF_HTTPD_DEFAULT_ALTERNATES =
        new String[] { CONF_HTTPD_DEFAULT_2, CONF_HTTPD_DEFAULT_3, CONF_HTTPD };

    /**
     * Reads conf\httpd.conf under the install directory when the object is built.
     */
    CAdminProcessorConfHttpd20(CAdminContext aContext, final CXFileDir aDirInstall) throws Exception {
        super(aContext, aDirInstall, CONF_HTTPD);

    }

    @Override
    String[] getConfOriginalNames() {
        return CONF_HTTPD_DEFAULT_ALTERNATES;
    }

    @Override
    String getHttpdConfName() {
        return CONF_HTTPD;
    }

    @Override
    String getSslConfPath() {
        return null;
    }

    @Override
    void initExtraManual(CAdminConfigAwis aCurrentConfig) throws Exception {
    }

    @Override
    void initExtraSSL(final CAdminConfigAwis aCurrentConfig) throws Exception {
    }

    @Override
    void initShtml(CAdminConfigAwis aCurrentConfig) throws Exception {
    }

    @Override
    void initUserAndGroup(CAdminConfigAwis aCurrentConfig) throws Exception {
    }
}
