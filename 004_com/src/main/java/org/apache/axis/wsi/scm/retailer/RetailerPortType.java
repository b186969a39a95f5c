/*
 * The remote interface of the retailer proxy that RetailerServiceLocator gives.
 */
package org.apache.axis.wsi.scm.retailer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import org.apache.axis.wsi.scm.types.CatalogType;
import org.apache.axis.wsi.scm.types.PurchaseOrderAckType;
import org.apache.axis.wsi.scm.types.SubmitPOType;

/**
 * The retailer's port: its catalog, and the orders it takes.
 */
public interface RetailerPortType extends Remote {

	/**
	 * Returns the whole catalog as one bean.
	 */
	CatalogType getCatalog() throws RemoteException, ServiceException;

	/**
	 * Submits a purchase order; the acknowledgement carries its request id.
	 */
	PurchaseOrderAckType submitOrder(SubmitPOType aPurchaseOrder) throws RemoteException, ServiceException;
}
