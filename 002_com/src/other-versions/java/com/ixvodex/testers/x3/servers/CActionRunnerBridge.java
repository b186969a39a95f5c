package com.ixvodex.testers.x3.servers;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.server.ixvodex.CAckCallParameters;
import com.ixvodex.x3.comm.server.ixvodex.CRunnerAckCall;
import com.ixvodex.x3.comm.server.ixvodex.CSession;
import com.ixvodex.x3.comm.util.CCommException;

import java.math.BigDecimal;

/**
 * Simulation provisoire ...
 */
public class CActionRunnerBridge extends CRunnerAckCall
{

	/**
	 * Préfixe des messages d'erreur de la simulation.
	 */
	static final String SIMU_ERRMESS_PREFIX = "La simulation de QLFWSADD:ADDDECIMAL necessite : ";

	public CActionRunnerBridge(ITracer aTracer, CSession aIxvodexSession, int protocolVersion)
	{
		super(aTracer, aIxvodexSession, protocolVersion);
	}

	/**
	 * Execution de l'appel. Seule la cible QLFWSADD:ADDDECIMAL est simulée;
	 * pour toute autre cible, le résultat est CStructResu.RESU_NULL.
	 *
	 * @param aTarget String Cible de l'appel.
	 * @param aAckCallParameters CAckCallParameters Liste d'arguments donnés et à traiter.
	 * @throws Exception Tout problème technique.
	 * @return CStructResu Résultat à traiter, ou CStructResu.RESU_NULL.
	 */
	@Override
	protected CStructResu executeCall(String aTarget, CAckCallParameters aAckCallParameters) throws Exception
	{
	     // Two traces are written at level 9: first the parameter counts, then the full parameter
	     // dump. The buffer is emptied between them and handed back to the tracer at the end.
	     if (pTracer.traceLevelFilter(9))
	     {
	    	 CTraceBuffer wTB = pTracer.popTraceBuffer();
	    	 wTB.appendMethodName("exececuteCall");
	    	 wTB.appendDescr("Target",new String[]{aTarget});
	    	 wTB.appendDescr("NbParamDefs", aAckCallParameters.size());
	    	 wTB.appendDescr("NbParamValues", aAckCallParameters.getNbValues());
	    	 pTracer.trace(this, 9, wTB);
	    	 wTB.delete();
	    	 wTB.appendMethodName("exececuteCall");
	    	 wTB.appendDescr("Target",new String[]{aTarget});
	    	 aAckCallParameters.dumpInfosInTB(wTB);
	    	 pTracer.trace(this, 9, wTB);
	    	 pTracer.pushTraceBuffer(wTB);
			}	

		// Any target other than the exact, case-sensitive QLFWSADD:ADDDECIMAL yields RESU_NULL and
		// leaves the parameters untouched.
		CStructResu wStructResu = CStructResu.RESU_NULL;
		if ("QLFWSADD:ADDDECIMAL".equals(aTarget))
		{
			wStructResu = simuAddDecimal(aAckCallParameters);
		}
		return wStructResu;
	}

	/**
	 * Effectue la simulation de l'addition fictive de deux décimaux.
	 * Le troisième paramètre reçoit la somme des deux premiers.
	 * @param aAckCallParameters Paramètres de l'appel.
	 * @return CStructResu.RESU_NULL.
	 * @throws Exception Si les paramètres ne conviennent pas.
	 */
	private CStructResu simuAddDecimal(CAckCallParameters aAckCallParameters) throws Exception
	{
		// The checks run in this order and stop at the first failure, because throwCommException
		// always throws. The size check guards the get(2) calls below.
		if (aAckCallParameters.size()!=3)
		{
			throwCommException(SIMU_ERRMESS_PREFIX + "3 parametres (12 shorts).");
		}
		if (!aAckCallParameters.get(0).isDecimal())
		{
			throwCommException(SIMU_ERRMESS_PREFIX + "un premier parametre decimal.");
		}
		if (!aAckCallParameters.get(1).isDecimal())
		{
			throwCommException(SIMU_ERRMESS_PREFIX + "un deuxieme parametre decimal.");
		}
		if (!aAckCallParameters.get(2).isDecimal())
		{
			throwCommException(SIMU_ERRMESS_PREFIX + "un troisieme parametre decimal.");
		}
		BigDecimal wParamAValue = aAckCallParameters.get(0).getResu().getDecimalValue();
		BigDecimal wParamBValue = aAckCallParameters.get(1).getResu().getDecimalValue();
		// The sum is written into the third parameter, e.g. 1.5 + 2.25 stores 3.75. The returned
		// value carries nothing.
		BigDecimal wParamCValue = wParamAValue.add(wParamBValue);
		aAckCallParameters.get(2).setValue(wParamCValue);
		return CStructResu.RESU_NULL;
	}

	/**
	 * Jette l'exception.
	 * @param aMess Message de l'exception.
	 * @throws Exception Toujours.
	 */
	private void throwCommException(String aMess) throws Exception
	{
		throw new CCommException(62, aMess);
	}
}
