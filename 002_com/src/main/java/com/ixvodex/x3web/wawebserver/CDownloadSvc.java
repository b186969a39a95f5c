package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.COsFacilities;
import com.ixvodex.util.CQueryString;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3web.servlet.CServletFacilities;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

/**
 * <P>class CDownloadSvc
 * <P>Servlet de téléchargement d'un fichier du répertoire temporaire.
 * <P>Paramètres du service de téléchargement :
 * <P>xACTION = action demandée
 * <P>xLOCALFILEID = nom du fichier proposé au client
 * <P>xTECHFILEID = nom du fichier dans le répertoire temporaire
 * <P>xFORCEDMIME = type mime imposé (optionnel)
 */
public class CDownloadSvc extends CServletBase
{

  /** Identification du service : */
  static final String   LIB_FILEID      = "FileId";
  static final String   LIB_LOCALFILEID = "LocalFileId";

  static final String   LIB_FORCEDMIME  = "ForcedMime";
  
  static final String   MIME_BIN_STREAM = "application/octet-stream";

  /** Paramètres de la requete GET */
  static final String   PARAM_xFORCEDMIME  = "xFORCEDMIME";
  static final String   PARAM_xLOCALFILEID = "xLOCALFILEID";
  static final String   PARAM_xTECHFILEID  = "xTECHFILEID";
  static final String   PARAM_xACTION      = "xACTION";

  /**
   * SerialVersionUID for serialization.
   */
  private static final long serialVersionUID    = -6758100447776407477L;

  /** version et date du build */
  public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
  public static final String SVC_BUILD_NUM  = "Juliet-2008,01,01-12:00:00";
  public static final String SVC_VERSION    = "X3WebJuliet";

  /** Titre du service. */
  private static final String  SVC_TITLE  = "DownloadSvc";

  /** Générateur de traces. */
  private ITracer        pTracer = CTracerNull.getInstance();

  /**
   * Constructeur.
   */
  public CDownloadSvc()
  {
    super(SVC_TITLE);
  }

  /**
   * Final d'un servlet pour les traces. Redéfinit CServletBase.destroy().
   * @see javax.servlet.Servlet#destroy()
   */
  @Override
  public void destroy()
  {
    // The base class is shut down before the end line is logged.
    super.destroy();
    log(CServletFacilities.buildLigneEnd(getTitle()));
  }

  /**
   * Répond à une soumission.
   * Prend en compte la reprise via ntlm.
   * @see com.ixvodex.x3web.wawebserver.CServletBase#doRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
  {
   /*
    * Reprise automatique via Ntlm ; si le traitement standard n'est pas demandé, on s'arrête là.
    */
    boolean wCallStandard = CRequestNtlmSvc.doRequestSSo(req, resp, false);

    // The SSO step may already have answered the request. Returning here avoids writing a second
    // response.
    if (!wCallStandard) { return; }

    // Suivi du nbr de requetes
    long wRequestNumber = CRequestCounter.getRequestCounter().getNewRequestNumber();

    boolean wMethodPost      = false;
    String  wRequestAction = null;
    
    String wSessionId = null;
    String wConnectionNumber = "0";
  
    HttpSession wSession      = null; // La session http en cours
    
    CRequestServer wRequestServer   = null; // Le RequestServer en cours
    String         wRequestConnectionNumber = null; // Le numero de connexion de la requete
 
    String      wFileId = null;
	String wMimeType        = MIME_BIN_STREAM;
    String      wLocalFileId = null;
    
    boolean     wForcedMime = false;

    try
    {
      // With true, the container creates a session if none exists, so wSessionId is set before any
      // later step can fail.
      wSession   = req.getSession(true);
      wSessionId = wSession.getId();

      wMethodPost = isMethod(req, "POST");
      
      CTraceTimer wTraceTimer = new CTraceTimer();
      wTraceTimer.start();

      // Pas de mise en cache
      resp.setHeader("Expires", String.valueOf(-1));
      // Flux XML par défaut (réponse d'erreur)
      resp.setContentType("text/xml");

      // Only GET is accepted. Any other method throws here, which sends the XML error reply
      // instead of a file.
      String          wRequestInString = getRequestInString(wSession, req);

      CQueryString wQueryString = new CQueryString(wRequestInString);

      wRequestConnectionNumber = wQueryString.getProperty("xCONNECTNUM");
      
      if (pTracer.isTraceParametersOn()) {
        traceDoReq2Content(wSessionId, wRequestConnectionNumber, req, 'Q', wRequestInString);
      }
      
      // Any xFORCEDMIME parameter replaces the application/octet-stream default.
      wForcedMime =  wQueryString.containsKey(PARAM_xFORCEDMIME);
      if (wForcedMime) {
        wMimeType = wQueryString.getProperty(PARAM_xFORCEDMIME);
      }

      
      // Action demandée dans la requete
      wRequestAction = wQueryString.getProperty(PARAM_xACTION);
      
      wFileId   = wQueryString.getProperty(PARAM_xTECHFILEID);
      wLocalFileId = wQueryString.getProperty(PARAM_xLOCALFILEID);
      
      // Suivi excecution
      if (pTracer.isTraceParametersOn()) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("doReq_3_BeforeExec");
        wTB.appendDescr("S", new String[]{ wSessionId, wRequestConnectionNumber });
        wTB.appendDescr("Num", new String[] { "." });
        wTB.appendDescr("Method", new String[] { req.getMethod() });
        wTB.appendDescr("RequestAction", new String[] { wRequestAction });
        wTB.appendDescr("FileId", new String[] { wFileId });
        wTB.appendDescr("LocalFileId", new String[] { wLocalFileId });
        wTB.appendDescr("ForcedMime", wForcedMime);
        pTracer.trace(this, 5, wTB);
        pTracer.pushTraceBuffer(wTB);
      } // Fin doReq_3_BeforeExec


      // wConnectionNumber is always "0" here and in the later activity logs; the traces use
      // wRequestConnectionNumber instead.
      logActivityNewReq(wRequestNumber,  wSessionId,  wConnectionNumber, wMethodPost, "104", req.getContentLength());

      //-------------------------------------------------------------------------------------------------
      // Récupération des connexions et du Requestserver
      //-------------------------------------------------------------------------------------------------
      
      String wX3Id = (String) req.getAttribute("x3.hsid");
      // The connection list is looked up from the "x3.hsid" request attribute, not from the HTTP
      // session. If nothing is found, the request ends with SC_UNAUTHORIZED.
      CRequestConnections wConnections = getAdministrator().getConnexionFromX3SessionId(wX3Id);

      if(wConnections==null)
      {
        StringBuilder wSB = new StringBuilder(512);
        wSB.append("No list of connections available in the session.");
        dumpContextInfosInSB(wSB, wSession, req);
        wSB.append('\n').append("HTTP_BUFFER:").append('\n');
        wSB.append(wRequestInString);
        throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED, wSB.toString());
      }

      // xCONNECTNUM must name a request server of this session. Otherwise the request is refused
      // with SC_UNAUTHORIZED, before any file is touched.
      wRequestServer = wConnections.getRequestServer(wRequestConnectionNumber);
        
      if(wRequestServer==null)
      {
        StringBuilder wSB = new StringBuilder(512);
        wSB.append("Can't retreive CRequestServer in the list of connections.");
        dumpContextInfosInSB(wSB, wSession, req);
        wSB.append('\n').append("HTTP_BUFFER:").append('\n');
        wSB.append(wRequestInString);
        throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED, wSB.toString());
      }

     // xLOCALFILEID is used unquoted as the name the client is offered. It only affects the header
     // and is never used to find the file.
     String wAttachment = "attachment; filename=" + wLocalFileId;
	resp.setHeader("Content-disposition", wAttachment);

	  resp.setContentType(wMimeType);

        if (pTracer.traceLevelFilter(9))
        {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName("doRequest");
          wTB.appendDescr("Method", new String[] { req.getMethod() });
          wTB.appendDescr("ForcedMime", wForcedMime);
          wTB.appendDescr("ContentType", new String[] { resp.getContentType() });
          wTB.appendDescr("Content-disposition", new String[] { wAttachment });
          pTracer.trace(this, 9, wTB);
          pTracer.pushTraceBuffer(wTB);
        }

	  long wTimeBeforeRecup = System.currentTimeMillis();

	  // Neutralise les remontées de répertoire dans le nom du fichier
	   String wPreviousFileId;
	   // The pass repeats until nothing changes, because one removal can join two fragments into a
	   // new "../". For example, "....//a" becomes "../a" on the first pass and "a" on the second.
	   // A missing xTECHFILEID makes wFileId null, which fails here and ends in the error reply.
	   do {
	     wPreviousFileId = wFileId;
	     wFileId = wFileId.replaceAll("\\.\\.[/\\\\]", "");
	   } while (!wFileId.equals(wPreviousFileId));
       String wTempPath = COsFacilities.getTempPath();
       String wFullFileId = wTempPath + wFileId;
       // Canonical paths also resolve anything the loop leaves, such as absolute names or symbolic
       // links. Any name that still lands outside the temp folder is refused with SC_FORBIDDEN.
       if (!isInsideFolder(wTempPath, wFullFileId)) {
         throw new CX3WebException(HttpServletResponse.SC_FORBIDDEN, "File not available: " + wFileId);
       }
	
	   // The whole file is read into memory. Its length then gives the Content-Length.
	   byte[] wBuffer = CFileFacilities.getFileData(wFullFileId);

     
     if (pTracer.traceLevelFilter(9)) {
       CTraceBuffer wTB = pTracer.popTraceBuffer();
       wTB.appendMethodName("doRequest");
       wTB.appendDescr("DonwLoadSize", wBuffer.length);
       wTB.appendDescr("GetDuration", (System.currentTimeMillis() - wTimeBeforeRecup));
       pTracer.trace(this, 9, wTB);
       pTracer.pushTraceBuffer(wTB);
     }
     
     
	  // The length must be set before the first write, because writing commits the response
	  // headers.
	  resp.setContentLength(wBuffer.length);
	  ServletOutputStream wOutputStream = resp.getOutputStream();
   
   wOutputStream.write(wBuffer);
   wOutputStream.flush();

        wTraceTimer.stop();

        logActivityAfterExec(wRequestNumber, wSessionId, wConnectionNumber, wBuffer.length, resp.getContentType(), wTraceTimer.getDuration());

        // Suivi excecution
        if (pTracer.isTraceParametersOn()) {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName("doReq_4_AfterExec");
          wTB.appendDescr("S", new String[]{ wSessionId, wRequestConnectionNumber });
          wTB.appendDescr("Num", new String[] { "." });
          wTB.appendDescr("Duration", new String[] { wTraceTimer.getFormatedDuration() });
          wTB.appendDescr("Size", wBuffer.length);
          wTB.appendDescr("MimeType", new String[] { wMimeType });
          pTracer.trace(this, 5, wTB);
          pTracer.pushTraceBuffer(wTB);
        } // Fin doReq_4_AfterExec

    }

    catch (Throwable e) {
      // Any failure, including a missing parameter, ends here. The client gets an XML error built
      // by CRequestReplyBuilder instead of the file.
      pTracer.trace(this, "doRequest", e);

      Document wReply = CRequestReplyBuilder.createReplyError(wRequestConnectionNumber, wRequestAction, "", CException.eInString(e));
      String wXmlError = CDomFacilities.toXmlSecure(wReply);

      // Les en-têtes du fichier sont retirés : la réponse d'erreur repart en XML.
      if (!resp.isCommitted()) {
        resp.reset();
        resp.setHeader("Expires", String.valueOf(-1));
        resp.setContentType("text/xml");
      }

      // The status and length are set before the body is printed, so they go out with the headers.
      resp.setStatus(599);
      resp.setContentLength(wXmlError.length());
      resp.getWriter().print(wXmlError);
      resp.getWriter().flush();

      // On logue le problème
      StringBuilder wLogLine = new StringBuilder(512);
      wLogLine.append("UNCATCHED EXCEPTION\u00ef\u00bf\u00bd");
      dumpContextInfosInSB(wLogLine, wSession, req);
      CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(), e.getMessage());
      // Trace d'activité
      logActivityError(wRequestNumber, wSessionId, wConnectionNumber, e);
    }
  }

/**
 * Indique si le fichier se trouve dans le répertoire de base.
 * @param aBaseDir répertoire de base
 * @param aFilePath chemin du fichier
 * @return true si le fichier est dans le répertoire de base
 * @throws IOException si le chemin ne peut être résolu
 */
private static boolean isInsideFolder(String aBaseDir, String aFilePath) throws IOException
{
  // Comparing canonical forms means "..", "." and links are resolved on both sides before the
  // prefix test.
  String wBase = new File(aBaseDir).getCanonicalPath();
  String wFile = new File(aFilePath).getCanonicalPath();
  // Without the trailing separator, base "/tmp/ab" would accept "/tmp/abc/x" as inside.
  if (!wBase.endsWith(File.separator)) {
    wBase = wBase + File.separator;
  }
  return wFile.startsWith(wBase);
}

/**
 * Retourne le contenu de la requête sous forme de chaîne.
 * @param  aSession     Session http
 * @param aRequest requête http
 * @return  la requete http sous forme de chaîne
 * @throws Exception si la requête n'est pas un GET
 */
private String getRequestInString(HttpSession aSession, HttpServletRequest aRequest) throws Exception
{
  if (isMethod(aRequest, "GET"))
  {
    // The raw query string is returned as sent; CQueryString parses it afterwards.
    return aRequest.getQueryString();
    }
  
  StringBuilder wSB = new StringBuilder(512);
    wSB.append(".getRequestInString\tERROR: bad request:");
    wSB.append(" not GET + QueryString");
  dumpContextInfosInSB(wSB, aSession, aRequest);
  throw new CX3WebException(CX3WebException.EXCEP_BAD_REQUEST_SYNTAX, wSB.toString());
  }

  /**
   * Initialise le service.
   * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
   */
  @Override
  public void init(ServletConfig config) throws ServletException
  {
    // super.init must run first. GenericServlet.log needs the ServletConfig it stores.
    super.init(config);

    log(CServletFacilities.buildLigneBegin(getTitle()));

    //
    // Générateur de traces
    //
    pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();
    log(CServletFacilities.buildLigneEnd(getTitle()));
  }

}
