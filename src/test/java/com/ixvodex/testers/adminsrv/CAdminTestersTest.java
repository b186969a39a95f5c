/*
 * Runs three console testers without interaction, feeding them commands through execLine and
 * capturing System.out. Their run folder is copied from the tester template, and its files tree is
 * linked to a prepared patch tree. The install roots are passed as system properties, both plain
 * and with a .160 suffix. user.dir and System.out are swapped for the run, so the testers find
 * their files in the copy and print to the buffer, and both are restored in finally. The
 * assertions read the captured text only after the restore.
 */
package com.ixvodex.testers.adminsrv;

import static org.junit.Assert.assertTrue;

import com.ixvodex.adminsrv.CAdminInstall;
import com.ixvodex.adminsrv.utils.tester.CTesterAdminsrv;
import com.ixvodex.testers.adminsrv.awis.CAdminServerTester;
import com.ixvodex.testers.adminsrv.awis.preparepatch.CPreparePatchTester;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The testers of the admin server, their commands given as console lines, in a run folder
 * copied from 002_com/src/install/testers (its "files" linked to an install tree).
 */
public class CAdminTestersTest {

	@Rule
	public TemporaryFolder pTmp = new TemporaryFolder();

	@Test
	public void testersRunTheirCommands() throws Exception {
		File wRunDir = pTmp.newFolder();
		CAdminInstall.copy(new File(CAdminInstall.TEMPLATE, "testers"), wRunDir);
		CAdminInstall wInstall = new CAdminInstall(pTmp.newFolder());
		// The SIMUL log, reply and end folders are created under the run folder before any tester
		// starts.
		for (String wSub : new String[] { "logs", "replies", "ends" }) new File(wRunDir, "files/ADXADMIN/SIMUL/" + wSub).mkdirs();
		Files.createSymbolicLink(new File(wRunDir, "files/PREPAREPATCH").toPath(), wInstall.preparePatchTree().toPath());
		System.setProperty("ixvodex.x3web.install.progroot", wInstall.pTools.getPath());
		System.setProperty("ixvodex.x3web.install.approot", wInstall.pData.getPath());
		System.setProperty("ixvodex.x3web.install.progroot.160", wInstall.pTools.getPath());
		System.setProperty("ixvodex.x3web.install.approot.160", wInstall.pData.getPath());
		String wUserDir = System.getProperty("user.dir");
		PrintStream wOut = System.out;
		ByteArrayOutputStream wLines = new ByteArrayOutputStream();
		Tomcat wTomcat = null;
		try {
			System.setProperty("user.dir", wRunDir.getPath());
			System.setOut(new PrintStream(wLines, true));
			CTesterAdminsrv wTester = new CTesterAdminsrv(new String[] { "-nointeractive" });
			// The listing of methods must contain *:start.
			wTester.execLine("methods");
			// The output of this launch must show the dummy command run with an empty argument
			// list.
			wTester.execLine("launch fail " + new File(wRunDir, "file/dummy.cmd").getPath() + " a");
			CAdminServerTester wServerTester = new CAdminServerTester(new String[] { "-nointeractive" });
			// setinstall runs before Tomcat starts; the getconfig dump after it must show the
			// tools path of this install.
			wServerTester.execLine("do setinstall");
			wTomcat = wInstall.startWebServices(pTmp.newFolder());
			wServerTester.execLine("do getconfig dump");
			CPreparePatchTester wPatchTester = new CPreparePatchTester(new String[] { "-nointeractive" });
			wPatchTester.execLine("setvers 160");
			wPatchTester.execLine("do preparepatch");
		} finally {
			System.setOut(wOut);
			System.setProperty("user.dir", wUserDir);
			// wTomcat stays null if a step failed before the start, hence the check.
			if (wTomcat != null) wTomcat.stop();
		}
		String wText = wLines.toString();
		assertTrue(wText, wText.contains("*:start") && wText.contains("dummy command run with []"));
		assertTrue(wText, wText.contains("<all.host.installtoolspath>" + wInstall.pTools.getPath() + "</all.host.installtoolspath>"));
		assertTrue(wText, wText.contains("Status=[ok]"));
	}
}
