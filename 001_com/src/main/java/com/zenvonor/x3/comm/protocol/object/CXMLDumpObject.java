/*
 * Writes a DOM element as UTF-8 XML to a writer, using the Xerces XMLSerializer.
 */
package com.zenvonor.x3.comm.protocol.object;

import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public abstract class CXMLDumpObject {
	/**
	 * Shared by every call on this instance: once indent is requested, indenting stays on for
	 * later calls, even those passing false.
	 */
	OutputFormat of = new OutputFormat("XML", "UTF-8", true);

	public void flushElement(Element elt, Writer stream, boolean indent) {
		if (indent) {
			of.setIndent(1);
			of.setIndenting(true);
		}
		XMLSerializer serializer = new XMLSerializer(stream, of);
		try {
			serializer.asDOMSerializer();
			serializer.serialize(elt);
			serializer = null;
		} catch (Exception ex) {
			serializer = null;
			// Any serialization failure, including I/O errors, is rethrown unchecked.
			throw new RuntimeException(ex);
		}
	}
}
