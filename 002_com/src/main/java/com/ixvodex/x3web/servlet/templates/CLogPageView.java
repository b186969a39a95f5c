/*
 * Builds the log viewer page and renders it from the current log file. genDoc reads the refresh
 * delay, page size and view kind from request parameters, applies the Refresh, Clear or New-file
 * action to the log held by the log service, then either redirects or reads the log file. When it
 * renders, the page has a header with a meta refresh while tailing, a button fieldset, and a form
 * with hidden confirmation texts and the control table from genBlocPilot. Below that comes the
 * log, reshaped by genViewLog. Labels are static fields that setText may overwrite from resources,
 * so every instance shares them.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.util.ArrayList;

public class CLogPageView extends CPage {

    /**
     * Default title, replaced by setTitle with the resource title when the service has resources.
     */
    private static String PAGE_TITLE = "Log";

    /**
     * These labels and messages are non-final statics so setText can replace them; a later
     * instance built with resources changes the text for every instance.
     */
    static String LIB_BTN_REFRESH = "Refresh view";
    private static String LIB_BTN_CLEARFILE = "Clear current file";
    private static String LIB_BTN_CHANGEFILE = "New file";

    static String FLDSET_PILOT = "Control log:";
    static String LIB_FILEPATH = "File path";
    static String LIB_KIND = "Kind of view";
    static String LIB_VIEW_ERRORS = "View only errors";
    private static String LIB_VIEW_TAIL = "View last page";
    private static String LIB_DELAY = "Auto. refresh delay";
    private static String LIB_SIZE = "Page size";
    static String MESS_END_OF_FILE = "End of file.";

    private static String MESS_CLEARFILE = "Do you realy want to clear the current log file ?";
    private static String MESS_CHANGEFILE = "Do you realy want to change the current log file ?";

    /**
     * Action codes that genDoc compares with aContext.getAction(); BTN_REFRESH is also stored as
     * the action behind the meta refresh, so an automatic reload counts as a refresh.
     */
    static final String BTN_REFRESH = "REFRESH";
    private static final String BTN_CLEARFILE = "Clear";
    private static final String BTN_CHANGEFILE = "ChangeFile";

    /**
     * Parameter names that are also the names of the form's select and radio fields, so a
     * submitted form feeds straight back into genDoc.
     */
    private static final String PARAM_DELAY = "refreshdelay";
    static final String PARAM_SIZE = "viewsize";
    static final String PARAM_KIND = "viewkind";

    /**
     * Default delay of 120 seconds, which matches the "2 minutes" option so that option shows as
     * selected.
     */
    private static final int TIME_REFRESH = 120; // Seconds
    /**
     * Tail size bounds passed to tailFileDataString: genDoc clamps the size into [65536, 4194304],
     * so 100 becomes 65536 and 8000000 becomes 4194304.
     */
    static final int VIEW_SIZE = 65536; // tail page size
    private static final int VIEW_SIZE_MAX = 4194304; // largest tail page size offered

    /**
     * View kind codes used as radio values; any other parsed integer falls back to VIEW_TAIL.
     */
    static final int VIEW_ERRORS = 3;
    private static final int VIEW_TAIL = 4;
    /**
     * Ids of the hidden spans that carry the two confirmation messages into the page.
     */
    private static final String HTMLID_MESS_CLEARFILE = "oSpanMessClear";
    private static final String HTMLID_MESS_CHANGEFILE = "oSpanMessChange";

    private CLogSvc pLogSvc;

    /**
     * setTitle is static because it runs inside the super(...) argument, before this instance's
     * fields are set.
     */
    public CLogPageView(CLogSvc aLogSvc, CTraceSvc aTraceSvc, CMenu aMenu) {

        super(aLogSvc, aMenu, setTitle(aLogSvc, PAGE_TITLE));
        this.pLogSvc = aLogSvc;
        if (aLogSvc.hasResources()) {
            setText(aLogSvc.getResources());
        }
    }

    /**
     * Uses CLogContext to carry the action, delay, messages and redirect state for the request;
     * the file is read only when no redirect is needed.
     */
    protected CServletResponse genDoc(CLogContext aContext) throws CServletException {

        // init PARAM values
        aContext.setCurrent(CLogContext.PAGE_LOG_VIEW);

        // A missing or non-numeric parameter makes parseInt throw, and the delay stored in the
        // context by an earlier render is used if there is one, otherwise 120; a delay of 0 means
        // no auto-refresh.
        int wDelay = TIME_REFRESH;
        int wSize = VIEW_SIZE;
        try {
            wDelay = Integer.parseInt(aContext.getHttpServletRequest().getParameter(PARAM_DELAY));
        } catch (Exception e) {
            if (aContext.hasDelay()) {
                wDelay = aContext.getDelay();
            }
        }

        // An unparseable size keeps 65536; the clamp that follows bounds any parsed value.
        try {
            wSize = Integer.parseInt(aContext.getHttpServletRequest().getParameter(PARAM_SIZE));
        } catch (Exception e) {
        }
        if (wSize > VIEW_SIZE_MAX) {
            wSize = VIEW_SIZE_MAX;
        } else if (wSize < VIEW_SIZE) {
            wSize = VIEW_SIZE;
        }

        // A missing or unknown kind gives the tail view.
        int wKindOfView = VIEW_TAIL;
        try {
            wKindOfView = Integer.parseInt(aContext.getHttpServletRequest().getParameter(PARAM_KIND));
            if (wKindOfView != VIEW_TAIL && wKindOfView != VIEW_ERRORS) {
                wKindOfView = VIEW_TAIL;
            }
        } catch (Exception e) {
        }

        // handle actions and modes
        if (aContext.getAction().equals(BTN_REFRESH)) {
            if (wSize < VIEW_SIZE) {
                wSize = VIEW_SIZE;
            }
        } else if (aContext.getAction().equals(BTN_CLEARFILE)) {
            // Clear truncates the current file and New file switches to a fresh one; each then
            // writes a trace entry so the log records the action.
            pLogSvc.getLog().clear(0);
            pLogSvc.getLog().trace(this, "CLEAR LOG FILE\u00c2\u00a7");
        } else if (aContext.getAction().equals(BTN_CHANGEFILE)) {
            pLogSvc.getLog().newFile();
            pLogSvc.getLog().trace(this, "CHANGE LOG FILE\u00c2\u00a7");
        }

        // On redirect nothing is rendered and the file is not read.
        if (aContext.mustRedirect()) {
            return redirect(aContext);
        }

        // set data for no redirection

        aContext.setCurrent(CLogContext.PAGE_LOG_VIEW);
        // The path is read after the actions so a New file action shows the new file.
        String wFilePath = pLogSvc.getLog().getFilePath();

        String wLog = null;
        // The error view reads the whole file because errors may be anywhere; the tail view reads
        // only the last wSize. On failure wLog stays null, the message goes to the context, and
        // genViewLog outputs nothing.
        try {
            if (wKindOfView == VIEW_ERRORS) {
                wLog = CFileFacilities.getFileDataString(wFilePath);
            } else { // VIEW_TAIL
                wLog = CFileFacilities.tailFileDataString(wFilePath, wSize);
            }
        } catch (Exception e) {
            aContext.setError(e.getMessage());
        }
        // A result shorter than the page means the whole file fit, e.g. 30000 characters against
        // 65536, so the end-of-file message is added; in the error view this holds whenever the
        // whole file is shorter than wSize.
        if (wLog != null && wLog.length() < wSize) {
            aContext.setMessage(MESS_END_OF_FILE);
        }

        // *** HEADER
        StringBuilder wHeader = new StringBuilder();
        wHeader.append(CHtmlDoc.genLinkJs("oJsLog", "../LogSvc.js"));
        wHeader.append(CHtmlDoc.genLinkStyle("oStyleLog", "../LogSvc.css"));

        // Storing the action and delay before toUrl makes the reload URL repeat a refresh with the
        // same delay.
        if (wKindOfView == VIEW_TAIL && wDelay != 0) {
            aContext.setAction(BTN_REFRESH);
            aContext.setDelay(wDelay);
            wHeader.append(CHtmlDoc.genMetaRefresh(wDelay, aContext.toUrl(getUrl())));
        }

        // ****************** BODY
        StringBuilder wBody = new StringBuilder();
        wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
        wBody.append(genMenu(CLogContext.PAGE_LOG_VIEW));

        // The error and message are shown only when the context flags a user message.
        if (aContext.hasUserMessage()) {
            if (aContext.hasError()) {
                wBody.append(genError(aContext.getError()));
            }
            if (aContext.hasMessage()) {
                wBody.append(genMessage(aContext.getMessage()));
            }
        }

        // **************** BUTTONS
        wBody.append(genButtons());

        // **************** FORM
        StringBuilder wForm = new StringBuilder();
        // Confirmation texts go into hidden spans, and toHtml writes the context state into the
        // form so the next submit carries it back.
        wForm.append(CHtmlDoc.genSpanHidden(HTMLID_MESS_CLEARFILE, MESS_CLEARFILE));
        wForm.append(CHtmlDoc.genSpanHidden(HTMLID_MESS_CHANGEFILE, MESS_CHANGEFILE));
        wForm.append(aContext.toHtml());
        wForm.append(genBlocPilot(wFilePath, wDelay, wSize, wKindOfView));
        wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));

        // *********** RESULT
        wBody.append(genViewLog(wLog, wKindOfView));
        return new CServletResponse(getTitle(), genHeader(wHeader.toString()), wBody.toString());
    }

    /**
     * Each button gets its own onclick handler: send for refresh, and confirmClear or
     * confirmChange for the two file actions.
     */
    private String genButtons() {
        StringBuilder wBtns = new StringBuilder();
        String wAttribut = CHtmlDoc.genAttribut("onclick", "send(this)");
        wBtns.append(CHtmlDoc.genInputButton(null, BTN_REFRESH, LIB_BTN_REFRESH, wAttribut));
        wBtns.append("&nbsp;");
        wAttribut = CHtmlDoc.genAttribut("onclick", "confirmClear(this)");
        wBtns.append(CHtmlDoc.genInputButton(null, BTN_CLEARFILE, LIB_BTN_CLEARFILE, wAttribut));
        wBtns.append("&nbsp;");
        wAttribut = CHtmlDoc.genAttribut("onclick", "confirmChange(this)");
        wBtns.append(CHtmlDoc.genInputButton(null, BTN_CHANGEFILE, LIB_BTN_CHANGEFILE, wAttribut));
        return CHtmlDoc.genFiedlset("", wBtns.toString());
    }

    /**
     * Builds two table rows: the file path in a cell spanning 6 columns, then the view-kind
     * radios, the size select and the delay select.
     */
    private String genBlocPilot(String aFilePath, int aDelay, int aSize, int aKindOfView) {
        // NOTE: labels are CELL (TD)
        StringBuilder wLines = new StringBuilder();

        StringBuilder wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", LIB_FILEPATH));
        wCells.append(CHtmlDoc.genTCell("TScellValue", 6, aFilePath));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

        wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", LIB_KIND));
        wCells.append(CHtmlDoc.genTCell("TScell", genRadioKindView(aKindOfView)));
        wCells.append(CHtmlDoc.genTCell("TScell", LIB_SIZE));

        // The size values are 64, 256, 1024 and 4096 times 1024, in the same order as the indexes
        // chosen below.
        String[] wSizeLibs = { "64 Ko", "256 Ko", "1 Mo", "4 Mo" };
        String[] wSizeValues = { "65536", "262144", "1048576", "4194304" };
        String wAttribut;
        // In the error view both selects are disabled, since size and delay are not used; in the
        // tail view, changing either one submits a refresh.
        if (aKindOfView != VIEW_TAIL) {
            wAttribut = CHtmlDoc.genAttributDisabled("yes");
        } else {
            wAttribut = CHtmlDoc.genAttribut("onchange", "sendAction('" + BTN_REFRESH + "')");
        }

        // A size not in the list selects index 0, e.g. a posted 100000 is used as is but the
        // select shows 64 Ko.
        int wSelectedOption = 0;
        if (aSize == 262144) {
            wSelectedOption = 1;
        } else if (aSize == 1048576) {
            wSelectedOption = 2;
        } else if (aSize == 4194304) {
            wSelectedOption = 3;
        }

        wCells.append(
            CHtmlDoc.genTCell(
                "TScellInput",
                CHtmlDoc.genSelect(PARAM_SIZE, wSizeValues, wSizeLibs, wSelectedOption, wAttribut)));

        wCells.append(CHtmlDoc.genTCell("TScell", LIB_DELAY));

        String[] wDelayLibs = { "no refresh", "2 minutes", "10 minutes", "1 hour" };
        // Delays are in seconds; a value not in the list falls back to index 0, "no refresh".
        String[] wDelayValues = { "0", "120", "600", "3600" };
        wSelectedOption = 0;
        if (aDelay == 120) {
            wSelectedOption = 1;
        } else if (aDelay == 600) {
            wSelectedOption = 2;
        } else if (aDelay == 3600) {
            wSelectedOption = 3;
        }

        wCells.append(
            CHtmlDoc.genTCell(
                "TScellInput",
                CHtmlDoc.genSelect(PARAM_DELAY, wDelayValues, wDelayLibs, wSelectedOption, wAttribut)));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

        return CHtmlDoc.genFiedlset(FLDSET_PILOT, CHtmlDoc.genTable(wLines.toString(), CHtmlDoc.genAttributClass("TStable")));
    }

    // siehe JS setViewKind
    private String genRadioKindView(int aKindOfView) {
        // Both radios share the PARAM_KIND name so only one value is submitted; CHECKED marks the
        // current kind.
        String wAttributChange = CHtmlDoc.genAttribut("onclick", "setViewKind(this)");
        StringBuilder wBtns = new StringBuilder();
        wBtns.append("&nbsp;");
        String wAttribut = wAttributChange;
        if (aKindOfView == VIEW_TAIL) {
            wAttribut = wAttribut + CHtmlDoc.genAttribut("CHECKED", "yes");
        }
        wBtns.append(CHtmlDoc.genInputRadio(null, PARAM_KIND, String.valueOf(VIEW_TAIL), wAttribut));
        wBtns.append("&nbsp;").append(LIB_VIEW_TAIL);
        wBtns.append("&nbsp;");

        wAttribut = wAttributChange;
        if (aKindOfView == VIEW_ERRORS) {
            wAttribut = wAttribut + CHtmlDoc.genAttribut("CHECKED", "yes");
        }
        wBtns.append(CHtmlDoc.genInputRadio(null, PARAM_KIND, String.valueOf(VIEW_ERRORS), wAttribut));
        wBtns.append("&nbsp;").append(LIB_VIEW_ERRORS);
        wBtns.append("&nbsp;");
        return wBtns.toString();
    }

    /**
     * The tail view reverses the entries and the error view filters them; the result is inserted
     * into the page as is.
     */
    private String genViewLog(String aLog, int aKindOfView) {
        // the log could not be read: the error message is already shown
        if (aLog == null) {
            return "";
        }
        if (aKindOfView == VIEW_TAIL) {
            aLog = tailLog(aLog);
        } else if (aKindOfView == VIEW_ERRORS) {
            aLog = extractErrors(aLog);
        }
        return aLog;
    }

    /**
     * Splits the log into chunks that each start at a traceLine span marker and run to the next
     * marker or to the end. Text before the first marker is dropped, and a log with no marker
     * returns an empty string. Chunks containing "traceErr" are kept and output in reverse file
     * order: for chunks A (error), B and C (error) the result is C then A.
     */
    static String extractErrors(String aLog) {
        ArrayList<String> wListOfErrors = new ArrayList<String>();
        int wPosLine;
        int wPosNextLine;
        int wMax = aLog.length();
        int wStartLineLength = "<span class=\"traceLine\" onclick=\"showText(this);\">".length();
        wPosLine = aLog.indexOf("<span class=\"traceLine\" onclick=\"showText(this);\">");
        if (wPosLine == -1) {
            wPosLine = wMax;
        }

        String wLine;
        wPosNextLine = -1;
        while (wPosLine < wMax) {
            // The search starts past the current marker so it cannot find that same marker again.
            wPosNextLine = aLog.indexOf("<span class=\"traceLine\" onclick=\"showText(this);\">",
                    wPosLine + wStartLineLength);
            if (wPosNextLine > wPosLine) {
                wLine = aLog.substring(wPosLine, wPosNextLine);
                wPosLine = wPosNextLine;
            } else {
                // end of log
                wLine = aLog.substring(wPosLine);
                wPosLine = wMax;
            }

            if (wLine != null && wLine.indexOf("traceErr") > -1) {
                wListOfErrors.add(wLine);
            }
        }

        wMax = wListOfErrors.size();
        // The builder capacity is estimated at 1024 characters per kept entry.
        int wSize = wMax * 1024;
        StringBuilder wErrors = new StringBuilder(wSize);
        for (int wI = wMax - 1; wI > -1; wI--) {
            wErrors.append(wListOfErrors.get(wI));
        }

        return wErrors.toString();
    }

    // ********** LIBS ********************

    private static void setText(CResources aResources) {
        // These assignments replace the shared static labels and messages with resource texts.
        LIB_BTN_REFRESH = aResources.getLabel("log.view.btn.refresh");
        LIB_BTN_CLEARFILE = aResources.getLabel("log.view.btn.clear");
        LIB_BTN_CHANGEFILE = aResources.getLabel("log.view.btn.new");
        FLDSET_PILOT = aResources.getLabel("log.view.legend.pilot");
        LIB_FILEPATH = aResources.getLabel("log.view.file");
        LIB_KIND = aResources.getLabel("log.view.kind");
        LIB_VIEW_ERRORS = aResources.getLabel("log.view.errors");
        LIB_VIEW_TAIL = aResources.getLabel("log.view.tail");
        LIB_DELAY = aResources.getLabel("log.view.auto");
        LIB_SIZE = aResources.getLabel("log.view.size");
        MESS_END_OF_FILE = aResources.getMessage("log.view.end");
        MESS_CLEARFILE = aResources.getMessage("log.view.clear");
        MESS_CHANGEFILE = aResources.getMessage("log.view.new");
    }

    /**
     * Returns the resource title when the service has resources, otherwise the given default.
     */
    private static String setTitle(CLogSvc aLogSvc, String aTitle) {
        if (aLogSvc.hasResources()) {
            aTitle = aLogSvc.getResources().getTitle("log.view");
        }
        return aTitle;
    }

    private String tailLog(String aLog) {
        // With no marker in the log, the text is returned unchanged. Otherwise "</span>" is
        // appended, which ends up in the last chunk, and the chunks are joined in reverse so the
        // last entries in the file come first.
        int wPos = aLog.indexOf("<span class=\"traceLine\" onclick=\"showText(this);\">");
        if (wPos > -1) {
            if (wPos > 0) {
                aLog.substring(wPos);
            }
            aLog = aLog + "</span>";
            int wSize = aLog.length();
            ArrayList<String> wLines = splitLogToLines(aLog);
            StringBuilder wSB = new StringBuilder(wSize);
            for (int wI = wLines.size() - 1; wI > -1; wI--) {
                wSB.append(wLines.get(wI));
            }
            aLog = wSB.toString();
        }
        return aLog;
    }

    /**
     * The search for the next marker starts 7 characters (the length of "</span>") past the
     * current start, which is enough to skip the current marker's own start. Each chunk ends at
     * the next marker or at the end of the text, and the loop stops when indexOf returns -1; text
     * before the first marker is never added.
     */
    private ArrayList<String> splitLogToLines(String aLog) {
        ArrayList<String> wLines = new ArrayList<String>();
        int wPosStart;
        int wPosEnd = 0;
        int wLen = "</span>".length();

        wPosStart = aLog.indexOf("<span class=\"traceLine\" onclick=\"showText(this);\">");

        // boucler
        while (wPosStart != -1) {
            wPosEnd = aLog.indexOf("<span class=\"traceLine\" onclick=\"showText(this);\">", wPosStart + wLen);

            if (wPosEnd == -1) {
                wLines.add(aLog.substring(wPosStart));
            } else {
                wLines.add(aLog.substring(wPosStart, wPosEnd));
            }
            wPosStart = wPosEnd;
        }

        return wLines;
    }
}
