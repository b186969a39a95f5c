package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.x3web.servlet.CHtmlDoc;

/**
 * Définition d'un poste de menu.
 */
class CMenuItem {
	static final String CLASS_A_ENABLE = "anchormenuenable";
	static final String CLASS_A_DESABLE = "anchormenudesable";

	static final String ANCHOR_PREF = "oAnchor";
	static final String URL_PREF = "javascript:goTo('";
	static final String URL_SUFF = "');";
	static final String TAG_ITALIC = "i";

	String pId;
	String pLib;
	boolean pEnable;

	CMenuItem(String aId, String aLib) {
		super();
		pId = aId;
		pLib = aLib;
		enable();
	}

	void desable() {
		pEnable = false;
	}

	void enable() {
		pEnable = true;
	}

	boolean isEnable() {
		return pEnable;
	}

	/**
	 * A null id re-enables the item; otherwise the item is disabled only when the ids match
	 * ignoring case, so "ab" disables the item "AB".
	 */
	void setDesable(String aId) {
		if (aId == null) {
			enable(); // reset à la valeur initiale
		} else {
			pEnable = !aId.equalsIgnoreCase(pId);
		}
	}

	private String getAnchorId() {
		// For id "3" this gives "oAnchor3".
		return ANCHOR_PREF.concat(pId);
	}

	private String getUrl() {
		StringBuilder wSB = new StringBuilder(64);
		// For id "3" this gives javascript:goTo('3');
		wSB.append(URL_PREF).append(pId).append(URL_SUFF);
		return wSB.toString();
	}

	String toHtml() {
		if (pEnable) {
			return CHtmlDoc.genAnchor(getAnchorId(), getUrl(), CLASS_A_ENABLE, null, pLib);
		} else {
			return CHtmlDoc.genTag("span", CLASS_A_DESABLE, pLib);
		}
	}
}
