/*
 * State that JMXCProtocolDef reads through from a weakly held CProtocolDef.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

import java.util.Date;

/**
 * 
 * @see JMXCProtocolDef
 * @see CProtocolDef
 */

public interface JMXCProtocolDefMBean extends IJmxObjectMBean {

	/**
	 * Returns false, with the bean removed, once the object is collected.
	 */
	boolean isLoaded();

	/**
	 * Returns null, with the bean removed, once the object is collected.
	 */
	Integer getNumProtocolDefs();

	Date getCreatedTime();
}
