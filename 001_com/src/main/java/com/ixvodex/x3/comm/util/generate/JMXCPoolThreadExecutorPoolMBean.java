/*
 * Attributes that JMXCPoolThreadExecutorPool exposes over JMX for a CPoolThreadExecutorPool.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

import java.util.Date;

/**
 * 
 * @see JMXCPoolThreadExecutorPool
 * @see CPoolThreadExecutorPool
 */

public interface JMXCPoolThreadExecutorPoolMBean extends IJmxObjectMBean {

	/**
	 * Returns 1 and removes the bean once the executor pool is collected.
	 */
	int getNbPop();

	Date getCreatedTime();
}
