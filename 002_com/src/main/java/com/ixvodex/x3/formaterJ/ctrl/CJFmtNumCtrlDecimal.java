/*
 * Decimal-part control, added once by CJFmtCtrlListNum after a decimal separator.
 */
package com.ixvodex.x3.formaterJ.ctrl;

public class CJFmtNumCtrlDecimal extends CJFmtCtrlNum {

	
	public CJFmtNumCtrlDecimal()
	{
		
		super('D');
		
	}

	
	@Override
	public boolean isDecimalPart()
	{
		
		return true;
		
	}
	
	
}
