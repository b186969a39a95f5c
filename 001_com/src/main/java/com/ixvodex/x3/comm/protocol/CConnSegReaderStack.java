/*
 * Keeps a stack of segment readers, each built for a segment kind and complete size. push and pop
 * add debug tracing on top of the usual Stack behaviour. setKindOfReadSeg resets the stack to a
 * single reader, pushKindOfReadSeg stacks another, and popKindOfReadSeg removes the top one but
 * never the last.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.util.Stack;

public class CConnSegReaderStack extends Stack<CConnSegReader> {

	static final	String	LIB_METHO_POP	= "pop";
	static final	String	LIB_METHO_PUSH	= "push";
	static final	String	LIB_NB_READER	= "nbReader";
	static final	String	LIB_REMOVED		= " Poped reader:";
	static final	String	LIB_ADDED		= " Added reader:";

	private static final long serialVersionUID = -149027614704466026L;

	private ITracer pTracer;

	CConnSegReaderStack(ITracer aTracer) {
		super();
		pTracer	= aTracer;
	}

	@Override
	public CConnSegReader pop() {

		// Stack.pop throws EmptyStackException on an empty stack, and tracing runs afterwards so
		// nbReader shows the remaining count.
		CConnSegReader wSegmentReader = super.pop();
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB	= pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHO_POP);
			wTB.appendDescr(LIB_NB_READER, size());
			wTB.append(LIB_REMOVED);
			wSegmentReader.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}	
		return wSegmentReader; 
	}

	@Override
	public CConnSegReader push(CConnSegReader aSegmentReader) {
		CConnSegReader wSegmentReader = super.push(aSegmentReader);
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB	= pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHO_PUSH);
			wTB.appendDescr(LIB_NB_READER, size());
			wTB.append(LIB_ADDED);
			aSegmentReader.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}	
		return wSegmentReader; 
	}

	public synchronized CConnSegReader pushKindOfReadSeg(boolean aTraceThisReader, ESegmentKind aKindOfReadSeg, int aCompleteSize) {
		// When aTraceThisReader is false the reader is built with CTracerNull's shared instance
		// instead of this stack's tracer.
		ITracer wTracer		= aTraceThisReader ? pTracer : CTracerNull.getInstance();
		return push(new CConnSegReader(wTracer,aKindOfReadSeg,aCompleteSize));
	}

	/**
	 * Pop the top reader, but always keep the last one.
	 */
	public boolean popKindOfReadSeg() {
		// Example: with two readers one is popped and true is returned; with one or none nothing
		// changes and false is returned.
		if (size() > 1) {
			this.pop();
			return true;
		}
		return false;
	}

	public synchronized CConnSegReader setKindOfReadSeg(
			boolean			aTraceThisReader, 
			ESegmentKind		aKindOfReadSeg, 
			int				aCompleteSize
			) {
		// Clearing first leaves exactly one reader, which popKindOfReadSeg will then keep.
		this.removeAllElements();
		return pushKindOfReadSeg(aTraceThisReader, aKindOfReadSeg, aCompleteSize);
	}

	
	
}
