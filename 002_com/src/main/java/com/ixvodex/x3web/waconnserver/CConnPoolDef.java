/*
 * Builds an XML pool definition with a "pool" root that holds one "entries" element for each
 * solution of the FAMILY150 version family. Each element carries the main runtime's host and port
 * and a connection count. loadDef appends to the root, clearDef empties it, and getDef serializes
 * the current DOM.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.x3web.world.CX3Runtime;
import com.ixvodex.x3web.world.CX3Solution;
import com.ixvodex.x3web.world.CX3Version;
import com.ixvodex.x3web.world.CX3World;

public class CConnPoolDef extends CConnBaseObject {

	// ---------------------------------------------------------------------
	// properties

	protected final CLDomDocument pDom; // Utilisé pour la sérialisation

	// ---------------------------------------------------------------------
	// Méthodes

	public CConnPoolDef(CConnBaseObject aFather) throws Exception {
		super(aFather);
		pDom = createDom();
	}

	/**
	 * Removes every child of the root but keeps the "pool" element, so the DOM can take another
	 * loadDef.
	 */
	public void clearDef() {
		CLDomElement wElt = pDom.getDocumentElement();
		CXDomUtils.removeChildren(wElt);
	}

	private CLDomDocument createDom() throws Exception {
		CLDomDocument wDom = new CLDomDocument(pTracer);
		wDom.appendChild(wDom.createElement("pool"));
		return wDom;
	}

	/**
	 * For solution "S1" with host "h", port 1234 and 5 connections it yields <entries
	 * id="S1"><host>h</host><port>1234</port><nbentries>5</nbentries></entries>.
	 */
	private CLDomElement createSolutionDef(CX3Solution aX3Solution, int aNbCnxBySolution) throws Exception {
		CX3Runtime wMainRuntime = aX3Solution.getMainRuntime();

		CLDomElement wEntriesElmt = pDom.createElement("entries");
		wEntriesElmt.setAttribute("id", aX3Solution.getId());

		String wHost = wMainRuntime.getHost();
		// Only the main runtime's host and port are written, whatever other runtimes the solution
		// has.
		wEntriesElmt.appendChild((CLDomNode) createSubElement("host", wHost));
		String wPort = String.valueOf(wMainRuntime.getPort());
		wEntriesElmt.appendChild((CLDomNode) createSubElement("port", wPort));

		wEntriesElmt.appendChild((CLDomNode) createSubElement("nbentries", aNbCnxBySolution));

		return wEntriesElmt;
	}

	private CLDomElement createSubElement(String aId, int aValue) throws Exception {
		return createSubElement(aId, String.valueOf(aValue));
	}

	private CLDomElement createSubElement(String aId, String aText) throws Exception {
		CLDomElement wElmt = pDom.createElement(aId);
		wElmt.setText(aText);
		return wElmt;
	}

	String getDef() throws Exception {
		return pDom.serialize();
	}

	/**
	 * Appends without clearing first, so two calls without clearDef in between list each solution
	 * twice; solutions outside FAMILY150 are skipped.
	 */
	protected void loadDef(CX3World aX3World, int aNbCnxBySolution) throws Exception {
		CLDomElement wPoolElmt = pDom.getDocumentElement();

		CX3Solution[] wSolutions = aX3World.getListOfSolutions();
		for (int wI = 0, wMax = wSolutions.length; wI < wMax; wI++) {
			CX3Solution wX3Solution = wSolutions[wI];
			if (wX3Solution.isVersFamily(CX3Version.FAMILY150)) {
				CLDomElement wEntriesElmt = createSolutionDef(wX3Solution, aNbCnxBySolution);
				wPoolElmt.appendChild((CLDomNode) wEntriesElmt);
			}
		}
	}

}
