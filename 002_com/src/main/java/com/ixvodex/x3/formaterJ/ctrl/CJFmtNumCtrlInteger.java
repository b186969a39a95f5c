/*
 * Integer-part control, added once by CJFmtCtrlListNum before any decimal separator.
 */
package com.ixvodex.x3.formaterJ.ctrl;

class CJFmtNumCtrlInteger extends CJFmtCtrlNum {

	
	public CJFmtNumCtrlInteger()
	{
		
		super('I');
		
	}

	
	@Override
	public boolean isIntegerPart()
	{
		
		return true;
		
	}
	
	
}
