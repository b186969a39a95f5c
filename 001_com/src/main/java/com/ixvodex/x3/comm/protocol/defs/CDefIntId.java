package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.util.IXIdentifiable;

public abstract class CDefIntId implements IXIdentifiable<Integer> {

	/**
	 * To be used in case of defining primary of aggregated key indexes
	 */
	@Override
	public abstract Integer getDefId();

	@Override
	// To be used in case of key index is a unique integer
	// or aggregates of key integers or index reference a rank
	public int compareTo(IXIdentifiable aDefElem) {
		// Throws ClassCastException when the other element is not a CDefIntId.
		CDefIntId wDefElem = (CDefIntId) aDefElem;
		// Ordering follows the Integer value of getDefId(); a null id throws NullPointerException.
		return getDefId().compareTo(wDefElem.getDefId());
	}
}
