/*
 * Maps an Apache version string to one generic version label by prefix tests; versions starting
 * with 1.3, 2.0 or 2.2 all give "2.0.xx", any other posts an error.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminLib;

/**
 * collection of Apache utils
 */
public class CAdminApacheUtils extends CAdminLib {
	/** Apache supported vers generique 2.O.xx: */
	static final String APACHE_VERS_GENERIC_2_0_XX = "2.0.xx";

	/** Apache vers prefix accepted 1.3 */
	static final String APACHE_VERS_PREFIX_1_3 = "1.3";

	/** Apache vers prefix accepted 2.0 */
	static final String APACHE_VERS_PREFIX_2_0 = "2.0";

	/** Apache vers prefix accepted 2.2 */
	static final String APACHE_VERS_PREFIX_2_2 = "2.2";

	static String getGerenicApacheVers(String aApacheVers) throws Exception {
		String wGenericVers = null;
		// Null becomes empty so the startsWith checks can run; an empty string matches no prefix
		// and reaches the error post.
		if (aApacheVers == null) {
			aApacheVers = "";
		}

		if (isApache20(aApacheVers) || isApache22(aApacheVers) || isApache13(aApacheVers)) {
			wGenericVers = APACHE_VERS_GENERIC_2_0_XX;
		}

		if (wGenericVers == null) {
			CAdminError.errPost("cfg.apache.unknown.vers", aApacheVers);
		}
		return wGenericVers;
	}

	static boolean isApache13(String aApacheVers) {
		return aApacheVers.startsWith(APACHE_VERS_PREFIX_1_3);
	}

	static boolean isApache20(String aApacheVers) {
		return aApacheVers.startsWith(APACHE_VERS_PREFIX_2_0);
	}

	/**
	 * A plain prefix test, so "2.20" also counts as 2.2.
	 */
	static boolean isApache22(String aApacheVers) {
		return aApacheVers.startsWith(APACHE_VERS_PREFIX_2_2);
	}
}
