package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * factory de liste de bloc de donnees.
 */
public class CAdapiListOfDataSrcsFactory {
	//@formatter:off
	/** dimension du tableau des donnees */
	final static String ATT_DIM = "DIM";
	/** nombre de champs en entree */
	final static String ATT_NBZ = "NBZ";
	/** nom de la page de base du bloc */
	final static String ATT_NBP = "NBP";
	/** identifiant XML du bloc de donnees */
	final static String ATT_NAM = "NAM";
	/** indique si on autorise les insertion par le client */
	final static String ATT_INSERT = "INSERT";
	/** etiquette XML des blocs de donnees */
	final static String TAG_DS = "DS";
	/** etiquette XML des variables */
	final static String TAG_FLD = "FLD";
	/** nombre de fils */
	private final static String LIB_NBSUBNODES = "NbSubNodes";
	/** identifiant AeTI du bloc de donnees */
	private final static String LIB_ID = "Id";
	/** dimension logique du bloc de donnees */
	private final static String LIB_DIM = "Dim";
	/** l'insertion est-elle autorisee dans le bloc de donnees */
	private final static String LIB_INSERT = "Insert";
	/** message de trace de la creation de la liste des blocs de donnees */
	private final static String LIB_METHOD_INSTANCIATE_LIST = "instanciateDataSrcs";
	/** message de trace de la creation d'un bloc de donnees */
	private final static String LIB_METHOD_INSTANCIATE_ONE = "instanciateOneDataSrc";
	/** message de trace de la creation d'une ligne de bloc  */
	private final static String LIB_METHOD_INSTANCIATE_LINE = "instanciateDataSrcLine";
	//@formatter:on
		
	/**
	 * factory d'instances d'une ligne de bloc de donnees de tableau.
	 * peut etre utilise lors de l'insertion d'une ave dans le tableau
	 * @param aTracer trace aeti parametrable en XML
	 * @param pAdapiExtremite mise a jour et sauvegarde de l'ecran en cours d'affichage
	 * @param aStackedWindow remonee up de la hierarchie aeti
	 * @param aAdapiDataSrc le bloc des donnees maitre
	 * @param aId identifiant AeTI de la ligne
	 * @param aDataSourceNode description XML complete du bloc de donnees
	 * @return la ligne de bloc de donnees de tableau
	 * @throws Exception rejet de suivi
	 */
	static CAdapiDataSrcLine instanciateDataSrcLine(
			ITracer aTracer,
			IAdapiClient  pAdapiExtremite,
			CAdapiStackedWindow  aStackedWindow,
			CAdapiDataSrc aAdapiDataSrc,
			String aId,
			Element aDataSourceNode)
		throws Exception {
		
		// NBZ gives the field count handed to the line; it is read separately from the FLD
		// elements counted below.
		int wNbField = CDomFacilities.getAttributValueInt(aDataSourceNode, ATT_NBZ);
		CAdapiDataSrcLine wAdapiDataSrcLine = new CAdapiDataSrcLine(aTracer, pAdapiExtremite, aStackedWindow, aAdapiDataSrc, aId, wNbField);
		//Analyse des sous-noeuds
		NodeList X3Variables = aDataSourceNode.getElementsByTagName(TAG_FLD);
		// getElementsByTagName returns every FLD descendant in document order, not only direct
		// children.
		int wMax = X3Variables.getLength();
		// The trace buffer is borrowed from the tracer and must be pushed back; it is only built
		// at level 9 for the "fac" module.
		if(aTracer.traceLevelFilter(9) && aTracer.traceModuleFilter("fac")) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LINE);
			wAdapiDataSrcLine.addDescrInTB(wTB);
			wTB.appendDescr(LIB_NBSUBNODES, wMax);
			aTracer.trace(CAdapiListOfDataSrcsFactory.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		for (int wI = 0; wI < wMax;	++wI) {
			Element wVariableNode =	(Element) X3Variables.item(wI);
			// Field positions are one-based: the first FLD element gets 1.
			CAdapiVariable wVariable = CAdapiVariableFactory.instanciateVariable(aTracer, pAdapiExtremite, aStackedWindow, wAdapiDataSrcLine, wI + 1, aId ,wVariableNode, 0);
			wAdapiDataSrcLine.addOneVar(wVariable);
		}
		return(wAdapiDataSrcLine);
	}
	
	/**
	 * factory d'instance de liste de bloc de donnees
	 * @param aTracer trace aeti parametrable en XML
	 * @param aAdapiExtremite mise a jour et sauvegarde de l'ecran en cours d'affichage
	 * @param aStackedWindow remonee up de la hierarchie aeti
	 * @param aScreenNode description XML complete de l'ecran
	 * @param aAdapiScreen ecran proprietaire de la liste des blocs
	 * @param aAdapiDataSrcs la liste des blocs de donnees instanciee
	 * @throws Exception rejet de suivi
	 */
	static void instanciateListOfDataSrcs(
			ITracer aTracer,
			IAdapiClient  aAdapiExtremite,
			CAdapiStackedWindow  aStackedWindow,
			Element aScreenNode, 
			CAdapiScreen aAdapiScreen, 
			CAdapiListOfDataSrcs aAdapiDataSrcs)
		throws Exception {

		// Every DS descendant of the screen, in document order; that order fixes each block's list
		// position.
		NodeList wDataSourcesNodes = aScreenNode.getElementsByTagName(TAG_DS);
		int wMax = wDataSourcesNodes.getLength();
		if(aTracer.traceLevelFilter(5) && aTracer.traceModuleFilter("fac")) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LIST);
			wTB.appendDescr(LIB_NBSUBNODES, wMax);
			aTracer.trace(CAdapiListOfDataSrcsFactory.class, 5, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		for (int wI = 0; wI < wMax;	++wI) {
			Element wDataSourceNode = (Element) wDataSourcesNodes.item(wI);
			// NAM is the id used for both the screen and the list tables.
			String wDataSourceID = CDomFacilities.getAttributValue(wDataSourceNode, ATT_NAM);

			// Instanciation et ajout du nouveau bloc de donnees
			CAdapiDataSrc wAdapiDataSrc = CAdapiListOfDataSrcsFactory.instanciateOneDataSrc(
					aTracer,
					aAdapiExtremite,
					aStackedWindow,
					aAdapiScreen,
					wI + 1,
					wDataSourceID,
					wDataSourceNode);
			
			// Registered under the same id in the screen and in the list. The list position is
			// zero-based (used by traverseSettable) while the entity index passed above is
			// one-based: the first DS is position 0 and index 1.
			aAdapiScreen.pushDataSrc(wDataSourceID, wAdapiDataSrc);
			aAdapiDataSrcs.pushDataSrc(wDataSourceID, wAdapiDataSrc);
		}
	}

	/**
	 * factory d'instance de bloc de donnees
	 * @param aTracer trace aeti parametrable en XML
	 * @param aAdapiClient mise a jour et sauvegarde de l'ecran en cours d'affichage
	 * @param aStackedWindow remonee up de la hierarchie aeti
	 * @param aAdapiScreen ecran auquel appartient le bloc de donnees
	 * @param aEntityIndexBaseOne position d'etiquette du bloc dans la page
	 * @param aId identifiant AeTI du bloc (evite la relecture en arborescence)
	 * @param aDataSourceNode description XML du bloc de donnees
	 * @return retour de l'instance de bloc
	 * @throws Exception rejet de suivi
	 */
	static CAdapiDataSrc instanciateOneDataSrc(
			ITracer aTracer,
			IAdapiClient  aAdapiClient,
			CAdapiStackedWindow  aStackedWindow,
			CAdapiScreen aAdapiScreen,
			int aEntityIndexBaseOne,
			String aId,
			Element aDataSourceNode)
		throws Exception {

		// DIM, NBZ and INSERT are read as integers; NBP is kept as text for the base page name.
		int wDim = CDomFacilities.getAttributValueInt(aDataSourceNode, ATT_DIM);
		int wNbField = CDomFacilities.getAttributValueInt(aDataSourceNode, ATT_NBZ);
		int wInsert = CDomFacilities.getAttributValueInt(aDataSourceNode, ATT_INSERT);
		String wBasPagName = CDomFacilities.getAttributValue(aDataSourceNode, ATT_NBP);
		CAdapiDataSrc wAdapiDataSrc = new CAdapiDataSrc(
				aTracer,
				aAdapiClient,
				aStackedWindow,
				aAdapiScreen,
				aEntityIndexBaseOne,
				aId,
				wDim,
				wNbField,
				wBasPagName);
		if(aTracer.traceLevelFilter(5) && aTracer.traceModuleFilter("fac")) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INSTANCIATE_ONE);
			wTB.appendDescr(LIB_ID, aId);
			wTB.appendDescr(LIB_DIM, wDim);
			wTB.appendDescr(LIB_INSERT, wInsert);
			wTB.appendDescr("idxBOne", aEntityIndexBaseOne);
			wTB.appendDescr("isTableau", wAdapiDataSrc.isBlocTableau());
			aTracer.trace(CAdapiListOfDataSrcsFactory.class,5, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		// The first line is built from the same DS node, so its fields are that block's FLD
		// elements.
		CAdapiDataSrcLine wAdapiDataSrcLine = CAdapiListOfDataSrcsFactory.instanciateDataSrcLine(
				aTracer,
				aAdapiClient,
				aStackedWindow,
				wAdapiDataSrc,
				aId,
				aDataSourceNode);
		
		// En tableau, les formatages sont surchargés
		if(wAdapiDataSrc.isBlocTableau()) {
			// For a table block, a copy of the first line becomes the entry line and the formatter
			// of the first line. The copy is taken before the indexes below are set.
			CAdapiDataSrcLine wLineEntrySup = (CAdapiDataSrcLine)wAdapiDataSrcLine.clone();
			wAdapiDataSrc.setEntrySup(wLineEntrySup);
			wAdapiDataSrcLine.setFormaterEntity(wLineEntrySup);
		}
		// The same first line has local index 0 and server index 1.
		wAdapiDataSrcLine.setLocalIndex(0);
		wAdapiDataSrcLine.setServerIndex(1);
		// Every data source, table or not, starts with exactly one blank line.
		wAdapiDataSrc.appendFirstBlankLine(wAdapiDataSrcLine);
		return(wAdapiDataSrc);
	}
}
