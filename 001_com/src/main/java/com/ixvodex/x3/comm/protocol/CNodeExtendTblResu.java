/*
 * Holds a table of CStructResu results for a node extension. In a stream the table is a 4-byte
 * content size, then a 2-byte result count, then the results one after another. load fills pValues
 * from a stream. setExtendValue fills it from another result table, a list or raw bytes. serialize
 * writes it back using the length from getSerializedContentLength. That length is cached in the
 * inherited pSerializedContentLength, and only setExtendValue resets it here, so lengths should be
 * asked for once the values are set and before serialize runs.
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

/**
 * Resultat table<br>
 * 4 octets=nb octets du contenu de la table<br>
 * 2 octets=nb résultats retournés<br>
 * n * R résultat<br>
 *
 */
public class CNodeExtendTblResu extends CNodeExtendTbl implements IDescriber, ITraceDescriber {
    static final String LIB_NB_RESUS = "nbRésus";
    static final String LIB_RESU_NULL = "Résu[%s] is null";

    /**
     * Results in stream order; null until load or setExtendValue fills it. A slot stays null when
     * load stops early or when a list item cannot be converted.
     */
    CStructResu[] pValues = null;

    /**
     * Constructeur
     * @param aSegmentArgs parent
     */
    CNodeExtendTblResu (final ITracer aTracer, final boolean aTraceThisExtendOn, final int aIdx, final CSegmentArgs aSegmentArgs, final CDefNodeExtend aNodeDefinitionExtend) {
        super (aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend);
    }

    @Override
    public StringBuilder addDescrInSB (final StringBuilder aSB) {
        aSB.append (' ').append (pNodeDefinitionExtend.getInfo ())
           .append ("=[");
        CStringFacilities.addInStringAttributs (aSB, LIB_NB_RESUS, pNbElement);
        if (pNbElement>0) {
            final int wMax = pNbElement;
            for (int wI=0; wI<wMax; wI++) {
                if (wI>0) aSB.append (';');
                addDescrInSB (aSB, wI);
            }
        }
        aSB.append (']');
        return aSB;
    }

    private  StringBuilder addDescrInSB (final StringBuilder aSB, final int aIdx) {
        final CStructResu wResu = pValues[aIdx];
        if (wResu!=null) {
            wResu.addDescrInSB (aSB);
        } else {
            aSB.append (CStringFacilities.sprintf (LIB_RESU_NULL, String.valueOf (aIdx)));
        }
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB (final CTraceBuffer aTB) {
        aTB.append (' ').append(pNodeDefinitionExtend.getInfo ())
           .append ("=[");

        aTB.appendDescr (LIB_NB_RESUS, pNbElement);
        if (pNbElement>0) {
            final int wMax = pNbElement;
            for (int wI=0; wI<wMax; wI++) {
                if (wI>0) aTB.append(';');
                addDescrInTB (aTB, wI);
            }
        }
        aTB.append (']');
        return aTB;
    }

    private CTraceBuffer addDescrInTB (final CTraceBuffer aTB, final int aIdx) {
        final CStructResu wResu = pValues[aIdx];
        if (wResu!=null) {
            wResu.addDescrInTB (aTB);
        } else {
            aTB.append (CStringFacilities.sprintf (LIB_RESU_NULL, String.valueOf (aIdx)));
        }
        return aTB;
    }

    /**
     * Zero when no table is set; otherwise the full serialized length, including the size and
     * count header.
     */
    int getContentLength () {
        if (!hasValues ()) return 0;
        return getSerializedLength ();
    }

    @Override
    int getLength () {
        // With no table, 4 bytes are reserved: room for the size field alone.
        return hasValues () ? getContentLength () : 4;
    }

    public CStructResu getResu (final int aIdx) {
        return hasResu (aIdx) ? pValues[aIdx] : null;
    }

    public CStructResu[] getResusInArray () {
        return pValues;
    }

    /**
     * Copies the array into a list of the same size, keeping null slots; a table must already be
     * set.
     */
    public ArrayList<CStructResu> getResusInList () {
        final int wMax = pValues.length;
        final ArrayList<CStructResu> wResus=new ArrayList<CStructResu> (wMax);
        for (int wI=0; wI<wMax; wI++) wResus.add (pValues[wI]);
        return wResus;
    }

    @Override
    int getSerializedContentLength () {
        if (pSerializedContentLength==0) {
            int wLen = 0;
            final int wMax = pValues.length;
            for (int wI=0; wI<wMax; wI++) if (pValues[wI] != null) {
                wLen = pValues[wI].getSerializedLength ();

                if ((pTraceThisExtendOn) && pTracer.traceLevelFilter (9)) {
                    final CTraceBuffer wTB = pTracer.popTraceBuffer ();
                    wTB.appendMethodName ("getSerializedContentLength");
                    wTB.appendDescr ("wLen", wLen);
                    pValues[wI].addDescrInTB (wTB);
                    pTracer.trace (this, 9, wTB);
                    pTracer.pushTraceBuffer (wTB);
                }

                pSerializedContentLength += wLen;
            }
        }
        return pSerializedContentLength;
    }

    @Override
    int getSerializedLength () {
        // Adds the 4-byte size field and the count field to the content: taking LEN_OF_SHORT as 2,
        // three 10-byte results give 4+2+30 = 36.
        final int wContentLen = 4+CBytesFacilities.LEN_OF_SHORT+getSerializedContentLength ();

        if ((pTraceThisExtendOn) && pTracer.traceLevelFilter (9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer ();
            wTB.appendMethodName ("getSerializedLength");
            wTB.appendDescr ("ContentLen", wContentLen);
            pTracer.trace (this, 9, wTB);
            pTracer.pushTraceBuffer (wTB);
        }

        return wContentLen;
    }

    @Override
    public String getStringValue (final int aIdx) {
        // Returns null both for an index at or past pNbElement and for an empty slot.
        return (hasResu (aIdx) && pValues[aIdx]!=null) ? pValues[aIdx].getValue () : null;
    }

    @Override
    public String getTruncatedPrintableValue (final int aIdx) {
        return (hasResu (aIdx) && pValues[aIdx]!=null) ? pValues[aIdx].getTruncatedPrintableValue () : null;
    }

    @Override
    String getValue () {
        // Joins the results with ';' and leaves an empty entry for a null slot: values a, null, b
        // give "a;;b".
        if (!hasValues ()) return null;
        final int wMax = pValues.length;
        final StringBuilder wSB = new StringBuilder ();
        for (int wI=0; wI<wMax; wI++) {
            if (wI>0) wSB.append(';');
            if (pValues[wI]!=null) wSB.append (pValues[wI].getValue ());
        }
        return wSB.toString ();
    }

    public CStructResu[] getValues () {
        return pValues;
    }

    boolean hasResu () {
        return pNbElement>0;
    }

    /**
     * True only when the table has results and aIdx is below pNbElement.
     */
    boolean hasResu (final int aIdx) {
        return (pNbElement>0 && aIdx<pNbElement);
    }

    @Override
    boolean hasValues () {
        // A table counts as set once pValues exists, even with no results. hasResu, by contrast,
        // needs a positive count.
        return pValues!=null;
    }

    @Override
    int load (final byte[] aStream, int aOffset, final int aAvailable) throws CCommException {
        // With fewer than 4 bytes, or a size that does not fit the available bytes, nothing is
        // loaded and aOffset comes back unchanged, showing that no byte was consumed.
        if (aAvailable>=4) {
            final int wSizeOfContent = CBytesFacilities.bytesToInt (aStream, aOffset);
            final int wSizeOfExtend = wSizeOfContent+4;
            // The parent segment is given the whole extension size, size field included, before
            // that size is checked.
            if (getParentSegmentArgs () instanceof CSegmentNodeExtended)
                ((CSegmentNodeExtended)getParentSegmentArgs ()).setSizeExtends (wSizeOfExtend);

            if (wSizeOfContent>=0 && wSizeOfContent<=aAvailable-4) {
                // loadNbElements reads the count from just past the size field. With a zero size
                // there is no count to read, so razNbElements is called instead.
                if (wSizeOfContent>0) loadNbElements (aStream, aOffset+4);
                else razNbElements ();

                if (isTraceDebugOn ()) {
                    final CTraceBuffer wTB = pTracer.popTraceBuffer ();
                    wTB.appendMethodName ("load");
                    wTB.appendDescr ("nbElemnt", pNbElement);
                    wTB.appendDescr ("SizeAvailable", aAvailable);
                    wTB.appendDescr ("SizeOfExtend",wSizeOfExtend);
                    pTracer.trace (this, 9, wTB);
                    pTracer.pushTraceBuffer (wTB);
                }

                // Sized from the announced count; Math.max keeps a negative count from giving a
                // negative array size.
                pValues = new CStructResu[Math.max (pNbElement, 0)];

                final int wTblResuOldHeaderSize = 4 + CBytesFacilities.LEN_OF_SHORT;
                int wOffsetOfCurrentResu = aOffset + wTblResuOldHeaderSize;
                int wSizeOfCurrentResu   = 0;
                int wI=0;
                // Bytes left for results after the size and count fields: a size of 32 gives an
                // extension of 36 bytes and 30 bytes for results.
                int wAvailable = wSizeOfExtend - wTblResuOldHeaderSize;
                // Each result's size comes from CStructResu.getStreamSize, bounded by the bytes
                // left. The loop stops early on a negative or too-large size, or when the bytes
                // run out, leaving later slots null. wI ends as the number of results actually
                // read.
                while (wI<pNbElement && wAvailable>0) {
                    wSizeOfCurrentResu = CStructResu.getStreamSize (aStream, wOffsetOfCurrentResu, wAvailable);
                    if (wSizeOfCurrentResu<0 || wSizeOfCurrentResu>wAvailable) break;
                    pValues[wI] = new CStructResu (pTracer, pTraceThisExtendOn, aStream, wOffsetOfCurrentResu, wSizeOfCurrentResu);
                    // Each result's null-byte count is added to the running pNbNullBytes.
                    pNbNullBytes += pValues[wI].getNbNullBytes ();
                    wOffsetOfCurrentResu += wSizeOfCurrentResu;
                    wAvailable -= wSizeOfCurrentResu;
                    wI++;
                }

                if (isTraceCallsOn ()) traceLoad (null, aStream, aOffset, aAvailable, wSizeOfExtend);
                setLoaded ();
                setNbReceivedElements (wI);
                // Moves past the whole announced extension even when fewer results were read, so
                // the next node is read from the right place.
                aOffset += wSizeOfExtend;
            }
        }
        return aOffset;
    }

    @Override
    int serialize (final byte[] aStream, int aOffset) {
        if ((pTraceThisExtendOn) && pTracer.traceLevelFilter (9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer ();
            wTB.appendMethodName ("serialize");
            wTB.appendDescr ("aOffset", aOffset);
            pTracer.trace (this, 9, wTB);
            pTracer.pushTraceBuffer (wTB);
        }

        // The size field counts the count field plus the results but not itself; load reverses
        // this with size + 4.
        aOffset = CBytesFacilities.appendIntInBuffer (aStream, aOffset, getSerializedContentLength()+CBytesFacilities.LEN_OF_SHORT);
        // The count is the number of results serializeContent writes, so a null slot does not count.
        int wNb = 0;
        for (int wI=0; wI<pValues.length; wI++) if (pValues[wI] != null) wNb++;
        aOffset = CBytesFacilities.appendShortInBuffer (aStream, aOffset, wNb);
        aOffset = serializeContent (aStream, aOffset);
        return aOffset;
    }

    @Override
    int serializeContent (final byte[] aStream, int aOffset) {
        // Writes each non-null result in order through its own serialize. Null slots write
        // nothing, which matches the count and length taken from non-null entries only.
        final int wMax = pValues.length;
        for (int wI=0; wI<wMax; wI++)
            if (pValues[wI] != null) {
                aOffset = pValues[wI].serialize (aStream, aOffset);
            }
        return aOffset;
    }

    @Override
    void setExtendValue (final Object aValue) {
        try {
            // Clears the cached content length so it is summed again for the new values.
            pSerializedContentLength = 0;
            if ((aValue instanceof CNodeArgTblResu)  ||
                (aValue instanceof CNodeArgTblResuOld)    ||
                (aValue instanceof CNodeArgTblResuAct)) {
                // All three argument table classes are read through CNodeArgTblResu. The array is
                // shared, not copied, so a change on either side shows in both.
                pValues = ((CNodeArgTblResu)aValue).pValues;
                pNbElement = (pValues!=null) ? pValues.length : 0;
            } else
            if (aValue instanceof ArrayList<?>) {
                final ArrayList<?> wListOfArg = (ArrayList<?>)aValue;
                final int wMax = wListOfArg.size ();
                pNbElement = wMax;
                // Each item goes through setOneExtendValue; an item it cannot convert leaves its
                // slot null.
                pValues = new CStructResu[pNbElement];
                for (int wI=0; wI<wMax; wI++) {
                    setOneExtendValue (wI, wListOfArg.get (wI));
                }
            } else
            if (aValue instanceof byte[]) {
                final byte[] wStream = (byte[])aValue;
                // Raw bytes are parsed as a complete stream starting at offset 0.
                load (wStream, 0, wStream.length);
            } else {
                // Any failure is traced and not thrown, so the table may be left partly set. This
                // covers this ClassCastException, a load error, and the NullPointerException a
                // null aValue causes at getClass.
                throw new ClassCastException (CStringFacilities.sprintf ("[%s] is not a valid class to set a [%s] argument.", aValue.getClass ().getName (), CStringFacilities.getClasseName (getClass ())));
            }
        } catch (final Throwable e) { pTracer.trace (this, "setExtendValue", e); }
    }

    /**
     * Wraps anything CStructResu.isAcceptedObject allows in a new CStructResu, and uses a
     * CStructResu as it is. Any other type is traced, and the slot keeps its previous content.
     */
    private void setOneExtendValue (final int aIdx, final Object aValue) {
        try {
            if (CStructResu.isAcceptedObject(aValue)) {
                pValues[aIdx] = new CStructResu (pTracer, pTraceThisExtendOn, aValue);
            } else if (aValue instanceof CStructResu) {
                pValues[aIdx] = (CStructResu)aValue;
            } else {
                throw new ClassCastException (CStringFacilities.sprintf ("[%s] is not a valid class to set a [%s] argument.", aValue.getClass ().getName (), CStringFacilities.getClasseName (getClass ())));
            }
        } catch (final Throwable e) { pTracer.trace (this, "setExtendValue", e); }
    }

    /**
     * aIdx must lie within pValues, so a table must already be set.
     */
    public void setResu (final int aIdx, final int aTypeX3, final String aValue) {
        pValues[aIdx] = new CStructResu (pTracer, aTypeX3, aValue);
    }

}
