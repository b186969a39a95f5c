package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlAlphaNum;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlComment;

import java.util.StringTokenizer;

/**
 * Classe servant de super-classe aux formatteurs de champs
 * alphanumeriques
 */
public class CJFmtFormatAlphaNum extends CJFmtFormat {

    private static final char FMT_CHAR_NOVIREBLC = 'x';

    /**
     * Suppression des blancs :
     * 0 - Supprime les espaces en début de zone.
     * 1 - Supprime les espaces en fin de zone.
     * 2 - Supprime les espaces en début et en fin de zone.
     * 3 - Supprime les espaces en début de zone et coupe au premier espace suivant.
     * 4 - Supprime tous les espaces.
     * 5 - Supprime les doublons.
     * x - Laisse la zone inchangée.
     */
    private char pVireBlanc = FMT_CHAR_NOVIREBLC;
    /** Justifie la valeur à gauche. */
    private boolean pLeftAlign = true;
    /** Effectue la tokenization du champ. */
    private boolean pL4GTokenize = false;
    /** Interdit les tokens L4G dans le champ. */
    private boolean pL4GNoTokens = false;
    /** Considère la casse (majuscule != minuscule). */
    private boolean pCheckCasse = false;

    /**
     * Constructeur
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     */
    public CJFmtFormatAlphaNum(boolean aIsVisible, String aDescrStr) {
        super(aIsVisible, aDescrStr);
    }

    /**
     * @return true si les blancs doivent être supprimés
     */
    public boolean vireBlancs() {
        return pVireBlanc != FMT_CHAR_NOVIREBLC;
    }

    /**
     * @return true si un blanc doit être supprimé en début de zone
     */
    public boolean vireBlancsBegin() {
        return pVireBlanc == '0' || pVireBlanc == '2';
    }

    /**
     * Supprime les espaces en fin de zone (option V active ou vireBlanc 1 ou 2)
     * @param aCtx contexte de format
     * @return true si un blanc doit être supprimé en fin de zone
     */
    public boolean vireBlancsEnd(IJFmtContext aCtx) {
        return aCtx.fmtCtxIsVOn() || pVireBlanc == '1' || pVireBlanc == '2';
    }

    /**
     * @return true si la tokenization doit être faite
     */
    public boolean l4GTokenize() {
        return pL4GTokenize;
    }

    /**
     * @return true si les tokens ne sont pas autorisés (L4G)
     */
    public boolean l4GNoTokens() {
        return pL4GNoTokens;
    }

    /**
     * @return true si la casse doit être prise en compte (majuscule != minuscule)
     */
    public boolean checkCasse() {
        return pCheckCasse;
    }

    /**
     * Justifie la zone à gauche.
     * @param aCtx contexte de format
     * @return true si la zone doit être justifiée à gauche
     */
    public boolean leftAlign(IJFmtContext aCtx) {
        return pLeftAlign && pVireBlanc != '4' && pVireBlanc != '3' && !vireBlancsEnd(aCtx);
    }

    /**
     * On parcourt le dictionnaire des caractères, et vérifie que les caracteres autorises sont presents <b>dans l'ordre</b> du dictionnaire.
     * Un caractere non autorise provoque une erreur de format.
     * <br>
     * La valeur passee en parametre peut etre null.
     * @see com.ixvodex.x3.formaterJ.CJFmtFormat#formatField(IJFmtContext, String, boolean)
     */
    @Override
    public String formatField(IJFmtContext aCtx, String aValue, boolean aX3Data) throws Exception {

        String wResult = null;

        try {

            String wValue = (aValue == null ? "" : aValue);
            int wValLen = wValue.length();
            StringBuilder wFormat = new StringBuilder();

            boolean wIsEmpty = true;

            int wFmtCtrlSize = getFmtCtrlList().getSize();
            int wValIdx = 0;
            for (int i = 0; i < wFmtCtrlSize; i++) {

                CJFmtCtrl wFmtCtrl = getFmtCtrlList().getFmtCtrl(i);

                if (wFmtCtrl.isComment()) {
                    wFormat.append(wFmtCtrl.getChar());
                } else if (wValIdx < wValLen) {
                    CJFmtCtrlAlphaNum wFmtCtrlAlpha = (CJFmtCtrlAlphaNum) wFmtCtrl;
                    char wChar = wFmtCtrlAlpha.checkChar(aValue.charAt(wValIdx), wIsEmpty, checkCasse());
                    if (wChar != '\u0000') {
                        wFormat.append(wChar);
                        wValIdx++;
                    } else {
                        errorPostFormat("Bad character[" + aValue.charAt(wValIdx) + "] - Pos[" + (wValIdx + 1) + "]");
                    }
                    wIsEmpty = wIsEmpty && (wChar == ' ');
                } else {
                    wFormat.append(' ');
                }

            }

            if (!optNoValueIfEmpty(aCtx) || wFormat.length() != 0) {
                // Vire les blancs
                if (aCtx.fmtCtxIsVOn() || vireBlancs()) {
                    wFormat = checkVireBlc(aCtx, wFormat);
                }
                // Tokens L4G
                if (l4GNoTokens())
                    checkL4GNoTokens(wFormat);
                else if (l4GTokenize())
                    wFormat = checkL4GTokenize(wFormat);

                // Justifie
                if (wFormat.length() != 0 && leftAlign(aCtx))
                    wFormat = checkLeftAlign(wFormat, wFmtCtrlSize);
            }

            wResult = wFormat.toString();

        } catch (Exception e) {
            String wMsg = (e.getMessage() == null ? e.getClass().getName() : e.getMessage());
            errorPostFormat("FormatField - " + wMsg + " - isX3Data[" + aX3Data + "] - Input[" + aValue + "]");
        }
        return wResult;
    }

    /**
     * Déformatage de la zone.
     * <br>
     * La valeur passee en parametre peut etre null.
     * @see com.ixvodex.x3.formaterJ.CJFmtFormat#unformatField(IJFmtContext, String, boolean)
     */
    @Override
    public String unformatField(IJFmtContext aCtx, String aValue, boolean aX3Data) throws Exception {
        String wResult = null;
        try {
            StringBuilder wFormat = new StringBuilder();
            String wValue = (aValue == null ? "" : strRightTrim(aValue));

            boolean wIsEmpty = true;
            int wMax = wValue.length() > getFmtCtrlList().getSize() ? getFmtCtrlList().getSize() : wValue.length();
            for (int i = 0; i < wMax; i++) {
                CJFmtCtrl wFmtCtrl = getFmtCtrlList().getFmtCtrl(i);
                char wChar = aValue.charAt(i);
                boolean wAppend = false;
                boolean wCheckOk;

                if (wFmtCtrl.isComment()) {
                    CJFmtCtrlComment wFmtCtrlComm = (CJFmtCtrlComment) wFmtCtrl;
                    wCheckOk = wFmtCtrlComm.checkInput(wChar);
                } else {
                    CJFmtCtrlAlphaNum wFmtCtrlAlpha = (CJFmtCtrlAlphaNum) wFmtCtrl;
                    char wCheckedChar = wFmtCtrlAlpha.checkChar(aValue.charAt(i), wIsEmpty, checkCasse());
                    wCheckOk = wCheckedChar != '\u0000';
                    if (!wCheckOk && wChar == ' ') {
                        wCheckOk = true;
                    } else {
                        wChar = wCheckedChar;
                        wAppend = wCheckOk;
                    }
                    wIsEmpty = wIsEmpty && (wChar == ' ');
                }
                if (!wCheckOk) {
                    errorPostFormat("Bad character[" + aValue.charAt(i) + "] - Pos[" + (i + 1) + "] - Input[" + wValue + "]");
                } else if (wAppend) {
                    wFormat.append(wChar);
                }
            }

            if (wIsEmpty) {
                wResult = "";
            } else {
                wResult = wFormat.toString();
            }
        } catch (Exception e) {
            String wMsg = (e.getMessage() == null ? e.getClass().getName() : e.getMessage());
            errorPostFormat("unFormatField - " + wMsg + " - isX3Data[" + aX3Data + "] - Input[" + aValue + "]");
        }
        return wResult;
    }

    /**
     * Supprime les blancs selon l'option de suppression des blancs.
     * aValue ne PEUT PAS être null.
     * @param aCtx contexte de format
     * @param aValue valeur a verifier
     * @return valeur sans les caractères blancs non significatifs
     */
    protected StringBuilder checkVireBlc(IJFmtContext aCtx, StringBuilder aValue) {

        if (aValue.length() == 0) {
            return aValue;
        }

        StringBuilder wResult = null;

        int wLen = aValue.length();
        // supprime tous les blancs
        if (pVireBlanc == '4') {
            wResult = new StringBuilder();
            for (int i = 0; i < wLen; i++) {
                char wChar = aValue.charAt(i);
                if (wChar != ' ')
                    wResult.append(wChar);
            }
        }

        // On supprime les blancs de début. On stoppe au premier blanc qui suit
        if (pVireBlanc == '3') {
            int wFirstIdx = 0;
            while (wFirstIdx < wLen && aValue.charAt(wFirstIdx) == ' ') {
                wFirstIdx++;
            }
            wResult = new StringBuilder();
            for (int i = wFirstIdx; i < wLen; i++) {
                char wChar = aValue.charAt(i);
                if (wChar == ' ')
                    break;
                else
                    wResult.append(wChar);
            }
        }

        // vv5 - Vire doublons :transforme les plages de blancs en un seul blanc
        if (pVireBlanc == '5') {
            boolean wSkip = false;
            wResult = new StringBuilder();
            for (int i = 0; i < wLen; i++) {
                char wChar = aValue.charAt(i);
                if (wChar != ' ') {
                    wResult.append(wChar);

                    if (wSkip) {
                        wSkip = false;
                    }
                } else {
                    if (!wSkip) {
                        wSkip = true;
                        wResult.append(wChar);
                    }
                }
            }

        }

        // v0 = Vire blancs début, v1 = Vire blancs fin, v2 = Vire blancs début et fin
        // Les blancs de fin sont aussi supprimés si V est actif
        if (vireBlancsBegin() || vireBlancsEnd(aCtx)) {
            if (wResult != null) {
                aValue = wResult;
                wLen = aValue.length();
            }
            int wFirstIdx = 0;
            if (vireBlancsBegin()) {
                while (wFirstIdx < wLen && aValue.charAt(wFirstIdx) == ' ') {
                    wFirstIdx++;
                }
            }
            if (wFirstIdx < wLen) {
                int wLastIdx = wLen;
                if (vireBlancsEnd(aCtx)) {
                    wLastIdx = wLen - 1;
                    while (wLastIdx >= wFirstIdx && aValue.charAt(wLastIdx) == ' ') {
                        wLastIdx--;
                    }
                    wLastIdx++;
                }

                if (wFirstIdx > 0 || wLastIdx < wLen) {
                    // Manage Out of range
                    wFirstIdx = wFirstIdx < 0 ? 0 : wFirstIdx;
                    wLastIdx = wLastIdx > wLen ? wLen : wLastIdx;

                    if (wFirstIdx >= wLastIdx) {
                        wResult = new StringBuilder(0);
                    } else {
                        char[] wTmp = new char[wLastIdx - wFirstIdx];
                        aValue.getChars(wFirstIdx, wLastIdx, wTmp, 0);
                        wResult = new StringBuilder().append(wTmp);
                    }
                }
            } else {
                wResult = new StringBuilder(0);
            }
        }

        return wResult == null ? aValue : wResult;
    }

    /**
     * Justifie la zone a gauche : complete avec des blancs jusqu'a aSize, ou tronque a aSize
     * @param aValue valeur a justifier
     * @param aSize taille de la zone
     * @return valeur justifiee
     */
    protected StringBuilder checkLeftAlign(StringBuilder aValue, int aSize) {
        int wLen = aValue.length();
        if (wLen == aSize) {
            return aValue;
        } else if (wLen < aSize) {
            for (int i = wLen; i < aSize; i++) {
                aValue.append(' ');
            }
            return aValue;
        } else {
            char[] wTmp = new char[aSize];
            aValue.getChars(0, aSize, wTmp, 0);
            return new StringBuilder().append(wTmp);
        }
    }

    // L4G Verification de l'absence de tokens
    protected void checkL4GNoTokens(StringBuilder aValue) throws Exception {
        StringTokenizer wTok = new StringTokenizer(aValue.toString());

        while (wTok.hasMoreTokens()) {
            String wNext = wTok.nextToken();
            if (CJFmtAdxTokensList.adxExistsToken(wNext))
                errorPostFormat("Ixvodex tokens are forbidden [" + wNext + "]");

        }

    }

    // Conversion de la chaine en StringTokens
    protected StringBuilder checkL4GTokenize(StringBuilder aValue) {
        StringBuilder wResult = new StringBuilder();
        // Separateurs : fins de ligne, espace et parenthese ouvrante (conserves dans le resultat)
        StringTokenizer wTok = new StringTokenizer(aValue.toString(), "\n\r (", true);

        while (wTok.hasMoreTokens()) {
            String wNext = wTok.nextToken();
            String wToken = CJFmtAdxTokensList.adxGetToken(wNext);
            if (wToken == null)
                wResult.append(wNext);
            else
                wResult.append(wToken);
        }
        return wResult;

    }

    //
    // Analyse du format de saisie
    //

    /**
     * Parse
     */
    @Override
    protected CJFmtParserCtx parseFormatNewCtx() {
        return new CJFmtParserCtxAlphaNum();
    }

    /**
     * Parse
     */
    @Override
    protected boolean parseFormatCheck(char aChar, CJFmtParserCtx aParseCtx, IJFmtContext aFmtCtx) {
        return ((aChar == 'A')
                || (aChar == 'a')
                || (aChar == 'L')
                || (aChar == '#')
                || (aChar == 'B')
                || (aChar == 'b')
                || (aChar == 'C')
                || (aChar == 'X')
                || (aFmtCtx.fmtCtxHasDynFmtCtrl(aChar)));
    }

    /**
     * Parse
     */
    @Override
    protected String getDefaultFormatCheck() {
        return "X";
    }

    /**
     * Parse
     */
    @Override
    protected void parseFormatStop(CJFmtParserCtx aCtx) throws Exception {
        super.parseFormatStop(aCtx);

    }

    //
    // Specifiques
    //

    /**
     * Parse
     */
    @Override
    public int parseOptions(char aChar, int aIdx, String aOptionStr) throws Exception {

        int wIdx = aIdx;
        boolean wLast = (aIdx >= aOptionStr.length() - 1);
        boolean wDone = true;

        switch (aChar) {
        // Case sensitive
        case 'A':
            pCheckCasse = true;
            break;

        // L4G : TD interdit les tokens, T seul tokenize le champ
        case 'T':
            if (wLast || aOptionStr.charAt(aIdx + 1) != 'D') {
                pL4GTokenize = true;
            } else {
                wIdx++;
                pL4GNoTokens = true;
            }
            break;

        // Justification a gauche
        case 'b':
            pLeftAlign = true;
            break;
        // Suppression des blancs, suivie eventuellement du mode 0 a 5
        case 'v':
            pVireBlanc = '0';
            if (!wLast) {
                char wNextChar = aOptionStr.charAt(aIdx + 1);
                switch (wNextChar) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                    pVireBlanc = wNextChar;
                    wIdx = aIdx + 1;
                    break;
                default:
                    // on ne fait rien, on a dejà traite le 0 et aIdx reste vrai
                }
            }
            break;
        // Options inconnue
        default:
            wDone = false;
            break;
        }

        if (!wDone)
            super.parseOptions(aChar, aIdx, aOptionStr);

        return wIdx;

    }

    /**
     * Description textuelle du formatteur
     */
    @Override
    public StringBuilder toStringBuilder() {
        StringBuilder wBf = super.toStringBuilder();
        wBf.append("VireBlanc[").append(vireBlancs()).append("]");
        wBf.append("-AdjustLeft[").append(pLeftAlign).append("]");
        wBf.append("-L4GTokenize[").append(pL4GTokenize).append("]");
        wBf.append("-L4GNoTokens[").append(pL4GNoTokens).append("]");

        wBf.append("-CheckCasse[").append(pCheckCasse).append("]").append("\n");
        return wBf;
    }

    /**
     * Creation d'un formatteur de champ AlphaNumerique a partir des arguments.
     * <br><br> La premiere lettre de l'option choisit la sous-classe
     * (<b>@</b>, <b>H</b>, <b>I</b>, <b>R</b>, <b>U</b>, <b>V</b>, <b>W</b>).<br>
     * Pour <b>R</b>, la seconde lettre de l'option donne le type.
     * @param aCtx contexte de format
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     * @param aOptionStr options du format
     * @param aFormatStr format du champ
     * @param aInputFmt format de saisie
     * @return Objet CJFmtFormatAlphaNum
     * @throws Exception
     */
    public static CJFmtFormat newFormat(IJFmtContext aCtx, boolean aIsVisible, String aDescrStr, String aOptionStr,
            String aFormatStr, boolean aInputFmt) throws Exception {

        CJFmtFormatAlphaNum wResult = null;

        int wStartOption = 0;
        if (aOptionStr.length() > 0) {
            switch (aOptionStr.charAt(0)) {
            case '@':
                wResult = new CJFmtFormatAlphaNumL4G(aIsVisible, aDescrStr);
                wStartOption++;
                break;
            case 'H':
                wResult = new CJFmtFormatAlphaNumHelp(aIsVisible, aDescrStr);
                wStartOption++;
                break;
            case 'I':
                wResult = new CJFmtFormatAlphaNumImage(aIsVisible, aDescrStr);
                wStartOption++;
                break;
            case 'R':
                if (aOptionStr.length() >= 2) {
                    char wType = aOptionStr.charAt(1);
                    wResult = new CJFmtFormatAlphaNumRtf(aIsVisible, aDescrStr, wType);
                    wStartOption += 2;
                }
                break;
            case 'U':
                wResult = new CJFmtFormatAlphaNumExec(aIsVisible, aDescrStr);
                wStartOption++;
                break;
            case 'V':
                wResult = new CJFmtFormatAlphaNumStyle(aIsVisible, aDescrStr);
                wStartOption++;
                break;
            case 'W':
                wResult = new CJFmtFormatAlphaNumLabel(aIsVisible, aDescrStr);
                wStartOption++;
                break;
            default:
                break;
            }
        }
        if (wResult == null) {
            wResult = new CJFmtFormatAlphaNum(aIsVisible, aDescrStr);
        }

        wResult.parse(aCtx, aOptionStr.substring(wStartOption), aFormatStr, aInputFmt);

        return wResult;
    }

}
