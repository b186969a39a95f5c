/*
 * Drives the pool requests of the admin server end to end through a Tomcat that the install helper
 * starts. A pool definition is set, listed with a wildcard, has its state read, and is then
 * deleted and shown to be absent. The install tree must be written by setInstall before the web
 * services start. The container is stopped and destroyed in finally, so a failed assertion does
 * not leave it running.
 */
package com.ixvodex.adminsrv.awis.main;

import static org.junit.Assert.assertTrue;

import com.ixvodex.adminsrv.CAdminInstall;

import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pool requests: SOAP calls to the web-service stand-in, a definition set, read back and deleted.
 */
public class CAdminPoolRequestsTest {

	@Rule
	public TemporaryFolder pTmp = new TemporaryFolder();

	@Test
	public void poolDefinitionIsSetAndReadBack() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.newFolder());
		wInstall.setInstall();
		Tomcat wTomcat = wInstall.startWebServices(pTmp.newFolder());
		try {
			// The entry id SOL1_F1 is the key every later request in this test addresses, and the
			// alias POOL1 is what the wildcard read must echo back.
			String wDef = "<entries id=\"SOL1_F1\"><pool.def.alias>POOL1</pool.def.alias><pool.def.solution>SOL1</pool.def.solution>"
					+ "<pool.def.adxfolder>F1</pool.def.adxfolder><pool.def.initsize>0</pool.def.initsize><pool.def.maxsize>2</pool.def.maxsize></entries>";
			String wReply = wInstall.run("poolsetdef", wDef);
			assertTrue(wReply, wReply.contains("<status>ok</status>") && wReply.contains("create done"));
			wReply = wInstall.run("poolgetdef", "<entries id=\"*\"/>");
			assertTrue(wReply, wReply.contains("<entries format=\"console\" id=\"SOL1_F1\"><pool.def.alias>POOL1</pool.def.alias>"));
			assertTrue(wInstall.run("poolgetstate", "<entries id=\"SOL1_F1\"/>").contains("statelib=\"stopped\""));
			wReply = wInstall.run("pooldeldef", "<entries id=\"SOL1_F1\"/>");
			assertTrue(wReply, wReply.contains("statelib=\"deleted\"") && !wReply.contains("<error>"));
			// The wildcard read after deletion proves the stored definition is gone, not only that
			// the delete reply reported it.
			assertTrue(!wInstall.run("poolgetdef", "<entries id=\"*\"/>").contains("SOL1_F1"));
		} finally {
			wTomcat.stop();
			wTomcat.destroy();
		}
	}
}
