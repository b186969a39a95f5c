/*
 * Desktop entry point for a trace server. main fills in up to six positional arguments with
 * defaults and shows a splash. init then optionally connects a trace client, builds the main
 * frame, channel tree and trace viewer, and opens a CTraceSrvMain on a listen port. Status lines
 * go into the viewer with a prefix, while diagnostics go through pTracer, which stays a
 * CTracerNull instance unless tracing is on. Shutdown runs end() on a CAppEnder thread while the
 * caller polls hasTraceSrvMain, then exits.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.gui.dialog.CDialogHistory;
import com.ixvodex.gui.splash.CSplash;
import com.ixvodex.gui.splash.ISplashWaiter;
import com.ixvodex.trace.CTraceConfig;
import com.ixvodex.trace.CTraceMergerFile;
import com.ixvodex.trace.CTraceSrvMain;
import com.ixvodex.trace.ITraceSrvHost;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;



public class CAppTraceServer implements ISplashWaiter, ITraceSrvHost {

  public static final String  VERSION              = "X3WebJuliet";

  public static final String  BUILD_DATE           = "Tuesday, 2008 january 01 at 12:00:00";
  public static final String  BUILD_NUM            = "Juliet-2008,01,01-12:00:00";

  private static final String SERVER_NAME          = "STRACE";
  private static final String CANAL_NAME           = SERVER_NAME;
  private static final String CLIENT_NAME          = SERVER_NAME;

  private static final String DEFAULT_TRACE_HOST   = "localhost";
  private static final String DEFAULT_TRACE_LEVEL  = "9";
  private static final String DEFAULT_LISTEN_PORT  = "1515";

  private static final String DEFAULT_TRACE_OFF    = "trace=off";
  private static final String DEFAULT_TRACE_PORT   = DEFAULT_LISTEN_PORT;

  public static final String  EMPTY                = "";

  static final String         LIB_METHOD_END       = "end";
  static final String         LIB_METHOD_TEMPO     = "tempo";
  static final String         LIB_METHOD_INIT      = "init";
  static final String         LIB_MILLISECS        = "millisecs";
  static final String         LIB_METHOD_GLP       = "getListenPort";
  static final String         LIB_ARG              = "ArgListenPort";
  static final String         LIB_METHOD_WD        = "waitDisplayable";
  /**
   * Lists the six positional arguments in order; main supplies a default for each one left out.
   */
  static final String         ARGS_USAGE           = "Usage is : [ lang [ traceon|traceoff [ tracehost [ traceport(" + DEFAULT_TRACE_PORT
                                                       + ") [ tracelevel(1-9) [ listenport(" + DEFAULT_LISTEN_PORT + ") ]]]]]].";
  static final String         ARGS_TOO_MANY        = "Too many args found (%s).";
  static final String         LIB_METHOD_SLF       = "setLookAndFeel";
  static final String         LIB_LF               = "LookAndFeel";
  static final String         LIB_STYLE            = "Style";

  /**
   * Used when more than six arguments are given: a count line, each argument numbered, then the
   * usage text; seven arguments start "Too many args found (7)."
   */
  private static String buildArgsErrMess(String[] aArgs) {
    StringBuilder wSB = new StringBuilder();

    wSB.append(CStringFacilities.sprintf(ARGS_TOO_MANY, String.valueOf(aArgs.length)));
    wSB.append(dumpArgs(aArgs));
    wSB.append('\n');
    wSB.append(ARGS_USAGE);
    return wSB.toString();
  }

  /**
   * Puts each argument on its own line, numbered from 1 and bracketed, so {"en","traceon"} gives
   * "\n 1 [en]\n 2 [traceon]".
   */
  private static String dumpArgs(String[] aArgs) {
    StringBuilder wSB = new StringBuilder();
    int wMax = aArgs.length;

    for (int wI = 0; wI < wMax; wI++) {
      wSB.append('\n').append(' ').append(wI + 1).append(' ').append('[').append(aArgs[wI]).append(']');
    }
    return wSB.toString();
  }

  public static void main(String[] aArgs) {

    try {
      // Set before any Swing component exists, the splash included.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

      String wLang;

      if (aArgs.length > 0) {
        wLang = aArgs[0];
      }
      else {
        wLang = CResources.localeToLangId(CResources.getUserLocale());
      }
      // The language is already captured in wLang, so forcing US only changes the JVM default
      // locale used for formatting afterwards.
      Locale.setDefault(Locale.US);
      CSplash wSplash = new CSplash(wLang,"X3 Trace Server", VERSION);
      CAppTraceServer wApplication = new CAppTraceServer();

      // The loader is not kept in a variable; the application is handed to it as its
      // ISplashWaiter.
      new CAppLoadThings(wApplication, wSplash, 0, 2500);
      // Short argument lists are padded, so {"en","traceon"} becomes {en, traceon, localhost,
      // 1515, 9, 1515}; exactly six arguments pass unchanged.
      if (aArgs.length < 6) {
        String[] wArgs = new String[6];

        wArgs[0] = wLang;
        if (aArgs.length > 1) {
          wArgs[1] = aArgs[1];
        }
        else {
          wArgs[1] = DEFAULT_TRACE_OFF;
        }
        if (aArgs.length > 2) {
          wArgs[2] = aArgs[2];
        }
        else {
          wArgs[2] = DEFAULT_TRACE_HOST;
        }
        if (aArgs.length > 3) {
          wArgs[3] = aArgs[3];
        }
        else {
          wArgs[3] = DEFAULT_TRACE_PORT;
        }
        if (aArgs.length > 4) {
          wArgs[4] = aArgs[4];
        }
        else {
          wArgs[4] = DEFAULT_TRACE_LEVEL;
        }
        if (aArgs.length > 5) {
          wArgs[5] = aArgs[5];
        }
        else {
          wArgs[5] = DEFAULT_LISTEN_PORT;
        }
        aArgs = wArgs;
      }
      else if (aArgs.length > 6) {
        // Thrown as a CException so the catch below shows its message as is, not a stack dump.
        throw new CException(buildArgsErrMess(aArgs));
      }
      wApplication.init(aArgs);

    }
    catch (Throwable e) {
      String wMess = e.getMessage();

      // Non-CException failures are rendered in full with eInString; any failure ends the process
      // with status 1.
      if (!(e instanceof CException)) {
        wMess = CException.eInString(e, '\n');
      }
      JOptionPane.showMessageDialog(null, "ERROR:\n" + wMess, "", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
  }

  /**
   * Chooses pack() or just validate() in packMainFrame.
   */
  boolean                         packFrame        = true;

  private CFrameTreeChanels       pFrameTreeChanels;

  private CLastChoices            pLastChoices;

  private CFrameMain              pMainFrame;

  private CAppTraceServerResources pResources;

  /**
   * Result of opening the listen port, reported by showServerOk at the end of init.
   */
  private boolean                 pServerOk;

  /**
   * Set true only after the server is opened in init; the setter is synchronized but the getter is
   * not.
   */
  private boolean                 pSpashWaiterReady = false;

  private CTraceCli               pTraceCli         = null;

  private String                  pTraceHost        = EMPTY;

  private int                     pTraceLevel       = 0;

  private boolean                 pTraceOn          = false;

  private int                     pTracePort        = 0;

  /**
   * Starts as the CTracerNull instance so trace calls work when tracing is off; initTrace replaces
   * it and end restores it.
   */
  private ITracer                 pTracer           = CTracerNull.getInstance();

  /**
   * Read and written through synchronized has/set methods because CAppEnder clears it on its own
   * thread while the caller polls.
   */
  private CTraceSrvMain           pTraceSrvMain;

  private CViewerTrace            pViewerTrace;

  /**
   * doEnd starts this thread, which runs end(), then polls up to 50 times at 100 ms (about 5 s).
   * If the server reference is still set, it prints a message and returns anyway.
   */
  class CAppEnder extends Thread {

    void doEnd() {
      start();

      int wNbtry = 0;

      while (hasTraceSrvMain()) {
        wNbtry++;
        if (wNbtry >= 50) {
          System.out.println("Can't end AppTraceServer");
          break;
        }
        tempo(100);
      }
    }

    public void run() {
      end();
    }
  }

  static final String END_LINE = "\n";

  static final String PREFIX   = "---  ";

  CAppTraceServer() {
  }

  void doHistory() {
    // The history title format receives the main frame title as its argument.
    String wTitle = CStringFacilities.sprintf(pResources.getTitle("history"), pResources.getTitle("mainframe"));
    Locale wLocale = pResources.getCurrentLocale();
    Rectangle wRect = pMainFrame.getBounds();
    // A negative grow shrinks both sides, so an 800-wide frame gives -200: the dialog is 400 wide,
    // centred, and 60 px shorter than the frame.
    int wGrowH = pMainFrame.getWidth() / 4 * -1;

    wRect.grow(wGrowH, -30);

    CDialogHistory.show(pMainFrame, wRect, wLocale, wTitle, new CAppTraceServerHistory(this));
  }

  public void doWhenSpashEnded() {
    pMainFrame.setVisible(true);
  }

  /**
   * Order matters: choices are saved first, then the server is ended and its reference cleared,
   * which releases the CAppEnder poll. When tracing was on, the tracer reverts to the null tracer
   * so later traceInfo calls still work; the result is always true.
   */
  boolean end() {
    traceInfo(LIB_METHOD_END, "close application");
    pLastChoices.save();
    traceInfo(LIB_METHOD_END, "close server");
    pTraceSrvMain.end();
    razTraceSrvMain();
    traceInfo(LIB_METHOD_END, "server closed");
    if (pTraceOn) {
      traceInfo(LIB_METHOD_END, "close trace");
      pTraceCli.destroyAllChanels();
      pTraceCli = null;
      pTracer = CTracerNull.getInstance();
    }
    return true;
  }

  void endApplication() {
    // Exit with status 0 follows once doEnd returns, even if the poll gave up.
    new CAppEnder().doEnd();
    System.exit(0);
  }

  CFrameTreeChanels getFrameTreeChanels() {
    return pFrameTreeChanels;
  }

  CLastChoices getLastChoices() {
    return pLastChoices;
  }

  /**
   * Falls back to 1515 if aArgs[5] is missing or not a number; "abc" gives 1515 and a level-1
   * trace of the bad value, which stays empty if the index was missing.
   */
  private int getListenPort(String[] aArgs) {
    int wPort = Integer.parseInt(DEFAULT_LISTEN_PORT);
    String wLP = EMPTY;

    try {
      wLP = aArgs[5];
      wPort = Integer.parseInt(wLP);
    }
    catch (Throwable e) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_GLP);
      wTB.appendDescr(LIB_ARG, new String[] { wLP });
      wTB.append(e);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    return wPort;
  }

  ITracer getTracer() {
    return pTracer;
  }

  CTraceSrvMain getTraceSrvMain() {
    return pTraceSrvMain;
  }


  CViewerTrace getViewerTrace() {
    return pViewerTrace;
  }

  synchronized boolean hasTraceSrvMain() {
    return pTraceSrvMain != null;
  }

  private void iniBufferSize() {
    // Saved values that are null or empty leave the viewer's current buffer size in place.
    String wBufferSize = pLastChoices.getLastBufferSize();

    if (wBufferSize != null && wBufferSize.length() > 0) {
      setBufferSize(wBufferSize);
    }
  }

  private void iniStorageFilePath() {
    // Only a non-empty saved path is passed to the server, so this must run after setTraceSrvMain.
    String wStorageFilePath = pLastChoices.getLastStorageFilePath();

    if (wStorageFilePath != null && wStorageFilePath.length() > 0) {
      setStorageFilePath(wStorageFilePath);
    }
  }

  private void init(String[] aArgs) throws Exception {
    // Runs first so every later trace call in init goes to the real channel when tracing is on.
    initTrace(aArgs);
    initFontFamily();
    String wLang = aArgs[0];

    // pResources must exist before CFrameMain and before any show* call that reads labels.
    pResources = new CAppTraceServerResources(wLang);
    pLastChoices = new CLastChoices(this);
    pMainFrame = new CFrameMain(this, pResources);
    packMainFrame();
    pFrameTreeChanels = new CFrameTreeChanels(pMainFrame, this, pResources);
    tempo(1000);
    pViewerTrace = new CViewerTrace(this, pMainFrame.getTextPane(), pMainFrame.getCheckBoxTraceOpened(), pMainFrame
        .getComboBoxLevel());
    // The viewer is started before showVersion and showArgs, which write into it.
    pViewerTrace.start();
    showVersion(VERSION, BUILD_DATE);
    showArgs(aArgs);
    setTraceSrvMain(new CTraceSrvMain(pTracer, this, CLIENT_NAME, pViewerTrace, pFrameTreeChanels, CTraceConfig
        .getConfigModel(pTracer)));
    iniStorageFilePath();
    int wPort = getListenPort(aArgs);
    // The open result is only reported later by showServerOk; a failure does not stop init.
    pServerOk = pTraceSrvMain.open(wPort);
    // The splash waiter is marked ready only after the port has been opened, before the saved look
    // and feel and buffer size are applied.
    setSpashWaiterReady();
    initLookAndFeel();
    iniBufferSize();
    showServerOk(pServerOk);
  }

  private void initFontFamily() {
    // This changes the shared default style of the default StyleContext to Monospaced 12, so it
    // affects text that uses that style.
    Style wBaseStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

    StyleConstants.setFontFamily(wBaseStyle, "Monospaced");
    StyleConstants.setFontSize(wBaseStyle, 12);
    traceInitFontFamily(wBaseStyle);
  }

  private void initLookAndFeel() {
    String wLookAndFeelName = pLastChoices.getLastLookAndFeel();

    if (wLookAndFeelName != null && wLookAndFeelName.length() > 0) {
      try {
        setLookAndFeel(wLookAndFeelName);
      }
      catch (Throwable e) {
        // Traced rather than rethrown, so a bad saved look and feel does not stop startup.
        pTracer.trace(this, e);
      }
    }
  }

  private void initTrace(String[] aArgs) {
    // Only "trace=on" or "traceon", in any case, enable tracing; the default "trace=off" or any
    // other value leaves it off.
    pTraceOn = aArgs[1].equalsIgnoreCase("trace=on") || aArgs[1].equalsIgnoreCase("traceon");
    if (pTraceOn) {
      pTraceHost = aArgs[2];
      try {
        pTracePort = Integer.parseInt(aArgs[3]);
      }
      catch (Exception e) {
        // Non-numeric port or level fall back to 1515 and 9, the same values main would have
        // filled in.
        pTracePort = 1515;
      }
      try {
        pTraceLevel = Integer.parseInt(aArgs[4]);
      }
      catch (Exception e) {
        pTraceLevel = 9;
      }
      pTraceCli = new CTraceCli(CLIENT_NAME, true, pTraceHost, pTracePort);
      // pTracer becomes a channel named CANAL_NAME filtered at the parsed level.
      pTracer = pTraceCli.newChanel(CANAL_NAME, pTraceLevel);
    }
  }

  public boolean isSpashWaiterReady() {
    return pSpashWaiterReady;
  }

  /**
   * On open the file name is shown in the label, and on close the label is cleared; either way a
   * line with the flag and file name is written in colour 2.
   */
  public void listenOpenMergerFile(CTraceMergerFile aTraceMergerFile, boolean aOpen) {
    String wFileName = aTraceMergerFile.getFileName();

    if (aOpen) {
      pMainFrame.setLabelFileName(wFileName);
    }
    else {
      pMainFrame.setLabelFileName("");
    }
    String wFormat = pResources.getLabel("lib.merger.file" );

    pViewerTrace.addLineColor(CStringFacilities.sprintf(wFormat, String.valueOf(aOpen), wFileName), 2);
  }

  private void packMainFrame() {

    if (packFrame) {
      pMainFrame.pack();
    }
    else {
      pMainFrame.validate();
    }
    // Size is read only after the frame is displayable, or after waitDisplayable gives up.
    waitDisplayable();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = pMainFrame.getSize();

    // The clamped size is only used to compute the location; the frame itself is not resized.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    int wWidthRef = screenSize.width;

    // On a screen more than twice as wide as high, the frame is centred on its left half. For
    // 3840x1080 and a 1000x700 frame, x = (1920-1000)/2 = 460 and y = (1080-700)/2 = 190.
    if (wWidthRef > 2 * screenSize.height) {
      wWidthRef = wWidthRef / 2;
    }
    pMainFrame.setLocation(((wWidthRef - frameSize.width) / 2), ((screenSize.height - frameSize.height) / 2));
  }


  void razTraceSrvMain() {
    setTraceSrvMain(null);
  }

  void setBufferSize(String aBufferSize) {
    // The size string is passed to the viewer unparsed.
    pViewerTrace.setSizeMax(aBufferSize);
    showBufferSize(aBufferSize);
  }

  void setStorageFilePath(String aStorageFilepath) {
    getTraceSrvMain().setServerStorageFilePath(aStorageFilepath);
    showStorageFilepath(aStorageFilepath);
  }

  void setLookAndFeel(String aClassName) throws Exception {
    traceSetLookAndFeel(aClassName);
    // If UIManager rejects the class, the exception propagates before the frame is updated or the
    // change is reported.
    UIManager.setLookAndFeel(aClassName);
    // Existing components keep their old look until the tree is updated, and repacking fits the
    // new sizes.
    SwingUtilities.updateComponentTreeUI(pMainFrame);
    pMainFrame.pack();
    showLookAndFeel(aClassName);
  }

  synchronized void setSpashWaiterReady() {
    pSpashWaiterReady = true;
  }

  synchronized void setTraceSrvMain(CTraceSrvMain aTraceSrvMain) {
    pTraceSrvMain = aTraceSrvMain;
  }

  private void showArgs(String[] aArgs) {
    String wFormat = pResources.getLabel("lib.main.args" );

    // The argument array supplies the format arguments; shown in colour 1.
    showInfo(CStringFacilities.sprintf(wFormat, aArgs), 1);
  }

  void showLastChoices(String aDump) {
    String wFormat = pResources.getLabel("lib.main.lastchoices" );

    showInfo(CStringFacilities.sprintf(wFormat, aDump), 2);
  }

  void showBufferSize(String aSize) {
    String wFormat = pResources.getLabel("lib.main.bufferSize" );

    showInfo(CStringFacilities.sprintf(wFormat, aSize));
  }

  void showStorageFilepath(String aStorageFilepath) {
    String wFormat = pResources.getLabel("lib.main.storagefilepath" );

    showInfo(CStringFacilities.sprintf(wFormat, aStorageFilepath));
  }

  private void showInfo(String aInfo) {
    // Colour 2 is the default; showArgs uses 1 and a cancelled save uses 0.
    showInfo(aInfo, 2);
  }

  private void showInfo(String aInfo, int aColor) {
    StringBuilder wSB = new StringBuilder();
    // StringTokenizer drops empty tokens, so "a\n\nb" becomes "---  a\n---  b" and blank lines
    // vanish.
    StringTokenizer wST = new StringTokenizer(aInfo, END_LINE);

    while (wST.hasMoreTokens()) {
      if (wSB.length() > 0) {
        wSB.append('\n');
      }
      wSB.append(PREFIX).append(wST.nextToken());
    }
    pViewerTrace.addLineColor(wSB.toString(), aColor);
  }

  void showLookAndFeel(String aClassName) {
    String wFormat = pResources.getLabel("lib.main.lookAndFeel" );

    showInfo(CStringFacilities.sprintf(wFormat, aClassName));
  }

  private void showServerOk(boolean aOK) {
    String wFormat = pResources.getLabel("lib.main.started" );
    String wS = String.valueOf(aOK);

    showInfo(CStringFacilities.sprintf(wFormat, wS));
  }

  void showTraceSaved(File aFile) {

    // A null file is read as a cancelled save and reported in colour 0.
    if (aFile != null) {
      String wFormat = pResources.getLabel("lib.main.trace.saved" );
      String wMess = CStringFacilities.sprintf(wFormat, aFile.getAbsolutePath());

      showInfo(wMess);
    }
    else {
      String wMess = pResources.getLabel("lib.main.trace.save.canceled" );

      showInfo(wMess, 0);
    }
  }

  private void showVersion(String aVers, String aBuildDate) {
    String wFormat = pResources.getLabel("lib.main.vers" );

    showInfo(CStringFacilities.sprintf(wFormat, aVers, aBuildDate));
  }

  public void stopService() {
    // The buffer is built only when level 9 passes the filter.
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();

      wTB.appendMethodName("stopService");
      wTB.append("tnothing to do");
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  void tempo(long aNbMillisecs) {
    traceTempo(aNbMillisecs);
    try {
      // An interruption is swallowed, so the pause may be shorter than asked.
      Thread.sleep(aNbMillisecs);
    }
    catch (Exception e) {
    }
  }

  void traceInfo(String aMethod, String aInfo) {
    // Each trace borrows a buffer from the tracer and pushes it back after use; every info line
    // here is logged at level 9.
    CTraceBuffer wTB = pTracer.popTraceBuffer();

    wTB.appendMethodName(aMethod);
    wTB.append(' ');
    wTB.append(aInfo);
    pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  private void traceInitFontFamily(Style aStyle) {
    CTraceBuffer wTB = pTracer.popTraceBuffer();

    wTB.appendMethodName(LIB_METHOD_INIT);
    wTB.appendDescr(LIB_STYLE, new String[] { aStyle.toString() });
    pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  private void traceSetLookAndFeel(String aClassName) {
    CTraceBuffer wTB = pTracer.popTraceBuffer();

    wTB.appendMethodName(LIB_METHOD_SLF);
    wTB.appendDescr(LIB_LF, new String[] { aClassName });
    pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  private void traceTempo(long aNbMillisecs) {
    CTraceBuffer wTB = pTracer.popTraceBuffer();

    wTB.appendMethodName(LIB_METHOD_TEMPO);
    wTB.appendDescr(LIB_MILLISECS, aNbMillisecs);
    pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  /**
   * Waits at most 50 tries of 10 ms plus tracing, then logs at level 1 and lets packing go on.
   */
  private void waitDisplayable() {
    traceInfo(LIB_METHOD_WD, "Wait \"MainFrame\" displayable.");
    int wNbTry = 0;

    while (!pMainFrame.isDisplayable()) {
      wNbTry++;
      if (wNbTry >= 50) {
        pTracer.trace(this, 1, "Can't wait displayable");
        break;
      }
      tempo(10);
    }
  }
}
