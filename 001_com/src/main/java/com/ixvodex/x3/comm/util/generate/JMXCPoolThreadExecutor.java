package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThreadExecutor;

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
 *      In case of new created or remove attributes/operations in CPoolThreadExecutor, you must declare the same in :
 * 
 *      - JMXCPoolThreadExecutorMBean (the attributes/operations must implements accessors) - JMXCPoolThreadExecutor (the attributes/operations are implements in there) As this bean is a wrapper, we have to set the reference of
 *      the object (@see CMBeanLoader.createMBean(Object aObservable) )
 */

public class JMXCPoolThreadExecutor implements JMXCPoolThreadExecutorMBean {

	/**
	 * Held weakly so this bean never keeps the executor alive. It stays null until setObservable
	 * receives a CPoolThreadExecutor, and the getters dereference it without a null check.
	 */
	private WeakReference<CPoolThreadExecutor> pObservables = null;
	private String pName = null;
	private ObjectName pObjectName = null;
	/**
	 * Time this wrapper was constructed, not the executor's own creation time.
	 */
	private Date pDate = Calendar.getInstance().getTime();
	private CMBeanLoader pMBeanLoader = CMBeanLoader.getMBeanServer();

	public void setObservable(Object aObservable) {
		// Objects of any other type are ignored, leaving the earlier reference and name in place.
		if (aObservable instanceof CPoolThreadExecutor) {
			pObservables = new WeakReference<CPoolThreadExecutor>((CPoolThreadExecutor) aObservable);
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
	 * Once the executor has been collected, the bean unregisters itself and reports 1 in place of
	 * a real count.
	 */
	@Override
	public int getNbExecution() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getNbExecution();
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
