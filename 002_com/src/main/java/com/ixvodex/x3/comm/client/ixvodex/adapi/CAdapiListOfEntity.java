package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * description de la liste des bloc ou page ou variable contenu dans une autre page web<br>
 * implemente le mecanisme de recherche d'un bloc de donnees par son identifiant<br>
 * utilise la double ecriture dans une {@value Hashtable} et dans un {@value ArrayList}.
 */
public abstract class CAdapiListOfEntity extends ArrayList<CAdapiEntity> implements IDescriber, ITraceDescriber, ITraversable {

	/** identifiant de serialisation */
	private static final long serialVersionUID = 1L;
	//@formatter:off
	/** libelle de trace de l'identifiant */
	final static String LIB_ID = "Id";
	/** message de trace des appels dans la page du descripteur */
	final static String LIB_TRAVERSE_SETTABLE = "traverseSettable";
	/** libelle de trace d'une entite deja existante */
	final static String LIB_ALREADY_EXIST = "AlreadyExist";
	/** taille en attribut de descripteur */
	final static String LIB_SIZE = "size";
	//@formatter:on
	/** table de hashage en doublon du tableau */
	Hashtable<String, CAdapiEntity> pListedThings;
	//@formatter:off
	/** trace aeti parametrable en XML */
	ITracer pTracer;
	/** mise a jour et sauvegarde de l'ecran en cours d'affichage */
	IAdapiClient pAdapClient;
	/** fenetre demandeuse dans la hierarchie aeti */
	CAdapiStackedWindow pAdapiRequesterWindow;
	//@formatter:on

	/**
	 * constructeur de liste.
	 * @param aTracer trace aeti parametrable en XML
	 * @param aAdapClient mise a jour et sauvegarde de la page en cours d'affichage
	 * @param aAdapiRequesterWindow remonee up de la hierarchie aeti
	 */
	CAdapiListOfEntity(ITracer aTracer, IAdapiClient aAdapClient, CAdapiStackedWindow aAdapiRequesterWindow) {
		super();
		// The hashtable mirrors the ArrayList by id; entries must go through push or a subclass
		// push so that both stay in step. add alone leaves an entry unreachable by id.
		this.pListedThings = new Hashtable<String, CAdapiEntity>();
		this.pTracer = aTracer;
		this.pAdapClient = aAdapClient;
		this.pAdapiRequesterWindow = aAdapiRequesterWindow;
	}

	/**
	 * description de la liste
	 * @param aSB description compacte de la position et des identifiants des entites de la liste
	 * @return description detaillee de l'entite
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Size first, then the bracketed ids written by the subclass.
		CStringFacilities.addInStringDescr(aSB, LIB_SIZE, this.size());
		aSB.append('[');
		this.addIdsInSB(aSB);
		aSB.append(']');
		return (aSB);
	}

	/**
	 * ajout de la description detaillee de l'entite de la liste.
	 * @param aTB description compacte de la position et des identifiants des entites de la liste
	 * @return description detaillee de l'entite
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_SIZE, this.size());
		aTB.append('[');
		this.addIdsInTB(aTB);
		aTB.append(']');
		return(aTB);
	}

	/**
	 * liste compacte des identifiants des entites de la liste
	 * @param aSB description compacte de la position et des identifiants des entites de la liste
	 */
	abstract void addIdsInSB(StringBuilder aSB);

	/**
	 * liste compacte des identifiants des entites de la liste
	 * @param aTB description compacte de la position et des identifiants des entites de la liste
	 */
	abstract void addIdsInTB(CTraceBuffer aTB);

	/**
	 * estimation de la longueur de la description
	 */
	public int getLengthOfDescr() {
		// Capacity estimate of 32 characters per entry plus 16; for 3 entries, 3<<5 + 16 = 112.
		return ((this.size() << 5) + 16);
	}

	/**
	 * accesseur particulier : ajout d'une entite deja creee
	 * @param aId identifiant AeTI du bloc de donnees recu
	 * @param aAdapiEntity la page recue ou vierge si ajout d'etoile
	 */
	void push(String aId, CAdapiEntity aAdapiEntity) {
		// A repeated id keeps both entities in the list but only the last in the table; Hashtable
		// rejects a null id or entity with NullPointerException.
		this.add(aAdapiEntity);
		this.pListedThings.put(aId, aAdapiEntity);
	}

	/**
	 * description de test qui construit juste le buffer sans l'interroger
	 */
	@Override
	public String toStringDescr() {
		// The result is always empty; only the capacity estimate is exercised.
		return (new StringBuilder(this.getLengthOfDescr()).toString());
	}

	/**
	 * parcours de tous les descendants.
	 */
	public abstract boolean traverseAll(ITraverser aTraverser);

	/**
	 * parcours des enfants directs
	 * @param aTraverser traitement applique a chaque enfant
	 * @return {@value true} si le parcours a ete interrompu
	 */
	@Override
	public abstract boolean traverseChilds(ITraverser aTraverser);

	/**
	 * traversage restreint aux entites emises modifiables
	 * @param aStructIst valeurs contenue dans le message XML des variables a mettre en place
	 * @param aAdapiSetter l'entite responsable des changement qui comporte eventuellement le message d'erreur
	 * @return {@value true} si ok
	 */
	abstract boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter);

}
