/*
 * Writes a slice of a byte array to a numbered file on the SADFSQ side. The request carries the
 * file number, a length field, the S_EBF command, the slice size as an int and then the slice
 * bytes. After sending, one reply byte is expected: a set high bit marks a logical error,
 * otherwise the byte becomes the result and the shared reply is marked OK.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

class CSadFsqRequestSEBF extends CSadFsqRequest {

	private int pNumFile;
	private byte[] pBufferToWrite;
	private int pStartPos;
	private int pLenToWrite;

	/**
	 * Writes the whole array; a null array fails here on its length.
	 */
	CSadFsqRequestSEBF(ITracer aTracer, CSequenceSadfsq aSeq, int aNumFile, byte[] aBufferToWrite) {
		this(aTracer,aSeq,aNumFile, aBufferToWrite, 0, aBufferToWrite.length);
	}

	/**
	 * aStartPos and aSize must lie within aBufferToWrite, or System.arraycopy throws when the
	 * buffer is built. The copy happens then, not here, so later changes to the array are what
	 * gets sent.
	 */
	CSadFsqRequestSEBF(ITracer aTracer, CSequenceSadfsq aSeq, int aNumFile, byte[] aBufferToWrite, int aStartPos, int aSize) {
		super(aTracer, aSeq, 5);
		pNumFile= aNumFile;
		pBufferToWrite=aBufferToWrite;
		pStartPos=aStartPos;
		pLenToWrite=aSize;
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("NumFile", pNumFile);
			wTB.appendDescr("StartPos", pStartPos);
			wTB.appendDescr("LenToWrite", pLenToWrite);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/*
	  	SEBF => Demande d'écriture d'un buffer :
			NumFile, longueur à suivre, S_EBF, LenToWrite, puis le buffer à écrire
	 */

	@Override
	byte[] buildBuffer140B() {
		// The length field counts the command byte and the four-byte size only, not the payload;
		// for a 100-byte slice the buffer is 3+5+100 = 108 bytes.
		int wLenUtil=5;
		int wLenTotal=CSadFsqRequest.LEN_HEADER_140B+wLenUtil+pLenToWrite;
		byte[] wBuffer=new byte[wLenTotal];
		int wPos=0;
		wPos=CBytesFacilities.appendByteInBuffer(wBuffer, wPos, pNumFile);
		wPos=CBytesFacilities.appendShortInBuffer(wBuffer,wPos,wLenUtil);
		wBuffer[wPos]=S_EBF;
		wPos++; //save du byte
		wPos=CBytesFacilities.appendIntInBuffer(wBuffer,wPos,pLenToWrite);
		System.arraycopy(pBufferToWrite, pStartPos, wBuffer, wPos, pLenToWrite);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer140B");
			wTB.appendDescr("Req[0]:NumFile",pNumFile);
			wTB.appendDescr("Req[1]+1:Longueur à suivre",wLenUtil);
			wTB.appendDescr("Req[3]:S_EBF",S_EBF);
			wTB.appendDescr("Req[4]+:LenToWrite",pLenToWrite);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wBuffer;	
	}

	@Override
	byte[] buildBuffer130() throws CCommException {
		// Same content with a one-byte length field, so 2+5+100 = 107 bytes for a 100-byte slice.
		int wLenUtil=5;
		int wLenTotal=2+wLenUtil+pLenToWrite;
		byte[] wBuffer=new byte[wLenTotal];
		int wPos=0;
		wPos=CBytesFacilities.appendByteInBuffer(wBuffer, wPos, pNumFile);
		wPos=CBytesFacilities.appendByteInBuffer(wBuffer,wPos,wLenUtil);
		wBuffer[wPos]=S_EBF;
		wPos++; //save du byte
		wPos=CBytesFacilities.appendIntInBuffer(wBuffer,wPos,pLenToWrite);
		System.arraycopy(pBufferToWrite, pStartPos, wBuffer, wPos, pLenToWrite);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:NumFile",pNumFile);
			wTB.appendDescr("Req[1]:Longueur à suivre",wLenUtil);
			wTB.appendDescr("Req[2]:S_EBF",S_EBF);
			wTB.appendDescr("Req[3]+:LenToWrite",pLenToWrite);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wBuffer;	
	}

	@Override
	int getWaitedLength() throws CCommException { 
		// The first call moves the index from -1 to 0 and asks for the single status byte; a
		// second call falls to the base and throws.
		pNumReply++;
		switch (pNumReply) {
		case 0: return 1;
		default: return super.getWaitedLength();
		}
	}

	@Override
	int readReply(byte[] aBuffer) throws CCommException {
		// Needs getWaitedLength to have run first; with the index still at -1 this throws.
		switch (pNumReply) {
		case 0: return readReplyA(aBuffer);
		default: throw new CCommException(5,"wrong NumReply=[" + pNumReply + "]");
		}
	}

	int readReplyA(byte[] aBuffer){
		// A logical error records no SADFSQ code, since the no-argument form passes zero; the
		// returned status is then LOGICAL_ERROR instead of COMPLETE.
		if ((aBuffer[0] & 128) != 0)
			setLogicalError();
		else {
			setResult(aBuffer[0]);
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB=pTracer.popTraceBuffer();
				wTB.appendMethodName("readReplyA");
				wTB.appendDescr("Result",getResult());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			pSeq.getCommReply().getMessages().addMessageTechnic(
					CStringFacilities.sprintf("S_EBF request OK. WritedLength=[%s]", String.valueOf(pLenToWrite)));
			pSeq.getCommReply().setStatusOK();
			setComplete();
		}
		return getStatus();
	}


	@Override
	String toStringDescr() {
		StringBuilder wSB=new StringBuilder(32)
		.append(super.toStringDescr());
		CStringFacilities.addInStringDescr(wSB, "NumFile",pNumFile);
		CStringFacilities.addInStringDescr(wSB, "BufferSize",pLenToWrite);
		return wSB.toString();
	}

}
