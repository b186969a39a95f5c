package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.ISegmentComplete;

import java.util.ArrayList;

/*
 * <p>
 * Classe spécialisée pour les nodes étendus.
 * </p> Cette classe encapsule une liste d'extends @CNodeListOfExtends. La méthode addStream est surchargée de façon à ajouter des extends
 * faisant appel aux arguments précédemment chargés.
 */
public class CSegmentNodeExtended extends CSegmentNode implements ISegmentComplete {
	
	static final String LABEL_IS_LOADED = "isLoaded";
	static final String NB_EXTEND_LIB = "NbExtends";
	static final String TYPE_LIB = "ExtendType";
	static final String IDX_LIB = "ExtendIdx";
	
	/**
	 * list of extends to load
	 */
	private final CNodeListOfExtends pNodeExtends;
	
	/**
	 * Cumulative size extends accumulated for all the extends.	 
	 */
	private int sizeExtends = 0;

	/**
	 * Création d'un node étendu
	 * 
	 * @param aTracer: pour logger
	 * @param aDefNode : définition du node
	 */
	public CSegmentNodeExtended(ITracer aTracer, CDefNode aDefNode) {
		this(aTracer, true, 0, aDefNode, aDefNode.getHeaderSize(), 0);
	}

	public CSegmentNodeExtended(ITracer aTracer, boolean aTraceThisConnOn, int aRemoteVersNumber, CDefNode aDefNode, int aHeaderSize,
		int aCompleteSize) {
		super(aTracer, aTraceThisConnOn, aRemoteVersNumber, aDefNode, aHeaderSize, aCompleteSize);
		// pNodeExtends is still null while the superclass constructor runs. Any overridden method
		// reached from there must cope with that.
		pNodeExtends = new CNodeListOfExtends(aTracer, pTraceThisSegmentOn, this, aDefNode.getDefinitionExtends());
		// Désormais le segment est READY dès lors qu'il a un header défini.
		setReadyState(1);
		if (pTraceThisSegmentOn && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
			wTB.appendDescr(TYPE_LIB, pNodeExtends.getTypesInString());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Ajoute la description de l'instance courante dans le StringBuilder /!\ Pas de log dans cette méthode !!!
	 * 
	 * @param aSB: String Buffer
	 * @return String Buffer original with trace
	 */
	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		super.addDescrFullInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, NB_EXTEND_LIB, pNodeExtends.size());
		pNodeExtends.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_NODE_WHAT, pNodeDefinition.getCliDescription());
		return aSB;
	}

	/**
	 * Ajoute la description du segment dans le TraceBuffer
	 * 
	 * @param aTB: Trace Buffer
	 * @param aDescrLevel
	 * @return TraceBuffer original with trace
	 */
	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB, int aDescrLevel) {
		super.addDescrFullInTB(aTB, aDescrLevel);
		aTB.appendDescr(LABEL_NODE_WHAT, pNodeDefinition.getCliDescription());
		aTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
		pNodeExtends.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Append Mini Descr! Ajoute la description dans le StringBuilder /!\ Pas de log dans cette méthode !!!
	 * 
	 * @param aSB ajoute dans le StringBuilder
	 * @return StringBuilder passé en paramètre de cette méthode
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, NB_EXTEND_LIB, pNodeExtends.size());
		CStringFacilities.addInStringDescr(aSB, LABEL_IS_LOADED, pNodeExtends.isLoaded());
		pNodeExtends.addDescrInSB(aSB);
		return aSB;
	}
	
	/**
	 * Append Mini Descr! Ajoute la description dans le TraceBuffer
	 * 
	 * @param aTB pour chainage
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
		aTB.appendDescr(LABEL_IS_LOADED, pNodeExtends.isLoaded());
		pNodeExtends.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Append Mini Descr! Ajoute la description dans le TraceBuffer
	 * 
	 * @param aTB pour chainage
	 */
	@Override
	public CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB) {		
		super.addDescrMiniInTB(aTB);		// CSegmentNode features		
		aTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
		pNodeExtends.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Overload the super class method
	 */
	@Override
	int addStream(byte[] aStream, int aOffset, int aLen) throws CCommException {
		final int wNbUsedBytes;
		
		// Once the fixed part (header and arguments) is full, every further byte belongs to the
		// extends. Before that, bytes go to the fixed part.
		if (isEmpty() == false && getSize() >= getCompleteSize()){
			// après le décodage des arguments.
			wNbUsedBytes = addStreamExtends(aStream, aOffset, aLen);

		} else {
			/*
			 * le NODE est décodé à partir de son header. la classe mère, par son argument, permet de décoder les arguments si besoin.
			 */
			wNbUsedBytes = super.addStream(aStream, aOffset, aLen);

			// super.addStream est exécuté à chaque fois.
			if (isComplete()) {
				if (hasArgs()) {
					// CSegmentNode.addStream skips loadArgs when hasExtends is true. The fixed
					// arguments are therefore decoded here, as soon as the fixed part is complete
					// and before any extend is read.
					loadArgs();
				}
			}
			// Reset to 1 after every fixed-part chunk, even a completing one, because the extends
			// still have to follow.
			setReadyState(1);
		}

		return wNbUsedBytes;
	}

	/**
	 * Traitement des extends dès lors que ceux ci peuvent être décodés.
	 * 
	 * @param stream
	 * @param offset
	 * @param len
	 * @return
	 * @throws CCommException
	 */
	protected int addStreamExtends(byte[] stream, int offset, int len) throws CCommException {
		// Only the first extend not yet loaded is handled per call. The return value counts only
		// its bytes, so the caller must call again with the rest of the buffer.
		CNodeExtend wCurrentNodeExtend = pNodeExtends.findFirstToLoad();
		int wNbUsedBytes = 0;
		
		if (wCurrentNodeExtend != null) {
			int wNewOffset = wCurrentNodeExtend.load(stream, offset, len);

			// If nothing was consumed, no bytes are appended and the segment size does not grow.
			int wNbBytesReadInStream = wNewOffset - offset;
			// The size is extended before the bytes are appended. CSegmentNode.addStream clamps
			// the input to getCompleteSize() - getSize(), which is 0 once the fixed part is full,
			// so appending first would accept nothing. Example: size 20 of 20, and the extend
			// consumes 6 bytes: the size is extended by 6, then the 6 bytes are accepted.
			if (wNbBytesReadInStream > 0) {
				// cumule les extends : on accroit la taille de la cellule
				super.extendSize(wNbBytesReadInStream);
				/*
				 * on passe la main à l'ancêtre, limités au nb d'Octets utiles.
				 */
				super.addStream(stream, offset, wNbBytesReadInStream);
				
				wNbUsedBytes += wNbBytesReadInStream;
				// super.addStream has just marked the segment complete because size equals
				// complete size. The state is put back to 1, since the segment is not finished
				// until every extend is loaded.
				setReadyState(1);
			}

			if (pTraceThisSegmentOn && pTracer.isTraceBufferOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("addStream");
				wTB.append(wNbBytesReadInStream > 0 ? "BYTES USED" : "NO BYTES USED");
				wTB.appendDescr("NbReadBytes", wNbBytesReadInStream);
				wTB.appendDescr(IDX_LIB, wCurrentNodeExtend.getIdx());
				wTB.appendDescr(TYPE_LIB, wCurrentNodeExtend.getTypeInString());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}

		// Checked even when no extend was found to load. State 2 is set only once every extend is
		// loaded.
		if (pNodeExtends.isLoaded()) {
			// Tous les extends ont pu être lus à partir du socket : le segment
			// est complété.
			setReadyState(2);
		}
		
		return wNbUsedBytes;
	}

	/**
	 * Add full XML Value
	 * @param aSB appended in
	 * @return StringBuilder for chain
	 */
	@Override
	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		if(hasExtends())		// populated only if segment instance of CSegmentNodeExtended
			pNodeExtends.addXmlViewInSB(aSB);	
		super.addXmlValueInSB(aSB);
		return aSB;
	}
	
	/**
	 * Retourne la complétude du segment standard majorée de la taille des extends.
	 */
	@Override
	public int getCompleteSize2(){
		// The constructor's complete size plus sizeExtends. sizeExtends changes only through
		// setSizeExtends, not when extends are read in addStreamExtends.
		int completeSize = super.getCompleteSize2();
		completeSize += sizeExtends;
		return completeSize;
	}
	
	/**
	 * Retourne la description de la Node Etendue
	 * @return
	 */
	@Override
	public String getDescr() {
		return addDescrInSB(new StringBuilder(getLenOfDescr())).toString();
	}

	/**
	 * Retourne la taille optimisée de la description <br>
	 * NOTA : A remplacer par une constante lors de l'utilisation des données dans les descriptions d'une taille de buffer
	 * 
	 * @return
	 */
	@Override
	public int getLenOfDescr() {
		return 128;
	}

	/**
	 * Retourne le nombre d'Extends de ce service
	 * @return int
	 */
	@Override
	public int getNbExtends() {
		return pNodeExtends.size();
	}

	/**
	 * Retourne le Node Extend !
	 * 
	 * @param aIdx
	 * @return CNodeExtend
	 */
	public CNodeExtend getNodeExtend(int aIdx) {
		return pNodeExtends.getExtend(aIdx);
	}

	/**
	 * Retourne le node extend résultat !
	 * 
	 * @param aIdx
	 * @return CNodeExtendResu
	 */
	public CNodeExtendResu getNodeExtendResu(int aIdx) {
		// Throws ClassCastException if the extend at that index is not a CNodeExtendResu.
		return (CNodeExtendResu) pNodeExtends.getExtend(aIdx);
	}

	/**
	 * Retourne la taille min du segment sérialisé (avec ses extends)
	 */
	@Override
	int getSerializedLength() {
		// super.getSerializedLength caches only header plus arguments. The extends length is added
		// to the returned total only.
		int wLength = super.getSerializedLength();
		if (hasExtends())
			wLength += pNodeExtends.getSerializedLength();
		return wLength;
	}

	/**
	 * Retourne la taille des extends accumulés
	 * 
	 * @return the sizeExtends
	 */
	public int getSizeExtends() {
		return sizeExtends;
	}

	/**
	 * Retourne true si la Node a des extends
	 */
	@Override
	public boolean hasExtends() {
		// The null check covers calls made before pNodeExtends is assigned in the constructor.
		return pNodeExtends != null && getNbExtends() > 0;
	}

	/*
	 * la sérialisation correspond à l'écriture du segment dans le stream, qui sera envoyé tel quel vers le client. Concrètement,
	 * complète le stream après les arguments.
	 */
	@Override
	int serialize() {
		// Extends are written at the offset returned after the arguments, so they follow them with
		// no gap.
		int wOffset = super.serialize();
		if (hasExtends())
			wOffset = pNodeExtends.serialize(pStream, wOffset);
		traceSerialize("After Exts", wOffset);
		return wOffset;
	}

	/**
	 * populate extended with arguments received
	 * 
	 * @param aExtendsValues : liste d'extends
	 * @throws CCommException
	 */
	public void setExtendsValues(ArrayList<Object> aExtendsValues) throws CCommException {
		// A CCommException with code 51 is thrown when the node has no extends. aExtendsValues
		// must not be null even on that path, because its size goes into the message.
		if (hasExtends() == false) {
			StringBuilder wSB = new StringBuilder();
			wSB.append("No Extends to set : verify the definition of the segment.");
			CStringFacilities.addInStringDescr(wSB, "SegmentTyp", getClass().getSimpleName());
			CStringFacilities.addInStringDescr(wSB, "NbReceivedArgsValues", aExtendsValues.size());
			throw new CCommException(51, wSB.toString());
		}
		pNodeExtends.setExtendsValues(aExtendsValues);
	}

	/**
	 * Sets the size of added extends.
	 * 
	 * @param aSizeExtends the sizeExtends to set
	 */
	public void setSizeExtends(int aSizeExtends) {
		sizeExtends = aSizeExtends;
	}
}
