/*
 * Prepares a patch with CPreparePatchMain against an installed tree whose web services run in a
 * started Tomcat. It then checks the reply file and the command files written for after the patch.
 * The apache port set before the run must reappear in the postpatch setconfig command, so the
 * configuration carries over. Tomcat is stopped in finally as soon as main returns, before any
 * output is read.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import static org.junit.Assert.assertTrue;

import com.ixvodex.adminsrv.CAdminInstall;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A patch prepared with the installed admin jar: the requests of the installed admin server
 * run, the requests to run after the patch written.
 */
public class CPreparePatchMainTest {

	@Rule
	public TemporaryFolder pTmp = new TemporaryFolder();

	@Test
	public void patchIsPreparedWithTheInstalledJar() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.newFolder());
		wInstall.setInstall();
		Tomcat wTomcat = wInstall.startWebServices(pTmp.newFolder());
		wInstall.run("setconfig", "<all.apache.apacheport>8126</all.apache.apacheport>");
		File wDir = wInstall.preparePatchTree();
		try {
			// The arguments are the tools and data roots, the request file, the folder from
			// preparePatchTree, the target version and a reply file name; the reply is then read
			// from cmds_prepatch.
			CPreparePatchMain.main(new String[] { "-t", wInstall.pTools.getPath(), "-d", wInstall.pData.getPath(), "-p",
				new File(wDir, "cmds_prepatch/cmd_preparepatch.xml").getPath(), "-dir_preparepatch", wDir.getPath(), "-patched_version", "V16R1", "-r",
					"preparepatch.reply.xml" });
		} finally {
			wTomcat.stop();
			wTomcat.destroy();
		}
		String wReply = Files.readString(new File(wDir, "cmds_prepatch/preparepatch.reply.xml").toPath());
		// The reply must be ok overall and must list a poolgetdef request run with status ok.
		assertTrue(wReply, wReply.contains("<status>ok</status>") && wReply.contains("<request id=\"poolgetdef\" status=\"ok\">"));
		assertTrue(Files.readString(new File(wDir, "cmds_postpatch/cmd_setconfig.xml").toPath()).contains("<all.apache.apacheport>8126</all.apache.apacheport>"));
		// A stop command file must also be written among the postpatch commands.
		assertTrue(new File(wDir, "cmds_postpatch/cmd_stop.xml").exists());
	}
}
