/*
 * A bean with one field, the request id. It is null until set or given to the one-argument
 * constructor.
 */
package org.apache.axis.wsi.scm.types;

/**
 * The retailer's acknowledgement of an order: the request id of the acknowledged purchase order.
 */
public class PurchaseOrderAckType {

	private String pRequestID;

	/** for the bean deserializer */
	public PurchaseOrderAckType() {
	}

	public PurchaseOrderAckType(String aRequestID) {
		pRequestID = aRequestID;
	}

	public String getRequestID() {
		return pRequestID;
	}

	public void setRequestID(String aRequestID) {
		pRequestID = aRequestID;
	}
}
