/*
 * Builds the list of HTTP listening ports when IIS is the configured HTTP service. getListenPorts
 * loads the config and, only if it reports IIS, asks an IIS manager for the local host for its
 * ports and logs them. Otherwise it returns an empty list. getPrefixeLib supplies the label used
 * in the dump.
 */
package com.ixvodex.adminsrv.awis.cfg.iis;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminListOfManager;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.repository.IHttpPortListBuilder;
import com.ixvodex.util.CXFileDir;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Read the list of server ports.
 */
public class CAdminProcessorIISConf 
    extends CAdminObject 
    implements IHttpPortListBuilder  
{
    private static final String DATA_TYPE_PREFIXE_LIB = "MsIIS. port ";
    
	public CAdminProcessorIISConf(CAdminContext aContext) throws Exception {
		super(aContext);
	}
	
	public CAdminProcessorIISConf(CAdminContext aContext, CXFileDir aDirInstall) throws Exception {
		this(aContext);
	}

	/**
	 * Get the array of listening ports
	 */
	@Override
	public List<String> getListenPorts() throws Exception {
        logBeginStep("getListenPorts IIS");
        ArrayList<String> wList = null;
    	
        
        CAdminConfigAwis wConfig = CAdminListOfManager.getConfig(getContext(), true);
        if (wConfig.isHttpIIS()) {
            // A new manager is created on each call, so its cached web-site listing is never
            // reused, and every call runs the listing script again.
            CAdminIIsManager wIISAdministrator  = new CAdminIIsManager(getContext(), wConfig.getLocalHost());
            // Script or parsing failures come back as an empty list with a warning rather than an
            // exception. Entries are a bare port such as "80", or "ip:port" for a specific
            // binding.
            wList = wIISAdministrator.getListOfPorts();
            logWriteDescr("ListenPorts", dumpListenPorts(wList));
        } else {
            String wMess = "Current http service is not \"Microsoft IIS 6\"";
            logWrite(wMess);
            // An empty list rather than null lets callers iterate without a check.
            wList = new ArrayList<String>(0);
        }  
        
        logEndStep();
		return wList;
	}
	
    private String dumpListenPorts(ArrayList<String> aListenPorts) {
        StringBuffer wSB = new StringBuffer(32);
        if (aListenPorts != null) {
            Iterator<String> wIt = aListenPorts.iterator();
            while(wIt.hasNext()) {
                // A comma goes before every item except the first, so ["80","8080"] gives
                // "80,8080".
                if (wSB.length() > 0) {wSB.append(',');}
                wSB.append(wIt.next());
            }
        }
        return wSB.toString();
    }
    /**
     * Get the prefixe that will be displayed in the dump
     */
    @Override
    public String getPrefixeLib() {
        return DATA_TYPE_PREFIXE_LIB;
    }
    
    
    public void setNewConfig(String aNewConfig, CAdminConfigAwis aCurrentConfig) throws Exception {
        
    }
}
