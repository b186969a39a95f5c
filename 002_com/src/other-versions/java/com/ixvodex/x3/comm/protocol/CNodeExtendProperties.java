/*
 * Holds a list of string properties for one extend node and converts it between several forms: a
 * binary stream, XML, a newline-joined string and two kinds of trace description. All state sits
 * in one lazily created CStructProperties list. hasValue, hasProperties and getSize all read that
 * list, and getSize reports -1 rather than 0 while the list has never been created. Values arrive
 * through addProperty, addStringedProperties or setExtendValue, or from load, which reads a header
 * and hands the stream to the list's own loader. serialize writes every property followed by a
 * five-byte zero trailer, which getSerializedLength counts.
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

public class CNodeExtendProperties extends CNodeExtend implements IDescriber, ITraceDescriber {

    /**
     * 
     * @param aTracer
     * @param aTraceThisExtendOn
     * @param aIdx
     * @param aSegmentArgs
     * @param aNodeDefinitionExtend
     */
    CNodeExtendProperties(final ITracer aTracer, final boolean aTraceThisExtendOn, final int aIdx,
            final CSegmentArgs aSegmentArgs, final CDefNodeExtend aNodeDefinitionExtend, final int protocolVersion){

        super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, protocolVersion);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB){

        int wMax;
        CStructProperty wParam;
        int wI;

        // getSize gives -1 when no list exists, so "nb" reads -1 and the loop is skipped; a
        // created but empty list gives 0 instead.
        wMax = getSize();

        CStringFacilities.addInStringDescr(aSB, "nb", wMax);

        wI = 0;

        // Any failure while fetching or describing an entry ends the loop. wI still holds the
        // failing index, so that index records the exception class and message in place of a
        // property, and later entries are not described.
        apparam: try{
            for(; wI < wMax; wI++){
                wParam = getOneProperty(wI);
                CStringFacilities.addInStringDescr(aSB, String.valueOf(wI), wParam);
            }
        }catch(final Throwable e){
            CStringFacilities.addInStringDescr(aSB, String.valueOf(wI), CStringFacilities.getClasseName(e.getClass()) + " : " + e.getMessage());
        }

        return aSB;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB){

        int wMax;
        CStructProperty wParam;
        int wI;

        wMax = getSize();

        aTB.appendDescr("nb", wMax);

        wI = 0;

        // Same walk as addDescrInSB but into a trace buffer; on failure the message goes in as a
        // one-element string array under the failing index.
        apparam: try{
            for(; wI < wMax; wI++){
                wParam = getOneProperty(wI);
                aTB.appendDescr(String.valueOf(wI), wParam);
            }
        }catch(final Throwable e){
            aTB.appendDescr(String.valueOf(wI), new String[] {CStringFacilities.getClasseName(e.getClass()) + " : " + e.getMessage()});
        }

        return aTB;

    }

    /**
     * @param aProperty
     */
    public void addProperty(final CStructProperty aProperty){

        // The list is created on first use, so a node that was never loaded can still take
        // properties.
        if(!hasProperties())
        {
            initProperties();
        }

        getProperties().addProperty(aProperty);

    }

    /**
     * @param aId
     * @param aValue
     */
    public void addProperty(final String aId, final String aValue){

        // Builds the property from an id and a value, using this node's tracer and trace flag.
        addProperty(new CStructProperty(pTracer, pTraceThisExtendOn, aId, aValue));

    }

    static final String LIB_NB_PROPS = "NbProperties";
    static final String LIB_NB_VALUES = "NbValues";
    static final String LIB_PROP_ID = "PropertieId";
    static final String LIB_PROP_IDX = "PropertieIdx";
    static final String LIB_METHOD_AP = "addProperty";
    static final String LIB_METHOD_ASP = "addStringedProperties";

    /**
     * @param aStringedProperties
     */
    public void addStringedProperties(final ArrayList<?> aStringedProperties){

        CTraceBuffer wTB;
        int wMax;
        int wI;
        String wStringedProperty;

        // A null list counts as zero values: 0 is traced and nothing is added.
        wMax = aStringedProperties != null ? aStringedProperties.size() : 0;

        if(isTraceBufferOn())
        {
            // The buffer is borrowed from the tracer and handed back once the count has been
            // traced at level 9.
            wTB = pTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_ASP);
            wTB.appendDescr(LIB_NB_VALUES, wMax);

            pTracer.trace(this, 9, wTB);

            pTracer.pushTraceBuffer(wTB);
        }

        if(wMax > 0)
        {
            for(wI = 0; wI < wMax; wI++)
            {
                // Each element is cast to String, so a non-String element throws
                // ClassCastException and ends the loop, with earlier elements already added. The
                // call goes through addStringedProperty, so a subclass override decides the
                // property type.
                wStringedProperty = (String) aStringedProperties.get(wI);
                addStringedProperty(wStringedProperty);
            }
        }

        return;

    }

    /**
     * @param aStringedProperty
     */
    public void addStringedProperty(final String aStringedProperty){

        // Wraps the whole string in one CStructProperty and appends it through addProperty, which
        // creates the list if needed.
        addProperty(new CStructProperty(pTracer, pTraceThisExtendOn, aStringedProperty));

    }

    static final String LIB_XML_TAG = "extprops";

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#addXmlTagEndInSB(java.lang.StringBuilder )
     */
    @Override
    StringBuilder addXmlTagEndInSB(final StringBuilder aSB){

        aSB.append('<');
        aSB.append('/');
        aSB.append(LIB_XML_TAG);
        aSB.append('>');

        return aSB;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#addXmlTagStartInSB(java.lang.StringBuilder )
     */
    @Override
    StringBuilder addXmlTagStartInSB(final StringBuilder aSB){

        aSB.append('<');
        aSB.append(LIB_XML_TAG);

        // The nb attribute takes getSize, so a node with no list renders nb as -1.
        CStringFacilities.addInStringAttributs(aSB, "nb", getSize());

        aSB.append('>');

        return aSB;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#addXmlValueInSB(java.lang.StringBuilder )
     */
    @Override
    StringBuilder addXmlValueInSB(StringBuilder aSB){

        int wMax;
        CStructProperty wNodeExtendProperty;
        int wI;

        wMax = getSize();

        // Each property writes its own XML view. With getSize at -1 the loop is skipped and the
        // element is left empty.
        for(wI = 0; wI < wMax; wI++)
        {
            wNodeExtendProperty = getOneProperty(wI);

            aSB = wNodeExtendProperty.addXmlViewInSB(aSB);
        }

        return aSB;

    }

    /**
     * @return
     */
    @Override
    int getLength(){

        int wLength;
        int wMax;
        CStructProperty wNodeExtendProperty;
        int wI;

        wMax = getSize();

        wLength = 0;

        // Sums the property lengths; with no list the loop is skipped and the result is 0, not -1.
        for(wI = 0; wI < wMax; wI++)
        {
            wNodeExtendProperty = getOneProperty(wI);
            wLength += wNodeExtendProperty.getLength();
        }

        return wLength;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
     */
    @Override
    public int getLengthOfDescr(){

        // Capacity estimate of content length plus 6 per entry plus 64. For example, 3 properties
        // totalling 40 give 40 + 18 + 64 = 122, and no list gives 0 - 6 + 64 = 58.
        return getLength() + getSize() * 6 + 64;

    }

    /**
     * @param aIdx
     * @return
     */
    public CStructProperty getOneProperty(final int aIdx){

        // Null only when the list was never created; an out-of-range index is handled by
        // CStructProperties.get.
        return hasProperties() ? getProperties().get(aIdx) : null;

    }

    /**
     * @param aId
     * @return
     */
    public CStructProperty getOneProperty(final String aId){

        int wMax;
        int wI;
        CStructProperty wProperty;

        wMax = getSize();

        // Linear scan that returns the first property whose hasId matches; null when none matches
        // or no list exists.
        for(wI = 0; wI < wMax; wI++)
        {
            wProperty = getOneProperty(wI);
            if(wProperty != null && wProperty.hasId(aId))
            {
                return wProperty;
            }
        }

        return null;

    }

    /**
     * @param aId
     * @return
     */
    public String getOnePropertyValue(final String aId){

        CStructProperty wProperty;

        wProperty = getOneProperty(aId);

        return wProperty != null ? wProperty.getStrValue() : null;

    }

    /**
     * @return
     */
    public CStructProperties getProperties(){

        return pProperties;

    }

    /**
     * @return
     */
    @Override
    int getSerializedLength(){

        int wLength;
        int wMax;
        CStructProperty wNodeExtendProperty;
        int wI;

        wMax = getSize();

        wLength = 0;

        for(wI = 0; wI < wMax; wI++)
        {
            wNodeExtendProperty = getOneProperty(wI);
            wLength += wNodeExtendProperty.getSerializedLength();
        }

        // These 1 and 4 bytes match the zero byte and zero int that serialize appends, so
        // properties of 10 and 12 bytes give 27.
        wLength += 1;
        wLength += 4;

        return wLength;

    }

    /**
     * @return number of properties, or -1 when there are none
     */
    public int getSize(){

        return hasProperties() ? getProperties().size() : -1;

    }

    /**
     * @return
     */
    @Override
    String getValue(){

        StringBuilder wSB;
        int wMax;
        CStructProperty wNodeExtendProperty;
        int wI;

        // Presized from getLength. Entries are joined with '\n' and get no trailing newline, so
        // the values a and b give "a\nb".
        wSB = new StringBuilder(getLength());

        wMax = getSize();

        for(wI = 0; wI < wMax; wI++)
        {
            wNodeExtendProperty = getOneProperty(wI);
            if(wI > 0)
            {
                wSB.append('\n');
            }
            wSB.append(wNodeExtendProperty.getStrValue());
        }

        return wSB.toString();

    }

    /**
     * @param aIdx
     * @return
     */
    public String getValue(final int aIdx){

        // Precondition: the list exists and aIdx is in range; otherwise getOneProperty returns
        // null or get fails, and this call throws.
        return getOneProperty(aIdx).getStrValue();

    }

    /**
     * @return
     */
    boolean hasProperties(){

        return hasValue();

    }

    /**
     * @return
     */
    @Override
    boolean hasValue(){

        // Only the list reference decides whether the node has a value, so a created but empty
        // list still counts as having one.
        return pProperties != null;

    }

    /**
     * 
     */
    void initProperties(){

        // Replaces any existing list and drops its properties, which is why callers check
        // hasProperties first.
        pProperties = new CStructProperties(pTracer, pTraceThisExtendOn);

    }

    /**
     * @param aStream
     * @param aOffset
     * @param aAvailable
     * @return
     * @throws CCommException 
     */
    @Override
    int load(final byte[] aStream, final int aOffset, final int aAvailable, final int protocolVersion) throws CCommException{

        int wOffset;
        int wSizeOfContent;
        int wSizeOfProperty;

        wOffset = aOffset;

        // The list must exist before it can be loaded into.
        if(!hasProperties())
        {
            initProperties();
        }

        // The header needs 5 bytes, and the size int is read from the second byte on. With fewer
        // than 5 bytes the parent size is left alone, but loading still goes on.
        if(aAvailable >= 5)
        {
            wSizeOfContent = CBytesFacilities.bytesToInt(aStream, wOffset + 1);

            // Example: a content size of 20 gives 25 for the property and 26 for the parent's
            // extend size.
            wSizeOfProperty = wSizeOfContent + 5;

            /*
             * Update extend size in parent
             */
            if(getParentSegmentArgs() instanceof CSegmentNodeExtended)
            {
                ((CSegmentNodeExtended) getParentSegmentArgs()).setSizeExtends(wSizeOfProperty + 1);
            }
        }

        // The list parses from the original offset, header included, and returns where it stopped.
        // The node is marked loaded only once the list reports that it is loaded.
        wOffset = getProperties().load(aStream, wOffset, aAvailable);
        if(getProperties().isLoaded())
        {
            setLoaded();
        }

        return wOffset;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#serialize(byte[], int)
     */
    @Override
    int serialize(final byte[] aStream, final int aOffset){

        int wOffset;
        int wMax;
        CStructProperty wNodeExtendProperty;
        int wI;

        wOffset = aOffset;

        wMax = getSize();

        for(wI = 0; wI < wMax; wI++)
        {
            wNodeExtendProperty = getOneProperty(wI);
            wOffset = wNodeExtendProperty.serialize(aStream, wOffset);
        }

        // Trailer of one zero byte and one zero int, five bytes in all, written after the entries.
        wOffset = CBytesFacilities.appendBytetInBuffer(aStream, wOffset, 0);
        wOffset = CBytesFacilities.appendIntInBuffer(aStream, wOffset, 0);

        return wOffset;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#setExtendValue(java.lang.Object, int)
     */
    @Override
    void setExtendValue(final Object aValue, final int protocolVersion){

        try
        {
            // Only an ArrayList is accepted. Any other value, or null (whose getClass call fails
            // while the message is built), raises an exception that is caught and traced, so the
            // caller sees no error and nothing is added.
            if(!(aValue instanceof ArrayList<?>))
            {
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
            }

            addStringedProperties((ArrayList<?>) aValue);
        }
        catch(final Throwable e)
        {
            pTracer.trace(this, "setExtendValue", e);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    @Override
    public String toStringDescr(){

        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();

    }

    // ****************************************************************************************
    // data

    private CStructProperties pProperties;

}
