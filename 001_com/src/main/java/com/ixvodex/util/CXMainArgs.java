/*
 * Parses command-line arguments into the Properties it extends, keyed by the option name without
 * its dash. loadArgs builds the list of known keys from the three arrays, stores each key with its
 * value, then checks the required keys, handing every problem to the abstract hooks, which may
 * throw or only note it. A given info key turns off the required-key check, and getInfoText picks
 * which subclass text to return.
 */
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The arguments of a program, "-key value" or "-flag": each key is one of the info keys (help,
 * version, usage), of the not required keys or of the required keys given at the loading. The
 * hooks say what a missing required key, an unknown key or a value without key does.
 */
public abstract class CXMainArgs extends Properties {

	private static final long serialVersionUID = 1L;

	private static final String ARG_LANG = "l";
	private static final String DEF_LANG = "ENG";

	/**
	 * The raw arguments, appended to by each loadArgs call.
	 */
	private final ArrayList<String> pInputArgs = new ArrayList<>();
	/**
	 * Set by loadArgs; empty until then, so isInfoArg returns false.
	 */
	private String[] pInfoArgs = new String[0];

	protected CXMainArgs() {
		super();
	}

	protected CXMainArgs(String[] aInputArgs, String[] aInfoArgs, String[] aNotRequiredArgs, String[] aRequiredArgs) throws Exception {
		this();
		loadArgs(aInputArgs, aInfoArgs, aNotRequiredArgs, aRequiredArgs);
	}

	/** ----
	 * @return the value of the key aKey as an Integer, null if the key is not given
	 */
	public Integer getArgInt(String aKey) {
		String wValue = getProperty(aKey);
		// A value that is not an int after trimming makes Integer.valueOf throw
		// NumberFormatException. A flag given without a value holds "" and throws too.
		return wValue == null ? null : Integer.valueOf(wValue.trim());
	}

	protected abstract String getHelp(String aCodeLang);

	/** ----
	 * @return the text of the info key given ("v" version, "h" help, else usage) in the language
	 *         aCodeLang
	 */
	public String getInfoText(String aCodeLang) {
		// "v" is tested before "h", so with both given the version wins; these literal keys are
		// used, not pInfoArgs.
		if (containsKey("v")) return getVers(aCodeLang);
		if (containsKey("h")) return getHelp(aCodeLang);
		return getUsage(aCodeLang);
	}

	/** @return the arguments as given */
	public List<String> getInputArgs() {
		return pInputArgs;
	}

	/** @return the language of the key "l", "ENG" if not given */
	public String getLang() {
		return getProperty(ARG_LANG, DEF_LANG);
	}

	/** ----
	 * @return the value of aKey; getpropertyException is called if it is not given
	 */
	public String getPropertyFail(String aKey) throws Exception {
		String wValue = getProperty(aKey);
		// If the hook returns without throwing, null is returned.
		if (wValue == null) getpropertyException(aKey);
		return wValue;
	}

	protected abstract String getUsage(String aCodeLang);

	protected abstract String getVers(String aCodeLang);

	/** ----
	 * Called by getPropertyFail for a key not given; here it throws an exception.
	 */
	protected void getpropertyException(String aKey) throws Exception {
		throw new Exception("The arg [" + aKey + "] is undefined");
	}

	/** @return true if one of the info keys is given */
	public boolean isInfoArg() {
		for (String wKey : pInfoArgs) {
			if (containsKey(wKey)) return true;
		}
		return false;
	}

	public boolean isModeDebug() {
		return containsKey("debug");
	}

	public boolean isModeDvlp() {
		return containsKey("dvlp");
	}

	/** ----
	 * Reads aInputArgs: "-key value" or "-key" (value ""). The required keys are checked unless an
	 * info key is given.
	 */
	public void loadArgs(String[] aInputArgs, String[] aInfoArgs, String[] aNotRequiredArgs, String[] aRequiredArgs) throws Exception {
		pInfoArgs = aInfoArgs;
		List<String> wKnown = new ArrayList<>(Arrays.asList(aInfoArgs));
		wKnown.addAll(Arrays.asList(aNotRequiredArgs));
		wKnown.addAll(Arrays.asList(aRequiredArgs));
		pInputArgs.addAll(Arrays.asList(aInputArgs));
		for (int wI = 0; wI < aInputArgs.length; wI++) {
			String wArg = aInputArgs[wI];
			// A bare "-" or a word without a dash is a value with no key; after the hook, parsing
			// goes on with the next argument.
			if (!wArg.startsWith("-") || wArg.length() == 1) {
				noArgException(wArg);
				continue;
			}
			String wKey = wArg.substring(1);
			// If the hook does not throw, the unknown key is still stored below.
			if (!wKnown.contains(wKey)) unknowArgException(wKey);
			// The next argument is taken as the value only if it does not start with "-". So "-n
			// -5" makes n a flag with "" and makes "5" a key.
			boolean wHasValue = wI + 1 < aInputArgs.length && !aInputArgs[wI + 1].startsWith("-");
			// A key given twice keeps its last value.
			put(wKey, wHasValue ? aInputArgs[++wI] : "");
		}
		if (!isInfoArg()) {
			for (String wKey : aRequiredArgs) {
				if (!containsKey(wKey)) {
					// The hook is called at most once, and it is not told which key is missing.
					requiredArgException();
					break;
				}
			}
		}
	}

	protected abstract void noArgException(String aValue) throws Exception;

	protected abstract void requiredArgException() throws Exception;

	/** ----
	 * @return one line a key: the key aligned on aAlign characters, then its value
	 */
	public String toString(int aAlign) {
		StringBuilder wSB = new StringBuilder();
		// Keys are sorted through a TreeMap copy. Each line starts with a newline and a tab, so
		// the result begins with a line break.
		for (Map.Entry<Object, Object> wEntry : new java.util.TreeMap<>(this).entrySet()) {
			wSB.append("\n\t").append(CStringFacilities.alignStringToLeft((String) wEntry.getKey(), aAlign));
			wSB.append("=[").append(wEntry.getValue()).append(']');
		}
		return wSB.toString();
	}

	protected abstract void unknowArgException(String aKey) throws Exception;
}
