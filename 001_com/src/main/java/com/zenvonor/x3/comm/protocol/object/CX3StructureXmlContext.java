/*
 * Bundles a folder, a solution name and a description retriever as mutable properties. These are
 * the same three inputs the six-argument CX3StructureTraverserDescr constructor uses to load
 * schemas.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

public class CX3StructureXmlContext {
	private IDescriptionRetreiver pRetreiever;
	private String pFolder;
	private String pSolution;

	/**
	 * No argument is checked; nulls are stored as given.
	 */
	public CX3StructureXmlContext(final String aFolder, final String aSolution, final IDescriptionRetreiver aRetriever) {
		pFolder = aFolder;
		pSolution = aSolution;
		pRetreiever = aRetriever;
	}

	public String getSolution() {
		return pSolution;
	}

	public void setSolution(String pSolution) {
		this.pSolution = pSolution;
	}

	public IDescriptionRetreiver getRetreiever() {
		return pRetreiever;
	}

	public void setRetreiever(final IDescriptionRetreiver pRetreiever) {
		this.pRetreiever = pRetreiever;
	}

	public String getFolder() {
		return pFolder;
	}

	public void setFolder(final String pFolder) {
		this.pFolder = pFolder;
	}
}
