/*
 * Contract for getting a window's description DOM for a cache context: checking whether it is
 * available within a maximum duration, or returning the Document and failing with CDescrException.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3web.cache.CCacheContext;

import org.w3c.dom.Document;

public interface IDescrDomManager {

	boolean isDescrDomOfWindowAvailable( ITracer aTracer, String aWindowId, long aMaxDuration, CCacheContext aCacheContext	);

	Document getDescrDomOfWindow( IWinAsker aAsker, String aWindowId, long aMaxDuration, CCacheContext aCacheContext) throws CDescrException;

}
