package com.ixvodex.testers.x3.servers;

import com.ixvodex.util.CStringFacilities;

import java.math.BigDecimal;

/**
 * Méthodes statiques de test.
 */
public class CMethodStaticTester {

	/**
	 * Méthode retournant un string.
	 * 
	 * @param aText String Un texte.
	 * @param aDecimal BigDecimal Un decimal.
	 * @return String Description du texte et du décimal.
	 */
	public static String simuReturnString(String aText, BigDecimal aDecimal)
	{
		// aDecimal must not be null. toPlainString avoids exponent form, e.g. 1E+3 prints as 1000.
		return CStringFacilities.toStringDescr(aText, aDecimal.toPlainString());
	}
	
}
