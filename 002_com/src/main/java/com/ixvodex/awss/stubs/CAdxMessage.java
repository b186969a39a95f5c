/*
 * Client-side message bean reusing the server class; the two-argument constructor takes the text
 * first but passes the type first to the parent.
 */
package com.ixvodex.awss.stubs;

/**
 * A message of a web-service reply as the client reads it: the bean of the server side, built
 * from its text then its type ("1" info ... "5" zone).
 */
public class CAdxMessage extends com.zenvonor.x3.bundle.shared.web.webservice.CAdxMessage {

	public CAdxMessage() {
		super();
	}

	public CAdxMessage(String aMessage, String aType) {
		super(aType, aMessage);
	}
}
