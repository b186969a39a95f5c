/*
 * Runs a trace server. open binds the port, opens the merger file and starts the accept thread.
 * run accepts clients, gives each one a CTraceSrvConn thread and, after each accept or 500 ms
 * timeout, checks the viewer's filter level. end stops the loop and closes everything. Lines reach
 * addLine on the connection threads, so the filter level is read under the server's lock and the
 * merger file through a local copy. pConns holds the live connections, and code that iterates them
 * uses a copy from getConns.
 */
package com.ixvodex.trace;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A trace server: listens on a port for the trace clients, shows their lines in the viewer (or
 * traces them when there is none) and writes them in its merger file. The level chosen in the
 * viewer is sent to the clients, so they send no line of a higher level.
 */
public class CTraceSrvMain implements Runnable {

	/**
	 * Filter level used until a viewer sets another; it lets through every line of level 10 or
	 * less.
	 */
	private static final int ALL_LEVELS = 10;

	private final CTraceConfig pConfig;
	private final Vector<CTraceSrvConn> pConns = new Vector<CTraceSrvConn>();
	/**
	 * Volatile because end, called on another thread, clears it to stop the accept loop.
	 */
	private volatile boolean pContinue = false;
	private int pFilterLevel = ALL_LEVELS;
	private final ITraceSrvHost pHost;
	private CTraceMergerFile pMergerFile = null;
	private final String pName;
	private int pNbConns = 0;
	private ServerSocket pServerSocket = null;
	private Thread pThread = null;
	private final ITracer pTracer;
	private final ITraceTree pTree;
	private final ITraceViewer pViewer;

	/**
	 * @param aViewer the view of the lines, null to trace them
	 * @param aTree the view of the connections, may be null
	 * @param aConfig the settings, null for the default ones (CTraceConfig.getConfigModel)
	 */
	public CTraceSrvMain(ITracer aTracer, ITraceSrvHost aHost, String aName, ITraceViewer aViewer, ITraceTree aTree, CTraceConfig aConfig) {
		pTracer = aTracer;
		pHost = aHost;
		pName = aName;
		pViewer = aViewer;
		pTree = aTree;
		pConfig = aConfig != null ? aConfig : CTraceConfig.getConfigModel(aTracer);
	}

	/** a line sent by a client */
	void addLine(CTraceSrvConn aConn, CTraceSrvCanal aCanal, int aLevel, long aTime, String aObj, String aText) {
		// A line is dropped when its level is above the filter, or when a viewer that hides local
		// traces is set and the client bears this server's own name. Dropped lines are not counted
		// in the channel.
		if (aLevel > getFilterLevel() || (pViewer != null && pName.equals(aConn.getClientName()) && !pViewer.getViewLocalTrace())) {
			return;
		}
		// Counted only after filtering, so the delay runs from the previous kept line, not from
		// the previous line sent.
		long wDelta = aCanal.countLine(aTime);
		// The file line has the time of day and every prefix. The viewer line is built again with
		// only the prefixes the viewer shows, and both use the same delta.
		String wFullLine = new SimpleDateFormat("HH:mm:ss.SSS ").format(new Date(aTime)) + aCanal.buildLine(true, true, true, true, aLevel, wDelta, aObj, aText);
		// Copied to a local so that the null check and the write use the same object even if
		// another thread closes or reopens the file meanwhile.
		CTraceMergerFile wMergerFile = pMergerFile;
		if (wMergerFile != null) {
			try {
				wMergerFile.write(wFullLine.replace("\u00a7", "\n\t"));
			} catch (IOException e) {
				pTracer.trace(this, ".addLine", e);
			}
		}
		if (pViewer != null) {
			pViewer.addLineColor(aCanal.buildLine(pViewer.getViewName(), pViewer.getViewLevel(), pViewer.getViewDelta(), pViewer.getViewObj(), aLevel, wDelta, aObj, aText), aConn.getColor());
		} else {
			// Without a viewer, the line goes to the server's own tracer at level 1, with the
			// channel as the tracing object.
			pTracer.trace(aCanal, 1, wFullLine.replace("\u00a7", "\n\t"));
		}
	}

	/** a channel opened: it gets the level of the viewer, never one older than a level sent meanwhile */
	void canalOpened(CTraceSrvConn aConn, String aCanal) {
		if (pViewer != null) {
			// Uses the same lock as checkFilterLevel, which changes pFilterLevel and sends it to
			// every connection in one step.
			synchronized (this) {
				aConn.sendLevel(aCanal, pFilterLevel);
			}
		}
		connChanged(aConn);
	}

	/** checks the level of the viewer and sends it to the clients when it changed */
	private void checkFilterLevel() {
		// Called only from run on the accept thread. pFilterLevel is written under the lock, so
		// the synchronized getFilterLevel in addLine sees the new value.
		int wLevel = pViewer.getFilterLevel();
		if (wLevel != getFilterLevel()) {
			synchronized (this) {
				pFilterLevel = wLevel;
				// Sends to a copy of the list; a client joining after the copy gets the level
				// later through canalOpened.
				for (CTraceSrvConn wConn : getConns()) {
					wConn.sendLevel(null, wLevel);
				}
			}
		}
	}

	void connChanged(CTraceSrvConn aConn) {
		if (pTree != null) {
			final Vector<CTraceSrvConn> wConns = getConns();
			// The copy is taken on this thread and handed to the Swing event thread, so the tree
			// is drawn from a list no other thread changes.
			SwingUtilities.invokeLater(() -> pTree.updateTree(wConns));
		}
	}

	void connClosed(CTraceSrvConn aConn) {
		pConns.remove(aConn);
		trace("connClosed", aConn.toString());
		connChanged(aConn);
	}

	/** closes the connections, the port and the merger file */
	public void end() {
		// Cleared first, so the IOException caused by closing the socket below is taken in run as
		// the end, not reported to the host as a failure.
		pContinue = false;
		try {
			if (pServerSocket != null) {
				pServerSocket.close();
			}
			if (pThread != null) {
				// Waits at most three seconds for the accept loop to finish.
				pThread.join(3000);
			}
		} catch (Exception e) {
			pTracer.trace(this, ".end", e);
		}
		// Closing each socket makes its thread leave run and call connClosed, which removes it
		// from pConns; walking a copy keeps the list being iterated unchanged.
		for (CTraceSrvConn wConn : getConns()) {
			wConn.close();
		}
		closeMergerFile();
	}

	private synchronized void closeMergerFile() {
		if (pMergerFile != null) {
			pMergerFile.close();
			// The host is told with false once the file is closed, and the field is cleared so
			// addLine stops writing.
			pHost.listenOpenMergerFile(pMergerFile, false);
			pMergerFile = null;
		}
	}

	private Vector<CTraceSrvConn> getConns() {
		// A copy, so callers can iterate while connection threads add or remove themselves.
		return new Vector<CTraceSrvConn>(pConns);
	}

	private synchronized int getFilterLevel() {
		return pFilterLevel;
	}

	/** @return true if the server listens on the port */
	public boolean open(int aPort) {
		try {
			pServerSocket = new ServerSocket(aPort);
			// accept wakes every 500 ms, so run can check the viewer's level and the stop flag
			// even when no client connects.
			pServerSocket.setSoTimeout(500);
		} catch (IOException e) {
			pTracer.trace(this, ".open port " + aPort, e);
			// A busy or refused port returns false, with no thread started and no merger file
			// opened.
			return false;
		}
		// The file is opened before the accept thread starts, so the first client's lines can be
		// written.
		openMergerFile();
		pContinue = true;
		pThread = new Thread(this, "X3_CTraceSrvMain_" + pName);
		pThread.setDaemon(true);
		pThread.start();
		trace("open", "listening on port " + aPort);
		return true;
	}

	/** opens a merger file in the storage directory when it exists */
	private synchronized void openMergerFile() {
		File wDir = new File(pConfig.getStorageFilePath());
		// No file is written when it is switched off or the directory does not exist; addLine then
		// skips the file step.
		if (!pConfig.isMergerFileOn() || !wDir.isDirectory()) {
			trace("openMergerFile", "no merger file, " + pConfig);
			return;
		}
		try {
			pMergerFile = new CTraceMergerFile(wDir, pName);
			pHost.listenOpenMergerFile(pMergerFile, true);
		} catch (IOException e) {
			// On failure pMergerFile stays null and the server runs without a file.
			pTracer.trace(this, ".openMergerFile", e);
		}
	}

	/** accepts the clients until end */
	public void run() {
		while (pContinue) {
			try {
				Socket wSocket = pServerSocket.accept();
				// Numbers start at 1 and choose the thread name and color. pNbConns is touched
				// only by this thread.
				CTraceSrvConn wConn = new CTraceSrvConn(this, wSocket, ++pNbConns);
				// Added before the thread starts, so a client that leaves at once is removed only
				// after it was added.
				pConns.add(wConn);
				wConn.start();
				trace("run", "new client " + wSocket.getRemoteSocketAddress());
				connChanged(wConn);
			} catch (SocketTimeoutException e) {
				// time to look at the level of the viewer
			} catch (IOException e) {
				// While still running, an IOException stops the loop and asks the host to stop the
				// service; after end, it is the expected result of closing the socket and is
				// ignored.
				if (pContinue) {
					pTracer.trace(this, ".run", e);
					pContinue = false;
					pHost.stopService();
				}
			}
			if (pViewer != null && pContinue) {
				checkFilterLevel();
			}
		}
	}

	/** the merger file goes to this directory from now on */
	public void setServerStorageFilePath(String aStorageFilePath) {
		pConfig.setStorageFilePath(aStorageFilePath);
		// A running server reopens its file at once in the new directory; otherwise the new path
		// is used at the next open.
		if (pServerSocket != null) {
			closeMergerFile();
			openMergerFile();
		}
	}

	@Override
	public String toString() {
		StringBuilder wSB = new StringBuilder(256);
		wSB.append("Server=[").append(pName).append(']');
		wSB.append(" Port=[").append(pServerSocket != null ? pServerSocket.getLocalPort() : -1).append(']');
		wSB.append(" Listening=[").append(pContinue).append(']');
		wSB.append(" MergerFile=[").append(pMergerFile).append(']');
		Vector<CTraceSrvConn> wConns = getConns();
		wSB.append(" NbConns=[").append(wConns.size()).append(']');
		for (CTraceSrvConn wConn : wConns) {
			wSB.append("\n  ").append(wConn);
		}
		return wSB.toString();
	}

	private void trace(String aMethod, String aInfo) {
		// Checks level 9 first so that no text is built when that level is filtered; the buffer
		// borrowed from the tracer is given back after use.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethod);
			wTB.append(aInfo);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
}
