package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.CJFmtObject;

import java.util.Vector;

public class CJFmtCtrlList extends CJFmtObject {
	private Vector<CJFmtCtrl> pFmtCtrlList = null;
	
	public CJFmtCtrlList() {
		pFmtCtrlList = new Vector<CJFmtCtrl>();
	}

	/**
	 * Return size of the list
	 * @return int pFmtCtrlList.size()
	 */
	public int getSize() {
	    return pFmtCtrlList.size();
	}
	
	/**
	 * Get the element at index aIdx in Vector pFmtCtrlList
	 * @param aIdx index of the element
	 * @return a CJFmtCtrl element, null if aIdx is out of range
	 */
	public CJFmtCtrl getFmtCtrl(int aIdx) {
		// An out-of-range index gives null instead of throwing.
		if(aIdx < 0 || aIdx >= pFmtCtrlList.size() )
			return null;
		return pFmtCtrlList.elementAt(aIdx);
	}

	public CJFmtCtrl getLastFmtCtrl() {
		// Null when the list is empty.
		if(pFmtCtrlList.size() == 0) return null;
		return pFmtCtrlList.elementAt(pFmtCtrlList.size()-1);
	}

	/**
	 * Add a CJFmtCtrl to the list
	 * @param aFmtCtrl CJFmtCtrl
	 */
	public void addFmtCtrl(CJFmtCtrl aFmtCtrl) {
		pFmtCtrlList.addElement(aFmtCtrl);
	}

	@Override
	public String toString() {
		StringBuilder wBf = new StringBuilder();
		// Joins the controls in insertion order with no separator.
		for(int i=0; i < this.getSize(); i++){
			wBf.append(getFmtCtrl(i).toString());
		}
		return wBf.toString();
	}
}
