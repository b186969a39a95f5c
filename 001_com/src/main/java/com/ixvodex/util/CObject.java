/*
 * Base class holding an immutable id and a replaceable tracer, and describing itself as " Id=[id]"
 * through the shared description helpers.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

/**
 * Root of the plain objects of the project: an id and an optional tracer.
 */
public class CObject implements IDescriber {

	private final String pId;
	protected ITracer pTracer = null;

	public CObject() {
		// The id stays null and is described as " Id=[null]".
		this(null);
	}

	public CObject(String aId) {
		pId = aId;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return CStringFacilities.addInStringDescr(aSB, "Id", pId);
	}

	public String getId() {
		return pId;
	}

	@Override
	public int getLengthOfDescr() {
		return 64;
	}

	public boolean hasTracer() {
		return pTracer != null;
	}

	/** ----
	 * @return true if the tracer sends its lines to an opened connection of a trace server
	 */
	public boolean hasTracerOpened() {
		// The && chain stops at the first false, so getTraceCli is reached only when the tracer
		// has a trace client.
		return hasTracer() && pTracer.hasTraceCli() && pTracer.getTraceCli().hasDefaultConnOpened();
	}

	public void setTracer(ITracer aTracer) {
		pTracer = aTracer;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
