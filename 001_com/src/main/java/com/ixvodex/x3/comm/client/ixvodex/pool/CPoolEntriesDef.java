/*
 * Wraps the XML element that defines one pool of entries and reads its settings from named child
 * tags on demand. getOneDefValue returns the text of the first child with the tag; any failure
 * there is traced and yields null, and integer reads then yield -1. The initial and maximum entry
 * counts are cached in fields, with -1 as the unset marker. update swaps the element and clears
 * that cache, so the next read sees the new definition.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;

public class CPoolEntriesDef extends CPoolObjectBase implements IDescriber, ITraceDescriber {

	protected static final String ATTR_NAME = "name";
	protected static final String ID_SEP = " / ";
	protected static final int MEMO_UNDEF_INT = -1;
	protected static final String TAG_ADXFOLDER = "adxfolder";
	protected static final String TAG_ADXSERVERHOSTNAME = "serverhostname";
	protected static final String TAG_ADXSERVERPORT = "serverport";
	protected static final String TAG_ALIAS = "alias";
	protected static final String TAG_AUTOSTART = "autostart";
	protected static final String TAG_IMPCLI = "impCli";
	protected static final String TAG_MAXUNUSE = "unusetime";
	protected static final String TAG_RESERVED = "reserved";
	protected static final String TAG_SIZEINIT = "initsize";
	protected static final String TAG_SIZEMAX = "maxsize";
	protected static final String TAG_SOLUTION = "solution";
	protected static final String TAG_USERINIT = "userid";

	/**
	 * Static, needing only the element; unlike getOneDefValue it returns null on any failure
	 * without tracing.
	 */
	static String readAlias(CLDomElement aElementDef) {
		return readOneDefValue(aElementDef, TAG_ALIAS);
	}

	static String readOneDefValue(CLDomElement aElementDef, String aTagName) {
		try {
			return aElementDef.getFirstChildElmtByTagName(aTagName).getTextValue();
		} catch (Exception e) {
			return null;
		}
	}

	private CLDomElement pElementDef;
	/**
	 * Both caches hold -1 until read. Since a failed read also gives -1, a missing or non-numeric
	 * tag is read again on every call.
	 */
	private int pMemoInitialNbEntries = MEMO_UNDEF_INT;
	private int pMemoMaxNbEntries = MEMO_UNDEF_INT;

	public CPoolEntriesDef(CPoolObjectBase aFather, CLDomElement aElementDef) {
		super(aFather, aElementDef.getAttributeId());
		pElementDef = aElementDef;
		traceEndConstructor();
	}

	public CPoolEntriesDef(CPoolObjectBase aFather, CLDomElement aElementDef, String aId) {
		super(aFather, aId);
		pElementDef = aElementDef;
		traceEndConstructor();
	}

	@Override
	protected void dispose() {
		traceStartDispose();
		// Drops the element reference; later reads through getOneDefValue then fail inside its try
		// block and give null.
		pElementDef = null;
		endOfDispose();

	}

	public String getAdxFolderFullId() {
		return getOneDefValue(TAG_ADXFOLDER);
	}

	/**
	 * For example "PRE@FOLDER" gives "FOLDER". With no '@', or '@' as the last character, the full
	 * value is returned. Without the adxfolder tag, null is returned.
	 */
	public String getAdxFolderId() {
		String wFolderId = getAdxFolderFullId();
		// folderId = <prefix> + @ + <folderId>
		int wPos = wFolderId != null ? wFolderId.indexOf('@') : -1;
		if (wPos > -1 && wFolderId.length() > wPos + 1) {
			wFolderId = wFolderId.substring(wPos + 1);
		}
		return wFolderId;
	}

	public String getAdxPort() {
		return getOneDefValue(TAG_ADXSERVERPORT);
	}

	public String getAdxServer() {
		return getOneDefValue(TAG_ADXSERVERHOSTNAME);
	}

	String getAlias() {
		return getOneDefValue(TAG_ALIAS);
	}

	public CLDomElement getElementDef() {
		return pElementDef;
	}

	/**
	 * Joins four values with " / ", for example "SOL / PRE@FOLDER / host / 1234"; a missing value
	 * appears as the text "null".
	 */
	public String getIdentifier() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(getSolutionId());
		wSB.append(ID_SEP);
		wSB.append(getAdxFolderFullId());
		wSB.append(ID_SEP);
		wSB.append(getAdxServer());
		wSB.append(ID_SEP);
		wSB.append(getAdxPort());
		return wSB.toString();
	}

	String getImpCli() {
		return getOneDefValue(TAG_IMPCLI);
	}

	protected int getInitialNbEntries() {
		if (pMemoInitialNbEntries < 0) {
			pMemoInitialNbEntries = getIntDefValue(TAG_SIZEINIT);
		}
		return pMemoInitialNbEntries;
	}

	String getInitialUserId() {
		return getOneDefValue(TAG_USERINIT);
	}

	/**
	 * Returns -1 for a missing tag or for a value that Integer.parseInt rejects, such as "12a".
	 */
	int getIntDefValue(String aTagName) {
		try {
			return Integer.parseInt(getOneDefValue(aTagName));
		} catch (Exception e) {
			pTracer.trace(this, "getOneDefValue", e);
			return MEMO_UNDEF_INT;
		}
	}

	protected int getMaxNbEntries() {
		if (pMemoMaxNbEntries < 0) {
			pMemoMaxNbEntries = getIntDefValue(TAG_SIZEMAX);
		}
		return pMemoMaxNbEntries;
	}

	int getMaxUnuseTime() {
		// Not cached, unlike the entry counts, so it always reflects the current element.
		return getIntDefValue(TAG_MAXUNUSE);
	}

	public String getOneDefValue(String aTagName) {
		try {
			return pElementDef.getFirstChildElmtByTagName(aTagName).getTextValue();
		} catch (Exception e) {
			pTracer.trace(this, "getOneDefValue", e);
			return null;
		}
	}

	public String getSerializedTraceDef(int aEntrieCounter) {
		CLDomElement wTraceDef = getTraceDef();
		if (wTraceDef == null) {
			return "";
		}
		// Clonage
		wTraceDef = (CLDomElement) wTraceDef.cloneNode(true);
		String wTraceCliName = wTraceDef.getAttribute(ATTR_NAME) + '_' + aEntrieCounter;
		wTraceDef.setAttribute(ATTR_NAME, wTraceCliName);
		return wTraceDef.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
	}

	public String getSolutionId() {
		return getOneDefValue(TAG_SOLUTION);
	}

	CLDomElement getTraceDef() {
		return pElementDef.getFirstChildElmtByTagName("trace");
	}

	public boolean isAutoStart() {
		return CConfigBase.isTrueValue(getOneDefValue(TAG_AUTOSTART));
	}

	public boolean isReserved() {
		return CConfigBase.isTrueValue(getOneDefValue(TAG_RESERVED));
	}

	private void razMemo() {
		pMemoInitialNbEntries = MEMO_UNDEF_INT;
		pMemoMaxNbEntries = MEMO_UNDEF_INT;
	}

	public String serialize() {
		return pElementDef.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
	}

	void update(CLDomElement aElementDef) {
		// Clears the cached counts first, so they are read again from the new element.
		razMemo();
		pElementDef = aElementDef;
	}
}
