/*
 * Connects to a remote job server, starts it with the operating-system user and password, and then
 * offers calls that each send one job request over the shared connection and return a reply
 * object. Every call first checks the connected flag and throws a not-connected exception when it
 * is false. Once that check passes, any exception from building or running the request is turned
 * into a failed reply instead of being thrown. connect must succeed before the calls can be used.
 * deconnect sends a close request when connected and then always drops the connection client. The
 * class also listens to exceptions from its connection and drops the client when the remote socket
 * closes.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.x3.comm.protocol.CConnClientNode;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.util.CCommClientNode;
import com.ixvodex.x3.comm.util.CCommContext;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.util.ArrayList;

public class CX3impClient extends CCommClientNode implements IExceptionListner{
	
	/**
	 * Usage tag given to each connection client created in openClient.
	 */
	static final String USAGE_CLI_X3IMP = "CliX3imp";

	public static String getVersionInString() {
		return "version JULIET build 2009"; //$NON-NLS-1$
	}
	public static long getVersionNum() {
		return 160L;
	}

	// datas
	protected CCommContext pCommContext;
	/**
	 * Localized message and label source, built in the constructor from the session.language
	 * parameter. It is read by buildNotConnectedException and getClientInfos.
	 */
	private CX3ImpResources pX3ImpResources;
	
	// -------------------------------------------
	// construct ....
	// -------------------------------------------
	public CX3impClient(ITracer aTracer) {
		// Delegates with the default configuration built from the tracer.
		this(aTracer, CX3ImpConfig.getDefaultConfig(aTracer));	
	}
	
	public CX3impClient(ITracer aTracer, CX3ImpConfig aX3ImpConfig){
		super(aTracer, aX3ImpConfig, IIxvodexClient.ETypeClient.JULIET);
		// Must run in the constructor because later methods read pX3ImpResources with no null
		// check.
		initX3ImpResources(aX3ImpConfig.getStrParam("session.language")); //$NON-NLS-1$
		
		// Each trace block takes a buffer with popTraceBuffer and hands it back with
		// pushTraceBuffer after tracing.
		if( pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("create ImpClient"); //$NON-NLS-1$
			wTB.appendDescr("host",  new String[]{aX3ImpConfig.getHost()}); //$NON-NLS-1$
			wTB.appendDescr("port",  aX3ImpConfig.getPort()); //$NON-NLS-1$
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Builds exception code 4 with the localized error.not.connected text; every call method
	 * throws it when the connected flag is false.
	 */
	private CCommException buildNotConnectedException() {
		String wMess = pX3ImpResources.getMessage("error.not.connected"); //$NON-NLS-1$
		return new CCommException(4,  wMess);

	}
	// -------------------------------------------
	// call
	// -------------------------------------------
	public CX3ImpReply callGetReportResult(String aJobId, IBytesBuffer aBytesBuffer) throws CCommException{
		// Fetches a job's result into the caller's buffer. Once the connection check passes, the
		// buffer is closed whether the request succeeded or failed. If the close fails, the reply
		// is set to NOTOK even after a successful request.
		CX3ImpReply wReply;
		if ( ! isServerConnected()) {
			throw buildNotConnectedException();
		}
		try {
			CSequenceX3ImpGETRESULT wSeq = new CSequenceX3ImpGETRESULT(
						pTracer, 
						this,
						getConnClient(), 
						pCommConfig.getTimeOutSequence(), 
						pCommConfig.getTimeOutReply());
			wReply = wSeq.runSequence(aJobId, aBytesBuffer);
		} catch (Exception e) {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_GETRESULT,
					CSequenceX3Imp.LIB_X3IMP_GETRESULT, e);
		}
		try {
			aBytesBuffer.close();
		} catch (Exception e) {
			wReply.setStatusNOTOK(e);
		}
		return wReply;
	}
	/**
	 * Asks for the state of the job with this id, using the same connection guard and error
	 * folding as the other calls.
	 */
	public CX3ImpReply callGetReportState(String aJobId) throws CCommException{
		CX3ImpReply wReply;
		if ( ! isServerConnected()) {
			throw buildNotConnectedException();
		}
		try {
			CSequenceX3ImpGETSTATE wSeq = new CSequenceX3ImpGETSTATE(
						pTracer, 
						this,
						getConnClient(), 
						pCommConfig.getTimeOutSequence(), 
						pCommConfig.getTimeOutReply());
			wReply = wSeq.runSequence(aJobId);
		} catch (Exception e) {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_GETSTATE,
					CSequenceX3Imp.LIB_X3IMP_GETSTATE, e);
		}
		return wReply;
	}
	/**
	 * The four GetUi calls share one request class and differ only in the order constant and the
	 * second argument passed to runSequence.
	 */
	public CX3ImpReply callGetUiComputerName() throws CCommException{
		CX3ImpReply wReply;
		if ( ! isServerConnected()) {
			throw buildNotConnectedException();
		}
		try {
			CSequenceX3ImpGetUi wSeq = new CSequenceX3ImpGetUi(pTracer, this,
						getConnClient(), pCommConfig.getTimeOutSequence(), pCommConfig.getTimeOutReply());
			wReply = wSeq.runSequence(CSequenceX3Imp.ORDER_X3IMP_COMPUTERNAME, CSequenceX3Imp.LIB_X3IMP_COMPUTERNAME);
		} catch (Exception e) {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_COMPUTERNAME,
					CSequenceX3Imp.LIB_X3IMP_COMPUTERNAME, e);
		}
		return wReply;
	}
	public CX3ImpReply callGetUiFileVers() throws CCommException{
		CX3ImpReply wReply;
		if ( ! isServerConnected()) {
			throw buildNotConnectedException();
		}
		try {
			CSequenceX3ImpGetUi wSeq = new CSequenceX3ImpGetUi(pTracer, this,
						getConnClient(), pCommConfig.getTimeOutSequence(), pCommConfig.getTimeOutReply());
			wReply = wSeq.runSequence(CSequenceX3Imp.ORDER_X3IMP_FILEVERS, CSequenceX3Imp.LIB_X3IMP_FILEVERS);
		} catch (Exception e) {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_FILEVERS,
					CSequenceX3Imp.LIB_X3IMP_FILEVERS, e);
		}
		return wReply;
	}
	public CX3ImpReply callGetUiPing() throws CCommException{
		CX3ImpReply wReply;
		if ( ! isServerConnected()) {
			throw buildNotConnectedException();
		}
		try {
			CSequenceX3ImpGetUi wSeq = new CSequenceX3ImpGetUi(pTracer, this,
						getConnClient(), pCommConfig.getTimeOutSequence(), pCommConfig.getTimeOutReply());
			wReply = wSeq.runSequence(CSequenceX3Imp.ORDER_X3IMP_PING, CSequenceX3Imp.LIB_X3IMP_PING);
		} catch (Exception e) {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_PING,
					CSequenceX3Imp.LIB_X3IMP_PING, e);
		}
		return wReply;
	}
	public CX3ImpReply callGetUiVerifyAppli(String aAppli) throws CCommException{
		CX3ImpReply wReply;
		if ( ! isServerConnected()) {
			throw buildNotConnectedException();
		}
		try {
			CSequenceX3ImpGetUi wSeq = new CSequenceX3ImpGetUi(pTracer, this,
						getConnClient(), pCommConfig.getTimeOutSequence(), pCommConfig.getTimeOutReply());
			// Here the second argument is the application name, not a label constant, but a
			// failure reply still uses LIB_X3IMP_VERIF.
			wReply = wSeq.runSequence(CSequenceX3Imp.ORDER_X3IMP_VERIF, aAppli);
		} catch (Exception e) {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_VERIF,
					CSequenceX3Imp.LIB_X3IMP_VERIF, e);
		}
		return wReply;
	}
	public CX3ImpReply callGetUiVers() throws CCommException{
		CX3ImpReply wReply;
		if ( ! isServerConnected()) {
			throw buildNotConnectedException();
		}
		try {
			CSequenceX3ImpGetUi wSeq = new CSequenceX3ImpGetUi(pTracer, this,
						getConnClient(), pCommConfig.getTimeOutSequence(), pCommConfig.getTimeOutReply());
			wReply = wSeq.runSequence(CSequenceX3Imp.ORDER_X3IMP_VERS, CSequenceX3Imp.LIB_X3IMP_VERS);
		} catch (Exception e) {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_VERS,
					CSequenceX3Imp.LIB_X3IMP_VERS, e);
		}
		return wReply;
	}
	/**
	 * Sends a new job request with its parameters already given as strings.
	 */
	public CX3ImpReply callNewReport(String aJobId, ArrayList<String> aParams) throws CCommException{
		CX3ImpReply wReply;
		if ( ! isServerConnected()) {
			throw buildNotConnectedException();
		}
		try {
			CSequenceX3ImpNEWREPORT wSeq = new CSequenceX3ImpNEWREPORT(
						pTracer, 
						this,
						getConnClient(), 
						pCommConfig.getTimeOutSequence(), 
						pCommConfig.getTimeOutReply());
			wReply = wSeq.runSequence(aJobId, aParams);
		} catch (Exception e) {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_NEWREPORT,
					CSequenceX3Imp.LIB_X3IMP_NEWREPORT, e);
		}
		return wReply;
	}
	public CX3ImpReply callNewReport(String aJobId, CReportParams aReportParams) throws CCommException{
		// Converts the structured parameters with toStringedList and reuses the list overload, so
		// both overloads pass the same guard.
		return callNewReport(aJobId, aReportParams.toStringedList());
	}

	// -------------------------------------------
	// client connect or deconnect
	// -------------------------------------------
	private void closeClient(){
		// Closes from the calling thread with no close cause.
		closeClient(true, null);
	}
	@Override
	protected void closeClient(boolean aFromSameThread, CCommException aCloseException) {
		// Records the cause before tracing, so the level 5 trace can report hasCloseException.
		memoCloseException(aCloseException);
		if( pTracer.traceLevelFilter(5)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("closeClient"); //$NON-NLS-1$
			wTB.appendDescr("FromSameThread", aFromSameThread); //$NON-NLS-1$
			wTB.appendDescr("client exist", hasConnClient()); //$NON-NLS-1$
			wTB.appendDescr("client openef", hasConnClient() && getConnClient().hasSocket()); //$NON-NLS-1$
			wTB.appendDescr("hasCloseException", hasCloseException()); //$NON-NLS-1$
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Ends the socket only if one exists, then drops the client. The connected flag is cleared
		// even when no client existed.
		if (hasConnClient()) {
			if (getConnClient().hasSocket()) {
				getConnClient().end();
			}
			setConnClient(null);
		}
		setServerNotConnected();
	}

	public CX3ImpReply connect(CCommContext aCommContext) throws CCommException {
		
		// If already connected, the reply is built from exception code 33 and the connection is
		// left alone. Otherwise the old close cause is cleared, a fresh client is opened and the
		// start request is sent with the OS user and password. The server counts as connected only
		// when the reply is OK and the request reports the server launched, and only then is the
		// context kept.
		CX3ImpReply wReply;
		boolean wServerAlreadyConnected = isServerConnected();
		if(pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("connect"); //$NON-NLS-1$
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected); //$NON-NLS-1$
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CSequenceX3Imp wSeq = null;
		if (wServerAlreadyConnected) {
			// Calling connect while already connected yields a failed reply with code 100; the
			// existing connection stays open.
			CCommException wE = new CCommException(33, "The SadFsq server must be already opened."); //$NON-NLS-1$
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_LAUNCH_SERVER,
					CSequenceX3Imp.LIB_X3IMP_LAUNCH_SERVER, wE);
		} else {
			razCloseException();
			try {
				openClient(aCommContext);
				wSeq = new CSequenceX3Imp(
							pTracer,
							this, 
							getConnClient(), 
							pCommConfig.getTimeOutSequence(),
							pCommConfig.getTimeOutReply());
				// The start request's result is cast to CX3ImpReply.
				wReply = (CX3ImpReply) wSeq.runSequenceStart(aCommContext.getOSUserId(), aCommContext.getOSPassword());
				boolean wConnexted =  wReply.isOk() && wSeq.isServerLaunched();
				setServerConnected(wConnexted);
				if(wConnexted){
					pCommContext = aCommContext;
				}
			} catch (Exception e) {
				wReply = new CX3ImpReply(pTracer,  CSequenceX3Imp.ORDER_X3IMP_LAUNCH_SERVER,
					CSequenceX3Imp.LIB_X3IMP_LAUNCH_SERVER, e);
			}
		}
		// A failed connect, including a failed open or start sequence, tears down the client it
		// opened, so a later connect starts from a closed state.
		if(!wReply.isOk()){
			if (!wServerAlreadyConnected) closeClient();
		}else{
			// Sets the flag again from the launched state. This relies on an OK reply coming only
			// from the start request, which is the only path where wSeq is assigned.
			setServerConnected( wSeq.isServerLaunched());
			wReply.getMessages().addMessageTechnic("connect OK."); //$NON-NLS-1$
		}
		// The second trace logs the final connected state and the reply's description.
		if(pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("connect"); //$NON-NLS-1$
			wTB.appendDescr("isServerConnected", isServerConnected()); //$NON-NLS-1$
			wTB.append(wReply.toStringDescr());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	public CX3ImpReply deconnect() {
		// The close request runs only when connected; otherwise the reply is built with no
		// exception. Either way closeClient then ends the socket and clears the flag, so deconnect
		// leaves the client closed.
		CX3ImpReply wReply;
		if (isServerConnected()) {
			try {
				CSequenceX3ImpCLOSE wSeq = new CSequenceX3ImpCLOSE(
							pTracer, 
							this,
							getConnClient(), 
							pCommConfig.getTimeOutSequence(), 
							pCommConfig.getTimeOutReply());
				wReply = wSeq.runSequence();
			} catch (Exception e) {
				wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_STOP_SERVER,
						CSequenceX3Imp.LIB_X3IMP_STOP_SERVER, e);
			}
		} else {
			wReply = new CX3ImpReply(pTracer, CSequenceX3Imp.ORDER_X3IMP_STOP_SERVER,
					CSequenceX3Imp.LIB_X3IMP_STOP_SERVER);
		}
		closeClient();
		return wReply;
	}
	// -------------------------------------------
	// IIxvodexClient
	// -------------------------------------------
	@Override
	public String getClientInfos(){
		// Localized label looked up under client.infos.
		return pX3ImpResources.getLabel("client.infos");
	}
	// -------------------------------------------
	// X3ImpConfig
	// -------------------------------------------
	public CX3ImpConfig getX3ImpConfig() {
		// Both constructors pass a CX3ImpConfig to the super constructor, which this cast relies
		// on.
		return (CX3ImpConfig) pCommConfig;
	}
	// -------------------------------------------
	// multi langues
	// -------------------------------------------
	void initX3ImpResources(String aLanguage){
		// Replacing the resources changes the language of later messages and labels.
		pX3ImpResources = new CX3ImpResources(aLanguage);
	}

	// ===================================================
	//   IExceptionListner
	// ===================================================
	private boolean listenCCommException(CCommException e) {
		// Only a remote socket close drops the client and records the exception as the cause.
		// Every CCommException is still reported as processed.
		if(e.getWhy()==CCommException.WHY_ERR_REMOTE_SOCKET_CLOSE){
			closeClient(true, e);
		}
		return true;
	}
	@Override
	public boolean listenException(Throwable e) {
		// Throwables that are not CCommException are reported as not processed.
		boolean wProcessed = false;
		if(e instanceof CCommException){
			wProcessed = listenCCommException((CCommException )e);
		}
		return wProcessed;
	}

	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		// si on le veut on peut l ecouter ...
		return false;
	}
	// -------------------------------------------
	// open/close TransportLayer
	// -------------------------------------------
	private void openClient(CCommContext aCommContext) throws CCommException{
		// Traced only when call tracing is on, though at level 1.
		if(pTracer.isTraceCallsOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("openClient"); //$NON-NLS-1$
			wTB.appendDescr("Host", new String[]{aCommContext.getServerHostname()}); //$NON-NLS-1$
			wTB.appendDescr("Port", aCommContext.getServerPort()); //$NON-NLS-1$
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// fermer serveur
		closeClient();
		// The previous client is closed first, which also clears the connected flag. The new
		// client takes its host and port from the context, not from the config.
		setConnClient(new CConnClientNode(pTracer, getX3ImpConfig(), aCommContext.getServerHostname(), 
								aCommContext.getServerPort(), false, USAGE_CLI_X3IMP)); 
		// Registered before open, so exceptions on this connection reach listenException.
		pConnClient.setExceptionListner(this);
		try {
			getConnClient().open();
		} catch (Exception e) {
			// Any open failure becomes code 2 with the original message. connect catches it,
			// returns a failed reply and closes the client.
			throw new CCommException(2, e.getMessage());
		}
	}
}
