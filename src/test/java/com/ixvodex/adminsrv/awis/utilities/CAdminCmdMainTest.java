/*
 * Calls CAdminCmdMain.main with a -c command and its options, and checks the files each command
 * writes. The first test is a chain in which each step reads what the previous one wrote. The
 * repository is built from the tab separated text, stamped with an install version and patch, and
 * has its labels exported. Then the models of a fresh install are regenerated. The other tests
 * round-trip the datatype labels through a properties file.
 */
package com.ixvodex.adminsrv.awis.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.adminsrv.CAdminInstall;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The repository built from a tab separated text, its install version set, its labels
 * written, every one, and read back; the models of an install filled.
 */
public class CAdminCmdMainTest {

	@Rule
	public TemporaryFolder pTmp = new TemporaryFolder();

	@Test
	public void repositoryIsBuiltVersionedAndModelsFilled() throws Exception {
		File wRep = new File(pTmp.getRoot(), "xrepository.xml");
		String wTypes = new File(CAdminInstall.TEMPLATE, "tools/TOOLS/ADXADMIN/xrepositorydatatypes.xml").getPath();
		CAdminCmdMain.main(new String[] { "-c", "setReposit", "-src", new File(CAdminInstall.TEMPLATE, "xrepository.txt").getPath(), "-rep", wRep.getPath(),
				"-types", wTypes, "-build", "7" });
		// This command rewrites the repository in place, so the file read next carries patch 2.
		CAdminCmdMain.main(new String[] { "-c", "setinstallinfos", "-src", wRep.getPath(), "-ivers", "1.1", "-ipatch", "2" });
		String wXml = Files.readString(wRep.toPath());
		assertTrue(wXml, wXml.contains("patch=\"2\"") && wXml.contains("<servicesbefore>http:stop</servicesbefore>"));
		// The export writes a properties file named after the repository into the -data folder,
		// with one field line per repository entry.
		CAdminCmdMain.main(new String[] { "-c", "libsexport", "-data", pTmp.getRoot().getPath(), "-rep", wRep.getPath(), "-services",
				new File(CAdminInstall.TEMPLATE, "tools/TOOLS/ADXADMIN/xservicesinfos.xml").getPath(), "-types", wTypes });
		assertTrue(Files.readString(new File(pTmp.getRoot(), "xrepository_libs.properties").toPath()).contains("field.all.apache.apacheport=Apache port"));
		CAdminInstall wInstall = new CAdminInstall(pTmp.newFolder());
		wInstall.setInstall();
		// The script is deleted first, so finding it again proves that generatemdls wrote it from
		// its model.
		new File(wInstall.pTools, "SHELLS/service_install.sh").delete();
		CAdminCmdMain.main(new String[] { "-c", "generatemdls", "-tools", wInstall.pTools.getPath() });
		assertTrue(wInstall.read("SHELLS/service_install.sh").contains("Tomcat service adxadmin_tomcat installed"));
	}

	@Test
	public void everyValueLabelIsExported() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		libs(wInstall, "libsexport");
		String wLibs = Files.readString(new File(pTmp.getRoot(), "xrepositorydatatypes_libs.properties").toPath());
		assertTrue(wLibs, wLibs.contains("value.yesno.no=No\n") && wLibs.contains("value.ssl.both=Http and https\n"));
		// Splitting on "<value " gives one more piece than there are value elements, and splitting
		// on "\nvalue\\." gives one more than there are label lines, so equal counts mean every
		// value got a label. For example, 3 values give 4 pieces on each side.
		assertEquals(wInstall.read("TOOLS/ADXADMIN/xrepositorydatatypes.xml").split("<value ").length, wLibs.split("\nvalue\\.").length);
	}

	@Test
	public void importedLabelsAreSetBack() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		libs(wInstall, "libsexport");
		File wLibs = new File(pTmp.getRoot(), "xrepositorydatatypes_libs.properties");
		// One exported label is changed, and the import must write it back into the lib attribute
		// of the matching value.
		Files.writeString(wLibs.toPath(), Files.readString(wLibs.toPath()).replace("value.yesno.no=No", "value.yesno.no=Nein"));
		libs(wInstall, "libsimport");
		assertTrue(wInstall.read("TOOLS/ADXADMIN/xrepositorydatatypes.xml").contains("<value lib=\"Nein\">no</value>"));
	}

	/** runs aCmd on the labels of the admin files of aInstall, their properties files in the temporary folder */
	private void libs(CAdminInstall aInstall, String aCmd) {
		// The helper always uses the three admin files of the install tree and the temporary root
		// for the properties, so an export followed by an import works on the same files.
		String wDir = aInstall.pTools.getPath() + "/TOOLS/ADXADMIN/";
		CAdminCmdMain.main(new String[] { "-c", aCmd, "-data", pTmp.getRoot().getPath(), "-rep", wDir + "xrepository.xml", "-services",
				wDir + "xservicesinfos.xml", "-types", wDir + "xrepositorydatatypes.xml" });
	}
}
