package com.ixvodex.util.xml.serialiser;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A handler that writes annotated members to XML elements and reads them back from T.
 * 
 * @param <T> what one read value is given in
 */
public interface IXSerialiserHandlerXml<T> extends ISerialiserHandler {

	/**
	 * @param aObjectToDump the object that holds the member
	 * @param aMapFatherObject the elements already written, by parameter number
	 * @param aLangReflec the member: a Method, or the Class for the annotations of the class
	 * @param aAnns its annotations that this handler serves
	 * @param aRootElt the element the parameters go in (null for the class)
	 * @param aChildElement the element already written for this parameter number, or null
	 * @return the element written, or null
	 */
	Element serialize(Object aObjectToDump, Map<Integer, Object> aMapFatherObject, Object aLangReflec, List<Annotation> aAnns, Element aRootElt,
			Element aChildElement) throws Exception;

	/**
	 * Sets the member of aObjectToUnDump from the read value.
	 */
	void unSerialize(Object aObjectToUnDump, Object aLangReflec, T aReadValue, List<Annotation> aAnns) throws Exception;
}
