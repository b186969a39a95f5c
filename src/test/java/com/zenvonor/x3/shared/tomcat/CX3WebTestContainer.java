/*
 * Builds a fresh copy of the web apps, the stub web apps and the install tool tree under ROOT,
 * then rewrites the copied config files for the ports of this run. It also clears static caches
 * left by an earlier container and starts the container over the copy. Tests call start in a
 * @BeforeClass, get to fetch pages and stop in an @AfterClass; each start deletes what the
 * previous one wrote.
 */
package com.zenvonor.x3.shared.tomcat;

import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.world.CX3World;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts the container of the web apps of 002_com on a free port, on a copy of the web apps and
 * of the install (target/x3web-test), so that the tests write nothing in the project.
 */
public class CX3WebTestContainer {

	public static final Path ROOT = Paths.get("target/x3web-test").toAbsolutePath();

	/**
	 * Files.walk yields a folder before its content, so each target folder exists before its files
	 * are copied into it; existing files are overwritten.
	 */
	public static void copy(String aFrom, Path aTo) throws Exception {
		try (Stream<Path> wPaths = Files.walk(Paths.get(aFrom))) {
			for (Path wPath : (Iterable<Path>) wPaths::iterator) {
				Path wDst = aTo.resolve(Paths.get(aFrom).relativize(wPath).toString());
				if (Files.isDirectory(wPath)) Files.createDirectories(wDst);
				else Files.copy(wPath, wDst, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** @return the body of the page aPath ("/WACACHESERVER/servlet/...") */
	public static String get(Tomcat aTomcat, String aPath) throws Exception {
		// ISO-8859-1 maps every byte to one character, so any body decodes without error, though
		// multi-byte UTF-8 text comes out as several characters.
		try (InputStream wIn = new URL("http://localhost:" + aTomcat.getConnector().getLocalPort() + aPath).openStream()) {
			return new String(wIn.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	public static Tomcat start() throws Exception {
		return start(false);
	}

	/** ----
	 * @param aConnPool false to keep the pool of WACONNSERVER off (it is slow to close)
	 */
	public static Tomcat start(boolean aConnPool) throws Exception {
		// 16160 is the port x3world.xml already holds, so the replace in the next overload leaves
		// that file unchanged.
		return start(aConnPool, 16160);
	}

	/** ----
	 * @param aX3Port the port of the adxd of the X3 application of the X3 world (a loopback runtime
	 *        of the test); the web-service server stand-in of stubs is served too, and the servers
	 *        of the install (port 8124) are the container, on a free port
	 */
	public static Tomcat start(boolean aConnPool, int aX3Port) throws Exception {
		if (Files.exists(ROOT)) try (Stream<Path> wPaths = Files.walk(ROOT)) {
			// Reverse order deletes the deepest paths first, because File.delete fails on a folder
			// that is not yet empty.
			wPaths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		copy("002_com/src/main/webapps", ROOT.resolve("base/002_com/src/main/webapps"));
		copy("002_com/src/main/webshared", ROOT.resolve("base/002_com/src/main/webshared"));
		Path wConfig = ROOT.resolve("FILES/tool/TOOLS/ADXADMIN/CONFIG/config.ini");
		copy("002_com/run/FILES/tool", ROOT.resolve("FILES/tool"));
		copy("stubs/src/main/webapps", ROOT.resolve("base/stubs/src/main/webapps"));
		Path wX3World = ROOT.resolve("FILES/tool/TOOLS/ADXADMIN/CONFIG/x3world.xml");
		Files.writeString(wX3World, Files.readString(wX3World).replace("portnum=\"16160\"", "portnum=\"" + aX3Port + '"'));
		int wPort;
		// Port 0 makes the system pick a free port; the socket is closed at once so that the
		// container can bind that port.
		try (java.net.ServerSocket wSocket = new java.net.ServerSocket(0)) {
			wPort = wSocket.getLocalPort();
		}
		// Relative paths become absolute under ROOT, and port 8124 becomes the free port. Example:
		// with ROOT /p, a line x=FILES/tool becomes x=/p/FILES/tool. The appended line turns the
		// connection cache off unless aConnPool is true.
		Files.writeString(wConfig, Files.readString(wConfig).replace("=FILES/", "=" + ROOT + "/FILES/").replace("port=8124", "port=" + wPort)
				+ (aConnPool ? "" : "conn.cconncachesvc.activate.on=off\n"));
		// a new install and X3 world: the ones an other test read (or a stopped web app released)
		// are forgotten
		for (Class<?> wClass : new Class<?>[] { CInstallParams.class, CX3World.class }) {
			// The static fields are set to null through reflection, so the next read loads the
			// copy just written instead of a value cached by an earlier start.
			java.lang.reflect.Field wField = wClass.getDeclaredField(wClass == CX3World.class ? "x3world" : "installParams");
			wField.setAccessible(true);
			wField.set(null, null);
		}
		// the class loaders the web-service client found (those of a stopped container) are forgotten
		for (String wName : new String[] { "loaders", "nameDiscoverer" }) {
			java.lang.reflect.Field wField = org.apache.axis.AxisProperties.class.getDeclaredField(wName);
			wField.setAccessible(true);
			wField.set(null, null);
		}
		return CX3WebTomcat.start(ROOT.resolve("base").toFile(), ROOT.resolve("FILES/tool").toFile(), wPort);
	}

	public static void stop(Tomcat aTomcat) throws Exception {
		aTomcat.stop();
		aTomcat.destroy();
	}
}
