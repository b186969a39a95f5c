/*
 * Formats timings for traces: getNanoDuration subtracts a System.nanoTime start from the current
 * nanoTime, getNanoDurationInStr shows that in milliseconds, and getStampInStr prints the
 * wall-clock time from hours down to milliseconds.
 */
package com.ixvodex.x3.comm.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CDuration {
	static final String			ATTR_STAMP			= "stamp";
	static final String			FORMAT_NANO			= "######0.000";
	static final DecimalFormat	sNanoFormat			= new DecimalFormat(FORMAT_NANO);
	
	static final String			FORMATTSTAMP		= "HH:mm:ss:SSS";
	static final SimpleDateFormat	sStampFormat		= new SimpleDateFormat(FORMATTSTAMP);
	
	static double getNanoDuration(long aStartNano) {
		return System.nanoTime() - aStartNano;
	}
	
	static String getNanoDurationInStr(long aStartNano) {
		// Dividing nanoseconds by 1,000,000 gives milliseconds, so 2,500,000 ns prints as 2.500.
		return sNanoFormat.format(getNanoDuration(aStartNano) / 1000000d);
	}
	
	static String getStampInStr() {
		return sStampFormat.format(new Date());
	}
}
