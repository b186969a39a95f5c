/*
 * Base of table arguments that hold a counted list of elements, each rendered as text by the
 * subclass through getStringValue(int). The element count drives the descriptions, the
 * semicolon-joined value and the XML view, which has one argelem per element. Subclasses supply
 * the storage, the loading and the content bytes. getSerializedContent allocates exactly
 * getSerializedContentLength bytes and lets serializeContent fill them from offset 0. A second
 * count, of received elements, is compared with the element count to tell whether the table
 * arrived complete.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

public abstract class CNodeArgTbl extends CNodeArg implements IDescriber, ITraceDescriber
{
    /**
     * Number of elements in the table. Every loop over values runs up to this count, so it must
     * not exceed what getStringValue(int) can index.
     */
    private int pNbElement = 0;
    /**
     * Number of elements reported as received, set through setNbReceivedElements.
     */
    private int pNbReceivedElement = 0;

    static final String LIB_NB_VALUES = "nbValues";

    CNodeArgTbl(final ITracer aTracer, boolean aTraceThisArgOn, final CDefNodeArg aNodeDefinitionArg)
    {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
    }

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
        // Renders " ID=[", then the count attribute, then the values joined by ';' and a closing
        // bracket; two elements a and b end in "a;b]".
        aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
        CStringFacilities.addInStringAttributs(aSB, LIB_NB_VALUES, pNbElement);
        if (pNbElement > 0)
        {
            for (int wI = 0; wI < pNbElement; wI++)
            {
                if (wI > 0)
                {
                    aSB.append(';');
                }
                aSB.append(getStringValue(wI));
            }
        }
        aSB.append(']');
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB)
    {
        aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
        aTB.appendDescr(LIB_NB_VALUES, pNbElement);
        if (pNbElement > 0)
        {
            for (int wI = 0; wI < pNbElement; wI++)
            {
                if (wI > 0)
                {
                    aTB.append(';');
                }
                aTB.append(getStringValue(wI));
            }
        }
        aTB.append(']');
        return aTB;
    }

    /**
     * Joins element texts with ';' and no trailing separator; an empty table appends nothing.
     */
    StringBuilder addValueInSB(StringBuilder aSB)
    {
        for (int wI = 0; wI < pNbElement; wI++)
        {
            if (wI > 0)
            {
                aSB.append(';');
            }
            aSB.append(getStringValue(wI));
        }
        return aSB;
    }

    // <arg id="BKVAL" typ="STR" sz="1"><argelem>BFK00002</argelem></arg>
    @Override
    StringBuilder addXmlViewInSB(StringBuilder aSB)
    {
        // Each element is escaped by getXmlValue before it is wrapped in argelem tags.
        addXmlTagStartInSB(aSB);
        for (int wI = 0; wI < pNbElement; wI++)
        {
            aSB.append('<').append("argelem").append('>');
            aSB.append(getXmlValue(wI));
            aSB.append('<').append('/').append("argelem").append('>');
        }
        addXmlTagEndInSB(aSB);
        return aSB;
    }

    // <arg id="BKVAL" typ="STR" sz="1">
    @Override
    StringBuilder addXmlTagStartInSB(StringBuilder aSB)
    {
        aSB.append('<').append("arg");
        aSB.append(' ').append("id").append('=').append('"').append(pNodeDefinitionArg.getId()).append('"');
        aSB.append(' ').append("typ").append('=').append('"').append(pNodeDefinitionArg.getTypeInString()).append('"');
        // sz carries the element count, not a byte size.
        aSB.append(' ').append("sz").append('=').append('"').append(pNbElement).append('"');
        aSB.append('>');
        return aSB;
    }

    @Override
    public String getStringValue()
    {
        // The text is built from the elements on the first call and kept in pStringValue; later
        // calls return that cached text as is.
        if (pStringValue == null)
        {
            pStringValue = addValueInSB(new StringBuilder(512)).toString();
        }
        return pStringValue;
    }

    int getNbElement()
    {
        return pNbElement;
    }

    boolean hasElement()
    {
        return pNbElement > 0;
    }

    void setNbElement(int aNbelement)
    {
        pNbElement = aNbelement;
    }

    void razNbElement()
    {
        setNbElement(0);
    }

    @Override
    byte[] getSerializedContent()
    {
        // The buffer length comes from the subclass, and serializeContent must write exactly that
        // many bytes from offset 0.
        final byte[] wBuffer = new byte[getSerializedContentLength()];
        serializeContent(wBuffer, 0);
        return wBuffer;
    }

    @Override
    abstract int getSerializedContentLength();

    public abstract String getStringValue(int aIdx);

    public String getXmlValue(int aIdx)
    {
        return CXmlFacilities.stringToXmlValue(getStringValue(aIdx));
    }

    @Override
    boolean canHaveMultipleValues()
    {
        return true;
    }

    public int getNbReceivedElements()
    {
        return pNbReceivedElement;
    }

    public void setNbReceivedElements(int aNb)
    {
        pNbReceivedElement = aNb;
        // A count that differs from the element count, above or below, is traced at level 1 but
        // still stored.
        if (!isComplete())
        {
            pTracer.trace(this, 1, "### NodeArgTbl not complete !");
        }
    }

    public boolean isComplete()
    {
        return (pNbReceivedElement == pNbElement);
    }

    abstract int serializeContent(byte[] aStream, int aOffset);

    public int size()
    {
        return pNbElement;
    }
}
