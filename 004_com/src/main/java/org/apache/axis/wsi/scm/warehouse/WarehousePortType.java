/*
 * The remote interface of a warehouse: one call that turns a quote request into a quote, failing
 * with RemoteException or the warehouse's ServiceException.
 */
package org.apache.axis.wsi.scm.warehouse;

import java.rmi.Remote;
import java.rmi.RemoteException;
import org.apache.axis.wsi.scm.types.QuoteRequestType;
import org.apache.axis.wsi.scm.types.QuoteType;

/**
 * A warehouse's port: it quotes the items of a request.
 */
public interface WarehousePortType extends Remote {

	QuoteType getQuote(QuoteRequestType aWarehouseQuoteRequest) throws RemoteException, ServiceException;
}
