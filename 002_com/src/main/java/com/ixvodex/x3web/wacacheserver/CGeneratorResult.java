/*
 * Records how a generator job for one entity ended. It copies the entity through the parent
 * constructor, stamps the end time on creation and keeps the outcome as 1 or 0. getResultInfos
 * turns this into a five-field semicolon line, and toStringDescr puts the end time before and the
 * ok flag after the parent description.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.generator.util.CGeneratorsWhat;

/**
 * <p>Title : class CGeneratorResult .</p>
 * <p>Description : result of a generator job.</p>
 */
class CGeneratorResult
        extends CGeneratorEntity
{

    private long pEndTime;
    private int pNumericOk;

    CGeneratorResult(
            final CGeneratorEntity aGeneratorEntity,
            final boolean aOk)
    {
        super(aGeneratorEntity);
        // The time is taken at construction, so the recorded end is the moment this result is
        // built.
        pEndTime = System.currentTimeMillis();
        pNumericOk = 0;
        if (aOk)
        {
            pNumericOk = 1;
        }
    }

    /**
     * return 1;2;3;4;5; with
     * <br>1 => entity type
     * <br>2 => id
     * <br>3 => language ("***" if none)
     * <br>4 => stamp SSAAMMJJhhmmss
     * <br>5 => ok flag (1 or 0)
     *
     * @return String
     */
    public String getResultInfos()
    {
        final StringBuilder wSB = new StringBuilder(128);
        wSB.append(CGeneratorsWhat.whatToSrvEntityType(getWhat())); // 1
        wSB.append(';');
        wSB.append(getId()); // 2
        wSB.append(';');
        // A null language becomes three stars, so an entity with no language whose job failed
        // gives type;id;***;stamp;0; and the line always ends with a semicolon.
        String wLang = getLanguage();
        if (wLang == null)
        {
            wLang = "***";
        }
        wSB.append(wLang); // 3
        wSB.append(';');
        wSB.append(getStampSSAAMMJJhhmmss()); // 4
        wSB.append(';');
        wSB.append(pNumericOk); // 5
        wSB.append(';');
        return wSB.toString();
    }

    boolean isOk()
    {
        return pNumericOk == 1;
    }

    // -----------------------------------------------------------------------
    // DESCRIPTION METHODS
    // -----------------------------------------------------------------------
    @Override
    public String toStringDescr()
    {
        final StringBuilder wSB = new StringBuilder(256);
        CStringFacilities.addInStringDescr(wSB, "End", CStringFacilities.time2StringMMSSmmm(pEndTime));
        wSB.append(super.toStringDescr());
        CStringFacilities.addInStringDescr(wSB, "Ok", isOk());
        return wSB.toString();
    }
}
