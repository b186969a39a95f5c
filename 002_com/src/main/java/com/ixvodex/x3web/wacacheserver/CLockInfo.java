package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

/**
 * Wrapper class of a CLock and/or an old ILocker
 *
 */
public class CLockInfo implements IDescriber , ITraceDescriber {

	/**
	 * Either field may be null, as hasLock and hasOldLocker show. getLengthOfDescr allows this,
	 * and so do addDescrInSB and addDescrInTB.
	 */
	CLock		pLock;
	ILocker		pOldLocker;
	
	CLockInfo(CLock aLock ,ILocker aOldLocker){
		pLock		= aLock;
		pOldLocker	= aOldLocker;
	}
	
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		if (hasLock()) pLock.addDescrInSB(aSB);
		if (hasOldLocker()) pOldLocker.addDescrInSB(aSB);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		if (hasLock()) pLock.addDescrInTB(aTB);
		if (hasOldLocker()) pOldLocker.addDescrInTB(aTB);		
		return aTB;
	}

	public int getLengthOfDescr() {
		int wLength	= 0;
		// Example: a CLock with no old locker gives 256 + 0 = 256.
		wLength	+= hasLock() ? pLock.getLengthOfDescr() : 0;
		wLength	+= hasOldLocker() ? pOldLocker.getLengthOfDescr() : 0;
		return wLength;
	}
	
	CLock getLock(){
		return pLock;
	}
	ILocker getOldLocker(){
		return pOldLocker;
	}
	
	boolean hasLock(){
		return (pLock != null);
	}
	
	boolean hasOldLocker(){
		return (pOldLocker != null);
	}
	
	public String toStringDescr(){
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
