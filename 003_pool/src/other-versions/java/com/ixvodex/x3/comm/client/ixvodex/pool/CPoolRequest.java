package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CLocker;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CWaiter;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Cette classe encapsule les requetes associees concernant une requete Ixvodex
 * et son ordre Ack associe. Les requetes Ixvodex peuvent etre soumises par un
 * thread concurrent ou un thread du pool. Si un client effectue une action de
 * changement d'identite et d'autres requetes sont en attentes, de nouvelles
 * connexions associees aux utilisateurs en attente sont a prevoir. Si le
 * changcont n'est pas execute par ce client, un autre client recupere cette
 * action.
 * <p>
 * Une requete passe par trois etat a part le premier sans objet associee:
 * <ul>
 * <li>Pret a etre soumis.</li>
 * <li>En attente de traitement => prete dans un ensemble de requete del'entre
 * 'associe.</li>
 * <li>En cours de traitement => soit associe a un thread client soit en attente
 * de creation d'une entree.</li>
 * <ul>
 * </p>
 * Une requete en attente peut etre soit un thread client, soit un clientEntry.
 * 
 * 
 */

public abstract class CPoolRequest extends CWaiter implements IDescriber, ITraceDescriber {
	/*
	 * Constantes locales.
	 */
	static String NO_ID = "-";
	static final String CTX_ALL_LANG = "*"; // On engage pas le changement de
											// contexte de langue.
	static final String CTX_ALL_PASS = "*"; // On ne se soucient pas du mot de
											// passe pour ne pas changer le
											// contexte.
	static final String CTX_ALL_USER = "*"; // On ne se soucient pas du compte
											// utilisateur pour ne pas changer le
											// contexte.
	static final String CTX_EMPTY_PASS = ""; // (string menant a) Mot de passe
												// vide.

	static final String EMPTY = "";

	static final boolean FLUSH_ADX = true; // Indique que la requete Ack va etre
											// suivie d'un flush Ixvodex.

	static final String LABEL_LANG = "lang"; // Tag langue de la requete.
	static final String LABEL_LOCAL = "local"; // tag requete locale (depuis une
												// socket)
	static final String LABEL_NBAR = "nbArgs"; // Tag nombre d'argument
												// Ixvodex.
	static final String LABEL_PASS = "hasPass"; // Tag mot de passe.
	static final String LABEL_ID = "Id"; // Tag Id requete.
	static final String LABEL_SPGM = "spgmId"; // Tag Id sous programme.
	static final String LABEL_USER = "userId"; // Tag compte utilisateur.

	static final String LIB_CURRENT = "current"; // Tag caracteristique
													// courante.
	static final String LIB_TIACD = "isTypeInAckCalldefs"; // Tag fonction
															// boolean
															// isTypeInAckCalldefs.
	static final String LIB_KINDWAIT = "waitFrom"; // Tag attente d'une reponse,
													// une descriptive.
	static final String LIB_RETRYERR = "retryErr"; // Tag trace retry erreur.
	static final String LIB_METHOD_BUILDACKCALLS = "buildAckCall"; // Methode
																	// "buildAckCall".
	static final String LIB_METHOD_CLEANARGS = "cleanIxvodexArgs"; // Methode
																	// "cleanIxvodexArgs".
	static final String LIB_METHOD_TESTCONTEXT = "mustChangeContextOfEntry"; // Methode
																				// testant
																				// si
																				// on
																				// doit
																				// changer
																				// le
																				// contexte
																				// d'un
																				// client
																				// pool.
	static final String LIB_METHOD_TESTLANGUAGE = "testLanguage"; // Methode
																	// "testLanguage".
	static final String LIB_METHOD_TESTPASSWORD = "testPassword"; // Methode
																	// "testPassword".
	static final String LIB_METHOD_TESTUSERID = "testUserId"; // Methode
																// "testUserId".
	static final String LIB_METHOD_WAITREPLYFROM = "waitReplyFrom"; // Methode
																	// "waitReplyFrom".
	static final String LIB_MUSTCHANGE = "MustChange"; // Tag changer le
														// contexte un tag.
	static final String LIB_REQUEST = "request"; // Tag caracteristique de la
													// requete
	static final String LIB_METHOD_SETSTATUS = "setServerStatus"; // Methode
																	// "setServerStatus".
	static final String LIB_STATUS = "Status"; // Tag statut du serveur.

	static final String SPGMID_CHANGECTX = "CHGUSR:CHGLOGINWS"; // Nom class et
																// sous
																// programme
																// effectuant
																// le
																// changement de
																// contexte avec
																// des valeurs
																// "classiques".
	public static final String SPGMID_CHANGECTXSD = "CHGUSR:CHGLOGINSD"; // Nom
																			// class
																			// et
																			// sous
																			// programme
																			// effectuant
																			// le
																			// changement
																			// de
																			// contexte
																			// en
																			// mode
																			// se-disconnect
																			// avec
																			// des
																			// valeurs
																			// wildcards
																			// ("*").

	static final String SPGMID_FLUSHADX = "AFLUSHADX:FLUSHADX"; // Nom class et
																// sous
																// programme
																// effectuant le
																// flush
																// Ixvodex en
																// non bloquant.
	static final String SPGMID_GETENTRY = "DUMMY:GETENTRY"; // Nom class et
															// sous programme
															// permettant de se
															// connecter a
															// Ixvodex sans
															// effectuer une
															// requete.
	static final String SPGMID_RECUPHDAT = "AWEB:RECUPHDAT"; // Class et valeur
																// vide pour
																// action
																// interne pour
																// se
																// connecter a
																// Ixvodex sans
																// aucune donnee.

	private static final char SUB_ID_SEPARATOR = ',';

	/**
	 * This may be null. Both hasIxvodexActionArgs and getNbIxvodexActionArgs treat null differently
	 * from an empty list.
	 */
	private final ArrayList<Object> pIxvodexActionArgs; // Arguments de l'action Ixvodex.

	/**
	 * Retourne vrai si une identite est anonyme.
	 * 
	 * @param aUserId
	 *            compte utilisateur
	 * @return booleen
	 */
	private static boolean isUserAnonymous(String aUserId) {
		// A user is anonymous when it is empty or "*". A null user id is not anonymous, because
		// equals returns false for null.
		return EMPTY.equals(aUserId) || CTX_ALL_USER.equals(aUserId);
	}

	/**
	 * Retourne le nom de classe recisante d'une methode d'atente de reponse.
	 * 
	 * @param aDistributor
	 *            le distributor de la thread de distribution
	 * @param aEntry
	 *            en attente de connexion
	 * @return le nom de la classe (sans package) du distributeur, de l'entree
	 *         ou "???".
	 */
	private static String kindOfWaitToString(CPoolThreadDistributor aDistributor, CPoolEntry aEntry) {
		// When both are given, the distributor's class name wins.
		if (aDistributor != null)
			return CStringFacilities.getClasseName(aDistributor.getClass());
		if (aEntry != null)
			return CStringFacilities.getClasseName(aEntry.getClass());
		return "???"; // NON-NLS-1
	}

	/*
	 * Attributs de travail.
	 */
	private CPoolEntry pEntry = null; // entree cliente pour executer la requete.
	CPoolObjectBase pFather; // Objet pool englobant la requete.
	boolean pFlushAdx = false; // Vrai si cette requete Ack doit etre suivie
								// d'un flush Ixvodex.
	String pLanguage; // Langue de travail.
	boolean pMustChangeLanguage = false; // vrai si il a fallut changer de
											// langue pour la requete.
	boolean pMustChangePassword = false; // vrai si il a fallut changer de mot
											// de passe pour la requete.
	boolean pMustChangeUserId = false; // vrai si il a fallut changer d'usager
										// pour la requete.
	int pNbDistributionCycle = 0; // Nombre de cycle de pre distribution ayant
									// traite la requete (Au depart c'est zero).
	int pPoolEntryIdx; // Index du client ayant execute la requete.
	String pSpgmId; // Class et sous programme de travail.
	int pDebugFlag = 0; // Code pour appliquer le support de debug Ixvodex ( 0 =
						// pas de debug).
	CTraceTimer pTraceTimer; // Chrono du temps de vie de la requete.
	String pUserId; // compte utilisateur associe.

	String pUserPass; // Mot de passe associe.

	private String pRequestId; // Id request pour retrouver entrer user de la
								// requette.
	private int pSubRequestId = 0; // Identifiant unique et derivee de
									// l'identifiant de requete racine.
	boolean pTypeInAckCalldefs = true; // Application
										// du
										// drapeau
										// d'ajout
										// de
										// type
										// de
										// donnees
										// dans
										// la
										// definition
										// des
										// requetes
										// Ack.
	// Ce drapeau deviendra veroullier lors de la premiere connexion a Ixvodex.
	private CPoolRequestTries pListTry = null;
	private CPoolRequestTryController pControlTry = null; // control des retry
															// des requetes.
	IPoolEntriesLogger pEntriesLogger; // envoie des info vers le payload

	/**
	 * Constructeur de la classe CPoolRequest.
	 * 
	 * @param aFather
	 *            pool englobant.
	 * @param aAnonymousRequest
	 *            contexte non utilisateur de cette requette.
	 * @param aRequestId
	 *            ID unique donne a la request avec tous les try dedans
	 * @param aSpgmId
	 *            Class et sous programme de travail.
	 * @param aUserId
	 *            compte utilisateur.
	 * @param aUserPass
	 *            mot de passe associe.
	 * @param aLang
	 *            langue de travail.
	 * @param aIxvodexActionArgs
	 *            arguemnts de l'action Ixvodex.
	 */

	CPoolRequest(CPoolObjectBase aFather, boolean aAnonymousRequest, String aRequestId, String aSpgmId, String aUserId,
			String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs) {
		/** Initialisation des objets de controle de la requete. */
		super(aFather.getTracer(), CLocker.NO_THREAD, new CIxvodexPoolReply( aFather.getTracer() ));
		pTraceTimer = new CTraceTimer(); // Activation du timer.
		pTraceTimer.start();
		pFather = aFather;
		pRequestId = aRequestId;
		super.setTimeWaitMax(720000L); // 12 minutes.
				/** Initialisation des attributs de travail. */
		pAnonymousRequest = aAnonymousRequest;
		pSpgmId = aSpgmId;
		setIdentity(aUserId, aUserPass);
		pLanguage = aLang;
		pIxvodexActionArgs = aIxvodexActionArgs; // Arguments.
		pListTry = new CPoolRequestTries();
		// A try controller exists only under a CIxvodexPool father. Without one, waitReplyFrom
		// never retries and setEntry does not pass the maximum entry count.
		if (pFather instanceof CIxvodexPool) {
			pControlTry = new CPoolRequestTryController(pTracer, ((CIxvodexPool) pFather).getPoolConfig(), pListTry);
		}
	}

	/**
	 * Constructeur de la classe CPoolRequest sans context user ni mot de passe
	 * et langue.
	 * 
	 * @param aFather
	 *            pool englobant cette requete.
	 * @param aRequestId
	 *            identifiant destine a rester unique.
	 * @param aSpgmId
	 *            classe et sous programme a recuperer.
	 * @param aIxvodexActionArgs
	 *            arguments passe au sous programme.
	 */
	CPoolRequest(CPoolObjectBase aFather, String aRequestId, String aSpgmId, ArrayList<Object> aIxvodexActionArgs) {
		this(aFather, false, aRequestId, aSpgmId, CTX_ALL_USER, CTX_ALL_PASS, CTX_ALL_LANG, aIxvodexActionArgs);
	}

	/**
	 * Constructeur de la classe CPoolRequest sans context user ni mot de passe
	 * et langue.
	 * 
	 * @param aFather
	 *            pool englobant cette requete.
	 * @param aRequestId
	 *            identifiant destine a rester unique.
	 * @param aSpgmId
	 *            classe et sous programme a recuperer.
	 * @param aIxvodexActionArgs
	 *            arguments passe au sous programme.
	 * @param aDebugFlag
	 *            flag de debug sur connegtion.
	 */
	CPoolRequest(CPoolObjectBase aFather, String aRequestId, String aSpgmId, ArrayList<Object> aIxvodexActionArgs,
			int aDebugFlag) {
		this(aFather, false, aRequestId, aSpgmId, CTX_ALL_USER, CTX_ALL_PASS, CTX_ALL_LANG, aIxvodexActionArgs);
		pDebugFlag = aDebugFlag;
	}

	/**
	 * Constructeur de la classe CPoolRequest.
	 * 
	 * @param aFather
	 *            pool englobant cette requete.
	 * @param aRequestId
	 *            identifiant destine a rester unique.
	 * @param aSpgmId
	 *            classe et sous programme a recuperer.
	 * @param aUserId
	 *            compte utilisateur.
	 * @param aUserPass
	 *            mot de passe.
	 * @param aLang
	 *            langue de travail.
	 * @param aIxvodexActionArgs
	 *            arguments passe au sous programme.
	 */
	CPoolRequest(CPoolObjectBase aFather, String aRequestId, String aSpgmId, String aUserId, String aUserPass,
			String aLang, ArrayList<Object> aIxvodexActionArgs) {
		// This constructor is the only one that derives the anonymous flag from the user. The
		// constructors defaulting to "*" pass false explicitly, so those requests are not
		// anonymous.
		this(aFather, isUserAnonymous(aUserId), aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
	}

	/**
	 * Ajoute les informations caracteristiques de la requete au format entrees
	 * sorties.
	 * 
	 * @param aSB
	 * 
	 * @return StringBuilder avec la description de l'objet.
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pRequestId);
		CStringFacilities.addInStringDescr(aSB, LABEL_SPGM, pSpgmId);
		CStringFacilities.addInStringDescr(aSB, LABEL_USER, pUserId);
		// Only the presence of a password is described, never its value. A null or empty password
		// both show as false.
		CStringFacilities.addInStringDescr(aSB, LABEL_PASS, (pUserPass != null) && (pUserPass.length() > 0));
		CStringFacilities.addInStringDescr(aSB, LABEL_LANG, pLanguage);
		CStringFacilities.addInStringDescr(aSB, LABEL_LOCAL, isLocalRequest());
		CStringFacilities.addInStringDescr(aSB, LABEL_NBAR, getNbIxvodexActionArgs());
		return aSB;
	}

	/**
	 * Ajoute les informations caracteristiques de la requete au format trace.
	 * 
	 * @param aTB
	 *            trace buffer
	 * @return le trace buffer complete.
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { pRequestId });
		aTB.appendDescr(LABEL_SPGM, new String[] { pSpgmId });
		aTB.appendDescr(LABEL_USER, new String[] { pUserId });
		// The trace carries only whether a password exists, as in addDescrInSB.
		aTB.appendDescr(LABEL_PASS, (pUserPass != null) && (pUserPass.length() > 0));
		aTB.appendDescr(LABEL_LANG, new String[] { pLanguage });
		aTB.appendDescr(LABEL_LOCAL, isLocalRequest());
		aTB.appendDescr(LABEL_NBAR, getNbIxvodexActionArgs());
		return aTB;
	}

	/**
	 * Ajout en log des informations de bases de la requete: - identifiant -
	 * spgm, - user, - langue, - index de l'entree en ayant effectue le choix, -
	 * nombre de cycle de redistribution la precedant.
	 * 
	 * @param aSB
	 * @param aSep
	 *            utilise pour les separateurs
	 * @return string builer complete
	 */
	StringBuilder addLogInfosInSB(StringBuilder aSB, char aSep) {
		// Identifiant requete
		aSB.append(pRequestId);
		aSB.append(aSep);
		//
		// SpgmId
		aSB.append(pSpgmId.replace(':', ';'));
		aSB.append(aSep);
		//
		// UserID
		aSB.append(pUserId);
		aSB.append(aSep);
		//
		// Langage choisi
		aSB.append(pLanguage);
		aSB.append(aSep);
		//
		// pool entry idx
		aSB.append(getPoolEntryIdx());
		aSB.append(aSep);
		// This is the sixth and last field, so no separator follows it.
		aSB.append(pNbDistributionCycle);
		//
		return aSB;
	}

	/**
	 * This counts pre-distribution cycles. getPoolReplyComplete copies the count into the reply.
	 */
	void addOneDistributionCycle() {
		pNbDistributionCycle++;
	}

	protected void breakWaitingReply(CIxvodexPoolReply aReply) {
		super.breakWaitingReply(aReply);
	}

	/**
	 * Construit la requete Ack re-associee a la requete Ixvodex courante.
	 * 
	 * @return requete Ack associee a la tentative d'execution.
	 */
	CPoolAckCall buildAckCall() {
		CPoolAckCall wPoolAckCall = new CPoolAckCall(getFather(), this, getIxvodexActionArgs()); // Entre
																								// la
																								// requete
																								// classico-ordonnee.
		if (pTracer.traceLevelFilter(9)) {
			traceBuildAckCall(wPoolAckCall); // Appel de la fonction de trace du
												// build.
		}
		return wPoolAckCall; // Retourne la requete Ack
	}

	/**
	 * Construit une exception concernant le code de travail erronne.
	 * 
	 * @param aSpgmId
	 *            nom de cette fameuse action.
	 * @param aReturnCode
	 *            code retour Ixvodex.
	 * @return l'exception adequate.
	 */
	CCommException buildInvalidReturnCodeException(String aSpgmId, String aReturnCode) {
		String wMess = getPoolResources().getMessage("error.pool.spgm.result.code", new Object[] { aSpgmId, String.valueOf(aReturnCode) }); // Message
																																			// d'erreur
																																			// approprie.
		return new CCommException(18, wMess); // Exception
												// adequate.
	}

	/**
	 * Construit une exception concernant le code retour et le nombre de
	 * parametres.
	 * 
	 * @param aSpgmId
	 *            nom de cette fameuse action.
	 * @param aReturnCode
	 *            code retour Ixvodex.
	 * @param aNbParams
	 *            nombre de parametres.
	 * @return l'exception adequate.
	 */
	CCommException buildNoResultException(String aSpgmId, int aReturnCode, int aNbParams) {
		String wMess = getPoolResources().getMessage(
				"error.pool.spgm.no.result",
				new Object[] { aSpgmId, String.valueOf(aReturnCode), String.valueOf(aNbParams) });
		return new CCommException(18, wMess); // Exception
												// pointee.
	}

	/**
	 * Construit une reference de parametre dans la liste en cours de definition
	 * d'une requete ACK.
	 * 
	 * @param aCallParamsDefs
	 *            en cours pour cette action ACK.
	 * @param aDim
	 *            dimension de la donnee decrite.
	 * @param aNbVal
	 *            nombre de valeur pour ce parametre.
	 * @param aSize
	 *            nombre d'octet pour tous ces elements.
	 * @param aType
	 *            type des donnees concernees.
	 */
	void buildOneParamDef(ArrayList<Short> aCallParamsDefs, short aDim, short aNbVal, short aSize, int aType) {
		aCallParamsDefs.add(new Short(aDim)); // Dimension des donnees.
		aCallParamsDefs.add(new Short(aNbVal)); // Nombre de d'occurences.
		aCallParamsDefs.add(new Short(aSize)); // Taille donnee en octets.
		// Each parameter definition is 3 shorts, or 4 when the type flag is on. The reader of the
		// list must use the same flag. For example, aType 3 is sent as 259. Sums above 32767 wrap
		// to a negative short.
		if (isTypeInAckCalldefs()) { // Si on envoie AUSSI le type de donnees.
			aCallParamsDefs.add(new Short(new Integer(
					256 + aType).shortValue())); // Type
													// de
													// donnees.
		}
	}

	/**
	 * Decryptage du mot de passe si besoin.
	 * 
	 * @param aPassword
	 * @return String
	 */
	private String decryptPass(String aPassword) {
		try {
			if (CCrypton.isCryptedPrefixedString(aPassword)) {
				return CCrypton.X3DecryptPrefixedString(aPassword);
			} else
				return aPassword; // MdP n'etant pas crypte.
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * @return la liste des requetes Ack associees. Cette liste peut comprendre
	 *         une requete de changement de contexte. Elle comprend aussi
	 *         eventuelleemnt une requete de flush.
	 */
	CPoolAckCalls getAckCalls() {
		CPoolAckCalls wPoolAckCalls = new CPoolAckCalls(pFather); // construit
																	// des
																	// requetes
																	// Ixvodex associees.
		wPoolAckCalls.addLILO(buildAckCall());
		return wPoolAckCalls; // Retourne cette requete.
	}

	/**
	 * @return les arguments de l'action Ixvodex devant etre appliquees:
	 *         - si on a des arguments pre-definis, le clone de la liste des arguments,
	 *         - sinon, la liste vide.
	 */
	ArrayList<Object> getIxvodexActionArgs() {
		// A new list is returned on every call, so callers may change it without touching
		// pIxvodexActionArgs. The elements themselves are shared.
		ArrayList<Object> wList = new ArrayList<Object>();
		if (hasIxvodexActionArgs()) {
			wList.addAll(pIxvodexActionArgs);
		}
		return wList;
	}

	/**
	 * @return le controlleur d'execution de la requete
	 */
	CPoolRequestTryController getControlTry() {
		return pControlTry;
	}

	/**
	 * @return l'entree cliente ayant execute cette requete.
	 */
	CPoolEntry getEntry() {
		return pEntry;
	}

	/**
	 * @return l'objet pool englobant la requete.
	 */
	CPoolObjectBase getFather() {
		return pFather;
	}

	/**
	 * @return l'identifiant de la requete.
	 */
	String getId() {
		return pRequestId;
	}

	/**
	 * @return la langue de travail.
	 */
	String getLanguage() {
		return pLanguage;
	}

	@Override
	public int getLengthOfDescr() {
		return 128;
	}

	/**
	 * @return le temps total de vie de la requete (en ms).
	 */
	double getLifeDuration() {
		// The timer started in the constructor is stopped here. The value covers the time from
		// construction to this call.
		pTraceTimer.stop();
		return pTraceTimer.getDuration();
	}

	/**
	 * @return the logger
	 */
	private IPoolEntriesLogger getLogger() {
		return pEntriesLogger;
	}

	/**
	 * 
	 * @param aSep
	 *            utilise pour le separateur
	 * @return une trace de base de la requete.
	 */
	String getLogInfos(char aSep) {
		return addLogInfosInSB(new StringBuilder(), aSep).toString();
	}

	/**
	 * @return le nombre d'arguments Ixvodex en cours, ou -1 si n'est pas defini.
	 */
	int getNbIxvodexActionArgs() {
		// -1 means no argument list at all, while 0 means an empty list. This keeps the two cases
		// apart in descriptions.
		return hasIxvodexActionArgs() ? pIxvodexActionArgs.size() : -1;
	}

	/**
	 * @return le nombre de cycle de pre-distribution ayant precedees cette
	 *         distribution (qui n'a pas encore eu lieu). Cette valeur est a la
	 *         base de calcul de compteur uniquement.
	 */
	int getNbDistributionCycle() {
		return pNbDistributionCycle;
	}

	/**
	 * @return le prochain sous identifian de la requete
	 */
	private int getNextSubRequestId() {
		pSubRequestId++;
		return pSubRequestId;
	}

	/**
	 * @return le numero de la connexion cliente ayant effectue la requete.
	 */
	int getPoolEntryIdx() {
		return pPoolEntryIdx;
	}

	/**
	 * @return la reponse de l'action sous sa forme brute.
	 */
	public CIxvodexPoolReply getPoolReply() {
		// The cast holds because every reply installed on this waiter is a CIxvodexPoolReply: the
		// one given in the constructor and the one set before each retry.
		return (CIxvodexPoolReply) getReply();
	}

	/**
	 * Prepare la reponse ixvodex resultante du traitement de la requete.
	 * 
	 * @param aRowInDistribStack
	 *            rang dans la pile de distribution.
	 * @return la reponse complete de la requete Ixvodex.
	 */
	private CIxvodexPoolReply getPoolReplyComplete(int aRowInDistribStack) {
		// The reply returned is the same object held by the waiter. These fields are written into
		// it just before it goes back to the caller.
		CIxvodexPoolReply wPoolReply = getPoolReply();
		wPoolReply.setRowInDistribStack(aRowInDistribStack); // Rempli le rang
																// de la
																// request dans
																// la stack.
		wPoolReply.setPoolEntryIdx(getPoolEntryIdx()); // Rempli le current
														// entry
		wPoolReply.setMustChangeUserId(mustChangeUserId());
		wPoolReply.setMustChangeLanguage(mustChangeLanguage());
		wPoolReply.setFlushAdx(isFlushAdx());
		wPoolReply.setNbDistributionCycle(getNbDistributionCycle());
		return wPoolReply;
	}

	/**
	 * @return les ressources du pool.
	 */
	CPoolResources getPoolResources() {
		return pFather.getPoolResources();
	}

	/**
	 * @return l id du parent pour les sous requete
	 */
	private String getRootId() {
		// The root is the part before the first ','; "42,3" gives "42". An id without ',' is
		// returned whole.
		int wPos = pRequestId.indexOf(SUB_ID_SEPARATOR);
		return wPos == -1 ? pRequestId : pRequestId.substring(0, wPos);
	}

	/**
	 * @return le sous programme de travail.
	 */
	String getSpgmId() {
		return pSpgmId;
	}

	/**
	 * @return un sous-id unique pour la request en cours
	 */
	String getSubId() {
		// This builds "root,n" from a per-instance counter starting at 1. Id "42" gives "42,1"
		// then "42,2". Id "42,7" also gives "42,1" on its first call, because only the root before
		// the first ',' is kept.
		StringBuffer wSB = new StringBuffer();
		wSB.append(getRootId());
		wSB.append(SUB_ID_SEPARATOR);
		wSB.append(getNextSubRequestId());
		return wSB.toString();
	}

	/**
	 * @return le traceur de l'objet.
	 */
	ITracer getTracer() {
		return pTracer;
	}

	/**
	 * @return l'utilisateur associe.
	 */
	String getUserId() {
		return pUserId;
	}

	/**
	 * @return le mot de passe associe.
	 */
	String getUserPass() {
		return pUserPass;
	}

	/**
	 * @return vrai si la liste de parametre Ixvodex n'est pas nulle.
	 */
	boolean hasIxvodexActionArgs() {
		return pIxvodexActionArgs != null;
	}

	/**
	 * @return vrai si la requete n'engage pas le controle infronterre de la
	 *         langue de travail du pool Ixvodex.
	 */
	boolean hasAllLanguage() {
		return CTX_ALL_LANG.equals(pLanguage);
	}

	/**
	 * @return vrai si la requete n'engage pas le control infronterre du mot de
	 *         passe du pool Ixvodex.
	 */
	boolean hasAllPassword() {
		return CTX_ALL_PASS.equals(pUserPass);
	}

	/**
	 * @return vrai si la requete n'engage pas le control infronterre de
	 *         l'utilisateur du pool Ixvodex.
	 */
	boolean hasAllUser() {
		return CTX_ALL_USER.equals(pUserId);
	}

	/**
	 * @return vrai si la requete a un controlleur de try.
	 */
	boolean hasControlTry() {
		return pControlTry != null;
	}

	/**
	 * @return vrai si un logger est associe a la requete.
	 */
	private boolean hasLogger() {
		return pEntriesLogger != null;
	}

	/**
	 * @return vrai si l'utilisateur etait renseigne (un requete "anonyme" ne
	 *         l'est pas), faux si il ne l'est pas.
	 */
	boolean hasUserId() {
		return ((pUserId != null) && (pUserId.length() > 0));
	}

	/**
	 * @see CIxvodexPoolRequest
	 */
	boolean pAnonymousRequest;

	/**
	 * Prend en compte l'information anonyme.
	 * 
	 * @return vrai si une entree ayant cette requete NE DOIT PAS verouiller le
	 *         flush Ixvodex. faux si elle doit etre precedee d'un connexion
	 *         classico-verouillee lors du flush Ixvodex.
	 */
	boolean isAnonymousResquest() {
		return pAnonymousRequest;
	}

	/**
	 * @return vrai si la requete Ack associee implique un flush Ixvodex.
	 */
	boolean isFlushAdx() {
		return pFlushAdx;
	}

	/**
	 * @return vrai si c'est une requete locale.
	 */
	boolean isLocalRequest() {
		return false;
	}

	/**
	 * @return vrai si le drapeau d'ajout de type de donnes dans la definition
	 *         des arguments est actif.
	 */
	boolean isTypeInAckCalldefs() {
		return pTypeInAckCalldefs;
	}

	/**
	 * @return vrai si l'utilisateur est l'utilisateur courant pour cette
	 *         connexion.
	 */
	private boolean isUserIdCurrent() {
		String wCurrentUserId = null;
		// When the entry has an e-mail, the current identity becomes "user;email", for example "U"
		// and "E" give "U;E". pUserId must carry the same combined form to match, or a user change
		// is requested.
		if ((getEntry().getEmail() != null) && (getEntry().getEmail().length() != 0)) {
			wCurrentUserId = getEntry().getCurrentUserId() + ";" + getEntry().getEmail(); // user
																							// with
																							// e-mail
		} else { // user on X3 mode
			wCurrentUserId = getEntry().getCurrentUserId(); // user only.
		}
		return ((wCurrentUserId != null) && wCurrentUserId.equals(pUserId)); // Retourne
																				// le
																				// resultat
																				// du
																				// test.
	}

	/**
	 * Envoie une info concernant le retry en cours (dbg)
	 * 
	 * @param aPoolRequestTry
	 * @param aPoolController
	 */
	private void logExecErr(CPoolRequestTry aPoolRequestTry, CPoolRequestTryController aPoolController) {
		// The retry line is written only when a logger is set and accepts info level. The try's
		// newlines are flattened to ';' so the record stays on one line.
		if (hasLogger() && getLogger().isInfoLoggable()) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(getId());
			wSB.append(';');
			wSB.append(aPoolRequestTry.toString().replace('\n', ';'));
			wSB.append(';');
			wSB.append(aPoolRequestTry.getWhy());
			wSB.append(';');
			wSB.append(aPoolController.getCurrentMaxRetry());
			wSB.append(';');
			getLogger().logRequestInfo(this, "retry", wSB.toString());
		}
	}

	/**
	 * Verifie si la requette peut s'executer dans le contexte connu du client.
	 * 
	 * @return vrai si on doit changer de contexte pour executer la requete,
	 *         faux si le contexte est bon. Si le user de connexion est connu du
	 *         client oui peut executer n'importe quelle requete sa repsonse
	 *         sera donc toujours "pas de changement de contexte".
	 */
	@Deprecated
	boolean mustChangeContext() {
		return mustChangeUserId() || mustChangeLanguage();
	}

	/**
	 * Verifie si l'entry cliente associee peut executer cette requete sans
	 * changer de contexte.
	 * 
	 * @return valeur repport du test utilisateur.
	 */
	boolean mustChangeContextOfEntry() {
		// The non-short-circuit '|' is deliberate. All three tests run and all three flags are
		// rewritten on every call. With '||', a true user test would leave the password and
		// language flags holding values from an earlier entry.
		boolean wMustChange = setMustChangeUserId(testUserId())
				| setMustChangePassword(testPassword())
				| setMustChangeLanguage(testLanguage());
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TESTCONTEXT);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChange);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wMustChange; // Retourne si il faut changer de contexte
	}

	/**
	 * @return vrai si il faut changer la langue de travail, faux si il ne faut
	 *         pas.
	 */
	boolean mustChangeLanguage() {
		return pMustChangeLanguage;
	}

	/**
	 * @return vrai si il faut changer le mot de passe d'usage, faux si il ne
	 *         faut pas.
	 */
	boolean mustChangePassword() {
		return pMustChangePassword;
	}

	/**
	 * @return vrai si il faut changer l'utilisateur d'usage, faux si il ne
	 *         faut pas.
	 */
	boolean mustChangeUserId() {
		return pMustChangeUserId;
	}

	/**
	 * Renseigne quelle entree cliente a effectue la requete.
	 * 
	 * @param aEntry
	 *            concerne.
	 */
	void setEntry(CPoolEntry aEntry) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setEntry");
			aEntry.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pEntry = aEntry;
		// The type flag comes from the entry's client and overrides the default true. Param
		// definitions built before setEntry use that default. aEntry must be non-null, because
		// both the trace and this line dereference it.
		setTypeInAckCalldefs(aEntry.getPoolClient().isTypeInAckCallDefs());
		if (hasControlTry()) {
			// The controller's maximum entry count follows the entry's definition. It is updated
			// each time a new entry is assigned.
			getControlTry().setMaxPoolEntry(pEntry.getEntries().getEntriesDef().getMaxNbEntries());
		}

	}

	/**
	 * Initialise les donnees de flush.
	 * 
	 * @return la valeur de flush.
	 */
	boolean setFlushAdx() {
		// FLUSH_ADX is true, so this marks the Ack request as followed by an Ixvodex flush.
		return setFlushAdx(FLUSH_ADX);
	}

	/**
	 * Initialise les donnees de flush.
	 * 
	 * @param aFlushAdx
	 *            vrai si on veut et requiert un flush.
	 * @return la valeur de flush.
	 */
	boolean setFlushAdx(boolean aFlushAdx) {
		pFlushAdx = aFlushAdx;
		return pFlushAdx;
	}

	/**
	 * Change l'identite associee a cette requete.
	 * 
	 * @param aUserId
	 *            compte utilisateur.
	 * @param aUserWord
	 *            mot de passe.
	 */
	void setIdentity(String aUserId, String aUserWord) {
		pUserId = aUserId;
		pUserPass = aUserWord;
	}

	/**
	 * @param iPoolEntriesLogger
	 *            the logger to set
	 */
	void setLogger(IPoolEntriesLogger iPoolEntriesLogger) {
		pEntriesLogger = iPoolEntriesLogger;
	}

	/**
	 * Indique qu'il faut changer de langue.
	 * 
	 * @param aMustChange
	 *            vrai si on doit changer de langue, faux si ce n'est pas le
	 *            cas.
	 */
	boolean setMustChangeLanguage(boolean aMustChange) {
		pMustChangeLanguage = aMustChange;
		return pMustChangeLanguage;
	}

	/**
	 * Indique qu'il faut changer le mot de passe.
	 * 
	 * @param aMustChange
	 *            vrai si on doit changer de mot de passe, faux si ce n'est pas
	 *            le cas.
	 */
	boolean setMustChangePassword(boolean aMustChange) {
		pMustChangePassword = aMustChange;
		return pMustChangePassword;
	}

	/**
	 * Indique qu'il faut changer d'identite.
	 * 
	 * @param aMustChange
	 *            vrai si on doit changer d'utilisateur, faux si ce n'est pas le
	 *            cas.
	 */
	boolean setMustChangeUserId(boolean aMustChange) {
		pMustChangeUserId = aMustChange;
		return pMustChangeUserId;
	}

	/**
	 * @param aPoolEntryIdx
	 *            rang de la connexion ayant recu la requete.
	 */
	void setPoolEntryIdx(int aPoolEntryIdx) {
		pPoolEntryIdx = aPoolEntryIdx;
	}

	/**
	 * MAJ sous programme.
	 * 
	 * @param aSpgmId
	 *            de remplacement.
	 */
	public void setSpgmId(String aSpgmId) {
		pSpgmId = aSpgmId;
	}

	/**
	 * Applique le drapeau d'ajout du type dans les definion d'argument de
	 * requete Ack.
	 * 
	 * @param aTypeInAckCalldefs
	 *            vrai si on doit avoir les "VRAIS" types des donnees.
	 */
	void setTypeInAckCalldefs(boolean aTypeInAckCalldefs) {
		pTypeInAckCalldefs = aTypeInAckCalldefs;
	}

	/**
	 * Verifie si la language demandee pour la requete peut etre executee dans
	 * le contexte connu de ce client.
	 * 
	 * @return vrai si on doit changer de langue pour executer la requette,
	 *         faux si le contexte est bon. Si la langue de travail est connu du
	 *         client oui peut executer n'importe quelle requete sa repsonse
	 *         sera donc toujours "pas de changement de contexte".
	 */
	private boolean testLanguage() {
		// pLanguage must be non-null. The language comparison ignores case, and "*" never forces a
		// language change.
		boolean wMustChangeLanguage = !(pLanguage.equalsIgnoreCase(getEntry()
				.getCurrentLanguage()) || hasAllLanguage());
		if (pTracer.traceLevelFilter(9)) { // Si trace
											// d'erreur
											// encours
			CTraceBuffer wTB = pTracer.popTraceBuffer(); // Remplissage trace
															// buffer
			wTB.appendMethodName(LIB_METHOD_TESTLANGUAGE);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChangeLanguage);
			wTB.appendDescr(LIB_REQUEST, new String[] { pLanguage });
			wTB.appendDescr(LIB_CURRENT, new String[] { getEntry()
					.getCurrentLanguage() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wMustChangeLanguage; // Retourne si il faut changer de contexte
	}

	/**
	 * Verifie si le mot de passe demandee pour la requete peut etre executee
	 * dans le contexte connu de ce client.
	 * 
	 * @return vrai si on doit changer de mot de passe pour executer la
	 *         requette, faux si le contexte est bon. Si le mot de passe est
	 *         connu du client oui peut executer n'importe quelle requete sa
	 *         repsonse sera donc toujours "pas de changement de contexte".
	 */
	private boolean testPassword() {
		// A crypted-prefixed password is decrypted before comparison. Unlike the language, the
		// password comparison is case-sensitive. "*" never forces a password change.
		String wDecrypedPass = decryptPass(pUserPass); // Decryptage du mot de
														// passe -X3 si besoin.
		boolean wMustChange = !(wDecrypedPass.equals(getEntry()
				.getCurrentPassword()) || hasAllPassword());
		if (pTracer.traceLevelFilter(9)) { // Si trace
											// d'erreur
											// encours
			CTraceBuffer wTB = pTracer.popTraceBuffer(); // Remplissage trace
															// buffer
			wTB.appendMethodName(LIB_METHOD_TESTPASSWORD);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChange);
			if (getEntry().isConnectToSUPERV()) {
				// Seul l'etat de cryptage est trace, jamais le mot de passe.
				wTB.appendDescr(
						LIB_REQUEST,
						new String[] {
								CCrypton.isCryptedPrefixedString(pUserPass)
										? "crypted" : "notcrypted" }); // NON-NLS-1
																		// //
																		// HARDCODED
																		// STRING
				wTB.appendDescr(
						LIB_CURRENT,
						new String[] {
								getEntry().isCurrentPasswordCrypted() ? "crypted"
										: "notcrypted" }); // NON-NLS-1 //
															// HARDCODED STRING
				wTB.append(" Trace only on SUPERV."); // HARDCODED STRING
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wMustChange; // Retourne si il faut changer de contexte
	}

	/**
	 * Verifie si l'utilisateur demande pour la requete peut etre execute dans
	 * le contexte connu de ce client.
	 * 
	 * @return vrai si on doit changer d'utilisateur pour executer la requette,
	 *         faux si le contexte est bon. Si l'utilisateur est connu du client
	 *         oui peut executer n'importe quelle requete sa repsonse sera donc
	 *         toujours "pas de changement de contexte".
	 */
	private boolean testUserId() {
		// This test, like testLanguage and testPassword, reads getEntry(). setEntry must therefore
		// be called before mustChangeContextOfEntry.
		boolean wMustChangeUserId = !(isUserIdCurrent() || hasAllUser());
		if (pTracer.isTraceDebugOn()) { // Si trace de debug encours
			CTraceBuffer wTB = pTracer.popTraceBuffer(); // Remplissage trace
															// buffer
			wTB.appendMethodName(LIB_METHOD_TESTUSERID);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChangeUserId);
			wTB.appendDescr(LIB_REQUEST, new String[] { pUserId });
			wTB.appendDescr(LIB_CURRENT, new String[] { getEntry()
					.getCurrentUserId() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wMustChangeUserId; // Retourne si il faut changer de contexte
	}

	/**
	 * @return description de la requete.
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		// The 128-character capacity is only an initial size. The builder grows if the description
		// is longer.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Trace sur la requete ACK "classique" associee a la requete Ixvodex.
	 * 
	 * @param aPoolAckCall
	 *            a tracer.
	 */
	void traceBuildAckCall(CPoolAckCall aPoolAckCall) {
		// The level is checked again so this method can also be called directly, not only from
		// buildAckCall.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDACKCALLS);
			wTB.appendDescr(LIB_TIACD, isTypeInAckCalldefs());
			aPoolAckCall.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Au lieu de faire le traitement complet de verification de reponse
	 * (coteux), on trace la reponse.
	 * 
	 * @param aMethod
	 *            effectuant l'appel de trace.
	 * @param aInfos
	 *            a tracer.
	 */
	void traceValidReply(String aMethod, StringBuilder aInfos) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(aMethod);
		wTB.append(aInfos);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Updates request id token
	 */
	private void updateRequestIdTry() {
		int wSize = 0;
		if (pListTry != null) {
			wSize = pListTry.getListTry().size();
		}
		if (wSize == 1) {
			pRequestId = pRequestId + "-1";
		} else if (wSize > 1) {
			// From the second try on, everything after the last '-' is replaced. This assumes the
			// "-n" suffix added on the first retry is the last '-' in the id.
			int wPos = pRequestId.lastIndexOf('-');
			if (wPos > -1) {
				pRequestId = pRequestId.substring(0, wPos) + '-' + wSize;
			}
		}
	}

	/**
	 * Verifie si le resultat de cette requete est valide.
	 * 
	 * @return un entier representant le resultat.
	 * @throws CCommException
	 *             si la requete et ou son ordre associe n a pas retourne de
	 *             code erreur zero.
	 */
	int validReply() throws CCommException {
		// On failure, the exception uses code 18 and carries the reply's own throwable and
		// message. Success is signalled only by the absence of an exception.
		boolean wPoolReplyIsOk = getPoolReply().isOk(); // Ixvodex X3
														// matricielle.
		if (pTracer.isTraceDebugOn()) { // Si trace de debug en cours.
			StringBuilder wSB = new StringBuilder();
			CStringFacilities.addInStringDescr(wSB, "PoolReplyIsOk", // HARDCODED
																		// STRING
					wPoolReplyIsOk);
			traceValidReply("validReply_Request", wSB); // Push une trace. //
														// NON-NLS-1 // HARDCODED
														// STRING
		}
		if (!wPoolReplyIsOk) { // Si on a pas recu un bon resultat
			throw new CCommException(18, // Remontre
											// une
											// exception
											// adequate.
					getPoolReply().getThrowable(), getPoolReply().getMessage());
		}
		// The value is 1 whenever no exception is thrown.
		return 1; // Retourne TOUJOURS vrai.
	}

	/**
	 * Attend la reponse ixvodex a cette requete.
	 * 
	 * @param aDistributor
	 *            a informer du traitement effectue.
	 * @return la reponse Ixvodex composite a cette requette.
	 * @throws CCommException
	 *             si la requette et ou sa finalisation Ack n'a pas produit un
	 *             code de sortie zero.
	 */
	CIxvodexPoolReply waitReplyFrom(CPoolThreadDistributor aDistributor)
			throws CCommException {
		// With no entry, aDistributor must be non-null. Otherwise the loop launches the request on
		// a null entry.
		return waitReplyFrom(aDistributor, null);
	}

	/**
	 * Attend la reponse ixvodex a cette requete.
	 * 
	 * @param aDistributor
	 *            a informer du traitement effectue.
	 * @param aEntry
	 *            sur lequel on va executer la requete
	 * @return la reponse Ixvodex composite a cette requette.
	 * @throws CCommException
	 *             si la requette et ou sa finalisation Ack n'a pas produit un
	 *             code de sortie zero.
	 */
	CIxvodexPoolReply waitReplyFrom(CPoolThreadDistributor aDistributor,
			CPoolEntry aEntry) throws CCommException {
		/** Trace du kind off wait */
		if (pTracer.traceLevelFilter(9)) { // Si trace
											// d'erreur
											// encours
			CTraceBuffer wTB = pTracer.popTraceBuffer(); // Remplissage trace
															// buffer
			wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
			wTB.appendDescr(LIB_KINDWAIT, new String[] { kindOfWaitToString(
					aDistributor, aEntry) });
			if (aDistributor != null) {
				aDistributor.addDescrInTB(wTB); // Affiche la taille de la
												// stack.
			}
			if (aEntry != null) {
				aEntry.addDescrInTB(wTB);
			}// Affiche le status.
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// This stays 0 when the request goes straight to an entry. With a distributor, the row
		// from the last pass is the one reported.
		int wRowInDistribStack = 0; // numero de la ligne a tracer.
		CPoolRequestTry wTry = null;
		boolean retry = false;

		// Each pass re-arms the waiter, hands the request over, waits, and records one try. The
		// loop repeats only while the try controller asks for a retry. Without a controller (the
		// father is not a CIxvodexPool) there is exactly one pass.
		do {
			prepareWaiting(); // Prepare la requete a etre traite
			if (aDistributor != null) {
				wRowInDistribStack = aDistributor.addRequest(this); // ajout
																	// dans la
																	// stack du
																	// distributeur
																	// (si
																	// plus de
																	// place
																	// salve le
																	// closing
																	// du
																	// distributeur).
			} else {
				// With no distributor, aEntry must be non-null. The request is launched directly
				// on that entry with 0 as the first argument.
				aEntry.launchRequest(0, this);
			}
			wTry = new CPoolRequestTry();
			try {
				wTry.getTraceTimer().start();
				waitReply(); // reveille aussi le decideur (pour un autre) si
								// besoin implicitement.
			} catch (CException e) { // Si le thread a etait interrompu.
				throw new CCommException(10, e); // On
													// remonte
													// le
													// probleme.
			}
			wTry.getTraceTimer().stop();
			// pEntry must have been set through setEntry by whoever handled this try. A null entry
			// here throws NullPointerException.
			wTry.setEntryHashCode(pEntry.hashCode());
			wTry.setReply(getReply());
			// Mise a jour des status du controleur de retry
			if (hasControlTry()) {
				getControlTry().updateState(wTry);
			}
			// Every try is appended, whether it succeeded or failed. The list size drives the id
			// suffix in updateRequestIdTry.
			pListTry.addTry(wTry);
			// With no controller, a failed reply is never retried. It reaches the caller, and
			// validReply can turn it into an exception.
			retry = hasControlTry() ? getControlTry().isRetry() : false;
			// Si retry
			if (retry) {
				// A fresh reply is installed before the next pass, so the next wait does not see
				// the failed reply. The failed reply stays reachable through wTry. The order id is
				// carried over to the new reply.
				CIxvodexPoolReply wReplyDefault = new CIxvodexPoolReply(
						pFather.getTracer());
				setReply(wReplyDefault);
				getReply().setOrderId(wTry.getReply().getOrderId());
				// Mise a jour de l'id d'une requette si besoin
				updateRequestIdTry();
				logExecErr(wTry, getControlTry());
			}
			/** Trace | retry ou non */
			if (pTracer.traceLevelFilter(9)) { // Si
												// trace
												// d'erreur
												// encours
				CTraceBuffer wTB = pTracer.popTraceBuffer(); // Remplissage
																// trace buffer
				wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
				wTB.appendDescr(LIB_RETRYERR, new String[] { wTry.toString() });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} while (retry);
		if (pTracer.traceLevelFilter(9)) { // Si trace
											// d'erreur
											// encours
			CTraceBuffer wTB = pTracer.popTraceBuffer(); // Remplissage trace
															// buffer
			wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
			// After the loop, the whole list of tries is traced, including the final one.
			wTB.appendDescr(LIB_RETRYERR, new String[] { pListTry.toString() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return getPoolReplyComplete(wRowInDistribStack); // Retourne la reponse
															// avec l'etat de
															// son traitement.
	}
}
