package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

/**
 * Server side connexion accepted by a deamon. <br>
 * 
 *
 */
public abstract class CConnServer extends CConnection implements ISegmentListner,	IExceptionListner {

	//List of the exception listners
	private CListnersOfException pExceptionListners;
	//List of segment listners (Deamon or Pilot)
	private CListnersOfSegment pSegmentListners;
	/**
	 * Only one tracker is kept; addSegmentTracker replaces the previous one.
	 */
	private ISegmentTracker pSegmentTracker	= null;
	//Connexion associate deamon have to be kept to be warned when the connexion is closed.
	private final CConnDeamon pServer;

	protected CConnServer(ITracer aTracer, ESegmentKind aKindOfReadSeg, Socket aSocket, CConnDeamon aDeamon, String aConnectionUsage) {
		super(aTracer, aKindOfReadSeg, aSocket, aConnectionUsage);
		pServer	= aDeamon;
		// The lists must exist before the push calls, because pushing onto a null list does
		// nothing. The connection always listens to its own segments and exceptions.
		pSegmentListners = new CListnersOfSegment(aTracer,this);
		//The server must listen its own segments 
		pushSegmentListner(this);
		pExceptionListners = new CListnersOfException(aTracer);
		pushExceptionListner(this);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		// Null after releaseRefs.
		if (pExceptionListners	!= null) {
			pExceptionListners.addDescrInSB(aSB);
		}
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		if (pExceptionListners	!= null) {
			pExceptionListners.addDescrInTB(aTB);
		}
		return aTB;
	}

	/**
	 * Add a listner to the Exception's listners list.
	 * 
	 * @param aExceptionListner
	 */
	@Deprecated
	public void addExceptionListner(IExceptionListner aExceptionListner) {
		pushExceptionListner(aExceptionListner);
	}	
	
	/**
	 * Add a listner to the segment's listners list.<br>
	 * A better way, but not just for extern object(s) to the deamon
	 * because the deamon registered himself at the begining.
	 * 
	 * @param aSegmentListner
	 */
	@Deprecated
	public void addSegmentListner(ISegmentListner aSegmentListner) {
		pushSegmentListner(aSegmentListner);
	}	

	/**
	 * Add a segment tracker, to use the pilot or log recorded segments.
	 * 
	 * @param aSegmentTracker
	 */
	public void addSegmentTracker(ISegmentTracker aSegmentTracker) {
		pSegmentTracker	= aSegmentTracker;
	}
	
	/**
	 * Stop the connexion and warning the potential Deamon.
	 * 
	 */
	void close() {
		if( isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("close");
			wTB.append(" close_begin (CServerConn)");
			pTracer.trace(this,1,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		super.close();
		// Unregisters from the daemon only after the underlying connection is closed.
		pServer.removeConnInList(this);
		if( isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("close");
			wTB.append(" close_end (CServerConn)");
			pTracer.trace(this,1,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	protected void dispatchException(Throwable e){
		if (isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("dispatchException");
			wTB.appendDescr("Throwable", e.getClass());
			pTracer.trace(this,9,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pExceptionListners.dispatchException(e);
	}
	
	/**
	 * Dispatch the segment to all the segment's listners and to the segment tracker
	 * <br>
	 * The exception can be throww before the end of the segment list !
	 * 
	 * @param aSegment
	 * @throws Exception
	 */
	void dispatchSegment(CSegment aSegment) throws Exception {
		if (isTraceBufferOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("dispatchSegment");
			wTB.appendDescr("SegmentNum", aSegment.getSegNum());
			pTracer.trace(this,9,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Listeners come first. The tracker gets the segment only if no listener threw.
		pSegmentListners.dispatchSegment(aSegment);
		//Segments are given to the tracker
		if (pSegmentTracker != null) {
			pSegmentTracker.doMessageOut(aSegment);
		}
	}
	

	/**
	 * Stop the connexion, but without warning the Deamon.
	 * 
	 */
	@Deprecated
	protected void endWithoutClose() {
		// Does not remove this connection from the daemon's list, unlike close.
		super.end();
	}

	/**
	 * Get the potential Deamon.
	 * 
	 * @return Deamon reference or null
	 */
	protected CConnDeamon getDeamon() {
		return pServer;
	}
	
	/**
	 * Trace the listened Throwable, which is left to the other listners.
	 * 
	 * @param aThrowable
	 * @return false
	 */
	public boolean listenException(Throwable aThrowable){
		if (isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("listenException");
			wTB.appendDescr("Throwable", aThrowable);
			pTracer.trace(this,9,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	
		// Returning false leaves the exception to the other listeners.
		return false;
	}

	/**
	 * Write the segment to the Stream in the thread's listner own.
	 * 
	 * @param aSegment
	 * @return
	 */
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		// Only non-null segments are recorded as incoming, but writeSegment is called in every
		// case.
		if (aSegment != null) {
			if (pSegmentTracker != null) {
				pSegmentTracker.doMessageIn(aSegment);
			}
		}
		try {
			writeSegment(aSegment);
		} catch (Exception e) {
			pTracer.trace(this,"listenSegment", e);
			// Any write failure is traced here, then rethrown wrapped in a CCommException.
			throw new CCommException(
					4, 
					"listenSegment",
					e);
		}
		return true;
	} 

	/**
	 * Add a listner to the Exception's listners list.
	 * 
	 * @param aExceptionListner
	 */
	public void pushExceptionListner(IExceptionListner aExceptionListner) {
		// After releaseRefs the list is null and the listener is silently dropped.
		if (pExceptionListners != null) {
		pExceptionListners.addListner(aExceptionListner);
		}
	}	
	
	/**
	 * Add a listner to the segment's listners list.<br>
	 * A better way, but not just for  object(s) to the deamon
	 * because the deamon registered himself at the begining.
	 * 
	 * @param aSegmentListner
	 */
	public void pushSegmentListner(ISegmentListner aSegmentListner) {
		if (pSegmentListners != null){
			pSegmentListners.addListner(aSegmentListner);
		}
	}	

	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CConnection#releaseRefs()
	 */
	@Override
	void releaseRefs() {
		super.releaseRefs();
		// From here on, pushing or removing listeners does nothing.
		pSegmentListners = null;
		pSegmentTracker = null;
		pExceptionListners = null;
	}

	/**
	 * Remove a listner from the Exception's listners list.
	 * 
	 * @param aExceptionListner
	 */
	public void removeExceptionListner(IExceptionListner aExceptionListner) {
		if (pExceptionListners != null) {
		pExceptionListners.removeListner(aExceptionListner);
		}
	}	
	
	/**
	 * Remove a listner from the segment's listners list.
	 * 
	 * @param aSegmentListner
	 */
	public void removeSegmentListner(ISegmentListner aSegmentListner) {
		if (pSegmentListners != null) {
			pSegmentListners.removeListner(aSegmentListner);
		}
	}	

	/**
	 * Start the listner thread who listen to the Stream.
	 * @throws Exception 
	 * 
	 */
	public void startServer() throws Exception{
		// Same as startConn; kept as a public entry point.
		startConn();
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.ISegmentListner#whichListnerAmI()
	 */
	@Override
	public String whichListnerAmI() {
		return CStringFacilities.getClasseName(this.getClass());
	}


}
