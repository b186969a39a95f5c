package com.ixvodex.x3.comm.protocol;

/**
 * Receives logical errors described by their source, method name and a readable detail.
 */
public interface ILogicalErrorListner {

	/**
	 * 
	 * @param aSource who have raised the logical error to be listen
	 * @param aMethod the technical method name who have raised the logical error to be listen
	 * @param aDetail what the problem is in human understandable way
	 */
	void listenLogicalErr(Object aSource, String aMethod, String aDetail);

}
