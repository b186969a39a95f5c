/*
 * A bean wrapping one PurchaseOrderType, the argument that RetailerPortType.submitOrder takes;
 * null until set.
 */
package org.apache.axis.wsi.scm.types;

/**
 * The order a client submits to the retailer: it carries the purchase order.
 */
public class SubmitPOType {

	private PurchaseOrderType pPurchaseOrder;

	public PurchaseOrderType getPurchaseOrder() {
		return pPurchaseOrder;
	}

	public void setPurchaseOrder(PurchaseOrderType aPurchaseOrder) {
		pPurchaseOrder = aPurchaseOrder;
	}
}
