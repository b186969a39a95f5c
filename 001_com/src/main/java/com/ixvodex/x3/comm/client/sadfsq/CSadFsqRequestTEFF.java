/*
 * Sends request code 10, which names one file through the description built by its CSadFsqFile,
 * and waits for a single status byte in reply. getWaitedLength advances pNumReply to step 0 and
 * asks for one byte, which readReply passes to readReplyA. A clear high bit marks success and sets
 * the sequence reply to OK with a message naming the file; a set high bit records a logical error
 * instead.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

class CSadFsqRequestTEFF extends CSadFsqRequest {

	/**
	 * Source of the description sent in the request and repeated in the success message and in
	 * toStringDescr.
	 */
	private CSadFsqFile pSadFsqFile;

	CSadFsqRequestTEFF(ITracer aTracer, CSequenceSadfsq aSeq, CSadFsqFile aSadFsqFile) {
		super(aTracer, aSeq, 7);
		pSadFsqFile = aSadFsqFile;
	}

	@Override
	byte[] buildBuffer140B() throws CCommException {
		int wLenUtil;
		int wPos;
		int wLenTotal;
		byte[] wBuffer;
		String wFileDescr;
		int wNbCharFileDescr;
		byte[] wBufferFileDescr;

		wFileDescr = pSadFsqFile.buildFileDescr();
		try {
			// The description is encoded as UTF-8, and both its byte count and its character count
			// are sent, because they differ for non-ASCII text: "é" is one character but two
			// bytes.
			wNbCharFileDescr = wFileDescr.length();
			wBufferFileDescr = wFileDescr.getBytes("UTF-8");
			wLenUtil = 6 + wBufferFileDescr.length;
			wLenTotal = 3 + wLenUtil;
			wBuffer = new byte[wLenTotal];
			wPos = 0;
			//octetLForce à 0
			wBuffer[wPos] = 0;
			wPos++;
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wLenUtil);

			wBuffer[wPos] = 10;
			wPos++;

			// Field order after the code: the byte count plus 2, then the character count, each as
			// a two-byte value, then the encoded bytes.
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wBufferFileDescr.length + 2);
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wNbCharFileDescr);

			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);

			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();

				wTB.appendMethodName("buildBuffer140B");

				wTB.appendDescr("Req[0]:0", 0);
				wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);

				wTB.appendDescr("Req[3]:T_EFF", 10);

				wTB.appendDescr("Req[4]+1:sizeFileDDescr", wBufferFileDescr.length);
				wTB.appendDescr("Req[6]+1:nbCharFileDescr", wNbCharFileDescr);

				wTB.appendDescr("Req[8]+:FileDescr", new String[]{ new String(wBufferFileDescr, "UTF-8") });

				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return wBuffer;
		} catch (Throwable e) {
			// Any failure while encoding or filling the buffer, including one from tracing, is
			// rethrown as CCommException with code 4 and the cause attached.
			throw new CCommException(4, e, "Can't build buffer.");
		}

	}

	@Override
	byte[] buildBuffer130() throws CCommException {
		int wLenUtil;
		int wPos;
		int wLenTotal;
		byte[] wBuffer;
		String wFileDescr;
		int wLenFileDescr;

		wFileDescr = pSadFsqFile.buildFileDescr();
		byte[] wBufferFileDescr = wFileDescr.getBytes();
		wLenFileDescr = wBufferFileDescr.length;
		// The length here is the byte count in the platform default charset and goes in a single byte.
		wLenUtil = 3 + wLenFileDescr;
		wLenTotal = 2 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;
		wBuffer[wPos] = 0;								//octetLForce à 0
		wPos++;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenUtil));

		wBuffer[wPos] = 10;
		wPos++;

		// After code 10 comes one byte with the description's byte count, then the bytes
		// themselves; unlike buildBuffer140B, no character count is sent.
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenFileDescr));
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();

			wTB.appendMethodName("buildBuffer130");

			wTB.appendDescr("Req[0]:0", 0);
			wTB.appendDescr("Req[1]:Longueur à suivre", wLenUtil);

			wTB.appendDescr("Req[2]:T_EFF", 10);

			wTB.appendDescr("Req[3]+:FileDescr", new String[]{ wFileDescr });
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wBuffer;
	}

	CSadFsqFile getSadFsqFile() {
		return pSadFsqFile;
	}

	@Override
	int getWaitedLength() throws CCommException {
		pNumReply++;

		// Only step 0 is handled here; later steps fall through to the base class.
		switch (pNumReply) {
		case 0:
			return 1;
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

		default:
			// Only step 0 has a handler; any other step is rejected with code 5.
			throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
		}
		return wResult;
	}

	int readReplyA(final byte[] aBuffer) {
		// On success the status byte is kept as the result, so 0x00 gives result 0. A byte of 0x80
		// or higher takes the error branch and leaves the reply status untouched here.
		if ((aBuffer[0] & 0x80) != 0) {
			// NOT OK
			setLogicalError();
		} else {
			// Ok
			setResult(aBuffer[0]);
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("readReplyA");
				wTB.appendDescr("Result", getResult());
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}


			// buildFileDescr is called again for the message instead of reusing the value that was
			// sent.
			pSeq.getCommReply().getMessages().addMessageTechnic(CStringFacilities.sprintf("T_EFF (%s) request OK. ", pSadFsqFile.buildFileDescr()));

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
		StringBuilder wSB;

		wSB = new StringBuilder(64);
		wSB.append(super.toStringDescr());
		// Appends the file's own description after the base class description.
		wSB.append(pSadFsqFile.toStringDescr());
		return wSB.toString();
	}
}
