/*
 * Builds a request whose single property joins a fixed prefix with the application name given at
 * construction. It relies on CX3ImpRequestGetUi for the two-read reply handling.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;

/**------------------------------------------------------------
 * Classe CX3ImpRequestGetUiVERIFAPP   
 *------------------------------------------------------------ 
 */
class CX3ImpRequestGetUiVERIFAPP extends CX3ImpRequestGetUi
{
	/**------------------------------------------------------------
	 * Variable d'instance CX3ImpRequestGetUiVERIFAPP   
	 *------------------------------------------------------------ 
	 */
	private String pAppli;
		
	/**------------------------------------------------------------
	 * Constructeurs CX3ImpRequestGetUiVERIFAPP   
	 *------------------------------------------------------------ 
	 */
	CX3ImpRequestGetUiVERIFAPP(ITracer aTracer, CSequenceX3Imp aSeq, String aAppli) 
	{
		super(aTracer, aSeq, 12);
		// The name is kept until buildBuffer140B runs and is not checked, so a null becomes the
		// text null through string concatenation.
		pAppli = aAppli;
	}

	/**------------------------------------------------------------
	 * Methode buildBuffer140B() (Overide)
	 * - specifique pour ce type de requete lue sur 140B
	 *------------------------------------------------------------ 
	 */
	public byte[] buildBuffer140B() 
	{
		// For an application name ABC, the text sent is X3ImpVerifyAppli:ABC followed by LF.
		return super.buildBuffer140B("X3ImpVerifyAppli:"+pAppli+"\n");
	}	
}
