package com.ixvodex.x3web.cache;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.encoder.UCDecoder;
import com.ixvodex.util.encoder.UCEncoder;
import com.ixvodex.util.xml.CXmlFacilities;

/**
 * A cached resource holds either text (pContent) or bytes (pData), never both. The binary flag
 * decides which one is used and how the XML content is encoded.
 */
public class CCacheRessource {

	public static final String CR_NAME_SPACE = "xmlns:cr=\"http://com.ixvodex.cache.CCacheRessource\""; // $NON-NLS-1$
	public static final String TAG_CONTENT = "cr:CONTENT"; // $NON-NLS-1$
	public static final String TAG_EXTENSION = "cr:fileext"; // $NON-NLS-1$
	public static final String TAG_BINARY = "cr:binary"; // $NON-NLS-1$
	public static final String TAG_LENGTH = "cr:length"; // $NON-NLS-1$
	public static final String TAG_CONTENTTYPE = "cr:CONTENTTYPE"; // $NON-NLS-1$
	public static final String TAG_TIMESTAMP = "cr:timestamp"; // $NON-NLS-1$
	public static final String TAG_PATH = "cr:PATH"; // $NON-NLS-1$
	public static final String TAG_AVAILABILITY = "cr:AVAILABILITY"; // $NON-NLS-1$
	public static final String TAG_EXPIRE = "cr:expireimmediate"; // $NON-NLS-1$

	// 1 = available
	private int pAvailability = 1;

	private String pContent = null;
	private byte[] pData = null;

	private boolean pBinary = false;

	private int pExt = 0;
	private String pContentType;
	private long pTimeStamp = 0;

	private String pPath = null;

	private boolean pExpireImmediate = false;
	/**
	 * -1 means the resource was not built from XML. Otherwise this holds the length the sender
	 * wrote.
	 */
	private int pOriginalLength = -1;
	private String pEncoding = "UTF-8"; // $NON-NLS-1$

	CCacheRessource(int aExt, byte[] aData) throws CCacheException {
		this(aExt, aData, "UTF-8"); // $NON-NLS-1$
	}

	/**
	 * build a CCacheRessource from byte[]
	 * 
	 * @param aExt
	 *            extension of cacheRessource as defined in CFileExt
	 * @param aData
	 *            RessourceContent
	 * @param aEncoding
	 *            Encoding
	 * @throws CCacheException
	 *             if can't built content from aData[] + encoding
	 */
	public CCacheRessource(int aExt, byte[] aData, String aEncoding)
		throws CCacheException {
		// The timestamp is the current time.
		this(aExt, aData, aEncoding, System.currentTimeMillis());

	}

	/**
	 * build a CCacheRessource from byte[]
	 * 
	 * @param aExt
	 *            extension of cacheRessource as defined in CFileExt
	 * @param aData
	 *            RessourceContent
	 * @param aEncoding
	 *            Encoding
	 * @param aTimeStamp
	 *            TimeStamp
	 * @throws CCacheException
	 *             if can't built content from aData[] + encoding
	 */
	public CCacheRessource(int aExt, byte[] aData, String aEncoding, long aTimeStamp)
		throws CCacheException {
		// setExt resets the binary flag from the ext, so it must run before the "NO" check.
		// Otherwise it would clear a flag that check had set.
		setExt(aExt);
		pEncoding = aEncoding;
		pTimeStamp = aTimeStamp;

		// Encoding "NO" forces binary whatever the ext. aEncoding must not be null here.
		if (pEncoding.equals("NO")) { // $NON-NLS-1$
			setBinary(true);
		}

		if (isBinary()) {
			setData(aData);
		} else {
			try {
				// An unknown encoding name is reported as code 701.
				setContent(new String(aData, aEncoding));
			} catch (Exception e) {
				throw new CCacheException(CCacheException.CANT_BUILD, e, "can't instaciate CCacheRessource"); // $NON-NLS-1$
			}
		}
	}

	/**
	 * 
	 * build a CachedRessource from String
	 * 
	 * @param aExt
	 *            extension of cacheRessource as defined in CFileExt
	 * @param aContent
	 *            RessourceContent
	 * @throws CCacheException
	 *             if can't built content from aData[] + encoding
	 */
	public CCacheRessource(int aExt, String aContent, String aEncoding)
		throws CCacheException {
		setExt(aExt);
		pEncoding = aEncoding;

		// Only ext 6000 makes this binary. "NO" is not checked, and the timestamp stays 0.
		if (isBinary()) {
			try {
				setData(aContent.getBytes(aEncoding));
			} catch (Exception e) {
				throw new CCacheException(CCacheException.CANT_BUILD, e, "can't instaciate CCacheRessource"); // $NON-NLS-1$
			}
		} else {
			setContent(aContent);
		}
	}

	/**
	 * build a CCacheRessource from Xml Flow
	 * 
	 * @param aXmlFlow
	 *            Xml flow fro CacheRessource
	 */
	public CCacheRessource(String aXmlFlow) {

		// Availability is read first. When it is not 1, every other field keeps its default and
		// getLength returns -1.
		setAvailability(CXmlFacilities.extractXmlTagIntValue(aXmlFlow, TAG_AVAILABILITY));
		if (isAvailability(1)) {

			// The binary flag comes from the ext alone. The binary tag written by toXml is not
			// read back.
			setExt(CXmlFacilities.extractXmlTagIntValue(aXmlFlow, TAG_EXTENSION));
			setContentType(CXmlFacilities.extractXmlTagValue(aXmlFlow, TAG_CONTENTTYPE));
			setPath(CXmlFacilities.extractXmlTagValue(aXmlFlow, TAG_PATH));
			setExpireImmediate(CXmlFacilities.extractXmlTagValue(aXmlFlow, TAG_EXPIRE));
			setTimeStamp(CXmlFacilities.extractXmlTagLongValue(aXmlFlow, TAG_TIMESTAMP));
			// Kept so isRightAfterTransport can compare it with the decoded length.
			setOriginalLength(CXmlFacilities.extractXmlTagIntValue(aXmlFlow, TAG_LENGTH));

			String wContent = CXmlFacilities.extractXmlTagValue(aXmlFlow, TAG_CONTENT);

			if (!isBinary()) {
				setContent(wContent);
			} else {
				try {
					setData(new UCDecoder().decodeBuffer(wContent));
				} catch (Exception e) {
					// A decode failure does not propagate. The exception text is stored as
					// content, and the binary flag stays set.
					setContent(CException.eInString(e));
				}
			}
		}
	}

	/**
	 * Builder with availability
	 * 
	 * @param aAvailability
	 * @see CCacheCli
	 */
	public CCacheRessource(int aAvailability) {
		setAvailability(aAvailability);
	}

	/**
	 * return Avaibility as defined in CCacheCli
	 * 
	 * @return aAvailability
	 * @see CCacheCli
	 */
	public int getAvailability() {
		return pAvailability;
	}

	/**
	 * return encoding
	 * 
	 * @return encoding
	 */
	public String getEncoding() {
		return pEncoding;
	}

	public String getAvailabilityInString() {
		return CCacheCli.availabilityToString(pAvailability);
	}

	/**
	 * availability as defined in CCacheCli
	 * 
	 * @param aAvailability
	 */
	public void setAvailability(int aAvailability) {
		pAvailability = aAvailability;
	}

	/**
	 * Ext 6000 marks binary data. Any other ext clears the flag.
	 */
	private void setExt(int aExt) {
		pExt = aExt;
		// extension 6000 holds binary data
		setBinary(pExt == CCacheCli.EXT_CLA);
	}

	public int getExt() {
		return pExt;
	}

	void setBinary(boolean aBinary) {
		pBinary = aBinary;
	}

	/**
	 * return 1 if binary
	 * 
	 * @return binary flag
	 */
	public int getBinary() {
		// An int form of the flag, used for the XML binary tag.
		if (pBinary) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * return ExtractedContent
	 * 
	 * @return Content
	 */
	public String getContent() {
		// Never null. Returns "" when the resource is binary or unset.
		if (pContent != null) {
			return pContent;
		} else {
			return ""; // $NON-NLS-1$
		}
	}

	/**
	 * return ExtractedData
	 * 
	 * @return content
	 */
	public byte[] getData() {
		// Never null. Returns an empty array when the resource is textual or unset.
		if (pData != null) {
			return pData;
		} else {
			return new byte[0];
		}
	}

	/**
	 * get Content Length
	 * 
	 * @return Length
	 */
	public int getLength() {

		// Text is counted in chars and binary in bytes. -1 means neither is set, for example on an
		// unavailable resource.
		if (pContent != null) {
			return pContent.length();
		} else if (pData != null) {
			return pData.length;
		} else {
			return -1;
		}
	}

	/**
	 * PathRessource
	 * 
	 * @return RessourcePath
	 */
	public String getPath() {
		return pPath;
	}

	/**
	 * isContentext
	 * 
	 * @return if Content or Data is not empty
	 */
	public boolean hasContent() {
		// False both for empty content and for no content (-1).
		return getLength() > 0;
	}

	/**
	 * is isn't String content, it is binary
	 * 
	 * @return binary flag
	 */
	public boolean isBinary() {
		return pBinary;
	}

	/**
	 * isAvailability
	 * 
	 * @param aAvailability
	 * @return if same as parameter
	 */
	public boolean isAvailability(int aAvailability) {
		return pAvailability == aAvailability;
	}

	/**
	 * is available
	 * 
	 * @return true if availability is 1
	 */
	public boolean isAvailable() {
		return isAvailability(1);
	}

	/**
	 * is Not available
	 * 
	 * @return true if availability is 0
	 */
	public boolean isNotAvailable() {
		return isAvailability(0);
	}

	/**
	 * isExpireImmediate
	 * 
	 * @return if ExpireImmediate
	 */
	public boolean isExpireImmediate() {
		return pExpireImmediate;
	}

	/**
	 * is just after transport (Before encoding / uncoding
	 * 
	 * @return true if original length is equal to current length
	 */
	public boolean isRightAfterTransport() {
		return (isTransported() && (pOriginalLength == getLength()));
	}

	/**
	 * was already transported
	 * 
	 * @return true if a original length has been registered
	 */
	public boolean isTransported() {
		return (pOriginalLength != -1);
	}

	/**
	 * setContent and setData keep exactly one of pContent and pData non-null. A null argument
	 * becomes empty.
	 */
	private void setContent(String aContent) {
		if (aContent != null) {
			pContent = aContent;
		} else {
			pContent = ""; // $NON-NLS-1$
		}
		pData = null;
	}

	private void setData(byte[] aData) {
		pContent = null;
		if (aData != null) {
			pData = aData;
		} else {
			pData = new byte[0];
		}
	}

	/**
	 * set ExpireImediate Attribut
	 */
	public void setExpireImmediate() {
		pExpireImmediate = true;
	}

	/**
	 * set ExpireImediate Attribut
	 * 
	 * @param aValue
	 */
	private void setExpireImmediate(String aValue) {
		// Only "true", in any case, gives true.
		pExpireImmediate = aValue.equalsIgnoreCase("true"); // $NON-NLS-1$
	}

	private void setOriginalLength(int aValue) {
		pOriginalLength = aValue;
	}

	/**
	 * setPath
	 * 
	 * @param aPath
	 */
	public void setPath(String aPath) {
		pPath = aPath;
	}

	/**
	 * 
	 * @param aTimeStamp
	 */
	public void setTimeStamp(long aTimeStamp) {
		pTimeStamp = aTimeStamp;
	}

	/**
	 * getTimeStamp
	 * 
	 * @return timeStamp
	 */
	public long getTimeStamp() {
		return pTimeStamp;
	}

	/**
	 * setContentType
	 * 
	 * @param aContentType
	 */
	public void setContentType(String aContentType) {
		pContentType = aContentType;
	}

	/**
	 * getContentType
	 * 
	 * @return pContent Type
	 */
	public String getContentType() {
		return pContentType;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return toStringDescr();
	}

	/**
	 * Description String
	 * 
	 * @return description
	 */
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(100);
		CStringFacilities.addInStringDescr(wSB, "availability", CCacheCli.availabilityToString(getAvailability())); // $NON-NLS-1$
		CStringFacilities.addInStringDescr(wSB, "contentType", getContentType());
		CStringFacilities.addInStringDescr(wSB, "timeStamp", CStringFacilities.timeToStringJJMMAAAAHHMMSS(getTimeStamp())); // $NON-NLS-1$
		CStringFacilities.addInStringDescr(wSB, "fileExt", getExt());
		CStringFacilities.addInStringDescr(wSB, "isBinary", isBinary()); // $NON-NLS-1$
		CStringFacilities.addInStringDescr(wSB, "Lentgh", getLength());
		if (isTransported()) {
			CStringFacilities.addInStringDescr(wSB, "isRightAfterTransport", isRightAfterTransport()); // $NON-NLS-1$
			if (isRightAfterTransport()) {
				CStringFacilities.addInStringDescr(wSB, "OriginalLength", pOriginalLength); // $NON-NLS-1$
			}
		}
		CStringFacilities.addInStringDescr(wSB, "path", getPath()); // $NON-NLS-1$
		return wSB.toString();
	}

	/**
	 * toXml
	 * 
	 * @return Xml equivalent stream
	 */
	public String toXml() {
		// This is only the initial capacity. Binary length is doubled for encoding growth, and 256
		// covers the tags. For example, 1000 bytes give 2256, and an unset text resource gives -1
		// + 256 = 255.
		int wLen = getLength();
		if (isBinary()) {
			wLen *= 2;
		}
		wLen += 256;

		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_AVAILABILITY, String.valueOf(getAvailability())));
		wSB.append(CXmlFacilities.genXmlOneTag(TAG_EXTENSION, String.valueOf(getExt())));
		wSB.append(CXmlFacilities.genXmlOneTag(TAG_BINARY, String.valueOf(getBinary())));
		// The length before encoding, which the XML constructor reads back as the original length.
		wSB.append(CXmlFacilities.genXmlOneTag(TAG_LENGTH, String.valueOf(getLength())));
		wSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_CONTENTTYPE, getContentType()));
		wSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_TIMESTAMP, String.valueOf(getTimeStamp())));
		wSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_PATH, getPath()));
		wSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_EXPIRE, String.valueOf(isExpireImmediate())));

		String wContent;
		if (isBinary()) {
			// Binary data is written as UCEncoder text. The XML constructor decodes it with
			// UCDecoder.
			wContent = new UCEncoder().encodeBuffer(getData());
		} else {
			wContent = getContent();
		}

		wSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_CONTENT, wContent));
		return wSB.toString();
	}

	/**
	 * create Object from Xml Stream
	 * 
	 * @param aXmlFlow
	 * @return CCacheRessource
	 */
	public static CCacheRessource valueOf(String aXmlFlow) {
		return new CCacheRessource(aXmlFlow);
	}
}
