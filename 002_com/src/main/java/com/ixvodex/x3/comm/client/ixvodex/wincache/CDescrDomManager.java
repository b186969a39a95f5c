/*
 * Caches parsed description documents for one kind of description, which is fixed at construction.
 * Each entry is keyed by solution, dossier, language and window id. A lookup builds the key and
 * reads it from CDescrDomMap, registering an empty entry on a miss. It then starts a
 * CDescrDomLoader when the entry must be (re)loaded or its pending request has run too long, or a
 * CDescrDomWaiter when a request is already pending. setDescrDom stores a supplied document under
 * the same key without loading. Tracing uses the asking caller's tracer. Text, trace and XML dumps
 * combine the kind, the map and the cache client.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheContext;

import org.w3c.dom.Document;

/**
 * Implements the two describer interfaces so that its state can be written as text, as trace
 * entries or as an XML element alongside the manager contract.
 */
public class CDescrDomManager implements IDescrDomManager, IDescriber, ITraceDescriber
{

    static final String KEYMESS_ERROR_WINDESCR_STATE = "error.winmanager.window.state";

    /**
     * Numeric kind codes. setKindOfDomDescr turns each matching *_LIB name into one of these, and
     * kindOfWindowDescrToString turns a code back into its name.
     */
    static final int KIND_FENS = 1;
    static final int KIND_FENW = 2;
    static final int KIND_FENT = 3;
    static final int KIND_PROF = 4;
    static final int KIND_WEBS = 5;
    static final int KIND_STY = 6;
    static final int KIND_SOLLIB = 7;
    static final int KIND_DOSPAR = 8;
    static final int KIND_XSD = 9;

    public static final String KIND_FENS_LIB = "fens";
    public static final String KIND_FENW_LIB = "fenw";
    public static final String KIND_FENT_LIB = "fent";
    public static final String KIND_PROF_LIB = "prof";
    public static final String KIND_WEBS_LIB = "webs";
    public static final String KIND_STY_LIB = "sty";
    public static final String KIND_SOLLIB_LIB = "sollib";
    public static final String KIND_DOSPAR_LIB = "dospar";
    public static final String KIND_XSD_LIB = "xsd";

    /**
     * TIMEOUT_LOADING is handed to every loader started by findDescrDom, and TIMEOUT_WAITING to
     * every waiter; the waiting value is the smaller of the two.
     */
    static final long TIMEOUT_LOADING = 35000;
    static final long TIMEOUT_WAITING = 30000;

    /**
     * Any code outside 1..9 falls back to the "fenw" name; for example 0 or 42 both give "fenw".
     */
    static String kindOfWindowDescrToString(int aKindOfWindowDescr)
    {
        switch (aKindOfWindowDescr)
        {
            case KIND_FENS:
                return KIND_FENS_LIB;
            case KIND_FENW:
                return KIND_FENW_LIB;
            case KIND_FENT:
                return KIND_FENT_LIB;
            case KIND_PROF:
                return KIND_PROF_LIB;
            case KIND_WEBS:
                return KIND_WEBS_LIB;
            case KIND_STY:
                return KIND_STY_LIB;
            case KIND_SOLLIB:
                return KIND_SOLLIB_LIB;
            case KIND_DOSPAR:
                return KIND_DOSPAR_LIB;
            case KIND_XSD:
                return KIND_XSD_LIB;
            default:
                return KIND_FENW_LIB;
        }
    }

    // keep several object by winName (FENS - FENS_GRECS.LIB_AZE - FENS_GRECS.LIB_RTY)
    CDescrDomMap pDescrDomMap;

    /**
     * Passed to every loader this manager starts, and included in the manager's text, trace and
     * XML descriptions.
     */
    CCacheCli pCacheCli;

    /**
     * Set once by the constructor through setKindOfDomDescr, then passed to every loader and
     * waiter so they know which kind of description they handle.
     */
    int pKindOfDomDescr;
    /**
     * One parser instance is shared by every loader created by this manager.
     */
    private CDescrParser pDescrParser;

    static final String WINDOW_FENS = "WINDOW_FENS";
    static final String WINDOW_DESCR = "WINDOW_DESCR";

    protected ITracer pTracer;
    IFormatedLog pLogger;

    static final String LIB_APPENDNEW = "addNewWindow";
    static final String LIB_METHOD_GETDESCR = "getDescrDom";
    static final String LIB_SIZES = "winManagerSize before|after";
    static final String LIB_DESCRDOM_EXIST = "Exist";

    static final String LIB_ADD_NEWWIN = "Add new window entry in WinManager";
    static final String LIB_ADAPIAPP = "AdapiApplication";
    static final String LIB_DESCRDOM_KEY = "DescrDomKey";
    static final String LIB_DESCRDOM_ID = "DescrDomId";

    static final String LIB_KINDOFWINDESCR = "KindOfDomDescr";
    static final String LIB_TIMESTAMP_SERVER = "TimeStampServer";
    static final String LIB_METHOD_SETDESCR = "setDescrDom";
    static final String LIB_TIMESTAMP_GENERATED = "TimeStampGenerated";
    static final String LIB_DOM_ASKED = "DescrDomAsked";
    static final String LIB_DOM_ASKEDURATION = "AskDuration";
    static final String TAG_MANAGER = "descrdommanager";

    /**
     * The requested kind is traced before it is validated, so a bad kind still appears in the
     * debug trace before setKindOfDomDescr throws and aborts construction. aTracer is dereferenced
     * immediately, so it must not be null.
     */
    public CDescrDomManager(ITracer aTracer, IFormatedLog aLogger, CCacheCli aCacheCli, String aKindOfDomDescr)
            throws Exception
    {
        this.pTracer = aTracer;

        if (pTracer.isTraceDebugOn())
        {
            // The trace buffer is borrowed from the tracer and must be pushed back after tracing
            // so it can be reused.
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendConstructorName();
            wTB.appendDescr(LIB_KINDOFWINDESCR, new String[] { aKindOfDomDescr });

            pTracer.trace(this, 9, wTB);

            pTracer.pushTraceBuffer(wTB);
        }
        pLogger = aLogger;
        pCacheCli = aCacheCli;

        pDescrDomMap = new CDescrDomMap(aTracer);
        // Throws Exception for an unknown kind name, so no manager is ever built without a valid
        // kind code.
        setKindOfDomDescr(aKindOfDomDescr);
        pDescrParser = new CDescrParser(aTracer);

        if (pTracer.isTraceDebugOn())
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendConstructorName();
            // addDescrInTB reads pDescrDomMap and pCacheCli, so both must already be assigned when
            // this second trace runs.
            addDescrInTB(wTB);

            pTracer.trace(this, 9, wTB);

            pTracer.pushTraceBuffer(wTB);
        }
    }

    public CDescrParser getParser()
    {
        return pDescrParser;
    }

    /**
     * Appends the kind name, then the map's size, then the cache client's own description, and
     * returns the same builder so calls can be chained.
     */
    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
        CStringFacilities.addInStringDescr(aSB, LIB_KINDOFWINDESCR, getKindOfWindowDescrInString());
        pDescrDomMap.addDescrInSB(aSB);
        pCacheCli.addDescrInSB(aSB);
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
        aTB.appendDescr(LIB_KINDOFWINDESCR, new String[] { getKindOfWindowDescrInString() });
        pDescrDomMap.addDescrInTB(aTB);
        pCacheCli.addDescrInTB(aTB);
        return aTB;
    }

    /**
     * Joins the context parts and the window id with '+'. For example, solution SOL, dossier DOS,
     * language ENG and window W1 give "SOL+DOS+ENG+W1". findDescrDom, setDescrDom and
     * isDescrDomAvailable all build keys this way, so they address the same entry. A null part is
     * appended as the text "null".
     */
    private String buildWindowKey(String aWindowId, CCacheContext aCacheContext)
    {
        StringBuilder wSB = new StringBuilder(64);

        wSB.append(aCacheContext.getX3Solution());
        wSB.append('+');
        wSB.append(aCacheContext.getX3Dossier());
        wSB.append('+');
        wSB.append(aCacheContext.getLanguage());
        wSB.append('+');
        wSB.append(aWindowId);

        return wSB.toString();
    }

    // old call to replace by getDescrDom()
    @Override
    @Deprecated
    public Document getDescrDomOfWindow(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec,
                                        CCacheContext aCacheContext) throws CDescrException
    {
        return getDescrDom(aWinAsker, aWindowId, aTimeStampMilliSec, aCacheContext);
    }

    public String getXml()
    {
        return getXml(new CLDomOutputFormat(true, true));
    }

    public String getXml(CLDomOutputFormat aOutputFormat)
    {
        return getDom().serialize(aOutputFormat);
    }

    /**
     * Builds a fresh document on every call, with the manager element as its root.
     */
    public CLDomDocument getDom()
    {
        CLDomDocument wDom = new CLDomDocument(pTracer);

        CLDomElement wManagerElmt = toDomElement(wDom);
        wDom.appendChild(wManagerElmt);

        return wDom;
    }

    /**
     * The manager element carries the kind name as an attribute; its first child is the cache
     * client element and its second is the map element.
     */
    public CLDomElement toDomElement(CLDomDocument aDom)
    {
        // ------------------------------------------
        // write the header
        // ------------------------------------------
        CLDomElement wManagerElmt = aDom.createElement(TAG_MANAGER);

        wManagerElmt.setAttribute(LIB_KINDOFWINDESCR, getKindOfWindowDescrInString());

        // ------------------------------------------
        // write the cache client
        // ------------------------------------------
        wManagerElmt.appendChild(pCacheCli.toDomElement(aDom));

        // ------------------------------------------
        // write map of descr windows
        // ------------------------------------------
        wManagerElmt.appendChild(pDescrDomMap.toDomElement(aDom));

        return wManagerElmt;
    }

    public Document getDescrDom(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec,
                                CCacheContext aCacheContext) throws CDescrException
    {

        // identify the object
        CDescrDomReply wReply = findDescrDom(aWinAsker, aWindowId, aTimeStampMilliSec, aCacheContext);

        // Returns the document the entry holds at the moment findDescrDom returns, after any
        // loader or waiter it started.
        return wReply.getDescrDom().getDom();
    }

    @Deprecated
    public Document getDescrDomOfWindow(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec, String aLang,
                                        String aApplicationId) throws CDescrException
    {
        return getDescrDom(aWinAsker, aWindowId, aTimeStampMilliSec, aLang, aApplicationId);
    }

    public Document getDescrDom(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec, String aLang,
                                String aApplicationId) throws CDescrException
    {
        // The lookup context is built from only the language and the application id, so the
        // solution and dossier parts of the key come from whatever that context derives from them.
        CDescrDomReply wReply = findDescrDom(aWinAsker, aWindowId, aTimeStampMilliSec,
                                             new CCacheContext(aLang, aApplicationId));

        return wReply.getDescrDom().getDom();
    }

    /**
     * Performs the same lookup as getDescrDom but returns the whole reply, letting the caller see
     * whether the entry was created by this call.
     */
    public CDescrDomReply getDescrInst(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec, String aLang,
                                       String aApplicationId) throws CDescrException
    {

        // identify the object
        CDescrDomReply wReply = findDescrDom(aWinAsker, aWindowId, aTimeStampMilliSec,
                                             new CCacheContext(aLang, aApplicationId));

        return wReply;
    }

    // ////////////////////////////////////////////////////////////////
    // finds or creates the description, then loads it or waits for it
    // ////////////////////////////////////////////////////////////////
    private CDescrDomReply findDescrDom(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec,
                                        CCacheContext aCacheContext) throws CDescrException
    {
        // The loader, the waiter and the traces all use the asker's tracer rather than the
        // manager's.
        ITracer wWinAskerTracer = aWinAsker.getTracer();

        // identify the object
        // do not lock the tracer, we can return window descr if application if not known by x3web proxy

        String wKey = buildWindowKey(aWindowId, aCacheContext);

        CDescrDom wDescrDom = pDescrDomMap.getWindow(wKey);

        traceDescrDom(LIB_METHOD_GETDESCR, aWinAsker, aWindowId, aTimeStampMilliSec, aCacheContext, wKey, wDescrDom);

        boolean wExist = (wDescrDom != null);

        if (!wExist)
        {
            // On a miss, an empty entry is registered in the map before any loading, so the loader
            // has an entry to fill and later lookups with the same key find it.
            wDescrDom = newDescrDom(aWinAsker, wKey, aWindowId);
        }
        // isNew is true only when this call created the entry.
        CDescrDomReply wReply = new CDescrDomReply(wDescrDom, !wExist);

        // no "else" with the previous test!
        if (wDescrDom.mustLoadDescrDom(wWinAskerTracer, aTimeStampMilliSec) || isDescrDomAskTooLong(aWinAsker, wDescrDom))
        {
            // The asker is told "LOADING" before the loader starts.
            aWinAsker.listenWindowLoading(aWindowId, "LOADING");
            CDescrDomLoader wWinDomLoader = new CDescrDomLoader(wWinAskerTracer, pLogger, pCacheCli, pDescrParser,
                                                                aWinAsker, wDescrDom, getKindOfDomDescr(), aWindowId,
                                                                aTimeStampMilliSec, aCacheContext);

            wWinDomLoader.startLoadDom(TIMEOUT_LOADING);
        }
        else
        {
            // the description is already asked
            // the current thread should wait for the response

            if (wDescrDom.hasDescrDomAsked())
            {
                aWinAsker.listenWindowLoading(aWindowId, "WAITING");

                CDescrDomWaiter wWinDomWaiter = new CDescrDomWaiter(wWinAskerTracer, pLogger, aWinAsker, wDescrDom,
                                                                    getKindOfDomDescr(), aWindowId, aCacheContext);
                wWinDomWaiter.startWaitDom(TIMEOUT_WAITING);
            }

        }

        return wReply;

    }

    /**
     * Records the map size before inserting so the trace can show the sizes before and after. Any
     * failure to create or insert the entry is rethrown as CDescrException with code
     * CANT_GET_WINDOW_DESCR, keeping the cause.
     */
    private CDescrDom newDescrDom(IWinAsker aWinAsker, String aKey, String aDescrId) throws CDescrException
    {
        ITracer wWinAskerTracer = aWinAsker.getTracer();

        // just a trace to verify the winmanager size clearing
        int wOldSize = pDescrDomMap.size();

        CDescrDom wDescrDom = null;

        // need an exception,only wizard can return to client for this case
        // with an textual explanation of situation
        try
        {
            wDescrDom = pDescrDomMap.addNewWindow(aKey, instanciateDescrDom(aKey, aDescrId));
        }
        catch (Exception e)
        {
            throw new CDescrException(CDescrException.CANT_GET_WINDOW_DESCR, e, "unable to instanciate DescrDom");
        }

        if (wWinAskerTracer.isTraceCallsOn())
        {
            CTraceBuffer wTB = wWinAskerTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_GETDESCR);

            wTB.append(LIB_APPENDNEW);

            wTB.appendDescr(LIB_DESCRDOM_KEY, new String[] { aKey });
            wTB.appendDescr(LIB_DESCRDOM_ID, new String[] { aDescrId });

            wTB.appendDescr(LIB_SIZES, wOldSize, pDescrDomMap.size());

            wWinAskerTracer.trace(this, 1, wTB);

            wWinAskerTracer.pushTraceBuffer(wTB);
        }
        return wDescrDom;

    }

    /**
     * Factory hook, called only from newDescrDom; a subclass can override it to supply its own
     * CDescrDom subtype for new entries.
     */
    protected CDescrDom instanciateDescrDom(String aKey, String aDescrId) throws Exception
    {
        return new CDescrDom(pTracer, aKey, aDescrId);
    }

    int getKindOfDomDescr()
    {
        return pKindOfDomDescr;
    }

    String getKindOfWindowDescrInString()
    {
        return kindOfWindowDescrToString(pKindOfDomDescr);
    }

    /**
     * Capacity hint for toStringDescr: the map's fixed estimate of 32 plus the cache client's
     * estimate.
     */
    public int getLengthOfDescr()
    {
        return pDescrDomMap.getLengthOfDescr() + pCacheCli.getLengthOfDescr();
    }

    @Override
    @Deprecated
    public boolean isDescrDomOfWindowAvailable(ITracer aTracer, String aWindowId, long aTimeStampMilliSec,
                                               CCacheContext aCacheContext)
    {
        return isDescrDomAvailable(aTracer, aWindowId, aTimeStampMilliSec, aCacheContext);
    }

    /**
     * Returns true only when an entry exists, its document is loaded, and it does not need
     * reloading for the given timestamp. It reads the map directly, so it never creates an entry,
     * traces anything or starts a load.
     */
    public boolean isDescrDomAvailable(ITracer aTracer, String aWindowId, long aTimeStampMilliSec,
                                       CCacheContext aCacheContext)
    {

        String wKey = buildWindowKey(aWindowId, aCacheContext);

        CDescrDom wAdapiWindow = pDescrDomMap.get(wKey);

        // use for optimization when the window is not available
        return ((wAdapiWindow != null) && wAdapiWindow.hasDescrDomLoaded()
                && !wAdapiWindow.isDescrDomMustBeLoaded(aTracer, aTimeStampMilliSec));
    }

    // ////////////////////////////////////////////////////////////////
    // look for abnomalities on descriptions
    // - if the asking is very long => log an error and ask to reload it
    // ///////////////////////////////////////////////////////////////
    static final String BAND_ABNORMAL_STATE = "ABNORMAL STATE OF A DESCRIPTION: RELOAD\u00c2\u00a7";

    /**
     * Compares the entry's pending ask duration with CDescrDomLoader.LOADING_IMEOUT. When the
     * limit is exceeded, it logs an error and returns true so that findDescrDom starts a new load.
     */
    private boolean isDescrDomAskTooLong(IWinAsker aWinAsker, CDescrDom aAdapiWindow)
    {
        long wDescrDomAskDuration = aAdapiWindow.getDescrDomAskDuration();
        boolean wDescrDomAskTooLong = (wDescrDomAskDuration > CDescrDomLoader.LOADING_IMEOUT);
        if (wDescrDomAskTooLong)
        {
            // The message format comes from the asker under the error key and is filled with the
            // entry key and the duration. The logged band is followed by the manager's full text
            // description.
            String wFormat = aWinAsker.getMessageForWinManager(KEYMESS_ERROR_WINDESCR_STATE);
            String wMess = CStringFacilities.sprintf(wFormat, aAdapiWindow.getKey(),
                                                     String.valueOf(wDescrDomAskDuration));
            pLogger.logErr(this, BAND_ABNORMAL_STATE + toStringDescr(), wMess);
        }
        return wDescrDomAskTooLong;
    }

    /**
     * Stores the given document and timestamp on the entry, creating the entry first if it is
     * missing. No loader or waiter is involved.
     */
    public void setDescrDom(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec,
                            CCacheContext aCacheContext, Document aDom) throws Exception
    {
        // identify the object
        // do not lock the tracer, web service can force window descr even if application if not known by x3web proxy

        String wKey = buildWindowKey(aWindowId, aCacheContext);

        CDescrDom wDescrDom = pDescrDomMap.getWindow(wKey);

        traceDescrDom(LIB_METHOD_SETDESCR, aWinAsker, aWindowId, aTimeStampMilliSec, aCacheContext, wKey, wDescrDom);

        if (wDescrDom == null)
        {
            wDescrDom = newDescrDom(aWinAsker, wKey, aWindowId);
        }

        wDescrDom.putDom(aTimeStampMilliSec, aDom);

    }

    /**
     * Writes a trace only when the asker's tracer has call tracing on. For an existing entry, it
     * also records the entry's generation timestamp (or CDescrDom.LIB_STAMP_UNKNOWN when there is
     * none) and its ask duration.
     */
    private void traceDescrDom(String aMethodLib, IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec,
                               CCacheContext aCacheContext, String aKey, CDescrDom aDescrDom)
    {
        ITracer wWinAskerTracer = aWinAsker.getTracer();

        if (wWinAskerTracer.isTraceCallsOn())
        {
            boolean wExist = (aDescrDom != null);
            CTraceBuffer wTB = wWinAskerTracer.popTraceBuffer();

            wTB.appendMethodName(aMethodLib);

            wTB.appendDescr(LIB_DESCRDOM_KEY, new String[] { aKey });
            wTB.appendDescr(LIB_DESCRDOM_EXIST, wExist);
            wTB.appendDescr(LIB_KINDOFWINDESCR, new String[] { getKindOfWindowDescrInString() });
            wTB.appendDescr(LIB_DESCRDOM_ID, new String[] { aWindowId });

            wTB.appendDescr(LIB_ADAPIAPP, new String[] { aCacheContext.getX3Solution(), aCacheContext.getX3Dossier() });

            wTB.appendDescr(LIB_TIMESTAMP_SERVER,
                            new String[] { CStringFacilities.timeToStringAAAAMMJJHHMMSS(aTimeStampMilliSec) });
            if (wExist)
            {
                wTB.appendDescr(LIB_TIMESTAMP_GENERATED,
                                new String[] { aDescrDom.hasTimeStamp() ? CStringFacilities.timeToStringAAAAMMJJHHMMSS(aDescrDom.getTimeStamp())
                                                                       : CDescrDom.LIB_STAMP_UNKNOWN });

                long wDescrDomAskDuration = aDescrDom.getDescrDomAskDuration();

                // A positive ask duration is reported as DescrDomAsked true, and the duration
                // itself is added only in that case.
                wTB.appendDescr(LIB_DOM_ASKED, (wDescrDomAskDuration > 0));

                if (wDescrDomAskDuration > 0)
                {
                    wTB.appendDescr(LIB_DOM_ASKEDURATION, wDescrDomAskDuration);
                }
            }
            wWinAskerTracer.trace(this, 1, wTB);

            wWinAskerTracer.pushTraceBuffer(wTB);
        }

    }

    /**
     * Matching is exact and case-sensitive against the *_LIB names. A null or unknown name matches
     * nothing and throws Exception, for example "Unknown kind of description [null]".
     */
    private void setKindOfDomDescr(String aKindOfDescr) throws Exception
    {
        if (KIND_FENS_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_FENS;
        }
        else if (KIND_FENW_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_FENW;
        }
        else if (KIND_FENT_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_FENT;
        }
        else if (KIND_PROF_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_PROF;
        }
        else if (KIND_WEBS_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_WEBS;
        }
        else if (KIND_XSD_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_XSD;
        }
        else if (KIND_STY_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_STY;
        }
        else if (KIND_SOLLIB_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_SOLLIB;
        }
        else if (KIND_DOSPAR_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_DOSPAR;
        }
        else if (KIND_FENS_LIB.equals(aKindOfDescr))
        {
            pKindOfDomDescr = KIND_FENS;
        }
        else
        {
            throw new Exception(String.format("Unknown kind of description [%s]", aKindOfDescr));
        }
    }

    /**
     * Releasing only empties the map of entries.
     */
    public void release()
    {
        clear();
    }

    public int size()
    {
        return pDescrDomMap.size();
    }

    /**
     * Returns how many entries were removed; for example, a map holding 3 entries returns 3 and is
     * left empty.
     */
    public int clear()
    {
        int wSize = pDescrDomMap.size();
        pDescrDomMap.clear();
        return wSize;
    }

    public String toStringDescr()
    {
        // The builder is presized with getLengthOfDescr before addDescrInSB fills it.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();

    }
}
