/*
 * Keeps an ordered ArrayList of instances along with the tracer given at construction. Its
 * descriptions report only the size, and traverseChilds hands each entry and its index to a
 * traverser in list order.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;

import java.util.ArrayList;

public class CAdapiInstances extends ArrayList<CAdapiInstance> implements ITraversable, IDescriber, ITraceDescriber {
	private static final long serialVersionUID = 3581794847238029615L;
	private static final String LABEL_SIZE = "Size";// de CAdapiInstances
	ITracer pTracer;

	CAdapiInstances(final ITracer aTracer) {
		pTracer = aTracer;
	}

	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, size());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_SIZE, size());
		return aTB;
	}

	public int getLengthOfDescr() {
		// Builder capacity guess: 32 plus 64 per entry, matching one instance's description
		// length; e.g. 3 entries give 32 + 192 = 224.
		return 32 + size() * 64;
	}

	boolean hasAdapiInstance() {
		return size() > 0;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	@Override
	public boolean traverseChilds(final ITraverser aTraverser) {
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++) {
			CAdapiInstance wEntry = get(wI);
			// Stops at the first entry for which the traverser returns true and reports true;
			// false means every entry was visited, which includes an empty list.
			if (aTraverser.doWhenTraverse(wEntry, wI)) return true;
		}
		return false;
	}

}
