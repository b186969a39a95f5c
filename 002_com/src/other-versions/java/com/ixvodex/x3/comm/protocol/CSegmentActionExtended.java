package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Gestionaire de volume e de messages Contrairement aux autres segment ici on a
 * deux type de message : ceux d passe la limite de 64k et ceux qui demandent
 * a e tre assembl s. Cette classe permet l'utilisation de type complexe de
 * <code>IValsCodecInStream</code> en d compos  en plusieurs parti de son
 * str aming Le r-assemblage de l'ensemble se fait naturellement lors de
 * l'utilisation du get
 */
public class CSegmentActionExtended extends CSegmentAction {

	//////////////////////////////////////////////////////////////////////
	// LIBELLES POUR LES TRACES
	//////////////////////////////////////////////////////////////////////
	static final String IDX_LIB = "ExtendIdx";

	static final String NB_EXTEND_LIB = "NbExtends";

	static final String NB_READ_BYTES_LIB = "NbReadBytes";

	static final String NO_USED_BYTES_LIB = " NO BYTES USED";

	static final String TYPE_LIB = "ExtendType";
	static final String USED_BYTES_LIB = " BYTES USED";

	//////////////////////////////////////////////////////////////////////
	// LIBELLES POUR LES TRACES
	//////////////////////////////////////////////////////////////////////
	static final String LIB_METHOD_SETEXTS = "setArgsValue";

	/** Pour les traces */
	static final String LIB_FIRST4BYTES = "First4Bytes";



	//////////////////////////////////////////////////////////////////////
	// ATTRITBUTES
	//////////////////////////////////////////////////////////////////////

	/**
	 * La parti du message qui se decompose en plusieurs
	 * extensions/renseignements,
	 */
	private CNodeListOfExtends pNodeExtends;

	/**
	 * Effacer les references.
	 */
	@Override
	public void dispose() {
		super.dispose();
		pNodeExtends = null;
	}

	public CSegmentActionExtended(ITracer aTracer,
			boolean aTraceThisSegmentOn, int aRemoteProtocolNum, int anId,
			CDefAction aDefAction, CStructIstDatas aStructIstDatas) {
		this(aTracer, aTraceThisSegmentOn, aRemoteProtocolNum, anId,
				aDefAction, aStructIstDatas, 0, 0);

	}

	/**
	 * Cree le segment et la liste des extends a partir de la definition de
	 * l'action.
	 */
	public CSegmentActionExtended(ITracer aTracer,
			boolean aTraceThisSegmentOn, int aRemoteProtocolVersion, int anId,
			CDefAction aDefAction, CStructIstDatas aStructIstDatas,
			int aHeaderSize, int aCompleteSize) {

		// The super constructor resolves a null definition from the protocol and builds the args.
		// The extend list below uses that resolved definition.
		super(aTracer, aTraceThisSegmentOn, aRemoteProtocolVersion, anId,
				aDefAction, aStructIstDatas, aHeaderSize, aCompleteSize);

		// il y a autant de cles que d'extends
		pNodeExtends = new CNodeListOfExtends(aTracer, pTraceThisSegmentOn, this, pDefAction
				.getDefinitionExtends(), pRemoteProtocolNum, anId);
		// Ready state 1 is kept while extends remain to be loaded. State 2 is set only once
		// pNodeExtends reports every extend loaded.
		setReadyState(1);

		if (pTraceThisSegmentOn
				&& pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
			wTB.appendDescr(TYPE_LIB, new String[] { pNodeExtends
					.getTypesInString() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public CSegmentActionExtended(ITracer aTracer,
			boolean aTraceThisSegmentOn, int aRemoteProtocolNum,
			int aSegmentId,
			CStructIstDatas aStructIstDatas) {
		this(aTracer, aTraceThisSegmentOn, aRemoteProtocolNum, aSegmentId,
				null, aStructIstDatas, 0, 0);
	}

	public CSegmentActionExtended(ITracer aTracer, int aRemoteProtocolNum,
			int aSegmentId) {
		this(aTracer, true, aRemoteProtocolNum, aSegmentId,
				new CStructIstDatas(aTracer, aRemoteProtocolNum) );
	}
	
	/**
	 * @param aSB
	 * @return
	 */
	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		super.addDescrFullInSB(aSB);
		if (pNodeExtends != null)
			pNodeExtends.addDescrInSB(aSB);
		return aSB;
	}

	/**
	 * @param aTB
	 */
	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB) {
		// descr ds la classe m re
		super.addDescrFullInTB(aTB);

		if (pNodeExtends != null)
			pNodeExtends.addDescrInTB(aTB);

		return aTB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		if (pNodeExtends != null)
			CStringFacilities.addInStringDescr(aSB, NB_EXTEND_LIB, pNodeExtends.size());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		if (pNodeExtends != null)
			aTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
		return aTB;
	}

	/**
	 * Chargement d'un nouveau flux des donnees. Tant que le segment n'est pas
	 * complet, les donnees vont au segment; ensuite elles sont donnees a la
	 * premiere extension non encore chargee.
	 * 
	 * @return le nombre d'octets utilises
	 */
	@Override
	int addStream(byte[] anArray, int anOffset, int aLen)
			throws CCommException {
		int wNbUsedBytes = 0;
		// The base part (header and args) is filled first, until it reaches its complete size.
		// Only after that do bytes go to the first extend that is not yet loaded, so extends are
		// filled one after another in list order.
		if( isEmpty() || getSize() < getCompleteSize() ) {
			wNbUsedBytes = super.addStream(anArray, anOffset, aLen);
			// Args are loaded here because CSegmentAction.addStream skips loadArgs whenever
			// hasExtends() is true.
			if (isComplete() && hasArgs() )
				loadArgs(pRemoteProtocolNum);
			setReadyState(1);
		}else {
			// donner le message e la premier extension non alimente
			CNodeExtend wCurrentNodeExtend = pNodeExtends.findFirstToLoad();

			if (wCurrentNodeExtend != null) {
				if (pTraceThisSegmentOn
						&& pTracer.traceLevelFilter(9)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("addStream");
					wTB.appendDescr("Offset", anOffset);
					wTB.appendDescr("Len", aLen);
					wTB.appendDescr(LIB_FIRST4BYTES, new String[] { CBytesFacilities
							.byteBufferBin2Hexa(anArray, anOffset,
									Math.min(4, aLen)) });
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// load returns the new read offset, so the bytes used are its difference with
				// anOffset. For example, offset 100 and a return of 160 mean 60 bytes.
				int wNewOffset = wCurrentNodeExtend.load(anArray, anOffset,
						aLen, pRemoteProtocolNum);

				int wNbBytesReadInStream = wNewOffset - anOffset;

				// If the extend takes nothing, no byte is counted and the size is left unchanged.
				// The caller then gets 0 back.
				if (wNbBytesReadInStream > 0) {
					// extend size after receiving one of multiple
					// block of one Extend
					super.extendSize(wNbBytesReadInStream);
					super.addStream(anArray, anOffset, wNbBytesReadInStream);
					wNbUsedBytes += wNbBytesReadInStream;
					if (pTraceThisSegmentOn && pTracer.isTraceBufferOn()) {
						CTraceBuffer wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName("addStream");
						wTB.append(USED_BYTES_LIB);
						wTB.appendDescr(NB_READ_BYTES_LIB, wNbBytesReadInStream);
						wTB.appendDescr(IDX_LIB, wCurrentNodeExtend
								.getIdx());
						wTB.appendDescr(TYPE_LIB,
								new String[] { wCurrentNodeExtend
										.getTypeInString() });
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}
					setReadyState(1);
				} else if (pTraceThisSegmentOn && pTracer.isTraceBufferOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("addStream");
					wTB.append(NO_USED_BYTES_LIB);
					wTB.appendDescr(IDX_LIB, wCurrentNodeExtend.getIdx());
					wTB.appendDescr(TYPE_LIB, new String[] { wCurrentNodeExtend
							.getTypeInString() });
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			}

			// Checked after every block, so the state moves to 2 as soon as the last extend is
			// loaded.
			if( pNodeExtends.isLoaded() )
				setReadyState(2);
		}

		return wNbUsedBytes;
	}

	/**
	 * Pour cet get les extensions sont  prendre en compte avec les autres
	 * informations.
	 */
	@Override
	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		//ajouter les extensions compl tant le header si def d'extension
		// existe
		if (hasExtends()) {
			// dire au list d'ajouter son xmlView
			pNodeExtends.addXmlViewInSB(aSB);
		}
		// Extend XML comes before the base values in the output.
		super.addXmlValueInSB(aSB);
		return aSB;
	}

	/**
	 * Retourner une description de l'objet.
	 */
	@Override
	public String getDescr() {
		return addDescrInSB( new StringBuilder(getLenOfDescr()) ).toString();
	}

	/**
	 * Get the len of the string buffer used to build the descr
	 * @return
	 */
	public int getLenOfDescr() {
		// Only the initial capacity of the builder; longer descriptions still fit.
		return 128;
	}
	
	public int getNbExtends() {
		return pNodeExtends.size();
	}

	/**
	 * Une autre alternative des get...Of... pour node lorsque l'on ne
	 * connit pas encore la classe de data dans l'extends. Utiliser dans le
	 * cas des extends renvoyant des info non standard(ones ne peuvent pas
	 * calculer la classe).
	 * 
	 * @param aExtendID
	 * @return
	 */
	public CNodeExtend getNodeExtend(int aExtendID) {
		return pNodeExtends.getExtend(aExtendID);
	}

	/**
	 * Retourne l'extension d'index donne, castee en <code>CNodeExtendResu</code>.
	 * 
	 * @param anExtendID
	 * @return
	 */
	public CNodeExtendResu getNodeExtendResu(int anExtendID) {
		// Throws ClassCastException if the extend at this index is not a CNodeExtendResu.
		return (CNodeExtendResu)pNodeExtends.getExtend(anExtendID);
	}

	/**
	 * Retourne la len de conversion de l'action pour peu qu'elle soit complete
	 * sinon retourne la len de la partie construite
	 * 
	 * @return
	 */
	@Override
	int getSerializedLength(int aSerializedLengthWithoutResu) {
		// The total is istdatas + header + args + all extends. serialize() allocates the stream
		// with this value, so both must stay in step.
		int wLength = super.getSerializedLength(aSerializedLengthWithoutResu); 
		if (hasExtends())
			wLength += pNodeExtends.getSerializedLength();

		if (isTraceBufferOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getSerializedLength");
			wTB.appendDescr("SerializedLen", wLength);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wLength;
	}

	/**
	 * @see com.ixvodex.x3.comm.protocol.CSegmentAction#hasExtends()
	 */
	@Override
	public boolean hasExtends() {
		// Overridden methods can run from the CSegmentAction constructor, before pNodeExtends is
		// assigned, and pNodeExtends is also null after dispose. The description methods of this
		// class check for null for the same reason.
		return pNodeExtends != null && getNbExtends() > 0;
	}

	/**
	 * Construits son message et les messages de ses messages Il se peut que le
	 * message de la classe m re aie t impossible de le construire. Alors le
	 * message se met dans un etat de stream partiel que l'on compl tera plus
	 * tar.
	 * 
	 * @return la position de sa fi n dans le stream
	 */
	@Override
	int serialize() {
		// Extends are written after the base bytes, into the buffer already sized by the
		// overridden getSerializedLength.
		int wOffset = super.serialize();

		if (hasExtends()) {
			wOffset = pNodeExtends.serialize( pStream, wOffset);
		}
		traceSerialize("After Exts", wOffset);
		return wOffset;
	}

	/**
	 * Alloue aux extensions syst ms leurs r f renseignements pour qu'elles
	 * puissent interpreter leurs donnees Une methode est dedi dans les
	 * classe m res afin d'y ajouter d'autre ES. C'est pourquoi
	 * la methode est non-private
	 * @throws CCommException si le segment n'a pas d'extends
	 */
	public void setExtendsValues(ArrayList<Object> aValues) throws CCommException {
		// Setting values on a segment with no extends fails with code 51.
		if( !hasExtends() ) {
			StringBuilder wSB = new StringBuilder();
			wSB.append("No Extends to set : verify the definition of the segment.");
			CStringFacilities.addInStringDescr(wSB, "SegmentTyp", this.getClass().getSimpleName());
			CStringFacilities.addInStringDescr(wSB, "NbReceivedArgsValues", aValues.size());
			throw new CCommException(51, wSB.toString());
		}else {
			pNodeExtends.setExtendsValues(aValues, pRemoteProtocolNum);
		}
	}
}
