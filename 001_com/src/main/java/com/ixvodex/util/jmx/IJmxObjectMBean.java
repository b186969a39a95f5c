/*
 * CMBeanLoader calls setObservable before registering and setObjectName after, then uses
 * getObservable and getObjectName to find and unregister the wrapper.
 */
package com.ixvodex.util.jmx;

import javax.management.ObjectName;

/**
 * What every JMX wrapper of an observed object shows. The wrapper holds the observed object and
 * the name it is registered under.
 */
public interface IJmxObjectMBean {

	String getIdObservable();

	ObjectName getObjectName();

	Object getObservable();

	String getObservableClassName();

	String getRegisterName();

	void setObjectName(ObjectName aObjectName);

	void setObservable(Object aObservable);
}
