/*
 * Attributes that JMXCActionSender exposes over JMX for a CActionSender.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

import java.util.Date;

/**
 * 
 * @see JMXCActionSender
 * @see CActionSender
 */

public interface JMXCActionSenderMBean extends IJmxObjectMBean {

	/**
	 * Returns 1 and removes the bean once the sender is collected.
	 */
	int getNbAction();

	Date getCreatedTime();
}
