/*
 * Runs a socket conversation on its own thread, steered by the automate's current state. READ
 * parses one segment with that state's factory, WRITE sends the oldest queued segment, and WAIT
 * blocks until another thread queues one. connect must run before start, because the loop uses the
 * streams it opens. The loop ends on CLOSE or FATAL, or on any exception.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentFactory;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.ISegmentFactory;
import com.zenvonor.x3.comm.protocol.client.IConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Connection  extends Thread implements IConnection {
private  Socket socket;
private String addresse;
private String port;
private IAutomate automate;
private BufferedInputStream input;
private BufferedOutputStream output;
/**
 * Shared with producer threads; its own monitor guards it and also carries the wait and notify
 * signal.
 */
private List<CSegment> segmentToWrite=new ArrayList<CSegment>();

public Connection(String addresse, String port, IAutomate automate) {
	this.addresse=addresse;
	this.port=port;
	this.automate=automate;
}

public void connect() {
	try {
		socket=new Socket(addresse, Integer.parseInt(port));
		input=new BufferedInputStream(socket.getInputStream());
		output=new BufferedOutputStream(socket.getOutputStream());
	} catch (IOException e) {
		e.printStackTrace();
	}
}

private CSegment readSegment() throws Exception {
	 // Both the factory and the expected size come from the current state, so a state must already
	 // be set.
	 ISegmentFactory wFactory=automate.getState().getSegmentFactory();
	CSegment wSegment=wFactory.newSegment(automate.isTraceOn(), automate.getProtocolNum(), input,automate.getState().getSegmentKind().getCompleteSize());
	if (wSegment instanceof CSegmentNode){
		// Node segments report their node id as a condition, which switches the state as soon as
		// the segment is created and before its remaining bytes are read.
		automate.changeState(((CSegmentNode)wSegment).getNodeIdInString());
	}
	// Keeps appending bytes until the segment reports itself complete, passing the current size
	// and the count of bytes available.
	while ( ! wSegment.isComplete() )
		wSegment.addStream(CSegmentFactory.readByte(input, wSegment.size(),input.available() ));
	return wSegment;
}


public void addSegmentToWrite(CSegment aSegment) {
	synchronized (segmentToWrite) {
		segmentToWrite.add(aSegment);
		// Wakes one thread blocked in waitIo.
		segmentToWrite.notify();
	}	
}


private CSegment writeSegment() throws Exception {
	CSegment segmentWrite=null;
	synchronized (segmentToWrite) {
		// The write and flush happen while holding the lock, so producers block during the send.
		// The segment is removed only after the write succeeds, so a failed write leaves it
		// queued.
		if (segmentToWrite.size()>0) {
			segmentWrite = segmentToWrite.get(0);
			byte[] wBuffer=segmentWrite.getStream();
			output.write(wBuffer);
			output.flush();
			segmentToWrite.remove(0);
		} else {
			// With nothing queued, the automate is told to wait and null is returned, so no
			// written segment is reported.
			automate.setWaitState();
		}
	}
	
	return segmentWrite;
}


private void waitIo() throws Exception {
	synchronized (segmentToWrite) {
		// Blocks until addSegmentToWrite has queued a segment; the loop then re-reads the state.
		while (segmentToWrite.isEmpty())
			segmentToWrite.wait();
	}	
}


	@Override
	public void run() {
		// Checked at the top of each pass, against the state left by the previous step.
		while (automate.getState().getState()!=IState.STATE.CLOSE && automate.getState().getState()!=IState.STATE.FATAL) {
			// fully qualified: Thread.State would hide the protocol State here
			com.zenvonor.x3.comm.protocol.State state = automate.getState();
			try {
				if (state.getState()==IState.STATE.READ) {
					CSegment segmentReaded=readSegment();
					automate.setReadedSegment(segmentReaded);
				} else if (state.getState()==IState.STATE.WRITE) {
					CSegment SegmentWritten=writeSegment();
					if (SegmentWritten!=null) {
						automate.setWrittenSegment(SegmentWritten);
					}
				} else if (state.getState()==IState.STATE.WAIT) {
					waitIo();
					
				}
			} catch (Exception e) {
				// Exceptions are printed and end the loop: a read error comes wrapped in a
				// CCommException, so retrying the same state would only repeat it.
				e.printStackTrace();
				break;
			}
		}
		
	}

	public List<CSegment> getSegmentToWrite() {
		return segmentToWrite;
	}

	public void setSegmentToWrite(List<CSegment> segmentToWrite) {
		// Replacing the list also replaces the monitor that addSegmentToWrite, writeSegment and
		// waitIo lock on.
		this.segmentToWrite = segmentToWrite;
	}
}
