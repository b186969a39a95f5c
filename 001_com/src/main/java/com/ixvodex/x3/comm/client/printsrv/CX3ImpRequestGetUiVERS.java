/*
 * Requests the "X3ImpVersion" property: the LF-terminated text goes into the shared 140B builder
 * of CX3ImpRequestGetUi. The inherited reply steps read a length header, then the value, stripping
 * a final LF before storing it.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;

/**------------------------------------------------------------
 * Classe CX3ImpRequestGetUiVERS    
 *------------------------------------------------------------ 
 */
class CX3ImpRequestGetUiVERS extends CX3ImpRequestGetUi
{
	/**------------------------------------------------------------
	 * Constructeurs CX3ImpRequestGetUiVERS    
	 *------------------------------------------------------------ 
	 */
	CX3ImpRequestGetUiVERS(ITracer aTracer, CSequenceX3Imp aSeq) 
	{
		// Passes 14 as the request id; the parent keeps the sequence for both building and storing
		// the reply.
		super(aTracer, aSeq, 14);		
	}
	
	/**------------------------------------------------------------
	 * Methode buildBuffer140B() (Overide)
	 * - specifique pour ce type de requete lue sur 140B
	 *------------------------------------------------------------ 
	 */
	public byte[] buildBuffer140B() 
	{
		return super.buildBuffer140B("X3ImpVersion\n");
	}
}
