package com.ixvodex.x3.formaterJ;

/**
 * <p>
 * Title: CJFmtDateEmpty
 * </p>
 * <p>
 * Description: Date vide
 * </p>
 * 
 */
class CJFmtDateEmpty extends CJFmtDate {

    /**
     * Constructeur
     */
    public CJFmtDateEmpty() {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.formaterJ.CJFmtDate#checkUnformat()
     */
    public void checkUnformat() throws Exception {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.formaterJ.CJFmtDate#toString()
     */
    public String toString() {
        // This is a fixed blank mask, whatever day, month or year has been set. checkUnformat
        // above accepts any content.
        return "  /  /  ";
    }

}
