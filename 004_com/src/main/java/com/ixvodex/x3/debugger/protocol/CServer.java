/*
 * Accepts TCP clients on a port in a background thread and wraps each one in a CServerConn that
 * shares this server's tracer and message listener. start(int) binds the socket with a 500 ms
 * accept timeout and launches run(), which loops on accept until the continue flag is cleared and
 * then closes the socket. end() ends every listed connection, then stops and joins the accept
 * thread.
 */
package com.ixvodex.x3.debugger.protocol;

import com.ixvodex.tracecli.ITracer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class CServer extends Thread {

	public static final String DEFAULT_SERVER = "localhost";
	public static final int DEFAULT_PORT = 1789;
	
	private ITracer pTracer;
	/**
	 * Volatile because start() writes it while other threads read it through isOpened().
	 */
	private volatile boolean pOpened = false;
	private boolean pContinue = true;
	private ServerSocket pServerSocket = null;
	private IMessageListner pMessageListner;
	private Vector<CServerConn> pConnexions = new Vector<CServerConn>();
	
	public CServer (ITracer aTracer, IMessageListner aMessageListner){
		super();
		pTracer = aTracer;
		pMessageListner = aMessageListner;
	}

	private void addConnInList (CServerConn aConn){
		pConnexions.addElement(aConn);
	}
	
	/**
	 * Method close
	 */
	public void close (){
		pTracer.trace(this, 1, ".close\tbegin");
		try{ pServerSocket.close(); } catch (IOException e) {}
		pServerSocket = null;
		pTracer.trace(this, 1, ".close\tend");
	}
	
	/**
	 * Method end ferme les connection du serveur et finalment le serveur
	 */
	public void end(){
		pTracer.trace(this, 1, ".end\tbegin");
		if (pConnexions.size() > 0){
			pTracer.trace(this, 1, ".end\tclose connections");
			Enumeration<CServerConn> wEnum = pConnexions.elements();
			while (wEnum.hasMoreElements()) {
				CServerConn wConn = wEnum.nextElement();
				// Passing false makes each end() wait up to 5 s for that connection's thread.
				wConn.end(false);
			}
		}
		pTracer.trace(this, 1, ".end\tclose deamon");
		setContinue(false);
		try{ if (isAlive()) join(5000); } catch (InterruptedException e) {}
		pTracer.trace(this, 1, ".end\tend");
	}
	
	private synchronized boolean getContinue() {
		return pContinue;
	}
	
	public CServerConn getFirstConnInList() {
		// Throws NoSuchElementException when the list is empty; check hasConn() first.
		return pConnexions.firstElement();
	}
	
	public boolean hasConn(){
		return pConnexions.size() > 0;
	}
	
	public boolean isOpened(){
		return pOpened;
	}
	
	/**
	 * Method removeConnInList
	 * 
	 * @param aConn
	 */
	void removeConnInList(CServerConn aConn) {
		// Retire la connexion de la table des connexions de l'instance de serveur
		pConnexions.removeElement(aConn);
	}
	
	public void run(){
		while (getContinue()){
			try {
				// Blocks at most 500 ms; a timeout arrives as an InterruptedIOException, and the
				// flag is then checked again.
				Socket wSocket =  pServerSocket.accept();
				// A client accepted after end() was requested is not wrapped or started.
				if (getContinue()){
					CServerConn wConnection = new CServerConn(pTracer, this, wSocket);
					wConnection.addMessageListner(pMessageListner);
					wConnection.start();
					addConnInList(wConnection);
				}
			} catch (IOException e){
				if (!(e instanceof InterruptedIOException)){
					// La trace a l'arret n'est pas temoin d'une reel erreur
				}
			}
		}
		close();
	}
	
	private synchronized void setContinue(boolean aContinue) {
		pContinue = aContinue;
	}
	
	private void setOpened(boolean aOpened) {
		pOpened = aOpened;
	}
	
	public void start(int aPort) {
		try {
			pServerSocket = new ServerSocket(aPort);
			pServerSocket.setSoTimeout(500);
			this.setPriority(NORM_PRIORITY - 1);
			super.start();
			setOpened(true);
		} catch (IOException e){
			// On bind failure the thread is not started and isOpened() stays false.
			pServerSocket = null;
			pTracer.trace(this, e);
		}
	}
	
} // end class CServer
