/*
 * Singleton that resolves a resource to a file under the install data root and parses it as an XML
 * DOM. The first getServiceResourcesManager call fixes the trace client; later calls return the
 * same object and ignore their argument. getDom reads the data root from the install parameters on
 * every call, so no path or document is cached.
 */
package com.zenvonor.x3.bundle.internal.resources.manager;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.bundle.resources.manager.IServiceResourceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.w3c.dom.Document;

/**
 * The resource manager of the process: reads the resources in the source tree of the data root
 * of the install, "&lt;data&gt;/SOURCE/&lt;solution&gt;/X3_PUB/&lt;dossier&gt;/&lt;path&gt;&lt;ext&gt;" (the
 * layout of the cache).
 */
public class CResourceManagerServiceImpl implements IServiceResourceManager {

	private static CResourceManagerServiceImpl sResourceManager;

	/** ----
	 * @return the resource manager of the process, made at the first call
	 */
	public static synchronized IServiceResourceManager getServiceResourcesManager(CTraceCli aTraceCli) {
		if (sResourceManager == null) sResourceManager = new CResourceManagerServiceImpl(aTraceCli);
		return sResourceManager;
	}

	private final CTraceCli pTraceCli;

	private CResourceManagerServiceImpl(CTraceCli aTraceCli) {
		pTraceCli = aTraceCli;
	}

	@Override
	public Document getDom(String aPath, String aExt, String aSolution, String aDossier, boolean aRequired) throws Exception {
		String wDataRoot = CInstallParams.getInstallParams(null).getDataRoot();
		// Example: path "GEN/FRA/FENS/WINDOW", ext ".xml", solution "S" and dossier "D" give
		// <data>/SOURCE/S/X3_PUB/D/GEN/FRA/FENS/WINDOW.xml.
		File wFile = new File(wDataRoot, "SOURCE/" + aSolution + "/X3_PUB/" + aDossier + '/' + aPath + aExt);
		if (pTraceCli != null) pTraceCli.trace(this, 9, ".getDom " + wFile + " exists=" + wFile.isFile());
		if (!wFile.isFile()) {
			if (aRequired) throw new FileNotFoundException(wFile.getPath());
			return null;
		}
		// The whole file is read and decoded as UTF-8 before parsing.
		return CDomFacilities.getDocument(new String(Files.readAllBytes(wFile.toPath()), StandardCharsets.UTF_8), true);
	}
}
