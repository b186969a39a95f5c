/*
 * Attributes that JMXCIxvodexConnServer exposes over JMX for a CIxvodexConnServer.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

import java.util.Date;

/**
 * 
 * @see JMXCIxvodexConnServer
 * @see CIxvodexConnServer
 */

public interface JMXCIxvodexConnServerMBean extends IJmxObjectMBean {

	/**
	 * Set when JMXCIxvodexConnServer is constructed, not read from the server.
	 */
	Date getCreatedTime();
}
