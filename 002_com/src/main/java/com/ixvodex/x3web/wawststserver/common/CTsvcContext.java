/*
 * Bundles the services a terminal-service object needs: configuration, formatted log, resources, a
 * trace wrapper and the local-mode flag. Each CTsvcObject reaches all of them through this single
 * shared reference. The constructor wraps the given tracer in a new CTsvcTrace and stores the
 * other arguments unchanged. The server directory is built lazily from the config's install tool
 * path.
 */
package com.ixvodex.x3web.wawststserver.common;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IFormatedLog;

/**
 * Terminal service context
 *
 */
public class CTsvcContext {

    static final String DIR_WSVCSERVER = "WTVCSERVER";
    private CTsvcConfig pConfig;
    private IFormatedLog pLog;
    private boolean pModeLocal;
    private CTsvcResources pResources;
    private CTsvcTrace pTrace;
    private CXFileDir pWsvcServerDir = null;

    public CTsvcContext(boolean aModeLocal, IFormatedLog aLog, ITracer aTrace, CTsvcResources aResources, CTsvcConfig aConfig) throws Exception {
        initCtx(aModeLocal, aLog, aTrace, aResources, aConfig);
    }

    public CTsvcConfig getConfig() {
        return pConfig;
    }

    public String getLanguage() {
    	return getConfig().getLanguage();
    }
    
    public IFormatedLog getLog() {
        return pLog;
    }

    public CTsvcResources getResources() {
        return pResources;
    }

    public CTsvcTrace getTrace() {
        return pTrace;
    }

    /**
     * Returns whatever tracer the wrapper currently holds, so a tracer installed later through
     * CTsvcObject.setTrace is what callers get here.
     */
    public ITracer getTracer() {
        return getTrace().getTracer();
    }

    /**
     * @return the directory TOOLS/WTVCSERVER under the install tool path (built once)
     */
    public CXFileDir getWsvcServerPath() {
        if (pWsvcServerDir == null) {
            // The directory depends on getConfig, so it can only be built after initCtx has stored
            // the config.
            pWsvcServerDir = new CXFileDir(new CXFileDir(getConfig().getInstallToolPath(), "TOOLS"), DIR_WSVCSERVER);
        }
        return pWsvcServerDir;
    }

    private void initCtx(boolean aModeLocal, IFormatedLog aLog, ITracer aTracer, CTsvcResources aResources, CTsvcConfig aConfig) throws Exception {
        // The trace wrapper is created first so that the initCtx step can be opened and traced.
        // The remaining fields are assigned while that step is open.
        pTrace = new CTsvcTrace(aTracer);
        getTrace().traceBeginStep("initCtx");
        getTrace().traceWriteDescr("Trace.isOpen()", String.valueOf(getTrace().isOpen()));
        // The local-mode flag is only stored and returned by isModeLocal; nothing in this class
        // branches on it.
        pModeLocal = aModeLocal;
        pLog = aLog;
        pResources = aResources;
        pConfig = aConfig;
        getTrace().traceEndStep();
    }

    public boolean isModeLocal() {
        return pModeLocal;
    }
}
