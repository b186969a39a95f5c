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
			return Class.forName(aResId).getClassLoader();
		} catch (ClassNotFoundException e) {
			return CResources.class.getClassLoader();
		}
	}

	private ResourceBundle pBundle;
	private final String pLang;
	/** why the bundle could not be loaded, null if loaded */
	private String pWhy;

	public CResources(String aResId, String aLang) {
		this(aResId, aLang, CResources.class.getClassLoader());
	}

	public CResources(String aResId, String aLang, ClassLoader aClassLoader) {
		pLang = aLang;
		try {
			Locale wLocale = aLang != null ? new Locale(aLang.toLowerCase()) : Locale.ROOT;
			pBundle = ResourceBundle.getBundle(aResId, wLocale, aClassLoader,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		} catch (MissingResourceException e) {
			pWhy = e.getMessage();
		}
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
	public String getMessage(String aKey, Object[] aArgs) {
		return MessageFormat.format(getString(aKey), aArgs);
	}

	private String getString(String aKey) {
		if (pBundle != null && pBundle.containsKey(aKey)) return pBundle.getString(aKey);
		return aKey;
	}

	/** ----
	 * @return why the resource could not be loaded ("Can't find bundle..."), null if loaded
	 */
	protected String getWhy() {
		return pWhy;
	}
}
