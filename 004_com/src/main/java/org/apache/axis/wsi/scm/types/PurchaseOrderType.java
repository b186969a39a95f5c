/*
 * A bean with only a request id, null until set. The default constructor serves the deserializer.
 */
package org.apache.axis.wsi.scm.types;

/**
 * A purchase order, known by its request id, sent as an Axis bean.
 */
public class PurchaseOrderType {

	private String pRequestID;

	public String getRequestID() {
		return pRequestID;
	}

	public void setRequestID(String aRequestID) {
		pRequestID = aRequestID;
	}
}
