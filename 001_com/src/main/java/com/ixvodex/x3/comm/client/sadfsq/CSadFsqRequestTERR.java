/*
 * Sends request code 6 with no payload and reads back a text message from the server, which is
 * recorded as an error on the sequence reply. The exchange has two steps: getWaitedLength advances
 * pNumReply and first asks for two bytes, then for the pLenMess bytes announced in the second of
 * them. readReply routes each step to readReplyA or readReplyB, so the length must be read before
 * the message.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.util.CCommException;

class CSadFsqRequestTERR extends CSadFsqRequest {

	/**
	 * Message length read in step 0. It ranges from 0 to 255 because it comes from one unsigned
	 * byte.
	 */
	private int pLenMess = 0;

	CSadFsqRequestTERR(ITracer aTracer, CSequenceSadfsq aSeq) {
		super(aTracer, aSeq, 6);
	}

	@Override
	byte[] buildBuffer140B() {
		int wLenUtil;
		int wPos;
		int wLenTotal;
		byte[] wBuffer;

		// Only the request code follows the length field, so the buffer is 4 bytes: 0, then length
		// 1 as two bytes, then code 6.
		wLenUtil = 1;
		wLenTotal = 3 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;
		wBuffer[wPos] = 0;										//octetLForce à 0
		wPos++;
		wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wLenUtil);

		wBuffer[wPos] = 6;
		wPos++;

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer140");
			wTB.appendDescr("Req[0]:0", 0);
			wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[3]:T_ERR", 6);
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

		// 3 bytes: 0, then length 1 in one byte, then code 6.
		wLenUtil = 1;
		wLenTotal = 2 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;

		wBuffer[wPos] = 0;										//octetLForce à 0
		wPos++;
		wPos = CBytesFacilities.appendByteInBuffer(wBuffer, wPos, wLenUtil);

		wBuffer[wPos] = 6;
		wPos++;

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:0", 0);
			wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[3]:T_ERR", 6);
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
			return 2;
		case 1:
			return pLenMess;
		default:
			return super.getWaitedLength();
		}
	}

	@Override
	int readReply(final byte[] aBuffer) throws CCommException {
		int wResult;

		switch (pNumReply) {
		case 0:
			wResult = readReplyA(aBuffer);
			break;

		case 1:
			wResult = readReplyB(aBuffer);
			break;

		default:
			throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
		}
		return wResult;
	}

	int readReplyA(final byte[] aBuffer) {
		// The branch is empty, so the status bit in the first byte does not affect the outcome.
		if ((aBuffer[0] & 0x80) == 0) {
			// Ok
		}

		// Read as unsigned, so 0xC8 becomes 200 rather than -56.
		pLenMess = CBytesFacilities.unsignedByteToInt(aBuffer[1]);

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyA");
			wTB.appendDescr("LenMess", pLenMess);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		setNotComplete();
		return getStatus();
	}

	int readReplyB(final byte[] aBuffer) {
		String wMess;

		// Decoded with the platform default charset. The buffer must hold at least pLenMess bytes,
		// or the String constructor throws.
		wMess = new String(aBuffer, 0, pLenMess);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyB");
			wTB.appendDescr("Mess", new String[]{ wMess });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Reaching this step always marks the reply NOT OK, whatever the message says.
		pSeq.getSadfsqReply().getMessages().addMessageError(wMess);
		pSeq.getSadfsqReply().setStatusNOTOK();
		setComplete();
		return getStatus();
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	@Override
	String toStringDescr() {
		return super.toStringDescr();
	}
}
