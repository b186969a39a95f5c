/*
 * Loads one properties bundle for a resource id and a language, or from a given properties file,
 * and answers labels and messages from it. Every lookup goes through getString: this bundle first,
 * then the linked resources, and last the key itself, so a missing bundle or key never throws but
 * shows the key. A failed load keeps its reason in pWhy and leaves pBundle null. The static
 * methods read the list of languages from the CLangs bundle, building a new CResources on each
 * call.
 */
package com.ixvodex.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Labels and messages of a resource id in a language: the properties bundle named by the id
 * (e.g. "com/ixvodex/x3/comm/client/ixvodex/CIxvodex.properties"), in its variant of the language
 * code in lower case when there is one ("..._fra.properties" for "FRA").
 */
public class CResources {

	/** ----
	 * @return the class loader of the class named aResId, the one of CResources if there is none
	 */
	public static ClassLoader getCallerClassLoader(String aResId) {
		try {
			// Class.forName loads and initializes the named class with the loader of CResources,
			// so the id must be a class name for that class's own loader to be returned.
			return Class.forName(aResId).getClassLoader();
		} catch (ClassNotFoundException e) {
			return CResources.class.getClassLoader();
		}
	}

	private ResourceBundle pBundle;
	/** the resources asked for the keys this one hasn't, null if none */
	private CResources pLinkedResources = null;
	private final String pLang;
	/** why the bundle could not be loaded, null if loaded */
	private String pWhy;

	public CResources(String aResId, String aLang) {
		this(aResId, aLang, CResources.class.getClassLoader());
	}

	public CResources(String aResId, String aLang, ClassLoader aClassLoader) {
		pLang = aLang;
		try {
			// A null language asks for Locale.ROOT, that is the base bundle only; "FRA" asks for
			// the locale "fra".
			Locale wLocale = aLang != null ? new Locale(aLang.toLowerCase()) : Locale.ROOT;
			// The no-fallback control reads properties files only and does not try the default
			// locale of the JVM. The candidates still go from "..._fra" down to the base bundle,
			// so a missing language variant gives the base one.
			pBundle = ResourceBundle.getBundle(aResId, wLocale, aClassLoader,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		} catch (MissingResourceException e) {
			// pBundle stays null, and getString then answers from the linked resources or with the
			// key.
			pWhy = e.getMessage();
		}
	}

	/** ----
	 * @return the language code asked at the construction ("FRA")
	 */
	public String getAskedAdonxiLang() {
		return pLang;
	}

	/** ----
	 * @return the number of keys of the bundle, 0 if it was not found
	 */
	public int getNbKeys() {
		// ResourceBundle.keySet also counts the keys of the parent bundles, such as those of the
		// base file under a language file.
		return pBundle != null ? pBundle.keySet().size() : 0;
	}

	/** ----
	 * @return true if the bundle was found
	 */
	public boolean hasResources() {
		return pBundle != null;
	}

	/** ----
	 * @return the language code given to the constructor ("FRA")
	 */
	public String getCurrentAdonxiLang() {
		return pLang;
	}

	/** ----
	 * @return the locale of the language given to the constructor (new Locale("fra") for "FRA")
	 */
	public Locale getCurrentLocale() {
		// With no language this gives the JVM default locale, while the constructor looked up
		// Locale.ROOT.
		return pLang != null ? new Locale(pLang.toLowerCase()) : Locale.getDefault();
	}

	/** ----
	 * @return the label of the menu aKey: the key "menu.aKey"
	 */
	public String getMenuLabel(String aKey) {
		return getString("menu." + aKey);
	}

	/** ----
	 * @return the title aKey: the key "title.aKey"
	 */
	public String getTitle(String aKey) {
		return getString("title." + aKey);
	}

	/** ----
	 * @return the locale of the user (the default one of the JVM)
	 */
	public static Locale getUserLocale() {
		return Locale.getDefault();
	}

	/** ----
	 * @return the language code of a locale, in upper case ("ENG" for Locale.US)
	 */
	public static String localeToLangId(Locale aLocale) {
		// Locale.US has the language "en", whose three-letter code "eng" gives "ENG". A locale
		// without a three-letter code makes getISO3Language throw MissingResourceException.
		return aLocale.getISO3Language().toUpperCase();
	}

	/** ----
	 * @return the label of aKey, or aKey itself if the resource has no such key
	 */
	public String getLabel(String aKey) {
		return getString(aKey);
	}

	/** ----
	 * @return the label of aKey where {0}, {1}... are replaced by aArgs (MessageFormat)
	 */
	public String getLabel(String aKey, Object[] aArgs) {
		// MessageFormat reads a single quote as an escape, so a quote meant to show in the text
		// must be written twice in the properties file.
		return MessageFormat.format(getString(aKey), aArgs);
	}

	/** ----
	 * @return the message of aKey, or aKey itself if the resource has no such key
	 */
	public String getMessage(String aKey) {
		return getString(aKey);
	}

	/** ----
	 * @return the message of aKey where {0}, {1}... are replaced by aArgs (MessageFormat)
	 */
	public String getMessage(String aKey, Object... aArgs) {
		return MessageFormat.format(getString(aKey), aArgs);
	}

	protected String getString(String aKey) {
		// containsKey avoids the MissingResourceException that getString would throw for an absent
		// key. The linked resources are followed one after another until one has the key, so their
		// chain must end.
		if (pBundle != null && pBundle.containsKey(aKey)) return pBundle.getString(aKey);
		if (pLinkedResources != null) return pLinkedResources.getString(aKey);
		return aKey;
	}

	/** ----
	 * @return why the resource could not be loaded ("Can't find bundle..."), null if loaded
	 */
	protected String getWhy() {
		return pWhy;
	}

	private static final String LANGS_RES_ID = "com.ixvodex.util.CLangs";

	/** ----
	 * The resources of the language of no locale: the base bundle of aResId.
	 */
	public CResources(String aResId) {
		this(aResId, null);
	}

	/** ----
	 * The resources read in the properties file aFile, for the language aLang.
	 */
	public CResources(java.io.File aFile, String aLang) {
		pLang = aLang;
		// The stream is closed by try-with-resources. An unreadable file leaves pBundle null and
		// its message in pWhy, as a missing bundle does.
		try (java.io.InputStream wIn = new java.io.FileInputStream(aFile)) {
			pBundle = new java.util.PropertyResourceBundle(wIn);
		} catch (java.io.IOException e) {
			pWhy = e.getMessage();
		}
	}

	/** ----
	 * @return the label of aKey whose spaces are non-breaking ("&amp;nbsp;"), for a menu
	 */
	public String getLabelNoWrap(String aKey) {
		return getLabel(aKey).replace(" ", "&nbsp;");
	}

	/** ----
	 * @return the name of the language aLangId ("ENG" gives "English")
	 */
	public static String getLangLib(String aLangId) {
		return new CResources(LANGS_RES_ID).getLabel(aLangId);
	}

	/** ----
	 * @return the codes of the languages ("ENG", "FRA"...)
	 */
	public static String[] getLangsIds() {
		// The "ids" value is a comma-separated list. If the bundle or the key is missing, getLabel
		// returns "ids" and the array is {"ids"}.
		return new CResources(LANGS_RES_ID).getLabel("ids").split(",");
	}

	/** ----
	 * @return the names of the languages of getLangsIds, in the language aLang
	 */
	public static String[] getLangsLibs(String aLang) {
		CResources wResources = new CResources(LANGS_RES_ID, aLang);
		String[] wIds = getLangsIds();
		String[] wLibs = new String[wIds.length];
		// An id without a label in aLang comes back as the id itself.
		for (int wI = 0; wI < wIds.length; wI++) wLibs[wI] = wResources.getLabel(wIds[wI]);
		return wLibs;
	}

	/** ----
	 * @param aWithIds true to put its id before each name ("ENG - English")
	 * @return the names of the languages of getLangsIds, in the language aLang
	 */
	public static String[] getLangsLibs(String aLang, boolean aWithIds) {
		String[] wLibs = getLangsLibs(aLang);
		String[] wIds = getLangsIds();
		// aWithIds is part of the loop test, so with false nothing is prefixed. The ids are read
		// again here and must list the same codes in the same order that getLangsLibs used.
		for (int wI = 0; aWithIds && wI < wLibs.length; wI++) wLibs[wI] = wIds[wI] + " - " + wLibs[wI];
		return wLibs;
	}

	/** ----
	 * Sets the resources asked for the keys this one hasn't.
	 */
	public void setLinkedResources(CResources aResources) {
		pLinkedResources = aResources;
	}
}
