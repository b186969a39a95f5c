/*
 * Manages the lifecycle of the configuration file. setInstall writes the install parameters and
 * builds a new configuration. setConfig merges received parameters into the current one, and
 * refreshConfig rebuilds it and forces a full run. Every change that runs targets ends in
 * applyConfig: it decides what to regenerate, calls the subclass's generateConfiguration, and
 * saves the result after backing up the previous file. The loaded configuration is cached in
 * pConfig, which setInstall and removeConfig drop. The subclass reads the targets and service
 * methods from the getters during generation.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryField;
import com.ixvodex.util.CXFileText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The manager of the configuration (file config.ini): built from the repository (initial values)
 * and the install parameters (file config.install), then changed by "setconfig". A change runs
 * the targets and the service methods that the repository gives for each parameter changed (all
 * of them when the configuration must be done, parameter all.control.doconfig).
 */
public abstract class CAdminAbstractManagerConfig extends CAdminAbstractManager {

	/**
	 * Cache of the current configuration; while it is null, the next getConfig reads the file
	 * again.
	 */
	protected CAdminConfig pConfig = null;
	protected CAdminAbstractConfigIniFileIO pParamIO = null;
	/**
	 * These three lists are rebuilt by each applyConfig and read by generateConfiguration through
	 * the getters.
	 */
	private final CAdminServiceMethods pServicesAfter = new CAdminServiceMethods(true);
	private final CAdminServiceMethods pServicesBefore = new CAdminServiceMethods(true);
	private final ArrayList<String> pTargetsIds = new ArrayList<>();

	public CAdminAbstractManagerConfig(CAdminContext aContext, String aId) throws Exception {
		super(aContext, aId);
	}

	/** ----
	 * Keeps the methods to run after the generation on the services aServicesIds (or "*").
	 */
	protected void adjustServiceMethodsAfter(String[] aServicesIds) {
		adjustServiceMethods(pServicesAfter, aServicesIds);
	}

	private void adjustServiceMethods(CAdminServiceMethods aMethods, String[] aServicesIds) {
		// A method of type "*" applies to all services and is always kept. For example, with ids
		// web and sql, a method of type batch is removed.
		List<String> wIds = Arrays.asList(aServicesIds);
		// Removal goes through the iterator, so the collection can shrink while it is walked.
		for (Iterator<CAdminServiceMethod> wIt = aMethods.iterator(); wIt.hasNext();) {
			CAdminServiceMethod wMethod = wIt.next();
			if (!wMethod.getType().equals("*") && !wIds.contains(wMethod.getType())) {
				logWriteDescr("Unknown service, method removed", wMethod);
				wIt.remove();
			}
		}
	}

	protected void adjustServiceMethodsBefore(String[] aServicesIds) {
		adjustServiceMethods(pServicesBefore, aServicesIds);
	}

	/** ----
	 * Makes aConfig the configuration: runs the targets and the services of the parameters
	 * changed (all if it must be done), then writes it with all.control.doconfig=no.
	 */
	private CAdminConfig applyConfig(CAdminConfig aConfig) throws Exception {
		logBeginStep("Apply configuration");
		// Kept so that a failed generation can restore the cached configuration it replaced.
		CAdminConfig wPrevious = pConfig;
		// For example, refreshConfig sets the do-config parameter to yes, so the run is forced.
		aConfig.setForcedConfig(aConfig.isConfigMustBeReconfig());
		logWriteDescr("ForcedConfig", aConfig.isForcedConfig());
		// All three lists are emptied first, so nothing chosen by an earlier apply is run again.
		pServicesBefore.clear();
		pServicesAfter.clear();
		pTargetsIds.clear();
		if (aConfig.isForcedConfig()) {
			// A forced run takes every target ("*"), stops all services before generation and
			// starts them all after.
			pTargetsIds.add("*");
			pServicesBefore.addIfNew(CAdminServiceMethod.fromText("*:stop"));
			pServicesAfter.addIfNew(CAdminServiceMethod.fromText("*:start"));
		} else {
			// Otherwise, only fields whose value changed add their targets and service methods;
			// with no change, all three lists stay empty.
			for (CAdminRepositoryField wField : getRepository().getFields().values()) {
				if (aConfig.isPropertyModified(wField.getFullName())) addActions(wField);
			}
		}
		// Made current before generation. If generation fails, the previous cache is restored and
		// nothing is saved, so the file on disk is unchanged.
		pConfig = aConfig;
		try {
			generateConfiguration(aConfig);
		} catch (Exception e) {
			pConfig = wPrevious;
			throw e;
		}
		// The configuration is marked done only after generation has succeeded.
		aConfig.setParam(CAdminConfig.FLD_ADM_PARAM_DOPCONFIG, "no");
		aConfig.setForcedConfig(false);
		aConfig.setLastModified(System.currentTimeMillis());
		saveConfig(aConfig);
		logEndStep();
		return aConfig;
	}

	private void addActions(CAdminRepositoryField aField) {
		logWriteDescr("Modified", aField.getFullName());
		// Each target is kept once, in the order first seen; service methods go through addIfNew.
		for (String wId : aField.getTargets()) if (!pTargetsIds.contains(wId)) pTargetsIds.add(wId);
		for (String wMethod : aField.getServicesBefore()) pServicesBefore.addIfNew(CAdminServiceMethod.fromText(wMethod));
		for (String wMethod : aField.getServicesAfter()) pServicesAfter.addIfNew(CAdminServiceMethod.fromText(wMethod));
	}

	/** ----
	 * Builds and writes the configuration: the initial values of the repository (or the current
	 * values if aKeepExistingConfig) and the install parameters, their "$$key$$" filled.
	 */
	protected CAdminConfig createConfig(boolean aKeepExistingConfig, CAdminConfig aNewConfig) throws Exception {
		logBeginStep("createConfig");
		// Old values are read only when they are asked for and a configuration file exists.
		CAdminConfig wOld = aKeepExistingConfig && existConfig() ? readConfig() : null;
		for (CAdminRepositoryField wField : getRepository().getFields().values()) {
			String wId = wField.getFullName();
			// For each repository field, the old value is used if the old file has it, else the
			// initial value. Keys that are no longer repository fields are not carried over.
			aNewConfig.setParam(wId, wOld != null && wOld.containsKey(wId) ? wOld.getProperty(wId) : wField.getValueInit());
		}
		// Install parameters are set last, so they override repository values with the same key.
		for (Map.Entry<Object, Object> wEntry : getConfigInstall(true).entrySet()) aNewConfig.setParam((String) wEntry.getKey(), (String) wEntry.getValue());
		// a value may refer to a value that refers to another one: filled until none changes
		CAdminProcessorMdl wProcessor = new CAdminProcessorMdl(getContext(), aNewConfig);
		boolean wChanged = true;
		// For example, with a=$$b$$, b=$$c$$ and c=x, one pass may only turn a into $$c$$, and the
		// next pass into x. The loop ends after a pass in which no value changed.
		while (wChanged) {
			wChanged = false;
			for (String wKey : aNewConfig.getSetOfKeys("")) {
				String wValue = aNewConfig.getProperty(wKey);
				// Only values that still contain the mark are processed; the key is passed to the
				// processor as well.
				if (!wValue.contains(CAdminProcessorMdl.PARAM_MARK)) continue;
				String wNewValue = wProcessor.process(wValue, wKey);
				wChanged |= !wNewValue.equals(wValue);
				aNewConfig.setParam(wKey, wNewValue);
			}
		}
		logWriteDescr("NbParams", aNewConfig.size());
		saveConfig(aNewConfig);
		// Saved to disk and cached, but no target or service is run here.
		pConfig = aNewConfig;
		logEndStep();
		return aNewConfig;
	}

	/** @return "aTitle: method, method..." */
	protected String dumpService(String aTitle, Collection<CAdminServiceMethod> aMethods) {
		StringBuilder wSB = new StringBuilder(aTitle).append(':');
		for (CAdminServiceMethod wMethod : aMethods) wSB.append(' ').append(wMethod);
		return wSB.toString();
	}

	/** @return true if the file of the configuration exists */
	public boolean existConfig() throws Exception {
		return getFileContext().getFileConfigCurrent(false).exists();
	}

	/** ----
	 * Writes the files of the targets and runs the methods of the services for aNewConfig.
	 */
	protected abstract void generateConfiguration(CAdminConfig aNewConfig) throws Exception;

	/** ----
	 * @return the configuration: the one kept, else the one of its file, else the one built if
	 *         aCreateNew, else aNewConfig (empty, not kept)
	 */
	public CAdminConfig getConfig(boolean aCreateNew, CAdminConfig aNewConfig) throws Exception {
		// The cached configuration wins over the file, even if the file has changed since it was
		// read.
		if (pConfig != null) return pConfig;
		if (existConfig()) {
			pConfig = readConfig();
			return pConfig;
		}
		// Without aCreateNew, aNewConfig is returned as given and not cached, so the next call
		// looks for the file again.
		return aCreateNew ? createConfig(false, aNewConfig) : aNewConfig;
	}

	protected abstract CAdminAbstractConfigIniFileIO getConfigIniFileIO() throws Exception;

	public abstract CAdminConfigInstall getConfigInstall(boolean aFail) throws Exception;

	protected abstract CAdminAbstractConfigXmlFileIO getConfigXmlFileIO() throws Exception;

	public CXFileText getFileInstall(boolean aFail) throws Exception {
		return getFileContext().getFileConfigInstall(aFail);
	}

	private CAdminAbstractFileContext getFileContext() {
		return getContext().getFileContext();
	}

	private CAdminRepository getRepository() throws Exception {
		CAdminManagerRepository wManager = (CAdminManagerRepository) getContext().getListOfManager().getManager(CAdminManagerRepository.class);
		// The repository depends on the install parameter FLD_EMBEDEDSOFTS, read through
		// getConfigInstall with aFail true.
		return wManager.getRepository(getConfigInstall(true).getProperty(CAdminConfigInstall.FLD_EMBEDEDSOFTS));
	}

	public Collection<CAdminServiceMethod> getServicesAfter() {
		return pServicesAfter;
	}

	public Collection<CAdminServiceMethod> getServicesBefore() {
		return pServicesBefore;
	}

	/** @return the ids of the targets to process */
	public Collection<String> getTargetsIds() {
		return pTargetsIds;
	}

	/** @return true if the file config.install exists */
	public boolean isInstalled() throws Exception {
		CXFileText wFile = getFileInstall(false);
		return wFile != null && wFile.exists();
	}

	/** @return true if the configuration exists and is done */
	public boolean isSetup() throws Exception {
		// Reads the file and ignores the cache, so the answer reflects what is saved.
		return existConfig() && !readConfig().isConfigMustBeReconfig();
	}

	protected abstract CAdminConfig newConfig(CAdminConfig aOldConfig);

	/** @return the configuration of the file config.ini (or of the xml file if there is one) */
	private CAdminConfig readConfig() throws Exception {
		CXFileText wXmlFile = getFileContext().getFileXmlConfigCurrent(false);
		// The XML file is used when it exists and the subclass provides an XML reader; otherwise
		// the ini file is read, and it must exist.
		if (wXmlFile != null && wXmlFile.exists() && getConfigXmlFileIO() != null) return getConfigXmlFileIO().readParamsFromFile(wXmlFile);
		return getConfigIniFileIO().readParamsFromFile(getFileContext().getFileConfigCurrent(true));
	}

	/** ----
	 * Builds again the configuration (keeping its values if aKeepExistingConfig) and does it all.
	 */
	protected CAdminConfig refreshConfig(boolean aKeepExistingConfig, CAdminConfig aNewConfig) throws Exception {
		logBeginStep("refreshConfig");
		CAdminConfig wConfig = createConfig(aKeepExistingConfig, aNewConfig);
		// Forces applyConfig to run every target and service, whatever changed.
		wConfig.setParam(CAdminConfig.FLD_ADM_PARAM_DOPCONFIG, "yes");
		applyConfig(wConfig);
		logEndStep();
		return wConfig;
	}

	/** ----
	 * Deletes the configuration file (kept as config.ini_save).
	 */
	protected void removeConfig(CAdminResetVerb aResetVerb) throws Exception {
		logBeginStep("removeConfig");
		CXFileText wFile = getFileContext().getFileConfigCurrent(false);
		// The current file is copied to the saved name before it is deleted. The cache is dropped
		// even when there was no file.
		if (wFile.exists()) {
			wFile.duplicateIn(getFileContext().getFileConfigSaved(false), true);
			logWriteDescr("Delete", wFile.delete());
		}
		pConfig = null;
		logEndStep();
	}

	/** ----
	 * Writes aConfig in the file config.ini, the previous file kept as config.ini_save.
	 */
	private void saveConfig(CAdminConfig aConfig) throws Exception {
		CXFileText wFile = getFileContext().getFileConfigCurrent(false);
		// Backed up before writing, so after a write the saved file holds the version that was
		// replaced.
		if (wFile.exists()) wFile.duplicateIn(getFileContext().getFileConfigSaved(false), true);
		getConfigIniFileIO().writeParamsToFile(aConfig, wFile);
	}

	/** ----
	 * The current configuration with the parameters of aReceivedConfig, applied.
	 */
	protected CAdminConfig setConfig(CAdminConfig aReceivedConfig, CAdminConfig aNewConfig) throws Exception {
		logBeginStep("setConfig");
		CAdminConfig wCurrent = getConfig(true, aNewConfig);
		// newConfig provides an object of the subclass's type. The current values are copied first
		// and the received ones second, so received keys override current ones.
		CAdminConfig wConfig = newConfig(wCurrent);
		wConfig.putAll(wCurrent);
		wConfig.putAll(aReceivedConfig);
		applyConfig(wConfig);
		logEndStep();
		return wConfig;
	}

	/** ----
	 * Writes the install parameters aFields in config.install, then builds the configuration.
	 */
	public CAdminConfig setInstall(CAdminConfigInstall aFields, boolean aKeepExistingConfig, CAdminConfig aNewConfig) throws Exception {
		logBeginStep("setInstall");
		// config.install is written in the key=value format. The cache is then dropped, and
		// createConfig rebuilds and saves the configuration without running any target.
		getConfigIniFileIO().writeParamsToFile(aFields, getFileInstall(false));
		pConfig = null;
		createConfig(aKeepExistingConfig, aNewConfig);
		logEndStep();
		return pConfig;
	}
}
