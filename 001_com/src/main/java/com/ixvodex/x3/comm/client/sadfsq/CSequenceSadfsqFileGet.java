package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 *         <p>
 *         Lecture d'un fichier du serveur vers le client
 *         </p>
 */
@SuppressWarnings("deprecation")
public class CSequenceSadfsqFileGet extends CSequenceSadfsqFileInfos {

	public static final int ORDER_SADFSQ_SLBF = 320;

	static final String LIB_SADFSQ_SLBF = "SADFSQ_SLBF";

	/** Longueur lue dans le fichier */
	long pLenRead = 0;

	/**
	 * Accès package => passer par runSequence !
	 */
	CSequenceSadfsqFileGet(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender,
			long aTimeoutSequence, long aTimeout, ISadfsqActivityListner aActivityListner, int aBufferSize) {
		super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout, aActivityListner, aBufferSize);
	}

	/**
	 * Libellé pour le Listner
	 */
	@Override
	String getActivityLib() {
		return String.format("FileGet [%s]", getSadFsqFile().getFileNameExt());
	}

	/**
	 * Pourcentage pour le Listener
	 */
	@Override
	int getPercent() {
		// Whole-number percent of bytes read, e.g. 512 of 2048 gives 25.
		Float wPercent = new Float((getTranferedSize() * 100) / getFileSize()); // Init pour convertion en Int
		return wPercent.intValue(); // Conversion pour le Trace
	}

	/**
	 * Calcul de l'ordre suivant
	 */
	@Override
	int calcNextOrder(int aCurrentOrder) {

		// A logical error is checked first, so the parent routes it before any read length is
		// added.
		if (hasLogicalError()) {
			return super.calcNextOrder(aCurrentOrder); // en cas d'erreur logique
		}

		// An incomplete order repeats, so pLenRead only grows once an SLBF order has completed.
		if (!isCurrentOrderComplete()) {
			return aCurrentOrder; // Ordre non terminé => on continue
		}

		switch (aCurrentOrder) {

		// Fichier ouvert => on passe à la lecture
		case ORDER_SADFSQ_TOUF:
			return ORDER_SADFSQ_SLBF;

		// On boucle sur SLBF qui va lire tout le fichier
		case ORDER_SADFSQ_SLBF:

			// On cumule la longueur lue
			pLenRead += getCurrentSadFsqRequestSLBF().getReadLength();

			// If each read returns 2048 bytes of a 5000-byte file, totals of 2048 and 4096 give 8,
			// and 5000 gives 311.
			int wNextOrder = pLenRead < getFileSize() ? ORDER_SAME_ORDER : ORDER_SADFSQ_SFER; // Si tout a été lu on
																	// ferme le fichier

			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("calcNextOrder");
				wTB.appendDescr("FileSize", getFileSize());
				wTB.appendDescr("LenRead", pLenRead);
				wTB.appendDescr("NextOrder", new String[] { order2String(wNextOrder) });
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			return wNextOrder;

		// Infos récupérées => ouverture du fichier
		case ORDER_SADFSQ_TPRM:
			// Overrides the parent's 9, so the file is opened once its infos are known.
			return ORDER_SADFSQ_TOUF;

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

		case ORDER_SADFSQ_SLBF:
			// A fresh SLBF request carries the file number and buffer size on each round; null is
			// passed when there is no new order.
			sendSadFsqRequest(isNewOrderToSend() ? new CSadFsqRequestSLBF(pTracer, this, getNumFile(), getBufferSize()) : null /* !newOrderToSend => Stop Complet */);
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

		// Lecture de la réponse SADFSQ
		case ORDER_SADFSQ_SLBF:
			return super.readReplySadFsqRequest(aSegment);

		case ORDER_SADFSQ_TPRM: {

			int wNextOrder = super.doCurrentReply(aSegment); // TPRM retourne ici

			// Only when the reply leads on to 310 is the file info taken as the size.
			if (wNextOrder == 310) { // On a tout ce dont on a besoin

				// The info asked for in runSequence (id 8) becomes the file size used by the read
				// loop and getPercent.
				setFileSize(getFileInfo());

				// Fichier Existe, vide
				if (isEmptyFile()) {

					if (getSadfsqReply().hasTempFile()) { // Si un fichier temporaire est prévu on le crée vide
						boolean wCreated = getSadfsqReply().newEmptyFile();
						getSadfsqReply().getMessages().addMessageTechnic(String.format("      Empty file created [%b]", wCreated));
					}

					// An empty file skips opening and reading, so no SLBF is ever sent and
					// getPercent is never reached through the read loop.
					wNextOrder = 9; // Rien à lire
				}
				// Fichier à lire
				else {
					// The binary result is sized to the whole file before the first read.
					getSadfsqReply().initValueBin(getFileSize());
				}
			}
			return wNextOrder;
		}

		default:
			return super.doCurrentReply(aSegment);
		}
	}

	/**
	 * Retourne la requête SLBF en cours
	 */
	protected CSadFsqRequestSLBF getCurrentSadFsqRequestSLBF() {
		return (CSadFsqRequestSLBF) super.getCurrentSadFsqRequest();
	}

	/**
	 * Libellé d'un ordre
	 */
	@Override
	protected String order2String(int aOrder) {
		switch (aOrder) {
		case ORDER_SADFSQ_SLBF:
			return LIB_SADFSQ_SLBF;
		default:
			return super.order2String(aOrder);
		}
	}

	/**
	 * Execution de fichier
	 */
	CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, CSadFsqFile aSadFsqFile, final String aDestFilePath) throws CCommException {

		// Fichier Src
		setSadFsqFile(aSadFsqFile);
		setTempFilePath(aDestFilePath);

		setSadFsqRequestTOUF(new CSadFsqRequestTOUF(pTracer, this, aSadFsqFile, "r")); // On garde TOUF en memoire pour la suite
		// TPRM targets the same file as the kept TOUF request.
		setSadFsqRequestTPRM(new CSadFsqRequestTPRM(pTracer, this, getSadFsqRequestTOUF().getSadFsqFile(), 8)); // On demande les infos du fichier

		// Starts at TPRM rather than TOUF, so the size is known before the file is opened.
		return super.runSequence(aSecureConnection, aUSER, aPASSWD, ORDER_SADFSQ_TPRM, LIB_SADFSQ_TPRM);
	}
}
