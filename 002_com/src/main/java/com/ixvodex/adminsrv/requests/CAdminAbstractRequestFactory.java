/*
 * Base of the request factories of an admin program: a subclass turns request parameters into a
 * concrete request. The reply given at construction is shared, so the requests built can all write
 * into it.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminReqReply;

/**
 * Builds the requests of an admin program from their elements; each one writes in the reply.
 */
public abstract class CAdminAbstractRequestFactory extends CAdminObject {

	/**
	 * One reply for every request made by this factory.
	 */
	private final CAdminReqReply pReply;

	public CAdminAbstractRequestFactory(CAdminContext aContext, CAdminReqReply aReply) throws Exception {
		super(aContext);
		pReply = aReply;
	}

	public CAdminReqReply getReply() {
		return pReply;
	}

	/** @return the request of the first request element of aRequestParams */
	public abstract CAdminAbstractRequest instanciateRequest(CAdminAbstractRequestParams aRequestParams) throws Exception;
}
