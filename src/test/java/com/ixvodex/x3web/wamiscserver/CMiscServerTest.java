/*
 * Tests WAMISCSERVER inside one Tomcat that CX3WebTestContainer starts before the first test and
 * stops after the last, so every test shares that container and its install. Two tests fetch
 * servlet pages by path and only check that the reply text holds given strings. The sub-patch test
 * builds a zip and writes it as patch 150.02 against 150.01 with CPatcherUtil. It refreshes the
 * shared CSubPatchList, installs the patch and checks the client and history folders, then
 * reinstalls 150.01 and deletes 150.02 so the install ends as it began. The last test reads a
 * patch archive through CSubPatchDeliveryList and checks through /proc/self/fd that the zip is no
 * longer held open.
 */
package com.ixvodex.x3web.wamiscserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXLog;
import com.zenvonor.x3.patcher.CPatcherUtil;
import com.zenvonor.x3.patcher.CSubPatch;
import com.zenvonor.x3.patcher.CSubPatchDeliveryList;
import com.zenvonor.x3.patcher.CSubPatchList;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WAMISCSERVER in the container, its administration and information pages, and the
 * sub-patches of the web client it manages (upload, install, uninstall, delete, list).
 */
public class CMiscServerTest {

	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		// Started once for all tests, so state one test leaves in the install, such as a
		// sub-patch, is seen by the others, which JUnit runs in no set order.
		sTomcat = CX3WebTestContainer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
	}

	@Test
	public void adminAndInfosPagesShowTheInstall() throws Exception {
		// Param1 is URL-encoded: %2B is the plus sign, so the application selected is
		// X3_SOL+X3WEB, the text the reply is then checked for.
		String wApp = CX3WebTestContainer.get(sTomcat, "/WAMISCSERVER/servlet/AdminSvc?Current=30&Choice=30&Action=SELECT&Param1=X3_SOL%2BX3WEB");
		assertTrue(wApp.contains("X3_SOL+X3WEB") && wApp.contains("16160"));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WAMISCSERVER/servlet/InfosSvc?Current=24&Choice=24").contains("x3world.xml"));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WAMISCSERVER/servlet/HistoryManagerSvc").contains("CHistoryManagerSvc"));
	}

	@Test
	public void batchAskOfAnApplicationGivesItsXml() throws Exception {
		// With Batch=yes the reply is XML rather than a page, and STATUS 1 is what the assertion
		// takes as success.
		String wReply = CX3WebTestContainer.get(sTomcat, "/WAMISCSERVER/servlet/AdminSvc?Batch=yes&Current=31&Choice=31&adapiapp=X3_SOL%2BX3WEB");
		assertTrue(wReply, wReply.contains("<STATUS>1</STATUS>") && wReply.contains("<adapiapplication id=\"X3_SOL+X3WEB\""));
	}

	@Test
	public void subPatchesAreUploadedInstalledUninstalledAndDeleted() throws Exception {
		// The folder of the install's patch files: the patch built below is written there, and
		// install and delete are given it.
		CXFileDir wPatchDir = CWebAppSvc.getInstallParams().getDataPatchesDir();
		CSubPatchList wList = CSubPatchManagerSvc.getCSubPatchManager().getSubPatchList();
		assertTrue(wList.isExists("150.01")); // the version installed, saved at start
		Path wZip = Files.createTempFile("subpatch", ".zip");
		// The zip holds what the sub-patch delivers: Man.xml with the id 150.02, a file, a file in
		// a sub-folder and a history entry whose name uses a backslash.
		try (ZipOutputStream wZos = new ZipOutputStream(new FileOutputStream(wZip.toFile()))) {
			wZos.putNextEntry(new ZipEntry("DATA/Man.xml"));
			wZos.write("<man id=\"150.02\" build=\"2\"/>".getBytes(StandardCharsets.UTF_8));
			wZos.putNextEntry(new ZipEntry("DATA/patched.txt"));
			wZos.write("patched".getBytes(StandardCharsets.UTF_8));
			wZos.putNextEntry(new ZipEntry("DATA/added/sub.txt")); // in a folder the client lacks
			wZos.write("in a folder".getBytes(StandardCharsets.UTF_8));
			wZos.putNextEntry(new ZipEntry("DELIVRY\\subpatch.his")); // a history entry, as build writes it
			wZos.write("history".getBytes(StandardCharsets.UTF_8));
		}
		// Written under the name 150.02.zip, the version the list is then asked for, as a patch on
		// the base 150.01.
		CPatcherUtil.writeNewFilePatch(new CXFile(wZip.toFile()), new CXFile(wPatchDir, "150.02.zip"), false, "150.01");
		// The list was read before the file was written, so it is refreshed for 150.02 to be
		// found.
		wList.refesh("150.01");
		// The log that the install and delete steps write to, under the container root with the
		// name subpatch.
		CXLog wLog = new CXLog(new CXFileDir(CX3WebTestContainer.ROOT.toString()), "subpatch", 1);
		wList.getSubPatch("150.02").install(wPatchDir, wLog);
		Path wClient = Path.of(CSubPatchManagerSvc.getPathClient());
		// The DATA entries land in the client folder without their DATA prefix, and the DELIVRY
		// entry lands in the patch directory of the history folder, its backslash taken as a
		// separator.
		assertEquals("patched", Files.readString(wClient.resolve("patched.txt")));
		assertEquals("in a folder", Files.readString(wClient.resolve("added/sub.txt")));
		assertEquals("history", Files.readString(Path.of(CSubPatchManagerSvc.getPathHistory(), CPatcherUtil.PATCH_DIR, "subpatch.his")));
		// The install records its version in the install property all.control.installpatch.
		assertEquals("150.02", CWebAppSvc.getInstallParams().getProperty("all.control.installpatch"));
		wList.getSubPatch("150.01").install(wPatchDir, wLog); // back to the version saved
		// Man.xml holds 150.01 again, so the reinstall replaced the file that 150.02 had written.
		assertTrue(Files.readString(wClient.resolve("Man.xml")).contains("150.01"));
		// Deleting the file and refreshing leaves the list as it was at the start, with no 150.02
		// for a later test to find.
		assertTrue(wList.getSubPatch("150.02").delete(wPatchDir, wLog));
		wList.refesh("150.01");
		assertFalse(wList.isExists("150.02"));
	}

	@Test
	public void patchArchiveIsClosedOnceRead() throws Exception {
		// A temporary folder of its own, so the archive read here is apart from the install's
		// patch folder.
		Path wDir = Files.createTempDirectory("subpatches");
		Path wZip = wDir.resolve("150.03.zip");
		try (ZipOutputStream wZos = new ZipOutputStream(new FileOutputStream(wZip.toFile()))) {
			wZos.putNextEntry(new ZipEntry("DELIVRY\\delivery_15003.xml"));
			wZos.write("<delivery id=\"15003\"><bug>fixed</bug></delivery>".getBytes(StandardCharsets.UTF_8));
		}
		CXFileDir wPatchDir = new CXFileDir(wDir.toString());
		// Reads the delivery entries found under the DELIVRY prefix in the archive of the
		// sub-patch.
		CSubPatchDeliveryList wList = new CSubPatchDeliveryList(wPatchDir, new CSubPatch(wZip.toFile(), wPatchDir), "DELIVRY");
		// The entry's id is the id attribute of the delivery element, 15003.
		assertEquals("15003", wList.get(0).getId());
		// Both sides are resolved to real paths, as the entries of /proc/self/fd are links to the
		// files the process holds open.
		for (File wFd : new File("/proc/self/fd").listFiles()) // the files this process holds open
			assertNotEquals(wZip.toRealPath().toString(), wFd.getCanonicalPath());
	}
}
