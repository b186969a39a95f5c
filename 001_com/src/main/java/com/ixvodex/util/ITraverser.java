/*
 * Callback of an ITraversable, handed each value with its index; the When overload also tells
 * whether the value is starting or ending.
 */
package com.ixvodex.util;

/**
 * What an ITraversable does on each of its values. Returning true stops the traversal.
 */
public interface ITraverser {

	/** moment of the traversal when a value is given */
	enum When {
		START, END
	}

	/** @return true to stop the traversal */
	boolean doWhenTraverse(Object aValue, int aIdx);

	/** @return true to stop the traversal */
	boolean doWhenTraverse(Object aValue, int aIdx, When aWhen);
}
