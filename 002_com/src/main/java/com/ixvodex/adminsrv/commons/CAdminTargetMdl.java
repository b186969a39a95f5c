/*
 * Reset target for the tools folder models: process fills each model from the configuration
 * through CAdminProcessorMdl, and unProcess deletes the file each model produced. The two steps
 * pair up by file name, since the file made is the model path without its extension.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXFileDir;

import java.io.File;

/**
 * The models of the tools folder: each "name.mdl" gives the file "name", filled with the
 * configuration; the reset deletes the files made.
 */
public class CAdminTargetMdl extends CAdminAbstractTarget {

	public CAdminTargetMdl(CAdminContext aContext, CAdminAbstractManager aManager) throws Exception {
		// "mdl" is the id this target gives its superclass.
		super(aContext, aManager, "mdl");
	}

	@Override
	public void process(CAdminConfig aConfig) throws Exception {
		logBeginStep("Process models");
		// A false result from processMdls is reported with the folder path; the step is still
		// logged as ended.
		if (!new CAdminProcessorMdl(getContext(), aConfig).processMdls(getContext().getX3WebTools())) {
			CAdminError.errPost("targ.mdl.ko", getContext().getX3WebTools().getAbsolutePath());
		}
		logEndStep();
	}

	@Override
	public void unProcess(CAdminResetVerb aResetVerb) throws Exception {
		logBeginStep("Remove the files made from the models");
		CXFileDir wDir = getContext().getX3WebTools();
		for (File wMdl : wDir.getMyFiles(aFile -> aFile.getName().endsWith(CAdminProcessorMdl.MDL_EXTENSION), true)) {
			String wPath = wMdl.getPath();
			// Strips MDL_EXTENSION from the model path, so the deleted file sits beside its model:
			// with ".mdl", "tools/x.conf.mdl" gives "tools/x.conf".
			File wFile = new File(wPath.substring(0, wPath.length() - CAdminProcessorMdl.MDL_EXTENSION.length()));
			// The result of delete is only logged, so a file already gone gives false and no
			// error.
			logWriteDescr("Delete " + wFile.getAbsolutePath(), wFile.delete());
		}
		logEndStep();
	}
}
