package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.ISegmentComplete;

/**
 * CSegmentNode = instance of node definitions. Manage the list of Node Args = list of arguments available on the socket.
 */
public class CSegmentNode extends CSegmentArgs implements ITraceDescriber, ISegmentComplete {

	static final String LABEL_NODE_HEX_ID = "HexId";
	static final String LABEL_NODE_ID = "Id";
	static final String LABEL_NODE_LEVEL = "level";
	static final String LABEL_DUMP = "Dump";

	static final String LABEL_NODE_WHAT = "What";
	static final String LABEL_KIND = "Kind";
	static final String LIB_METHOD_LOADARGS = "loadArgs";
	static final String LIB_WINFUNC = "func";

	/**
	 * Size to reach before the node is considered complete
	 */
	private int completeSize = 0;

	/**
	 * Node definition
	 */
	protected CDefNode pNodeDefinition;

	/**
	 * Node Id
	 */
	private int pNodeId = -1;

	/**
	 * set to true when the node doesn't wait for a reply of the user
	 */
	private boolean pAutoReplied = false;

	/**
	 * set when I received a DOUBLE NODE just after this node (record version for example)
	 */
	private boolean pDoubleNodeFlag = false;

	/**
	 * set when I received a LOGICAL ERROR just after this node
	 */
	private boolean pLogicalErrFlag = false;

	/**
	 * Current Length of this Node when serialized
	 */
	private int pSerializedLengthOfNode = -1;

	/**
	 * remote node protocol version
	 */
	private int pRemoteProtocolNum = 0;

	/**
	 * Initialisation
	 */
	public CSegmentNode(ITracer aTracer, CDefNode aDefNode) {
		// Convenience constructor: tracing on, remote protocol 0, header size taken from the
		// definition, and a complete size of 0.
		this(aTracer, true, 0, aDefNode, aDefNode.getHeaderSize(), 0);
	}

	public CSegmentNode(ITracer aTracer, boolean aTraceThisSegmentOn, int aRemoteProtocolNum, CDefNode aDefNode,
		int aHeaderSize, int aCompleteSize) {
		super(aTracer, aTraceThisSegmentOn, ESegmentKind.SEGNODE, aHeaderSize, aCompleteSize);

		// Kept apart from the value handed to the superclass so that getCompleteSize2 returns the
		// size given at construction. CSegmentNodeExtended adds its sizeExtends on top of this
		// value.
		completeSize = aCompleteSize;
		pNodeDefinition = aDefNode;
		// extrait la liste des arguments si cette liste existe.
		if (aDefNode.hasDefinitionArgs())
			// BEST Can optimize setting args directly in buffer pStream.
			initArgs(aDefNode.getDefinitionArgs());

		// The id is cached from the definition so that isNode and getNodeId compare a plain int
		// without going back to the definition.
		pNodeId = aDefNode.getId();
		pRemoteProtocolNum = aRemoteProtocolNum;
		// initialise le Stream de cellule, au maximum à la taille de la Node.
		initStream(aCompleteSize);
		// Every popTraceBuffer in this class is matched by a pushTraceBuffer in the same block.
		// Keep that pairing when editing any trace block.
		if (pTraceThisSegmentOn && pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LABEL_NODE_ID, pNodeDefinition.getIdInString());
			wTB.appendDescr(LABEL_NODE_HEX_ID, pNodeDefinition.getHexIdInString());
			wTB.appendDescr("CompleteSize", getCompleteSize());
			if (hasArgs()) {
				wTB.appendDescr("NbArgs", getNbArgs());
				wTB.appendDescr("Args", aDefNode.getDefinitionArgs());
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Ajoute la description courte de l'instance courante dans le StringBuilder /!\ Pas de log dans cette méthode !!!
	 * 
	 * @param aSB: StringBuilder
	 * @return argument StringBuilder
	 */
	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Id", pNodeDefinition.getIdInString());
		CStringFacilities.addInStringDescr(aSB, "CompleteSize", getCompleteSize());
		CStringFacilities.addInStringDescr(aSB, "NbArgs", getNbArgs());
		super.addDescrFullInSB(aSB);
		return aSB;
	}

	/**
	 * Ajoute la description de l'instance courante dans le TraceBuffer
	 * 
	 * @param aTB
	 * @param aDescrLevel
	 * @return CTraceBuffer pour chainage
	 */
	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB, int aDescrLevel) {
		aTB.appendDescr("Id", pNodeDefinition.getIdInString());
		aTB.appendDescr("CompleteSize", getCompleteSize());
		super.addDescrFullInTB(aTB, aDescrLevel);
		// The definition is added only for interaction nodes, and only when the description level
		// is above 9.
		if (pNodeDefinition.isNodeInteract()) {
			// On ne logue la description du NodeDefinition que si c'est un NodeInteract ET si le niveau de description est > 9
			if (aDescrLevel > 9)
				pNodeDefinition.addDescrInTB(aTB);
		}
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
		CStringFacilities.addInStringDescr(aSB, "Id", pNodeDefinition.getIdInString());
		CStringFacilities.addInStringDescr(aSB, LABEL_KIND, pNodeDefinition.getKindLibInString());
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, "CompleteSize", getCompleteSize());
		return aSB;
	}

	/**
	 * Append Mini Descr! Ajoute la description dans le TraceBuffer
	 * 
	 * @param aTB pour chainage
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Id", pNodeDefinition.getIdInString());
		aTB.appendDescr(LABEL_KIND, pNodeDefinition.getKindLibInString());
		super.addDescrInTB(aTB);
		aTB.appendDescr("CompleteSize", getCompleteSize());
		return aTB;
	}

	/**
	 * Append Mini Descr! Ajoute la description dans le TraceBuffer
	 * 
	 * @param aTB
	 * @return TraceBuffer pour chainage
	 */
	public CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Id", pNodeDefinition.getIdInString());
		// Non-interaction nodes show just their kind. Interaction nodes show the definition's mini
		// description, plus their arguments when they have any.
		if (pNodeDefinition.isNodeInteract() == false) {
			aTB.appendDescr(LABEL_KIND, pNodeDefinition.getKindLibInString());
		} else {
			pNodeDefinition.addDescrMiniInTB(aTB);
			if (hasArgs())
				pListOfArgs.addDescrInTB(aTB);
		}
		return aTB;
	}

	/**
	 * Ajoute la description de la Node uniquement
	 * 
	 * <pre>
	 * 21 - Object	C
	 * </pre>
	 * 
	 * @param aSB le StringBuilder qui retient la description
	 * @return le même StringBuilder passé en argument
	 */
	public StringBuilder addDescrNodeIdInSB(StringBuilder aSB) {
		aSB.append(pNodeDefinition.getDecodedIdInString());
		aSB.append('\t').append(pNodeDefinition.getIdInString());
		return aSB;
	}

	/**
	 * Add dump in TraceBuffer
	 * 
	 * @param aTB
	 * @return The same TraceBuffer for chain
	 */
	public CTraceBuffer addDumpInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_DUMP, dump());
		return aTB;
	}

	/**
	 * Add an array of Stream. Limit de size to add to the CompleteSize, and if aLenToRead is bigger than LenToAdd, we truncate aLenToRead to
	 * aLenToAdd
	 * 
	 * @param aStream
	 * @param aReadOffset
	 * @param aLenToRead
	 * @return
	 * @throws CCommException
	 */
	@Override
	int addStream(byte[] aStream, int aReadOffset, int aLenToRead) throws CCommException {
		// This method only accepts the bytes still missing to reach the complete size. The
		// remainder is left to the caller, which learns from the return value how many bytes were
		// consumed. Example: complete size 20, current size 12, 15 bytes offered: wLenToAdd is 8,
		// so only 8 bytes are taken.
		final int wCompleteSize = getCompleteSize();
		final int wLenToAdd = wCompleteSize - getSize();
		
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
		
		/*
		 * Je dois voir si je suis complet : la taille courante doit atteindre la taille complète.
		 */
		setReadyStateComplete(getSize() == wCompleteSize);
		if (isComplete()) {
			if (hasArgs()) {
				// hasExtends is always false in this class, so a plain node decodes its arguments
				// as soon as it is complete. Subclasses that return true must call loadArgs
				// themselves.
				if (!hasExtends()) {
					// seuls les nodes simples sont décodées ici, les noeuds "extends" ne seront décodés que lorsque tous les arguments
					// fixes seront connus.
					loadArgs();
				}
			}
		}
		return wNbUsedBytes;
	}

	/**
	 * Add XML Tag End - </segnode>
	 * 
	 * @param aSB appended in
	 * @return StringBuilder for chain
	 */
	@Override
	StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
		aSB.append('<').append('/').append("segnode").append('>');
		return aSB;
	}

	/**
	 * Add XML Tag Start - <segnode lib="?" hex="?" sz="?" nba="?" nbe="?">
	 * 
	 * @param aSB appended in
	 * @return StringBuilder for chain
	 */
	@Override
	StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
		aSB.append('<');
		aSB.append("segnode");
		// Attribute order is lib, hex, sz (complete size), nba (argument count), nbe (extend
		// count).
		aSB.append(' ').append("lib").append('=').append('"').append(getNodeDefinition().getIdInString()).append('"');
		aSB.append(' ').append("hex").append('=').append('"').append(getNodeDefinition().getHexIdInString()).append('"');
		aSB.append(' ').append("sz").append('=').append('"').append(getCompleteSize()).append('"');
		aSB.append(' ').append("nba").append('=').append('"').append(getNbArgs()).append('"');
		aSB.append(' ').append("nbe").append('=').append('"').append(getNbExtends()).append('"');
		aSB.append('>');
		return aSB;
	}

	/**
	 * Add XML Value - the table
	 * 
	 * @param aSB
	 * @return StringBuilder for chain
	 */
	@Override
	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		// Arguments are written before the superclass value.
		if (hasArgs())
			pListOfArgs.addXmlViewInSB(aSB);
		super.addXmlValueInSB(aSB);
		return aSB;
	}

	/**
	 * implementation de l'interface @ISegmentComplete : indique la taille à atteindre avant de considérer l'instance courante comme
	 * complète. Dans le cas présent d'un segment Node, la complétude est égale à la complétude souhaitée.
	 */
	@Override
	public int getCompleteSize2() {
		return completeSize;
	}

	/**
	 * Retourne la description de la Node
	 * 
	 * @return description
	 */
	@Override
	public String getDescr() {
		return addDescrInSB(new StringBuilder(getLenOfDescr())).toString();
	}

	/**
	 * Recupere la description de la Node uniquement : Exemple de description
	 * 
	 * <pre>
	 * 21-Object C
	 * </pre>
	 * 
	 * @return la chaine décrivant l'identifiant du Noeud.
	 */
	public String getDescrNodeId() {
		return addDescrNodeIdInSB(new StringBuilder(getLenOfDescrNodeId())).toString();
	}

	/**
	 * Retourne la taille optimisée de la description <br>
	 * NOTA : A remplacer par une constante lors de l'utilisation des données dans les descriptions d'une taille de buffer
	 * 
	 * @return
	 */
	public int getLenOfDescr() {
		// Initial StringBuilder capacity only. The builder grows past it if the description is
		// longer.
		return 128;
	}

	/**
	 * Retourne la taille optimisée de la description du node Id <br>
	 * NOTA : A remplacer par une constante lors de l'utilisation des données dans les descriptions d'une taille de buffer
	 * 
	 * @return
	 */
	public int getLenOfDescrNodeId() {
		return 128;
	}

	/**
	 * Retourne le nombre d'extends = 0 : si CNodeSimple pour ce service !
	 * 
	 * @return 0
	 */
	int getNbExtends() {
		// A plain node never carries extends; CSegmentNodeExtended overrides this.
		return 0;
	}

	/**
	 * Retourne le nombre d'octets nuls des arguments, 0 s'il n'y a pas d'arguments
	 * 
	 * @return
	 */
	int getNbNullBytes() {
		// 0 when the node has no arguments, so callers need no hasArgs check.
		if (hasArgs())
			return pListOfArgs.getNbNullBytes();
		return 0;
	}

	/**
	 * Retourne la definition du node !
	 * 
	 * @return
	 */
	public CDefNode getNodeDefinition() {
		return pNodeDefinition;
	}

	/**
	 * Retourne le node id de ce service !
	 * 
	 * @return
	 */
	public int getNodeId() {
		return pNodeId;
	}

	/**
	 * Retourne le node id de ce service !
	 * 
	 * @return
	 */
	public String getNodeIdInString() {
		return pNodeDefinition.getIdInString();
	}

	/**
	 * retourne le niveau du node !
	 * 
	 * @return String CodeNiveau + Niveau
	 */
	public String getNodeLevelInString() {
		return pNodeDefinition.getLevelInString();
	}

	/**
	 * Retourne la version du protocol du client
	 * 
	 * @return
	 */
	int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	/**
	 * Calcule le nombre minimum d'octets requis pour sérialiser la Node, c'est à dire transformer la node en tableau de bytes à partir des
	 * données Java.
	 * 
	 * @return lenght of Node to serialize
	 */
	int getSerializedLength() {
		// Header size plus the serialized arguments. The total is cached in
		// pSerializedLengthOfNode, which serialize() writes as the length field, so this method
		// has to run before that field is written.
		int wLength = pNodeDefinition.getHeaderSize(); // length not include asked args.
		if (hasArgs())
			wLength += pListOfArgs.getSerializedLength();
		pSerializedLengthOfNode = wLength;
		return wLength;
	}

	/**
	 * Retourne le Stream encapsulé dans le Segment. Le stream est sérialisé s'il n'existe pas encore.
	 * <strong>REMARQUE IMPORTANTE</strong>: lorsqu'il n'y a pas d'extends, le stream retourné a le format des arguments fixes mat :
	 * 
	 * <pre>
	 * [ARGS.......]
	 * </pre>
	 * 
	 * Si le Node est étendu, le stream retourné contient les données fixes + données des extends: <xmp> [ARGS.......][EXT.......] </xmp>
	 * IMPORTANT : we align arguments in the pListOfArgs union therefore, in case of complex node, and of you don't share the union of args
	 * between all datas sended on socket, you lose bytes when serializing.
	 * 
	 * @return byte[] - aligned stream (use pListOfArgs)
	 */
	@Override
	public byte[] getStream() {
		/*
		 * on a besoin du set jusqu'au niveau du bloc d'arguments, ensuite, on n'a qu'à écrire à la suite du bloc d'octets des arguments
		 * lorsqu'on ajoute des extends (pour sérialiser correctement la chaine)
		 */
		if (!hasStream())
			serialize();

		// The internal array is returned as is, so a caller writing into it changes this segment's
		// content.
		return pStream;
	}

	/**
	 * indique si cette node reçoit une node jumelle sur le socket
	 * 
	 * @return
	 */
	boolean hasDoubleNodeFlag() {
		return pDoubleNodeFlag;
	}

	/**
	 * False : un node simple n'encapsule pas de liste d'extends
	 */
	boolean hasExtends() {
		return false;
	}

	/**
	 * indique si cette node reçoit une erreur logique à la suite sur le lien
	 * 
	 * @return
	 */
	boolean hasLogicalErrFlag() {
		return pLogicalErrFlag;
	}

	/**
	 * Retourne true si l'identifiant du Noeud est égal à l'identifiant passé en argument !
	 * 
	 * @param aNodeId : node identifier of the reference to compare with
	 * @return true if identifiant are the same
	 */
	public boolean isNode(int aNodeId) {
		return pNodeId == aNodeId;
	}

	/**
	 * Retourne true si le Noeud est du type @ESegNodeLevel.FENETRE ou @ESegNodeLevel.ECRAN
	 * 
	 * @return true if
	 */
	public boolean isNodeDefWinOrSreen() {
		return pNodeDefinition.isNodeDef();
	}

	/**
	 * 
	 * @return true if Node is the kind of interaction
	 */
	public boolean isNodeInteract() {
		return pNodeDefinition.isNodeInteract();
	}

	/**
	 * 
	 * @return true if is a ESegNodeLevel.CLIENT
	 */
	public boolean isNodeLevelClient() {
		return pNodeDefinition.isNodeLevelClient();
	}

	/**
	 * 
	 * @return true if is a ESegNodeLevel.REQUEST
	 */
	public boolean isNodeLevelRequest() {
		return pNodeDefinition.isNodeLevelRequest();
	}

	/**
	 * 
	 * @return a Node of @ESegNodeLevel.WINDOW type
	 * 
	 */
	public boolean isNodeLevelWindow() {
		return pNodeDefinition.isNodeLevelWindow();
	}

	/**
	 * indique si le Node attend un retour du client ou non !
	 * 
	 * @return true if Node is waiting for client's reply
	 */
	public boolean isNodeWaitUser() {
		// A node waits for the user only if it was not marked auto-replied and its definition says
		// it waits for the remote protocol version given at construction.
		return pAutoReplied == false && pNodeDefinition.isNodeWaitUser(getRemoteProtocolNum());
	}

	@Override
	/**
	 * Load the arguments if some are defined
	 */
	protected void loadArgs() throws CCommException {
		// Arguments are decoded from the full stream, starting just after the header. getStream()
		// serializes first if there is no stream yet.
		pListOfArgs.load(getStream(), pHeaderSize);

		if (pTraceThisSegmentOn && pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter("node")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LOADARGS);
			wTB.appendDescr(LABEL_NODE_ID, pNodeDefinition.getIdInString());
			wTB.appendDescr(LIB_WINFUNC, pNodeDefinition.getClientFunctionId());
			pListOfArgs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Serialisation de la Node = écriture en mémoire, de manière à transformer la node en tableau de bytes à partir de données
	 * (principalement) Java.
	 * <p>
	 * le tableau de byte doit être parfaitement aligné, c'est à dire qu'il ne doit y avoir aucune erreur qui conduise à laisser des trous
	 * dans le stream.
	 * </p>
	 * 
	 * @return offset after the last written byte
	 */
	int serialize() {
		/*
		 * BEST CNodeSimple.serialize: performance > améliorer cette fonction pour eviter la surconsomation en temps de chargement.
		 */
		/**
		 * <ul>
		 * <li>1 octet Prefix</li>
		 * <li>2 octets pour la longueur = segment length -3</li>
		 * <li>les octets de l'id du node</li>
		 * <li>SERA appendé si la Node a des arguments</li>
		 * </ul>
		 */
		
		initStream(getSerializedLength()); 
		
		// Writing starts at offset 1. Byte 0 of the freshly initialised stream holds the prefix
		// and is not written by this method.
		int wOffset = 1;
		// OFFSET_FIRST_BYTE est à la position 1.
		traceSerialize("After Prefix", wOffset);
		// The length field excludes the 1 prefix byte and the 2 length bytes. Example: header 5
		// and arguments 10 give a node of 15 bytes, so 12 is written.
		wOffset = CBytesFacilities.appendShortInBuffer(pStream, wOffset, pSerializedLengthOfNode - 3);
		// append Id
		wOffset = CBytesFacilities.appendBytesInBuffer(pStream, wOffset, getNodeDefinition().getIdInBytes()); 
		traceSerialize("Before Args", pStream, 0, wOffset);
		traceSerialize("Before Args", wOffset);

		// Arguments are written right after the id, and the returned offset is where any further
		// data must go. The stream has to stay gap-free.
		if (hasArgs()) {
			wOffset = pListOfArgs.serialize(pStream, wOffset);
		}

		traceSerialize("After Args", wOffset);

		return wOffset;
	}

	/**
	 * Node is replied by client. No wait : example in new record.
	 */
	public void setAutoReplied() {
		pAutoReplied = true;
	}

	/**
	 * indique que cette node reçoit une node jumelle sur le socket
	 */
	public void setDoubleNodeFlag() {
		pDoubleNodeFlag = true;
	}

	/**
	 * indique que cette node reçoit une erreur logique à la suite sur le lien
	 */
	public void setLogicalErrFlag() {
		pLogicalErrFlag = true;
	}
}
