package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexConnServer;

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
 *      In case of new created or remove attributes/operations in CIxvodexConnServer, you must declare the same in :
 * 
 *      - JMXCIxvodexConnServerMBean (the attributes/operations must implements accessors) - JMXCIxvodexConnServer (the attributes/operations are implements in there) As this bean is a wrapper, we have to set the reference of the object
 *      (@see CMBeanLoader.createMBean(Object aObservable) )
 */

public class JMXCIxvodexConnServer implements JMXCIxvodexConnServerMBean {

	/**
	 * Held weakly so this bean never keeps the server alive. It is null until setObservable
	 * receives a CIxvodexConnServer, so getObservable throws if called before that.
	 */
	private WeakReference<CIxvodexConnServer> pObservables = null;
	private String pName = null;
	private ObjectName pObjectName = null;
	/**
	 * Time this wrapper was constructed, not the server's own creation time.
	 */
	private Date pDate = Calendar.getInstance().getTime();
	private CMBeanLoader pMBeanLoader = CMBeanLoader.getMBeanServer();

	public void setObservable(Object aObservable) {
		// Other types are ignored and leave the earlier reference and name in place.
		if (aObservable instanceof CIxvodexConnServer) {
			pObservables = new WeakReference<CIxvodexConnServer>((CIxvodexConnServer) aObservable);
			pName = aObservable.getClass().getSimpleName();
		}
	}

	/**
	 * Returns null once the server has been garbage collected.
	 */
	public Object getObservable() {
		return pObservables.get();
	}

	public void setObjectName(ObjectName aObjectName) {
		pObjectName = aObjectName;
	}

	public ObjectName getObjectName() {
		return pObjectName;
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
