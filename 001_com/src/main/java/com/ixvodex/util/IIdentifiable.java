package com.ixvodex.util;

/**
 * An object observed (e.g. by JMX) under an id.
 */
public interface IIdentifiable {

	/** @return the id under which the object is observed */
	String getIdObservable();
}
