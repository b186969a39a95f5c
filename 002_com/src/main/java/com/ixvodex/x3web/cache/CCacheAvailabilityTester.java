package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

/** Default cache availability tester. */
public class CCacheAvailabilityTester implements ICacheAvailabilityTester {
  //----------------------------- Attribut --------------------------------//
  /** class tracer.*/
  protected ITracer pTracer;
  
  /** Cache client.*/
  protected CCacheCli pCacheCli;
  
	//----------------------------- Constructeur --------------------------------//
  /** Default constructor.
   * @param aTracer Tracer to use.
   * @param aCacheCli Cache client that is associated to this tester.*/
  protected CCacheAvailabilityTester(final ITracer aTracer, final CCacheCli aCacheCli) {
    pTracer = aTracer;
    pCacheCli = aCacheCli;
  }
  
  //----------------------------- Interface --------------------------------//
  /**
   * @see com.ixvodex.x3web.cache.ICacheAvailabilityTester#isAvailable(int, java.lang.String, long, com.ixvodex.x3web.cache.CCacheContext)
   */
  @Override
  public int isAvailable(final int aWhat, final String aId, final long aTimeStamp, final CCacheContext aContext) throws CCacheException {
    // aWhat packs type*1000 + extension, so 12005 gives type 12 and extension 5. Extensions must
    // stay below 1000, or they spill into the type.
    final int wType = aWhat / 1000;
    final int wExt = aWhat % 1000;
    return calcStandardAvailability(wType,wExt, aId, aTimeStamp, aContext);
  }
  
  //----------------------------- Implémentation --------------------------------//
  /** Compare la date du fichier de cache à l'instant de référence.
   * @param aType Type objet de cache.
   * @param aExt Extension de l'objet de cache.
   * @param aId Identifiant de l'objet de cache.
   * @param aTimeStamp Instant de référence.
   * @param aContext Contexte de cache associé.
   * @returns 1 si la date du fichier dans le système de fichier est sup ou égal à aTimeStamp, 
   * 2 sinon (inaccessible ou date inf.).
   * @throws CCacheException Erreur d'accès au cache.
   */
  protected int calcStandardAvailability(final int aType,final int aExt, final String aId, final long aTimeStamp, final CCacheContext aContext) throws CCacheException {
    // The fourth argument is -1, as in buildCacheFile, so both build the same file for a given
    // aWhat.
    final CCacheFile wCacheFile =  new CCacheFile(aType,aExt, aId,-1,aContext);
    final long wFileSystemTimeStamp = pCacheCli.getTimeStamp2(wCacheFile);
    final int wAvailability;
    // A file timestamp of 0 means "no file" (see the trace below). The > 0 test makes that case
    // always give 2, even when aTimeStamp is 0 or negative. Equal times count as available (1).
    if (wFileSystemTimeStamp > 0 && wFileSystemTimeStamp >= aTimeStamp) {
      wAvailability = 1;
    } else {
      wAvailability = 2;
    }
    // Tracing runs only at debug level and after wAvailability is fixed, so it never changes the
    // result. The popped buffer must be pushed back after use.
    if (pTracer.isTraceDebugOn() == true) {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("calcStandardAvailability"); //$NON-NLS-1$
      wTB.appendDescr("File", new String[]{CCacheCli.typeToString(aType),CCacheCli.extensionToString(aExt), aId}); //$NON-NLS-1$ //$NON-NLS-2$
      wTB.appendDescr("TimeStampToTest", CStringFacilities.timeToStringJJMMAAAAHHMMSS(aTimeStamp),aTimeStamp);
      wTB.appendDescr("FileSystemTimeStamp",  wFileSystemTimeStamp!=0?CStringFacilities.timeToStringJJMMAAAAHHMMSS(wFileSystemTimeStamp):"no file",wFileSystemTimeStamp);  //$NON-NLS-1$
      wTB.appendDescr("Availability",new String[]{CCacheCli.availabilityToString(wAvailability)});  //$NON-NLS-1$
      wTB.appendDescr("FullPath",new String[]{wCacheFile.getFilePath(pCacheCli)});  //$NON-NLS-1$
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    return wAvailability;
  }  

  /**
   * @see com.ixvodex.x3web.cache.ICacheAvailabilityTester#buildCacheFile(int, java.lang.String, com.ixvodex.x3web.cache.CCacheContext)
   */
  @Override
  public CCacheFile buildCacheFile(final int aWhat, final String aId, final CCacheContext aContext) throws CCacheException {
    // This is the same split as isAvailable. A negative aWhat gives a negative type and extension,
    // because Java division truncates toward zero (-12005 gives -12 and -5).
    final int wType = aWhat / 1000;
    final int wExt = aWhat % 1000;
    return new CCacheFile(wType,wExt, aId,-1,aContext);
  }

  
}
