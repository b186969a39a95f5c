/*
 * Callback that receives a CConnServer through listenAcceptConn, which may throw any Exception;
 * the constant holds that method's name.
 */
package com.ixvodex.x3.comm.protocol;

public interface IAcceptListner {
    //

    static final String LIB_METHOD_ACCEPTCONN  = "listenAcceptConn";

    //--------------------------------------------------------------------------
    void listenAcceptConn(final CConnServer aConnServer) throws Exception;

}
