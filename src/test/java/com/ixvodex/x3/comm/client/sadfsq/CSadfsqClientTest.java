/*
 * Runs the Sadfsq client against the service of a loopback runtime. One runtime and one connected
 * client are created once for the class and shared by every test. The tests put, size, fetch and
 * delete files, fetch into a local file, check a second connect and the error for a missing file,
 * and run and kill processes. Since the session is shared, no test may close it; end() closes it
 * after the last test.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.util.CCommReply;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Sadfsq client, connected to the Sadfsq service the adxd daemon of the loopback runtime
 * launches.
 */
public class CSadfsqClientTest {

	private static CX3Runtime sRuntime;

	/**
	 * Shared by all tests; opened in start() and closed in end().
	 */
	private static CSadfsqClient sClient;

	@BeforeClass
	public static void start() throws Exception {
		sRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		int wPort = sRuntime.getAdxdPort();
		CSadfsqConfig wConfig = new CSadfsqConfig(CTracerNull.getInstance());
		wConfig.setStandardTimeOuts();
		wConfig.setHost("localhost");
		wConfig.setPort(wPort);
		wConfig.setUnSecureConnexion();
		sClient = new CSadfsqClient(wConfig);
		assertTrue(sClient.connect().isOk());
	}

	@AfterClass
	public static void end() throws Exception {
		sClient.deconnect();
		sRuntime.endServices();
	}

	@Test
	public void putGetSizeDelete() throws Exception {
		File wLocal = File.createTempFile("sadfsq", ".txt");
		Files.write(wLocal.toPath(), "abc\ndef\n".getBytes());
		// The remote path sits in the local temporary directory, which works because the service
		// runs on this machine, so the deletion can then be checked on the local disk.
		String wRemote = new File(wLocal.getParentFile(), "sadfsq_copy.txt").getPath();
		assertTrue(sClient.askPutFile(wRemote, wLocal).isOk());
		// "abc\ndef\n" is 8 bytes, hence the size "8".
		assertEquals("8", sClient.askGetSize(new CSadFsqFile(wRemote)).getStrValue());
		// With no local path given, the file content comes back in the reply itself.
		CCommReply wGet = sClient.askGetFile(wRemote, (String) null);
		assertEquals("abc\ndef\n", wGet.getBinValueInStr("UTF-8"));
		assertTrue(sClient.askDelFile(wRemote).isOk());
		assertFalse(new File(wRemote).exists());
	}

	@Test
	public void getIntoANewLocalFileKeepsItsSize() throws Exception {
		File wLocal = File.createTempFile("sadfsq", ".txt");
		Files.write(wLocal.toPath(), "abc\ndef\n".getBytes());
		File wDest = new File(wLocal.getParentFile(), "sadfsq_dest_" + System.nanoTime() + ".txt");
		// With a local path, the content lands in that file, and the reply's value length still
		// counts its 8 bytes.
		CCommReply wGet = sClient.askGetFile(wLocal.getPath(), wDest.getPath());
		assertTrue(wGet.toStringDescr(), wGet.isOk());
		assertEquals("abc\ndef\n", new String(Files.readAllBytes(wDest.toPath())));
		assertEquals(8, wGet.getValueLength());
	}

	@Test
	public void aSecondConnectKeepsTheOpenSession() {
		assertFalse(sClient.connect().isOk());
		assertTrue(sClient.isServerConnected());
	}

	@Test
	public void missingFileIsAnErrorWithItsMessage() {
		CCommReply wReply = sClient.askGetFile("/no/such/dir/none.txt", (String) null);
		assertFalse(wReply.isOk());
		assertEquals(CSadfsqErr.ERR_PAFIC, ((CSadfsqReply) wReply).getSadfsqErr());
		assertTrue(wReply.getMessage(), wReply.getMessage().contains("none.txt: file not found"));
		assertFalse(sClient.askDelFile("/no/such/dir/none.txt").isOk());
	}

	@Test
	public void runReadsTheOutputAndKillEndsAProcess() throws Exception {
		CCommReply wRun = sClient.askForkProcess("echo hello; echo world");
		assertEquals("hello\nworld\n", wRun.getBinValueInStr("UTF-8"));
		// The process is started here; its pid means the same process to the service, since both
		// run on this machine.
		Process wProcess = new ProcessBuilder("sleep", "30").start();
		assertTrue(sClient.askKillProcess((int) wProcess.pid()).isOk());
		// Waiting for the process to end makes sure the second kill finds no such pid.
		wProcess.waitFor();
		CCommReply wKill = sClient.askKillProcess((int) wProcess.pid());
		assertFalse(wKill.isOk());
		assertTrue(wKill.getMessage(), wKill.getMessage().contains("not found"));
	}
}
