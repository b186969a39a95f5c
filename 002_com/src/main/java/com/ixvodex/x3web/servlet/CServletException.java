/*
 * Servlet-layer error codes 800 to 803, passed unchanged to the CException constructors.
 * causeToString turns a code into its name.
 */
package com.ixvodex.x3web.servlet;

import com.ixvodex.util.CException;

public class CServletException extends CException {

	private static final long serialVersionUID = 3256721797096223032L;

	/**
	 * Error code 800, not CHttpContext.PAGE_UNKNOWN, whose value is 0.
	 */
	public static final int PAGE_UNKNOWN = 800;
	public static final int NO_PAGE_GENERATOR = 801;
	public static final int CANT_READ_POST = 802;
	public static final int NO_SESSION = 803;

	
	public CServletException(int aWhy) {
        super(aWhy);
    }
    
    public CServletException(int aWhy, String aMessage) {
        super(aWhy, aMessage);
    }
 
    public CServletException(int aWhy, Throwable aCause) {
        super(aWhy, aCause);
    }
    
    public CServletException(int aWhy, Throwable aCause, String aMessage) {
        super(aWhy, aCause, aMessage);
    }
    
    /**
     * For example, 801 gives "NO_PAGE_GENERATOR"; any code not listed here is named by whyToString
     * in the parent class.
     */
    public String causeToString(int why) {        
    	switch (why) {
		case PAGE_UNKNOWN:
			return "PAGE_UNKNOWN";
		case NO_PAGE_GENERATOR:
			return "NO_PAGE_GENERATOR";
		case CANT_READ_POST:
			return "CANT_READ_POST";
		case NO_SESSION:
			return "NO_SESSION";
        }

        return super.whyToString(why);
    }
    
}
