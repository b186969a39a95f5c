/*
 * Builds the file handle for DosPar files from "X3_PUB", the entity path that getEntityPathPath
 * returns for 270 and the folder, the id and the extension "xml".
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3web.generator.util.CGeneratorX3EntityPath;

class CConnFileDosParPath extends CGeneratorX3EntityPath {

	static CSadFsqFile buildSadFsqFile(String aFolderId, String aId) {
		String wPath = getEntityPathPath(270, aFolderId);
		return new CSadFsqFile(
				"X3_PUB",
				wPath,
				aId,
				"xml");
	}

}
