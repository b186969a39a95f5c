/*
 * Each channel is made only by its CTraceCli and keeps a reference back to it. A line that passes
 * the channel's filter goes to the client's sendLine, and an open or close goes to sendChanelState
 * so the server sees it. Trace buffers are taken from, and returned to, the client's shared pool.
 */
package com.ixvodex.tracecli;

/**
 * A named channel of a trace client: a tracer whose lines go to the trace server through the
 * connection of its client. A line is sent when the channel is opened, the connection too, and
 * its level is lower or equal to the level of the channel and to the one the server set.
 */
public class CTraceCliChanel extends CAbstractTracer {

	/** @return e.g. "ADAPI_2" for ("ADAPI", 2) */
	public static String buildCanalName(String aName, int aSuffix) {
		return aName + '_' + aSuffix;
	}

	private final String pName;
	private volatile boolean pOpened;
	/** the highest level the server wants from this channel */
	private volatile int pServerLevel = Integer.MAX_VALUE;
	private final CTraceCli pTraceCli;

	CTraceCliChanel(CTraceCli aTraceCli, boolean aOn, String aName, int aLevel) {
		super();
		pTraceCli = aTraceCli;
		pOpened = aOn;
		pName = aName;
		setLevel(aLevel);
	}

	/** stops the sending of the lines of this channel */
	public void closeCanal() {
		pOpened = false;
		pTraceCli.sendChanelState(this);
	}

	/** @return the infos of ids 1 name, 2 level, 3 opened */
	public String[] getInfos(int[] aIds) {
		String[] wInfos = new String[aIds.length];
		for (int wI = 0; wI < aIds.length; wI++) {
			// Ids are 1-based, e.g. {1, 3} gives the name and "true" for an open channel. An id
			// outside 1 to 3 throws ArrayIndexOutOfBoundsException.
			wInfos[wI] = String.valueOf(new Object[] { pName, getLevel(), pOpened }[aIds[wI] - 1]);
		}
		return wInfos;
	}

	public String getCanalName() {
		return pName;
	}

	public String getLevelInString() {
		return String.valueOf(getLevel());
	}

	@Override
	public CTraceCli getTraceCli() {
		return pTraceCli;
	}

	public boolean isOpened() {
		return pOpened;
	}

	public String isOpenedInString() {
		return String.valueOf(pOpened);
	}

	/** starts the sending of the lines of this channel */
	public void openCanal() {
		pOpened = true;
		pTraceCli.sendChanelState(this);
	}

	@Override
	public CTraceBuffer popTraceBuffer() {
		return pTraceCli.popTraceBuffer();
	}

	@Override
	public void pushTraceBuffer(CTraceBuffer aStringBuilder) {
		pTraceCli.pushTraceBuffer(aStringBuilder);
	}

	/** the level set by the server: lines of a higher level are not sent, whatever the level of the channel */
	void setServerLevel(int aLevel) {
		pServerLevel = aLevel;
	}

	@Override
	public String toString() {
		// Gives e.g. "ADAPI[5]" when open and "ADAPI[5,closed]" when closed.
		return pName + '[' + getLevel() + (pOpened ? "]" : ",closed]");
	}

	@Override
	public void trace(Object aObj, int aLevel, String aS) {
		if (traceLevelFilter(aLevel)) {
			pTraceCli.sendLine(this, aObj, aLevel, aS);
		}
	}

	@Override
	public boolean traceLevelFilter(int aLevel) {
		// Example with channel level 9 and server level 5: a level 7 line fails, since 7 > min(9,
		// 5). A level 4 line passes if the channel and the default connection are open.
		return pOpened && aLevel <= Math.min(getLevel(), pServerLevel) && pTraceCli.hasDefaultConnOpened();
	}

	@Override
	public boolean traceModuleFilter(String aModuleName) {
		return pTraceCli.traceModuleFilter(aModuleName);
	}
}
