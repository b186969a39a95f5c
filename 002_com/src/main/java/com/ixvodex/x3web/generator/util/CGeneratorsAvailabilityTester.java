package com.ixvodex.x3web.generator.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.cache.CCacheAvailabilityTester;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheContext;
import com.ixvodex.x3web.cache.CCacheException;
import com.ixvodex.x3web.cache.CCacheFile;
import com.ixvodex.x3web.cache.ICacheAvailabilityTester;

/**
 * Maps a generator "what" code to a cache type and extension, then defers to the standard check
 * inherited from CCacheAvailabilityTester.
 */
public class CGeneratorsAvailabilityTester extends CCacheAvailabilityTester implements ICacheAvailabilityTester
{
	
	
	/**
	 * @param aTracer
	 * @param aCacheCli
	 */
	public CGeneratorsAvailabilityTester( ITracer aTracer, CCacheCli aCacheCli )
	{
		super( aTracer, aCacheCli );
	}
	///////////////////////////////////////////////////////////////////////////
	// CONSTANTES
	///////////////////////////////////////////////////////////////////////////
	// todo a mettre à jour en standardisant les descr...
	/** m&eacute;thode de la librairie.					*/
	static final String LIB_METHOD_ISAVAILABLE = "isAvailable";
	/** libbibliotheque && concept avec CGeneratorsType	*/
	static final String LIB_WHAT = "What";
	/** libbibliotheque && concept	avec CCacheFile		*/
	static final String LIB_FILE = "File";
	/** libbibliotheque && concept							*/
	static final String LIB_TIMESTAMP= "TimeStampToTest";

	/** CGeneratorsAvailabilityTester libbibliotheque && concept.				*/
	static final String LIB_METHOD_BUILDCACHEFILE 	= "buildCacheFile";

	
	
	/**
	 * Recupere les informations a propos d'un fichier cache
	 * @param aWhat
	 * @param aId
	 * @param aTimeStampToTest
	 * @param aCacheContext
	 * @return 0, ou timeStamp du fichier cache ou un code d'erreur  
	 * @throws CCacheException 
	 */
	public int isAvailable(int aWhat,String aId,long aTimeStampToTest,CCacheContext aCacheContext) 
	throws CCacheException
	{
		// Type and extension are derived the same way here and in buildCacheFile, so the file
		// tested is the same one that is built.
		int wType = CGeneratorsWhat.whatToCacheType(aWhat);
		int wExt = CGeneratorsWhat.whatToCacheExt(aWhat);
		if( pTracer.traceLevelFilter(5) )
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( LIB_METHOD_ISAVAILABLE );
			wTB.appendDescr( LIB_WHAT, new String[]{CGeneratorsWhat.whatToString(aWhat)} );
			wTB.appendDescr( LIB_FILE, 
					CCacheCli.typeToString(wType),
					CCacheCli.extensionToString(wExt),
					aId);
			wTB.appendDescr( LIB_TIMESTAMP,
					CStringFacilities.timeToStringAAAAMMJJHHMMSS(aTimeStampToTest),
					aTimeStampToTest );
			// aCacheContext is only dereferenced in this method when tracing at level 5.
			aCacheContext.addDescrInTB(wTB);
			pTracer.trace( this, 5, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		// Returns 0, the cache file timestamp or an error code, as documented above.
		return calcStandardAvailability( wType, wExt, aId, aTimeStampToTest, aCacheContext );
	}
	
	
	/**
	 * Construit un cacheFile a partir d'une ressource normalise :  
	 * @param aWhat
	 * @param aId
	 * @param aContext
	 * @return
	 * @throws CCacheException
	 */
	public CCacheFile buildCacheFile( int aWhat, String aId,CCacheContext aContext )
	throws CCacheException
	{
		int wType = CGeneratorsWhat.whatToCacheType(aWhat);
		int wExt = CGeneratorsWhat.whatToCacheExt(aWhat);

		// construction du nom du fichier à partir des infos normalisees
		CCacheFile wCacheFile = new CCacheFile( wType,wExt,
				aId, -1L, aContext);
		if( pTracer.traceLevelFilter(5) ){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( LIB_METHOD_BUILDCACHEFILE );
			wCacheFile.addDescrInTB(wTB);
			pTracer.trace( this, 5, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		return wCacheFile; 
	}

}
