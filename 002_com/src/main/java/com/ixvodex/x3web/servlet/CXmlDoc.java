/*
 * Built by CServletResponse for DOC_XML bodies; it behaves exactly like CHttpDoc.
 */
package com.ixvodex.x3web.servlet;

public class CXmlDoc extends CHttpDoc {

	public CXmlDoc(String aBody) {
		super(aBody);
	}
}
