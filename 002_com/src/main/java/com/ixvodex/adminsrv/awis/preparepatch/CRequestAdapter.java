/*
 * Common base of request adapters, carrying only the admin context passed to CAdminObject.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;

@SuppressWarnings("javadoc")
abstract class CRequestAdapter extends CAdminObject {

	public CRequestAdapter(CAdminContext context) throws Exception {
		super(context);
	}
}
