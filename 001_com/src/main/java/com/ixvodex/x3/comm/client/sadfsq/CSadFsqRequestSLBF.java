/*
 * Asks the server for a block of data from the file identified by pNumFile and collects the
 * returned bytes into the sequence's reply. One of the two buffer builders encodes the request.
 * The exchange then runs in up to three steps: getWaitedLength advances pNumReply and tells the
 * caller how many bytes to read, and readReply hands those bytes to that step's handler. Step 0 is
 * a status byte, step 1 a four-byte length stored in pReadLength, and step 2 the data, whose size
 * comes from step 1, so the steps must run in that order.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

class CSadFsqRequestSLBF extends CSadFsqRequest {
	private int pNumFile;
	private int pLenToRead;
	/**
	 * Length reported by the server in step 1. It stays 0 until then and decides how many data
	 * bytes step 2 waits for.
	 */
	private int pReadLength = 0;
	/**
	 * Captured from the sequence at construction and only written to the trace in this class.
	 */
	private boolean pHasTempFile;

	CSadFsqRequestSLBF(ITracer aTracer, CSequenceSadfsqFile aSeq, int aNumFile, int aLenToRead) {
		super(aTracer, aSeq, 5);

		pHasTempFile = aSeq.hasTempFile();
		pNumFile = aNumFile;
		pLenToRead = aLenToRead;
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("NumFile", pNumFile);
			wTB.appendDescr("LenToRead", pLenToRead);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	byte[] buildBuffer140B() {
		int wLenUtil;
		int wPos;
		int wLenTotal;
		byte[] wBuffer;

		wLenUtil = 5;
		wLenTotal = 3 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;
		//OctetLPrec
		wPos = CBytesFacilities.appendByteInBuffer(wBuffer, wPos, pNumFile);
		wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wLenUtil);

		wBuffer[wPos] = 5;
		wPos++;
		wPos = CBytesFacilities.appendIntInBuffer(wBuffer, wPos, pLenToRead);

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer140B");
			wTB.appendDescr("Req[0]:NumFile", pNumFile);
			wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[3]:S_LBF", 5);
			wTB.appendDescr("Req[4]+:LenToRead", pLenToRead);

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wBuffer;
	}

	@Override
	byte[] buildBuffer130() throws CCommException {
		int wLenUtil;
		int wPos;
		int wLenTotal;
		byte[] wBuffer;

		wLenUtil = 5;
		wLenTotal = 2 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;
		//OctetLPrec de 0 à 255
		wPos = CBytesFacilities.appendByteInBuffer(wBuffer, wPos, pNumFile);
		wPos = CBytesFacilities.appendByteInBuffer(wBuffer, wPos, wLenUtil);

		wBuffer[wPos] = 5;
		wPos++;
		wPos = CBytesFacilities.appendIntInBuffer(wBuffer, wPos, pLenToRead);

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:NumFile", pNumFile);
			wTB.appendDescr("Req[1]:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[2]:S_LBF", 5);
			wTB.appendDescr("Req[3]+:LenToRead", pLenToRead);

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wBuffer;
	}

	int getReadLength() {
		return pReadLength;
	}

	@Override
	int getWaitedLength() throws CCommException {
		// pNumReply is advanced before the switch, so the value returned here and the step
		// readReply later switches on are the same; calling readReply without this first would
		// process the wrong step.
		pNumReply++;

		switch (pNumReply) {
		case 0:
			return 1;
		case 1:
			return 4;
		case 2:
			// Relies on readReplyB having stored pReadLength during step 1.
			return pReadLength;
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

		case 2:
			wResult = readReplyC(aBuffer);
			break;

		default:
			// Only steps 0 to 2 have a handler; any other step is rejected with code 5.
			throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
		}
		return wResult;
	}

	int readReplyA(final byte[] aBuffer) throws CCommException {
		// A set high bit marks a failed request. For example, 0x85 takes the error branch, while
		// 0x05 is kept as result 5 and the exchange moves on to the length step.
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
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			setNotComplete();
		}
		return getStatus();
	}

	int readReplyB(final byte[] aBuffer) throws CCommException {
		pReadLength = CBytesFacilities.bytesToInt(aBuffer);

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyB");
			wTB.appendDescr("ReadLength", pReadLength);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// A positive length moves on to step 2. Zero or a negative value ends the exchange here
		// without adding data or setting the reply status.
		if (pReadLength > 0) {
			setNotComplete();
		} else {
			setComplete(); // at end
		}
		return getStatus();
	}

	int readReplyC(final byte[] aBuffer) throws CCommException {
		CSadfsqReply wSadfsqReply = (CSadfsqReply)pSeq.getCommReply();

		// Appends the received bytes to the reply and adds their count to the sequence's
		// transferred size. The listener is notified before the message and the OK status are
		// recorded.
		wSadfsqReply.addBinValue(aBuffer);
		pSeq.addToTranferedSize(aBuffer.length);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyC");
			wTB.appendDescr("HasTempFile", pHasTempFile);
			wTB.appendDescr("AddedBufferLength", aBuffer.length);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Call registered interface.
		pSeq.callActivityListner();

		pSeq.getCommReply().getMessages().addMessageTechnic(CStringFacilities.sprintf("S_LBF request OK. ReadLength=[%s]", String.valueOf(pReadLength)));

		pSeq.getCommReply().setStatusOK();
		setComplete();
		return getStatus();
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	@Override
	String toStringDescr() {
		StringBuilder wSB = new StringBuilder(32).append(super.toStringDescr());
		CStringFacilities.addInStringDescr(wSB, "NumFile", pNumFile);
		// Reports the requested length under the label BufferSize; the length reported by the
		// server is not included.
		CStringFacilities.addInStringDescr(wSB, "BufferSize", pLenToRead);
		return wSB.toString();
	}
}
