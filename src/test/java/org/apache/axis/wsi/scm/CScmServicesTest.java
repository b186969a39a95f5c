/*
 * Deploys the axis web app in an embedded Tomcat on a free port and, once for the class, points
 * the sample retailer locator at it through a system property. The services are called either
 * through the sample's client and locator or through a dynamic Axis Call with bean mappings. The
 * tests then check the catalog output, the echoed request ids, the warehouse quotes, and the
 * faults that the other services and the sample's own test case produce.
 */
package org.apache.axis.wsi.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import javax.xml.namespace.QName;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.wsi.scm.retailer.RetailerServiceLocator;
import org.apache.axis.wsi.scm.types.CatalogItem;
import org.apache.axis.wsi.scm.types.OrderItemType;
import org.apache.axis.wsi.scm.types.PriceType;
import org.apache.axis.wsi.scm.types.PurchaseOrderType;
import org.apache.axis.wsi.scm.types.QuantityType;
import org.apache.axis.wsi.scm.types.QuoteRequestType;
import org.apache.axis.wsi.scm.types.QuoteType;
import org.apache.axis.wsi.scm.types.SubmitPOType;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.retailer.RetailerClient;
import samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.retailer.RetailerServiceTestCase;

/**
 * The WS-I SCM sample services deployed in AxisServlet (004_com/src/main/webapps/axis) in an
 * embedded Tomcat on an ephemeral port, called through Axis over loopback.
 */
public class CScmServicesTest {

	private static Tomcat sTomcat;
	private static String sUrl;

	@BeforeClass
	public static void startTomcat() throws Exception {
		sTomcat = new Tomcat();
		// A fresh temporary base dir for each run and port 0, so the real port is known only after
		// start, when it is read back from the connector.
		sTomcat.setBaseDir(Files.createTempDirectory("scm").toString());
		sTomcat.setPort(0);
		// getConnector creates the default connector, which start then binds.
		sTomcat.getConnector();
		// Only the web app's own web.xml is applied, without Tomcat's default web.xml.
		sTomcat.setAddDefaultWebXmlToWebapp(false);
		sTomcat.addWebapp("/axis", new File("004_com/src/main/webapps/axis").getAbsolutePath());
		sTomcat.start();
		sUrl = "http://localhost:" + sTomcat.getConnector().getLocalPort() + "/axis/services";
		// Set before any test runs, under the key the locator defines, so that the locators built
		// in the tests can find the embedded server.
		System.setProperty(RetailerServiceLocator.URL_PROP, sUrl);
	}

	@AfterClass
	public static void stopTomcat() throws Exception {
		sTomcat.stop();
		sTomcat.destroy();
	}

	/** a call of aOperation on the service aService with the warehouse's beans */
	private static Object call(String aService, String aOperation, Object... aArgs) throws Exception {
		// Each call builds a new Call and registers the six bean types under their simple class
		// names in the types namespace; without these mappings Axis could not serialize the
		// request beans or deserialize the QuoteType reply.
		Call wCall = (Call) new Service().createCall();
		wCall.setTargetEndpointAddress(new URL(sUrl + "/" + aService));
		for (Class<?> wBean : new Class<?>[] { QuoteRequestType.class, CatalogItem.class, QuoteType.class,
				OrderItemType.class, QuantityType.class, PriceType.class })
			wCall.registerTypeMapping(wBean, new QName(RetailerServiceLocator.NS_TYPES, wBean.getSimpleName()),
					BeanSerializerFactory.class, BeanDeserializerFactory.class);
		return wCall.invoke(aOperation, aArgs);
	}

	@Test
	public void retailerClientPrintsTheServiceCatalog() throws Exception {
		PrintStream wOut = System.out;
		ByteArrayOutputStream wBuf = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer before the buffer is read.
		System.setOut(new PrintStream(wBuf, true));
		try {
			RetailerClient.main(new String[0]);
		} finally {
			System.setOut(wOut);
		}
		String wText = wBuf.toString();
		assertTrue(wText, wText.contains("Item: Blue Widget has id 1111"));
		assertTrue(wText, wText.contains("Item: Green Widget has id 3333"));
	}

	@Test
	public void retailerAcknowledgesTheOrderRequestId() throws Exception {
		PurchaseOrderType wOrder = new PurchaseOrderType();
		wOrder.setRequestID("PO-7");
		SubmitPOType wSubmit = new SubmitPOType();
		wSubmit.setPurchaseOrder(wOrder);
		assertEquals("PO-7", new RetailerServiceLocator().getretailerPort().submitOrder(wSubmit).getRequestID());
	}

	/** the sample's JUnit 3 case: its empty order is dereferenced by the service, a fault */
	@Test
	public void retailerSampleTestCaseFailsOnlyOnTheEmptyOrder() {
		TestResult wResult = new TestResult();
		new TestSuite(RetailerServiceTestCase.class).run(wResult);
		assertEquals(2, wResult.runCount());
		assertEquals(0, wResult.failureCount());
		assertEquals(1, wResult.errorCount());
		assertTrue(wResult.errors().nextElement().thrownException() instanceof AxisFault);
	}

	@Test
	public void warehousesQuote() throws Exception {
		QuoteRequestType wRequest = new QuoteRequestType();
		wRequest.setRequestID("R1");
		wRequest.setCatalogItem(new CatalogItem[] { new CatalogItem(new BigInteger("1111"), "Blue Widget", null),
				new CatalogItem(new BigInteger("2222"), "Red Widget", null) });
		// Each row gives the warehouse letter, the total, the item count, and the id and price of
		// the last item. Row A reads: WarehouseA quotes a total of 11.00 over 2 items, the last
		// being item 2222 at 2.00; row C has a single item, id 1, at 5.00.
		String[][] wExpected = { { "A", "11.00", "2", "2222", "2.00" }, { "B", "10.00", "2", "2222", "2.00" },
				{ "C", "5.00", "1", "1", "5.00" } };
		for (String[] wExp : wExpected) {
			QuoteType wQuote = (QuoteType) call("Warehouse" + wExp[0], "getQuote", wRequest);
			assertEquals("warehouse" + wExp[0], wQuote.getWarehouse());
			assertEquals("R1", wQuote.getRequestID());
			assertEquals(new BigDecimal(wExp[1]), wQuote.getTotal());
			OrderItemType[] wItems = wQuote.getOrderItem();
			assertEquals(Integer.parseInt(wExp[2]), wItems.length);
			OrderItemType wLast = wItems[wItems.length - 1];
			assertEquals(new BigInteger(wExp[3]), wLast.getItemId());
			assertEquals(new BigDecimal(wExp[4]), wLast.getPrice().getValue());
			// Every last item is expected with a quantity of 1.
			assertEquals(1, wLast.getQuantity().getValue());
		}
	}

	/** their implementations' constructors throw the Error they were shipped with: a fault */
	@Test
	public void manufacturersAndLoggingFacilityAnswerWithTheirError() throws Exception {
		for (String wService : new String[] { "ManufacturerA", "ManufacturerB", "ManufacturerC", "LoggingFacility" }) {
			try {
				// logEvent is called with no arguments; the call only has to reach the service for
				// the service's fault to come back.
				call(wService, "logEvent");
				// fail throws an AssertionError, not an AxisFault, so a service that answers
				// normally is not caught below and fails the test.
				fail(wService);
			} catch (AxisFault e) {
				assertTrue(wService + ": " + e.getFaultString(), e.getFaultString().contains("Unresolved compilation problems"));
			}
		}
	}
}
