/*
 * Models an action request segment on the connection, built on the argument handling of
 * CSegmentArgs and the byte buffer of CSegment. The constructors resolve the action definition and
 * prepare its arguments. addStream fills the segment on reception and caps each read at the
 * expected complete size, then loads the arguments once the segment is complete. For emission,
 * getStream calls serialize lazily, which writes the instance data, then a short length and the
 * action id, then the arguments. The instance data object is shared with callers through getResu
 * and setIstDatas.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

public class CSegmentAction extends CSegmentArgs implements ITraceDescriber {

    // *************************************************************************
    // ********************************* CONSTANTES ****************************
    // *************************************************************************
    
    private static int  ACTION_HEADER_ID_LENGTH  = Short.SIZE / 8;
    /**
     * Each header field is a Java short, so it takes 2 bytes.
     */
    private static int  ACTION_HEADER_LEN_LENGTH = Short.SIZE / 8;
    /**
     * Header of 4 bytes: a 2-byte length followed by a 2-byte action id.
     */
    private static int  ACTION_HEADER_LENGTH     = ACTION_HEADER_LEN_LENGTH + ACTION_HEADER_ID_LENGTH;
    // ---
    static final String LABEL_ACTION_ID          = "Id";
    static final String LABEL_HAS_DEF            = "hasDef";
    static final String LABEL_NODE               = "What";
    static final String LABEL_NODE_HEX_ID        = "HexId";
    // ---
    static final String LIB_METHOD_SETV_WITH_TYPED = "setResuValueWithTypedString";
    static final String LIB_METHOD_SETISTDATAS   = "setIstDatas";
    static final String LIB_ISTDATASLEN          = "IstDatasLen";
    static final String LIB_SLWR                 = "SerializedLengthWithoutResu";
    static final String LIB_RESU_SEGMENT         = "DataClass";

    
    // *************************************************************************
    // ********************************* CHAMPS ********************************
    // *************************************************************************
    private int           pActionId;
    
    protected CDefAction pDefAction;
    // **
    private CStructIstDatas pIstDatas;
    
    private int pRemoteProtocolNum;

    // *************************************************************************
    // ******************************** METHODES *******************************
    // *************************************************************************
    public CSegmentAction(final ITracer aTracer, final int aRemoteProtocolNum, final int aActionId) {
        // Convenience constructor: tracing enabled, no definition passed (so it is looked up), and
        // a new empty instance data object.
        this(aTracer, true, aRemoteProtocolNum, aActionId, null, new CStructIstDatas(aTracer));
    }
    
    public CSegmentAction(final ITracer aTracer, final boolean aTraceThisConnOn, final int aRemoteProtocolNum, final int aActionId, final CDefAction aDefAction, final CStructIstDatas aIstData) {
        
        // Header and complete sizes of 0 are passed to CSegmentArgs.
        this(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, aDefAction, aIstData, 0, 0);
        
    }

    public CSegmentAction(final ITracer aTracer, final boolean aTraceThisSegmentOn, final int aRemoteProtocolNum, final int aActionId,
            final CDefAction aDefAction, final CStructIstDatas aIstData, final int aHeaderSize, final int aCompleteSize) {
 
        // The kind is fixed to SEGREQUEST_ACTION, so isSegmentAction and related tests answer from
        // that kind.
        super(aTracer, aTraceThisSegmentOn, ESegmentKind.SEGREQUEST_ACTION, aHeaderSize, aCompleteSize);
        //
        pRemoteProtocolNum = aRemoteProtocolNum;
        pActionId = aActionId;
        // --
        pIstDatas = aIstData;
        // --
        if (aDefAction != null) {
            pDefAction = aDefAction;
        } else {
            // Without an explicit definition, it is looked up by protocol number and action id;
            // pDefAction stays null if findAction finds nothing, and every later use checks for
            // null.
            pDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findAction(aActionId);
        }
        // -- 
        if (pTracer.traceLevelFilter(9)) {
            // Only the tracer level is checked here, not pTraceThisSegmentOn, so construction is
            // traced even for segments marked as not traceable.
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            addDescrFullInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // --
        if(pDefAction != null && pDefAction.hasDefinitionArgs()) {
            // Arguments are prepared only when the definition declares some; hasArgs then controls
            // loading on reception and writing on serialization.
            initArgs(pDefAction.getDefinitionArgs());
        }
    }

    
    @Override
    public StringBuilder addDescrFullInSB(final StringBuilder aSB) {
        return addDescrFullInSB(aSB, false);
    }
    
    @Override
    public StringBuilder addDescrFullInSB(final StringBuilder aSB, final boolean aMultiLine) {
        // Order of the full view: instance data, action id, definition flag, then the parent
        // fields; aMultiLine only inserts newlines between these groups.
        pIstDatas.addDescrInSB(aSB);
        if (aMultiLine) {
            aSB.append('\n');
        }
        CStringFacilities.addInStringDescr(aSB, LABEL_ACTION_ID, CDefAction.actionServerToString(pActionId));
        if (aMultiLine) {
            aSB.append('\n');
        }
        CStringFacilities.addInStringDescr(aSB, LABEL_HAS_DEF, pDefAction != null && pDefAction.hasDefinitionArgs());
        if (aMultiLine) {
            aSB.append('\n');
        }
        super.addDescrFullInSB(aSB, aMultiLine);
        return aSB;
    }
    
    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LABEL_ACTION_ID, CDefAction.actionServerToString(pActionId));
        super.addDescrInSB(aSB);
        return aSB;
    }
    
    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        // Unlike addDescrInSB, the trace buffer receives the raw numeric id rather than its server
        // label.
        aTB.appendDescr(LABEL_ACTION_ID, pActionId);
        super.addDescrInTB(aTB);
        return aTB;
    }

    /**
     * The constructor uses this single-argument form; it appends the short description, then the
     * instance data and the definition flag.
     */
    public CTraceBuffer addDescrFullInTB(final CTraceBuffer aTB) {
        addDescrInTB(aTB);
        pIstDatas.addDescrInTB(aTB);
        aTB.appendDescr(LABEL_HAS_DEF, pDefAction != null && pDefAction.hasDefinitionArgs());
        return aTB;
    }

    /**
     * Ajoute un paquet d'octets, limité à ce qui manque pour atteindre la taille complète
     * @param aStream le paquet
     * @param aReadOffset l'offset de lecture dans le paquet
     * @param aLenToRead le nombre d'octets disponibles
     * @return le nombre d'octets utilisés
     * @throws CCommException en cas de cast, ... : les callers plantent à leur tour
     */
    @Override
    int addStream(final byte[] aStream, final int aReadOffset, int aLenToRead) throws CCommException {
        // Example: complete size 20, 12 bytes already held, 30 bytes available gives wLenToAdd 8.
        // The read is cut to 8, so bytes belonging to the next segment stay in the caller's
        // buffer.
        final int wCompleteSize = getCompleteSize();
        final int wLenToAdd = wCompleteSize - getSize();
        if (aLenToRead  > wLenToAdd) {
            if (pTraceThisSegmentOn && pTracer.traceLevelFilter(10))  {
                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_ADDSTREAM);
                wTB.append(LIB_INFO_LIMIT_READ);
                wTB.appendDescr(LIB_CURRENT_STREAM_LENGTH, getSize());
                wTB.appendDescr("CompleteSize", wCompleteSize);
                wTB.appendDescr(LIB_LENGTH_TO_ADD, wLenToAdd);
                wTB.appendDescr(LIB_READ_OFFSET, aReadOffset);
                wTB.appendDescr(LIB_LENGTH_TO_READ, aLenToRead);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            aLenToRead  = wLenToAdd;
        }
        // The parent returns 0 without copying when the buffer holds fewer bytes than requested
        // past the offset; the size is unchanged and the segment stays PARTIAL.
        int wNbUsedBytes = super.addStream(aStream, aReadOffset, aLenToRead);
        // Every call resets the state, to COMPLETE when the size reaches the complete size and
        // otherwise to PARTIAL.
        setReadyStateComplete(getSize() == wCompleteSize);
        if (isComplete() && hasArgs() && !hasExtends()) {
            // Arguments are decoded only once all bytes are present, and only when no extension
            // follows.
            loadArgs();
        }
        return wNbUsedBytes;
    }

    public int getId() {
        return pActionId;
    }
    
    /**
     * Version de getIdInString() format server
     * @return idem getIdInString()
     */
    public String getLib() {
        // Same id as getIdInString, formatted by the server-side conversion.
        return CDefAction.actionServerToString(getId());
    }

    public String getIdInString() {
        return CDefAction.actionToString(pActionId);
    }
    
    public CStructIstDatas getResu() {
        return pIstDatas;
    }
    
    /** Longueur sérialisée totale : données plus le reste du segment */
    int getSerializedLength(final int aSerializedLengthWithoutResu) {
        // Adds the instance data length for the remote protocol to the header-and-arguments length
        // computed by the caller; serialize sizes the buffer with this total.
        final int wIstDatasLen = pIstDatas.getSerializedLength(pRemoteProtocolNum);
        final int wLength = wIstDatasLen + aSerializedLengthWithoutResu;
        if (isTraceBufferOn()) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_GSL);
            wTB.appendDescr(LIB_SERIALLEN, wLength);
            wTB.appendDescr(LIB_ISTDATASLEN, wIstDatasLen);
            wTB.appendDescr(LIB_SLWR, aSerializedLengthWithoutResu);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wLength;
    }
    
    private int getSerializedLengthWithoutResu() {
        // Starts at the 4-byte header and adds the serialized argument length only when arguments
        // exist.
        int wLength = ACTION_HEADER_LENGTH;
        
        if (hasArgs()) {
            wLength = wLength + pListOfArgs.getSerializedLength();
        }
        return wLength;
    }
    
    @Override
    public byte[] getStream() {
        // Serializes only on the first call; later calls return the same buffer until initStream
        // or dispose clears it.
        if (!hasStream()) serialize();
        return pStream;
    }
    
    boolean hasExtends() {
        // Returns false here, so loadArgs runs on completion; a subclass returning true skips that
        // call in addStream.
        return false;
    }

    public boolean hasResu() {
        // The instance data is used by getSerializedLength, serialize and the full descriptions
        // without a null check.
        return pIstDatas != null;
    }
    
    public boolean isActionToQuit() {
        return CDefAction.isActionToQuit(pActionId);
    }
    
    public boolean isActionCall() {
        return CDefAction.isActionCall(pActionId);
    }

    /**
     * Sérialise les données, l'entête de l'action puis les arguments
     * @return l'offset après la sérialisation
     */
    int serialize() {
        // Example without arguments: the length without instance data is 4. With 10 bytes of
        // instance data, the buffer is 14 bytes: data at 0 to 9, length short at 10, id at 12, and
        // the returned offset is 14.
        int wSerializedLengthWithoutResu = getSerializedLengthWithoutResu();
        initStream(getSerializedLength(wSerializedLengthWithoutResu));
        // main structure
        int wOffset = 0;
        traceSerialize(LIB_WHEN_AFTER_PREFIX, wOffset);
        // On sérialise d'abord les données à envoyer
        wOffset = pIstDatas.serialize(pStream, wOffset, pRemoteProtocolNum);
        // *** Puis on serialise l'"Action Header" : la taille suivie de l'identifiant de l'action
        // *** La taille des données est exclue, ainsi que celle du champ taille lui-même
        wOffset = CBytesFacilities.appendShortInBuffer(pStream, wOffset, wSerializedLengthWithoutResu - ACTION_HEADER_LEN_LENGTH);
        // The length short written just before holds the header-and-arguments length minus the
        // 2-byte length field, which is 2 when there are no arguments.
        wOffset = CBytesFacilities.appendShortInBuffer(pStream, wOffset, pActionId);
        traceSerialize(LIB_WHEN_BEFORE_ARGS, wOffset);
        if (hasArgs()) {
            // Arguments are appended directly after the id, and each step continues from the
            // offset returned by the previous one.
            wOffset = pListOfArgs.serialize(pStream, wOffset);
        }
        traceSerialize(LIB_WHEN_AFTER_ARGS, wOffset);
        return wOffset;
    }

    
    public void setIstDatas(final CStructIstDatas aValue) {
        // The trace runs before replacement and reads the new value's class, so aValue must not be
        // null when level 9 tracing is on.
        tracerSetIstDatas(aValue);
        pIstDatas = aValue;
    }
    // ****
    // **** Outils internes
    // ****
    private void tracerSetIstDatas(final CStructResu aValue) {
        // Here too, only the tracer level is checked, not pTraceThisSegmentOn.
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SETISTDATAS);
            wTB.appendDescr(LIB_RESU_SEGMENT, aValue.getClass());
            wTB.appendDescr(aValue);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
}
