package com.ixvodex.x3.comm.protocol;

/** Kind de Format de Segment. */
public enum EFormatKind {
    //

    /** Format Edit. */
    EDIT,
    /** Format Rough. */
    ROUGH,
    /** Format Show. */
    SHOW;

    //--------------------------------------------------------------------------
    /** Retourne EFormatKind.Show. */
    public static EFormatKind defaultKind() {
        return SHOW;
    }

    //--------------------------------------------------------------------------
    /** Retourne true si EDIT. */
    public boolean isEdit() {
        // Enum constants are singletons, so this equals is an identity test.
        return EDIT.equals(this);
    }

    //--------------------------------------------------------------------------
    /** Retourne true si ROUGH. */
    public boolean isRough() {
        return ROUGH.equals(this);
    }

    //--------------------------------------------------------------------------
    /** Retourne true si SHOW. */
    public boolean isShow() {
        return SHOW.equals(this);
    }

    //--------------------------------------------------------------------------
    /** Retourne le nom de l'énumération en minuscules. */
    public String lowerCaseName() {
        // Lowercases with the JVM default locale, e.g. "show" for SHOW.
        return super.name().toLowerCase();
    }

}
