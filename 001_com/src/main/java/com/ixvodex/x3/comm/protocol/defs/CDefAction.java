/*
 * Defines the protocol's numeric action codes, sorts any code into the local, acknowledgement,
 * server, supervisor and application ranges, and turns a code into a symbolic name and a readable
 * label for tracing. The static helpers test ranges in a fixed order: local, then server, then
 * supervisor, then an application fallback. Where ranges overlap, the first match decides the
 * text. Server codes get their labels by subtracting SRV__MINI and reusing the acknowledgement
 * label table. An instance describes one defined action: an id, a kind character, an optional
 * unmarshalling function whose argument definition is read at construction, and extends added
 * later; it writes comma-separated and XML views of itself.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * After construction, addDefinitionExtend is the only method here that changes an instance's
 * state; the static members form a code table and formatter usable without an instance.
 */
public class CDefAction extends CDefIntId implements IDescriber {

	  /**
	   * Acknowledgement codes sit in 0..255 (ACK__MINI..ACK__MAXI). Many server codes are one of
	   * these plus SRV__MINI: ACK_VALP 4 + 1024 gives SRV_VALIDE_ECRAN 1028, and ACK_AIDE 12 +
	   * 1024 gives SRV_HELP 1036, which is what lets actionSrvToLib reuse actionAckToLib. Value 55
	   * is not assigned in this block.
	   */
	  public static final int ACK_HGUP = 0; /* Sortie de l'Application */
	  public static final int ACK_ZSV1 = 1; /* Zone Suivante (1)    */
	  public static final int ACK_CHXL = 2; /* Demande de Selection */
	  public static final int ACK_ZSV2 = 3; /* Zone Suivante (2)    */
	  public static final int ACK_VALP = 4; /* Validation de la Page*/
	  public static final int ACK_ZPCD = 5; /* Zone Precedente      */
	  public static final int ACK_FIN1 = 6; /* Abandon de la Page (1) */
	  public static final int ACK_FIN2 = 7; /* Abandon de la Page (2) */
	  public static final int ACK_KFLG = 8; /* Touche Fleche a Gauche */
	  public static final int ACK_KFLD = 9; /* Touche Fleche a Droite */
	  public static final int ACK_KDEL = 10; /* Touche Delete        */
	  public static final int ACK_PFNC = 11; /* Programmation Touches */
	  public static final int ACK_AIDE = 12; /* Aide de l'Application*/
	  public static final int ACK_KCAN = 13; /* Touche Cancel        */
	  public static final int ACK_KINS = 14; /* Touche Insertion     */
	  public static final int ACK_HCPY = 15; /* Hardcopy             */
	  public static final int ACK_DBGR = 16; /* Debugger             */
	  public static final int ACK_CALC = 17; /* Calculatrice         */
	  public static final int ACK_KESP = 18; /* Touche Espace        */
	  public static final int ACK_KTAB = 19; /* Touche Tabulation    */
	  public static final int ACK_CLIC = 20; /* Passage a une Zone Donnee */
	  public static final int ACK_NAVI = 21; /* Passage en Mode Navigation */
	  public static final int ACK_LSUI = 22; /* Passage Ligne Suivante */
	  public static final int ACK_VALL = 23; /* Validation de la Ligne */
	  public static final int ACK_LPCD = 24; /* Passage Ligne Precedente*/
	  public static final int ACK_FINL = 25; /* Abandon de la Ligne  */
	  public static final int ACK_MODC = 26; /* Modification Cellule */
	  public static final int ACK_CLST = 27; /* Changement de Ligne Liste */
	  public static final int ACK_SLST = 28; /* Selection d'un Ligne Liste */
	  public static final int ACK_GONG = 29; /* Entree dans l'Onglet */
	  public static final int ACK_LDLB = 30; /* Chargement Combo Box */
	  public static final int ACK_ZPC2 = 31; /* Zone Precedente Valide */
	  public static final int ACK_MLST = 32; /* Modification de Ligne Liste */
	  public static final int ACK_FLST = 33; /* Fin de Modif Ligne Liste */
	  public static final int ACK_GRIS = 34; /* L'Instance est Descativee */
	  public static final int ACK_CLIV = 35; /* Clic qui Valide      */
	  public static final int ACK_CABR = 36; /* Chgment de Ligne d'Arbre */
	  public static final int ACK_SABR = 37; /* Selection Ligne d'Arbre */
	  public static final int ACK_DABR = 38; /* Developpement Ligne d'Arbre */
	  public static final int ACK_MABR = 39; /* Modification de Ligne Arbre */
	  public static final int ACK_FABR = 40; /* Fin de Modif Ligne Arbre */
	  public static final int ACK_UABR = 41; /* Deselection Ligne d'Arbre */
	  public static final int ACK_PICK = 42; /* Action de Picking    */
	  public static final int ACK_ULST = 43; /* Deselection Ligne de Liste */
	  public static final int ACK_FPCK = 44; /* Fermeture Fenetre Picking */
	  public static final int ACK_SLRP = 45; /* Selection Rapide de Liste */
	  public static final int ACK_CTRL = 46; /* Controle Formule     */
	  public static final int ACK_TELT = 47; /* Selection Rapide de Liste */
	  public static final int ACK_REWD = 48; /* Revenir en Arriere   */
	  public static final int ACK_FRWD = 49; /* Avancer              */
	  public static final int ACK_LDMS = 50; /* demande items menu surgissant      */
	  public static final int ACK_TERM = 51; /* fin normale */
	  public static final int ACK_MENU = 52; /* exec fonction interactive */
	  public static final int ACK_CALL = 53; /* remote Call */
	  public static final int ACK_FUNC = 54; /* remote Func */
	  public static final int ACK_RESP = 56; /* askui reply */
	  public static final int ACK_RESI = 57; /* execist reply */

	  /**
	   * These ids equal the ASCII codes of the letters in their comments, so 65 is 'A' and (int)
	   * 'X' equals ACK_EXEC at 88.
	   */
	  public static final int ACK_SULI = 65; /* A : Suppression d'une ligne */
	  public static final int ACK_CPBF = 66; /* B : Bufferisation Lignes */
	  public static final int ACK_RCBF = 67; /* C : Coller du Buffer */
	  public static final int ACK_SUBK = 68; /* D : Cancel a Group of Line */
	  public static final int ACK_NAV2 = 71; /* G : Navigation       */
	  public static final int ACK_INLI = 73; /* I : Insert Line      */
	  public static final int ACK_MOD1 = 75; /* K : Modif d'une Ligne */
	  public static final int ACK_MODI = 77; /* M : Modif des Lignes */
	  public static final int ACK_REPR = 82; /* R : Resume           */
	  public static final int ACK_DLBF = 83; /* S : Suppression de plusieurs lignes */
	  public static final int ACK_EXEC = 88; /* X : Execution Traitement */

	  /**
	   * Adding SRV__MINI to these option codes gives the file server codes: 91 + 1024 = 1115 is
	   * SRV_FICHIER_NOUVEAU, and 100 + 1024 = 1124 is SRV_CONNEXION.
	   */
	  public static final int ACK_NOUV = 91; /* Option Nouveau       */
	  public static final int ACK_ENRG = 92; /* Option Enregistrer   */
	  public static final int ACK_CREA = 93; /* Option Creation      */
	  public static final int ACK_EFFA = 94; /* Option Effacement    */
	  public static final int ACK_REQU = 95; /* Option Requete       */
	  public static final int ACK_FDEB = 96; /* Option Premier       */
	  public static final int ACK_FFIN = 97; /* Option Dernier       */
	  public static final int ACK_FSUI = 98; /* Option Suivant       */
	  public static final int ACK_FPCD = 99; /* Option Precedent     */
	  public static final int ACK_CNX = 100; /* Connexion            */

	  /**
	   * Function key codes follow ACK_KFnn = 128 + nn, so ACK_KF01 is 129 and ACK_KF20 is 148.
	   * None of them has a case in actionAckToLib or actionAckToString, so they print through the
	   * defaults, e.g. "action_ACK_129" and "ACK_129".
	   */
	  public static final int ACK_KF01 = 129;
	  public static final int ACK_KF02 = 130;
	  public static final int ACK_KF03 = 131;
	  public static final int ACK_KF04 = 132;
	  public static final int ACK_KF05 = 133;
	  public static final int ACK_KF06 = 134;
	  public static final int ACK_KF07 = 135;
	  public static final int ACK_KF08 = 136;
	  public static final int ACK_KF09 = 137;
	  public static final int ACK_KF10 = 138;
	  public static final int ACK_KF11 = 139;
	  public static final int ACK_KF12 = 140;
	  public static final int ACK_KF13 = 141;
	  public static final int ACK_KF14 = 142;
	  public static final int ACK_KF15 = 143;
	  public static final int ACK_KF16 = 144;
	  public static final int ACK_KF17 = 145;
	  public static final int ACK_KF18 = 146;
	  public static final int ACK_KF19 = 147;
	  public static final int ACK_KF20 = 148;

	  /**
	   * These codes stay inside 0..255, so isActionAck accepts them, but they have no case in
	   * either label table and print through the defaults.
	   */
	  public static final int ACK_KIB = 178;
	  public static final int ACK_STIN = 201;
	  public static final int ACK_STOV = 202;
	  public static final int ACK_CONT = 203;
	  public static final int ACK_BCLE = 255;

//		  ---------------
//		  -- Actions x3 : Actions serveur comprises entres 1024 et 1279
//		  ---------------
	  public static final int SRV_ABANDON = 1031;
	  public static final int SRV_ABANDON_SAISIE = 1029;
	  public static final int SRV_ABANDONLINE = 1030;
	  public static final int SRV_ASKUI_RESPONSE = 1080;
	  public static final int SRV_EXECI_RESPONSE = 1081;
	  public static final int SRV_BOITE_SELECTION = 1026;
	  public static final int SRV_BRWBEGINEDIT = 1056;
	  public static final int SRV_BRWCHANGELINE = 1051;
	  public static final int SRV_BRWDESELECTLINE = 1067;
	  public static final int SRV_BRWENDEDIT = 1057;
	  public static final int SRV_BRWRAPIDESEL = 1069;
	  public static final int SRV_BRWSELECTLINE = 1052;
	  public static final int SRV_CALCULATRICE = 1041;
	  public static final int SRV_CALLREMOTEFUNC = 1078;
	  public static final int SRV_CALLREMOTESPGM = 1077;
	  public static final int SRV_CHAMP_INACTIF = 1058;
	  public static final int SRV_CHAMP_ONGLET = 1053;
	  public static final int SRV_CHAMP_PRECEDENT = 1055;
	  public static final int SRV_CHAMP_SUIVANT = 1025;
	  public static final int SRV_CLIC_IMAGE = 1202;
	  public static final int SRV_COMMANDGRID = 1045;
	  public static final int SRV_COPYLINEGRID = 1090;
	  public static final int SRV_CTL_FORMULE = 1070;
	  public static final int SRV_CUTLINEGRID = 1092;
	  public static final int SRV_DEBUGGER = 1040;
	  public static final int SRV_DELETELINEGRID = 1089;
	  public static final int SRV_DELETELINESGRID = 1107;
	  public static final int SRV_ELEMENT_FORMULE = 1071;
	  public static final int SRV_EXECFUNC = 1076;
	  public static final int SRV_EXECUTE = 1112;
	  public static final int SRV_FERME_PICKING = 1068;
	  /**
	   * Several file and selection codes (2124 and 2817 to 2849) lie above SRV__MAXI, so
	   * isActionServer rejects them. isActionSupervisor names them in its switch, and
	   * isActionApplicatif accepts them because they are at least 1280, so actionIdToString
	   * renders them with the supervisor button text.
	   */
	  public static final int SRV_FICHIER_COMMENTAIRE = 2819;
	  public static final int SRV_FICHIER_CREATION = 1117;
	  public static final int SRV_FICHIER_DERNIER = 1121;
	  public static final int SRV_FICHIER_ENREGISTRE = 1116;
	  public static final int SRV_FICHIER_LIAISON = 2849;
	  public static final int SRV_FICHIER_NOUVEAU = 1115;
	  public static final int SRV_FICHIER_PIECE_JOINT = 2818;
	  public static final int SRV_FICHIER_PRECEDENT = 1123;
	  public static final int SRV_FICHIER_PREMIER = 1120;
	  public static final int SRV_FICHIER_PRINT = 2820;
	  public static final int SRV_FICHIER_PRINT_LISTE = 2821;
	  public static final int SRV_FICHIER_PROPRIETE = 2822;
	  public static final int SRV_FICHIER_STATISTIQUE = 2847;
	  public static final int SRV_FICHIER_SUIVANT = 1122;
	  public static final int SRV_FICHIER_SUPPRIME = 1118;
	  public static final int SRV_FICHIER_WORKFLOW = 2848;
	  public static final int SRV_FIN_APPL = 1075;
	  public static final int SRV_GETFOCUS = 1044;
	  public static final int SRV_GETFOCUSCELL = 1050;
	  public static final int SRV_HELP = 1036;
	  public static final int SRV_INSERTLINEGRID = 1097;
	  public static final int SRV_LIST_PAGE_DOWN = 1073;
	  public static final int SRV_LIST_PAGE_UP = 1072;
	  public static final int SRV_OPEN_CTXMENU = 1074;
	  public static final int SRV_PASTELINEGRID = 1091;
	  public static final int SRV_PICKING = 1066;
//		  Selection
	  public static final int SRV_SEL_CHANGE_MOT_CLE = 2817;
	  public static final int SRV_SEL_SEL_MOT_CLE = 2124;
	  public static final int SRV_SEL_SELECTION = 1119;
	  public static final int SRV_SORTIE_CHAMP_SPE = 1027;
	  /**
	   * SRV_TIMEOUT equals SRV__MINI, so its offset is 0 and actionSrvToLib gives it the ACK_HGUP
	   * label "Sortie de l'Application".
	   */
	  public static final int SRV_TIMEOUT = 1024;
	  public static final int SRV_TREEBEGINEDIT = 1063;
	  public static final int SRV_TREECHANGELINE = 1060;
	  public static final int SRV_TREEDESELECTLINE = 1065;
	  public static final int SRV_TREEENDEDIT = 1064;
	  public static final int SRV_TREEEXPANDLINE = 1062;
	  public static final int SRV_TREESELECTLINE = 1061;
	  public static final int SRV_VALIDE_ECRAN = 1028;

	  public static final int SRV_CONNEXION = 1124;
//		  ---------------
//		  -- Actions x3 : Actions serveur comprises entres 1024 et 1279
//		  ---------------

	  public static final int ACK__MINI = 0;
	  /**
	   * isActionAck and isActionServer test the literals 0..255 and 1024..1279 rather than these
	   * constants, so changing a bound here does not move those checks.
	   */
	  public static final int ACK__MAXI = 0xFF;
	  public static final int SRV__MINI = 0x400;
	  public static final int SRV__MAXI = 0x4FF;

//		  ---------------
//		  -- Actions locales : Actions locales comprises entres -1 et 1023
//		  ---------------
	  public static final int LOC_UNKNOWN = -1; // Action "inconnue"
	  public static final int LOC_CONNECT = 1; // Action locale "connexion"
	  /**
	   * Apart from LOC_UNKNOWN and LOC_CONNECT, local codes have no named case, so LOC_PRINT
	   * prints as "LOC_200" in both name and label.
	   */
	  public static final int LOC_SPOPEN = 100;
	  public static final int LOC_SPCLOSE = 101;
	  public static final int LOC_PRINT = 200; // Demande d'impression
	  public static final int LOC_GET_PRINT_STATE = 201; // Demande de l'etat d'impression
	  public static final int LOC_GET_PRINT_RESULT = 202;
	  public static final int LOC_GET_PRINT_VERSION = 203;

	  /**
	   * Inclusive bounds of isActionLocal; the upper bound 1023 is one below SRV__MINI, so the
	   * local and server ranges meet without overlapping.
	   */
	  public static final int BTN_LOCAL_MINI = -1;
	  public static final int BTN_LOCAL_MAXI = 1023;
//		  ---------------
//		  -- Actions locales : Actions locales comprises entres -1 et 1023
//		  ---------------

//		  ---------------
//		  -- Boutons superviseurs
//		  ---------------
	  public static final int SUP_BTN_MS__MINI = 1153;
	  public static final int SUP_BTN_MS__MAXI = 1160;
	  public static final int SUP_BTN_MS1 = 1153;
	  public static final int SUP_BTN_MS2 = 1154;
	  public static final int SUP_BTN_MS3 = 1155;
	  public static final int SUP_BTN_MS4 = 1156;
	  public static final int SUP_BTN_MS5 = 1157;
	  public static final int SUP_BTN_MS6 = 1158;
	  public static final int SUP_BTN_MS7 = 1159;
	  public static final int SUP_BTN_MS8 = 1160;
	  public static final int SUP_BTN_FIN = 2845;
	  /**
	   * Returned by actionSupervisorToString as the name for every supervisor code it accepts, so
	   * individual supervisor buttons are not told apart.
	   */
	  public static final String BTN_SUPERVISOR_LIB = "Bouton superviseur.";

	  /**
	   * Ranges A (1024..1099) and B (1240..1279) lie wholly inside the server range, so although
	   * isActionSupervisor is true for them, actionIdToString and actionIdToLib take the server
	   * branch first. The supervisor branch is reached only for ranges C and D and for the listed
	   * ids above 1279.
	   */
	  public static final int BTN_SUPERVISOR_A_MINI = 1024;
	  public static final int BTN_SUPERVISOR_A_MAXI = 1099;
	  public static final int BTN_SUPERVISOR_B_MINI = 1240;
	  public static final int BTN_SUPERVISOR_B_MAXI = 1279;

	  /**
	   * Ranges C (1820..1900) and D (2030..2047) sit above BTN_APPLI_MINI, so isActionApplicatif
	   * is also true for them. actionIdToString still gives them the supervisor text because the
	   * supervisor test comes before the application fallback.
	   */
	  public static final int BTN_SUPERVISOR_C_MINI = 1820;
	  public static final int BTN_SUPERVISOR_C_MAXI = 1900;
	  public static final int BTN_SUPERVISOR_D_MINI = 2030;
	  public static final int BTN_SUPERVISOR_D_MAXI = 2047;
//		  ---------------
//		  -- Boutons superviseurs
//		  ---------------

//		  ---------------
//		  -- Boutons applicatifs : actions applicatives >= 1280
//		  ---------------
	  public static final String BTN_APPLI_LIB = "Bouton applicatif.";
	  /**
	   * Application codes have no upper bound: isActionApplicatif accepts any id from 1280 up to
	   * Integer.MAX_VALUE.
	   */
	  public static final int BTN_APPLI_MINI = 1280;
//		  ---------------
//		  -- Boutons applicatifs : actions applicatives >= 1280
//		  ---------------

	  static final char ACTION_UNKNOWN_CHAR = '?';
	  static final char ACTION_EVENT_CHAR = 'E';
	  static final char ACTION_REQUEST_CHAR = 'R';

	  static final String ACTION_EVENT_LIB = "EVENT_ACTION";
	  static final String ACTION_REQUEST_LIB = "REQUEST_ACTION";

	  /**
	   * Readable label for an acknowledgement code, read off the switch. Codes without a case,
	   * including the function keys and values outside 0..255, become "action_ACK_" plus the
	   * number: 300 gives "action_ACK_300", and an offset of -1019 gives "action_ACK_-1019".
	   */
	  private static String actionAckToLib(final int aId) {
		  switch (aId) {
		  case ACK_HGUP:
			  return "Sortie de l'Application";
		  case ACK_ZSV1:
			  // Some labels end with one or two tab characters, and those tabs are copied into the
			  // descriptions built from them.
			  return "Zone Suivante (1)\t";
		  case ACK_ZSV2:
			  return "Zone Suivante (2)\t";
		  case ACK_CHXL:
			  return "Demande de Selection";
		  case ACK_VALP:
			  return "Validation de la Page";
		  case ACK_ZPCD:
			  return "Zone Precedente\t";
		  case ACK_ZPC2:
			  return "Zone Precedente Valide";
		  case ACK_FIN1:
			  return "Abandon de la Page (1)";
		  case ACK_FIN2:
			  return "Abandon de la Page (2)";
		  case ACK_KFLG:
			  return "Touche Fleche a Gauche";
		  case ACK_KFLD:
			  return "Touche Fleche a Droite";
		  case ACK_KDEL:
			  return "Touche Delete\t";
		  case ACK_PFNC:
			  return "Programmation Touches";
		  case ACK_AIDE:
			  return "Aide de l'Application";
		  case ACK_KCAN:
			  return "Touche Cancel\t";
		  case ACK_KINS:
			  return "Touche Insertion\t";
		  case ACK_HCPY:
			  return "Hardcopy\t\t";
		  case ACK_DBGR:
			  return "Debugger\t\t";
		  case ACK_CALC:
			  return "Calculatrice\t";
		  case ACK_KESP:
			  return "Touche Espace\t";
		  case ACK_KTAB:
			  return "Touche Tabulation\t";
		  case ACK_CLIC:
			  return "Passage a une Zone Donnee";
		  case ACK_NAVI:
			  return "Passage en Mode Navigation";
		  case ACK_LSUI:
			  return "Passage Ligne Suivante";
		  case ACK_LPCD:
			  return "Passage Ligne Precedente";
		  case ACK_VALL:
			  return "Validation de la Ligne";
		  case ACK_FINL:
			  return "Abandon de la Ligne\t";
		  case ACK_MODC:
			  return "Modification Cellule";
		  case ACK_CLST:
			  return "Changement de Ligne Liste";
		  case ACK_SLST:
			  return "Selection d'un Ligne Liste";
		  case ACK_GONG:
			  return "Entree dans l'Onglet";
		  case ACK_LDLB:
			  return "Chargement Combo Box";
		  case ACK_MLST:
			  return "Modification de Ligne Liste";
		  case ACK_FLST:
			  return "Fin de Modif Ligne Liste";
		  case ACK_GRIS:
			  return "L'Instance est Descativee";
		  case ACK_CLIV:
			  return "Clic qui Valide";
		  case ACK_CABR:
			  return "Chgment de Ligne d'Arbre";
		  case ACK_SABR:
			  return "Selection Ligne d'Arbre";
		  case ACK_DABR:
			  return "Developpement Ligne d'Arbre";
		  case ACK_MABR:
			  return "Modification de Ligne Arbre";
		  case ACK_FABR:
			  return "Fin de Modif Ligne Arbre";
		  case ACK_UABR:
			  return "Deselection Ligne d'Arbre";
		  case ACK_PICK:
			  return "Action de Picking";
		  case ACK_ULST:
			  return "Deselection Ligne de Liste";
		  case ACK_FPCK:
			  return "Fermeture Fenetre Picking";
		  case ACK_SLRP:
			  return "Selection Rapide de Liste";
		  case ACK_CTRL:
			  return "Controle Formule";
		  case ACK_TELT:
			  return "Selection Rapide de Liste";
		  case ACK_REWD:
			  return "Revenir en Arriere";
		  case ACK_FRWD:
			  return "Avancer";
		  case ACK_LDMS:
			  return "demande items menu surgissant";
		  case ACK_TERM:
			  return "fin normale";
		  case ACK_MENU:
			  return "exec fonction interactive";
		  case ACK_CALL:
			  return "remote Call";
		  case ACK_FUNC:
			  return "remote Func";
		  case ACK_RESP:
			  return "askui reply";
		  case ACK_RESI:
			  return "execist reply";
		  case ACK_SULI:
			  return "A : Suppression d'une ligne";
		  case ACK_CPBF:
			  return "B : Bufferisation Lignes";
		  case ACK_RCBF:
			  return "C : Coller du Buffer";
		  case ACK_SUBK:
			  return "D : Cancel a Group of Line";
		  case ACK_NAV2:
			  return "G : Navigation";
		  case ACK_INLI:
			  return "I : Insert Line";
		  case ACK_MOD1:
			  return "K : Modif d'une Ligne";
		  case ACK_MODI:
			  return "M : Modif des Lignes";
		  case ACK_REPR:
			  return "R : Resume";
		  case ACK_DLBF:
			  return "S : Suppression de plusieurs lignes";
		  case ACK_EXEC:
			  return "X : Execution Traitement";
		  case ACK_NOUV:
			  return "Option Nouveau";
		  case ACK_ENRG:
			  return "Option Enregistrer";
		  case ACK_CREA:
			  return "Option Creation";
		  case ACK_EFFA:
			  return "Option Effacement";
		  case ACK_REQU:
			  return "Option Requete";
		  case ACK_FDEB:
			  return "Option Premier";
		  case ACK_FFIN:
			  return "Option Dernier";
		  case ACK_FSUI:
			  return "Option Suivant";
		  case ACK_FPCD:
			  return "Option Precedent";
		  case ACK_CNX:
			  return "Connexion";
		  default:
			  return "action_ACK_" + aId;
		  }
	  }

	  /**
	   * Symbolic name for an acknowledgement code; unknown codes become "ACK_" plus the number.
	   * That prefix is shorter than the "action_ACK_" default of actionAckToLib, so 129 gives the
	   * name "ACK_129" but the label "action_ACK_129".
	   */
	  private static String actionAckToString(final int aId) {
		  switch (aId) {
		  case ACK_HGUP:
			  return "ACK_HGUP";
		  case ACK_ZSV1:
			  return "ACK_ZSV1";
		  case ACK_ZSV2:
			  return "ACK_ZSV2";
		  case ACK_CHXL:
			  return "ACK_CHXL";
		  case ACK_VALP:
			  return "ACK_VALP";
		  case ACK_ZPCD:
			  return "ACK_ZPCD";
		  case ACK_ZPC2:
			  return "ACK_ZPC2";
		  case ACK_FIN1:
			  return "ACK_FIN1";
		  case ACK_FIN2:
			  return "ACK_FIN2";
		  case ACK_KFLG:
			  return "ACK_KFLG";
		  case ACK_KFLD:
			  return "ACK_KFLD";
		  case ACK_KDEL:
			  return "ACK_KDEL";
		  case ACK_PFNC:
			  return "ACK_PFNC";
		  case ACK_AIDE:
			  return "ACK_AIDE";
		  case ACK_KCAN:
			  return "ACK_KCAN";
		  case ACK_KINS:
			  return "ACK_KINS";
		  case ACK_HCPY:
			  return "ACK_HCPY";
		  case ACK_DBGR:
			  return "ACK_DBGR";
		  case ACK_CALC:
			  return "ACK_CALC";
		  case ACK_KESP:
			  return "ACK_KESP";
		  case ACK_KTAB:
			  return "ACK_KTAB";
		  case ACK_CLIC:
			  return "ACK_CLIC";
		  case ACK_NAVI:
			  return "ACK_NAVI";
		  case ACK_LSUI:
			  return "ACK_LSUI";
		  case ACK_LPCD:
			  return "ACK_LPCD";
		  case ACK_VALL:
			  return "ACK_VALL";
		  case ACK_FINL:
			  return "ACK_FINL";
		  case ACK_MODC:
			  return "ACK_MODC";
		  case ACK_CLST:
			  return "ACK_CLST";
		  case ACK_SLST:
			  return "ACK_SLST";
		  case ACK_GONG:
			  return "ACK_GONG";
		  case ACK_LDLB:
			  return "ACK_LDLB";
		  case ACK_MLST:
			  return "ACK_MLST";
		  case ACK_FLST:
			  return "ACK_FLST";
		  case ACK_GRIS:
			  return "ACK_GRIS";
		  case ACK_CLIV:
			  return "ACK_CLIV";
		  case ACK_CABR:
			  return "ACK_CABR";
		  case ACK_SABR:
			  return "ACK_SABR";
		  case ACK_DABR:
			  return "ACK_DABR";
		  case ACK_MABR:
			  return "ACK_MABR";
		  case ACK_FABR:
			  return "ACK_FABR";
		  case ACK_UABR:
			  return "ACK_UABR";
		  case ACK_PICK:
			  return "ACK_PICK";
		  case ACK_ULST:
			  return "ACK_ULST";
		  case ACK_FPCK:
			  return "ACK_FPCK";
		  case ACK_SLRP:
			  return "ACK_SLRP";
		  case ACK_CTRL:
			  return "ACK_CTRL";
		  case ACK_TELT:
			  return "ACK_TELT";
		  case ACK_REWD:
			  return "ACK_REWD";
		  case ACK_FRWD:
			  return "ACK_FRWD";
		  case ACK_LDMS:
			  return "ACK_LDMS";
		  case ACK_MENU:
			  return "ACK_EXEF";
		  case ACK_CALL:
			  return "ACK_CALL";
		  case ACK_FUNC:
			  return "ACK_FUNC";
		  case ACK_RESP:
			  return "ACK_RESP";
		  case ACK_RESI:
			  return "ACK_RESI";
		  case ACK_SULI:
			  return "ACK_SULI";
		  case ACK_CPBF:
			  return "ACK_CPBF";
		  case ACK_RCBF:
			  return "ACK_RCBF";
		  case ACK_SUBK:
			  return "ACK_SUBK";
		  case ACK_NAV2:
			  return "ACK_NAV2";
		  case ACK_INLI:
			  return "ACK_INLI";
		  case ACK_MOD1:
			  return "ACK_MOD1";
		  case ACK_MODI:
			  return "ACK_MODI";
		  case ACK_REPR:
			  return "ACK_REPR";
		  case ACK_DLBF:
			  return "ACK_DLBF";
		  case ACK_EXEC:
			  return "ACK_EXEC";
		  case ACK_NOUV:
			  return "ACK_NOUV";
		  case ACK_ENRG:
			  return "ACK_ENRG";
		  case ACK_CREA:
			  return "ACK_CREA";
		  case ACK_EFFA:
			  return "ACK_EFFA";
		  case ACK_REQU:
			  return "ACK_REQU";
		  case ACK_FDEB:
			  return "ACK_FDEB";
		  case ACK_FFIN:
			  return "ACK_FFIN";
		  case ACK_FSUI:
			  return "ACK_FSUI";
		  case ACK_FPCD:
			  return "ACK_FPCD";
		  default:
			  return "ACK_" + aId;
		  }
	  }

	  /**
	   * Convertit un numero en une designation de type action
	   */
	  private static String actionIdToLib(final int aActionId) {
		  // The order of the tests matters because the ranges overlap. Local (-1..1023) is tried
		  // first, then server (1024..1279), then supervisor, so a range-A supervisor code such as
		  // 1050 gets its server label: 1050 - 1024 = 26 gives "Modification Cellule".
		  if (isActionLocal(aActionId)) {
			  return actionLocalToLib(aActionId);
		  }
		  if (isActionServer(aActionId)) {
			  return actionSrvToLib(aActionId);
		  }
		  // For a code that reaches this branch, actionSupervisorToLib returns null, which
		  // StringBuilder.append in the callers writes as the text "null".
		  if (isActionSupervisor(aActionId)) {
			  return actionSupervisorToLib(aActionId);
		  }
		  // Reached for ids below -1 and for ids from 1280 up that are not supervisor codes, so -5
		  // gives "action N° -5" and 5000 gives "action N° 5000".
		  return "action N° " + aActionId;
	  }

	  /**
	   * Convertit un numero en une designation de type action
	   */
	  private static String actionIdToString(final int aActionId) {
		  // Uses the same test order as actionIdToLib, so the name and the label for one id come
		  // from the same range branch.
		  if (isActionLocal(aActionId)) {
			  return actionLocalToString(aActionId);
		  }
		  if (isActionServer(aActionId)) {
			  return actionSrvToString(aActionId);
		  }
		  if (isActionSupervisor(aActionId)) {
			  return actionSupervisorToString(aActionId);
		  }
		  // Fallback name for ids that fail the local, server and supervisor tests: 5000 gives
		  // "Applicatif_5000", and ids below -1 land here as well, so -2 gives "Applicatif_-2".
		  return "Applicatif_" + aActionId;
	  }

	  /**
	   * Converti un numero compris entre -1 et 1023 en string
	   */
	  private static String actionLocalToLib(final int aId) {
		  // Only LOC_UNKNOWN and LOC_CONNECT have labels. Other local ids, including the ACK codes
		  // 0..255, return the same "LOC_" text as actionLocalToString.
		  switch (aId) {
		  case LOC_UNKNOWN:
			  return "Action \"inconnue\"";
		  case LOC_CONNECT:
			  return "Action locale \"connexion\"";
		  default:
			  return "LOC_" + aId;
		  }
	  }


	  /**
	   * Converti un numero compris entre -1 et 1023 en une designation de type action
	   */
	  private static String actionLocalToString(final int aId) {
		  switch (aId) {
		  case LOC_UNKNOWN:
			  return "LOC_UNKNOWN";
		  case LOC_CONNECT:
			  return "LOC_CONNECT";
		  default:
			  return "LOC_" + aId;
		  }
	  }

	  /**
	   * Builds five comma-separated fields: the id, its name via actionIdToString, the offset from
	   * SRV__MINI, and that offset's ACK name and label. For 1028 the result is
	   * "1028,SRV_VALIDE_ECRAN,4,ACK_VALP,Validation de la Page".
	   */
	  public static String actionServerToString(final int aId) {
		  final StringBuilder wSB = new StringBuilder(32);
		  wSB.append(aId);
		  wSB.append(',');
		  wSB.append(actionIdToString(aId));
		  wSB.append(',');
		  // The offset is not range-checked. For an id outside the server range it can be negative
		  // or above 255, and both ACK lookups then fall to their defaults: 5 gives offset -1019
		  // and the name "ACK_-1019".
		  wSB.append(aId - SRV__MINI);
		  wSB.append(',');
		  wSB.append(actionAckToString(aId - SRV__MINI));
		  wSB.append(',');
		  wSB.append(actionAckToLib(aId - SRV__MINI));
		  return wSB.toString();
	  }

	  /**
	   * Converti un numero compris entre 0x400 et 0x4FF en String
	   */
	  private static String actionSrvToLib(final int aId) {
		  // Subtracting SRV__MINI maps 1024..1279 onto 0..255, so 1036 - 1024 = 12 gives the
		  // ACK_AIDE label "Aide de l'Application".
		  return actionAckToLib(aId - SRV__MINI);
	  }

	  /**
	   * Converti un numero compris entre 0x400 et 0x4FF en une designation de type action
	   */
	  private static String actionSrvToString(final int aId) {
		  // Symbolic name for a server code; ids without a case become "SRV_" plus the number, so
		  // the MS button 1153 gives "SRV_1153".
		  switch (aId) {
		  case SRV_TIMEOUT:
			  return "SRV_TIMEOUT";
		  case SRV_CHAMP_SUIVANT:
			  return "SRV_CHAMP_SUIVANT";
		  case SRV_VALIDE_ECRAN:
			  return "SRV_VALIDE_ECRAN";
		  case SRV_SORTIE_CHAMP_SPE:
			  return "SRV_SORTIE_CHAMP_SPE";
		  case SRV_BOITE_SELECTION:
			  return "SRV_BOITE_SELECTION";
		  case SRV_ABANDON_SAISIE:
			  return "SRV_ABANDON_SAISIE";
		  case SRV_ABANDONLINE:
			  return "SRV_ABANDONLINE";
		  case SRV_ABANDON:
			  return "SRV_ABANDON";
		  case SRV_HELP:
			  return "SRV_HELP";
		  case SRV_DEBUGGER:
			  return "SRV_DEBUGGER";
		  case SRV_CALCULATRICE:
			  return "SRV_CALCULATRICE";
		  case SRV_GETFOCUS:
			  return "SRV_GETFOCUS";
		  case SRV_COMMANDGRID:
			  return "SRV_COMMANDGRID";
		  case SRV_GETFOCUSCELL:
			  return "SRV_GETFOCUSCELL";
		  case SRV_BRWCHANGELINE:
			  return "SRV_BRWCHANGELINE";
		  case SRV_BRWSELECTLINE:
			  return "SRV_BRWSELECTLINE";
		  case SRV_CHAMP_ONGLET:
			  return "SRV_CHAMP_ONGLET";
		  case SRV_CHAMP_PRECEDENT:
			  return "SRV_CHAMP_PRECEDENT";
		  case SRV_BRWBEGINEDIT:
			  return "SRV_BRWBEGINEDIT";
		  case SRV_BRWENDEDIT:
			  return "SRV_BRWENDEDIT";
		  case SRV_BRWDESELECTLINE:
			  return "SRV_BRWDESELECTLINE";
		  case SRV_BRWRAPIDESEL:
			  return "SRV_BRWRAPIDESEL";
		  case SRV_CHAMP_INACTIF:
			  return "SRV_CHAMP_INACTIF";
		  case SRV_TREECHANGELINE:
			  return "SRV_TREECHANGELINE";
		  case SRV_TREESELECTLINE:
			  return "SRV_TREESELECTLINE";
		  case SRV_TREEEXPANDLINE:
			  return "SRV_TREEEXPANDLINE";
		  case SRV_TREEBEGINEDIT:
			  return "SRV_TREEBEGINEDIT";
		  case SRV_TREEENDEDIT:
			  return "SRV_TREEENDEDIT";
		  case SRV_TREEDESELECTLINE:
			  return "SRV_TREEDESELECTLINE";
		  case SRV_PICKING:
			  return "SRV_PICKING";
		  case SRV_FERME_PICKING:
			  return "SRV_FERME_PICKING";
		  case SRV_CTL_FORMULE:
			  return "SRV_CTL_FORMULE";
		  case SRV_ELEMENT_FORMULE:
			  return "SRV_ELEMENT_FORMULE";
		  case SRV_LIST_PAGE_UP:
			  return "SRV_LIST_PAGE_UP";
		  case SRV_LIST_PAGE_DOWN:
			  return "SRV_LIST_PAGE_DOWN";
		  case SRV_OPEN_CTXMENU:
			  return "SRV_OPEN_CTXMENU";
		  case SRV_FIN_APPL:
			  return "SRV_FIN_APPL";
		  case SRV_EXECFUNC:
			  return "SRV_EXECFUNC";
		  case SRV_CALLREMOTESPGM:
			  return "SRV_CALLREMOTESPGM";
		  case SRV_CALLREMOTEFUNC:
			  return "SRV_CALLREMOTEFUNC";

		  case SRV_DELETELINEGRID:
			  return "SRV_DELETELINEGRID";
		  case SRV_COPYLINEGRID:
			  return "SRV_COPYLINEGRID";
		  case SRV_PASTELINEGRID:
			  return "SRV_PASTELINEGRID";
		  case SRV_CUTLINEGRID:
			  return "SRV_CUTLINEGRID";
		  case SRV_INSERTLINEGRID:
			  return "SRV_INSERTLINEGRID";
		  case SRV_DELETELINESGRID:
			  return "SRV_DELETELINESGRID";

		  case SRV_EXECUTE:
			  return "SRV_EXECUTE";
//					  Les options
		  case SRV_FICHIER_NOUVEAU:
			  return "SRV_FICHIER_NOUVEAU";
		  case SRV_FICHIER_ENREGISTRE:
			  return "SRV_FICHIER_ENREGISTRE";
		  case SRV_FICHIER_CREATION:
			  return "SRV_FICHIER_CREATION";
		  case SRV_FICHIER_SUPPRIME:
			  return "SRV_FICHIER_SUPPRIME";
		  case SRV_SEL_SELECTION:
			  return "SRV_SEL_SELECTION";
		  case SRV_FICHIER_PREMIER:
			  return "SRV_FICHIER_PREMIER";
		  case SRV_FICHIER_DERNIER:
			  return "SRV_FICHIER_DERNIER";
		  case SRV_FICHIER_SUIVANT:
			  return "SRV_FICHIER_SUIVANT";
		  case SRV_FICHIER_PRECEDENT:
			  return "SRV_FICHIER_PRECEDENT";
		  case SRV_CONNEXION:
			  return "SRV_CONNEXION";
//					  Selection
		  case SRV_SEL_CHANGE_MOT_CLE:
			  return "SRV_SEL_CHANGE_MOT_CLE";
		  case SRV_SEL_SEL_MOT_CLE:
			  return "SRV_SEL_SEL_MOT_CLE";

		  case SRV_FICHIER_PIECE_JOINT:
			  return "SRV_FICHIER_PIECE_JOINT";
		  case SRV_FICHIER_COMMENTAIRE:
			  return "SRV_FICHIER_COMMENTAIRE";
		  case SRV_FICHIER_PRINT:
			  return "SRV_FICHIER_PRINT";
		  case SRV_FICHIER_PRINT_LISTE:
			  return "SRV_FICHIER_PRINT_LISTE";
		  case SRV_FICHIER_PROPRIETE:
			  return "SRV_FICHIER_PROPRIETE";
		  case SRV_FICHIER_STATISTIQUE:
			  return "SRV_FICHIER_STATISTIQUE";
		  case SRV_FICHIER_WORKFLOW:
			  return "SRV_FICHIER_WORKFLOW";
		  case SRV_FICHIER_LIAISON:
			  return "SRV_FICHIER_LIAISON";
		  default:
			  return "SRV_" + aId;
		  }
	  }

	  /**
	   * Returns null for every id, so supervisor codes have no readable label of their own.
	   */
	  private static String actionSupervisorToLib(final int aActionId) {
		  return null;
	  }

	  private static String actionSupervisorToString(final int aActionId) {
		  // Ids rejected by isActionSupervisor get null, and accepted ones get the shared
		  // BTN_SUPERVISOR_LIB text.
		  if (!isActionSupervisor(aActionId)) {
			  return null;
		  }
		  return BTN_SUPERVISOR_LIB;
	  }

	  /**
	   * Three comma-separated fields: id, name and label. 1028 gives
	   * "1028,SRV_VALIDE_ECRAN,Validation de la Page", -1 gives "-1,LOC_UNKNOWN,Action
	   * "inconnue"", and 1850 in supervisor range C gives "1850,Bouton superviseur.,null".
	   */
	  public static String actionToString(final int aId) {
		  final StringBuilder wSB = new StringBuilder(32);
		  wSB.append(aId);
		  wSB.append(',');
		  wSB.append(actionIdToString(aId));
		  wSB.append(',');
		  wSB.append(actionIdToLib(aId));
		  return wSB.toString();
	  }


	  public static boolean isActionAck(final int aActionId) {
		  // The literal bounds match ACK__MINI and ACK__MAXI; every id accepted here is also
		  // accepted by isActionLocal.
		  return aActionId >= 0 && aActionId <= 255;
	  }

	  public static boolean isActionApplicatif(final int aActionId) {
		  return aActionId >= BTN_APPLI_MINI;
	  }

	  public static boolean isActionLocal(final int aActionId) {
		  return aActionId >= BTN_LOCAL_MINI && aActionId <= BTN_LOCAL_MAXI;
	  }

	  public static boolean isActionServer(final int aActionId) {
		  // The literal bounds equal SRV__MINI (0x400) and SRV__MAXI (0x4FF).
		  return aActionId >= 1024 && aActionId <= 1279;
	  }

	  public static boolean isActionSupervisor(final int aActionId) {
		  // Four inclusive ranges are checked in turn, then a fixed list of single ids. Ranges A
		  // and B overlap the server range, and C and D overlap the application range.
		  if (aActionId >= BTN_SUPERVISOR_A_MINI && aActionId <= BTN_SUPERVISOR_A_MAXI) {
			  return true;
		  }
		  if (aActionId >= BTN_SUPERVISOR_B_MINI && aActionId <= BTN_SUPERVISOR_B_MAXI) {
			  return true;
		  }
		  if (aActionId >= BTN_SUPERVISOR_C_MINI && aActionId <= BTN_SUPERVISOR_C_MAXI) {
			  return true;
		  }
		  if (aActionId >= BTN_SUPERVISOR_D_MINI && aActionId <= BTN_SUPERVISOR_D_MAXI) {
			  return true;
		  }
		  // The listed file and selection ids all lie above 1279; SRV_HELP at 1036 also falls
		  // inside range A.
		  switch (aActionId) {
		  case SRV_FICHIER_COMMENTAIRE:
		  case SRV_FICHIER_PIECE_JOINT:
		  case SRV_FICHIER_PRINT:
		  case SRV_FICHIER_PRINT_LISTE:
		  case SRV_FICHIER_PROPRIETE:
		  case SRV_FICHIER_STATISTIQUE:
		  case SRV_FICHIER_WORKFLOW:
		  case SRV_FICHIER_LIAISON:
		  case SRV_SEL_CHANGE_MOT_CLE:
		  case SRV_SEL_SEL_MOT_CLE:
		  case SRV_HELP:
			return true;
		  }
		  return false;
	  }

	  /**
	   * Only SRV_FIN_APPL counts as a request to quit; its value 1075 is 1024 + ACK_TERM 51.
	   */
	  public static boolean isActionToQuit(final int aActionId) {
		  return aActionId == SRV_FIN_APPL;
	  }

	  /**
	   * True for exactly the two remote-call server codes, 1077 and 1078.
	   */
	  public static boolean isActionCall(final int aActionId) {
		  return aActionId == SRV_CALLREMOTESPGM || aActionId == SRV_CALLREMOTEFUNC;
	  }

	  /**
	   * The server (1024..1279) and application (1280 up) ranges are contiguous, and every
	   * supervisor range or listed id falls within them. This is therefore true exactly when the
	   * id is at least 1024: 1023 gives false and 1024 gives true.
	   */
	  public static boolean isActionX3(final int aActionId) {
		  return isActionServer(aActionId) || isActionApplicatif(aActionId) || isActionSupervisor(aActionId);
	  }


	/**
	 * Action code. The range helpers use it to build descriptions, and getDefId returns it boxed.
	 */
	private int pId;
	/**
	 * First character of the kind string given to the constructor; isKind compares it and
	 * getKindLibInString maps it to a label.
	 */
	private char pKind;
	/**
	 * May be null. When set, it supplies the argument definition and the nested content of the XML
	 * view.
	 */
	private CDefUnMarshFunc pDefUnMarshFunc;
	/**
	 * Null when no unmarshalling function was given; getDefinitionArgs and hasDefinitionArgs
	 * expose it.
	 */
	private CDefNodeArgs pDefinitionArgs;
	/**
	 * Null until addDefinitionExtend is first called; hasDefinitionExtends tells which.
	 */
	private CDefNodeExtends pDefinitionExtends;

	/**
	 * aKind must be non-null and at least one character long, since charAt(0) throws on an empty
	 * string. Characters after the first are discarded.
	 */
	public CDefAction(final int aId, final String aKind, final CDefUnMarshFunc aDefUnMarshFunc) {
		super();
		this.pDefinitionArgs = null;
		this.pDefinitionExtends = null;
		this.pId = aId;
		this.pKind = aKind.charAt(0);
		this.pDefUnMarshFunc = aDefUnMarshFunc;
		// The arguments are read once here, so pDefinitionArgs keeps whatever getDefinitionArgs
		// returned at construction time and is not refreshed later.
		if (this.pDefUnMarshFunc != null) {
			this.pDefinitionArgs = this.pDefUnMarshFunc.getDefinitionArgs();
		}
	}

	/**
	 * Creates the extends container on the first call, then appends a new extend built from the
	 * type and info strings.
	 */
	public void addDefinitionExtend(final String aType, final String aInfo) {
		if (this.pDefinitionExtends == null) {
			this.pDefinitionExtends = new CDefNodeExtends();
		}
		this.pDefinitionExtends.addExtend(new CDefNodeExtend(aType, aInfo));
	}

	/**
	 * Appends the same three id, name and label fields as actionToString. When extends exist, the
	 * extends container then appends its own description directly after the label. Returns the
	 * same builder for chaining.
	 */
	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		aSB.append(this.pId);
		aSB.append(',');
		aSB.append(actionIdToString(this.pId));
		aSB.append(',');
		aSB.append(actionIdToLib(this.pId));
		if (hasDefinitionExtends()) {
			this.pDefinitionExtends.addDescrInSB(aSB);
		}
		return aSB;
	}

	/**
	 * Writes a defaction element whose id, kind and unmarsh attributes are formatted by
	 * CStringFacilities, then nests the unmarshalling function's own XML view, then the closing
	 * tag. Extends added through addDefinitionExtend do not appear in this view, unlike in
	 * addDescrInSB.
	 */
	StringBuilder addXmlViewInBuffer(final StringBuilder aSB) {
		aSB.append('<');
		aSB.append("defaction");
		CStringFacilities.addInStringAttributs(aSB, "id", this.pId);
		CStringFacilities.addInStringAttributs(aSB, "kind", getKindLibInString());
		// Without an unmarshalling function, the attribute holds the literal text "null" and the
		// element has no child content.
		CStringFacilities.addInStringAttributs(aSB, "unmarsh", (this.pDefUnMarshFunc != null) ? this.pDefUnMarshFunc.getId() : "null");
		aSB.append('>');
		if (this.pDefUnMarshFunc != null) {
			this.pDefUnMarshFunc.addXmlViewInBuffer(aSB);
		}
		aSB.append('<');
		aSB.append('/');
		aSB.append("defaction");
		aSB.append('>');
		return aSB;
	}

	public CDefNodeArgs getDefinitionArgs() {
		return this.pDefinitionArgs;
	}

	public CDefNodeExtends getDefinitionExtends() {
		return this.pDefinitionExtends;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return this.pId;
	}

	/**
	 * @see com.ixvodex.x3.comm.protocol.defs.CDefIntId#getDefId()
	 */
	@Override
	public Integer getDefId() {
		// Boxes the id through Integer.valueOf, which reuses cached instances for values from -128
		// to 127, such as most ACK codes.
		return Integer.valueOf(this.pId);
	}

	/**
	 * @return the kind
	 */
	public char getKind() {
		return this.pKind;
	}

	/**
	 * Label of this instance's kind: "REQUEST_ACTION" when the kind character is 'R', otherwise
	 * "EVENT_ACTION".
	 */
	public String getKindLibInString() {
		return getKindLibInString(getKind());
	}

	String getKindLibInString(final char aKind) {
		switch (aKind) {
		case ACTION_REQUEST_CHAR:
			return ACTION_REQUEST_LIB;
		default:
			return ACTION_EVENT_LIB;
		}
	}

	/**
	 * Looks the id up directly in the acknowledgement label table without subtracting SRV__MINI.
	 * An id with a case gets its label (4 gives "Validation de la Page"), while a server id such
	 * as 1028 gets "action_ACK_1028". addDescrInSB uses the range-aware actionIdToLib instead.
	 */
	public String getLib() {
		return actionAckToLib(getId());
	}

	/**
	 * Used as the initial capacity in toStringDescr; the builder grows past 32 characters when the
	 * description is longer.
	 */
	@Override
	public int getLengthOfDescr() {
		return 32;
	}

	public boolean hasDefinitionArgs() {
		return this.pDefinitionArgs != null;
	}

	public boolean hasDefinitionExtends() {
		return this.pDefinitionExtends != null;
	}

	/**
	 * Exact character comparison, so 'r' does not match ACTION_REQUEST_CHAR.
	 */
	boolean isKind(final char aKind) {
		return this.pKind == aKind;
	}

	/**
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		// Fills a fresh builder via addDescrInSB and returns its text, e.g.
		// "1028,SRV_VALIDE_ECRAN,Validation de la Page" for id 1028 with no extends.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
