/*
 * Base of objects built as a tree. A root gets its tracer and log from its constructor, and each
 * child copies the tracer, log and resources of its father when it is built. The copies are taken
 * once: a later setTracer or setResources on the father does not reach children already built, and
 * a change on a child does not reach the father. Each object also owns a CTraceTimer, read by
 * getFormatedDuration, and describes itself by its id in both text and trace buffers.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

/**
 * Object of a tree (e.g. a pool and its entries) with an id, a tracer, a log and resources, which
 * a child gets from its father when it is built. It describes itself by its id.
 */
public abstract class CObjectBase implements IDescriber, ITraceDescriber {

	private static final String LABEL_ID = "Id";

	/** ----
	 * @return the id of an object of the class aClass built for aId ("CEntries_POOL1")
	 */
	public static String buildObjectBaseId(String aId, Class<?> aClass) {
		return CStringFacilities.getClasseName(aClass) + '_' + aId;
	}

	private final CObjectBase pFather;
	private final String pId;
	protected IFormatedLog pLogger;
	private CResources pResources;
	protected CTraceTimer pTraceTimer = new CTraceTimer();
	protected ITracer pTracer;

	/** ----
	 * Child of aFather, under the id of its father.
	 */
	protected CObjectBase(CObjectBase aFather) {
		// aFather must not be null, since its id is read before the other constructor runs.
		this(aFather, aFather.getId());
	}

	/** ----
	 * Child of aFather, with its tracer, log and resources.
	 */
	protected CObjectBase(CObjectBase aFather, String aId) {
		pFather = aFather;
		pId = aId;
		pTracer = aFather.getTracer();
		pLogger = aFather.getLogger();
		// The references are shared with the father, not copied. At a root, pResources stays null
		// until setResources is called.
		pResources = aFather.getResources();
	}

	/** ----
	 * Root object (without father).
	 */
	protected CObjectBase(ITracer aTracer, IFormatedLog aLogger, String aId) {
		pFather = null;
		pId = aId;
		pTracer = aTracer;
		pLogger = aLogger;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.appendDescr(LABEL_ID, new String[] { pId });
	}

	public Object getFather() {
		return pFather;
	}

	public CObjectBase getFatherBase() {
		return pFather;
	}

	/** ----
	 * @return the duration measured by pTraceTimer in millis ("12.345")
	 */
	public String getFormatedDuration() {
		return pTraceTimer.getFormatedDuration();
	}

	public String getId() {
		return pId;
	}

	@Override
	public int getLengthOfDescr() {
		return 64;
	}

	public IFormatedLog getLogger() {
		return pLogger;
	}

	public CResources getResources() {
		return pResources;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	public boolean hasFather() {
		return pFather != null;
	}

	public void setResources(CResources aResources) {
		pResources = aResources;
	}

	public void setTracer(ITracer aTracer) {
		pTracer = aTracer;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/** ----
	 * Traces (debug level) the end of the constructor of the object, with its description.
	 */
	protected void traceEndConstructor() {
		// pTracer must be set, even on a root, since it is read here without a null test.
		if (pTracer.isTraceDebugOn()) {
			// The buffer is taken from the tracer and given back after the trace, so the pop and
			// the push must stay paired.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
}
