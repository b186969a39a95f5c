/*
 * Serves an HTTP cache protocol: a GET request's query parameters or a POST body become a
 * CCacheCliHttpAsk, and doRequest switches on its one-character what code to a handler. Each
 * handler calls the shared static CCacheCli and returns an XML fragment, which doRequest joins
 * with a duration tag inside a REPLY document written as UTF-8. init must run first: it reads
 * prefixed install parameters, builds the cache client with a generator availability tester and
 * publishes it statically, while destroy clears it. Availability asks ('D', 'W') first consult an
 * existing lock; when there is none and the resource is not ready, lauchTransportJob queues a
 * CTransportAsk and locks the resource so later asks see it pending. Every failure is traced and
 * answered as an XML exception body with status 200 rather than an HTTP error code.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheCliHttpAsk;
import com.ixvodex.x3web.cache.CCacheConfig;
import com.ixvodex.x3web.cache.CCacheContext;
import com.ixvodex.x3web.cache.CCacheException;
import com.ixvodex.x3web.cache.CCacheFile;
import com.ixvodex.x3web.cache.CCacheRessource;
import com.ixvodex.x3web.generator.util.CGeneratorsAvailabilityTester;
import com.ixvodex.x3web.generator.util.CGeneratorsWhat;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CServletBaseSvc;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3Solution;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CCacheSvc extends CServletBaseSvc {

  /**
   * Method names used as labels in the trace buffers written by doGetWhat and doIsDispo.
   */
  static final String LIB_METHOD_DOGETWHAT = "doGetWhat";
  static final String LIB_METHOD_DOISDISPO = "doIsDispo";

  // ***************************************************************************************************************************
  // *** CLASS
  // ***************************************************************************************************************************
  private static CCacheCli sCacheCli = null;
  /**
   * Set by the constructor to the latest instance created, so the static getters below read that
   * instance's fields; null until an instance exists.
   */
  private static CCacheSvc sCacheSvc;

  private static final long serialVersionUID = -5254300638947152241L;

  public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";

  public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

  private static final String SVC_TITLE = "CacheSvc";

  /**
   * Appended to the web application's virtual path in the constructor to form the relative service
   * URL.
   */
  private static final String SVC_URL = "/servlet/CacheSvc";
  public static final String SVC_VERSION = "X3WebJuliet";

  // static methodes
  public static CCacheCli getCacheCli() {
    return sCacheCli;
  }

  public static CCacheSvc getCacheSvc() {
    return sCacheSvc;
  }

  /**
   * retourne l'alias du serveur web tel que configuré
   *
   * @return alias du serveur web (all.web.webserveralias)
   */
  public static String getWebServerAlias() {
    // Returns null when no instance exists yet; the alias itself stays null until init has read
    // it.
    CCacheSvc wCacheSvc = getCacheSvc();
    if ( wCacheSvc != null ) {
      return wCacheSvc.pWebServerAlias;
    }
    return null;
  }

  /**
   * retourne le cache id du serveur web (cache.ccachesvc.webserver.cache.id)
   *
   * @return le cache id ou null si le service n'existe pas
   */
  public static String getWebServerCacheId() {
    // Same pattern as getWebServerAlias: null without an instance, and the id is only set once
    // init has run.
    CCacheSvc wCacheSvc = getCacheSvc();
    if ( wCacheSvc != null ) {
      return wCacheSvc.pWebServerCacheId;
    }
    return null;
  }

  /**
   * True between a successful init and destroy; doRequest refuses every ask while this is false.
   */
  public static boolean hasCacheCli() {
    return sCacheCli != null;
  }

  public static void setCacheCli( CCacheCli aCacheCli ) {
    sCacheCli = aCacheCli;
  }

  // ***************************************************************************************************************************
  // *** INSTANCE
  // ***************************************************************************************************************************

  protected ITracer pTracer = null;

  private String pUrl = null;
  /**
   * Both values are read from the install parameters in init and hold whatever getProperty
   * returned there.
   */
  private String pWebServerAlias = null;
  private String pWebServerCacheId = null;

  public CCacheSvc() {
    super( SVC_TITLE );

    // Registers this instance as the static one before init runs, so the static getters can reach
    // it from the start.
    sCacheSvc = this;
    // For a virtual path of "/x3" the stored URL becomes "../../x3/servlet/CacheSvc".
    setUrl( "../.." + CWebAppSvc.getVirtualPath() + SVC_URL );
    // Every trace call in this class goes through this tracer, so it is set here before init or
    // any request can use it.
    pTracer = CCacheTraceSvc.getCacheTraceSvc().getTracer();
  }

  private CCacheCliHttpAsk buildAskFromGetRequest( HttpServletRequest request ) throws Exception {
    try {
      String wASK = request.getParameter( "ask" );
      String wA = request.getParameter( "A" );
      String wB = request.getParameter( "B" );
      String wC = request.getParameter( "C" );
      String wD = request.getParameter( "D" );
      String wE = request.getParameter( "E" );
      String wI = request.getParameter( "I" );

      CCacheCliHttpAsk wCacheCliHttpAsk = new CCacheCliHttpAsk( wASK, wA, wB, wC, wD, wE, wI );

      return wCacheCliHttpAsk;
    }
    catch ( CCacheException e ) {
      pTracer.trace( this, "buildAskFromGetRequest", e );
      throw e;
    }
  }

  private CCacheCliHttpAsk buildAskFromPostRequest( HttpServletRequest aHttpRequest ) throws Exception {
    // The POST body is read as UTF-8 and parsed as a whole by CCacheCliHttpAsk; a read failure
    // surfaces as the generic Exception built in readPostContent.
    return new CCacheCliHttpAsk( readPostContent( aHttpRequest ) );
  }

  private String buildXmlResource( CCacheRessource aRes ) {
    return aRes.toXml();
  }

  @Override
  public void destroy() {
    super.destroy();
    // Clearing the static client makes requests that still arrive afterwards fail with "CacheCli
    // not available" instead of using a released client.
    if ( getCacheCli() != null ) {
      setCacheCli( null );
    }
  }

  /**
   * Answers cc:EXIST with "1" when the client finds the file and "0" otherwise; a CCacheException
   * propagates to doRequest.
   */
  public String doExistFile( CCacheCliHttpAsk aHttpAsk, HttpServletResponse response ) throws Exception,
      IOException, ServletException {
    // Level 5 debug trace; the buffer taken with popTraceBuffer is handed back with
    // pushTraceBuffer after tracing, the pattern every trace block here follows.
    if ( pTracer.traceLevelFilter( 5 ) ) { // traceDEBUG
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "doExistFile" );
      wTB.append( aHttpAsk.toStringDescr() );
      pTracer.trace( this, 5, wTB ); // traceDEBUG
      pTracer.pushTraceBuffer( wTB );
    }

    CCacheFile wCacheFile = aHttpAsk.getCacheFile();
    String wExist = "0";
    try {
      if ( sCacheCli.isFileExist2( wCacheFile ) ) {
        wExist = "1";
      }
    }
    catch ( CCacheException e ) {
      throw e;
    }
    return CXmlFacilities.genXmlOneTagFlow( "cc:EXIST", wExist );
  }

  /**
   * Any failure, including a malformed ask, is traced with the raw query string and answered with
   * an XML exception reply rather than a servlet error.
   */
  public void doGet( final HttpServletRequest request, HttpServletResponse response ) throws IOException,
      ServletException {
    try {
      doRequest( request, buildAskFromGetRequest( request ), response );
    }
    catch ( Exception e ) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "doGet" );
      wTB.appendDescr( "Params", new String[] { request.getQueryString() } );
      pTracer.trace( this, wTB, e );
      pTracer.pushTraceBuffer( wTB );
      sendExceptionXml( response, e );
    }
  }

  /**
   * Answers cc:folderpath with the directory path the client returns for the ask's cache file.
   */
  public String doGetDir( CCacheCliHttpAsk aHttpAsk, HttpServletResponse response ) throws Exception, IOException,
      ServletException {
    CCacheFile wCacheFile = aHttpAsk.getCacheFile();
    try {
      String wPath = sCacheCli.getDir2( wCacheFile );
      return CXmlFacilities.genXmlOneTagFlow( "cc:folderpath", wPath );
    }
    catch ( CCacheException e ) {
      throw e;
    }
  }

  /**
   * Answers with the resource's own XML, which carries the file content read by the client.
   */
  public String doGetFile( CCacheCliHttpAsk aHttpAsk, HttpServletResponse response ) throws Exception, IOException,
      ServletException {
    CCacheFile wCacheFile = aHttpAsk.getCacheFile();
    try {
      // ^^^^^^^^^^^^^^^^^^^^^^^^^ Lire le fihier et le mettre dans la ressource
      CCacheRessource wRes = sCacheCli.getFileRessource2( wCacheFile );
      // ^^^^^^^^^^^^^^^^^^^^^^^^^ Construire la ressource resource
      return wRes.toXml();
    }
    catch ( CCacheException e ) {
      throw e;
    }
  }

  /**
   * Follows the same lock-then-availability decision as doIsDispo but returns the whole resource
   * XML instead of only the number.
   */
  private String doGetWhat( CCacheCliHttpAsk aHttpAsk, HttpServletResponse response ) throws Exception, IOException,
      ServletException {

    // Parameters are traced only when parameter tracing is switched on, unlike the other handlers,
    // which filter on level 5.
    if ( pTracer.isTraceParametersOn() ) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_DOGETWHAT );
      wTB.append( aHttpAsk.toStringDescr() );
      pTracer.trace( this, 5, wTB );
      pTracer.pushTraceBuffer( wTB );
    }

    CCacheRessource wRes = null;
    try {
      // ^^^^^^^^^^^^^^^^^^^^^^^^^ Si le lock existe on retourne sa dispo

      int wDispo = getLockAvailability( aHttpAsk );
      // A lock yields 0, 2, 5 or 6; the resource then carries only that availability and no new
      // transport is started, so a pending ask is never queued twice for the same locked resource.
      if ( wDispo > -1 ) {
        wRes = new CCacheRessource( wDispo );
      }

      else {
        // ^^^^^^^^^^^^^^^^^^^^^^^^ Si le fichier n'est pas dispo, lancer le
        // transport
        wRes = sCacheCli.getResourceAvailable( aHttpAsk.getGeneratorWhat(), aHttpAsk.getId(),
            aHttpAsk.getTimeStamp(), aHttpAsk.getContext() );
        int wAvailability = wRes.getAvailability();
        // Any value other than 1 starts a transport; lauchTransportJob returns the value it was
        // given, so the reply still shows the original availability, e.g. 0 stays 0 after the ask
        // is queued.
        if ( wAvailability != 1 ) {
          if ( pTracer.traceLevelFilter( 5 ) ) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( LIB_METHOD_DOGETWHAT );
            wTB.appendDescr( "LAUNCH TRANPORTER", new String[] { CCacheCli.availabilityToString( wAvailability ) } );
            pTracer.trace( this, 5, wTB );
            pTracer.pushTraceBuffer( wTB );
          }

          wRes.setAvailability( lauchTransportJob( wAvailability, aHttpAsk ) );
        }
      }
    }
    catch ( CCacheException e ) {
      // Logged to the servlet log and rethrown so doRequest traces it and sends the exception
      // reply.
      log( ".doGetWhat: ERR:" + e.toString() );
      throw e;
    }

    return buildXmlResource( wRes );
  }

  /**
   * Answers cc:available with a single availability number, taken from an existing lock or from
   * the client, starting a transport when it is not 1.
   */
  private String doIsDispo( CCacheCliHttpAsk aHttpAsk, HttpServletResponse response ) throws CCacheException,
      IOException, ServletException {

    if ( pTracer.traceLevelFilter( 5 ) ) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_DOISDISPO );
      wTB.append( aHttpAsk.toStringDescr() );
      pTracer.trace( this, 5, wTB );
      pTracer.pushTraceBuffer( wTB );
    }

    // The initial 0 is always overwritten by the lock lookup before it can be used.
    int wDispo = 0;
    try {
      // ^^^^^^^^^^^^^^^^^^^^^^^^^ Si le lock existe on retourne sa dispo
      wDispo = getLockAvailability( aHttpAsk );
      // With a lock present the lock's value is returned as is; only a trace is written.
      if ( wDispo > -1 ) {
        if ( pTracer.traceLevelFilter( 5 ) ) {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName( LIB_METHOD_DOISDISPO );
          wTB.appendDescr( "ALREADDY LOCKED because", new String[] { CCacheCli.availabilityToString( wDispo ) } );
          pTracer.trace( this, 5, wTB );
          pTracer.pushTraceBuffer( wTB );
        }
      }

      else {
        // ^^^^^^^^^^^^^^^^^^^^^^^^ Si le fichier n'est pas dispo, lancer le
        // transport
        wDispo = sCacheCli.isAvailable( aHttpAsk.getGeneratorWhat(), aHttpAsk.getId(), aHttpAsk.getTimeStamp(),
            aHttpAsk.getContext() );
        // For example, isAvailable returning 3 is traced, a transport is queued and the reply is
        // cc:available 3.
        if ( wDispo != 1 ) {

          if ( pTracer.traceLevelFilter( 5 ) ) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( LIB_METHOD_DOISDISPO );
            wTB.appendDescr( "LAUNCH TRANPORTER because", new String[] { CCacheCli.availabilityToString( wDispo ) } );
            pTracer.trace( this, 5, wTB );
            pTracer.pushTraceBuffer( wTB );
          }

          wDispo = lauchTransportJob( wDispo, aHttpAsk );
        }
      }
    }
    catch ( CCacheException e ) {
      log( ".doIsDispo: ERR:" + e.toString() );
      throw e;
    }

    return CXmlFacilities.genXmlOneTagFlow( "cc:available", String.valueOf( wDispo ) );
  }

  /**
   * Mirrors doGet, except the ask comes from the request body; the traced query string is usually
   * empty for a POST.
   */
  public void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
    try {
      doRequest( request, buildAskFromPostRequest( request ), response );
    }
    catch ( Exception e ) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "doPost" );
      wTB.appendDescr( "Params", new String[] { request.getQueryString() } );
      pTracer.trace( this, wTB, e );
      pTracer.pushTraceBuffer( wTB );
      sendExceptionXml( response, e );
    }
  }

  @Override
  public void doPut( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
    // PUT is answered with an exception reply wrapped in REPLY, yet still with status 200 like
    // every other failure here.
    String wReply = CXmlFacilities.genXmlExceptionFlow( new Exception( "PUT not implemented !" ) );

    String wXml = CXmlFacilities.genXmlStandAloneDocument( "REPLY",
        "xmlns:cc=\"http://com.ixvodex.cache.CCacheCliHttp\"", wReply );
    response.setContentType( "text/xml" );
    response.setHeader( "Expires", String.valueOf( -1 ) );
    response.setContentLength( wXml.length() );
    response.setStatus( HttpServletResponse.SC_OK ); // 200
    response.getWriter().println( wXml );
  }

  /**
   * Writes the ask's buffer into its cache file and answers ccSTATUS 1; a failure in putFile2
   * propagates to doRequest.
   */
  private String doPutFile( CCacheCliHttpAsk aHttpAsk, HttpServletResponse response ) throws Exception, IOException,
      ServletException {

    if ( pTracer.traceLevelFilter( 5 ) ) { // traceDEBUG
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "doPutFile" );
      wTB.append( aHttpAsk.toStringDescr() );
      pTracer.trace( this, 5, wTB ); // traceDEBUG
      pTracer.pushTraceBuffer( wTB );
    }

    CCacheFile wCacheFile = aHttpAsk.getCacheFile();
    // ^^^^^^^^^^^^^^^^^^^^^^^^^ Mettre la resource dans le fichier
    sCacheCli.putFile2( wCacheFile, aHttpAsk.getBuffer() );
    return CXmlFacilities.genXmlOneTag( "ccSTATUS", "1" );
  }

  /**
   * Reloads the client's world model; a failure is written to the formatted log and rethrown,
   * success is logged and answered as cc:TEST OK.
   */
  private String doReloadX3World( HttpServletResponse response ) throws Exception, IOException, ServletException {
    String wReply;
    try {
      sCacheCli.reloadX3World();
    }
    catch ( Exception e ) {
      CCacheLogSvc.getFormatedLog().logErr( this, "CACHE SVC RELOAD X3WORLD\u00ef\u00bf\u00bd", CException.eInString( e ) );
      throw e;
    }
    CCacheLogSvc.getFormatedLog().logLine( this, "CACHE SVC RELOAD X3WORLD\u00ef\u00bf\u00bdOK" );
    wReply = CXmlFacilities.genXmlOneTagFlow( "cc:TEST", "OK" );

    return wReply;
  }

  // ===========================================================================================
  // *** doRequest
  // ===========================================================================================
  public void doRequest( final HttpServletRequest request, CCacheCliHttpAsk aHttpAsk, HttpServletResponse response )
      throws IOException, ServletException {
    // Start time for the cc:DURATION tag, measured from before dispatch until the reply XML is
    // built.
    long wMemoTime = System.currentTimeMillis();
    // Placeholder so the trace in the catch block still shows an ask code when failure happens
    // before getWhat is read.
    char wAsk = '?';

    try {
      // Guards against asks arriving before init succeeded or after destroy cleared the client.
      if ( !hasCacheCli() ) {
        throw new Exception( "CcacheSvc.doRequest(): CacheCli not available !" );
      }
      wAsk = aHttpAsk.getWhat();
      String wReply = null;

      // 'F' and 'R' both read a file; any other code not listed throws and produces an exception
      // reply.
      switch ( wAsk ) {
      case 'F': // getFile compat
      case 'R': // getFile
        wReply = doGetFile( aHttpAsk, response );
        break;
      case 'T': // TimeFile
        wReply = doTimeFile( aHttpAsk, response );
        break;
      case 'P': // PutFile
        wReply = doPutFile( aHttpAsk, response );
        break;
      case 'E': // ExistFile
        wReply = doExistFile( aHttpAsk, response );
        break;
      case 'L': // Lis
        wReply = doGetDir( aHttpAsk, response );
        break;
      case 'D':// IsDispo ou getLock
        wReply = doIsDispo( aHttpAsk, response );
        break;
      case 'W': // GetWhat
        wReply = doGetWhat( aHttpAsk, response );
        break;
      case 'Z': // Test
        wReply = doTest( aHttpAsk, response );
        break;
      case 'X': // reloadX3World
        wReply = doReloadX3World( response );
        break;
      default:
        throw new Exception( "CcacheSvc.doRequest(): unknown what=[" + wAsk + "]" );
      }

      // Elapsed milliseconds as text, e.g. a handler taking 37 ms yields cc:DURATION 37.
      String wDuration = new Long( System.currentTimeMillis() - wMemoTime ).toString();
      String wXmlDuration = CXmlFacilities.genXmlOneTagFlow( "cc:DURATION", wDuration );
      // Capacity matches the two fragments exactly; the duration tag always precedes the handler's
      // reply inside REPLY.
      StringBuilder wSBR = new StringBuilder( wXmlDuration.length() + wReply.length() );
      wSBR.append( wXmlDuration );
      wSBR.append( wReply );
      String wXml = CXmlFacilities.genXmlStandAloneDocument( "REPLY",
          "xmlns:cc=\"http://com.ixvodex.cache.CCacheCliHttp\"", wSBR.toString() );

      // The level 10 dump is nested inside the level 1 check, so the formatted XML is only traced
      // when level 1 tracing also passes.
      if ( pTracer.traceLevelFilter( 1 ) ) { // traceINFO
        CTraceBuffer wTB = pTracer.popTraceBuffer();

        wTB.appendMethodName( "doRequest" );
        wTB.appendDescr( "Ask", wAsk );
        wTB.appendDescr( "Duration", new String[] { wDuration } );
        wTB.appendDescr( "XmlResultLenth", wXml.length() );
        wTB.appendDescr( "Params", new String[] { request.getQueryString() } );

        pTracer.trace( this, 1, wTB ); // traceINFO
        pTracer.pushTraceBuffer( wTB );

        if ( pTracer.traceLevelFilter( 10 ) ) { // traceXNLST
          CXmlFormater wXmlFormater = new CXmlFormater();

          wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName( "doRequest" );
          wTB.appendDescr( "XmlResultLenth", wXml.length() );
          wTB.append( '\n' );

          wTB.append( wXmlFormater.format( wXml ) );

          pTracer.trace( this, 10, wTB ); // traceXNLST
          pTracer.pushTraceBuffer( wTB );
        }
      }

      response.setHeader( "Expires", String.valueOf( -1 ) ); // 1970
      response.setHeader( "Pragma", "no-cache" );
      response.setContentType( "text/xml; charset=UTF-8" );
      // The length is counted in UTF-8 bytes to match the declared charset; a character count
      // would differ whenever the reply holds non-ASCII characters.
      response.setContentLength( wXml.getBytes( "UTF-8" ).length );
      response.setStatus( HttpServletResponse.SC_OK ); // 200
      PrintWriter out = response.getWriter();
      out.print( wXml );
      out.flush();
    }

    catch ( Exception e ) {

      // Failures from the guard, dispatch, handlers or writing all land here and are traced with
      // the ask code before the exception reply is sent.
      CTraceBuffer wTB = pTracer.popTraceBuffer();

      wTB.appendMethodName( "doRequest" );
      wTB.appendDescr( "Ask", wAsk );

      pTracer.trace( this, wTB, e );
      pTracer.pushTraceBuffer( wTB );
      sendExceptionXml( response, e );
    }
  }

  /**
   * Runs the client's test on the ask's cache file and answers its text in cc:TEST; a cache
   * failure is written to the formatted log and rethrown.
   */
  private String doTest( CCacheCliHttpAsk aHttpAsk, HttpServletResponse response ) throws Exception, IOException,
      ServletException {

    if ( pTracer.traceLevelFilter( 5 ) ) { // traceDEBUG
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "doTest" );
      wTB.append( aHttpAsk.toStringDescr() );
      pTracer.trace( this, 5, wTB ); // traceDEBUG
      pTracer.pushTraceBuffer( wTB );
    }

    String wReply;
    try {
      wReply = sCacheCli.test2( aHttpAsk.getCacheFile() );
    }
    catch ( CCacheException e ) {
      CCacheLogSvc.getFormatedLog().logErr( this, "CACHE SVC TEST\u00ef\u00bf\u00bd", CException.eInString( e ) );
      throw e;
    }
    return CXmlFacilities.genXmlOneTagFlow( "cc:TEST", wReply );
  }

  /**
   * Answers cc:timestamp with the value from getTimeStamp2; the initial 0 is always overwritten or
   * the method throws.
   */
  public String doTimeFile( CCacheCliHttpAsk aHttpAsk, HttpServletResponse response ) throws Exception, IOException,
      ServletException {
    CCacheFile wCacheFile = aHttpAsk.getCacheFile();
    long wTimeStamp = 0;
    try {

      wTimeStamp = sCacheCli.getTimeStamp2( wCacheFile );
    }
    catch ( CCacheException e ) {
      throw e;
    }
    return CXmlFacilities.genXmlOneTagFlow( "cc:timestamp", String.valueOf( wTimeStamp ) );
  }

  /**
   * retourne la disponibilité d'un lock
   *
   * @param aHttpAsk
   * @return la disponibilité si le lock existe ou -1 sinon
   */
  private int getLockAvailability( CCacheCliHttpAsk aHttpAsk ) {
    // Lock state maps to availability: held gives 0, a queued transport ask 2, a running transport
    // job 6, anything else 5, and no lock -1. isHold is tested first, so a held lock reports 0
    // even if it also carries an ask or job.
    int wDispo = -1;
    // The lock key is application id, generator what, language and id, the same four values
    // lauchTransportJob locks with, so a lock set there is found here.
    CLock wLock = CLockSvc.getLockSvc().getLock( aHttpAsk.getContext().getApplicationId(),
        aHttpAsk.getGeneratorWhat(), aHttpAsk.getContext().getLanguage(), aHttpAsk.getId() );

    if ( wLock != null ) {
      if ( wLock.isHold() ) {
        wDispo = 0; // en cours d'usage
      }
      else if ( wLock.hasLockerTransportAsk() ) {
        wDispo = 2; // en attente de traitement mais dans CTransportSvc (hasTransportAsk)
      }
      else if ( wLock.hasLockerTransportJob() ) {
        wDispo = 6; // en cours de traitement dans un transporter (hasTRJobEntry)
      }
      else {
        wDispo = 5; // en attente de traitement par un transporter (ajoutera une
                    // entrée)
      }
    }
    return wDispo;
  }

  /**
   * @param wLanguage
   * @param wDataRoot
   * @param wToolRoot
   * @return un nouveau client de cache
   */
  public CCacheCli getNewCacheCli( String wLanguage, String wDataRoot, String wToolRoot ) {
    // init builds the client through this public method, so a subclass overriding it supplies a
    // different client.
    return new CCacheCli( pTracer, wLanguage, wDataRoot, wToolRoot );
  }

  @Override
  public String getServletInfo() {
    // The info string carries only the version.
    StringBuilder wSB = new StringBuilder();

    CStringFacilities.addInStringDescr( wSB, "Version", SVC_VERSION );
    return wSB.toString();
  }

  /**
   * Collect and store in a Map the server information of the application.
   *
   * @param appId:
   *          identifier of a CAdapiApplication
   * @return : dictionnaire (key=String, value=String). With Keys as:<br>
   *         .serverHost<br>
   *         .serverService<br>
   *         .serverDossier<br>
   *         .solutionId
   */
  protected Map<String, String> getSolutionInformation(String appId) {

    // Obtain application
    CAdapiApplication wAdapiApplication = getCacheCli().getX3World().findAdapiAppById(appId, true);

    // current Param solution
    CX3Solution wSolution = wAdapiApplication.getX3Solution();

    // get the host and port of the main runtime
    String wX3ServerHost = wAdapiApplication.getMainRuntime().getHost();
    String wX3ServerService = wAdapiApplication.getMainRuntime().getPortNumInString();
    String wX3ServerDossier = wAdapiApplication.getFolderId();

    // Hashtable rejects null values, so a null host, port, folder id or solution id throws
    // NullPointerException here rather than producing a partial map.
    Map<String, String> map = new Hashtable<String, String>();
    map.put("serverHost", wX3ServerHost);
    map.put("serverService", wX3ServerService);
    map.put("serverDossier", wX3ServerDossier);
    map.put("solutionId", wSolution.getId());

    return map;
  }

  public String getUrl() {
    return pUrl;
  }

  @Override
  public void init( ServletConfig config ) throws ServletException {
    // The base servlet is initialised first, before any parameter is read.
    super.init( config );

    log( CServletFacilities.buildLigneBegin( SVC_TITLE ) );

    CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
    CConfig wConfig = new CConfig( pTracer );
    // The parameter prefix combines the cache server prefix with this class's name, so a subclass
    // reads its own parameter set.
    String wFullPrefixParam = CInstallParams.buildFullPrefixParam( CInstallParams.PREFIX_CACHESERVER,
        CStringFacilities.getClasseName( this.getClass() ) );
    log( CStringFacilities.toStringDescr( "Prefix of parameters", wFullPrefixParam ) );

    // Copies the install parameters carrying that prefix into wConfig, which then supplies
    // language and roots below.
    wInstallParams.putPrefixedParamsInProperties( wFullPrefixParam, wConfig, false );
    log( CStringFacilities.toStringDescr( "Nb parameters read in CInstallParams", wConfig.toStringDescrFull( "\n" ) ) );

    // These two values come straight from the install parameters, not from the prefixed config.
    pWebServerAlias = wInstallParams.getProperty( "all.web.webserveralias" );

    pWebServerCacheId = wInstallParams
        .getProperty( "cache.ccachesvc.webserver.cache.id" );

    log( CStringFacilities.toStringDescr( "WebServerAlias", pWebServerAlias ) );
    log( CStringFacilities.toStringDescr( "WebServerCacheId", pWebServerCacheId ) );

    try {
      // Language, data root and tool root are passed unchecked to the client constructor; a
      // missing property arrives there as whatever getProperty returns.
      String wLanguage = wConfig.getProperty( CCacheConfig.PARAM_CACHE_CONFIG_LANG );
      String wDataRoot = wConfig.getProperty( CCacheConfig.PARAM_CACHE_CONFIG_APPROOT );
      String wToolRoot = wConfig.getProperty( CCacheConfig.PARAM_CACHE_CONFIG_PROGROOT );

      StringBuilder wSB = new StringBuilder( 128 );
      CStringFacilities.addInStringDescr( wSB, "Language", wLanguage );
      CStringFacilities.addInStringDescr( wSB, "DataRoot", wDataRoot );
      CStringFacilities.addInStringDescr( wSB, "ToolRoot", wToolRoot );

      log( CStringFacilities.toStringDescr( "ParamsString to build CacheCli", wSB.toString() ) );

      // ^^^^^^^^^^^^^^^^^^^^^^^ Initialiser le cache
      CCacheCli wCacheCli = getNewCacheCli( wLanguage, wDataRoot, wToolRoot );

      // ^^^^^^^^^^^^^^^^^^^^^^^ test de disponibilité de générateur

      CGeneratorsAvailabilityTester wTester = new CGeneratorsAvailabilityTester( pTracer, wCacheCli );
      // The availability tester is attached before the client is published, so no request ever
      // sees the client without it.
      wCacheCli.setCacheAvailability( wTester );

      // Publishing the client makes hasCacheCli true and opens doRequest to asks.
      setCacheCli( wCacheCli );

    }
    catch ( Exception e ) {
      // Any failure is logged and wrapped in ServletException, which keeps the container from
      // putting the servlet into service; the static client is left unchanged.
      CCacheLogSvc.getFormatedLog().logErr( this, "START CACHE SVC\u00ef\u00bf\u00bd", CException.eInString( e ) );
      throw new ServletException( e.toString() );
    }

    // The start line with the client's description is logged only after the client was stored
    // successfully.
    StringBuilder wSB = new StringBuilder();
    wSB.append( "START CACHE SVC\u00ef\u00bf\u00bd" );
    wSB.append( getCacheCli().toStringDescr() );
    CCacheLogSvc.getFormatedLog().logLine( this, wSB.toString() );
  }

  /**
   * Avec ce traitement, la requête d'origine n'est plus utile: on n'a pas besoin de lire le body<br>
   *
   * @param aAvailability
   * @param aHttpAsk
   * @return la disponibilité reçue
   */
  private int lauchTransportJob( int aAvailability, CCacheCliHttpAsk aHttpAsk ) throws CCacheException {
    // Preparer les données pour la méthode WEB qui va lancer le transport

    // Definir le nom de la méthode à lancer correspondant à ce qu'on
    // transporte !
    // ^^^^^^^^^^^^^^^^^^^^^^^^^ reconvertir le TYPE (what -> srventity)
    int wGetGeneratorWhat = aHttpAsk.getGeneratorWhat();
    // The generator what code is converted into a server entity type, which selects the transport
    // method label below.
    String wSrvEntityType = CGeneratorsWhat.whatToSrvEntityType(wGetGeneratorWhat);

    CCacheContext wContext = aHttpAsk.getContext();

    String wAdapiAppId = wContext.getApplicationId();
    String wId = aHttpAsk.getId();
    long wTimeStamp = aHttpAsk.getTimeStamp();

    // ^^^^^^^^^^^^^^^^^^^^^^^^^ Determiner les caractéristiques du SERVER
    Map<String, String> mapInfoSolution = getSolutionInformation(wAdapiAppId);

    // The map built by getSolutionInformation gives the main runtime host and port, the folder and
    // the solution of the ask's application.
    String wX3ServerHost = mapInfoSolution.get("serverHost");
    String wX3ServerService = mapInfoSolution.get("serverService");
    String wX3ServerDossier = mapInfoSolution.get("serverDossier");
    String solutionId = mapInfoSolution.get("solutionId");

    // Level 9 trace of where the transport will be sent.
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("lauchTransportJob");
      wTB.appendDescr("AdapiApplication", new String[] { wAdapiAppId });
      wTB.appendDescr("Solution", new String[] { solutionId });
      wTB.appendDescr("wX3ServerHost", new String[] { wX3ServerHost });
      wTB.appendDescr("X3ServerService", new String[] { wX3ServerService });
      wTB.appendDescr("X3ServerDossier", new String[] { wX3ServerDossier });
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // ^^^^^^^^^^^^^^^^^^^^^^^^^ Determiner la methode de transfert
    String wMethode = "";
    // Maps entity types to method labels ignoring case, e.g. "PROF" gives "PROFILE" and "XSD"
    // gives "WEB SERVICE SCHEMA".
    if (wSrvEntityType.equalsIgnoreCase("FENS")) { // FENT/FENW/FENS
      wMethode = "WINDOW - FENS";
    } else if (CGeneratorsWhat.whatToSrvEntityType(wGetGeneratorWhat)
        .equalsIgnoreCase("FENW")) {
      wMethode = "WINDOW - FENW";
    } else if (wSrvEntityType.equalsIgnoreCase("FENT")) {
      wMethode = "WINDOW - FENT";
    } else if (wSrvEntityType.equalsIgnoreCase("PROF")) {
      wMethode = "PROFILE";
    } else if (wSrvEntityType.equalsIgnoreCase("WEBS")) {
      wMethode = "WEB SERVICE";
    } else if (wSrvEntityType.equalsIgnoreCase("WEBS")) {
      wMethode = "WEB SERVICE";
    } else if ("XSD".equalsIgnoreCase(wSrvEntityType)) {
      wMethode = "WEB SERVICE SCHEMA";
    } else if (wSrvEntityType.equalsIgnoreCase("STY")) {
      wMethode = "STYLE";
    } else if (wSrvEntityType.equalsIgnoreCase("DOSPAR")) {
      wMethode = "FOLDER PARAMETERS";
    } else if (wSrvEntityType.equalsIgnoreCase("SOLLIB")) {
      wMethode = "SOLUTION LIBS";
    } else {
      // Si on sait pas mapper une des methodes
      String wMess = CStringFacilities.sprintf(
          "CCacheSvc:Can't convert the server entity type [%s]"
              + "to a transport method.",
          wSrvEntityType);
      // Thrown before anything is queued or locked, so an unmapped type leaves no pending ask and
      // no lock behind and the caller receives an exception reply.
      throw new CCacheException(CCacheException.CANT_GET, wMess);
    }

    // Gated by call tracing but written at level 1; the timestamp appears raw and in two date
    // formats.
    if (pTracer.isTraceCallsOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("lauchTransportJob");
      wTB.appendDescr("Method", new String[] { wMethode });
      wTB.appendDescr("Id", new String[] { wId });
      wTB.appendDescr("SrvEntity", new String[] { wSrvEntityType });
      wTB.appendDescr("Host", new String[] { wX3ServerHost });
      wTB.appendDescr("Service", new String[] { wX3ServerService });
      wTB.appendDescr("Dossier", new String[] { wX3ServerDossier });
      wTB.appendDescr("Language", new String[] { wContext.getLanguage() });
      wTB.appendDescr("Stamp", new String[] { String.valueOf(wTimeStamp),
          CStringFacilities.getDate14(wTimeStamp),
          CStringFacilities.timeToStringAAAAMMJJHHMMSS(wTimeStamp) });
      pTracer.trace(this, 1, wTB); // traceINFO
      pTracer.pushTraceBuffer(wTB);
    }

    // Mettre la demande en attente au niveau du transproteur
    CTransportAsk wTransportAsk = new CTransportAsk(wAdapiAppId, wX3ServerHost,
        wX3ServerService, wX3ServerDossier, wContext.getLanguage(), wMethode,
        wId, wTimeStamp);
    // The ask is queued before the lock is placed, and the lock keeps a reference to it, which is
    // what later lets getLockAvailability report 2, 5 or 6.
    CTransportSvc.getTransportSvc().addAsk(wTransportAsk);

    // Poser le LOCK de demande en attente sur la ressource !
    String wLang = wContext.getLanguage();
    // For language "XXX" no lock is set, so every request for such a resource queues another
    // transport ask.
    if (wLang.equalsIgnoreCase("XXX") == false) {
      CLockSvc.getLockSvc().lock(aHttpAsk.getContext().getApplicationId(),
          aHttpAsk.getGeneratorWhat(), wLang, wId, wTransportAsk);
    }

    // on retourner la DISPO RETOURNEE
    return aAvailability;
  }

  /**
   * send back the request body as an UTF-8 character string
   *
   * @param aHttpRequest
   * @return the request body
   * @throws Exception
   */
  protected String readPostContent(HttpServletRequest aHttpRequest) throws Exception {
    // Reads the whole body as a UTF-8 string; the body is only dumped to the trace when level 10
    // tracing is on.
    try {
      String body = CServletFacilities.getRequestBodyAsString(aHttpRequest, "UTF-8");

      if (pTracer.traceLevelFilter(10)) { // traceXNLST
        StringBuilder wSB = new StringBuilder(".readPostContent\t");
        CStringFacilities.addInStringDescr(wSB, "XmlRequest", body);
        pTracer.trace(this, 9, wSB); // fin traceXNLST
      }
      return body;
    } catch (Exception e) {
      // The original exception is replaced by a new one naming its class and the request's content
      // length and type; its message and stack are not kept.
      StringBuilder wSB = new StringBuilder(512)
        .append(".readPostContent\tCANT READ POST");
      CStringFacilities.addInStringDescr(wSB, "Exception", CStringFacilities.getClasseName(e.getClass()));
      CStringFacilities.addInStringDescr(wSB, "getContentLength", aHttpRequest.getContentLength());
      CStringFacilities.addInStringDescr(wSB, "getContentType", aHttpRequest.getContentType());
      throw new Exception(wSB.toString());
    }
  }

  /**
   * Replies with status 200 and an exception body, so clients detect errors by parsing the REPLY
   * document; the XML is also written to the servlet log.
   */
  private void sendExceptionXml( HttpServletResponse response, Exception e ) {
    try {
      String wXml = CXmlFacilities.genXmlStandAloneDocument( "REPLY", CXmlFacilities.genXmlExceptionFlow( e ) );
      response.setHeader( "Expires", String.valueOf( -1 ) ); // 1970
      response.setContentType( "text/xml; charset=UTF-8" );
      response.setContentLength( wXml.getBytes( "UTF-8" ).length );
      response.setStatus( HttpServletResponse.SC_OK ); // 200
      log( wXml );
      PrintWriter out = response.getWriter();

      out.print( wXml );
      out.flush();
    }
    catch ( IOException e2 ) {
      // A failure to write the reply is only logged; the caller receives nothing further.
      log( ".sendExceptionXml: CAN'T WRITE EXCEPTION" );
    }
  }

  /**
   * Only the constructor calls this in the code shown; the value is read back through getUrl.
   */
  public void setUrl( String aUrl ) {
    pUrl = aUrl;
  }
}
