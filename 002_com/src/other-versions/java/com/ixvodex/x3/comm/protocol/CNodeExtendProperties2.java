/*
 * Variant of the property list that stores CStructProperty2 entries and reads them from a stream
 * one entry per load call. Each entry is one unsigned length byte followed by that many UTF-8
 * bytes. A length of zero instead marks the end of the list: it takes five bytes and sets the node
 * loaded. Both add methods are overridden, so values added directly and values decoded by load all
 * become CStructProperty2.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CNodeExtendProperties2 extends CNodeExtendProperties implements IDescriber, ITraceDescriber {

    /**
     * 
     * @param aTracer
     * @param aTraceThisExtendOn
     * @param aIdx
     * @param aSegmentArgs
     * @param aNodeDefinitionExtend
     */
    CNodeExtendProperties2(final ITracer aTracer, final boolean aTraceThisExtendOn, final int aIdx,
            final CSegmentArgs aSegmentArgs, final CDefNodeExtend aNodeDefinitionExtend, final int protocolVersion){

        super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, protocolVersion);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixvodex.x3.comm.protocol.CNodeExtendProperties#addStringedProperties(java.util. ArrayList)
     */
    @Override
    public void addStringedProperties(final ArrayList<?> aStringedProperties){

        int wMax;
        int wI;

        // Unlike the parent, there is no null check and no tracing: a null list throws
        // NullPointerException, and each element must be a String.
        wMax = aStringedProperties.size();

        for(wI = 0; wI < wMax; wI++)
        {
            addProperty(new CStructProperty2(pTracer, pTraceThisExtendOn, (String) aStringedProperties.get(wI)));
        }

        return;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixvodex.x3.comm.protocol.CNodeExtendProperties#addStringedProperty(java.lang.String )
     */
    @Override
    public void addStringedProperty(final String aStringedProperty){

        addProperty(new CStructProperty2(pTracer, pTraceThisExtendOn, aStringedProperty));

    }

    // ****************************************************************************************/
    // SUBBINARY
    // ****************************************************************************************

    private static final int STREAM_LENGTH_MINI = 1;

    /*
     * (non-Javadoc)
     * 
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#load(byte[], int, int, int)
     */
    @Override
    int load(final byte[] aStream, final int aOffset, final int aAvailable, final int protocolVersion) throws CCommException{

        String wStringedProperty;
        int wOffset;
        int wSizeOfContent;
        int wSizeOfExtend;

        wOffset = aOffset;
        wSizeOfExtend = -1;

        // With no bytes available nothing is read and aOffset is returned unchanged.
        apextend: if(aAvailable >= STREAM_LENGTH_MINI)
        {
            // The length byte is read unsigned, so content spans 0 to 255 bytes.
            wSizeOfContent = CBytesFacilities.unsignedByteToInt(aStream[wOffset]);
            wSizeOfExtend = STREAM_LENGTH_MINI;

            if(wSizeOfContent == 0)
            {
                // Zero length is the end marker: the length byte plus four more bytes, five in
                // all.
                wSizeOfExtend += 4; // stream size
            } else
            {
                wSizeOfExtend += wSizeOfContent;
            }

            // An entry that is not yet fully available is left unread, and the returned offset
            // does not move.
            if(aAvailable < wSizeOfExtend)
            {
                break apextend;
            }

            if(isTraceCallsOn())
            {
                traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
            }

            // Example: the bytes 3,'a','b','c' add the property "abc" and advance the offset by 4.
            // The node stays unloaded until a zero-length entry arrives.
            if(wSizeOfContent > 0)
            {
                apparse: try
                {
                    wStringedProperty = new String(aStream, wOffset + STREAM_LENGTH_MINI, wSizeOfContent, "UTF-8");

                    addStringedProperty(wStringedProperty);
                }catch(final UnsupportedEncodingException e)
                {
                    wStringedProperty = "Exception=" + CException.eMiniInString(e);

                    addStringedProperty(wStringedProperty);
                    break apparse;
                }
            } else
            {
                setLoaded();
            }

            wOffset += wSizeOfExtend;

        }

        return wOffset;

    }

}
