package com.ixvodex.x3.formaterJ;

/**
 * <p>
 * Title: CJFmtException
 * </p>
 * <p>
 * Description: Exception levee par le Formater, en cours de format ou d unformat.<br/>
 * On place juste le message d erreur
 * </p>
 * 
 */
public class CJFmtException extends Exception {

    /** serialVersionUID */
    private static final long serialVersionUID = -7313320222963202722L;

    /**
     * Constructeur
     * 
     * @param aMsg Message de l Exception
     */
    public CJFmtException(String aMsg) {
        // Carries only the message, with no cause attached. Callers get the error text from
        // getMessage.
        super(aMsg);
    }
}
