/*
 * Serves as the base of the X3IMP order sequences: it defines the order codes and their labels,
 * sends one CX3ImpRequest per order and picks the next order from the reply. doCurrentOrder calls
 * sendX3ImpRequest, which builds and writes a buffer only for a new order and then arms binary
 * reading. doCurrentReply calls readReplyX3ImpRequest, which sets two flags from the reply status
 * and asks calcNextOrder what comes next. Subclasses add their own orders by overriding the two do
 * methods. The current request is kept across repeated rounds of the same order.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.CSequenceAdxd;
import com.ixvodex.x3.comm.util.ICommClient;

class CSequenceX3Imp extends CSequenceAdxd implements Runnable {

	static final int ORDER_X3IMP_LAUNCH_SERVER = 100;
	static final String LIB_X3IMP_LAUNCH_SERVER = "X3IMP_LAUNCH_SERVER";

	static final int ORDER_X3IMP_STOP_SERVER = 109;
	static final String LIB_X3IMP_STOP_SERVER = "X3IMP_STOP_SERVER";

	static final int ORDER_X3IMP_GETERR = 301;
	static final String LIB_X3IMP_GETERR = "X3IMP_GETERR";

	static final int ORDER_X3IMP_PING = 1000;
	static final String LIB_X3IMP_PING = "X3IMP_PING";

	static final int ORDER_X3IMP_VERIF = 1001;
	static final String LIB_X3IMP_VERIF = "ORDER_X3IMP_VERIF";

	static final int ORDER_X3IMP_COMPUTERNAME = 1002;
	static final String LIB_X3IMP_COMPUTERNAME = "ORDER_X3IMP_COMPUTERNAME";

	static final int ORDER_X3IMP_VERS = 1003;
	static final String LIB_X3IMP_VERS = "ORDER_X3IMP_VERS";

	static final int ORDER_X3IMP_FILEVERS = 1004;
	static final String LIB_X3IMP_FILEVERS = "ORDER_X3IMP_FILEVERS";

	static final int ORDER_X3IMP_NEWREPORT = 1011;
	static final String LIB_X3IMP_NEWREPORT = "ORDER_X3IMP_NEWREPORT ";

	static final int ORDER_X3IMP_GETSTATE = 1012;
	static final String LIB_X3IMP_GETSTATE = "ORDER_X3IMP_GETSTATE ";

	static final int ORDER_X3IMP_GETRESULT = 1013;
	static final String LIB_X3IMP_GETRESULT = "ORDER_X3IMP_GETRESULT ";

	// //
	// instances variables
	// //

	private CX3ImpRequest pCurrentX3ImpRequest;
	/**
	 * When true, calcNextOrder switches to ORDER_X3IMP_GETERR.
	 */
	private boolean pHasLogicalError = false;
	/**
	 * False means the same order runs again to read more reply data.
	 */
	private boolean pCurrentOrderComplete = false;

	// //
	// constructors
	// //

	public CSequenceX3Imp(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSender,
			long aAllSequenceMaxTimeout, long aOneRequestMaxTimeout) {
		super(aTracer, aCommClient, aSender, aAllSequenceMaxTimeout, aOneRequestMaxTimeout);
	}

	// //
	// private met
	// //

	int calcNextOrder(int aCurrentOrder) {
		if (this.hasLogicalError()) {
			return ORDER_X3IMP_GETERR;
		} else if (!this.isCurrentOrderComplete()) {
			return aCurrentOrder;
		}

		return ORDER_END;
	}

	@Override
	protected void doCurrentOrder() throws CCommException {
		switch (this.getOrderToSend()) {
		case ORDER_X3IMP_GETERR:
			// On a repeat round null is passed, and sendX3ImpRequest keeps using the request
			// stored earlier.
			this.sendX3ImpRequest(this.isNewOrderToSend() ? new CX3ImpRequestTERR(this.pTracer, this) : null);
			break;
		default:
			super.doCurrentOrder();
			break;
		}
	}

	@Override
	protected int doCurrentReply(CSegment aSegment) throws CCommException {
		switch (this.getOrderToSend()) {
		case ORDER_X3IMP_GETERR:
			return this.readReplyX3ImpRequest(aSegment);
		default:
			return super.doCurrentReply(aSegment);
		}
	}

	protected CX3ImpRequest getCurrentX3ImpRequest() {
		return this.pCurrentX3ImpRequest;
	}

	boolean hasLogicalError() {
		return this.pHasLogicalError;
	}

	boolean isCurrentOrderComplete() {
		return this.pCurrentOrderComplete;
	}

	protected int readReplyX3ImpRequest(CSegment aSegment) throws CCommException {
		// The status comes from the current request parsing the segment's stream.
		int wStatus = this.pCurrentX3ImpRequest.readReply(aSegment.getStream());

		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyX3ImpRequest");
			wTB.appendDescr("CurrentX3ImpRequestStatus", new String[] { CX3ImpRequest.statusToString(wStatus) });
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		// Status 4 sets error and complete, 3 and 5 clear both flags, and 6 marks the order
		// complete without error. Any other value leaves both flags as they were.
		if (wStatus == 4) {
			this.pHasLogicalError = true;
			this.pCurrentOrderComplete = true;
		} else if (wStatus == 3) {

			this.pHasLogicalError = false;
			this.pCurrentOrderComplete = false;
		} else if (wStatus == 5) {

			this.pHasLogicalError = false;
			this.pCurrentOrderComplete = false;
		} else if (wStatus == 6) {

			this.pHasLogicalError = false;
			this.pCurrentOrderComplete = true;
		}
		return this.calcNextOrder(this.getOrderToSend());
	}

	protected void sendX3ImpRequest(CX3ImpRequest aX3ImpRequest) throws CCommException {
		// Read once so the trace and the choice to build a buffer agree.
		boolean wIsNewOrderToSend = this.isNewOrderToSend();

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("sendX3ImpRequest");
			wTB.appendDescr("NewOrderToSend", wIsNewOrderToSend);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		byte[] wBuffer = null;
		// Only a new order stores and builds a request; a repeat round writes nothing and only
		// re-arms reading.
		if (wIsNewOrderToSend) {
			this.pCurrentX3ImpRequest = aX3ImpRequest;
			wBuffer = this.pCurrentX3ImpRequest.buildBuffer();
		}

		// Needs a stored request, so the first round of any order must be a new one.
		int wWaitedLength = this.pCurrentX3ImpRequest.getWaitedLength();
		// //
		// Parfois, y'a plus rien a recevoir...
		// //
		if (wWaitedLength < 0) {
			// A negative waited length ends the sequence after this step.
			this.setNextOrderToSend(ORDER_END);
		}

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("sendX3ImpRequest");
			wTB.appendDescr("BufferLenToSend", wBuffer != null ? wBuffer.length : -1);
			wTB.appendDescr("WaitedLength", wWaitedLength);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		// The reader is set to binary segments of the waited length before the request is written.
		this.pSender.setKindOfReadSeg(ISegmentSender.SEGBIN, wWaitedLength);
		if (wBuffer != null) {
			this.pSender
					.writeSegment(new CSegmentBinary(this.pTracer, this.pSender.mustTraceThisConnection(), wBuffer));
			// The request is marked sent only after its segment has been written.
			this.pCurrentX3ImpRequest.setSent();
		}
		// Reading is unlocked last, after the optional write.
		this.pSender.unlockSegmentReading();
	}

	// //
	// overridden protected met
	// //

	@Override
	protected boolean mustWaitreply() {
		// STOP_SERVER never waits for a reply, whatever the base class says.
		return !this.isCurrentOrder(ORDER_X3IMP_STOP_SERVER) && super.mustWaitreply();
	}

	@Override
	protected String order2String(int aOrder) {
		switch (aOrder) {
		case ORDER_X3IMP_LAUNCH_SERVER:
			return LIB_X3IMP_LAUNCH_SERVER;
		case ORDER_X3IMP_GETERR:
			return LIB_X3IMP_GETERR;
		case ORDER_X3IMP_PING:
			return LIB_X3IMP_PING;
		case ORDER_X3IMP_VERIF:
			return LIB_X3IMP_VERIF;
		case ORDER_X3IMP_COMPUTERNAME:
			return LIB_X3IMP_COMPUTERNAME;
		case ORDER_X3IMP_VERS:
			return LIB_X3IMP_VERS;
		case ORDER_X3IMP_FILEVERS:
			return LIB_X3IMP_FILEVERS;
		case ORDER_X3IMP_NEWREPORT:
			return LIB_X3IMP_NEWREPORT;
		case ORDER_X3IMP_GETSTATE:
			return LIB_X3IMP_GETSTATE;
		case ORDER_X3IMP_GETRESULT:
			return LIB_X3IMP_GETRESULT;
		case ORDER_X3IMP_STOP_SERVER:
			return LIB_X3IMP_STOP_SERVER;
		default:
			// Codes not defined here get their label from the base class.
			return super.order2String(aOrder);
		}
	}

	protected CCommReply runSequenceStart(String aUSER, String aPASSWD) throws CCommException {
		// The start sequence targets SERVER_X3IMP_ID with ORDER_END as its order, so it opens the
		// session without sending an X3IMP request.
		CX3ImpReply wX3ImpReply = new CX3ImpReply(this.pTracer, ORDER_END, LIB_ORDER_END);
		return super.runSequence(SERVER_X3IMP_ID, aUSER, aPASSWD, ORDER_END, wX3ImpReply);
	}

	CX3ImpReply getX3ImpReply() {
		// The cast holds because every runSequence here passes a CX3ImpReply.
		return (CX3ImpReply) this.getCommReply();
	}

}
