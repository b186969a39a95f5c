package com.ixvodex.x3.comm.protocol;

/**
 * Listener base type; whichListnerAmI reports the class name of the implementer.
 */
public interface IListner {

	/**
	 * 
	 * @return the class name who implements the listner
	 */
	String whichListnerAmI();

}
