package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * represent a directive in apache.conf file for instance : Listen
 * 0.0.0.0:8600 directive id is 'Listen' directive data is '0.0.0.0:8600'
 * 
 */
class CAdminApacheconfDirective extends CAdminObject {
	/** directive data */
	private List<String> pDataParts = null;

	/** directive id */
	private String pId;

	/**
	 * ctor
	 * @param aContext - admin context
	 * @param aText - leading text
	 * @throws Exception on error
	 */
	CAdminApacheconfDirective(CAdminContext aContext, String aText) throws Exception {
		super(aContext);
		// The list must exist before parsing adds parts; pId is still null here, so the first
		// token becomes the id.
		this.initDataParts();
		parseDirective(aText);
	}

	/**
	 * ctor
	 * @param aContext - admin context
	 * @param aId - leading text
	 * @param aData - data
	 * @throws Exception on error
	 */
	CAdminApacheconfDirective(CAdminContext aContext, String aId, String aData) throws Exception {
		super(aContext);
		if (aId == null) {
			CAdminError.errPost("cfg.apache.directive.null", "id is null");
		}
		pId = aId;
		if (aData == null) {
			CAdminError.errPost("cfg.apache.directive.null", "data is null");
		}
		// The whole data is kept as one part, spaces included, with backslashes turned into '/',
		// e.g. "C:\web" becomes "C:/web".
		setAllDatas(aData.replace('\\', '/'));
	}

	/**
	 * add dataDataPart to dataParts
	 * @param aDataPart - new data to add
	 */
	private void addDataPart(String aDataPart) {
		pDataParts.add(aDataPart);
	}

	/**
	 * build allDatas from dataParts
	 * @return StringBuffer
	 */
	private String buildAllDatas() {
		if (!hasData()) {
			return null;
		}
		StringBuilder wSB = new StringBuilder();
		for (String wData : pDataParts) {
			// Parts are joined with single spaces.
			if (wSB.length() > 0) {
				wSB.append(' ');
			}
			wSB.append(wData);
		}
		return wSB.toString();
	}

	/**
	 * get the directive data <strong>with</strong> Quoted directive of 3
	 * parts Listen 127.0.0.1:8080 get "Listen 127.0.0.1:8080"
	 * @return String representation
	 */
	private String gererateDirective(EApacheConfData aWithQuote) {
		StringBuffer wSB = new StringBuffer();
		wSB.append(pId);
		wSB.append(' ');
		wSB.append(getAllDatas(aWithQuote));
		return wSB.toString();
	}

	/**
	 * get allDatas of apache conf directive
	 * @return all datas
	 */
	String getAllDatas() {
		return getAllDatas(EApacheConfData.NOT_QUOTED);
	}

	/**
	 * get allData of apache conf directive
	 * @param aWithQuote : specify quote method
	 * @return allData accordingly to aWithQuote
	 */
	String getAllDatas(EApacheConfData aWithQuote) {
		if (!hasData()) {
			return null;
		}
		// AUTO_QUOTED adds quotes only when isDataSpaced is true; NOT_QUOTED never adds them.
		boolean wWithQuoted = aWithQuote.isForcedQuoted() || aWithQuote.isAutoQuoted() && isDataSpaced();
		if (aWithQuote.isNotQuoted() || !wWithQuoted) {
			return buildAllDatas();
		}
		StringBuffer wSB = new StringBuffer();
		if (wWithQuoted) {
			wSB.append('"');
		}
		wSB.append(buildAllDatas());
		if (wWithQuoted) {
			wSB.append('"');
		}
		return wSB.toString();

	}

	/**
	 * get directive id
	 * @return directive id
	 */
	String getDirectiveId() {
		return pId;
	}

	/**
	 * get first datas member corresponding to
	 * @return first data part
	 */
	String getFirstData() {
		return hasData() ? pDataParts.get(0) : null;
	}

	/**
	 * get number datas members
	 * @return number datas members
	 */
	int getNbDataParts() {
		// Returns -1, not 0, when there is no data.
		return hasData() ? pDataParts.size() : -1;
	}

	/**
	 * get the directive data <strong>with</strong> Quoted directive of 3
	 * parts Listen 127.0.0.1:8080 get "Listen 127.0.0.1:8080"
	 * @return String representation
	 */
	String getText() {
		return getText(EApacheConfData.AUTO_QUOTED);
	}

	/**
	 * get one directive data
	 * @return String representation
	 */
	String getText(EApacheConfData aHowQuoted) {
		return gererateDirective(aHowQuoted);
	}

	/**
	 * check if directive has some datas
	 * @return true if directive has some datas
	 */
	boolean hasData() {
		return pDataParts != null && pDataParts.size() > 0;
	}

	/**
	 * check if class as a directive id
	 * @return true if class has an id
	 */
	boolean hasDirectiveId() {
		return pId != null;
	}

	/**
	 * initialise data part @ parse or ctor
	 */
	private void initDataParts() {
		pDataParts = new ArrayList<String>();
	}

	/**
	 * test the spaced state for directive data
	 * @return true if datas have one spaced char
	 */
	private boolean isDataSpaced() {
		// True when there is data and the first part contains a space.
		return pDataParts != null && pDataParts.size() > 0 && pDataParts.get(0).contains(" ");
	}

	/**
	 * test if last char of the StringBuffer is quot char
	 * @param aSB - StringBuffer
	 * @return - true if last char is quot
	 */
	private boolean lastCharIsQuote(StringBuffer aSB) {
		int wLen = aSB.length();
		return wLen > 0 && aSB.charAt(wLen - 1) == '"';
	}

	/**
	 * parse directive to initialise dataParts.
	 * @param aText
	 * @throws Exception
	 */
	private void parseDirective(String aText) throws Exception {
		aText = CXStringUtils.strFullTrim(aText);
		logBeginStep("parseDirective");
		logWriteDescr("Text", aText);
		StringBuffer wSB = null;
		// A null text leaves wMax at -1, so nothing is parsed and the id stays null.
		int wMax = aText != null ? aText.length() : -1;
		int wLastIdx = wMax - 1;
		boolean wEndPart;
		boolean wQuoted = false;
		boolean wWhite;
		for (int wI = 0; wI < wMax; wI++) {
			char wChar = aText.charAt(wI);
			wWhite = Character.isWhitespace(wChar);
			if (!wWhite) {
				// no white
				if (wSB == null) {
					wSB = new StringBuffer();
					// An opening quote is not kept; it only marks the token as quoted.
					wQuoted = wChar == '\"';
					if (!wQuoted) {
						wSB.append(wChar);
					} else {
						logWriteDescr("Quoted", wQuoted);
					}
				} else {
					wSB.append(wChar);
				}
			}

			// A token ends at the last char, at whitespace when unquoted, or at whitespace right
			// after a closing quote; whitespace inside quotes is kept.
			wEndPart = (wI == wLastIdx) || (!wQuoted && wWhite) || (wQuoted && wWhite && lastCharIsQuote(wSB));
			if (!wEndPart) {
				if (wWhite) {
					wSB.append(wChar);
				}
			} else if (wSB != null) {
				// The closing quote is dropped, e.g. Alias "/my dir" gives the data /my dir.
				if (wQuoted && lastCharIsQuote(wSB)) {
					wSB.deleteCharAt(wSB.length() - 1);
				}
				if (!this.hasDirectiveId()) {
					// first part is the directive id
					setDirectiveId(wSB.toString());
					logWriteDescr("DirectiveId", getDirectiveId());
				} else {
					addDataPart(wSB.toString());
					logWriteDescr("FirstData", getFirstData());
				}
				wSB = null;
				if (hasData()) {
					// end of parsing at first data
					wI = wLastIdx;
				}
			}
		}
		logEndStep();
	}

	/**
	 * set all directive data.
	 * @param aData : directive text datas
	 */
	void setAllDatas(String aData) {
		initDataParts();
		addDataPart(aData);
	}

	/**
	 * set directive id.
	 * @param aId : directive Id
	 */
	void setDirectiveId(String aId) {
		pId = aId;
	}

}
