/*
 * Converts calendar dates to the X3 day count measured from 1599-12-31, whose own date counts 0.
 */
package com.ixvodex.util;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Dates of the X3 protocol: a date is a number of days since the reference date 1599-12-31
 * (day 0, the empty date).
 */
public class CDateTimeFacilities {

	/** the reference date (do not change it: getIxvodexRefDate gives a copy to change) */
	public final static GregorianCalendar sIxvodexRefDate = getIxvodexRefDate();

	/** ----
	 * @return a new calendar set on the reference date, at midnight
	 */
	public static GregorianCalendar getIxvodexRefDate() {
		return new GregorianCalendar(1599, Calendar.DECEMBER, 31);
	}

	/** ----
	 * @return the number of days from the reference date to the date of aCalendar
	 */
	public static int getNbDaysSinceIxvodexRef(GregorianCalendar aCalendar) {
		// Only year, month and day are read, so the time of day and zone don't change the count;
		// Calendar months start at 0, hence the +1. E.g. 1600-01-01 gives 1.
		LocalDate wDate = LocalDate.of(aCalendar.get(Calendar.YEAR), aCalendar.get(Calendar.MONTH) + 1,
				aCalendar.get(Calendar.DAY_OF_MONTH));
		return (int) ChronoUnit.DAYS.between(LocalDate.of(1599, 12, 31), wDate);
	}
}
