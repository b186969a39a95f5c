package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Contient les octets lus et non traités
 */

public class CConnectionBuffer {
	
	//libellés de trace

	private static String LIB_METHOD_ADD = "addBytes";
	/**
	 * Byte accumulator read from pReadOffset for pAvailableBytes bytes; writing resumes at
	 * pReadOffset + pAvailableBytes.
	 */
	private static String LIB_AVALAIBLEBYTES = "AvailableBytes";
	private static String LIB_NBBYTES = "NbBytes";
	private static String LIB_READOFFSET = "ReadOffset";
	private static String LIB_METHOD_PREP = "prepareToAddBytes";
	private static String LIB_EXTENDBUFFERTO = "extend buffer to";
	private static String LIB_SHIFTLEFT = "shiftLeft";
	private static String LIB_METHOD_UNVALID = "unvalidUsedBytes";
	private static String LIB_ALLBYTESUSED = " all bytes used";
	private static String LIB_NBBYTESUSED = "NbUsedBytes";
	private static String LIB_KEEPBYTES = " keep bytes";

	//Attributs
	private final int BUFFSIZE = 4096;
	private byte[] pBuffer; //buffer de stockage des bytes du flux
	private int pReadOffset = 0; //position depuis laquelle les données sont dispo pour les prochaines lectures
	private int pAvailableBytes = 0; //nombre d'octet dispo dans le buffer
	private boolean pExtended; //le buffer a-t-il été réallocé de taille ?
	private boolean pFlagTraceThisBufferOn = true; //Controle si les appels de ce buffer doivent être tracés
	private final ITracer pTracer;

	/* 
	 * Initialisation
	 */
	public CConnectionBuffer(ITracer aTracer){
		pTracer = aTracer;
		initBuffer();
	}
	
	/**
	 * une fois les octets lus ils sont dispos et on rajoute le nombre recu à chaque tour 
	 * @param aNbBytes les octets ajoutés dans le buffer
	 */
	void addBytes(int aNbBytes){
		// The caller must already have copied aNbBytes bytes at getWriteOffset(); this only
		// records them.
		pAvailableBytes += aNbBytes;
		if (isTraceThisBufferOn() && pTracer.traceLevelFilter(10)){
			CTraceBuffer wTB = pTracer.popTraceBuffer(); 
			wTB.appendMethodName(LIB_METHOD_ADD);
			wTB.appendDescr(LIB_NBBYTES,aNbBytes);
			wTB.appendDescr(LIB_READOFFSET,pReadOffset);
			wTB.appendDescr(LIB_AVALAIBLEBYTES,pAvailableBytes);
			pTracer.trace(this,9,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	private StringBuilder addInStringDescr(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Offset", getReadOffset());
		CStringFacilities.addInStringDescr(aSB, "Length", getAvailableBytes());
		return aSB;
	}

	/**
	 * Hex dump of the unread bytes only, from pReadOffset up to the write offset.
	 */
	String dumpAvailableBytes(){
		StringBuilder wSB = new StringBuilder(pAvailableBytes + 128);
		int wI = pReadOffset;
		int wMax = pReadOffset + pAvailableBytes;
		while (wI < wMax){
			CBytesFacilities.addByte2HexaInSB(wSB,pBuffer[wI]);
			wI++;
		}
		return wSB.toString();		
	}
	
	
	
	/* Getter */
	/**
	 * @return pAvailableBytes nombre d'octets lus en attente de traitement
	 */
	int getAvailableBytes(){
		return pAvailableBytes;
	}
	
	/**
	 * @return l'espace disponible dans le buffer
	 */
	int getAvailableSpace(){
		// Measured against BUFFSIZE, not pBuffer.length. Example: offset 1000 with 3000 bytes
		// available leaves 96.
		return BUFFSIZE - getWriteOffset();
	}
	
	/**
	 * @return le buffer généré pour accumuler des octets
	 */
	byte[] getBuffer(){
		return pBuffer;
	}
		
	/**
	 * Procédure d'interrogation d'un octet à partir du readofffset
	 * @param aOffset
	 * @return l'octet demandé
	 */
	byte getByteAfterReadOffset(int aOffset){
		return pBuffer[pReadOffset+aOffset];
	}
	
	/**
	 * Procédure d'interrogation d'un entier à partir du readofffset
	 * @param aOffset
	 * @return l'entier demandé
	 */
	int getIntAfterReadOffset(int aOffset){
		return CBytesFacilities.bytesToInt(pBuffer,pReadOffset + aOffset);
	}

	/**
	 * @return rOffset à partir duquel le prochain read commence
	 */
	int getReadOffset(){
		return pReadOffset;
	}
	
	/**
	 * Procédure d'interrogation d'un short à partir du readofffset
	 * @param aOffset
	 * @return le short demandé
	 */
	int getShortAfterReadOffset(int aOffset){
		return CBytesFacilities.bytesToShort(pBuffer,pReadOffset + aOffset);
	}
	
	/**
	 * si la taille de lencours de lecture est supérieur à l'espace disponible alors on definit la taille manquante 
	 * @param aLen taille du contenu à lire dans le read
	 * @return C'est en réalité la taille manquante (plus que la taille totale à lire), avec une valeur <= à 0 si elle est disponible en réalité
	 */
	int getUnavailableSpace(int aLen){
		// A result of 0 or less means aLen fits. Example: aLen 100 with 96 free gives 4.
		return aLen - getAvailableSpace();
	}

	/**
	 * Offset dans le buffer à partir du quel une écriture dans le buffer peut s'effectuer
	 * @return la position à laquelle on peut commencer à remplir le buffer
	 */
	int getWriteOffset(){
		return getReadOffset() + getAvailableBytes();
	}
	
	/**
	 * @return vrai si des données sont dispos dans le Buffer pour être utilisées
	 */
	boolean hasAvailableBytes(){
		return (getAvailableBytes() > 0);
	}

	/**
	 * Retourne vrai s'il reste de l'espace libre dans le buffer
	 * @return TRUE si SPACE > 0
	 */
	boolean hasAvailableSpace(){
		return hasAvailableSpace(0);
	}

	/**
	 * @param aLenIfNotExtend
	 * @return espace disponible pour une taille qui ne nécessite pas de redimentionner le buffer
	 */
	boolean hasAvailableSpace(int aLenIfNotExtend){

		// Strictly greater, so a length exactly equal to the free space still counts as not
		// fitting.
		return (getAvailableSpace() > aLenIfNotExtend);
	}

	private void initBuffer(){
		pBuffer = new byte[BUFFSIZE];
		pExtended = false;
	}

	/**
	 * interrogation de la configuration du buffer, s'il faut tracer ses appels
	 * @return si les appels du buffer doivent être tracés
	 */
	boolean isTraceThisBufferOn(){
		return pFlagTraceThisBufferOn;
	}
	
	/**
	 * Réduction si besoin de la taille à lire
	 * @param aLenToRead taille demandée
	 * @return la taille demandée, limitée au nombre d'octets disponibles
	 */
	int limitLenToRead(int aLenToRead){
		// Never returns more than pAvailableBytes; returns 0 when the buffer is empty.
		return (aLenToRead > pAvailableBytes) ? pAvailableBytes : aLenToRead;
	}
	
	/**
	 * Vérification des parametres avant lecture de données
	 * Allocation du nécessaire si besoin du buffer pour lire le prochain segment
	 * @param aLenToAdd
	 * @throws CCommException
	 */
	public void prepareToAddBytes(int aLenToAdd) throws CCommException{
		// First tries to reclaim the consumed prefix by shifting, and allocates only if that is
		// not enough. Example: offset 1000 with 3000 available and 100 to add: space 96 → shift →
		// space 1096.
		if (!hasAvailableSpace(aLenToAdd)){//s'il n'y reste pas d'espace pour lire une taille moins importante
			if (pReadOffset > 0){//si des données peuvent être décalées en début de buffer (sans rallocation)
				if (isTraceThisBufferOn() && pTracer.traceLevelFilter(10)){
					CTraceBuffer wTB = pTracer.popTraceBuffer(); 
					wTB.appendMethodName(LIB_METHOD_PREP);
					wTB.appendDescr(LIB_SHIFTLEFT,pReadOffset);
					pTracer.trace(this,9,wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// Source and destination overlap; System.arraycopy handles this as if through a
				// temporary copy.
				System.arraycopy(pBuffer,pReadOffset,pBuffer,0,pAvailableBytes);
				pReadOffset = 0;
			}
			if (!hasAvailableSpace(aLenToAdd)){//si malgré le shift l'espace reste insuffisant
				// The new array holds exactly the pending bytes plus the new ones, with no spare
				// room.
				int wNewSize = pAvailableBytes + aLenToAdd; //taille du Buffer avec les données disponibles et les nouvelles plus importantes qu'avant
				byte[] wNewBuff = new byte[wNewSize]; 
				if (pAvailableBytes > 0){//si des données antérieures à la lecture sont dispo, on les recopies dans le buffer
					System.arraycopy(pBuffer,pReadOffset,wNewBuff,0,pAvailableBytes);
				}
				pBuffer = wNewBuff;
				// The flag lets unvalidUsedBytes drop this larger array once it is fully consumed.
				pExtended = true;
				pReadOffset = 0;
				if (isTraceThisBufferOn() && pTracer.traceLevelFilter(10)){
					CTraceBuffer wTB = pTracer.popTraceBuffer(); 
					wTB.appendMethodName(LIB_METHOD_PREP);
					wTB.appendDescr(LIB_EXTENDBUFFERTO,wNewSize);
					pTracer.trace(this,9,wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			}
		}
	}
	
	void setTraceThisBufferOff() {
		setTraceThisBufferOn(false);
	}

	void setTraceThisBufferOn() {
		setTraceThisBufferOn(true);
	}

	void setTraceThisBufferOn(boolean aFlag) {
		pFlagTraceThisBufferOn = aFlag;
	}

	public String toStringDescr() {
		return addInStringDescr(new StringBuilder(128)).toString();
	}

	/**
	 * désarmement buffer forcé
	 */
	public void unvalidBuffer(){
		pReadOffset = 0;
		pAvailableBytes = 0;
	}

	/**
	 * Controle la taille à enlever dans le buffer suite à un traitement sur ces octets
	 * @param aNbUsedBytes
	 * @throws CCommException
	 */
	public void unvalidUsedBytes(int aNbUsedBytes) throws CCommException{
		// aNbUsedBytes must not exceed pAvailableBytes; no check is made here.
		pAvailableBytes = pAvailableBytes - aNbUsedBytes;
		if (pAvailableBytes == 0){
			// When everything is consumed, writing restarts at the start of the buffer.
			pReadOffset = 0;
			if (isTraceThisBufferOn() && pTracer.traceLevelFilter(10)){
				CTraceBuffer wTB = pTracer.popTraceBuffer(); 
				wTB.appendMethodName(LIB_METHOD_UNVALID);
				wTB.append(LIB_ALLBYTESUSED);
				wTB.appendDescr(LIB_NBBYTESUSED,aNbUsedBytes);
				wTB.appendDescr(LIB_READOFFSET,pReadOffset);
				pTracer.trace(this,9,wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			if (pExtended){
				if (isTraceThisBufferOn() && pTracer.traceLevelFilter(9))
					pTracer.trace(this,9,".unvalidUsedBytes\t reinit extended buffer");
				// Goes back to a fresh BUFFSIZE array, so large segments do not keep a large array
				// allocated.
				initBuffer();
			}

		}else{
			pReadOffset += aNbUsedBytes;
			if (isTraceThisBufferOn() && pTracer.traceLevelFilter(10)){
				CTraceBuffer wTB = pTracer.popTraceBuffer(); 
				wTB.appendMethodName(LIB_METHOD_UNVALID);
				wTB.append(LIB_KEEPBYTES);
				wTB.appendDescr(LIB_NBBYTESUSED,aNbUsedBytes);
				wTB.appendDescr(LIB_READOFFSET,pReadOffset);
				pTracer.trace(this,9,wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}
	
	/**
	 * Procédure spécifique au proxy, contrôle le buffer comme à la reception et le remplit
	 * @param aBuffer
	 * @throws CCommException
	 */
	public void writeBytes(byte[] aBuffer) throws CCommException{
		int wLen = aBuffer.length;
		// Must come before getWriteOffset(), because preparing may shift or replace the array and
		// move the offsets.
		prepareToAddBytes(wLen);
		System.arraycopy(aBuffer,0,getBuffer(),getWriteOffset(),wLen);
		addBytes(wLen);			
	}

}
