/*
 * Records the progress of a job for polling. setMessage stores text and its time, setStatus flags
 * an error, setResult stores the outcome, and toXml reports elapsed times, status and message.
 * checkTimeout compares the current time with the last call, which callers refresh through
 * setLastCall; the constructor counts as the first call.
 */
package com.zenvonor.x3.x3web.wawebserver.tracking;

import com.zenvonor.x3.thread.util.ITracker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CTrackerWeb implements ITracker {

	/**
	 * Sentinel meaning no result yet, so null can still be stored and reported by hasResult as a
	 * real result.
	 */
	private static final Object NOTHING = new Object();

	//true si le message envoyé contient des données en erreur
	boolean status = false;

	private String message;

	//instant du dernier message (en ms)
	private long time;

	private long lastCall;
	
	private long inactiveTimeout;

	private long starttime;

	private Object _result = NOTHING;

	public CTrackerWeb(long timeout ) {
		this.inactiveTimeout = timeout;
		this.starttime = this.lastCall = System.currentTimeMillis();
	}

	@Override
	public Element toXml(Document dom) {
		long currentTime = System.currentTimeMillis();
		long lTotalTime = currentTime - starttime;
		// time stays 0 until the first setMessage, so before that the time element holds the whole
		// current clock value in milliseconds.
		long lTime = currentTime - time;

		Element wTracking = dom.createElement("tracking");
		Element duringTime = dom.createElement("time");
		duringTime.setTextContent(Long.toString(lTime));
		wTracking.appendChild(duringTime);
		Element totalTime = dom.createElement("totalTime");
		totalTime.setTextContent(Long.toString(lTotalTime));
		wTracking.appendChild(totalTime);
		Element state = dom.createElement("state");
		state.setTextContent(Boolean.toString(this.status));
		wTracking.appendChild(state);
		Element message = dom.createElement("message");
		message.setTextContent(this.message);
		wTracking.appendChild(message);
		return wTracking;
	}

	/**
	 * @return the status
	 */
	public boolean isStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean hasResult() {
		return _result != NOTHING;
	}

	public void setResult(Object result) {
		_result = result;
	}

	public Object getResult() {
		return _result;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	@Override
	public void setMessage(String message) {
		this.time = System.currentTimeMillis();
		this.message = message;
	}

	public void setLastCall(long lastCall ) {
		this.lastCall = lastCall;
	}

	public boolean checkTimeout() {
		long current = System.currentTimeMillis();
		// The comparison is strict: with a 30000 ms timeout and lastCall at 1000, the tracker is
		// timed out at 31001 but not at 31000.
		return current - this.lastCall > this.inactiveTimeout;
	}


}
