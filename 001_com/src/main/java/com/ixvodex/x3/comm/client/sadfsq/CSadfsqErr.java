package com.ixvodex.x3.comm.client.sadfsq;

/**
 * Maps numeric SADFSQ error codes to labels. Numbers without a constant, e.g. 26 or 32 to 42, have
 * no label.
 */
public class CSadfsqErr {

	public static final int ERR_INCFIC 	=19;//Format de fichier Incorrect
	public static final int ERR_PAFIC	=20;//Fichier non trouve
	public static final int ERR_PACLE	=21;//Cle inexistante
	public static final int ERR_MODIN	=22;//Mode de lecture incorrect
	public static final int ERR_ERISAM	=23;//Erreur en gestion ISAM
	public static final int ERR_ERGFIC	=24;//Erreur gestion fichier seq
	public static final int ERR_ERSYST	=25;//Erreur systeme -> errno
	public static final int ERR_ERACCE	=27;//Probleme d'acces fichier
	public static final int ERR_ERREOP	=28;//Fichier ouvert 2 fois
	public static final int ERR_TROFIC	=29;//Trop de fichiers ouverts
	public static final int ERR_PAFIAS	=30;//Trop de fic associe a mask
	public static final int ERR_PLUMEM	=31;//Plus de memoire
	public static final int ERR_FISLOCK	=43;//fichier locke
	public static final int ERR_PADTRAN	=48;//Pas de transaction en cours
	public static final int ERR_DEJTRAN	=49;//Il y a deja une transaction
	public static final int ERR_ERSEEK	=57;//Pas de seek sur stdio
	public static final int ERR_ERMESS	=58;//Erreur sur fichier message
	public static final int ERR_ACEXIMP	=63;//Acces exclusif impossible
	public static final int ERR_ERFNAM	=66;//Nom de fichier incorrect
	public static final int ERR_CLOTRAN	=71;//fermeture durant trans.
	public static final int ERR_ERORA	=75;//Erreur Oracle
	public static final int ERR_EROSS	=76;//Erreur SQL Server
	public static final int ERR_ERTRAN	=78;//Erreur sur fic. de transac.
	public static final int ERR_EROBEX	=84;//Objet deja Existant
	public static final int ERR_ERUDB	=89;//Erreur DB2
	public static final int ERR_ERTROL	=91;//Trop de Liens
	public static final int ERR_ERDUPK	=92;//Duplication de cle

	/**
	 * Donne une l'erreur en format texte
	 * 
	 * @param aSadfsqErr n° de l'erreur
	 *  
	 * @return (Erreur) 
	 */
	public static String errToString(int aSadfsqErr){
		// Each label starts with its own number, so the text alone identifies the code. Keep the
		// labels in step with the constants.
		switch(aSadfsqErr){
			case ERR_INCFIC 	: return "19:ERR_INCFIC:Format de fichier Incorrect"; 
			case ERR_PAFIC 		: return "20:ERR_PAFIC:Fichier non trouve"; 
			case ERR_PACLE 		: return "21:ERR_PACLE:Cle inexistante"; 
			case ERR_MODIN 		: return "22:ERR_MODIN:Mode de lecture incorrect"; 
			case ERR_ERISAM 	: return "23:ERR_ERISAM:Erreur en gestion ISAM"; 
			case ERR_ERGFIC 	: return "24:ERR_ERGFIC:Erreur gestion fichier seq "; 
			case ERR_ERSYST 	: return "25:ERR_ERSYST:Erreur systeme -> errno"; 
			case ERR_ERACCE 	: return "27:ERR_ERACCE:Probleme d'acces fichier"; 
			case ERR_ERREOP 	: return "28:ERR_ERREOP:Fichier ouvert 2 fois"; 
			case ERR_TROFIC 	: return "29:ERR_TROFIC:Trop de fichiers ouverts"; 
			case ERR_PAFIAS 	: return "30:ERR_PAFIAS:Trop de fic associe a mask"; 
			case ERR_PLUMEM 	: return "31:ERR_PLUMEM:Plus de memoire"; 	
			case ERR_FISLOCK 	: return "43:ERR_FISLOCK:fichier locke"; 
			case ERR_PADTRAN 	: return "48:ERR_PADTRAN:Pas de transaction en cours"; 
			case ERR_DEJTRAN 	: return "49:ERR_DEJTRAN:Il y a deja une transaction"; 	
			case ERR_ERSEEK 	: return "57:ERR_ERSEEK:Pas de seek sur stdio"; 
			case ERR_ERMESS 	: return "58:ERR_ERMESS:Erreur sur fichier message"; 
			case ERR_ACEXIMP 	: return "63:ERR_ACEXIMP:Acces exclusif impossible"; 		
			case ERR_ERFNAM 	: return "66:ERR_ERFNAM:Nom de fichier incorrect"; 
			case ERR_CLOTRAN 	: return "71:ERR_CLOTRAN:fermeture durant trans."; 
			case ERR_ERORA 		: return "75:ERR_ERORA:Erreur Oracle"; 
			case ERR_EROSS 		: return "76:ERR_EROSS:Erreur SQL Server"; 		
			case ERR_ERTRAN 	: return "78:ERR_ERTRAN:Erreur sur fic. de transac."; 		
			case ERR_EROBEX 	: return "84:ERR_EROBEX:Objet deja Existant"; 		
			case ERR_ERUDB 		: return "89:ERR_ERUDB:Erreur DB2 IBM"; 		
			case ERR_ERTROL 	: return "91:ERR_ERTROL:Trop de Liens"; 		
			case ERR_ERDUPK 	: return "92:ERR_ERDUPK:Duplication de cle"; 		
		}
		// Unknown codes still show their number, e.g. 26 gives "26:ERR_???".
		return aSadfsqErr+":ERR_???";
	}
}
