package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CLocker;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IIdentifiable;
import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.IConnActivityTracer;
import com.zenvonor.x3.comm.protocol.IAutomate;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

/**
 * Client type JULIET uses pConnClient directly. Every other type goes through the automate and its
 * connection.
 */
public abstract class CCommClientBase implements ICommClient, IDescriber, ITraceDescriber, IIdentifiable {

	static final String LABEL_NOCONNCLIENT = "no connclient";
	static final String LIB_CONNECTED = "Connected";
	protected static final String LIB_FROM_SAME_THREAD = "FromSameThread";
	protected static final String LIB_HAS_CLOSE_EXCEP = "hasCloseException";
	static final String LIB_HASCONN = "hasConnClient";
	protected static final String LIB_METHOD_CLOSE_CLI = "closeClient";
	static final String LIB_METHOD_SET_RPNUM = "setRemoteProptocoNum";
	static final String LIB_METHOD_SETTRACE = "setTraceThisCommCli";
	static final String LIB_METHOD_SSC = "setServerConnected";
	static final String LIB_PROTOCOLNUM = "ProtocolNum";
	static final String LIB_TRACEON = "traceOn";
	public static final String STRING_EMPTY = "";

	// close exceptionnelle memorisée
	private CCommException pCloseException = null;

	// tracer
	protected ITracer pTracer;
	// paramètres
	protected CCommConfig pCommConfig;
	// connClient
	protected IConnClient pConnClient;
	// indicateur instantané de conx au serveur
	private boolean pServerConnected = false;

	private int pServerPID = -1;

	// ce commClient doit il tracer son activité : initialisé et ensuite possibilité de modif
	protected boolean pTraceThisCommCli = true;
	
	private final IIxvodexClient.ETypeClient typeClient;
	private final CLocker clocker;
	// reply signalled by notifyReceiveReply, guarded by clocker
	private boolean replyReceived = false;
	protected IAutomate automate;
	// end asked to the connection thread
	private volatile boolean pWantEnd = false;
	
	public CCommClientBase(ITracer aTracer, CCommConfig aCommConfig,  IIxvodexClient.ETypeClient atype) {
		super();
		clocker = new CLocker(aTracer);
		typeClient = atype;
		pTracer = aTracer;
		setConfig(aCommConfig);
		// Registration comes last, after the tracer, locker, type and config are set.
		CMBeanLoader.getMBeanServer().addMBean(this);
	}

	/**
	 * ajout de la description du connClient
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return addDescrInSB(aSB, " ");
	}
	
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSeparator) {
		CStringFacilities.addInStringDescr(aSB, "ServerConnected", this.isServerConnected());
		// A null separator appends nothing between the parts.
		if (aSeparator != null) {
			aSB.append(aSeparator);
		}
		if (pConnClient == null) {
			aSB.append(LABEL_NOCONNCLIENT);
		} else {
			pConnClient.addDescrInSB(aSB, aSeparator);
			if (aSeparator != null) {
				aSB.append(aSeparator);
			}
			CStringFacilities.addInStringDescr(aSB, "NbExceptionListners", this.pConnClient.getNbExceptionListners());
			if (aSeparator != null) {
				aSB.append(aSeparator);
			}
			CStringFacilities.addInStringDescr(aSB, "NbSegmentListners", this.pConnClient.getNbSegmentListners());
		}
		return aSB;
	}
	
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("ServerConnected", this.isServerConnected());
		if (pConnClient != null) {
			aTB.appendDescr("NbExceptionListners", this.pConnClient.getNbExceptionListners());
			aTB.appendDescr("NbSegmentListners", this.pConnClient.getNbSegmentListners());
		}
		return aTB;
	}

	protected abstract void closeClient(boolean aForce, CCommException apCause);

	@Override
	public IAutomate getAutomate() {
		return automate;
	}

	public abstract String getClientInfos();

	/**
	 * @return la close exceptionnelle memorisée si elle est avérée
	 */
	public synchronized CCommException getCloseException() {
		return pCloseException;
	}

	/**
	 * @return la configuration utilisée au open
	 */
	@Override
	public CCommConfig getCommConfig() {
		return pCommConfig;
	}

	/**
	 * en général assez technique : non utile aux applis
	 * 
	 * @return la configuration utilisée au open
	 */
	protected CCommConfig getConfig() {
		return pCommConfig;
	}

	/**
	 * @return le num interne du protocole X3 tel que défini dans la configuration
	 */
	private int getConfigProtocolNum() {
		return getConfig().getConfigProtocolNum();
	}

	/**
	 * attention !!!!!!!!!!!!!!!!!
	 * 
	 * @return le connClient GENERIQUE ----->le moins possible d'appels autorisés
	 */
	@Override
	public IConnClient getConnClient() {
		// For JULIET this is the field set by setConnClient. Otherwise it is the automate's
		// connection, or null when no automate is set.
		if(getTypeClient()==IIxvodexClient.ETypeClient.JULIET){
			return pConnClient;
		}else {
			if(automate != null ){
				return (IConnClient)automate.getConnection();
			}else {
				return null;
			}
		}
	}

	private CCommRequestSeg currentRequest;
	
	public CCommRequestSeg getCurrentRequest() {
		return currentRequest;
	}
	
	/**
	 * @return l'identifiant : le nom simple de la classe
	 */
	public String getIdObservable() {
		return  this.getClass().getSimpleName();
	}

	protected int getInitialProtocolNum() {
		return CCommConfig.PROTOCOL_CURENT_NUM;
	}

	@Override
	public int getLengthOfDescr() {
		// 64 characters cover this client's own part, plus the connClient's length when one is
		// present.
		int wLength = 64;
		if (pConnClient != null) {
			wLength += pConnClient.getLengthOfDescr();
		}
		return wLength;
	}

	/**
	 * @return le protocol num du serveur ou si pas de conx celui de la configuration
	 */
	@Override
	public int getRemoteProtocolNum() {
		// With no connection, this falls back to the configured protocol num.
		return (hasConnClient() ? getConnClient().getRemoteProtocolNum() : getConfigProtocolNum());
	}

	@Override
	public String getRemoteProtocolNumSrv() {
		return CCommProtocolNum.convertToProtocolNumSrv(pTracer, getRemoteProtocolNum());
	}

	public int getServerPID() {
		return pServerPID;
	}

	@Override
	public ITracer getTracer() {
		return pTracer;
	}

	@Override
	public IIxvodexClient.ETypeClient getTypeClient() {
		return typeClient;
	}
	
	public boolean hasCloseException() {
		return (getCloseException() != null);
	}
	
	/**
	 * @return true ssi la conx est positionnée
	 */
	protected boolean hasConnClient() {
		// Follows the same branches as getConnClient, so a true result means getConnClient returns
		// non-null.
		if(getTypeClient()==IIxvodexClient.ETypeClient.JULIET){
			return pConnClient != null;
		}else {
			if(automate != null){
				return automate.getConnection() != null;
			}else {
				return false;
			}
		}
	}

	/**
	 * prédicat d'interrogation du protocole
	 * 
	 * @return true ssi le protocole distant est de version 130
	 */
	public boolean isRemoteProtocolNum130() {
		return (CCommProtocolNum.isRemoteProtocolVers(this.getRemoteProtocolNum(), CCommConfig.PROTOCOL_VERS_130));
	}

	/**
	 * prédicat d'interrogation du protocole
	 * 
	 * @return true ssi le protocole distant est de version 140
	 */
	public boolean isRemoteProtocolNum140() {
		return (CCommProtocolNum.isRemoteProtocolVers(this.getRemoteProtocolNum(), CCommConfig.PROTOCOL_VERS_140));
	}
	
	/**
	 * prédicat d'interrogation du protocole
	 * 
	 * @return true ssi le protocole distant est de version 150
	 */
	public boolean isRemoteProtocolNum150() {
		return (CCommProtocolNum.isRemoteProtocolVers(this.getRemoteProtocolNum(), CCommConfig.PROTOCOL_VERS_150));
	}

	@Override
	public boolean isWantEnd() {
		return pWantEnd;
	}

	@Override
	public void setWantEnd(boolean aWantEnd) {
		pWantEnd = aWantEnd;
	}

	@Override
	public void closeHangUp() {
		closeClient(true, null);
	}

	@Override
	public synchronized boolean isServerConnected() {
		return pServerConnected;
	}

	public boolean isTypeInAckCallDefs() {
		return getRemoteProtocolNum() >= CCommConfig.PROTOCOL_NUM_150_065;
	}

	@Override
	public boolean isVersionGreaterOrEqualThan(int aVersion) {
		// Compares the raw internal number, so aVersion must use the same format as
		// getInitialProtocolNum, not the server string form.
		return getRemoteProtocolNum() >= aVersion;
	}

	protected synchronized void memoCloseException(CCommException e) {
		pCloseException = e;
	}

	@Override
	public boolean mustTraceThisCommCli() {
		return pTraceThisCommCli;
	}

	/**
	 * Wakes a single thread blocked in waitForReply. A notify sent before that thread waits is
	 * remembered until the wait.
	 */
	@Override
	public void notifyReceiveReply() {
			synchronized (clocker) {
				replyReceived = true;
				clocker.notify();
			}
	}

	protected synchronized void razCloseException() {
		// Goes through memoCloseException under the same monitor; the lock is reentrant.
		memoCloseException(null);
	}

	public void setAutomate(IAutomate automate) {
		this.automate = automate;
	}

	/**
	 * attention c'est technique
	 * 
	 * @param aCommConfig
	 */
	protected void setConfig(CCommConfig aCommConfig) {
		pCommConfig = aCommConfig;
	}

	public void setConnActivityTracer(IConnActivityTracer aConnActivityTracer) {
		if (pConnClient != null) {
			pConnClient.setConnActivityTracer(aConnActivityTracer);
		}
	}

	/**
	 * positionne le connClient
	 * 
	 * @param aConnClient
	 */
	protected void setConnClient(IConnClient aConnClient) {
		pConnClient = aConnClient;
	}

	@Override
	public void setCurrentRequest(CCommRequestSeg request) {
		currentRequest = request;
		// a reply signalled before this request (e.g. at the end of a former connection) is not its own
		synchronized (clocker) {
			replyReceived = false;
		}
	}

	/**
	 * positionne le num de protocole distant sur la conx si elle existe
	 * 
	 * @param aVersNumber
	 */
	protected void setRemoteProtocolNum(int aVersNumber) {
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SET_RPNUM);
			wTB.appendDescr(LIB_PROTOCOLNUM, aVersNumber);
			wTB.appendDescr(LIB_HASCONN, hasConnClient());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// With no connection the value is stored nowhere, and getRemoteProtocolNum keeps returning
		// the configured number.
		if(hasConnClient()){
			getConnClient().setRemoteProtocolNum(aVersNumber);
		}
		
	}

	/**
	 * idem à partir du num de protocole au format serveur
	 * 
	 * @param aRemoteProtocolNumSrv
	 * @throws CCommException
	 */
	protected void setRemoteProtocolNumSrv(String aRemoteProtocolNumSrv) throws CCommException {
		// If conversion throws, nothing is set.
		setRemoteProtocolNum(CCommProtocolNum.convertFromProtocolNumSrv(pTracer, aRemoteProtocolNumSrv));
	}

	/**
	 * positionner le indicateur de bonne fin de la conx au serveur X3
	 * 
	 * @param aServerConnected
	 */
	protected synchronized void setServerConnected(boolean aServerConnected) {
		pServerConnected = aServerConnected;
		if (!pServerConnected) {
			// On disconnect the PID goes back to -1, its initial value.
			setServerPID(-1);
		}
		if (pTracer.traceLevelFilter(1)) {
			// Each popTraceBuffer is paired with pushTraceBuffer once the trace is written.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SSC);
			wTB.appendDescr(LIB_CONNECTED, pServerConnected);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public void setServerNotConnected() {
		setServerConnected(false);
	}

	protected void setServerPID(int aPID) {
		pServerPID = aPID;
	}

	/**
	 * tracer l'activité technique réseau de ce client
	 * 
	 * @param aTraceOn
	 */
	protected void setTraceThisCommCli(boolean aTraceOn) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETTRACE);
			wTB.appendDescr(LIB_TRACEON, aTraceOn);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pTraceThisCommCli = aTraceOn;
	}

	/**
	 * description du connClient
	 */
	@Override
	public String toStringDescr() {
		return toStringDescr(" ");
	}

	public String toStringDescr(String aSeparator) {
		return addDescrInSB(new StringBuilder(256), aSeparator).toString();
	}

	/**
	 * Blocks on clocker until notifyReceiveReply. An interrupt or other exception is printed and
	 * the method returns normally.
	 */
	@Override
	public void waitForReply() {
		try {
			synchronized (clocker) {
				while (!replyReceived) {
					clocker.wait();
				}
				replyReceived = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * envoyer la demande et, si demandé, attendre la réponse
	 * 
	 * @param aSegment
	 *            , non null
	 * @throws CCommException
	 */
	@Override
	public void writeSegment(CSegment aSegment,  boolean askWaitForReply) throws CCommException {
		if(typeClient==IIxvodexClient.ETypeClient.JULIET){
			try {
				getConnClient().writeSegment(aSegment);
			} catch (CCommException e) {
				// Only reason 100 closes the client, non-forced, with the exception as cause. The
				// exception is rethrown in every case.
				if (e.isWhy(CCommException.WHY_ERR_REMOTE_SOCKET_CLOSE)) {
					this.closeClient(false, e);
				}
				throw e;
			}
		}else {
			// With no automate, nothing is sent and no error is raised.
			if(automate != null){
				automate.askWriteSegment(aSegment);
				if(askWaitForReply){
					// Blocks until notifyReceiveReply is called.
					waitForReply();
				}
				if(automate.isHasException() && automate.getListException().size()>=1){
					Exception execp = automate.getListException().get(0);
					// The automate's exception is reset before rethrowing, so the next write does
					// not report it again.
					automate.resetException();
					if(execp instanceof CCommException){
						throw (CCommException)execp;
					}else {
						// Any exception that is not a CCommException is wrapped with reason 4.
						throw new CCommException(4, execp);
					}
				}
			}
		}
	}

}
