/*
 * Opens a socket to the server, writes the hello, then starts a daemon reader thread that runs
 * run() and applies the server's level lines to the client's channels. Every write funnels through
 * writeLine, which serializes writes on this object's monitor and drops them once the connection
 * is closed. Any write or read failure closes the connection. After that isOpened is false, and
 * the client's channels stop passing their filter.
 */
package com.ixvodex.tracecli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One TCP connection of a trace client to a trace server. The wire is made of UTF-8 lines whose
 * fields are separated by tabs, the first field giving the kind of the line:<br/>
 * client to server: "H client" hello, "O canal level" channel opened, "C canal" channel closed,
 * "T canal level time object text" one trace line (time in ms since 1970, line breaks of the text
 * sent as '\u00a7');<br/>
 * server to client: "L canal level" sets the level of a channel.
 */
public class CTraceCliConn implements Runnable {

	public static final char KIND_CLOSE = 'C';
	public static final char KIND_HELLO = 'H';
	public static final char KIND_LEVEL = 'L';
	public static final char KIND_OPEN = 'O';
	public static final char KIND_TRACE = 'T';
	/** marks a line break inside the text of a trace line */
	public static final char LINE_BREAK = '\u00a7';
	public static final char SEP = '\t';

	/** @return the name of the class of the object (the class itself for a class), "" for null */
	static String objectName(Object aObj) {
		if (aObj == null) {
			return "";
		}
		// A Class gives that class's own name, so static code can pass its class.
		return (aObj instanceof Class) ? ((Class<?>) aObj).getName() : aObj.getClass().getName();
	}

	private final String pHost;
	private final int pPort;
	private Socket pSocket = null;
	private final CTraceCli pTraceCli;
	private volatile boolean pOpened = false;
	private Writer pWriter;

	CTraceCliConn(CTraceCli aTraceCli, String aHost, int aPort) {
		pTraceCli = aTraceCli;
		pHost = aHost;
		pPort = aPort;
	}

	synchronized void close() {
		pOpened = false;
		try {
			if (pSocket != null) {
				pSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	/** @return the infos of ids 1 opened, 2 "host:port" */
	public String[] getInfos(int[] aIds) {
		String[] wInfos = new String[aIds.length];
		for (int wI = 0; wI < aIds.length; wI++) {
			wInfos[wI] = aIds[wI] == 1 ? String.valueOf(pOpened) : getId();
		}
		return wInfos;
	}

	/** @return "host:port" */
	public String getId() {
		return pHost + ':' + pPort;
	}

	public boolean isOpened() {
		return pOpened;
	}

	/** connects, says hello and starts reading what the server sends */
	synchronized boolean open() {
		try {
			pSocket = new Socket();
			// The connection attempt gives up after 3000 ms.
			pSocket.connect(new InetSocketAddress(pHost, pPort), 3000);
			pWriter = new OutputStreamWriter(pSocket.getOutputStream(), StandardCharsets.UTF_8);
			// Set before the hello because writeLine drops everything while the connection is not
			// open.
			pOpened = true;
			// The empty string forces text concatenation; char plus char alone would add the two
			// codes as numbers.
			writeLine(KIND_HELLO + "" + SEP + pTraceCli.getClientName());
			Thread wReader = new Thread(this, "X3_CTraceCliConn_" + getId());
			// Daemon, so the reader thread never keeps the JVM alive.
			wReader.setDaemon(true);
			wReader.start();
		} catch (IOException e) {
			System.err.println("CTraceCliConn.open\tno trace server at [" + getId() + "]: " + e);
			close();
		}
		return pOpened;
	}

	/** reads the levels set by the server until the connection ends */
	public void run() {
		try {
			BufferedReader wReader = new BufferedReader(new InputStreamReader(pSocket.getInputStream(), StandardCharsets.UTF_8));
			String wLine;
			while ((wLine = wReader.readLine()) != null) {
				String[] wFields = wLine.split(String.valueOf(SEP));
				// Only three-field lines starting with L are used, e.g. "L\tPOOLGR\t5"; other
				// lines are ignored. A non-numeric level throws, which ends the loop and closes
				// the connection.
				if (wFields.length == 3 && wFields[0].charAt(0) == KIND_LEVEL) {
					pTraceCli.setChanelLevel(wFields[1], Integer.parseInt(wFields[2]));
				}
			}
		} catch (Exception e) {
			// the connection ends
		}
		// Reached when the server ends the stream or reading fails.
		close();
	}

	@Override
	public String toString() {
		return getId() + (pOpened ? " opened" : " closed");
	}

	void writeChanelClosed(String aName) {
		writeLine(KIND_CLOSE + "" + SEP + aName);
	}

	void writeChanelState(CTraceCliChanel aChanel) {
		if (aChanel.isOpened()) {
			writeLine(KIND_OPEN + "" + SEP + aChanel.getCanalName() + SEP + aChanel.getLevel());
		} else {
			writeChanelClosed(aChanel.getCanalName());
		}
	}

	private synchronized void writeLine(String aLine) {
		if (!pOpened) {
			return;
		}
		try {
			pWriter.write(aLine);
			pWriter.write('\n');
			// Flushed per line, so each line reaches the server without waiting for the writer's
			// buffer to fill.
			pWriter.flush();
		} catch (IOException e) {
			close();
		}
	}

	void writeTrace(String aCanal, int aLevel, Object aObj, String aText) {
		StringBuilder wSB = new StringBuilder(aText.length() + 64);
		wSB.append(KIND_TRACE).append(SEP).append(aCanal).append(SEP).append(aLevel);
		wSB.append(SEP).append(System.currentTimeMillis()).append(SEP).append(objectName(aObj)).append(SEP);
		// Keeps the text on one wire line: "a\r\nb" is sent as "a§b".
		for (int wI = 0; wI < aText.length(); wI++) {
			char wChar = aText.charAt(wI);
			if (wChar == '\n') {
				wSB.append(LINE_BREAK);
			} else if (wChar != '\r') {
				wSB.append(wChar);
			}
		}
		writeLine(wSB.toString());
	}
}
