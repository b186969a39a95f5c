package com.ixvodex.x3web.generator.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheContext;
import com.ixvodex.x3web.cache.CCacheException;
import com.ixvodex.x3web.cache.CCacheFile;
import com.ixvodex.x3web.cache.ICacheAvailabilityTester;

import java.util.Vector;

/**
 * Base class for generators. Each generator is registered on its cache client as the availability
 * tester, through isAvailable and buildCacheFile.
 */
public abstract class CGenerator implements ICacheAvailabilityTester
{
	//----------------------------------------------------------------------------
	// FIELDS
	//----------------------------------------------------------------------------
	/** Le tracer.                                          */
	protected ITracer pTracer;
	/** Le client de cache pour eviter les recalculs.		*/
	protected CCacheCli pCacheCli;
	/** Config generique du generator						*/
	protected CConfig pConfig;

	//----------------------------------------------------------------------------
	// CONSTRUCTEURS
	//----------------------------------------------------------------------------
	/**
	 * Constructeur.
	 * @param aTracer Le tracer.
	 * @param aCacheCli Cache du generator
	 * @param aConfig Config generique du generator
	 */
	public CGenerator( ITracer aTracer, CCacheCli aCacheCli , CConfig aConfig )
	{
		pTracer		= aTracer;
		pCacheCli	= aCacheCli;
		// aCacheCli must not be null. This registers the instance before any subclass constructor
		// body has run, so subclass fields are not yet set at this point.
		pCacheCli.setCacheAvailability( this );
		pConfig = aConfig;
	}

	
	//----------------------------------------------------------------------------
	// METHODES ABSTRAITES
	//----------------------------------------------------------------------------
	/**
	 * Generation des fichiers temporaires.
	 * @param aResources le vecteur servant à passer les resources au generator.
	 * @throws CException si erreur durant la generation.
	 */
	public abstract void buildResources(
			Vector<?> aResources )
		throws CException;

	/**
	 * Recupere les informations a propos d'un fichier cache
	 * @param aWhat
	 * @param aId
	 * @param aTimeStampToTest
	 * @param aCacheContext
	 * @return 0, ou timeStamp du fichier cache ou un code d'erreur  
	 * @throws CCacheException 
	 */
	public abstract int isAvailable(int aWhat,String aId,long aTimeStampToTest,CCacheContext aCacheContext)
		throws CCacheException;
	
	/**
	 * Construit un cacheFile a partir d'une ressource normalise :  
	 * @param aWhat
	 * @param aId
	 * @param aCacheContext
	 * @return
	 * @throws CCacheException
	 */
	public abstract CCacheFile buildCacheFile(int aWhat,String aId,CCacheContext aCacheContext )
	throws CCacheException;

	//----------------------------------------------------------------------------
	// METHODES
	//----------------------------------------------------------------------------
	/**
	 * @return une chaine de descritpion du generator		
	 */
	public String toStringDescr(){
		StringBuilder wSB = new StringBuilder(128);
		// Uses CGenerator.class rather than getClass(), so every subclass reports the same base
		// class name.
		CStringFacilities.addInStringAttributs(wSB,"class",CStringFacilities.getClasseName( CGenerator.class));
		return wSB.toString();
	}

}
