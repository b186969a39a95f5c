/*
 * Builds and starts an embedded Tomcat. main reads the arguments and then blocks on the server.
 * start sets the program-root property and picks the port. It then adds one context per web-app
 * folder, each with the shared static folder behind it and a default servlet, and starts the
 * server. The CX3WebLifecycleListener added to the server receives its lifecycle events.
 */
package com.zenvonor.x3.shared.tomcat;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * The servlet container of the web apps: an embedded Tomcat serving each folder
 * [part]/src/main/webapps/[name] of the parts 002_com, 004_com and stubs as the context /[name],
 * with the static files of 002_com/src/main/webshared (Server.css, AllSvc.js...) in every one.
 * The program root of the install (system property ixvodex.x3web.install.progroot) gives the
 * port: its parameter all.tomcat.tomcathttpport.<br/>
 * Usage, from the folder 002_com/run (the relative paths of the install are from there):
 * CX3WebTomcat [programRoot [port [projectRoot]]] (default FILES/tool, the port of the install
 * and ../..).
 */
public class CX3WebTomcat {

	private static final String[] PARTS = { "002_com", "004_com", "stubs" };
	private static final String PROGROOT_DEFAULT = "FILES/tool";
	private static final String SHARED_STATIC = "002_com/src/main/webshared";

	public static void main(String[] aArgs) throws Exception {
		// With no arguments the program root is FILES/tool, the port is -1 (the install's) and the
		// project root is ../..
		File wProgramRoot = new File(aArgs.length > 0 ? aArgs[0] : PROGROOT_DEFAULT);
		Tomcat wTomcat = start(new File(aArgs.length > 2 ? aArgs[2] : "../.."), wProgramRoot, aArgs.length > 1 ? Integer.parseInt(aArgs[1]) : -1);
		// getLocalPort gives the bound port, which is the real one when 0 asked for a free port.
		System.out.println("X3Web container on http://localhost:" + wTomcat.getConnector().getLocalPort() + "/WAROOTSERVER/");
		// Blocks until the server is told to shut down.
		wTomcat.getServer().await();
	}

	/** ----
	 * Starts the container.
	 *
	 * @param aBaseDir the root of the project
	 * @param aPort the port, 0 for a free one, -1 for the one of the install
	 */
	public static Tomcat start(File aBaseDir, File aProgramRoot, int aPort) throws Exception {
		// Set first, because CRsrcProviders finds the program root through this property.
		System.setProperty(CInstallParams.PARAM_SYS_PROGROOT, aProgramRoot.getAbsolutePath());
		// 8124 is passed as the default when the install gives no port.
		int wPort = aPort >= 0 ? aPort
				: CInstallParams.getInstallParams((ITracer) null, aProgramRoot.getAbsolutePath()).getIntProperty(CInstallParams.TOMCATHTTPPORT, 8124);
		Tomcat wTomcat = new Tomcat();
		wTomcat.setBaseDir(new File(aBaseDir, "target/x3web/tomcat").getAbsolutePath());
		wTomcat.setPort(wPort);
		// With no default web.xml, the default servlet, the MIME types and the welcome file are
		// added below by hand.
		wTomcat.setAddDefaultWebXmlToWebapp(false);
		// Creates the HTTP connector; without this call the server listens on no port.
		wTomcat.getConnector();
		wTomcat.getServer().addLifecycleListener(new CX3WebLifecycleListener());
		File wShared = new File(aBaseDir, SHARED_STATIC);
		for (String wPart : PARTS) {
			File[] wWebApps = new File(aBaseDir, wPart + "/src/main/webapps").listFiles(File::isDirectory);
			// listFiles gives null when the part has no webapps folder, and that part is then
			// skipped.
			if (wWebApps == null) continue;
			for (File wWebApp : wWebApps) {
				Context wContext = wTomcat.addWebapp("/" + wWebApp.getName(), wWebApp.getAbsolutePath());
				((StandardJarScanner) wContext.getJarScanner()).setScanClassPath(false);
				WebResourceRoot wResources = new StandardRoot(wContext);
				// Post resources are looked up after the web app's own files, so a file of the
				// same name in the web app hides the shared one.
				wResources.addPostResources(new DirResourceSet(wResources, "/", wShared.getAbsolutePath(), "/"));
				wContext.setResources(wResources);
				Tomcat.addServlet(wContext, "default", new DefaultServlet());
				wContext.addServletMappingDecoded("/", "default");
				Tomcat.addDefaultMimeTypeMappings(wContext);
				wContext.addWelcomeFile("index.html");
			}
		}
		wTomcat.start();
		return wTomcat;
	}
}
