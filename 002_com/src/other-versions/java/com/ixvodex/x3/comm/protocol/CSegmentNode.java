/*
 * Represents one protocol node segment whose layout comes from a CDefNode: a fixed header followed
 * by optional arguments. Incoming bytes are taken in by addStream up to the complete size given at
 * construction. Once that size is reached, the arguments are parsed out of the buffered stream.
 * Outgoing segments go the other way: getStream serializes lazily, sizing the buffer with
 * getSerializedLength and then writing a length field, the node id bytes and the arguments. The
 * other methods render the node for traces, plain descriptions and an XML view, and three flags
 * record reply and error status.
 */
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
 * Node segment structure.
 */
public class CSegmentNode extends CSegmentArgs implements ITraceDescriber, ISegmentComplete {

	static final String LIB_WINFUNC = "func";

	static final String LABEL_NODE_ID = "Id";
	static final String LABEL_NODE_HEX_ID = "HexId";
	static final String LABEL_KIND = "Kind";
	static final String LABEL_NODE_WHAT = "What";
	static final String LABEL_DUMP = "Dump";

	static final String LIB_METHOD_LOADARGS = "loadArgs";

	static final String LABEL_NODE_LEVEL = "level";

	/**
	 * Complete size as passed to the constructor, returned by getCompleteSize2; the size checks in
	 * addStream go through getCompleteSize instead.
	 */
	private int completeSize;

	private boolean pAutoReplied;
	private boolean pDoubleNodeFlag;
	private boolean pLogicalErrFlag;

	protected CDefNode pNodeDefinition;
	private int pNodeId;
	protected int pRemoteProtocolNum;
	/**
	 * Cached by getSerializedLength and read by serialize to fill the length field; it stays -1
	 * until the length has been computed once.
	 */
	private int pSerializedLengthOfNode;

	/**
	 * Builds an incoming segment with tracing on, protocol 0, the definition's header size and a
	 * complete size of 0.
	 */
	public CSegmentNode(ITracer aTracer, CDefNode aDefNode) {
		this(aTracer, true, 0, aDefNode, aDefNode.getHeaderSize(), 0);
	}

	/**
	 * Construction by specification.
	 */
	public CSegmentNode(ITracer aTracer, boolean aTraceThisSegmentOn, int aRemoteProtocolNum, CDefNode aDefNode,
			int aHeaderSize, int aCompleteSize) {
		super(aTracer, aTraceThisSegmentOn, ESegmentKind.SEGNODE, aHeaderSize, aCompleteSize);
		completeSize = 0;
		pNodeId = -1;
		pRemoteProtocolNum = aRemoteProtocolNum;
		pAutoReplied = false;
		pLogicalErrFlag = false;
		pDoubleNodeFlag = false;
		pSerializedLengthOfNode = -1;
		completeSize = aCompleteSize;

		pNodeDefinition = aDefNode;
		// The argument list is set up only when the definition declares arguments; otherwise no
		// arguments are initialised here.
		if (aDefNode.hasDefinitionArgs())
			initArgs(aDefNode.getDefinitionArgs(), pRemoteProtocolNum);
		pNodeId = aDefNode.getId();
		pRemoteProtocolNum = aRemoteProtocolNum;

		// Prepares the stream buffer for the expected complete size before any bytes are added.
		initStream(aCompleteSize);
		if (pTraceThisSegmentOn) {
			// The constructor trace needs filter level 10, and the argument detail is added only
			// when the segment has arguments.
			if (pTracer.traceLevelFilter(10)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();

				wTB.appendConstructorName();
				wTB.appendDescr(LABEL_NODE_ID, new String[] { pNodeDefinition.getIdInString() });
				wTB.appendDescr(LABEL_NODE_HEX_ID, new String[] { pNodeDefinition.getHexIdInString() });
				wTB.appendDescr("CompleteSize", getCompleteSize());
				if (hasArgs()) {
					wTB.appendDescr("NbArgs", getNbArgs());
					wTB.appendDescr("Args", aDefNode.getDefinitionArgs());
				}

				pTracer.trace(this, 9, wTB);

				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {

		CStringFacilities.addInStringDescr(aSB, LABEL_NODE_ID, pNodeDefinition.getIdInString());
		CStringFacilities.addInStringDescr(aSB, "CompleteSize", getCompleteSize());
		CStringFacilities.addInStringDescr(aSB, "NbArgs", getNbArgs());

		super.addDescrFullInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB, int aDescrLevel) {
		aTB.appendDescr(LABEL_NODE_ID, new String[] { pNodeDefinition.getIdInString() });
		aTB.appendDescr("CompleteSize", getCompleteSize());

		super.addDescrFullInTB(aTB, aDescrLevel);

		if (pNodeDefinition.isNodeInteract() && aDescrLevel > 9)
			pNodeDefinition.addDescrInTB(aTB);

		return aTB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_NODE_ID, pNodeDefinition.getIdInString());
		CStringFacilities.addInStringDescr(aSB, LABEL_KIND, pNodeDefinition.getKindLibInString());

		super.addDescrInSB(aSB);

		CStringFacilities.addInStringDescr(aSB, "CompleteSize", getCompleteSize());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_NODE_ID, new String[] { pNodeDefinition.getIdInString() });
		aTB.appendDescr(LABEL_KIND, new String[] { pNodeDefinition.getKindLibInString() });

		super.addDescrInTB(aTB);

		aTB.appendDescr("CompleteSize", getCompleteSize());

		return aTB;
	}

	/**
	 * Short trace: a non-interactive node shows only its id and kind, while an interactive node
	 * delegates to its definition and also lists its arguments.
	 */
	public CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_NODE_ID, new String[] { pNodeDefinition.getIdInString() });
		if (!pNodeDefinition.isNodeInteract()) {
			aTB.appendDescr(LABEL_KIND, new String[] { pNodeDefinition.getKindLibInString() });
		} else {
			pNodeDefinition.addDescrMiniInTB(aTB);

			if (hasArgs())
				pListOfArgs.addDescrInTB(aTB);
		}
		return aTB;
	}

	/**
	 * Writes the decoded id and the raw id, separated by a tab.
	 */
	public StringBuilder addDescrNodeIdInSB(StringBuilder aSB) {
		aSB.append(pNodeDefinition.getDecodedIdInString());
		aSB.append('\t');
		aSB.append(pNodeDefinition.getIdInString());
		return aSB;
	}

	public CTraceBuffer addDumpInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_DUMP, new String[] { dump() });
		return aTB;
	}

	/**
	 * Consumes bytes for this segment without overrunning it: the read length is clamped to what
	 * is still missing, so surplus bytes stay in the caller's buffer for the next segment. For
	 * example, with a complete size of 20, 12 bytes already held and 15 offered, only 8 are passed
	 * on and the segment then becomes complete. The return value is whatever the parent addStream
	 * reports as used.
	 */
	@Override
	int addStream(byte[] aStream, int aReadOffset, int aLenToRead) throws CCommException {

		int wCompleteSize = getCompleteSize();

		int wLenToAdd = wCompleteSize - getSize();
		if (aLenToRead > wLenToAdd) {
			if (pTraceThisSegmentOn)
				if (pTracer.traceLevelFilter(10)) {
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

		// The complete state is set exactly when the buffered size has reached the complete size.
		setReadyStateComplete(getSize() == wCompleteSize);

		// Arguments are parsed here only for a node with no extends; a subclass with extends loads
		// them itself once its fixed part is complete.
		if (isComplete())
			if (hasArgs() && !hasExtends()) {
				loadArgs(pRemoteProtocolNum);
			}
		return wNbUsedBytes;
	}

	@Override
	StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
		aSB.append('<').append('/').append("segnode").append('>');
		return aSB;
	}

	/**
	 * Emits the opening tag with attributes lib (id), hex (hex id), sz (complete size), nba
	 * (argument count) and nbe (extend count, taken from the overridable getNbExtends).
	 */
	@Override
	StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
		aSB.append('<');
		aSB.append("segnode");
		aSB.append(' ');
		aSB.append("lib");
		aSB.append('=');
		aSB.append('"');
		aSB.append(getNodeDefinition().getIdInString());
		aSB.append('"');
		aSB.append(' ');
		aSB.append("hex");
		aSB.append('=');
		aSB.append('"');
		aSB.append(getNodeDefinition().getHexIdInString());
		aSB.append('"');
		aSB.append(' ');
		aSB.append("sz");
		aSB.append('=');
		aSB.append('"');
		aSB.append(getCompleteSize());
		aSB.append('"');
		aSB.append(' ');
		aSB.append("nba");
		aSB.append('=');
		aSB.append('"');
		aSB.append(getNbArgs());
		aSB.append('"');
		aSB.append(' ');
		aSB.append("nbe");
		aSB.append('=');
		aSB.append('"');
		aSB.append(getNbExtends());
		aSB.append('"');
		aSB.append('>');
		return aSB;
	}

	/**
	 * Arguments are written before the parent's value content.
	 */
	@Override
	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		if (hasArgs()) {
			pListOfArgs.addXmlViewInSB(aSB);
		}

		super.addXmlValueInSB(aSB);
		return aSB;
	}

	@Override
	public int getCompleteSize2() {
		return completeSize;
	}

	@Override
	public String getDescr() {
		return addDescrInSB(new StringBuilder(getLenOfDescr())).toString();
	}

	public String getDescrNodeId() {
		return addDescrNodeIdInSB(new StringBuilder(getLenOfDescrNodeId())).toString();
	}

	/**
	 * Initial capacity of the builder used by getDescr; it does not limit the length.
	 */
	public int getLenOfDescr() {
		return 128;
	}

	public int getLenOfDescrNodeId() {
		return 128;
	}

	/**
	 * A base node has no extends; the extended subclass overrides both this and hasExtends.
	 */
	int getNbExtends() {
		return 0;
	}

	int getNbNullBytes() {
		int wNb = 0;
		if (hasArgs())
			wNb = pListOfArgs.getNbNullBytes();
		return wNb;
	}

	public CDefNode getNodeDefinition() {
		return pNodeDefinition;
	}

	public int getNodeId() {
		return pNodeId;
	}

	public String getNodeIdInString() {
		return pNodeDefinition.getIdInString();
	}

	public String getNodeLevelInString() {
		return pNodeDefinition.getLevelInString();
	}

	/**
	 * @return the pRemoteProtocolNum
	 */
	int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	/**
	 * Returns the header size plus the serialized argument length and caches the result in
	 * pSerializedLengthOfNode, which serialize then reads. In the extended subclass, the override
	 * adds the extends after this call, so the cached value covers header and arguments only.
	 */
	int getSerializedLength() {
		int wLength = pNodeDefinition.getHeaderSize();

		if (hasArgs())
			wLength += pListOfArgs.getSerializedLength();

		pSerializedLengthOfNode = wLength;
		return wLength;
	}

	/**
	 * Serializes on first access when no stream is held yet, so an outgoing node is built lazily.
	 */
	@Override
	public byte[] getStream() {
		if (!hasStream())
			serialize();
		return pStream;
	}

	boolean hasDoubleNodeFlag() {
		return pDoubleNodeFlag;
	}

	boolean hasExtends() {
		return false;
	}

	boolean hasLogicalErrFlag() {
		return pLogicalErrFlag;
	}

	public boolean isNode(int aNodeId) {
		return pNodeId == aNodeId;
	}

	public boolean isNodeDefWinOrSreen() {
		return pNodeDefinition.isNodeDef();
	}

	public boolean isNodeInteract() {
		return pNodeDefinition.isNodeInteract();
	}

	public boolean isNodeLevelClient() {
		return pNodeDefinition.isNodeLevelClient();
	}

	public boolean isNodeLevelRequest() {
		return pNodeDefinition.isNodeLevelRequest();
	}

	public boolean isNodeLevelWindow() {
		return pNodeDefinition.isNodeLevelWindow();
	}

	public boolean isNodeWaitUser() {
		// Once setAutoReplied has been called, the node never waits for the user, whatever the
		// definition says.
		return !pAutoReplied && pNodeDefinition.isNodeWaitUser(getRemoteProtocolNum());
	}

	/**
	 * Parses the arguments from the full stream, starting just after the header. It uses
	 * pRemoteProtocolNum rather than the parameter. The trace also needs level 9 and the node
	 * module filter.
	 */
	@Override
	protected void loadArgs(int protocolVersion) throws CCommException {

		pListOfArgs.load(getStream(), pHeaderSize, pRemoteProtocolNum);
		if (pTraceThisSegmentOn && pTracer.traceLevelFilter(9)
				&& pTracer.traceModuleFilter("node")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();

			wTB.appendMethodName(LIB_METHOD_LOADARGS);

			wTB.appendDescr(LABEL_NODE_ID, new String[] { pNodeDefinition.getIdInString() });
			wTB.appendDescr(LIB_WINFUNC, new String[] { pNodeDefinition.getClientFunctionId() });

			pListOfArgs.addDescrInTB(wTB);

			pTracer.trace(this, 9, wTB);

			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Byte 0 is left as written by initStream. A short holding the cached length minus 3 goes at
	 * offset 1, followed by the node id bytes and then the arguments. The method returns the
	 * offset after the last byte written. For example, a cached length of 10 writes 7, the length
	 * not counting the first three bytes.
	 */
	int serialize() {
		int wOffset = 0;

		// Sizing the stream through getSerializedLength also refreshes pSerializedLengthOfNode
		// before the length field below reads it.
		initStream(getSerializedLength());

		wOffset = 1;

		traceSerialize("After Prefix", wOffset);

		wOffset = CBytesFacilities.appendShortInBuffer(pStream, wOffset, pSerializedLengthOfNode - 3); // SUB Size node
																										// before args
		wOffset = CBytesFacilities.appendBytesInBuffer(pStream, wOffset, getNodeDefinition().getIdInBytes());

		traceSerialize("Before Args", pStream, 0, wOffset);
		traceSerialize("Before Args", wOffset);

		if (hasArgs())
			wOffset = pListOfArgs.serialize(pStream, wOffset, pRemoteProtocolNum);

		traceSerialize("After Args", wOffset);

		return wOffset;
	}

	/**
	 * Marks the node as already answered, which makes isNodeWaitUser return false.
	 */
	public void setAutoReplied() {
		pAutoReplied = true;
	}

	public void setDoubleNodeFlag() {
		pDoubleNodeFlag = true;
	}

	public void setLogicalErrFlag() {
		pLogicalErrFlag = true;
	}
}
