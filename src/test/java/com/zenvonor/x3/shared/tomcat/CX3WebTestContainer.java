package com.zenvonor.x3.shared.tomcat;

import com.ixvodex.x3web.installparams.CInstallParams;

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

	private static void copy(String aFrom, Path aTo) throws Exception {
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
		if (Files.exists(ROOT)) try (Stream<Path> wPaths = Files.walk(ROOT)) {
			wPaths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		copy("002_com/src/main/webapps", ROOT.resolve("base/002_com/src/main/webapps"));
		copy("002_com/src/main/webshared", ROOT.resolve("base/002_com/src/main/webshared"));
		Path wConfig = ROOT.resolve("FILES/tool/TOOLS/ADXADMIN/CONFIG/config.ini");
		copy("002_com/run/FILES/tool", ROOT.resolve("FILES/tool"));
		Files.writeString(wConfig, Files.readString(wConfig).replace("=FILES/", "=" + ROOT + "/FILES/")
				+ (aConnPool ? "" : "conn.cconncachesvc.activate.on=off\n"));
		// a new install: the one an other test read is forgotten
		java.lang.reflect.Field wField = CInstallParams.class.getDeclaredField("installParams");
		wField.setAccessible(true);
		wField.set(null, null);
		return CX3WebTomcat.start(ROOT.resolve("base").toFile(), ROOT.resolve("FILES/tool").toFile(), 0);
	}

	public static void stop(Tomcat aTomcat) throws Exception {
		aTomcat.stop();
		aTomcat.destroy();
	}
}
