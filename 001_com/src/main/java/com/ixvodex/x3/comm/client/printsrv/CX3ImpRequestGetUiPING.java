/*
 * Sends "X3ImpPing\n" as the only property of a 140B segment built by CX3ImpRequestGetUi. If the
 * announced length is non-zero, the answer is read back and added to the sequence's reply as one
 * property.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;

/**------------------------------------------------------------
 * Classe CX3ImpRequestGetUiPING    
 *------------------------------------------------------------ 
 */
class CX3ImpRequestGetUiPING extends CX3ImpRequestGetUi
{
	/**------------------------------------------------------------
	 * Constructeurs CX3ImpRequestGetUiPING    
	 *------------------------------------------------------------ 
	 */
	CX3ImpRequestGetUiPING(ITracer aTracer, CSequenceX3Imp aSeq) 
	{
		// Id 11 is handed to the base request unchanged.
		super(aTracer, aSeq, 11);		
	}
	
	/**------------------------------------------------------------
	 * Methode buildBuffer140B() (Overide)
	 * - specifique pour ce type de requete lue sur 140B
	 *------------------------------------------------------------ 
	 */
	public byte[] buildBuffer140B() 
	{
		return super.buildBuffer140B("X3ImpPing\n");
	}
}
