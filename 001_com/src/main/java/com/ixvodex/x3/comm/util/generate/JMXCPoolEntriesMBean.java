/*
 * Counters that JMXCPoolEntries reads through from a weakly held CPoolEntries.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

import java.util.Date;

/**
 * 
 * @see JMXCPoolEntries
 * @see CPoolEntries
 */

public interface JMXCPoolEntriesMBean extends IJmxObjectMBean {

	/**
	 * Each int getter here returns 1 and removes the bean once the pool is collected.
	 */
	int getState();

	int getNbStart();

	int getNbStop();

	int getTotalCurrentNbRequest();

	int getNbCurrentEntries();

	int getNbTotalEntries();

	Date getCreatedTime();
}
