/*
 * Sends one server program call through the pool and interprets its reply, deciding which
 * follow-up calls must be queued. getAckCalls builds a fresh call list kept in pPoolAckCalls: an
 * optional flushAdx, an optional context change, then the request itself. validReply later reads
 * the status and may append more calls to that same list, so getAckCalls must run before
 * validReply. A resign is allowed once per request and a flushAdx once per request; a second one
 * throws CCommException 18.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CPoolRequestSpgm extends CPoolRequestServer {

	static final int IDX_OK = 0;
	static final String LIB_METHOD_MUSTRESIGN = "mustResign";
	static final String LIB_METHOD_VALIDREPLY = "validReply";
	static final String LIB_MUSTRESIGN = "MustResign";
	/** MustResign */
	private boolean pMustResign = false;
	/** NbFlushAdx */
	private int pNbFlushAdx = 0;

	private CPoolAckCalls pPoolAckCalls;
	
	/**
	 * Only programs whose id starts with this prefix and that have action args are treated as WS
	 * wrappers, and only their replies are read for a status.
	 */
	private static final String WS_WRAPPER_PREFIX = "WJ";
	private boolean pIsWsWrapper = false;
	
	public static enum ETypeCtx{ SDATA,SDATADEV,X3};
	/**
	 * Chooses which change-context request buildAckCalls creates.
	 */
	private ETypeCtx pTypeChangeCtx=null;
	
	
	/**
	 * Older form; it always uses the X3 context type.
	 */
	@Deprecated
	CPoolRequestSpgm(CPoolObjectBase aFather, String aRequestId, String aSpgmId, String aUserId, String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs) {
		super(aFather, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);

		pIsWsWrapper = calcIsWsWrapper(aSpgmId, aIxvodexActionArgs);
		pTypeChangeCtx=ETypeCtx.X3;
	}
	
	CPoolRequestSpgm(CPoolObjectBase aFather,ETypeCtx aEtypeCtx, String aRequestId, String aSpgmId, String aUserId, String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs) {
		super(aFather, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);

		pIsWsWrapper = calcIsWsWrapper(aSpgmId, aIxvodexActionArgs);
		pTypeChangeCtx=aEtypeCtx;
	}

	/**
	 * Returns true only when the prefix matches and the args are non-null: "WJABC" with args gives
	 * true, "WJABC" with null args gives false, and "ABC" gives false.
	 */
	private boolean calcIsWsWrapper(String aSpgmId, ArrayList<Object> aIxvodexActionArgs) {

		boolean hasWsPrefix = aSpgmId != null && aSpgmId.startsWith(WS_WRAPPER_PREFIX);
		if (!hasWsPrefix) {
			return false;
		}

		if (aIxvodexActionArgs != null) {
			return true;
		}

		return false;
	}

	CPoolAckCalls buildAckCalls(CPoolAckCalls aPoolAckCalls) {
		// For SDATADEV, a flushAdx call is queued ahead of everything else this method adds.
		if (pTypeChangeCtx!=null && pTypeChangeCtx== ETypeCtx.SDATADEV){
			CPoolRequestFlushAdx wFluxAdx = new CPoolRequestFlushAdx(pFather, getId());
			wFluxAdx.setEntry(getEntry());
			getTracer().trace(this, "CALL for SData FluxAdx");
			aPoolAckCalls.addLILO(wFluxAdx.buildAckCall());
		}
		if (mustResign() || mustChangeContextOfEntry()) {
			CPoolRequestChangeCtx wRequestChangeCtx=null;
			if (pTypeChangeCtx==ETypeCtx.X3){
			wRequestChangeCtx = new CPoolRequestChangeCtxStd(pFather, getSubId(), getUserId(), getUserPass(), getLanguage(), isAnonymousResquest());
			}else if (pTypeChangeCtx==ETypeCtx.SDATA || pTypeChangeCtx==ETypeCtx.SDATADEV){
				String userFullSD=getUserId();
				String userId="";
				String aContext="";
				String aTypeContext="";
				// A user id of "bob;ctx1" gives user "bob", context "ctx1" and context type
				// "Email"; without ';' the whole id is the user and both context strings stay
				// empty. Parts after the second are ignored.
				if (userFullSD.contains(";")){
					String[] users=userFullSD.split(";");
					 userId=users[0];aContext=users[1];
					 aTypeContext="Email";
				}else userId=getUserId();
				wRequestChangeCtx = new CPoolRequestChangeCtxSD(this, pFather, getSubId(), userId, getUserPass(), getLanguage(), isAnonymousResquest(),0,aTypeContext,aContext);
			}
			wRequestChangeCtx.setEntry(getEntry());
			aPoolAckCalls.addLILO(wRequestChangeCtx.buildAckCall());
		}
		// The request's own call always comes after the calls queued before it.
		aPoolAckCalls.addLILO(buildAckCall());
		return aPoolAckCalls;
	}

	@Override
	CPoolAckCalls getAckCalls() {
		// Each call replaces pPoolAckCalls with a new list, and validReply appends to this one.
		pPoolAckCalls = new CPoolAckCalls(pFather);
		return buildAckCalls(pPoolAckCalls);
	}


	boolean mustResign() {
		// Traces at level 9 only when a resign is pending.
		if (pMustResign && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_MUSTRESIGN);
			wTB.appendDescr(LIB_MUSTRESIGN, pMustResign);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return pMustResign;
	}

	boolean isWsWrapper() {
		return pIsWsWrapper;
	}

	private int readReplyTblPrams(ArrayList<CStructParam> wReplyTblParam) throws CCommException {
		int wMax = wReplyTblParam.size();
		// Non-wrapper replies are given status 1, which counts as normal.
		if (!isWsWrapper()) {
			// seuls les wrappers WS renvoient un statut
			setServerStatus(1);
		} else {
			for (int wI = 0; wI < wMax; wI++) {
				CStructParam wStructParam = wReplyTblParam.get(wI);
	
				switch (wStructParam.getParamNum()) {
				case IDX_OK:
					setServerStatus(wStructParam);
					// Ends the scan after the first parameter numbered IDX_OK.
					wI = wMax;
					break;
				}
			}
		}
		// Returns the total parameter count, whichever branch ran.
		return wMax;
	}

	void setMustResign() {
		pMustResign = true;
	}

	private void setServerStatus(CStructParam aStructParam) throws CCommException {
		int wStatus = aStructParam.getResu().getIntValue();

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setServerStatus");
			wTB.appendDescr("Status", wStatus);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// A code outside the normal and abnormal groups is rejected with the raw parameter value
		// before it is stored.
		if (!isServerStatusValid(wStatus)) {
			throw buildInvalidReturnCodeException(getSpgmId(), aStructParam.getValue());
		}
		setServerStatus(wStatus);
	}
	/**
	 * retourne l'etat
	 * 0 ou 1 si ok
	 * 6 si la base de donnees est arretee
	 * 7 si changement de user est necessaire
	 * 8 si un flushAdx est necessaire, puis la requete est relancee
	 * 9 si la description n'est pas trouvee (flushAdx)
	 */
	@Override
	int validReply() throws CCommException {
		super.validReply();
		CIxvodexSpgmResult wIxvodexSpgmResult = getPoolReply().getIxvodexSpgmResult();
		int wNbParams = readReplyTblPrams(wIxvodexSpgmResult.getTblParam());
		boolean wHasErrr = wIxvodexSpgmResult.hasErr();

		if (pTracer.isTraceDebugOn()) {
			StringBuilder wSB = new StringBuilder();
			CStringFacilities.addInStringDescr(wSB, "NbParams", wNbParams);
			CStringFacilities.addInStringDescr(wSB, "ServerStatus()", getServerStatus());
			CStringFacilities.addInStringDescr(wSB, "HasErrr", wHasErrr);
			CStringFacilities.addInStringDescr(wSB, "NbAckCalls", pPoolAckCalls.size());
			traceValidReply("validReply_Spgm", wSB);
		}

		// A server error throws code 18. If no status was read, the entries are marked on error as
		// well.
		if (wHasErrr) {
			CCommException wE = new CCommException(18, getPoolReply().getIxvodexSpgmResult().getErrDescr());
			if (getServerStatus() == -1) {
				getEntry().getEntries().setOnError(wE);
			}
			throw wE;
		}
		
		
		
		// Statuses 0 and 1 skip all of this and are returned as they are.
		if (!isServerStatusNormal()) {
			
			if (!isServerStatusAbnormal()) {
				throw buildNoResultException(getSpgmId(), getServerStatus(), wNbParams);
			}
			
			// Status 7: the first time, the resign flag is set and buildAckCalls appends a
			// change-context call and this request again to the existing list; a second 7 throws.
			if (isServerStatus(CIxvodexPoolReply.OK_7)) {
				if (mustResign()) {
					String wMess = getPoolResources().getMessage("error.already.resign.entry", new Object[] { "CHGUSR:CHGLOGINWS", serverStatusToString(getServerStatus()) });
					throw new CCommException(18, wMess);
				}
				setMustResign();
				buildAckCalls(pPoolAckCalls);
			} else if (isServerStatus(CIxvodexPoolReply.OK_6)) {
				// Status 6 does not throw; it puts the entries on error with code 104 and returns
				// 6.
				String wMess = getPoolResources().getMessage("error.sgbd.closed");
				getEntry().getEntries().setOnError(new CCommException(104, wMess));
			} else { 
				// Statuses 8 and 9: only one flushAdx is allowed per request.
				if (pNbFlushAdx > 0) {
					String wMess = getPoolResources().getMessage("error.already.flush.adx", new Object[] { "AFLUSHADX:FLUSHADX", serverStatusToString(getServerStatus()) });
					throw new CCommException(18, wMess);
				}
				CPoolRequestFlushAdx wRequestFlushAdx = new CPoolRequestFlushAdx(pFather, getSubId());
				wRequestFlushAdx.setEntry(getEntry());
				pPoolAckCalls.addLILO(wRequestFlushAdx.buildAckCall());
				setFlushAdx();
				pNbFlushAdx++;
				// For 8 the request is queued again after the flushAdx; for 9 only the flushAdx is
				// queued.
				if (isServerStatus(CIxvodexPoolReply.OK_8)) {
					pPoolAckCalls.addLILO(buildAckCall());
				}
			}
		}

		return getServerStatus();
	}

}
