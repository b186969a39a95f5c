package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

/**
 * <code><b>CX3WorldTraverser</b></code> implement ITraverser interface to traverse an X3world object.<br>
 * Default implementation traverses solutions and Adapi applications down to their runtimes.
 */
public abstract class CX3WorldTraverser extends CTraverser implements ITraverser {

	static final String LIB_ID = "Id";

	static final String LIB_IDX = "Idx";

	static final String LIB_METHOD_DWAA = "doWhenAdapiApplication";

	static final String LIB_METHOD_DWXR = "doWhenX3Runtime";

	static final String LIB_METHOD_DWXS = "doWhenX3Solution";

	private ITracer pTracer;

	/**
	 * CX3WorldTraverser constructor
	 * 
	 * @param aTracer Tracer object
	 */
	public CX3WorldTraverser(ITracer aTracer) {
		super();
		pTracer = aTracer;
	}

	/**
	 * Default implementation for an AdapiApplication
	 * 
	 * @param aAdapiApplication The current AdapiApplication
	 * @param aIdx AdapiApplication children traverser index
	 * @return The result of the runtimes traversal
	 */
	public boolean doWhenAdapiApplication(CAdapiApplication aAdapiApplication, int aIdx) {
		if (pTracer.isTraceDebugOn())
			traceTraverse(LIB_METHOD_DWAA, aIdx, aAdapiApplication);
		// For an Adapi application, the result of traversing its runtimes is returned unchanged.
		CChildList<String, CX3Runtime> wX3Runtimes = aAdapiApplication.getChildren();
		return wX3Runtimes.traverseChilds(this);
	}

	/**
	 * Redirection to the specific method to process the children object
	 * 
	 * @param aValue The current object to analyse
	 * @param aIdx The current index
	 * @return True by default
	 */
	public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen) {
		// Dispatch is on the runtime type of the child. Any other object is accepted and returns
		// true without further traversal.
		if (aValue instanceof CX3Solution)
			return doWhenX3Solution((CX3Solution) aValue, aIdx);
		else if (aValue instanceof CAdapiApplication)
			return doWhenAdapiApplication((CAdapiApplication) aValue, aIdx);
		else if (aValue instanceof CX3Runtime)
			return doWhenX3Runtime((CX3Runtime) aValue, aIdx);
		return true;
	}

	/**
	 * Default implementation for an X3Runtime
	 * 
	 * @param X3Runtime The current X3Runtime
	 * @param aIdx X3Runtime children traverser index
	 * @return false by default
	 */
	public boolean doWhenX3Runtime(CX3Runtime X3Runtime, int aIdx) {
		if (pTracer.isTraceDebugOn())
			traceTraverse(LIB_METHOD_DWXR, aIdx, X3Runtime);
		// The default does nothing with the runtime. Subclasses override this to act on each
		// runtime.
		return false;
	}

	/**
	 * Default implementation for an X3Solution
	 * 
	 * @param aX3Solution The current X3Solution to process
	 * @param aIdx X3Solution children traverser index
	 * @return The result of the Adapi applications traversal
	 */
	public boolean doWhenX3Solution(CX3Solution aX3Solution, int aIdx) {
		if (pTracer.isTraceDebugOn())
			traceTraverse(LIB_METHOD_DWXS, aIdx, aX3Solution);
		// A solution's children are its Adapi applications, so the default walk goes solution,
		// then Adapi application, then runtime.
		CChildList<String, CAdapiApplication> wAdapiApplications = aX3Solution.getChildren();
		return wAdapiApplications.traverseChilds(this);
	}

	/**
	 * Trace traverse
	 * 
	 * @param aMethodName Tracing method name
	 * @param aIdx The current traversed items index
	 * @param aChild X3Solution, AdapiApplication or X3Runtime
	 */
	private void traceTraverse(String aMethodName, int aIdx, CChild aChild) {
		// Each buffer taken from the tracer is pushed back after tracing; keep the pop and push
		// paired.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(aMethodName);
		wTB.appendDescr(LIB_IDX, aIdx);
		wTB.appendDescr(LIB_ID, aChild.getId());
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
}
