/*
 * Holds a table of short integers for a node extension. In a stream the table is a 4-byte content
 * size, then a count field, then one fixed-width short per element. load reads the size and the
 * count, corrects the count when the size disagrees, checks it against the size and fills pValues.
 * serialize writes the same layout from pValues. setExtendValue fills pValues from another short
 * table, a list of numbers or strings, or raw bytes. Each of these paths sizes pValues from the
 * element count it sets.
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
 * Code extension table d'arguments CNodeArgShort sur 2 octets<br>
 * 4 octets=nb octets du contenu de la table<br>
 * 2 octets=nb arguments<br>
 * n * 2 octets=arguments<br>
 * 
 */
public class CNodeExtendTblShort extends CNodeExtendTbl implements IDescriber, ITraceDescriber {
    static final String LIB_ADJUSTED_NB_PARAMS = "adjustedNbElemnt";
    static final String LIB_NB_SHORTS = "nbShorts";
    static final String LIB_METHOD_ADJUST = "adjustNbElements";

    /**
     * One element per slot, held as an int although it is read and written as a short.
     */
    protected int[] pValues;

    /**
     * Constructeur
     * @param aSegmentArgs parent
     */
    CNodeExtendTblShort (final ITracer aTracer, final boolean aTraceThisExtendOn, final int aIdx, final CSegmentArgs aSegmentArgs, final CDefNodeExtend aNodeDefinitionExtend) {
        super (aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend);
    }

    /**
     * Recomputes the count from the content size when the two disagree. Taking LEN_OF_SHORT as 2,
     * a size of 10 leaves 8 bytes of shorts. A count of 2 divides 8, so the count becomes 8/2 = 4;
     * a count of 3 does not divide 8 and is kept. The divisibility test uses the old count, while
     * the new count divides by the short width.
     */
    private void adjustNbElement (final int aSizeOfContent) {
        final int wSizeOfShorts=(aSizeOfContent-CBytesFacilities.LEN_OF_SHORT);

        if (hasElement () && (wSizeOfShorts%getNbElement ()==0)) {
            final int wNbElements=wSizeOfShorts/CBytesFacilities.LEN_OF_SHORT;
            if (wNbElements != getNbElement ()) {
                if (isTraceDebugOn ()) {
                    final CTraceBuffer wTB = pTracer.popTraceBuffer ();
                    wTB.appendMethodName (LIB_METHOD_ADJUST);
                    wTB.appendDescr ("nbElemnt", pNbElement);
                    wTB.appendDescr (LIB_ADJUSTED_NB_PARAMS, wNbElements);
                    pTracer.trace (this, 9, wTB);
                    pTracer.pushTraceBuffer (wTB);
                }

                setNbElement (wNbElements);
            }
        }
    }

    /**
     * Zero when there are no elements; otherwise the full serialized length, header included.
     */
    int getContentLength () {
        if (!hasValues ()) return 0;
        return getSerializedLength ();
    }

    public int getIntValue (final int aIdx) {
        return pValues[aIdx];
    }

    @Override
    int getLength () {
        // With no elements, 4 bytes: the size field alone.
        return hasValues () ? getContentLength () : 4;
    }

    @Override
    int getSerializedContentLength () {
        // Every element has a fixed width, so nothing is cached; pValues must already be set.
        return pValues.length*CNodeArgShort.STREAM_LENGTH;
    }

    @Override
    int getSerializedLength () {
        // The size and count header plus the elements: three shorts give 4 + LEN_OF_SHORT + 3 *
        // CNodeArgShort.STREAM_LENGTH.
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

    public int[] getShortsInArray () {
        return pValues;
    }

    public ArrayList<Integer> getShortsInList () {
        final int wMax = pValues.length;

        final ArrayList<Integer> wParams=new ArrayList<Integer> (wMax);
        for (int wI=0; wI<wMax; wI++) wParams.add (new Integer (pValues[wI]));
        return wParams;
    }

    @Override
    public String getStringValue (final int aIdx) {
        return String.valueOf (pValues[aIdx]);
    }

    @Override
    String getValue () {
        if (!hasValues ()) return null;
        final int wMax = pValues.length;
        final StringBuilder wSB = new StringBuilder ();
        for (int wI=0; wI<wMax; wI++) {
            if (wI>0) wSB.append(';');
            wSB.append (pValues[wI]);
        }
        return wSB.toString ();
    }

    public int[] getValues () {
        return pValues;
    }

    @Override
    boolean hasElement (){
        return (getNbElement () != 0);
    }

    @Override
    boolean hasValues () {
        // True only for a positive count, so an empty table reports just the 4-byte size field
        // from getLength.
        return pNbElement>0;
    }

    @Override
    int load (final byte[] aStream, int aOffset, final int aAvailable) throws CCommException {
        // With fewer than 4 bytes, or a size beyond the available bytes, nothing is loaded and
        // aOffset comes back unchanged.
        if (aAvailable>=4) {
            final int wSizeOfContent = CBytesFacilities.bytesToInt (aStream, aOffset);
            final int wSizeOfExtend = wSizeOfContent+4;
            if (getParentSegmentArgs () instanceof CSegmentNodeExtended)
                ((CSegmentNodeExtended)getParentSegmentArgs ()).setSizeExtends (wSizeOfExtend);

            if (wSizeOfContent>=0 && wSizeOfContent<=aAvailable-4) {
                try {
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

                    // Runs before the range check, so a count corrected from the size is the one
                    // that gets checked.
                    adjustNbElement(wSizeOfContent);

                    // The most elements the content can hold after the count field. A negative
                    // count, or one above this limit, is rejected before any array is made.
                    final int wMaxElements = Math.max (0, wSizeOfContent-CBytesFacilities.LEN_OF_SHORT)/CNodeArgShort.STREAM_LENGTH;
                    if (pNbElement<0 || pNbElement>wMaxElements)
                        throw new CCommException (51, "nb of shorts exceeds the size of the table of shorts extend.");

                    pValues = new int[pNbElement];

                    int wI=0;
                    // Elements start past the 4-byte size and a count field of
                    // CNodeArgShort.STREAM_LENGTH bytes, then follow one another every
                    // STREAM_LENGTH bytes.
                    int wOffsetOfShorts = aOffset+4+CNodeArgShort.STREAM_LENGTH;
                    while (wI<pNbElement) {
                        pValues[wI] = CBytesFacilities.bytesToShort (aStream, wOffsetOfShorts+wI*CNodeArgShort.STREAM_LENGTH);
                        wI++;
                    }

                    if (isTraceCallsOn ()) traceLoad (null, aStream, aOffset, aAvailable, wSizeOfExtend);
                    setLoaded ();
                    setNbReceivedElements (wI);
                    // Moves past the whole extension, size field included.
                    aOffset += wSizeOfExtend;
                } catch (final Throwable e) {
                    final CCommException wException = new CCommException (51,"can't load table of shorts extend. "+e.getClass ());
                    wException.initCause (e);
                    throw wException;
                }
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

        final int wMax = pValues.length;
        // The size field holds the elements plus the count field, not itself; load adds the 4
        // back.
        aOffset = CBytesFacilities.appendIntInBuffer (aStream, aOffset, getSerializedContentLength()+CBytesFacilities.LEN_OF_SHORT);
        // The count written is the array length, not pNbElement.
        aOffset = CBytesFacilities.appendShortInBuffer (aStream, aOffset, wMax);
        aOffset = serializeContent (aStream, aOffset);
        return aOffset;
    }

    @Override
    int serializeContent (final byte[] aStream, int aOffset) {
        final int wMax = pValues.length;
        for (int wI=0; wI<wMax; wI++)
            aOffset = CBytesFacilities.appendShortInBuffer (aStream, aOffset, pValues[wI]);
        return aOffset;
    }

    @Override
    void setExtendValue (final Object aValue) {
        try {
            if (aValue instanceof CNodeArgTblShort) {
                // The array is shared with the source table, not copied.
                pValues = ((CNodeArgTblShort)aValue).pValues;
                pNbElement = pValues.length;
            } else
            if (aValue instanceof ArrayList<?>) {
                final ArrayList<?> wListOfArg = (ArrayList<?>)aValue;
                final int wMax = wListOfArg.size ();
                pNbElement = wMax;
                pValues = new int[pNbElement];
                for (int wI=0; wI<wMax; wI++) {
                    // A slot whose item fails to convert stays 0, the default value of the new
                    // array.
                    setOneExtendValue (wI, wListOfArg.get (wI));
                }
            } else
            if (aValue instanceof byte[]) {
                final byte[] wStream = (byte[])aValue;
                load (wStream, 0, wStream.length);
            } else {
                // Failures are traced and not thrown: this ClassCastException, a load error, or
                // the NullPointerException a null value causes.
                throw new ClassCastException (CStringFacilities.sprintf ("[%s] is not a valid class to set a [%s] argument.", aValue.getClass ().getName (), CStringFacilities.getClasseName (getClass ())));
            }
        } catch (final Throwable e) { pTracer.trace (this, "setExtendValue", e); }
    }

    /**
     * Narrows each numeric type to a short the way a Java cast does: an Integer 70000 becomes
     * 4464, and a Double 3.9 becomes 3. A String must parse as a short, so "70000" raises
     * NumberFormatException, which is traced and leaves the slot unchanged.
     */
    void setOneExtendValue (final int aIdx, final Object aValue) {
        try {
            if (aValue instanceof String) {
                pValues[aIdx] = Short.parseShort ((String)aValue);
            } else
            if (aValue instanceof Byte) {
                pValues[aIdx] = ((Byte)aValue).shortValue ();
            } else
            if (aValue instanceof Short) {
                pValues[aIdx] = ((Short)aValue).shortValue ();
            } else
            if (aValue instanceof Integer) {
                pValues[aIdx] = ((Integer)aValue).shortValue ();
            } else
            if (aValue instanceof Long) {
                pValues[aIdx] = ((Long)aValue).shortValue ();
            } else
            if (aValue instanceof Double) {
                pValues[aIdx] = ((Double)aValue).shortValue ();
            } else {
                throw new ClassCastException (CStringFacilities.sprintf ("[%s] is not a valid class to set a [%s] argument.", aValue.getClass ().getName (), CStringFacilities.getClasseName (getClass ())));
            }
        } catch (final Throwable e) { pTracer.trace (this, "setExtendValue", e); }
    }

}
