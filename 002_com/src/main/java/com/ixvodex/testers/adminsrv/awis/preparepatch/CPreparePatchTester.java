/*
 * Console tester that runs the PreparePatch tool inside the same JVM, using command, reply, log
 * and end files under the working directory's files/PREPAREPATCH tree. monitorCommand sends the
 * typed commands do, setvers, paths and class to their handlers. For do, the handler checks that
 * the tool and data roots exist, then builds an argument list and calls CPreparePatchMain.main. It
 * then reads the status element from the XML reply. Those roots come from system properties whose
 * names end with the selected version, which is the tester's one piece of mutable instance state,
 * set by setvers.
 */
package com.ixvodex.testers.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.awis.preparepatch.CPreparePatchMain;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Cette classe définit un tester permettant d'exécuter les commandes du
 * PreparePatch
 */
public class CPreparePatchTester extends CConsoleTester {

    /**
     * Command keywords, compared case-insensitively in monitorCommand.
     */
    private static final String CMDE_CLASSPATHS = "class";
    private static final String CMDE_DO = "do";
    private static final String CMDE_PATHS = "paths";
    private static final String CMDE_SETVERS = "setvers";

    private static final String[] INFO_CORRECTIONS = {};
    private static final String INFO_VERSION = "Juliet";

    static final String PARAM_APPROOT = "ixvodex.x3web.install.approot";
    static final String PARAM_PROGROOT = "ixvodex.x3web.install.progroot";
    /**
     * Filled by main from the parent directory of a temp file it creates; it stays null if the
     * tester is started without main, and only the paths command reads it.
     */
    static String PATH_TEMP = null;

    /**
     * Every tester path depends on the JVM working directory, so launching from another directory
     * changes where command, reply, log and end files are expected.
     */
    static final String PATH_TESTER = System.getProperty("user.dir") + "/files";
    static final String PATH_TESTER_PREPAREPATCH = PATH_TESTER + "/PREPAREPATCH";
    static final String PATH_TESTER_PREPAREPATCH_CMDS = PATH_TESTER_PREPAREPATCH + "/cmds_prepatch";
    static final String PATH_TESTER_PREPAREPATCH_ENDS = PATH_TESTER_PREPAREPATCH + "/ends";
    static final String PATH_TESTER_PREPAREPATCH_LOGS = PATH_TESTER_PREPAREPATCH + "/logs";
    static final String PATH_TESTER_PREPAREPATCH_REPLIES = PATH_TESTER_PREPAREPATCH + "/replies";

    /**
     * Only these three exact strings pass validVersionToBePatched.
     */
    static final String VERSION_140 = "140";
    static final String VERSION_150 = "150";
    static final String VERSION_160 = "160";

    public static void main(String aArgs[]) {
        try {
            // The temp file is created only to learn the system temp directory and is not deleted
            // here.
            File wTempFile = File.createTempFile("CAdminServerTester", "log");
            PATH_TEMP = wTempFile.getParent();

            CConsoleTester.main(new CPreparePatchTester(aArgs));

        } catch (Throwable aT) {
            System.out.println("main(): EXCEPTION\n");
            System.out.println(CException.eInString(aT));
            System.exit(1);
        }
    }

    /**
     * Starts at 140, while setvers with no argument picks 150; the value chooses which system
     * properties supply the tool and data roots.
     */
    private String pVersionToBePatched = VERSION_140;

    public CPreparePatchTester(String aArgs[]) throws CTesterException {
        super(aArgs);
    }

    /**
     * Adds the four trace options only when the tracer level is above zero and a trace client
     * exists; it is called after the arguments are echoed, so these extra arguments are not
     * printed.
     */
    private void addTraceParamsToArgs(final ArrayList<String> aArgs) {
        if (pTracer.getLevel() > 0 && pTracer.hasTraceCli()) {
            aArgs.add("-traceon");
            aArgs.add("on");

            aArgs.add("-tracehost");
            aArgs.add(pTracer.getTraceCli().getDefaultHost());

            aArgs.add("-traceport");
            aArgs.add(String.valueOf(pTracer.getTraceCli().getDefaultPort()));

            aArgs.add("-tracelevel");
            aArgs.add(String.valueOf(pTracer.getLevel()));
        }
    }

    /**
     * Cette méthode met à jour le buffer d'aide
     * 
     * @param aHelp
     *            un StringBuilder
     */
    @Override
    protected void buildHelp(final StringBuilder aHelp) {
        super.buildHelp(aHelp);

        addHelpTitle(aHelp, "Les commandes du tester de l'outillage PREPAREPATCH");

        addHelpLine(aHelp, CMDE_PATHS);
        addHelpSubLine(aHelp, "Affiche les chemins connus de l'application de test.");

        addHelpLine(aHelp, CMDE_SETVERS, "[ aVersion]");
        addHelpSubLine(aHelp, "Change la version ");
        addHelpSubLine(aHelp, "exemple: " + CMDE_SETVERS + " " + VERSION_150);

        addHelpLine(aHelp, CMDE_DO, " [aCmde]");
        addHelpSubLine(aHelp, "exemple: do setinstall");

    }

    /**
     * The property name is the prefix plus the current version. For example, with version 150 it
     * is "ixvodex.x3web.install.approot.150".
     */
    private String calcParamId(final String aParamIdPrefix) {
        return aParamIdPrefix + '.' + getVersionToBePatched();
    }

    /**
     * Cette méthode liste les éléments du classpath
     * 
     * @param aCommandLine
     *            une CommandLine
     * @param aST
     *            un StringTokenizer
     */
    private void displayClasspath(final String aCommandLine, final StringTokenizer aST) {
        try {
            String wClassPaths = System.getProperty("java.class.path");

            // Splits on ';' only, so a classpath joined by another separator is shown as one entry
            // numbered 0.
            StringTokenizer wST = new StringTokenizer(wClassPaths, ";");
            for (int wI = 0; wST.hasMoreTokens(); wI++) {
                String wClassPath = wST.nextToken();
                addLineFormated("ClassPath(%d)=[%s]", wI, wClassPath);
            }
            super.addLineAndPrompt(1, "OK");
        } catch (Exception wE) {
            addLine(1, wE.toString());
            addLineAndPrompt(1, "KO");
        }
    }

    private void displayDo(final String aCommandLine, final StringTokenizer aST) {
        try {
            // Both roots are checked before launching; an unset or missing directory throws, and
            // the error is printed with no OK/KO prompt, because only launchAdminRequest prompts.
            addLineFormated("version to be patched [%s]", getVersionToBePatched());

            validPathToolRoot();
            validPathDataRoot();

            // With no argument the command is preparepatch, which maps to cmd_preparepatch.xml,
            // cmd_preparepatch_xreply.xml and cmd_preparepatch.log.
            String wAdminCommand = "preparepatch";
            if (aST.hasMoreTokens()) {
                wAdminCommand = aST.nextToken();
            }

            launchAdminRequest(wAdminCommand, getVersionToBePatched());

        } catch (final Throwable aT) {
            addLine(aT);
        }
    }

    /**
     * Cette méthode liste les différentes répertoires
     * 
     * @param aCommandLine
     *            une CommandLine
     * @param aST
     *            un StringTokenizer
     */
    private void displayPaths(final String aCommandLine, final StringTokenizer aST) {
        try {
            addLineDescr("TEMP", PATH_TEMP);
            addLineDescr("TESTER", PATH_TESTER);
            addLineDescr("CONSOLE", PATH_TESTER_PREPAREPATCH);
            addLineDescr("CMDS", PATH_TESTER_PREPAREPATCH_CMDS);
            addLineDescr("LOGS", PATH_TESTER_PREPAREPATCH_LOGS);
            addLineDescr("REPLIES", PATH_TESTER_PREPAREPATCH_REPLIES);
            // These calls go through getDirPath, which also prints the property name and value, so
            // each adds an extra line; the value shown may be null when the property is unset.
            addLineDescr("DATA", getDirPathDataRoot());
            addLineDescr("TOOL", getDirPathToolRoot());

            super.addLineAndPrompt(1, "OK");
        } catch (Exception wE) {
            addLine(1, wE.toString());
            addLineAndPrompt(1, "KO");

        }
    }

    /**
     * Cette méthode définit la version à patcher
     * 
     * @param aCommandLine
     *            une CommandLine
     * @param aST
     *            un StringTokenizer
     */
    private void displaySetVers(final String aCommandLine, final StringTokenizer aST) {
        try {
            // Without an argument the version becomes 150; an invalid token throws before the
            // setter runs, so the previous version is kept.
            String wVersion = VERSION_150;
            if (aST.hasMoreTokens()) {
                wVersion = aST.nextToken();
            }
            setVersionToBePatched(validVersionToBePatched(wVersion));
            addLineFormated("version to be patched [%s]", getVersionToBePatched());

        } catch (final Throwable aT) {
            addLine(aT);
        }
    }

    /**
     * Cette méthode libére les ressources liées au tester
     * 
     */
    @Override
    public void disposeTester() {
        super.disposeTester();
    }

    @Override
    public String[] getCorrections() {
        return INFO_CORRECTIONS;
    }

    private String getDirPath(final String aParamId) {
        // Returns null when the property is unset; validPath rejects that before a launch.
        String wPath = System.getProperty(aParamId);
        addLineFormated("DirPath(%s)=[%s]", aParamId, wPath);
        return wPath;
    }

    private String getDirPathDataRoot() {
        return getDirPath(calcParamId(PARAM_APPROOT));
    }

    private String getDirPathToolRoot() {
        return getDirPath(calcParamId(PARAM_PROGROOT));
    }

    @Override
    public String getVersion() {
        return INFO_VERSION;
    }

    private String getVersionToBePatched() {
        return pVersionToBePatched;
    }

    /**
     * Cette Méthode initialise le tester
     * 
     */
    @Override
    public void initTester() throws CException {
        super.initTester();
    }

    /**
     * Returns true only when the reply's status text equals "ok", ignoring case.
     */
    private boolean launchAdminProcessServer(
                                             final String aCmdFileName,
                                             final String aReplyFileName,
                                             final String aLogFileName,
                                             final String aVersion) throws Exception {
        addLineFormated("CmdFileName  :[%s]", aCmdFileName);
        addLineFormated("ReplyFileName:[%s]", aReplyFileName);
        addLineFormated("LogFileName  :[%s]", aLogFileName);

        final ArrayList<String> wArgs = new ArrayList<String>();

        wArgs.add("-l");
        wArgs.add("FRA");

        wArgs.add("-t");
        // Both roots are read and printed again here, after the validation in displayDo.
        wArgs.add(getDirPathToolRoot());

        wArgs.add("-d");
        wArgs.add(getDirPathDataRoot());

        wArgs.add("-p");
        // The command file is passed with its full path, while the reply file is passed by name
        // only; its directory is given separately with -dir_reply.
        wArgs.add(PATH_TESTER_PREPAREPATCH_CMDS + File.separatorChar + aCmdFileName);

        wArgs.add("-r");
        wArgs.add(aReplyFileName);

        wArgs.add("-n");
        wArgs.add("100");

        wArgs.add("-dir_log");
        wArgs.add(PATH_TESTER_PREPAREPATCH_LOGS);

        wArgs.add("-dir_reply");
        wArgs.add(PATH_TESTER_PREPAREPATCH_REPLIES);

        wArgs.add("-dvlp");

        wArgs.add("-end");
        wArgs.add("-dir_end");
        wArgs.add(PATH_TESTER_PREPAREPATCH_ENDS);

        wArgs.add("-dir_preparepatch");
        wArgs.add(PATH_TESTER_PREPAREPATCH);

        wArgs.add("-patched_version");
        wArgs.add(aVersion);

        Iterator<String> wArgsIt = wArgs.iterator();
        for (int wI = 0; wArgsIt.hasNext(); wI++) {
            addLineFormated("Arg(%d) : [%s]", wI + 1, wArgsIt.next());
        }

        addTraceParamsToArgs(wArgs);

        // Runs the tool synchronously in this thread; the reply file is read only after it
        // returns.
        CPreparePatchMain.main(wArgs.toArray(new String[0]));

        // The reply is opened in the replies directory under the same name passed with -r; a
        // missing status element gives a placeholder text that is not "ok", so the result is
        // false.
        final CXDomUtils wReplyDom = new CXDomUtils(new CXFileText(PATH_TESTER_PREPAREPATCH_REPLIES, aReplyFileName));
        final Element wStatusElmt = CXDomUtils.getFirstDescElmtByTag(wReplyDom.getDom().getDocumentElement(), "status");
        final String wStatusText = wStatusElmt != null ? wStatusElmt.getTextContent() : "no Status element available";
        addLineFormated("Status=[%s]", wStatusText);

        return wStatusText.equalsIgnoreCase("ok");
    }

    /**
     * Cette méthode lance une requête au serveur d'admin
     * 
     * @param aAdminCommand
     *            la commande admin
     * @param aVersion
     *            la version à patcher
     */
    private void launchAdminRequest(final String aAdminCommand, final String aVersion) {
        addLineFormated("Command      :[%s]", aAdminCommand);
        addLineFormated("Version      :[%s]", aVersion);

        try {
            // For example, the command setinstall gives cmd_setinstall.xml,
            // cmd_setinstall_xreply.xml and cmd_setinstall.log.
            String wCmdFileName = "cmd_" + aAdminCommand + ".xml";
            String wReplyFileName = "cmd_" + aAdminCommand + "_xreply.xml";
            String wLogFileName = "cmd_" + aAdminCommand + ".log";

            final CXFileText wLogFile = new CXFileText(PATH_TESTER_PREPAREPATCH_LOGS + File.separatorChar + wLogFileName);
            // Deleting first means a log found after the run was not left over from an earlier
            // run.
            wLogFile.delete();

            final boolean wResult = launchAdminProcessServer(wCmdFileName, wReplyFileName, wLogFileName, aVersion);

            // An existing log is printed whatever the status; the reply is printed only when there
            // is no log and the status was not ok.
            if (wLogFile.exists()) {
                addLine(wLogFile.readAll());

            } else {
                if (!wResult) {
                    final CXFileText wReplyFileText = new CXFileText(PATH_TESTER_PREPAREPATCH_REPLIES, wReplyFileName);
                    addLine(wReplyFileText.readAll());
                }
            }
            // OK is printed even when the status was not ok; KO appears only when an exception
            // escapes.
            super.addLineAndPrompt("OK");

        } catch (final Exception aE) {
            addLine(1, CException.eInString(aE, '\n'));
            addLineAndPrompt("KO");
        }
    }

    @Override
    public boolean monitorCommand(
                                  final String aCommand,
                                  final String aLine,
                                  final StringTokenizer aST) {
        boolean wKnownCommand = true;

        // A false return tells the caller that the command was not handled by this tester.
        if (CMDE_DO.equalsIgnoreCase(aCommand)) {
            displayDo(aLine, aST);

        } else if (CMDE_SETVERS.equalsIgnoreCase(aCommand)) {
            displaySetVers(aLine, aST);

        } else if (CMDE_PATHS.equalsIgnoreCase(aCommand)) {
            displayPaths(aLine, aST);

        } else if (CMDE_CLASSPATHS.equalsIgnoreCase(aCommand)) {
            displayClasspath(aLine, aST);

        } else {
            wKnownCommand = false;
        }

        return wKnownCommand;

    }

    private void setVersionToBePatched(final String aVersionToBePatched) {
        pVersionToBePatched = aVersionToBePatched;
    }

    private void validPath(
                           final String aPath,
                           final String aParamId) throws Exception {
        // A path is valid only if it is non-null, non-empty and reported as existing by CXFileDir.
        boolean wPathIsValid = aPath != null && aPath.length() != 0 && new CXFileDir(aPath).exists();

        if (!wPathIsValid) {
            // The message names both the path and the property, for example
            // ixvodex.x3web.install.progroot.140 when the version is 140.
            throw new CException("The path [%s] is not valid. Verify the java param [%s]", new Object[] { aPath, aParamId });
        }
    }

    private void validPathDataRoot() throws Exception {
        validPath(getDirPathDataRoot(), calcParamId(PARAM_APPROOT));
    }

    private void validPathToolRoot() throws Exception {
        validPath(getDirPathToolRoot(), calcParamId(PARAM_PROGROOT));
    }

    private String validVersionToBePatched(final String aVersion) throws Exception {
        // Uses exact string equality, so values such as "150 " or "v150" are rejected.
        boolean wVersionIsValid = VERSION_140.equals(aVersion) || VERSION_150.equals(aVersion) || VERSION_160.equals(aVersion);

        if (!wVersionIsValid) {
            throw new CException("The version [%s] is not valid. The version id must be [%s,%s,%s]",
                    new Object[] { aVersion, VERSION_140, VERSION_150, VERSION_160 });
        }
        return aVersion;
    }
}
