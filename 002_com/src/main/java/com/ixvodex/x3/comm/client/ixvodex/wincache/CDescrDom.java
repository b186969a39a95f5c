package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;

import org.w3c.dom.Document;

public class CDescrDom implements IDescrDom, IDescriber, ITraceDescriber
{


  private static final String LIB_DOM_EXISTS     = "DomExist";

  private static final String LIB_DOM_ASKEDURATION = "AskDuration";

  private static final String LIB_DOM_ASKED      = "DescrDomAsked";

  private static final String LIB_ID             = "Id";

  private static final String LIB_KEY            = "Key";

  private static final String LIB_CREATETIME     = "createTime";

  private static final String LIB_SETDOMTIME     = "setDomTime";

  static final String         LIB_METHOD_MUSTLOAD = "mustLoadDescrDom";

  static final String LIB_METHOD_ISDDOMMUSTLOADED = "isDescrDomMustBeLoaded";

  private static final String LIB_METHOD_RAZ     = "raz";

  private static final String LIB_METHOD_SETDOM  = "setDom";

  private static final String LIB_STAMP          = "Stamp";

  static String           LIB_STAMP_UNKNOWN = "no stamp";

  private static final String LIB_TIMESTAMP      = "TimeStampMilliSec";

  
  
  /**
   * hasTimeStamp compares the stamp with this value, and the short constructor passes -1, so such
   * entries start without a known stamp.
   */
  static int                  STAMP_UNKNOWN     = -1;


  private String              pXml;

  private Document            pDom;

  /**
   * Set and cleared together with pTimeDescrDomAsked by memoBeginDescrDomAsk and
   * memoEndDescrDomAsk.
   */
  private boolean             pDescrDomAsked    = false;

  String                  pId;

  String                  pKey;

  long                    pStamp;

  /**
   * A value of 0 means no load is pending, and getDescrDomAskDuration then returns 0.
   */
  private long                pTimeDescrDomAsked = 0;

  protected ITracer           pTracer;

  Object                  pUserData;


  private long                pCreationTime = System.currentTimeMillis();

  /**
   * -1 means no document has been set since the last razDom; setDom records the current time.
   */
  private long                pSetDomTime;


  /**
   * Passes stamp -1 and a null document, and setDom still records a set time, so hasSetDomTime is
   * true while hasDescrDomLoaded is false.
   */
  CDescrDom(ITracer aTracer, String aKey, String aId) throws Exception
  {
    this(aTracer, aKey, aId, -1L, null);
  }

  public CDescrDom(ITracer aTracer, String aKey, String aId, long aStamp, Document aDescrDom) throws Exception
  {
    pSetDomTime = -1;

    pTracer = aTracer;
    pKey = aKey;
    pId = aId;
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.appendDescr(LIB_ID, new String[] { aId });
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // The initial stamp and document go through the same path as later updates, so a level 1 trace
    // also shows a setDom entry.
    setDom(aStamp, aDescrDom);
  }

  long getCreationTime()
  {
    return pCreationTime;
  }

  String getCreationTimeInStr()
  {
    return CStringFacilities.time2StringMMSSmmm(getCreationTime());
  }

  long getSetDomTime()
  {
    return pSetDomTime;
  }

  boolean hasSetDomTime()
  {
    return pSetDomTime >= 0;
  }

  /**
   * Returns the literal "-1" when razDom has cleared the set time.
   */
  String getSetDomTimeInStr()
  {
    String wResult;

    if (hasSetDomTime())
      wResult = CStringFacilities.time2StringMMSSmmm(getSetDomTime());
    else
      wResult = "-1";

    return wResult;
  }

  String getTimeStampInStr()
  {
    return CStringFacilities.timeToStringAAAAMMJJHHMMSS(pStamp);
  }

  public StringBuilder addDescrInSB(StringBuilder aSB)
  {

    CStringFacilities.addInStringDescr(aSB, LIB_CREATETIME, getCreationTimeInStr());
    CStringFacilities.addInStringDescr(aSB, LIB_ID, pId);
    CStringFacilities.addInStringDescr(aSB, LIB_KEY, pKey);
    CStringFacilities.addInStringDescr(aSB, LIB_STAMP, getTimeStampInStr());
    CStringFacilities.addInStringDescr(aSB, LIB_DOM_EXISTS, pDom != null);
    CStringFacilities.addInStringDescr(aSB, LIB_SETDOMTIME, getSetDomTimeInStr());

    // The duration is read once so that the asked flag and the duration value agree; a load asked
    // in the same millisecond gives 0 and is reported as not asked.
    long wDescrDomAskDuration = getDescrDomAskDuration();
    CStringFacilities.addInStringDescr(aSB, LIB_DOM_ASKED, wDescrDomAskDuration > 0);
    if (wDescrDomAskDuration > 0) {
      CStringFacilities.addInStringDescr(aSB, LIB_DOM_ASKEDURATION, wDescrDomAskDuration);
    }

    return aSB;
  }

  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr(LIB_CREATETIME, new String[] { getCreationTimeInStr() });
    aTB.appendDescr(LIB_ID, new String[] { pId });
    aTB.appendDescr(LIB_KEY, new String[] { pKey });
    aTB.appendDescr(LIB_STAMP, new String[] { getTimeStampInStr() });
    aTB.appendDescr(LIB_DOM_EXISTS, pDom != null);
    aTB.appendDescr(LIB_SETDOMTIME, new String[] { getSetDomTimeInStr() });

    long wDescrDomAskDuration = getDescrDomAskDuration();
    aTB.appendDescr(LIB_DOM_ASKED, wDescrDomAskDuration > 0);
    if (wDescrDomAskDuration > 0) {
      aTB.appendDescr(LIB_DOM_ASKEDURATION, wDescrDomAskDuration);
    }

    return aTB;
  }

  @Deprecated
  synchronized Document getDescrDom()
  {
    return pDom;
  }

  public synchronized Document getDom()
  {
    return pDom;
  }

  /**
   * Elapsed milliseconds since the load was marked as asked, e.g. asked at 10000 and now 10250
   * gives 250.
   */
  synchronized long getDescrDomAskDuration()
  {
    return pTimeDescrDomAsked > 0 ? System.currentTimeMillis() - pTimeDescrDomAsked : 0;
  }

  public String getId()
  {
    return pId;
  }

  public String getKey()
  {
    return pKey;
  }

  /**
   * Initial capacity of the builder used by toStringDescr.
   */
  public int getLengthOfDescr()
  {
    return 128;
  }

  public synchronized long getTimeStamp()
  {
    return pStamp;
  }

  public String getTimeStampFormated()
  {
    return CStringFacilities.timeToStringAAAAMMJJHHMMSS(getTimeStamp());
  }

  public Object getUserData()
  {
    return pUserData;
  }

  public String getXml()
  {
    return pXml;
  }

  synchronized boolean hasDescrDomAsked()
  {
    return pDescrDomAsked;
  }

  /**
   * Counts as loaded whenever a document is present, whatever its stamp.
   */
  boolean hasDescrDomLoaded()
  {
    return getDescrDom() != null;
  }

  /**
   * A negative aStamp always passes. With a local stamp of 5000, aStamp 4000 or 5000 gives true
   * and 6000 gives false. Both stamps are traced on every call.
   */
  boolean hasStampEqualOrGreaterThan(long aStamp)
  {
    long wTimeLocal = getTimeStamp();

    pTracer.trace(this, "Time Web "+wTimeLocal);
    pTracer.trace(this, "Time X3 "+aStamp);

    return (aStamp < 0) || (getTimeStamp() >= aStamp);
  }

  boolean hasTimeStamp()
  {
    return getTimeStamp() != STAMP_UNKNOWN;
  }

  public boolean hasUserData()
  {
    return pUserData != null;
  }

  /**
   * Clears only the asked state; the document and stamp stay as they are.
   */
  synchronized void killDescrDomAsked()
  {
    memoEndDescrDomAsk();
  }

  private void memoBeginDescrDomAsk()
  {
    pDescrDomAsked = true;
    pTimeDescrDomAsked = System.currentTimeMillis();
  }

  private void memoEndDescrDomAsk()
  {
    pDescrDomAsked = false;
    pTimeDescrDomAsked = 0;
  }

  /**
   * The check and the marking happen in one synchronized call. Of two callers with the same stamp,
   * only the first gets true, and the second sees the asked mark and gets false. razDom then
   * stores the requested stamp and drops the document, so hasDescrDomLoaded stays false until
   * putDom.
   */
  synchronized boolean mustLoadDescrDom(ITracer aWinAskerTracer, long aTimeStampMilliSec)
  {
    boolean wMustLoad = isDescrDomMustBeLoaded(aWinAskerTracer, aTimeStampMilliSec);

    if (wMustLoad) {
      setDescrDomAsked();
      razDom(aTimeStampMilliSec);
    }

    if (aWinAskerTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = aWinAskerTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_MUSTLOAD);
      wTB.appendDescr("MustLoad", wMustLoad);
      wTB.append('\n');
      wTB.appendDescr("hasDescrDomAsked", hasDescrDomAsked());
      wTB.append('\n');
      wTB.appendDescr("hasDescrDomLoaded", hasDescrDomLoaded());

      aWinAskerTracer.trace(this, 9, wTB);
      aWinAskerTracer.pushTraceBuffer(wTB);
    }
    return wMustLoad;
  }

  /**
   * Returns false while a load is asked. Otherwise returns true when there is no document or the
   * local stamp is below the server stamp. Example: not asked, loaded, local 5000 and server 6000
   * gives true; with a server stamp of -1 it gives true only when no document is held.
   */
  synchronized boolean isDescrDomMustBeLoaded(ITracer aWinAskerTracer, long aTimeStampMilliSec)
  {
    boolean wHasDescrDomAsked = hasDescrDomAsked();
    boolean wHasDescrDomLoaded = hasDescrDomLoaded();
    boolean wStampLowerThanStampServer = !hasStampEqualOrGreaterThan(aTimeStampMilliSec);
    boolean wMustLoad = !wHasDescrDomAsked && (!wHasDescrDomLoaded || wStampLowerThanStampServer);

    if (aWinAskerTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = aWinAskerTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_ISDDOMMUSTLOADED);
      wTB.appendDescr("MustLoad", wMustLoad);
      wTB.append('\n');
      wTB.appendDescr("hasDescrDomAsked", wHasDescrDomAsked);
      wTB.append('\n');
      wTB.appendDescr("hasDescrDomLoaded", wHasDescrDomLoaded);
      wTB.append('\n');
      wTB.appendDescr("ServerAppliTime", aTimeStampMilliSec);
      wTB.append('\n');
      wTB.appendDescr("ServerWebTime", getTimeStamp());
      wTB.append('\n');
      wTB.appendDescr(
          "knownStampLowerThanServerStamp",
          new String[] {
              String.valueOf(wStampLowerThanStampServer),
              CStringFacilities.timeToStringAAAAMMJJHHMMSS(getTimeStamp()),
              CStringFacilities.timeToStringAAAAMMJJHHMMSS(aTimeStampMilliSec)
          });

      aWinAskerTracer.trace(this, 9, wTB);
      aWinAskerTracer.pushTraceBuffer(wTB);
    }
    return wMustLoad;
  }

  /**
   * The document is stored before the asked mark is cleared, all under one monitor, so a caller
   * that sees the mark cleared also sees the new document.
   */
  synchronized void putDom(long aStamp, Document aDescrDom) throws Exception
  {
    setDom(aStamp, aDescrDom);

    memoEndDescrDomAsk();
  }

  /**
   * razDom does not clear this field, so getXml can return the text of an earlier document.
   */
  synchronized void putXml(String aXml)
  {
    pXml = aXml;
  }

  @Override
  public void razDom(long aStamp)
  {

    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_RAZ);
      wTB.appendDescr(LIB_TIMESTAMP, aStamp);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    
    synchronized(this)
    {
      pStamp = aStamp;
      pDom = null;
      pSetDomTime = -1;
    }
  }

  @Override
  public void setDom(long aStamp, Document aDescrDom) throws Exception
  {

    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_SETDOM);
      wTB.appendDescr(LIB_TIMESTAMP, aStamp);
      wTB.appendDescr("DomExist", aDescrDom != null);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    
    synchronized(this)
    {
      pStamp = aStamp;
      pDom = aDescrDom;
      pSetDomTime = System.currentTimeMillis();
    }

  }

  synchronized void setDescrDomAsked()
  {
    memoBeginDescrDomAsk();
  }

  public void setUserData(Object aUserData)
  {
    pUserData = aUserData;
  }

  /**
   * The stamp is written as raw milliseconds, not formatted as in the text forms; the asked
   * attributes appear only when the ask duration is positive.
   */
  public CLDomElement toDomElement(CLDomDocument aDom)
  {


    CLDomElement wDescrDomElmt = aDom.createElement(TAG_DESCRDOM);
    wDescrDomElmt.setAttribute(ATT_ID, pId);
    wDescrDomElmt.setAttribute(ATT_KEY, pKey);
    wDescrDomElmt.setAttribute(ATT_EXIST, pDom != null);
    wDescrDomElmt.setAttribute(ATT_STAMP, pStamp);

    long wDescrDomAskDuration = getDescrDomAskDuration();
    if (wDescrDomAskDuration > 0) {
      wDescrDomElmt.setAttribute(ATT_ASKED, true);
      wDescrDomElmt.setAttribute(ATT_ASKED_DURATION, wDescrDomAskDuration);
    }
    return wDescrDomElmt;
  }

  public String toStringDescr()
  {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

  protected static final String TAG_DESCRDOM         = "descrdom";

  protected static final String ATT_ID               = "id";

  protected static final String ATT_KEY              = "key";

  protected static final String ATT_EXIST            = "hasdom";

  protected static final String ATT_ASKED            = "asked";

  protected static final String ATT_ASKED_DURATION   = "askduration";

  protected static final String ATT_STAMP            = "stamp";

}
