/*
 * Lets an object describe itself into a StringBuilder and reuse that for traces. The default
 * addDescrInTB sizes a builder with getLengthOfDescr, fills it through addDescrInSB and appends
 * the result to the trace buffer.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;

/**
 * An object able to describe itself in a StringBuilder (" Label=[value]...", see
 * CStringFacilities.addInStringDescr).
 */
public interface IDescriber extends ITraceDescriber {

	/** appends the description in aSB and returns aSB */
	StringBuilder addDescrInSB(StringBuilder aSB);

	@Override
	default CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.append(addDescrInSB(new StringBuilder(getLengthOfDescr())).toString());
	}

	/** @return the starting capacity of the builder of toStringDescr */
	int getLengthOfDescr();

	/** @return the description */
	String toStringDescr();
}
