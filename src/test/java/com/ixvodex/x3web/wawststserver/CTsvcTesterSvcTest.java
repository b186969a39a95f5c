/*
 * Tests WAWSTSTSERVER: a loopback X3 runtime and the container start once for the class, and
 * setPool defines and starts a pool WSVC of one entry on the runtime's port. The tester pages call
 * through that pool. page posts a form to TsvcTesterSvc with a page number, an action and fields,
 * and assertHas checks the reply for given texts. JUnit makes a new instance, and so a new
 * HttpClient and cookie store, for each test, so each test first calls setHeader to set the
 * context of its calls on page 20.
 */
package com.ixvodex.x3web.wawststserver;

import static org.junit.Assert.assertTrue;

import com.ixvodex.stubs.wsvc.CAdxPoolAdminSvc;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WAWSTSTSERVER in the container: its tester pages call the web-service server stand-in
 * (WAWSVCSERVER), whose pool runs the subprogram on a loopback runtime; the objects it keeps; the
 * error replies.
 */
public class CTsvcTesterSvcTest {

	/**
	 * The pool id, used to define, start and delete the pool.
	 */
	public static final String POOL_ID = "X3_SOL_X3WEB";

	private static CX3Runtime sRuntime;
	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		sRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		int wPort = sRuntime.getAdxdPort();
		sTomcat = CX3WebTestContainer.start(false, wPort);
		// The pool is defined once the container is up, with the runtime's adxd port.
		setPool(wPort);
	}

	/** the pool entries WSVC of the web-service server stand-in, started: one entry on the runtime of aX3Port */
	public static void setPool(int aX3Port) {
		// initsize and maxsize 1 give the pool one entry; the XML is built by concatenation, so
		// POOL_ID and aX3Port go in as they are.
		new CAdxPoolAdminSvc().poolSetDef(POOL_ID, "<entries id=\"" + POOL_ID + "\"><alias>WSVC</alias><solution>X3_SOL</solution><adxfolder>X3WEB</adxfolder>"
				+ "<serverhostname>localhost</serverhostname><serverport>" + aX3Port + "</serverport><initsize>1</initsize><maxsize>1</maxsize>"
				+ "<osuserid>x3</osuserid><userid>ADMIN</userid><language>ENG</language><unusetime>600000</unusetime><autostart>yes</autostart></entries>");
		// started at once, so no call finds the entries still stopped
		new CAdxPoolAdminSvc().poolStart(POOL_ID);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The pool definition is removed before the container stops.
		new CAdxPoolAdminSvc().poolDelDef(POOL_ID);
		CX3WebTestContainer.stop(sTomcat);
		sRuntime.endServices();
	}

	private final HttpClient pClient = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/** @return the page aPage after its action aAction with the fields aFields ("name", "value"...) */
	private String page(int aPage, String aAction, String... aFields) throws Exception {
		// For example page(21, "runspgm", "ident", "QLFWSADD") posts
		// Current=21&Choice=21&Action=runspgm&ident=QLFWSADD. Only the values are URL-encoded, and
		// an odd count of aFields makes aFields[wI + 1] throw.
		StringBuilder wForm = new StringBuilder("Current=" + aPage + "&Choice=" + aPage + "&Action=" + aAction);
		for (int wI = 0; wI < aFields.length; wI += 2)
			wForm.append('&').append(aFields[wI]).append('=').append(URLEncoder.encode(aFields[wI + 1], StandardCharsets.UTF_8));
		URI wUri = URI.create("http://localhost:" + sTomcat.getConnector().getLocalPort() + "/WAWSTSTSERVER/servlet/TsvcTesterSvc");
		return pClient.send(HttpRequest.newBuilder(wUri).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(wForm.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private static void assertHas(String aPage, String... aTexts) {
		// The failure message is the page with its tags replaced by spaces, so it reads as text.
		for (String wText : aTexts)
			assertTrue(aPage.replaceAll("<[^>]*>", " "), aPage.contains(wText));
	}

	private void setHeader() throws Exception {
		// the fields of the page's form, as it posts them
		assertHas(page(20, "setheader", "poolalias", "WSVC", "codeuser", "ADMIN", "password", "", "codelang", "ENG", "optjson", "", "adxwsstraceon", "true",
				"adxwsstracesize", "16384", "adonixtraceon", "true", "adonixtracelevel", "3", "adonixtracesize", "8", "adonixdebughost", "localhost",
				"adonixdebugport", "1789", "optreturn", "XML"), "The context is changed.");
	}

	@Test
	public void subprogramRunFromTheTesterPage() throws Exception {
		setHeader();
		// The input XML gives the subprogram QLFWSADD:ADDDECIMAL one parameter with the value
		// 1.25.
		String wPage = page(21, "runspgm", "ident", "QLFWSADD", "imputxml",
				"<spgm id=\"QLFWSADD:ADDDECIMAL\"><param dim=\"1\" nb=\"1\" size=\"0\" typ=\"DCB\"><resu>1.25</resu></param></spgm>");
		assertTrue(wPage, wPage.contains("Subprogram run.") && wPage.contains("QLFWSADD:ADDDECIMAL"));
	}

	@Test
	public void preLineShowsItsLabelAndValue() throws Exception {
		setHeader();
		CTsvcTesterSvc wSvc = CTsvcTesterSvc.getTsvcTesterSvc();
		// The header page object is built directly on the service the container runs, with a null
		// second argument; its pre line must hold both the label and the value.
		assertHas(new CTsvcTesterPageHeader(wSvc, null).displayLinePre("Request", "request", "1.25"), "Request", "1.25");
	}

	@Test
	public void objectSavedReadAndQueried() throws Exception {
		setHeader();
		String wObject = "<OBJ><FLD NAME=\"CODE\">ART001</FLD></OBJ>";
		// The page shows the object XML escaped, so the check looks for &gt; where the object has
		// >.
		assertHas(page(23, "create", "ident", "ARTICLE", "imputxml", wObject), "status=[1]", "NAME=\"CODE\"&gt;ART001");
		assertHas(page(23, "read", "ident", "ARTICLE", "objectkeys", "ART001"), "status=[1]", "NAME=\"CODE\"&gt;ART001");
		// The query with the criteria * and nblines 10 must find the object created above.
		assertHas(page(22, "query", "ident", "ARTICLE", "criterias", "*", "nblines", "10"), "status=[1]", "NAME=\"CODE\"&gt;ART001");
	}

	@Test
	public void inputDataThatIsNotJsonIsKept() throws Exception {
		setHeader();
		// Text that is not JSON is shown back in the input textarea as it was sent.
		assertHas(page(21, "runspgm", "ident", "QLFWSADD", "imputxml", "{ADDDECIMAL 1.25}"), ">{ADDDECIMAL 1.25}</textarea>");
	}

	@Test
	public void badCallsGetErrorMessages() throws Exception {
		// An empty pool alias leaves the context invalid, so the call on page 21 is refused.
		page(20, "setheader", "poolalias", "", "codeuser", "ADMIN", "codelang", "ENG");
		assertHas(page(21, "runspgm", "ident", "QLFWSADD"), "The context of the calls is not valid.");
		setHeader();
		// With a valid context, a call with no imputxml field gets No data, and a read with no
		// objectkeys gets No key.
		assertHas(page(21, "runspgm", "ident", "QLFWSADD"), "No data.");
		assertHas(page(23, "read", "ident", "ARTICLE"), "No key.");
		assertHas(page(23, "read", "ident", "ARTICLE", "objectkeys", "NONE"), "No object for this key");
	}

	@Test
	public void aSecondClientOfTheSameAddressHasItsOwnContext() throws Exception {
		setHeader();
		// A new instance has its own HttpClient and cookies, so from the same address it has no
		// context even though setHeader ran in this one.
		assertHas(new CTsvcTesterSvcTest().page(21, "runspgm", "ident", "QLFWSADD"), "The context of the calls is not valid.");
	}
}
