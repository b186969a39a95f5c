/*
 * An ArrayList of files that sorts itself in place by absolute path, last-modified time or length,
 * and joins the paths. Each sort reads the file system when it is called, so the order shows the
 * files as they are at that moment.
 */
package com.ixvodex.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of files that sorts itself by path, date or size.
 */
public class CXSortListFiles extends ArrayList<File> {

	private static final long serialVersionUID = 1L;

	public CXSortListFiles() {
		super();
	}

	public CXSortListFiles(Collection<File> aFiles) {
		super(aFiles);
	}

	public void reverseSort() {
		// Only reverses the current order; it does not sort.
		Collections.reverse(this);
	}

	public void sortByDateAsc() {
		// A missing file reports 0 for lastModified and length, so it comes first in the ascending
		// date and size orders.
		sort(Comparator.comparingLong(File::lastModified));
	}

	public void sortByDateDesc() {
		sort(Comparator.comparingLong(File::lastModified).reversed());
	}

	public void sortByPathAsc() {
		sort(Comparator.comparing(File::getAbsolutePath));
	}

	public void sortByPathDesc() {
		sort(Comparator.comparing(File::getAbsolutePath).reversed());
	}

	public void sortBySizeAsc() {
		sort(Comparator.comparingLong(File::length));
	}

	public void sortBySizeDesc() {
		sort(Comparator.comparingLong(File::length).reversed());
	}

	/** ----
	 * @return the paths of the files, aSep between each
	 */
	public String toString(String aSep) {
		StringBuilder wSB = new StringBuilder();
		for (File wFile : this) {
			if (wSB.length() > 0) wSB.append(aSep);
			wSB.append(wFile.getAbsolutePath());
		}
		return wSB.toString();
	}
}
