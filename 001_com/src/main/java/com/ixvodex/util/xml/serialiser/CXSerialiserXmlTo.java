/*
 * Turns an object into a DOM element through handlers chosen by annotation type. serialize makes a
 * new document and lets the handler of the class annotations build the root. serializeSub then
 * walks the annotated getters, sorted by position, and lets the handler of each build its element.
 * The document is kept in a field that handlers read through getDomBuilder, so one instance serves
 * one serialisation at a time. A map from parameter number to element is shared between calls, so
 * later objects add to elements already written.
 */
package com.ixvodex.util.xml.serialiser;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an annotated object to an XML element and reads it back. The class's annotations give
 * the root element, and each annotated getter gives one parameter element under it, in the order
 * of their position. The handler of each annotation, set in the handler map, does the writing.
 * 
 * @param <T> what the read values are given in
 */
public abstract class CXSerialiserXmlTo<T> {

	/**
	 * The handler of each annotation type.
	 */
	public static class CHandlerMap extends HashMap<Class<? extends Annotation>, ISerialiserHandler> {

		private static final long serialVersionUID = 1L;

		public void addAnnotationHandler(Class<? extends Annotation> aAnnotation, ISerialiserHandler aHandler) {
			put(aAnnotation, aHandler);
		}
	}

	/**
	 * Trace lines go to java.util.logging at FINE level.
	 */
	static void trace(Class<?> aClass, String aLine) {
		Logger.getLogger(aClass.getName()).fine(aLine);
	}

	/**
	 * Replaced by every serialize call; null before the first one.
	 */
	private Document pDomBuilder = null;
	private final CHandlerMap pHandlerMap = new CHandlerMap();

	/**
	 * @return the annotations of aElement that have a handler, all served by the handler of the
	 *         first one.
	 */
	private List<Annotation> getHandledAnnotations(AnnotatedElement aElement) {
		List<Annotation> wAnns = new ArrayList<Annotation>();
		for (Annotation wAnn : aElement.getAnnotations()) {
			if (pHandlerMap.containsKey(wAnn.annotationType()))
				wAnns.add(wAnn);
		}
		return wAnns;
	}

	/**
	 * @return the document of the serialisation in progress.
	 */
	public Document getDomBuilder() {
		return pDomBuilder;
	}

	public CHandlerMap getHandlerMap() {
		return pHandlerMap;
	}

	/**
	 * @return the position of the parameter the method gives, -1 if none.
	 */
	public abstract int getPosition(Method aMethod);

	@SuppressWarnings("unchecked")
	private IXSerialiserHandlerXml<T> getXmlHandler(List<Annotation> aAnns) {
		// aAnns must not be empty; a registered handler that isn't an IXSerialiserHandlerXml fails
		// here with ClassCastException.
		return (IXSerialiserHandlerXml<T>) pHandlerMap.get(aAnns.get(0).annotationType());
	}

	/**
	 * @return true if the member is written (e.g. a getter).
	 */
	public abstract boolean mustSerialised(Object aObject);

	/**
	 * @return the root element of aObject in a new document, or null if its class has no handled
	 *         annotation.
	 */
	public Element serialize(Object aObject) throws Exception {
		pDomBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		List<Annotation> wAnns = getHandledAnnotations(aObject.getClass());
		if (wAnns.isEmpty())
			return null;
		Map<Integer, Object> wMapFatherObject = new HashMap<Integer, Object>();
		// The class handler gets no parent element and no earlier element.
		Element wRootElt = getXmlHandler(wAnns).serialize(aObject, wMapFatherObject, aObject.getClass(), wAnns, null, null);
		if (wRootElt == null)
			return null;
		pDomBuilder.appendChild(wRootElt);
		// Parameter numbers start at 0 here; a dim and an nb of -1 keep the dim of the annotations
		// and the values as written.
		serializeSub(aObject, wMapFatherObject, 0, wRootElt, -1, -1);
		return wRootElt;
	}

	/**
	 * Writes the parameters of aObject under aRootElt; parameter numbers start at aFirstParamNum.
	 * A parameter number already in aMapFatherObject adds its value to the element written
	 * before, so the objects of a collection share their parameter elements.
	 * 
	 * @param aDim the dim of the parameters, -1 to keep the one of their annotations
	 * @param aNb the number of objects, 0 for the empty default object of an empty collection: its
	 *            parameters then get no value and nb 0; -1 when unknown
	 */
	public void serializeSub(Object aObject, Map<Integer, Object> aMapFatherObject, int aFirstParamNum, Element aRootElt, int aDim, int aNb)
			throws Exception {
		List<Method> wMethods = new ArrayList<Method>();
		for (Method wMethod : aObject.getClass().getMethods()) {
			if (mustSerialised(wMethod) && !getHandledAnnotations(wMethod).isEmpty())
				wMethods.add(wMethod);
		}
		// getMethods gives no fixed order, so the name breaks ties between equal positions and
		// keeps the output the same from run to run.
		wMethods.sort(Comparator.comparingInt(this::getPosition).thenComparing(Method::getName));
		for (Method wMethod : wMethods) {
			List<Annotation> wAnns = getHandledAnnotations(wMethod);
			int wParamNum = aFirstParamNum + getPosition(wMethod);
			// Map values are read as Elements. For a collection whose first parameter is 10, with
			// getters at positions 0 and 1, the first object records 10 and 11, and each later
			// object gets those elements back here.
			Element wChildElt = (Element) aMapFatherObject.get(wParamNum);
			Element wElt = getXmlHandler(wAnns).serialize(aObject, aMapFatherObject, wMethod, wAnns, aRootElt, wChildElt);
			if (wElt == null)
				continue;
			// A returned element is appended and recorded only when none was recorded for this
			// number.
			if (wChildElt == null) {
				aRootElt.appendChild(wElt);
				aMapFatherObject.put(wParamNum, wElt);
			}
			if (aDim >= 0)
				wElt.setAttribute("dim", Integer.toString(aDim));
			// Children are removed until none is left, so the element keeps its attributes but has
			// no value.
			if (aNb == 0) {
				while (wElt.hasChildNodes())
					wElt.removeChild(wElt.getFirstChild());
				wElt.setAttribute("nb", "0");
			}
		}
	}

	protected void trace(String aLine) {
		trace(getClass(), aLine);
	}

	/**
	 * Sets the members of aResultObj from the read values.
	 * 
	 * @return aResultObj
	 */
	public abstract Object unSerialize(T aReadElt, Object aResultObj) throws Exception;
}
