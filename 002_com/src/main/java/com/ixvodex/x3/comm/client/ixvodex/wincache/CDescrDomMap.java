/*
 * A Hashtable from window key to CDescrDom, used by CDescrDomManager as its store of cached
 * descriptions. Its text and trace descriptions report only the entry count, while its XML form
 * writes every entry. Being a Hashtable, each single operation is synchronized and null keys or
 * values are rejected.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;

import java.util.Enumeration;
import java.util.Hashtable;

public class CDescrDomMap extends Hashtable<String, CDescrDom> implements IDescriber, ITraceDescriber
{

    private static final long serialVersionUID = 3257846584506398768L;

    private static final String LIB_SIZE = "size";

    static final String TAG_DESCRDOM_MAP = "descrdommap";
    static final String ATT_SIZE = LIB_SIZE;

    ITracer pTracer;

    CDescrDomMap(ITracer aTracer)
    {
        this.pTracer = aTracer;
    }

    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
        CStringFacilities.addInStringDescr(aSB, LIB_SIZE, size());
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
        aTB.appendDescr(LIB_SIZE, size());
        return aTB;
    }

    /**
     * put silently replaces any entry already stored under the key; the method returns the entry
     * just stored, not the previous one.
     */
    private CDescrDom addWindow(String aKey, CDescrDom aDescrDom)
    {
        // super.put return the previous value associated by key and can return null
        super.put(aKey, aDescrDom);
        return aDescrDom;

    }

    CDescrDom addNewWindow(String aKey, CDescrDom aDescrDom)
    {
        return addWindow(aKey, aDescrDom);
    }

    public int getLengthOfDescr()
    {
        return 32;
    }

    CDescrDom getWindow(String aWindowKey)
    {
        return super.get(aWindowKey);
    }

    /**
     * Removes the entry by its own key, so that key must equal the one the entry was stored under.
     */
    void removeWindow(CDescrDom aAdapiWindow)
    {
        super.remove(aAdapiWindow.getKey());
    }

    public String toStringDescr()
    {
        return new StringBuilder(getLengthOfDescr()).toString();
    }

    /**
     * Writes the size as an attribute, then one child per entry in the Hashtable's enumeration
     * order, which follows no particular sequence.
     */
    public CLDomElement toDomElement(CLDomDocument aDom)
    {
        // ------------------------------------------
        // write the header
        // ------------------------------------------
        CLDomElement wDescrDommapElmt = aDom.createElement(TAG_DESCRDOM_MAP);
        wDescrDommapElmt.setAttribute(ATT_SIZE, size());

        // ------------------------------------------
        // write each description
        // ------------------------------------------

        Enumeration<CDescrDom> wDescrDoms = elements();
        while (wDescrDoms.hasMoreElements())
        {
            CDescrDom wDescrDom = wDescrDoms.nextElement();
            wDescrDommapElmt.appendChild(wDescrDom.toDomElement(aDom));
        }

        return wDescrDommapElmt;
    }
}
