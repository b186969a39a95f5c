/*
 * Server-side retailer implementation whose catalog is built once per instance and then served
 * unchanged. The field initializer creates an empty CatalogType at construction, and the JAX-RPC
 * runtime then calls init through ServiceLifecycle, which fills it with three widgets priced 2.50
 * each. getCatalog returns those items only after init has run. submitOrder keeps no state and
 * echoes the order's request ID back in an acknowledgement.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.retailer;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import org.apache.axis.wsi.scm.types.CatalogItem;
import org.apache.axis.wsi.scm.types.CatalogType;

public class RetailerSoapBindingImpl implements org.apache.axis.wsi.scm.retailer.RetailerPortType, ServiceLifecycle {

    /**
     * Intializes interface.
     * @param context service context
     * @throws ServiceException service is unavailable
     */
    public void init(Object context) throws ServiceException {
        CatalogItem item =
            new CatalogItem(
                    new java.math.BigInteger("1111"),
                    "Blue Widget",
                    new java.math.BigDecimal("2.50"));

        CatalogItem item2 =
            new CatalogItem(
                    new java.math.BigInteger("2222"),
                    "Red Widget",
                    new java.math.BigDecimal("2.50"));

        CatalogItem item3 =
            new CatalogItem(
                    new java.math.BigInteger("3333"),
                    "Green Widget",
                    new java.math.BigDecimal("2.50"));

        // The array size must match the three assignments below, so adding a widget means
        // enlarging it.
        CatalogItem [] list =
            new CatalogItem [3];

        list[0] = item;
        list[1] = item2;
        list[2] = item3;

        catalog.setCatalogItem(list);
    }

    /**
     * Terminates service.
     */
    public void destroy() {
    }

    public org.apache.axis.wsi.scm.types.CatalogType getCatalog()
        throws java.rmi.RemoteException, org.apache.axis.wsi.scm.retailer.ServiceException {

        // Every call returns this one shared instance rather than a new catalog.
        return catalog;
    }

    public org.apache.axis.wsi.scm.types.PurchaseOrderAckType submitOrder(org.apache.axis.wsi.scm.types.SubmitPOType purchaseOrder)
        throws java.rmi.RemoteException, org.apache.axis.wsi.scm.retailer.ServiceException {

        // Nothing about the order is checked or recorded; the acknowledgement only carries the
        // request ID read from the nested purchase order.
        org.apache.axis.wsi.scm.types.PurchaseOrderAckType ack =
            new org.apache.axis.wsi.scm.types.PurchaseOrderAckType(
                    purchaseOrder.getPurchaseOrder().getRequestID());

        return ack;
    }

    private CatalogType catalog = new CatalogType();

}
