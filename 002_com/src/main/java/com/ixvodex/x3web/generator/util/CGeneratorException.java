package com.ixvodex.x3web.generator.util;

import com.ixvodex.util.CException;

/**
 * Cette classe heritee de CExeption traduit des exeptions pouvant etre
 * rencontrees au niveau de la generation des fichiers de resources par
 * un CGenerator, ou d'une de ses classes filles.
 *
 */
public class CGeneratorException extends CException
{
	//---------------------------------------------------------------------------
	// CONSTANTES
	//---------------------------------------------------------------------------
	/**	Numero de version serialisation	*/
	private static final long serialVersionUID = 3257281426922418224L;
	/** Erreur de configuration								*/
	public final static int CONFIG_WRONG = 1;
	/** Erreur a l'instanciation 							*/
	public final static int CANT_INSTANCIATE = 2;
	/** Erreur durant la recuperation des donnees 				*/
	public final static int CANT_GET_DATA = 101;
	/** Erreur durant la lecture du buffer 					*/
	public final static int READING_BUFFER = 102;
	/** Erreur durant le stockage du xml 					*/
	public final static int CANT_STORE_XML = 201;
	/** Erreur durant le stockage du html	 				*/
	public final static int CANT_STORE_HTML = 202;
	/** Erreur durant l'effacement d'un fichier html(repertoire) */
	public final static int CANT_DELETE_HTML = 203;
	/** Capacite max depassee					 				*/
	public final static int CAPACITY_OVEFLOW = 301;
	/** Erreur du parser 				        				*/
	public final static int CANT_PARS = 401;
	/** Erreur d'ajout d'un noeud								*/
	public final static int CANT_ADD_NODE = 402;
	/** Erreur de recuperation d'un noeud						*/
	public final static int CANT_GET_NODE = 403;
	/** Erreur de recuperation de la liste des noeuds			*/
	public final static int CANT_GET_NODE_LISTE = 404;
	/** Erreur de creation de l'ODBC							*/
	public final static int CANT_BUILD_DATASRC = 501;
	/** Erreur de generation du xml 				    		*/
	public final static int CANT_GENERATE = 502;
	/** Erreur de recuperation du transformeur XSL		    	*/
	public final static int CANT_GET_TRANSFORMER = 603;
	
	//---------------------------------------------------------------------------
	// CONSTRUCTEURS
	//---------------------------------------------------------------------------
	/**
	 * Construction avec une cause.
	 * 
	 * @param aWhy code de la source du probleme.
	 */
	public CGeneratorException( int aWhy )
	{
		super(aWhy);
	}
	
	/**
	 * Construction avec une cause et un message.
	 * 
	 * @param aWhy code de la source du probleme.
	 * @param aMessage complément d'informations.
	 */
	public CGeneratorException( int aWhy, String aMessage )
	{
	  super(aWhy,aMessage);
	}
	
	/**
	 * Construction avec une cause et une CException sous-jacente.
	 * 
	 * @param aWhy code de la source du probleme.
	 * @param e la CException sous-jacente.
	 */
	public CGeneratorException( int aWhy, Throwable e )
	{
		// The cause is kept as the underlying exception. The factory uses this form to wrap any
		// reflection failure.
		super( aWhy, e );
	}
	
	/**
	 * Construction avec une cause, une CException sous-jacente et un message.
	 * 
	 * @param aWhy code de la source du probleme.
	 * @param e la CException sous-jacente.
	 * @param aMessage complément d'informations.
	 */
	public CGeneratorException( int aWhy, Throwable e, String aMessage )
	{
		super( aWhy, e, aMessage );
	}

	/**
	 * @see com.ixvodex.util.CException#whyToString(int)
	 */
	public String whyToString( int aWhy )
	{
		// Maps each code to its constant name for messages. Codes without a case here, such as
		// CANT_INSTANCIATE and CANT_DELETE_HTML, get their label from CException.
		switch( aWhy )
		{
			case CONFIG_WRONG:		  return "CONFIG_WRONG";
			case CANT_GET_DATA: 	  return "CANT_GET_DATA";
			case READING_BUFFER:	 		return "READING_BUFFER";
			case CANT_STORE_XML:	 		return "CANT_STORE_XML";
			case CANT_STORE_HTML:	 		return "CANT_STORE_HTML";
			case CAPACITY_OVEFLOW:	 		return "CAPACITY_OVEFLOW";
			case CANT_PARS: 	 		return "CANT_PARS";
			case CANT_ADD_NODE:  	 		return "CANT_ADD_NODE";
			case CANT_GET_NODE:  	 		return "CANT_GET_NODE";
			case CANT_GET_NODE_LISTE: 		return "CANT_GET_NODE_LISTE";
			case CANT_BUILD_DATASRC:		return "CANT_BUILD_DATASRC";
			case CANT_GENERATE: 			return "CANT_GENERATE";
			case CANT_GET_TRANSFORMER: 		return "CANT_GET_TRANSFORMER";
		}
		return super.whyToString( aWhy ); // code par defaut.
	}
}
