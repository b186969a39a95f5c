package com.ixvodex.x3.comm.protocol;

public interface IExceptionListner {
	/**
	 * Holds the name of the listener method and must match it if that method is renamed.
	 */
	String LIB_METHOD_LISTENEX = "listenException";

	/**
	 * 
	 * @param aException
	 * @return <code>true</code> the exception has been listen with success <code>false</code> something was proviously
	 *         wrong in case of this session must be considered as dead
	 */
	boolean listenException(Throwable aException);

}
