package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

/**
 * Verrou factice : toujours vivant, ne fait que se decrire.
 */
class CDummyLocker implements ILocker {

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "whoIAm", whoIAm());
		CStringFacilities.addInStringDescr(aSB, "isAlive", isAlive());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr("whoIAm", new String[] { whoIAm() });
		aTB.appendDescr("isAlive", isAlive());
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		// Initial capacity used by toStringDescr for its StringBuilder.
		return 128;
	}

	@Override
	public boolean isAlive() {
		return true;
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	@Override
	public String whoIAm() {
		// Uses the class literal rather than getClass(), so subclasses would report this same
		// name.
		return CStringFacilities.getClasseName(CDummyLocker.class);
	}

}
