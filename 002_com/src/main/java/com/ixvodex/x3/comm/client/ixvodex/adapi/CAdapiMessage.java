package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexMessage;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Autre spécialisation du message Ixvodex pour accueillir les messages de type
 * Adapi.
 * 
 * @see com.ixvodex.x3.comm.client.ixvodex.adapi#CAdapiMessages
 */
public class CAdapiMessage extends CIxvodexMessage implements Cloneable, IDescriber, ITraceDescriber, ITraversable {

	//Progress
	static final String LABEL_MAX = "max";
	static final String LABEL_VALUE = "value";
	static final String LABEL_ERR_NOWMAX = "ERREUR MESSAGE PROGRESS SANS WMAX OU WPROGRESS";
	/**
	 * StringTokenizer treats this as a delimiter and collapses runs of it. So "a^^b" gives two
	 * tokens, not three, and empty fields shift the token counts checked below.
	 */
	private static final String SEPARATOR = "^";
	/** Action synchrone sur affichage. */
	int pAction = -1;
	/** Texte associé. */
	private String pLib = null;
	/** Progress Max associé. */
	private String pProgressMax = null;
	/** progress associé. */
	private String pProgressValue = null;
	/** Numero erreur de validation associé. **/
	private String pVLC_LibNum = null;

	/**
	 * @return Returns the pVLC_LibSuite.
	 */
	public String getpVLC_LibSuite() {
		return pVLC_LibSuite;
	}
	/**
	 * @param libSuite_p The pVLC_LibSuite to set.
	 */
	public void setpVLC_LibSuite(String libSuite_p) {
		pVLC_LibSuite = libSuite_p;
	}

    private String pVLC_LibSuite = null;
	/**
	 * @return Returns the pLib.
	 */
	public String getpLib() {
		return pLib;
	}
	/**
	 * @param pLib_p The pLib to set.
	 */
    public void setpLib(String pLib_p) {
		pLib = pLib_p;
	}
    
	/**
	 * @return Returns the pVLC_LibNum.
	 */
	public String getpVLC_LibNum() {
		return pVLC_LibNum;
	}
	/**
	 * @param libNum_p The pVLC_LibNum to set.
	 */
	public void setpVLC_LibNum(String libNum_p) {
		pVLC_LibNum = libNum_p;
	}
	/**
	 * @return Returns the pVLC_LibText.
	 */
	public String getpVLC_LibText() {
		return pVLC_LibText;
	}
	/**
	 * @param libText_p The pVLC_LibText to set.
	 */
	public void setpVLC_LibText(String libText_p) {
		pVLC_LibText = libText_p;
	}

	/** Texte d'une erreur de validation. **/
	private String pVLC_LibText = null;
	/** Numero de valeur liée à une erreur de validation **/
	private String pVLC_ValNum = null;
	/** Texte de la valeur liée à une erreur de validation **/
	private String pVLC_ValText = null;

	/**
	 * Stays null until the first non-null add, so readers must handle null as well as an empty
	 * list.
	 */
	private ArrayList<String> pWebServerLocicalMess = null;

	/**
	 * Constructeur de message ixvodex vers adapi à partir d'un message traditionnel.
	 * @param aTracer Traceur.
	 * @param aType Type de messages GCO.
	 * @param aAction Action synchrone (synchrone ou asynchrone).
	 * @param aMessage Message ixvodex.
	 * @param aTitre Titre du message.
	 * @param aDefBtn Bouton par defaut.
	 */
	public CAdapiMessage(ITracer aTracer, int aType, int aAction, String aMessage, String aTitre, int aDefBtn, int aSleep, int aChx) {
		super(aTracer, aType, aMessage, aTitre, aDefBtn, aSleep, aChx);
		pAction = aAction;
		// Only four type/action pairs parse anything: 13/1 and 13/2 read validation-error fields,
		// and 14/1 and 14/2 read progress fields. Any other combination leaves those fields null.
		if (aType == CAdapi.AFF_SYNCHRONE_TYPE_VALIDCAR && pAction == CAdapi.AFF_SYNCHRONE_ACTION_OPEN) {
			// MessageBox error in an asynchrone LPI field
			//recuperation du numero liee a l'erreur dans la ligne
			setVlcLibs(aMessage, aTitre);
		} else if (aType == CAdapi.AFF_SYNCHRONE_TYPE_VALIDCAR && pAction == CAdapi.AFF_SYNCHRONE_ACTION_MODIFY) {
			//recuperation de la valeur liee au numero d'erreur
			setVlcValues(aMessage, aTitre);
		} else if (aType == CAdapi.AFF_SYNCHRONE_TYPE_PROGRESS && pAction == CAdapi.AFF_SYNCHRONE_ACTION_OPEN) {
			//recuperation du titre du progress
			setProgressLibs(aTitre);
		} else if (aType == CAdapi.AFF_SYNCHRONE_TYPE_PROGRESS && pAction == CAdapi.AFF_SYNCHRONE_ACTION_MODIFY) {
			//recuperation des valeurs du progress
			setProgressValues(aMessage);
		}
	}

	/**
	 * Constructeur de message ixvodex vers adapi à partir d'un message traditionnel.
	 * @param aTracer Traceur.
	 * @param aType Type de message.
	 * @param aMessage Message ixvodex ou son hash code asynchrone.
	 */
	public CAdapiMessage(ITracer aTracer, int aType, String aMessage) {
		super(aTracer, aType, aMessage);
	}

	/**
	 * Adds An internal ArrayList<String>
	 * @param aListOfLocicalMess logical messages that comes from the web server into an ArrayList
	 */
	void addWebServerLocicalMess(ArrayList<String> aListOfLocicalMess) {
		if (aListOfLocicalMess != null) {
			if (pWebServerLocicalMess == null) {
				pWebServerLocicalMess = new ArrayList<String>();
			}
			// The elements are copied into this message's own list, so later changes to the
			// caller's list do not show here.
			pWebServerLocicalMess.addAll(aListOfLocicalMess);
		} else {
			// A null list is traced and ignored; it is not an error to the caller.
			pTracer.trace(this, "addWebServerLocicalMess", new Exception("ERREUR LISTE DE MESSAGES LOGIQUES NULLE"));
		}
	}

	/**
	 * Adds one logical message
	 * @param aLocicalMess logical message that comes from the web server.
	 */
	public void addWebServerLocicalMess(String aLocicalMess) {
		if (aLocicalMess != null) {
			if (pWebServerLocicalMess == null) {
				pWebServerLocicalMess = new ArrayList<String>();
			}
			pWebServerLocicalMess.add(aLocicalMess);
		} else {
			pTracer.trace(this, "addWebServerLocicalMess", new Exception("ERREUR MESSAGE LOGIQUE NUL"));
		}
	}

	/**
	 * Gets logical messages that comes from the web server into an ArrayList.
	 * @return list of logical messages, or null if none was added
	 */
	ArrayList<String> getListOfWebServerLocicalMess() {
		return pWebServerLocicalMess;
	}

	/**
	 * indicates if messages logical messages exist that comes from the web server   
	 * @return true if logical messages exist
	 */
	public boolean hasWebServerLocicalMess() {
		// Both a null list and an empty list count as having no logical messages.
		return pWebServerLocicalMess != null && pWebServerLocicalMess.size() > 0;
	}

	/**
	 * Gets number of messages logical message that comes from the web server
	 *  
	 * @return number of logical messages
	 */
	public int getNbWebServerLocicalMess() {
		return (pWebServerLocicalMess != null ? pWebServerLocicalMess.size() : 0);
	}

	/**
	 * ajout de descritpion de trace.
	 * @param aSB StringBuilder.
	 * @return StringBuilder description completes.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, "Action", CAdapi.affSynchroneActionToString(pAction));
		// For type 13, only fields that were parsed (non-null) are described. For type 14, both
		// progress fields are always written, even when null.
		if (getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_VALIDCAR) {
			if (pTitle != null) {
				CStringFacilities.addInStringDescr(aSB, "\n Title", pTitle);
			}

			if (pLib != null) {
				CStringFacilities.addInStringDescr(aSB, "\n Lib", pLib);
			}
			if (pVLC_LibSuite != null) {
				CStringFacilities.addInStringDescr(aSB, "\n LibSuite", pVLC_LibSuite);
			}
			if (pVLC_LibText != null) {
				CStringFacilities.addInStringDescr(aSB, "\n LibText", pVLC_LibText);
			}

			if (pVLC_LibNum != null) {
				CStringFacilities.addInStringDescr(aSB, "\n LibNum", pVLC_LibNum);
			}
			if (pVLC_ValText != null) {
				CStringFacilities.addInStringDescr(aSB, "\n ValText", pVLC_ValText);
			}
			if (pVLC_ValNum != null) {
				CStringFacilities.addInStringDescr(aSB, "\n ValNum", pVLC_ValNum);
			}
		} else if (getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_PROGRESS) {
			CStringFacilities.addInStringDescr(aSB, LABEL_MAX, pProgressMax);
			CStringFacilities.addInStringDescr(aSB, LABEL_VALUE, pProgressValue);
		}
		return aSB;
	}

	/**
	 * Ajout de desciption de trace.
	 * @param aTB TraceBuffer.
	 * @return TraceBuffer description completes.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		// The trace buffer receives only the progress fields; validation-error fields appear only
		// in the StringBuilder description.
		if (getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_PROGRESS) {
			aTB.appendDescr(LABEL_MAX, new String[] { pProgressMax });
			aTB.appendDescr(LABEL_VALUE, new String[] { pProgressValue });
		}
		return aTB;
	}

	/**
	 * Duplication de ce message.
	 * @return Object le clone.
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// The copy is rebuilt through the full constructor, so the type/action parsing runs again
		// on the stored message and title. Logical messages from the web server are not carried
		// over.
		CAdapiMessage wClone = new CAdapiMessage(pTracer, getTyp(), pAction, getMess(), pTitle, pBtn, pSleep, pChx);
		wClone.pLib = pLib;
		wClone.pVLC_LibSuite = pVLC_LibSuite;
		return wClone;
	}

	/**
	 * Retour taille description.
	 * @return taille description.
	 */
	public int getLengthOfDescr() {
		// 512 is a size hint for the description buffer, added to the superclass hint.
		return 512 + super.getLengthOfDescr();
	}

	/**
	 * Retour libellé associé au message affichage ixvodex.
	 * @return String libellé.
	 */
	public String getLib() {
		return pLib;
	}

	/**
	 * Retour action ixvodex synchrone associé à ce message d'affichage.
	 * @return int action.
	 */
	public int getAffSyncAction() {
		return pAction;
	}

	/**
	 * Retour libellé du progress.
	 * @return String lib.
	 */
	public String getProgressLib() {
		// Shares pLib with getLib. For a progress message it holds the third token of the values
		// message, or the error label.
		return pLib;
	}

	/**
	 * Retour progress max du progress en cours.
	 * @return String max.
	 */
	public String getProgressMax() {
		return pProgressMax;
	}

	/**
	 * Retour progress en cours.
	 * @return String progress.
	 */
	public String getProgressValue() {
		return pProgressValue;
	}

	/**
	 * Retour libellé explicite du type de message Ixvodex traditionnel en entrée.
	 * @return String type de message en Texte.
	 */
	public String getTypeInString() {
		String wLibType = CAdapi.affSynchroneTypeToString(getTyp());
		if (wLibType != null) {
			return wLibType;
		}
		// Falls back to the superclass label when CAdapi has no name for this type.
		return super.getTypeInString();
	}

	/**
	 * Retour numero du message d'erreur de validation .
	 * @return String libellé.
	 */
	public String getVLC_LibNumero() {
		return pVLC_LibNum;
	}

	/**
	 * Retour libellé du message d'erreur de validation .
	 * @return String libellé.
	 */
	public String getVLC_LibSuite() {
		return pVLC_LibSuite;
	}

	/**
	 * Retour libellé du message d'erreur de validation .
	 * @return String libellé.
	 */
	public String getVLC_LibText() {
		return pVLC_LibText;
	}

	/**
	 * Retour numero de la valeur liee au message d'erreur de validation .
	 * @return String libellé.
	 */
	public String getVLC_ValNumero() {
		return pVLC_ValNum;
	}

	/**
	 * Retour libellé de la valeur liee au message d'erreur de validation .
	 * @return String libellé.
	 */
	public String getVLC_ValText() {
		return pVLC_ValText;
	}

	/**
	 * Est un message impactant l'affichage.
	 * @return boolean en action synchrone.
	 */
	public boolean isAffSynchrone() {
		// Voice messages (type 25) are not counted as display-affecting here.
		return isAffSynchroneProgress() || isAffSynchroneValidCar() || isAffSynchroneTempon() || isAffSynchroneDebug();
	}

	/**
	 * Est ce que l'appli indique l'ouverture d'un écran.
	 * @return boolean true si action d'ouverture.
	 */
	public boolean isAffSynchroneActionOpen() {
		// Action 1 is the same code the constructor uses to pick the label-parsing branch for
		// types 13 and 14.
		return pAction == CAdapi.AFF_SYNCHRONE_ACTION_OPEN;
	}

	/**
	 * Est un message asynchrone de type debug ou trace.
	 * @return boolean true si message de debug.
	 */
	public boolean isAffSynchroneDebug() {
		return getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_DEBUGON || getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_DEBUGOFF;
	}

	/**
	 * Est un message asynchrone de type progress.
	 * @return boolean true si message de progress.
	 */
	public boolean isAffSynchroneProgress() {
		return getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_PROGRESS;
	}

	/**
	 * Est un message asynchrone de types tempo ou buffer de saisie.
	 * @return boolean true si message de saisie tempon.
	 */
	public boolean isAffSynchroneTempon() {
		return getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_TEMPON;
	}

	/**
	 * Est un message asynchrone d'origine vocale.
	 * @return boolean true si message vocal .
	 */
	public boolean isAffSynchroneVoice() {
		return getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_VOICE;
	}

	/**
	 * Est un message asynchrone de type Erreur LPI.
	 * @return boolean true si message d'erreur LPI.
	 */
	public boolean isAffSynchroneValidCar() {
		return getTyp() == CAdapi.AFF_SYNCHRONE_TYPE_VALIDCAR;
	}

	/**
	 * Est un message de type erreur Ixvodex traidtionnel.
	 * @return boolean true si message d'erreur.
	 */
	public boolean isErrorMessage() {
		return getTyp() == 3;
	}

	/**
	 * Est un message impactant un bloc donnée et un flux en entrée.
	 * @return boolean true si message impact les flux en entrees.
	 */
	public boolean isStrongMess() {
		int wTypMess = super.getTyp();
		// Types 3 and 1 are the ones that block the input flow; CAdapiMessages.hasStrongMessage
		// relies on this.
		return wTypMess == 3 || wTypMess == 1;

	}

	/**
	 * Action 1 of a progress message carries only the title; max, value and label arrive with
	 * action 2.
	 */
	private void setProgressLibs(String aTitre) {
		pTitle = aTitre;
	}

	private void setProgressValues(String aMessage) {
		// Expects "max^value[^label]". For example, "100^40^Loading" gives max "100", value "40"
		// and label "Loading". "100^40" gives the label "".
		StringTokenizer wST = new StringTokenizer(aMessage, SEPARATOR);
		if (wST.countTokens() >= 2) {
			pProgressMax = wST.nextToken();
			pProgressValue = wST.nextToken();
			if (wST.hasMoreTokens()) {
				pLib = wST.nextToken();
			} else {
				pLib = "";
			}
		} else { //Indicateur local d'erreur de message recu

			// The error label goes into pLib so the display shows it. Max and value stay null.
			pLib = LABEL_ERR_NOWMAX;
			pTracer.trace(this, "setProgressValues", new Exception(LABEL_ERR_NOWMAX));
		}
	}

	/**
	 * Init des champs lies à la gestion des erreurs de VLC .
	 * @param aMessage Message GCO.
	 * @param aTitre Message Localetéd.
	 */
	public void setVlcLibs(String aMessage, String aTitre) {
		// The title is split only when it has exactly three tokens "title^lib^suite", and the
		// message only when it has exactly two tokens "text^number". Any other count leaves those
		// fields unchanged.
		StringTokenizer wST = new StringTokenizer(aTitre, SEPARATOR);
		if (wST.countTokens() == 3) {
			pTitle = wST.nextToken();
			pLib = wST.nextToken();
			pVLC_LibSuite = wST.nextToken();
		}
		wST = new StringTokenizer(aMessage, SEPARATOR);
		if (wST.countTokens() == 2) {
			pVLC_LibText = wST.nextToken();
			pVLC_LibNum = wST.nextToken();

		}
	}

	/**
	 * Init des champs lies à la gestion des erreurs de VLC .
	 * @param aMessage Message GCO.
	 * @param aTitre Message Localetéd.
	 */
	private void setVlcValues(String aMessage, String aTitre) {
		// The message must have exactly two tokens, "text^number", such as "Red^4". Otherwise both
		// value fields stay null.
		StringTokenizer wST = new StringTokenizer(aMessage, SEPARATOR);
		if (wST.countTokens() == 2) {
			pVLC_ValText = wST.nextToken();
			pVLC_ValNum = wST.nextToken();
		}

	}

	/**
	 * Retour description ligne compos&eacute;e par la position et la description du message.
	 * @param wI poisition de la ligne.
	 * @return String ligne de description.
	 */
	public String toStringDescr(int wI) {
		StringBuilder wSB = new StringBuilder();
		// Prefixes the description with the position, for example "idx=(3)".
		wSB.append("idx=(").append(wI).append(')');
		wSB.append(toStringDescr());
		return wSB.toString();
	}

	/**
	 * Parcours de tous les messages logiques du message.
	 * @param aTraverser Traverser appelé.
	 * @return boolean true si le parcours est terminé.
	 */
	public boolean traverseChilds(ITraverser aTraverser) {
		// Stops at the first traverser call that returns true and returns true. It returns false
		// when the list is null or empty, or when every call returned false. The index passed is
		// the position in the list.
		boolean wTraversingState = false;
		int wMax = (pWebServerLocicalMess != null ? pWebServerLocicalMess.size() : 0);
		for (int wI = 0; wI < wMax; wI++) {
			String wLogicalMessage = pWebServerLocicalMess.get(wI);
			wTraversingState = aTraverser.doWhenTraverse(wLogicalMessage, wI);
			if (wTraversingState) {
				return wTraversingState;
			}
		}
		return wTraversingState;
	}

	/**
	 * @param aTitle The pTitle to set.
	 */
	public void setpTitle(String aTitle) {
		pTitle = aTitle;
	}
}
