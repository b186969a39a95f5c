package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in base for the services the adxd daemon launches that have no server code here (the
 * Sadfsq file server and the X3Imp print server). A session answers the launch with its PID (4
 * bytes), then reads the frames the clients send: one byte (0, or the number of an open file),
 * a 2-byte length, that many bytes (order byte first), until the client closes the socket or the
 * service ends.
 */
public abstract class CStandInService extends CService {

	/** The state of one session. */
	protected interface ISession {
		/** ----
		 * Answers one frame: aFirst its first byte, aBody the bytes its length counts; aIn gives
		 * the bytes that follow uncounted.
		 *
		 * @return false to end the session
		 */
		boolean serve(int aFirst, byte[] aBody, DataInputStream aIn, DataOutputStream aOut) throws IOException;

		/** Releases what the session holds. */
		void end();
	}

	/** ----
	 * @return the text of a request string: 2-byte size (bytes + 2), 2-byte char count, UTF-8 bytes
	 */
	protected static String readString(DataInputStream aIn) throws IOException {
		byte[] wBytes = new byte[aIn.readUnsignedShort() - 2];
		aIn.readUnsignedShort();
		aIn.readFully(wBytes);
		return new String(wBytes, "UTF-8");
	}

	public CStandInService(ITracer aTracer, CX3Runtime aServices, EServiceKind aServiceKind) {
		super(aTracer, aServices, aServiceKind);
	}

	@Override
	public void destroySession(String aSessionId) throws Exception {
		// rien à faire : une session finit avec son socket.
	}

	/** the sockets of the running sessions, closed when the service ends */
	private final Set<Socket> pSockets = ConcurrentHashMap.newKeySet();

	@Override
	public void endService() throws Exception {
		traceEndService();
		for (Socket wSocket : pSockets) wSocket.close();
	}

	/** ----
	 * Runs the session on the thread of the launcher until the client closes the socket.
	 */
	@Override
	public void launchSession(Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aSegmentLaunch) throws Exception {
		int wPID = addOneSession();
		tracelaunchSession(wPID);
		aSocket.setSoTimeout(0);
		DataInputStream wIn = new DataInputStream(new BufferedInputStream(aSocket.getInputStream()));
		DataOutputStream wOut = new DataOutputStream(new BufferedOutputStream(aSocket.getOutputStream()));
		ISession wSession = newSession();
		pSockets.add(aSocket);
		try {
			wOut.writeInt(wPID);
			wOut.flush();
			while (true) {
				int wFirst;
				try {
					wFirst = wIn.readUnsignedByte();
				} catch (EOFException e) {
					break;
				}
				byte[] wBody = new byte[wIn.readUnsignedShort()];
				wIn.readFully(wBody);
				if (!wSession.serve(wFirst, wBody, wIn, wOut)) break;
				wOut.flush();
			}
		} catch (IOException e) {
			pTracer.trace(this, "launchSession", e);
		} finally {
			wSession.end();
			pSockets.remove(aSocket);
			aSocket.close();
		}
	}

	/** @return the state of a new session */
	protected abstract ISession newSession();

	@Override
	public void startService() throws Exception {
		traceStartService();
	}
}
