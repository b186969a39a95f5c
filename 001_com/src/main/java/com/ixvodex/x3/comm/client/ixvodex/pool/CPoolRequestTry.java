/*
 * Records one attempt at a request: its number, the hash code of the pool entry used, the reply,
 * the reason and the outcome, plus a trace timer whose duration toString reports.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.reply.CReply;

public class CPoolRequestTry {

	public enum ETryState {
		/**
		 * Each state's toString gives the lowercase word passed here.
		 */
		FAILRETRY("failed"), SUCCESSRETRY("success");

		String name;

		ETryState(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

	};

	private CTraceTimer pTraceTimer = null;
	private int pEntryHashCode;
	private CReply pReply = null;
	private int pNumber = 0;
	/**
	 * CPoolRequestTries uses this value as the key of its per-reason count.
	 */
	private String pWhy = null;
	private ETryState pState = null;


	public CPoolRequestTry() {
		// The timer is created once per try and is never replaced.
		pTraceTimer = new CTraceTimer();
	}

	public void setNumber(int wNumber) {
		pNumber = wNumber;
	}

	public int getNumber() {
		return pNumber;
	}

	public void setEntryHashCode(int aHashcode) {
		pEntryHashCode = aHashcode;
	}

	public CTraceTimer getTraceTimer() {
		return pTraceTimer;
	}

	public int getEntryHashCode() {
		return pEntryHashCode;
	}

	/**
	 * Two tries count as equal when they used entries with the same hash code. This overload takes
	 * a CPoolRequestTry rather than Object, and a null argument throws NullPointerException.
	 */
	public boolean equals(CPoolRequestTry aTry) {
		return aTry.getEntryHashCode() == getEntryHashCode();
	}

	public CReply getReply() {
		return pReply;
	}

	public void setReply(CReply aReply) {
		pReply = aReply;
	}

	public ETryState getTryState() {
		return pState;
	}

	public void setTryState(ETryState afail) {
		pState = afail;
	}

	public void setWhy(String name) {
		this.pWhy = name;
	}

	public String getWhy() {
		return pWhy;
	}

	public String toString() {
		String result = "";
		// A try with no state yet is formatted like a success. The text shows the try number, the
		// entry hash code and the timer duration.
		if (getTryState() == null || getTryState() == ETryState.SUCCESSRETRY) {
			result = " Try " + pNumber + ": Entry hashcode={" + getEntryHashCode() + "]" + " - Time=[" + pTraceTimer.getDuration() + "]";
		} else {
			result = " Try " + pNumber + ": Entry hashcode={" + getEntryHashCode() + "]" + " - Time=[" + pTraceTimer.getDuration() + "]";
		}
		return result;
	}
}
