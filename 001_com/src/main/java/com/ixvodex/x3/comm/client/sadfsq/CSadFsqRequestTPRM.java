/*
 * Builds and parses the T_PRM exchange, which asks for one piece of information about a file: its
 * size (id 8) or its stamp (id 10). One of two builders, buildBuffer140B or buildBuffer130,
 * serialises the descriptor that CSadFsqFile produces. getWaitedLength must come before readReply,
 * because only getWaitedLength advances the reply-step counter that both of them read. On success,
 * readReplyA keeps the returned 32-bit value in pInfo and copies it as text into the sequence's
 * shared reply, marked OK.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Requête d'information d'un fichier (T_PRM)
 */
public class CSadFsqRequestTPRM extends CSadFsqRequest {

	/**
	 * Info ids sent in the request; infoIdToString maps only these two to labels and every other
	 * id to "???".
	 */
	static final int INFO_SIZE = 8;
	static final String LIB_INFO_SIZE = "SIZE";	
	static final int INFO_STAMP = 10;
	static final String LIB_INFO_STAMP = "STAMP";	
	
	private CSadFsqFile pSadFsqFile; 
	private int pInfoId;
	/**
	 * Value from a successful reply; it stays at its default 0 until readReplyA accepts one.
	 */
	private int pInfo;
	
	CSadFsqRequestTPRM(ITracer aTracer, CSequenceSadfsq aSeq, CSadFsqFile aSadFsqFile, int aInfoId) {
		// The 7 matches the T_PRM code byte that both builders write right after the length field.
		super(aTracer, aSeq, 7);
		pInfoId = aInfoId;
		pSadFsqFile = aSadFsqFile;
	}
	
	/**
	 * construction du buffer de la requete T_PRM en version 140B
	 */
	@Override
	byte[] buildBuffer140B()  throws CCommException{
		String wFileDescr = pSadFsqFile.buildFileDescr();
		try{
			int wNbCharFileDescr = wFileDescr.length();
			byte[] wBufferFileDescr = wFileDescr.getBytes("UTF-8");
		
			// Length after the 3-byte header: the code byte, the info id, a 2-byte field holding
			// the UTF-8 byte count plus 2, the 2-byte character count, then the bytes. For
			// "ab.txt" this is 6+6 = 12, total 15.
			int wLenUtil = 1+1+2 +2 +wBufferFileDescr.length; 
			int wLenTotal = 1+2+wLenUtil;
			
			byte[] wBuffer = new byte[wLenTotal];
			int wPos    = 0;
			wBuffer[ wPos] = (byte)0x00;wPos++;						
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wLenUtil );
			
			wBuffer[ wPos] = (byte)7;wPos++;
			wPos = CBytesFacilities.appendByteInBuffer(wBuffer, wPos, pInfoId);

			// The +2 makes this length cover the character-count short that follows as well as the
			// descriptor bytes.
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wBufferFileDescr.length+2);
			// Character count and byte count differ once the descriptor holds non-ASCII
			// characters, so both are sent.
			wPos = CBytesFacilities.appendShortInBuffer(wBuffer, wPos, wNbCharFileDescr);
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);
			
			// trace
			if(pTracer.traceLevelFilter(9)){ 
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("buildBuffer140B");
				wTB.appendDescr("Req[0]:0", 0x00);
				wTB.appendDescr("Req[1]+1:Longueur à suivre", wLenUtil);
				wTB.appendDescr("Req[3]:T_PRM", 7);
				wTB.appendDescr("Req[4]:infoId", new String[]{infoIdToString(pInfoId)});
				wTB.appendDescr("Req[5]+1:sizeFileDDescr", wBufferFileDescr.length);
				wTB.appendDescr("Req[7]+1:nbCharFileDescr", wNbCharFileDescr);
				wTB.appendDescr("Req[9]+:FileDescr", new String[]{new String(wBufferFileDescr, "UTF-8")});
				pTracer.trace(this, 9, wTB );
				pTracer.pushTraceBuffer(wTB);
			}
			return wBuffer;
		}catch(Throwable e){
			throw new CCommException(4, e,"Can't build buffer." );
		}
	}
	
	/**
	 * construction du buffer de la requete T_PRM en version 130
	 */
	@Override
	byte[] buildBuffer130()  throws CCommException{
		String wFileDescr = pSadFsqFile.buildFileDescr();
	
		byte[] wBufferFileDescr = wFileDescr.getBytes();
		int wLenFileDescr = wBufferFileDescr.length;
		// One-byte length fields, sized from the byte count in the platform charset. The descriptor
		// must stay short enough for one byte. For "ab.txt": 3+6 = 9,
		// total 11.
		int wLenUtil = 1+1+1 + wLenFileDescr; 
		int wLenTotal = 1+1+wLenUtil;
		
		byte[] wBuffer = new byte[wLenTotal];
		int wPos    = 0;
		wBuffer[ wPos] = (byte)0x00;wPos++;
		// Layout: 0x00, one-byte length, code 7, one-byte info id, one-byte descriptor length,
		// then the descriptor bytes; unlike 140B there is no character count.
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenUtil) );
		wBuffer[ wPos] = (byte)7;wPos++;
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(pInfoId));

		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenFileDescr));
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, wBufferFileDescr);
		
		// trace
		if(pTracer.traceLevelFilter(1)){ 
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildBuffer130");
			wTB.appendDescr("Req[0]:0", 0x00);
			wTB.appendDescr("Req[1]:Longueur à suivre", wLenUtil);
			wTB.appendDescr("Req[2]:T_PRM", 7);
			wTB.appendDescr("Req[3]:option", pInfoId);
			wTB.appendDescr("Req[5]+:FileDescr", new String[]{wFileDescr});
			pTracer.trace(this, 1, wTB );
			pTracer.pushTraceBuffer(wTB);
		}
		
		return wBuffer;
	}
	
	int getInfo(){
		return pInfo;		
	}
	int getInfoId(){
		return pInfoId;		
	}
	CSadFsqFile getSadFsqFile(){
		return pSadFsqFile;
	}
	
	/**
	 * information de la taille de la réponse à T_PRM()
	 */
	@Override
	int getWaitedLength() throws CCommException {
		// Incremented before the switch, so a following readReply sees the same step value; step 0
		// expects 5 bytes, one result byte plus the 32-bit value.
		pNumReply++; 
		switch (pNumReply) {
		case 0:
			return 5;
		default:
			return super.getWaitedLength(); // gestion des erreurs body
		}
	}
	
	String infoIdToString(){
		return CSadFsqRequestTPRM.infoIdToString(pInfoId);
	}
	static String infoIdToString(int aInfoId){
		switch (aInfoId) {
		case INFO_SIZE : return LIB_INFO_SIZE; 
		case INFO_STAMP : return LIB_INFO_STAMP; 
		}
		return "???";
	}
	
	@Override
	int readReply(byte[] aBuffer) throws CCommException {
		// Lecture en fonction de l'étape du protocole
		switch (pNumReply) {
		case 0: return readReplyA(aBuffer);  
		default:
			// Only step 0 is valid here; any other value means readReply was not paired with the
			// matching getWaitedLength call.
			throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
		}
	}

	/**
	 *	readReplyA()
	 * @param aBuffer Buffer d'octets de l'étape A de la réponse
	 *   octet 0 Octet de résultat de la demande (0,1,2)
	 *   octets +1:4 valeur entiere renvoyée (32 bits)
	 * @return status
	 */
	int readReplyA(byte[] aBuffer) {
		// A set high bit marks a logical error. In that case pInfo, the shared reply and
		// completion are left untouched, and the current status is returned.
		if((aBuffer[0]&0x80)!=0){
			setLogicalError(aBuffer[0]);
		}else{
			setResult(aBuffer[0]);
			// The value starts at offset 1, right after the result byte.
			pInfo = CBytesFacilities.bytesToInt(aBuffer, +1);
			
			// trace
			if(pTracer.traceLevelFilter(1)){ 
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("readReplyA");
				wTB.appendDescr("Result",getResult());
				wTB.appendDescr(infoIdToString(),pInfo);
				pTracer.trace(this, 1, wTB );
				pTracer.pushTraceBuffer(wTB);
			}
			pSeq.getCommReply().getMessages().addMessageTechnic(
					CStringFacilities.sprintf("T_PRM (%s) request OK. info:%s=(%s)",
					pSadFsqFile.buildFileDescr(), infoIdToString(), String.valueOf(pInfo)));
			pSeq.getCommReply().setStatusOK();
			// The value is stored as decimal text, so 1024 becomes "1024".
			pSeq.getCommReply().setValue(String.valueOf(pInfo));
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
		StringBuilder wSB = new StringBuilder(64);
		// The file description is appended directly after the parent's, with no separator added
		// here.
		wSB.append( super.toStringDescr() ); 
		wSB.append( pSadFsqFile.toStringDescr() ); 
		return wSB.toString();
	}
}
