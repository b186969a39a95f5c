/*
 * Base for pool objects that registers each instance with the JMX MBean server on construction and
 * removes it at the end of disposal or on finalization. It builds an XML description rooted at a
 * "descr" element, traces the start and end of disposal at level 9 with a duration taken from the
 * shared trace timer, and turns configuration errors into CCommException code 54 with a resource
 * message.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.x3.comm.util.CCommException;

/*********************************************************************************************
 * Object for entries and exchanges loging
 ********************************************************************************************/
public abstract class CPoolObjectBase extends CObjectBase
{

	protected CPoolObjectBase(CPoolObjectBase aFather)
	{
		// Registration happens in each of the three constructors, once the base constructor has
		// run.
		super(aFather);
		// Inits Jmx
		CMBeanLoader.getMBeanServer().addMBean(this);
	}

	protected CPoolObjectBase(CPoolObjectBase aFather, String aId)
	{
		super(aFather, aId);
		// Inits Jmx
		CMBeanLoader.getMBeanServer().addMBean(this);
	}

	protected CPoolObjectBase(ITracer aTracer, IFormatedLog aLogger, String aId)
	{
		super(aTracer, aLogger, aId);
		// Inits Jmx
		CMBeanLoader.getMBeanServer().addMBean(this);
	}

	public CLDomElement addDescrInDOM(CLDomElement aDescrElement)
	{
		return addDescrInDOM(aDescrElement, TAG_DEFAULT);
	}

	/**
	 * Appends an empty child named aTagName carrying only this object's id and returns it, e.g.
	 * <poolobjectbase id="..."/> under aDescrElement with the default tag; callers add further
	 * attributes or children to the returned element.
	 */
	public CLDomElement addDescrInDOM(CLDomElement aDescrElement, String aTagName)
	{
		CLDomElement wPoolElmt = aDescrElement.getOwnerDocument().createElement(aTagName);
		aDescrElement.appendChild((CLDomNode) wPoolElmt);
		wPoolElmt.setAttribute(ATTR_ID, getId());
		return wPoolElmt;
	}

	/*********************************************************************************************
	 * dispose all fields and call dispose of children
	 ********************************************************************************************/
	protected abstract void dispose();

	/**
	 * Closes the dispose trace opened by traceStartDispose: the MBean is removed unconditionally,
	 * while the timer is stopped and the duration reported only when level 9 tracing is on.
	 */
	void endOfDispose()
	{
		// Infos MBeans
		CMBeanLoader.getMBeanServer().removeMBean(this);

		if (pTracer.traceLevelFilter(9)) {
			pTraceTimer.stop();
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_DISPOSE);
			wTB.append(LIB_DISPOSE_END);
			wTB.appendDescr("Id", new String[]{getId()});
			wTB.appendDescr("duration", new String[]{getFormatedDuration()});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Also removes the MBean when the object is garbage-collected, covering objects that never
	 * reach endOfDispose.
	 */
	@Override
	public void finalize() throws Throwable
	{
		// Infos MBeans
		CMBeanLoader.getMBeanServer().removeMBean(this);
	}

	protected CPoolResources getPoolResources()
	{
		return (CPoolResources) super.getResources();
	}

	/**
	 * Never returns normally: it always throws code 54 with the resource message for aMessKey,
	 * aValue passed as its one argument.
	 */
	void throwConfigException(String aMessKey, String aValue) throws CException
	{
		throw new CCommException(54, getPoolResources().getMessage(aMessKey, new Object[]{aValue}));
	}

	public CLDomElement toXmlDescr()
	{
		// Create the empty XML document
		CLDomDocument wEmptyDocument = new CLDomDocument();
		// The method returns this root descr element, not the child that addDescrInDOM adds under
		// it.
		CLDomElement wElement = wEmptyDocument.createElement("descr");
		wEmptyDocument.appendChild((CLDomNode) wElement);
		// append the object descr
		this.addDescrInDOM(wElement);
		return wElement;
	}

	// Trace on dispose
	void traceStartDispose()
	{
		if (pTracer.traceLevelFilter(9)) {
			// Starts the timer that endOfDispose stops to compute the reported duration.
			pTraceTimer.start();
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_DISPOSE);
			wTB.append(LIB_DISPOSE_START);
			wTB.appendDescr("Id", new String[]{getId()});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	// Attributes and Tags
	static final String ATTR_ID = "id";
	static final String ATTR_STATE = "state";
	static final String ATTR_STARTPENDING = "startpending";
	static final String ATTR_STARTPENDING_DELAY = "startpendingdelay";
	static final String ATTR_STATELIB = "statelib";
	static final String ATTR_ALIAS = "alias";
	static final String ATTR_VERSION = "impCli";

	static final String TAG_DESCR = "descr";
	static final String TAG_MESSAGE = "message";
	static final String TAG_ERROR = "error";
	static final String TAG_DEFAULT = "poolobjectbase";

	// Lib MBeans
	static final String LIB_DISPOSE_START = " StartDispose";
	static final String LIB_DISPOSE_END = " EndDispose  ";
	static final String LIB_METHOD_DISPOSE = "dispose";
}
