/*
 * Wraps a String so it can be passed where a CharSequence is expected, with every CharSequence
 * call and toString going straight to the wrapped value.
 */
package com.ixvodex.x3.comm.protocol;

public class CClob implements CharSequence {

	private String pValue;

	// ---------------------------------------------------------
	// Constructeurs
	// ---------------------------------------------------------
	public CClob() {
	    // Defaults to an empty string, so length() is 0 rather than failing.
	    this("");
	}
	//-------------------------------------------------
	public CClob(String aValue) {
	    // A null value is stored as is: getValue and toString then return null, while charAt,
	    // length and subSequence throw NullPointerException.
	    pValue = aValue;
	}

	// ---------------------------------------------------------
	// Methodes public de l'interface CharSequence
	//	-charAt
	//	-length
	//	-subSequence
	// ---------------------------------------------------------
	@Override
	public char charAt(int index) {
		return pValue.charAt(index);
	}
  	//-------------------------------------------------
	@Override
	public int length() {
		return pValue.length();
	}
	//-------------------------------------------------
	@Override
	public CharSequence subSequence(int start, int end) {
		return pValue.subSequence(start, end);
	}

	//-------------------------------------------------
	// Methodes public
	//-------------------------------------------------
	public String getValue() {
		return pValue;
	}

	//-------------------------------------------------
	public String toString() {
		return getValue();
	}

}
