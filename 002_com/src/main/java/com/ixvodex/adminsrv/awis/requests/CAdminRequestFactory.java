/*
 * Turns a request element into the matching request object. It lowercases the id attribute, takes
 * the "data" child as parameters and creates a reply result element before choosing a class
 * through a chain of id comparisons. An unknown id posts xml.badrequest. Every constructed
 * instance registers itself as the shared factory that getFactory returns, and that is how
 * setinstall runs nested post-patch requests.
 */
package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminReqReply;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequestFactory;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequestParams;
import com.ixvodex.adminsrv.requests.CAdminReqGetInfo;
import com.ixvodex.adminsrv.requests.CAdminReqResetComponent;
import com.ixvodex.adminsrv.requests.CAdminReqValid;

import org.w3c.dom.Element;

public class CAdminRequestFactory extends CAdminAbstractRequestFactory {

	// Ids Requests
	static final String RQ_GET_POOL_DEF = "poolgetdef";
	static final String RQ_GET_POOL_REP = "poolgetrepository";
	static final String RQ_GET_POOL_STATE = "poolgetstate";
	static final String RQ_GET_POOL_INFOS = "poolgetinfos";
	static final String RQ_DEL_POOL_DEF = "pooldeldef";
	static final String RQ_SET_POOL_DEF = "poolsetdef";
	static final String RQ_STOP_POOL = "poolstop";
	static final String RQ_START_POOL = "poolstart";
	static final String RQ_LOCK_POOL = "poollock";
	static final String RQ_UNLOCK_POOL = "poolunlock";
	static final String RQ_GETVERS_POOL = "poolgetvers";

	/**
	 * Overwritten by each constructor call, so the most recently built factory wins; it is null
	 * until one is constructed.
	 */
	private static CAdminRequestFactory sAdminRequestFactory; 
	static CAdminRequestFactory getFactory(){
		return sAdminRequestFactory;
	}
	
	
	public CAdminRequestFactory(CAdminContext aContext, CAdminReqReply aReply)
			throws Exception {
		super(aContext, aReply);
		sAdminRequestFactory = this;
	}

	@Override
	public CAdminAbstractRequest instanciateRequest(CAdminAbstractRequestParams aRequestParams) throws Exception {
		// File-based parameters are reduced to their request element and then dispatched like any
		// other element.
		return instanciateRequest(aRequestParams.getRequestElement());
	}
	
	public CAdminAbstractRequest instanciateRequest(Element aRequestElmt) throws Exception {
		CAdminAbstractRequest wResult = null;
		if (aRequestElmt != null) {
			// Lowercasing makes the match case-insensitive, so "SetInstall" resolves to
			// setinstall.
			String wId = aRequestElmt.getAttribute("id").toLowerCase();
			Element wParams = CAdminAbstractRequestParams.getFirstChildElmtByTag(aRequestElmt, "data");
			// The reply result element is created before dispatch, so it also exists for an
			// unknown id.
			Element wResults = getReply().createDomReplyResult(wId);
			//Instanciate Good Request
			if (wId.equals("setinstall"))
				wResult = new CAdminReqSetInstall(getContext(), wId, wParams, wResults);
			else if (wId.equals("getinfos"))
				wResult = new CAdminReqGetInfo(getContext(), wId, wParams, wResults);
			else if (wId.equals("getrepository"))
				wResult = new CAdminReqGetRepository(getContext(), wId, wParams, wResults);
			else if (wId.equals("getconfig"))
				wResult = new CAdminReqGetConfig(getContext(), wId, wParams, wResults);
			else if (wId.equals("setconfig"))
				wResult = new CAdminReqSetConfig(getContext(), wId, wParams, wResults);
			else if (wId.equals("getx3world"))
				wResult = new CAdminReqGetX3World(getContext(), wId, wParams, wResults);
			else if (wId.equals("setx3world"))
				wResult = new CAdminReqSetX3World(getContext(), wId, wParams, wResults);
			else if (wId.equals("start"))
				wResult = new CAdminReqStartStop(getContext(), wId, wParams, wResults);
			else if (wId.equals("stop"))
				wResult = new CAdminReqStartStop(getContext(), wId, wParams, wResults);
			else if (wId.equals("resetcomponent"))
				wResult = new CAdminReqResetComponent(getContext(), wId, wParams, wResults);
			else if (wId.equals("runservices"))
				wResult = new CAdminReqRunServices(getContext(), wId, wParams, wResults);
			else if (wId.equals("getservices"))
				wResult = new CAdminReqGetServices(getContext(), wId, wParams, wResults);				
			else if (wId.equals(RQ_GET_POOL_DEF))
				wResult = new CAdminReqPoolGetDef(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_GET_POOL_REP))
				wResult = new CAdminReqPoolGetRepository(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_GET_POOL_STATE))
				wResult = new CAdminReqPoolGetState(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_GET_POOL_INFOS))
				wResult = new CAdminReqPoolGetInfos(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_DEL_POOL_DEF))
				wResult = new CAdminReqPoolDelDef(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_SET_POOL_DEF))
				wResult = new CAdminReqPoolSetDef(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_STOP_POOL))
				wResult = new CAdminReqPoolStop(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_START_POOL))
				wResult = new CAdminReqPoolStart(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_LOCK_POOL))
				wResult = new CAdminReqPoolLock(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_UNLOCK_POOL))
				wResult = new CAdminReqPoolUnLock(getContext(), wId, wParams, wResults);
			else if (wId.equals(RQ_GETVERS_POOL))
				wResult = new CAdminReqPoolGetVers(getContext(), wId, wParams, wResults);
			else if (wId.equals("testadxadmin"))
				wResult = new CAdminReqValid(getContext(), wId, wParams, wResults);
			else
				CAdminError.errPost("xml.badrequest", wId);
		}
		// The result is stored as the current request even when it is null, for example when the
		// element is null.
		getContext().setCurrentRequest(wResult);
		return wResult;
	}

}
