package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IIdentifiable;
import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Thread that listens on one port and wraps each accepted socket in a CConnServer, chosen by the
 * factory or else by the connection mode. Accepted connections are tracked in pConnexions until
 * they close.
 */
@JmxGenerate
public class CConnDeamon extends Thread implements IDescriber, ITraceDescriber, IIdentifiable {

	static final String LIB_MODOFCON					= "ModOfConn";
	static final String LIB_NB_CONNS 					= "NbConns";
	static final String LIB_ISALIVE 					= "isAlive";
	static final String LIB_SRVSOCK 					= "ServerSocket";
	
	static final String DEFAULT_SERVER					= "localhost";
	static final int 	DEFAULT_PORT					= 1801;
	
	//Deamon's tracer
	private ITracer pTracer;
	/**
	 * Becomes true only after the socket was bound and the thread started. It stays false when
	 * startServer fails with an IOException.
	 */
	private volatile boolean pOpened = false;
	private boolean pContinue = true;
	private ServerSocket pServerSocket = null;
	private Vector<CConnServer> pConnexions = new Vector<CConnServer>();
	private IAcceptListner pAcceptListner = null;
	/**
	 * While true, sockets returned by accept are not wrapped in a connection and not added to the
	 * list. Stopping the loop also sets it.
	 */
	private boolean pLock = false;

	/**
	 * The kinds are powers of two, but the isXxxConn tests compare with equality. A combined value
	 * such as 3 matches none of them and gets a flow connection.
	 */
	public final static int KIND_FLOW_CONN				= 1;
	public final static int KIND_REAL_NODES_CONN		= 2;
	public final static int KIND_SIMU_NODES_CONN		= 4;
	public final static int KIND_SIMU_ACTIONS_CONN		= 8;
	private int pModeOfConn;

	private static final String THREAD_NAME_PREFIXE 	= "X3_";

	private String				pUsage;
	
	@JmxGenerate
	private int pNbStartServer		= 0;

	private IConnServerFactory pConnServerfactory;

	@JmxGenerate
	public int getNbStartServer() {
		return pNbStartServer;
	}

	/**
	 * Create the Deamon Server with a <code>CTracer</code> and include in name deamon's usage
	 * ( GX, JAVA ... ) if aUsage != null OK
	 * 
	 * @param aTracer
	 * @param aModeOfConn
	 * @param aUsage
	 */
	public CConnDeamon(ITracer aTracer, int aModeOfConn, String aUsage) {
		super();
		// Must be set before start(). As a daemon thread, the server never keeps the JVM alive on
		// its own.
		super.setDaemon(true);
		super.setName(this.buildThreadName(aUsage));

		pTracer = aTracer;
		pModeOfConn = aModeOfConn;
		pUsage = aUsage;
		//Trace creation of the deamon
		if (pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_MODOFCON, pModeOfConn);
			pTracer.trace(this,1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CMBeanLoader.getMBeanServer().addMBean(this);
	}
	/**
	 * @param aUsage 
	 * @return the name of the deamon's thread
	 */
	private String buildThreadName(String aUsage) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(THREAD_NAME_PREFIXE);
		wSB.append(this.getClass().getSimpleName());
		wSB.append('_');
		if (aUsage != null) {
			wSB.append(aUsage);
			wSB.append('_');
		}
		// The nanoTime suffix keeps names apart for daemons with the same usage, e.g.
		// "X3_CConnDeamon_GX_1234567".
		wSB.append(System.nanoTime());
		return wSB.toString();
	}
	/**
	 * Create the Deamon Server with a <code>CTracer</code> and with KIND_FLOW_CONN mode by default.
	 * 
	 * @param aTracer
	 * @param aUsage
	 */
	public CConnDeamon(ITracer aTracer, String aUsage) {
		this(aTracer,KIND_FLOW_CONN,aUsage);
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_MODOFCON, pModeOfConn);
		CStringFacilities.addInStringDescr(aSB, LIB_ISALIVE, this.isAlive());
		CStringFacilities.addInStringDescr(aSB, LIB_SRVSOCK, pServerSocket != null ? pServerSocket.toString() : "null");
		CStringFacilities.addInStringDescr(aSB, LIB_NB_CONNS, this.getNbConns());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_MODOFCON, pModeOfConn);
		aTB.appendDescr(LIB_ISALIVE, this.isAlive());
		aTB.appendDescr(LIB_SRVSOCK, pServerSocket != null ? pServerSocket.toString() : "null");
		aTB.appendDescr(LIB_NB_CONNS, this.getNbConns());
		return aTB;
	}

	public void addAcceptListner(IAcceptListner aAcceptListner){
		if (pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("addAcceptListner");
			wTB.appendDescr("aAcceptListner", aAcceptListner.toString());
			pTracer.trace(this,1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pAcceptListner	= aAcceptListner;		
	}
	/**
	 * Add the connexion in the connexion's list of the Deamon.
	 * 
	 * @param aConn
	 */
	public void addConnInList(CConnServer aConn){
		pConnexions.addElement(aConn);
		if (pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("addConnInList");
			wTB.appendDescr("NbConnexions", pConnexions.size());
			pTracer.trace(this,1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Close the ServerSocket of the deamon.
	 * 
	 */
	public void close(){
		
		try{
			//Close server socket
			pServerSocket.close();
		} catch (IOException e){
			pTracer.trace(this,".close", e);
		}
		// Reset so the describers print "null" once the socket is closed.
		pServerSocket	= null;
		
	}

	/**
	 * End all the connexions, stop the server loop and wait for the deamon's thread.
	 * 
	 */
	public void end(){
		// Connections are ended before the accept loop is stopped. Each connection's own close
		// removes it from this list.
		if (pConnexions.size() > 0) {
			if (pTracer.traceLevelFilter(1)){
				pTracer.trace(this,1, ".end\tclose connections");
			}
			Enumeration<CConnServer> wEnum = pConnexions.elements();
			while (wEnum.hasMoreElements()) {
				CConnServer wConn = wEnum.nextElement();
				wConn.end();
			}
		}
		if (pTracer.traceLevelFilter(1)){
			pTracer.trace(this,1, ".end\tclose deamon.");
		}
		// Also sets the lock, so a socket accepted during shutdown is ignored.
		setContinue(false);
		try{
			if (isAlive()) {
				// Waits at most 5 s. With the 500 ms accept timeout, the loop normally sees the
				// flag within about half a second.
				join(5000L);
			}
		} catch (InterruptedException e){
			pTracer.trace(this,".end", e);
		}
		if (pTracer.traceLevelFilter(1)){
			pTracer.trace(this,1, ".end\tdeamon closed.");
		}
	}
	
	/**
	 * Verify if we have to leave or not the server loop.
	 * 
	 * @return false if we have to leave the server loop
	 */
	private synchronized boolean getContinue(){
		return pContinue;
	}

	public CConnServer getFirstConnInList(){
		// Throws NoSuchElementException when the list is empty, so check hasConn first.
		return pConnexions.firstElement();
	} 
	
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	public int getLengthOfDescr() {
		// Only the initial capacity of the description builder; longer descriptions still fit.
		return 256;
	}
	
	public int getModeOfConn() {
		return pModeOfConn;
	}
	
	protected int getNbConns(){
		return pConnexions.size();
	}

	protected ITracer getTracer(){
		return pTracer;
	} 

	public boolean hasAcceptListner(){
		return pAcceptListner != null;
	} 

	public boolean hasConn(){
		return pConnexions.size() > 0;
	} 

	public boolean isFlowConn(){
		return pModeOfConn == KIND_FLOW_CONN;
	} 

	/**
	 * Is the server correctly configured ?
	 * 
	 * @return true if it's Ok 
	 */
	public boolean isOpened() {
		return pOpened;
	}

	public boolean isRealNodesConn(){
		return pModeOfConn == KIND_REAL_NODES_CONN;
	} 

	public boolean isSimuNodesConn(){
		return pModeOfConn == KIND_SIMU_NODES_CONN;
	} 

	public boolean isSimuActionsConn(){
		return pModeOfConn == KIND_SIMU_ACTIONS_CONN;
	} 

	public synchronized void lock() {
		pLock = true;
	}

	public synchronized void unlock() {
		pLock = false;
	}

	private synchronized boolean isLocked(){
		return pLock;
	} 
	
	/**
	 * Remove the Connexion from the Connexion list of the Deamon.
	 * 
	 * @param aConn
	 */
	void removeConnInList(CConnServer aConn){
		pConnexions.removeElement(aConn);
		if (pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("removeConnInList");
			wTB.appendDescr("NbConnexions", pConnexions.size());
			pTracer.trace(this,1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	boolean hasConnServerFactory() {
		return getConnServerFactory() != null;
	}

	IConnServerFactory getConnServerFactory() {
		return pConnServerfactory;
	}

	public void setConnServerFactory(IConnServerFactory aConnServerFactory) {
		pConnServerfactory = aConnServerFactory;
	}

	/**
	 * The server loop.
	 * 
	 */
	public void run(){
		CConnServer wServerConn;
		
		//Loop the server
		while (getContinue()){
			try{
				//Connect to a client
				Socket wSocket = pServerSocket.accept();
				if (!isLocked()){
					if (pTracer.traceLevelFilter(1)){
						CTraceBuffer wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName("run");
						wTB.append("Accept Socket");
						wTB.appendDescr("Socket", wSocket.toString());
						wTB.appendDescr("InetAddresst", wSocket.getInetAddress().toString());
						pTracer.trace(this,1, wTB);
						pTracer.pushTraceBuffer(wTB);
					}
					//Create new connexion
					if (hasConnServerFactory()) {
						wServerConn = getConnServerFactory().newConnServer(pTracer,wSocket,this);
					} else if (isRealNodesConn()) {
						wServerConn = new CConnServerProxyNode(pTracer,wSocket,this,pUsage);
					} else if (isSimuNodesConn()) {
						wServerConn = new CConnServerSimuNode(pTracer,wSocket,this,pUsage);
					} else if (isSimuActionsConn()) {
						wServerConn = new CConnServerProxyFlow(pTracer,wSocket,this,pUsage);
					} else {
						wServerConn = new CConnServerFlow(pTracer,wSocket,this,pUsage);
					}
					//If you use the connexion without being in the deamon's thread !
					if (hasAcceptListner()) {
						pAcceptListner.listenAcceptConn(wServerConn);
					} else {
						//New connexion's thread
						wServerConn.startConn();
					}
					//Add it in the connexion's list of the Deamon.
					addConnInList(wServerConn);
				}
			} catch (IOException e){
				if (!(e instanceof InterruptedIOException)) {
					pTracer.trace(this,".run", e);
				}
			} catch (Exception e) {
				pTracer.trace(this,".run", e);
				
			}
		}
		//Stop the server
		close(); 
	}

	/**
	 * Set or Reset the flag for the server loop.
	 * 
	 * @param aContinue
	 */
	private synchronized void setContinue(boolean aContinue){
		pContinue = aContinue;
		if (!aContinue) {
			pLock	= true;
		}
	}
	
	public void setModeOfConn(int aKind) {
		pModeOfConn = aKind;
	}

	private void setOpened(boolean aOpened) {
		pOpened = aOpened;
	}
	
	/**
	 * Start the server in its thread.
	 * 
	 */
	public void startServer(int aPort){
		if (pTracer.traceLevelFilter(1)){
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("startServer");
				wTB.append(" BeginStep");
				wTB.appendDescr("Port", aPort);
				pTracer.trace(this,1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		try{
			//Create the server socket
			pServerSocket = new ServerSocket(aPort);
			//Accept times out so the server loop can check whether to continue
			pServerSocket.setSoTimeout(500);
			//Set the deamon priority
			setPriority(Thread.NORM_PRIORITY - 1);
			//Start the deamon.
			super.start();
			setOpened(true);
			pTracer.trace(this,9, this.toStringDescr());

		} catch(IOException e) {
			pServerSocket = null;
			pTracer.trace(this,e);
		}
		if (pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startServer");
			wTB.append(" EndStep");
			pTracer.trace(this,1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return toStringDescr();
	}
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
	

	public String getIdObservable() {
		// Uses the thread id, e.g. "CConnDeamon_42".
		return getClass().getSimpleName()+'_'+getId();
	}

	
}
