/*
 * Holds a config as a Properties table and reads it through typed getters that parse the stored
 * text on each call: a missing key gives the getter's default, a present but malformed number
 * throws NumberFormatException. Values come from a properties file or text, from another
 * Properties, or from typed setters that store the String form and return the former value. Sorted
 * dumps list the keys through a TreeSet so traces are stable.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.encoder.CCrypton;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Parameters (key, value) of a config, with typed getters. A missing number reads 0; a value
 * stored crypted has the prefix of CCrypton.
 */
public class CConfigBase extends Properties implements IDescriber, ITraceDescriber {

	private static final long serialVersionUID = 1L;

	/** ----------------------------------
	 * @return true for "true", "on", "yes" and "1", in any case
	 */
	public static boolean isTrueValue(String aValue) {
		// Only these four spellings are true and the null of a missing key is false; "1" is
		// compared exactly, the words ignoring case, e.g. "YES" is true but "2" is false.
		return "true".equalsIgnoreCase(aValue) || "on".equalsIgnoreCase(aValue) || "yes".equalsIgnoreCase(aValue) || "1".equals(aValue);
	}

	protected ITracer pTracer;

	public CConfigBase() {
		this(CTracerNull.getInstance());
	}

	public CConfigBase(ITracer aTracer) {
		super();
		pTracer = aTracer;
	}

	public CConfigBase(ITracer aTracer, Properties aParams) {
		this(aTracer);
		putAll(aParams);
	}

	/** ----------------------------------
	 * @param aParamString the path of a properties file, or the text of properties
	 */
	public CConfigBase(ITracer aTracer, String aParamString) {
		this(aTracer);
		File wFile = new File(aParamString);
		// An existing regular file is read as properties, any other string is parsed as properties
		// text, so a mistyped path is read as text rather than failing; try-with-resources closes
		// the reader.
		try (Reader wReader = wFile.isFile() ? new FileReader(wFile) : new StringReader(aParamString)) {
			load(wReader);
		} catch (IOException e) {
			// Wrapped unchecked so the constructor declares no IOException.
			throw new UncheckedIOException(e);
		}
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return CStringFacilities.addInStringDescr(aSB, "NbParams", size());
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("NbParams", size());
		return aTB;
	}

	public boolean getBoolParam(String aKey) {
		return isTrueValue(getProperty(aKey));
	}

	/** ----------------------------------
	 * @return the value as stored, crypted
	 */
	public String getCryptedParam(String aKey) {
		return getProperty(aKey);
	}

	/** ----------------------------------
	 * @return the value, decrypted when stored crypted; null when missing
	 */
	public String getDeCryptedParam(String aKey) {
		String wValue = getProperty(aKey);
		// A value that CCrypton.isCryptedPrefixedString does not recognise is returned unchanged.
		if (!CCrypton.isCryptedPrefixedString(wValue)) return wValue;
		try {
			return CCrypton.X3DecryptPrefixedString(wValue);
		} catch (CException e) {
			// The decrypt failure is rethrown unchecked, naming the key but not its value.
			throw new IllegalStateException("Can't decrypt the parameter [" + aKey + "].", e);
		}
	}

	/** ----------------------------------
	 * @return true if the debug flag aKey is on
	 */
	public boolean getDebugFlag(String aKey) {
		return getBoolParam(aKey);
	}

	/** ----------------------------------
	 * @return the first character of the value, ' ' if it is missing or empty
	 */
	public char getCharParam(String aKey) {
		String wValue = getProperty(aKey);
		// Leading spaces are not trimmed, so " x" gives ' '.
		return (wValue == null || wValue.isEmpty()) ? ' ' : wValue.charAt(0);
	}

	public float getFloatParam(String aKey, float aDefault) {
		String wValue = getProperty(aKey);
		return (wValue == null) ? aDefault : Float.parseFloat(wValue.trim());
	}

	public int getIntParam(String aKey) {
		return getIntParam(aKey, 0);
	}

	public int getIntParam(String aKey, int aDefault) {
		String wValue = getProperty(aKey);
		// The value is trimmed before parsing, so " 12 " reads 12; an empty or non-numeric value
		// throws NumberFormatException rather than giving aDefault.
		return (wValue == null) ? aDefault : Integer.parseInt(wValue.trim());
	}

	public JSONObject getJSonParam(String aKey) throws JSONException {
		return new JSONObject(getProperty(aKey));
	}

	public int getLengthOfDescr() {
		return 32;
	}

	public long getLongParam(String aKey) {
		String wValue = getProperty(aKey);
		// Unlike getIntParam there is no default argument: a missing key reads 0.
		return (wValue == null) ? 0 : Long.parseLong(wValue.trim());
	}

	public String getParam(String aKey) {
		return getProperty(aKey);
	}

	public String getStrParam(String aKey) {
		return getProperty(aKey);
	}

	public boolean hasParam(String aKey) {
		return containsKey(aKey);
	}

	/** ----------------------------------
	 * @return the former value of aKey, null if it had none (so are the other setters)
	 */
	public String setParam(String aKey, int aValue) {
		return setParam(aKey, String.valueOf(aValue));
	}

	public String setParam(String aKey, long aValue) {
		return setParam(aKey, String.valueOf(aValue));
	}

	public String setParam(String aKey, boolean aValue) {
		return setParam(aKey, String.valueOf(aValue));
	}

	/** ----
	 * A null value removes the parameter.
	 */
	public String setParam(String aKey, String aValue) {
		// setProperty returns the former value and remove the removed one, both Objects cast back
		// to String.
		return (String) (aValue != null ? setProperty(aKey, aValue) : remove(aKey));
	}

	/** ----------------------------------
	 * Stores "true" or "false" as aValue reads (see isTrueValue).
	 */
	public String setBooleanParam(String aKey, String aValue) {
		// The text is normalised through isTrueValue, so "on" is stored as "true" and anything
		// else as "false".
		return setParam(aKey, isTrueValue(aValue));
	}

	/** ----------------------------------
	 * @throws NumberFormatException if aValue is not an integer
	 */
	public String setIntParam(String aKey, String aValue) {
		// Parsed and then stored through setParam(String, int), so " 7 " is stored as "7".
		return setParam(aKey, Integer.parseInt(aValue.trim()));
	}

	/** ----------------------------------
	 * @throws NumberFormatException if aValue is not a long
	 */
	public String setLongParam(String aKey, String aValue) {
		return setParam(aKey, Long.parseLong(aValue.trim()));
	}

	public void setTracer(ITracer aTracer) {
		pTracer = aTracer;
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/** ----------------------------------
	 * @return the description then every parameter " key=[value]", sorted by key
	 */
	public String toStringDescrFull() {
		StringBuilder wSB = addDescrInSB(new StringBuilder(getLengthOfDescr()));
		// stringPropertyNames also takes defaults and skips entries whose key or value is not a
		// String; the TreeSet orders keys alphabetically.
		for (String wKey : new TreeSet<>(stringPropertyNames())) CStringFacilities.addInStringDescr(wSB, wKey, getProperty(wKey));
		return wSB.toString();
	}

	/** ----------------------------------
	 * @return every parameter "key=[value]", sorted by key and separated by aSep
	 */
	public String toStringDescrFull(String aSep) {
		StringBuilder wSB = new StringBuilder();
		for (String wKey : new TreeSet<>(stringPropertyNames())) {
			// The separator goes before every entry but the first, so one parameter gives no
			// separator.
			if (wSB.length() > 0) wSB.append(aSep);
			wSB.append(CStringFacilities.toStringDescr(wKey, getProperty(wKey)));
		}
		return wSB.toString();
	}
}
