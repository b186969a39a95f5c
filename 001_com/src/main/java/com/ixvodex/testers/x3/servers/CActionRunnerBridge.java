/*
 * Simulates X3 action calls for the test server. executeCall traces the call at level 9, then acts
 * only on the QLFWSADD:ADDDECIMAL target. That simulation checks for three decimal parameters and
 * writes the sum of the first two into the third. Every other target gets RESU_NULL without any
 * work, and a failed check reaches the caller of executeCall as a CCommException.
 */
package com.ixvodex.testers.x3.servers;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.server.ixvodex.CAckCallParameters;
import com.ixvodex.x3.comm.server.ixvodex.CRunnerAckCall;
import com.ixvodex.x3.comm.server.ixvodex.CSession;
import com.ixvodex.x3.comm.util.CCommException;

import java.math.BigDecimal;

public class CActionRunnerBridge extends CRunnerAckCall {

	static final String SIMU_ERRMESS_PREFIX = "La simulation de QLFWSADD:ADDDECIMAL nécessite : ";
	
	public CActionRunnerBridge(ITracer aTracer, CSession aIxvodexSession) {
		super(aTracer, aIxvodexSession);
	}


	/**-------------------------------------------------------------------
	 *  
	 *  @see com.ixvodex.x3.comm.server.ixvodex.CRunnerAckCall#executeCall(java.lang.String, com.ixvodex.x3.comm.server.ixvodex.CAckCallParameters)
	 */
	@Override
	protected CStructResu executeCall(String aTarget, CAckCallParameters aAckCallParameters) throws Exception {

		// The filter is checked first so that no buffer is built when level 9 tracing is off.
		if (pTracer.traceLevelFilter(9)) {
			// One popped buffer serves two traces: after the summary it is emptied with delete,
			// refilled with the per-parameter dump, and pushed back.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("exececuteCall");
			wTB.appendDescr("Target", new String[] { aTarget });
			wTB.appendDescr("NbParamDefs",aAckCallParameters.size());
			wTB.appendDescr("NbParamValues",aAckCallParameters.getNbValues());
			pTracer.trace(this, 9, wTB);
			wTB.delete();
			
			wTB.appendMethodName("exececuteCall");
			wTB.appendDescr("Target", new String[] { aTarget });
			aAckCallParameters.dumpInfosInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CStructResu wStructResu = CStructResu.RESU_NULL;

		// The target must match exactly, case included.
		if ("QLFWSADD:ADDDECIMAL".equals(aTarget)) 
			wStructResu = simuAddDecimal(aAckCallParameters);

		return(wStructResu);

	}


	/**-----------------------------------------------------------------------
	 * Simulate the QLFWSADD:ADDDECIMAL call. 
	 * - Call must have 3 params : S, S et S = 12 shorts
	 * - All three params must be decimals. 
	 * - 3 params are returned : the 2 params in
	 *   and the third param = first added to second.
	 */
	private CStructResu simuAddDecimal(CAckCallParameters aAckCallParameters) throws Exception {

		// throwCommException always throws, so each failed check stops the simulation before any
		// value is read.
		if (aAckCallParameters.size() != 3) throwCommException("La simulation de QLFWSADD:ADDDECIMAL nécessite : 3 paramètres (12 shorts).");

		// Valid arguments ?
		if (!aAckCallParameters.get(0).isDecimal()) throwCommException("La simulation de QLFWSADD:ADDDECIMAL nécessite : un premier paramètre décimal.");
		if (!aAckCallParameters.get(1).isDecimal()) throwCommException("La simulation de QLFWSADD:ADDDECIMAL nécessite : un deuxième paramètre décimal.");
		if (!aAckCallParameters.get(2).isDecimal()) throwCommException("La simulation de QLFWSADD:ADDDECIMAL nécessite : un troisième paramètre décimal.");

		// Sum them
		final BigDecimal wParamAValue = aAckCallParameters.get(0).getResu().getDecimalValue();
		final BigDecimal wParamBValue = aAckCallParameters.get(1).getResu().getDecimalValue();
		// BigDecimal addition keeps full precision, so 1.25 and 2.5 give 3.75; the third
		// parameter's previous value is ignored, and the sum travels back through it rather than
		// through the returned structure.
		final BigDecimal wParamCValue = wParamAValue.add(wParamBValue);

		// Update the result
		aAckCallParameters.get(2).setValue(wParamCValue);

		// No call result
		return(CStructResu.RESU_NULL);
		
	}

	/**-----------------------------------------------------------------------
	 * Throws a CCommException carrying the given message.
	 */
	private void throwCommException(String aMess) throws Exception {

		// Every simulation error uses the same code, with only the message differing.
		throw new  CCommException(62, aMess);

	}

}
