/*
 * A left-list line for a hierarchic list that gives per-part access to the line's key. Its clone
 * mirrors the base clone but keeps this subtype and casts the data source to
 * CAdapiLeftListHierarchic.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructResu;

public class CAdapiLeftListLineLevel extends CAdapiLeftListLine implements
        Cloneable, ITraversable, IDescriber, ITraceDescriber {

    CAdapiLeftListLineLevel(ITracer aTracer, IAdapiClient aAdapiClient,
                            CAdapiStackedWindow aStackedWindow, CAdapiLeftListHierarchic aLeftList,
                            String aId, int aNbVariables) {
        super(aTracer, aAdapiClient, aStackedWindow, aLeftList, aId,
                aNbVariables);
    }

    @Override
    public Object clone() {
        CAdapiLeftListLineLevel wClone = new CAdapiLeftListLineLevel(pTracer,
                pAdapiClient, pAdapiRequester, (CAdapiLeftListHierarchic) pAdapiDataSrc,
                pId, pNbVar);
        cloneVars(wClone);
        wClone.setMvt('I');
        return wClone;
    }

    /**
     * pCle must already be set by setColumns, otherwise this throws NullPointerException. A
     * missing key part returns null.
     */
    public String getKeyPartValue(int aKeyPartIdx) {
        CStructResu wResu = pCle.getResu(aKeyPartIdx);
        if (wResu != null)
            return pCle.getResu(aKeyPartIdx).getValue();
        else
            return null;
    }

    /**
     * Gives the same presence test that getKeyPartValue uses, so callers can check a part before
     * reading it.
     */
    public boolean isKeyPartExist(int aKeyPartIdx) {
        CStructResu wResu = pCle.getResu(aKeyPartIdx);
        return (wResu != null);
    }

}
