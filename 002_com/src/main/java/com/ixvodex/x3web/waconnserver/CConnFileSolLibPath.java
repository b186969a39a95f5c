/*
 * Built the same way as the DosPar path builder, but asks getEntityPathPath for 260 instead of
 * 270; the other arguments stay "X3_PUB" and "xml".
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3web.generator.util.CGeneratorX3EntityPath;

class CConnFileSolLibPath extends CGeneratorX3EntityPath {

	static CSadFsqFile buildSadFsqFile(String aFolderId, String aId) {
		String wPath = getEntityPathPath(260, aFolderId);
		return new CSadFsqFile(
				"X3_PUB",
				wPath,
				aId,
				"xml");
	}

}
