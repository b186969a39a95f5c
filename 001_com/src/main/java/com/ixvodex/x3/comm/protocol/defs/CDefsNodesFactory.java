/*
 * Builds the shared table of protocol node definitions, or returns the one already loaded.
 * makeDefs first tries to take a static factory lock through CFactoryLocker. A caller that cannot
 * take it polls every 10 ms until the lock is free. It then returns CDefsNodes.getDefs() when
 * CDefsNodes reports itself loaded. Otherwise it prepares the unmarshalling table in
 * CDefsUnMarshFuncs, creates a new CDefsNodes and registers each CDefNode in turn. The lock is
 * released before returning, and level-9 trace lines mark the wait, reuse, start and end steps.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

/**
 * Holds only static members, so callers use makeDefs rather than creating an instance.
 */
public class CDefsNodesFactory {

// regles de synchro : Acces factory / makeDefs

	// factory
	private static CFactoryLocker sLocker = new CFactoryLocker() ;
	/**
	 * The three helpers delegate to the single static sLocker, so every thread calling makeDefs
	 * contends on the same lock state.
	 */
	static  boolean		isFactoryLocked(){return sLocker.isLocked() ;}
	/**
	 * Returns the locker's answer; makeDefs treats false as the factory being held elsewhere and
	 * enters its polling loop.
	 */
	static 	boolean		lockfactory		(ITracer aTracer,Thread aCurrentThread){return sLocker.lock(aTracer,aCurrentThread);}
	/**
	 * Passes the current thread to the locker, just as lockfactory does.
	 */
	static 	boolean		unlockfactory	(ITracer aTracer,Thread aCurrentThread){return sLocker.unlock(aTracer,aCurrentThread);}
	
	// instance unique	
	public static CDefsNodes makeDefs(ITracer aTracer) {
		
		// Without braces, the if governs the whole while loop. When the lock is taken at once the
		// wait is skipped; otherwise the thread sleeps 10 ms per round until isFactoryLocked()
		// turns false. For example, if another thread holds the lock for about 35 ms, this loop
		// runs about four rounds and can trace up to four WAIT lines.
		if (!lockfactory(aTracer,Thread.currentThread()))
			while (isFactoryLocked()){tempo(10);
			// Tracing is guarded by traceLevelFilter(9), so a buffer is only taken, filled and
			// traced when level 9 is enabled; every trace block below follows the same pattern.
			if (aTracer.traceLevelFilter(9)){
				// popTraceBuffer lends a buffer that pushTraceBuffer hands back after trace, so
				// each block keeps the pop and push together.
				CTraceBuffer wTB = aTracer.popTraceBuffer() ;wTB.appendMethodName("makeDefs");wTB.append(" WAIT");
				// The WAIT line reports the count from CDefsActions, whereas the later blocks
				// report counts from CDefsNodes or from the set being built.
				wTB.appendDescr("nbDefs", CDefsActions.getNbDefs()) ;

				// The class object is given as the trace source, since makeDefs is static and has
				// no instance to pass.
				aTracer.trace(CDefsNodesFactory.class,9,wTB) ;aTracer.pushTraceBuffer(wTB) ;}			
		}
			
		// Assigned by exactly one of the two branches below before the unlock and return.
		CDefsNodes wDefs 	= null ;
		// Reuse path: when CDefsNodes says it is loaded, the existing shared set is returned and
		// nothing is rebuilt, so edits to the entries below only show up in a set built on a call
		// that takes the else branch.
		if (CDefsNodes.isLoaded()) {
			if (aTracer.traceLevelFilter(9)){CTraceBuffer wTB = aTracer.popTraceBuffer() ;wTB.appendMethodName("makeDefs");wTB.append(" ALREADY EXISTS");
			// Records the definition count of the set being reused.
			wTB.appendDescr("nbDefs", CDefsNodes.getNbDefs()) ;
			aTracer.trace(CDefsNodesFactory.class,9,wTB) ;aTracer.pushTraceBuffer(wTB) ;}
			
			// Takes the set held by CDefsNodes; this branch adds no definitions to it.
			wDefs = CDefsNodes.getDefs();
			
		}else {		
			// START is traced before the unmarshalling table is prepared, so a trace with START
			// but no END shows that preparation or registration did not complete.
			if (aTracer.traceLevelFilter(9)){CTraceBuffer wTB = aTracer.popTraceBuffer() ;wTB.appendMethodName("makeDefs");wTB.append(" START");			
			aTracer.trace(CDefsNodesFactory.class,9,wTB) ;aTracer.pushTraceBuffer(wTB);}
			
			// charger les fonctions d'unmarshalling si besoin
			if (!CDefsUnMarshFuncs.isLoaded())CDefsUnMarshFuncs.prepareDefs(aTracer);
			
			// wDef is reused for each entry: each block assigns a new CDefNode, sets its
			// descriptions and extends, then registers it, so any setter belongs before that
			// block's addNodeDefinition call.
			CDefNode wDef ;
			// Every findUnMarshFunc lookup below depends on the preparation step just above having
			// run, which is why that step comes before the first CDefNode.
			wDefs=new CDefsNodes(aTracer);

			// Argument order for every CDefNode here: a six-character code, the node name, a kind
			// tag (Req, Cli, Prot, Win or ?), a category tag, the unmarshalling function found by
			// key, and a handler name. setServDescr and setCliDescr then attach the server-side
			// and client-side descriptions.
			wDef = new CDefNode("0E1E00"	,"NDGIST"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivatm"),"Adxcpl_gotoField");
			wDef.setServDescr("mode édition champ/cellule tableau");
			wDef.setCliDescr("Positionnement interface en mode édition champ/cellule tableau       ID cible (6 octets structurés)");
			// Registers the finished definition in the set under construction.
			wDefs.addNodeDefinition(wDef) ;			
					
			// Same unmarshalling key as NDCHCR and NDDSLB below; several nodes share one decoder
			// and differ only by code, name and handler.
			wDef = new CDefNode("0E1F00"	,"NDCHGR"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivub1"),"Adxcpl_setState");
			wDef.setServDescr("Activation champ/cellule tableau");
			wDef.setCliDescr("Activation / désactivation champ/cellule tableau       ID cible (6 octets structurés)       status 1 octet");
			wDefs.addNodeDefinition(wDef) ;	
			
			wDef = new CDefNode("0E4300"	,"NDCHFM"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivst1"),"Adxcpl_setFormat");
			wDef.setServDescr("Mise à jour Format champ/cellule tableau");
			wDef.setCliDescr("Mise à jour Format champ/cellule tableau");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("114300"	,"NDCHCR"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivub1"),"Adxcpl_setColor");
			wDef.setServDescr("Modification couleur champ/cellule tableau");
			wDef.setCliDescr("Modification couleur champ/cellule tableau");
			wDefs.addNodeDefinition(wDef) ;
			
			// Handler Adxcpl_setValue is also registered by NDCHVB further down, there with the
			// xivatm key and a resu_old extend, so one handler name serves two decoders.
			wDef = new CDefNode("114600"	,"NDCHVL"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivrs1"),"Adxcpl_setValue");
			wDef.setServDescr("Mise à jour valeur champ/cellule tableau");
			wDef.setCliDescr("Mise à jour valeur champ/cellule tableau");
			wDefs.addNodeDefinition(wDef) ;	
			

			
			// addDefinitionExtend attaches a named extra field with its description; NDOWIN gets
			// textutf8 before being registered.
			wDef = new CDefNode("0E0157"	,"NDOWIN"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivst3"),"Adxcpl_OpenWin");
			wDef.setServDescr("Ouverture fenêtre");
			wDef.setCliDescr("Ouverture fenêtre (Fille - Indépendante - Sélection - Formule)");
			wDef.addDefinitionExtend("textutf8","contexte applicatif");
			wDefs.addNodeDefinition(wDef) ;
			
			// Cli kind with the I-Interactiv category; across the entries the kind and category
			// tags vary independently.
			wDef = new CDefNode("111200"	,"NDINED"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xtvust"),"Window_Window_ModeEditorL4GOn");
			wDef.setServDescr("Mode editeur de traitement(s) Ixvodex");
			wDef.setCliDescr("Positionne l'interface en mode Editeur de traitement(s) Ixvodex");
			wDefs.addNodeDefinition(wDef) ;
						
			wDef = new CDefNode("0E015E"	,"NDOMNCO"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsroos"),"MenuDyn_New");
			wDef.setServDescr("Définition éléments menu Contextuel");
			wDef.setCliDescr("Définition éléments  menu Contextuel");
			wDefs.addNodeDefinition(wDef) ;

			// An empty client description is passed as "" rather than skipped; ND_CLF, NDCSTL and
			// the X3Imp state and result nodes do the same.
			wDef = new CDefNode("0E4000"	,"NDACTOP"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xtvulb"),"Activation_Action");
			wDef.setServDescr("Activation /Désactivation  action");
			wDef.setCliDescr("");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E0103"	,"NDOFENH"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xtvst1"),"Help_Direct");
			wDef.setServDescr("Demande affichage aide ");
			wDef.setCliDescr("Affichage aide");
			wDefs.addNodeDefinition(wDef) ;

			wDef = new CDefNode("0E0162"	,"NDOMENA"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xtvst1"),"MenuHTML_MenuHTML_GotoMenu");
			wDef.setServDescr("Affichage page HTML Menu/Profil");
			wDef.setCliDescr("Affichage page HTML Menu/Profil       Nom (ptr sur chaîne)");
			wDefs.addNodeDefinition(wDef) ;
			
			// Prot kind under the I-Interactiv category, unlike the E-Extension entries further
			// down, which also use Prot.
			wDef = new CDefNode("110500"	,"ND_INT"	,"Prot"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xndatm"),"Window_ArretUrgent");
			wDef.setServDescr("Arrêt session si le client le réclame");
			wDef.setCliDescr("Arrêt session si le client le réclame");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E1500"	,"ND_CLT"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvub1"),"InitApp_Close");
			wDef.setServDescr("Fin de session");
			wDef.setCliDescr("Fin de session");
			wDefs.addNodeDefinition(wDef) ;	
			
			// ND_REB looks up its own key, tsrreb, although its client description says it is
			// treated like ND_CLT, which uses xnvub1; that equivalence is stated only in the text.
			wDef = new CDefNode("0E1900"	,"ND_REB"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsrreb"),"InitApp_Reboot");
			wDef.setServDescr("Fermeture session courante et redémarrage");
			wDef.setCliDescr("Comme la saisie des infos de connexion ne se fait pas dans la \"session\", ce neoud \"Fermeture session courante et redémarrage\" est traité comme ND_CLT : \"Fin de session\"");
			wDefs.addNodeDefinition(wDef) ;				
			
			wDef = new CDefNode("0E1A00"	,"ND_NAP"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xtvst1"),"InitApp_NewSession");
			wDef.setServDescr("Ouverture session secondaire");
			wDef.setCliDescr("Ouverture session secondaire");
			wDefs.addNodeDefinition(wDef) ;					
			
			// The "?" kind is passed as a literal string, as it is for several other entries,
			// including the listview definitions.
			wDef = new CDefNode("120600"	,"NDGTDT"	,"?"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"Mail_SaisieMessage");
			wDef.setServDescr("Saisie d'un mail");
			wDef.setCliDescr("Saisie d'un mail");
			// The extend description here is the four-character string "null", not a Java null
			// reference; the extension entries below pass the same literal as their handler name.
			wDef.addDefinitionExtend("properties","null");
			wDefs.addNodeDefinition(wDef) ;			
			
			wDef = new CDefNode("120700"	,"NDGTIM"	,"?"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"Printer_DefinePrinter");
			wDef.setServDescr("Sélection/définition configuration imprimante");
			wDef.setCliDescr("Sélection/définition configuration imprimante");
			wDef.addDefinitionExtend("properties","null");
			wDefs.addNodeDefinition(wDef) ;	

			wDef = new CDefNode("120A00"	,"ND_LIM"	,"?"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"Printer_ListPrinters");
			wDef.setServDescr("Liste des imprimantes visible par le client");
			// The rule in this client description is carried only as text; nothing in this method
			// acts on it.
			wDef.setCliDescr("Non envoyé au serveur Web (session AdxTyp entre 9 et 18)");
			wDef.addDefinitionExtend("properties","null");
			wDefs.addNodeDefinition(wDef) ;	
			
			wDef = new CDefNode("120800"	,"ND_OCX"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"Printer_ListPrinters");
			wDef.setServDescr("Appel composant OCX");
			wDef.setCliDescr("Appel  composant OCX");
			wDef.addDefinitionExtend("properties","méthode et paramètre");
			wDefs.addNodeDefinition(wDef) ;	
			
			// Like the neighbouring printer, mail and client-service entries, ND_IHM uses the
			// xnvatm key and a properties extend whose description differs per node.
			wDef = new CDefNode("120900"	,"ND_IHM"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"Ilog_New");
			wDef.setServDescr("Appel composant Ilog");
			wDef.setCliDescr("Appel  composant Ilog");
			wDef.addDefinitionExtend("properties","Action et paramètres");
			wDefs.addNodeDefinition(wDef) ;			
			
			wDef = new CDefNode("120B00"	,"ND_GFD"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"GetUI_Call");
			wDef.setServDescr("Interrogation configuration client");
			wDef.setCliDescr("Interrogation configuration client");
			wDef.addDefinitionExtend("properties","Listes des identifiants des information à retourner.");
			wDefs.addNodeDefinition(wDef) ;			
			
			wDef = new CDefNode("120C00"	,"ND_SLF"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"CallUI_Call");
			wDef.setServDescr("Demande services au client");
			wDef.setCliDescr("Demande  services au client");
			wDef.addDefinitionExtend("properties","ID du services et params");
			wDefs.addNodeDefinition(wDef) ;
			
			// NDDEB looks up its decoder with the key FVNULL, the same key used by the extension,
			// dummy and X3Imp entries below.
			wDef = new CDefNode("0E0101"	,"NDDEB"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"Window_Mother");
			wDef.setServDescr("Ouverture fenêtre mère");
			wDef.setCliDescr("Ce noeud de demande d'uverture de la fenêtre mère n'apparaît qu'une fois au démarrage de la session.");
			wDefs.addNodeDefinition(wDef) ;	
						
			// ND_CLF shares the xivatm key with NDGIST and the list-loading nodes but has its own
			// handler.
			wDef = new CDefNode("0E1400"	,"ND_CLF"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivatm"),"Adxcpl_CloseWin");
			wDef.setServDescr("Fermeture d'une fenêtre");
			wDef.setCliDescr("");
			wDefs.addNodeDefinition(wDef) ;	
			
			wDef = new CDefNode("0E3C00"	,"NDACTOBJ"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xidub1"),"Adxcpl_displayWin");
			wDef.setServDescr("Affichage d'une fenêtre");
			wDef.setCliDescr("Affichage d'une fenêtre");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E4700"	,"NDCOPMENU"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xtvtub"),"Splash_LicenceDisplay");
			wDef.setServDescr("Affichage infos licence");
			wDef.setCliDescr("Affichage infos licence");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E3300"	,"NDCTIT"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivst1"),"Adxcpl_setLabel");
			wDef.setServDescr("Mise à jour label");
			wDef.setCliDescr("Mise à jour label d'un objet modélisé       ID cible (6 octets structurés)       Valeur (Ptr sur chaîne U)");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E4400"	,"NDDSLB"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivub1"),"Combo_rmItemMenLoc");
			wDef.setServDescr("Suppression élément dans liste déroulante");
			wDef.setCliDescr("Suppression élément dans liste déroulante (champ ou cellule)");
			wDefs.addNodeDefinition(wDef) ;
			
			// NDINSLI and NDSUPLI share the xivin2 key and differ only in code, name and handler.
			wDef = new CDefNode("0E0B00"	,"NDINSLI"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivin2"),"Adxcpl_addGridLines");
			wDef.setServDescr("Ajout lignes dans tableau");
			wDef.setCliDescr("Ajout lignes dans tableau");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E0A00"	,"NDSUPLI"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivin2"),"Adxcpl_delGridLines");
			wDef.setServDescr("Suppression lignes dans tableau");
			wDef.setCliDescr("Suppression lignes dans tableau");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E2600"	,"NDAFTB"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivubi"),"Grid_setRedraw");
			wDef.setServDescr("Activation/Désactivation  mode affichage tableau");
			wDef.setCliDescr("Activation/Désactivation  mode affichage tableau");
			wDefs.addNodeDefinition(wDef) ;
			
			// NDOCAR shares the xivuky key with NDOCLS in the screen-definition group further
			// down.
			wDef = new CDefNode("0E012A"	,"NDOCAR"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivuky"),"LeftList_NewFormat");
			wDef.setServDescr("Mise à jour Label/Format colonnes Liste simple et arbre");
			wDef.setCliDescr("Mise à jour Label/Format colonnes Liste simple et arbre");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E012B"	,"NDOLAR"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsrola"),"LeftList_AddLine");
			wDef.setServDescr("Ajout  ligne dans liste simple et arbre");
			wDef.setCliDescr("Ajout ligne dans liste simple et arbre       ID cible (6 octets structurés)       Clé (Ptr sur buffer)       Clé du père (Ptr sur buffer)       Rang ligne       Type (branche feuille)       Texte (Ptr sur chaîne U)       Numéro image1       Numéro image 2       Enreg. (Ptr sur buffer)");
			wDefs.addNodeDefinition(wDef) ;
			
			// Win kind tag, also used by NDOTXSC below.
			wDef = new CDefNode("111800"	,"NDPKAR"	,"Win"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivatm"),"LeftList_Picking");
			wDef.setServDescr("Requête de picking sur liste  simple ou arbre");
			wDef.setCliDescr("Requête de picking sur liste simple ou arbre       ID cible (6 octets structurés)");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E2D00"	,"NDRZAR"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivatm"),"LeftList_DeleteAllLine");
			wDef.setServDescr("Suppression de toute les lignes dans liste simple ou arbre");
			wDef.setCliDescr("Suppression de toute les lignes dans liste simple ou arbre       ID cible (6 octets structurés)");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E2400"	,"ND_DCL"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivatm"),"LeftList_NewRequete");
			wDef.setServDescr("Début de chargement liste simple ou arbre");
			wDef.setCliDescr("Début de chargement liste simple ou arbre       ID cible (6 octets structurés)");
			wDefs.addNodeDefinition(wDef) ;
			
			// ND_ICL uses xidatm rather than the xivatm key of the neighbouring list nodes; its
			// client description notes that a synchronous yes/no reply is expected.
			wDef = new CDefNode("111000"	,"ND_ICL"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xidatm"),"LeftList_SynchroRequete");
			wDef.setServDescr("Interrogation chargement liste ");
			wDef.setCliDescr("Inetrrogation chargement liste simple ou arbre       ID cible (6 octets structurés)   Doir retourner une réponse synchrone oui/non");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E2500"	,"ND_FCL"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivatm"),"LeftList_CloseReq");
			wDef.setServDescr("Fin de chargement liste");
			wDef.setCliDescr("Fin de chargement liste simple ou arbre       ID cible (6 octets structurés)");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E2E00"	,"NDGLAR"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivkey"),"LeftList_SelectLine");
			wDef.setServDescr("Sélection ligne dans liste simple ou arbre");
			wDef.setCliDescr("Sélection ligne dans liste simple ou arbre       ID cible (6 octets structurés)       Enreg. (Ptr sur buffer)");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E3100"	,"NDULAR"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivkey"),"LeftList_DeselectLine");
			wDef.setServDescr("Désélection ligne dans liste simple ou arbre");
			wDef.setCliDescr("Désélection ligne dans liste simple ou arbre       ID cible (6 octets structurés)       Enreg. (Ptr sur buffer)");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E0C00"	,"NDSATAN"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivatm"),"Adxcpl_gotoCellCommand");
			wDef.setServDescr("Positionnement en mode commande dans cellule tableau");
			wDef.setCliDescr("Positionnement en mode commande dans cellule tableau       ID cible (6 octets structurés)");
			wDefs.addNodeDefinition(wDef) ;
			
			// NDOFLD is the only entry registered with the tsrfld key.
			wDef = new CDefNode("0E0128"	,"NDOFLD"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsrfld"),"Formule_AddField");
			wDef.setServDescr("Editeur de formule");
			wDef.setCliDescr("Ajout informations dans les arbres de l'éditeur de Formules");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E0147"	,"NDOTXSC"	,"Win"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivbis2i"),"Status_ChangeStatus");
			wDef.setServDescr("Changement élément dans barre de statut ");
			wDef.setCliDescr("Changement élément dans barre de statut");
			wDefs.addNodeDefinition(wDef) ;
			
			// The extend key here is properties2, distinct from the properties key used by the
			// mail and printer entries above.
			wDef = new CDefNode("120100"	,"NDOUVIMP"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsr_oi"),"Impression_ChargeReport");
			wDef.setServDescr("Soumission d'une demande d'édition");
			wDef.setCliDescr("Soumission d'une demande d'édition à transformer en flux XML report pour prévisualisation");
			wDef.addDefinitionExtend("properties2","null");
			wDefs.addNodeDefinition(wDef) ;

			wDef = new CDefNode("120500"	,"NDOMSG"	,"?"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsr_oi"),"Mail_NewMessage");
			wDef.setServDescr("Envoi mail");
			wDef.setCliDescr("Envoi mail");
			wDefs.addNodeDefinition(wDef) ;
			
			// The extension entries pass the literal string "null" as handler name and FVNULL as
			// key; their client descriptions say they are not ordinary nodes.
			wDef = new CDefNode("120000"	,"NDIMPR"	,"Prot"	,"E-Extension",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"null");
			wDef.setServDescr("Extension 1");
			wDef.setCliDescr("ce n'est pas un noeud !");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("110000"	,"ND_CMVD"	,"Prot"	,"E-Extension",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"null");
			wDef.setServDescr("Extension 1");
			wDef.setCliDescr("ce n'est pas un noeud !");
			wDefs.addNodeDefinition(wDef) ;
			
			// NDEXT and NDOPEN pair the E-Extension category with the Prot kind, and their
			// descriptions say the protocol level handles them as sub-nodes.
			wDef = new CDefNode("0E0000"	,"NDEXT"	,"Prot"	,"E-Extension",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"null");
			wDef.setServDescr("Extension 1");
			wDef.setCliDescr("C'est un \"sub-node\" traité par le niveau \"protocole\".");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E0100"	,"NDOPEN"	,"Prot"	,"E-Extension",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"null");
			wDef.setServDescr("Extension 2");
			wDef.setCliDescr("C'est un \"sub-node\" traité par le niveau \"protocole\".");
			wDefs.addNodeDefinition(wDef) ;
			
			// NDOMNBO and NDOMNAO register the same key, handler and descriptions; only code and
			// name differ.
			wDef = new CDefNode("0E0161"	,"NDOMNBO"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsroom"),"menu_New");
			wDef.setServDescr("Stockage paramètres d'élément de menu ");
			wDef.setCliDescr("Stockage paramètres d'élément de menu");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E0160"	,"NDOMNAO"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsroom"),"menu_New");
			wDef.setServDescr("Stockage paramètres d'élément de menu ");
			wDef.setCliDescr("Stockage paramètres d'élément de menu");
			wDefs.addNodeDefinition(wDef) ;
			
			// NDOBOXI and NDOBOXE, further down, both use tsrmsg and MessageBox_Create, but only
			// this one has the detailed parameter list in its client description.
			wDef = new CDefNode("0E0108"	,"NDOBOXI"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsrmsg"),"MessageBox_Create");
			wDef.setServDescr("Création boite de message");
			wDef.setCliDescr("Création boite de message INFORMATION & ERREUR       Message (Ptr sur chaîne U)       Titre (Ptr sur chaîne U)       Type de boîte       Combinaison boutons       Bouton par défaut       Mode exclusif (Modal)");
			wDefs.addNodeDefinition(wDef) ;	
			
			wDef = new CDefNode("0E2200"	,"NDCTSU"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xtvus2"),"Control_DefineType");
			wDef.setServDescr("Définition  type de contrôle spécifique");
			wDef.setCliDescr("Définition                                              type de contrôle spécifique");
			wDefs.addNodeDefinition(wDef) ;	
				
			// ND_IMF has a decoder key but the handler string "null".
			wDef = new CDefNode("120200"	,"ND_IMF"	,"Cli"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvub1"),"null");
			wDef.setServDescr("Fermeture Imprimante.");
			wDef.setCliDescr("Fermeture Imprimante envoyée au serveur X3Imp.exe");
			wDefs.addNodeDefinition(wDef) ;
			
		    // Start of the S-DefineScreen category: the two listview nodes and NDODIAG.
		    wDef = new CDefNode("0E0121"	,"NDOLST"	,"?"	,"S-DefineScreen",CDefsUnMarshFuncs.findUnMarshFunc("tsr_od"),"ListView_New");
		    wDef.setServDescr("Définition d'une listview");
		    wDef.setCliDescr("Ouverture Liste");
		    wDefs.addNodeDefinition(wDef) ;
		    
		    wDef = new CDefNode("0E0122"	,"NDOCLS"	,"?"	,"S-DefineScreen",CDefsUnMarshFuncs.findUnMarshFunc("xivuky"),"ListViewCol_New");
		    wDef.setServDescr("Définition d'une colonne dans une listview");
		    wDef.setCliDescr("Ouv. Colonne de Liste .");
		    wDefs.addNodeDefinition(wDef) ;		
			
			wDef = new CDefNode("0E0106"	,"NDODIAG"	,"Req"	,"S-DefineScreen",CDefsUnMarshFuncs.findUnMarshFunc("tsr_of"),"Window_Dialog");
			wDef.setServDescr("Ouverture Boite de Dialogue.");
			wDef.setCliDescr("Création d'un dialogue. Permet de définir une fenêtre modale.   Reçu sur sélection");
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("0E010A"	,"NDOBOXE"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("tsrmsg"),"MessageBox_Create");
			wDef.setServDescr("Création boite de message");
			wDef.setCliDescr("Création boite de message INFORMATION & ERREUR");
			wDefs.addNodeDefinition(wDef) ;	
			
			// dummy
			wDef = new CDefNode("FFFFFF"	,"DUMMY"	,"Prot"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"dummy");
			wDef.setServDescr("noeud bidon");
			wDef.setCliDescr("Noeud bidon destiné à bypasser les neouds toujours envoyés par le moteur");
			// DUMMY is registered like any other node, with FVNULL and the handler name dummy.
			wDefs.addNodeDefinition(wDef) ;	
			
			// NDRESULT carries two extends, resu_old and param_tbl, added in that order before
			// registration; spgmresult is its decoder key.
			wDef = new CDefNode("130100"	,"NDRESULT"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("spgmresult"),"dummy");
			wDef.setServDescr("retour d'appel de sous pro");
			wDef.setCliDescr("A la fin de l'exécution d'un sous programme ou d'une fonction, le moteur retourne un noeud de NDRESULT contenant les conditions d'exécution le résultat et les paramètre modifiés.");
			wDef.addDefinitionExtend("resu_old","résultat fonction"); // extend
			wDef.addDefinitionExtend("param_tbl","paramètres modifiés"); // extend
			wDefs.addNodeDefinition(wDef) ;	
			
			//114700=NDCHVB=Req=I-Interactiv=xivatm=Adxcpl_setValue=Mise à jour valeur champ/cellule tableau			
			wDef = new CDefNode("114700"	,"NDCHVB"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivatm"),"Adxcpl_setValue");
			// Empty server description; the client description and the resu_old extend carry the
			// detail.
			wDef.setServDescr("");
			wDef.setCliDescr("Mise à jour valeur champ/cellule tableau a partir d'un résu blob reçu dans l'extend resu");
			// resu_old is also the first extend of NDRESULT, here with a different description.
			wDef.addDefinitionExtend("resu_old","résu clob ou blob"); // extend
			wDefs.addNodeDefinition(wDef) ;	
		
			
			// X-ToX3Imp category: ND_IMC, ND_IMSTATE and ND_IMRESULT all use FVNULL and the
			// handler name dummy.
			wDef = new CDefNode("126300"	,"ND_IMC"	,"Prot"	,"X-ToX3Imp",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"dummy");
			wDef.setServDescr("Fermeture dialogue avec X3Imp");
			wDef.setCliDescr("Fermeture du dialogue envoyée au serveur X3Imp.exe (avant close socket)");
			wDefs.addNodeDefinition(wDef) ;	
			
			// NDCSTL uses the xivst1 key, like NDCHFM and NDCTIT.
			wDef = new CDefNode("0E3400"	,"NDCSTL "	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xivst1"),"Adxcpl_setStyle");
			wDef.setServDescr("Changement de style");
			wDef.setCliDescr("");
			wDefs.addNodeDefinition(wDef) ;
			
			
			// ND_IMSTATE and ND_IMRESULT each add a property2 extend with the same description.
			wDef = new CDefNode("127B00"	,"ND_IMSTATE"	,"Cli"	,"X-ToX3Imp",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"dummy");
			wDef.setServDescr("Demane l'état d'une impression à X3Imp");
			wDef.setCliDescr("");
			wDef.addDefinitionExtend("property2","id de l'impression"); // extend
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("127C00"	,"ND_IMRESULT"	,"Prot"	,"X-ToX3Imp",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"dummy");
			wDef.setServDescr("Demane le résultat d'une impression à X3Imp");
			wDef.setCliDescr("");
			wDef.addDefinitionExtend("property2","id de l'impression"); // extend
			wDefs.addNodeDefinition(wDef) ;
			
			wDef = new CDefNode("110A00"	,"NDSYSTEM"	,"Prot"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"dummy");
			wDef.setServDescr("Lancement sdfsq");
			wDef.setCliDescr("retourne le numero du port ouvert");
			wDefs.addNodeDefinition(wDef) ;	
						
			// ND_ASK uses the same xnvatm key and properties extend description as ND_SLF, but
			// with the Req kind and the handler AskUi_Call.
			wDef = new CDefNode("120D00"	,"ND_ASK"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"AskUi_Call");
			wDef.setServDescr("Demande services interactif au client");
			wDef.setCliDescr("attend une réponse synchrone");
			wDef.addDefinitionExtend("properties","ID du services et params");
			wDefs.addNodeDefinition(wDef) ;
			
			// NDEXECI uses the ACKB key and two extends, short_tbl then resu_old_tbl; it is the
			// last entry registered before the END trace.
			wDef = new CDefNode("110B00"	,"NDEXECI"	,"Req"	,"I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("ACKB"),"dummy");
			wDef.setServDescr("Execute une méthode  macro d'une instance");
			wDef.setCliDescr("Attend une réponse synchrone");
			wDef.addDefinitionExtend("short_tbl","définitions");
			wDef.addDefinitionExtend("resu_old_tbl","valeurs");
			wDefs.addNodeDefinition(wDef) ;		
			
			// END reports wDefs.size(), the count of the set just built, which can be compared
			// with the ALREADY EXISTS count on later calls.
			if (aTracer.traceLevelFilter(9)){
				CTraceBuffer wTB = aTracer.popTraceBuffer() ;wTB.appendMethodName("makeDefs");wTB.append(" END");
				wTB.appendDescr("nbDefs", wDefs.size()) ;
				aTracer.trace(CDefsNodesFactory.class,9,wTB) ;aTracer.pushTraceBuffer(wTB) ;}	
		}		
		// Reached on both the reuse and the build path before the result is returned.
		unlockfactory(aTracer,Thread.currentThread()) ;
		// Returns the shared set when one was already loaded, otherwise the one built above.
		return wDefs;
	}		
	/**
	 * Sleeps for the given milliseconds; any exception, including an interrupt, is caught and
	 * ignored, so the wait loop simply checks the lock again. It is only called with 10 in this
	 * class.
	 */
	private static void tempo(long aNbMillisecs){
		try {Thread.sleep(aNbMillisecs);
        } catch (Exception e) {}		
	}
}
