/*
 * Holds a binary payload with a mime label, and describes itself by mime and byte count for string
 * and trace output. The bytes can be passed raw, with an explicit mime, or with a mime computed by
 * CStructResu.calcMimeType. They can also be given as text, which is decoded as hexadecimal when
 * CBytesFacilities recognises it as such and as Base64 otherwise. Reads return the stored array
 * itself, or Base64 or hexadecimal text built from it.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CBlob implements IDescriber  {
	// ---------------------------------------------------------
	// Champs statiques privés
	// ---------------------------------------------------------
	private static final String LABEL_MIMETYPE = "mime";
	private static final String LABEL_SIZE = "size";

	// ---------------------------------------------------------
	// Membres privés
	// ---------------------------------------------------------
	private byte[] pValue;
	private String pMime;

	// ---------------------------------------------------------
	// Methodes statiques privées
	// ---------------------------------------------------------
	private static byte[] stringToValue(String aValue) throws Exception {
		// Null and empty text both give an empty array rather than null, so size() is 0 and
		// hasValue() is false.
		if (aValue == null || aValue.length() == 0) return new byte[0];
		// The hexadecimal test runs first, so text that passes it is never tried as Base64.
		if (CBytesFacilities.isHexaBufferBytes(aValue)) return CBytesFacilities.hexaBufferToBytes(aValue);
		return CBytesFacilities.base64BufferToBytes(aValue);
	}

	// ---------------------------------------------------------
	// Constructeurs
	// ---------------------------------------------------------
	public CBlob() {
		// An empty array with an empty mime string, so neither getter returns null for a default
		// blob.
		this(new byte[0], "");
	}
	//-------------------------------------------------
	public CBlob(byte aValue[]) {
		this(aValue, CStructResu.calcMimeType(aValue));
	}
	//-------------------------------------------------
	public CBlob(byte aValue[], String aMime) {
		// The array is kept by reference, not copied, so later changes by the caller show through
		// getValue, size and both text forms.
		pValue = aValue;
		pMime = aMime;
	}

	/**
	 * Decoding failures from the helpers are not caught here and reach the caller as Exception.
	 */
	public CBlob(String aValue) throws Exception {
		this(stringToValue(aValue));
	}

	// ---------------------------------------------------------
	// Methodes publiques de l'interface IDescriber
	// ---------------------------------------------------------
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_MIMETYPE, pMime);
		CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, size());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_MIMETYPE, new String[] { pMime });
		aTB.appendDescr(LABEL_SIZE, size());
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		// Only the initial capacity used by toStringDescr; longer descriptions still fit because
		// StringBuilder grows.
		return 64;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	// ---------------------------------------------------------
	// Methodes publiques
	// ---------------------------------------------------------
	public String getMime() {
		return pMime;
	}
	//-------------------------------------------------
	public byte[] getValue()  {
		return pValue;
	}
	//-------------------------------------------------
	public String getValueBase64()  {
		return CBytesFacilities.byteBufferBin2Base64(getValue());
	}
	//-------------------------------------------------
	public String getValueHexa()  {
		return CBytesFacilities.byteBufferBin2Hexa(getValue());
	}
	//-------------------------------------------------
	public boolean hasValue() {
		return (pValue != null) && (pValue.length > 0);
	}
	//-------------------------------------------------
	public int size() {
		// A null array reports 0 instead of throwing, so the descriptions still work on a blob
		// built with a null array.
		return (pValue != null) ? pValue.length : 0;
	}
	//-------------------------------------------------

	  @Override
	  public String toString() {
		// Gives the Base64 text of the bytes, not the description; toStringDescr gives mime and
		// size.
		return getValueBase64();
	  }

}
