package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.ICommClient;

// ==============================================
// Class CSequenceSadfsqKill
// ==============================================
/**
 * Classe de réalisation du kill "SADFSQ_KILL".<br>
 * <br>
 * 
 * Kill réalisé par une séquence de commandes à envoyer au serveur.
 */
class CSequenceSadfsqKill extends CSequenceSadfsq implements Runnable {

	// ==============================================
	// Private static attributes of class
	// CSequenceSadfsqKill
	// ==============================================
	static final int ORDER_SADFSQ_KILL = 302;

	static final String LIB_SADFSQ_KILL = "SADFSQ_KILL";

	// ==============================================
	// Private attributes of class
	// CSequenceSadfsqKill
	// ==============================================
	private CSadFsqRequestTKUS pSadFsqRequestTKUS;

	/**
	 * Stays -1 until runSequence, so the activity label reads "Kill [-1]" before then.
	 */
	private int pPID = -1;

	public CSequenceSadfsqKill(ITracer aTracer, ICommClient aCommClient,
			ISegmentSender aSegmentSender, long aTimeoutSequence,
			long aTimeout) {

		super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence,
				aTimeout, ISadfsqActivityListner.NO_LISTNER);
	}

	/**
	 * Libellé d'activité pour l'activity listner.
	 * 
	 * @return un libellé d'activité.
	 */
	@Override
	String getActivityLib() {

		return String.format("Kill [%d]", Integer.valueOf(pPID));
	}

	@Override
	int getPercent() {

		return 100;
	}

	/**
	 * Calcul de la commande suivante en fonction de la commande courante et du
	 * résultat de sa réponse.
	 * 
	 * @param aCurrentOrder
	 *            Numéro de la commande courante.
	 * @return le numero de la prochaine commande à envoyer
	 */
	@Override
	int calcNextOrder(int aCurrentOrder) {

		// Logical errors go to the parent sequence before the completion check, so an error is
		// routed there even while the kill reply is still incomplete.
		if (hasLogicalError()) {
			return super.calcNextOrder(aCurrentOrder);
		}

		if (!isCurrentOrderComplete()) {
			return aCurrentOrder;// La commande en cours n'a pas encore terminé d'envoyé ou de recevoir sa
									// réponse.
		}

		switch (aCurrentOrder) {
		// Once the kill reply is complete the sequence moves to order 9; there is no second kill
		// step.
		case ORDER_SADFSQ_KILL:
			// Terminé
			return ORDER_END;

		default:
			return super.calcNextOrder(aCurrentOrder);
		}

	}

	/**
	 * Envoyer la requête correspondant à la commande courante.
	 */
	@Override
	protected void doCurrentOrder() throws CCommException {

		switch (getOrderToSend()) {
		// Commande " SADFSQ_KILL"
		case ORDER_SADFSQ_KILL:
			// Only the first pass on this order hands over the request; while calcNextOrder keeps
			// returning the same incomplete order, later passes give null.
			sendSadFsqRequest(isNewOrderToSend() ? pSadFsqRequestTKUS : null);
			break;

		default:
			super.doCurrentOrder();
		}
	}

	/**
	 * Analyse de la réponse au commande envoyée.
	 * 
	 * @return Code de résultat de l'analyse.
	 */
	@Override
	protected int doCurrentReply(CSegment aSegment) throws CCommException {

		switch (getOrderToSend()) {
		case ORDER_SADFSQ_KILL:
			return readReplySadFsqRequest(aSegment);

		default:
			return super.doCurrentReply(aSegment);
		}

	}

	/**
	 * Libellé de commande pour log.
	 * 
	 * @param aOrder
	 *            Numéro de la commande.
	 * @return le libellé de la commande pour les logs.
	 */
	@Override
	protected String order2String(int aOrder) {

		switch (aOrder) {
		case ORDER_SADFSQ_KILL:
			return LIB_SADFSQ_KILL;

		default:
			return super.order2String(aOrder);
		}
	}

	protected CCommReply runSequence(
			boolean aSecureConnection, String aUSER, String aPASSWD,
			int aPid) throws CCommException {

		// pPID must be set before the request is built, since the request is created from it; it
		// also feeds the activity label.
		pPID = aPid;

		setSadFsqRequestTKUS(new CSadFsqRequestTKUS(pTracer, this, pPID, 9));

		// The request must be set before the sequence starts, because doCurrentOrder reads it on
		// the first kill order.
		return super.runSequence(aSecureConnection, aUSER, aPASSWD, ORDER_SADFSQ_KILL, LIB_SADFSQ_KILL);
	}
	
	protected void setSadFsqRequestTKUS(CSadFsqRequestTKUS aSadFsqRequestTKUS) {

		pSadFsqRequestTKUS = aSadFsqRequestTKUS;
	}

}
