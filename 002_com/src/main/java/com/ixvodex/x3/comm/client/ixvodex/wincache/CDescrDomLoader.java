/*
 * Loads one description document on a daemon thread while the calling thread waits on a CLocker
 * for at most a given duration. startLoadDom prepares the locker, starts the thread and waits. The
 * worker asks the cache client for the resource, parses it and stores it into the shared CDescrDom
 * through putXml and putDom, retrying with a pause between tries up to MAX_NB_TRY_TO_LOAD_DESCR
 * times. Any failure is stored in pStoredException and the entry's asked mark is cleared, and
 * startLoadDom rethrows the stored exception once the wait ends. After its loop the worker drops
 * its references.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CLocker;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheContext;
import com.ixvodex.x3web.cache.CCacheRessource;
import com.ixvodex.x3web.generator.util.CGeneratorsWhat;

import org.w3c.dom.Document;

class CDescrDomLoader extends Thread
{


  static final String     KEYMESS_EXCEPTION_DURING_LOADING  = "error.winmanager.loading";

  static final String     KEYMESS_EXCEPTION_GETTING_CTX     = "error.winmanager.getting.ctx";

  static final String     KEYMESS_EXCEPTION_GETTING_XML     = "error.winmanager.getting.xml";

  static final String     LIB_DESCRKIND                     = "KindOfXml[%s]=>GeneratorWhat=[%s]";

  static final String     LIB_LOAD_END_WAIT                 = "LOAD END WAIT";

  static final String     LIB_LOAD_START_WAIT               = "LOAD START WAIT";

  static final String     LIB_LOADED                        = "loaded";

  static final String     LIB_MAX_DURATION                  = "MaxDuration";

  static final String         LIB_METHOD_LOADESCR = "loadDescrDom";

  static final String     LIB_METHOD_RUN                    = "run";

  static final String     LIB_METHOD_START_LOAD             = "startLoadDom";

  static final String     LIB_NBTRY                         = "NbTrys";

  static final String     LIB_THRAED_ALIVE                  = "Thread.isAlive";

  static final String     LIB_WINDOW_DESCR_AVAILABILITY     = "XmlWindowDecr.availability";

  static final String     LIB_WINDOW_DESCR_AVAILABLE        = "XmlWindowDecr.available";

  static final String     LIB_XML_DESCR_SIZE                = "Xml descr size";

  /**
   * 50 tries with a 200 ms pause give LOADING_IMEOUT = 200 * 50 = 10000 ms, which counts only the
   * pauses.
   */
  private static int      MAX_NB_TRY_TO_LOAD_DESCR          = 50;


  private static long SLEEPING_WHEN_LOADING = 200;

  static long             LOADING_IMEOUT                    = SLEEPING_WHEN_LOADING * MAX_NB_TRY_TO_LOAD_DESCR;

  static final String TRACER_MODULE_FACTORY = "fac";

  /**
   * Unknown kinds throw; buildCantLoadException catches that and puts the exception message into
   * its report.
   */
  private static int kindOfWindowDescrToWhat(int aKindOfWindowDescr) throws Exception
  {
    switch (aKindOfWindowDescr) {
    case 1:
      return 4;
    case 2:
      return 1;
    case 3:
      return 5;
    case 4:
      return 11;
    case 5:
      return 6;
    case 6:
      return 10;
    case 7:
      return 7;
    case 8:
      return 8;
    case 9:
      return 9;
    default:
      throw new Exception(String.format(
          "Unable to convert kind Of DomDescr [%d] to \"CGeneratorsWhat\".",
          aKindOfWindowDescr));
    }
  }

  /**
   * Written by the worker thread, or by startLoadDom when the wait itself fails, and read by
   * startLoadDom after the wait.
   */
  CDescrException pStoredException = null;

  /**
   * Created by startLoadDom and set to null after its wait; run works on a local copy.
   */
  CLocker pThreadLocker;

  long                    pTimeStampMilliSec;

  ITracer                 pTracer;

  IFormatedLog            pLogger;

  CCacheCli               pCacheCli;
  CCacheContext           pCacheContext;

  CDescrParser            pParser;

  IWinAsker               pWinAsker;

  CDescrDom               pDescrDom;

  int                 pKindOfDomDescr;

  String                  pWindowId;



  /**
   * Runs as a daemon thread, named from the window id and System.nanoTime().
   */
  CDescrDomLoader(
      ITracer aTracer,
      IFormatedLog aLogger, 
      CCacheCli aCacheCli,
      CDescrParser aParser,
      IWinAsker aWinAsker,
      CDescrDom aDescrDom,
      int aKindOfWindowDescr,
      String aWindowId,
      long aTimeStampMilliSec,
      CCacheContext aCacheContext)
  {
    super.setDaemon(true);
    super.setName("DomLoader_" + aWindowId + '_' + System.nanoTime());

    pTracer = aTracer;
    pLogger = aLogger;

    pCacheCli = aCacheCli;
    pParser = aParser;

    pWinAsker = aWinAsker;

    pDescrDom = aDescrDom;
    pKindOfDomDescr = aKindOfWindowDescr;
    pWindowId = aWindowId;
    pTimeStampMilliSec = aTimeStampMilliSec;
    pCacheContext = aCacheContext;
  }


  /**
   * Fills the message template from the window asker with the window id and the application id.
   */
  private String buildAdapiMessageException()
  {
    String wMessFormat = pWinAsker.getMessageForWinManager(KEYMESS_EXCEPTION_DURING_LOADING);

    return CStringFacilities.sprintf(wMessFormat, pWindowId, pCacheContext.getApplicationId());
  }

  /**
   * Builds, without throwing, a report of the kind, window, try count, availability, entry state
   * and cache context; callers throw it.
   */
  private CDescrException buildCantLoadException(int aNbTry, int aAvailability)
      throws Exception
  {
    StringBuilder wMessage = new StringBuilder();

    String wKindOfXml = CDescrDomManager.kindOfWindowDescrToString(pKindOfDomDescr);

    String wMessFormatA = pWinAsker.getMessageForWinManager(KEYMESS_EXCEPTION_GETTING_XML);
    wMessage.append(CStringFacilities.sprintf(wMessFormatA, wKindOfXml, pWindowId, pCacheContext.getApplicationId()));
    wMessage.append('\n');
    wMessage.append('\n');

    String wMessFormatB = pWinAsker.getMessageForWinManager(KEYMESS_EXCEPTION_GETTING_CTX);
    wMessage.append(CStringFacilities.sprintf(wMessFormatB, String.valueOf(aNbTry), CCacheCli
        .availabilityToString(aAvailability)));
    wMessage.append('\n');
    wMessage.append('\n');

    String wWhat = null;
    try {
      wWhat = CGeneratorsWhat.whatToString(kindOfWindowDescrToWhat(pKindOfDomDescr));
    }
    catch (Exception e)
    {
      wWhat = e.getLocalizedMessage();
    }
    wMessage.append(String.format(LIB_DESCRKIND, wKindOfXml, wWhat));
    wMessage.append('\n');

    wMessage.append(pDescrDom.toStringDescr());
    wMessage.append('\n');

    wMessage.append(pCacheContext.toStringDescr());
    // CANT_GET_WINDOW_DESCR means the resource could not be obtained; buildStoredLoaderException
    // uses ERR_WHEN_GET_WINDOW_DESCR for any other failure.
    return new CDescrException(CDescrException.CANT_GET_WINDOW_DESCR, wMessage.toString());
  }

  private CDescrException buildStoredLoaderException(Throwable e)
  {
    return new CDescrException(CDescrException.ERR_WHEN_GET_WINDOW_DESCR, e, buildAdapiMessageException());
  }

  /**
   * Makes one attempt and returns the availability code. When the resource is not available it
   * throws at once. When it is available, the XML is parsed and then stored with the loader's
   * stamp, and putDom clears the asked mark. In any other state nothing is stored and run tries
   * again.
   */
  private int loadDescrDomOfWindow(int aNbTry) throws CDescrException, Exception
  {
    int wGeneratorWhat = kindOfWindowDescrToWhat(pKindOfDomDescr);
    CCacheRessource wXmlWindowDescr = pCacheCli.getResourceAvailable(
        wGeneratorWhat,
        pWindowId,
        pTimeStampMilliSec,pCacheContext);
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_LOADESCR);
      wTB.appendDescr(LIB_WINDOW_DESCR_AVAILABLE, wXmlWindowDescr.isAvailable()); 
      wTB.appendDescr(LIB_WINDOW_DESCR_AVAILABILITY, 
          new String[] { wXmlWindowDescr.getAvailabilityInString() });
      pTracer.trace(this, 1, wTB);
      
      pTracer.pushTraceBuffer(wTB);
    }
    if (wXmlWindowDescr.isNotAvailable()) {
      throw buildCantLoadException(aNbTry, wXmlWindowDescr.getAvailability());
    }

    if (wXmlWindowDescr.isAvailable()) {
      String wXml = wXmlWindowDescr.getContent();
      // The XML is parsed before anything is stored, so a parse error leaves the entry unchanged.
      Document wDom = CDomFacilities.getDocument(wXml, true);
      pDescrDom.putXml(wXml);
      pDescrDom.putDom(pTimeStampMilliSec, wDom);

      // The formatted XML is added only when debug tracing is on and the "fac" module filter
      // passes.
      if (pTracer.isTraceDebugOn()) {

        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_LOADESCR);
        wTB.appendDescr(LIB_XML_DESCR_SIZE, wXmlWindowDescr.getLength());

        if (pTracer.traceModuleFilter(TRACER_MODULE_FACTORY)) {
          CXmlFormater wXmlFormater = new CXmlFormater();
          wTB.append(wXmlFormater.format(wXml));
        }

        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
    }

    return wXmlWindowDescr.getAvailability();
  }

  /**
   * pTracer is kept. run's error path still uses the logger and the entry, so this runs only after
   * the loop.
   */
  private void release()
  {

    pLogger = null;
    pCacheCli = null;
    pParser = null;
    pWinAsker = null;
    pDescrDom = null;
    pCacheContext = null;
  }

  @Override
  public void run()
  {
    int wNbTrys = 0;
    CLocker wLocker = pThreadLocker;
    while (wLocker.canContinue()) {
      try {
        
        wNbTrys++;
        int wAvailability = loadDescrDomOfWindow(wNbTrys);
        boolean wLoaded = (wAvailability == 1) && pDescrDom.hasDescrDomLoaded();

        if (pTracer.isTraceDebugOn()) {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName(LIB_METHOD_RUN);
          wTB.appendDescr(LIB_NBTRY, wNbTrys);
          wTB.appendDescr(LIB_LOADED, wLoaded);
          pTracer.trace(this, 9, wTB);
          pTracer.pushTraceBuffer(wTB);
        }
        if (wLoaded) {
          wLocker.stopWaiting();
        }
        else if (wNbTrys == MAX_NB_TRY_TO_LOAD_DESCR) {
          throw buildCantLoadException(wNbTrys, wAvailability);
        }
        else {
          sleepWhenLoading();
        }
      }
      catch (Throwable e) {
        // Other throwables are wrapped with ERR_WHEN_GET_WINDOW_DESCR and the window message.
        pStoredException = (e instanceof CDescrException) 
            ? (CDescrException)e 
            : buildStoredLoaderException(e);
        
        pLogger.logErr(
            this,
            "ABNORMAL LOADING OF A FILE\u00c2\u00a7" + pDescrDom.toStringDescr(),
            pStoredException.toStringDescrMini());
        
        // Clearing the asked mark lets a later mustLoadDescrDom return true and start a new load.
        pDescrDom.killDescrDomAsked();

        wLocker.stopWaiting();
      }
    }
    // startLoadDom sets the field to null after its wait ends, so the locker read at start is
    // used: once nobody waits on it, breaking it does nothing.
    wLocker.breakWaitingReply();
    release();
  }

  /**
   * Interruption is ignored and the loop goes on.
   */
  private void sleepWhenLoading()
  {
    try {
      Thread.sleep(SLEEPING_WHEN_LOADING);
    }
    catch (Exception er) {}
  }

  /**
   * Can run once per instance, since Thread.start throws when a thread is started twice. If the
   * wait throws, the worker is killed and the wait error is stored. Either stored exception is
   * thrown after the end-of-wait trace.
   */
  void startLoadDom(long aMaxDuration) throws CDescrException
  {

    pThreadLocker = new CLocker(pTracer, this);
    pThreadLocker.prepareWaiting();


    start();

    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTD = pTracer.popTraceBuffer();
      wTD.appendMethodName(LIB_METHOD_START_LOAD);
      wTD.append(LIB_LOAD_START_WAIT);
      wTD.appendDescr(LIB_THRAED_ALIVE, isAlive());
      wTD.appendDescr(LIB_MAX_DURATION, aMaxDuration);
      pTracer.trace(this, 1, wTD);
      pTracer.pushTraceBuffer(wTD);
    }

    
    
    try {
      pThreadLocker.startWaiting(aMaxDuration);
    }
    catch (Exception e) {
      if (pTracer.traceLevelFilter(1)) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_START_LOAD);
        wTB.append('\t');
        wTB.append(buildAdapiMessageException());
        pTracer.trace(this, wTB, e);
      }

      pThreadLocker.killThreadAfterWait();

      pStoredException = buildStoredLoaderException(e);
    }
    pThreadLocker = null;

    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTD = pTracer.popTraceBuffer();
      wTD.appendMethodName(LIB_METHOD_START_LOAD);
      wTD.append(LIB_LOAD_END_WAIT);
      pTracer.trace(this, 1, wTD);
      pTracer.pushTraceBuffer(wTD);
    }

    if (pStoredException != null) {
      throw pStoredException;
    }
  }

}
