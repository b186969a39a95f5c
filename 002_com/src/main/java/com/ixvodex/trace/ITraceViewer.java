/*
 * Used by a trace server to show the trace lines it receives. Each line arrives as text with a
 * color number, and the getters give the filter level and which parts of a line to show.
 */
package com.ixvodex.trace;

/** The view showing the trace lines received by a trace server. */
public interface ITraceViewer {

	/** adds a line (its line breaks marked by '\u00a7') in the color number aColor */
	void addLineColor(String aText, int aColor);

	/** @return the highest level shown, 0 when the trace is off */
	int getFilterLevel();

	boolean getViewDelta();

	boolean getViewLevel();

	/** @return true to show the lines of the server's own client too */
	boolean getViewLocalTrace();

	boolean getViewName();

	boolean getViewObj();
}
