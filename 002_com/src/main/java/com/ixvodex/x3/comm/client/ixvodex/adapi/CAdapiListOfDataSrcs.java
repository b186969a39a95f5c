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

/**
 * description de la liste des bloc de donnees contenu dans une page web<br>
 * implemente le mecanisme de recherche d'un bloc de donnees par son identifiant<br>
 * utilise la double ecriture dans une {@value Hashtable} et dans un {@value ArrayList}.
 */
public class CAdapiListOfDataSrcs extends CAdapiListOfEntity implements IDescriber, ITraceDescriber, ITraversable {
	/** identifiant de serialisation */
	private static final long serialVersionUID = 3690473606513702450L;
	/** l'ecran auquel appartient la pile */
	CAdapiScreen pAdapiScreen;
	/** libelle de trace de l'identifiant du bloc de donnees */
	final static String LIB_DS_ID = "dataSrcId";
	/** libelle de trace de la methode d'ajout d'un bloc de donnees */
	final static String LIB_METHOD_ADDONEDS = "addOneDataSource";

	/**
	 * constructeur de liste.
	 * @param aTracer trace aeti parametrable en XML
	 * @param aAdapClient mise a jour et sauvegarde de l'ecran en cours d'affichage
	 * @param aAdapiRequesterWindow remonee up de la hierarchie aeti
	 */
	CAdapiListOfDataSrcs(ITracer aTracer, IAdapiClient  aAdapClient, CAdapiStackedWindow  aAdapiRequesterWindow) {
		super(aTracer, aAdapClient, aAdapiRequesterWindow);
		// Without an owning screen, getScreenAdxId returns "???" in error messages.
		this.pAdapiScreen = null;
	}

	/**
	 * constructeur de liste.
	 * @param aTracer trace aeti parametrable en XML
	 * @param aAdapClient mise a jour et sauvegarde de l'ecran en cours d'affichage
	 * @param aAdapiRequesterWindow remonee up de la hierarchie aeti
	 * @param aAdapiScreen ecran proprietaire de la liste
	 */
	CAdapiListOfDataSrcs(ITracer aTracer, IAdapiClient  aAdapClient, CAdapiStackedWindow  aAdapiRequesterWindow, CAdapiScreen aAdapiScreen) {
		super(aTracer, aAdapClient, aAdapiRequesterWindow);
		this.pAdapiScreen = aAdapiScreen;
	} 

	@Override
	void addIdsInSB(StringBuilder aSB) {
		// Ids are comma-separated with no trailing separator; an empty list writes nothing between
		// the brackets added by addDescrInSB.
		int wMax = this.size();
		for(int wI = 0; wI < wMax; ++wI) {
			if(wI > 0) aSB.append(',');
			aSB.append(((CAdapiDataSrc)this.get(wI)).getId());
		}
	}

	@Override
	void addIdsInTB(CTraceBuffer aTB) {
		int wMax = this.size();
		for(int wI = 0; wI < wMax; ++wI) {
			if(wI > 0) aTB.append(',');
			aTB.append(((CAdapiDataSrc)this.get(wI)).getId());
		}
	}
	
	/**
	 * accesseur : retour de l'element si le bloc de donnees est connu, sinon {@value null}
	 * @param aId identifiant AeTI du bloc de donnees
	 * @return l'element peut etre contenant les donnees du bloc
	 */
	CAdapiDataSrc get(String aId) { return (CAdapiDataSrc)(this.pListedThings.get(aId)); }
	
	/**
	 * accesseur particulier : ajout d'un bloc de donnees deja cree
	 * @param aId identifiant AeTI du bloc de donnees recu
	 * @param aAdapiDataSrc le bloc de donnees recu
	 */
	void pushDataSrc(String aId, CAdapiDataSrc aAdapiDataSrc) {
		// The list and the hashtable are written together so position and id lookups see the same
		// entries; a repeated id adds a second list entry but only the last one is reachable by
		// id.
		this.add(aAdapiDataSrc);
		this.pListedThings.put(aId, aAdapiDataSrc);
	}
	
	/**
	 * estimation de la longueur de la description
	 */
	@Override
	public int getLengthOfDescr() { return(((this.size())<<5)+16); }

	/**
	 * accesseur aeti de l'identifiant de la page
	 * @return l'identifiant AeTI de la page
	 */
	String getScreenAdxId() {
		// The "???" fallback keeps the error message readable when the list was built without a
		// screen.
		return (this.pAdapiScreen != null) ?  this.pAdapiScreen.getAdxId() : "???";
	}
	
	/**
	 * description de test qui construit juste le buffer sans l'interroger
	 */
	@Override
	public String toStringDescr() { return(new StringBuilder(this.getLengthOfDescr()).toString()); }

	@Override
	public boolean traverseAll(ITraverser aTraverser) {
		// Depth first, each data source before its own descendants; a true from the traverser or
		// from a child stops the whole walk and is passed up.
		int wMax = this.size();
		for(int wI = 0; wI < wMax; ++wI) {
			CAdapiDataSrc wAdapiDataSrc = (CAdapiDataSrc)this.get(wI);
			if(aTraverser.doWhenTraverse(wAdapiDataSrc, wI)) return true;
			if(wAdapiDataSrc.traverseAll(aTraverser)) return true;
		}
		return false;
	}
	
	@Override
	public boolean traverseChilds(ITraverser aTraverser) {
		// Direct data sources only, no descent; stops on the first true.
		int wMax = this.size();
		for(int wI = 0; wI < wMax; ++wI) {
			CAdapiDataSrc wEntry = (CAdapiDataSrc)this.get(wI);
			if(aTraverser.doWhenTraverse(wEntry, wI)) return(true);
		}
		return(false);
	}

	@Override
	boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter) {
		// The block index in the message is zero-based and selects by list position, not by id;
		// out of range gives a resource message with index, size and screen id, and returns false.
		int wI = aStructIst.getBlocZeroBase();
		if((wI < 0) || (wI >= this.size())) {
			String wMess = this.pAdapClient.getAdapiResources().getMessage("error.dsrc.unknown");
			wMess = CStringFacilities.sprintf(wMess,
						String.valueOf(wI),
						String.valueOf(this.size()),
						this.getScreenAdxId());
			aAdapiSetter.setLogicalErrMess(wMess);
			return(false);
		}
		CAdapiDataSrc wAdapiDataSrc = (CAdapiDataSrc)this.get(wI);
		// In range, the data source itself decides and reports any error.
		return(wAdapiDataSrc.traverseSettable(aStructIst, aAdapiSetter));
	}
}
