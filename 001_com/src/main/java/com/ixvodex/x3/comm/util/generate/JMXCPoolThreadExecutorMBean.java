/*
 * Attributes that JMXCPoolThreadExecutor exposes over JMX for a CPoolThreadExecutor.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

import java.util.Date;

/**
 * 
 * @see JMXCPoolThreadExecutor
 * @see CPoolThreadExecutor
 */

public interface JMXCPoolThreadExecutorMBean extends IJmxObjectMBean {

	/**
	 * Returns 1 and removes the bean once the executor is collected.
	 */
	int getNbExecution();

	Date getCreatedTime();
}
