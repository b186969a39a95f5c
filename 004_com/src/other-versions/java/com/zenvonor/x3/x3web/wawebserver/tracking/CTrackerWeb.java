package com.zenvonor.x3.x3web.wawebserver.tracking;

import com.zenvonor.x3.thread.util.ITracker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * tracker Object use by execution protocol to keep track of running session
 */
public class CTrackerWeb implements ITracker {

	/**
	 * Sentinel that lets a null result still count as set.
	 */
	private static final Object NOTHING = new Object();

	boolean status = false;

	private String message;

	private long starttime;

	/**
	 * Stays 0 until setMessage is first called, so until then toXml's time is the full clock
	 * value.
	 */
	private long time;

	private long lastCall;

	private long inactiveTimeout;

	private Object _result = NOTHING;

	/**
	 * constructor
	 * 
	 * @param inactiveTimeout
	 *            inactive timeout in milliseconds.
	 */
	public CTrackerWeb(long inactiveTimeout) {
		this.inactiveTimeout = inactiveTimeout;
		// Both clocks start now, so a fresh tracker is not timed out.
		this.starttime = this.lastCall = System.currentTimeMillis();
	}

	@Override
	public Element toXml(Document dom) {
		long currentTime = System.currentTimeMillis();
		long lTotalTime = currentTime - this.starttime;
		// Measures time since the last message, as opposed to totalTime, which is measured since
		// construction.
		long lTime = currentTime - this.time;
		Element wTracking = dom.createElement("tracking"); //$NON-NLS-1$
		Element duringTime = dom.createElement("time"); //$NON-NLS-1$
		duringTime.setTextContent(Long.toString(lTime));
		wTracking.appendChild(duringTime);
		Element totalTime = dom.createElement("totalTime"); //$NON-NLS-1$
		totalTime.setTextContent(Long.toString(lTotalTime));
		wTracking.appendChild(totalTime);
		Element state = dom.createElement("state"); //$NON-NLS-1$
		state.setTextContent(Boolean.toString(this.status));
		wTracking.appendChild(state);
		Element message = dom.createElement("message"); //$NON-NLS-1$
		message.setTextContent(this.message);
		wTracking.appendChild(message);
		return wTracking;
	}

	/**
	 * get the status of the running session
	 * 
	 * @return true if the session is completed
	 */
	public boolean isStatus() {
		return this.status;
	}

	/**
	 * update status of the session
	 * 
	 * @param status
	 *            is true if completed
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * check if the session has a result.
	 * 
	 * @return true if the session has a kept a result
	 */
	public boolean hasResult() {
		return this._result != NOTHING;
	}

	/**
	 * set the result for the current session.
	 * 
	 * @param result
	 *            result to keep.
	 */
	public void setResult(Object result) {
		this._result = result;
	}

	/**
	 * get the result value if it can be check first if a result as been defined.
	 * 
	 * @return result value.
	 */
	public Object getResult() {
		return this._result;
	}

	/**
	 * get the message of current status.
	 * 
	 * @return status message.
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * update the mess of the status. This is also keep the current time for track certain amount of time.
	 * 
	 * @param message
	 *            to traces.
	 */
	@Override
	public void setMessage(String message) {
		// Only the message clock moves here. lastCall is untouched, so messages alone do not delay
		// checkTimeout.
		this.time = System.currentTimeMillis();
		this.message = message;
	}

	/**
	 * set the last call tik for the current session
	 * 
	 * @param lastCall
	 *            current time in milliseconds
	 */
	public void setLastCall(long lastCall) {
		this.lastCall = lastCall;
	}

	/**
	 * check if this timeout can remove the current session
	 * 
	 * @return true if the session can be removed
	 */
	@Override
	public boolean checkTimeout() {
		long current = System.currentTimeMillis();
		// The comparison is strict. With a 30000 ms timeout and lastCall at 1000, the tracker
		// expires from 31001 on.
		return current - this.lastCall > this.inactiveTimeout;
	}
}
