/*
 * Holds one report parameter as an id and value pair, and lets callers read the value as text, a
 * boolean or an int. It renders the pair in two forms: "id=value," for dump and "id=value" for
 * toStringedElement.
 */
package com.ixvodex.x3.comm.client.printsrv;

public class CReportParam {

	public final static String PPS_PREFIX = "+";
	static final int MAXSTR = 127;
	static final char PARAM_VAR_PREFIX = '_';
	static final char SUFFIX = 7;
	static final char SEPARATOR = '=';

	private String pId;
	private String pValue;

	CReportParam(String aId, String aValue) {
		setValue(aValue);
		this.pId = aId;
	}

	String dump() {
		int wLen = this.pId.length() + this.pValue.length() + 2; // 2 for a '='
																	// & ','
		return new StringBuffer(wLen)
										.append(this.pId)
										.append('=')
										.append(this.pValue)
										.append(',')
										.toString();
	}

	/**
	 * Only "on", in any letter case, gives true; null, empty or any other text gives false.
	 */
	boolean getBooleanValue() {
		if (this.pValue == null) {
			return false;
		}
		if (this.pValue.length() == 0) {
			return false;
		}
		return this.pValue.equalsIgnoreCase("on");
	}

	/**
	 * Any parse failure, including a null value, yields -1, so a stored "-1" can't be told apart
	 * from bad input.
	 */
	int getIntValue() {
		try {
			return Integer.parseInt(this.pValue);
		} catch (Exception e) {
			return -1;
		}
	}

	String getValue() {
		return this.pValue;
	}

	boolean isClientParam() {
		// A parameter is a client parameter when its id starts with PPS_PREFIX, e.g. "+Printer".
		return this.pId.startsWith(PPS_PREFIX);
	}

	void setValue(String aValue) {
		this.pValue = aValue;
	}

	/**
	 * The value must be non-null, since its length is read. Example: id "Max" with value "15"
	 * gives "Max=15".
	 */
	String toStringedElement() {
		// //
		// Construct CReportParam as a String
		// ParamName=ParamValue
		// //
		int wLenId = this.pId.length();
		int wLenValue = this.pValue.length();
		StringBuffer wElement = new StringBuffer(wLenId + 1 + wLenValue); // 1
																			// for
																			// SEPARATOR
		wElement.append(this.pId).append(SEPARATOR).append(this.pValue);
		return wElement.toString();
	}

}
