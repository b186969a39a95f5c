/*
 * Gives the texts of the admin server in one language, which the parent loads from the bundle
 * named after this class, using this class's loader. Labels and error messages go through
 * MessageFormat, so their placeholders are {0}, {1}..., while getMsgFormated uses String.format
 * instead. The three command getters are labels without arguments.
 */
package com.ixvodex.adminsrv.resources;

import com.ixvodex.util.CResources;

import java.text.MessageFormat;

/**
 * The texts of the admin server in a language: help, usage and version of the commands, labels
 * and messages ("{0}" arguments, or "%s" ones for the formated messages).
 */
public class CAdminResources extends CResources {

	public CAdminResources(String aLang) {
		super(CAdminResources.class.getName(), aLang, CAdminResources.class.getClassLoader());
	}

	public String getCommandHelp() {
		return getLabel("command.help");
	}

	public String getCommandUsage() {
		return getLabel("command.usage");
	}

	public String getCommandVers() {
		return getLabel("command.vers");
	}

	/** ----
	 * @return the label aKey where {0}, {1}... are replaced by aArgs
	 */
	@Override
	public String getLabel(String aKey, Object... aArgs) {
		// MessageFormat treats a single quote as an escape, so a literal quote must appear doubled
		// in the resource text. This holds even when aArgs is empty.
		return MessageFormat.format(getMessage(aKey), aArgs);
	}

	/** ----
	 * @return the error message aKey where {0}, {1}... are replaced by aArgs
	 */
	public String getMsgErr(String aKey, Object... aArgs) {
		return getLabel(aKey, aArgs);
	}

	/** ----
	 * @return the message aKey where "%s", "%d"... are replaced by aArgs (String.format)
	 */
	public String getMsgFormated(String aKey, Object... aArgs) {
		return String.format(getMessage(aKey), aArgs);
	}
}
