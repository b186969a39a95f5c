package com.ixvodex.x3.comm.client.ixvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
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
		sRuntime = CLoopbackRuntime.start(TRACER);
		sPort = sRuntime.getAdxdPort();
		int wPort = sPort;
		CIxvodexConfig wConfig = CIxvodexConfig.getDefaultConfig(TRACER);
		wConfig.setFrenchDefaultParams();
		wConfig.setUnSecureConnexion();
		sClient = new CIxvodexClient(TRACER, wConfig, IIxvodexClient.ETypeClient.KILO);
		CIxvodexContext wContext = new CIxvodexContext("<entries><adxfolder>X3TEST</adxfolder><serverhostname>localhost</serverhostname><serverport>"
				+ wPort + "</serverport><userid>ADMIN</userid><password/><language>FRA</language><osuserid>x3</osuserid><ospassword/></entries>");
		wContext.setX3SessionWeight(21);
		assertTrue(sClient.connect(wContext, new CIxvodexReply(TRACER, 1, 1)).isOk());
	}

	@AfterClass
	public static void end() throws Exception {
		sClient.deconnect();
		sRuntime.endServices();
	}

	static CIxvodexReply call(String aSpgm) throws Exception {
		return sClient.sendActionCallRemote(new CLDomParser(TRACER).parse(aSpgm).getDocumentElement());
	}

	@Test
	public void callIsAnsweredByTheRuntime() throws Exception {
		CIxvodexReply wReply = call("<spgm id=\"ZZ:ECHO\"><param dim=\"1\" nb=\"1\" size=\"10\" typ=\"STRING\"><resu>abc</resu></param></spgm>");
		assertTrue(wReply.toStringDescr(), wReply.isOk());
		CIxvodexSpgmResult wResult = wReply.getIxvodexSpgmResult();
		assertEquals(0, wResult.getErrn());
		String wDump = wResult.getResu().getValue();
		assertTrue(wDump, wDump.contains("ZZ:ECHO") && wDump.contains("abc"));
		assertFalse(ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName("com.ixvodex:type=CIxvodexClient,*"), null).isEmpty());
	}

	@Test
	public void erreurTargetGivesTheError() throws Exception {
		CIxvodexSpgmResult wResult = call("<spgm id=\"ERREUR\"/>").getIxvodexSpgmResult();
		assertTrue(wResult.hasErr());
		assertTrue(wResult.getErrm(), wResult.getErrm().contains("simulation d'erreur"));
		// the session goes on after the error
		assertTrue(call("<spgm id=\"ZZ:NEXT\"/>").getIxvodexSpgmResult().getResu().getValue().contains("ZZ:NEXT"));
	}

	@Test
	public void adxwhatAnswersTheServerEnvironment() throws Exception {
		CAdxwhatConfig wConfig = new CAdxwhatConfig(TRACER);
		wConfig.setHost("localhost");
		wConfig.setPort(sPort);
		wConfig.setStandardTimeOuts();
		wConfig.setOsUser("x3");
		wConfig.setOsPass("secret");
		// secure launch (109) with the OS user
		CCommReply wReply = new CAdxwhatClient(TRACER, wConfig).askAdxWhat("PATH");
		assertTrue(wReply.toStringDescr(), wReply.isOk());
		assertEquals(System.getenv("PATH"), wReply.getStrValue());
		wConfig.setUnSecureConnexion();
		wReply = new CAdxwhatClient(TRACER, wConfig).askAdxWhat("NO_SUCH_VARIABLE");
		assertTrue(wReply.isOk());
		assertFalse(wReply.hasValue());
	}
}
