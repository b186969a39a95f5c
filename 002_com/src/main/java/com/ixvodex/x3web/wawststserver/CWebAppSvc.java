/*
 * Besides the lazily built resources and the virtual path, gives access to the web app's sample
 * data folder. It resolves the QLF folder of the WSTSTSERVER custom data on each call and looks
 * files up in it. getExistingQlfFile finds one file by id plus extension, and
 * getExistingQlfSpgmIds lists the ids whose file names carry a given suffix. The constructor
 * records the servlet so other code can reach these instance methods through getWebAppSvc.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.x3web.bus.EWebAppId;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.templates.CWebAppBaseSvc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The init servlet of the web app WAWSTSTSERVER (loaded first): it gives the services of the web
 * app their install parameters (config.ini of the program root that the system property
 * "ixvodex.x3web.install.progroot" gives), their resources in the install language, the virtual
 * path of the web app and the sample data of the subprograms: the files
 * "&lt;id&gt;&lt;suffix&gt;&lt;extension&gt;" of the folder _CUSTOMERS/WSVCTESTER/QLF of the data root.
 */
public class CWebAppSvc extends CWebAppBaseSvc {

	private static final long serialVersionUID = 1L;

	private static CWebAppResources sWebAppResources = null;

	/**
	 * Null until the container builds the servlet.
	 */
	private static CWebAppSvc sWebAppSvc = null;

	/** ----
	 * @return the virtual path of the web app ("/WAWSTSTSERVER"), the install parameter
	 *         "tsvc.server.wststvirtualpath"
	 */
	public static String getVirtualPath() {
		return getInstallParams().getProperty(CInstallParams.WSTSTVIRTUALPATH);
	}

	public static synchronized CWebAppResources getWebAppResources() {
		if (sWebAppResources == null) {
			sWebAppResources = new CWebAppResources(getInstallParams().getLanguage());
		}
		return sWebAppResources;
	}

	public static CWebAppSvc getWebAppSvc() {
		return sWebAppSvc;
	}

	public CWebAppSvc() {
		super("WAWSTSTSERVER");
		sWebAppSvc = this;
	}

	/** ----
	 * @return the file of the sample data aSpgmId (suffix of its format included), null if it has
	 *         none
	 */
	public CXFileUtf8 getExistingQlfFile(String aSpgmId, String aExtension) {
		try {
			CXFileUtf8 wFile = new CXFileUtf8(getQlfDir(), aSpgmId + aExtension);
			// Any failure, including one resolving the folder, returns null just as a missing file
			// does; e.g. id "ABC" with ".xml" looks for ABC.xml.
			return wFile.isFile() ? wFile : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** ----
	 * @return the sorted ids of the subprograms that have sample data with the suffix aSuffix
	 */
	public List<String> getExistingQlfSpgmIds(String aSuffix) throws Exception {
		List<String> wIds = new ArrayList<>();
		// listFiles gives null for a missing or unreadable folder, which is treated as an empty
		// one.
		File[] wFiles = getQlfDir().listFiles(File::isFile);
		for (File wFile : wFiles != null ? wFiles : new File[0]) {
			String wName = wFile.getName();
			int wEnd = wName.lastIndexOf('.');
			// Only the last extension is cut: "ABC_IN.xml" with suffix "_IN" gives "ABC". Names
			// without a dot, or whose only dot is the first character, are skipped.
			if (wEnd > 0 && wName.substring(0, wEnd).endsWith(aSuffix)) wIds.add(wName.substring(0, wEnd - aSuffix.length()));
		}
		Collections.sort(wIds);
		return wIds;
	}

	private CXFileDir getQlfDir() throws Exception {
		return getInstallParams().getDataCustom(EWebAppId.WSTSTSERVER, "QLF");
	}
}
