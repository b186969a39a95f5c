/*
 * Holds terminal-server configuration taken from an installation-parameter set. At construction,
 * init copies every parameter under a prefix into this object's own properties through the CConfig
 * base. That prefix combines the terminal-server prefix with this class's name. The getters read
 * paths, the language and the web-service endpoint settings directly from the install parameters.
 * The web-service host name and port are read once and cached, and the setters can override them.
 */
package com.ixvodex.x3web.wawststserver.common;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;

/**
 * 
 * Build several information to be used in terminal server depending of installation parameters
 *
 */
public class CTsvcConfig extends CConfig {

	private static final long serialVersionUID = 4400258197226038000L;
	private CInstallParams pInstallParams = null;
    private String pWSvcHostName = null;    
    /**
     * -1 means "not read yet", so a stored port property of -1 is read again on every call.
     */
    private int pWSvcPort = -1;
    
    public CTsvcConfig(ITracer aTracer, CInstallParams aParams) throws Exception {
        super(aTracer);
        init(aParams);
    }
    /**
     * The install parameters are loaded from the given root directory first and then processed
     * exactly as in the other constructor.
     */
    public CTsvcConfig(ITracer aTracer, String aRootDirPath) throws Exception {
        super(aTracer);
        // Get install params ...
        init(CInstallParams.getInstallParams(aRootDirPath));
    }    
    /**
     * Every getter dereferences pInstallParams, so each one relies on init having run in the
     * constructor.
     */
    public String getInstallDataPath() {
        return pInstallParams.getDataRoot();
    }
    public CInstallParams getInstallParams() {
        return pInstallParams;
    }
    /**
     * @return the terminal server install path
     */
    public String getInstallToolPath() {
        return pInstallParams.getProgramRoot();
    }
    public String getLanguage() {
        return pInstallParams.getLanguage();
    }
    public String getTSvcVirtualPath() {
        return pInstallParams.getProperty("tsvc.server.wststvirtualpath");
    }
    public String getWSvcHostName() {
        // A null property leaves the cache at null, so the lookup is repeated on the next call.
        if (pWSvcHostName == null){ 
            pWSvcHostName = pInstallParams.getProperty("wsvc.server.wsvcserverhost");
        }
        return pWSvcHostName;
    }
    public int getWSvcPort() {
        if (pWSvcPort == -1){ 
            pWSvcPort = pInstallParams.getIntProperty("wsvc.server.wsvcserverport");
        }
        return pWSvcPort;
    }    
    public String getWSvcServicesPath() {
        return pInstallParams.getProperty("wsvc.server.servicespath");
    }
    public String getWSvcVirtualPath() {
        return pInstallParams.getProperty("wsvc.server.wsvcvirtualpath");
    }
    /**
     * The parameter set is stored before the prefixed copy, which means the getters and the copied
     * properties draw on the same source.
     */
    private void init(CInstallParams aParams) throws Exception{
        pInstallParams = aParams;
        // Here build the prefix 
        String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_TERMSERVER, CStringFacilities.getClasseName(this
                .getClass()));
        aParams.putPrefixedParamsInProperties(wFullPrefixParam, this, false);
        // Now this object got all properties with the prefix
    }
    
    /**
     * A host set here wins over the install parameter, because the getter only reads the property
     * while the cached value is null.
     */
    public void setWSvcHostName(String aHostName) {
        pWSvcHostName = aHostName;
    }

    /**
     * A port set here sticks unless it is -1; in that case the getter reads the install parameter
     * again.
     */
    public void setWSvcPort(int aWSvcPort) {
        pWSvcPort = aWSvcPort;
    }
}
