package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThreadExecutorPool;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import javax.management.ObjectName;

/**
 * The mBean implements IJmxObjectMBean .
 * 
 * @see IJmxObjectMBean .
 * 
 *      IMPORTANT :
 * 
 *      In case of new created or remove attributes/operations in CPoolThreadExecutorPool, you must declare the same in :
 * 
 *      - JMXCPoolThreadExecutorPoolMBean (the attributes/operations must implements accessors) - JMXCPoolThreadExecutorPool (the attributes/operations are implements in there) As this bean is a wrapper, we have to set the reference
 *      of the object (@see CMBeanLoader.createMBean(Object aObservable) )
 */

public class JMXCPoolThreadExecutorPool implements JMXCPoolThreadExecutorPoolMBean {

	/**
	 * Held weakly so this bean never keeps the executor pool alive. It stays null until
	 * setObservable receives a CPoolThreadExecutorPool, and the getters dereference it without a
	 * null check.
	 */
	private WeakReference<CPoolThreadExecutorPool> pObservables = null;
	private String pName = null;
	private ObjectName pObjectName = null;
	/**
	 * Time this wrapper was constructed, not the pool's own creation time.
	 */
	private Date pDate = Calendar.getInstance().getTime();
	private CMBeanLoader pMBeanLoader = CMBeanLoader.getMBeanServer();

	public void setObservable(Object aObservable) {
		// Objects of any other type are ignored, leaving the earlier reference and name in place.
		if (aObservable instanceof CPoolThreadExecutorPool) {
			pObservables = new WeakReference<CPoolThreadExecutorPool>((CPoolThreadExecutorPool) aObservable);
			pName = aObservable.getClass().getSimpleName();
		}
	}

	public Object getObservable() {
		return pObservables.get();
	}

	public void setObjectName(ObjectName aObjectName) {
		pObjectName = aObjectName;
	}

	public ObjectName getObjectName() {
		return pObjectName;
	}

	/**
	 * Once the pool has been collected, the bean unregisters itself and reports 1 in place of a
	 * real count.
	 */
	@Override
	public int getNbPop() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getNbPop();
	}

	@Override
	public Date getCreatedTime() {
		return pDate;
	}

	public String getObservableClassName() {
		return pName;
	}

	public String getIdObservable() {
		return null;
	}

	public String getRegisterName() {
		return null;
	}

}
