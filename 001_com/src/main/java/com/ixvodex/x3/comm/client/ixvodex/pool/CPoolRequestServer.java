package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Standard implementation of a server request.
 * -status.spgm.0=OK
 *
 */
public abstract class CPoolRequestServer extends CPoolRequest {
	/**
	 * Whether the reply is authorized; passed on to the pool reply
	 */
    private boolean authorized = true;
    
    
    /**
     * Call executed without error
     */
    static final int OK_0 = 0;
    /**
     * Call executed without error
     */
    static final int OK_1 = 1;
    
    /**
     * Must resign with another identity
     */
    static final int OK_7 = 7;
    
    /**
     * Database closed
     */
    static final int OK_6 = 6;
    
    /**
     * Entry disconnected, the request is sent again
     */
    static final int OK_8 = 8;    
    /**
     * Call executed without error
     * Valid, but we flush the session ...
     */
    static final int OK_9 = 9;
    
    public void setAuthorized(boolean aBool) {
        authorized = aBool;
    }
    
    public boolean isAuthorized() {
        return authorized;
    }
    
    /**
     * Every call copies the current authorized flag onto the reply, so setAuthorized takes effect
     * the next time the reply is fetched. The cast throws ClassCastException if the reply is not a
     * CIxvodexPoolReply.
     */
    @Override
    public CIxvodexPoolReply getPoolReply()
    {
        CIxvodexPoolReply reply=  (CIxvodexPoolReply)getReply();
        reply.setAutorized(authorized);//reply to the server is authorized or not
        return reply;
    }
    /**
     * Server status;
     */
    private int pServerStatus = -1;
    /**
     * Nr of parameters of the call ...
     */
    protected int pSizeArg=0;
    /**
     * Nr of parameters of the call ...
     */
    protected int pSizeExtend=0;

    public CPoolRequestServer(final CPoolObjectBase aPoolEntries, final String aRequestId,
            final String aSpgmId,
            final ArrayList<Object> aIxvodexActionArgs) {
        super(aPoolEntries, aRequestId, aSpgmId, aIxvodexActionArgs);
    }
    
    public CPoolRequestServer(final CPoolObjectBase aPoolEntries, final String aRequestId,
            final String aSpgmId,
            final ArrayList<Object> aIxvodexActionArgs, final int aDebugFlag) {
        super(aPoolEntries, aRequestId, aSpgmId, aIxvodexActionArgs, aDebugFlag);
    }

    public CPoolRequestServer(final CPoolObjectBase aFather,
            final String aRequestId,
            final String aSpgmId,
            final String aUserId,
            final String aUserPass,
            final String aLang,
            final ArrayList<Object> aIxvodexActionArgs) {
        super(aFather, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
    }

    @Override
    CPoolAckCall buildAckCall()
    {
        // The protocol sizes must be read before super builds the call. The status is reset to -1
        // so that a status from an earlier reply is never reused.
        initDefAction();
        razServerStatus();
        return super.buildAckCall();
    }

    int getServerStatus() {
        return pServerStatus;
    }
    
    boolean isServerStatusNormal() {
        return CIxvodexPoolReply.isServerStatusNormal(pServerStatus);
    }

    boolean isServerStatusNormal(int aServerStatus) {
        return CIxvodexPoolReply.isServerStatusNormal(aServerStatus);
    }

    boolean isServerStatus(int aStatus) {
        return pServerStatus == aStatus;
    }
    
    /**
     * Get the definition of the action
     *
     */
    public void initDefAction() 
    {
        // Both sizes come from action 1077 of the remote protocol. This requires an entry with a
        // pool client, and it runs again on every build.
        int protocolNum = getEntry().getPoolClient().getRemoteProtocolNum();
        pSizeArg = CProtocolDefs.getProtocoleDefs().getProtocolDef(protocolNum).findAction(1077).getDefinitionArgs().size();
        pSizeExtend= CProtocolDefs.getProtocoleDefs().getProtocolDef(protocolNum).findAction(1077).getDefinitionExtends().size();
    }

    boolean isServerStatusValid() {
        return CIxvodexPoolReply.isServerStatusValid(pServerStatus);
    }

    boolean isServerStatusValid(int aServerStatus) {
        return CIxvodexPoolReply.isServerStatusValid(aServerStatus);
    }
    
    boolean isServerStatusAbnormal() {
        return CIxvodexPoolReply.isServerStatusAbnormal(pServerStatus);
    }
   
    void razServerStatus() {
        setServerStatus(-1);
    }
    
    /**
     * Every status change is also written to the pool reply, which keeps the two in step.
     */
    void setServerStatus(int aStatus) {
        pServerStatus = aStatus;
        getPoolReply().setServerStatus(aStatus);
    }

	String serverStatusToString(int aStatus) {
		return getPoolResources().getLabel("status.spgm." + aStatus);
	}

	/**
	 * The method adds at most three fixed arguments, in this order, and stops at pSizeArg. With a
	 * size of 2 the debug flag is left out; with 0 the list is empty.
	 */
	protected ArrayList<Object> initArgs()
	{
		ArrayList<Object> wIxvodexActionArgs = new ArrayList<Object>();
		int i=0;
		//Object sur nbflotant;
		if( pSizeArg>i++ )
			wIxvodexActionArgs.add(CStructIst.getLevelZeroStructIst(getTracer()));
		//String SPGM;
		if( pSizeArg>i++ )
			wIxvodexActionArgs.add(getSpgmId());
		if( pSizeArg>i++ )
			wIxvodexActionArgs.add(Integer.valueOf(pDebugFlag));
		return wIxvodexActionArgs;
	}

    
    /**
     * 
     * @param aParamDefs
     * @param aParamValue
     * @return the extension list
     */
    protected ArrayList<Object> initExtends( ArrayList<Short> aParamDefs, ArrayList<Object> aParamValue )
    {
    	//List d'extensions
    	ArrayList<Object> wIxvodexActionArgs = new ArrayList<Object>();
    	// This follows the same scheme as initArgs: definitions are added when pSizeExtend is at
    	// least 1, and values when it is at least 2.
    	int i=0;
    	if( pSizeExtend>i++ )
    		wIxvodexActionArgs.add(aParamDefs);
    	if( pSizeExtend>i++ )
    		wIxvodexActionArgs.add(aParamValue);
    	return wIxvodexActionArgs;
    }

    /***
	 * Valid, and treat a standard return<br>
	 * return the value of the CIxvodexSpgmResult (return of $SESSION())<br>
	 * Serious error, return a not authorized CREply.<br>
	 * internal error, the value is returned<br>
	 */
    @Override
    int validReply() throws CCommException {
        super.validReply();
        final boolean wHasSpgmResult = getPoolReply().hasSpgmResult();
        if (pTracer.isTraceDebugOn()) {
            StringBuilder wSB = new StringBuilder();
            CStringFacilities.addInStringDescr(wSB, "HasSpgmResult", wHasSpgmResult);
            traceValidReply("validReply_Server", wSB);
        }
        // With no SPGM result, error 18 is thrown. Its text gathers the server messages, then the
        // last pushed window.
        if (!wHasSpgmResult) {
        	/* Message personalise */
        	final StringBuilder wInfo = new StringBuilder();
        	if (getPoolReply().hasMessages())
        		wInfo.append(getPoolReply().getMessages().getAllMess());
        	if (getPoolReply().hasPushedWindow()) {
        		if (wInfo.length()!=0)
        			wInfo.append('\n');
        		wInfo.append(getPoolResources().getMessage("error.open.win",new Object[] {getPoolReply().getLastPushedWindow().getId()}));
        	}
        	// The target id is only used as a fallback when neither messages nor a window produced
        	// any text.
        	if( wInfo.length()==0 )
        	{
        		if( getPoolReply().getTargetIst()!=null)
        			wInfo.append("AdxId returned by X3 server\n").append(getPoolReply().getTargetIst().toStringDescr());
        	}

        	final String wMess = getPoolResources().getMessage("error.no.ndresult",new Object[]{wInfo.toString()});
            final CCommException wE = new CCommException(18, wMess);
            throw wE;
        }
        // Subclasses call this method first and rely on it throwing before they read the SPGM
        // result.
        return OK_1;
    }

}
