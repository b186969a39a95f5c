/*
 * Base for definition elements that carry a type code, a byte length derived from that code and an
 * optional info text. Subclasses supply the three type lookups, and the constructors call them, so
 * the length set at construction matches the type. The text, trace and XML outputs each write typ,
 * then len, then inf.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public abstract class CDefNodeElement implements IDescriber,
		ITraceDescriber {
	/**
	 * pLength values: above 0 means a fixed byte count, LEN_VARIABLE (-1) means the size comes
	 * only from the data, and TYPE_UNKNWON (0) means the subclass did not recognise the type.
	 */
	static final int LEN_VARIABLE           = -1;
	static final String LEN_VARIABLE_LIB = "variable";
	static final String TYPE_UNKNOWN_LIB = "unknown type";
	static final int TYPE_UNKNWON           = 0;
	protected String pInfo;
	protected int pLength;
	protected int pType;

	/**
	 * Calls the subclass's typeToLength before the subclass constructor body runs, so overrides
	 * may rely only on their argument and on static data.
	 */
	CDefNodeElement(int aType, String aInfo) {
		this.pType = aType;
		this.pLength = typeToLength(pType); // 0 équivaut à longueur inconnue à priori,
		this.pInfo = aInfo;
	}

	/**
	 * Parses the type name first; with CDefNodeArg an unrecognised name gives type 0 and then
	 * length 0.
	 */
	CDefNodeElement(String aType, String aInfo) {
		this.pType = typeInStringToStype(aType);
		this.pLength = typeToLength(pType);
		this.pInfo = aInfo;
	}

	// ======================================================================
	// Méthodes d'interface IDescriber
	// ======================================================================

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "typ", getTypeInString());
		// len is written only when it is known: a positive count as a number, or -1 as "variable".
		// A length of 0 is left out.
		if (pLength > 0)
			CStringFacilities.addInStringDescr(aSB, "len", pLength);
		else if (pLength == LEN_VARIABLE)
			CStringFacilities.addInStringDescr(aSB, "len", LEN_VARIABLE_LIB);
		// inf is written only when the info is non-null and non-empty.
		if (hasInfo())
			CStringFacilities.addInStringDescr(aSB, "inf", pInfo);
		return aSB;
	}

	// ======================================================================
	// Méthodes d'interface ITraceDescriber
	// ======================================================================

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("typ", new String[] { getTypeInString() });
		if (pLength > 0)
			aTB.appendDescr("len", pLength);
		else if (pLength == LEN_VARIABLE)
			aTB.appendDescr("len", new String[] { LEN_VARIABLE_LIB });
		if (hasInfo())
			aTB.appendDescr("inf", new String[] { pInfo });
		return aTB;
	}

	// ======================================================================
	// Méthodes destinées aux classes amies
	// ======================================================================

	StringBuilder addXmlViewInBuffer(StringBuilder aSB) {
		// Adds attributes only; the caller writes the element's opening name and its closing.
		CStringFacilities.addInStringAttributs(aSB, "typ", getTypeInString());
		if (this.pLength != 0)
			CStringFacilities.addInStringAttributs(aSB, "len", pLength);
		else if (pLength == LEN_VARIABLE)
			CStringFacilities.addInStringDescr(aSB, "len", LEN_VARIABLE_LIB);
		if (hasInfo())
			CStringFacilities.addInStringAttributs(aSB, "inf", pInfo);
		return aSB;
	}

	public String getInfo() {
		return pInfo;
	}

	public int getLength() {
		return pLength;
	}

	@Override
	public int getLengthOfDescr() {
		// Serves only as the initial StringBuilder capacity for toStringDescr; longer output still
		// fits because the builder grows.
		return 128;
	}

	int getLengthOfXml() {
		return 128;
	}

	public int getType() {
		return pType;
	}

	/*
	 * traduit le type en chaine
	 */
	public String getTypeInString() {
		return typeToString(pType);
	}

	boolean hasInfo() {
		// Null and empty info are treated alike, so setInfo("") hides inf from the text, trace and
		// XML outputs.
		return (pInfo != null && pInfo.length() > 0);
	}

	boolean isType(int aType) {
		return pType == aType;
	}

	boolean isVariableLength() {
		return pLength == LEN_VARIABLE;
	}

	void setInfo(String aInfo) {
		this.pInfo = aInfo;
	}

	// ======================================================================
	// Méthodes correspondants au spécifités
	// ======================================================================

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	String toXml() {
		return addXmlViewInBuffer(new StringBuilder(getLengthOfXml())).toString();
	}

	abstract int typeInStringToStype(String aType);

	abstract int typeToLength(int aType);

	abstract String typeToString(int aType);

}
