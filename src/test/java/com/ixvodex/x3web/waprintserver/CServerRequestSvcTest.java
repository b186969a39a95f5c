/*
 * Starts a loopback runtime and then the container with its ADXD port, and drives WAPRINTSERVER's
 * ServerPool with XML orders posted over HTTP. The orders of one test share a session, because
 * pClient keeps cookies between calls. The main test runs LOGON, SUBMIT, GETSTATE, GETRESULT and
 * LOGOFF in that order, then fetches the result URL and expects a PDF.
 */
package com.ixvodex.x3web.waprintserver;

import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WAPRINTSERVER in the container: a report job submitted through its ServerPool to the print
 * server stand-in of a loopback runtime, its state and its result fetched; its error replies.
 */
public class CServerRequestSvcTest {

	private static CX3Runtime sRuntime;
	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		sRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		int wPort = sRuntime.getAdxdPort();
		sTomcat = CX3WebTestContainer.start(false, wPort);
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
		sRuntime.endServices();
	}

	/**
	 * One cookie manager per test instance carries LOGON's session cookie to the later orders of
	 * the same test.
	 */
	private final HttpClient pClient = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	private String order(String aOrder, String aTags) throws Exception {
		// The port is read from the connector at run time.
		URI wUri = URI.create("http://localhost:" + sTomcat.getConnector().getLocalPort() + "/WAPRINTSERVER/servlet/ServerPool");
		HttpRequest wRequest = HttpRequest.newBuilder(wUri).header("Content-Type", "text/xml")
				.POST(HttpRequest.BodyPublishers.ofString("<PRINT><ORDER>" + aOrder + "</ORDER><REPORTID>COUNTRIES</REPORTID>" + aTags + "</PRINT>")).build();
		// ISO-8859-1 maps each byte to one char, so no reply byte is lost in decoding.
		return pClient.send(wRequest, HttpResponse.BodyHandlers.ofString(java.nio.charset.StandardCharsets.ISO_8859_1)).body();
	}

	@Test
	public void reportSubmittedThenItsResultFetched() throws Exception {
		assertTrue(order("LOGON", "").contains("<LOGGED>YES</LOGGED>"));
		String wServer = "<SERVERID>localhost:" + sRuntime.getAdxdPort() + "</SERVERID>";
		// +X3IMP names the print server as the runtime's host:port, and the reply must echo it as
		// SERVERID.
		String wSubmit = order("SUBMIT", "<LOGGED>YES</LOGGED><REPORTJOB><PARAMS><PARAM><ID>+X3IMP</ID><VALUE>localhost:" + sRuntime.getAdxdPort()
				+ "</VALUE></PARAM><PARAM><ID>Title</ID><VALUE>Countries</VALUE></PARAM></PARAMS></REPORTJOB>");
		assertTrue(wSubmit, wSubmit.contains(wServer) && wSubmit.contains("<STATUS>1</STATUS>"));
		assertTrue(order("GETSTATE", "<LOGGED>YES</LOGGED>" + wServer).contains("<REPORTSTATE>"));
		String wPoolPage = CX3WebTestContainer.get(sTomcat, "/WAPRINTSERVER/servlet/ServerPoolSvc");
		assertTrue(wPoolPage, wPoolPage.contains("Print servers") && wPoolPage.contains(String.valueOf(sRuntime.getAdxdPort())));
		// GETRESULT names the same SERVERID to reach the job's server.
		String wResult = order("GETRESULT", wServer);
		assertTrue(wResult, wResult.contains("<RESULTFILEURL>/WAPRINTSERVER/servlet/SpoolDataSvc/"));
		// (?s) lets .* cross line ends, so the whole reply is replaced by the URL alone.
		String wUrl = wResult.replaceAll("(?s).*<RESULTFILEURL>([^<]*)</RESULTFILEURL>.*", "$1");
		// A PDF file starts with "%PDF-".
		assertTrue(CX3WebTestContainer.get(sTomcat, wUrl).startsWith("%PDF-"));
		assertTrue(order("LOGOFF", wServer).contains("<STATUS>1</STATUS>"));
	}

	@Test
	public void badOrdersGetErrorReplies() throws Exception {
		// A PRINT order gets STATUS 0.
		assertTrue(order("PRINT", "").contains("<STATUS>0</STATUS>"));
		// A server id that is not in the pool also gives STATUS 0.
		assertTrue(order("GETFLOW", "<SERVERID>nohost:1</SERVERID>").contains("<STATUS>0</STATUS>"));
	}
}
