/*
 * Warehouse C quote service that ignores which items were requested: it returns one order item for
 * item id 1, with quantity 1 at 5.00. That item sits in a quote named warehouseC whose fixed total
 * is 5.00. Only the request ID is taken from the request, and the quote's single date is the
 * current time.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.warehouse;

public class WarehouseSoapBindingImplC implements org.apache.axis.wsi.scm.warehouse.WarehousePortType {

    public org.apache.axis.wsi.scm.types.QuoteType getQuote(org.apache.axis.wsi.scm.types.QuoteRequestType warehouseQuoteRequest)
        throws java.rmi.RemoteException, org.apache.axis.wsi.scm.warehouse.ServiceException {

        String id = warehouseQuoteRequest.getRequestID();

        org.apache.axis.wsi.scm.types.QuantityType quantity =
            new org.apache.axis.wsi.scm.types.QuantityType(1);

        org.apache.axis.wsi.scm.types.PriceType price = new org.apache.axis.wsi.scm.types.PriceType(
            new java.math.BigDecimal("5.00").multiply(new java.math.BigDecimal("1")));

        // Item id 1 is hard-coded rather than read from the request, so the reply is the same for
        // any catalog list, including an empty one.
        org.apache.axis.wsi.scm.types.OrderItemType orderItem = new org.apache.axis.wsi.scm.types.OrderItemType(
            new org.apache.axis.types.UnsignedInt("1"),
            new java.math.BigInteger("1"), quantity, price);

        java.math.BigDecimal bd = new java.math.BigDecimal("5.00");
        bd.setScale(2);

        org.apache.axis.wsi.scm.types.QuoteType quote =
            new org.apache.axis.wsi.scm.types.QuoteType("warehouseC", id, bd,
            new java.util.Calendar[] { java.util.Calendar.getInstance() });

        org.apache.axis.wsi.scm.types.OrderItemType [] orderItems =
            new org.apache.axis.wsi.scm.types.OrderItemType[] {orderItem};

        quote.setOrderItem(orderItems);

        return quote;
    }

}
