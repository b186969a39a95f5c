package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.CJFmtParserCtx;

// Liste de contrôles de format pour les nombres
public class CJFmtCtrlListNum extends CJFmtCtrlList {

		
	/**
	 * Create CJFmtCtrlListNum from parser context
	 */
	public CJFmtCtrlListNum(final CJFmtParserCtx aCtx)
	{
		
		init(aCtx);
		
	}
	
	
	/**
	 * Initialisation d'après le contexte du parser
	 */
	private void init(final CJFmtParserCtx aCtx)
	{
		
		// Only the first non-comment control before a separator becomes the integer part, and the
		// first one after it becomes the decimal part. Others are dropped.
		final int wFmtCtrlSize = aCtx.getFmtCtrlList().getSize();
		boolean   wSepFound = false;
		boolean   wIntOk   = false;
		boolean   wDecOk = false;
				
		for (int i=0; i<wFmtCtrlSize; i++)
		{
			
			CJFmtCtrl wFmtCtrl = aCtx.getFmtCtrlList().getFmtCtrl(i);
			
			if (wFmtCtrl.isComment())		// Comment
				addFmtCtrl(wFmtCtrl);
			else if (wFmtCtrl.isDecimalSeparator())
			{
				// Every separator is kept as parsed, and it switches later controls to the decimal
				// part.
				addFmtCtrl(wFmtCtrl);
				wSepFound = true;
			}
			else if (!wIntOk && !wSepFound)		// Partie entière
			{
				addFmtCtrl(CJFmtCtrlNum.newNumCtrlInteger());
				wIntOk = true;
			}
			else if (!wDecOk && wSepFound)		// Partie décimale
			{
				addFmtCtrl(CJFmtCtrlNum.newNumCtrlDecimal());
				wDecOk = true;
			}
			
		}
		
	}
	
}
