/*
 * Edits an Apache httpd configuration held as an in-memory list of lines, putting a marker comment
 * line above each change so later steps can find it and undo it. The constructor checks the
 * install directory and reads the file. initHttpdConf then rewrites ServerRoot, DocumentRoot,
 * Listen, ServerName, the module loads and the SSL Include in a fixed order, saves, and returns
 * the previous ServerRoot. processNewConfigAWS stores the web configuration text and enables
 * modules and ExpiresActive, and removeConfigX3Web clears that text and can reload the original
 * file. The static helpers take a line list and an index and return an index adjusted for the
 * lines they insert or remove; subclasses supply the file names, the SSL include path and the
 * extra init steps.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminListOfManager;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.adminsrv.commons.EAdminResetVerbFlag;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every instance step edits the same list from getApacheConfigLines(), so an index found by one
 * step is only valid until some step inserts or removes a line above it.
 */
abstract class CAdminProcessorConfHttpd extends CAdminProcessorConf implements IAdminProcessorConfHttpd {
    /**
     * Backup file names are this prefix plus CONF_HTTPD_SVG_SUFIX for the save copy, or plus
     * ".restorable" for the restore copy.
     */
    static final String CONF_HTTPD_SVG_PREFIX = "httpd_conf_";
    static final String CONF_HTTPD_SVG_SUFIX = ".save";

    /**
     * Writes the directive through addDirective and wraps it in an IfModule block for aModuleId,
     * with a MARK_DIRECTIVE marker above the block; returns aLineNum + 3 whatever number of lines
     * addDirective wrote.
     */
    static int addConfitionalDirective(CAdminApacheConfLines aListOfLines, int aLineNum, String aDirectiveLine,
                                       String aModuleId, String aDirectiveId, String aComment) throws Exception {
        final int wLineNumEnd = addDirective(aListOfLines, aLineNum, aDirectiveLine, aDirectiveId, aComment);

        // The closing tag goes in first, after the last line addDirective reports, so the two
        // inserts at aLineNum below cannot shift the index it relies on.
        aListOfLines.add(wLineNumEnd + 1, "</IfModule>");
        // Both later inserts use aLineNum, so the marker inserted second ends up above the
        // <IfModule> line.
        aListOfLines.add(aLineNum, String.format("<IfModule %s>", aModuleId));
        aListOfLines
                .add(aLineNum,
                     CStringFacilities.sprintf(
                             "#_S_A_G_E_X_3_:_MARK_DIRECTIVE_ ---------- Mark directive [%s] conditional on the presence of a specific module [%s] - [%s]",
                             aDirectiveId, aModuleId, aComment));

        return aLineNum + 3;
    }

    /**
     * Applies the conditional add at the end of the list, using size() as the insertion index.
     */
    static int appendConfitionalDirective(CAdminApacheConfLines aListOfLines, int aLineNum, String aDirectiveLine,
                                          String aModuleId, String aDirectiveId, String aComment) throws Exception {
        final int wLineNum = aListOfLines.size();
        return addConfitionalDirective(aListOfLines, wLineNum, aDirectiveLine, aModuleId, aDirectiveId, aComment);
    }

    /**
     * Wraps the existing lines aLineNum..aLineNumEnd in an IfModule block with a marker above it,
     * using the same insert order as addConfitionalDirective; with both indices 5 the lines end as
     * marker 5, <IfModule> 6, directive 7, </IfModule> 8, and 6 is returned.
     */
    static int markDirectiveConditional(CAdminApacheConfLines aListOfLines,
                                        int aLineNum,
                                        int aLineNumEnd,
                                        String aModuleId,
                                        String aDirectiveId,
                                        String aComment) throws Exception {
        aListOfLines.add(aLineNumEnd + 1, "</IfModule>");

        aListOfLines.add(aLineNum, String.format("<IfModule %s>", aModuleId));

        aListOfLines
                .add(aLineNum,
                     CStringFacilities.sprintf(
                             "#_S_A_G_E_X_3_:_MARK_DIRECTIVE_ ---------- Mark directive [%s] conditional on the presence of a specific module [%s] - [%s]",
                             aDirectiveId, aModuleId, aComment));

        return aLineNumEnd + 1;
    }

    /**
     * Deletes the line at aLineNum and the line above it, higher index first so aLineNum - 1 still
     * names the same line; always returns -1.
     */
    static int removeAddDirective(CAdminApacheConfLines aListOfLines, int aLineNum) {
        aListOfLines.remove(aLineNum);

        aListOfLines.remove(aLineNum - 1);

        return -1;
    }

    /**
     * Uncomments the line and drops the COMMENT marker above it, when there is one (a line
     * commented in the original file has none). Returns that line's new index.
     */
    static int removeCommentDirective(CAdminApacheConfLines aApacheConfLines, int aLineNum) {
        CAdminApacheConfLine wConfLine = aApacheConfLines.get(aLineNum);
        wConfLine.setLine(wConfLine.getUnCommentLine());

        // Only a line starting with the COMMENT marker is dropped; otherwise the line above stays
        // and the index is unchanged.
        if (!aApacheConfLines.getLine(aLineNum - 1).startsWith(CONF_COMMENT_DIRECTIVE_COMMENT)) return aLineNum;
        aApacheConfLines.remove(aLineNum - 1);

        return aLineNum - 1;
    }

    /**
     * Re-comments the line and deletes the line above it without checking what it holds, so
     * callers must first confirm that it is an UNCOMMENT marker; returns the directive's new
     * index, aLineNum - 1.
     */
    static int removeUncommentDirective(CAdminApacheConfLines aListOfLines, int aLineNum) throws Exception {
        aListOfLines.set(aLineNum, aListOfLines.get(aLineNum).getCommentLine());
        aListOfLines.remove(aLineNum - 1);
        return aLineNum - 1;
    }

    /**
     * Uncomments the line and inserts an UNCOMMENT marker above it; returns aLineNum + 1, where
     * the directive now sits.
     */
    static int uncommentDirective(CAdminApacheConfLines aListOfLines, int aLineNum, String aDirectiveId, String aComment)
            throws Exception {
        aListOfLines.set(aLineNum, aListOfLines.get(aLineNum).getUnCommentLine());

        aListOfLines
                .add(aLineNum,
                     CStringFacilities.sprintf(
                             "#_S_A_G_E_X_3_:_UNCOMMENT_DIRECTIVE_ ---------- Uncomment directive [%s] - [%s] ",
                             aDirectiveId, aComment));
        return aLineNum + 1;
    }

    /**
     * The install directory is stored before it is checked, and read(aConfigFileName) loads the
     * lines that every later step edits.
     */
    CAdminProcessorConfHttpd(CAdminContext aContext, final CXFileDir aDirInstall, final String aConfigFileName)
            throws Exception {
        super(aContext);

        this.setInstallDir(aDirInstall);

        if (aDirInstall == null || !aDirInstall.exists()) {
            // The error carries the directory's absolute path, or "NULL" when no directory was
            // given.
            CAdminError.errPost("cfg.apache.nodir", aDirInstall == null ? "NULL" : aDirInstall.getAbsolutePath());
        }

        read(aConfigFileName);
    }

    /**
     * Renders the directive with the chosen quoting mode and delegates with its own directive id.
     */
    int addConfitionalDirective(int aNumcLine, CAdminApacheconfDirective aDirective, EApacheConfData aHowQuoted,
                                String aModuleId, String aComment) throws Exception {
        return addConfitionalDirective(aNumcLine,
                                       aDirective.getText(aHowQuoted),
                                       aModuleId,
                                       aDirective.getDirectiveId(),
                                       aComment);
    }

    /**
     * Defaults the quoting mode to AUTO_QUOTED.
     */
    int addConfitionalDirective(int aNumcLine, CAdminApacheconfDirective aDirective, String aModuleId, String aComment)
            throws Exception {
        return addConfitionalDirective(aNumcLine, aDirective, EApacheConfData.AUTO_QUOTED, aModuleId, aComment);
    }

    int addConfitionalDirective(int aNumLine,
                                final String aText,
                                final String aModuleId,
                                final String aDirectiveId,
                                final String aComment) throws Exception {

        // The static helper's return value is dropped: the caller gets aNumLine back, which now
        // points at the inserted marker line.
        addConfitionalDirective(this.getApacheConfigLines(), aNumLine, aText, aModuleId, aDirectiveId, aComment);

        return aNumLine;
    }

    private void commentIncludeSSl() throws Exception {
        this.commentIncludeSSl(this.findIncludeSSl());
    }

    /**
     * Refuses a line that is already commented, then comments it with an "Include" marker.
     */
    private void commentIncludeSSl(int aNumLine) throws Exception {
        this.logBeginStep("commentIncludeSSl");

        if (isCommentLine(getLineOfApacheCfg(aNumLine))) {
            CAdminError.errPost("cfg.apache.cant.comment.directive", getLineOfApacheCfg(aNumLine));
        }

        commentDirective(this.getApacheConfigLines(), aNumLine, "Include", "ssl desactivated");

        // Logs the line one below aNumLine, where the commented Include is expected to sit after
        // commentDirective's marker above it.
        logWrite("Commented line=[%s]", getLineOfApacheCfg(aNumLine + 1));

        this.logEndStep();
    }

    /**
     * Joins the ports with commas, for example ["80", "443"] gives "80,443"; a null or empty list
     * gives "".
     */
    private String dumpListenPorts(ArrayList<String> aListenPorts) {

        final StringBuffer wSB = new StringBuffer(32);

        if (aListenPorts != null) {
            Iterator<String> wIt = aListenPorts.iterator();

            while (wIt.hasNext()) {
                if (wSB.length() > 0) {
                    wSB.append(',');
                }

                wSB.append(wIt.next());
            }
        }

        return wSB.toString();
    }

    /**
     * Builds the unquoted Include text for the subclass's SSL config path, looks it up with
     * findText, and posts cfg.apache.directive.notfound when the result is -1.
     */
    private int findIncludeSSl() throws Exception {
        this.logBeginStep("findIncludeSSl");
        final CAdminApacheconfDirective wDirective =
            new CAdminApacheconfDirective(this.getContext(), "Include", this.getSslConfPath());

        final String wText = wDirective.getText(EApacheConfData.NOT_QUOTED);
        logWrite("text to find=[%s]", wText);
        final int wNumLine = this.getApacheConfigLines().findText(wText);
        if (wNumLine == -1) {
            CAdminError.errPost("cfg.apache.directive.notfound", wText);
        }
        logWrite("found in line=[%d]", wNumLine);
        this.logEndStep();
        return wNumLine;
    }

    @Override
    CXFileText getFileConfig() throws Exception {
        return this.getFileConfig(this.getHttpdConfName());
    }

    @Override
    CXFileText getFileConfig(String aName) throws Exception {
        this.logBeginStep("calculate Apache httpd configuration file path");

        CXFileText wFile = this.getFileTextConfig(aName, this.getConfOriginalNames());

        this.logWriteDescr("FileConfig", wFile.getName());

        this.logEndStep();
        return wFile;
    }

    @Override
    CXFileText getFileConfigRestore() throws Exception {
        return this.getFileConfigSvg(CONF_HTTPD_SVG_PREFIX, ".restorable");
    }

    @Override
    CXFileText getFileConfigSvg() throws Exception {
        return this.getFileConfigSvg(CONF_HTTPD_SVG_PREFIX, CONF_HTTPD_SVG_SUFIX);
    }

    abstract String getHttpdConfName();

    @Override
    public List<String> getListenPorts() throws Exception {
        this.logBeginStep("getListenPorts Apache");

        final ArrayList<String> wResult = new ArrayList<String>();

        final CAdminConfigAwis wConfig = CAdminListOfManager.getConfig(this.getContext(), true);

        if (!wConfig.isHttpApache()) {
            logWrite("Current http service is not \"Apache httpd\"");
        } else {
            Iterator<CAdminApacheConfLine> wIt = this.getApacheConfigLines().iterator();

            while (wIt.hasNext()) {
                CAdminApacheConfLine wConfigLine = wIt.next();

                // Lines longer than CONF_LISTEN_LEN are tested only for the Listen prefix.
                if (wConfigLine.length() > CONF_LISTEN_LEN && !wConfigLine.isComment()) {
                    String wLine = CXStringUtils.strFullTrim(wConfigLine.getLine()).toLowerCase();

                    if (wLine.startsWith(CONF_LISTEN_LOWERCASE)) {
                        // Keeps what strRight returns after the lowercase prefix, which is the
                        // port or address text.
                        wLine = CXStringUtils.strRight(wLine, CONF_LISTEN_LOWERCASE);
                        wResult.add(wLine);
                    }
                } else if (wConfigLine.length() > CONF_PORT_LEN && !wConfigLine.isComment()) {
                    String wLine = CXStringUtils.strFullTrim(wConfigLine.getLine()).toLowerCase();

                    if (wLine.startsWith(CONF_PORT_LOWERCASE)) {
                        wLine = CXStringUtils.strRight(wLine, CONF_PORT_LOWERCASE);
                        wResult.add(wLine);
                    }
                }
            }

            this.logWriteDescr("ListenPorts", dumpListenPorts(wResult));
        }

        this.logEndStep();

        return wResult;
    }

    @Override
    public String getPrefixeLib() {
        return "Apache. port ";
    }

    abstract String getSslConfPath();

    abstract void initExtraManual(CAdminConfigAwis aCurrentConfig) throws Exception;

    abstract void initExtraSSL(CAdminConfigAwis aCurrentConfig) throws Exception;

    @Override
    public String initHttpdConf(final CAdminConfigAwis aCurrentConfig) throws Exception {
        this.logBeginStep("Initialize httpd configuration");

        this.logWriteDescr("ApacheRootPath", aCurrentConfig.getApacheRoot());
        this.logWriteDescr("ApachePort", aCurrentConfig.getApachePort());

        // ServerRoot goes first because it rewrites every occurrence of the old root in the lines
        // before the later steps read them.
        String wOldServerRootPath = this.initServerRoot(aCurrentConfig.getApacheRoot());

        // The DocumentRoot value it replaced is handed to the Directory step so that step can find
        // the old path.
        String wOldDocumentRootPath = this.initDocumentRoot(aCurrentConfig.getApacheDocs());

        this.initDocumentRootDirectory(aCurrentConfig.getApacheDocs(), wOldDocumentRootPath);

        this.initListen(aCurrentConfig);

        this.initServerName(aCurrentConfig);

        this.setDirectoryIndex();

        this.initExtraSSL(aCurrentConfig);

        // Runs after initExtraSSL, so the Include lookup sees whatever that step changed.
        this.initIncludeSSl(aCurrentConfig);

        this.initExtraManual(aCurrentConfig);

        this.initShtml(aCurrentConfig);

        this.initUserAndGroup(aCurrentConfig);

        this.save();

        this.logEndStep();

        return wOldServerRootPath;
    }

    /**
     * Turns the SSL module on or off to match the configuration, then comments or uncomments the
     * ssl Include line to match.
     */
    private void initIncludeSSl(final CAdminConfigAwis aCurrentConfig) throws Exception {
        this.logBeginStep("Initialize ssl include configuration");

        boolean wIsSslOn = aCurrentConfig.isApacheSSL();

        logWrite("ApacheSSL=[%b]", wIsSslOn);

        logWrite("Set load module SSL to[%b]", wIsSslOn);

        if (wIsSslOn) {
            this.setModuleSSL(aCurrentConfig);
        } else {
            this.removeModulesSSL();
        }

        // The Include line is looked up only after the module step, because setOneModule may
        // insert or append lines and removeOneModule may delete one, which moves indices.
        final int wNumLine = this.findIncludeSSl();

        final boolean wCommented = isCommentLine(getLineOfApacheCfg(wNumLine));

        logWrite("is the include ssl.conf line commented=[%b]", wCommented);

        if (!wIsSslOn) {
            /* if we don't use ssl then comment it */
            if (!wCommented) {
                this.commentIncludeSSl(wNumLine);
            }
        } else {
            if (wCommented) {
                this.uncommentIncludeSSl(wNumLine);
            }
        }

        this.logEndStep();
    }

    private void initListen(final CAdminConfigAwis aCurrentConfig) throws Exception {
        this.logBeginStep("initListen");

        // The first uncommented Listen directive takes the configured Apache port.
        final int wNumLine = this.getApacheConfigLines().findStartTextInCfgLines(CONF_LISTEN);

        // With no Listen line nothing is written and no error is raised, unlike the ServerRoot
        // step.
        if (wNumLine > -1) {
            this.rewriteDirective(wNumLine,
                                  new CAdminApacheconfDirective(this.getContext(), CONF_LISTEN.trim(), aCurrentConfig.getApachePort()),
                                  "apache port");
        }

        this.logEndStep();
    }

    private void initServerName(final CAdminConfigAwis aCurrentConfig) throws Exception {
        this.setServerName(aCurrentConfig);
    }

    /**
     * Normalizes the new root to forward slashes, so "C:\Apache" becomes "C:/Apache"; a missing
     * ServerRoot line posts cfg.apache.directive.notfound.
     */
    private String initServerRoot(String aApacheRoot) throws Exception {
        logBeginStep("initServerRoot");

        aApacheRoot = aApacheRoot.replace('\\', '/');

        logWriteDescr("New ServerRoot path", aApacheRoot);

        int wNumLine = getApacheConfigLines().findStartTextInCfgLines("ServerRoot");

        logWriteDescr("ServerRoot Line idx", wNumLine);

        if (wNumLine == -1) {
            CAdminError.errPost("cfg.apache.directive.notfound", "ServerRoot");
        }

        String wLine = getApacheConfigLines().getLine(wNumLine);

        logWriteDescr("ServerRoot line", wLine);

        final CAdminApacheconfDirective wDirective = new CAdminApacheconfDirective(getContext(), wLine);

        // The old root is the directive's full data; it is returned even when the root is
        // unchanged.
        String wOldApacheRoot = wDirective.getAllDatas();

        logWriteDescr("Old ServerRoot path", wOldApacheRoot);

        if (!aApacheRoot.equals(wOldApacheRoot)) {

            // on remplace dans la configuration les occurrences de
            // l'ancienne racine par la nouvelle
            replaceAllTextInCfgLines(wOldApacheRoot, aApacheRoot, false);

            // on modifie le ServerRoot
            wDirective.setAllDatas(aApacheRoot);

            // on reecrit la directive
            rewriteDirective(wNumLine, wDirective, EApacheConfData.FORCE_QUOTED, "initServerRoot");
        }

        logEndStep();

        return wOldApacheRoot;
    }

    abstract void initShtml(final CAdminConfigAwis aCurrentConfig) throws Exception;

    abstract void initUserAndGroup(final CAdminConfigAwis aCurrentConfig) throws Exception;

    int markDirectiveConditional(int aLineNum, int aLineNumEnd, String aModuleId, String aDirectiveId, String aComment)
            throws Exception {
        return markDirectiveConditional(this.getApacheConfigLines(),
                                        aLineNum,
                                        aLineNumEnd,
                                        aModuleId,
                                        aDirectiveId,
                                        aComment);
    }

    /**
     * Wraps a single line, with start and end the same index.
     */
    int markDirectiveConditional(int aLineNum, String aModuleId, String aDirectiveId, String aComment)
            throws Exception {
        return markDirectiveConditional(aLineNum, aLineNum, aModuleId, aDirectiveId, aComment);
    }

    @Override
    public void processNewConfigAWS(String wX3WebConfigHttpText, final CAdminConfigAwis aCurrentConfig)
            throws Exception {
        this.logBeginStep("Set httpd configuration");

        final String wLineSeparator = System.getProperty("line.separator");

        // The separator is logged in hex so that CR and LF bytes show up in the log.
        this.logWriteDescr("LineSeparator", CStringFacilities.stringBin2Hexa(wLineSeparator));

        this.storeX3WebConfigText(wX3WebConfigHttpText);

        this.logConfig("NEW SAGE X3 WEB CONFIGURATION", this.getX3WebConfigLines());

        if (aCurrentConfig.isEmbededSofts()) {
            this.setListen(aCurrentConfig);
        }

        this.setModulesForAWS(aCurrentConfig);

        this.setExpiresActiveOn();

        if (aCurrentConfig.isEmbededSofts()) {
            this.setSSL(aCurrentConfig);
        }

        this.save();

        this.logEndStep();
    }

    @Override
    public void removeConfigX3Web(final CAdminConfigAwis aConfig, final CAdminResetVerb aResetVerb) throws Exception {
        this.logBeginStep("Remove http configuration");

        this.getX3WebConfigLines().clear();

        if (aResetVerb.hasFlag(EAdminResetVerbFlag.REVERT_TO_ORIGINAL)) {
            this.getApacheConfigLines().clear();
            this.readOriginal();
        }

        this.save();

        this.logEndStep();
    }

    private void removeModulesSSL() throws Exception {
        this.logBeginStep("Remove modules SSL");
        this.removeOneModule("LoadModule ssl_module modules/mod_ssl.so", "ssl_module");
        this.logEndStep();
    }

    /**
     * Undoes only an uncomment this code made, found by the UNCOMMENT marker right above the
     * LoadModule line; a line without that marker, or one appended under an ADD marker, stays as
     * it is.
     */
    private void removeOneModule(final String aLoadModuleDirective, String aModuleId) throws Exception {
        this.logBeginStep("Remove module activation");

        this.logWriteDescr("ModuleId", aModuleId);

        int wNumLine = this.getApacheConfigLines().findTextInCfgLines(aLoadModuleDirective);

        if (wNumLine > -1) {
            String wLineBefore = this.getApacheConfigLines().getLine(wNumLine - 1);

            if (wLineBefore.length() > 0 && wLineBefore.startsWith("#_S_A_G_E_X_3_:_UNCOMMENT_DIRECTIVE_")) {
                this.removeUncommentDirective(this.getApacheConfigLines(), wNumLine);

                logWrite(CStringFacilities.sprintf("Modification of the directive \"LoadModule %s\" found => remove the \"uncomment\".",
                                 aModuleId));
            }
        } else {
            logWrite(CStringFacilities.sprintf("Modification of the directive \"LoadModule %s\" not found.", aModuleId));
        }

        this.logEndStep();
    }

    /**
     * Leaves an active "ExpiresActive On" alone, uncomments a commented one with a marker above
     * it, or appends the directive when the text is not found.
     */
    private void setExpiresActiveOn() throws Exception {
        this.logBeginStep("Set ExpiresActiv On");

        int wNumLineExpiresActive = this.getApacheConfigLines().findTextInCfgLines("ExpiresActive On");

        // A missing line counts as not enabled, which leads to the append branch.
        boolean wIsExpiresActiveEnable =
            wNumLineExpiresActive != -1 ? !this.getApacheConfigLines().get(wNumLineExpiresActive).isComment() : false;

        if (!wIsExpiresActiveEnable) {
            if (wNumLineExpiresActive != -1) {
                wNumLineExpiresActive =
                    this.uncommentDirective(this.getApacheConfigLines(), wNumLineExpiresActive, "ExpiresActive", "On");

                logWrite(CStringFacilities.sprintf("Modification of the directive \"%s\" => \"uncomment\".", "ExpiresActive On"));
            } else {
                wNumLineExpiresActive =
                    this.appendDirective(this.getApacheConfigLines(), "ExpiresActive On", "ExpiresActive", "On");

                logWrite(CStringFacilities.sprintf("Append the directive \"%s\".", "ExpiresActive On"));
            }
        }

        this.logEndStep();
    }

    private void setListen(final CAdminConfigAwis aCurrentConfig) throws Exception {
        this.logBeginStep("Set Listen");

        this.initListen(aCurrentConfig);

        this.logEndStep();
    }

    /* Ajout des modules pour AWS. */
    private void setModulesForAWS(final CAdminConfigAwis aCurrentConfig) throws Exception {
        this.logBeginStep("Set modules activation");

        if (aCurrentConfig.isSystemUnixLike()) {
            logWrite("SystemUnixLike => No module to load");
        } else {

            int wMax = LIST_OF_LOADMODULE_FOR_AWS.length;

            for (int wI = 0; wI < wMax; wI++) {
                this.setOneModule(LIST_OF_LOADMODULE_FOR_AWS[wI], LIST_OF_MODULEID_FOR_AWS[wI]);
            }
        }

        this.logEndStep();
    }

    /* Ajout des modules pour SSL. */
    private void setModuleSSL(final CAdminConfigAwis aCurrentConfig) throws Exception {
        this.logBeginStep("Set modules SSL");

        if (aCurrentConfig.isSystemUnixLike()) {
            logWrite("SystemUnixLike => No module to load");
        } else {
            this.setOneModule("LoadModule ssl_module modules/mod_ssl.so", "ssl_module");
        }

        this.logEndStep();
    }

    /**
     * Makes one LoadModule line active: a found line is uncommented with a marker above it, and a
     * missing one is appended to the end with an ADD marker, outside any IfModule block.
     */
    private void setOneModule(final String aLoadModuleDirective, String aModuleId) throws Exception {
        this.logBeginStep("Set module activation");

        this.logWriteDescr("ModuleId", aModuleId);

        int wNumLine = this.getApacheConfigLines().findTextInCfgLines(aLoadModuleDirective);

        if (wNumLine > -1) {
            // la ligne est trouvee, verifier si elle est commentee
            String wLine = this.getApacheConfigLines().getLine(wNumLine);

            // Only a '#' in the first column counts as commented, and only that one character is
            // removed, so "#LoadModule x" becomes "LoadModule x".
            if (wLine.length() > 0 && wLine.charAt(0) == '#') {
                this.getApacheConfigLines().set(wNumLine, wLine.substring(1));

                // ajout d'un commentaire indiquant que la directive a ete
                // decommentee.

                this.getApacheConfigLines()
                    .add(wNumLine,
                         CStringFacilities.sprintf("#_S_A_G_E_X_3_:_UNCOMMENT_DIRECTIVE_ ---------- Uncomment directive [%s] - [%s] ",
                                 "LoadModule",
                                 aModuleId));

                logWrite("Uncomment LoadModule directive.");
            } else {
                logWrite("Module already active.");
            }
        } else {
            // la ligne n'est pas trouvee: ajout du module en fin du source avec
            // en commentaire l'indication que la directive a ete ajoutee.

            this.getApacheConfigLines().add(CStringFacilities.sprintf("#_S_A_G_E_X_3_:_ADD_DIRECTIVE_ ---------- Add directive [%s] - [%s] ",
                                                    "LoadModule",
                                                    aModuleId));
            this.getApacheConfigLines().add(aLoadModuleDirective);

            logWrite("Add LoadModule directive.");
        }

        this.logEndStep();
    }

    /**
     * Acts only when isApacheSSLModified() is true; unlike initIncludeSSl, the comment and
     * uncomment calls here post an error if the Include line is already in the wanted state.
     */
    private void setSSL(final CAdminConfigAwis aCurrentConfig) throws Exception {
        this.logBeginStep("Set SSL directives");

        if (!aCurrentConfig.isApacheSSL() && aCurrentConfig.isApacheSSLModified()) {
            this.removeModulesSSL();
            this.commentIncludeSSl();
        }

        if (aCurrentConfig.isApacheSSL() && aCurrentConfig.isApacheSSLModified()) {
            this.setModuleSSL(aCurrentConfig);
            this.uncommentIncludeSSl();
        }

        this.logEndStep();
    }

    int uncommentDirective(int aLineNum, String aDirectiveId, String aComment) throws Exception {
        return uncommentDirective(this.getApacheConfigLines(), aLineNum, aDirectiveId, aComment);
    }

    private void uncommentIncludeSSl() throws Exception {
        this.uncommentIncludeSSl(this.findIncludeSSl());
    }

    /**
     * Requires a commented Include line and uncomments it through removeCommentDirective.
     */
    private void uncommentIncludeSSl(int aNumLine) throws Exception {
        this.logBeginStep("commentIncludeSSl");

        if (!isCommentLine(getLineOfApacheCfg(aNumLine))) {
            CAdminError.errPost("cfg.apache.cant.uncomment.directive", getLineOfApacheCfg(aNumLine));
        }

        // The marker left when the include was commented goes with it; the line above an include
        // commented in the original file (the IfModule block's opening) stays.
        aNumLine = this.removeCommentDirective(this.getApacheConfigLines(), aNumLine);

        logWrite("Uncommented line=[%s]", getLineOfApacheCfg(aNumLine));

        this.logEndStep();
    }
}
