/*
 * Callbacks the registrar invokes after a service is added to or removed from its table.
 */
package com.ixvodex.x3web.bus;

public interface IX3WebServiceListener {

	public void listenRegistering(IX3WebService aService, IX3WebServiceId aX3WebServiceId);

	public void listenUnregistering(IX3WebService aService, IX3WebServiceId aX3WebServiceId);

}
