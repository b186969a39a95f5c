package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Abstract class with all basic methods and tracing
 * 
 */
abstract class CPoolObjectBase extends CObjectBase {
	
	
	
	
	/**
	 * Both labels are 13 characters long, so the start and end lines of a dispose trace line up.
	 */
	static final String		LIB_DISPOSE_START			= " StartDispose";
	static final String		LIB_DISPOSE_END				= " EndDispose  ";
	static final String		LIB_METHOD_DISPOSE			= "dispose";
	
	/**
	 * Callers outside the package read the pool entry id back from this attribute.
	 */
	public static final String ATTR_ID				=	"id";								// pool entry id:
	static final String ATTR_STATE					=	"state";							// state of the activity
	static final String ATTR_STATELIB				=	"statelib";							// lib of the state of the activity
	static final String ATTR_ALIAS					=	"alias";							// aliase name of the folder
	static final String TAG_DESCR 					=	"descr";							// Tag for description
	static final String TAG_DEFAULT					=	"poolobjectbase";					// DOM description Tag
	static final String TAG_ERROR					=	"error";							// Tag for error in DOM xml
	static final String TAG_MESSAGE					=	"message";							// Tag for message in DOM xml

	
	/** @see CObjectBase */
	CPoolObjectBase(final ITracer aTracer, final IFormatedLog aLogger, final String aId){
		super(aTracer, aLogger, aId);
	}
	
	/** @see CObjectBase */
	CPoolObjectBase(final CPoolObjectBase aFather){
		super(aFather);
	}
	
	/** @see CObjectBase */
	CPoolObjectBase(final CPoolObjectBase aFather, final String aId){
		super(aFather, aId);
	}
	
	void throwConfigException(final String aMessKey, final String aValue) throws CException{
		// Always throws; configuration errors carry code 54 and a resource message formatted with
		// aValue as its only argument.
		throw new CCommException(54,  getPoolResources().getMessage(aMessKey, new Object[]{aValue}));
	}
	
	CPoolResources getPoolResources(){
		// Every pool object must be built with CPoolResources; any other resources class fails
		// here with a ClassCastException.
		return (CPoolResources)super.getResources(); 
	}
	
	abstract void dispose();

	
	/**
	 * The timer is started only when level 9 is on, so the duration printed by endOfDispose is
	 * meaningful only under that same level.
	 */
	void traceStartDispose(){
		if(pTracer.traceLevelFilter(9)){
			pTraceTimer.start();
			// The buffer is taken from the tracer and must be pushed back after tracing.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_DISPOSE);
			wTB.append(LIB_DISPOSE_START);
			wTB.appendDescr("Id", new String[]{getId()});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	/**
	 * Pair with traceStartDispose(); it stops the timer that one started.
	 */
	void endOfDispose(){
		if(pTracer.traceLevelFilter(9)){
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
	
	
	public CLDomElement toXmlDescr(){
		// Each call builds a fresh document, so the returned element is the root of its own
		// document.
		final CLDomDocument wEmptyDocument = new CLDomDocument();
		final CLDomElement wElement = wEmptyDocument.createElement(TAG_DESCR);
		wEmptyDocument.appendChild(wElement);
		this.addDescrInDOM(wElement);
		return wElement;
	}
	/**
	 * Add internal members in DOM XML format.
	 * @param aDescrElement description element of XML DOM format
	 * @param aTagName tag name of the created element
	 * @return CLDomElement : pool entry element in DOM format
	 */
	 public CLDomElement addDescrInDOM(final CLDomElement aDescrElement, final String aTagName){
			  // Created through the owner document of aDescrElement so that it can be appended to
			  // that element.
			  final CLDomElement wPoolElmt = aDescrElement.getOwnerDocument().createElement(aTagName);
			  aDescrElement.appendChild(wPoolElmt);
			  wPoolElmt.setAttribute(ATTR_ID, getId());
			  return wPoolElmt;
	 }// addDescrInDOM()/
	 
	 
	 public CLDomElement addDescrInDOM(final CLDomElement aDescrElement){
		 return addDescrInDOM(aDescrElement, TAG_DEFAULT);
	 }


	
	

}
