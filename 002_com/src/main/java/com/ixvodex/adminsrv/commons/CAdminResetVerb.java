/*
 * Holds one reset verb id with the set of flags read for it; callers test a flag with hasFlag, and
 * the text form shows the flags only when some are set.
 */
package com.ixvodex.adminsrv.commons;

import java.util.EnumSet;

/**
 * One verb of a reset, with its flags.
 */
public class CAdminResetVerb {

	private final EnumSet<EAdminResetVerbFlag> pFlags;
	private final EAdminResetVerbId pId;

	public CAdminResetVerb(EAdminResetVerbId aId, EnumSet<EAdminResetVerbFlag> aFlags) {
		pId = aId;
		pFlags = aFlags;
	}

	public EAdminResetVerbId getId() {
		return pId;
	}

	public boolean hasFlag(EAdminResetVerbFlag aFlag) {
		return pFlags.contains(aFlag);
	}

	@Override
	public String toString() {
		// Example: HTTPDCONF with REVERT_TO_ORIGINAL prints "HTTPDCONF[REVERT_TO_ORIGINAL]", and
		// with no flags just "HTTPDCONF".
		return pId + (pFlags.isEmpty() ? "" : pFlags.toString());
	}
}
