/*
 * Describes a text and a decimal through CStringFacilities, with the decimal written without
 * exponent, so 1E+3 appears as 1000.
 */
package com.ixvodex.testers.x3.servers;

import com.ixvodex.util.CStringFacilities;

import java.math.BigDecimal;

public class CMethodStaticTester {

	public	  static String simuReturnString(String aText, BigDecimal aDecimal) {

		return(CStringFacilities.toStringDescr(aText, aDecimal.toPlainString()));    	
	
	}

}
