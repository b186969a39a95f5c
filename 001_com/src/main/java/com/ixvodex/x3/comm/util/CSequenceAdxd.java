/*
 * Runs a launch handshake with the remote side over an ISegmentSender, then hands off to a
 * follow-up order in the CSequence order loop. The five-argument runSequence stores the server id,
 * user and password. It registers this object as segment and exception listener, then starts with
 * ORDER_ADXD_LAUNCH_SERVER, or with the follow-up order when the client is already connected.
 * doCurrentOrder sends a request and sets how many binary bytes the reply carries; listenSegment
 * maps each awaited reply to the next order through doCurrentReply. A launch reply of PID -1 leads
 * to two reads, error length then error message, which end in a CCommException.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.protocol.ISegmentSender;

public class CSequenceAdxd extends CSequence implements Runnable, IExceptionListner, ISegmentListner {

	public static final int SERVER_IXVODEX_ID = 7;
	public static final int SERVER_IXVODEX_SECURE_ID = 107;
	public static final int SERVER_ADXWHAT_ID = 9;

	protected static final int SERVER_DUMMY_ID = 0;
	protected static final int SERVER_X3IMP_ID = 5;
	protected static final int SERVER_X3IMP_SECURE_ID = 105;
	protected static final int SERVER_SADFSQ_ID = 6;
	protected static final int SERVER_SADFSQ_SECURE_ID = 106;
	protected static final int SERVER_ADXWHAT_SECURE_ID = 109;

	/**
	 * Any id other than the nine constants maps to "unknown serverid"; the label feeds
	 * serverIdToString for error text.
	 */
	static String serverIdToLabel(final int aServerId) {
		switch (aServerId) {
			case SERVER_DUMMY_ID:
				return "SERVER_DUMMY";
			case SERVER_X3IMP_ID:
				return "SERVER_X3IMP";
			case SERVER_SADFSQ_ID:
				return "SERVER_SADFSQ";
			case SERVER_IXVODEX_ID:
				return "SERVER_IXVODEX";
			case SERVER_X3IMP_SECURE_ID:
				return "SERVER_X3IMP_SECURE";
			case SERVER_SADFSQ_SECURE_ID:
				return "SERVER_SADFSQ_SECURE";
			case SERVER_IXVODEX_SECURE_ID:
				return "SERVER_IXVODEX_SECURE";
			case SERVER_ADXWHAT_ID:
				return "SERVER_ADXWHAT";
			case SERVER_ADXWHAT_SECURE_ID:
				return "SERVER_ADXWHAT_SECURE";
			default:
				return "unknown serverid";
		}
	}

	/**
	 * 7 gives "(7),SERVER_IXVODEX".
	 */
	static String serverIdToString(final int aServerId) {
		final StringBuilder wSB = new StringBuilder();
		wSB.append('(');
		wSB.append(aServerId);
		wSB.append(')');
		wSB.append(',');
		wSB.append(serverIdToLabel(aServerId));
		return wSB.toString();
	}

	/**
	 * Order codes handled in this class; any other code falls through to CSequence in
	 * doCurrentOrder, doCurrentReply and order2String.
	 */
	protected static final int ORDER_ADXD_LAUNCH_SERVER = 100;
	protected static final int ORDER_ADXD_GET_ERROR_LEN = 101;
	protected static final int ORDER_ADXD_GET_ERROR_MESS = 102;
	protected static final int ORDER_ADXD_STOP_SERVER = 109;

	protected static final String LIB_ADXD_LAUNCH_SERVER = "ADXD_LAUNCH_SERVER";

	protected static final String LIB_ADXD_GET_ERROR_LEN = "ADXD_GET_ERROR_LEN";
	protected static final String LIB_ADXD_GET_ERROR_MESS = "ADXD_GET_ERROR_MESS";

	/**
	 * -1 means no launched server; set from the launch reply and tested by isServerLaunched and
	 * readReplyGetErrorMess.
	 */
	int pPID = -1;

	protected int pServerId;
	private String pPASSWD;
	private int pErrNum;
	private String pErrMess;
	/**
	 * Byte count of the error message segment, taken from the one-byte GET_ERROR_LEN reply and
	 * used to size the next read.
	 */
	private int pMessLen;
	private String pUSER;

	protected ISegmentSender pSender;

	/**
	 * Order run after a successful launch, or run first when already connected; overwritten on
	 * every runSequence call.
	 */
	private int pOrderAfterLaunch = 0;

	public CSequenceAdxd(final ITracer aTracer, final ICommClient aCommClient, final ISegmentSender aSegmentSender, final long aTimeoutSequence, final long aTimeout) {
		super(aTracer, aCommClient, aTimeoutSequence, aTimeout);
		pSender = aSegmentSender;
	}

	@Override
	protected void doCurrentOrder() throws CCommException {
		switch (getOrderToSend()) {
			case ORDER_ADXD_LAUNCH_SERVER:
				sendLaunchServer();
				break;
			case ORDER_ADXD_GET_ERROR_LEN:
				sendGetErrorLen();
				break;
			case ORDER_ADXD_GET_ERROR_MESS:
				sendGetErrorMess();
				break;
			default:
				super.doCurrentOrder();
		}
	}

	/**
	 * Returns the next order to send; each handler parses the segment according to the order whose
	 * reply is awaited.
	 */
	protected int doCurrentReply(final CSegment aSegment) throws CCommException {
		switch (getOrderToSend()) {
			case ORDER_ADXD_LAUNCH_SERVER:
				return readReplyLaunchServer(aSegment);
			case ORDER_ADXD_GET_ERROR_LEN:
				return readReplyGetErrorLen(aSegment);
			case ORDER_ADXD_GET_ERROR_MESS:
				return readReplyGetErrorMess(aSegment);
			default:
				return super.doCurrentReply();
		}
	}

	public int getPID() {
		return pPID;
	}

	public boolean isServerLaunched() {
		return pPID != -1;
	}

	@Override
	public boolean listenException(final Throwable aT) {
		if (pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("listenException");
			wTB.appendDescr("Throwable", aT);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Non-CCommException errors are wrapped as code 21. Unlike storeRunningException, this
		// leaves the read mode and the waiting state as they are.
		CCommException wConnException = null;
		if (aT instanceof CCommException)
			wConnException = (CCommException) aT;
		else
			wConnException = new CCommException(21, aT, "CSequenceAdxd.listenException");
		setRunningException(wConnException);
		return true;
	}

	@Override
	public boolean listenSegment(final CSegment aSegment) {
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("listenSegment");
			wTB.append("Segment");
			aSegment.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Reading stays locked while the reply is parsed; the next send method unlocks it after
		// setting the expected reply size. Segments arriving when no reply is awaited change
		// nothing.
		try {
			pSender.lockSegmentReading();
			if (isWaitingReply()) {
				setNextOrderToSend(doCurrentReply(aSegment));
				breakWaitingReply();
			}
		} catch (final Throwable wT) {
			setNextOrderToSend(ORDER_END);
			if (wT instanceof CCommException)
				storeRunningException((CCommException) wT);
			else
				storeRunningException(new CCommException(5, wT, "listenSegment"));
			pTracer.trace(this, "listenSegment", getRunningException());
		}
		return true;
	}

	@Override
	protected String order2String(final int aOrder) {
		switch (aOrder) {
			case ORDER_ADXD_LAUNCH_SERVER:
				return LIB_ADXD_LAUNCH_SERVER;
			case ORDER_ADXD_GET_ERROR_LEN:
				return LIB_ADXD_GET_ERROR_LEN;
			case ORDER_ADXD_GET_ERROR_MESS:
				return LIB_ADXD_GET_ERROR_MESS;
			default:
				return super.order2String(aOrder);
		}
	}

	private int readReplyGetErrorLen(final CSegment aSegment) throws CCommException {
		final byte wStreamReceived[] = aSegment.getStream();
		// One-byte reply requested by sendGetErrorLen; that byte is the length of the message
		// segment read next.
		pMessLen = wStreamReceived[0];

		if (pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyGetErrorLen");
			wTB.appendDescr("wLenMess", pMessLen);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return ORDER_ADXD_GET_ERROR_MESS;
	}

	private int readReplyGetErrorMess(final CSegment aSegment) throws CCommException {
		final byte wStreamReceived[] = aSegment.getStream();
		pErrNum = CBytesFacilities.bytesToInt(wStreamReceived);
		// Layout is a 4-byte error number, then text. The text covers bytes 4 to pMessLen-2, so a
		// pMessLen of 12 yields 7 characters and the final byte is left out.
		pErrMess = new String(wStreamReceived, 4, pMessLen - 5);

		if (pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyGetErrorMess");
			wTB.appendDescr("ErrNum", pErrNum);
			wTB.appendDescr("ErrMess", new String[] { pErrMess });
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Node reading is restored before throwing, so later segments are no longer read as
		// binary.
		pSender.setKindOfReadSeg(ISegmentSender.SEGNODE, 0);

		// Code 13 with server and PID details when no server was launched, otherwise code 21.
		if (pPID == -1)
			throw new CCommException(13, "server=[" + serverIdToString(pServerId) + "] pid=[" + pPID + "] mess=[" + pErrMess + "] err=[" + pErrNum
					+ "]");

		else
			throw new CCommException(21, "mess=[" + pErrMess + "] err=[" + pErrNum + "]");
	}

	int readReplyLaunchServer(final CSegment aSegment) throws CCommException {
		boolean wLaunchOk = false;

		try {
			// The 4-byte reply requested in sendLaunchServer is the PID; a conversion failure is
			// wrapped as code 5.
			pPID = CBytesFacilities.bytesToInt(aSegment.getStream());
		} catch (final Throwable wT) {
			throw new CCommException(5, wT, "readReplyLaunchServer");
		}

		wLaunchOk = pPID != -1;

		if (pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyLaunchServer");
			wTB.appendDescr("Launch", wLaunchOk);
			wTB.appendDescr("PID", pPID);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Failure starts the error-fetch chain: GET_ERROR_LEN, then GET_ERROR_MESS, which throws.
		if (!wLaunchOk)
			return ORDER_ADXD_GET_ERROR_LEN;

		// Success returns to node-segment reading and continues with the order given to
		// runSequence.
		pSender.setKindOfReadSeg(ISegmentSender.SEGNODE, 0);
		return pOrderAfterLaunch;
	}

	@Override
	protected void releaseRefs() {
		// Cleared before the superclass releases its own references.
		pSender = null;
		super.releaseRefs();
	}

	@Override
	public CCommReply runSequence(final int aOrderAfterLaunch, final CCommReply aCommReply) throws CCommException {
		pOrderAfterLaunch = aOrderAfterLaunch;
		// Checked before any order is sent, so a connected client skips the launch and pPID keeps
		// its earlier value.
		final boolean wIsAlreadyConnected = getCommClient().isServerConnected();

		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("runSequence");
			wTB.appendDescr("User", new String[] { pUSER });
			// The password is masked in the trace; only the user and the follow-up order are
			// shown.
			wTB.appendDescr("Password", new String[] { "****" });
			wTB.appendDescr("OrderAfterLaunch", new String[] { order2String(aOrderAfterLaunch) });
			wTB.appendDescr("IsAlreadyConnected", wIsAlreadyConnected);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// The finally block works on this local, so it still reaches the sender if pSender is set
		// to null by releaseRefs during the run.
		final ISegmentSender wSender = pSender;
		wSender.addExceptionListner(this);
		wSender.addSegmentListner(this);
		// Status starts as OK; failures surface as a thrown CCommException instead.
		aCommReply.setStatusOK();

		final int wFirstOrder = wIsAlreadyConnected ? aOrderAfterLaunch : ORDER_ADXD_LAUNCH_SERVER;

		// The catch rethrows unchanged. The finally removes both listeners on every exit, so later
		// segments on this sender no longer reach this sequence.
		try {
			return super.runSequence(wFirstOrder, aCommReply);
		} catch (final CCommException wE) {
			throw wE;
		} finally {
			wSender.removeExceptionListner(this);
			wSender.removeSegmentListner(this);
		}
	}

	public CCommReply runSequence(final int aX3ServiceId, final String aUSER, final String aPASSWD, final int aOrderAfterLaunch, final CCommReply aCommReply)
			throws CCommException {
		// Stored before delegating because sendLaunchServer builds its request from these fields.
		pServerId = aX3ServiceId;
		pUSER = aUSER;
		pPASSWD = aPASSWD;

		return runSequence(aOrderAfterLaunch, aCommReply);
	}

	private void sendGetErrorLen() throws CCommException {
		if (pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("sendGetErrorLen");
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Nothing is written here; the reply is expected as one binary byte, and unlocking lets it
		// be read.
		pSender.setKindOfReadSeg(ISegmentSender.SEGBIN, 1);
		pSender.unlockSegmentReading();
	}

	private void sendGetErrorMess() throws CCommException {
		if (pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("sendGetErrorMess");
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Reads exactly pMessLen bytes, the size reported by the previous reply.
		pSender.setKindOfReadSeg(ISegmentSender.SEGBIN, pMessLen);
		pSender.unlockSegmentReading();
	}

	private void sendLaunchServer() throws CCommException {
		byte wBuffer[] = null;
		try {
			final byte wUSER[] = pUSER.getBytes();
			// An empty password is sent as zero bytes with a zero length byte; otherwise the
			// X3CryptPrefixedString result is sent. A null user or password throws here and is
			// wrapped as code 4.
			final byte wPASSWD[] = (pPASSWD.length() > 0) ? CCrypton.X3CryptPrefixedString(pPASSWD).getBytes() : new byte[0];

			// User "ab" and a 10-byte password give 1+2+1+2+1+10 = 17 message bytes, plus 2 header
			// bytes for a 19-byte buffer.
			final int wLenMessage = 1 + wUSER.length + 1 + wUSER.length + 1 + wPASSWD.length;
			final int wLenTotal = 2 + wLenMessage;

			wBuffer = new byte[wLenTotal]; // init to 0

			int wPos = 0;
			// Layout is server id, message length, then user length and user twice, then password
			// length and password; each id and length takes one byte through intToOneByte.
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(pServerId));
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenMessage));
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wUSER.length));
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wUSER);
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wUSER.length));
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wUSER);
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wPASSWD.length));
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wPASSWD);
		} catch (final Throwable wT) {
			throw new CCommException(4, wT, "sendLaunchServer");
		}

		if (pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("sendLaunchServer");
			wTB.appendDescr("Buffer", new String[] { CStringFacilities.binCharInString2Hexa(wBuffer) });
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Read mode is set before the write so the 4-byte PID reply is taken as binary; reading is
		// unlocked only after the segment is sent.
		pSender.setKindOfReadSeg(ISegmentSender.SEGBIN, 4);

		pSender.writeSegment(new CSegmentBinary(pTracer,
				pSender.mustTraceThisConnection(), wBuffer));

		pSender.unlockSegmentReading();
	}

	/**
	 * Unlike listenException, this also restores node reading and wakes the waiting sequence,
	 * which then proceeds with the ORDER_END set in listenSegment.
	 */
	protected void storeRunningException(final CCommException aException) {
		super.setRunningException(aException);
		pSender.setKindOfReadSeg(ISegmentSender.SEGNODE, 0);
		breakWaitingReply();
	}


	@Override
	public String whichListnerAmI() {
		// Names this listener by its class through CStringFacilities.
		return CStringFacilities.getClasseName(this.getClass());
	}
}
