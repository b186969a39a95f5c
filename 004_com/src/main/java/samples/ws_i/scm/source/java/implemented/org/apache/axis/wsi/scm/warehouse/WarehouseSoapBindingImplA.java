/*
 * Warehouse A quote service: for each catalog item in the request it emits one order item with
 * quantity 1 and unit price 2.00. It wraps them in a quote named warehouseA with a fixed total of
 * 11.00 and the current time as its single date. The request ID is copied unchanged into the
 * quote.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.warehouse;

public class WarehouseSoapBindingImplA implements org.apache.axis.wsi.scm.warehouse.WarehousePortType {

    public org.apache.axis.wsi.scm.types.QuoteType getQuote(org.apache.axis.wsi.scm.types.QuoteRequestType warehouseQuoteRequest)
        throws java.rmi.RemoteException, org.apache.axis.wsi.scm.warehouse.ServiceException {

        String id = warehouseQuoteRequest.getRequestID();
        org.apache.axis.wsi.scm.types.CatalogItem [] items = warehouseQuoteRequest.getCatalogItem();

        org.apache.axis.wsi.scm.types.OrderItemType [] orderItem =
            new org.apache.axis.wsi.scm.types.OrderItemType [items.length];

        org.apache.axis.wsi.scm.types.QuantityType quantity =
            new org.apache.axis.wsi.scm.types.QuantityType(1);

        // 2.00 multiplied by 1 stays 2.00, because the scales add (2 plus 0). This one price
        // object, like the quantity above, is shared by every order item.
        org.apache.axis.wsi.scm.types.PriceType price = new org.apache.axis.wsi.scm.types.PriceType(
            new java.math.BigDecimal("2.00").multiply(new java.math.BigDecimal("1")));

        // An empty item list yields an empty order-item array.
        for (int i = 0; i < items.length; i++) {
            orderItem[i] = new org.apache.axis.wsi.scm.types.OrderItemType(
                new org.apache.axis.types.UnsignedInt("1"),
                items[i].getItemId(), quantity, price);
        }

        java.math.BigDecimal bd = new java.math.BigDecimal("11.00");
        bd.setScale(2);

        org.apache.axis.wsi.scm.types.QuoteType quote =
            new org.apache.axis.wsi.scm.types.QuoteType("warehouseA", id, bd,
            new java.util.Calendar[] { java.util.Calendar.getInstance() });

        quote.setOrderItem(orderItem);

        return quote;
    }

}
