/*
 * Sends a request carrying function id 6 and reads back an error message of up to 255 bytes. The
 * message is recorded as an error on the sequence's comm reply, and the reply is marked not OK.
 * There are two request encodings: buildBuffer140B writes a 2-byte length field, and
 * buildBuffer130 writes a 1-byte one. Reading alternates getWaitedLength and readReply: step 0
 * takes a 2-byte header whose second byte gives the message length, and step 1 takes that many
 * bytes. pLenMess carries the length from the first read to the second.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CSequence;

/**------------------------------------------------------------
 * Classe CX3ImpRequestTERR   
 *------------------------------------------------------------ 
 */
class CX3ImpRequestTERR extends CX3ImpRequest
{
	/**------------------------------------------------------------
	 * Variables d'instance CX3ImpRequestTERR   
	 *------------------------------------------------------------ 
	 */
	private int 	pLenMess	= 0;
	
	/**------------------------------------------------------------
	 * Constructeurs CX3ImpRequestTERR   
	 *------------------------------------------------------------ 
	 */
	CX3ImpRequestTERR(ITracer aTracer, CSequence aSeq) 
	{
		// Only a plain CSequence is needed, since the reply goes to the generic comm reply rather
		// than an X3Imp reply.
		super(aTracer, aSeq, 6);
	}
	
	/**------------------------------------------------------------
	 * Methode buildBuffer140B ---> requete
	 *------------------------------------------------------------ 
	 */
	public byte[] buildBuffer140B() 
	{
		// Layout is a reserved byte 0, a 2-byte length, then the payload; with a 1-byte payload
		// the total is 3 + 1 = 4 bytes.
		int wLenUtil 	= 1;
		int wLenTotal = 3 + wLenUtil; 

		byte[] wBuffer = new byte[wLenTotal];
		int wPos=0;
		
		/* protocole reserve */
		wBuffer[wPos] = 0;
		wPos++;
		
		/* longueur */
		wPos = CBytesFacilities.appendShortInBuffer(wBuffer,wPos,wLenUtil);
		
		/* function id */
		wBuffer[wPos] = 6;
		wPos++;
		
    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		// Level-9 trace of the fixed fields; the buffer is borrowed from the tracer and must
    		// be pushed back after tracing.
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("buildBuffer130");
    		wTB.appendDescr("Req[0]:0",0);
    		wTB.appendDescr("Req[1]+1:Longueur \u00e0 suivre",wLenUtil);
    		wTB.appendDescr("Req[3]:T_ERR"				,6);
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}		 	
		
		return wBuffer;
	}	
	
	/**------------------------------------------------------------
	 * Methode buildBuffer130 ---> requete
	 *------------------------------------------------------------ 
	 */
	public byte[] buildBuffer130() 
	{
		// Same frame as buildBuffer140B but with a 1-byte length field, giving 2 + 1 = 3 bytes: 0,
		// then 1, then 6.
		int wLenUtil 	= 1;
		int wLenTotal = 2 + wLenUtil; 

		byte[] wBuffer = new byte[wLenTotal];
		int wPos=0;
		
		/* protocole reserve */
		wBuffer[wPos] = 0;
		wPos++;
		
		/* longueur */
		wPos = CBytesFacilities.appendByteInBuffer(wBuffer,wPos,wLenUtil);
		
		/* function id */
		wBuffer[wPos] = 6;
		wPos++;
		
    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("buildBuffer130");
    		wTB.appendDescr("Req[0]:0",0);
    		wTB.appendDescr("Req[1]+1:Longueur \u00e0 suivre",wLenUtil);
    		wTB.appendDescr("Req[3]:T_ERR"				,6);
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}		 	
		
		return wBuffer;
	}	

	/**------------------------------------------------------------
	 * Methode getWaitedLength
	 * - gere 2 lectures successives
	 * - A : lecture de 2 octets
	 * - B : lecture de LenMess
	 *------------------------------------------------------------ 
	 */
	public int getWaitedLength() throws CCommException
	{
		// Advancing before the switch means step 0 follows a counter of -1. Step 1 waits for the
		// length stored by readReplyA; for example, after a header of 0x00 0x05 it waits for 5
		// bytes. Later steps go to the base class.
		pNumReply++;
		
		switch (pNumReply)
		{
		case 0 : 
			return 2;
		case 1 : 
			return pLenMess;
		default : 
			return super.getWaitedLength();
		}
	}
	
	/**------------------------------------------------------------
	 * Methode readReply 
	 * - gere 2 lectures successives
	 * - A : lecture de 2 octets
	 * - B : lecture de LenMess
	 *------------------------------------------------------------ 
	 */
	public int readReply(byte[] aBuffer) throws CCommException 
	{
		// Uses the step already chosen by getWaitedLength, so the two calls must alternate; any
		// other step throws error code 5.
		switch (pNumReply)
		{
		case 0 : 
			return readReplyA(aBuffer);
		case 1 : 
			return readReplyB(aBuffer);
		default : 
			throw new CCommException(5, "wrong NumReply=["+pNumReply+"]");
		}
	}		
	
	/**------------------------------------------------------------
	 * Methode lectureA ---> reponse
	 *------------------------------------------------------------ 
	 */
	int readReplyA(byte[] aBuffer) 
	{
		if ((aBuffer[0] & 0x80)==0x0)
		{
		}
		// The length is byte 1 read as an unsigned byte, so it ranges from 0 to 255. Byte 0 does
		// not contribute to it.
		pLenMess = aBuffer[1] & 0xFF;
		
    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("readReplyA");
    		wTB.appendDescr("LenMess",pLenMess); 
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}		
    	
		// The request stays not complete so that a second read for the message body follows.
		setNotComplete();
		return getStatus();		
	}	
	
	/**------------------------------------------------------------
	 * Methode lectureB ---> reponse
	 *------------------------------------------------------------ 
	 */
	int readReplyB(byte[] aBuffer) 
	{
    	// Decodes exactly pLenMess bytes with the platform default charset, unlike the UTF-8
    	// decoding used for properties; a length of 0 gives an empty message.
    	String wMess = new String(aBuffer,0,pLenMess);
    	
    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("readReplyA");
    		wTB.appendDescr("Mess",new String[]{ wMess }); 
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}		
    	
		// The message is added to the shared comm reply and its status is set to NOT OK, so even
		// an empty message marks failure.
		pSeq.getCommReply().getMessages().addMessageError(wMess);
		pSeq.getCommReply().setStatusNOTOK();
		
		// Completing here ends the exchange after the second read.
		setComplete();
		return getStatus();
		
		
	}	
	
	/**------------------------------------------------------------
	 * Methode toString  
	 *------------------------------------------------------------ 
	 */
	public String toString() 
	{
		// Delegates to toStringDescr, which in turn returns the base description unchanged.
		return toStringDescr();
	}
	
	/**------------------------------------------------------------
	 * Methode toStringDescr
	 *------------------------------------------------------------  
	 */
	public String toStringDescr()
	{
		return super.toStringDescr();
	}
}
