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

/** Propriété d'un segmentProperties. */
public class CStructProperty
implements
  IDescriber
, ITraceDescriber
, Map.Entry<Object, Object>
{

	/** L'en-tête (un octet et la longueur) qui précède les données; une propriété
	  * sans identifiant ni données ne prend rien. */
	public static final int			STREAM_LENGTH_MINI	= 5;

	/** L'identifiant vide. */
	public static final String	NO_ID 							= null;
	public static final String	EMPTY 							= "";

	//
	static final String LABEL_ID     = "Id";
	static final String LABEL_TESTED_ID = "TestedId";
	static final String LABEL_LEN    = "length";
	static final String LABEL_NOID   = "no_id";
	static final String LABEL_RNG    = "rng";
	static final String LABEL_VALUE  = "value";
	//
	static final String LIB_METHO_EQUAL = "equals";
	//
	static final String LIB_HAS_SEPARATOR	= "Separator";
	static final char SEPARATEUR = '=';
	String pId;
	//
	byte[] pSerializedValue = null;
	String pValue;
	ITracer pTracer;
	//
	/** Rang de la valeur dans une propriété multi-segments.<br>
	  * ici -1, valeur non défini. */
	int pRng = -1;
	boolean pTraceThisPropertyOn;

	//--------------------------------------------------------------------------
	/** Constructor via une propriété format facesEdt.<br>
	  * x3nesgea: Param=0$DUC.O.PNF=1=C.O.PNF.<br>
	  * Param=1 -> x3_perfenf.<br>
	  * C.O.PNF -> x3_perfenfnom.<br><br>
	  * dirnDTLM==D.U.NOMCLI<br>
	  * dirnATX=G=D.U.NOMCLI*/
	public CStructProperty(ITracer aTracer, boolean aTraceThisExtendOn, String aParam){
		super();
		int wPos			= -1;
		pTracer = aTracer;
		pTraceThisPropertyOn = aTraceThisExtendOn;
		pId			= NO_ID;
		pValue	= null;
		if (aParam != null) {
			// Only the first '=' splits, so later ones stay in the value: "dirnATX=G=D.U.NOMCLI"
			// gives id "dirnATX" and value "G=D.U.NOMCLI", and "dirnDTLM==D.U.NOMCLI" gives value
			// "=D.U.NOMCLI".
			wPos = aParam.indexOf(SEPARATEUR);
		}
		if (wPos > -1) {	// x3_perfenf=F=valeur
			pId	= aParam.substring(0, wPos);
			// A trailing '=' leaves the value null, e.g. "abc=" gives id "abc" and no value.
			if (wPos < aParam.length() - 1) {
				int wOffsetValue = wPos + 1;
				if (aParam.charAt(wPos + 1) < ' '){	// un caractère de contrôle après le séparateur donne le rng
					pRng = aParam.charAt(wPos + 1);
					wOffsetValue++;
				}
				pValue     = (wOffsetValue <= aParam.length() - 1) ? aParam.substring(wOffsetValue) : null;
			}
		} else {
			// Without '=' the id stays null, so equals never matches this property.
			pValue = aParam;	// Const initial=valeur
			if (pValue != null && pValue.length() > 1) {
				// A single-character value is kept even when it is a control character.
				if(pValue.charAt(0) < ' ') pValue = pValue.substring(1); // retire le caractère de contrôle de tête
			}
		}
		if(aTraceThisExtendOn && aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_HAS_SEPARATOR, wPos > -1);
			wTB.appendDescr(LABEL_ID,  new String[] {pId});
			wTB.appendDescr(LABEL_RNG, pRng);
			wTB.appendDescr(LABEL_VALUE, new String[] {pValue});
			aTracer.trace(this, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
	}

	//--------------------------------------------------------------------------
	/** Constructor propriété vide.<br>
	  * (x3nesgea: alpha2 = ""). */
	public CStructProperty(ITracer aTracer) {
		// Empty strings, not null, so hasId() is true with an id of "".
		this(aTracer, true, EMPTY, EMPTY);
	}

	//--------------------------------------------------------------------------
	public CStructProperty(ITracer aTracer, String aId, String aValue) {
		this(aTracer, true, aId, aValue);
	}

	//--------------------------------------------------------------------------
	public CStructProperty(ITracer aTracer, boolean aTraceThisExtendOn, String aId, String aValue) {
		// This constructor leaves pRng at -1 and pTraceThisPropertyOn false, so equals does not
		// trace for properties built this way.
		pTracer = aTracer;
		pId			= aId;
		pValue	= aValue;
		if (aTraceThisExtendOn && aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LABEL_ID,  new String[] {pId});
			wTB.appendDescr(LABEL_VALUE, new String[] {pValue});
			aTracer.trace(this, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
	}

	//--------------------------------------------------------------------------
	// IDescriber
	/** {@inheritDoc} */
	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		//
		CStringFacilities.addInStringDescr(aSB, LABEL_ID,     pId);
		CStringFacilities.addInStringDescr(aSB, LABEL_VALUE,  pValue);
		CStringFacilities.addInStringDescr(aSB, LABEL_LEN,   getLength());
		return aSB;
	}

	//--------------------------------------------------------------------------
	// ITraceDescriber
	/** {@inheritDoc} */
	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID,    new String[] {(pId != null) ? pId : LABEL_NOID});
		aTB.appendDescr(LABEL_VALUE, new String[] {pValue});
		aTB.appendDescr(LABEL_LEN, getLength());
		return aTB;  // Must be returned value. Don't remove 'return'.
	}

	// ---------------------------------------------------------------------
	/** Ecriture brut de la balise xml de fin. */
	StringBuilder addXmlTagEndInSB(final StringBuilder aSB) {
		aSB.append('<').append('/').append("extprop").append('>');
		return aSB;// Don't change this useless 'return'
	}

	// ---------------------------------------------------------------------
	/** Ecriture brut de la balise xml de début. */
	StringBuilder addXmlTagStartInSB(final StringBuilder aSB) {
		aSB.append('<').append("extprop");
		CStringFacilities.addInStringAttributs(aSB, "id", getId());
		aSB.append('>');
		return aSB;// Don't change this useless 'return'
	}

	//--------------------------------------------------------------------------
	/** DESIGN: Ecriture d'une propriété xml lisible.
	  * ('public' only for testing). */
	public StringBuilder addXmlViewInSB(final StringBuilder aSB) {
		addXmlTagStartInSB(aSB);
		aSB.append(CXmlFacilities.stringToXmlValue(getStrValue()));
		addXmlTagEndInSB(aSB);
		return aSB;
	}

	// ---------------------------------------------------------------------
	/** Ajoute une valeur dans une propriété, dans le cas des propriétés multi-segments (rng),
	  * assemble chaque valeur en reconstruisant toute la chaine. */
	void appendValue(final CStructProperty aProperty) {
		// An rng not above the current one starts over and replaces the value. A higher rng
		// continues a multi-segment value: "ab" (rng 1) then "cd" (rng 2) gives "abcd"; a later
		// "x" with rng 1 gives "x".
		if (aProperty.pRng <= pRng)	{
			this.setValue(aProperty);
		} else {
			pRng						= aProperty.pRng;
			// Drops the cached serialized bytes so they are rebuilt from the new value.
			pSerializedValue	= null;
			this.appendValue(aProperty.getStrValue());
		}
	}

	//--------------------------------------------------------------------------
	/** Concatène la nouvelle valeur (aValue) à la valeur existante. */
	private void appendValue(final String aValue) {
		if (pValue != null) {
			int	wLen		= pValue.length() + aValue.length();
			pValue	= new StringBuilder(wLen).append(pValue).append(aValue).toString();
		} else {
			pValue = aValue;
		}
	}

	//--------------------------------------------------------------------------
	/** Retourne "propertyId.equals(aObject.propertyId)".<br>
	  * Utilisé par ArrayList.indexOf(aElement). */
	@Override
	public boolean equals(final Object aObject) {
		boolean wEqual = false;
		// Compares ids only, as ArrayList.indexOf needs. A property with a null id equals nothing,
		// itself included.
		if (aObject instanceof CStructProperty && pId != null) {
			String wId = ((CStructProperty)aObject).getId();
			wEqual = pId.equals(wId);
			if (pTraceThisPropertyOn && pTracer.isTraceBufferOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHO_EQUAL);
				wTB.appendDescr(LABEL_TESTED_ID, new String[] {wId});
				wTB.appendDescr(LABEL_ID, new String[] {pId});
				wTB.appendDescr(LIB_METHO_EQUAL, wEqual);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		return wEqual;
	}

	//--------------------------------------------------------------------------
	public String getId() {
		return pId;
	}

	//--------------------------------------------------------------------------
	public boolean hasId(String aId) {
		return (pId != null && pId.equals(aId));
	}

	//--------------------------------------------------------------------------
	/** Integer.parseInt(valeur), -999 en cas d'erreur. */
	public int getIntValue() {
		int wInt;
		try {
			// A null or non-numeric value yields -999, the same result as a stored "-999".
			wInt = Integer.parseInt(pValue); // might raise NumberFormatException
		} catch (Exception e) {
			pTracer.trace(this, "getIntValue", e);
			wInt = -999;
		}
		return wInt;
	}

	//--------------------------------------------------------------------------
	/** Retourne la clé de la {@link Map.Entry} (map.entry). */
	@Override
	public Object getKey() {
		return this.getId();
	}

	//--------------------------------------------------------------------------
	/** Retourne la longueur de la propriété, 'id=value'.
	  * ('int' length). */
	int getLength() {
		// The '=' is counted even without an id: id "ab" and value "xyz" give 6, and no id and no
		// value give 1.
		return (((pId != null)    ? pId.length()    : 0) + 1
		     + ((pValue != null)  ? pValue.length() : 0)
		     );
	}

	//--------------------------------------------------------------------------
	// IDescriber
	/** {@inheritDoc} */
	@Override
	public int getLengthOfDescr() {
		return getLength() + 32;
	}

	//--------------------------------------------------------------------------
	int getSerializedLengthOfContent() {
		// Builds the UTF-8 bytes once and caches them; setValue and appendValue clear the cache. A
		// null or empty string caches an empty array.
		if (pSerializedValue == null) {
			String wOutputValue = this.getSerializedString();
			if (wOutputValue == null || wOutputValue.length() == 0) {
				pSerializedValue = new byte[0];
			} else {
				try{
					pSerializedValue = wOutputValue.getBytes("UTF-8");
				} catch (Exception e) {
					// On encoding failure the error message bytes take the place of the value.
					String wMessage = CException.eMiniInString(e);
					pSerializedValue = wMessage.getBytes();
				}
			}
		}
		return (pSerializedValue.length > 0) ? pSerializedValue.length : 0;
	}

	//--------------------------------------------------------------------------
	/** Retourne la longueur d'une propriété sérialisée. */
	int getSerializedLength() {
		// The 5-byte header plus content, e.g. 12 content bytes give 17, and empty content, which
		// serialize does not write, gives 0. This also fills the cache when it is empty.
		return (getSerializedLengthOfContent() == 0) ? 0 : STREAM_LENGTH_MINI + pSerializedValue.length;
	}

	//--------------------------------------------------------------------------
	/** Retourne valeur de la {@link Map.Entry} (map.entry). */
	@Override
	public Object getValue() {
		return pValue;
	}

	//--------------------------------------------------------------------------
	/** Retourne la valeur directement en string, peut être NULL. */
	public String getStrValue() {
		return pValue;
	}

	//--------------------------------------------------------------------------
	/** Retourne la valeur directement en string,
	  * "" si la valeur est null. */
	public String getStrValueNotNull() {
		return (pValue != null) ? pValue : EMPTY;
	}

	//--------------------------------------------------------------------------
	public boolean hasId(){
		return (pId != null) ? true : false;
	}

	//--------------------------------------------------------------------------
	int serialize(final byte aStream[], int aOffset) {
		// Reads the cached bytes, so getSerializedLength or getSerializedLengthOfContent must run
		// first. Writes a 0 byte, the content length, then the content; empty content writes
		// nothing.
		if (pSerializedValue.length > 0) {
			aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0);
			aOffset = CBytesFacilities.appendIntInBuffer(aStream,	aOffset, pSerializedValue.length);
			aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pSerializedValue);
		}
		return aOffset;
	}

	//--------------------------------------------------------------------------
	/** (Map.Entry);
	  * Remplace la valeur par celle de la CStructProperty donnée
	  * et retourne la nouvelle valeur. */
	@Override
	public Object setValue(final Object value) {
		// Map.Entry form: only another CStructProperty is accepted. Its value and rng are taken
		// and the cache is cleared.
		if (value == null) {
			throw new NullPointerException();
		}
		if (value instanceof CStructProperty) {
			return setValue((CStructProperty)value);
		}
		throw new ClassCastException();
	}

	//--------------------------------------------------------------------------
	/** Remplace toutes les valeurs de la propriété par la nouvelle valeur. */
	private Object setValue(final CStructProperty aStructProperty) {
		pValue						= aStructProperty.getStrValue();
		pSerializedValue	= null;
		pRng							= aStructProperty.pRng;
		return pValue;
	}

	//--------------------------------------------------------------------------
	String buildSimpleSerializedString() {
		return this.buildSimpleSerializedString(1, pValue);
	}

	//--------------------------------------------------------------------------
	String buildSimpleSerializedString(final int wIdx, final String aValue) {
		int wLenValue = (aValue != null)	?	aValue.length() : 0;
		// Needs a non-null id. The layout is id, '=', the index as one character, the value, then
		// '\n': id "ab", index 1 and value "xy" give 7 characters.
		int wLen      = pId.length() + 3 + wLenValue;
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(pId);
		wSB.append(SEPARATEUR);
		wSB.append((char) wIdx);
		if (wLenValue > 0) wSB.append(aValue);
		wSB.append('\n');
		return wSB.toString();
	}

	//--------------------------------------------------------------------------
	String getSerializedString() {
		if (!this.hasId()) {
			return pValue;
		} else {
			int wLenId	= pId.length() + 2;
			int wLenValue	= (pValue != null) ? pValue.length() : 0;
			// The chunk size is 240 minus the id length minus 2, counted in characters, not UTF-8
			// bytes. With an 8-character id it is 230, so a 500-character value gives chunks of
			// 230, 230 and 40, indexed 1, 2 and 3.
			int wMaxLenValue = 240 - wLenId;
			// A value of exactly wMaxLenValue characters takes the long path but still yields a
			// single chunk.
			if (wLenValue < wMaxLenValue) { // Cas simple pas de valeur ou valeur courte
				return this.buildSimpleSerializedString();
			} else {	// cas de valeur longue
				int wMax = (wLenValue / wMaxLenValue) + 1;
				int wLen = wMax * (wLenId + wMaxLenValue + 1); // allocation large
				StringBuilder wSB = new StringBuilder(wLen);
				int wPos = 0;
				int wI   = 1;
				while (wPos < pValue.length()){
					if (wPos + wMaxLenValue < wLenValue) 
							wSB.append(this.buildSimpleSerializedString(wI, pValue.substring(wPos, wPos + wMaxLenValue)));
					else	wSB.append(this.buildSimpleSerializedString(wI, pValue.substring(wPos)));
					wPos += wMaxLenValue;
					wI++;
				}
				return wSB.toString();
			}
		}
	}

	//--------------------------------------------------------------------------
	/** Retourne la propriété sous la forme 'id=value'. */
	@Override
	public String toString() {
		// Without an id this returns the raw value, possibly null. With an id it gives e.g.
		// "ab=xyz", or "ab=" when the value is empty.
		if (!this.hasId()) {
			return pValue;
		} else {
			int wLenValue = (pValue != null) ? pValue.length() : 0;
			int wLen = pId.length() + 1 + wLenValue;
			StringBuilder wSB = new StringBuilder(wLen);
			wSB.append(pId);
			wSB.append(SEPARATEUR);
			if(wLenValue > 0) wSB.append(pValue);
			return wSB.toString();
		}
	}

	//--------------------------------------------------------------------------
	// IDescriber
	/** {@inheritDoc} */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
