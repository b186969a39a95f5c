/*
 * Builds and decodes a request that sends a file descriptor and reads back a text reply. The 140B
 * layout uses two-byte lengths, UTF-8 and type byte 8; the 130 layout uses one-byte lengths and
 * the default charset. The reply arrives in up to three reads driven by pNumReply: getWaitedLength
 * advances the counter and sizes the next read, and readReply dispatches on the same counter, so
 * getWaitedLength must run before each readReply. The three steps are a status byte, a text length
 * byte, and the text, which becomes the value of the sequence's reply.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

class CSadFsqRequestTPAT extends CSadFsqRequest
{
	private CSadFsqFile pSadFsqFile;
	/**
	 * Text length taken from the second reply byte; it sizes the third read.
	 */
	private int pReadLength = 0;

	CSadFsqRequestTPAT(ITracer aTracer, CSequenceSadfsq aSeq, CSadFsqFile aSadFsqFile)
	{
		super(aTracer, aSeq, 7);
		pSadFsqFile = aSadFsqFile;
	}

	@Override
	byte[] buildBuffer140B() throws CCommException
	{
		String wFileDescr = pSadFsqFile.buildFileDescr();
		int wNbCharFileDescr, wLenUtil, wLenTotal;
		byte[] wBuffer, wBufferFileDescr;
		int wPos;
		try
		{
			wNbCharFileDescr = wFileDescr.length();
			wBufferFileDescr = wFileDescr.getBytes("UTF-8");
			// Six bytes cover the type byte and the two shorts before the descriptor: a 4-byte
			// descriptor gives 10, and the buffer is 13 bytes.
			wLenUtil = 6 + wBufferFileDescr.length;
			wLenTotal = 2 + 1 + wLenUtil;
			wBuffer = new byte[wLenTotal];
			wPos = 0;
			wBuffer[wPos++] = 0;
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wLenUtil);
			wBuffer[wPos++] = 8;
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wBufferFileDescr.length + 2);
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wNbCharFileDescr);
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);
			if (pTracer.traceLevelFilter(9))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("buildBuffer140B");
				wTB.appendDescr("Req[0]:0", 0);
				wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);
				wTB.appendDescr("Req[3]:T_PAT", 8);
				wTB.appendDescr("Req[4]+1:sizeFileDDescr", wBufferFileDescr.length);
				wTB.appendDescr("Req[6]+1:nbCharFileDescr", wNbCharFileDescr);
				wTB.appendDescr("Req[8]+:FileDescr", new String[] { new String(wBufferFileDescr, "UTF-8") });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return wBuffer;
		}
		catch (Throwable e)
		{
			throw new CCommException(4, e, "Can't build buffer.");
		}
	}

	@Override
	byte[] buildBuffer130() throws CCommException
	{
		String wFileDescr = pSadFsqFile.buildFileDescr();
		int wLenFileDescr, wLenUtil, wLenTotal;
		byte[] wBuffer;
		int wPos;
		byte[] wBufferFileDescr = wFileDescr.getBytes();
		wLenFileDescr = wBufferFileDescr.length;
		wLenUtil = 3 + wLenFileDescr;
		wLenTotal = 2 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;
		wBuffer[wPos++] = 0;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenUtil));
		wBuffer[wPos++] = 10;
		// Only the descriptor follows the type byte; no mode field is sent.
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenFileDescr));
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);
		if (pTracer.traceLevelFilter(1))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:0", 0);
			wTB.appendDescr("Req[1]:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[2]:T_PAT", 8);
			wTB.appendDescr("Req[3]+:FileDescr", new String[] { wFileDescr });
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wBuffer;
	}

	CSadFsqFile getSadFsqFile()
	{
		return pSadFsqFile;
	}

	@Override
	int getWaitedLength() throws CCommException
	{
		pNumReply++;
		// Each call first increments the counter. Going from -1 to 0 asks for the status byte, 0
		// to 1 for the length byte, and 1 to 2 for pReadLength bytes of text.
		switch (pNumReply)
		{
		case 0:
			return 1; // Read OK
		case 1:
			return 1; // Read Len Text
		case 2:
			return pReadLength; // Read Text
		default:
			return super.getWaitedLength();
		}
	}

	@Override
	int readReply(byte[] aBuffer) throws CCommException
	{
		switch (pNumReply)
		{
		case 0:
			return readReplyA(aBuffer);
		case 1:
			return readReplyB(aBuffer);
		case 2:
			return readReplyC(aBuffer);
		default:
			// A counter value past 2 at readReply time is rejected with code 5.
			throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
		}
	}

	int readReplyA(byte[] aBuffer)
	{
		// A set high bit is a logical error and ends the exchange. Otherwise the byte is stored as
		// the result, and the request stays open for the length read.
		if ((aBuffer[0] & 0x80) != 0x00)
		{
			setLogicalError();
		}
		else
		{
			setResult(aBuffer[0]);
			if (pTracer.traceLevelFilter(1))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("readReplyA");
				wTB.appendDescr("Result", getResult());
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			setNotComplete();
		}
		return getStatus();
	}

	int readReplyB(byte[] aBuffer)
	{
		// The byte is read as signed, so 0x10 gives 16 but 0x90 gives -112. Zero or a negative
		// value completes the request here, with no text read and no value set on the sequence's
		// reply.
		pReadLength = aBuffer[0];
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyB");
			wTB.appendDescr("ReadLength", pReadLength);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (pReadLength > 0)
			setNotComplete();
		else
			setComplete();
		return getStatus();
	}

	int readReplyC(byte[] aBuffer)
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyC");
			wTB.appendDescr("AddedBufferLength", aBuffer.length);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pSeq.getCommReply().getMessages().addMessageTechnic(CStringFacilities.sprintf("T_PAT (%s) request OK. ", pSadFsqFile.buildFileDescr()));
		pSeq.getCommReply().setStatusOK();
		// The text bytes are decoded with the platform default charset.
		pSeq.getCommReply().setValue(new String(aBuffer));
		setComplete();
		return getStatus();
	}

	@Override
	public String toString()
	{
		return toStringDescr();
	}

	@Override
	String toStringDescr()
	{
		StringBuilder wSB;
		wSB = new StringBuilder(64);
		wSB.append(super.toStringDescr());
		wSB.append(pSadFsqFile.toStringDescr());
		return wSB.toString();
	}
}
