package com.ixvodex.x3web.generator.util;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.cache.CCacheCli;

/**
 * Entity kinds, each with an int code and a short X3 label. When a kind is added, X3_KINDS_LIB,
 * kindLibToKind, kindToKindLib and srvEntityNumToCacheType must all be updated together.
 */
public class CGeneratorX3Entity
{
	/** Fiche Entree affichant un Service Web		*/
	public static final int ENTITY_FENSRV		= 210;
	@SuppressWarnings("PMD")
	public static final String ENTITY_FENSRV_LIB = "FENS";
	
	/** Fiche Entree directement dans la vue  				*/
	public static final int ENTITY_FENTRM 		= 220;
	@SuppressWarnings("PMD")
	public static final String ENTITY_FENTRM_LIB 	= "FENT";
	
	/** Fiche Entree Web							*/
	public static final int ENTITY_FENWEB 		= 200;
	@SuppressWarnings("PMD")
	public static final String ENTITY_FENWEB_LIB = "FENW";
	
	/** Profil										*/
	public static final int ENTITY_PROFILE 		= 230;
	@SuppressWarnings("PMD")
	public static final String ENTITY_PROFILE_LIB 	= "PROF";
	
	/** Server Web									*/
	public static final int ENTITY_WEBS 		= 240;
	@SuppressWarnings("PMD")
	public static final String ENTITY_WEBS_LIB 	= "WEBS";
	
	/** Fiche style Xaml 							*/
	public static final int ENTITY_STY 			= 250;
	@SuppressWarnings("PMD")
	public static final String ENTITY_STY_LIB 		= "STY";
	/**	cache type for xsd */
	public static final int ENTITY_XSD	= 245;
	@SuppressWarnings("PMD")
	public static final String ENTITY_XSD_LIB	= "XSD";

	/** Fichier generique de x3							*/
	public static final String ENTITY_SOLLIB_LIB 		= "SOLLIB";
	public static final int ENTITY_SOLLIB			= 260;
	/** Fichier de reference de la VF de x3					*/
	public static final String ENTITY_DOSPAR_LIB	= "DOSPAR";
	public static final int ENTITY_DOSPAR 		= 270;

	
	@SuppressWarnings("PMD")
	public static final String ENTITY_UNKNOWN = "????";
	
	static final String LANG_ALL = "ALL";
	
	public static final String PARENT_GEN = "GEN";

	/**
	 * isX3Kind only recognises the labels in this array.
	 */
	public static final String[] X3_KINDS_LIB = new String[]{ENTITY_FENWEB_LIB,ENTITY_FENSRV_LIB,ENTITY_FENTRM_LIB,ENTITY_PROFILE_LIB,ENTITY_WEBS_LIB,ENTITY_XSD_LIB,ENTITY_STY_LIB,ENTITY_DOSPAR_LIB,ENTITY_SOLLIB_LIB};
		
	/**
	 * Indique si la valeur fait partie de la liste des types de fichier connu de X3
	 * @param aKind
	 * @return
	 */
	public static boolean isX3Kind(String aKind)
	{
		int wMax = X3_KINDS_LIB.length;
		for (int wI = 0; wI < wMax; wI++) {
			// The comparison is case-sensitive, unlike kindLibToKind. A null argument returns
			// false because the array element is the receiver.
			if( X3_KINDS_LIB[wI].equals(aKind)) return true;
		}
		return false;
	}
	/**
	 * Transforme la valeur X3 en entier kind todo bof -> lire a partir du lib ?
	 * @return valeur sous la forme d'un entier
	 */
	public static int kindLibToKind(String aKind)
	{
		// aKind must not be null, because this first call dereferences it. Labels are matched
		// ignoring case, for example "fenw" gives 200. An unknown label gives 0.
		if( aKind.equalsIgnoreCase(ENTITY_FENWEB_LIB)) 
			return ENTITY_FENWEB;
		if( aKind.equalsIgnoreCase(ENTITY_FENSRV_LIB)) 
			return ENTITY_FENSRV;
		if( aKind.equalsIgnoreCase(ENTITY_FENTRM_LIB)) 
			return ENTITY_FENTRM;
		if( aKind.equalsIgnoreCase(ENTITY_PROFILE_LIB)) 
			return ENTITY_PROFILE;
		if( aKind.equalsIgnoreCase(ENTITY_WEBS_LIB)) 
			return ENTITY_WEBS;
		if( ENTITY_XSD_LIB.equalsIgnoreCase(aKind)) 
			return ENTITY_XSD;
		if( aKind.equalsIgnoreCase(ENTITY_STY_LIB)) 
			return ENTITY_STY;
		if( aKind.equalsIgnoreCase(ENTITY_DOSPAR_LIB)) 
			return ENTITY_DOSPAR;
		if( aKind.equalsIgnoreCase(ENTITY_SOLLIB_LIB)) 
			return ENTITY_SOLLIB;
		return 0;
	}
	/**
	 * Transforme le type entier en valeur X3  todo buff -> lire a partir du lib ?
	 * @return valeur X3 sous la forme d'une chaine
	 */
	public static String kindToKindLib(int aKind)
	{
		switch( aKind )
		{
			case ENTITY_FENWEB 	: return ENTITY_FENWEB_LIB;
			case ENTITY_FENSRV	: return ENTITY_FENSRV_LIB;
			case ENTITY_FENTRM  : return ENTITY_FENTRM_LIB;
			case ENTITY_PROFILE	: return ENTITY_PROFILE_LIB;
			case ENTITY_WEBS	: return ENTITY_WEBS_LIB;
			case ENTITY_STY		: return ENTITY_STY_LIB;
			case ENTITY_DOSPAR : return ENTITY_DOSPAR_LIB;
			case ENTITY_SOLLIB : return ENTITY_SOLLIB_LIB;
			case ENTITY_XSD : return ENTITY_XSD_LIB;
		}
		// An unknown code gives a diagnostic text instead of an exception.
		return CStringFacilities.sprintf("???? unknown entity type [%s]", String.valueOf(aKind));
	}

	/**
	 * Renvoie le type de fichier cache correspondant au type de l'entitee
	 * opur le server x3.
	 * @param aServerType
	 * @return
	 */
	public static int srvEntityNumToCacheType( int aServerType )
	{
		// Maps an entity code to a cache type from 11 to 19, for example ENTITY_XSD (245) gives
		// 13. A kind not listed gives 0.
		switch( aServerType )
		{
			/** Serveur WEb x3 						*/
			case ENTITY_WEBS	: return CCacheCli.TYPE_WEBS;
			/** Fiche Entree Web Standard bouton rapide**/
			case ENTITY_FENWEB 	: return CCacheCli.TYPE_WINDOW;
			/** Fiche Entree affichant un TRM			*/
			case ENTITY_FENTRM	: return CCacheCli.TYPE_FENT;
			/** Fiche Entree affichant un Service Web	*/
			case ENTITY_FENSRV	: return CCacheCli.TYPE_FENS;
			/** Profil de securiter						*/
			case ENTITY_PROFILE	: return CCacheCli.TYPE_PROF;
			/** Style CSS / XSLT de reference			*/
			case ENTITY_STY		: return CCacheCli.TYPE_STY;
			/**  Schema								*/
			case ENTITY_XSD		: return CCacheCli.TYPE_XSD;
			/** Fichier de reference de la VF de x3	*/
			case ENTITY_DOSPAR	: return CCacheCli.TYPE_DOSPAR;
			/**  Fichier generique de x3				*/
			case ENTITY_SOLLIB	: return CCacheCli.TYPE_SOLLIB;

		}
		return 0;
	}
	/**
	 * @param aServerType
	 * @return l'extension de fichier cache (xsd pour un schema, xml sinon)
	 */
	public static int srvEntityToFileExt( int aServerType )
	{
		// Only the schema kind gets 12000. Every other kind, including unknown ones, gets 1000.
		if( aServerType == ENTITY_XSD )
			return CCacheCli.EXT_XSD;
		return CCacheCli.EXT_XML;
	}

	
}
