package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Comparator;

/**
 *
 * 
 *			• "CX3FOLDER": le folder d'X3 avec limage Adapi considéré.
 * 
 *         • Propriétaire : AdapiApplication
 *         • Contient      :      Rien
 */
public class CX3Folder extends CChild implements Comparator<CX3Folder>, IDescriber, ITraceDescriber {
    public static final String X3FOLDER_LIB = "X3Folder";
    public final static String DEFAULT_X3FOLDER = "X3_ROOT";

    private CAdapiApplication pAdapiApplication;
    private String            pId;
    private CX3Application    pX3Application;

    /**
     * The default lib is the folder id described under the "X3Folder" label.
     */
    public static String buildDefaultLib(String aId) {
        return CStringFacilities.toStringDescr(X3FOLDER_LIB, aId);
    }

    /**
     * Returns the text after the first '@'. Example: "user@SEED" gives "SEED". Null, no '@', or
     * '@' as the last character returns the input unchanged.
     */
    static String extractIdFromCanonicalId(String aCanonicalId) {  
        int wPos = aCanonicalId != null ? aCanonicalId.indexOf('@') : -1;

        if(wPos > -1 && aCanonicalId.length() > wPos + 1) {
            aCanonicalId = aCanonicalId.substring(wPos + 1);
        }
        return aCanonicalId;
    }

    public CX3Folder(String aId, CAdapiApplication aAdapiApplication, CX3Application aX3Application ) {
        super();
        pId = paramToString(aId);
        pAdapiApplication = aAdapiApplication;
        pX3Application = aX3Application;
    }

    /**
     * Needs both the X3 application and the Adapi application to be non-null.
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, "id", pId); 
        CStringFacilities.addInStringDescr(aSB, "X3App", pX3Application.getId()); 
        pAdapiApplication.addDescrInSB(aSB);

        return aSB;
    }

    /**
     * Add the description of this folder and its Adapi application to a Trace Buffer. Do not clear the TraceBuffer.
     *
     * @param aTB
     *            The TraceBuffer in which the description is added.
     * @return The TraceBuffer.
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr("id", new String[] {pId});
        aTB.appendDescr("X3Application", new String[] {pX3Application.getId()});
        pAdapiApplication.addDescrInTB(aTB);
        return aTB;
    }

    /**
     * Clone a X3Folder by sharing the Adapi Connector.
     */
    public Object clone() {
        // The clone shares the same Adapi application and X3 application objects rather than
        // copying them.
        return new CX3Folder(pId, pAdapiApplication, pX3Application);
    }

    public int compare(CX3Folder o1, CX3Folder o2) throws ClassCastException {
        return o1.getId().compareTo(o2.getId());
    }

    /**
     * Equality is by id only. Any argument that is not a CX3Folder, including null, gives
     * false.
     */
    public boolean equals(Object obj) throws ClassCastException {
        if (!(obj instanceof  CX3Folder)) {
            return false;
        }
        return ((CX3Folder)obj).getId().equals(getId());
    }

    /**
     * @return Returns the pAdapiApplication.
     */
    public CAdapiApplication getAdapiApplication() {
        return pAdapiApplication;
    }

    public String getDefaultLib() {
        return buildDefaultLib(getId());
    }

    /**
     * A folder never has children: this returns null and hasChildren returns false.
     */
    public CChildList<?, ?> getChildren() {
        return null;
    }

    public boolean hasChildren() {
        return false;
    }

    public String getId() {
        return pId;
    }

    public int getLengthOfDescr() {
        return 64;
    }

    /**
     * @return Returns the pX3Application.
     */
    public CX3Application getX3Application() {
        return pX3Application;
    }
    
    public String toString() {return toStringDescr();}

    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
}
