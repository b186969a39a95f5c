package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntries;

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
 *      In case of new created or remove attributes/operations in CPoolEntries, you must declare the same in :
 * 
 *      - JMXCPoolEntriesMBean (the attributes/operations must implements accessors) - JMXCPoolEntries (the attributes/operations are implements in there) As this bean is a wrapper, we have to set the reference of the object
 *      (@see CMBeanLoader.createMBean(Object aObservable) )
 */

public class JMXCPoolEntries implements JMXCPoolEntriesMBean {

	/**
	 * Held weakly so this bean never keeps the entries alive. It stays null until setObservable
	 * receives a CPoolEntries, and every getter dereferences it without a null check.
	 */
	private WeakReference<CPoolEntries> pObservables = null;
	private String pName = null;
	private ObjectName pObjectName = null;
	/**
	 * Time this wrapper was constructed, not the entries' own creation time.
	 */
	private Date pDate = Calendar.getInstance().getTime();
	private CMBeanLoader pMBeanLoader = CMBeanLoader.getMBeanServer();

	public void setObservable(Object aObservable) {
		// Objects of any other type are ignored, leaving the earlier reference and name in place.
		if (aObservable instanceof CPoolEntries) {
			pObservables = new WeakReference<CPoolEntries>((CPoolEntries) aObservable);
			// Simple name of the runtime class, so a subclass reports its own name.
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
	 * Every counter getter below keeps one rule: once the entries have been collected, the bean
	 * unregisters itself from the MBean loader and returns 1 in place of the real value.
	 */
	@Override
	public int getState() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getState();
	}

	@Override
	public int getNbStart() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getNbStart();
	}

	@Override
	public int getNbStop() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getNbStop();
	}

	@Override
	public int getTotalCurrentNbRequest() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getTotalCurrentNbRequest();
	}

	@Override
	public int getNbCurrentEntries() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getNbCurrentEntries();
	}

	@Override
	public int getNbTotalEntries() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return 1;
		}

		return pObservables.get().getNbTotalEntries();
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
