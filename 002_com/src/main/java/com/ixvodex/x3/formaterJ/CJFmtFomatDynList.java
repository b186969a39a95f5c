package com.ixvodex.x3.formaterJ;

import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlDyn;

import java.util.Vector;

/**
 * <p>
 * Title: CJFmtFomatDynList
 * </p>
 * <p>
 * Description: Liste de Format Dynamique, indexee par code <br/>
 * On utilise cette liste pour avoir un cache de format
 * </p>
 * 
 */
public class CJFmtFomatDynList extends CJFmtObject implements IDescriber, ITraversable {

    /** LABEL_NB_DYN_FMT */
    private static final String LABEL_NB_DYN_FMT = "NbDynFormat";

    /** Liste des formats dynamiques */
    private Vector<CJFmtCtrl>   pFmtCtrlDynList  = new Vector<CJFmtCtrl>();
    /** Format list Has Been Modified */
    private boolean             pIsModified      = false;

    /**
     * Constructeur
     */
    public CJFmtFomatDynList() {
        super();
    }

    /**
     * @return TRUE si vide
     */
    public boolean isEmpty() {
        return pFmtCtrlDynList.size() == 0;
    }

    /**
     * Purge de la liste des descriptions
     */
    void clear() {
        // This does not set pIsModified.
        pFmtCtrlDynList.clear();
    }

    /**
     * cette liste contient elle le code donne ?
     * 
     * @param aCode Code
     * @return TRUE si ce code est ici
     */
    public boolean contains(char aCode) {
        // Linear scan over the list. addFormat replaces an existing code in place, so each code
        // occurs at most once.
        return getFmtCtrl(new Character(aCode)) != null;
    }

    /**
     * 
     * @param aCode Code
     * @return null si la liste ne contient pas ce code
     */
    public CJFmtCtrl getFmtCtrl(Character aCode) {
        CJFmtCtrl wFmtCtrl;
        int wMax;

        wMax = pFmtCtrlDynList.size();
        for (int i = 0; i < wMax; ++i) {
            wFmtCtrl = pFmtCtrlDynList.get(i);
            // Matches with Character.equals, so a null aCode never matches.
            if (wFmtCtrl.getCode().equals(aCode)) {
                return wFmtCtrl;
            }
        }
        return null;
    }

    /**
     * 
     * @param aCode Code
     * @return idx du Ctrl ou -1 si non trouve
     */
    public int getFmtCtrlIdx(Character aCode) {
        CJFmtCtrl wFmtCtrl;
        int wMax;

        wMax = pFmtCtrlDynList.size();
        for (int i = 0; i < wMax; ++i) {
            wFmtCtrl = pFmtCtrlDynList.get(i);
            if (wFmtCtrl.getCode().equals(aCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return TRUE si la liste a ete modifiee
     */
    public boolean isModified() {
        return pIsModified;
    }

    /**
     * <b>Raz Modifications</b>
     */
    public void razModifications() {
        // After a reset, isModified is TRUE only if addFormat has succeeded since then.
        pIsModified = false;
    }

    /**
     * @return la description de la liste
     */
    public String toString() {
        return toStringDescr();
    }

    /**
     * <b>Affectation/Ajout d une nouvelle definition pour le Format Field</b>
     * 
     * @param aCtx Le contexte
     * @param aCode Code
     * @param aFormat Format
     * @param aComplement Complement
     * @throws Exception dynamic format string has a wrong length
     */
    public void addFormat(IJFmtContext aCtx, String aCode, String aFormat, String aComplement) throws Exception {
        Character wChar;
        int wIdx;
        CJFmtCtrl fmtField;

        // A null or empty code is silently ignored and the list is not flagged as modified. Only
        // the first character is used, so "AB" is stored under 'A'.
        if (aCode != null && aCode.length() != 0) {
            wChar = new Character(aCode.charAt(0));
            wIdx = getFmtCtrlIdx(wChar);
            // The control is built before the list is touched, so if building it throws, the list
            // and pIsModified are left unchanged.
            fmtField = CJFmtCtrlDyn.newFmtCtrlDyn(aCtx, wChar, aFormat, aComplement);
            // Redefining a code keeps its position; a new code is appended at the end.
            if (wIdx != -1) {
                pFmtCtrlDynList.set(wIdx, fmtField);
            } else {
                pFmtCtrlDynList.add(fmtField);
            }
            pIsModified = true;
        }
    }

    /**
     * @return somme des longueurs des descriptions des formats
     */
    public int getLengthOfDescr() {
        CJFmtCtrlDyn wElmt;
        int wMax;
        int wLength;

        wLength = 0;
        if (!isEmpty()) {
            wMax = pFmtCtrlDynList.size();
            for (int i = 0; i < wMax; ++i) {
                // Elements are cast to CJFmtCtrlDyn. The list is filled only by addFormat.
                wElmt = (CJFmtCtrlDyn) pFmtCtrlDynList.elementAt(i);
                wLength += wElmt.getLengthOfDescr();
            }
        }
        return wLength;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    public String toStringDescr() {
        // The sum of description lengths only sizes the buffer up front. The text may be longer,
        // because it also holds the count and newlines.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    /**
     * Ajoute le nombre de formats puis la description de chacun
     * 
     * @param aSB Buffer de destination
     * @return <code>aSB</code>
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CJFmtCtrlDyn wElmt;
        int wMax;

        // An empty list writes only a count of 0. Otherwise each format's description follows the
        // count on its own line.
        if (isEmpty()) {
            addInStringDescr(aSB, LABEL_NB_DYN_FMT, 0);
        } else {
            wMax = pFmtCtrlDynList.size();
            addInStringDescr(aSB, LABEL_NB_DYN_FMT, wMax);
            for (int i = 0; i < wMax; ++i) {
                wElmt = (CJFmtCtrlDyn) pFmtCtrlDynList.elementAt(i);
                aSB.append('\n');
                wElmt.addDescrInSB(aSB);
            }
        }
        return aSB;
    }

    /**
     * Parcourt les formats jusqu a ce que <code>aTraverser</code> retourne TRUE
     * 
     * @param aTraverser Le parcoureur
     * @return TRUE si le parcours a ete arrete
     */
    public boolean traverseChilds(ITraverser aTraverser) {
        int wMax;

        if (!isEmpty()) {
            wMax = pFmtCtrlDynList.size();
            for (int i = 0; i < wMax; ++i) {
                // The traverser gets each element with its index, and the walk stops at the first
                // TRUE.
                if (aTraverser.doWhenTraverse(pFmtCtrlDynList.elementAt(i), i)) {
                    return true;
                }
            }
        }
        return false;
    }
}
