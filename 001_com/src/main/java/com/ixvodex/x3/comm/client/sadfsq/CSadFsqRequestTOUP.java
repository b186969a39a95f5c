/*
 * Builds and decodes the request that sends a command line in place of a file descriptor, always
 * with open mode "r" and type byte 4. It uses the same two layouts as the file-open request:
 * two-byte lengths with UTF-8 for 140B, and one-byte lengths with the default charset for 130. A
 * single reply byte either flags a logical error or gives a file number. readReply stores that
 * number and copies it into the sequence's reply with status OK.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

class CSadFsqRequestTOUP extends CSadFsqRequest
{
	private String pCommandLine;
	private String pOpenMode;
	private int pNumFile;

	CSadFsqRequestTOUP(ITracer aTracer, CSequenceSadfsq aSeq, String aCommandLine)
	{
		super(aTracer, aSeq, 6);
		pCommandLine = aCommandLine;
		// The mode is fixed at read here; the constructor takes no argument for it.
		pOpenMode = CSadFsqRequestTOUF.MODE_READ;
	}

	@Override
	byte[] buildBuffer140B() throws CCommException
	{
		int wNbCharFileDescr, wNbCharFileMode, wLenUtil, wLenTotal;
		byte[] wBuffer, wBufferFileDescr, wBufferFileMode;
		int wPos;
		try
		{
			wNbCharFileDescr = pCommandLine.length();
			wBufferFileDescr = pCommandLine.getBytes("UTF-8");
			wNbCharFileMode = pOpenMode.length();
			wBufferFileMode = pOpenMode.getBytes("UTF-8");
			// Same layout as the file-open request, with the command line in place of the
			// descriptor. A 10-byte command line and mode "r" give 1+2+2+10+2+2+1 = 20, for a
			// 23-byte buffer.
			wLenUtil = 1 + 2 + 2 + wBufferFileDescr.length + 2 + 2 + wBufferFileMode.length;
			wLenTotal = 2 + 1 + wLenUtil;
			wBuffer = new byte[wLenTotal];
			wPos = 0;
			wBuffer[wPos++] = 0;
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wLenUtil);
			// Type byte 4, where the file-open request uses 2.
			wBuffer[wPos++] = 4;
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wBufferFileDescr.length + 2);
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wNbCharFileDescr);
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wBufferFileMode.length + 2);
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wNbCharFileMode);
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileMode);
			if (pTracer.traceLevelFilter(9))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("buildBuffer140B");
				wTB.appendDescr("Req[0]:0", 0);
				wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);
				wTB.appendDescr("Req[3]:T_OUP", 4);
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
			throw new CCommException(4, e, "Can't build buffer.");
		}
	}

	/**
	 * 130 layout: 0, one-byte length, type 4, one-byte byte count and command line, then one-byte
	 * char count and mode. Strings use the default charset.
	 */
	@Override
	byte[] buildBuffer130()
	{
		int wLenCommandLine, wLenFileMode, wLenUtil, wLenTotal;
		byte[] wBuffer;
		int wPos;
		// The command line is encoded here for its length and again below for its bytes. Both use
		// the default charset, so the counts match.
		wLenCommandLine = pCommandLine.getBytes().length;
		// MODE_READ is used directly; for "r" the character count and the byte count are both 1.
		wLenFileMode = CSadFsqRequestTOUF.MODE_READ.length();
		wLenUtil = 3 + wLenCommandLine + wLenFileMode;
		wLenTotal = 2 + wLenUtil;
		wBuffer = new byte[wLenTotal];
		wPos = 0;
		wBuffer[wPos++] = 0;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenUtil));
		wBuffer[wPos++] = 4;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenCommandLine));
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, pCommandLine.getBytes());
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenFileMode));
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CSadFsqRequestTOUF.MODE_READ.getBytes());
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:0", 0);
			wTB.appendDescr("Req[1]:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[2]:T_OUP", 4);
			wTB.appendDescr("Req[3]:LenFileDescr", wLenCommandLine);
			wTB.appendDescr("Req+4:FileDescr", new String[] { pCommandLine });
			wTB.appendDescr("Req[Req[3]+4]:LenFileMode", wLenFileMode);
			wTB.appendDescr("Req+(Re[3]+5):OpenMode", new String[] { CSadFsqRequestTOUF.MODE_READ });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wBuffer;
	}

	int getNumFile()
	{
		return pNumFile;
	}

	@Override
	int getWaitedLength() throws CCommException
	{
		// As in the file-open request, one reply byte is asked for only when pNumReply was -1
		// before the increment.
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
	int readReply(byte[] aBuffer)
	{
		// A set high bit means error, reported without passing the code byte. Otherwise the byte,
		// 0 to 127, is the file number.
		if ((aBuffer[0] & 0x80) != 0x00)
		{
			setLogicalError();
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
			// Records success on the sequence's shared reply, with the file number as the reply
			// value, then marks the request complete.
			pSeq.getCommReply().getMessages()
				.addMessageTechnic(CStringFacilities.sprintf("T_OUP (%s) request OK. file_num (%s)", pCommandLine, String.valueOf(pNumFile)));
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
		// Adds nothing to the superclass description; neither the command line nor the file number
		// is included.
		return super.toStringDescr();
	}
}
