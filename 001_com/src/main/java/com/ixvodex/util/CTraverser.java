/*
 * Turns every plain doWhenTraverse call into its When.START form, so subclasses implement only the
 * three-argument method.
 */
package com.ixvodex.util;

/**
 * Base of the traversers which only act in doWhenTraverse(Object, int, When): a value given
 * without moment is handled as When.START.
 */
public abstract class CTraverser implements ITraverser {

	@Override
	public boolean doWhenTraverse(Object aValue, int aIdx) {
		return doWhenTraverse(aValue, aIdx, When.START);
	}
}
