/*
 * JUnit 3 test case that exercises the two retailer operations through a newly located port in
 * each test. Each test first obtains the port, printing the linked cause of any JAX-RPC
 * ServiceException and then turning it into a test failure, and checks that the binding is
 * non-null. The catalog test requires both the catalog and its item array to be non-null. The
 * order test submits a default purchase-order request and requires a non-null acknowledgement.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.retailer;

public class RetailerServiceTestCase extends junit.framework.TestCase {
    /**
     * The name passed to the superclass selects which test method JUnit runs.
     */
    public RetailerServiceTestCase(String name) {
        super(name);
    }

    // TestCase for RetailerPortType::getCatalog():
    public void test1RetailerPortGetCatalog()
        throws Exception {

        // get the port for communication with the Retailer service
        org.apache.axis.wsi.scm.retailer.RetailerPortType binding;
        try {
            binding = new org.apache.axis.wsi.scm.retailer.RetailerServiceLocator().getretailerPort();
        }
        catch (javax.xml.rpc.ServiceException jre) {
            // The linked cause is printed separately because the failure message below only
            // includes the exception's string form.
            if (jre.getLinkedCause() != null)
                jre.getLinkedCause().printStackTrace();
            throw new junit.framework.AssertionFailedError("JAX-RPC ServiceException caught: " + jre);
        }
        assertNotNull("binding is null", binding);

        // Call the getCatalog operation
        org.apache.axis.wsi.scm.types.CatalogType catalog = binding.getCatalog();

        assertNotNull("assert1a: Catalog is null", catalog); // assert1a

        org.apache.axis.wsi.scm.types.CatalogItem[] items =
            catalog.getCatalogItem();

        assertNotNull("assert1c: Catalog is null", items); // assert1c
    }

    // TestCase for RetailerPortType::submitOrder():
    public void test2RetailerPortSubmitOrder()
        throws Exception {

        // get the port for communication with the Retailer service
        org.apache.axis.wsi.scm.retailer.RetailerPortType binding;
        try {
            binding = new org.apache.axis.wsi.scm.retailer.RetailerServiceLocator().getretailerPort();
        }
        catch (javax.xml.rpc.ServiceException jre) {
            if (jre.getLinkedCause() != null)
                jre.getLinkedCause().printStackTrace();
            throw new junit.framework.AssertionFailedError("JAX-RPC ServiceException caught: " + jre);
        }
        assertNotNull("binding is null", binding);

        // The service's own ServiceException type is distinct from the JAX-RPC one caught above,
        // and it is likewise reported as a test failure rather than left to escape as an error.
        try {
            // Submit the order
            org.apache.axis.wsi.scm.types.PurchaseOrderAckType ack =
                binding.submitOrder(new org.apache.axis.wsi.scm.types.SubmitPOType());

            assertNotNull("assert2g: The order acknowledgement is null",
                          ack); // assert2g
        }
        catch (org.apache.axis.wsi.scm.retailer.ServiceException e1) {
            throw new junit.framework.AssertionFailedError("ServiceException caught: " + e1);
        }
    }

}
