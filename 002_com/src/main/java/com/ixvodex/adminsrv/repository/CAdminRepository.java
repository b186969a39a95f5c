/*
 * Loads a repository file into a DOM and wraps each "field" element in a CAdminRepositoryField,
 * keyed by its id in file order. An optional install kind filters out fields meant for another
 * kind. The fields wrap the live DOM elements, so changes made through them land in getDom and can
 * be written back to the file.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;

/**
 * The repository of the parameters of a configuration (file xrepository.xml): its "field"
 * elements, in their order, by id.
 */
public class CAdminRepository extends CAdminObject {

	private final CXDomUtils pDom;
	/**
	 * Keeps file order; a repeated id replaces the earlier field but keeps its first position.
	 */
	private final LinkedHashMap<String, CAdminRepositoryField> pFields = new LinkedHashMap<>();
	private final CXFileUtf8 pFile;

	public CAdminRepository(CAdminContext aContext, CXFileUtf8 aFile) throws Exception {
		this(aContext, aFile, null);
	}

	/** ----
	 * @param aEmbeddedSofts the fields kept are those of this kind of install (null: all)
	 */
	public CAdminRepository(CAdminContext aContext, CXFileUtf8 aFile, String aEmbeddedSofts) throws Exception {
		super(aContext);
		pFile = aFile;
		// Kept so callers can edit and rewrite the file; CAdminRepositoryTools.setInstallInfos
		// does this through the field elements.
		pDom = new CXDomUtils(aFile);
		for (Element wElmt = CXDomUtils.getFirstChildElmtByTag(pDom.getRootElmt(), "field"); wElmt != null; wElmt = CXDomUtils.getFirstSiblingElmtByTag(wElmt, "field")) {
			CAdminRepositoryField wField = new CAdminRepositoryField(wElmt);
			// With a null aEmbeddedSofts every field passes, so the two-argument constructor keeps
			// all fields.
			if (wField.isForSofts(aEmbeddedSofts)) pFields.put(wField.getFullName(), wField);
		}
	}

	public CXDomUtils getDom() {
		return pDom;
	}

	public CAdminRepositoryField getField(String aId) {
		return pFields.get(aId);
	}

	public LinkedHashMap<String, CAdminRepositoryField> getFields() {
		// Returns the live map, not a copy; changes affect this repository.
		return pFields;
	}

	/** @return the fields the install gives */
	public LinkedHashMap<String, CAdminRepositoryField> getFieldsInitByInstall() {
		// Builds a new map on each call, in file order, holding only fields whose initbyinstall
		// attribute is true.
		LinkedHashMap<String, CAdminRepositoryField> wFields = new LinkedHashMap<>();
		for (CAdminRepositoryField wField : pFields.values()) if (wField.isInitByInstall()) wFields.put(wField.getFullName(), wField);
		return wFields;
	}

	public CXFileUtf8 getFile() {
		return pFile;
	}

	public int getNbFields() {
		return pFields.size();
	}
}
