/*
 * Builds OS command lines for admin tasks, runs them and writes each run to the context log.
 * runScript and runShell look up a file through the file context. They then add the file path and
 * any parameters, wrapping in double quotes any part that contains a space, and pass the line to
 * the protected runCommand. runCommand runs the line with a timeout and logs the launch report. On
 * a bad exit it either posts an admin error or only logs, depending on the aFail flag. Script and
 * shell runs store their result in pLastCmd, which getlastCmd and haslastCmd read, while direct
 * runCommand calls leave it unchanged.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.tracecli.CAbstractTracer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXOSCommand;

public class CAdminCommandLauncher extends CAdminObject {

    /**
     * Fallback tracer handed to CXOSCommand that writes every trace into this launcher's log,
     * prefixed by its level, so level 3 with message "x" is logged as "|3| x"; the constructor
     * also switches system-out tracing on.
     */
    class CCommandTracer extends CAbstractTracer {

        CCommandTracer() {
            setTraceSysOutOn();
        }

        @Override
        public void trace(final Object aProvider, final int aLevel, final String aMess) {
            CAdminCommandLauncher.this.logWrite("|%d| %s", aLevel, aMess);
        }

        @Override
        public boolean traceLevelFilter(final int aLevel) {
            // Accepts every level, so nothing the command reports is filtered out.
            return true;
        }
    }

    /**
     * Result of the last runScript or runShell call; stays null until one of them runs, and direct
     * runCommand calls do not set it.
     */
    private             CXOSCommand pLastCmd = null;

    public CAdminCommandLauncher(final CAdminContext aContext) throws Exception {
        super(aContext);
    }

    /**
     * Appends each parameter in order through addNoSpacePartToCmdeLine; a null or empty array
     * leaves the line as it was.
     */
    private StringBuilder addNoSpaceParamsToCmdeLine(final StringBuilder aCmdeLine,
                                                     final String... aParams) {
        if (aParams != null && aParams.length > 0) {
            logWriteDescr("NbParams", aParams.length);
            for (int i = 0; i < aParams.length; i++) {
                addNoSpacePartToCmdeLine(aCmdeLine, aParams[i]);
            }
        }
        return aCmdeLine;
    }

    /**
     * Null or empty parts are skipped, so no doubled spaces appear; for example, appending C:\My
     * Dir\a.vbs after "cscript /Nologo" gives cscript /Nologo "C:\My Dir\a.vbs", and quotes
     * already inside a part are not escaped.
     */
    private StringBuilder addNoSpacePartToCmdeLine(final StringBuilder aCmdeLine,
                                                   final String aPart) {
        if (aPart != null && aPart.length() > 0) {
            if (aCmdeLine.length() > 0) {
                aCmdeLine.append(' ');
            }
            boolean wHasSpace = (aPart.indexOf(' ') > -1);
            if (wHasSpace) {
                aCmdeLine.append('"');
            }
            aCmdeLine.append(aPart);
            if (wHasSpace) {
                aCmdeLine.append('"');
            }
        }
        return aCmdeLine;
    }

    /**
     * Hook called with aForce false before every runShell; here it does nothing and returns false,
     * runShell ignores the result, and subclasses can override it.
     */
    protected boolean generateShell(final String aShellName,
                                    final boolean aForce) throws Exception {
        return false;
    }

    private ITracer getCommandTracer() {
        ITracer wTracer = getContext().getTrace();
        // fall back to a local tracer when the context one doesn't trace calls
        if (wTracer == null || wTracer instanceof CTracerNull || !wTracer.isTraceCallsOn()) {
            wTracer = new CCommandTracer();
        }
        logWriteDescr("ClassOfTracer", wTracer.getClass().getSimpleName());
        return wTracer;
    }

    public CXOSCommand getlastCmd() {
        return pLastCmd;
    }

    public boolean haslastCmd() {
        return pLastCmd != null;
    }

    public CXOSCommand runCommand(final String aCmdLine) throws Exception {
        return runCommand(aCmdLine, false);
    }

    /**
     * Uses the context's shell timeout.
     */
    public CXOSCommand runCommand(final String aCmdLine, final boolean aFail) throws Exception {
        return runCommand(aCmdLine, getContext().getShellTimeout(), aFail);
    }

    /**
     * Returns the command object even when the run failed and aFail is false, so callers must
     * check isExitOk themselves; when aFail is true, the command line, exit value, exit string and
     * stderr text go to CAdminError.errFormatedPost.
     */
    protected CXOSCommand runCommand(final String aCmdLine, final long aTimeOut, final boolean aFail)
                                                                                                             throws Exception {
        logBeginStep("Run OS Command");
        logWriteDescr("Failure thrown", aFail);
        CXOSCommand wOSCommand = new CXOSCommand(getCommandTracer(), aCmdLine);
        wOSCommand.run(aTimeOut);
        logWrite("---------- Launch report ----------");
        logWrite(wOSCommand.toString());
        logWrite("------------ End report -----------");
        logWriteDescr("isRunOk", wOSCommand.isExitOk());
        if (!wOSCommand.isExitOk()) {
            logWriteDescr("-> isExitOk", wOSCommand.isExitOk());
            if (wOSCommand.isExitOk()) {
                logWriteFormated("  -> RunExitValue=[%d],[%s]", wOSCommand.getRunExitValue(),
                                 wOSCommand.getRunExitString());
            }
            logWriteDescr("-> hasRunException", wOSCommand.isRunException());
            if (wOSCommand.isRunException()) {
                logWriteDescr("  -> RunException", wOSCommand.getRunException().getClass().getName());
            }
            // Falls back to a resource label so the error text is never empty when the command
            // wrote nothing to stderr.
            String wErrMess = wOSCommand.getErrMess();
            if (wErrMess == null || wErrMess.length() == 0) {
                wErrMess = getContext().getResources().getLabel("cmd.run.no.stderr");
            }
            if (aFail) {
                logWrite("  -> fail => throw a CAdminException.");
                CAdminError.errFormatedPost("cfg.cmd.runerr", aCmdLine, wOSCommand.getRunExitValue(),
                                            wOSCommand.getRunExitString(), wErrMess);
            } else {
                logWrite("  -> !fail => no exception. ");
            }
        }
        logEndStep();
        return wOSCommand;
    }

    protected CXOSCommand runScript(final String aScriptName) throws Exception {
        return runScript(aScriptName, getContext().getShellTimeout(), false);
    }

    protected CXOSCommand runScript(final String aScriptName, final long aTimeOut, final boolean aFail,
                                    final String... aScriptParams) throws Exception {
        logBeginStep("Run script");
        logWriteDescr("Script", aScriptName);
        // The file is looked up by name, and the line starts with "cscript /Nologo", so the script
        // runs under the Windows script host, followed by its quoted path and parameters.
        CXFileText wScriptFile = getContext().getFileContext().getFileScript(aScriptName, false);
        StringBuilder wCmdLine = new StringBuilder(128);
        wCmdLine.append("cscript /Nologo");
        addNoSpacePartToCmdeLine(wCmdLine, wScriptFile.getAbsolutePath());
        addNoSpaceParamsToCmdeLine(wCmdLine, aScriptParams);
        pLastCmd = runCommand(wCmdLine.toString(), aTimeOut, aFail);
        logEndStep();
        return pLastCmd;
    }

    protected CXOSCommand runScript(final String aScriptName, final String... aScriptParams) throws Exception {
        return runScript(aScriptName, getContext().getShellTimeout(), false, aScriptParams);
    }

    protected CXOSCommand runShell(final String aShellName) throws Exception {
        return runShell(aShellName, getContext().getShellTimeout(), false);
    }

    protected CXOSCommand runShell(final String aShellName, final long aTimeOut, final boolean aFail,
                                   final String... aCmdeParams) throws Exception {
        logBeginStep("Run shell [" + aShellName + "]");
        generateShell(aShellName, false);
        CXFileText wShellFile = getContext().getFileContext().getFileShell(aShellName, false);
        StringBuilder wCmdLine = new StringBuilder(128);
        // The shell file's path is the first token and no interpreter prefix is added, so the OS
        // runs the file directly.
        addNoSpacePartToCmdeLine(wCmdLine, wShellFile.getAbsolutePath());
        addNoSpaceParamsToCmdeLine(wCmdLine, aCmdeParams);
        pLastCmd = runCommand(wCmdLine.toString(), aTimeOut, aFail);
        logEndStep();
        return pLastCmd;
    }

    protected CXOSCommand runShell(final String aShellName, final String... aCmdeParams) throws Exception {
        return runShell(aShellName, getContext().getShellTimeout(), false, aCmdeParams);
    }

    /**
     * Both runShellFail overloads pass aFail true, so a bad exit goes through CAdminError instead
     * of only being logged.
     */
    protected CXOSCommand runShellFail(final String aShellName) throws Exception {
        return runShell(aShellName, getContext().getShellTimeout(), true);
    }

    protected CXOSCommand runShellFail(final String aShellName,
                                       final String... aCmdeParams) throws Exception {
        return runShell(aShellName, getContext().getShellTimeout(), true, aCmdeParams);
    }
}
