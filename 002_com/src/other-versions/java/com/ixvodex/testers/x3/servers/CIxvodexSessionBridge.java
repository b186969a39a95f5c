package com.ixvodex.testers.x3.servers;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions;
import com.ixvodex.x3.comm.server.ixvodex.CRunnerAction;
import com.ixvodex.x3.comm.server.ixvodex.CSession;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Session spécialisée pour gérer un broker.
 */
public class CIxvodexSessionBridge extends CSession
{	
	
	/**
	 * Libellé de la propriété hasBroker dans les descriptions.
	 */
	static final String LIB_HAS_BROCKER = "hasBroker";
	
	/**
	 * Le broker facultatif associé avec la session.
	 */
    private ArrayList<Object>  pBroker = new ArrayList<Object>();
    

    
	/**
	 * Contructeur d'une session fils (acceptSocket).
	 * 
	 * @param aTracer Tracer pour les traces de la session.
	 * @param aIxvodexSessions CIxvodexSessions Sessions parentes de cette session.
	 * @param aSocket Socket de la session.
	 * @param aDeamon Deamon de connexion pour la lecture/écriture des segments.
	 */
	public CIxvodexSessionBridge(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aDeamon)
	{
		super(aTracer, aIxvodexSessions, aSocket, aDeamon);
	}

	/**
	 * Destruction simple.
	 * @throws Exception
	 */
	@Override
	public void destroy() throws Exception
	{
		// The parent is destroyed first. hasBroker() reports false only after this line, and stays
		// true if super.destroy() throws.
		super.destroy();
		pBroker = null;
	}

	/**
	 * Crée un runner spécialisé (protocole 150067) pour les appels d'action,
	 * sinon délègue au runner natif.
	 * 
	 * @param aSegmentAction Segment d'action traité.
	 * @return un nouveau ActionRunner.
	 * @throws Exception 
	 */
	@Override
	public CRunnerAction newActionRunner(CSegmentAction aSegmentAction) throws Exception
	{
		// Every action call gets a fresh CActionRunnerBridge created with protocol version 150067.
		// Other segments keep the parent's runner.
		if (aSegmentAction.isActionCall())
		{
			return new CActionRunnerBridge(pTracer,this,150067);
		}
		else
		{
		return super.newActionRunner(aSegmentAction);
		}
	}
	
	

	/**
	 * Ajoute le contenu dans un buffer choisi. Méthode de délégation pour gérer le broker.
	 * 
	 * @param aSB StringBuilder Buffer choisi donné par l'appelant.
	 * @return StringBuilder buffer de travai donné en retour.
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		// hasBroker is written before the parent's description, so it appears first in the output.
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_BROCKER, hasBroker());
		super.addDescrInSB(aSB);
		return aSB;
	}

	/**
	 * Ajoute le contenu dans un buffer choisi. Méthode de délégation pour gérer le broker.
	 * 
	 * @param aTB CTraceBuffer Buffer choisi donné par l'appelant.
	 * @return CTraceBuffer buffer de travai donné en retour.
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LIB_HAS_BROCKER, hasBroker());
		super.addDescrInTB(aTB);
		return aTB;
	}

	
	/**
	 * Teste si un broker est encore présent.
	 * 
	 * @return true si le broker est présent.
	 */
	private boolean hasBroker()
	{
		// True from construction until destroy(). The list's content is never read here.
		return pBroker != null;
	}

}
