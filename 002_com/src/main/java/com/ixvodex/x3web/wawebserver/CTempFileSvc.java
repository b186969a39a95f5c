/*
 * Serves files from a temporary directory to the browser. init resolves the directory from the
 * install parameter "http.cuploadsvc.temppath" when CUploadSvc accepts it, otherwise from
 * java.io.tmpdir, and creates it if needed. doRequest accepts only GET within an existing session.
 * It reads xCONNECTNUM, xACTION and xFILE from the query string and resolves the file under that
 * directory. It refuses any path whose canonical form falls outside the directory, then writes the
 * file bytes as the response. pTempPath is set once by init and read by every request, so init
 * must have run first. Failures become an XML error reply written to the same output stream.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CQueryString;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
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

public class CTempFileSvc extends CServletBase
{
    private static final long serialVersionUID = 8827589620703102883L;
    /**
     * These labels name the fields written into the trace buffers.
     */
    static final String LIB_ACTION = "RequestAction";
    static final String LIB_AFTER = " AFTER";
    static final String LIB_BEFORE = " BEFORE";
    static final String LIB_CONN_NUM = "ConnectionNumber";
    static final String LIB_FILE = "File";
    static final String LIB_PATH = "Path";
    static final String LIB_TOTAL = "TotalDuration";

    /**
     * Paramètres
     */
    // Actions supportéés.
    public static final String PARAM_xACTION = "xACTION";
    // Fichier expurgé à lire.
    public static final String PARAM_xFILE = "xFILE";
    
    /**
     * Versions
     */
    public static final String SVC_VERSION = "X3WebJuliet"; // projet Juliet

    public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
    public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

    /**
     * This title is what getTitle returns for the begin and end log lines.
     */
    private static final String SVC_TITLE = "ReadTempSvc";

    /**
     * Chemin des fichiers temporaires à lire.
     */
    private String pTempPath = null;

    /**
     * Constructeur.
     */
    public CTempFileSvc()
    {
        super(SVC_TITLE);
    }

    /**
     * destroy
     */
    @Override
    public void destroy()
    {
        super.destroy();
        log(CServletFacilities.buildLigneEnd(getTitle()));
    }

    /**
     * doRequest
     * 
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws IOException Si une exception d'entrée-sortie se produit
     * @throws ServletException Si une exception s'est produite susceptible d'interrompre le servlet
     */
    @Override
    protected void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException
    {
        // This start time feeds the TotalDuration value in the after-execution trace.
        long wTimeStart = System.currentTimeMillis();

        // A partir de la réponse, obtient le flux en sortie.
        ServletOutputStream wOutputStream = response.getOutputStream();

        // Par défaut, je sollicite la session.
        CTraceBuffer wTB = null;
        // These are declared outside the try so the catch block can put the connection number and
        // action into the error reply; both are null if parsing was not reached.
        HttpSession wSession = null;
        String wRequestAction = null;
        String wRequestConnectionNumber = null;
        try
        {
            // The text/html content type is set before anything is written, and it also applies to
            // the XML error reply written in the catch block.
            response.setHeader("Expires", String.valueOf(-1));
            response.setHeader("Pragma", "no-cache");
            response.setContentType("text/html");

            String wX3Id = (String) request.getAttribute("x3.hsid");

            // Session demandée, reprise" ou nouvelle?
            wSession = request.getSession(true);
            boolean wSessionNew = wSession.isNew();

            if (pTracer.isTraceParametersOn())
                traceDoReq1Session(request, wX3Id, wSessionNew, wSession);

            // A new session means the caller had no earlier state, so the request is refused with
            // 401 rather than served.
            if (wSessionNew)
            {
                StringBuilder wSB = new StringBuilder(512);
                wSB.append("No session available. Can't reply within a new session.");
                dumpContextInfosInSB(wSB, wSession, request);
                throw new CX3WebException(HttpServletResponse.SC_UNAUTHORIZED, wSB.toString());
            }

            // Any method other than GET makes this throw a bad-request exception, which ends in
            // the error reply.
            String wRequestInString = getRequestInString(wSession, request);
            if (pTracer.isTraceParametersOn())
                traceDoReq2Content(wX3Id, wRequestConnectionNumber, request, 'Q', wRequestInString);

            // Recherche le nom du fichier à lire.
            CQueryString wQueryString = new CQueryString(wRequestInString);
            wRequestConnectionNumber = wQueryString.getProperty("xCONNECTNUM");
            wRequestAction = wQueryString.getProperty(PARAM_xACTION);
            String wFileName = wQueryString.getProperty(PARAM_xFILE);
            // Each "../" sequence is removed, so "../../a.txt" becomes "a.txt"; the canonical-path
            // check below is what keeps the file inside the directory.
            wFileName = wFileName.replaceAll("\\.\\./", "");

            File wFile = new File(pTempPath, wFileName);

            // Refuse tout fichier situé hors du répertoire temporaire.
            String wTempRoot = new File(pTempPath, "").getCanonicalPath() + File.separator;
            // The trailing separator on the root stops a sibling directory from matching. With
            // root "/tmp/up/", "/tmp/up/a.txt" passes, but "/tmp/upx/a.txt" fails, and so does the
            // directory itself.
            if (!wFile.getCanonicalPath().startsWith(wTempRoot))
            {
                // EXCEP_BAD_REQUEST_SYNTAX is carried by the exception, which the catch block
                // turns into an XML error reply.
                throw new CX3WebException(CX3WebException.EXCEP_BAD_REQUEST_SYNTAX, "Bad file name.");
            }

            // This trace shows both the requested name after stripping and the absolute path
            // actually read.
            if (pTracer.isTraceParametersOn())
            {
                wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("doReq_3_BeforeExec");
                wTB.appendDescr("S", new String[] { wX3Id, wRequestConnectionNumber });
                wTB.appendDescr("Num", new String[] { "." });
                wTB.appendDescr(LIB_ACTION, new String[] { wRequestAction });
                wTB.appendDescr(LIB_FILE, new String[] { wFileName });
                wTB.appendDescr(LIB_PATH, new String[] { wFile.getAbsolutePath() });
                pTracer.trace(this, 5, wTB);
                pTracer.pushTraceBuffer(wTB);
            }

            // Obtient le buffer à envoyer.
            byte[] wBuffer = CFileFacilities.getFileData(wFile);

            // Envoi le contenu du document au navigateur.
            response.setContentLength(wBuffer.length);
            // The whole file is held in one buffer, so the declared content length equals the
            // number of bytes written.
            wOutputStream.write(wBuffer);
            wOutputStream.flush();

            // This trace records the total time since the start of doRequest and the number of
            // bytes sent.
            if (pTracer.isTraceParametersOn())
            {
                wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("doReq_4_AfterExec");
                wTB.appendDescr("S", new String[] { wX3Id, wRequestConnectionNumber });
                wTB.appendDescr("Num", new String[] { "." });
                wTB.appendDescr(LIB_TOTAL, System.currentTimeMillis() - wTimeStart);
                wTB.appendDescr("Size", wBuffer.length);
                pTracer.trace(this, 5, wTB);
                pTracer.pushTraceBuffer(wTB);
            }

        }
        // En cas d'erreur, on met dans un flux XML d'erreur l'exception.
        // Le flux XML ainsi obtenu sera, par construction, toujours valide del'erreur.
        catch (Throwable e)
        {
            // Catching Throwable sends every failure, including a missing file or a refused path,
            // to the same XML error reply.
            pTracer.trace(this, "doRequest", e);
            Document wReply = CRequestReplyBuilder.createReplyError(wRequestConnectionNumber, wRequestAction, "", e
                    .getMessage());
            // The content length is taken from the UTF-8 byte array rather than the string,
            // because non-ASCII characters take more than one byte.
            String wXmlError = CDomFacilities.toXmlSecure(wReply);
            byte[] wBuffer = wXmlError.getBytes("UTF-8");

            // Envoi le contenu du document au navigateur.
            response.setContentLength(wBuffer.length);
            // The error is written to the output stream obtained at the start of doRequest.
            wOutputStream.write(wBuffer);
            wOutputStream.flush();

            // The log line combines the session and request context with the exception message.
            StringBuilder wLogLine = new StringBuilder(512);
            wLogLine.append("UNCATCHED EXCEPTION\u00EF\u00BF\u00BD");
            dumpContextInfosInSB(wLogLine, wSession, request);
            CX3WebLogSvc.getFormatedLog().logErr(this, wLogLine.toString(), e.getMessage());
        }
    }

    /**
     * Returns the raw query string for GET requests, which the Servlet API gives as null when
     * there is none; any other method ends in a bad-request exception that carries the context
     * dump.
     */
    private String getRequestInString(HttpSession aSession, HttpServletRequest aRequest) throws Exception
    {
        // Suivant la méthode, extrait l'information contenue dans la demande.
        if (isMethod(aRequest, "GET"))
        {
            return aRequest.getQueryString();
        }
        StringBuilder wSB = new StringBuilder(512);
        wSB.append(".getRequestInString\tERROR: bad request:");
        wSB.append(" not GET + QueryString");
        dumpContextInfosInSB(wSB, aSession, aRequest);
        throw new CX3WebException(CX3WebException.EXCEP_BAD_REQUEST_SYNTAX, wSB.toString());
    }

    /**
     * Init the servlet.
     * 
     * @param config ServletConfig
     * @throws ServletException If an exception occurred that interrupted the servlet's normal operation
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        // The base-class init runs first; the tracer and temp path are then set for this service.
        super.init(config);
        log(CServletFacilities.buildLigneBegin(getTitle()));
        try
        {
            // Trace
            pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();

            // Vaisseau des paramètres d'installation.
            CInstallParams wInstallParams = CWebAppSvc.getInstallParams();

            // Récupère le chemin pour les fichiers temporaires.
            pTempPath = null;
            // The configured path is used only if the key is present and validTempPath accepts it;
            // otherwise pTempPath stays null and the JVM temp directory is used.
            if (wInstallParams.containsKey("http.cuploadsvc.temppath"))
            {
                String wTempPath = wInstallParams.getProperty("http.cuploadsvc.temppath");
                if (CUploadSvc.validTempPath(this, wTempPath))
                    pTempPath = wTempPath;
            }
            if (pTempPath == null)
            {
                log(" TempPath not defined in the parameters : the parameter '%s' is unknown.",
                        "http.cuploadsvc.temppath");
                // J'utilise le chemin des temporaires de la JVM.
                pTempPath = System.getProperty("java.io.tmpdir");
                // The JVM temp directory and working directory are both logged so the path chosen
                // can be checked from the log.
                log(" java.io.tmpdir=[%s]", pTempPath);
                log(" user.dir      =[%s]", System.getProperty("user.dir"));
            }
            log(CStringFacilities.toStringDescr("TempPath", pTempPath));

            // Créé si nécessaire le path.
            CUploadSvc.createTempPath(this, pTempPath);
        }
        // Les exceptions sont journalisées.
        catch (Exception e)
        {
            // Errors during init are logged and not rethrown, so the servlet still goes into
            // service.
            logErrOnInit(e);
        }

        // The end line closes the init block in the log, whether or not an error was logged.
        log(CServletFacilities.buildLigneEnd(getTitle()));
    }

}
