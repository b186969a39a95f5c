package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 * <p>
 * Lance une ligne de commande sur le serveur (TOUP) puis lit le résultat par SLBF
 * </p>
 */
@SuppressWarnings("deprecation")
class CSequenceSadfsqFork extends CSequenceSadfsqFileGet implements Runnable {

	/** Code de l'order en cours */
	static final int ORDER_SADFSQ_FORK = 300;

	/** Libellé de l'order en cours */
	static final String LIB_SADFSQ_FORK = "SADFSQ_FORK";

	/** Demande TOUP (ligne de commande) */
	private CSadFsqRequestTOUP pSadFsqRequestTOUP;

	/**
	 * Runs with no activity listener.
	 */
	public CSequenceSadfsqFork(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender, long aTimeoutSequence, long aTimeout,
			int aBufferSize) {
		super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout, ISadfsqActivityListner.NO_LISTNER, aBufferSize);
	}

	@Override
	int calcNextOrder(int aCurrentOrder) {

		// A logical error is routed by the parent before any read length is added.
		if (hasLogicalError()) {
			return super.calcNextOrder(aCurrentOrder); // en cas d'erreur logique
		}

		if (!isCurrentOrderComplete()) {
			return aCurrentOrder; // Ordre non terminé => on continue
		}

		switch (aCurrentOrder) {

		case ORDER_SADFSQ_FORK:
			// After the command is launched, its output is read with SLBF.
			return ORDER_SADFSQ_SLBF;

		case ORDER_SADFSQ_SLBF:

			// The output length is unknown, so the loop ends on the first empty read, not on the
			// size; reads of 2048, 300, then 0 give 8, 8, then 311.
			int wLastReadLength = getCurrentSadFsqRequestSLBF().getReadLength();

			pLenRead += wLastReadLength;

			// On continue tant que la lecture ramène quelque chose
			int wNextOrder = wLastReadLength > 0 ? ORDER_SAME_ORDER : ORDER_SADFSQ_SFER;

			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("calcNextOrder");
				// This traces the fixed 2048 set in runSequenceSadfsq, not the output length.
				wTB.appendDescr("FileSize", getFileSize());
				wTB.appendDescr("LenRead", pLenRead);
				wTB.appendDescr("NextOrder", new String[] { order2String(wNextOrder) });
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			return wNextOrder;

		default:
			return super.calcNextOrder(aCurrentOrder);
		}
	}

	@Override
	protected void doCurrentOrder() throws CCommException {

		switch (getOrderToSend()) {

		case ORDER_SADFSQ_FORK:
			// Sends the TOUP built in runSequenceSadfsq; null is passed when there is no new
			// order.
			sendSadFsqRequest(isNewOrderToSend() ? pSadFsqRequestTOUP : null /* !newOrderToSend => Stop Complet */);
			break;

		default:
			super.doCurrentOrder(); // SM relatives aux fichiers assumées par la classe héritée
		}
	}

	@Override
	protected int doCurrentReply(CSegment aSegment) throws CCommException {

		switch (getOrderToSend()) {

		case ORDER_SADFSQ_FORK: {

			int wNextOrder = readReplySadFsqRequest(aSegment);

			// The file number comes from the TOUP reply, so the following SLBF requests read this
			// command's output.
			setNumFile(pSadFsqRequestTOUP.getNumFile()); // Le numero est caché dans l'objet, on va le chercher

			return wNextOrder;
		}
		default:
			return super.doCurrentReply(aSegment);
		}
	}

	/**
	 * Libellé d'un ordre
	 */
	@Override
	protected String order2String(int aOrder) {
		switch (aOrder) {

		case ORDER_SADFSQ_FORK:
			return LIB_SADFSQ_FORK;

		default:
			return super.order2String(aOrder);
		}
	}

	/**
	 * Execution de la ligne de commande
	 * @throws CCommException 
	 */
	protected CCommReply runSequenceSadfsq(boolean aSecureConnection, String aUSER, String aPASSWD, String aCommandLine) throws CCommException {
		
		pSadFsqRequestTOUP = new CSadFsqRequestTOUP(pTracer, this, aCommandLine);
		
		// With 2048 set, getPercent divides by a non-zero size; the read loop here never compares
		// against it.
		setFileSize(2048);
		
		// Starts at FORK, skipping the TPRM and 310 steps of a plain file read.
		return super.runSequence(aSecureConnection, aUSER, aPASSWD, ORDER_SADFSQ_FORK, LIB_SADFSQ_FORK);
	}

	protected void setSadFsqRequestTOUP(CSadFsqRequestTOUP aSadFsqRequestTOUP) {
		pSadFsqRequestTOUP = aSadFsqRequestTOUP;
	}
}
