/*
 * Holds a report's id and its parameter list for launching a report. The id feeds both the text
 * description and the trace description, and a traverser can walk the parameters in list order.
 * The constructor traces the parameter count at level 5.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.protocol.CStructProperty;

import java.util.ArrayList;

/**
 *
 * Classe de description d'un rapport à lancer (entête des paramètres).
 *
 */
public class CAdapiReport implements IDescriber, ITraceDescriber, ITraversable {
	/**
	 * Libellé pour la restitution de l'ID du rapport.
	 */
	private final static String LABEL_ID = "Id";

	/**
	 * ID/Nom du rapport.
	 */
	String pId;

	/**
	 * Paramètres du rapport.
	 */
	ArrayList<CStructProperty> pReportParams;

	/**
	 * Pour dump.
	 */
	ITracer pTracer;

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aId
	 */
	CAdapiReport(ITracer aTracer, String aId, ArrayList<CStructProperty> aReportParams) {
		pTracer = aTracer;
		pId = aId;
		pReportParams = aReportParams;
		if (pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			// A null parameter list is traced as -1, so it reads differently from an empty list
			// (0).
			wTB.appendDescr("NbParams", pReportParams != null ? pReportParams.size() : -1);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { pId });
		return aTB;
	}

	/**
	 * Retourne l'ID du rapport.
	 *
	 * @return L'ID du rapport.
	 */
	String getId() {
		return pId;
	}

	public int getLengthOfDescr() {
		// Initial builder capacity: 16 plus the id length, for example "INV" gives 19, or 16 when
		// the id is null.
		return pId != null ? 16 + pId.length() : 16;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	@Override
	public boolean traverseChilds(ITraverser aTraverser) {
		int wMax = pReportParams.size();
		for (int wI = 0; wI < wMax; ++wI) {
			CStructProperty wEntry = pReportParams.get(wI);
			// The traverser receives each parameter with its index; its first true return stops
			// the walk and is passed back to the caller.
			if (aTraverser.doWhenTraverse(wEntry, wI)) {
				return true;
			}
		}
		// Reached only when every parameter was visited without a stop.
		return false;
	}
}
