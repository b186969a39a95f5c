package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.CNodeExtendProperties;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

/**------------------------------------------------------------
 * Classe CX3ImpRequestGetUi    
 *------------------------------------------------------------ 
 */
abstract class CX3ImpRequestGetUi extends CX3ImpRequest 
{
	/**------------------------------------------------------------
	 * Variables CX3ImpRequestGetUi    
	 *------------------------------------------------------------ 
	 */
	/** longueur de la reponse au niveau de la propriete */
	private int 			pLenReplyProperty 			= 0;

	/** sequence associe */
	CSequenceX3Imp 	pSequenceX3Imp;

	/**------------------------------------------------------------
	 * Constructeurs CX3ImpRequestGetUi    
	 *------------------------------------------------------------ 
	 */
	CX3ImpRequestGetUi(ITracer aTracer, CSequenceX3Imp aSeq, int aId) 
	{
		// The subclass keeps its own typed reference to the sequence because later steps need the
		// comm client and the X3Imp reply from it. The superclass gets the same object.
		super(aTracer, aSeq, aId);	
		pSequenceX3Imp = aSeq;	
	}
	
	/**------------------------------------------------------------
	 * Methode buildBuffer140B()
	 *------------------------------------------------------------ 
	 */
	byte[] buildBuffer140B(String aPropertyValue)
	{
		// The node definition comes from the protocol matching the remote side's protocol number,
		// so the request layout follows what the server speaks.
		int wProtocolNum = pSequenceX3Imp.getCommClient().getRemoteProtocolNum();
		CDefNode wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(wProtocolNum).findNode(pTracer, 1182464);
		CSegmentNodeExtended wSegment = new CSegmentNodeExtended(pTracer, wDefNode);
		// This assumes the node's first extension is a property list. Any other type makes the
		// cast throw ClassCastException.
		CNodeExtendProperties wExtendProperties = (CNodeExtendProperties)wSegment.getNodeExtend(0);
		
		wExtendProperties.addProperty(new CStructProperty(pTracer, CStructProperty.NO_ID, aPropertyValue));
		
		// The stream is taken before tracing, so the trace level never changes the bytes sent.
		byte[] wBuffer = wSegment.getStream();

    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("buildBuffer140B");
    		wSegment.addDescrFullInTB(wTB, pTracer.getLevel());
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}	 
		
		return wBuffer;
	}		

	/**------------------------------------------------------------
	 * Methode getX3ImpReply 
	 *------------------------------------------------------------ 
	 */
	CX3ImpReply getX3ImpReply()
	{
		return pSequenceX3Imp.getX3ImpReply();
	}	

	/**------------------------------------------------------------
	 * Methode getWaitedLength (Overide)
	 * - gere 2 lectures successives
	 * - A : lecture de 5 octets 
	 * - B : lecture de [?] octets
	 *------------------------------------------------------------ 
	 */
	public int getWaitedLength() throws CCommException
	{
		// The counter is incremented before the switch, so case 0 is reached only if it stood at
		// -1. Each call advances one step.
		pNumReply++;
		
		switch (pNumReply)
		{
		case 0 : 
			return 5;
		case 1 : 
			// A zero or negative announced length is returned as -1 rather than as a read length.
			return pLenReplyProperty>0 ? pLenReplyProperty : -1;
		default : 
			return super.getWaitedLength();
		}
	}
	
	/**------------------------------------------------------------
	 * Methode readReply (Overide)
	 * - gere 2 lectures successives
	 * - A : lecture de 5 octets 
	 * - B : lecture de [?] octets
	 *------------------------------------------------------------ 
	 */
	public int readReply(byte[] aBuffer) throws CCommException 
	{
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
	 * Methode readReplyA
	 * lecture de 5 octets / recuperation de la longueur propriete
	 *------------------------------------------------------------ 
	 */
	int readReplyA(byte[] aBuffer) 
	{
		/* property length on 4 bytes */
		pLenReplyProperty = CBytesFacilities.bytesToInt(aBuffer,1);
		
		// The header is 5 bytes. The property length is the 4-byte int at offset 1, and byte 0 is
		// not read here. A zero length ends the exchange; otherwise the property value is read
		// next.
		if (pLenReplyProperty==0) setComplete();
		else 									  setNotComplete();

    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("readReplyA");
    		wTB.appendDescr("LenReplyPropertie", pLenReplyProperty);		
    		wTB.appendDescr("Status", new String[]{ statusToString() });
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}	

		return getStatus();
	}

	/**------------------------------------------------------------
	 * Methode readReplyB
	 * - lecture de la propriete 'property value'
	 * conversion en string UTF-8
	 * ajout de la propriete a la reponse
	 *------------------------------------------------------------ 
	 */
	int readReplyB(byte[] aBuffer) 
	{
		String wStringedProperty;
		// Exactly pLenReplyProperty bytes are decoded as UTF-8. On failure, the exception message
		// is prefixed to a decode in the platform default charset, so a property is still added.
		try 
		{
			/* builds the property string (expected without last LF) */
			wStringedProperty = new String(aBuffer, 0, pLenReplyProperty,"UTF-8");
		} 
		catch (Throwable e) 
		{
			wStringedProperty = e.getMessage() + new String(aBuffer, 0, pLenReplyProperty);
		}

		/* THEN removes the last LF if any */
		int wLen = wStringedProperty.length();		
		// Only one trailing line feed is dropped: "abc\n\n" becomes "abc\n", and a lone "\n"
		// becomes an empty string.
		if (wLen>0 && wStringedProperty.charAt(wLen-1)=='\n')
		{
			if (wLen>1) wStringedProperty = wStringedProperty.substring(0,wLen-1);
			else 		wStringedProperty = "";
		}		

		/* builds the property object from the stringed version */		
		CStructProperty wProperty = new CStructProperty(pTracer, true, wStringedProperty);		
		pSequenceX3Imp.getX3ImpReply().addProperty(wProperty);

		/* Prepare next reply */
		reinitNumReply();
		// Calling reinitNumReply and staying not complete keeps the exchange open for another
		// reply. Only a zero-length header in readReplyA marks it complete.
		setNotComplete();

    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("readReplyB");
    		wProperty.addDescrInTB(wTB);
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}	

		return getStatus();
	}	
}
