/*
 * Maps a color number to a fixed RGB triple for trace lines and left-pads numbers with zeros; both
 * helpers are static and keep no state.
 */
package com.ixvodex.trace;

import java.awt.Color;

/** Helpers shared by the trace server and its clients. */
public class CTraceUtil {

	/** the colors of the trace lines: dark red, dark green, dark blue, wine, blue violet, brown, grey, red, green */
	private static final int[][] TRACE_COLORS = { { 139, 0, 0 }, { 0, 100, 0 }, { 0, 0, 139 }, { 128, 0, 64 }, { 138, 43, 226 },
			{ 139, 69, 19 }, { 105, 105, 105 }, { 255, 0, 0 }, { 0, 160, 0 } };

	public static Color getTraceColor(int aColor) {
		int[] wRGB = getTraceColorComposant(aColor);
		return new Color(wRGB[0], wRGB[1], wRGB[2]);
	}

	/** @return the red, green and blue of the color number aColor (0 to 8), black for another number */
	public static int[] getTraceColorComposant(int aColor) {
		// Returns a copy, so callers cannot alter the shared table. A number such as -1 or 9 falls
		// outside the table and gives black.
		return (aColor >= 0 && aColor < TRACE_COLORS.length) ? TRACE_COLORS[aColor].clone() : new int[] { 0, 0, 0 };
	}

	/** @return the number left padded with '0' to aSize digits, e.g. (7, 3) gives "007" */
	public static String padNumString(int aNum, int aSize) {
		StringBuilder wSB = new StringBuilder(String.valueOf(aNum));
		// A number already aSize digits or longer comes back unchanged, e.g. (1234, 3) gives
		// "1234".
		while (wSB.length() < aSize) {
			wSB.insert(0, '0');
		}
		return wSB.toString();
	}
}
