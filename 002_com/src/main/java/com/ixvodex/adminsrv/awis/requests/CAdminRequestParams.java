/*
 * Request parameters read from a text file for a given context, passed as they are to the base
 * class; setinstall post-patch builds them from command files.
 */
package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequestParams;
import com.ixvodex.util.CXFileText;

public class CAdminRequestParams extends CAdminAbstractRequestParams{

	public CAdminRequestParams(CXFileText aFileParams, CAdminContext aEnv) throws Exception {
		super(aFileParams, aEnv);
	}
}
