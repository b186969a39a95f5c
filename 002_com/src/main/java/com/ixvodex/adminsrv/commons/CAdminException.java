/*
 * An exception that can keep a resource key and its arguments instead of a fixed text, so the
 * message is rendered only when it is asked for and in the language asked for. Exceptions built
 * from a rendered message or from raw text have no key and always return that text.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.resources.CAdminResources;
import com.ixvodex.util.CException;

/**
 * An error of the admin server: the key of its message in the resources and the arguments of the
 * message, given its text in the language of the resources it is asked with.
 */
public class CAdminException extends CException {

	private static final long serialVersionUID = 1L;

	private final Object[] pArgs;
	private final boolean pFormated;
	private final String pKey;

	/** ----
	 * The message aKey of aResources with its arguments {0}, {1}...
	 */
	public CAdminException(CAdminResources aResources, String aKey, Object... aArgs) {
		// Rendered immediately and the key is dropped, so getMessage(resources) later returns this
		// same text whatever the language.
		super(aResources.getMsgErr(aKey, aArgs));
		pKey = null;
		pArgs = aArgs;
		pFormated = false;
	}

	/** ----
	 * The text aMessage, the same in all the languages.
	 */
	CAdminException(String aMessage) {
		super(aMessage);
		pKey = null;
		pArgs = null;
		pFormated = false;
	}

	/** ----
	 * @param aFormated true if the message has "%s" arguments, false if it has "{0}" ones
	 */
	CAdminException(String aKey, boolean aFormated, Object... aArgs) {
		// The key is given to the superclass as its stored text; the getMessage methods below
		// render it instead of returning it.
		super(aKey);
		pKey = aKey;
		pArgs = aArgs;
		pFormated = aFormated;
	}

	/** ----
	 * @return the message in English
	 */
	@Override
	public String getMessage() {
		// A keyed exception is rendered on every call with resources built from a null language,
		// so logs and stack traces show a rendered text rather than the bare key.
		return pKey == null ? super.getMessage() : getMessage(new CAdminResources(null));
	}

	/** ----
	 * @return the message in the language of aResources
	 */
	public String getMessage(CAdminResources aResources) {
		if (pKey == null) return super.getMessage();
		// pFormated chooses "%s" rendering or "{0}" rendering of the same arguments.
		return pFormated ? aResources.getMsgFormated(pKey, pArgs) : aResources.getMsgErr(pKey, pArgs);
	}
}
