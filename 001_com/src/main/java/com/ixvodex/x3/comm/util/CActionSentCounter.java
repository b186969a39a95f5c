/*
 * Counts sent actions through one shared instance reached by static methods: each addOne raises
 * the running total and the count for the current one-second window, keeping the highest window
 * count as a peak. putActionsInfos copies total, elapsed whole seconds, average rate, last-window
 * count and peak into an IActionsInfos; razCounters restarts all of it from now.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.util.CStringFacilities;

/**
 * classe technique pour évaluer le nombre d'actions envoyées
 * 
 */
public class CActionSentCounter {

	private static CActionSentCounter sActionSentCounter = new CActionSentCounter();

	public static void addOneAction() {
		sActionSentCounter.addOne(); 
	}
	
	static void putActionsInfos(IActionsInfos aActionsInfos) {
		sActionSentCounter.putInfos(aActionsInfos);
	}
	
	static long getNbAction() {
		return sActionSentCounter.getNb();
	}
	static String getNbActionToLog(int aSize) {
		return CStringFacilities.alignStringToRight(String.valueOf(getNbAction()), aSize);
	}
	
	public static void razCounters() {
		sActionSentCounter.raz();
	}

	private long pNbAction;
	private long pStartTime;

	private CActionSentCounter() {
		raz(); 
	}

	private synchronized void add(int aNb) {
		pNbAction += aNb;

		long wNow = System.currentTimeMillis();
		// A gap over 1000 ms since the window start opens a new window holding just this action;
		// otherwise the window grows. Example: actions at 0, 400 and 900 ms give 3 and peak 3; one
		// at 1500 ms restarts the count at 1.
		if (wNow - pStartLastSec > 1000) {
			pNbActionLastSec = 1;
			pStartLastSec = wNow;
		} else {
			pNbActionLastSec++;
			if (pNbActionLastSec > pPeakOfNbActionsInSec) {
				pPeakOfNbActionsInSec = pNbActionLastSec;
			}
		}
	}
	public void addOne() {
		add(1);
	}
	
	private long pNbActionLastSec;
	private long pStartLastSec;
	private long pPeakOfNbActionsInSec;
	
	
	private long getNbActionsLastSec() {
		return pNbActionLastSec;
	}
	
	private long getDuration() {
		return System.currentTimeMillis() - pStartTime;
	}
	private int getDurationSecs() {
		// Integer division truncates, so 2999 ms gives 2 seconds.
		return new Long(getDuration() / 1000).intValue();
	}

	private synchronized void putInfos(IActionsInfos aActionsInfos) {
		aActionsInfos.setNbActions(getNb());
		aActionsInfos.setDurationSecs(getDurationSecs());
		aActionsInfos.setNbActionsPerSec(getNbActionsPerSec());
		aActionsInfos.setNbActionsLastSec(getNbActionsLastSec());
		aActionsInfos.setPeakNbActionsInSec(getPeakOfNbActionsInSec());
	}
	
	private synchronized long getNb() {
		return pNbAction;
	}

	private long getNbActionsPerSec() {
		// With 50 actions after 10.9 s the duration is 10, giving 5 per second.
		int wDurationSecs = getDurationSecs();
		// moins d'une seconde écoulée : toutes les actions comptent pour la première seconde
		return wDurationSecs > 0 ? getNb() / wDurationSecs : getNb();
	}
	
	private long getPeakOfNbActionsInSec() {
		return pPeakOfNbActionsInSec;
	}

	private synchronized void raz() {
		pNbAction = 0;
		pStartTime = System.currentTimeMillis();
		
		pStartLastSec = pStartTime;
		pNbActionLastSec = 0;
		pPeakOfNbActionsInSec = 0;
	}
	
}
