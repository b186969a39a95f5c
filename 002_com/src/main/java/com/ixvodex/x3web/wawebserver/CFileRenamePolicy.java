/*
 * Builds a new file in the same parent directory whose name is the current time in milliseconds
 * followed by the original name.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.x3web.servlet.multipart.oreilly.FileRenamePolicy;

import java.io.File;

class CFileRenamePolicy implements FileRenamePolicy {

	public File rename (File aFile) {
		//		 add time to the filename
		String wFileName = String.valueOf(System.currentTimeMillis()) + aFile.getName();
		return new File(aFile.getParent(), wFileName);
	}
}
