/*
 * Static helpers that always throw a CAdminException, choosing how its message will be rendered: a
 * resource key with "{0}" or "%s" placeholders, a message already rendered with given resources,
 * or raw text. The compiler cannot see that they never return, so callers still need their normal
 * flow after each call.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.resources.CAdminResources;

/**
 * Throws the errors of the admin server.
 */
public class CAdminError {

	/** ----
	 * Throws "misc.assert.null" if aObject is null.
	 */
	public static void assertNotNull(Object aObject) throws CAdminException {
		if (aObject == null) errPost("misc.assert.null");
	}

	/** ----
	 * Throws the error aKey whose message has "%s" (String.format) arguments.
	 */
	public static void errFormatedPost(String aKey, Object... aArgs) throws CAdminException {
		// The key is kept and rendered later, with String.format-style arguments, in whichever
		// language asks for it.
		throw new CAdminException(aKey, true, aArgs);
	}

	public static void errNotImplemented(String aWhat) throws CAdminException {
		errPost("misc.notimplemented", aWhat);
	}

	/** ----
	 * Throws the error aKey whose message has "{0}" arguments.
	 */
	public static void errPost(String aKey, Object... aArgs) throws CAdminException {
		// The key is rendered later with "{0}"-style arguments; for example,
		// errPost("misc.file.notfound", path) makes path the first argument when the message is
		// read.
		throw new CAdminException(aKey, false, aArgs);
	}

	/** ----
	 * Throws the error aKey with its message in the language of aResources.
	 */
	public static void errPost(CAdminResources aResources, String aKey, Object... aArgs) throws CAdminException {
		// The text is rendered at once in the language of aResources, and later calls cannot
		// change it.
		throw new CAdminException(aResources, aKey, aArgs);
	}

	/** ----
	 * Throws an error with the text aMessage.
	 */
	public static void errPostMsg(String aMessage) throws CAdminException {
		throw new CAdminException(aMessage);
	}
}
