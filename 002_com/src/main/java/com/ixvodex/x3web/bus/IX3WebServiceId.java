/*
 * Service key view returned by registrar calls and handed to listeners.
 */
package com.ixvodex.x3web.bus;

public interface IX3WebServiceId {
	public String getId();

	public String getServiceId();

	public boolean isServiceId(Class<?> aClass);

	public String toStringDescr();
}
