package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * Alphanumeric control that accepts every input character.
 */
public class CJFmtCtrlPrintableChar extends CJFmtCtrlAlphaNum {

	
	public CJFmtCtrlPrintableChar(final char aCode)
	{
		
		super(aCode);
		
	}

	
	/**
	 * Returns the character unchanged, ignoring the empty and case flags.
	 */
	@Override
	public char checkChar(char aChar, boolean aIsEmpty, boolean aCheckCase) {

		// Caractère renvoyé tel quel
		return aChar;
		
	}	
		
	
	/**
	 * INVOQUEE SUR LA SAISIE UTILISATEUR
	 * Vérification du caractère par rapport au format de contrôle
	 */
	@Override
	public boolean inputCheckChar(final char aChar, final IJFmtContext aCtx)
	{
		
		// Tout accepté
		return true;
		
	}		
	
}
