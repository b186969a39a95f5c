package com.zenvonor.x3.bundle.resources.manager;

import org.w3c.dom.Document;

/**
 * Gives the resources (window descriptions...) of the folders of a solution.
 */
public interface IServiceResourceManager {

	/**
	 * @param aPath the path of the resource in its folder, e.g. "GEN/FRA/FENS/WINDOW"
	 * @param aExt its extension, e.g. ".xml"
	 * @param aRequired true to throw when the resource is missing
	 * @return the DOM of the resource of the folder aDossier of the solution aSolution; null if it
	 *         is missing and not required
	 */
	Document getDom(String aPath, String aExt, String aSolution, String aDossier, boolean aRequired) throws Exception;
}
