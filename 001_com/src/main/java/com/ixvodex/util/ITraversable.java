package com.ixvodex.util;

/**
 * An object whose children can be traversed by an ITraverser.
 */
public interface ITraversable {

	/** @return true if the traverser stopped the traversal */
	boolean traverseChilds(ITraverser aTraverser);
}
