package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.http.CConnHttp;
import com.ixvodex.util.http.CReplyHttp;
import com.ixvodex.util.http.CRequestHttp;
import com.ixvodex.util.xml.CXmlFacilities;

/**
* A cache client (or servlet) able
* to manage process through the host http cache client.
*/
public class CCacheCliHttp extends CCacheCliFile implements ICacheCliServer {

    /** 
     * Virtual path of the cache server, used by this client to call
     * the server's servlet.
     */
    public final static String CACHESERVER_VIRTUALPATH = "/cache";

    /**
     * Standard cache client constructor
     */
    public CCacheCliHttp(ITracer aTracer,
            CCacheCli aCache,
            String aHttpHost, int aHttpPort,
            String aVirtPath)
    {
        // Field initializers run before this body, so the given host, port and path always replace
        // the defaults localhost, 80 and /cache, even when null.
        super(aTracer, aCache);
        pCacheServerHttpHost      = aHttpHost;
        pCacheServerHttpPort      = aHttpPort;
        pCacheServerVirtPath      = aVirtPath;
    }
    
    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * @inheritDoc
     */
    @Override
    public int getKind() {
        // Kind 2 identifies the HTTP client; the file methods inherited from CCacheCliFile still
        // work on local paths.
        return 2;
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see CCacheCliFile#test2(CCacheFile)
     */
    @Override
    public String test2(
            CCacheFile aCacheFile
    ) throws CCacheException
    {
        // The server's reply is returned as raw text once throwException has found no error.
        CCacheCliHttpAsk wAsk = new CCacheCliHttpAsk(
                'Z',
                aCacheFile
        );
        CReplyHttp wReply = askCacheServer(wAsk);
        // Throw a CCacheException if necessary
        throwException(wReply, wAsk);
        // return the reply message as is
        return wReply.getDataInString();
    }
    
    /*
     * Readers
     */
    
    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * Return the availability status of a resource, asked to the cache server
     * with the context of the cache client.
     * @param aWhat Generator of the data to manage. This constant is defined 
     * by every herited cache client.
     * @param aId Identifier of the elements 
     * concatenating to the aWhat parameter to build the file.
     * @param aTimeStamp A date, time in milliseconds associated to the 
     * last modification time.
     * @return the availability returned by the server.
     */
    public int isAvailable(
            int aWhat, String aId,
            long aTimeStamp
    ) throws CCacheException
    {
        // This overload asks the server using the client's own context; the four-argument
        // isAvailable inherited from CCacheCliFile still asks the local availability checker.
        CCacheCliHttpAsk wAsk = new CCacheCliHttpAsk(
                'D', aWhat, aId, aTimeStamp, pCache.getContext());
        CReplyHttp wReply = askCacheServer(wAsk);
        // Throw a CCacheException if necessary
        throwException(wReply, wAsk);
        // conversion
        return conv2Dispo(wReply);
    }
    
    /*
     * Process stalker
     */
    
    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * @param aReply
     * @return the considered reply conversion.
     */
    private int conv2Dispo(CReplyHttp aReply) {
        
        // Extract the value from the input, 3 if it can't be read
        int wDispo = 3;
        // Called only after throwException, so the reply data is not null here. A missing tag or a
        // non-integer value leaves the status at 3.
        String wData = aReply.getDataInString();
        String wValue = CXmlFacilities.extractXmlTagValue(
                wData, TAG_AVAILABILITY
        );
        if (wValue != null) {
            try {
                wDispo = Integer.parseInt(wValue);
            } catch (Exception e) {
                // Error, we must receive a integer
            }
        }
        
        // tracing
        if (pTracer.isTraceCallsOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_CONV);
            wTB.appendDescr(LIB_AVAILABLE, wValue, wDispo);
            wTB.appendDescr(LIB_REPLY, aReply.toStringDescr());
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // done
        return wDispo;
        
    }
    
    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * Return a CCacheRessource object from the cache to get the
     * file associated if the server can answer in time the query.
     * @param aWhat Generator of the data to manage. This constant is defined 
     * by every herited cache client.
     * @param aId Identifier of the elements 
     * concatenating to the aWhat parameter to build the file.
     * @param aTimeStamp A date, time in milliseconds associated to the 
     * last modification time.
     * @param aContext Context holder. 
     * @return CCacheRessource object built from the server's reply.
     */
    @Override
    public CCacheRessource getResourceAvailable(
            int aWhat, String aId,
            long aTimeStamp, CCacheContext aContext )
    throws CCacheException
    {
        // Unlike the file client, no local availability check is made; the server decides and
        // returns the resource or the status.
        CCacheCliHttpAsk wCacheCliHttpAsk = new CCacheCliHttpAsk(
                'W',
                aWhat,
                aId,
                aTimeStamp,
                aContext
        );
        
        // tracing
        if (pTracer.traceLevelFilter(5)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_GETRES);
            wTB.append(wCacheCliHttpAsk.toStringDescr());
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        
        // get the reply and some log if necessary 
        CReplyHttp wReply = askCacheServer(wCacheCliHttpAsk);
        
        // Throw a CCacheException if necessary
        throwException(wReply, wCacheCliHttpAsk);
        
        // conversion in order to return a CCacheRessource object
        return conv2Resource(wReply);
    }

    /**
     * The reply text must be a serialized resource that CCacheRessource.valueOf can rebuild;
     * subclasses may override the conversion.
     */
    protected CCacheRessource conv2Resource(CReplyHttp aReply) {
        
        // Extract the CCacheRessource object.
        return CCacheRessource.valueOf(aReply.getDataInString());
        
    }


    /**
     * Checks run in a fixed order: transport failure, then missing data, then an error document
     * from the server. The null check must precede the marker search, which dereferences the data.
     */
    protected void throwException(CReplyHttp aReply, CCacheCliHttpAsk aAsk)
    throws CCacheException
    {
        
        // Check the http communication
        if (aReply.hasException()) {
            String wMess =
                builExceptionMess(aAsk, CException.eInString(aReply.getException()));
            throw new CCacheException( CCacheException.CANT_GET
                    , wMess
            );
        }
        
        // Check data
        String wData = aReply.getDataInString();
        if (wData == null) {
            String wMess =
                builExceptionMess(aAsk, "No data available in the reply of the http request sent by the CacheCliHttp.");
            throw new CCacheException( CCacheException.CANT_GET
                    , wMess
            );
        }
        
        // Check if an exception could have been returned by the cache server in an XML format.
        if (wData.indexOf("exc:exception") > -1) {
            String wMess =
                builExceptionMess(aAsk, CXmlFacilities.xmlExceptionFlowToString(wData));
            // The server's own code from exc:why is kept; transport and empty-reply failures use
            // 101.
            int wWhy = extractWhy(wData);
            throw new CCacheException(wWhy, wMess);
        }
        
    }

    /**
     * Without an ask the message is returned unchanged, with no URL.
     */
    protected String builExceptionMess(CCacheCliHttpAsk aAsk, String aInfos) {
        if (aAsk == null) {
            return aInfos;
        }
        StringBuilder wSB = new StringBuilder();
        // The URL in the message always carries the query parameters, even for a POST whose
        // request was sent without them.
        wSB.append(aInfos)
        .append(" Url=[")
        .append(buildAskUrlString(aAsk))
        .append("]");
        return wSB.toString();
    }
    
    /**
     * 600 is used when exc:why is absent or not an integer.
     */
    private int extractWhy(String aReply) {
        // On choisit un classement d'erreur par defaut
        int wWhy = 600;
        String wValue = CXmlFacilities.extractXmlTagValue(aReply, "exc:why");
        if (wValue != null) {
            try {
                wWhy = Integer.parseInt(wValue);
            } catch (Exception e) {
                // keep the default classification
            }
        }
        return wWhy;
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Ask the cache server to receive a {@link CReplyHttp reply object}.
     * @param aHttpAsk object built used as a query setting the parameters
     * of the url and specifying the task to execute
     * @return CReplyHttp reply
     * The data has to be read in the reply object as connection is closed.
     * @throws CCacheException if any error occurs
     */
    protected CReplyHttp askCacheServer(
            CCacheCliHttpAsk aHttpAsk
    ) throws CCacheException
    {

        // build the url path and get the request (just 'POST' or 'GET')
        String wUrl; 
        // An ask with a buffer is sent by POST to the bare servlet URL, its parameters travelling
        // as the XML body; otherwise they go in the query string of a GET. This test and the one
        // choosing the method must stay in step.
        if (aHttpAsk.hasBuffer()) {
            wUrl = buildAskUrlString();
        } else {
            wUrl = buildAskUrlString(aHttpAsk);
        }
        
        // tracing
        if (pTracer.traceLevelFilter(5)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_ASK);
            wTB.appendDescr(LIB_URL, wUrl);
            wTB.appendDescr(LIB_HASBUFFER, aHttpAsk.hasBuffer());
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        
        // constitution de la requette
        CRequestHttp wRequest;
        if (aHttpAsk.hasBuffer()) {
            wRequest = new CRequestHttp("POST");
            wRequest.setBuffer("text/xml", aHttpAsk.toXml());
        } else {
            wRequest = new CRequestHttp("GET");
        }
        
        // tracing
        if (pTracer.traceLevelFilter(10)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_ASK);
            wTB.appendDescr(LIB_URL, wUrl);
            wTB.appendDescr(LIB_REQUEST, wRequest.toStringDescr());
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        
        // connection and reading
        CConnHttp wConnHttp = new CConnHttp();
        // The reply is returned as is; connection errors are carried in it and read through
        // hasException in throwException, so callers must run that check before using the data.
        CReplyHttp wReply = wConnHttp.send(wUrl, wRequest);
        
        // Trace if necessary
        if (pTracer.traceLevelFilter(10)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_ASK);
            wTB.appendDescr(LIB_URL, wUrl);
            wTB.appendDescr(LIB_REPLY, wReply.toStringDescr());
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        
        // Return the reply
        return wReply;

    }
    
    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Build the url of the cache server's servlet.
     * @return The http url, with the parameters of the ask if one is given.
     */
    private String buildAskUrlString() {
        return buildAskUrlString(null);
    }
    private String buildAskUrlString(CCacheCliHttpAsk aHttpAsk) {
        StringBuilder wStrBuff = new StringBuilder(64)
        .append("http://");
        wStrBuff.append(buildAskServerString());
        wStrBuff.append(buildAskWhatString(aHttpAsk));
        return wStrBuff.toString();
   }
    
    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Build the server part of the url.
     * @return The string host:port
     */
    private String buildAskServerString() {
       StringBuilder wSB = new StringBuilder(32);
       wSB.append(pCacheServerHttpHost)
       .append(':')
       .append(pCacheServerHttpPort);
       return wSB.toString();
   }
   
    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Build the path part of the url.
     * @return Complement the previous built url using the cache server virtual
     * path and add the cache servlet path with the parameters of the query.
     * @note pCacheServerVirtPath + "/" + CACHESVC_SUB_PATH + '?' + CCacheCliHttpAsk.toUrlParams
     */
    private String buildAskWhatString(CCacheCliHttpAsk aHttpAsk) {
        StringBuilder wSB = new StringBuilder(64);
        // The virtual path is inserted as is and a slash always follows it, so it should begin
        // with a slash and not end with one; "/cache/" would give "/cache//servlet/CacheSvc".
        wSB.append(pCacheServerVirtPath); // delivered context
        wSB.append('/');
        wSB.append(CACHESVC_SUB_PATH);
        if (aHttpAsk != null) {
            wSB.append('?')
               .append(aHttpAsk.toUrlParams());
        }
        return wSB.toString();
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Return the readable elements of the class. 
     * @return String describing an instance of the cache client
     */
    @Override
    public String toString() 
    {
        return toStringDescr();
    }
    
    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Return the readable elements of the class. 
     * @return String describing an instance of the cache client
     */
    public String toStringDescr() {
        StringBuilder wSB = new StringBuilder(128);
        CStringFacilities.addInStringDescr(wSB, "CacheCliHttp", "on");
        CStringFacilities.addInStringDescr(wSB, "CacheServerHttpHost", pCacheServerHttpHost);
        CStringFacilities.addInStringDescr(wSB, "CacheServerHttpPort", pCacheServerHttpPort);
        CStringFacilities.addInStringDescr(wSB, "CacheServerVirtPath", pCacheServerVirtPath);
        return wSB.toString();
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Membres de donnees
    /////////////////////////////////////////////////////////////////////////////////////////////
    /** Hosting cache server HTTP address */
    protected String pCacheServerHttpHost = "localhost";
    /** Hosting cache server HTTP port */
    protected int pCacheServerHttpPort = 80;
    /** 
     * Hosting cache server HTTP subpath.
     */
    protected String pCacheServerVirtPath = CACHESERVER_VIRTUALPATH;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Constantes de tags
    /////////////////////////////////////////////////////////////////////////////////////////////
    /** Sub path to the cache servlet */
    public final static String CACHESVC_SUB_PATH = "servlet/CacheSvc";  
        
    /** 
     * Current name space used.
     */
    public static final String CACHECLI_NAME_SPACE = "xmlns:cc=\"http://com.ixvodex.cache.CCacheCliHttp\"";
    /** Xml reply */
    public static final String TAG_REPLY        = "REPLY";
    public static final String TAG_END_REPLY    = "</REPLY>";
    /** status */
    public static final String TAG_STATUS       = "ccSTATUS";
    /** 
     * Duration the server to process the request.
     */
    public static final String TAG_DURATION     = "cc:DURATION";
    /** File exists */
    public static final String TAG_EXIST        = "cc:EXIST";
    /** Asset availability result by the server, returned to the client */
    public static final String TAG_AVAILABILITY = "cc:available";
    /** 
     * Time stamp.
     */
    public static final String TAG_TIMESTAMP    = "cc:timestamp";
    /** Test method development */
    public static final String TAG_TEST         = "cc:TEST";
    /** Configuration informations returned on the server side */
    public static final String TAG_LOCALINFOS   = "cc:LOCALINFOS";
    /** 
     * File timestamps. 
     */
    public static final String TAG_FILE_STAMP   = "cc:timestamp";
    /** 
     * File description, including name location etc ...
     */
    public static final String TAG_FILE         = "cc:file";
    /** Folder files */
    public static final String TAG_FILES        = "cc:files";
    /** 
     * File id, which can be very complex composite name!
     */
    public static final String TAG_FILE_ID      = "cc:id";
    /** File path (constant part) */
    public static final String TAG_FOLDER_TYPE  = "cc:foldertype";
    /** File extension */
    public static final String TAG_FOLDER_EXT   = "cc:folderext";
    /** File physical path */
    public static final String TAG_FOLDER_PATH  = "cc:folderpath";
    /** Language involved */
    public static final String TAG_CTXT_LANG    = "cc:lang";
    /** 
     * Theme involved.
     */
    public static final String TAG_CTXT_THEM    = "cc:theme";
    /** 
     * Theme style involved.
     */
    public static final String TAG_CTXT_STYLE    = "cc:style";
    /** Application Id */
    public static final String TAG_CTXT_APPID   = "cc:applicationid";
    /**
     * Type of file.
     */
    public static final String TAG_FILETYPE     = "cc:FILEID";
    /** XML positive response */
    public static final String VALUE_EXIST = "1";
    public static final String VALUE_DONT_EXIST = "0";
    
    private final static String LIB_METHOD_ASK  = "askCacheServer";
    private final static String LIB_METHOD_CONV = "askCacheServer";
    private final static String LIB_URL         = "Url";
    private final static String LIB_HASBUFFER   = "HasBuffer";
    private final static String LIB_REQUEST     = "Request";
    private final static String LIB_REPLY       = "Reply";
    private final static String LIB_AVAILABLE   = "available";


}
