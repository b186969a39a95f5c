package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Kind of a {@link CX3Runtime}.
 *
 * @see CX3Runtime
 */
public class CX3RuntimeKind implements IDescriber, ITraceDescriber {

    /**
     * The kinds are compared by reference, which holds because only the four constants below
     * exist.
     */
    static boolean isKindAll(final CX3RuntimeKind aKind) {
        return aKind == ALL;
    }

    static boolean isKindFull(final CX3RuntimeKind aKind) {
        return aKind == FULL;
    }

    static boolean isKindMain(final CX3RuntimeKind aKind) {
        return aKind == MAIN;
    }

    static boolean isKindTest(final CX3RuntimeKind aKind) {
        return aKind == TEST;
    }

    /**
     * Converts a string into a kind.
     *
     * @param aStrKind the kind in string [ALL, Full, Main, Test (in any case !)]
     * @return null if problem, else the kind.
     */
    public static CX3RuntimeKind strToRuntimeKind(final String aStrKind) {
        // Shorter strings are rejected at once. Matching ignores case, e.g. "main" gives MAIN. Any
        // other value gives null, and callers must handle that.
        if (aStrKind != null && aStrKind.length() >= 3) {
            if (aStrKind.equalsIgnoreCase("ALL"))
                return ALL;
            if (aStrKind.equalsIgnoreCase("MAIN"))
                return MAIN;
            if (aStrKind.equalsIgnoreCase("TEST"))
                return TEST;
            if (aStrKind.equalsIgnoreCase("FULL"))
                return FULL;
        }
        return null;
    }

    static final String LIB_KIND = "kind";

    /**
     * Private, so ALL, FULL, MAIN and TEST are the only instances and == comparison stays valid.
     */
    private CX3RuntimeKind(final String aLib) {
        pLib = aLib;
    }

    private String pLib;

    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LIB_KIND, pLib);
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        aTB.appendDescr(LIB_KIND, pLib);
        return aTB;
    }

    /** @return true if all kinds included. */
    boolean isAll() {
        return isKindAll(this);
    }

    /** @return true if Full. */
    boolean isFull() {
        return isKindFull(this);
    }

    /**
     * @return true if the kind of generator belongs to a main or test part of config. It has redundant meaning to
     *         {@link #isMain()} or {@link #isTest()}.
     */
    boolean isGenerator() {
        // True only for MAIN and TEST. ALL and FULL are excluded.
        return isMain() || isTest();
    }

    /** @return true if the kind of generator belongs to a main part of config. */
    boolean isMain() {
        return isKindMain(this);
    }

    /** @return true if the kind of generator belongs to a test part of config. */
    boolean isTest() {
        return isKindTest(this);
    }

    @Override
    public int getLengthOfDescr() {
        // Initial capacity of the description builder.
        return 16;
    }

    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    private static final String LIB_ALL = "ALL";

    /** All types */
    public static final CX3RuntimeKind ALL = new CX3RuntimeKind(LIB_ALL);

    private static final String LIB_FULL = "FULL";

    /** Full kind. */
    public static final CX3RuntimeKind FULL = new CX3RuntimeKind(LIB_FULL);

    private static final String LIB_MAIN = "MAIN";

    /** Main kind. */
    public static final CX3RuntimeKind MAIN = new CX3RuntimeKind(LIB_MAIN);

    private static final String LIB_TEST = "TEST";

    /** Test kind. */
    public static final CX3RuntimeKind TEST = new CX3RuntimeKind(LIB_TEST);
}
