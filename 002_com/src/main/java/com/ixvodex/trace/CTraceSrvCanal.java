/*
 * One named channel of a trace client as the server sees it. It keeps the level last set, whether
 * it is open, how many lines were counted and the time of the last one. The connection creates it
 * on first use, and for each accepted line the server calls countLine, then buildLine once for the
 * file and once for the viewer.
 */
package com.ixvodex.trace;

import com.ixvodex.util.CStringFacilities;

/** A channel of a client connected to a trace server: its level and the lines it sent. */
public class CTraceSrvCanal {

	private final CTraceSrvConn pConn;
	private long pLastTime = 0;
	private int pLevel;
	private final String pName;
	private int pNbLines = 0;
	private boolean pOpened = true;
	private String pStringFormat = null;

	CTraceSrvCanal(CTraceSrvConn aConn, String aName, int aLevel) {
		pConn = aConn;
		pName = aName;
		pLevel = aLevel;
	}

	/**
	 * @return the line as shown, e.g. "CLIENT.CANAL 5 +12ms CObj> text": the name, the level, the
	 *         delay since the previous line of the channel and the class of the tracing object only
	 *         when asked
	 */
	String buildLine(boolean aViewName, boolean aViewLevel, boolean aViewDelta, boolean aViewObj, int aLineLevel, long aDelta, String aObj, String aText) {
		// The 64 extra characters leave room for the prefixes; the builder grows if they are
		// longer.
		StringBuilder wSB = new StringBuilder(aText.length() + 64);
		if (aViewName) {
			wSB.append(pConn.getClientName()).append('.').append(pName).append(' ');
		}
		if (aViewLevel) {
			wSB.append(aLineLevel).append(' ');
		}
		if (aViewDelta) {
			wSB.append('+').append(CStringFacilities.alignStringToRight(String.valueOf(aDelta), 5)).append("ms ");
		}
		if (aViewObj) {
			// Only the part after the last dot is kept, so "com.a.CObj" gives "CObj"; a name with
			// no dot is kept whole, because lastIndexOf returns -1.
			wSB.append(aObj.substring(aObj.lastIndexOf('.') + 1));
		}
		return wSB.append('>').append(' ').append(aText).toString();
	}

	/** @return the delay in ms since the previous line of the channel (0 for the first), counting the line */
	synchronized long countLine(long aTime) {
		// A last time of 0 means no previous line, so the first delay is 0; for example, lines at
		// times 1000 and 1012 give 0, then 12. Synchronized because the time and the count change
		// together.
		long wDelta = pLastTime > 0 ? aTime - pLastTime : 0;
		pLastTime = aTime;
		pNbLines++;
		return wDelta;
	}

	public int getLevel() {
		return pLevel;
	}

	public String getName() {
		return pName;
	}

	boolean isOpened() {
		return pOpened;
	}

	void setOpened(boolean aOpened, int aLevel) {
		// Reopening an existing channel only updates its state and level; its line count and last
		// time are kept.
		pOpened = aOpened;
		pLevel = aLevel;
	}

	/** @param aFormat the format of toString, e.g. "%s level %s, %s line(s)" */
	public void setStringFormat(String aFormat) {
		pStringFormat = aFormat;
	}

	@Override
	public String toString() {
		if (pStringFormat != null) {
			return CStringFacilities.sprintf(pStringFormat, pName, pLevel, pNbLines);
		}
		return pName + " level=[" + pLevel + "] opened=[" + pOpened + "] lines=[" + pNbLines + ']';
	}
}
