/*
 * Fills text models from a configuration. process(String) replaces each "$$name$$" with the value
 * of that parameter, process(file, file) writes a filled model to its target, and processMdls does
 * this for every ".mdl" file under a folder. An unknown parameter goes to addUnprocessed, which
 * throws here, so one unknown name stops that model; processMdls logs such an error and goes on
 * with the next model.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;

import java.io.File;

/**
 * Fills models: each "$$key$$" of a text is replaced by the value of the parameter key of the
 * configuration (looked up as written, then in lower case). A model file "name.mdl" gives the
 * file "name".
 */
public class CAdminProcessorMdl extends CAdminObject {

	static final String MDL_EXTENSION = ".mdl";
	static final String PARAM_MARK = "$$";

	private final CAdminConfig pConfig;

	public CAdminProcessorMdl(CAdminContext aContext, CAdminConfig aConfig) {
		super(aContext);
		pConfig = aConfig;
	}

	/** ----
	 * The parameter aParam of the model aSourceName is not in the configuration: an error
	 * "mdl.param.unknown".
	 */
	protected void addUnprocessed(String aParam, String aSourceName) throws Exception {
		CAdminError.errPost("mdl.param.unknown", aParam, aSourceName);
	}

	public CAdminConfig getConfig() {
		return pConfig;
	}

	public String process(String aModel) throws Exception {
		return process(aModel, "text");
	}

	/** ----
	 * @param aSourceName the name of the model, for the errors
	 * @return aModel with its parameters replaced
	 */
	public String process(String aModel, String aSourceName) throws Exception {
		StringBuilder wSB = new StringBuilder(aModel.length() + 256);
		int wPos = 0;
		int wStart;
		// Scans the pairs of marks from left to right; for example, "port=$$http.port$$" with
		// http.port=80 gives "port=80".
		while ((wStart = aModel.indexOf(PARAM_MARK, wPos)) > -1) {
			int wEnd = aModel.indexOf(PARAM_MARK, wStart + PARAM_MARK.length());
			// An unclosed mark ends the scan, and the rest of the text, including that "$$", is
			// copied unchanged by the final append.
			if (wEnd < 0) break;
			String wParam = aModel.substring(wStart + PARAM_MARK.length(), wEnd);
			String wValue = pConfig.getPropertyFromAllLevel(wParam);
			// The second lookup is in lower case, so "$$HTTP.PORT$$" matches a key "http.port".
			if (wValue == null) wValue = pConfig.getPropertyFromAllLevel(wParam.toLowerCase());
			wSB.append(aModel, wPos, wStart);
			if (wValue != null) wSB.append(wValue);
			else {
				addUnprocessed(wParam, aSourceName);
				// Reached only when a subclass overrides addUnprocessed without throwing; the raw
				// "$$name$$" is then kept in the output.
				wSB.append(aModel, wStart, wEnd + PARAM_MARK.length());
			}
			// Scanning resumes after the closing mark, so a value that contains "$$" is never
			// processed again.
			wPos = wEnd + PARAM_MARK.length();
		}
		return wSB.append(aModel.substring(wPos)).toString();
	}

	/** ----
	 * Writes in aDst the model aMdl filled (aDst replaced if aOverwrite, else kept if it exists);
	 * aDst gets the executable flag of aMdl.
	 *
	 * @return true if aDst was written
	 */
	public boolean process(CXFileText aMdl, CXFileText aDst, boolean aOverwrite) throws Exception {
		// Returns false without reading the model when the target exists and may not be
		// overwritten.
		if (aDst.exists() && !aOverwrite) return false;
		logWriteDescr("Model", aMdl.getAbsolutePath());
		aDst.writeAll(process(aMdl.readAll(), aMdl.getName()));
		// This only turns the flag on; a non-executable model never clears an executable flag the
		// target already has.
		if (aMdl.canExecute()) aDst.setExecutable(true);
		return true;
	}

	/** ----
	 * Fills each model "*.mdl" of the folder aDir and of its sub folders.
	 *
	 * @return true if all the models were filled
	 */
	public boolean processMdls(CXFileDir aDir) throws Exception {
		logBeginStep("Process models of " + aDir.getAbsolutePath());
		boolean wResult = true;
		int wNb = 0;
		for (File wFile : aDir.getMyFiles(aFile -> aFile.getName().endsWith(MDL_EXTENSION), true)) {
			String wPath = wFile.getPath();
			try {
				// The target path is the model path minus ".mdl", for example "bin/run.sh.mdl"
				// gives "bin/run.sh", and existing targets are overwritten.
				process(new CXFileText(wPath), new CXFileText(wPath.substring(0, wPath.length() - MDL_EXTENSION.length())), true);
				wNb++;
			} catch (CAdminException e) {
				logWrite(e.getMessage(getContext().getResources()));
				wResult = false;
			}
		}
		logWriteDescr("NbModels", wNb);
		logEndStep();
		return wResult;
	}
}
