package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.util.reply.CReplyMessages;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexMessage;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiRequest;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.EFormatKind;
import com.ixvodex.x3.formater.IFormat;

/**
 * Réponse à un appel API X3 ou OP.
 *
 * Comme toutes les réponses de l'appli X3 (SERV/EXCH) elle contient:
 * <ul>
 * <li> un statut (isOK)</li>
 * <li> une liste de messages</li>
 * </ul>
 *
 * Une réponse API X3/OP peut également contenir:
 *  <ul>
 *  <li>un ID cible: target id</li>
 *  <li>un contenu complexe: buffer</li>
 *  <li>un jeton STAMP pour verrouiller des enregistrements</li>
 *  </ul>
 *
 */
public class CAdapiReply extends CIxvodexReply implements IDescriber {
	/**
	 * Méthode pour trouver l'entité cible (dont le format de saisie/affichage).
	 */
	static final String LIB_METHOD_GET_TARGET_FORMAT = "getTargetFormat";

	/**
	 * Construire le message d'erreur logique.<br>
	 *
	 * @param aObject
	 *            : l'objet appelant
	 * @param aMethod
	 *            : la méthode appelante
	 * @param aIst
	 *            : l'ist de l'instance
	 * @param aMessage
	 *            : le message propre à l'appelant
	 * @return Un message formaté standard.
	 */
	public static String buildLogicalErrorMess(Object aObject, String aMethod, String aIst, String aMessage) {
		// Joins class name, method, ist and message with '^', for example
		// "Name^getTargetFormat^A1^text". aObject must be non-null.
		StringBuilder wSB = new StringBuilder();
		wSB.append(CStringFacilities.getClasseName(aObject.getClass()));
		wSB.append('^');
		wSB.append(aMethod);
		wSB.append('^');
		wSB.append(aIst);
		wSB.append('^');
		wSB.append(aMessage);
		return wSB.toString();
	}

	private static Long convSTAMP(String aValue) {
		Long wLong;
		try {
			wLong = Long.valueOf(aValue);
		} catch (NumberFormatException e) {
			// Any value Long.valueOf rejects, null included, becomes -9999 rather than failing the
			// reply.
			wLong = Long.valueOf(-9999L);
		}

		return wLong;
	}

	/**
	 * Retourne un STAT <b>StatusInt </b> à partir d'une chaine.
	 *
	 * @param aValue
	 *            Chaîne à transformer
	 * @return le STAT
	 */
	protected static int convSTAT(String aValue) {
		int wInt;
		try {
			wInt = Integer.parseInt(aValue);
		} catch (NumberFormatException e) {
			// Any value parseInt rejects, null included, becomes -9999. Since that is never 0,
			// callers treat it as not OK.
			wInt = -9999;
		}

		return wInt;
	}

	/**
	 * Client Adapi qui a répondu.
	 */
	private final IAdapiClient pAdapiClient;
	/**
	 * Collection des instances d'éléments (entités ou enreg.)
	 */
	private CAdapiInstances pAdapiInstances = null;

	/**
	 * Buffer de la réponse.
	 */
	private String pBuffer = null;

	/**
	 * Requête d'appel API à l'origine de cette réponse.
	 */
	private CAdapiRequest pRequest = null;

	/**
	 * Durée d'exécution côté serveur.
	 */
	private long pServerDuration = 0;

	/**
	 * Jeton STAMP pour valider l'écriture.
	 */
	private Long pSTAMP = null;

	/** Élément cible qui a engendré l'ID cible. */
	private CAdapiEntity pTargetEntity = null;

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aRequest
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiRequest aRequest) {
		// The request's action id serves as the order id and the status starts at 1. pRequest can
		// only be set after this() returns.
		this(aTracer, aAdapiClient, aRequest.getActionId(), 1);
		pRequest = aRequest;
		setServerDuration(aRequest.getDuration());
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aReply
	 *            Réponse Ixvodex équivalente à accumuler.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, CReply aReply) {
		super(aTracer, aReply);
		pAdapiClient = aAdapiClient;
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aReply
	 *            Réponse Ixvodex équivalente à accumuler.
	 * @param aReplyMessages
	 *            Messages de cette réponse déjà précomposés.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, CReply aReply, CReplyMessages aReplyMessages) {
		super(aTracer, aReply, aReplyMessages);
		pAdapiClient = aAdapiClient;
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aOrderId
	 *            ID de commande associé.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId) {
		super(aTracer, aOrderId);
		pAdapiClient = aAdapiClient;
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aOrderId
	 *            ID de commande associé.
	 * @param aSTAT
	 *            Statut de la réponse.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, int aSTAT) {
		super(aTracer, aOrderId, aSTAT);
		pAdapiClient = aAdapiClient;
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aOrderId
	 * @param aSTAT
	 *            Statut de la réponse.
	 * @param aReplyMessages
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, int aSTAT, CReplyMessages aReplyMessages) {
		super(aTracer, aOrderId, aSTAT, aReplyMessages);
		pAdapiClient = aAdapiClient;
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aOrderId
	 *            ID de commande associé.
	 * @param aSTAT
	 *            Statut de la réponse.
	 * @param aTypMess
	 *            Type de message.
	 * @param aMESS
	 *            Message.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, int aSTAT, int aTypMess, String aMESS) {
		this(aTracer, aAdapiClient, aOrderId, aSTAT);
		if (aMESS != null && aMESS.length() > 0) {
			getMessages().addMessage(aTypMess, aMESS);
		}
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aOrderId
	 *            ID de commande associé.
	 * @param aSTAT
	 *            Statut de la réponse.
	 * @param aMess
	 *            Message.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, long aServerDuration, String aSTAT, String aMess) {
		// STAT is parsed once for the status and again for the message type: type 1 when it is 0,
		// otherwise 2. A non-numeric STAT becomes -9999, so its type is 2.
		this(aTracer, aAdapiClient, aOrderId, CAdapiReply.convSTAT(aSTAT), CAdapiReply.convSTAT(aSTAT) == 0 ? 1 : 2, aMess);
		setServerDuration(aServerDuration);
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aOrderId
	 *            ID de commande associé.
	 * @param aSTAT
	 *            Statut de la réponse.
	 * @param aMess
	 *            Message.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, long aServerDuration, String aSTAT, String aMess,
			String aSTAMP) {
		this(aTracer, aAdapiClient, aOrderId, CAdapiReply.convSTAT(aSTAT), CAdapiReply.convSTAT(aSTAT) == 0 ? 1 : 2, aMess);
		setServerDuration(aServerDuration);
		// A null or non-numeric STAMP becomes -9999, so hasStamp() is still true afterwards.
		pSTAMP = CAdapiReply.convSTAMP(aSTAMP);
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aOrderId
	 *            ID de commande associé.
	 * @param aSTAT
	 *            Statut de la réponse sous la forme d'un mot.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, String aSTAT) {
		this(aTracer, aAdapiClient, aOrderId, CAdapiReply.convSTAT(aSTAT));
	}

	/**
	 * Constructeur.
	 *
	 * @param aTracer
	 * @param aOrderId
	 *            ID de commande associé.
	 * @param aSTAT
	 *            Statut de la réponse sous la forme d'un mot.
	 */
	public CAdapiReply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, String aSTAT, long aServerDuration) {
		this(aTracer, aAdapiClient, aOrderId, CAdapiReply.convSTAT(aSTAT));
		setServerDuration(aServerDuration);
	}

	/**
	 * Ajoute une nouvelle instance.
	 *
	 * @param aAdapiInstance
	 * @return
	 */
	public CAdapiInstance addAdapiInstance(CAdapiInstance aAdapiInstance) {
		initAdapiInstances();
		pAdapiInstances.add(aAdapiInstance);
		if (aAdapiInstance.hasException()) {
			// Uses the two-argument overload, which never adds a target instance, so this cannot
			// loop back through addTargetInstance.
			setTargetAdxId(aAdapiInstance.getIst(), aAdapiInstance.getAdapiEntity());
		}
		return aAdapiInstance;
	}

	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		super.addDescrFullInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, "STAMP", getSTAMP());
		return aSB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, "STAMP", getSTAMP());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);

		// Unlike the StringBuilder variants, which always write STAMP (0 when unset), the trace
		// shows it only when set.
		if (hasStamp()) {
			aTB.appendDescr("STAMP", getSTAMP());
			aTB.append('\n');
		}

		return aTB;
	}

	/**
	 * Ajoute un message d'erreur logique à la liste des messages chargée de code TTYP 98 ("LOG").
	 *
	 * @param aLogicalErrorMessage
	 */
	public void addLogicalErrorMess(CAdapiMessage aLogicalErrorMessage) {
		if (pAdapiClient.isWithLogicalErrDetails()) {
			// The first TTYP 98 message gathers every later logical error, so only one such
			// message appears in the list. Nothing is recorded unless the client asks for logical
			// error details.
			CAdapiMessage wMessage = (CAdapiMessage) getMessages().getFirstMessageOfTtyp(98);
			if (wMessage == null) {
				getMessages().addMessage(aLogicalErrorMessage);
			} else {
				wMessage.addWebServerLocicalMess(aLogicalErrorMessage.getListOfWebServerLocicalMess());
			}
		}
	}

	/**
	 * Ajoute une erreur logique à la liste des messages chargée de code TTYP 98 ("LOG").
	 *
	 * @param aObject
	 *            : l'objet appelant
	 * @param aMethod
	 *            : la méthode appelante
	 * @param aIst
	 *            : l'ist de l'instance
	 * @param aMessage
	 *            : le message propre à l'appelant
	 */
	public void addLogicalErrorMess(Object aObject, String aMethod, String aIst, String aMessage) {
		if (pAdapiClient.isWithLogicalErrDetails()) {
			CAdapiMessage wMessage = (CAdapiMessage) getMessages().getFirstMessageOfTtyp(98);
			if (wMessage == null) {

				// The first logical error creates the TTYP 98 holder with the localized
				// "error.logical" text. Later calls only append to it.
				String wMess = getAdapiClient().getAdapiResources().getMessage("error.logical");

				wMessage = new CAdapiMessage(pTracer, 98, wMess);
				getMessages().addMessage(wMessage);
			}
			wMessage.addWebServerLocicalMess(buildLogicalErrorMess(aObject, aMethod, aIst, aMessage));
		}

	}

	/**
	 * Ajoute un message à la liste des messages.
	 */
	protected CAdapiMessage addMessage(CAdapiMessage aAdapiMessage) {
		// The trace buffer is popped and pushed back, so it must be returned even though it is
		// only used for one trace.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("addMessage");
			wTB.appendDescr("isOk", isOk());
			aAdapiMessage.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		getMessages().addMessage(aAdapiMessage);
		return aAdapiMessage;
	}

	protected CIxvodexMessage addMessage(int aType, int aAction, String aMessage, String aTitre, int aDefBtn, int aSleep, int aChx) {
		return addMessage(new CAdapiMessage(pTracer, aType, aAction, aMessage, aTitre, aDefBtn, aSleep, aChx));
	}

	/**
	 * Ajoute directement une instance target.
	 */
	private void addTargetInstance() {

		// Only reached after hasTargetEntityField() is true, so the target entity is a
		// CAdapiVariable. An invalid format yields the error text in place of a format string.
		String wFormatString = validTargetFormat(getTargetEntity().getFormat());
		CAdapiVariable wAdapiVariable = getTargetVariable();
		CAdapiInstance wAdapiInstance;

		try {
			String wFormatedValue = wAdapiVariable.getFormatedDataToEdit();
			wAdapiInstance = CAdapiInstance.newtarget(pTracer, getTargetIst(), EFormatKind.EDIT, wFormatString, wFormatedValue);
			// Dates also keep the raw server value as rough value, alongside the edited form.
			if (wAdapiVariable.isDate()) {
				wAdapiInstance.setRoughValue(wAdapiVariable.getServerValue());
			}
		} catch (Exception e) {
			CAdapiMessage wAdapiMessage = new CAdapiMessage(pTracer, 98, e.getMessage());
			addMessage(wAdapiMessage);
			wAdapiInstance = CAdapiInstance.newtarget(pTracer, getTargetIst(), EFormatKind.EDIT, wFormatString, wAdapiVariable.getServerValue());
		}
		addAdapiInstance(wAdapiInstance);
	}

	/**
	 * @see com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply#buildXml()
	 */
	@Override
	protected String buildXml() {
		String wXml = super.buildXml();
		// The capacity is only an estimate: 32 is reserved for the STAMP element and 17 plus the
		// buffer length for BUFFER. A low guess only makes the builder grow.
		int wLen = wXml.length(); // Longueur déjà construite (dont les messages).
		if (pSTAMP != null) {
			wLen += 32;
		}
		if (pBuffer != null) {
			wLen += 17 + pBuffer.length();
		}
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(wXml);
		// STAMP is appended before BUFFER, after the base reply XML and its messages.
		if (pSTAMP != null) {
			wSB.append(CXmlFacilities.genXmlOneTag("STAMP", String.valueOf(pSTAMP)));
		}
		if (pBuffer != null) {
			wSB.append(CXmlFacilities.genXmlOneTagFlow("BUFFER", pBuffer));
		}
		return wSB.toString();
	}

	/**
	 * Recherche l'entité cible dans la déclaration, si c'est une entité.
	 *
	 * @return L'entité cible ou <b>null</b> si aucune ou ambiguë (déjà renseigné).
	 */
	private CAdapiEntity findTargetEntity() {
		CAdapiEntity wTargetEntity = null;

		if (hasTargetIst()) {
			wTargetEntity = findTargetEntity(getTargetIst());
		}

		// Covers both a missing target ist and an ist whose declaration is absent or is not an
		// entity.
		if (wTargetEntity == null) {
			String wMess = pAdapiClient.getAdapiResources().getMessage("error.currentformat.noist");
			wMess = CStringFacilities.sprintf(wMess, getTargetIst().toStringDescr());

			pAdapiClient.addLogicalErrorMess(this, LIB_METHOD_GET_TARGET_FORMAT, getTargetIst().getAlphanumCodage(), wMess);
		}
		return wTargetEntity;
	}

	/**
	 * Recherche l'entité cible dans la déclaration de l'API client.
	 *
	 * @return L'entité cible ou null si aucune ou ambiguë (déjà renseigné).
	 */
	private CAdapiEntity findTargetEntity(CStructIst aStructIst) {
		IAdapiModifiable wModifiable = pAdapiClient.findModifiable(aStructIst);
		// Only entities qualify. Any other modifiable found for this ist gives null.
		if (wModifiable != null && wModifiable instanceof CAdapiEntity) {
			return (CAdapiEntity) wModifiable;
		}
		return null;
	}

	/**
	 * Retourne l'API Client qui a répondu.
	 *
	 * @return L'API client.
	 */
	public IAdapiClient getAdapiClient() {
		return pAdapiClient;
	}

	/**
	 * Retourne le message de la liste à l'index donné.
	 *
	 * @param aIdx
	 * @return
	 */
	public CAdapiMessage getAdapiMessage(int aIdx) {
		return (CAdapiMessage) super.getMessages().get(aIdx);
	}

	/**
	 * Retourne le buffer (xml) de la réponse.
	 *
	 * @return Un flux xml ou <b>null</b>.
	 */
	public String getBuffer() {
		return pBuffer;
	}

	/**
	 * Retourne la longueur associée au buffer.
	 *
	 * @return 0 si vide.
	 */
	public int getBufferSise() {
		if (pBuffer != null) {
			return pBuffer.length();
		} else {
			return 0;
		}
	}

	/**
	 * Retourne le 1er <i>message</i> dans la liste des <i>messages</i>.
	 *
	 * @return Le 1er message dans la liste des messages.
	 */
	public String getFirstMess() {
		return super.getMessages().getFirstMess();
	}

	/**
	 * Pour obtenir une longueur initiale raisonnable du <i>descr</i> associé.<br>
	 * Incluant messages et bloc d'instances cibles.
	 *
	 * @return Longueur initiale pour une chaîne StringBuilder.
	 */
	@Override
	public int getLengthOfDescr() {
		// 128 extra characters for STAMP and the target instance block.
		return 128 + super.getLengthOfDescr();
	}

	/**
	 * Retourne la requête ayant engendré cette réponse.
	 *
	 * @return La requête ayant engendré cette réponse.
	 */
	public CAdapiRequest getRequest() {
		return pRequest;
	}

	/**
	 * Retourne la durée d'exécution côté serveur.
	 *
	 * @return Durée d'exécution côté serveur.
	 */
	public long getServerDuration() {
		return pServerDuration;
	}

	/**
	 * Retourne le tampon associé à cet enregistrement.
	 *
	 * @return Le <i>STAMP</i> associé ou 0 si non renseigné.
	 */
	public long getSTAMP() {
		// 0 means unset. A stamp that failed to parse reads -9999, and hasStamp() tells the two
		// apart.
		if (pSTAMP != null) {
			return pSTAMP.longValue();
		} else {
			return 0;
		}
	}

	/**
	 * Retourne le STAT de la réponse.
	 *
	 * @return le STAT
	 */
	public int getSTAT() {
		return super.getStatus();
	}

	/**
	 * Retourne l'entité cible dont l'ist correspond à l'ID cible.<br>
	 * Si elle n'existe pas, elle est recherchée dans la déclaration de l'API client.
	 *
	 * @return L'entité cible ou null si aucune ou ambiguë (déjà renseigné).
	 */
	public CAdapiEntity getTargetEntity() {
		// A null result is not cached. Each call with no entity repeats the lookup and records
		// another logical error through the client.
		if (!hasTargetEntity()) {
			setTargetEntity(findTargetEntity());
		}

		return pTargetEntity;
	}

	/**
	 * Retourne le format courant de l'ID cible si c'est une entité et qu'il soit renseigné.<br>
	 * Dans le cas où l'ID cible ne serait pas une entité, elle serait rechercher dans la déclaration de l'API client.
	 *
	 * @return Le format donné par ixvodex ou null. <br>
	 *         Le format doit être valide.
	 * @deprecated Remplacé par getTargetEntity().getFormat()
	 */
	@Deprecated
	public String getTargetFormat() {
		// Always searches anew, ignoring any cached target entity.
		CAdapiEntity wTargetEntity = findTargetEntity();
		if (wTargetEntity != null) {
			return validTargetFormat(wTargetEntity.getFormat());
		}
		return null;
	}

	/**
	 * Retourne la variable cible si c'est une variable (et pas un bloc).
	 *
	 * @return La variable ou null (s'il n'y a pas de cible ou que c'est un bloc).
	 */
	private CAdapiVariable getTargetVariable() {
		// The cast assumes a variable target. The only caller, addTargetInstance, runs after
		// hasTargetEntityField() has checked this.
		return (CAdapiVariable) getTargetEntity();
	}

	/**
	 * Retourne le type du 1er message.
	 *
	 * @return 0 si aucun message.
	 */
	public int getTypeOfFirstMess() {
		// Without messages returns 0 instead of reading the first message.
		if (hasMessages()) {
			return super.getMessages().getFirstMessage().getTyp();
		} else {
			return 0;
		}
	}

	/**
	 * Indique s'il y a au moins une instance d'entité ou de bloc.
	 *
	 * @return <b>vrai</b> si instance.
	 */
	public boolean hasAdapiInstance() {
		// False both when no instance list exists and when the list holds no instance.
		return pAdapiInstances != null && pAdapiInstances.hasAdapiInstance();
	}

	/**
	 * Indique s'il y a une liste d'instances.
	 *
	 * @return <b>vrai</b> si instance.
	 */
	public boolean hasAdapiInstances() {
		return pAdapiInstances != null;
	}

	/**
	 * Indique si une requête ayant engendrer cette réponse a été renseignée.
	 *
	 * @return <b>vrai</b> si cette info est renseignée.
	 */
	public boolean hasRequest() {
		return pRequest != null;
	}

	/**
	 * Indique s'il y a un jeton STAMP positionné.
	 *
	 * @return <b>vrai</b> si positionné.
	 */
	boolean hasStamp() {
		return pSTAMP != null;
	}

	/**
	 * Indique si l'entité cible a déjà été renseignée.
	 *
	 * @return <b>vrai</b> si déjà renseignée.
	 */
	public boolean hasTargetEntity() {
		return pTargetEntity != null;
	}

	/**
	 * Indique si la cible est une variable.
	 *
	 * @return <b>vrai</b> si c'est le cas.
	 */
	boolean hasTargetEntityField() {
		CAdapiEntity wAdapiEntity = getTargetEntity();
		return wAdapiEntity != null && wAdapiEntity instanceof CAdapiVariable;
	}

	/**
	 * Indique si la target field a déjà été renseigné.
	 *
	 * @return <b>vrai</b> si déjà renseigné.
	 */
	public boolean hasTargetField() {
		return hasTargetIst() && getTargetIst().isFieldIst();
	}

	/**
	 * Indique si le format de l'ID cible est renseigné dans la déclaration de l'API client.
	 *
	 * @return <b>vrai</b> s'il est renseigné.
	 * @deprecated remplacé par hasTargetField()
	 */
	@Deprecated
	public boolean hasTargetFormat() {
		return hasTargetField();
	}

	/**
	 * Constructeur de l'objet contenant les instances.
	 */
	private void initAdapiInstances() {
		if (pAdapiInstances == null) {
			pAdapiInstances = new CAdapiInstances(pTracer);
		}
	}

	/**
	 * En tête de la liste des messages.
	 */
	protected CAdapiMessage insertFirstMessage(CAdapiMessage aAdapiMessage) {
		// Traced at level 9 once debug tracing is on. The message is inserted whether or not
		// tracing is enabled.
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("insertFirstMessage");
			wTB.appendDescr("isOk", isOk());
			aAdapiMessage.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		getMessages().insertFirstMessage(aAdapiMessage);
		return aAdapiMessage;
	}

	/**
	 * A l'entête de la liste des messages.
	 */
	protected CAdapiMessage insertFirstMessage(int aType, int aAction, String aMessage, String aTitre, int aDefBtn, int aSleep, int aChx) {
		return insertFirstMessage(new CAdapiMessage(pTracer, aType, aAction, aMessage, aTitre, aDefBtn, aSleep, aChx));
	}

	/**
	 * Valorise le buffer de la réponse.
	 *
	 * @param aBuffer
	 */
	public void setBuffer(String aBuffer) {
		this.pBuffer = aBuffer;
	}

	public void setOk(boolean aSTAT) {
		if (aSTAT) {
			setStatusOK();
		} else {
			setStatusNOTOK();
		}
	}

	public void setOk(int aSTAT) {
		super.setStatus(aSTAT);
	}

	/**
	 * Pour mémorisation de la durée d'exécution côté serveur.
	 *
	 * @param aServerDuration
	 */
	public void setServerDuration(long aServerDuration) {
		pServerDuration = aServerDuration;
	}

	/**
	 * Positionne le statut en erreur avec sa raison et place le message en tête.
	 */
	public void setStatusNOTOK(int aCommExceptionWhy, String wMess) {
		super.setStatusNOTOK();
		setCommExceptionWhy(aCommExceptionWhy);
		// Type 3 message inserted at the head, so it becomes the first message ahead of any
		// earlier ones.
		insertFirstMessage(3, 0, wMess, "", 0, 0, 0);

	}

	/**
	 * Valorise le code de retour à 0 et repositionne le message en tête.<br>
	 * Si l'exception est une exception de format ne repositionne rien.<br>
	 * NB : Ce message peut déjà être dans la liste des messages.
	 *
	 * @param e
	 *            L'exception ayant cassé l'exécution.
	 */
	@Override
	public void setStatusNOTOK(Throwable e) {
		// Format exceptions and null leave the status unchanged. Any other throwable is passed to
		// the base class.
		if (e instanceof CAdapiException && ((CAdapiException) e).isFormatException()) {
			e = null;
		}

		if (e != null) {
			super.setStatusNOTOK(e);
		}
	}

	/**
	 * Valorise à ok et ajoute un message d'information.<br>
	 * Ainsi, l'exception déjà placé dans la liste des messages reste en tête.
	 *
	 * @param aInfoMessage
	 *            Le message d'information.
	 */
	public void setStatusOK(String aInfoMessage) {
		setStatusOK();
		// Appended rather than inserted, so any exception message already at the head stays first.
		addMessage(0, 0, aInfoMessage, "", 0, 0, 0);
	}

	/**
	 * Valorisation structurée de l'ID cible.
	 *
	 * @param aTargetIst
	 */
	@Override
	public void setTargetAdxId(CStructIst aTargetIst) {
		// The target id and entity are stored before hasTargetEntityField reads them. If this
		// lookup gives null, getTargetEntity searches again and records a logical error.
		setTargetAdxId(aTargetIst, findTargetEntity(aTargetIst));
		if (hasTargetEntityField()) {
			addTargetInstance();
		}
	}

	/**
	 * Valorise l'ID cible.
	 *
	 * @param aTargetIst
	 */
	private void setTargetAdxId(CStructIst aTargetIst, CAdapiEntity aAdapiEntity) {
		super.setTargetAdxId(aTargetIst);
		setTargetEntity(aAdapiEntity);
	}

	/**
	 * Valorise l'entité cible.
	 *
	 * @param aTargetEntity
	 */
	private void setTargetEntity(CAdapiEntity aTargetEntity) {
		pTargetEntity = aTargetEntity;
	}

	/**
	 * Retourne une représentation pour l'affichage.
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * @return String de sortie 1er niveau.
	 */
	public String toStringDescrFull() {
		return addDescrFullInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Donne la possibilité de traverser les ist d'instances.
	 *
	 * @param aTraverser
	 *            Le {@link com.ixvodex.util.ITraverser ITraverser} en charge.
	 */
	public void traverseAdapiInstances(ITraverser aTraverser) {
		if (pAdapiInstances != null) {
			pAdapiInstances.traverseChilds(aTraverser);
		}
	}

	/**
	 * Valide le format associé à la cible.
	 *
	 * @param aFormat
	 *            à valider.
	 * @return Le format valide utilisable sinon un format anormal.
	 */
	public String validTargetFormat(IFormat aFormat) {
		// On a null or invalid format, records a logical error and returns the localized error
		// text itself in place of a format.
		if (aFormat != null && aFormat.isValid()) {
			return aFormat.getString();
		}

		String wMess = pAdapiClient.getAdapiResources().getMessage("error.currentformat.noformat");
		wMess = CStringFacilities.sprintf(wMess, getTargetIst().toStringDescr());

		pAdapiClient.addLogicalErrorMess(this, LIB_METHOD_GET_TARGET_FORMAT, getTargetIst().getAlphanumCodage(), wMess);

		return wMess;
	}
}
