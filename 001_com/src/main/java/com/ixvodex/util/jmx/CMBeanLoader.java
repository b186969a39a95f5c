/*
 * A single instance, got through getMBeanServer, wraps objects in generated MBean classes found by
 * name. It registers each wrapper on the platform server under a numbered name and keeps it in a
 * list, so removeMBean can find it by the wrapper or by the observed object. All public methods
 * are synchronized on that instance.
 */
package com.ixvodex.util.jmx;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers the JMX wrapper of an object on the platform MBean server. The wrapper of a class
 * C is the class JMXC of the package com.ixvodex.x3.comm.util.generate; an object gets the wrapper of
 * its class or of its nearest super class having one, else it is not registered.
 */
public class CMBeanLoader {

	private static final String DOMAIN = "com.ixvodex";

	private static final CMBeanLoader sInstance = new CMBeanLoader();

	private static final String WRAPPER_PACKAGE = "com.ixvodex.x3.comm.util.generate.JMX";

	public static CMBeanLoader getMBeanServer() {
		return sInstance;
	}

	/**
	 * Grows with each registration, so two objects of one class get names like
	 * "com.ixvodex:type=CFoo,id=1" and "...,id=2".
	 */
	private int pCounter = 0;

	private final List<IJmxObjectMBean> pMBeans = new ArrayList<>();

	private final MBeanServer pServer = ManagementFactory.getPlatformMBeanServer();

	private CMBeanLoader() {
		super();
	}

	/** ----------------------------------
	 * Builds the wrapper of aObservable and registers it.
	 *
	 * @return the registered wrapper, or null when aObservable's class has no wrapper
	 */
	public synchronized IJmxObjectMBean addMBean(Object aObservable) {
		IJmxObjectMBean wMBean = newWrapper(aObservable.getClass());
		if (wMBean == null) return null;
		try {
			// The observed object is set before registering and the name only after registration
			// succeeds; the wrapper is added to the list only once it is registered.
			wMBean.setObservable(aObservable);
			pCounter++;
			ObjectName wName = new ObjectName(DOMAIN + ":type=" + aObservable.getClass().getSimpleName() + ",id=" + pCounter);
			pServer.registerMBean(wMBean, wName);
			wMBean.setObjectName(wName);
			pMBeans.add(wMBean);
			return wMBean;
		} catch (Exception e) {
			throw new IllegalStateException("Can't register the MBean of " + aObservable.getClass().getName(), e);
		}
	}

	private IJmxObjectMBean newWrapper(Class<?> aClass) {
		for (Class<?> wClass = aClass; wClass != null; wClass = wClass.getSuperclass()) {
			try {
				// For a class CFoo this loads com.ixvodex.x3.comm.util.generate.JMXCFoo. A missing
				// class moves the search to the superclass, while a class that cannot be built or
				// cast is an error.
				return (IJmxObjectMBean) Class.forName(WRAPPER_PACKAGE + wClass.getSimpleName()).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				// no wrapper for this class: its super class may have one
			} catch (Exception e) {
				throw new IllegalStateException("Can't build the MBean of " + aClass.getName(), e);
			}
		}
		return null;
	}

	/** ----------------------------------
	 * Unregisters the wrapper aObj is, or the wrapper observing aObj.
	 */
	public synchronized void removeMBean(Object aObj) {
		// Going backwards means remove(wI) leaves the indexes still to visit unchanged; every
		// matching wrapper is removed, compared by identity.
		for (int wI = pMBeans.size() - 1; wI >= 0; wI--) {
			IJmxObjectMBean wMBean = pMBeans.get(wI);
			if (wMBean == aObj || wMBean.getObservable() == aObj) {
				pMBeans.remove(wI);
				try {
					pServer.unregisterMBean(wMBean.getObjectName());
				} catch (Exception e) {
					// already unregistered
				}
			}
		}
	}
}
