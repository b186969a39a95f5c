package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Level of processing that remains hidden. Constructed from pool AckCalls.
 *
 */
public class CPoolRequestSpgm extends CPoolRequestServer
{
    /**
     * return the serverStatus
     */
    static final int IDX_OK = 0;
    static final String LIB_METHOD_MUSTRESIGN = "mustResign";
    static final String LIB_METHOD_VALIDREPLY = "validReply";
    static final String LIB_MUSTRESIGN = "MustResign";
    /**
     * An SPGM id that starts with WJ and comes with non-null arguments is a web service wrapper.
     * Only wrappers read a status parameter from the reply.
     */
    private static final String WS_WRAPPER_PREFIX = "WJ";
    
    public enum ETypeCtx { SDATA, SDATADEV, SDATASYNC, X3 };

    private boolean pIsWsWrapper = false; // Standard SPGM, not a WebService Wrapper
    private boolean pMustResign = false;
    /**
     * This counts the FLUSHADX requests added by validReply. After one flush, a second abnormal
     * status throws instead of flushing again.
     */
    private int pNbFlushAdx = 0;
    private CPoolAckCalls pPoolAckCalls;
    private ETypeCtx pTypeChangeCtx = null;

    CPoolRequestSpgm(CPoolObjectBase aFather,
    					ETypeCtx aTypeChangeCtx,
    					String aRequestId,
    					String aSpgmId,
    					String aUserId,
    					String aUserPass,
    					String aLang,
    					ArrayList<Object> aIxvodexActionArgs) {
        super(aFather, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
        pIsWsWrapper = calcIsWsWrapper(aSpgmId, aIxvodexActionArgs);
        pTypeChangeCtx = aTypeChangeCtx;
    }
    
    /** 
     * Constructor for X3 server
     * @param aFather
     * @param aRequestId
     * @param aSpgmId
     * @param aUserId
     * @param aUserPass
     * @param aLang
     * @param aIxvodexActionArgs
     */
    @Deprecated
    CPoolRequestSpgm(CPoolObjectBase aFather,
			String aRequestId,
			String aSpgmId,
			String aUserId,
			String aUserPass,
			String aLang,
			ArrayList<Object> aIxvodexActionArgs) {
    	super(aFather, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
    	pIsWsWrapper = calcIsWsWrapper(aSpgmId, aIxvodexActionArgs);
		pTypeChangeCtx = ETypeCtx.X3;
}

    @Override
    CPoolAckCalls getAckCalls() {
        // A fresh call list is started on every call. validReply later appends retries to this
        // same list.
        pPoolAckCalls = new CPoolAckCalls(pFather);
        return buildAckCalls(pPoolAckCalls);
    }

    CPoolAckCalls buildAckCalls(CPoolAckCalls aPoolAckCalls) {
        // For SDATADEV the flush is queued ahead of any context change and ahead of the call
        // itself.
        if(pTypeChangeCtx !=null && pTypeChangeCtx == ETypeCtx.SDATADEV){
        	//We must flush the queue when we use the Sdata DEVELOPMENTconext.
        	CPoolRequestFlushAdx wFluxAdx = new CPoolRequestFlushAdx(pFather, getId());
            wFluxAdx.setEntry(getEntry());
            getTracer().trace(this, "CALL for SData FluxAdx");
            aPoolAckCalls.addLILO(wFluxAdx.buildAckCall());	
            
        }
        
        // When a resign was flagged or the entry needs a new context, the context change is queued
        // before the call.
        if (mustResign() || mustChangeContextOfEntry()){
        	CPoolRequestChangeCtx wRequestChangeCtx = null;
           
        	// X3 uses the standard change. The three SDATA types use the SD change, with the sync
        	// mode set to 1 only for SDATASYNC.
        	if (pTypeChangeCtx == ETypeCtx.X3)
        	{
        		wRequestChangeCtx = new CPoolRequestChangeCtxStd(pFather,getSubId(), getUserId(), getUserPass(), getLanguage(), isAnonymousResquest());
        	}
            else if (pTypeChangeCtx == ETypeCtx.SDATA || pTypeChangeCtx == ETypeCtx.SDATADEV || pTypeChangeCtx == ETypeCtx.SDATASYNC )
            {
            	String userFullSD=getUserId();
            	//userId and context are included in the userId param, split them
            	String userId="";
            	String aContext="";
            	int modSync=0;
            	
            	if(pTypeChangeCtx == ETypeCtx.SDATASYNC )
            	{
            		modSync=1;
            	}
            	String aTypeContext="";
            	// The user id may take the form "user;context". For example, "u1;ctx" gives userId
            	// "u1" and context "ctx", and "u1;" gives an empty context. Any parts after the
            	// second are ignored.
            	if( userFullSD.contains(";")){
            		String users[];
            		users = userFullSD.split(";");
            		userId=users[0];
            		if(users.length > 1)
            		{
            			aContext=users[1];
            		}
            	}
            	else{
            		userId=getUserId();
            	}
            	       
            	// The type of context is always Email.
            	aTypeContext="Email";
            	 wRequestChangeCtx = new CPoolRequestChangeCtxSD(this, pFather,getSubId(), userId, getUserPass(), getLanguage(), isAnonymousResquest(),modSync,aTypeContext,aContext);
        	}
            //By changing context, the pool becomes the owner of the connection ...
            wRequestChangeCtx.setEntry(getEntry());
            aPoolAckCalls.addLILO(wRequestChangeCtx.buildAckCall());
        }
        // The SPGM call itself always comes last in the list.
        aPoolAckCalls.addLILO(buildAckCall());
        return aPoolAckCalls;
    }

    private boolean calcIsWsWrapper(String aSpgmId, ArrayList<Object> aIxvodexActionArgs) {
    	// A null id is never a wrapper. Both the prefix and the arguments are required.
    	boolean hasWsPrefix = aSpgmId!=null && aSpgmId.startsWith(WS_WRAPPER_PREFIX);
    	if (!hasWsPrefix) return false;
    	boolean hasArgs = aIxvodexActionArgs != null;
    	if (hasArgs) return true;
    	return false;
    }

    boolean isWsWrapper() {
        return pIsWsWrapper;
    }

    boolean mustResign() {
        // Tracing happens only when the flag is set.
        if (pMustResign && pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_MUSTRESIGN);
            wTB.appendDescr(LIB_MUSTRESIGN, pMustResign);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return pMustResign;
    }

    /**
     * Recover params (result).
     * 
     * @param wReplyTblParam
     *        Ret. value
     * @return number of params
     * @throws CCommException
     */
    private int readReplyTblPrams(final ArrayList<CStructParam> wReplyTblParam) throws CCommException {
        int wMax = wReplyTblParam.size();
        // Non-wrapper SPGMs are set to OK_1 whatever parameters they return, so for them the
        // status can never stay at -1.
        if (!isWsWrapper()) {
            setServerStatus(OK_1); // Others than Wrapper Ws are OK
        }else{
        // For each variable returned;
        	for (int wI = 0; wI < wMax; wI++) {
        		final CStructParam wStructParam = wReplyTblParam.get(wI);
        		// Retrieve parameter;
        		switch (wStructParam.getParamNum()) {
        			// The status comes only from parameter 0. Setting wI to wMax ends the loop at
        			// the first such parameter, so any later ones are ignored.
        			case IDX_OK:
        				setServerStatus(wStructParam);
        				// Specific to webToLaunch, we hide the statuses ...
        				wI = wMax;
        				break;
        			default:
        				break;
        		}
        	}
        }
        return wMax;
    }

    void setMustResign() {
        pMustResign = true;
    }

    /**
     * 
     * @param aStructParam
     * 
     * @throws CCommException
     *         Error in the status
     */
    private void setServerStatus(CStructParam aStructParam) throws CCommException {
        int wStatus = aStructParam.getResu().getIntValue();
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("setServerStatus");
            wTB.appendDescr("Status", wStatus);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Only statuses that isServerStatusValid accepts are stored. Any other status throws with
        // the raw value.
        if (isServerStatusValid(wStatus))
            setServerStatus(wStatus);
        else
            throw buildInvalidReturnCodeException(getSpgmId(), aStructParam.getValue());
    }

    /**
     * Call validReply<br>
     * return the value of the CIxvodexSpgmResult (return of $SESSION())<br>
     * Serious error, return a not authorized CREply.<br>
     * internal error, the value is returned<br>
     * Known errors, return the error code
     * 
     * 
     */
    @Override
    int validReply() throws CCommException {
        // The parent checks run first and throw when no SPGM result is present.
        super.validReply();
        final CIxvodexSpgmResult wIxvodexSpgmResult = getPoolReply().getIxvodexSpgmResult();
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
        if (wHasErrr) {
            final CCommException wE = new CCommException(18, getPoolReply().getIxvodexSpgmResult().getErrDescr());
            // A status of -1 means no status parameter was read, so the error is also recorded on
            // the entries before being thrown.
            if (getServerStatus() == -1)
            { // If error / server
                getEntry().getEntries().setOnError(wE); // Symbolize the fact that an error occurred
            }
            throw wE;
        }
        else { // ServerStatus et MessageCtr juste une info
            if (!isServerStatusNormal()) {
                if (isServerStatusAbnormal()) {
                    // The first OK_7 flags a resign and rebuilds into the same list, which then
                    // gains a context change and the call again. A second OK_7 throws error 18.
                    if (isServerStatus(OK_7)) { // Go to name with another identity ...
                        if (mustResign()) {
                            final String wMess = getPoolResources().getMessage("error.already.resign.entry", new Object[] {
                                    "CHGUSR:CHGLOGINWS",
                                    serverStatusToString(getServerStatus()) });
                            throw new CCommException(18, wMess);
                        }
                        else { // Flag the resign, so buildAckCalls recreates a connection ...
                            setMustResign();
                            buildAckCalls(pPoolAckCalls);
                        }
                    }
                    else if (isServerStatus(OK_6)) { // Database closed
                        // Specific etant donné la programmation du service web en arrière plan.
                        final String wMess = getPoolResources().getMessage("error.sgbd.closed");
                        // A closed database is recorded on the entries as error 104 but is not
                        // thrown. The status is still returned.
                        getEntry().getEntries().setOnError(new CCommException(CCommException.WS_SGBD_CLOSED, wMess));

                    }
                    else {
                        // Only one flush is allowed per request. A second abnormal status of this
                        // kind throws error 18.
                        if (pNbFlushAdx > 0) {
                            final String wMess = getPoolResources().getMessage("error.already.flush.adx", new Object[] {
                                    "AFLUSHADX:FLUSHADX",
                                    serverStatusToString(getServerStatus()) });
                            throw new CCommException(18, wMess);
                        }
                        // A FLUSHADX is queued. Only OK_8 queues the call again after it; other
                        // statuses just flush.
                        CPoolRequestFlushAdx wRequestFlushAdx = new CPoolRequestFlushAdx(pFather, getSubId());
                        wRequestFlushAdx.setEntry(getEntry());
                        pPoolAckCalls.addLILO(wRequestFlushAdx.buildAckCall());
                        setFlushAdx();
                        pNbFlushAdx++; // Prendre un compteur sur les flush API internes
                        if (isServerStatus(OK_8)) { // Then the repetition of the request sending recreation
                            pPoolAckCalls.addLILO(buildAckCall()); // Create a new request
                        }
                    }
                }
                else {
                    throw buildNoResultException(getSpgmId(), getServerStatus(), wNbParams);
                }
            } // ServerStatus
        }
        // The stored status is returned, including abnormal statuses that were handled above
        // without throwing.
        return getServerStatus();
    }

}
