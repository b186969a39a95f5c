/*
 * Starts one container for the whole class, serving the install of WACACHESERVER, and stops it
 * after. The cache CLI tester puts a content and then creates and deletes a collection. Each
 * effect is checked by an HTTP get on the CacheSvc servlet. After that tester is disposed, the X3
 * world tester looks up an application in the tool folder of the container's install.
 */
package com.ixvodex.testers.cache.cachecli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.testers.cache.x3world.CTesterX3World;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cache tester works on the cache of the install of WACACHESERVER, which serves what it
 * put; the X3 world tester reads the world of the install.
 */
public class CTesterCacheCliTest {

	/**
	 * The query repeats the values the tester commands use (900, 1000, hello, ENG, and
	 * X3_SOL+X3WEB with the plus encoded as %2B). The final ask value is appended per check, F for
	 * the content and E for existence.
	 */
	private static final String ASK = "/WACACHESERVER/servlet/CacheSvc?A=900&B=1000&C=hello&E=ENG&I=X3_SOL%2BX3WEB&ask=";
	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		sTomcat = CX3WebTestContainer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
	}

	@Test
	public void testersWorkOnTheInstall() throws Exception {
		CTesterCacheCli wTester = new CTesterCacheCli(new String[] { "ENG", "-nointeractive" });
		wTester.initTester();
		assertTrue(wTester.execLine("set localhost 16160 X3WEB"));
		wTester.execLine("put file 900 1000 hello");
		assertTrue(CX3WebTestContainer.get(sTomcat, ASK + "F").contains("<cr:CONTENT>hello</cr:CONTENT>"));
		wTester.execLine("coll new 900 1000 ENG X3_SOL+X3WEB");
		wTester.execLine("coll delete");
		// After the collection is deleted, the servlet reports it no longer exists.
		assertTrue(CX3WebTestContainer.get(sTomcat, ASK + "E").contains("<cc:EXIST>0</cc:EXIST>"));
		// commands it doesn't know go to the console
		assertFalse(wTester.execLine("foo"));
		wTester.disposeTester();
		CTesterX3World wWorld = new CTesterX3World(new String[] { CX3WebTestContainer.ROOT + "/FILES/tool", "-nointeractive" });
		wWorld.initTester();
		assertTrue(wWorld.execLine("findapp localhost 16160 X3WEB"));
		wWorld.disposeTester();
	}
}
