/*
 * Writes three description files under X3_PUB in the working folder and starts a loopback runtime,
 * then starts the container with the runtime's ADXD port. The tests check the pool, trace and
 * cache pages of WACONNSERVER against that runtime. The AfterClass stops both in reverse order and
 * deletes the X3_PUB tree, so the working folder is left as it was found. The two LOAD tests read
 * the same cache page and check counts that go with the files written at start.
 */
package com.ixvodex.x3web.waconnserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3web.bus.CX3WebServiceRegistrar;
import com.ixvodex.x3web.bus.IX3WebServiceLangFileProvider;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WACONNSERVER in the container: the Sadfsq pool of the solutions of the X3 world and the
 * cache of the descriptions served to the other web apps, on a loopback runtime whose Sadfsq
 * server serves the files of X3_PUB in the working folder.
 */
public class CConnServerTest {

	/**
	 * A relative path, resolved against the JVM's working folder.
	 */
	private static final Path X3_PUB = Paths.get("X3_PUB");
	private static CX3Runtime sRuntime;
	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		// Each entry becomes a .xml file holding only an empty ADXDESC element, with its parent
		// folders created first.
		for (String wFile : new String[] { "X3WEB/GEN/ALL/PAR/connectx3langs", "X3_ROOT/GEN/ALL/LIB/connectx3libs", "X3_ROOT/GEN/ALL/LIB/connectx3libslangs" }) {
			Files.createDirectories(X3_PUB.resolve(wFile).getParent());
			Files.writeString(X3_PUB.resolve(wFile + ".xml"), "<ADXDESC/>");
		}
		sRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		// The container needs the runtime's port, so it starts after the runtime.
		sTomcat = CX3WebTestContainer.start(true, sRuntime.getAdxdPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
		sRuntime.endServices();
		try (Stream<Path> wPaths = Files.walk(X3_PUB)) {
			// Reverse order visits children before their folder, so each folder is already empty
			// when it is deleted.
			wPaths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	private static String load() throws Exception {
		return CX3WebTestContainer.get(sTomcat, "/WACONNSERVER/servlet/ConnCacheSvc?Current=21&Choice=21&Action=LOAD");
	}

	@Test
	public void poolAndCacheOfTheSolutionsAnswer() throws Exception {
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACONNSERVER/servlet/ConnPoolSvc").contains("poolentries id=\"X3_SOL\""));
		// The pool page shows the runtime's port, tying the pool entries to the loopback runtime.
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACONNSERVER/servlet/ConnPoolSvc?Current=21&Choice=21").contains(String.valueOf(sRuntime.getAdxdPort())));
		// The app registers a language file provider in the shared registrar when it starts.
		assertNotNull(CX3WebServiceRegistrar.getRegistrar().getService(IX3WebServiceLangFileProvider.class.getName()));
	}

	@Test
	public void startAllAndStopAllActOnEveryEntrySet() throws Exception {
		String wPage = "/WACONNSERVER/servlet/ConnPoolSvc?Current=20&Choice=20&poolId=*&Action=";
		// poolId=* acts on every entry set: after stoppool no entry may still show started.
		assertFalse(CX3WebTestContainer.get(sTomcat, wPage + "stoppool").contains("statelib=\"started\""));
		// After startpool, no entry may still show stopped.
		assertFalse(CX3WebTestContainer.get(sTomcat, wPage + "startpool").contains("statelib=\"stopped\""));
	}

	@Test
	public void traceViewListsTheTraceClients() throws Exception {
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACONNSERVER/servlet/ConnTraceSvc").contains("javascript:selectOneTraceCli('"));
	}

	@Test
	public void loadAsksTheCacheServerForTheFolderParameters() throws Exception {
		// The count of 1 goes with the single file written under the PAR folder at start.
		assertTrue(load().contains("1 folder parameter(s) loaded"));
	}

	@Test
	public void loadFindsTheSolutionLibrariesInTheFirstFolderOfTheSolution() throws Exception {
		// The count of 2 goes with the two connectx3libs files written under X3_ROOT at start.
		assertTrue(load().contains("2 solution library(ies)"));
	}
}
