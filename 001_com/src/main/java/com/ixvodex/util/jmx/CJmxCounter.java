/*
 * Keeps a ring of aNbHours slots indexed by the hour number modulo aNbHours, with pHours recording
 * which hour each slot holds, so a stale slot is detected instead of being cleared.
 */
package com.ixvodex.util.jmx;

/**
 * Counts objects in total and by hour over the last pNbHours hours, e.g. the requests an entry
 * runs.
 */
public class CJmxCounter {

	private static final long HOUR = 3600000L;

	/**
	 * aNbHours must be at least 1, because it is used as a modulus.
	 */
	private final long[] pHours;

	private final int[] pCounts;

	private final String pName;

	private int pNbElem = 0;

	/** ----------------------------------
	 * @param aName the name of what is counted
	 * @param aNbHours the number of last hours the by-hour counts cover
	 */
	public CJmxCounter(String aName, int aNbHours) {
		pName = aName;
		pHours = new long[aNbHours];
		pCounts = new int[aNbHours];
	}

	public synchronized void addObject() {
		long wHour = System.currentTimeMillis() / HOUR;
		// With 4 slots, hours 1000 and 1004 share slot 0; the check below resets that slot when
		// hour 1004 arrives.
		int wIdx = (int) (wHour % pCounts.length);
		// The slot holds an older hour: it starts again from 0.
		if (pHours[wIdx] != wHour) {
			pHours[wIdx] = wHour;
			pCounts[wIdx] = 0;
		}
		pCounts[wIdx]++;
		pNbElem++;
	}

	/** ----------------------------------
	 * @return the counts of the last hours, the oldest first, e.g. "request by hour=[0,0,3,1]"
	 */
	public synchronized String getCounter() {
		long wHour = System.currentTimeMillis() / HOUR;
		StringBuilder wSB = new StringBuilder(pName).append(" by hour=[");
		for (long wH = wHour - pCounts.length + 1; wH <= wHour; wH++) {
			int wIdx = (int) (wH % pCounts.length);
			// A slot whose stored hour is not wH was last used in an older hour, so it counts 0.
			wSB.append(pHours[wIdx] == wH ? pCounts[wIdx] : 0);
			if (wH < wHour) wSB.append(',');
		}
		return wSB.append(']').toString();
	}

	public synchronized int getNbElem() {
		return pNbElem;
	}
}
