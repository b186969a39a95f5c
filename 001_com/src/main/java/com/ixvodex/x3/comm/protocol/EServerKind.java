/*
 * Maps numeric server ids to server kinds and their display names. getServerKind scans the
 * constants for a matching number and throws CCommException code -1 when it finds none. toString
 * shows the display name rather than the constant name.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.util.CCommException;

/** Type de serveur, identifie un kind de server. */
public enum EServerKind {
    IXVODEX(               7, "SRV_IXVODEX"),
    ADXWHAT(              9, "SRV_WHAT"),
    SADFSQ(               6, "SRV_SADFSQ"),
    X3IMP(                5, "SRV_X3IMP"),;

    private static final String LIB_UNKNOWN = "The server id [%s] is unknown.";

    //--------------------------------------------------------------------------
    /** retourne le server kind associé au num. */
    public static EServerKind getServerKind(final int aNum) throws CCommException {
        EServerKind wServerKind;
        // Numbers not above zero skip the scan and go straight to the exception, for example 0
        // gives "The server id [0] is unknown.".
        if (aNum > 0) {
            EServerKind[] wServerKindTable = values();
            if (wServerKindTable != null) {
                for (int wI = 0, wMax = wServerKindTable.length; wI < wMax; wI++) {
                    wServerKind = wServerKindTable[wI];
                    // Linear scan over the constants: 7 gives IXVODEX and 9 gives ADXWHAT.
                    if (wServerKind.getNum() == aNum) return wServerKind;
                }
            }
        }
        // Also reached for a positive number no constant uses, for example 8.
        throw new CCommException(-1, String.format(LIB_UNKNOWN, String.valueOf(aNum)));
    }

    //--------------------------------------------------------------------------
    private String pName;
    /**
     * The shown numbers 7, 9, 6 and 5 are distinct, so the lookup can match at most one constant.
     */
    private int pNum;

    //--------------------------------------------------------------------------
    private EServerKind(final int aNum, final String aName) {
        pNum  = aNum;
        pName = aName;
    }

    /** Retourne le nom du kind de server. */
    public String getName() {
        return pName;
    }

    int getNum() {
        return pNum;
    }

    //--------------------------------------------------------------------------
    public boolean isIxvodex(){
        return (IXVODEX == this);
    }

    public boolean isAdxWhat(){
        return (ADXWHAT == this);
    }

    //--------------------------------------------------------------------------
    boolean isTyp(final EServerKind aTyp) {
        // Same identity test as isIxvodex and isAdxWhat, but for any kind passed in.
        return (this == aTyp);
    }

    //--------------------------------------------------------------------------
    @Override
    public String toString() {
        // Prints the server name, e.g. "SRV_IXVODEX", not the constant name.
        return getName();
    }

}
