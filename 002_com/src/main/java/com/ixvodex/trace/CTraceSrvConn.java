/*
 * Serves one trace client on its own daemon thread. run reads UTF-8 lines from the socket, and
 * readLine dispatches on each line's first character, turning the lines into named channels and
 * trace lines handed to CTraceSrvMain. The same socket carries level commands back to the client,
 * written by sendLevel. Channels are kept by name in a Hashtable shared by the reading thread and
 * the server. The server is told of every change and, once the socket ends, of the closing.
 */
package com.ixvodex.trace;

import com.ixvodex.tracecli.CTraceCliConn;
import com.ixvodex.util.CStringFacilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * A trace client connected to a trace server: reads what the client sends (the line format is
 * told by CTraceCliConn) and sends it the levels set by the server.
 */
public class CTraceSrvConn extends Thread {

	private final Hashtable<String, CTraceSrvCanal> pCanaux = new Hashtable<String, CTraceSrvCanal>();
	private String pClientName = "?";
	private final int pColor;
	private final CTraceSrvMain pMain;
	private final Socket pSocket;
	private String pStringFormat = null;
	private final Writer pWriter;

	CTraceSrvConn(CTraceSrvMain aMain, Socket aSocket, int aNum) throws IOException {
		super("X3_CTraceSrvConn_" + aNum);
		setDaemon(true);
		pMain = aMain;
		pSocket = aSocket;
		// the colors 0 to 2 are those of the messages of the server
		pColor = 3 + aNum % 6;
		pWriter = new OutputStreamWriter(aSocket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** closes the connection: the client stops sending */
	public void close() {
		try {
			pSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** @return the channels by name */
	public Hashtable<String, CTraceSrvCanal> getCanaux() {
		return pCanaux;
	}

	public String getClientName() {
		return pClientName;
	}

	int getColor() {
		return pColor;
	}

	private CTraceSrvCanal getOrNewCanal(String aName, int aLevel) {
		CTraceSrvCanal wCanal = pCanaux.get(aName);
		// A trace line for a channel never opened still creates it, with that line's level.
		if (wCanal == null) {
			wCanal = new CTraceSrvCanal(this, aName, aLevel);
			pCanaux.put(aName, wCanal);
		}
		return wCanal;
	}

	/** reads the lines of the client until it goes */
	@Override
	public void run() {
		try {
			BufferedReader wReader = new BufferedReader(new InputStreamReader(pSocket.getInputStream(), StandardCharsets.UTF_8));
			String wLine;
			while ((wLine = wReader.readLine()) != null) {
				// Empty lines are skipped because readLine reads the first character of each line.
				if (wLine.length() > 0) {
					readLine(wLine);
				}
			}
		} catch (IOException | RuntimeException e) {
			// the connection ends, or the client sent what is not a trace line
		}
		// However the loop ended, the socket is closed and the server removes this connection from
		// its list.
		close();
		pMain.connClosed(this);
	}

	private void readLine(String aLine) {
		String wSep = String.valueOf(CTraceCliConn.SEP);
		switch (aLine.charAt(0)) {
			case CTraceCliConn.KIND_HELLO:
				// The client name starts after the kind character and the character that follows
				// it.
				pClientName = aLine.substring(2);
				pMain.connChanged(this);
				break;
			case CTraceCliConn.KIND_OPEN: {
				String[] wFields = aLine.split(wSep);
				// Field 1 is the channel name and field 2 its level. The level sets both a new
				// channel and the state of an existing one.
				getOrNewCanal(wFields[1], Integer.parseInt(wFields[2])).setOpened(true, Integer.parseInt(wFields[2]));
				pMain.canalOpened(this, wFields[1]);
				break;
			}
			case CTraceCliConn.KIND_CLOSE:
				// The line holds only the channel name; removing an unknown name changes nothing
				// but still refreshes the tree.
				pCanaux.remove(aLine.substring(2));
				pMain.connChanged(this);
				break;
			case CTraceCliConn.KIND_TRACE: {
				// The limit of 6 keeps any separator inside the text in the last field. The fields
				// are kind, channel, level, time in ms, tracing object and text.
				String[] wFields = aLine.split(wSep, 6);
				int wLevel = Integer.parseInt(wFields[2]);
				pMain.addLine(this, getOrNewCanal(wFields[1], wLevel), wLevel, Long.parseLong(wFields[3]), wFields[4], wFields[5]);
				break;
			}
		}
	}

	/** sets the level of the channel aCanal of the client, of all its channels if null */
	synchronized void sendLevel(String aCanal, int aLevel) {
		try {
			// The names are copied to an array first, so channels added or removed by the reading
			// thread meanwhile don't disturb the loop. One flush at the end sends all the commands
			// together.
			for (String wName : pCanaux.keySet().toArray(new String[0])) {
				if (aCanal == null || aCanal.equals(wName)) {
					// One command per line: the level kind, the channel name and the level, joined
					// by SEP.
					pWriter.write(CTraceCliConn.KIND_LEVEL + "" + CTraceCliConn.SEP + wName + CTraceCliConn.SEP + aLevel + '\n');
				}
			}
			pWriter.flush();
		} catch (IOException e) {
			// A failed write closes the socket, which ends run and so removes the connection from
			// the server.
			close();
		}
	}

	/** @param aFormat the format of toString, e.g. "%s (%s), %s chanel(s)" */
	public void setStringFormat(String aFormat) {
		pStringFormat = aFormat;
	}

	@Override
	public String toString() {
		String wAddress = String.valueOf(pSocket.getRemoteSocketAddress());
		if (pStringFormat != null) {
			return CStringFacilities.sprintf(pStringFormat, pClientName, wAddress, pCanaux.size());
		}
		return pClientName + " address=[" + wAddress + "] chanels=" + pCanaux.values();
	}
}
