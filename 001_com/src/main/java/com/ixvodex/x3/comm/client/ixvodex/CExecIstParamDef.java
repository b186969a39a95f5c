package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class CExecIstParamDef implements IDescriber, ITraceDescriber {

	private final CResources pIxvodexResources;

	private final CExecIstResus pArrayOfResus;

	private final int pDim;

	private final int pNbValue;

	private final ITracer pTracer;

	private final int pSize;

	/**
	 * Not final because addResu may fill it in after construction.
	 */
	private int pTyp;

	CExecIstParamDef(final ITracer aTracer, final CResources aResources, final int aDim, final int aNbValue, final int aSize, final int aTyp) {
		pTracer = aTracer;
		pIxvodexResources = aResources;
		pDim = aDim;
		pNbValue = aNbValue;
		pSize = aSize;
		pTyp = aTyp;
		// Each parameter definition owns its own result list and shares the caller's tracer for
		// tracing each add.
		pArrayOfResus = new CExecIstResus(pTracer);
	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "dim", pDim);
		CStringFacilities.addInStringDescr(aSB, "nb", pNbValue);
		CStringFacilities.addInStringDescr(aSB, "size", pSize);
		CStringFacilities.addInStringDescr(aSB, "typ", getTypLabel());
		pArrayOfResus.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr("dim", pDim);
		aTB.appendDescr("nb", pNbValue);
		aTB.appendDescr("size", pSize);
		aTB.appendDescr("typ", getTypLabel());
		pArrayOfResus.addDescrInTB(aTB);
		return aTB;
	}

	void addResu(final CStructResu aResu) {
		// Example: built with typ 0, a first result of type 46 sets pTyp to 46 (label "INT"). A
		// later result with another type leaves it unchanged, since pTyp is then positive.
		if (pTyp <= 0) { /* then affect value now */
			pTyp = aResu.getResuTyp();
		}
		pArrayOfResus.add(aResu);
	}

	private String buildErrTypMessage(final int aType) {
		return getIxvodexResources().getMessage("not.a.typ.of.resu", new Object[] { String.valueOf(aType) });
	}

	/**
	 * Any code not listed, including 0 or a negative value, throws CCommException 55 with the
	 * resource message naming the code.
	 */
	private String convertResuTyp(final int aType) throws Exception {
		switch (aType) {
		case 44:
			return "LIB";
		case 45:
			return "SHORT";
		case 46:
			return "INT";
		case 47:
			return "DCB";
		case 51:
			return "DATE";
		case 122:
			return "STRU";
		case 124:
			return "BLOB";
		case 125:
			return "CLOB";
		default:
			throw new CCommException(55, buildErrTypMessage(aType));
		}
	}

	CResources getIxvodexResources() {
		return pIxvodexResources;
	}

	@Override
	public int getLengthOfDescr() {
		return 512;
	}

	int getNbResus() {
		return pArrayOfResus.size();
	}

	int getTyp() {
		return pTyp;
	}

	/**
	 * Never throws. For an unknown code it returns the exception message, so descriptions still
	 * print something in the typ slot.
	 */
	String getTypLabel() {
		try {
			return convertResuTyp(pTyp);
		} catch (final Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * Unlike getTypLabel, an unknown type propagates here and no element is returned. Result
	 * children are appended in the order they were added.
	 */
	public Element toDomElement(final Document aDom) throws Exception {
		final Element wExecIElmt = aDom.createElement("param");
		wExecIElmt.setAttribute("dim", String.valueOf(pDim));
		wExecIElmt.setAttribute("nb", String.valueOf(pNbValue));
		wExecIElmt.setAttribute("size", String.valueOf(pSize));
		wExecIElmt.setAttribute("typ", convertResuTyp(pTyp));
		final int wMax = getNbResus();
		for (int wI = 0; wI < wMax; wI++) {
			final CStructResu wStructResu = pArrayOfResus.get(wI);
			wExecIElmt.appendChild(wStructResu.toDomElement(aDom));
		}
		return wExecIElmt;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Traces the raw numeric type, not its label, at level 9. The trace buffer is borrowed from
	 * the tracer and handed back after use.
	 */
	void traceNewParamDef() {
		final CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendConstructorName();
		wTB.appendDescr("dim", pDim);
		wTB.appendDescr("nb", pNbValue);
		wTB.appendDescr("size", pSize);
		wTB.appendDescr("typ", pTyp);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
}
