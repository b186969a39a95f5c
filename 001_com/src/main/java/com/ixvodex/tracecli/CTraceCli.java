/*
 * Owns the named channels, the connection to the trace server and a small pool of trace buffers.
 * Channels are made by newChanel and registered by name. The first one becomes the default
 * channel, through which the client's own trace calls and level filter pass, so with no channel
 * the client writes nothing. Channels hand their lines to sendLine and their state changes to
 * sendChanelState, which write on the default connection when there is one. openDefaultConn
 * replays every channel state, so the server learns of channels created before it was reached.
 */
package com.ixvodex.tracecli;

import java.util.ArrayDeque;
import java.util.Hashtable;

/**
 * A trace client: its channels send their lines to the trace server of the default connection
 * (host and port, default localhost:1515). Traced directly, the client writes through its default
 * channel, the first one created.
 */
public class CTraceCli extends CAbstractTracer {

	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 1515;

	/**
	 * A pool of emptied buffers, used as a stack under its own lock rather than the client's
	 * monitor.
	 */
	private final ArrayDeque<CTraceBuffer> pBuffers = new ArrayDeque<CTraceBuffer>();
	private final Hashtable<String, CTraceCliChanel> pChanels = new Hashtable<String, CTraceCliChanel>();
	private final String pClientName;
	private final CTraceCliConns pConns = new CTraceCliConns();
	/**
	 * Volatile because senders read it without the client lock. They copy it into a local once, so
	 * a concurrent close cannot turn it null between the check and the write.
	 */
	private volatile CTraceCliConn pDefaultConn = null;
	private volatile CTraceCliChanel pDefaultChanel = null;
	private String pDefaultHost;
	private int pDefaultPort;
	/**
	 * Maps a module name to on or off; a module never set counts as on.
	 */
	private final Hashtable<String, Boolean> pModules = new Hashtable<String, Boolean>();

	public CTraceCli(String aClientName, boolean aOn, String aHost, int aPort) {
		this(aClientName, aOn, aHost, aPort, 9);
	}

	/**
	 * @param aOn true to connect to the server now
	 * @param aLevel the level of the client
	 */
	public CTraceCli(String aClientName, boolean aOn, String aHost, int aPort, int aLevel) {
		super();
		pClientName = aClientName;
		pDefaultHost = aHost;
		pDefaultPort = aPort;
		setLevel(aLevel);
		if (aOn) {
			openDefaultConn();
		}
	}

	public void closeAllChanels() {
		for (CTraceCliChanel wChanel : getChanelsList()) {
			wChanel.closeCanal();
		}
	}

	public synchronized void closeDefaultConn() {
		if (pDefaultConn != null) {
			pDefaultConn.close();
			pConns.remove(pDefaultConn.getId());
			pDefaultConn = null;
		}
	}

	/** @return the number of channels whose name starts with aName */
	public int countChanels(String aName) {
		int wNb = 0;
		for (String wName : pChanels.keySet()) {
			if (wName.startsWith(aName)) {
				wNb++;
			}
		}
		return wNb;
	}

	/** destroys every channel and closes the connection: the client is no longer used */
	public void destroyAllChanels() {
		// Works on a copy, because destroyChanel removes entries from the very table being walked.
		for (CTraceCliChanel wChanel : getChanelsList()) {
			destroyChanel(wChanel);
		}
		closeDefaultConn();
	}

	public void destroyChanel(CTraceCliChanel aChanel) {
		// The two-argument remove deletes only if the name still maps to this very channel. A
		// second call, or another channel of the same name, does nothing.
		if (aChanel != null && pChanels.remove(aChanel.getCanalName(), aChanel)) {
			aChanel.closeCanal();
			synchronized (this) {
				// After this the client has no default channel until a later newChanel creates
				// one, which then becomes the default.
				if (pDefaultChanel == aChanel) {
					pDefaultChanel = null;
				}
			}
		}
	}

	public void destroyChanel(String aName) {
		destroyChanel(getChanel(aName));
	}

	public CTraceCliChanel getChanel(String aName) {
		return pChanels.get(aName);
	}

	public Hashtable<String, CTraceCliChanel> getChanels() {
		return pChanels;
	}

	public java.util.ArrayList<CTraceCliChanel> getChanelsList() {
		return new java.util.ArrayList<CTraceCliChanel>(pChanels.values());
	}

	public String getClientName() {
		return pClientName;
	}

	public CTraceCliConns getConns() {
		return pConns;
	}

	public java.util.ArrayList<CTraceCliConn> getConnsList() {
		return new java.util.ArrayList<CTraceCliConn>(pConns.values());
	}

	public CTraceCliChanel getDefaultChanel() {
		return pDefaultChanel;
	}

	public String getDefaultHost() {
		return pDefaultHost;
	}

	public int getDefaultPort() {
		return pDefaultPort;
	}

	/** @return the infos of ids 1 name, 2 opened, 3 host, 4 port, 5 number of connections, 6 number of channels */
	public String[] getInfos(int[] aIds) {
		String[] wInfos = new String[aIds.length];
		Object[] wValues = { pClientName, hasDefaultConnOpened(), pDefaultHost, pDefaultPort, getNbConns(), pChanels.size() };
		for (int wI = 0; wI < aIds.length; wI++) {
			// Ids are 1-based into the value list, and an id outside 1 to 6 throws
			// ArrayIndexOutOfBoundsException. For example, {1, 6} gives the client name and the
			// channel count as text.
			wInfos[wI] = String.valueOf(wValues[aIds[wI] - 1]);
		}
		return wInfos;
	}

	public int getNbConns() {
		return pConns.size();
	}

	@Override
	public CTraceCli getTraceCli() {
		return this;
	}

	public boolean hasChanel(String aName) {
		return pChanels.containsKey(aName);
	}

	public boolean hasConnOpened() {
		for (CTraceCliConn wConn : pConns.values()) {
			if (wConn.isOpened()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasDefaultChanel() {
		return pDefaultChanel != null;
	}

	public boolean hasDefaultConnOpened() {
		CTraceCliConn wConn = pDefaultConn;
		return wConn != null && wConn.isOpened();
	}

	public CTraceCliChanel newChanel(String aName, int aLevel) {
		return newChanel(true, aName, aLevel);
	}

	/**
	 * @param aOn true to open the channel now
	 * @return the channel of that name, created if there was none
	 */
	public CTraceCliChanel newChanel(boolean aOn, String aName, int aLevel) {
		CTraceCliChanel wChanel;
		// Lookup and creation happen under the lock, so two threads asking for the same name get
		// one channel. The state is sent only after leaving the lock.
		synchronized (this) {
			wChanel = pChanels.get(aName);
			if (wChanel != null) {
				return wChanel;
			}
			wChanel = new CTraceCliChanel(this, aOn, aName, aLevel);
			pChanels.put(aName, wChanel);
			if (pDefaultChanel == null) {
				pDefaultChanel = wChanel;
			}
		}
		sendChanelState(wChanel);
		return wChanel;
	}

	public void openAllChanels() {
		for (CTraceCliChanel wChanel : getChanelsList()) {
			wChanel.openCanal();
		}
	}

	/** connects to the default host and port; a failure leaves the connection closed */
	public synchronized boolean openDefaultConn() {
		// A connection that is already open returns true without reconnecting. A failed attempt is
		// kept neither in the table nor as the default.
		if (hasDefaultConnOpened()) {
			return true;
		}
		CTraceCliConn wConn = new CTraceCliConn(this, pDefaultHost, pDefaultPort);
		if (!wConn.open()) {
			return false;
		}
		pDefaultConn = wConn;
		pConns.put(wConn.getId(), wConn);
		// Replays each channel, as opened with its level or as closed.
		for (CTraceCliChanel wChanel : pChanels.values()) {
			wConn.writeChanelState(wChanel);
		}
		return true;
	}

	@Override
	public CTraceBuffer popTraceBuffer() {
		synchronized (pBuffers) {
			CTraceBuffer wTB = pBuffers.poll();
			// An empty pool makes a new 512-char buffer; the caller gives it back through
			// pushTraceBuffer.
			return wTB != null ? wTB : new CTraceBuffer(512);
		}
	}

	@Override
	public void pushTraceBuffer(CTraceBuffer aStringBuilder) {
		// Emptied before pooling, so the next taker starts with no text. When 32 buffers are
		// already pooled, the extra one is simply dropped.
		aStringBuilder.delete();
		synchronized (pBuffers) {
			if (pBuffers.size() < 32) {
				pBuffers.push(aStringBuilder);
			}
		}
	}

	void sendChanelState(CTraceCliChanel aChanel) {
		CTraceCliConn wConn = pDefaultConn;
		// A channel no longer registered under its name, e.g. a destroyed one, is announced as
		// closed whatever its own flag says.
		if (wConn != null && pChanels.get(aChanel.getCanalName()) == aChanel) {
			wConn.writeChanelState(aChanel);
		} else if (wConn != null) {
			wConn.writeChanelClosed(aChanel.getCanalName());
		}
	}

	void sendLine(CTraceCliChanel aChanel, Object aObj, int aLevel, String aText) {
		CTraceCliConn wConn = pDefaultConn;
		if (wConn != null) {
			wConn.writeTrace(aChanel.getCanalName(), aLevel, aObj, aText);
		}
	}

	/** a level set by the server */
	void setChanelLevel(String aName, int aLevel) {
		CTraceCliChanel wChanel = getChanel(aName);
		if (wChanel != null) {
			// A name the server sends for an unknown channel is ignored.
			wChanel.setServerLevel(aLevel);
		}
	}

	/** changes the server to connect to; the connection must be closed first */
	public synchronized void setDefaultConn(String aHost, int aPort) {
		pDefaultHost = aHost;
		pDefaultPort = aPort;
	}

	public void setModuleFilter(String aModuleName, boolean aOn) {
		pModules.put(aModuleName, aOn);
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	/** e.g. "Client=[ADMIN] Server=[localhost:1515] Opened=[true]" */
	public String toStringDescr() {
		CTraceBuffer wTB = new CTraceBuffer();
		wTB.appendDescr("Client", pClientName);
		wTB.appendDescr("Server", pDefaultHost + ':' + pDefaultPort);
		wTB.appendDescr("Opened", hasDefaultConnOpened());
		return wTB.toString();
	}

	/** the description and the channels */
	public String toStringDescrFull() {
		return toStringDescr() + " Chanels=" + getChanelsList();
	}

	@Override
	public void trace(Object aObj, int aLevel, String aS) {
		// The client's own setLevel value plays no part here; only the default channel's filters
		// decide.
		CTraceCliChanel wChanel = getDefaultChanel();
		if (wChanel != null) {
			wChanel.trace(aObj, aLevel, aS);
		}
	}

	@Override
	public boolean traceLevelFilter(int aLevel) {
		CTraceCliChanel wChanel = getDefaultChanel();
		return wChanel != null && wChanel.traceLevelFilter(aLevel);
	}

	/** @return false for a module set off by setModuleFilter */
	@Override
	public boolean traceModuleFilter(String aModuleName) {
		Boolean wOn = pModules.get(aModuleName);
		return wOn == null || wOn.booleanValue();
	}

	/** ----
	 * @return the path of the local file of the lines of this client: "", it keeps none (its
	 *         lines go to the trace server only)
	 */
	public String getLocalTraceFilePath() {
		return "";
	}
}
