/*
 * Starts one loopback runtime for the class and connects one shared KILO client to its adxd port.
 * The tests send subprogram calls parsed from XML text and check replies and errors. They also
 * cover a reconnect with a second client, argument building for an older protocol, and adxwhat
 * requests. The runtime, client and port are static and shared by all tests. start must run before
 * any call, and end disconnects the client before stopping the runtime.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatClient;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatConfig;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.util.CCommReply;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session client (KILO automate) against the loopback runtime on an ephemeral port.
 */
public class CIxvodexClientTest {

	static final ITracer TRACER = CTracerNull.getInstance();

	private static CX3Runtime sRuntime;

	private static CIxvodexClient sClient;

	private static int sPort;

	@BeforeClass
	public static void start() throws Exception {
		// The port is read from the running runtime, so every context built by connect points at
		// it.
		sRuntime = CLoopbackRuntime.start(TRACER);
		sPort = sRuntime.getAdxdPort();
		sClient = newClient();
		assertTrue(connect(sClient).isOk());
	}

	static CIxvodexClient newClient() {
		CIxvodexConfig wConfig = CIxvodexConfig.getDefaultConfig(TRACER);
		// The client is set up with French default parameters and an unsecured connection before
		// it is built.
		wConfig.setFrenchDefaultParams();
		wConfig.setUnSecureConnexion();
		return new CIxvodexClient(TRACER, wConfig, IIxvodexClient.ETypeClient.KILO);
	}

	static CIxvodexReply connect(CIxvodexClient aClient) throws Exception {
		// The context text gives folder, host, port, user, language and OS user, with empty
		// passwords.
		CIxvodexContext wContext = new CIxvodexContext("<entries><adxfolder>X3TEST</adxfolder><serverhostname>localhost</serverhostname><serverport>"
				+ sPort + "</serverport><userid>ADMIN</userid><password/><language>FRA</language><osuserid>x3</osuserid><ospassword/></entries>");
		wContext.setX3SessionWeight(21);
		// connect fills and returns the reply object created here, and callers test isOk on it.
		return aClient.connect(wContext, new CIxvodexReply(TRACER, 1, 1));
	}

	@AfterClass
	public static void end() throws Exception {
		sClient.deconnect();
		sRuntime.endServices();
	}

	static CIxvodexReply call(String aSpgm) throws Exception {
		return call(sClient, aSpgm);
	}

	static CIxvodexReply call(CIxvodexClient aClient, String aSpgm) throws Exception {
		// The text is parsed with the project's light DOM, and only its root element is sent.
		return aClient.sendActionCallRemote(new CLDomParser(TRACER).parse(aSpgm).getDocumentElement());
	}

	@Test
	public void callIsAnsweredByTheRuntime() throws Exception {
		// ZZ:ECHO answers with a dump that holds its own id and the value of its parameter.
		CIxvodexReply wReply = call("<spgm id=\"ZZ:ECHO\"><param dim=\"1\" nb=\"1\" size=\"10\" typ=\"STRING\"><resu>abc</resu></param></spgm>");
		assertTrue(wReply.toStringDescr(), wReply.isOk());
		CIxvodexSpgmResult wResult = wReply.getIxvodexSpgmResult();
		assertEquals(0, wResult.getErrn());
		String wDump = wResult.getResu().getValue();
		assertTrue(wDump, wDump.contains("ZZ:ECHO") && wDump.contains("abc"));
		// At least one MBean of type CIxvodexClient must be registered in the platform MBean
		// server.
		assertFalse(ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName("com.ixvodex:type=CIxvodexClient,*"), null).isEmpty());
	}

	@Test
	public void erreurTargetGivesTheError() throws Exception {
		// The ERREUR id makes the runtime reply with an error whose message the test checks.
		CIxvodexSpgmResult wResult = call("<spgm id=\"ERREUR\"/>").getIxvodexSpgmResult();
		assertTrue(wResult.hasErr());
		assertTrue(wResult.getErrm(), wResult.getErrm().contains("simulation d'erreur"));
		// the session goes on after the error
		assertTrue(call("<spgm id=\"ZZ:NEXT\"/>").getIxvodexSpgmResult().getResu().getValue().contains("ZZ:NEXT"));
	}

	/**
	 * The timeout stops the test if a connect or call never returns.
	 */
	@Test(timeout = 20000)
	public void clientConnectedAgainAfterItsDeconnectGetsItsReplies() throws Exception {
		CIxvodexClient wClient = newClient();
		assertTrue(connect(wClient).isOk());
		// The connection of the first session is a Thread, which lets the test wait for its end.
		Thread wFirst = (Thread) wClient.getAutomate().getConnection();
		wClient.deconnect();
		// the thread of the first connection reads the reply to the deconnect on its own: connect again once it has ended
		wFirst.join(5000);
		assertTrue(connect(wClient).isOk());
		try {
			CIxvodexReply wReply = call(wClient, "<spgm id=\"ZZ:ECHO\"><param dim=\"1\" nb=\"1\" size=\"10\" typ=\"STRING\"><resu>again</resu></param></spgm>");
			assertTrue(wReply.toStringDescr(), wReply.isOk() && wReply.getIxvodexSpgmResult() != null);
			String wDump = wReply.getIxvodexSpgmResult().getResu().getValue();
			assertTrue(wDump, wDump.contains("again"));
		} finally {
			// The second client is always disconnected, so it does not outlive the test.
			wClient.deconnect();
		}
	}

	@Test
	public void untypedParamWithoutValueGetsItsDefault() throws Exception {
		// an indented param without resu (the blanks kept by the parser), for a protocol without argument types (before 150065)
		CIxvodexSpgmArgs wArgs = CIxvodexSpgmArgs.toArgs(TRACER, "1", CDomFacilities.getDocument(
				"<spgm id=\"ZZ:ECHO\">\n\t<param dim=\"1\" nb=\"0\" size=\"0\" typ=\"INT\">\n\t</param>\n</spgm>").getDocumentElement(), 150009);
		// Even without a resu, the typed parameter still yields one value. 150009 is passed as the
		// protocol number.
		assertEquals(1, wArgs.getSpgmParamsVals().size());
	}

	@Test
	public void adxwhatAnswersTheServerEnvironment() throws Exception {
		CAdxwhatConfig wConfig = new CAdxwhatConfig(TRACER);
		wConfig.setHost("localhost");
		wConfig.setPort(sPort);
		// Standard timeouts are used, and the OS user and password are set for the secure launch.
		wConfig.setStandardTimeOuts();
		wConfig.setOsUser("x3");
		wConfig.setOsPass("secret");
		// secure launch (109) with the OS user
		CCommReply wReply = new CAdxwhatClient(TRACER, wConfig).askAdxWhat("PATH");
		assertTrue(wReply.toStringDescr(), wReply.isOk());
		// The runtime runs in this JVM, so the value is compared with this JVM's PATH.
		assertEquals(System.getenv("PATH"), wReply.getStrValue());
		// The second request uses an unsecured connection.
		wConfig.setUnSecureConnexion();
		wReply = new CAdxwhatClient(TRACER, wConfig).askAdxWhat("NO_SUCH_VARIABLE");
		assertTrue(wReply.isOk());
		// An unknown variable still gives an OK reply, but with no value.
		assertFalse(wReply.hasValue());
	}
}
