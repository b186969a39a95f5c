/*
 * Request statistics that JMXCPoolEntry reads through from a weakly held CPoolEntry.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

import java.util.Date;

/**
 * 
 * @see JMXCPoolEntry
 * @see CPoolEntry
 */

public interface JMXCPoolEntryMBean extends IJmxObjectMBean {

	int getTotalNbRequest();

	/**
	 * Returns null, not 1 like the numeric getters, once the entry is collected.
	 */
	String getRequestByHour();

	long getMeanTimeRequest();

	long getTotalTimeRequests();

	Date getCreatedTime();
}
