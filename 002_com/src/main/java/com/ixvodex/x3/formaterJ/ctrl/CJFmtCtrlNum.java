package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * Base for numeric parts. The three kind tests default to false, and each subclass overrides one.
 */
public abstract class CJFmtCtrlNum extends CJFmtCtrl {

	
	public CJFmtCtrlNum(final char aCode)
	{
		
		super(aCode);
		
	}

	
	public boolean isSign()
	{
		
		return false;
		
	}
	
	
	public boolean isIntegerPart()
	{
		
		return false;
		
	}
	
	
	public boolean isDecimalPart()
	{
		
		return false;
		
	}
	
	
	/**
	 * INVOQUEE SUR LA SAISIE UTILISATEUR
	 * Vérification du caractère par rapport au format de contrôle. Ici on accepte les chiffres
	 * et les signes
	 */
	@Override
	public boolean inputCheckChar(final char aChar, final IJFmtContext aCtx)
	{
		
		// Signs pass this check at any position, not only at the start.
		return (isDigit(aChar) || (aChar == '+') || (aChar == '-'));		// Uniquement chiffre et signes
		
	}	
	
		
	//////////////////
	// Fabriques
	//////////////////
	
	/**
	 * Contrôle de format numérique pour une partie entière
	 */
	public static CJFmtCtrlNum newNumCtrlInteger()
	{
		
		return new CJFmtNumCtrlInteger();
		
	}
	
	
	/**
	 * Contrôle de format numérique pour une partie décimale
	 */
	public static CJFmtCtrlNum newNumCtrlDecimal()
	{
		
		return new CJFmtNumCtrlDecimal();
		
	}
	
	
}
