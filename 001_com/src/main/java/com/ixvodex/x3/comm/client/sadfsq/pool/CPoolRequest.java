package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CWaiter;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.util.CCommException;

/**
 *  This class groups useful items for sending and processing a request
 * and also the result in the form of {@link CSadfsqPoolReply}
 *  In addition, it allows to wait the result according to several possibilities:
 *  <ul>
 *  <li>All the result : {@link #waitReplyFrom(CPoolThreadDistributor)}</li>
 *  </ul>
 *  
 * And if the result has not yet arrived (with one of the methods waitReplyFrom ...), 
 * it is possible to add it in the request stack managed 
 * by a {@link CPoolThreadDistributor thread distributor} thread.
 *   
 *
 */
public class CPoolRequest extends CWaiter implements IDescriber, ITraceDescriber{
	
	
	
	/* --------------------------
	 * ---   Some id's order  ---
 	 * -------------------------- */
	static final int ORDER_GETSTAMP		= 1;
	static final int ORDER_GETSIZE		= 2;
	
	
	static final String LIB_METHOD_WAITREPLYFROM	= "waitReplyFrom";
	static final String LIB_KINDWAIT				= "waitFrom";
	
	CSadFsqFile 		pSadFsqFile;
	CPoolObjectBase		pFather;
	int 				pOrderId;
	CTraceTimer			pTraceTimer;
	private CPoolEntry	pEntry = null;
	
	
	/**
	 * The timer starts at construction, so the traced duration includes time spent queued in the
	 * distributor.
	 */
	CPoolRequest(CPoolObjectBase aFather, int aOrderId, CSadFsqFile aSadFsqFile){
		super(aFather.getTracer(), NO_THREAD, new CSadfsqPoolReply(aFather.getTracer()));
		pFather = aFather;
		pTraceTimer = new CTraceTimer();
		pTraceTimer.start();
		// Maximum wait for the reply is 720000 ms, which is 12 minutes.
		super.setTimeWaitMax(720000L);
		pOrderId = aOrderId;
		pSadFsqFile = aSadFsqFile;
	}
	

	
	/**
	 * Called on each redistribution; the count is copied into the reply for the end-of-request
	 * trace.
	 */
	void addOneDistributionCycle(){
		pNbDistributionCycle++;
	}
	
	CPoolEntry getEntry(){
		return pEntry;
	}
	
	boolean isOrderGetStamp(){
		return getOrderId() == ORDER_GETSTAMP;
	}
	
	boolean isOrderGetSize(){
		return getOrderId() == ORDER_GETSIZE;
	}
	
	/**
	 * aEntry must not be null when level 9 tracing is on, because it is described before being
	 * stored.
	 */
	void setEntry(CPoolEntry aEntry){
		if (pTracer.traceLevelFilter(9)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setEntry");
			aEntry.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		pEntry = aEntry;
	}
	
	CSadFsqFile getSadFsqFile(){
		return pSadFsqFile;
	}
	
	/**
	 * Return Order Id
	 * 
	 * @return {@link #pOrderId Id of order}.
	 */
	int getOrderId(){
		return pOrderId;
	}
	
	/**
	 * Check if the response is valid.
	 * @return --- *
	 */
	int validReply(){
		return 1;
	}
	
	String getOrderLib(){
		// Only order id 330 has a label; ORDER_GETSTAMP and ORDER_GETSIZE fall back to "???".
		if (pOrderId == 330){
			return "SADFSQ_TPRM";
		}
		return "???";
		
	}
	
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The request adds nothing to string or trace descriptions.
		return aSB;
	}


	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB;
	}
	
	
	/**
	 * Appending an entry to access the pool, waits for the end of the execution and returns the result.
	 * Recommended method if you want to lock the calling program until the arrival of the result
	 * 
	 * @return --- *
	 * @throws CCommException the end of the waiting time without result.
	 */
	CSadfsqPoolReply waitReplyFrom(CPoolThreadDistributor aDistributor) throws CCommException{
		// aDistributor must not be null here: with no entry either, the direct launch path would
		// throw a NullPointerException.
		return waitReplyFrom(aDistributor, null);
	}

	/**
	 * The distributor's class name wins when both are given, matching the dispatch order in
	 * waitReplyFrom.
	 */
	private static String kindOfWaitToString(CPoolThreadDistributor aDistributor, CPoolEntry aEntry){
		if (aDistributor != null){
			return CStringFacilities.getClasseName(aDistributor.getClass());
		}else if (aEntry != null){
			return CStringFacilities.getClasseName(aEntry.getClass());
		}
		return "???";
	}
	
	
	/**
	 * Traitement identique à {@link #waitReplyFrom(CPoolThreadDistributor)} mais associé à un thread distributeur de travail
	 * ou, à défaut, directement à un pool entry
	 * @param aDistributor
	 * @return --- *
	 * @throws CCommException
	 */
	CSadfsqPoolReply waitReplyFrom(CPoolThreadDistributor aDistributor, CPoolEntry aEntry) throws CCommException{
		// Stays 0 when the request is launched directly on an entry.
		int wRowInDistribStack = 0;
		
		if (pTracer.traceLevelFilter(9)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
			wTB.appendDescr(LIB_KINDWAIT, new String[]{kindOfWaitToString(aDistributor, aEntry)});
			if (aDistributor != null){
				aDistributor.addDescrInTB(wTB);
			}
			if (aEntry != null){
				aEntry.addDescrInTB(wTB);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Called before the request is handed over, since another thread may answer it as soon as
		// it is queued or launched.
		prepareWaiting();
		// At least one of aDistributor or aEntry must be non-null; if both are given, only the
		// distributor is used.
		if (aDistributor != null){
			wRowInDistribStack = aDistributor.addRequest(this);
		}else{
			aEntry.launchRequest(0 , this);
		}
		
		try{
			// Failures of the wait, including the 12-minute limit, are rethrown as CCommException
			// code 10.
			waitReply();
		}catch (CException e){
			throw new CCommException(10, e);
		}
		// Stack row, entry index and cycle count are copied onto the reply so the caller sees the
		// processing statistics.
		return getPoolReplyComplete(wRowInDistribStack);
	}// waitReplyFrom(CPoolThreadDistributor aDistributor)
	
	
	
	
	int pNbDistributionCycle = 0; 	// Compteur incrémenté à chaque fois que la requête est redistribuée par le thread pool distributor.
									// pour faire apparaitre le nombre de redistribution dans la trace de fin de requete.
	int pPoolEntryIdx;				// A chaque distribution, enregistrement de la position dans la pile des pool entries du dernier pool entry utilisé
									// Cette position est ensuite injecté dans le reply pour faire apparaitre l'utilisation des pool entry dans la trace de fin de request.
	/**
	 * Set Pool entry idx which was allocated with {@link CPoolThreadDistributor}
	 * @param aPoolEntryIdx
	 */
	void setPoolEntryIdx(int aPoolEntryIdx){
		pPoolEntryIdx = aPoolEntryIdx;
	}
	
	
	/**
	 * resturn the reply if availible.
	 *
	 * @return --- *
	 */
	CSadfsqPoolReply getSadfsqPoolReply(){
		return (CSadfsqPoolReply)getReply();
	}
	
	
	
	/**
	 * Get number of distribution cycle.
	 * After a run, retrieve the number of distribution cycle it took.
	 * Mainly for debugging when waiting for the result.
	 * @return --- *
	 */
	int getNbDistributionCycle(){
		return pNbDistributionCycle;
	}
	
	
	
	/**
	 * Return Pool entry idx which was used to launch the request.
	 * @return
	 */
	int getPoolEntryIdx(){
		return pPoolEntryIdx;
	}
	
	
	/**
	 * Return complet reply with all informations on the processing (data and statistics)
	 * @param aRowInDistribStack
	 * @return --- *
	 */
	private CSadfsqPoolReply getPoolReplyComplete(int aRowInDistribStack){
		// This is the reply object created in the constructor, filled in by whoever processed the
		// request.
		CSadfsqPoolReply wPoolReply = getSadfsqPoolReply();
		wPoolReply.setRowInDistribStack(aRowInDistribStack);
		wPoolReply.setPoolEntryIdx(getPoolEntryIdx());
		wPoolReply.setNbDistributionCycle(getNbDistributionCycle());
		return wPoolReply;
	}
	
	
	
	
	
}// CPoolRequest
