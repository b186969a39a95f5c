/*
 * Attributes that JMXCConnDeamon exposes over JMX for a CConnDeamon.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

import java.util.Date;

/**
 * 
 * @see JMXCConnDeamon
 * @see CConnDeamon
 */

public interface JMXCConnDeamonMBean extends IJmxObjectMBean {

	/**
	 * Returns 1 and removes the bean once the daemon is collected.
	 */
	int getNbStartServer();

	Date getCreatedTime();
}
