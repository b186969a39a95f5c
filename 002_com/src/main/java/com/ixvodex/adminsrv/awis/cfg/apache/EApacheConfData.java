/*
 * Three quoting modes for Apache configuration data, each with a package-private predicate testing
 * for it.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

public enum EApacheConfData {
	AUTO_QUOTED, FORCE_QUOTED, NOT_QUOTED;
	
	boolean isAutoQuoted() {
		return this == AUTO_QUOTED;
	}

	boolean isForcedQuoted() {
		return this == FORCE_QUOTED;
	}

	boolean isNotQuoted() {
		return this == NOT_QUOTED;
	}
}
