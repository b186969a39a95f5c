/*
 * Signals failures in this package with a numeric reason code carried by CException; whyToString
 * turns each code defined here into its constant name and hands any other code to the superclass.
 * Codes in the 100s cover parser setup, loading, saving, updating and reading. The 200s cover
 * failed lookups of a server, service or folder, and the 300s cover id format and duplicates.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.util.CException;

public class CX3WorldException extends CException
{
    private static final long serialVersionUID = 4120855443058080052L;


    public static final int CANT_INIT_PARSER = 100;
    public static final int CANT_LOAD   = 101;
    public static final int CANT_SAVE   = 102;
    public static final int CANT_MAJ    = 103;
    public static final int CANT_READ   = 104;
    public static final int CANT_FIND_SERVER  = 200;
    public static final int CANT_FIND_SERVICE = 201;
    public static final int CANT_FIND_FOLDER  = 202;
    public static final int BAD_ID_FORMAT     = 300;
    public static final int ALREADY_EXIST   = 301;


    /**
     * Code-only form; the message is left to CException.
     */
    public CX3WorldException(int aWhy)
    {
        super(aWhy);

    }

    public CX3WorldException(int aWhy, String aMessage)
    {
        super(aWhy, aMessage);
    }

    @Override
    public  String whyToString(int aWhy) 
    {
        switch (aWhy) 
        {
        case CANT_INIT_PARSER:
            return "CANT_INIT_PARSER"; 
        case CANT_LOAD:
            return "CANT_LOAD";
        case CANT_SAVE:
            return "CANT_SAVE";
        case CANT_MAJ:
            return "CANT_MAJ";
        case CANT_READ:
            return "CANT_READ";
        case CANT_FIND_SERVER:
            return "CANT_FIND_SERVER";
        case CANT_FIND_SERVICE:
            return "CANT_FIND_SERVICE";
        case CANT_FIND_FOLDER:
            return "CANT_FIND_FOLDER";
        case BAD_ID_FORMAT:
            return "BAD_ID_FORMAT";
        case ALREADY_EXIST:
            return "ALREADY_EXIST";
        default:
            // Codes not listed here, such as 0 or 999, get the superclass text.
            return super.whyToString(aWhy);
        }
    }  
}
