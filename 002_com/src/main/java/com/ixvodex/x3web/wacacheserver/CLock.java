package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Lock on a key, held by an ILocker. It becomes killable when its locker is dead or has held it
 * longer than pMaxDuration milliseconds.
 */
class CLock implements ITraceDescriber,IDescriber {

	final static String LABEL_HASALIVELOCKER			= "hasAliveLocker";
	final static String LABEL_HOLD						= "hold";
	final static String LABEL_ISTOOOLD					= "isTooOld";
	final static String LABEL_KEY						= "key";
	final static String LABEL_KILLABLE					= "killable";
	final static String LABEL_LOCKER					= "locker";
	
	final static String LIB_METHOD_HOLD					= "hold";
	final static String LABEL_MESS						= "exceptionMess";

	
	final static String  LIB_METHOD_ISKILLABLE			= "isKillable";
	private Exception 	pAbormalEndException 	= null;
	
	private String		pKey;
	private ILocker		pLocker;
	private long		pMaxDuration;
	private long		pTimeStamp;
	private ITracer		pTracer;
	
	CLock(ITracer aTracer,String aKey,ILocker aLocker, long aMaxDuration){
		pTracer					= aTracer;
		pKey					= aKey;
		pMaxDuration			= aMaxDuration;
		pLocker					= aLocker;
		// The age counts from construction. putLocker restarts it; setLocker does not.
		initTimeStamp();
	}

	/**
	 * add the description of this CLock into a StringBuilder
	 * @param aSB	StringBuilder
	 * @return pointer to the StringBuilder passed into
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB){
		CStringFacilities.addInStringDescr(aSB, LABEL_KEY		,	pKey);
		CStringFacilities.addInStringDescr(aSB,	LABEL_HOLD		, 	isHold());
		CStringFacilities.addInStringDescr(aSB,	LABEL_HASALIVELOCKER	, 	hasLockerAlive());
		CStringFacilities.addInStringDescr(aSB,	LABEL_ISTOOOLD		, 	isTooOld());
		CStringFacilities.addInStringDescr(aSB, LABEL_LOCKER	,	getLockerName());
		aSB.append('{');
		// pLocker must be non-null here, as it must be in hasLockerAlive and getLockerName.
		pLocker.addDescrInSB(aSB);
		aSB.append('}');
		return aSB;
	}
	
	/**
	 * add the description of this CLock into a CTraceBuffer
	 * @param aTB CTraceBuffer
	 * @return pointer to the CTraceBuffer passed into
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		aTB.appendDescr(LABEL_KEY				,	pKey);
		aTB.appendDescr(LABEL_HOLD				, 	isHold());
		aTB.appendDescr(LABEL_HASALIVELOCKER	, 	hasLockerAlive());
		aTB.appendDescr(LABEL_ISTOOOLD			, 	isTooOld());
		aTB.appendDescr(LABEL_LOCKER	,	getLockerName());
		aTB.append('{');
		pLocker.addDescrInTB(aTB);
		aTB.append('}');
		return aTB;

	}
	
	String getKey(){
		return pKey;
	}

	public int getLengthOfDescr(){
		return 256;
	}
	
	/**
	 * @return Returns the Locker.
	 */
	synchronized ILocker getLocker() {
		return pLocker;
	}

	Class<?> getLockerClass(){
		return getLocker().getClass();
	}
	
	String getLockerName(){
		return CStringFacilities.getClasseName(getLockerClass());
	}
	
	/**
	 * is there a locker ?
	 * @return boolean true if this lock has a locker
	 */
	boolean hasLocker(){
		// This is the only check that tolerates a null locker.
		return (getLocker() != null);
	}
	
	/**
	 * is the locker alive ?
	 * @return boolean true if the locker is alive
	 */
	private boolean hasLockerAlive(){
		return getLocker().isAlive();
	}
	
	/**
	 * is the locker a CTransportAsk ?
	 * @return boolean true if the locker is a CTransportAsk
	 */
	boolean hasLockerTransportAsk(){
		// Exact class match, so a subclass of CTransportAsk does not count.
		return getLockerClass().equals(CTransportAsk.class);
	}
	/**
	 * is the locker a CTransportJob ?
	 * @return boolean true if the locker is a CTransportJob
	 */
	boolean hasLockerTransportJob(){
		return getLockerClass().equals(CTransportJob.class);
	}
	
	boolean hasTooOldTransportAskLocker(){
		return hasLockerTransportAsk() && isTooOld();
	}
	
	/**
	 * The handling locker is in abnormal status,
	 * the lock is held
	 */
	boolean hold(Exception aException){
		setAbormalEndException(aException);
		// The CDummyLocker is what isHold tests. The previous locker is dropped, and hold always
		// returns true.
		pLocker	= new CDummyLocker();
		CTraceBuffer wTB;
		// A trace buffer is taken from the tracer and returned only at trace level 9.
		if( pTracer.traceLevelFilter(9) ){
			wTB	= pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_HOLD);
			wTB.appendDescr(LABEL_MESS, aException.getMessage());
			addDescrInTB(wTB);
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return true;
	}
	
	private void initTimeStamp(){
		pTimeStamp	= System.currentTimeMillis();
	}
	/**
	 * Is this ILocker equals to the locker that created this Lock ?
	 * @return boolean true if locker is the one that holds this lock
	 */	
	boolean isCreatedBy(ILocker aLocker){
		return getLocker().equals(aLocker);
	}

	boolean isHold(){
		return (pLocker instanceof CDummyLocker);
	}

	boolean isKillable(){
		boolean		wIsKillable;
		CTraceBuffer wTB;
		// Example: with pMaxDuration 60000, a lock set 61 s ago is killable even while its locker
		// is alive.
		wIsKillable	= !hasLockerAlive() || isTooOld();
		if( pTracer.traceLevelFilter(9) ){
			wTB	= pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ISKILLABLE);
			wTB.appendDescr(LABEL_KILLABLE	, wIsKillable);
			addDescrInTB(wTB);
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wIsKillable;
	}
	
	boolean isOlderThan(long aDuration){
		// Strictly greater, so an age of exactly aDuration is not too old.
		return ((System.currentTimeMillis()-pTimeStamp) > aDuration);
	}
	
	boolean isTooOld(){
		return isOlderThan(pMaxDuration);
	}
	
	/**
	 * putter on locker
	 * @param aLocker
	 * @return ILocker replaced
	 */
	synchronized ILocker putLocker(ILocker aLocker){
		ILocker			wOldLocker	= pLocker;
		
		pLocker	= aLocker;
		// Restarting the timestamp makes isTooOld count from the handover to the new locker.
		initTimeStamp();
		return wOldLocker;
	}
	
	private void setAbormalEndException(Exception aException){
		pAbormalEndException	= aException;
	}
	
	/**
	 * setter on locker
	 * @param aLocker the new Locker to link to this lock
	 */
	synchronized void setLocker(ILocker aLocker){
		pLocker = aLocker;
	}
	

	public String toStringDescr(){
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
