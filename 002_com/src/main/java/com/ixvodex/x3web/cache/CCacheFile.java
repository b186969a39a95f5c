/*
 * Represents one cached file, identified by an id and a timestamp, on top of the type, extension
 * and language/application context that CCacheFolder and CCacheContext hold. It can be built from
 * explicit values, from a File on disk (id from the name, timestamp from its modification time),
 * from an XML flow or from a semicolon-separated CSV line. Every serializer (description, trace,
 * CSV, UId, XML) writes this class's fields first and then appends the superclass output, so the
 * field order of each format is id, timestamp, then folder fields. getFilePath uses CFilePath to
 * turn the entry into its full path inside the given cache.
 */
package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

import java.io.File;
import java.util.StringTokenizer;

public class CCacheFile extends CCacheFolder
	implements
		Cloneable,
		IDescriber,
		ITraceDescriber {

	/**
	 * Base name of the file without its suffix; the suffix is carried by the extension code
	 * instead.
	 */
	private String pId;
	/**
	 * Milliseconds value; stays 0 when a constructor receives no timestamp.
	 */
	private long pTimeStamp = 0;

	public CCacheFile(int aType, int aExt, String aId, long aTimeStamp, CCacheContext aContext) {
		super(aType, aExt, aContext);
		pId = aId;
		pTimeStamp = aTimeStamp;
	}

	public CCacheFile(int aType, int aExt, File aFile, CCacheContext aContext) {
		super(aType, aExt, aContext);
		// The id keeps only the part of the name before the first dot, and the timestamp is the
		// file's last-modified time, which is 0 when the file does not exist.
		pId = extractId(aFile.getName());
		pTimeStamp = aFile.lastModified();
	}

	public CCacheFile(int aType, int aExt, String aId, CCacheContext aContext) {
		super(aType, aExt, aContext);
		pId = aId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Id", pId);
		CStringFacilities.addInStringDescr(aSB, "TimeStamp", CStringFacilities.timeToStringJJMMAAAAHHMMSS(pTimeStamp));
		super.addDescrInSB(aSB);
		return aSB;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Id", pId);
		aTB.appendDescr("TimeStamp", CStringFacilities.timeToStringJJMMAAAAHHMMSS(pTimeStamp));
		super.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Cuts at the first dot, so "report.en.xml" gives "report" and a name with no dot is returned
	 * unchanged.
	 */
	private static String extractId(String aFileName) {
		int wPos = aFileName.indexOf('.');
		if (wPos > -1) {
			return aFileName.substring(0, wPos);
		} else {
			return aFileName;
		}
	}

	public CCacheFile(
		int aType,
		int aExt,
		String aId,
		long aTimeStamp,
		String aLanguage,
		String aApplicationId) {
		super(aType, aExt, aLanguage, aApplicationId);
		pId = aId;
		pTimeStamp = aTimeStamp;
	}

	public CCacheFile(
		int aType,
		int aExt,
		File aFile,
		String aLanguage,
		String aApplicationId) {
		super(aType, aExt, aLanguage, aApplicationId);
		pId = extractId(aFile.getName());
		pTimeStamp = aFile.lastModified();
	}

	/**
	 * @param aType
	 * @param aExt
	 * @param aId
	 */
	public CCacheFile(int aType, int aExt, String aId) {
		this(aType, aExt, aId, 0, null, null);
	}

	/**
	 * @param aType
	 * @param aExt
	 * @param aId
	 * @param aTimeStamp
	 */
	public CCacheFile(int aType, int aExt, String aId, long aTimeStamp) {
		this(aType, aExt, aId, aTimeStamp, null, null);
	}

	/**
	 * @param aXmlFlow
	 */
	@SuppressWarnings("hiding")
	public CCacheFile(String aXmlFlow) {
		// Reads the same cc:id and cc:timestamp tags that toXml writes, after the superclass has
		// read its own folder and context tags from the same flow.
		super(aXmlFlow);
		pId = CXmlFacilities.extractXmlTagValue(aXmlFlow, "cc:id");
		pTimeStamp =
			CXmlFacilities.extractXmlTagLongValue(aXmlFlow, "cc:timestamp");
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Builds a fresh entry from the getters instead of using Object.clone, so the copy shares
		// the id, language and application id strings but not the instance.
		return new CCacheFile(getType(), getExt(), getId(), getTimeStamp(), getLanguage(), getApplicationId());
	}

	/**
	 * build a CacheFile from a CsvLine
	 * @param aCsvFlow
	 * @return CCacheFile
	 * @throws CCacheException
	 */
	@SuppressWarnings("hiding")
	public static CCacheFile buildCacheFile(String aCsvFlow) throws CCacheException {
		// Expects six tokens in the order id;timestamp;type;ext;language;applicationId;
		// StringTokenizer skips empty fields, so a line such as "a;;1;2;fr;app" yields only five
		// tokens and is rejected.
		StringTokenizer wST = new StringTokenizer(aCsvFlow, ";");
		String wId;
		String wTimeStamp;
		String wType;
		String wExt;
		String wLanguage;
		String wApplicationId;
		
		try {
			wId = wST.nextToken();
			wTimeStamp = wST.nextToken();
			wType = wST.nextToken();
			wExt = wST.nextToken();
			wLanguage = wST.nextToken();
			wApplicationId = wST.nextToken();
		} catch (Exception e) {
			// Any missing token surfaces as a NoSuchElementException, which is turned into a
			// PARAM_WRONG cache exception.
			throw new CCacheException(CCacheException.PARAM_WRONG, "not enougth tokens in CsvFlow");
		}

		return buildCacheFile(wType, wExt, wId, wTimeStamp, wLanguage, wApplicationId);
	}

	/**
	 * common buidler
	 * @param aType
	 * @param aExt
	 * @param aId
	 * @param aTimeStamp
	 * @param aLanguage
	 * @param aApplicationId
	 * @return CacheFile
	 * @throws CCacheException
	 */
	public static CCacheFile buildCacheFile(
		String aType,
		String aExt,
		String aId,
		String aTimeStamp,
		String aLanguage,
		String aApplicationId)
		throws CCacheException {

		long wTimeStamp = 0;
		int wType;
		try {
			// Integer.parseInt also fails on a null string, so a missing type is reported as a bad
			// type rather than a null pointer.
			wType = Integer.parseInt(aType);
		} catch (Exception e) {
			throw new CCacheException(CCacheException.PARAM_WRONG, "bad type=["+aType+"]");
		}
		
		int wExt;
		try {
			wExt = Integer.parseInt(aExt);
		} catch (Exception e) {
			throw new CCacheException(CCacheException.PARAM_WRONG, "bad ext=["+aExt+"]");
		}
		
		if (aId == null) {
			throw new CCacheException(CCacheException.PARAM_WRONG, "Id == null");
		}
		
		// A null timestamp is accepted and leaves the value at 0, while a non-numeric one is
		// rejected; language and application id are passed on as given, null included.
		if(aTimeStamp != null) {
			try {
				wTimeStamp = Long.parseLong(aTimeStamp);
			} catch (Exception e) {
				throw new CCacheException(CCacheException.PARAM_WRONG, "bad timestamp=["+aTimeStamp+"]");
			}
		} 
		return new CCacheFile(wType, wExt, aId, wTimeStamp, aLanguage, aApplicationId);
	}

	/**
	 * @return file Path
	 */
	public String getFilePath(CCacheCli aCache) {
		// The full path is the folder path from CPath followed by the id, a dot and the suffix
		// mapped from the extension.
		CFilePath wFilePath = new CFilePath(aCache, this);
		return wFilePath.fullPath();
	}

	/**
	 * @return Id
	 */
	public String getId() {
		return pId;
	}

	/*
	 * return ApplicationId
	 */
	public String getApplicationId() {
		return super.getApplicationId();
	}

	/**
	 * return ContexteInfo
	 */
	public CCacheFolder getCacheContexte() {
		// The file is its own folder and context because it extends CCacheFolder; CFilePath relies
		// on getCacheFolder to compute the folder part of the path.
		return this;
	}

	public CCacheFolder getCacheFolder() {
		return this;
	}

	/*
	 * return FileExt
	 */
	public int getExt() {
		return super.getExt();
	}

	public String getExtSuffix() {
		return super.getExtSuffix();
	}

	/**
	 * return Language
	 */
	public String getLanguage() {
		return super.getLanguage();
	}

	@Override
	public int getLengthOfDescr() {
		return 32;
	}

	/**
	 * return TimeStamp
	 */
	public long getTimeStamp() {
		return pTimeStamp;
	}

	/*
	 * return FileType
	 */
	public int getType() {
		return super.getType();
	}

	/**
	 * modifie Id
	 * @param aId
	 */
	public void setId(String aId) {
		pId = aId;
	}

	/**
	 * Splits a file name at its first dot: the left part becomes the id and, when a suffix
	 * follows, the extension is replaced by the code CCacheCli maps that suffix to; without a dot
	 * only the id changes.
	 */
	public void setName(String aId) {
		int wPos = aId.indexOf('.');
		int wExt = getExt();
		if (wPos > -1) {
			if (wPos < aId.length()) {
				wExt = CCacheCli.suffixToExtension(aId.substring(wPos + 1));
			}
			aId = aId.substring(0, wPos);
		}
		setId(aId);
		// setExt is called only when the mapped code differs from the current one.
		if (wExt != getExt()) {
			setExt(wExt);
		}
	}

	public void setExt(int aExt) {
		super.setExt(aExt);
	}

	/**
	 * Change TimeStamp
	 * @param aTimeStamp
	 */
	public void setTimeStamp(long aTimeStamp) {
		pTimeStamp = aTimeStamp;
	}

	/*
	 * modifie Type
	 * @param aType
	 */
	public void setType(int aType) {
		super.setType(aType);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IUId#toCsv()
	 */
	@Override
	public String toCsv() {
		// Writes id and timestamp in the order buildCacheFile reads them, before the folder fields
		// produced by the superclass.
		StringBuilder wSB = new StringBuilder(48);

		wSB.append(pId).append(';');
		wSB.append(pTimeStamp).append(';');
		wSB.append(super.toCsv());
		//no \n here
		return wSB.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IUId#toUId()
	 */
	@Override
	public String toUId() {
		StringBuilder wSB = new StringBuilder(48);

		// The id is joined to the folder UId with no separator.
		wSB.append(pId);
		wSB.append(super.toUId());
		return wSB.toString();
	}

	/*
	 * return debug info
	 */
	@Override
	public String toString() {
		return toStringDescr();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		// getLengthOfDescr only sizes the initial builder; the text can grow past 32 characters.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * return Xml stream
	 */
	@Override
	public String toXml() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(CXmlFacilities.genXmlOneTagFlow("cc:id", pId));
		wSB.append(CXmlFacilities.genXmlOneTagFlow("cc:timestamp", String.valueOf(pTimeStamp)));
		wSB.append(super.toXml());

		return wSB.toString();
	}
}
