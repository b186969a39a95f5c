/*
 * Sends a job id and a list of parameter strings, then reads back one status value.
 * buildBuffer140B packs the job-id property followed by the parameters into a properties segment
 * whose layout comes from the protocol definition for the remote side's protocol number. The reply
 * is a single 2-byte read: getWaitedLength moves the reply counter to step 0 and asks for 2 bytes.
 * readReply then decodes a short from them, stores it as the report state in the sequence's X3Imp
 * reply and marks the request complete. getWaitedLength must be called before each readReply,
 * because only getWaitedLength advances the counter.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.CNodeExtendProperties;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**------------------------------------------------------------
 * Classe CX3ImpRequestNEWREPORT   
 *------------------------------------------------------------ 
 */
class CX3ImpRequestNEWREPORT extends CX3ImpRequest
{
	/**------------------------------------------------------------
	 * Variable d'instance CX3ImpRequestNEWREPORT   
	 *------------------------------------------------------------ 
	 */
	CSequenceX3Imp 	pSequenceX3Imp;
	
	/**------------------------------------------------------------
	 * Constante CX3ImpRequestNEWREPORT   
	 *------------------------------------------------------------ 
	 */
	private static final String JOBID	= "__wJobID";
	
	/**------------------------------------------------------------
	 * Variables d'instance CX3ImpRequestNEWREPORT   
	 *------------------------------------------------------------ 
	 */
	private String 				pJobId;

	/**------------------------------------------------------------
	 * Variables d'instance CX3ImpRequestNEWREPORT   
	 *------------------------------------------------------------ 
	 */
	private ArrayList<String> 	pParams;

	/**------------------------------------------------------------
	 * Constructeurs CX3ImpRequestNEWREPORT   
	 *------------------------------------------------------------ 
	 */
	CX3ImpRequestNEWREPORT(ITracer aTracer, CSequenceX3Imp aSeq, String aJobId, ArrayList<String> aParams) 
	{
		// 21 is passed as the request id. The sequence is also kept here in its X3Imp type,
		// because buildBuffer140B needs its comm client and readReplyA needs its X3Imp reply.
		super(aTracer, aSeq, 21);
		pSequenceX3Imp = aSeq;	
		pJobId = aJobId;
		// The list is held by reference, not copied, so entries changed before buildBuffer140B
		// runs are the ones that get sent.
		pParams = aParams;
		
	}
	
	/**------------------------------------------------------------
	 * Methode buildJobIdStringedProperty 
	 *------------------------------------------------------------ 
	 */
	private String buildJobIdStringedProperty(String aJobId) 
	{
		// Yields key=value with the fixed key; for example, job id 42 gives __wJobID=42. A null id
		// is appended as the text null by StringBuilder.
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(JOBID);
		wSB.append('=');
		wSB.append(aJobId);
		return wSB.toString();
	}	
	
	/**------------------------------------------------------------
	 * Methode buildBuffer140B
	 *------------------------------------------------------------ 
	 */
	public byte[] buildBuffer140B() 
	{
		// The node definition is looked up in the protocol definition matching the number the comm
		// client reports for the remote side.
		int wProtocolNum = pSequenceX3Imp.getCommClient().getRemoteProtocolNum();
		CDefNode wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(wProtocolNum).findNode(pTracer, 1179904);
		CSegmentNodeExtended wSegment = new CSegmentNodeExtended(pTracer, wDefNode);
		// The cast assumes the first node extension of this definition holds properties; any other
		// kind would raise ClassCastException here.
		CNodeExtendProperties wExtendProperties = (CNodeExtendProperties)wSegment.getNodeExtend(0);
		
		// The job-id property is added before the parameters, so it precedes them in the
		// properties node.
		wExtendProperties.addStringedProperty(buildJobIdStringedProperty(pJobId));
		wExtendProperties.addStringedProperties(pParams);
		
		byte[] wBuffer = wSegment.getStream();

    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		// This runs only when trace level 9 passes the filter. The trace buffer is borrowed
    		// from the tracer and handed back with pushTraceBuffer once the segment description
    		// has been traced.
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("buildBuffer140B");
    		wSegment.addDescrFullInTB(wTB, pTracer.getLevel());
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}	 
    	
		return wBuffer;
	}		

	/**------------------------------------------------------------
	 * Methode getWaitedLength (Overide)
	 * - gere une lecture
	 *------------------------------------------------------------ 
	 */
	public int getWaitedLength() throws CCommException
	{
		// The counter is advanced before the switch, so case 0 is reached when it was -1 before
		// this call. Any later call falls through to the base class.
		pNumReply++;
		
		switch (pNumReply)
		{
		case 0 : 
			return 2;
		default : 
			return super.getWaitedLength();
		}
	}
	
	/**------------------------------------------------------------
	 * Methode readReply (Overide)
	 * - gere une lecture
	 *------------------------------------------------------------ 
	 */
	public int readReply(byte[] aBuffer) throws CCommException 
	{
		// Nothing is incremented here: readReply relies on the step that getWaitedLength just
		// selected. Any step other than 0 is rejected with error code 5.
		switch (pNumReply)
		{
		case 0 : 
			return readReplyA(aBuffer);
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
		// The 2 bytes waited for in step 0 are decoded as one short and stored unchanged as the
		// report state.
		int wResult = CBytesFacilities.bytesToShort(aBuffer,0);
		pSequenceX3Imp.getX3ImpReply().setReportState(wResult);
		// One read finishes this request; there is no second step as in the property requests.
		setComplete();
		
    	/* Trace Debug */
    	if (pTracer.traceLevelFilter(9))
    	{
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("readReplyA");
    		wTB.appendDescr("Tesult", wResult);
    		wTB.appendDescr("Status", new String[]{ statusToString() });
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}
    	
		// Returns the complete status set above, telling the caller no further read is needed.
		return getStatus();		
	}	

}
