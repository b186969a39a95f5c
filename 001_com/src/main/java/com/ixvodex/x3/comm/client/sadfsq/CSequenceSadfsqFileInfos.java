/*
 * Asks the server for one piece of information about a file with a single TPRM request, and stores
 * the returned value without interpreting it. runSequence builds the request from the file and
 * info id, then starts the parent sequence at TPRM. doCurrentOrder sends that request,
 * doCurrentReply reads the reply and copies the info, and calcNextOrder ends the sequence once
 * TPRM is complete. Subclasses reuse TPRM as a first step and chain further orders after it.
 */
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
 * Recupere les infos d'un fichier Mais ne les analyse pas
 * </p>
 */
@SuppressWarnings("deprecation")
public class CSequenceSadfsqFileInfos extends CSequenceSadfsqFile {

	public static final int ORDER_SADFSQ_TPRM = 330;

	public static final String LIB_SADFSQ_TPRM = "SADFSQ_TPRM";

	private CSadFsqRequestTPRM pSadFsqRequestTPRM;

	/**
	 * Stays -1 until a complete TPRM reply sets it, so getFileInfo returns -1 if the request never
	 * completed.
	 */
	private int pFileInfo = -1; // Information demandée sur le fichier

	CSequenceSadfsqFileInfos(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender, long aTimeoutSequence, long aTimeout) {
		// Delegates with no activity listener and a buffer size of -1.
		this(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout, ISadfsqActivityListner.NO_LISTNER, -1);
	}

	/**
	 * Libellé pour le Listner
	 */
	@Override
	String getActivityLib() {
		return String.format("FileInfo [%s]", getSadFsqFile().getCanonicalPath());
	}

	/**
	 * Pourcentage pour le Listener
	 */
	@Override
	int getPercent() {
		// Fixed at 100, so the listener gets no partial progress from this sequence.
		return 100;
	}

	CSequenceSadfsqFileInfos(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender, long aTimeoutSequence, long aTimeout, 
			ISadfsqActivityListner aActivityListner, int aBufferSize) {
		super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout,aActivityListner, aBufferSize);
	}

	/**
	 * Calcul du prochain ordre => on détermine d'abord si on a une erreur logique
	 */
	@Override
	int calcNextOrder(int aCurrentOrder) {

		// A logical error takes precedence over completion, so the parent chooses the next order.
		if (hasLogicalError()) {
			return super.calcNextOrder(aCurrentOrder); // en cas d'erreur logique
		}

		if (!isCurrentOrderComplete()) {
			// Returning the same order number keeps the sequence on the incomplete order.
			return aCurrentOrder; // Ordre non terminé => on continue
		}

		switch (aCurrentOrder) {

		case ORDER_SADFSQ_TPRM:
			// TPRM is the only order here, so its completion ends the sequence.
			return ORDER_END;

		default:
			return super.calcNextOrder(aCurrentOrder);
		}
	}

	/**
	 * Critère d'exécution d'un ordre
	 */
	@Override
	protected void doCurrentOrder() throws CCommException {

		switch (getOrderToSend()) {

		case ORDER_SADFSQ_TPRM:
			// The same prepared request object is sent each time; null is passed when no new order
			// is due.
			sendSadFsqRequest(isNewOrderToSend() ? pSadFsqRequestTPRM : null /* !newOrderToSend => Stop Complet */);
			break;

		default:
			super.doCurrentOrder();
		}
	}

	/**
	 * Interprétation des réponse pour la séquence en cours
	 */
	@Override
	protected int doCurrentReply(CSegment aSegment) throws CCommException {

		switch (getOrderToSend()) {

		case ORDER_SADFSQ_TPRM: {

			int wNextOrder = super.readReplySadFsqRequest(aSegment);

			// Copying only on completion keeps a partial or failed reply from overwriting the -1
			// default.
			if (pSadFsqRequestTPRM.isComplete()) { // si = Ok on poursuit
				setFileInfo(pSadFsqRequestTPRM.getInfo());
			}

			return wNextOrder;
		}

		default:
			return super.doCurrentReply(aSegment);
		}
	}

	protected int getFileInfo() {
		return pFileInfo;
	}

	protected CSadFsqRequestTPRM getSadFsqRequestTPRM() {
		return pSadFsqRequestTPRM;
	}

	@Override
	Kind getKindOf() {
		return Kind.FILEINFOS;
	}

	/**
	 * Libellé d'un ordre
	 */
	@Override
	protected String order2String(int aOrder) {
		switch (aOrder) {

		case ORDER_SADFSQ_TPRM:
			return LIB_SADFSQ_TPRM;

		default:
			return super.order2String(aOrder);
		}
	}
	
	/**
	 * Execution de fichier
	 */	
	CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, CSadFsqFile aSadFsqFile, int aInfoId, CSadfsqReply wReply) throws CCommException {

		setSadFsqFile(aSadFsqFile);
		// The request must exist before the parent sequence starts at TPRM, because doCurrentOrder
		// sends this stored object as it is.
		setSadFsqRequestTPRM(new CSadFsqRequestTPRM(pTracer, this, aSadFsqFile, aInfoId));

		return super.runSequence(aSecureConnection, aUSER, aPASSWD, ORDER_SADFSQ_TPRM, wReply);
	}

	private void setFileInfo(int aFileInfo) {
		pFileInfo = aFileInfo;

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setFileInfo");
			wTB.appendDescr("FileInfo", pFileInfo);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	protected void setSadFsqRequestTPRM(CSadFsqRequestTPRM aSadFsqRequestTPRM) {
		pSadFsqRequestTPRM = aSadFsqRequestTPRM;
	}
}
