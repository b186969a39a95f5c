/*
 * Install exception whose reason codes 100 to 105 stand for load, configuration, save, replace,
 * stop and update failures; whyToString turns those codes into their names and passes any other
 * code to CException.
 */
package com.ixvodex.x3web.installparams;

import com.ixvodex.util.CException;

public class CInstallException extends CException {
     private static final long serialVersionUID = 3257570615761645872L;

    // reasons of the exception
    public final static int    CANT_LOAD            = 100;
    public final static int    CONFIG_WRONG         = 101;
    public final static int    CANT_SAVE            = 102;
    public final static int    CANT_REPLACE         = 103;
    public final static int    STOPPED              = 104;
    public final static int    CANT_UPDATE          = 105;

    /**
     * aWhy should be one of the constants above for whyToString to name it.
     */
    public CInstallException(int aWhy) {
        super(aWhy);
    }

    public CInstallException(int aWhy, String aDetail) {
        super(aWhy, aDetail);
    }

    /**
     * Returns the name of a reason code.
     * 
     * @param aWhy the number describing the exception
     * @return string describing the why
     */
    public String whyToString(int aWhy) {
        switch (aWhy) {
            case CANT_LOAD:
                return "CANT_LOAD";
            case CONFIG_WRONG:
                return "CONFIG_WRONG";
            case CANT_SAVE:
                return "CANT_SAVE";
            case CANT_REPLACE:
                return "CANT_REPLACE";
            case STOPPED:
                return "STOPPED";
            case CANT_UPDATE:
                return "CANT_UPDATE";
        }
        // Any other code, including those defined by CException, is named by the superclass
        // mapping.
        return super.whyToString(aWhy);
    }
}
