package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntry;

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
 *      In case of new created or remove attributes/operations in CPoolEntry, you must declare the same in :
 * 
 *      - JMXCPoolEntryMBean (the attributes/operations must implements accessors) - JMXCPoolEntry (the attributes/operations are implements in there) As this bean is a wrapper, we have to set the reference of the object (@see
 *      CMBeanLoader.createMBean(Object aObservable) )
 */

public class JMXCPoolEntry implements JMXCPoolEntryMBean {

	/**
	 * Held weakly so this bean never keeps the entry alive. It stays null until setObservable
	 * receives a CPoolEntry, and the getters dereference it without a null check.
	 */
	private WeakReference<CPoolEntry> pObservables = null;
	private String pName = null;
	private ObjectName pObjectName = null;
	/**
	 * Time this wrapper was constructed, not the entry's own creation time.
	 */
	private Date pDate = Calendar.getInstance().getTime();
	private CMBeanLoader pMBeanLoader = CMBeanLoader.getMBeanServer();

	public void setObservable(Object aObservable) {
		// Objects of any other type are ignored, leaving the earlier reference and name in place.
		if (aObservable instanceof CPoolEntry) {
			pObservables = new WeakReference<CPoolEntry>((CPoolEntry) aObservable);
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
	 * Once the entry has been collected, the bean unregisters itself and returns 1 in place of a
	 * real count.
	 */
	@Override
	public int getTotalNbRequest() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getTotalNbRequest();
	}

	/**
	 * Same rule as the counters, but the placeholder here is null.
	 */
	@Override
	public String getRequestByHour() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return null;
		}

		return pObservables.get().getRequestByHour();
	}

	/**
	 * The long getters also fall back to 1 after collection.
	 */
	@Override
	public long getMeanTimeRequest() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getMeanTimeRequest();
	}

	@Override
	public long getTotalTimeRequests() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getTotalTimeRequests();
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
