package com.ixvodex.x3web.wawststserver;

import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J23: WAWSTSTSERVER in the container: its tester pages call the web-service server stand-in
 * (WAWSVCSERVER), whose pool runs the subprogram on a loopback runtime; the objects it keeps; the
 * error replies.
 */
public class CTsvcTesterSvcTest {

	private static CX3Runtime sRuntime;
	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		int wPort;
		try (ServerSocket wSocket = new ServerSocket(0)) {
			wPort = wSocket.getLocalPort();
		}
		sRuntime = new CX3Runtime(CTracerNull.getInstance());
		sRuntime.setAdxdPort(wPort);
		sRuntime.launchServices();
		sTomcat = CX3WebTestContainer.start(false, wPort);
		Files.writeString(CX3WebTestContainer.ROOT.resolve("FILES/tool/TOOLS/ADXADMIN/CONFIG/adxpoolconfig_wsvc.xml"),
				"<pool><entries id=\"X3_SOL_X3WEB\"><pool.def.alias>WSVC</pool.def.alias><pool.def.solution>X3_SOL</pool.def.solution>"
						+ "<pool.def.adxfolder>X3WEB</pool.def.adxfolder><pool.def.serverhostname>localhost</pool.def.serverhostname><pool.def.serverport>"
						+ wPort + "</pool.def.serverport><pool.def.initsize>0</pool.def.initsize><pool.def.maxsize>1</pool.def.maxsize>"
						+ "<pool.def.autostart>yes</pool.def.autostart></entries></pool>");
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
		sRuntime.endServices();
	}

	private final HttpClient pClient = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/** @return the page aPage after its action aAction with the fields aFields ("name", "value"...) */
	private String page(int aPage, String aAction, String... aFields) throws Exception {
		StringBuilder wForm = new StringBuilder("Current=" + aPage + "&Choice=" + aPage + "&Action=" + aAction);
		for (int wI = 0; wI < aFields.length; wI += 2)
			wForm.append('&').append(aFields[wI]).append('=').append(URLEncoder.encode(aFields[wI + 1], StandardCharsets.UTF_8));
		URI wUri = URI.create("http://localhost:" + sTomcat.getConnector().getLocalPort() + "/WAWSTSTSERVER/servlet/TsvcTesterSvc");
		return pClient.send(HttpRequest.newBuilder(wUri).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(wForm.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private void setHeader() throws Exception {
		page(20, "setheader", "poolalias", "WSVC", "codeuser", "ADMIN", "password", "", "codelang", "ENG", "optreturn", "XML");
	}

	@Test
	public void subprogramRunFromTheTesterPage() throws Exception {
		setHeader();
		String wPage = page(21, "runspgm", "ident", "QLFWSADD", "imputxml",
				"<spgm id=\"QLFWSADD:ADDDECIMAL\"><param dim=\"1\" nb=\"1\" size=\"0\" typ=\"DCB\"><resu>1.25</resu></param></spgm>");
		assertTrue(wPage, wPage.contains("Subprogram run.") && wPage.contains("QLFWSADD:ADDDECIMAL"));
	}

	@Test
	public void objectSavedReadAndQueried() throws Exception {
		setHeader();
		String wObject = "<OBJ><FLD NAME=\"CODE\">J23</FLD></OBJ>";
		assertTrue(page(23, "create", "ident", "J23OBJ", "imputxml", wObject).contains("Done."));
		assertTrue(page(23, "read", "ident", "J23OBJ", "keys", "CODE=J23").contains("J23"));
		assertTrue(page(22, "query", "ident", "J23OBJ", "criterias", "CODE=*", "nblines", "10").contains("Query done."));
	}

	@Test
	public void badCallsGetErrorMessages() throws Exception {
		assertTrue(page(21, "runspgm", "ident", "QLFWSADD").contains("The context of the calls is not valid."));
		setHeader();
		assertTrue(page(23, "read", "ident", "J23OBJ", "keys", "CODE=NONE").contains("No object for this key"));
	}
}
