package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDef;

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
 *      In case of new created or remove attributes/operations in CProtocolDef, you must declare the same in :
 * 
 *      - JMXCProtocolDefMBean (the attributes/operations must implements accessors) - JMXCProtocolDef (the attributes/operations are implements in there) As this bean is a wrapper, we have to set the reference of the object
 *      (@see CMBeanLoader.createMBean(Object aObservable) )
 */

public class JMXCProtocolDef implements JMXCProtocolDefMBean {

	/**
	 * Held weakly so this bean never keeps the definition alive. It stays null until setObservable
	 * receives a CProtocolDef, and the getters dereference it without a null check.
	 */
	private WeakReference<CProtocolDef> pObservables = null;
	private String pName = null;
	private ObjectName pObjectName = null;
	/**
	 * Time this wrapper was constructed, not the definition's own creation time.
	 */
	private Date pDate = Calendar.getInstance().getTime();
	private CMBeanLoader pMBeanLoader = CMBeanLoader.getMBeanServer();

	public void setObservable(Object aObservable) {
		// Objects of any other type are ignored, leaving the earlier reference and name in place.
		if (aObservable instanceof CProtocolDef) {
			pObservables = new WeakReference<CProtocolDef>((CProtocolDef) aObservable);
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
	 * After the definition has been collected, the bean unregisters itself and reports false, as
	 * if nothing were loaded.
	 */
	@Override
	public boolean isLoaded() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return false;
		}

		return pObservables.get().isLoaded();
	}

	/**
	 * The value is boxed, and it is null once the definition has been collected and the bean
	 * unregistered.
	 */
	@Override
	public Integer getNumProtocolDefs() {

		// Not supposed to happen
		if (pObservables.get() == null) {
			pMBeanLoader.removeMBean(this);
			return null;
		}

		return pObservables.get().getNumProtocolDefs();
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
