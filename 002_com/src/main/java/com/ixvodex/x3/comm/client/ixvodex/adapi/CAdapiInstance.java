/*
 * Holds a single value together with its structure (CStructIst), format kind and format string,
 * tagged as PREVIOUS or TARGET by the static factories. The longer target factory also attaches an
 * exception and an owning entity after construction, and a rough value can be set later through
 * the package-private setter. addDescrInSB and addDescrInTB write the same four labelled entries
 * (kind, format kind, value, exception flag), and the trace version also carries the exception
 * message.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.EFormatKind;
import com.ixvodex.x3.comm.util.CCommException;

public class CAdapiInstance implements IDescriber, ITraceDescriber {
	private static final String LABEL_EXCEPTION = "Exception";// de CAdapiInstance
	private static final String LABEL_FMTKIND = "FormatKind";// de CAdapiInstance
	private static final String LABEL_KIND = "kind";// de CAdapiInstance
	private static final String LABEL_VALUE = "value";// de CAdapiInstance

	/**
	 * Public factory for a PREVIOUS instance; no exception or entity is attached, so hasException
	 * stays false until setException is called.
	 */
	public static CAdapiInstance newprevious(final ITracer aTracer, final CStructIst aIst, final EFormatKind aFormatKind, final String aFormatString,
			String aValue) {
		return new CAdapiInstance(aTracer, EAdapiInstanceKind.PREVIOUS, aIst, aFormatKind, aFormatString, aValue);
	}

	/**
	 * Package-private TARGET factory, also used as the first step of the seven-argument overload
	 * below.
	 */
	static CAdapiInstance newtarget(final ITracer aTracer, final CStructIst aIst, final EFormatKind aFormatKind, final String aFormatString,
			String aValue) {
		return new CAdapiInstance(aTracer, EAdapiInstanceKind.TARGET, aIst, aFormatKind, aFormatString, aValue);
	}

	public static CAdapiInstance newtarget(final ITracer aTracer, final CStructIst aIst, final EFormatKind aFormatKind, final String aFormatString,
			final String aValue, final Exception e, final CAdapiEntity aAdapiEntity) {
		// Built with the five-argument factory, then exception and entity are set; a null
		// exception leaves hasException false.
		final CAdapiInstance wAdapiInstance = newtarget(aTracer, aIst, aFormatKind, aFormatString, aValue);
		wAdapiInstance.setException(e);
		wAdapiInstance.setAdapiEntity(aAdapiEntity);
		return wAdapiInstance;
	}

	/**
	 * Stays null until setAdapiEntity is called.
	 */
	private CAdapiEntity pAdapiEntity = null;

	private Exception pException;
	private final EFormatKind pFormatKind;
	private final String pFormatString;
	private final CStructIst pIst;
	private final EAdapiInstanceKind pKind;
	/**
	 * Null means no rough value; hasRoughValue tests exactly this.
	 */
	private String pRoughValue = null;
	private final ITracer pTracer;;

	private final String pvalue;

	/**
	 * Kind, structure, format and value are final; exception, entity and rough value are the only
	 * mutable state.
	 */
	CAdapiInstance(final ITracer aTracer, final EAdapiInstanceKind aKind, final CStructIst aIst, final EFormatKind aFormatKind,
			final String aFormatString, String aValue) {
		super();
		pTracer = aTracer;
		pIst = aIst;
		pKind = aKind;
		pFormatKind = aFormatKind;
		pFormatString = aFormatString;
		pvalue = aValue;
	}

	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_KIND, getKindInString());
		CStringFacilities.addInStringDescr(aSB, LABEL_FMTKIND, getFormatKindInString());// EFormatKind String
		CStringFacilities.addInStringDescr(aSB, LABEL_VALUE, getValue());
		// Only the presence of an exception goes into the string form; the trace form below adds
		// its message.
		CStringFacilities.addInStringDescr(aSB, LABEL_EXCEPTION, hasException());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_KIND, getKindInString());
		aTB.appendDescr(LABEL_FMTKIND, getFormatKindInString());
		aTB.appendDescr(LABEL_VALUE, getValue());
		aTB.appendDescr(LABEL_EXCEPTION, hasException(), getExceptionMess());
		return aTB;
	}

	CAdapiEntity getAdapiEntity() {
		return pAdapiEntity;
	}

	// Donne le message éventuel
	public String getExceptionMess() {
		// Empty string when there is no exception; Exception.getMessage may itself return null.
		return hasException() ? pException.getMessage() : "";
	}

	// Donne le type String éventuel
	public String getExceptionTyp() {
		String wTyp = "";
		if (hasException()) {
			// Only a CCommException gives a type string; any other exception yields an empty
			// string, as with no exception.
			if (pException instanceof CCommException) {
				wTyp = ((CCommException) pException).getWhyString();
			}
		}
		return wTyp;
	}

	// FormatString en String
	public String getFormatInString() {
		return pFormatString;
	}

	EFormatKind getFormatKind() {
		return pFormatKind;
	}

	public String getFormatKindInString() {
		// Calls lowerCaseName directly on the format kind, so a null format kind given at
		// construction makes this throw.
		return pFormatKind.lowerCaseName();
	}

	public CStructIst getIst() {
		return pIst;
	}

	public String getIstInString() {
		return pIst.getAlphanumCodage();
	}

	EAdapiInstanceKind getKind() {
		return pKind;
	}

	public String getKindInString() {
		return pKind.lowerCaseName();
	}

	public int getLengthOfDescr() {
		// Initial capacity for the builder in toStringDescr; a longer description still fits
		// because StringBuilder grows.
		return 64;
	}

	// Gets/Sets
	public String getRoughValue() {
		return pRoughValue;
	}

	ITracer getTracer() {
		return pTracer;
	}

	public String getValue() {
		return pvalue;
	}

	public boolean hasException() {
		return pException != null;
	}

	public boolean hasRoughValue() {
		return pRoughValue != null;
	}

	void setAdapiEntity(final CAdapiEntity aAdapiEntity) {
		pAdapiEntity = aAdapiEntity;
	}

	void setException(final Exception e) {
		pException = e;
	}

	void setRoughValue(String aValue) {
		pRoughValue = aValue;
	}

	@Override
	public String toStringDescr() {
		// Same entries as addDescrInSB, collected into a fresh builder sized by getLengthOfDescr.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
