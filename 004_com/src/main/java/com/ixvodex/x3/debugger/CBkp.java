/*
 * Builds a CBreakPoint with no first argument, and reads back its id and line for the simulator's
 * table.
 */
package com.ixvodex.x3.debugger;

/**
 * A breakpoint held by the simulator: an id and a line, of the type the line tells (see
 * CBreakPoint).
 */
class CBkp extends CBreakPoint {

	CBkp(String aId, int aLine) {
		super(null, aId, aLine);
	}

	/** @return the key of the breakpoint in the simulator's table: "id:line" */
	String getKey() {
		return buildId(getId(), getNumLine());
	}

	int getLine() {
		return getNumLine();
	}
}
