/*
 * Holds generator job results in list order and turns them into two outputs: numbered properties
 * for the failed jobs, and a text description of every job. Both outputs walk the list by index
 * from 0 to size minus 1.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CStringFacilities;

import java.util.ArrayList;
import java.util.Properties;

/**
 * <p>Description : ArrayList of CGeneratorResult.</p>
 */
class CGeneratorResults
        extends ArrayList<CGeneratorResult>
{
    static final String EMPTY = "";

    private static final long serialVersionUID = 7926312719817085642L;

    // ************************************************************************
    // PUBLIC INTERFACE
    // ************************************************************************

    CGeneratorResult getResult(final int aIdx)
    {
        return get(aIdx);
    }

    /**
     * Only failed, non-null results are written, and they are numbered by failure count, not by
     * list position. With results ok, failed, null, failed and aParamId ERR, the keys are ERR_1
     * for index 1 and ERR_2 for index 3. A key of the same name already present is replaced, and
     * an empty list writes nothing.
     */
    void putErroInListParams(
            final String aParamId,
            final Properties aParams)
    {
        final int wMax = size();
        int wNbErr = 0;
        if (wMax > 0)
        {
            for (int wI = 0; wI < wMax; wI++)
            {
                final CGeneratorResult wResult = getResult(wI);
                if ((wResult != null) && (!wResult.isOk()))
                {
                    wNbErr++;
                    final StringBuilder wSB = new StringBuilder(16).append(aParamId).append('_').append(wNbErr);
                    aParams.put(wSB.toString(), wResult.getResultInfos());
                }
            }
        }
    }

    /**
     * Get Debug String
     *
     * @return String
     */
    String toLogText()
    {
        return toStringDescr("<br>");
    }

    // -----------------------------------------------------------------------
    // DESCRIPTION METHODS
    // -----------------------------------------------------------------------

    /**
     * Return String
     *
     * @return String
     */
    String toStringDescr()
    {
        return toStringDescr(null);
    }

    /**
     * An empty list gives EMPTY. Otherwise the count comes first, then each entry as its index in
     * parentheses followed by its description. A non-null separator follows the count and every
     * entry, so two results with <br> give count<br>(0)…<br>(1)…<br>, while a null separator joins
     * them with nothing.
     */
    private String toStringDescr(final String aSeparator)
    {
        final int wMax = size();
        if (wMax == 0)
        {
            return EMPTY;
        }
        final StringBuilder wSBA = new StringBuilder(32 + 64 * wMax);
        CStringFacilities.addInStringDescr(wSBA, "NbGeneratorJob", wMax);
        if (aSeparator != null)
        {
            wSBA.append(aSeparator);
        }

        if (wMax > 0)
        {
            for (int wI = 0; wI < wMax; wI++)
            {
                final StringBuilder wSBB = new StringBuilder(16).append('(').append(wI).append(')');
                wSBA.append(wSBB.toString());
                wSBA.append(getResult(wI).toStringDescr());
                if (aSeparator != null)
                {
                    wSBA.append(aSeparator);
                }
            }
        }
        return wSBA.toString();
    }
}
