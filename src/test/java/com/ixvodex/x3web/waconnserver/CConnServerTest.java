package com.ixvodex.x3web.waconnserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvodex.x3web.bus.CX3WebServiceRegistrar;
import com.ixvodex.x3web.bus.IX3WebServiceLangFileProvider;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J20: WACONNSERVER in the container: the Sadfsq pool of the solutions of the X3 world and the
 * cache of the descriptions served to the other web apps.
 */
public class CConnServerTest {

	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		sTomcat = CX3WebTestContainer.start(true);
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
	}

	@Test
	public void poolAndCacheOfTheSolutionsAnswer() throws Exception {
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACONNSERVER/servlet/ConnPoolSvc").contains("poolentries id=\"X3_SOL\""));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACONNSERVER/servlet/ConnPoolSvc?Current=21&Choice=21").contains("16160"));
		String wLoad = CX3WebTestContainer.get(sTomcat, "/WACONNSERVER/servlet/ConnCacheSvc?Current=21&Choice=21&Action=LOAD");
		assertTrue(wLoad.contains("solution library(ies)"));
		assertNotNull(CX3WebServiceRegistrar.getRegistrar().getService(IX3WebServiceLangFileProvider.class.getName()));
	}
}
