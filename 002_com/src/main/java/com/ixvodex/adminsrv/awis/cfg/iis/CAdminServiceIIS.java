/*
 * Manages the web server site bound to the configured service port through a CAdminIIsManager, for
 * the start, stop, uninstall and getState entry points. Start first clears whatever sits on the
 * old port when the port was changed, then finds or creates a site on the current port and starts
 * it. Stop and uninstall look up the site on the current port and act on it according to its
 * comment. The manager is created on first use and shared by every method, and each step opens
 * with logBeginStep and closes with logEndStep when it completes without throwing.
 */
package com.ixvodex.adminsrv.awis.cfg.iis;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.awis.main.CAdminManagerServices;
import com.ixvodex.adminsrv.commons.CAdminAbstractService;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public class CAdminServiceIIS extends CAdminAbstractService {

    /**
     * Passed to the superclass and also used in getInfos as the key for cloning this service's
     * infos.
     */
    public static final String SERVICE_ID = "iis";

    /**
     * Stays null until getIIsManager first runs, then holds the one manager used by all later
     * calls.
     */
    private CAdminIIsManager pIIsManager = null;
    /**
     * Supplies the site, doc and webapp directories and the service infos used by the methods
     * below.
     */
    private CAdminFileContext pFileContext;

    public CAdminServiceIIS(CAdminContext aContext, CAdminManagerServices aManager, CAdminProcessorMdl aProcessorMdl) throws Exception {
        super(aContext, aManager, aProcessorMdl, SERVICE_ID);
        // The cast throws ClassCastException if the context's file context is not a
        // CAdminFileContext, so construction fails early.
        pFileContext = (CAdminFileContext) aContext.getFileContext();
    }

    String adjustDevelopmentPath(String aHostName, String aPath) {
        if (aHostName.startsWith("devhost") && aPath.startsWith("D:\\+X3WebHead")) {
            return "C" + aPath.substring(1);
        } else
            return aPath;
    }

    /**
     * Joins the "service.state.is" label, formatted with the server comment, a space and the label
     * of the numeric state; for state 4 the text ends with the "stopped" label.
     */
    private String buildServerStateInfo(int aStateNumeric, String aServerComment) {
        StringBuffer wState = new StringBuffer();
        wState.append(getContext().getResources().getLabel("service.state.is", aServerComment));
        wState.append(' ');
        wState.append(serverStateToString(aStateNumeric));
        return wState.toString();
    }

    String buildShellParamsStart(String aParam) {
        return (aParam != null) ? aParam : "";
    }

    String buildShellParamsStop(String aParam) {
        return (aParam != null) ? aParam : "";
    }

    /**
     * Builds a state child with status "ko", a localized info naming the server and a short text
     * of the exception that getState caught.
     */
    protected void buildStateNodeKo(Element aNodeService, String aServerName, Exception aException) throws Exception {
        Element wNodeSTate = createChildElemt(aNodeService, "state");
        wNodeSTate.setAttribute("status", "ko");
        String wInfo = getContext().getResources().getLabel("service.state.notok", aServerName);
        CXDomUtils.appendTextChildElmt(wNodeSTate, "info", wInfo);
        CXDomUtils.appendTextChildElmt(wNodeSTate, "exception", CException.eMiniInString(aException));
    }

    /**
     * Reads the numeric server state and the server comment from the manager's reply, sets the
     * status through stateToString and adds the readable info text.
     */
    protected void buildStateNodeOk(Element aNodeService, String aServerName, Element aActionReply) throws Exception {
        Element wNodeSTate = createChildElemt(aNodeService, "state");
        Element wNodeServerState = CXDomUtils.getFirstChildElmtByTag(aActionReply, "serverstate");
        String wServerState = CXDomUtils.getTextNode(wNodeServerState);
        logWriteDescr("serverstate", wServerState);
        // Throws NumberFormatException if the serverstate text is not a decimal integer; getState
        // catches it like any other failure.
        int wState = Integer.parseInt(wServerState);
        wNodeSTate.setAttribute("status", stateToString(wState));
        String wComment = CXDomUtils.getTextNode(CXDomUtils.getFirstChildElmtByTag(aActionReply, "servercomment"));
        String wInfo = buildServerStateInfo(wState, wComment);
        CXDomUtils.appendTextChildElmt(wNodeSTate, "info", wInfo);
        logWriteDescr("info", wInfo);
    }

    /**
     * Creates the virtual directory only when no directory exists at aVirtPath, so an existing one
     * keeps its current physical path and access. The name returned for a new directory is only
     * logged, and true is returned whenever no exception occurs.
     */
    private boolean setIIsVirtDir(String aServerName, String aVirtPath, CAdminIIsVirtDir aIIsVirtDir) throws Exception {
        logBeginStep("setIIsVirtDir");
        logWriteDescr("VirtPath", aVirtPath);
            boolean wIsVirtDirExists = getIIsManager().isVirtDirExists(aServerName, aVirtPath);
            logWriteDescr("isVirtDirExists", wIsVirtDirExists);
            if (!wIsVirtDirExists) {
                String wVirtDirName = getIIsManager().getNewVirtDir(aServerName, aIIsVirtDir);
                logWriteDescr("VirtDirName", wVirtDirName);
            }
        logEndStep();
        return true;
    }

    private CAdminConfigAwis getAdminAwssConfig() {
        return (CAdminConfigAwis) getAdminConfig();
    }

    /**
     * Built from the configuration's local host on the first call and cached, so a local host
     * changed later in the configuration is not picked up by this instance.
     */
    private CAdminIIsManager getIIsManager() throws Exception {
        if (pIIsManager == null)
            pIIsManager = new CAdminIIsManager(getContext(), getAdminAwssConfig().getLocalHost());
        return pIIsManager;
    }

    @Override
    public void getInfos(Element wRootService) throws Exception {
        logBeginStep("GetInfos IIS");
        getState(wRootService);
        pFileContext.getServicesInfos().appendClonedServiceInfos(wRootService, SERVICE_ID);
        logEndStep();
    }

    @Override
    public void getState(Element aNodeService) throws Exception {
        logBeginStep("GetState  IIS");
        // Kept as the name in the ko node when the port lookup throws before a real server name is
        // known.
        String wServerName = "???";
        // Any failure reading the port, finding the server or parsing its reply is logged and
        // turned into a ko state node instead of being thrown.
        try {
            String wPort = getAdminAwssConfig().getSrvPort();
            logWriteDescr("Port", wPort);
            wServerName = getIIsManager().getNameOfServerOnPort(wPort);
            logWriteDescr("ServerName", wServerName);
            Element wActionReply = getIIsManager().getStateInfosOfServer(wServerName);
            buildStateNodeOk(aNodeService, wServerName, wActionReply);
        } catch (Exception e) {
            logWrite(e);
            buildStateNodeKo(aNodeService, wServerName, e);
        }
        logEndStep();
    }

    @Override
    public boolean install(String aParam) throws Exception {
        logBeginStep("Install service IIS");
        logWriteDescr("Param", aParam);
        logEndStep();
        return false;
    }

    /**
     * No site on the port: nothing is removed. A site whose comment passes isAnIxvodexServer is
     * deleted whole. Any other site is kept and only the doc and webapp virtual directories are
     * removed from it.
     */
    private boolean removeIIsServer(String aSrvPort) throws Exception {
        logBeginStep("removeIIsServer");
        logWriteDescr("SrvPort", aSrvPort);
        // With no site on the port nothing is touched and the method still returns true.
        boolean wHasServerOnPort = getIIsManager().hasServerOnPort(aSrvPort);
        logWriteDescr("HasServerOnPort", wHasServerOnPort);
        if (wHasServerOnPort) {
            String wServerName = getIIsManager().getNameOfServerOnPort(aSrvPort);
            logWriteDescr("NameOfServerOnPort", wServerName);
            String wServerComment = getIIsManager().getCommentOfServerOnPort(aSrvPort);
            logWriteDescr("CommentOfServerOnPort", wServerComment);
            boolean wIsAnIxvodexServer = CAdminIIsServer.isAnIxvodexServer(wServerComment);
            logWriteDescr("isAnIxvodexServer", wIsAnIxvodexServer);
            if (wIsAnIxvodexServer) {
                getIIsManager().deleteServer(wServerName);
            } else {
                // not our own server: only remove our virtual directories
                removeIIsVirtDir(wServerName, getAdminAwssConfig().getDocVirtPath());
                removeIIsVirtDir(wServerName, getAdminAwssConfig().getWebAppVirtPath());
            }
        }
        logEndStep();
        return true;
    }

    /**
     * Deletes only when the directory exists, so a path that is absent is not an error and the
     * call returns true either way.
     */
    private boolean removeIIsVirtDir(String aServerName, String aVirtPath) throws Exception {
        logBeginStep("removeIIsVirtDir");
        logWriteDescr("VirtPath", aVirtPath);
            boolean wIsVirtDirExists = getIIsManager().isVirtDirExists(aServerName, aVirtPath);
            logWriteDescr("isVirtDirExists", wIsVirtDirExists);
            if (wIsVirtDirExists)
                getIIsManager().deleteVirtDir(aServerName, aVirtPath);
        logEndStep();
        return true;
    }

    /**
     * Maps states 1 to 7 to localized labels; any other value gives the number followed by " ???",
     * for example 9 gives "9 ???".
     */
    private String serverStateToString(int aState) {
        switch (aState) {
            case 1:
                return getContext().getResources().getLabel("service.iis.state.starting");
            case 2:
                return getContext().getResources().getLabel("service.iis.state.started");
            case 3:
                return getContext().getResources().getLabel("service.iis.state.stopping");
            case 4:
                return getContext().getResources().getLabel("service.iis.state.stopped");
            case 5:
                return getContext().getResources().getLabel("service.iis.state.pausing");
            case 6:
                return getContext().getResources().getLabel("service.iis.state.paused");
            case 7:
                return getContext().getResources().getLabel("service.iis.state.continuing");
            default:
                return aState + " ???";
        }
    }

    /**
     * Order matters: when the port moved, for example from 80 to 8080, the site on 80 is deleted
     * or stripped of its doc and webapp virtual directories before the site on 8080 is found or
     * created. Returns true whenever no exception occurs.
     */
    private boolean setIIsServer() throws Exception {
        logBeginStep("setIIsServer");
        boolean wIsSrvPortModified = getAdminAwssConfig().isSrvPortModified();
        logWriteDescr("isSrvPortModified", wIsSrvPortModified);
        if (wIsSrvPortModified)
            removeIIsServer(getAdminAwssConfig().getOldSrvPort());
            
        String wSrvPort = getAdminAwssConfig().getSrvPort();
        logWriteDescr("SrvPort", wSrvPort);
        
            boolean wHasServerOnPort = getIIsManager().hasServerOnPort(wSrvPort);
            logWriteDescr("HasServerOnPort", wHasServerOnPort);
            String wServerName;
            if (!wHasServerOnPort) {
                // A new site is rooted at the absolute path of the SERVERSBASE directory.
                String wPath = pFileContext.getDirSERVERSBASE().getAbsolutePath();
                logWriteDescr("WebSiteDir", wPath);
                wServerName = getIIsManager().getNewServer(new CAdminIIsServer(wSrvPort, wPath));
                logWriteDescr("NameOfNewServerOnPort", wServerName);
            } else {
                // An existing site on the port is reused whatever its comment says; the comment is
                // only logged here.
                wServerName = getIIsManager().getNameOfServerOnPort(wSrvPort);
                logWriteDescr("NameOfServerOnPort", wServerName);
                logWriteDescr("CommentOfServerOnPort", getIIsManager().getCommentOfServerOnPort(wSrvPort));
            }
            // Queried after both branches, so a freshly created site is started in the same way as
            // an existing one.
            int wServerState = getIIsManager().getStateOfServer(wServerName);
            // start unless already started (2) or starting (1)
            if ((wServerState != 2) && (wServerState != 1))
                getIIsManager().startServer(wServerName);
        
        logEndStep();
        return true;
    }

    /**
     * When the doc virtual path changed, the directory at the old path is removed first. The
     * current path is then mapped to the WEBDOC directory with read access, unless a directory
     * already exists there.
     */
    boolean setIIsVirtDirDoc(String aServerName) throws Exception {
        logBeginStep("setIIsVirtDirDoc");
        boolean wIsDocVirtPathModified = getAdminAwssConfig().isDocVirtPathModified();
        logWriteDescr("isDocVirtPathModified", wIsDocVirtPathModified);
        if (wIsDocVirtPathModified)
            removeIIsVirtDir(aServerName, getAdminAwssConfig().getOldDocVirtPath());
            
        String wVirtPath = getAdminAwssConfig().getDocVirtPath();
        String wPath = pFileContext.getDirWEBDOC().getAbsolutePath();
        logWriteDescr("WebDocDir", wPath);
        
        String wComment = "Ixvodex_awss_doc";
        // Stored on the new virtual directory through CAdminIIsVirtDir along with the path and
        // comment.
        int wAccess = 1; // read
        setIIsVirtDir(aServerName, wVirtPath, new CAdminIIsVirtDir(wVirtPath, wPath, wComment, wAccess));
        logEndStep();
        return true;
    }

    /**
     * Same sequence as setIIsVirtDirDoc: the old webapp path is removed when it changed, then the
     * current path is mapped to the WAWEBSERVER webapp directory, unless a directory already
     * exists there.
     */
    boolean setIIsVirtDirWebApp(String aServerName) throws Exception {
        logBeginStep("setIIsVirtDirWebApp");
        boolean wIsWebAppVirtPathModified = getAdminAwssConfig().isWebAppVirtPathModified();
        logWriteDescr("isWebAppVirtPathModified", wIsWebAppVirtPathModified);
        if (wIsWebAppVirtPathModified)
            removeIIsVirtDir(aServerName, getAdminAwssConfig().getOldWebAppVirtPath());
        
        String wVirtPath = getAdminAwssConfig().getWebAppVirtPath();
        String wPath = pFileContext.getDirWEBAPP("WAWEBSERVER").getAbsolutePath();
        logWriteDescr("WebAppDir", wPath);
        
        String wComment = "Ixvodex_awss_webapp";
        int wAccess = 513; // read + execute
        setIIsVirtDir(aServerName, wVirtPath, new CAdminIIsVirtDir(wVirtPath, wPath, wComment, wAccess));
        logEndStep();
        return true;
    }

    /**
     * Stops the site on the current port only when its comment passes isAnIxvodexServer. A site of
     * any other origin on that port is left running.
     */
    private boolean stopIIsServer() throws Exception {
        logBeginStep("stopIIsServer");
        String wSrvPort = getAdminAwssConfig().getSrvPort();
        logWriteDescr("SrvPort", wSrvPort);
        
            // With no site on the port nothing is stopped and true is still returned.
            boolean wHasServerOnPort = getIIsManager().hasServerOnPort(wSrvPort);
            logWriteDescr("HasServerOnPort", wHasServerOnPort);
            if (wHasServerOnPort) {
                String wServerName = getIIsManager().getNameOfServerOnPort(wSrvPort);
                logWriteDescr("NameOfServerOnPort", wServerName);
                String wServerComment = getIIsManager().getCommentOfServerOnPort(wSrvPort);
                logWriteDescr("CommentOfServerOnPort", wServerComment);
                boolean wIsAnIxvodexServer = CAdminIIsServer.isAnIxvodexServer(wServerComment);
                logWriteDescr("isAnIxvodexServer", wIsAnIxvodexServer);
                if (wIsAnIxvodexServer)
                    getIIsManager().stopServer(wServerName);
            }
        
        logEndStep();
        return true;
    }

    @Override
    public boolean start(String aParam) throws Exception {
        logBeginStep("Start service IIS");
        logWriteDescr("Param", aParam);
        setIIsServer();
        logEndStep();
        return true;
    }

    @Override
    public boolean stop(String aParam) throws Exception {
        logBeginStep("Stop service IIS");
        logWriteDescr("Param", aParam);
        stopIIsServer();
        logEndStep();
        return true;
    }

    @Override
    public boolean uninstall(String aParam) throws Exception {
        logBeginStep("Uninstall service IIS");
        logWriteDescr("Param", aParam);
        removeIIsServer(getAdminAwssConfig().getSrvPort());
        logEndStep();
        return false;
    }

}
