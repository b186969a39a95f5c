/*
 * Starts one shared container for the class, then fetches three pages over HTTP and checks each
 * for a marker text: the trace servlet's page, the root app's page that links to a servlet of
 * another web app, and a stylesheet served from the shared static files. start must run before any
 * get, since sTomcat stays null until then.
 */
package com.ixvodex.x3web.waworkflow;

import static org.junit.Assert.assertTrue;

import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WAWKFSERVER and WAROOTSERVER in the container, with the static files shared by the web apps.
 */
public class CWkfServerTest {

	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		sTomcat = CX3WebTestContainer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
	}

	@Test
	public void traceAndRootPagesAnswer() throws Exception {
		String wTrace = CX3WebTestContainer.get(sTomcat, "/WAWKFSERVER/servlet/WkfTraceSvc");
		assertTrue(wTrace.contains("Workflow server trace") && wTrace.contains("SWKF"));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WAROOTSERVER/").contains("../WACACHESERVER/servlet/TransportSvc"));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WAWKFSERVER/Server.css").contains(".TScellHeader"));
	}
}
