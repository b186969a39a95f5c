/*
 * Checks the sprintf and description helpers of CStringFacilities, and that a day count from the
 * reference date converts to a date and back.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

public class CStringFacilitiesTest {

	@Test
	public void formats() {
		// %% gives a literal %, and the second %s, with no argument left for it, stays as text.
		assertEquals("Request [7] 100% [%s]", CStringFacilities.sprintf("Request [%s] 100%% [%s]", "7"));
		// Each call appends a blank, the name, = and every value in its own brackets: Id=[12],
		// then Def=[1][a].
		assertEquals("x Id=[12] Def=[1][a]",
				CStringFacilities.addInStringDescr(CStringFacilities.addInStringDescr(new StringBuilder("x"), "Id", 12), "Def", 1, "a")
						.toString());
	}

	@Test
	public void countsX3DaysFromReference() {
		GregorianCalendar wDate = CDateTimeFacilities.getIxvodexRefDate();
		// The count is added in whole days, and getNbDaysSinceIxvodexRef must give back the same
		// count for that date.
		wDate.add(GregorianCalendar.DATE, 0x0240C1);
		assertEquals("20040331", CStringFacilities.time2StringAAAAMMJJ(wDate.getTimeInMillis()));
		assertEquals(0x0240C1, CDateTimeFacilities.getNbDaysSinceIxvodexRef(wDate));
	}
}
