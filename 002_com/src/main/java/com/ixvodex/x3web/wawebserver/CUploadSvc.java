/*
 * Servlet that takes a multipart upload and replies with an XML description of the parameters and
 * stored files it received, optionally wrapped in a small HTML page. A request runs an SSO check,
 * must belong to an existing HTTP session, is parsed into a MultipartRequest under pTempPath, and
 * must map through the "x3.hsid" request attribute and xCONNECTNUM to a known CRequestServer. Any
 * Throwable in that path is turned into an error reply, always HTML-wrapped. init sets the shared
 * pMaxPostSize, pTempPath and pTracer fields from install parameters before any request uses them.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFacilitiesException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.multipart.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * UploadSvc : support file uploads from client and the possibility to receives (or not) ACTION
 * parameters.
 */
public class CUploadSvc extends CServletBase {
  /**
   * Page used when xFORMAT is HTML: the first %s receives "1" for success or "0" for error into
   * the script variable pResult, the second receives the serialized XML reply inside the element
   * with id "reply"; buildReply fills both through sprintf.
   */
  static final String HTML_REPLY =
      "<html><head>"
          + "<script>var pResult=\"%s\";</script>"
          + "</head><body>"
          + "<xml id=\"reply\">%s</xml>"
          + "</body></html>";

  /* Content */
  public static final String LIB_FORMAT = "format";
  public static final String LIB_ACTION = "action";
  /**
   * Tags for the reply subtree: multipartrequest holds params (one param per field, id = field
   * name) then files (one file per file field with originalfilename, filesystemname, contenttype
   * and absolutePath children).
   */
  static final String TAG_PARAM = "param";
  static final String TAG_PARAMS = "params";
  static final String TAG_FILES = "files";
  static final String TAG_FILE = "file";
  static final String TAG_FILEABSOLUTEPATH = "absolutePath";
  static final String TAG_FILECONTENT = "contenttype";
  static final String TAG_FILENAMEFS = "filesystemname";
  static final String TAG_FILENAMEORIGIN = "originalfilename";
  static final String TAG_MULTIPART = "multipartrequest";
  static final String ATTR_ID = "id";
  static final String ATTR_NAME = "name";
  static final String ATTR_PATH = "path";

  /**
   * 33554432 octets - 32 méga octets - 32 Mo.
   */
  static final int MAX_POST_SIZE = 33554432;

  /**
   * Body format parameter.
   */
  public static final String PARAM_xFORMAT = "xFORMAT";

  /**
   * Body format, XML value, use with xFORMAT parameter.
   */
  public static final String PARAM_xFORMAT_XML = "XML";

  /**
   * Body format, HTML value, use with xFORMAT parameter.
   */
  public static final String PARAM_xFORMAT_HTML = "HTML";

  /**
   * Action parameter.
   */
  public static final String PARAM_xACTION = "xACTION";

  /**
   * Type parameter.
   */
  public static final String PARAM_xTYPE = "xTYPE";


  /**
   * Param temp path.
   */
  public static final String TEMPPATH = "http.cuploadsvc.temppath";

  /**
   * Param max post size.
   */
  public static final String MAXPOSTSIZE = "http.cuploadsvc.maxpostsize";

  /**
   * Creates the directory and its parents only when it does not exist yet; never throws, because a
   * null path raises an exception that is caught and logged along with any other Throwable.
   */
  static void createTempPath(final CServletBase aServlet, final String aPath) {
    try {
      if (aPath != null) {
        File wDir = new File(aPath);

        // mkdirs is reached only for a missing directory, and the log line is written only when it
        // reports success.
        if ((wDir.exists() == false) && (wDir.mkdirs())) {
          aServlet.log("createTempPath(): TempPath=[" + aPath + "] created.");
        }
      } else {
        throw new Exception("TempPath=[null] is not a directory.");
      }
    } catch (Throwable e) {
      aServlet.log("createTempPath(): CANT CREATE TEMPDIR", e);
    }
  }

  /**
   * Returns false only for a path that exists but is not a directory; a path that does not exist
   * returns true, so init keeps it and createTempPath creates it afterwards.
   */
  static boolean validTempPath(final CServletBase aServlet, final String aPath) {
    File wDir = new File(aPath);

    if (wDir.exists() && (wDir.isDirectory() == false)) {
      aServlet.log(" validTempDir() => TempPath=[" + aPath + "] is not a directory.");
      return false;
    } else {
      aServlet.log(" validTempDir() => TempPath=[" + aPath + "] exists and is a directory.");
      return true;
    }
  }

  /**
   * Version ID for serialization.
   */
  private static final long serialVersionUID = 4161208626796381546L;

  /**
   * SVC_BUILD_DATE.
   */
  public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";

  /**
   * SVC_BUILD_NUM.
   */
  public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

  /**
   * SVC_VERSION.
   */
  public static final String SVC_VERSION = "X3WebJuliet";

  /**
   * Service title for connexion display.
   */
  private static final String SVC_TITLE = "UploadSvc";

  /** The maximum size the request is allowed to be. */
  private int pMaxPostSize = CUploadSvc.MAX_POST_SIZE;

  /**
   * Temporary path for parsing uploaded file.
   */
  private String pTempPath = null;

  /** mTracer : local tracer. */
  private ITracer pTracer = CTracerNull.getInstance();

  /** CUploadSvc constructor. */
  public CUploadSvc() {
    // The title is what getTitle returns for the begin and end lines logged by init and destroy.
    super(CUploadSvc.SVC_TITLE);
  }


  /** Construction du noeud file de la rp. */
  private void addMultipartRequestFileInDoc(final Element aParentElmt,
      final MultipartRequest aMultipartRequest, final String aFileName) {
    // The id attribute is the form field name from getFileNames, which differs from the
    // client-side name stored under originalfilename.
    Element wFileElmt = (Element) CRequestReplyBuilder.addChildNode(aParentElmt, CUploadSvc.TAG_FILE);
    wFileElmt.setAttribute(CUploadSvc.ATTR_ID, aFileName);

    CRequestReplyBuilder.addChildNodeWithText(wFileElmt, CUploadSvc.TAG_FILENAMEORIGIN,
        aMultipartRequest.getOriginalFileName(aFileName));

    CRequestReplyBuilder.addChildNodeWithText(wFileElmt, CUploadSvc.TAG_FILENAMEFS,
        aMultipartRequest.getFilesystemName(aFileName));

    CRequestReplyBuilder.addChildNodeWithText(wFileElmt, CUploadSvc.TAG_FILECONTENT,
        aMultipartRequest.getContentType(aFileName));

    String wAbsPath = aMultipartRequest.getFile(aFileName).getAbsolutePath();
    // Backslashes become forward slashes so the path reads the same on every platform, e.g.
    // C:\tmp\a.txt gives C:/tmp/a.txt.
    wAbsPath = wAbsPath.replace('\\', '/');

    CRequestReplyBuilder.addChildNodeWithText(wFileElmt, CUploadSvc.TAG_FILEABSOLUTEPATH,
        wAbsPath);
  }

  /** Construction du noeud files de la rp. */
  private void addMultipartRequestFilesInDoc(final Element aParentElmt,
      final MultipartRequest aMultipartRequest) {
    Element wFilesElmt = (Element) CRequestReplyBuilder.addChildNode(aParentElmt,
        CUploadSvc.TAG_FILES);

    // A null request reaches here from the error path when the failure happened before the
    // MultipartRequest was assigned; the files element is still added, holding only an explanatory
    // text.
    if (aMultipartRequest == null) {
      CDomFacilities.setNodeTextValue(wFilesElmt,
          "Can't dump filnames, multipartRequest is null");

    } else {
      // One file element is appended per enumerated file field, in enumeration order.
      final Enumeration<String> wFilNames = aMultipartRequest.getFileNames();
      while (wFilNames.hasMoreElements()) {
        final String wFileName = wFilNames.nextElement();
        addMultipartRequestFileInDoc(wFilesElmt, aMultipartRequest, wFileName);
      }
    }
  }

  /**
   * doRequest : parses the multipart upload and replies to the client with its parameters and
   * files.
   *
   * @param aRequest HttpServletRequest client request
   * @param aResponse HttpServletResponse servlet engine content reply
   * @throws IOException, ServletException
   */
  @Override
  protected void doRequest(final HttpServletRequest aRequest, final HttpServletResponse aResponse)
      throws IOException, ServletException {
    // When the SSO check returns false this method returns without writing any reply or logging
    // activity.
    boolean wContinueExecution = CRequestNtlmSvc.doRequestSSo(aRequest, aResponse, false);

    if (wContinueExecution == false) {
      return;
    }

    // The number is taken before the try block so the success log, the activity error log and the
    // catch block share it.
    long wRequestNumber = CRequestCounter.getRequestCounter().getNewRequestNumber();

    boolean wMethodPost = false;
    String wSessionId = null;
    HttpSession wSession = null;
    String wConnectionNumber = "0";
    CRequestServer wRequestServer = null;

    MultipartRequest wMultipartRequest = null;
    String wRequestAction = null;
    String wFormatReply = null;
    String wRequestConnectionNumber = null;
    // X3 session id placed on the request as an attribute; it selects the connections later and is
    // also written into the error context.
    String wX3Id = (String) aRequest.getAttribute("x3.hsid");

    try {
      // getSession(true) creates a session when the client has none, in which case isNew is true
      // and the request is rejected below with 401.
      wSession = aRequest.getSession(true);
      boolean wSessionNew = wSession.isNew();

      wMethodPost = isMethod(aRequest, "POST");
      CTraceTimer wTraceTimer = new CTraceTimer();
      wTraceTimer.start();

      // No-cache headers; the content type stays text/html even when the body is plain XML.
      aResponse.setHeader("Expires", String.valueOf(-1));
      aResponse.setHeader("Pragma", "no-cache");
      aResponse.setContentType("text/html");

      if (pTracer.isTraceParametersOn()) {
        traceDoReq1Session(aRequest, wSessionId, wSessionNew, wSession);
      }

      // An upload must arrive on a session that already existed; the message and context dump go
      // into a 401 CX3WebException handled by the catch block.
      if (wSessionNew == true) {
        StringBuilder wSB = new StringBuilder(512);
        wSB.append(pResources.getMessage(CWebAppResources.MESS_SESSION_MUST_EXIST_B));
        dumpContextInfosInSB(wSB, wSession, aRequest);
        throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED, wSB.toString());
      }

      // Built with the temp directory, the size limit and UTF-8 for parameter values; the
      // parameters below are read from this object rather than from aRequest because they travel
      // in the multipart body.
      wMultipartRequest = new MultipartRequest(pTracer, aRequest, pTempPath, pMaxPostSize, "UTF-8", // encodage des params
          new CFileRenamePolicy());

      // Connection number chosen by the client; it selects the request server below and is echoed
      // into the success and error replies.
      wRequestConnectionNumber = wMultipartRequest.getParameter("xCONNECTNUM");

      wRequestAction = wMultipartRequest.getParameter(CUploadSvc.PARAM_xACTION);
      wFormatReply = wMultipartRequest.getParameter(CUploadSvc.PARAM_xFORMAT);

      // Trace buffers are popped, filled, traced and pushed back, so every pop here is matched by
      // a push.
      if (pTracer.isTraceParametersOn()) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("doReq_3_BeforeExec");
        wTB.appendDescr("S", new String[] {wSessionId, wRequestConnectionNumber});
        wTB.appendDescr("Num", new String[] {"."});
        wTB.appendDescr("action", new String[] {wRequestAction});
        wTB.appendDescr("format", new String[] {wFormatReply});

        pTracer.trace(this, 5, wTB);
        pTracer.pushTraceBuffer(wTB);
      }

      // Logged before the connection lookup, so requests rejected there are still recorded as new
      // requests.
      logActivityNewReq(wRequestNumber, wSessionId, wConnectionNumber, wMethodPost,
          "103", aRequest.getContentLength());

      CRequestConnections wConnections =
          getAdministrator().getConnexionFromX3SessionId(wX3Id);

      // Both lookup failures, no connections for the X3 id or no request server for the number,
      // end as 401 errors through the catch block.
      if (wConnections == null) {
        throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED, "No session available.");
      } else {
        wRequestServer = wConnections.getRequestServer(wRequestConnectionNumber);
        if (wRequestServer == null) {
          throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED,
              "Can't retreive CRequestServer idx [" + wRequestConnectionNumber + ']');
        }
      }

      // Construction de la rp puis ajout du multipart request.
      Document wReply =
          CRequestReplyBuilder.createReplyEmpty(wRequestConnectionNumber, wRequestAction, "");
      // Adds the multipartrequest subtree with params before files under the reply root.
      addMultipartRequestInsideRp(wReply.getDocumentElement(), wMultipartRequest);

      // reply.
      String wBuffer =
          buildReply(true, wFormatReply, CDomFacilities.toXmlSecure(wReply));

      // Envoi du contenu de la réponse http au client

      aResponse.setContentLength(wBuffer.length());
      // The body is the XML wrapped in HTML_REPLY with pResult "1" when xFORMAT is HTML, otherwise
      // the XML alone; the length set above is the string length of that body.
      aResponse.getWriter().print(wBuffer);
      aResponse.getWriter().flush();

      // Stopped after writing and flushing, so the logged duration includes sending the reply.
      wTraceTimer.stop();
      logActivityAfterExec(wRequestNumber, wX3Id, wConnectionNumber,
          wBuffer.length(), aResponse.getContentType(), wTraceTimer.getDuration());

      if (pTracer.isTraceParametersOn()) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("doReq_4_AfterExec");
        wTB.appendDescr("S", new String[] {wSessionId, wRequestConnectionNumber});
        wTB.appendDescr("Num", new String[] {"."});
        wTB.appendDescr("Duration", new String[] {wTraceTimer.getFormatedDuration()});

        // Debug level adds line breaks around the label so the formatted reply starts on its own
        // line.
        if (pTracer.isTraceDebugOn()) {
          wTB.append('\n');
        }

        wTB.append(" HTML_REPLY:");

        if (pTracer.isTraceDebugOn()) {
          wTB.append('\n');
        }

        wTB.append(dumpReply(wBuffer));

        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }

    } catch (Throwable e) {
      // Every failure, including the CX3WebException 401 cases thrown above, ends here and is
      // answered with an error document instead of propagating to the container.
      pTracer.trace(this, "doRequest", e);

      // Format is forced to HTML, so an error reply is always the HTML page with pResult "0"
      // regardless of the client's xFORMAT.
      wFormatReply = CUploadSvc.PARAM_xFORMAT_HTML;

      Document wReply = CRequestReplyBuilder.createReplyError(wRequestConnectionNumber,
          wRequestAction, "", e);

      // For CFacilitiesException the cause code from getCauseWhy is added as an errnum attribute
      // on the root element.
      if (e instanceof CFacilitiesException) {
        wReply.getDocumentElement()
            .setAttribute("errnum",
                Integer.toString(((CFacilitiesException) e).getCauseWhy()));
      }

      String wBuffer =
          buildReply(false, wFormatReply, CDomFacilities.toXmlSecure(wReply));

      // Envoi du contenu de la réponse au client
      aResponse.setContentLength(wBuffer.length());
      aResponse.getWriter().print(wBuffer);
      aResponse.getWriter().flush();

      // The multipart dump also works when parsing never completed, because the add methods write
      // a text message for a null request.
      if (pTracer.isTraceDebugOn()) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("doRequest");
        wTB.append("\nMULTIPART_REQUEST:\n").append(dumpMultipartRequest(wMultipartRequest));
        wTB.append("\nHTML_REPLY:\n").append(dumpReply(wBuffer));
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }

      StringBuilder wLogLine = new StringBuilder(512);
      wLogLine.append("UNCATCHED EXCEPTION\u00ef\u00bf\u00bd");
      dumpContextInfosInSB(wLogLine, wSession, aRequest, wX3Id);
      wLogLine.append("\nMULTIPART_REQUEST:\n");
      wLogLine.append(dumpMultipartRequest(wMultipartRequest));

      // Logs context, including the X3 id, and the multipart dump to the formatted error log with
      // the exception message.
      CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(), e.getMessage());

      logActivityError(wRequestNumber, wSessionId, wConnectionNumber, e);
    }
  }

  /**
   * Builds a separate document with a main reply node, adds the same multipartrequest subtree as
   * the real reply and returns it pretty-printed for logs; accepts a null request.
   */
  private String dumpMultipartRequest(final MultipartRequest aMultipartRequest) {
    Document wEmptyDoc = CXmlTools.getEmptyDocument();
    Element wElmt = (Element) CRequestReplyBuilder.addMainReplyNode(wEmptyDoc);
    addMultipartRequestInsideRp(wElmt, aMultipartRequest);
    return new CXmlFormater().format(CDomFacilities.toXmlSecure(wEmptyDoc));

  }

  /** Construction du noeud multipartrequest de la rp. */

  private void addMultipartRequestInsideRp(final Element aRpElmt,
      final MultipartRequest aMultipartRequest) {

    // Children are added in a fixed order: params, then files.
    Element wMultipartRequestElmt = (Element) CRequestReplyBuilder
        .addChildNode(aRpElmt, CUploadSvc.TAG_MULTIPART);
    addMultipartRequestParamsInDoc(wMultipartRequestElmt, aMultipartRequest);
    addMultipartRequestFilesInDoc(wMultipartRequestElmt, aMultipartRequest);
  }

  /** Construction du noeud paramètre de la rp. */
  private void addMultipartRequestParamInDoc(final Element aParentElmt,
      final MultipartRequest aMultipartRequest, final String aParamName) {
    // Multi-valued fields end in a single text value, joined by dumpParamValues.
    Element wParamElmt = (Element) CRequestReplyBuilder.addChildNode(aParentElmt, CUploadSvc.TAG_PARAM);
    wParamElmt.setAttribute(CUploadSvc.ATTR_ID, aParamName);
    CRequestReplyBuilder.setNodeTextValue(wParamElmt,
        dumpParamValues(aMultipartRequest.getParameterValues(aParamName)));
  }

  /** Construction du noeud params de la rp. */
  private void addMultipartRequestParamsInDoc(final Element aParentElmt,
      final MultipartRequest aMultipartRequest) {

    // Same null handling as the files element: the params element is kept with an explanatory
    // text.
    Element wElmt = (Element) CRequestReplyBuilder.addChildNode(aParentElmt, CUploadSvc.TAG_PARAMS);

    if (aMultipartRequest == null) {
      CDomFacilities.setNodeTextValue(wElmt,
          "Can't dump ParameterNames, mMultipartRequest is null");
    } else {
      final Enumeration<String> wParamNames = aMultipartRequest.getParameterNames();

      while (wParamNames.hasMoreElements()) {
        final String wParamName = wParamNames.nextElement();

        addMultipartRequestParamInDoc(wElmt, aMultipartRequest, wParamName);
      }
    }
  }

  /**
   * Construction de la réponse : html si le format demandé est HTML, sinon le xml seul.
   *
   * @param aResult boolean, true => 1 , false => 0.
   * @param aFormat String format demandé
   * @param aXml String message xml
   * @return String retour.
   */
  private String buildReply(final boolean aResult, final String aFormat, final String aXml) {
    // Case-insensitive match: "html" or "HTML" gives the page wrapper, while null, "XML" or any
    // other value gives the bare XML.
    if ((aFormat != null) && (aFormat.equalsIgnoreCase(CUploadSvc.PARAM_xFORMAT_HTML))) {
      return CStringFacilities.sprintf(CUploadSvc.HTML_REPLY, aResult ? "1" : "0", aXml);
    } else {
      return aXml;
    }
  }

  /**
   * Valeurs jointes par '|', les '\' remplacés par '/'.
   */
  private String dumpParamValues(final String[] aValues) {
    // Example: values a\b and c give "a/b|c"; an empty array gives an empty string.
    StringBuilder wSB = new StringBuilder(512);
    int wMax = aValues.length;
    for (int wI = 0; wI < wMax; wI++) {
      if (wI > 0) {
        wSB.append('|');
      }
      String wValue = aValues[wI];
      wSB.append(wValue.replace('\\', '/'));
    }
    return wSB.toString();
  }

  /** Formate la réponse pour les traces. */
  private String dumpReply(final String aHtmlReply) {
    // Used only for traces; applied to whatever was sent, including the HTML-wrapped body.
    return new CXmlFormater().format(aHtmlReply);
  }

  /**
   * Destroy servlet.
   *
   * @see javax.servlet.Servlet#destroy()
   */
  @Override
  public void destroy() {
    super.destroy();
    // The end line is logged after the base class has been destroyed.
    log(CServletFacilities.buildLigneEnd(getTitle()));
  }

  /**
   * Initialize servlet.
   *
   * @param aConfig ServletConfig servlet configuration
   * @throws ServletException when servlet could not be initialized.
   * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
   */
  @Override
  public void init(final ServletConfig aConfig) throws ServletException {
    // super.init runs first so the servlet config is set before log is called.
    super.init(aConfig);
    log(CServletFacilities.buildLigneBegin(getTitle()));

    try {
      // Replaces the null tracer installed at construction, so traces are active only after init.
      pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();

      final CInstallParams wInstallParams = CWebAppSvc.getInstallParams();

      // Without the key the limit keeps MAX_POST_SIZE, 33554432 bytes (32 × 1024 × 1024).
      if (wInstallParams.containsKey(CUploadSvc.MAXPOSTSIZE)) {
        pMaxPostSize = wInstallParams.getIntProperty(CUploadSvc.MAXPOSTSIZE);
      } else {
        log(" MaxPostSize not defined in AWIS parameters ('"
            + CUploadSvc.MAXPOSTSIZE + "' unknown).");
      }

      log(CStringFacilities.toStringDescr("MaxPostSize", pMaxPostSize));

      String wTempPath;
      // Reset so a missing key or an invalid path both lead to the java.io.tmpdir fallback below.
      pTempPath = null;
      if (wInstallParams.containsKey(CUploadSvc.TEMPPATH)) {
        wTempPath = wInstallParams.getProperty(CUploadSvc.TEMPPATH);
        if (validTempPath(this, wTempPath)) {
          pTempPath = wTempPath;
        }
      }

      if (pTempPath == null) {
        log(" TempPath not defined in the parameters : the parameter '%s' is unknown.",
            new Object[] {CUploadSvc.TEMPPATH});

        pTempPath = System.getProperty("java.io.tmpdir");
        log(" java.io.tmpdir=[%s]", new Object[] {pTempPath});
        log(" user.dir      =[%s]", new Object[] {System.getProperty("user.dir")});
      }

      log("TempPath=[]%s", new Object[] {pTempPath});

      // Makes the chosen directory when it is missing, whether configured or taken from
      // java.io.tmpdir.
      createTempPath(this, pTempPath);
    } catch (Exception e) {
      // Init errors are logged and not rethrown, so the servlet still serves requests with
      // whatever field values were set before the failure.
      logErrOnInit(e);
    }
    // Closes the block of init log lines begun with the begin line, on both the normal and the
    // error path.
    log(CServletFacilities.buildLigneEnd(getTitle()));
  }

} // Fin CUpLoadSvc.
