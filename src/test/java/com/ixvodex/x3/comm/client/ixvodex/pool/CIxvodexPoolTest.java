/*
 * Starts the loopback runtime with a factory that makes CIxvodexSessionBridge sessions. It builds
 * a pool whose configuration points at a temporary application root and defines two entries, P1
 * and P2, on the runtime's port; only P2 names a KILO client implementation. start waits until
 * both report started. The tests then call ADDDECIMAL of QLFWSADD through the pool with a
 * CAddDecimal bean, which the pool fills in place. The pool and runtime are static and shared, so
 * tests see each other's changes. The lock test therefore unlocks P2 again, and the refused
 * definition must leave two entries.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvodex.testers.x3.servers.CIxvodexSessionBridge;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Serialise;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session pool (distributor, supervisor and executor threads) against the loopback runtime of
 * the console server (its session bridge adds decimals), called with an annotated bean.
 */
public class CIxvodexPoolTest {

	static final ITracer TRACER = CTracerNull.getInstance();

	private static CX3Runtime sRuntime;

	private static CIxvodexPool sPool;

	/** QLFWSADD:ADDDECIMAL: the third parameter is set to the sum of the first two */
	@X3Serialise
	@X3Spgm(subProg = "ADDDECIMAL", traitement = "QLFWSADD")
	public static class CAddDecimal {
		/**
		 * pC starts at zero, while pA and pB stay null until they are set.
		 */
		BigDecimal pA, pB, pC = BigDecimal.ZERO;
		/**
		 * Each parameter carries the same annotation on its getter and setter. paramNum fixes the
		 * order, A 0, B 1 and C 2, and all three are DCB.
		 */
		@X3Param(id = "A", paramNum = 0, size = 0, type = "DCB") public BigDecimal getA() { return pA; }
		@X3Param(id = "B", paramNum = 1, size = 0, type = "DCB") public BigDecimal getB() { return pB; }
		@X3Param(id = "C", paramNum = 2, size = 0, type = "DCB") public BigDecimal getC() { return pC; }
		@X3Param(id = "A", paramNum = 0, size = 0, type = "DCB") public void setA(BigDecimal aA) { pA = aA; }
		@X3Param(id = "B", paramNum = 1, size = 0, type = "DCB") public void setB(BigDecimal aB) { pB = aB; }
		@X3Param(id = "C", paramNum = 2, size = 0, type = "DCB") public void setC(BigDecimal aC) { pC = aC; }
	}

	@BeforeClass
	public static void start() throws Exception {
		sRuntime = CLoopbackRuntime.start(TRACER);
		int wPort = sRuntime.getAdxdPort();
		// Every session the runtime opens is built by this factory.
		sRuntime.getIxvodexService().setSessionFactory((aTracer, aSessions, aSocket, aDeamon) -> new CIxvodexSessionBridge(aTracer, aSessions, aSocket, aDeamon));
		File wDir = Files.createTempDirectory("pool").toFile();
		// The logs/pool folder matches the server.logs and server.pool parameters below, both
		// resolved under install.approot.
		new File(wDir, "logs/pool").mkdirs();
		CConfigBase wConfig = new CConfigBase();
		// The sequence and reply timeouts are 20000 ms each.
		wConfig.setParam("x3server.timeout.sequence", "20000");
		wConfig.setParam("x3server.timeout.reply", "20000");
		wConfig.setParam("install.approot", wDir.getPath());
		wConfig.setParam("server.logs", "logs");
		wConfig.setParam("server.pool", "pool");
		// The pool log is written in the temporary folder.
		sPool = new CIxvodexPool(TRACER, new CFormatedLog("pool.log", wDir.getPath()), "test", "FRA", wDir, wConfig, null);
		for (String wId : new String[] { "P1", "P2" })
			sPool.admSetPoolDef(wId, "<entries id=\"" + wId + "\"><alias>" + wId + "</alias><adxfolder>X3TEST</adxfolder><serverhostname>localhost</serverhostname><serverport>"
					+ wPort + "</serverport><osuserid>x3</osuserid><userid>ADMIN</userid><language>FRA</language><initsize>1</initsize><maxsize>2</maxsize>"
					+ "<unusetime>600000</unusetime><autostart>true</autostart>" + ("P2".equals(wId) ? "<impCli>kilo</impCli>" : "") + "</entries>");
		// the supervisors open the entries
		for (int wI = 0; wI < 400 && sPool.admGetPoolState("*").split("\"started\"").length < 3; wI++)
			Thread.sleep(50);
	}

	@AfterClass
	public static void end() throws Exception {
		// The pool is disposed before the runtime it connects to is ended.
		sPool.dispose();
		sRuntime.endServices();
	}

	/** an anonymous call of aPoolId */
	static ICallRemoteInfos infos(String aPoolId) {
		// Only the pool id and alias vary; code user, password, language and subprogram id are
		// fixed for every call.
		return new ICallRemoteInfos() {
			public String getId() { return "1"; }
			public String getPoolAlias() { return aPoolId; }
			public String getPoolId() { return aPoolId; }
			public String getLang() { return "FRA"; }
			public String getCodeUser() { return "*"; }
			public String getPass() { return ""; }
			public String getSpgmId() { return "QLFWSADD"; }
		};
	}

	@Test
	public void annotatedBeanCallThroughAnEntry() throws Exception {
		CAddDecimal wBean = new CAddDecimal();
		wBean.setA(new BigDecimal("1.25"));
		wBean.setB(new BigDecimal("2.5"));
		// CAddDecimal has no equals of its own, so this checks that the pool returns the very bean
		// it was given.
		assertEquals(wBean, sPool.sendActionCallRemote(infos("P1"), wBean));
		// 1.25 + 2.5 gives 3.75 with scale 2, which BigDecimal.equals needs to match exactly.
		assertEquals(new BigDecimal("3.75"), wBean.getC());
		assertTrue(sPool.admGetPoolState("P1"), sPool.admGetPoolState("P1").contains("statelib=\"started\""));
	}

	@Test
	public void aNewDefinitionWithTheIdOfAnEntriesIsRefused() throws Exception {
		// The key is P3, but the id inside the definition is P1, which is already used.
		String wReply = sPool.admSetPoolDef("P3", "<entries id=\"P1\"><alias>P3</alias><adxfolder>X3TEST</adxfolder><serverhostname>localhost</serverhostname><serverport>"
				+ sRuntime.getAdxdPort() + "</serverport><osuserid>x3</osuserid><userid>ADMIN</userid><language>FRA</language><initsize>1</initsize><maxsize>1</maxsize>"
				+ "<unusetime>600000</unusetime><autostart>false</autostart></entries>");
		assertTrue(wReply, wReply.contains("already exists"));
		// Splitting on "<entries " gives one piece more than the number of definitions, so 3
		// pieces mean two entries.
		assertEquals(2, sPool.admGetPoolDef("*").split("<entries ").length - 1);
	}

	@Test
	public void lockedOrUnknownEntriesRefuseTheCall() throws Exception {
		CAddDecimal wBean = new CAddDecimal();
		wBean.setA(BigDecimal.ONE);
		wBean.setB(BigDecimal.ONE);
		// P2 is not locked yet, so the unlock is refused.
		assertTrue(sPool.admUnlockPoolEntries("P2"), sPool.admUnlockPoolEntries("P2").contains("cannot be unlocked"));
		sPool.admLockPoolEntries("P2");
		// On a locked entry the pool gives back a CIxvodexPoolReply with a message instead of the
		// bean.
		CIxvodexPoolReply wReply = (CIxvodexPoolReply) sPool.sendActionCallRemote(infos("P2"), wBean);
		assertTrue(wReply.getMessage(), wReply.getMessage().contains("state [locked]"));
		assertTrue(sPool.admUnlockPoolEntries("P2").contains("unlock done"));
		// unlocked, the call goes (through the KILO client of P2)
		assertEquals(wBean, sPool.sendActionCallRemote(infos("P2"), wBean));
		// 1 + 1 gives 2 with scale 0, matching BigDecimal("2").
		assertEquals(new BigDecimal("2"), wBean.getC());
		try {
			// An alias no entry has must throw CCommException.
			sPool.sendActionCallRemote(infos("NONE"), wBean);
			fail();
		} catch (CCommException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown pool alias [NONE]"));
		}
	}
}
