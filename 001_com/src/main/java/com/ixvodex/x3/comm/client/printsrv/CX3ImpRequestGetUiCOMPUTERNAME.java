/*
 * Builds the request that sends the single property text "ComputerName\n" through the shared 140B
 * builder of CX3ImpRequestGetUi. The inherited two-step read then turns the reply into a property
 * on the sequence's reply.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;

/**------------------------------------------------------------
 * Classe CX3ImpRequestGetUiCOMPUTERNAME    
 *------------------------------------------------------------ 
 */
class CX3ImpRequestGetUiCOMPUTERNAME extends CX3ImpRequestGetUi
{
	/**------------------------------------------------------------
	 * Constructeurs CX3ImpRequestGetUiCOMPUTERNAME    
	 *------------------------------------------------------------ 
	 */
	CX3ImpRequestGetUiCOMPUTERNAME(ITracer aTracer, CSequenceX3Imp aSeq) 
	{
		super(aTracer, aSeq, 13);		
	}
	
	/**------------------------------------------------------------
	 * Methode buildBuffer140B() (Overide)
	 * - specifique pour ce type de requete lue sur 140B
	 *------------------------------------------------------------ 
	 */
	public byte[] buildBuffer140B() 
	{
		// The trailing LF is part of the text sent; the parent strips a final LF only from the
		// received value.
		return super.buildBuffer140B("ComputerName\n");
	}
}
