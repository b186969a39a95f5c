/*
 * Lists the kinds of protocol segment, each with its own predicate. isPopable is true only for the
 * three reply kinds. getKindOfReadSeg prefixes the constant name with "CONN_READ_", for example
 * "CONN_READ_SEGLINE".
 */
package com.ixvodex.x3.comm.protocol;

/** Kind de segments. */
public enum ESegmentKind {
    SEGBIN,
    SEGFLOW,
    SEGLAUNCH,
    SEGLINE,
    SEGNODE,
    SEGREPLY_BYTE,
    SEGREPLY_SHORT,
    SEGREPLY_PROPERTIES,
    SEGREQUEST_ACTION,
    /**
     * Lower case unlike the others, so name() gives "unknown" and getKindOfReadSeg gives
     * "CONN_READ_unknown".
     */
    unknown;
    private static final String CONN_READ = "CONN_READ_";

    public String getKindOfReadSeg() {
        return CONN_READ + name();
    }

    //--------------------------------------------------------------------------
    /** True si le segment est un segment réponse (byte, short ou properties). */
    public boolean isPopable() {
        // SEGREQUEST_ACTION, SEGBIN and the other non-reply kinds all give false here.
        return (this.isSegmentReplyByte()
                || this.isSegmentReplyShort()
                || this.isSegmentReplyProperties()
        );
    }

    //--------------------------------------------------------------------------
    public boolean isSegmentAction() {
        // Identity comparison is enough because each enum constant is a single instance.
        return this == SEGREQUEST_ACTION;
    }

    //--------------------------------------------------------------------------
    public boolean isSegmentBinary() {
        return this == SEGBIN;
    }

    //--------------------------------------------------------------------------
    public boolean isSegmentFlow() {
        return (this == SEGFLOW);
    }

    //--------------------------------------------------------------------------
    public boolean isSegmentLaunch() {
        return this == SEGLAUNCH;
    }

    //--------------------------------------------------------------------------
    public boolean isSegmentLine() {
        return this == SEGLINE;
    }

    //--------------------------------------------------------------------------
    public boolean isSegmentNode() {
        return (this == SEGNODE);
    }

    //--------------------------------------------------------------------------
    public boolean isSegmentReplyByte() {
        return (this == SEGREPLY_BYTE);
    }

    public boolean isSegmentReplyShort() {
        return (this == SEGREPLY_SHORT);
    }

    public boolean isSegmentReplyProperties() {
        return (this == SEGREPLY_PROPERTIES);
    }

    //--------------------------------------------------------------------------
    @Override
    public String toString() {
        // Returns the exact constant name, so the text matches what valueOf accepts.
        return name();
    }

}
