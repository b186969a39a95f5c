package com.ixvodex.util;

/**
 * An object identified by an id of type T, sorted by it (see CXSortedListSearchId).
 */
@SuppressWarnings("rawtypes")
public interface IXIdentifiable<T> extends Comparable<IXIdentifiable> {

	/** @return the id */
	T getDefId();
}
