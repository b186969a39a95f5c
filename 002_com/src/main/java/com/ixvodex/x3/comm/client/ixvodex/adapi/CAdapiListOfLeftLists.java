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
 * description de la liste des listes gauches contenues dans une page web<br>
 * implemente le mecanisme de recherche d'une liste gauche par son identifiant<br>
 * utilise la double ecriture dans une {@value Hashtable} et dans un {@value ArrayList}.
 */
public class CAdapiListOfLeftLists extends CAdapiListOfEntity implements IDescriber, ITraceDescriber, ITraversable {
	/** identifiant de serialisation */
	private static final long serialVersionUID = -177202790982862113L;

	/** l'ecran auquel appartient la pile */
	CAdapiScreen pAdapiScreen;
	/** libelle de trace de l'identifiant de la liste gauche */
	final static String LIB_LL_ID = "LeftListIdId";
	/** libelle de trace de la methode d'ajout d'une liste gauche */
	final static String LIB_METHOD_ADDONELL = "addOneLeftList";

	/**
	 * constructeur d'objet.
	 * @param aTracer trace aeti parametrable en XML
	 * @param aAdapClient mise a jour et sauvegarde de la page en cours d'affichage
	 * @param aAdapiRequesterWindow remonee up de la hierarchie aeti
	 */
	CAdapiListOfLeftLists(ITracer aTracer, IAdapiClient  aAdapClient, CAdapiStackedWindow  aAdapiRequesterWindow) {
		super(aTracer, aAdapClient, aAdapiRequesterWindow);
		// Without an owning screen, error messages show "???" as the screen id.
		this.pAdapiScreen = null;
	}
	
	/**
	 * constructeur d'objet.
	 * @param aTracer trace aeti parametrable en XML
	 * @param aAdapClient mise a jour et sauvegarde de la page en cours d'affichage
	 * @param aAdapiRequesterWindow remonee up de la hierarchie aeti
	 * @param aAdapiScreen ecran proprietaire de la liste
	 */
	CAdapiListOfLeftLists(ITracer aTracer, IAdapiClient  aAdapClient, CAdapiStackedWindow  aAdapiRequesterWindow, CAdapiScreen aAdapiScreen) {
		super(aTracer, aAdapClient, aAdapiRequesterWindow);
		this.pAdapiScreen = aAdapiScreen;
	} 

	@Override
	void addIdsInSB(StringBuilder aSB) {
		// Comma-separated ids with no trailing separator; nothing is written for an empty list.
		int wMax = this.size();
		for(int wI = 0; wI < wMax; ++wI) {
			if(wI > 0) aSB.append(',');
			aSB.append(((CAdapiLeftList)this.get(wI)).getId());
		}
	}

	@Override
	void addIdsInTB(CTraceBuffer aTB) {
		int wMax = this.size();
		for(int wI = 0; wI < wMax; ++wI) {
			if(wI > 0) aTB.append(',');
			aTB.append(((CAdapiLeftList)this.get(wI)).getId());
		}
	}

	/**
	 * accesseur : retour de l'element si la liste gauche est connue, sinon {@value null}
	 * @param aId identifiant AeTI de la liste gauche
	 * @return la liste gauche eventuelle
	 */
	CAdapiLeftList get(String aId) { return (CAdapiLeftList)(this.pListedThings.get(aId)); }
	
	/**
	 * accesseur aeti de l'identifiant de la page
	 * @return l'identifiant AeTI de la page
	 */
	String getScreenAdxId() {
		return (this.pAdapiScreen != null) ?  this.pAdapiScreen.getAdxId() : "???";
	}
	
	/**
	 * accesseur particulier : ajout d'une entite deja creee
	 * @param aId identifiant AeTI de la liste gauche recue
	 * @param aAdapiLeftList la liste gauche recue
	 */
	void pushLeftList(String aId, CAdapiLeftList aAdapiLeftList) {
		// Written to both structures so lookups by position and by id agree; a repeated id keeps
		// both in the list and the last in the table.
		this.add(aAdapiLeftList);
		this.pListedThings.put(aId, aAdapiLeftList);
		if(this.pTracer.traceLevelFilter(9) && this.pTracer.traceModuleFilter("lst")) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("pushLeftList");
			wTB.appendDescr(LIB_ID, aId);
			// The traced index is the position just filled; the third push traces 2.
			wTB.appendDescr("ArrayIdx", this.size() - 1);
			this.pTracer.trace(this, 9 , wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

	}

	@Override
	public boolean traverseAll(ITraverser aTraverser) {
		// Depth first, each left list before its own descendants; the first true stops the walk.
		int wMax = this.size();
		for(int wI = 0; wI < wMax; ++wI) {
			CAdapiLeftList wAdapiLeftList = (CAdapiLeftList)this.get(wI);
			if(aTraverser.doWhenTraverse(wAdapiLeftList, wI)) return true;
			if(wAdapiLeftList.traverseAll(aTraverser)) return true;
		}
		return false;
	}
	
	@Override
	public boolean traverseChilds(ITraverser aTraverser) {
		// Direct children only, no descent.
		int wMax = this.size();
		for(int wI = 0; wI < wMax; ++wI) {
			CAdapiDataSrc wEntry = (CAdapiDataSrc)this.get(wI);
			if(aTraverser.doWhenTraverse(wEntry, wI)) return(true);
		}
		return(false);
	}

	@Override
	boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter) {
		// The zero-based block index selects by list position.
		int wI = aStructIst.getBlocZeroBase();
		if((wI >= 0) && (wI < this.size())) {
			CAdapiLeftList wAdapiLeftList = (CAdapiLeftList)this.get(wI);
			// A message aimed inside the left list is passed down; only a message aimed at the
			// list as a whole is handled here.
			if(!aStructIst.isBlocIst()) return(wAdapiLeftList.traverseSettable(aStructIst, aAdapiSetter));
			if(this.pTracer.traceLevelFilter(9) && this.pTracer.traceModuleFilter("lst")) {
				CTraceBuffer wTB = this.pTracer.popTraceBuffer();
				wTB.appendMethodName(CAdapiListOfEntity.LIB_TRAVERSE_SETTABLE);
				wTB.appendDescr(LIB_LL_ID, wAdapiLeftList.getId());
				this.pTracer.trace(this, 9 , wTB);
				this.pTracer.pushTraceBuffer(wTB);
			}
			// The left list itself becomes the modifiable target, and success is reported without
			// visiting its contents.
			aAdapiSetter.setAdapiModifiable(aStructIst, wAdapiLeftList);
			return(true);
		}
		// Reached only when the index is out of range: a resource message with index, size and
		// screen id, and false.
		String wMess = this.pAdapClient.getAdapiResources().getMessage("error.llist.unknown");
		wMess = CStringFacilities.sprintf(wMess,
					String.valueOf(wI),
					String.valueOf(this.size()),
					this.getScreenAdxId());
		aAdapiSetter.setLogicalErrMess(wMess);
		return(false);
	}

}
