package com.ixvodex.x3web.generator.util;

import com.ixvodex.util.CStringFacilities;

/**
 * Builds relative paths of the form folder/GEN/lang-or-ALL/dir. For example, ENTITY_FENWEB with
 * folder "SEED" and language "FRA" gives "SEED/GEN/FRA/FENW".
 */
public class CGeneratorX3EntityPath
{
	/** represmente un serveur sorti de la vue X3						*/ 
	protected static final String PSEUDO_X3DOSSIER_X3_PUB = "X3_PUB";
	/** represmente un serveur lie à la vue X3 							*/ 
	protected static final String PSEUDO_X3DOSSIER_X3_ROOT= "X3_ROOT";

	/** ex:GEN/ALL/WEBS  X3 Objet Publié avec languge et dossier etranger (ex X3_PUB: SPW)	*/
	private final static String PATH_WEBS			= "GEN/ALL/WEBS"; 
	/** ex idem puis convertir en X3 version du fichier est contenu dans la racine du .xsd	*/
	private final static String PATH_XSD			= "GEN/ALL/WEBS"; 		
	/** ex:GEN/ALL/STY sans le datasource par defaut										*/
	private final static String PATH_STY			= "GEN/ALL/STY";
	/** ex:GEN/*\/FENS x idem au dessus Frenrui et Object Publié							*/
	private final static String PATH_FENS			= "GEN/*/FENS";
	/** ex:GEN/*\/FENW x idem au dessus Frenrui et Object Publié							*/
	private final static String PATH_FENW			= "GEN/*/FENW";
	/** ex:GEN/*\/FENT x idem au dessus lui même a mettre en relation avec STY				*/
	private final static String PATH_FENT			= "GEN/*/FENT";
	/** ex:GEN/*\/PROF x idem au dessus												*/
	private final static String PATH_PROF			= "GEN/*/PROF";
	/** ex:GEN/ALL/PAR sans le datasource par defaut									*/
	private final static String PATH_DOSPAR			= "GEN/ALL/PAR";
	/** ex:GEN/ALL/LIB	en relation avec le dossier courant								*/		
	private final static String PATH_SOLLIB			= "GEN/ALL/LIB";
	
	/**	extension par defaut des fichiers retournes									*/
	protected static final String SUFFIX_XML			= "xml";
	protected static final String SUFFIX_XSD			= "xsd";
	/**	extension de construction d'une liste d'entree web max 							*/
	protected static final String SUFFIX_LIST			= "csv";
	
	/**
	 * Detremina le path à utiliser pour construire un chemin de fichier,
	 * sans langue.
	 *  
	 * @see getEntityPathPath
	 */
	public static String getEntityPathPath( int aGeneratorKind, String aFolder) 
	{
		return getEntityPathPath(aGeneratorKind,aFolder,null);
	}
	/**
	 * extension d'encodage du fichier temporaire (xml ou xsd)
	 * @see CCacheFile
	 */
	public static String getEntityExtension( int aGeneratorKind) 
	{
		switch( aGeneratorKind ) 
		{
			// Only the schema kind uses the xsd extension; every other kind, known or not, uses
			// xml.
			case CGeneratorX3Entity.ENTITY_XSD: return SUFFIX_XSD;
		}
		return SUFFIX_XML; 
	}
	
	/**
	 * determine le path vers l'entite demandee
	 * 
	 * @param aGeneratorKind type d'entite demandee
	 * @param aFolder
	 * @param aLanguage langue a appliquer au chemin, ou null
	 * @return
	 */
	public static String getEntityPathPath( int aGeneratorKind, String aFolder,String aLanguage) 
	{
		String wServerPath;
		// An unknown kind returns a message string rather than a path, and no language is applied
		// to it.
		switch( aGeneratorKind ) 
		{
			case CGeneratorX3Entity.ENTITY_FENWEB:
				wServerPath = buildPathWithDossier(PATH_FENW,aFolder);
				break;
				
			case CGeneratorX3Entity.ENTITY_FENSRV:
				wServerPath = buildPathWithDossier(PATH_FENS,aFolder);
				break;
				
			case CGeneratorX3Entity.ENTITY_FENTRM:
				wServerPath = buildPathWithDossier(PATH_FENT,aFolder);
				break;
			
			case CGeneratorX3Entity.ENTITY_PROFILE:
				wServerPath = buildPathWithDossier(PATH_PROF,aFolder);
				break;
					
			case CGeneratorX3Entity.ENTITY_WEBS:
				wServerPath = buildPathWithDossier(PATH_WEBS,aFolder);
				break;

			// The schema kind shares the WEBS directory; only the extension from
			// getEntityExtension tells the two apart.
			case CGeneratorX3Entity.ENTITY_XSD:
				wServerPath = buildPathWithDossier(PATH_XSD,aFolder);
				break;
				
			case CGeneratorX3Entity.ENTITY_STY:
				wServerPath = buildPathWithDossier(PATH_STY,aFolder);
				break;
				
			case CGeneratorX3Entity.ENTITY_SOLLIB:
				// le fichier generique utilise toujours le pseudo dossier X3_ROOT.
				wServerPath = buildPathWithDossier(PATH_SOLLIB,PSEUDO_X3DOSSIER_X3_ROOT);
				break;
				
			case CGeneratorX3Entity.ENTITY_DOSPAR:
				wServerPath = buildPathWithDossier(PATH_DOSPAR,aFolder);
				break;
				
			default :
				return CStringFacilities.sprintf(
					"??? CServerMapper.getFolderSubPath() can't calculate server path for the entity [%s] .",
					CGeneratorX3Entity.kindToKindLib(aGeneratorKind));
		} 
		
		// applique une langue s'il y en a une
		if( aLanguage != null )
			wServerPath = getPathByLang( wServerPath, aLanguage );
		
		return wServerPath;
	}
	/**
	 * ajoute le nom du dossier x3 de l'entite en tete de chemin
	 * 
	 * @param aServerPath chemin vers l'entite sans le dossier 
	 * @param aX3Dossier dossier X3
	 * @return le chemin complet X3_DOSSICER/chemin
	 */
	private static String buildPathWithDossier(String aServerPath,String aX3Dossier)
	{
		// A null folder is appended as the text "null", for example "null/GEN/ALL/STY".
		return new StringBuilder(64).append(aX3Dossier).append('/').append(aServerPath).toString();
	}
	/**
	 * Positionne les informations relatives à la langue
	 * @param aPath le chemin dont le * est remplace par la langue
	 * @param aLang
	 */
	private static String getPathByLang(String aPath,String aLang)
	{
		int wLangPos = aPath.indexOf('*');
		// si * n'est aps present aucune modification
		if( wLangPos == -1 )
			return aPath;
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(aPath.substring(0,wLangPos));
		wSB.append(aLang);
		wSB.append(aPath.substring(wLangPos +1));
		return wSB.toString();
	}

}
