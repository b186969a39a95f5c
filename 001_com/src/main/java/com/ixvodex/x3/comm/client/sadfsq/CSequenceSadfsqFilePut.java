package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.ICommClient;

import java.io.File;

/**
 * Writes a local file or a memory buffer to the server: open with TOUF (310), then S_EBF rounds of
 * at most getBufferSize bytes, then 311.
 */
@SuppressWarnings("deprecation")
class CSequenceSadfsqFilePut extends CSequenceSadfsqFile {

    static final String LIB_SADFSQ_SEBF = "SADFSQ_S_EBF"; // Order Interne
    static final int ORDER_SADFSQ_SEBF = 340;

    /**
     * In buffer mode this holds the whole data; in file mode it is replaced by each chunk read
     * from pFileToWrite.
     */
    private byte[] pBufferToWrite = null;
    private File pFileToWrite = null;

    /**
     * Set in doCurrentOrder before the request is built, and added to pWritedLength only when the
     * order completes.
     */
    private int pSizeOfLastWrite = 0; // Longueur du dernier écrit
   
    private int pWritedLength = 0; // Longueur écrite en cumulé

    public CSequenceSadfsqFilePut(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender, long aTimeoutSequence, long aTimeout,
            ISadfsqActivityListner aActivityListner, int aBufferSize) {
        super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout, aActivityListner, aBufferSize);
    }

    /**
     * Libellé pour le Listener
     */
    @Override
    String getActivityLib() {
        return String.format("FilePut [%s]", getSadFsqFile().getFileNameExt());
    }

    /**
     * Pourcentage pour le Listener
     */
    @Override
    int getPercent() {
        // The long cast keeps the product from overflowing int for large sizes; e.g. 1536 of 4096
        // bytes gives 37.
        Float wPercent = new Float((long) pWritedLength * 100 / getFileSize()); // Init pour convertion en Int
        return wPercent.intValue(); // Conversion pour le Trace
    }

    /**
     * Calcul de l'ordre suivant
     */
    @Override
    int calcNextOrder(int aCurrentOrder) {

        if (hasLogicalError()) {
            return super.calcNextOrder(aCurrentOrder); // en cas d'erreur logique
        }

        if (!isCurrentOrderComplete()) {
            return aCurrentOrder; // Ordre non terminé => on continue
        }

        switch (aCurrentOrder) {

        // Once the file is open, writing starts.
        case ORDER_SADFSQ_TOUF:
            return ORDER_SADFSQ_SEBF;

        case ORDER_SADFSQ_SEBF:

            // Counted only here, after completion, so a repeated incomplete order is not added
            // twice.
            pWritedLength += pSizeOfLastWrite;

            // For 5000 bytes with a 2048 buffer, totals of 2048 and 4096 give 8, and the last 904
            // bytes bring it to 5000, giving 311.
            int wNextOrder = pWritedLength < getFileSize() ? ORDER_SAME_ORDER : ORDER_SADFSQ_SFER;

            if (pTracer.traceLevelFilter(1)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("calcNextOrder");
                wTB.appendDescr("FileSize", getFileSize());
                wTB.appendDescr("WritedLength", pWritedLength);
                wTB.appendDescr("NextOrder", new String[] { order2String(wNextOrder) });
                pTracer.trace(this, 1, wTB);
                pTracer.pushTraceBuffer(wTB);
            }

            return wNextOrder;

        default:
            return super.calcNextOrder(aCurrentOrder);
        }
    }

    /**
     * Construit la requête SEBF
     * @throws CCommException 
     */
    private CSadFsqRequestSEBF buildRequestSEBF() throws CCommException {

        // !newOrderToSend => pas de requête
        if (!isNewOrderToSend())
            return null;

        // On travaille sur des Buffers ou sur des fichiers
        // Dans le cas des fichiers on lit le morceau à envoyer, envoyé depuis la position ZERO
        int wStartPos = 0;

        if (hasFileToWrite()) {
            // File mode reads just this round's chunk at the cumulative offset, so the chunk is
            // sent from position 0.
            pBufferToWrite = buildBufferToWrite(pWritedLength, pSizeOfLastWrite);
        }
        // Buffer mémoire : on avance dans le buffer
        else {
            // Buffer mode sends from the cumulative offset within the whole buffer.
            wStartPos = pWritedLength;
        }

        return new CSadFsqRequestSEBF(pTracer, this, getNumFile(), pBufferToWrite, wStartPos, pSizeOfLastWrite); // On utilise le même container Buffer / Offset
    }

    /**
     * Charge le morceau de fichier à envoyer
     * @throws CCommException 
     */
    private byte[] buildBufferToWrite(int aOffset, int aLength) throws CCommException {
        try {
            return CFileFacilities.getFileData(pFileToWrite, aOffset, aLength);
        } catch (Exception e) {
            // Any failure while reading the file surfaces as CCommException code 16 with the
            // original message.
            throw new CCommException(16, e.getMessage());
        }
    }

    /**
     * Critère d'exécution d'un ordre
     */
    @Override
    protected void doCurrentOrder() throws CCommException {

        switch (getOrderToSend()) {

        case ORDER_SADFSQ_SEBF:
        	
            // The chunk is the smaller of the buffer size and the bytes left, e.g. 2048, 2048,
            // then 904 for 5000 bytes.
            pSizeOfLastWrite = Math.min(getBufferSize(), getFileSize() - pWritedLength); 
            callActivityListner(); // Ici on connait la taille à envoyer
            sendSadFsqRequest(buildRequestSEBF());
            break;

        default:
            super.doCurrentOrder();
            break;
        }
    }

    /**
     * Interprétation des réponses
     */
    @Override
    protected int doCurrentReply(CSegment aSegment) throws CCommException {

        switch (getOrderToSend()) {

        case ORDER_SADFSQ_SEBF:
            return super.readReplySadFsqRequest(aSegment);

        default:
            return super.doCurrentReply(aSegment);
        }
    }

    protected CSadFsqRequestSEBF getCurrentSadFsqRequestSEBF() {
        return (CSadFsqRequestSEBF) super.getCurrentSadFsqRequest();
    }

    /**
     * Retourne true si on écrit depuis un fichier
     */
    private boolean hasFileToWrite() {
        return pFileToWrite != null;
    }

    /**
     * Retourne le Kind de la requete
     */
    @Override
    Kind getKindOf() {
        return Kind.FILEPUT;
    }

    /**
     * Libellé d'un ordre
     */
    @Override
    protected String order2String(int aOrder) {

        switch (aOrder) {

        case ORDER_SADFSQ_SEBF:
            return LIB_SADFSQ_SEBF;

        default:
            return super.order2String(aOrder);
        }
    }

    /**
     * Execution de fichier
     * 
     * @throws CCommException
     */
    CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, CSadFsqFile aSadFsqFile, File aFileToWrite, byte[] aBuffer)
            throws CCommException {

        setSadFsqFile(aSadFsqFile);

        // A file takes precedence over a buffer; with no file, aBuffer must be non-null because
        // its length is read.
        if (aFileToWrite != null) {
            setFileToWrite(aFileToWrite);
        } else {
            setBufferToWrite(aBuffer);
        }

        setSadFsqRequestTOUF(new CSadFsqRequestTOUF(pTracer, this, aSadFsqFile, "w")); // On garde TOUF en mémoire car dans S_EBF il faut le numero de fichier

        // Starts directly at open (310) with no TPRM, since the size is known locally.
        return super.runSequence(aSecureConnection, aUSER, aPASSWD, ORDER_SADFSQ_TOUF, LIB_SADFSQ_TOUF); // Exec
    }

    /**
     * Charge le buffer Mémoire
     */
    private void setBufferToWrite(byte[] aBufferToWrite) {
        pBufferToWrite = aBufferToWrite;
        setFileSize(pBufferToWrite.length);
    }

    /**
     * Charge le fichier 
     * @throws CCommException 
     */
    private void setFileToWrite(File aFileToWrite) throws CCommException {
        pFileToWrite = aFileToWrite;
        try {
            // The size is held as an int, so the long length is narrowed with intValue.
            setFileSize(new Long(CFileFacilities.getFileSize(aFileToWrite)).intValue());
        } catch (Exception e) {
            // Failure to get the size surfaces as CCommException code 16.
            throw new CCommException(16, e.getMessage());
        }
    }
 }
