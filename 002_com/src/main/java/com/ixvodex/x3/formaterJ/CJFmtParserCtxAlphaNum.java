package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;

/**
 * Internal data on the format analysis of alphanumerical formats.
 */
public class CJFmtParserCtxAlphaNum extends CJFmtParserCtx {

	private boolean pSplit = false;

	/**
	 * Add a split control.<br>
	 * Only one split is allowed.
	 * 
	 * @return false if a split was already added
	 */
	@Override
	public boolean addSplit() {
		// Only the first split is accepted, and the flag is never reset.
		if (pSplit) return false;
		pSplit = true;
		
		return true;
	}	
	
	@Override
	public boolean addFormatChar(char aCharFormat, CJFmtCtrl aFmtCtrl) {

		return super.addFormatChar(aCharFormat, aFmtCtrl);
	}
}
