/*
 * Holds the list page state beyond the inherited id and result: the raw criteria array, the
 * criteria properties derived from it, and the line count, which starts at 10.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.ITracer;

import java.util.Properties;

/** Page List ctx.
 *
 */
public class CTsvcTesterPageObjectListCtx extends CTsvcTesterPageCtx {
    
 //private attribut
    private String[] pCriterias = null;
    /**
     * Rebuilt by each setCriterias call and never set on its own.
     */
    private Properties pPropertiesCriterias = new Properties();
    private int pNbLines = 10;
 //Constructor
    CTsvcTesterPageObjectListCtx(final ITracer aTracer) {
        super(aTracer);
    }
    
    Properties getCriteriasInProperties() {
        return pPropertiesCriterias;
    }
    
    String[] getCriterias() {
        return pCriterias;
    }
    
    boolean hasCriterias() {
        return pCriterias != null && pCriterias.length > 0;
    }

    int getNbLines() {
        return pNbLines;
    }
    
    void setNoCriteria() {
        // An empty array leaves the properties empty, so a query sends no criteria.
        setCriterias(new String[0]);
    }
    
    /**
     * Stores the raw array and rebuilds the properties, each under its array index. Empty values
     * before the first non-empty one are kept, and the first empty value after it ends the list.
     * Example: {"", "a", "b", "", "c"} gives 0="", 1=a and 2=b.
     */
    void setCriterias(final String[] aCriterias) {
        pCriterias = aCriterias;
        //Création des properties criterias
        pPropertiesCriterias.clear();
        if (aCriterias != null) {
            int wMax = aCriterias.length;
            boolean wFoundCriteria = false;
            for (int wI = 0; wI < wMax; wI++) {
                String wCriteria = aCriterias[wI];
                if (wCriteria.length() == 0) {
                    if (wFoundCriteria) {
                        //fin
                        return;
                    }
                } else {
                    wFoundCriteria = true;
                }
                pPropertiesCriterias.setProperty(String.valueOf(wI), wCriteria);
            }
        }
    }
    
    void setNbLines(final int aNbLines) {
        pNbLines = aNbLines;
    }
}
