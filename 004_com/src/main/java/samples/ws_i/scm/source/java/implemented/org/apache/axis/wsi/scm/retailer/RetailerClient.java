/*
 * Command-line client that looks up the retailer port through the locator, calls getCatalog once
 * and prints the product name and id of every item in the returned catalog.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.retailer;

import org.apache.axis.wsi.scm.types.CatalogItem;
import org.apache.axis.wsi.scm.types.CatalogType;
import org.apache.axis.wsi.scm.retailer.RetailerPortType;
import org.apache.axis.wsi.scm.retailer.RetailerService;
import org.apache.axis.wsi.scm.retailer.RetailerServiceLocator;

public class RetailerClient {

    public static void main (String args[]) throws Exception {
        RetailerService service = new RetailerServiceLocator();
        RetailerPortType port  = service.getretailerPort();

        // Call the getCatalog operation
        CatalogType result = port.getCatalog();

        System.out.println("The following items are available:");
        // With an empty item array only the header line above is printed.
        CatalogItem [] list = result.getCatalogItem();
        for (int i=0; i < list.length; i++) {
          CatalogItem item = list[i];
          System.out.println("Item: " + item.getProductName() +
                             " has id " + item.getItemId());
        }
    }

}
