/*
 * Flags of a reset verb, matched by CAdminResetVerbs after upper-casing the "flags" tokens.
 */
package com.ixvodex.adminsrv.commons;

/**
 * How a reset is done: REVERT_TO_ORIGINAL goes back to the original file of the software.
 */
public enum EAdminResetVerbFlag {
	REVERT_TO_ORIGINAL;
}
