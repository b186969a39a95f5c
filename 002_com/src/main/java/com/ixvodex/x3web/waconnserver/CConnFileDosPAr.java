/*
 * File whose location CConnFileDosParPath computes from the current folder and file id each time
 * getSadFsqFile is called.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;

public class CConnFileDosPAr extends CConnFile {

	CConnFileDosPAr(CConnBaseObject aFather, String aApplicationId, String aFileId) {
		super(aFather, aApplicationId, aFileId);
	}

	@Override
	CSadFsqFile getSadFsqFile() {
		return CConnFileDosParPath.buildSadFsqFile(pFolder, pFileId);
	}

}
