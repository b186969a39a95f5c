package com.ixvodex.adminsrv.repository;

import java.util.List;

/**
 * Gives the ports an http server listens to (the values of the data type "httpserverport").
 */
public interface IHttpPortListBuilder {

	/** @return the ports listened to ("80", "10.1.1.1:8080") */
	List<String> getListenPorts() throws Exception;

	/** @return the text put before a port in its label ("Apache. port ") */
	String getPrefixeLib();
}
