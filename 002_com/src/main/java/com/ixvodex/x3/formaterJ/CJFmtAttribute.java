package com.ixvodex.x3.formaterJ;

import java.util.StringTokenizer;

/**
 * <p>
 * Title: CJFmtAttribute
 * </p>
 * <p>
 * Description: Classe pour la gestion des attributs de formatage
 * </p>
 * 
 */
class CJFmtAttribute extends CJFmtObject {

    /** Nombre maximum d'attribut */
    private static final int   ATTR_MAX     = 11;
    /** Delimiteur des attributs : <b>,</b> */
    private static final String ATTR_DELIMS = new Character(',').toString();

    /** Attributs lus */
    private String[]           pAttrTab     = new String[ATTR_MAX];

    /**
     * Constructeur
     */
    public CJFmtAttribute() {
        super();
        for (int i = 0; i < ATTR_MAX; ++i) {
            pAttrTab[i] = null;
        }
    }

    /**
     * Lit les attributs situes entre <code>aIdx</code> et le <b>}</b> de fin
     * 
     * @return index du <b>}</b> de fin, -1 si absent
     */
    public int parse(int aIdx, String aFormatDescr, String aOptions) throws Exception {
        StringTokenizer wAttrTok;
        int wIdx;
        String wMsg;
        int wLastIdx;

        wMsg = null;
        // The closing '}' is searched from the start of aOptions, not from aIdx. Attributes are
        // taken only from the text between aIdx and that brace.
        wLastIdx = aOptions.indexOf('}');
        if (wLastIdx == -1) {
            wMsg = "No end delimeter found [}]";
        } else {
            wIdx = 0;
            // StringTokenizer skips empty tokens, so "a,,b" fills two slots, not three. Tokens
            // after the eleventh are dropped. Slots that get no token keep their previous value.
            wAttrTok = new StringTokenizer(aOptions.substring(aIdx, wLastIdx), ATTR_DELIMS);
            while (wAttrTok.hasMoreElements() && wIdx < ATTR_MAX) {
                pAttrTab[wIdx++] = strFullTrim(wAttrTok.nextToken());
            }
        }
        if (wMsg != null) {
            errorPost("Bad attribute description - " + wMsg + " [" + aFormatDescr + "]");
        }
        return wLastIdx;
    }

}
