/*
 * Gathers the root elements of delivery XML files from a list of folders into a map sorted by id.
 * Folders are registered first, the constructor's one included, and nothing is read until load,
 * which rebuilds the map from scratch.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * The history of the deliveries (patches, sub-patches) installed: the XML files of its source
 * folders, each one a delivery whose root element has an "id" attribute (the file name if not).
 * A missing folder holds no delivery.
 */
public class CHistoryDelivries {

	/**
	 * The TreeMap keeps the ids sorted; a repeated id, from a later file or a later source,
	 * replaces the earlier root.
	 */
	private final Map<String, Element> pDeliveries = new TreeMap<>();
	private final List<CXFileDir> pSources = new ArrayList<>();
	private final ITracer pTracer;

	public CHistoryDelivries(ITracer aTracer, CXFileDir aDir) {
		pTracer = aTracer;
		addSource(aDir);
	}

	public void addSource(CXFileDir aDir) {
		pSources.add(aDir);
	}

	public int getNbDeliveries() {
		return pDeliveries.size();
	}

	/** ----
	 * Reads the deliveries of all the sources again.
	 */
	public synchronized void load() throws Exception {
		pDeliveries.clear();
		for (CXFileDir wDir : pSources) {
			for (File wFile : wDir.getMyFiles(CXFileDir.getFilterExtension("xml"), false)) {
				Element wRoot = new CXDomUtils(wFile).getRootElmt();
				String wId = wRoot.getAttribute("id");
				// An empty or absent id falls back to the file name, e.g. P1.xml without an id is
				// keyed "P1.xml".
				pDeliveries.put(wId.isEmpty() ? wFile.getName() : wId, wRoot);
			}
		}
		pTracer.trace(this, 5, "load NbDeliveries=[" + pDeliveries.size() + "] Sources=" + pSources);
	}
}
