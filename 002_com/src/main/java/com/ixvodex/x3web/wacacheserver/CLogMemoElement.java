/*
 * Records one log message with its kind and creation time, and writes it later through the
 * formatted log of CCacheLogSvc. Text and error entries get the creation time as a prefix, so a
 * memo dumped long after it was made still shows when it was recorded. Title entries go to logLine
 * together with the caller object instead.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CStringFacilities;

class CLogMemoElement
{


	// Nature du message
	/*1*/public final static int TITLE = 1;
	/*2*/public final static int TEXT = 2;
	/*3*/public final static int ERR = 3;

	static final String LOG_TIME_LIB = "Time";
	private int pKind;
	private String pText;
	private long pTime;


	public CLogMemoElement(
			int aKind,
			String aText)
	{
		pKind = aKind;
		pText = aText;
		pTime = System.currentTimeMillis();
	}


	public void dump(
			Object aWho)
	{
		switch(pKind){
		// Any kind other than TITLE or ERR falls through to the TEXT branch.
		default:
		case TEXT:
			CCacheLogSvc.getFormatedLog().logText(getPrefixedText());
			break;
		case TITLE:
			CCacheLogSvc.getFormatedLog().logLine(aWho,pText);
			break;
		case ERR:
			CCacheLogSvc.getFormatedLog().logErr(getPrefixedText());
			break;
		}
	}


	private String getPrefixedText()
	{
		StringBuilder wSB;

		// Reserves 32 characters for the time descriptor and the separator, plus the text length.
		// A null text gets 32, and StringBuilder appends it as "null".
		wSB = new StringBuilder(
				(pText != null) ? (32 + pText.length()) : 32);

		CStringFacilities.addInStringDescr(wSB, LOG_TIME_LIB, CStringFacilities.time2StringMMSSmmm(pTime));
		wSB.append(' ');
		wSB.append(pText);

		return wSB.toString();
	}
}
