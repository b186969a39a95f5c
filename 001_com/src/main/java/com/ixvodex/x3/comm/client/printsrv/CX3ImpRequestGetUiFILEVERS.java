/*
 * Asks for "X3ImpFileVersion" by handing that LF-terminated text to the shared 140B builder in
 * CX3ImpRequestGetUi. The inherited reply handling reads the 5-byte header, then the value.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;

/**------------------------------------------------------------
 * Classe CX3ImpRequestGetUiFILEVERS    
 *------------------------------------------------------------ 
 */
class CX3ImpRequestGetUiFILEVERS extends CX3ImpRequestGetUi
{
	/**------------------------------------------------------------
	 * Constructeurs CX3ImpRequestGetUiFILEVERS    
	 *------------------------------------------------------------ 
	 */
	CX3ImpRequestGetUiFILEVERS(ITracer aTracer, CSequenceX3Imp aSeq) 
	{
		// Passes 15 as the request id to CX3ImpRequestGetUi, which keeps the sequence for building
		// and reading.
		super(aTracer, aSeq, 15);		
	}
	
	/**------------------------------------------------------------
	 * Methode buildBuffer140B() (Overide)
	 * - specifique pour ce type de requete lue sur 140B
	 *------------------------------------------------------------ 
	 */
	public byte[] buildBuffer140B() 
	{
		return super.buildBuffer140B("X3ImpFileVersion\n");
	}
}
