/*
 * Builds request code 15, which carries a kill option and a process id, then reads a single status
 * byte. getWaitedLength advances pNumReply and asks for one byte, and readReply inspects that byte
 * directly without dispatching on the step. A clear high bit stores the byte as the result and
 * sets the sequence reply to OK with a message naming the pid; a set high bit records a logical
 * error.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Kill a job/process.
 */
class CSadFsqRequestTKUS extends CSadFsqRequest {

	/**
	 * Process id, sent as a four-byte value at the end of the request.
	 */
	private int pPid;
	/**
	 * Option, sent as one byte just before the pid.
	 */
	private int pOption;

	static final int HUP = 9;

	CSadFsqRequestTKUS(ITracer aTracer, CSequenceSadfsq aSeq, int aPid, int aOption) {
		super(aTracer, aSeq, 15);

		pPid = aPid;
		pOption = aOption;
	}

	@Override
	byte[] buildBuffer140B() {
		int wLenUtil;
		int wPos;
		int wLenTotal;
		byte[] wBuffer;

		// The payload after the length field is code 15, one option byte and a four-byte pid, 6
		// bytes in all, so the buffer is 9 bytes.
		wLenUtil = 6; //Option du kill, + PID
		wLenTotal = 3 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;

		wBuffer[wPos] = 0; // octet0 à 0
		wPos++;
		wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wLenUtil);

		wBuffer[wPos] = 15;
		wPos++;
		wPos = CBytesFacilities.appendByteInBuffer(wBuffer, wPos, pOption);
		wPos = CBytesFacilities.appendIntInBuffer(wBuffer, wPos, pPid);

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer140B");
			wTB.appendDescr("Req[0]:0", 0);
			wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[3]:T_KUS", 15);
			wTB.appendDescr("Req[4]:option du kill", pOption);
			wTB.appendDescr("Req[5]+:PID", pPid);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wBuffer;
	}

	@Override
	byte[] buildBuffer130() {
		int wLenUtil;
		int wPos;
		int wLenTotal;
		byte[] wBuffer;

		// Same payload as buildBuffer140B but with a one-byte length field, giving 8 bytes: 0, 6,
		// 15, the option, then the pid at 4–7.
		wLenUtil = 6; //Option du kill, + PID
		wLenTotal = 2 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;

		wBuffer[wPos] = 0; // octet0 à 0
		wPos++;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenUtil));

		wBuffer[wPos] = 15;
		wPos++;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(pOption));
		wPos = CBytesFacilities.appendIntInBuffer(wBuffer, wPos, pPid);

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:0", 0);
			wTB.appendDescr("Req[1]:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[2]:T_KUS", 15);
			wTB.appendDescr("Req[3]:option du kill", pOption);
			wTB.appendDescr("Req+4:PID", pPid);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wBuffer;
	}

	@Override
	int getWaitedLength() throws CCommException {
		pNumReply++;

		switch (pNumReply) {
		case 0:
			return 1;
		default:
			return super.getWaitedLength();
		}
	}

	@Override
	int readReply(final byte[] aBuffer) throws CCommException {
		// pNumReply is not checked, so any step's buffer is read as a status byte. For example,
		// 0x81 is an error, while 0x01 becomes result 1 and completes the exchange.
		if ((aBuffer[0] & 0x80) != 0) {
			// Errorred
			setLogicalError();
		} else {
			// Ok
			setResult(aBuffer[0]);

			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("readReplyA");
				wTB.appendDescr("Result", getResult());
				wTB.appendDescr("KilledProcess", pPid);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// The message records both the pid and the result byte.
			pSeq.getCommReply().getMessages().addMessageTechnic(CStringFacilities.sprintf("T_KUS (%s) request OK. result (%s)", String.valueOf(pPid), String.valueOf(getResult())));

			pSeq.getCommReply().setStatusOK();
			setComplete();
		}

		return getStatus();
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	@Override
	String toStringDescr() {
		// Adds PID and Option after the base description.
		StringBuilder wSB = new StringBuilder(32).append(super.toStringDescr());
		CStringFacilities.addInStringDescr(wSB, "PID", pPid);
		CStringFacilities.addInStringDescr(wSB, "Option", pOption);
		return wSB.toString();
	}
}
