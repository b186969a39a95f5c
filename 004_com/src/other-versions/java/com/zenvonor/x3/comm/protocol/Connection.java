/*
 * Runs a TCP client thread that trades protocol segments with a server, steered by the state of an
 * automaton. connect() opens the socket, wraps its streams and starts the thread. run() then
 * loops: in a READ state it builds a segment from the input stream, and in a WRITE state it sends
 * the head of the segmentToWrite queue. Other threads queue segments through addSegmentToWrite.
 * That queue is also the monitor the writer waits on, so enqueuing and setStop both wake it.
 * Errors end the loop and are recorded on the automaton as a CCommException.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.util.CArrayUtils;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentFactory;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.ISegmentFactory;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IX3Connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class Connection extends Thread implements IX3Connection {

	private final String address;

	/**
	 * Scratch list reused by each pass of readSegment to join bytes left over from the previous
	 * pass with newly read ones; it is cleared at the top of every pass.
	 */
	List<Byte> arrayByte = new ArrayList<>();

	private Automate automate;

	private InputStream input;

	private OutputStream output;

	private CSegment pcurrentSegment;

	private final int port;

	private int protocolNum = 150067;

	/**
	 * FIFO queue shared between producer threads and the run thread; readers and writers
	 * synchronize on this same object, which also serves for wait/notify.
	 */
	private List<CSegment> segmentToWrite = new ArrayList<>();

	private Socket socket;

	private boolean started = false;

	private boolean stop = false;

	/**
	 * Constructeur de la connection TCP vers le serveur X3
	 *
	 * @param addresse
	 *            le serveur X3 host
	 * @param port
	 *            le port X3
	 * @param automate
	 *            l'automate
	 */
	public Connection(String addresse, int port, IAutomate automate) {

		if (System.getProperty("debug.x3client") != null && System.getProperty("debug.x3client").equals("yes")) {
			System.out.println("new client ");
		}
		// Only a concrete Automate is kept; any other implementation leaves the field null, while
		// the thread name below is still built from the parameter's comm client.
		if (automate instanceof Automate) {
			this.automate = (Automate) automate;
		} else {
			this.automate = null;
		}

		setName(automate.getCommClient().getClass().getSimpleName() + "V2_"
				+ automate.getCommClient().hashCode());

		address = addresse;
		this.port = port;

	}

	@Override
	public void addSegmentToWrite(CSegment aSegment) {
		synchronized (segmentToWrite) {
			segmentToWrite.add(aSegment);
			// Wakes the run thread if it is blocked in waitIo, so a queued segment goes out
			// without waiting for the rest of the timeout.
			segmentToWrite.notify();
		}
	}

	private void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connect() throws CCommException {
		try {
			// The streams must exist before start(), because run() uses them at once; started is
			// set only after the thread has launched, and any failure is wrapped with code 59.
			socket = newSocket();
			input = new BufferedInputStream(socket.getInputStream());
			output = new BufferedOutputStream(socket.getOutputStream());
			start();
			started = true;
		} catch (Exception e) {
			throw new CCommException(59, e, e.toString());
		}
	}

	public void end(boolean aSameThread) {

		// Setting the stop flag also wakes a waiting writer; closing the socket then makes a
		// blocked read fail, so the loop in run() can exit.
		setStop(true);
		closeSocket();
	}

	public int getProtocolNum() {
		return protocolNum;
	}

	public List<CSegment> getSegmentToWrite() {
		return segmentToWrite;
	}

	@Override
	public Socket getSocket() {
		return socket;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isStop() {
		return stop;
	}

	private Socket newSocket() throws Exception {

		Socket wSocket = new Socket(address, port);
		wSocket.setKeepAlive(true);

		// A timeout of 0 makes reads block with no limit, so the SocketTimeoutException branch in
		// run() is not reached with this setting.
		wSocket.setSoTimeout(0);

		return wSocket;
	}

	private CSegment readSegment() throws Exception {

		ISegmentFactory wFactory = automate.getState().getSegmentFactory();
		// The current state's factory creates the segment from the input stream, using the state's
		// declared complete size.
		pcurrentSegment = wFactory.newSegment(automate.isTraceOn(), automate.getProtocolNum(), input,
				automate.getState().getSegmentKind().getCompleteSize());

		// A node segment carries an id that switches the automaton to the matching state before
		// the body is read.
		if (pcurrentSegment instanceof CSegmentNode) {
			// Permet de déterminer dans quel état on se trouve
			automate.changeState(((CSegmentNode) pcurrentSegment).getNodeIdInString());
		}

		int nbToReadFirst = 1;
		int completeSizeToRead = 1;
		int totalReadAfterCreate = pcurrentSegment.size();

		boolean purgebuffer = false;

		byte[] list = null;
		byte[] currentBufferNode = null;

		// Each pass reads the bytes available, capped at what the segment still needs minus bytes
		// already held. For example, complete size 20, current size 12 and 3 leftover bytes give
		// 5; with 10 available, 5 are read. The count is at least 1, so readByte blocks when
		// nothing is pending.
		while (!pcurrentSegment.isComplete()) {
			arrayByte.clear();
			list = null;

			totalReadAfterCreate = pcurrentSegment.getSize();
			nbToReadFirst = input.available();
			completeSizeToRead = ((ISegmentComplete) pcurrentSegment).getCompleteSize2() - pcurrentSegment.getSize();

			if (currentBufferNode != null) {

				completeSizeToRead -= currentBufferNode.length;
			}

			// On veut lire un nombre de bytes identique à la déclaration de la taille dans le segment
			if (pcurrentSegment instanceof ISegmentComplete
					&& completeSizeToRead < nbToReadFirst) {
				nbToReadFirst = completeSizeToRead;

			}

			if (nbToReadFirst <= 0) {
				nbToReadFirst = 1;
			}

			list = CSegmentFactory.readByte(input, nbToReadFirst, purgebuffer);

			// Si on a stocké des valeurs de bytes de buffer à passer dans le segment
			if (currentBufferNode != null && currentBufferNode.length > 0) {
				for (byte element : currentBufferNode) {
					arrayByte.add(element);
				}
			}

			// transferer dans le buffer à stocker dans le node
			for (byte element : list) {
				arrayByte.add(element);
			}

			currentBufferNode = CArrayUtils.toPrimitive(arrayByte.toArray(new Byte[arrayByte.size()]));

			// on envoie dans le segment pour tenter de voir si l'on peut créer complètement notre node, si tel est le cas, on ne dois POURSUIVRE SUR LA SUITE
			// initialiser node suivant le contexte courant
			if (currentBufferNode == null) {
				pcurrentSegment.addStream(list);
			} else {
				pcurrentSegment.addStream(currentBufferNode);
				// This becomes the number of bytes addStream consumed. If some but not all were
				// consumed, the tail is kept for the next pass. If all were consumed, the buffer
				// is dropped. If none were, the whole buffer is kept and grows on the next pass.
				totalReadAfterCreate = pcurrentSegment.getSize() - totalReadAfterCreate;
				// lire le buffer et découper le nouveau node et retourner à l'appelant dès que lunité du complétesize atteint la limite d'une unité du completesize

				if (totalReadAfterCreate != 0 && totalReadAfterCreate < currentBufferNode.length) {

					// garder les bytes non consommés par le segment pour le tour suivant
					int totalNew = currentBufferNode.length - totalReadAfterCreate;
					byte[] arrayNew = new byte[totalNew];

					// Il va falloir gérer correctement le dépassement du buffer suivant notre environnement créé par le segment
					int i = currentBufferNode.length - 1;
					int k = totalNew - 1;
					while (i >= totalReadAfterCreate && k >= 0) {
						arrayNew[k] = currentBufferNode[i];
						k--;
						i--;
					}

					currentBufferNode = arrayNew;
				} else if (totalReadAfterCreate == currentBufferNode.length) {
					currentBufferNode = null;
				}
			}

		}
		automate.getCommClient().getTracer().trace("read segment " + pcurrentSegment.getStream());

		return pcurrentSegment;
	}

	@Override
	public void run() {
		try {
			boolean fatalError = false;
			int nbLoop = 0;

			// The loop runs until stopped, until a fatal error, or until the automaton reaches
			// CLOSE or FATAL.
			while (!stop && !fatalError && automate.getState().getState() != IState.ESTATE.CLOSE
					&& automate.getState().getState() != IState.ESTATE.FATAL) {

				com.zenvonor.x3.comm.protocol.State state = automate.getState();

				try {

					// A hang-up request sets stop, closes and clears the flag; continue re-checks
					// the condition, so the loop ends.
					if (automate.getCommClient().isWantEnd()) {
						stop = true;
						automate.getCommClient().closeHangUp();
						automate.getCommClient().setWantEnd(false);
						continue;
					}

					if (state.getState() != null && state.getState() == IState.ESTATE.READ) {

						pcurrentSegment = readSegment();

						// When the next state is CLOSE this reply is the last one, so the waiting
						// client is notified now.
						if (automate.getState().getNext() != null
								&& automate.getState().getNext().getState().equals(IState.ESTATE.CLOSE)) {

							automate.getCommClient().notifyReceiveReply();

						}

						if ("on".equals(System.getProperties().getProperty("debug.x3client"))) {
							System.out.println("READ(["
									+ CStringFacilities.byteBufferBin2Hexa(pcurrentSegment.getStream(), 0,
											pcurrentSegment.getStream().length)
									+ "]);");
						}

						automate.setReadedSegment(pcurrentSegment);

						pcurrentSegment.dispose();
						// Resetting to 1 makes the next idle wait start again at 500 ms.
						nbLoop = 1;

						continue;
					} else if (state.getState() != null && state.getState() == IState.ESTATE.WRITE) {

						CSegment SegmentWritten = writeSegment(nbLoop);
						if (SegmentWritten != null) {

							if ("on".equals(System.getProperties().getProperty("debug.x3client"))) {
								System.out.println("WRITE(["
										+ CStringFacilities.byteBufferBin2Hexa(SegmentWritten.getStream(), 0,
												SegmentWritten.getStream().length)
										+ "]);");
							}
							automate.setWrittenSegment(SegmentWritten);
							nbLoop = 1;
							SegmentWritten.dispose();
							continue;
						} else {
							// Each empty write attempt lengthens the next wait: 500, 1000, 1500 ms
							// and so on.
							nbLoop++;
						}
					}
				} catch (SocketTimeoutException toe) {
					// rien faire
				} catch (Exception e) {
					// Any other exception ends the loop. The message records the state and the
					// current segment, and the waiting client is notified before the exception is
					// stored on the automaton.
					fatalError = true;
					e.printStackTrace();
					String mess = e.getMessage() + " - can't read node automate action state=";

					if (automate != null && automate.getState() != null) {
						mess += automate.getState().getState().name() + " name state=" + automate.getState().getName();
					}

					if (pcurrentSegment != null && pcurrentSegment.getStream() != null) {
						mess += "buffer current Node " + pcurrentSegment.toStringDescr() + "["
								+ pcurrentSegment.getStream() + "]";

					}
					CCommException execp = new CCommException(-2, mess);
					execp.printStackTrace();

					automate.getCommClient().notifyReceiveReply();

					automate.addException(execp);

				}
			}

			// A final notify releases any waiting caller; the finally block closes the socket
			// whatever way the loop ended.
			automate.getCommClient().notifyReceiveReply();
			automate = null;
		} finally {
			closeSocket();
		}
	}

	public void setProtocolNum(int protocolNum) {
		this.protocolNum = protocolNum;
	}

	public void setSegmentToWrite(List<CSegment> segmentToWrite) {
		this.segmentToWrite = segmentToWrite;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public void setStop(boolean stop) {
		this.stop = stop;

		synchronized (segmentToWrite) {
			// notifyAll wakes the writer waiting in waitIo so it sees the stop flag.
			segmentToWrite.notifyAll();
		}
	}

	/**
	 * Must run while holding the segmentToWrite monitor, as writeSegment does; wait() releases it,
	 * so addSegmentToWrite can enqueue meanwhile. The client is notified before waiting.
	 */
	private void waitIo(int nbLoop) throws Exception {

		automate.getCommClient().notifyReceiveReply();

		// à chaque fois qu il reboucle, il se met en wait le nombre de nbLoop fois * 500 ms
		segmentToWrite.wait(500 * nbLoop);

	}

	private CSegment writeSegment(int nbLoop) throws Exception {

		CSegment segmentWrite = null;

		// The head is removed only after write and flush succeed, so a failed write leaves it
		// queued. An empty queue or a null head leads to a timed wait and a null result.
		synchronized (segmentToWrite) {
			if (segmentToWrite.size() > 0) {
				segmentWrite = segmentToWrite.get(0);

				if (segmentWrite != null) {

					byte[] wBuffer = segmentWrite.getStream();
					automate.getCommClient().getTracer().trace("write segment " + wBuffer);
					output.write(wBuffer);
					output.flush();
					segmentToWrite.remove(0);
					return segmentWrite;
				} else {
					waitIo(nbLoop);
				}
			} else {
				waitIo(nbLoop); // List Empty
			}
		}

		return null;

	}
}
