/*
 * Holds a table of CStructResu results carried as a node extension: load parses it from a byte
 * stream, and serialize writes it back. On the wire there is a 4-byte size, then an element count,
 * then each result back to back. The count is an int when the remote protocol number is at least
 * 150069 and an unsigned short otherwise. For action id 1077 with protocol 150068 or later,
 * serialize first writes two zero ints, and getSerializedLength mirrors the same branches so the
 * length it reports matches the bytes written. The pValues array is shared by every method and may
 * hold null entries, which the output methods skip.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeExtendTblResu
extends CNodeExtendTbl
implements IDescriber, ITraceDescriber {

    /**
     * Label used for the element count in both the StringBuilder and trace descriptions.
     */
    static final String LIB_NB_RESUS = "nbResus";
    /**
     * Format whose single placeholder receives the index of an empty slot, so a null entry still
     * shows up in a description.
     */
    static final String LIB_RESU_NULL = "Resu[%s] is null";

    /**
     * Result table; load and both setExtendValue paths size it to pNbElement, and entries left
     * unfilled stay null.
     */
    CStructResu [] pValues = null;
    /**
     * Action id given at construction; only the value 1077 changes the layout chosen by
     * getSerializedLength and serialize.
     */
    private int pActionId;


CNodeExtendTblResu(ITracer aTracer,
                    boolean aTraceThisExtendOn,
                    int aIdx,
                   CSegmentArgs aSegmentArgs,
                   CDefNodeExtend aNodeDefinitionExtend,
                   int protocolVersion,
                   int aActionId) {
    // The protocol version goes to the superclass; the layout branches later read
    // pRemoteProtocolNum rather than this argument.
    super(aTracer,
          aTraceThisExtendOn,aIdx,aSegmentArgs,aNodeDefinitionExtend,protocolVersion);
    pActionId=aActionId;
}

/**
 * Ajoute les valeurs du bean dans la StringBuilder
 * @param aSB - la StringBuilder à compléter
 * @return la StringBuilder aSB
 */
@Override
public StringBuilder addDescrInSB(StringBuilder aSB) {
    aSB.append(' ').append(pNodeDefinitionExtend.getInfo()).append('=').append('[');
    CStringFacilities.addInStringAttributs(aSB,LIB_NB_RESUS,pNbElement);
    // Iterates up to pNbElement, not pValues.length, so the count and the array are expected to
    // agree.
    if ( pNbElement > 0 ) {
        for ( int wI = 0 ; wI < pNbElement ; wI++ ) {
            if (wI > 0)
                aSB.append(';');
            addDescrInSB(aSB, wI);
        }
    }
    aSB.append(']');
    return aSB;
}

/**
 * Describes one slot, printing the formatted null message instead of failing when the entry is
 * empty.
 */
private StringBuilder addDescrInSB(StringBuilder aSB,int aIdx) {
    CStructResu wResu;
    wResu=pValues[aIdx];
    if ( wResu != null )
        wResu.addDescrInSB(aSB);
    else
        aSB.append(CStringFacilities.sprintf(LIB_RESU_NULL,String.valueOf(aIdx)));
    return aSB;
}
@Override
public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.append(' ').append(pNodeDefinitionExtend.getInfo()).append('=').append('[');
    aTB.appendDescr(LIB_NB_RESUS,pNbElement);
    if ( pNbElement > 0 ) {
        for ( int wI = 0 ; wI < pNbElement ; wI++ ) {
            if (wI > 0)
                aTB.append(';');
            addDescrInTB(aTB, wI);
        }
    }
    aTB.append(']');
    return aTB;
}

/**
 * Trace-buffer twin of the StringBuilder overload, with the same null handling.
 */
private CTraceBuffer addDescrInTB(CTraceBuffer aTB,int aIdx) {
    CStructResu wResu;
    wResu=pValues[aIdx];
    if ( wResu != null )
        wResu.addDescrInTB(aTB);
    else
        aTB.append(CStringFacilities.sprintf(LIB_RESU_NULL,String.valueOf(aIdx)));
    return aTB;
}

/**
 * Gives 0 when pValues is null, so getLength is then just the 4-byte size field. Otherwise it
 * already counts that field.
 */
int getContentLength() {
    if (! hasValues() )
        return 0;
    return getSerializedLength() ;
}

@Override
int getLength() {
    // Without a table only the 4-byte size field is counted; otherwise the full serialized length,
    // headers included, is returned.
    return hasValues() ? getContentLength() : 4;
}

public CStructResu getResu(int aIdx) {
    // Gives null both for an index at or past pNbElement and for an empty table.
    return hasResu(aIdx) ? pValues[aIdx] : null;
}

public CStructResu [] getResusInArray() {
    return pValues;
}

public ArrayList<CStructResu> getResusInList() {
    // Builds a new list that holds the same CStructResu references in the same order, null slots
    // included.
    int wMax=pValues.length;
    ArrayList<CStructResu> wResus=new ArrayList<>(wMax);
    for ( int wI = 0 ; wI < wMax ; wI++ ) {
        wResus.add(pValues[wI]);
    }
    return wResus;
}

@Override
int getSerializedContentLength() {
    // The sum is cached in pSerializedContentLength and rebuilt only while it is 0, so a table
    // whose non-null entries total zero bytes is summed again on each call. Null entries add
    // nothing, which matches serializeContent skipping them.
    if ( pSerializedContentLength == 0 ) {
        int wLen=0;
        int wMax=pValues.length;
        for ( int wI = 0 ; wI < wMax ; wI++ ) {
            if ( pValues[wI] != null ) {
                wLen=pValues[wI].getSerializedLength();
                if ( pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
                    CTraceBuffer wTB=pTracer.popTraceBuffer();
                    wTB.appendMethodName("getSerializedContentLength");
                    wTB.appendDescr("wLen", wLen);
                    pValues[wI].addDescrInTB(wTB);
                    pTracer.trace(this, 9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
                pSerializedContentLength+=wLen;
            }
        }
    }
    return pSerializedContentLength;
}

@Override
int getSerializedLength() {
    int wContentLen;
    // Each branch adds the 4-byte size field, the count field and, for action 1077, two extra int
    // headers to the content length. For example, on the default path with two results of 10 and
    // 20 bytes, the length is 4 + LEN_OF_SHORT + 30. These branches must stay in step with
    // serialize, whose header test uses 150068 or later.
    if ((pRemoteProtocolNum >= 150069) && (pActionId == 1077)) {
        if ( pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
            CTraceBuffer wTB=pTracer.popTraceBuffer();
            wTB.appendMethodName("ContentLen69");
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        wContentLen = 4
                        + CBytesFacilities.LEN_OF_INT //nombre d'éléments
                        + (2*CBytesFacilities.LEN_OF_INT)  //4 bytes pour nb et 4 bytes pour taille
                        + getSerializedContentLength();
    } else if ((pRemoteProtocolNum == 150068 )
                    && (pActionId == 1077)) {
        if ( pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
            CTraceBuffer wTB=pTracer.popTraceBuffer();
            wTB.appendMethodName("ContentLen68");
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        wContentLen = 4
                        + CBytesFacilities.LEN_OF_SHORT //nombre d'éléments
                        + (2*CBytesFacilities.LEN_OF_INT)  //4 bytes pour nb et 4 bytes pour taille
                        + getSerializedContentLength();
    } else {
        wContentLen = 4
                        + CBytesFacilities.LEN_OF_SHORT
                        + getSerializedContentLength();
    }
    if ( pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
        CTraceBuffer wTB=pTracer.popTraceBuffer();
        wTB.appendMethodName("getSerializedLength");
        wTB.appendDescr("ContentLen", wContentLen);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }
    return wContentLen;
}

@Override
public String getStringValue(int aIdx) {
    // Null when the index is out of range or the slot is empty.
    return hasResu(aIdx) && pValues[aIdx] != null ? pValues[aIdx].getValue() : null;
}
@Override
public String getTruncatedPrintableValue(int aIdx) {
    return hasResu(aIdx) && pValues[aIdx] != null ? pValues[aIdx].getTruncatedPrintableValue() : null;
}
@Override
String getValue() {
    if (! hasValues() )
        return null;
    // Walks the whole array and joins with ';'. A null slot leaves an empty field, so entries a,
    // null and b give "a;;b".
    int wMax=pValues.length;
    StringBuilder wSB=new StringBuilder();
    for ( int wI = 0 ; wI < wMax ; wI++ ) {
        if (wI > 0)
            wSB.append(';');
        if ( pValues[wI] != null )
            wSB.append(pValues[wI].getValue());
    }
    return wSB.toString();
}

public CStructResu [] getValues() {
    return pValues;
}

boolean hasResu() {
    // Tests only the count and does not check that pValues is set.
    return pNbElement > 0;
}

boolean hasResu(int aIdx) {
    // Only an upper bound is tested; a negative index is not filtered here.
    return pNbElement > 0 && aIdx < pNbElement;
}
@Override
boolean hasValues() {
    return pValues != null;
}

@Override
void loadNbElements(byte [] aStream,
                        int aOffset) {
    // Protocol 150069 and later reads a signed int count, which load later guards against being
    // negative; older protocols read an unsigned short.
    if (pRemoteProtocolNum >= 150069 ) {
        setNbElement(CBytesFacilities.bytesToInt(aStream, aOffset));
		if ( pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
            wTB.appendMethodName("loadNbElements");
            wTB.appendDescr("pNbElement", pNbElement);
            wTB.appendDescr("protocolVersion",pRemoteProtocolNum);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
    } else {
        setNbElement(CBytesFacilities.bytesToUnsignedShort(aStream, aOffset));
		if (pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
            wTB.appendMethodName("loadNbElements");
            wTB.appendDescr("pNbElement", pNbElement);
            wTB.appendDescr("protocolVersion",pRemoteProtocolNum);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
    }
}

@Override
int load(byte [] aStream,
           int aOffset,
           int aAvailable,
           int protocolVersion)
        throws CCommException {
    // Fewer than 4 bytes means the size field is not available, so the method returns the offset
    // unchanged and loads nothing.
    if ( aAvailable >= 4 ) {
        int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset);
        // The size field excludes itself, so 4 is added; a size of 20 gives an extend of 24 bytes,
        // which the parent segment is told before the availability check.
        int wSizeOfExtend  = wSizeOfContent + 4;
        if ( getParentSegmentArgs() instanceof CSegmentNodeExtended ) {
            ((CSegmentNodeExtended) getParentSegmentArgs()).setSizeExtends(wSizeOfExtend);
        }
        if ( aAvailable >= wSizeOfExtend ) {
            if (wSizeOfContent > 0) {
                loadNbElements(aStream, aOffset + 4);
                // A negative int count is reset to 0, and a count above the available byte total
                // is clamped to it, which bounds the array allocated below.
                if (pNbElement < 0) {
                    razNbElements();
                } else if (pNbElement > aAvailable) {
                    setNbElement(aAvailable);
                }
            } else { //s'il n'y a pas de contenu on met le nombre d'éléments à 0
                razNbElements();
            }
            if (isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("load");
                wTB.appendDescr("nbElemnt", pNbElement);
                wTB.appendDescr("SizeAvailable", aAvailable);
                wTB.appendDescr("SizeOfExtend", wSizeOfExtend);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            pValues = new CStructResu[pNbElement];
            int wOffsetOfCurrentResu; //offset au départ du résultat dans le buffer
            int wSizeOfCurrentResu = 0; //Taille du résultat en cours
            int wTblResuOldHeaderSize;
            // The header to skip is the size field plus the count field, whose width depends on
            // the protocol, as in loadNbElements.
            if (pRemoteProtocolNum >= 150069)
                wTblResuOldHeaderSize = 4 + CBytesFacilities.LEN_OF_INT;
            else
                wTblResuOldHeaderSize = 4 + CBytesFacilities.LEN_OF_SHORT;
            wOffsetOfCurrentResu = aOffset + wTblResuOldHeaderSize;
            int wAvailable = aAvailable - wTblResuOldHeaderSize;
            int wI;
            // Each result reports its own stream size, which advances the offset and shrinks the
            // remaining bytes. The loop stops at the count or when the bytes run out, so later
            // slots can stay null.
            for ( wI = 0  ; (wI < pNbElement) && (wAvailable > 0) ; wAvailable -= wSizeOfCurrentResu, wOffsetOfCurrentResu += wSizeOfCurrentResu , wI++ ) {
                wSizeOfCurrentResu = CStructResu.getStreamSize(aStream, wOffsetOfCurrentResu, wAvailable);
                pValues[wI] = new CStructResu(pTracer,pTraceThisExtendOn,aStream, wOffsetOfCurrentResu, wSizeOfCurrentResu);
                pNbNullBytes += pValues[wI].getNbNullBytes();
            } //for
            if (isTraceCallsOn()) {
                traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
            }
            setLoaded();
            // Records how many results were actually parsed, which can be fewer than pNbElement.
            setNbReceivedElements(wI);
            // Moves past the whole extend as declared by its size field, whatever the parsed
            // results consumed.
            aOffset += wSizeOfExtend;
        } //if ( aAvailable >= wSizeOfExtend )
    } //if ( aAvailable >= 4 )
    return aOffset;
}

@Override
int serialize(byte [] aStream,
               int aOffset) {
    if ( pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
    	CTraceBuffer wTB=pTracer.popTraceBuffer();
        wTB.appendMethodName("serialize");
        wTB.appendDescr("aOffset", aOffset);
        wTB.appendDescr("protocolVersion",pRemoteProtocolNum);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }
    // For action 1077 from protocol 150068, two zero ints come before the size;
    // getSerializedLength counts them as 2*LEN_OF_INT.
    if ((pRemoteProtocolNum >= 150068 ) && (pActionId == 1077)) {
    		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset,0 ); //nbOfHeader Extended
    		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset,0 ); //headerExtendedSize
    	    if ( pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
    	    	CTraceBuffer wTB=pTracer.popTraceBuffer();
    	        wTB.appendMethodName("serializeNullExtends");
    	        wTB.appendDescr("aOffset", aOffset);
    	        pTracer.trace(this, 9, wTB);
    	        pTracer.pushTraceBuffer(wTB);
    	    }
    }
    if ((pRemoteProtocolNum >= 150069 ) && (pActionId == 1077)) {
        // The size written covers the count field plus the content but not the size field itself,
        // matching load adding 4 to it.
        aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset,getSerializedContentLength() + CBytesFacilities.LEN_OF_INT);
        // The count is the number of non-null results, because serializeContent writes only those;
        // writing pNbElement instead would make a reader expect missing entries.
        aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset,getNbNotNullResus() );
    } else {
        aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset,getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT);
        aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset,getNbNotNullResus() );
    }

    if ( pTraceThisExtendOn && pTracer.traceLevelFilter(9) ) {
    	CTraceBuffer wTB=pTracer.popTraceBuffer();
        wTB.appendMethodName("number of value");
        wTB.appendDescr("aOffset", aOffset);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }
    return serializeContent(aStream, aOffset);
}

/**
 * Counts the non-null entries so that the written count matches what serializeContent emits.
 */
private int getNbNotNullResus() {
    int wNb=0;
    for ( CStructResu wResu : pValues ) {
        if ( wResu != null )
            wNb++;
    }
    return wNb;
}

@Override
int serializeContent(byte [] aStream,
                      int aOffset) {
    // Each non-null result writes itself and returns the next offset, which is chained into the
    // following call.
    int wMax=pValues.length;
    for ( int wI = 0 ; wI < wMax ; wI++ ) {
        if ( pValues[wI] != null ) {
            aOffset=pValues[wI].serialize(aStream,aOffset);
        }
    }
    return aOffset;
}
@Override
void setExtendValue(Object aValue,int protocolVersion) {
    try {
        // The argument's array is assigned by reference, so later changes through either object
        // affect both. Every failure, including a null value reaching getClass, ends in the catch
        // below and is only traced.
        if ( ( aValue instanceof CNodeArgTblResu   ) ||
             ( aValue instanceof CNodeArgTblResuOld ) ||
             ( aValue instanceof CNodeArgTblResuAct ) ) {
            //à prévoir autre chose si les arguments sont différents
            pValues = ((CNodeArgTblResu) aValue).pValues;
            pNbElement = (pValues != null) ? pValues.length : 0;
        } else if ( aValue instanceof ArrayList<?> ) {
            ArrayList<?> wListOfArg=(ArrayList<?>) aValue;
            int wMax=wListOfArg.size();
            pNbElement=wMax;
            pValues=new CStructResu[pNbElement];
            for ( int wI = 0 ; wI < wMax ; wI++ ) {
                setOneExtendValue(wI, wListOfArg.get(wI));
            }
        } else if ( aValue instanceof byte[] ) {
            byte [] wStream=(byte[]) aValue;
            load(wStream, 0, wStream.length,protocolVersion);
        } else {
            throw new ClassCastException(
                CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
                    aValue.getClass().getName(),
                    CStringFacilities.getClasseName(getClass())));
        }
    } catch (Throwable wThr) {
        // Exceptions are traced and not rethrown, so a failed set leaves whatever state was
        // reached before the failure.
        pTracer.trace(this,"setExtendValue",wThr);
    }
}

private void setOneExtendValue(int aIdx,Object aValue) {
    try {
        // The isAcceptedObject test runs before the CStructResu type test, so anything it accepts
        // is wrapped in a new result.
        if ( CStructResu.isAcceptedObject(aValue) ) {
            pValues[aIdx]= new CStructResu(pTracer,pTraceThisExtendOn,aValue);
        } else if ( aValue instanceof CStructResu ) {
            pValues[aIdx]=(CStructResu) aValue;
        } else {
            throw new ClassCastException(
                    CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
                        aValue.getClass().getName(),
                        CStringFacilities.getClasseName(getClass())));
        }
    } catch (Throwable wThr) {
        pTracer.trace(this, "setExtendValue", wThr);
    }
}

public void setResu(int aIdx,int aTypeX3,String aValue) {
    // Writes into an existing slot, so pValues must already be sized; pNbElement and the cached
    // content length are left unchanged.
    pValues[aIdx]=new CStructResu(pTracer,aTypeX3,aValue);
}
}
