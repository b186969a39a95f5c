package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.Map;

/**
 * Réalisation/specialisation d'une "property"
 */
public class CStructProperty implements IDescriber, ITraceDescriber, Map.Entry<Object, Object> {

	public static final String EMPTY = "";
	public static final int STREAM_LENGTH_MINI = 5;
	public static final String NO_ID = null;

	static final String LABEL_ID = "Id";
	static final String LABEL_TESTED_ID = "TestedId";
	static final String LABEL_LEN = "length";
	static final String LABEL_NOID = "no_id";
	static final String LABEL_RNG = "rng";
	static final String LABEL_VALUE = "value";
	static final String LIB_METHO_EQUAL = "equals";
	static final String LIB_HAS_SEPARATOR = "Separator";
	static final char SEPARATEUR = '=';

	/** l'id de l'extension */
	String pId;

	byte[] pSerializedValue = null;
	/**
	 * la valeur
	 */
	String pValue;

	/** le tracer */
	ITracer pTracer;
	/**
	 * Range de la property, -1 si pas de rang
	 */
	int pRng = -1;

	/** flag permettant le suivi de cette instance */
	boolean pTraceThisPropertyOn;

	public CStructProperty(final ITracer aTracer) {
		this(aTracer, true, EMPTY, EMPTY);
	}

	public CStructProperty(ITracer aTracer, String aId, String aValue) {
		this(aTracer, true, aId, aValue);
	}

	public CStructProperty(final ITracer aTracer, final boolean aTraceThisExtendOn, String aId, String aValue) {
		super();
		pTracer = aTracer;
		pId = aId;
		pValue = aValue;

		if (aTraceThisExtendOn) {
			if ((aTracer.traceLevelFilter(9))) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendConstructorName();
				wTB.appendDescr(LABEL_ID, new String[] { pId });
				wTB.appendDescr(LABEL_VALUE, new String[] { pValue });
				aTracer.trace(this, 9, wTB);

				aTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * Parses "id=value" text, splitting at the first '='. A character below space right after '='
	 * is the property's rank and is skipped. Without '=' there is no id, and the whole text is the
	 * value minus a leading control character. Examples: "A=x" gives id A and value x; "A=" gives
	 * id A and a null value; "A=" plus char 2 plus "xy" gives rank 2 and value xy; null gives a
	 * null id and a null value.
	 */
	public CStructProperty(ITracer aTracer, final boolean aTraceThisExtendOn, String aParam) {
		super();
		pTracer = aTracer;
		pTraceThisPropertyOn = aTraceThisExtendOn;
		int wPos = -1;
		this.pId = null;
		this.pValue = null;
		if (aParam != null)
			wPos = aParam.indexOf(SEPARATEUR);

		if (wPos > -1) {
			pId = aParam.substring(0, wPos);
			if ((wPos < (aParam.length() - 1))) {
				int wOffsetValue = wPos + 1;// on saute le =
				if (aParam.charAt(wPos + 1) < ' ') {// caractere de controle => c'est le rang de la property != du rang de la clef
					pRng = (int) aParam.charAt(wPos + 1);
					wOffsetValue += 1;
				}
				pValue = (wOffsetValue <= (aParam.length() - 1)) ? aParam.substring(wOffsetValue) : null;
			}
		} else {// pas de separateur, pas de propriété, => dans ce cas il n'y a pas de clef parceque c'est un simple complément et sa valeur est
				// définie par le parametre
			pValue = aParam;
			// A single-character value is kept even when it is a control character.
			if (pValue != null && pValue.length() > 1) {
				if (pValue.charAt(0) < ' ') {// caractere de controle => c'est le rang de la clef
					pValue = pValue.substring(1);// on saute le rang
				}
			}
		}
		if (aTraceThisExtendOn) {
			if ((aTracer.traceLevelFilter(9))) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendConstructorName();
				wTB.appendDescr(LIB_HAS_SEPARATOR, wPos > -1);
				wTB.appendDescr(LABEL_ID, new String[] { pId });
				wTB.appendDescr(LABEL_RNG, pRng);
				wTB.appendDescr(LABEL_VALUE, new String[] { pValue });
				aTracer.trace(this, 9, wTB);

				aTracer.pushTraceBuffer(wTB);
			}
		}
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		CStringFacilities.addInStringDescr(aSB, LABEL_VALUE, pValue);
		CStringFacilities.addInStringDescr(aSB, LABEL_LEN, getLength());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { (pId != null) ? pId : LABEL_NOID });
		aTB.appendDescr(LABEL_VALUE, new String[] { pValue });
		aTB.appendDescr(LABEL_LEN, getLength());
		return aTB;
	}

	StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
		aSB.append('<').append('/').append("extprop").append('>');
		return aSB;
	}

	StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
		aSB.append('<').append("extprop");
		CStringFacilities.addInStringAttributs(aSB, "id", this.getId());
		aSB.append('>');
		return aSB;
	}

	public StringBuilder addXmlViewInSB(StringBuilder aSB) {
		addXmlTagStartInSB(aSB);
		aSB.append(CXmlFacilities.stringToXmlValue(this.getStrValue()));
		addXmlTagEndInSB(aSB);
		return aSB;
	}

	void appendValue(CStructProperty aProperty) {
		// A rank not above the current one replaces the value and starts a new burst. A higher
		// rank appends the segment, so a value split by getSerializedString is rebuilt in order.
		if (aProperty.pRng <= pRng) {// append en rafale
			setValue(aProperty);
		} else {
			pRng = aProperty.pRng;
			// Cached bytes would no longer match the value once it grows.
			pSerializedValue = null; // invalidation de la strucure sérialisée
			this.appendValue(aProperty.getStrValue());// on ajoute les valeurs...
		}
	}

	private void appendValue(String aValue) {
		if (pValue != null) {
			int wLen = pValue.length() + aValue.length();
			pValue = new StringBuilder(wLen).append(pValue).append(aValue).toString();
		} else {
			pValue = aValue;
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object aObject) {
		boolean wEqual = false;

		if (aObject instanceof CStructProperty) {
			// Only an instance with an id can be equal to anything. When the other id is null, the
			// values are compared instead.
			if (this.pId != null) {
				// equalité basée sur l'id !
				String wId = ((CStructProperty) aObject).getId();
				Object wVal = ((CStructProperty) aObject).getValue();
				wEqual = (wId != null) ? wId.equals(pId) : ((wVal != null) ? wVal.equals(getValue()) : false);
				if (pTraceThisPropertyOn) {
					if (pTracer.isTraceBufferOn()) {
						CTraceBuffer wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName(LIB_METHO_EQUAL);
						wTB.appendDescr(LABEL_TESTED_ID, new String[] { wId });
						wTB.appendDescr(LABEL_ID, new String[] { pId });
						wTB.appendDescr("equals", wEqual);
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}
				}
			}
		}
		return wEqual;
	}

	public String getId() {
		return pId;
	}

	public boolean hasId(String aId) {
		return (pId != null) && pId.equals(aId);
	}

	static final String LIB_METHOD_GETINTVALUE = "getIntValue";

	/**
	 * getIntValue récupère la valeur de la property sous forme d'un entier si la conversion est possible
	 * @return la valeur entière, -999 si la conversion échoue
	 */
	public int getIntValue() {
		int wValue;
		try {
			// A null or non-numeric value is traced and gives -999.
			wValue = Integer.parseInt(this.pValue);
		}
		catch (Exception e) {
			pTracer.trace(this, LIB_METHOD_GETINTVALUE, e);
			wValue = -999;
		}
		return wValue;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.util.Map.Entry#getKey()
	 */
	public Object getKey() {
		return this.getId();
	}

	/**
	 * @return <code>int</code>
	 */
	int getLength() {// longueur de la chaine, l'id ou la valeur peuvent être null => on ajoute +1 pour le "="
		// Length of "id=value", with a null part counting 0. Example: id "AB" with a null value
		// gives 3.
		return +((pId != null) ? pId.length() : 0) + 1 + ((pValue != null) ? pValue.length() : 0);
	}

	public int getLengthOfDescr() {
		int wLen = 32;
		wLen += getLength();
		return wLen;
	}

	/**
	 * @return la longeur de la chaine sérialisée transformée en byte[]
	 */
	int getSerializedLengthOfContent() {
		// Caches the UTF-8 bytes of the serialized string. The cache must be cleared whenever
		// pValue or pRng change. This must run before serialize, which reads pSerializedValue
		// directly.
		if (pSerializedValue == null) {
			String wOutputValue = getSerializedString();
			if ((wOutputValue == null) || (wOutputValue.length() == 0)) {
				pSerializedValue = new byte[0];
			} else {
				try {
					pSerializedValue = wOutputValue.getBytes("UTF-8");
				}
				catch (Exception e) {// pas de UTF-8 !!!
					String wMessage = CException.eMiniInString(e);
					pSerializedValue = wMessage.getBytes();
				}
			}
		}
		return (pSerializedValue.length > 0) ? pSerializedValue.length : 0;
	}

	int getSerializedLength() {
		// STREAM_LENGTH_MINI counts the marker byte and the int length that precede the content.
		// Empty content, which serialize does not write, gives 0.
		return (getSerializedLengthOfContent() == 0) ? 0 : STREAM_LENGTH_MINI + getSerializedLengthOfContent();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.util.Map.Entry#getValue()
	 */
	@Override
	public Object getValue() {
		return pValue;
	}

	public String getStrValue() {// version typé de la méthode
		return pValue;
	}

	public String getStrValueNotNull() {// version typé et "non null" de la méthode
		return (pValue != null) ? pValue : EMPTY;
	}

	/**
	 * @return vrai si la property a un id
	 */
	public boolean hasId() {
		return (pId != null);
	}

	/**
	 * Writes a 0 marker byte, the content length and the bytes; nothing is written for empty
	 * content.
	 */
	int serialize(byte[] aStream, int aOffset) {
		if (pSerializedValue.length > 0) {
			aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0);
			aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, pSerializedValue.length); // attention c'est une longeur donc positif !
			aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pSerializedValue);
		}
		return aOffset;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.util.Map.Entry#setValue(java.lang.Object)
	 */
	@Override
	public Object setValue(Object value) {
		// Map.Entry contract: the value must be a CStructProperty. Its value and rank are copied,
		// not its id.
		if (value == null) {
			throw new NullPointerException();
		}

		if (!(value instanceof CStructProperty)) {
			throw new ClassCastException();
		}

		return setValue((CStructProperty) value);
	}

	private final static int LENMAXINCLUDINGID = 240;

	private Object setValue(CStructProperty aStructProperty) {
		pValue = aStructProperty.getStrValue();
		pSerializedValue = null;
		pRng = aStructProperty.pRng;
		return pValue;
	}

	String buildSimpleSerializedString() {
		return buildSimpleSerializedString(1, pValue);
	}

	/**
	 * Segment format is id, '=', one char holding wIdx as its sequence number, the value, then
	 * '\n'. The sequence char is what the parsing constructor reads back as the rank. Example: id
	 * "K", index 1, value "ab" gives "K=", char 1, "ab\n". The extra 3 in the capacity covers '=',
	 * the index char and '\n'.
	 */
	String buildSimpleSerializedString(int wIdx, String aValue) {
		int wLenValue = (aValue != null) ? aValue.length() : 0;// c'est plus efficace d'utilisaer directement...
		int wLen = pId.length() + 3 + wLenValue;
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(pId);
		wSB.append('=');
		wSB.append((char) wIdx);// numero de sequence du segment
		if (wLenValue > 0)
			wSB.append(aValue);
		wSB.append('\n');
		return wSB.toString();
	}

	/**
	 * retourne la chaine sérialisée AVEC l'id et les propriétés (=)
	 * @return la chaine sérialisée
	 */
	String getSerializedString() {
		// Without an id the raw value is sent as is, with no '=' or sequence char.
		if (!hasId()) {
			return pValue;// la valeur est brute
		}
		// Each segment holds at most 240 chars of id plus value; the 2 extra chars are '=' and the
		// sequence char. Example: id "ID" gives 4, leaving 236 per segment, so a 500-char value
		// becomes segments 1, 2 and 3 of 236, 236 and 28 chars.
		int wLenId = pId.length() + 2;// 1 Property Mark + 1 séparateur=
		int wLenValue = (pValue != null) ? pValue.length() : 0;
		int wMaxLenValue = LENMAXINCLUDINGID - wLenId;
		if (wLenValue < wMaxLenValue) {
			return buildSimpleSerializedString();
		}
		// valeur trop longue : découpage en plusieurs segments
		int wMax = (wLenValue / wMaxLenValue) + 1;// en longueur
		int wLen = wMax * (wLenId + wMaxLenValue + 1);// "=" plus '\n' et numero de sequence
		StringBuilder wSB = new StringBuilder(wLen);
		int wPos = 0;
		int wI = 1;// sequence des id
		while (wPos < pValue.length()) {
			if ((wPos + wMaxLenValue) < wLenValue) {
				wSB.append(buildSimpleSerializedString(wI, pValue.substring(wPos, wPos + wMaxLenValue)));
			} else {
				wSB.append(buildSimpleSerializedString(wI, pValue.substring(wPos)));
			}
			wPos += wMaxLenValue;
			wI += 1;
		}
		return wSB.toString();
	}

	@Override
	public String toString() {
		// Unlike the serialized form, this has no sequence char and no trailing newline.
		if (!hasId()) {
			return pValue;
		}
		int wLenValue = (pValue != null) ? pValue.length() : 0;// c'est plus efficace d'utilisaer directement...
		int wLen = pId.length() + 1 + wLenValue;
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(pId);
		wSB.append('=');
		if (wLenValue > 0)
			wSB.append(pValue);
		return wSB.toString();
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
