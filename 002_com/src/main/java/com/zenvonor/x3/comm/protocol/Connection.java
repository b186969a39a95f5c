/*
 * Runs one TCP client connection on its own thread, driven by the state of an automate. connect
 * opens the socket, wraps its streams in buffers and starts the thread. run then loops: in a READ
 * state it reads one segment and hands it to the automate, and in a WRITE state it writes the head
 * of the outgoing queue. Other threads queue segments through addSegmentToWrite, and the queue
 * list is also the monitor the writer waits on. The loop ends on stop, on a client end request, on
 * a CLOSE or FATAL state, or on any error other than a socket timeout, and the socket is then
 * closed.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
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
	 * Scratch list that readSegment reuses to join carried-over bytes with newly read ones; it is
	 * cleared at the start of each pass.
	 */
	List<Byte> arrayByte = new ArrayList<Byte>();
	private Automate automate;
	// socket
	private InputStream input;

	private OutputStream output;
	/**
	 * Segment being read or last read; the error handler in run uses it to describe the failing
	 * buffer.
	 */
	private CSegment pcurrentSegment;
	private final int port;
	private int protocolNum = 150068;

	/**
	 * Outgoing FIFO queue and also the wait/notify monitor between producers and the connection
	 * thread; after setSegmentToWrite swaps it, a thread already waiting on the old list is not
	 * woken by notifications on the new one.
	 */
	private List<CSegment> segmentToWrite = new ArrayList<>();

	private Socket socket;
	private boolean started = false;
	private boolean stop = false;
	private ITracer pTracer;

	public Connection(String addresse, int port, IAutomate automate, ITracer aTracer) {
		pTracer = aTracer;
		if (System.getProperty("debug.x3client") != null && System.getProperty("debug.x3client").equals("yes"))
			System.out.println("new client ");
		if (automate instanceof Automate)
			this.automate = (Automate) automate;
		else
			automate = null;

		// Thread name is the client's simple class name, then "V2_", then its hash code, e.g.
		// "ClientV2_4711".
		setName(automate.getCommClient().getClass().getSimpleName() + "V2_" + automate.getCommClient().hashCode());
		this.address = addresse;
		this.port = port;
	}

	@Override
	public void addSegmentToWrite(CSegment aSegment) {

		synchronized (segmentToWrite) {
			segmentToWrite.add(aSegment);
			// Wakes the connection thread if it waits in waitIo, so a queued segment goes out
			// before the delay runs out.
			segmentToWrite.notify();
		}
	}

	private void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
				// Nulling the field lets a later call, such as run's finally after end, skip the
				// close.
				socket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connect() throws CCommException {
		try {
			socket = newSocket();
			input = new BufferedInputStream(this.socket.getInputStream());
			output = new BufferedOutputStream(this.socket.getOutputStream());
			// A Thread can be started only once, so the same Connection cannot connect again after
			// this; any failure here, including opening the socket, surfaces as CANT_CONNECT.
			start();
			started = true;

		} catch (Exception e) {
			throw new CCommException(CCommException.CANT_CONNECT, e, e.toString());
		}
	}

	public void end(boolean aSameThread) {
		setStop(true);
		// Closing the socket also makes a read blocked in readSegment throw, which ends run's loop
		// through its error branch.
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
		wSocket.setSoTimeout(0); // no read timeout
		return wSocket;
	}

	/**
	 * The factory of the current state builds the segment, then bytes are pulled until the segment
	 * reports completeness; bytes it does not take in a pass are kept in currentBufferNode and
	 * offered again ahead of the next read.
	 */
	private CSegment readSegment() throws Exception {
		ISegmentFactory wFactory = automate.getState().getSegmentFactory();
		pcurrentSegment = wFactory.newSegment(automate.isTraceOn(), automate.getProtocolNum(), this.input,
				automate.getState().getSegmentKind().getCompleteSize());
		if (pcurrentSegment instanceof CSegmentNode) {
			// A node segment moves the automate to the state named by its node id as soon as the
			// segment is created.
			automate.changeState(((CSegmentNode) pcurrentSegment).getNodeIdInString());
		}
		int nbToReadFirst = 1;
		int totalReadAfterCreate = pcurrentSegment.size();
		boolean purgebuffer = false;
		byte[] currentBufferNode = null;

		byte[] list = null;

		while (!pcurrentSegment.isComplete()) {
			arrayByte.clear();
			list = null;
			totalReadAfterCreate = pcurrentSegment.getSize();
			// Only what is already buffered is requested; if that is nothing, the count becomes 1
			// below, so the read blocks for one byte.
			nbToReadFirst = this.input.available();
			// Bytes still missing, less those carried over: complete size 100, 60 held and 10
			// carried gives 30, so with 50 available only 30 are read and the next segment's bytes
			// stay in the stream.
			int completeSizeToRead = ((ISegmentComplete) pcurrentSegment).getCompleteSize2()
					- pcurrentSegment.getSize();
			if (currentBufferNode != null) {
				completeSizeToRead = completeSizeToRead - currentBufferNode.length;
			}
			if (pcurrentSegment instanceof ISegmentComplete) {
				if (completeSizeToRead < nbToReadFirst) {
					nbToReadFirst = completeSizeToRead;
				}
			}
			if (nbToReadFirst <= 0) {
				nbToReadFirst = 1;
			}
			list = CSegmentFactory.readByte(this.input, nbToReadFirst, purgebuffer);
			if (currentBufferNode != null && currentBufferNode.length > 0) {
				for (byte element : currentBufferNode) {
					this.arrayByte.add(Byte.valueOf(element));
				}
			}
			for (byte element : list) {
				arrayByte.add(Byte.valueOf(element));
			}
			currentBufferNode = CArrayUtils
					.toPrimitive(arrayByte.toArray(new Byte[arrayByte.size()]));

			if (currentBufferNode == null) {
				pcurrentSegment.addStream(list);
			} else {
				pcurrentSegment.addStream(currentBufferNode);
				// The growth in segment size is the number of offered bytes addStream accepted.
				totalReadAfterCreate = pcurrentSegment.getSize() - totalReadAfterCreate;
				// If only part was taken, the tail is kept: 10 offered and 4 taken leaves bytes 4
				// to 9 as a 6-byte carry. If none was taken, the whole buffer stays; if all were
				// taken, it is cleared.
				if((totalReadAfterCreate!=0)&&(totalReadAfterCreate<currentBufferNode.length)) {
					int totalNew = currentBufferNode.length-totalReadAfterCreate ;
					byte[] arrayNew = new byte[totalNew];
					int i=currentBufferNode.length-1;
					int k = totalNew-1;
					while(i>=totalReadAfterCreate && k>=0) {
						arrayNew[k]=currentBufferNode[i];
						i--;
						k--;
					}
					currentBufferNode =arrayNew;
				}
				else {
					if(totalReadAfterCreate==currentBufferNode.length) {
						currentBufferNode=null;
					}
					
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
			while (!stop && !fatalError && automate.getState().getState() != IState.ESTATE.CLOSE
					&& automate.getState().getState() != IState.ESTATE.FATAL) {

				com.zenvonor.x3.comm.protocol.State state = automate.getState();
				try {

					// An end request hangs up the client and clears the request; stop ends the
					// loop at the next check.
					if (automate.getCommClient().isWantEnd()) {
						stop = true;
						automate.getCommClient().closeHangUp();
						automate.getCommClient().setWantEnd(false);
					} else {
						if (state.getState() != null && state.getState() == IState.ESTATE.READ) {
							pcurrentSegment = readSegment();
							// A next state of CLOSE means this segment ends the reply, so the
							// waiting client is woken now.
							if (automate.getState().getNext() != null) {
								if (automate.getState().getNext().getState().equals(IState.ESTATE.CLOSE))
									automate.getCommClient().notifyReceiveReply();
							}

							if (pTracer != null) {
								if (pTracer.isTraceDebugOn())
									pTracer.trace("state = " + automate.getState().getName() + " READ(["
											+ CStringFacilities.byteBufferBin2Hexa(pcurrentSegment.getStream(), 0,
													pcurrentSegment.getStream().length)
											+ "]);");

							}
							automate.setReadedSegment(pcurrentSegment);
							pcurrentSegment.dispose();
							// After any read or write nbLoop goes back to 1, so the next write
							// wait is the shortest.
							nbLoop = 1;
						} else {
							if (state.getState() != null && state.getState() == IState.ESTATE.WRITE) {
								CSegment SegmentWritten = null;
								{
									SegmentWritten = writeSegment(nbLoop);
									if (SegmentWritten == null) {
										// Each empty write pass adds 500 ms to the next wait (500,
										// 1000, 1500 ms). On the very first pass nbLoop is 0, and
										// wait(0) blocks until a notify.
										nbLoop++;
									} else {
										if (pTracer != null) {
											if (pTracer.isTraceDebugOn())
												pTracer.trace("WRITE(["
														+ CStringFacilities.byteBufferBin2Hexa(
																SegmentWritten.getStream(), 0,
																SegmentWritten.getStream().length)
														+ "]);");
										}

										automate.setWrittenSegment(SegmentWritten);
										nbLoop = 1;
										SegmentWritten.dispose();
									}
								}
							}

						}
					}
				} catch (SocketTimeoutException e) {
					// nothing to do timeout on waiting
				} catch (Exception e) {
					// The loop stops once the automate has a CCommException with code -2 that
					// names the state and current segment; the client is woken so it can see it.
					fatalError = true;
					e.printStackTrace();
					String mess = e.getMessage() + " - can't read node automate action state=";
					if (automate != null) {
						if (automate.getState() != null) {
							mess += automate.getState().getState().name();
							mess += " name state=" + automate.getState().getName();
						}
					}
					if (pcurrentSegment != null) {
						if (pcurrentSegment.getStream() != null) {
							mess += "buffer current Node " + pcurrentSegment.toStringDescr() + "["
									+ pcurrentSegment.getStream() + "]";
						}
					}
					CCommException execp = new CCommException(-2, mess);
					execp.printStackTrace();
					automate.getCommClient().notifyReceiveReply();
					automate.addException(execp);
				}
			}

			automate.getCommClient().notifyReceiveReply();
			// The socket is closed in finally, whether the loop ended normally or threw.
			this.automate = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSocket();
		}
	}

	@Override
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
			// Wakes a writer blocked in waitIo so run rechecks stop at once.
			segmentToWrite.notifyAll();
		}
	}

	/**
	 * The caller must hold the segmentToWrite monitor, as writeSegment does; the wait releases it
	 * so addSegmentToWrite can queue meanwhile, for up to 500 ms times nbLoop.
	 */
	private void waitIo(int nbLoop) throws Exception {
		// On n'a pas de contenu... on réveil le client sur réponse
		automate.getCommClient().notifyReceiveReply();
		segmentToWrite.wait(500 * nbLoop);
	}

	private CSegment writeSegment(int nbLoop) throws Exception {
		CSegment segmentWrite = null;
		synchronized (segmentToWrite) {
			if (segmentToWrite.size() > 0) {
				segmentWrite = segmentToWrite.get(0);
				if (segmentWrite != null) {
					byte[] wBuffer = segmentWrite.getStream();
					automate.getCommClient().getTracer().trace("write segment " + wBuffer);
					// The head is removed only after write and flush succeed, so a failed write
					// leaves it queued.
					this.output.write(wBuffer);
					this.output.flush();
					segmentToWrite.remove(0);
					return segmentWrite;
				}
				waitIo(nbLoop);

				return null;
			}
			waitIo(nbLoop);
			return null;
		}
	}

}
