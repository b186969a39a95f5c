/*
 * Each test builds a fresh CAdminInstall over its own temporary folder and mostly calls setInstall
 * first. It then runs named requests and checks two things: the XML status in each reply, and the
 * text of files read back from the tree, mainly config.ini and httpd.conf. CAdminServerMain keeps
 * an exit value after a request, 0 after the successful run and 1 when the install is missing. The
 * X3 world cached in a static field of CX3World is cleared after every test, so a world loaded
 * from one folder never reaches the next test.
 */
package com.ixvodex.adminsrv.awis.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.adminsrv.CAdminInstall;
import com.ixvodex.x3web.world.CX3World;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin server on an install tree: the configuration set and read back, httpd.conf edited
 * (its Listen port, its block replaced); the error replies.
 */
public class CAdminServerMainTest {

	/**
	 * JUnit gives every test a new empty root here and deletes it afterwards, so no test sees
	 * files another one wrote.
	 */
	@Rule
	public TemporaryFolder pTmp = new TemporaryFolder();

	/** the X3 world that a request read or set (in the folder of this test) is forgotten */
	@After
	public void forgetX3World() throws Exception {
		// The field is static, so set takes null as its target object; without this reset the next
		// test would still hold the world read from a folder that no longer exists.
		java.lang.reflect.Field wField = CX3World.class.getDeclaredField("x3world");
		wField.setAccessible(true);
		wField.set(null, null);
	}

	@Test
	public void configSetIsReadBackAndHttpdConfEdited() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		assertTrue(wInstall.setInstall().contains("<status>ok</status>"));
		// setconfig takes an XML fragment of key elements and their values; only the status of its
		// reply is checked here, the effect is read back below.
		assertTrue(wInstall.run("setconfig", "<all.apache.apacheport>8125</all.apache.apacheport>").contains("<status>ok</status>"));
		assertTrue(wInstall.run("getconfig", "").contains("<all.apache.apacheport>8125</all.apache.apacheport>"));
		assertEquals(0, CAdminServerMain.getExitValue());
		String wIni = wInstall.read("TOOLS/ADXADMIN/CONFIG/config.ini");
		// The message argument prints the whole file when the check fails; the approot key must
		// hold this install's data path.
		assertTrue(wIni, wIni.contains("http.cx3weblogsvc.install.approot=" + wInstall.pData.getPath()) && wIni.contains("all.control.installversname=X3WEB"));
		String wConf = wInstall.read("SOFTS/HTTPD/conf/httpd.conf");
		assertTrue(wConf.contains("Modify directive [ServerRoot]"));
		// ServerName keeps 8124 even though the apache port was just set to 8125; only Listen
		// follows that port, as the next test shows.
		assertTrue(wConf.contains("ServerName localhost:8124"));
		assertTrue(wConf.contains("ExpiresActive On\n"));
		// 8080 is this install's tomcat http port; secondConfigReplacesTheBlock shows the same
		// line following all.tomcat.tomcathttpport.
		assertTrue(wConf.contains("ProxyPass /AdxWeb http://localhost:8080/WAWEBSERVER"));
		assertTrue(wInstall.run("getservices", "").contains("<service id=\"http\"><state status=\"run\">"));
	}

	@Test
	public void listenFollowsTheApachePort() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		wInstall.setInstall();
		wInstall.run("setconfig", "<all.apache.apacheport>8137</all.apache.apacheport>");
		// The newlines on both sides make the match a whole line, so a line such as Listen 81370
		// would not pass.
		assertTrue(wInstall.read("SOFTS/HTTPD/conf/httpd.conf").contains("\nListen 8137\n"));
	}

	@Test
	public void secondConfigReplacesTheBlock() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		wInstall.setInstall();
		wInstall.run("setconfig", "<all.tomcat.tomcathttpport>18080</all.tomcat.tomcathttpport>");
		wInstall.run("setconfig", "<all.tomcat.tomcathttpport>18090</all.tomcat.tomcathttpport>");
		String wConf = wInstall.read("SOFTS/HTTPD/conf/httpd.conf");
		// The limit -1 keeps trailing empty pieces, so pieces less one counts the markers even
		// when one ends the file; for example a_START_CONFIGb splits into 2 pieces, giving 1.
		assertEquals(wConf, 1, wConf.split("_START_CONFIG", -1).length - 1);
		assertTrue(wConf.contains("ProxyPass /AdxWeb http://localhost:18090/WAWEBSERVER") && !wConf.contains(":18080/"));
	}

	@Test
	public void httpsOnOffOnKeepsOneSslBlock() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		wInstall.setInstall();
		// (?s) lets .* cross newlines, so each pattern matches the whole file as long as the ssl
		// block appears in it: active Include in wOn, a marker line plus a commented Include in
		// wOff.
		String wOn = "(?s).*\n<IfModule ssl_module>\nInclude conf/extra/httpd-ssl.conf\n</IfModule>\n.*";
		String wOff = "(?s).*\n<IfModule ssl_module>\n#\\S*_COMMENT_DIRECTIVE_ [^\n]*\n#Include conf/extra/httpd-ssl.conf\n</IfModule>\n.*";
		// setinstall (keepconfig no) is back to http
		for (String wStep : new String[] { "both", "http", "httpsOnly", "setinstall", "setinstall" }) {
			if (wStep.equals("setinstall")) wInstall.setInstall();
			else wInstall.run("setconfig", "<all.apache.apachesslactive>" + wStep + "</all.apache.apachesslactive>");
			String wConf = wInstall.read("SOFTS/HTTPD/conf/httpd.conf");
			// both and httpsOnly must give the active block; http and the two setinstall steps
			// must give the commented one.
			assertTrue(wStep + '\n' + wConf, wConf.matches(wStep.matches("both|httpsOnly") ? wOn : wOff));
			// Over all five steps, exactly one opening and one closing IfModule must remain, so no
			// switch duplicates the block.
			assertEquals(wStep + '\n' + wConf, 1, wConf.split("<IfModule ", -1).length - 1);
			assertEquals(wStep + '\n' + wConf, 1, wConf.split("</IfModule>", -1).length - 1);
		}
	}

	/**
	 * The test fails if it runs past 60 seconds.
	 */
	@Test(timeout = 60000)
	public void serverRootWithParenthesesIsReplaced() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		// The live file and the one under original are both rewritten, so whichever setInstall
		// starts from, its ServerRoot holds parentheses, which are special in a regular
		// expression.
		for (String wConf : new String[] { "httpd.conf", "original/httpd.conf" }) {
			Path wPath = new File(wInstall.pTools, "SOFTS/HTTPD/conf/" + wConf).toPath();
			Files.writeString(wPath, Files.readString(wPath).replace("/usr/local/apache2", "/opt/Apache (x86)"));
		}
		assertTrue(wInstall.setInstall().contains("<status>ok</status>"));
		String wConf = wInstall.read("SOFTS/HTTPD/conf/httpd.conf");
		// The new ServerRoot is the tools path plus /SOFTS/HTTPD in quotes, and no trace of the
		// old path may remain.
		assertTrue(wConf, wConf.contains("ServerRoot \"" + wInstall.pTools.getPath() + "/SOFTS/HTTPD\"\n") && !wConf.contains("(x86)"));
	}

	@Test
	public void setX3WorldTakesASolutionWithoutHttpAndEmptyData() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		wInstall.setInstall();
		String wSolution = "<solutions><solution id=\"SOL1\" product=\"DEMO\"><dossiers><dossier id=\"FOLDER1\"/></dossiers><connexions>"
				+ "<connexion applisrv=\"yes\"><host id=\"localhost\"/><port id=\"16160\"/></connexion></connexions></solution></solutions>";
		assertTrue(wInstall.run("setx3world", wSolution).contains("<status>ok</status>"));
		// An empty body after a solution is set must still answer ok, and getx3world must then
		// still return SOL1.
		assertTrue(wInstall.run("setx3world", "").contains("<status>ok</status>"));
		assertTrue(wInstall.run("getx3world", "").contains("<solution id=\"SOL1\""));
	}

	@Test
	public void x3WorldRebuiltKeepsItsBoServer() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		wInstall.setInstall();
		String wSolution = "<solutions><solution id=\"SOL1\" product=\"DEMO\"><dossiers><dossier id=\"FOLDER1\"/></dossiers><connexions>"
				+ "<connexion applisrv=\"yes\"><host id=\"localhost\"/><port id=\"16160\"/></connexion></connexions>"
				+ "<boserver hostname=\"bo1\" port=\"8080\" contexte=\"bo\"/></solution></solutions>";
		assertTrue(wInstall.run("setx3world", wSolution).contains("<status>ok</status>"));
		// without the solutions as set, getx3world builds them from the X3 world
		Files.delete(new File(wInstall.pTools, "TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml").toPath());
		String wReply = wInstall.run("getx3world", "");
		// [^>]* allows other attributes before hostname, so their order in the rebuilt element
		// does not matter.
		assertTrue(wReply, wReply.matches("(?s).*<boserver [^>]*hostname=\"bo1\".*"));
	}

	@Test
	public void unknownRequestAndMissingInstallAreErrors() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		// No setInstall here, so there is no install configuration to read.
		String wReply = wInstall.run("getconfig", "");
		assertTrue(wReply, wReply.contains("<status>ko</status>") && wReply.contains("Install configuration file not found"));
		assertEquals(1, CAdminServerMain.getExitValue());
		assertTrue(wInstall.run("nothing", "").contains("The request [nothing] is unknown."));
	}
}
