/*
 * Carries a numeric reason code for failures in the client communication layer, with constants
 * grouped by numeric range: transport and server errors, channel operations, sequencing, missing
 * data, update failures, window description, initialisation, action and identifier format,
 * argument checks and unsupported operations. isFormatException tests the code against four
 * format-related values, and whyToString maps known codes to readable names, deferring to the
 * parent class for any code without a case.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.util.CCommException;

public class CAdapiException extends CCommException {


	private static final long serialVersionUID = 3762813779435729714L;

	/**
	 * Transport and server-side failures, in the range 1 to 3.
	 */
	public static final int TIMEOUT = 1;
	public static final int SERVER_EXCEPTION = 2; 
	public static final int SERVER_EXCEPTION_FATAL = 3; 
	 
	/**
	 * Failures opening, closing, sending on or decoding the channel, in the range 10 to 16.
	 */
	public static final int CANT_OPEN = 10; 
	public static final int CANT_CLOSE = 11; 
	public static final int NO_CONNECTION = 12;
	public static final int CANT_SEND = 13;
	public static final int CANT_FORMAT = 15;
	public static final int CANT_UNFORMAT = 16;
	public static final int CANT_EXTRACT = 14;

	/**
	 * Connection sequencing outcomes, in the range 21 to 25.
	 */
	public static final int SEQ_ERROR = 21; //Erreur, donne plus d'info dans le trace 
	public static final int SEQ_CONNECT_STOP = 22; //Larret connexion reuissi mais ne pas ALTER
	public static final int SEQ_DISCON_STOP =23; //Soit la deconnexionec echouée, soit pas tenter
	public static final int SEQ_DEAMON_STOP =24; //manque thread 
	public static final int PARSE_SEQ =25;

	/**
	 * Requested data that was absent, and line insert or suppress failures, in the range 31 to 39.
	 */
	public static final int NO_REPLY = 31; 
	public static final int NO_MESSAGE = 32;
	public static final int NO_RECORD = 33;
	public static final int NO_FLOT = 34;
	public static final int NO_DATASRC = 35;
	public static final int ERR_INTEVAL_DSOURCE = 36;
	public static final int NO_FIELD = 37;
	public static final int NO_NBLINE = 38; 
	public static final int CANT_INSERT = 38;
	public static final int CANT_SUPPRESS = 39;
	/**
	 * Update failures, including size limits on large objects, in the range 60 to 63.
	 */
	public static final int CANT_MAJ = 60;
	public static final int CANT_MAJ_BLOB_TOO_BIG = 61;
	public static final int CANT_MAJ_CLOB_TOO_BIG = 62;
	public static final int CANT_FIND_BLOB = 63;
	/**
	 * Window description and local menu errors, in the range 40 to 42.
	 */
	public static final int CANT_GET_WINDOW_DESCR = 40;
	public static final int ERR_WHEN_GET_WINDOW_DESCR = 41;
	public static final int CANT_ADD_LOCALMENU = 42;
	
	public static final int INIT_REQUESTER=50;
	public static final int NO_X3_OBJECT=51;
	
	
	/**
	 * Action, GUI mode and identifier errors, in the range 100 to 103.
	 */
	public static final int ACTION_CANT_DEF=100;
	public static final int ACTION_BAD_TYP=101;
	public static final int GUIMOD_BAD_TYP=102;
	public static final int IDENT_BAD_FORMAT=103;
	
	
	

	/**
	 * Rejected fields, indices, menu ids and arguments, and instantiation failures, from 500 up.
	 */
	public static final int FIELD_WRONG = 500;
	public static final int INDEX_WRONG = 501;
	public static final int MENUID_WRONG =502;
	public static final int ARG_WRONG =503;
	public static final int CANT_INSTANCIATE =504;
	
	public static final int NOT_SUPPORTED =900;

	public CAdapiException(int aWhy) {
		super(aWhy);
	}

	public CAdapiException(int aWhy, String aMsgDetail) {
		super(aWhy, aMsgDetail);
	}

	public CAdapiException(int aWhy, Throwable aFromEx, String aMsgDetail) {
		super(aWhy, aFromEx, aMsgDetail);
	}

	public CAdapiException(int aWhy, Throwable aFromEx) {
		super(aWhy, aFromEx);
	}

	/**
	 * True for the two format/unformat codes and the two "too big" update codes; only these four
	 * are treated as data-format problems.
	 */
	public boolean isFormatException() {
		return isWhy(CANT_FORMAT)||isWhy(CANT_UNFORMAT)||isWhy(CANT_MAJ_CLOB_TOO_BIG)||isWhy(CANT_MAJ_BLOB_TOO_BIG);
		
	}
	
	/**
	 * A switch cannot repeat a value, so a code shared by two constants returns the name of the
	 * one that has a case: 38 gives "CANT_INSERT".
	 */
	public String whyToString(int aWhy){
		switch (aWhy) {

		case 	 TIMEOUT:return "TIMEOUT";
		case 	 SERVER_EXCEPTION:return "SERVER_EXCEPTION"; 
		case 	 SERVER_EXCEPTION_FATAL:return "SERVER_EXCEPTION_FATAL"; 
		case 	 	 
		CANT_OPEN: return "CANT_OPEN"; 
		case CANT_CLOSE: return "CANT_CLOSE"; 
		case NO_CONNECTION:return "NO_CONNECTION";
		case CANT_SEND:return "CANT_SEND";
		case CANT_FORMAT:return "CANT_FORMAT";
		case CANT_UNFORMAT:return "CANT_UNFORMAT";
		case CANT_EXTRACT:return "CANT_EXTRACT";

		case 	 SEQ_ERROR:return "SEQ_ERROR"; //Erreur, donne plus d'info dans le trace 
		case 	 SEQ_CONNECT_STOP:return "SEQ_CONNECT_STOP"; //Larret connexion reuissi mais ne pas ALTER
		case 	 SEQ_DISCON_STOP:return "SEQ_DISCON_STOP"; //Soit la deconnexionec echouée, soit pas tenter
		case 	 SEQ_DEAMON_STOP:return "SEQ_DEAMON_STOP"; //manque thread 
		case PARSE_SEQ:return "PARSE_SEQ"; 

		case NO_REPLY:return "NO_REPLY";
		case NO_MESSAGE:return "NO_MESSAGE";
		case NO_RECORD:return "NO_RECORD";
		case NO_FLOT:return "NO_FLOT";
		case 	 NO_DATASRC:return "NO_DATASRC";
		case 	  ERR_INTEVAL_DSOURCE:return "ERR_INTEVAL_DSOURCE";  
		case 	  NO_FIELD:return "NO_FIELD";
		case 	 CANT_INSERT:return "CANT_INSERT";
		case 	 CANT_SUPPRESS:return "CANT_SUPPRESS";
		// The returned text is not always the constant's name; callers parsing it should use the
		// strings written here.
		case  CANT_GET_WINDOW_DESCR:return "CANT_GET_DOM_DESCR"; 
		case ERR_WHEN_GET_WINDOW_DESCR:return "ERR_WHEN_GET_WINDOW_DESCR";
		case CANT_ADD_LOCALMENU: return "CANT_INSTANCIATE_LOCALMENU";
		case CANT_MAJ_CLOB_TOO_BIG: return "CANT_MAJ_CLOB_TOO_BIG";
		case CANT_MAJ: return "CANT_MAJ";
		case CANT_MAJ_BLOB_TOO_BIG: return "CANT_MAJ_BLOB_TOO_BIG";
		case CANT_FIND_BLOB: return "CANT_FIND_BLOB";
		
		case INIT_REQUESTER:return "INIT_REQUESTER";
		case NO_X3_OBJECT:return "NO_X3_OBJECT";
		
		case ACTION_CANT_DEF:return "ACTION_CANT_DEF";
		case ACTION_BAD_TYP:return "ACTION_BAD_TYP";
		case GUIMOD_BAD_TYP:return "GUIMOD_BAD_TYP";
		case IDENT_BAD_FORMAT:return "IDENT_BAD_FORMAT";
		
		case FIELD_WRONG:return "FIELD_WRONG";
		case INDEX_WRONG:return "INDEX_WRONG";
		case MENUID_WRONG:return "MENUID_WRONG";
		case ARG_WRONG:return "ARG_WRONG";
		case CANT_INSTANCIATE:return "CANT_INSTANCIATE";
		
		case NOT_SUPPORTED:return "NOT_SUPPORTED";
		}
		// Codes without a case here, such as those defined by the parent class, get their name
		// from CCommException.
		return super.whyToString(aWhy);
	}

}
