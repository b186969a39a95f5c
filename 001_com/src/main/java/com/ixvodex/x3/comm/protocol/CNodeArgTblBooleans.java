/*
 * Stores a table of boolean groups as bytes, each byte packing eight flags with the first flag in
 * the top bit. Values are given as a list of digit strings. They are read back as a single
 * boolean, or as eight "true"/"false" words joined by ';'. Loading and serialization come from the
 * byte table this class extends, so each wire byte is one group.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

import java.util.ArrayList;

public class CNodeArgTblBooleans extends CNodeArgTblByte implements IDescriber, ITraceDescriber
{

    CNodeArgTblBooleans(final ITracer aTracer, boolean aTraceThisArgOn, final CDefNodeArg aNodeDefinitionArg)
    {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
    }

    StringBuilder addValueInSB(final int aIdx, StringBuilder aSB)
    {
        // Every element is shown as eight flags, whatever the length of the string that set it.
        for (int wI = 0; wI < 8; wI++)
        {
            if (wI > 0)
            {
                aSB.append(';');
            }
            aSB.append(getStringValue(aIdx, wI));
        }
        return aSB;
    }

    @Override
    public String getStringValue(final int aIdx)
    {
        StringBuilder wSB = new StringBuilder(64);
        addValueInSB(aIdx, wSB);
        return wSB.toString();
    }

    public boolean getBooleanValue(final int aIdx, final int aIdy)
    {
        // Boolean aIdy is stored in bit (7 - aIdy), as set by setOneArgValue
        return ((1 << (7 - aIdy)) & pValues[aIdx]) != 0;
    }

    public String getStringValue(final int aIdx, final int aIdy)
    {
        return String.valueOf(getBooleanValue(aIdx, aIdy));
    }

    @Override
    void setArgValue(final Object aValue) throws Throwable
    {
        try
        {
            if (aValue instanceof ArrayList<?>)
            {
                ArrayList<?> wListOfArg = (ArrayList<?>) aValue;
                int wMax = wListOfArg.size();
                setNbElement(wMax);
                // A fresh zeroed array, so an element whose value is rejected stays all false.
                pValues = new byte[wMax];

                for (int wI = 0; wI < wMax; wI++)
                {
                    setOneArgValue(wI, wListOfArg.get(wI));
                }
            }
            else
            {
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(),
                    CStringFacilities.getClasseName(this.getClass())));
            }
        }
        catch (final Throwable e)
        {
            pTracer.trace(this, "setArgValue", e);
            throw e;
        }
    }

    private void setOneArgValue(final int aIdx, final Object aValue)
    {
        try
        {
            // Only strings are accepted. Other element types are traced and skipped without
            // failing the rest of the list.
            if (aValue instanceof String)
            {
                String wValue = (String) aValue;
                pValues[aIdx] = 0;
                if (aValue != null)
                {
                    int wMax = wValue.length();
                    // Characters past the eighth are ignored, and a shorter string leaves the
                    // remaining low bits clear.
                    if (wMax > 8)
                    {
                        wMax = 8;
                    }
                    for (int wI = 0; wI < wMax; wI++)
                    {
                        // Any character other than '0' sets the flag. "101" gives bits 10100000,
                        // read back as true;false;true;false;false;false;false;false.
                        if (wValue.charAt(wI) != '0')
                        {
                            // The sum is narrowed to a byte on assignment, so setting bit 7 leaves
                            // a negative byte, which getBooleanValue still masks correctly.
                            pValues[aIdx] += 1 << (7 - wI);
                        }
                    }
                }
            }
            else
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(),
                    CStringFacilities.getClasseName(this.getClass())));
        }
        catch (final Throwable e)
        {
            pTracer.trace(this, "setArgValue", e);
        }
    }
}
