/*
 * Describes a cache folder by a numeric type and extension code layered on the language and
 * application id of CCacheContext. CPath turns the folder into a directory path inside a given
 * cache, which createFolder and isExist pass to CFileFacilities to act on the file system. Each
 * serializer writes type and extension first and then the context output, and the XML constructor
 * reads back the cc:foldertype and cc:folderext tags that toXml writes. CCacheFile extends this
 * class and prepends its own id and timestamp to each format.
 */
package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

public class CCacheFolder
	extends
		CCacheContext
	implements
		Cloneable,
		IDescriber,
		ITraceDescriber {
	private int pType;
	private int pExt;

	/**
	 * Goes through setType and setExt rather than assigning the fields, so subclass overrides of
	 * those setters run during construction.
	 */
	public CCacheFolder(int aType, int aExt, String aLanguage, String aApplicationId) {
		super(aLanguage, aApplicationId);
		setType(aType);
		setExt(aExt);
	}

	public CCacheFolder(int aType, int aExt, CCacheContext aContext) {
		// Copies language and application id out of the context, so aContext must not be null.
		this(aType, aExt, aContext.getLanguage(), aContext.getApplicationId());
	}

	@SuppressWarnings("hiding")
	public CCacheFolder(String aXmlFlow) {
		super(aXmlFlow);
		// The XML constructor expects the folder tags in the same flow that also holds the context
		// tags read by the superclass.
		setType(CXmlFacilities.extractXmlTagIntValue(aXmlFlow, "cc:foldertype"));
		setExt(CXmlFacilities.extractXmlTagIntValue(aXmlFlow, "cc:folderext"));
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Type", pType);
		CStringFacilities.addInStringDescr(aSB, "Ext", pExt);
		super.addDescrInSB(aSB);
		return aSB;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Type", pType);
		aTB.appendDescr("Ext", pExt);
		super.addDescrInTB(aTB);
		return aTB;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		return new CCacheFolder(getType(), getExt(), getLanguage(), getApplicationId());
	}

	/**
	 * path of folder
	 * @param aCache
	 * @return path of folder Cache
	 */
	public String getFolderPath(CCacheCli aCache) {
		// Builds a new CPath on each call, so the path reflects the current type, extension and
		// context of the folder.
		return new CPath(aCache, this).fullPath();
	}

	/**
	 * create folder
	 * @param aCache
	 * @return true if path is now valid
	 */
	public boolean createFolder(CCacheCli aCache) {
		// Returns whatever CFileFacilities.addFolder reports for the computed path, which the
		// comment above reads as the path now being valid.
		return CFileFacilities.addFolder(getFolderPath(aCache));
	}

	/**
	 * @return FileExt
	 */
	public int getExt() {
		return pExt;
	}

	/**
	 * @return extension far File
	 */
	public String getExtSuffix() {
		// Maps the numeric extension code to its file suffix through CCacheCli, the same table
		// CFilePath uses when it appends the suffix to a file name.
		return CCacheCli.extensionToSuffix(getExt());
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	@Override
	public int getLengthOfDescr() {
		return 32;
	}

	/**
	 * return type
	 * @return Type
	 */
	public int getType() {
		return pType;
	}

	/**
	 * is folder exist
	 * @param aCache
	 * @return if folderCache exist
	 */
	public boolean isExist(CCacheCli aCache) {
		return CFileFacilities.isFolderExist(new CPath(aCache, this).fullPath());
	}

	/*
	 * modifie Ext
	 * @param aExt
	 */
	public void setExt(int aExt) {
		pExt = aExt;
	}

	public void setType(int aType) {
		pType = aType;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IUId#toCsv()
	 */
	@Override
	public String toCsv() {
		StringBuilder wSB = new StringBuilder(32);

		// Type and extension come first, separated by semicolons, before the context CSV;
		// CCacheFile.buildCacheFile reads them as its third and fourth tokens.
		wSB.append(pType).append(';');
		wSB.append(pExt).append(';');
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
		StringBuilder wSB = new StringBuilder(32);
		// Type, extension and context UId are concatenated with no separator between them.
		wSB.append(pType);
		wSB.append(pExt);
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
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * return Xml stream
	 */
	@Override
	public String toXml() {
		StringBuilder wSB = new StringBuilder();
		// Numbers are written as decimal text so the XML constructor can parse them back with
		// extractXmlTagIntValue.
		wSB.append(CXmlFacilities.genXmlOneTagFlow("cc:foldertype", String.valueOf(pType)));
		wSB.append(CXmlFacilities.genXmlOneTagFlow("cc:folderext", String.valueOf(pExt)));
		wSB.append(super.toXml());
		return wSB.toString();
	}
}
