/*
 * Builds an install tree under aRoot from the template. The constructor copies the tools and makes
 * an empty data folder. run and runFile write a request file in data, call CAdminServerMain.main
 * in this JVM and read the reply back from data. preparePatchTree, setInstall and startWebServices
 * build on these.
 */
package com.ixvodex.adminsrv;

import com.ixvodex.adminsrv.awis.main.CAdminServerMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;

/**
 * An install tree copied from the template 002_com/src/install/tools (folders tools and data of
 * aRoot), and the requests of the admin server run on it.
 */
public class CAdminInstall {

	/**
	 * Relative, so it is resolved from the working directory, like the stubs path in
	 * startWebServices.
	 */
	public static final File TEMPLATE = new File("002_com/src/install");

	/** copies the folder aSrc in aDst, with the permissions of its files */
	public static void copy(File aSrc, File aDst) throws IOException {
		// Files.walk lists a folder before its contents, so each target folder exists before its
		// files are copied. The try closes the stream.
		try (Stream<Path> wPaths = Files.walk(aSrc.toPath())) {
			for (Path wPath : (Iterable<Path>) wPaths::iterator) {
				// The relative part goes through a string so it resolves under aDst: with aSrc
				// tools, tools/TOOLS/x becomes aDst/TOOLS/x.
				Path wDst = aDst.toPath().resolve(aSrc.toPath().relativize(wPath).toString());
				// Without REPLACE_EXISTING, a file already at the target makes Files.copy throw
				// FileAlreadyExistsException, so a root reused with the same files fails.
				if (Files.isDirectory(wPath)) Files.createDirectories(wDst);
				else Files.copy(wPath, wDst, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	public final File pData;
	public final File pTools;

	public CAdminInstall(File aRoot) throws IOException {
		pTools = new File(aRoot, "tools");
		pData = new File(aRoot, "data");
		copy(new File(TEMPLATE, "tools"), pTools);
		pData.mkdirs();
	}

	/** ----
	 * Lays the admin jar (the classes of this build) as TOOLS/ADXADMIN/ADXADMIN.jar, with the
	 * folders of a patch preparation.
	 *
	 * @return the folder PREPAREPATCH
	 */
	public File preparePatchTree() throws Exception {
		File wAdxAdmin = new File(pTools, "TOOLS/ADXADMIN");
		new File(wAdxAdmin, "SHARED/LIB").mkdirs();
		// The code source of CAdminServerMain, the classes folder of this build, which is walked
		// below.
		Path wClasses = Path.of(CAdminServerMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (JarOutputStream wJar = new JarOutputStream(new FileOutputStream(new File(wAdxAdmin, "ADXADMIN.jar"))); Stream<Path> wPaths = Files.walk(wClasses)) {
			for (Path wPath : (Iterable<Path>) wPaths::iterator) {
				if (Files.isDirectory(wPath)) continue;
				// Jar entry names use '/' whatever the platform's separator.
				wJar.putNextEntry(new JarEntry(wClasses.relativize(wPath).toString().replace(File.separatorChar, '/')));
				Files.copy(wPath, wJar);
			}
		}
		File wDir = new File(pTools, "PREPAREPATCH");
		// mkdirs leaves folders that already exist as they are.
		for (String wSub : new String[] { "cmds_postpatch", "logs", "replies", "ends" }) new File(wDir, wSub).mkdirs();
		return wDir;
	}

	public String read(String aToolsPath) throws IOException {
		return Files.readString(new File(pTools, aToolsPath).toPath());
	}

	/** @return the reply of the request aId with the input data aData */
	public String run(String aId, String aData) throws Exception {
		// aData goes in unescaped, so it must be XML that fits inside data: "<entries id=\"*\"/>"
		// becomes the single child of data.
		return runFile(aId, "<x3webadmin><request id=\"" + aId + "\"><data>" + aData + "</data></request></x3webadmin>");
	}

	/** @return the reply of the request file aXml */
	public String runFile(String aName, String aXml) throws Exception {
		File wFile = new File(pData, aName + ".xml");
		Files.writeString(wFile.toPath(), aXml);
		// The server runs in this JVM. The options give the tools and data folders, the request
		// file and the reply name.
		CAdminServerMain.main(new String[] { "-t", pTools.getPath(), "-d", pData.getPath(), "-p", wFile.getPath(), "-r", aName + ".reply.xml", "-noexit" });
		// The reply name is relative, and the reply is read here from the data folder.
		return Files.readString(new File(pData, aName + ".reply.xml").toPath());
	}

	/** ----
	 * Starts the web-service stand-in (stubs/src/main/webapps/WAWSVCSERVER) for this install in an
	 * embedded Tomcat on a free port, sets this port in the configuration (setconfig) and checks
	 * the services answer (poolgetvers): the SOAP client of the JVM is so set up while a container
	 * runs (set up after one has stopped, Axis reaches the class loader of its stopped web app).
	 */
	public Tomcat startWebServices(File aBaseDir) throws Exception {
		// Set before the container starts and before any request, so the web app and the admin
		// server both see this install.
		System.setProperty("ixvodex.x3web.install.progroot", pTools.getAbsolutePath());
		System.setProperty("ixvodex.x3web.install.approot", pData.getAbsolutePath());
		Tomcat wTomcat = new Tomcat();
		wTomcat.setBaseDir(aBaseDir.getAbsolutePath());
		// Port 0 asks for a free port, known only once the server has started.
		wTomcat.setPort(0);
		wTomcat.setAddDefaultWebXmlToWebapp(false);
		wTomcat.addWebapp("/WAWSVCSERVER", new File("stubs/src/main/webapps/WAWSVCSERVER").getAbsolutePath());
		wTomcat.getConnector();
		wTomcat.start();
		// The port is read after start, once it is bound.
		run("setconfig", "<all.tomcat.tomcathttpport>" + wTomcat.getConnector().getLocalPort() + "</all.tomcat.tomcathttpport>");
		String wReply = run("poolgetvers", "<entries id=\"*\"/>");
		// Any reply without an ok status stops the set-up, with the reply's text as the message.
		if (!wReply.contains("<status>ok</status>")) throw new IllegalStateException(wReply);
		return wTomcat;
	}

	/** @return the reply of the request setinstall of 002_com/src/install/requests */
	public String setInstall() throws Exception {
		String wXml = Files.readString(new File(TEMPLATE, "requests/setinstall.xml").toPath());
		// The @TOOLS@ and @DATA@ placeholders in the template take this install's folders.
		return runFile("setinstall", wXml.replace("@TOOLS@", pTools.getPath()).replace("@DATA@", pData.getPath()));
	}
}
