/*
 * Runs a pool action named by its id and returns a CXDomUtils.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.util.CXDomUtils;

interface IPoolActionCaller {
	public abstract CXDomUtils callPoolAction(String aActionId)
			throws Exception;
}
