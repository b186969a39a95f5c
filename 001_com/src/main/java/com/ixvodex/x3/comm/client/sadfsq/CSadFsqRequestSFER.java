/*
 * Closes a file by number. The request is the file number, a length of one and the S_FER command
 * byte: three bytes for old clients, or four with the two-byte length. One reply byte follows. If
 * its high bit is clear it becomes the result, a message is added and the shared reply is set OK;
 * otherwise the request is marked as a logical error.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

class CSadFsqRequestSFER extends CSadFsqRequest {

	private int pNumFile;

	CSadFsqRequestSFER(ITracer aTracer, CSequenceSadfsq aSeq, int aNumFile) {
		super(aTracer, aSeq, S_FER);
		pNumFile= aNumFile;
	}

	@Override
	byte[] buildBuffer140B() throws CCommException {
		// Only the command byte follows the header, so 3+1 = 4 bytes in all.
		int wLenUtil=1;
		int wLenTotal=CSadFsqRequest.LEN_HEADER_140B+wLenUtil;
		//2 octets de longueur + des octets pour LenUtil
		byte[] wBuffer=new byte[wLenTotal];
		int wPos=0;
		wPos=CBytesFacilities.appendByteInBuffer(wBuffer, wPos, pNumFile);
		wPos=CBytesFacilities.appendShortInBuffer(wBuffer,wPos,wLenUtil);
		wBuffer[wPos]=S_FER;
		wPos++;
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer140B");
			wTB.appendDescr("Req[0]:NumFile",pNumFile);
			wTB.appendDescr("Req[1]+1:Longueur à suivre",wLenUtil);
			wTB.appendDescr("Req[3]:S_FER",S_FER);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wBuffer;	
	}

	@Override
	byte[] buildBuffer130() throws CCommException {
		// One-byte length here, giving 2+1 = 3 bytes.
		int wLenUtil=1;
		int wLenTotal=2+wLenUtil;
		//1 octet de longueur + des octets pour LenUtil
		byte[] wBuffer=new byte[wLenTotal];
		int wPos=0;
		wPos=CBytesFacilities.appendBytesInBuffer(wBuffer, wPos,CBytesFacilities.intToOneByte(pNumFile));
		wPos=CBytesFacilities.appendBytesInBuffer(wBuffer, wPos,CBytesFacilities.intToOneByte(wLenUtil));
		wBuffer[wPos]=S_FER;
		wPos++;
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:NumFile",pNumFile);
			wTB.appendDescr("Req[1]:Longueur à suivre",wLenUtil);
			wTB.appendDescr("Req[2]:S_FER",S_FER);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wBuffer;	
	}

	@Override
	int getWaitedLength() throws CCommException {
		pNumReply++;
		switch (pNumReply) {
		case 0: return 1;  //1 octet file closed
		default: return super.getWaitedLength();
		}
	}

	@Override
	int readReply(byte[] aBuffer) throws CCommException {
		// Unlike the write request, pNumReply is not checked here, so the first byte of whatever
		// buffer is passed is taken as the close reply.
		if ((aBuffer[0] & 0x80) != 0) 
			setLogicalError();
		else {
			setResult(aBuffer[0]);
			pSeq.getCommReply().getMessages().addMessageTechnic(
					CStringFacilities.sprintf("S_FER request OK. file closed [%s]",  getResultInString()));
			pSeq.getCommReply().setStatusOK();
			setComplete();
		}
		// Status after this reply: LOGICAL_ERROR or COMPLETE.
		return getStatus();
	}

	@Override
	public String toString() {
		return  toStringDescr();
	}

	@Override
	String toStringDescr() {
		StringBuilder wSB=new StringBuilder(32)
		.append(super.toStringDescr());
		CStringFacilities.addInStringDescr(wSB, "NumFile",pNumFile);
		return wSB.toString();
	}
}
