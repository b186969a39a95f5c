/*
 * Manages the repository file of the configuration. getRepository reads the configuration folder's
 * copy, or the tools' model when that copy is missing. setInstall replaces the copy with the model
 * and reads it back to log its number of fields. The info reports whether the copy exists, and a
 * reset leaves the file untouched.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;

/**
 * The manager of the repository of the configuration: the install copies the model of the tools
 * (ADXADMIN/xrepository.xml) in the configuration folder, which is then read with the fields of
 * the kind of install (embedded softwares or not).
 */
public class CAdminManagerRepository extends CAdminAbstractManager {

	public CAdminManagerRepository(CAdminContext aContext) throws Exception {
		super(aContext, "mgrrepository");
	}

	/** ----
	 * @param aEmbeddedSofts "yes" if the softwares are embedded
	 * @return the repository of the configuration folder (its model if it is missing)
	 */
	public CAdminRepository getRepository(String aEmbeddedSofts) throws Exception {
		CXFileUtf8 wFile = getContext().getFileContext().getFileRepository(false);
		// The model is only read here, never copied; setInstall is what makes the copy.
		if (!wFile.exists()) wFile = getContext().getFileContext().getFileRepositoryModel(true);
		return new CAdminRepository(getContext(), wFile, aEmbeddedSofts);
	}

	@Override
	public void mgrGetInfo(String aProfileId, Element aElmt) throws Exception {
		logBeginStep("mgrGetInfo");
		// Reports only whether the configuration folder's copy exists, not whether the model
		// fallback is available.
		addInfoHeader(aElmt, "repository", getContext().getFileContext().getFileRepository(false).exists());
		logEndStep();
	}

	/** ----
	 * The repository has no reset verb: the install puts it again.
	 */
	@Override
	public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
		logWriteDescr("mgrResetConfig - nothing to reset", getID());
	}

	/** ----
	 * Copies the model of the repository in the configuration folder.
	 *
	 * @param aKeepConfig the configuration is kept: only its values, the repository is new
	 */
	public void setInstall(String aEmbeddedSofts, boolean aKeepConfig) throws Exception {
		logBeginStep("setInstall repository");
		logWriteDescr("EmbeddedSofts", aEmbeddedSofts);
		logWriteDescr("KeepConfig", aKeepConfig);
		CXFileUtf8 wModel = getContext().getFileContext().getFileRepositoryModel(true);
		CXFileUtf8 wFile = getContext().getFileContext().getFileRepository(false);
		// Overwrites any existing copy, so changes made to the repository file are replaced by the
		// model.
		wModel.copyTo(wFile, true);
		logWriteDescr("Repository", wFile.getAbsolutePath());
		// The repository is built from the new copy only to log its number of fields; aKeepConfig
		// is just written to the log here.
		logWriteDescr("NbFields", getRepository(aEmbeddedSofts).getNbFields());
		logEndStep();
	}
}
