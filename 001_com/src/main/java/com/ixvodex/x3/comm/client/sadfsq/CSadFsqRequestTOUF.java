/*
 * Builds and decodes the request that opens a file described by a CSadFsqFile in a given mode. It
 * has two wire layouts, both carrying type byte 2: buildBuffer140B uses two-byte lengths and UTF-8
 * text, and buildBuffer130 uses one-byte lengths and default-charset text. After sending,
 * getWaitedLength asks for one reply byte. readReply turns that byte into either a logical error
 * or a file number, and records a file number in the sequence's reply with status OK.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

class CSadFsqRequestTOUF extends CSadFsqRequest
{
	/**
	 * Open-mode strings passed as aOpenMode; MODE_READ is also used by CSadFsqRequestTOUP.
	 */
	static final String MODE_READ = "r";
	static final String MODE_WRITE = "w";
	static final String MODE_READ_WRITE = "rw";

	private CSadFsqFile pSadFsqFile;
	private String pOpenMode;
	/**
	 * File number from a successful reply; it stays 0 until readReply accepts one.
	 */
	private int pNumFile;

	CSadFsqRequestTOUF(ITracer aTracer, CSequenceSadfsq aSeq, CSadFsqFile aSadFsqFile, String aOpenMode)
	{
		super(aTracer, aSeq, 2);
		pSadFsqFile = aSadFsqFile;
		pOpenMode = aOpenMode;
	}

	@Override
	byte[] buildBuffer140B() throws CCommException
	{
		String wFileDescr = pSadFsqFile.buildFileDescr();
		int wNbCharFileDescr, wNbCharFileMode, wLenUtil, wLenTotal;
		byte[] wBuffer, wBufferFileDescr, wBufferFileMode;
		int wPos;
		try
		{
			// The character count and the UTF-8 byte count are both sent and can differ: "é"
			// counts as 1 char but 2 bytes.
			wNbCharFileDescr = wFileDescr.length();
			wBufferFileDescr = wFileDescr.getBytes("UTF-8");
			wNbCharFileMode = pOpenMode.length();
			wBufferFileMode = pOpenMode.getBytes("UTF-8");
			// wLenUtil counts the type byte and everything after it, with two bytes per short. A
			// 2-byte descriptor with mode "r" gives 1+2+2+2+2+2+1 = 12, and the buffer is 3 + 12 =
			// 15 bytes once the leading zero and the length are added.
			wLenUtil = 1 + 2 + 2 + wBufferFileDescr.length + 2 + 2 + wBufferFileMode.length;
			wLenTotal = 2 + 1 + wLenUtil;
			wBuffer = new byte[wLenTotal];
			wPos = 0;
			wBuffer[wPos++] = 0;
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wLenUtil);
			wBuffer[wPos++] = 2;
			// Each string field is its byte size plus 2, then its character count, then the bytes.
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wBufferFileDescr.length + 2);
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wNbCharFileDescr);
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wBufferFileMode.length + 2);
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wNbCharFileMode);
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileMode);
			// Tracing runs only at level 9; the popped trace buffer is pushed back after use.
			if (pTracer.traceLevelFilter(9))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("buildBuffer140B");
				wTB.appendDescr("Req[0]:0", 0);
				wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);
				wTB.appendDescr("Req[3]:T_OUF", 2);
				wTB.appendDescr("Req[4]+1:sizeFileDDescr", wBufferFileDescr.length);
				wTB.appendDescr("Req[6]+1:nbCharFileDescr", wNbCharFileDescr);
				wTB.appendDescr("Req[7]+:FileDescr", new String[] { new String(wBufferFileDescr, "UTF-8") });
				wTB.appendDescr("Req[n]+1:sizeFileMode", wBufferFileMode.length);
				wTB.appendDescr("Req[n+2]+1:nbCharFileMode", wNbCharFileMode);
				wTB.appendDescr("Req[n+4]+:OpenMode", new String[] { new String(wBufferFileMode, "UTF-8") });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return wBuffer;
		}
		catch (Throwable e)
		{
			// Any failure, including an unsupported charset or an error from the byte helpers, is
			// rethrown as a CCommException with code 4.
			throw new CCommException(4, e, "Can't build buffer.");
		}
	}

	/**
	 * Builds the 130 request: same order as 140B, but every length is one byte taken from the byte
	 * count of the strings in the platform default charset.
	 */
	@Override
	byte[] buildBuffer130() throws CCommException
	{
		String wFileDescr = pSadFsqFile.buildFileDescr();
		int wLenFileDescr, wLenFileMode, wLenUtil, wLenTotal;
		byte[] wBuffer;
		int wPos;
		byte[] wBufferFileDescr = wFileDescr.getBytes();
		byte[] wBufferFileMode = pOpenMode.getBytes();
		wLenFileDescr = wBufferFileDescr.length;
		wLenFileMode = wBufferFileMode.length;
		// Three one-byte fields (type and the two lengths) plus both strings: descriptor "ab" and
		// mode "rw" give 3+2+2 = 7, so the buffer is 9 bytes.
		wLenUtil = 3 + wLenFileDescr + wLenFileMode;
		wLenTotal = 2 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;
		wBuffer[wPos++] = 0;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenUtil));
		wBuffer[wPos++] = 2;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenFileDescr));
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenFileMode));
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileMode);
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:0", 0);
			wTB.appendDescr("Req[1]:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[2]:T_OUF", 2);
			wTB.appendDescr("Req[3]:LenFileDescr", wLenFileDescr);
			wTB.appendDescr("Req+4:FileDescr", new String[] { wFileDescr });
			wTB.appendDescr("Req[Req[3]+4]:LenFileMode", wLenFileMode);
			wTB.appendDescr("Req+(Re[3]+5):OpenMode", new String[] { pOpenMode });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wBuffer;
	}

	int getNumFile()
	{
		return pNumFile;
	}

	CSadFsqFile getSadFsqFile()
	{
		return pSadFsqFile;
	}

	@Override
	int getWaitedLength() throws CCommException
	{
		// The counter is incremented before the switch, so the single-byte reply is asked for only
		// when pNumReply was -1 on entry; other values defer to the superclass.
		pNumReply++;
		switch (pNumReply)
		{
		case 0:
			return 1;
		default:
			return super.getWaitedLength();
		}
	}

	@Override
	int readReply(byte[] aBuffer) throws CCommException
	{
		// A set high bit marks an error code. Otherwise the byte, 0 to 127, is the file number, so
		// 0x05 gives file 5 and 0x85 is an error.
		if ((aBuffer[0] & 0x80) != 0x00)
		{
			setLogicalError(aBuffer[0]);
		}
		else
		{
			pNumFile = new Byte(aBuffer[0]).intValue();
			if (pTracer.traceLevelFilter(9))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("readReply");
				wTB.appendDescr("NumFile", pNumFile);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// The success message, status OK and the file number as text go to the sequence's
			// shared reply before the request is marked complete.
			pSeq.getCommReply().getMessages().addMessageTechnic(
				CStringFacilities.sprintf("T_OUF (%s) request OK. file_num (%s)", pSadFsqFile.buildFileDescr(), String.valueOf(pNumFile)));
			pSeq.getCommReply().setStatusOK();
			pSeq.getCommReply().setValue(String.valueOf(pNumFile));
			setComplete();
		}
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
		// Appends the file's description and the current file number after the superclass
		// description.
		CStringFacilities.addInStringDescr(wSB, "NumFile", pNumFile);
		return wSB.toString();
	}
}
