/*
 * A registrable service; getServiceId supplies its default registry key string.
 */
package com.ixvodex.x3web.bus;

public interface IX3WebService {
	public String getServiceId();
}
