package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequestParams;
import com.ixvodex.util.CXFileText;

/**
 * This class uses the DOM of the call parameters file.
 */
public class CPreparePatchRequestParams extends  CAdminAbstractRequestParams
{
	/**
	 * The constructor only hands the parameter file and the context to the base class.
	 */
	public CPreparePatchRequestParams(CXFileText aFileParams, CAdminContext aEnv) throws Exception
	{
		super(aFileParams, aEnv);
	}
}
