package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * The accepted character is read from the context at check time, not taken from the constructor
 * code.
 */
public class CJFmtCtrlSepDecimal extends CJFmtCtrl {

	
	public CJFmtCtrlSepDecimal(final char aCode)
	{
		
		super(aCode);
		
	}

	
	/**
	 * Returns true if the char can be entered at the current position
	 * The separation char performs a check and returns TRUE if the char is the
	 * current separation char
	 */
	public boolean checkInput(final char aChar, final IJFmtContext aCtx)
	{
		
		// Gives the same answer as inputCheckChar.
		return (aChar == aCtx.fmtCtxDecimalSep());	// Returns TRUE if the char is the separation char
		
	}
	

	/**
	 * Returning true is what makes CJFmtCtrlListNum switch to the decimal part.
	 */
	@Override
	public boolean isDecimalSeparator()
	{
		
		return true;
		
	}
	
	
	/**
	 * INVOQUEE SUR LA SAISIE UTILISATEUR
	 * Vérification du caractère par rapport au format de contrôle. Ici on accepte
	 * uniquement le séparateur décimal
	 */
	@Override
	public boolean inputCheckChar(final char aChar, final IJFmtContext aCtx)
	{
		
		return (aChar == aCtx.fmtCtxDecimalSep());		// Le séparateur décimal uniquement
		
	}	
				
	
}
