/*
 * A CVariable built with no first argument, from an id and a value.
 */
package com.ixvodex.x3.debugger;

/**
 * A variable held by the simulator: its id and the value it sends to the debugger.
 */
class CVar extends CVariable {

	CVar(String aId, String aValue) {
		super(null, aId, aValue);
	}
}
