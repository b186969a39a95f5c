package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Generic frame to request an action on the server side
 */
public class CSegmentAction extends CSegmentArgs implements ITraceDescriber {

	/////////////////////////////////////////////////////////////////////////
	// CONSTANTES STATIC
	/////////////////////////////////////////////////////////////////////////
	private static int ACTION_HEADER_ID_LENGTH = 2;
	private static int ACTION_HEADER_LEN_LENGTH = 2;
	/**
	 * A 2-byte length field followed by a 2-byte action id, so 4 bytes in all.
	 */
	private static int ACTION_HEADER_LENGTH = ACTION_HEADER_LEN_LENGTH
			+ ACTION_HEADER_ID_LENGTH;

	/////////////////////////////////////////////////////////////////////////
	// Pour les libell s et les traces
	/////////////////////////////////////////////////////////////////////////
	/** Label for the ID of the node action to be used for translations the 'End' node */
	static final String LABEL_ACTION_ID = "Id";

	/**
	 * Label of the indicator relating to the presence in the definition of the
	 * arguments of the node
	 */
	static final String LABEL_HAS_DEF = "hasDef";

	/**
	 * Label for the name of the root node. This node is used to be able to
	 * produce an xml message <br>
	 * totally equivalent to old <code>CAction</code>s
	 */
	static final String LABEL_NODE = "What";

	/** Le label du node d'un segment contient l'info Hexid */
	static final String LABEL_NODE_HEX_ID = "HexId";

	/////////////////////////////////////////////////////////////////////////
	// LIBELLE pour les traces
	/////////////////////////////////////////////////////////////////////////
	static final String LIB_METHOD_SETV_WITH_TYPED = "setResuValueWithTypedString";
	static final String LIB_METHOD_SETISTDATAS = "setIstDatas";
	static final String LIB_ISTDATASLEN = "IstDatasLen";
	static final String LIB_SLWR = "SerializedLengthWithoutResu";
	static final String LIB_RESU_SEGMENT = "DataClass";
	
	/////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	/////////////////////////////////////////////////////////////////////////

	/** Identifiant de l'action */
	private int pActionId;

	/**
	 * Def d'un action issu du protocol ou sp cifiques si <code>null</code>
	 * obligatoire lors d'une lecture de stream
	 */
	protected CDefAction pDefAction;

	/** Les donnees istdatas si l'action utilise les receptacles ou null */
	private CStructIstDatas pIstDatas;

	/**
	 * Le numero de version du protocole. Necessaire pour faire les
	 * verifications dependantes de la version
	 */
	protected int pRemoteProtocolNum;

	/**
	 * Constructeur utilis e lorsque le <code>CRequest</code> recoit un
	 * stream d'octet
	 */
	public CSegmentAction(ITracer aTracer, int aRemoteProtocolNum, int anId) {
		// Used when reading a stream: the definition is looked up from the protocol and the
		// istdatas start empty. Size and header size start at 0.
		this(aTracer, true, aRemoteProtocolNum, anId, null,
				new CStructIstDatas(aTracer, aRemoteProtocolNum));
	}

	/**
	 * Constructeur utilis lorsque le <code>CRequest</code> recoit un body d chang es .
	 */
	public CSegmentAction(ITracer aTracer, boolean aTraceThisConnOn,
			int aRemoteProtocolNum, int anId, CDefAction aDefAction,
			CStructIstDatas aIstData) {
		this(aTracer, aTraceThisConnOn, aRemoteProtocolNum, anId, aDefAction,
				aIstData, 0, 0);
	}

	/**
	 * Constructeur pour le d codage d'un stream.
	 * 
	 * @param aTracer
	 * @param aTraceThisSegmentOn
	 * @param aRemoteProtocolNum
	 * @param aActionId
	 * @param aDefAction
	 *            si <code>null</code>, la definition est recherchee dans le
	 *            protocole
	 * @param aIstData
	 * @param aHeaderSize
	 *            La taille totale de l'en t te.
	 * @param aCompleteSize
	 *            La taille compl te du segment.
	 */
	public CSegmentAction(ITracer aTracer, boolean aTraceThisSegmentOn,
			int aRemoteProtocolNum, int aActionId, CDefAction aDefAction,
			CStructIstDatas aIstData, int aHeaderSize, int aCompleteSize) {
		super(aTracer, aTraceThisSegmentOn, ESegmentKind.SEGREQUEST_ACTION, aHeaderSize,
				aCompleteSize);
		pRemoteProtocolNum = aRemoteProtocolNum;
		pActionId = aActionId;

		pIstDatas = aIstData;
		if (aDefAction != null) {
			pDefAction = aDefAction;
		} else {
			// A null definition means the one registered for this protocol version and action id
			// is used. The result may still be null, and every later use checks for that before
			// touching args.
			pDefAction = CProtocolDefs.getProtocoleDefs()
					.getProtocolDef(aRemoteProtocolNum)
					.findAction(aActionId);
		}

		// This trace runs before initArgs, so it shows the segment without its args. It also runs
		// before any subclass constructor body.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrFullInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// si la def poss de ses args ALORS il initie la liste
		if (pDefAction != null && pDefAction.hasDefinitionArgs()) {
			initArgs(pDefAction.getDefinitionArgs(), pRemoteProtocolNum);
		}

	}

	/**
	 * Efface les references.
	 */
	@Override
	public void dispose() {
		super.dispose();
		pIstDatas = null;
	}

	/**
	 * @see com.ixvodex.x3.comm.protocol.CSegmentArgs#addDescrFullInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		return addDescrFullInSB(aSB, false);
	}

	/**
	 * @param aSB
	 * @param aMultiLine
	 *            true pour avoir une descr sur plusieurs ligne
	 * @return
	 */
	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB, boolean aMultiLine) {
		// pIstDatas must be set here; dispose() clears it.
		pIstDatas.addDescrInSB(aSB);
		if (aMultiLine) {
			aSB.append('\n');
		}
		CStringFacilities.addInStringDescr(aSB, LABEL_ACTION_ID,
				CDefAction.actionServerToString(pActionId));
		if (aMultiLine) {
			aSB.append('\n');
		}
		CStringFacilities.addInStringDescr(aSB, LABEL_HAS_DEF,
				(pDefAction != null && pDefAction.hasDefinitionArgs()));

		if (aMultiLine) {
			aSB.append('\n');
		}

		super.addDescrFullInSB(aSB, aMultiLine);

		return aSB;
	}

	/**
	 * @see com.ixvodex.x3.comm.protocol.CSegmentArgs#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ACTION_ID,
				CDefAction.actionServerToString(pActionId));

		super.addDescrInSB(aSB);
		return aSB;
	}

	/**
	 * @see com.ixvodex.x3.comm.protocol.CSegmentArgs#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ACTION_ID, pActionId);
		super.addDescrInTB(aTB);

		return aTB;
	}

	/**
	 * @param aTB
	 * @return
	 */
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB) {
		addDescrInTB(aTB);
		pIstDatas.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_HAS_DEF, (pDefAction != null && pDefAction
				.hasDefinitionArgs()));
		return aTB;
	}

	/**
	 * Ajoute les octets recus, limites a la taille complete du segment, et
	 * charge les args quand le segment est complet
	 * 
	 * @return le nombre d'octets utilises
	 */
	@Override
	int addStream(byte[] aStream, int aReadOffset, int aLenToRead)
			throws CCommException {

		int wCompleteSize = getCompleteSize();

		// contr le longueur du args. Car seul les ext pos une limite
		// de volume
		int wLenToAdd = wCompleteSize - getSize();
		if (aLenToRead > wLenToAdd) {
			if (pTraceThisSegmentOn && pTracer.traceLevelFilter(10)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("addStream");
				wTB.append(" LIMIT len to read:");
				wTB.appendDescr("Current.Stream.length", getSize());
				wTB.appendDescr("CompleteSize", wCompleteSize);
				wTB.appendDescr("LenToAdd", wLenToAdd);
				wTB.appendDescr("ReadOffset", aReadOffset);
				wTB.appendDescr("LenToRead", aLenToRead);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			aLenToRead = wLenToAdd;
		}

		int wNbUsedBytes = super.addStream(aStream, aReadOffset, aLenToRead);

		// The segment is complete only when its size equals the complete size exactly.
		setReadyStateComplete(getSize() == wCompleteSize);

		// Args are decoded only once the whole segment is present. The extended subclass returns
		// true from hasExtends() and loads its args itself, so this branch skips them there.
		if (isComplete() && hasArgs() && !hasExtends()) {
			loadArgs(pRemoteProtocolNum);
		}
		return wNbUsedBytes;
	}

	/**
	 * @see com.ixvodex.x3.comm.protocol.CSegmentArgs#getId()
	 */
	public int getId() {
		return pActionId;
	}

	public String getLib() {
		return CDefAction.actionServerToString(getId());
	}

	/**
	 * Retourne le libelle de l action
	 * 
	 * @see com.ixvodex.x3.comm.protocol.defs.CDefAction#actionToString(int)
	 * @return
	 */
	public String getIdInString() {
		return CDefAction.actionToString(pActionId);
	}

	/**
	 * @deprecated
	 * @return the structure of data.
	 */
	@Deprecated
	public CStructIstDatas getResu() {
		return pIstDatas;
	}

	/**
	 * Retourne la len de conversion de l'action pour peu qu'elle soit complete
	 * sinon retourne la len de la partie construite
	 * 
	 * @return
	 */
	int getSerializedLength(int aSerializedLengthWithoutResu) {
		// The total length is the istdatas length plus the header, args and length field. The
		// istdatas come first in the stream but are not counted in the length written there.
		int wIstDatasLen = pIstDatas
				.getSerializedLength(pRemoteProtocolNum);
		int wLength = wIstDatasLen + aSerializedLengthWithoutResu;
		if (isTraceBufferOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getSerializedLength");
			wTB.appendDescr("SerializedLen", wLength);
			wTB.appendDescr(LIB_ISTDATASLEN, wIstDatasLen);
			wTB.appendDescr(LIB_SLWR, aSerializedLengthWithoutResu);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wLength;
	}

	/**
	 * Retourne la len de conversion de l'action pour peu qu'elle soit complete
	 * sinon retourne la len de la partie construite
	 * 
	 * @return
	 */
	private int getSerializedLengthWithoutResu() {
		// Header plus args only, for example 4 + 10 = 14 for 10 bytes of args. This is also the
		// base for the length field written in serialize().
		int wLength = ACTION_HEADER_LENGTH;

		if (hasArgs()) {
			wLength += pListOfArgs.getSerializedLength();
		}

		return wLength;
	}

	/**
	 * @see com.ixvodex.x3.comm.protocol.CSegmentArgs#getStream()
	 */
	@Override
	public byte[] getStream() {
		// The stream is built once and kept. Later calls return the same array until it is reset.
		if (!hasStream()) {
			serialize();
		}
		return pStream;
	}

	/**
	 * The base action never has extends; CSegmentActionExtended overrides this.
	 */
	boolean hasExtends() {
		// il n'y a pas d'extends cet get ecrase avec les extends
		return false;
	}

	/**
	 * @see com.ixvodex.x3.comm.protocol.CSegmentArgs#hasReceptacles()
	 */
	@Deprecated
	public boolean hasResu() {
		return pIstDatas != null;
	}

	/**
	 * Retourne true si l'action existe, mais sera interprete comme 'Quitter' au
	 * niveau du serveur.
	 * 
	 * @see com.ixvodex.x3.comm.protocol.defs.CDefAction
	 * @return boolean
	 */

	public boolean isActionToQuit() {
		return CDefAction.isActionToQuit(pActionId);
	}

	/**
	 * @return true si l'action est un appel
	 */
	public boolean isActionCall() {
		return CDefAction.isActionCall(pActionId);
	}

	/**
	 * Construits son message et les messages de ses sous elements
	 * 
	 * @return la position de sa fi n dans le stream
	 */
	int serialize() {

		int wSerializedLengthWithoutResu = getSerializedLengthWithoutResu();

		initStream(getSerializedLength(wSerializedLengthWithoutResu));
		int wOffset = 0;
		traceSerialize("After Prefix", wOffset);

		// The byte order is fixed: istdatas first, then the 2-byte length, then the 2-byte action
		// id, then the args. The length excludes its own field: with 10 bytes of args it is 4 + 10
		// - 2 = 12.
		wOffset = pIstDatas.serialize(pStream, wOffset);

		wOffset = CBytesFacilities.appendShortInBuffer(pStream, wOffset,
				wSerializedLengthWithoutResu - ACTION_HEADER_LEN_LENGTH);

		// Recupere l'Id de l'Action
		wOffset = CBytesFacilities.appendShortInBuffer(pStream, wOffset,
				pActionId);

		traceSerialize("Before Args", wOffset);
		if (hasArgs()) {
			wOffset = pListOfArgs.serialize(pStream, wOffset,
					pRemoteProtocolNum);
		}
		traceSerialize("After Args", wOffset);

		return wOffset;
	}

	public void setIstDatas(CStructIstDatas aValue) {
		// The trace is written before the field changes.
		tracerSetIstDatas(aValue);
		pIstDatas = aValue;
	}

	/**
	 * @param aValue
	 */
	private void tracerSetIstDatas(CStructResu aValue) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETISTDATAS);
			wTB.appendDescr(LIB_RESU_SEGMENT, aValue.getClass());
			wTB.appendDescr(aValue);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

}
