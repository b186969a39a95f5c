package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 * Séquence de demande TPAT sur un fichier SadFsq
 */
@SuppressWarnings("deprecation")
class CSequenceSadfsqFilePath extends CSequenceSadfsq implements Runnable {

	/** Code de l'order en cours */
	static final int ORDER_SADFSQ_TPAT = 312;

	/** Libellé de l'order en cours */
	static final String LIB_SADFSQ_TPAT = "SADFSQ_TPAT";

	/** Demande TPAT en cours */
	private CSadFsqRequestTPAT pSadFsqRequestTPAT;

	/** Fichier utilisé */
	private CSadFsqFile pSadFsqFile;

	/** Numero du fichier */
	private int pNumFile = -1;

	/**
	 * -1 until setFileSize is called; getFileSize reports it unchanged.
	 */
	private int pFileSize = -1;

	/**
	 * Instanciation de la séquence
	 */
	public CSequenceSadfsqFilePath(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender, long aTimeoutSequence, long aTimeout) {
		// Runs with no activity listener.
		super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout, ISadfsqActivityListner.NO_LISTNER);
	}

	/**
	 * Libellé pour le Listner
	 */
	@Override
	String getActivityLib() {
		// Shows "???" when asked before runSequence has set the file.
		return String.format("FilePath [%s]", (pSadFsqFile != null) ? pSadFsqFile.getCanonicalPath() : "???"); 
	}

	/**
	 * Pourcentage pour le Listener
	 */
	@Override
	int getPercent() {
		// A single request, so there is no partial progress to report.
		return 100;
	}

	/**
	 * Calcul du prochain ordre
	 */
	@Override
	int calcNextOrder(int aCurrentOrder) {

		// A logical error is routed by the parent before any order-specific step.
		if (hasLogicalError()) {
			return super.calcNextOrder(aCurrentOrder); // en cas d'erreur logique
		}

		if (!isCurrentOrderComplete()) {
			return aCurrentOrder; // Ordre non terminé => on continue
		}

		switch (aCurrentOrder) {

		case ORDER_SADFSQ_TPAT:
			// A completed TPAT ends the sequence.
			return ORDER_END;

		default:
			return super.calcNextOrder(aCurrentOrder);

		}
	}

	/**
	 * Exécution des ordres
	 */
	@Override
	protected void doCurrentOrder() throws CCommException {

		switch (getOrderToSend()) {

		case ORDER_SADFSQ_TPAT:
			// Null is passed when there is no new order.
			sendSadFsqRequest(isNewOrderToSend() ? pSadFsqRequestTPAT : null /* !newOrderToSend => Stop */);
			break;

		default:
			super.doCurrentOrder();
		}
	}

	/**
	 * Interprétation des réponses
	 */
	@Override
	protected int doCurrentReply(CSegment aSegment) throws CCommException {

		switch (getOrderToSend()) {

		case ORDER_SADFSQ_TPAT:
			return super.readReplySadFsqRequest(aSegment);

		default:
			return super.doCurrentReply(aSegment);
		}
	}

	/**
	 * Retourne le numero de Fichier
	 */
	protected int getNumFile() {
		return pNumFile;
	}

	/**
	 * Retourne la taille du fichier (-1 si non fixée)
	 */
	protected int getFileSize() {
		return pFileSize;
	}

	/**
	 * Retourne le fichier Source
	 */
	protected CSadFsqFile setSadFsqFile() {
		// Takes no argument and returns the current file; the one-argument overload is the setter.
		return pSadFsqFile;
	}

	protected CSadFsqRequestTPAT getSadFsqRequestTPAT() {
		return pSadFsqRequestTPAT;
	}

	/**
	 * Libellé d'un ordre
	 */
	@Override
	protected String order2String(int aOrder) {
		switch (aOrder) {

		case ORDER_SADFSQ_TPAT:
			return LIB_SADFSQ_TPAT;

		default:
			return super.order2String(aOrder);
		}
	}

	/**
	 * Execution de fichier
	 */
	CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, CSadFsqFile aSadFsqFile) throws CCommException {

		// The file is stored first, so getActivityLib can name it once the sequence runs.
		pSadFsqFile = aSadFsqFile;

		// The request must exist before runSequence, because doCurrentOrder sends this field.
		setSadFsqRequestTPAT(new CSadFsqRequestTPAT(pTracer, this, aSadFsqFile));

		return super.runSequence(aSecureConnection, aUSER, aPASSWD, ORDER_SADFSQ_TPAT, LIB_SADFSQ_TPAT); // Exec
	}

	/**
	 * Fixe le numero de fichier
	 */
	protected void setNumFile(int aNumFile) {
		pNumFile = aNumFile;

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setNumFile");
			wTB.appendDescr("pNumFile", pNumFile);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Fixe la taille du fichier
	 */
	protected void setFileSize(int aFileSize) {
		pFileSize = aFileSize;

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setFileSize");
			wTB.appendDescr("FileSize", pFileSize);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * fixe le fichier Src
	 */
	protected void setSadFsqFile(CSadFsqFile aSadFsqFile) {
		pSadFsqFile = aSadFsqFile;
	}

	protected void setSadFsqRequestTPAT(CSadFsqRequestTPAT aSadFsqRequestTPAT) {
		pSadFsqRequestTPAT = aSadFsqRequestTPAT;
	}

}
