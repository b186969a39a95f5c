/*
 * Changes only the reading format to XML: loading a file parses it and hands its root to the
 * text-node loader, while writing keeps the inherited key=value form.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;

/**
 * Reads the parameters of a configuration from an XML file: each child of its root is a
 * parameter, its tag name as key and its text as value.
 */
public abstract class CAdminAbstractConfigXmlFileIO extends CAdminAbstractConfigIniFileIO {

	public CAdminAbstractConfigXmlFileIO(CAdminContext aContext) throws Exception {
		super(aContext);
	}

	@Override
	protected CAdminConfig loadParamsFromFile(CAdminConfig aConfig, CXFileText aFile) throws Exception {
		return loadParamsFromTextNodes(aConfig, new CXDomUtils(aFile).getRootElmt());
	}
}
