/*
 * Listens to cache put and delete events and keeps the set of cache files that one generation job
 * touched, keyed by each file's UId. After the job, setTimeStampOfFiles gives those files their
 * final time stamps and toCsv lists them. retreiveMenLocCacheFile finds among them the source file
 * of a given entity. The tracker's id is the complete id of the first entity of the job.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheException;
import com.ixvodex.x3web.cache.CCacheFile;
import com.ixvodex.x3web.cache.ICacheDelTracker;
import com.ixvodex.x3web.cache.ICachePutTracker;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

 class CTracker implements ICachePutTracker,ICacheDelTracker
 {
	/**
	 * Keyed by CCacheFile.toUId(). Being a Hashtable, it is synchronized per call, but its
	 * enumeration order is unspecified.
	 */
	private final Hashtable<String,CCacheFile> pFiles         = new Hashtable<String,CCacheFile>();
	private final String                       pId            ;
	private final Vector<CGeneratorEntity>     pListOfEntities;
	private final long                         pTimeStampMilliSec;
	private final ITracer pTracer          ;

	CTracker(final ITracer aTracer, final Vector<CGeneratorEntity> aListOfEntities,final long aTimeStampMilliSec)

	{
		super();
		pListOfEntities    = aListOfEntities;
		// The entity list must be non-empty: firstElement throws NoSuchElementException on an
		// empty Vector.
		pId                = pListOfEntities.firstElement().getCompleteId();
		pTimeStampMilliSec = aTimeStampMilliSec;
		pTracer            = aTracer;
	 }

	void clear()
	{
		pFiles.clear();
	}

	String getId()
	{
		return pId;
	}


	/**
	 * Returns the first tracked file whose id contains the entity's id as a substring; with
	 * several matches, which one wins depends on hash order. No match throws CCacheException with
	 * code 102.
	 */
	CCacheFile retreiveMenLocCacheFile(final CGeneratorEntity aGeneratorEntity) throws CCacheException
	{
		CCacheFile wCacheFile = null;
		final Enumeration<CCacheFile> wCacheFiles = pFiles.elements();
		//---------------------------------------------------------------
		while (wCacheFiles.hasMoreElements())
		//---------------------------------------------------------------
		{
			wCacheFile = wCacheFiles.nextElement();
			//-----------------------------------------------------------
			if (wCacheFile.getId().indexOf(aGeneratorEntity.getId()) > -1 )
			//-----------------------------------------------------------
			{
				return wCacheFile;
			}
		}
		//---------------------------------------------------------------
		// ERROR
		//---------------------------------------------------------------
		final String wMessage = CStringFacilities.sprintf(
			"can't find the source file of menuloc [%s] in the file tracker of the main generator entity [%s] .",
			aGeneratorEntity.getId(),
			pId) ;

		throw new CCacheException ( 102,wMessage);
	}



	void setTimeStampOfFiles(final CCacheCli aCacheCli)
	{
		// The trace buffer is borrowed from the tracer and pushed back after use, and only when
		// level 10 passes the filter.
		if (pTracer.traceLevelFilter(10))
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer() ;
			wTB.appendMethodName("setTimeStampOfFiles") ;
			wTB.appendDescr("id"       ,pId  );
			if (pListOfEntities.size() > 1)
			{
				wTB.appendDescr("NbEntities"  ,pListOfEntities.size());
			}
			wTB.appendDescr("TimeStamp",CStringFacilities.timeToStringJJMMAAAAHHMMSS(pTimeStampMilliSec)) ;
			pTracer.trace(this,10,wTB) ;
			pTracer.pushTraceBuffer(wTB) ;
		}


		final Enumeration<CCacheFile> wCacheFiles = pFiles.elements();
		//---------------------------------------------------------------
		while (wCacheFiles.hasMoreElements())
		//---------------------------------------------------------------
		{
			final CCacheFile wCacheFile = wCacheFiles.nextElement();
			try
			{
				// schema cache files take the time stamp of the job, the others the one stored in the cache
				if (wCacheFile.getExt() == CCacheCli.EXT_JAV)
					wCacheFile.setExt(CCacheCli.EXT_CLA);
				// A JAV file is first switched to CLA so it lands in this branch. CLA files take
				// the job's time stamp both locally and in the cache; all others read theirs back
				// from the cache.
				if (wCacheFile.getExt() == CCacheCli.EXT_CLA)
				{
					wCacheFile.setTimeStamp(pTimeStampMilliSec);
					aCacheCli.setTimeStamp2(wCacheFile, pTimeStampMilliSec);
				}

			 else
				 wCacheFile.setTimeStamp(aCacheCli.getTimeStamp2(wCacheFile));

				if (pTracer.traceLevelFilter(10))
				{
					final CTraceBuffer wTB = pTracer.popTraceBuffer() ;
					wTB.appendMethodName("setTimeStampOfFiles") ;
					wTB.appendDescr("uid",wCacheFile.toUId()) ;
					wTB.appendDescr("TimeStamp",CStringFacilities.timeToStringJJMMAAAAHHMMSS(wCacheFile.getTimeStamp())) ;
					pTracer.trace(this,10,wTB) ;
					pTracer.pushTraceBuffer(wTB) ;
				}

			}
			catch (Exception e)
			{
				// A failure on one file is traced and the loop moves on to the next, so the method
				// never throws.
				pTracer.trace(this,"setTimeStampOfFiles",e) ;
			}
		}
	}

	void store(final CCacheCli aCacheCli) throws CCacheException
	{
	}

	public String toCsv()
	{
		// Capacity guesses 128 chars per file. Lines are joined with '\n' and get no trailing
		// newline: three files give two separators, none gives an empty string.
		final StringBuilder             wSB        = new StringBuilder(pFiles.size()* 128);
		final Enumeration<CCacheFile> wCacheFiles ;
		int                           wI = 0       ;

		wCacheFiles = pFiles.elements() ;
		//---------------------------------------------------------------
		while (wCacheFiles.hasMoreElements())
		//---------------------------------------------------------------
		{
			if (wI > 0) wSB.append('\n');
			wSB.append(wCacheFiles.nextElement().toCsv() );
			wI++;
		}

		return wSB.toString();
  	}

	@Override
	public void trackDelFile(final CCacheFile aCacheFile)
	{
		final String wCacheFileUId = aCacheFile.toUId();

		// Removing a UId that is not tracked does nothing.
		pFiles.remove(wCacheFileUId);
	}

	@Override
	public void trackPutFile(final CCacheFile aCacheFile)
	{
		// Only the first put of a UId is kept, so a later put of an equal file does not replace
		// the original object.
		final String wCacheFileUId = aCacheFile.toUId();
		if (pFiles.get(wCacheFileUId) == null)
			pFiles.put(wCacheFileUId, aCacheFile);
	}
 }
