/*
 * Runs one transport request as a background job: it opens a Sadfsq client to the application's
 * server, builds the list of XML definition entities, locks them, downloads each file into a
 * working cache, queues generation asks, waits for the generators, then closes the client and
 * unlocks. run() is a step machine in which each doXxx method receives the current step and
 * returns the next one. Success moves to the next step; a failure jumps to STEP_CLOSECLI once a
 * client may exist, or to STEP_STOP before that. Fields carry state between steps: pWorkCache,
 * pAdapiAppId and pApplicationLangs come from doStart, pSadfsqClient from doOpenCli, and
 * pTransportEntities from doGetList and doLockEntities. Generator results arrive through
 * storeJobResult and are logged by doStop.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheFile;
import com.ixvodex.x3web.cache.CCacheRessource;
import com.ixvodex.x3web.generator.util.CGeneratorX3Entity;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CAdapiApplicationLang;
import com.ixvodex.x3web.world.CX3Runtime;
import com.ixvodex.x3web.world.CX3WorldException;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Passes itself to the lock service as the owner of each entity lock, and receives generator
 * results through storeJobResult.
 */
public class CTransportJob extends CJob implements ILocker, IJobWaiter, IDescriber, ITraceDescriber {
	
	
	
	
	/**
	 * Upper bound on entities gathered into one pending CGeneratorAsk before lauchGen queues it,
	 * even when no entity break has occurred.
	 */
	private static final int MAX_CUMUL = 50;

	
	
	
	/**
	 * The generator launcher is started before start(), so it is ready when run() begins queuing
	 * asks. Any failure is wrapped as a CANT_START CTransportSvcException carrying the cause's
	 * text.
	 */
	public void startJob() throws CTransportSvcException {

		pTracer.trace(this, 2, ".startJob:\t") ;
		try {
			pGenLauncher.startLauncher() ;
			setPriority(4) ;
			start() ;
		} catch (Exception e1) {
			throw new CTransportSvcException(CTransportSvcException.CANT_START, "Can't start thread ["+e1.toString()+"]") ;
		}

	}
	
	/**
	 * Kills the running generators first, then applies the base stop.
	 */
	public void stopJob() {
		pGenLauncher.killAll() ;
		super.stopJob() ;
	}
	
	/**
	 * Called at the end of run(). It undoes the addJobs registration made at the start of run()
	 * and stops the generator launcher.
	 */
	public void endJob() {
		getJobLauncher().removeJobs(this) ;
		pGenLauncher.stopLauncher() ;
	}
	
	
	/**
	 * pTracer is assigned after getNewGeneratorLauncher, so an override of that factory must not
	 * use the tracer. The memo-log header lowercases the method and turns spaces into underscores,
	 * so a method "GET FILE" yields "TRANSPORTSVC JOB - get_file", followed by the Id description
	 * and a closing '§'.
	 */
	public CTransportJob(
			IJobLauncher aLauncher,
			CTransportConfig aTransportConfig,
    		CTransportAsk aTransportAsk) {
	  
		super(aLauncher) ;	
				
		pTransportConfig = aTransportConfig ;
		pTransportAsk = aTransportAsk ;
        
		pGenLauncher = getNewGeneratorLauncher();
	  
		pTracer = CCacheTraceSvc.getCacheTraceSvc() ;
        
		StringBuilder wSB = new StringBuilder(128) ;
		wSB.append("TRANSPORTSVC JOB") ;          
		wSB.append(" - ") ;
		wSB.append(pTransportAsk.getMethod().toLowerCase().replace(' ', '_'));
		CStringFacilities.addInStringDescr(wSB, LIB_ID, pTransportAsk.getId()) ;
        wSB.append('§') ;
		initMemoLog(wSB.toString());	
  	}

	
	/**
	 * Factory for the generator launcher, kept overridable.
	 */
	protected CGeneratorLauncher getNewGeneratorLauncher() {
		return new CGeneratorLauncher();
	}
	
	/**
	 * Builds a separate cache client for the request's language, reusing the install data and tool
	 * roots of the shared cache. It resolves the application from server, service and dossier, and
	 * stores its id and language list in fields that getCurrentApplication, addOneTransportEntity
	 * and splitMultiLang read later.
	 */
	protected CCacheCli getNewCacheCli(CCacheCli wCache) throws CX3WorldException {
  	
		CCacheCli WorkCache = new CCacheCli(pTracer, pTransportAsk.getLanguage(),
										wCache.getInstallDataRoot(), wCache.getInstallToolRoot() );
						
		CAdapiApplication wAdapiApplication = WorkCache.getX3World()
	 										.retreaveAdapiAppByX3AppId(pTransportAsk.getServer(), 
													  		pTransportAsk.getService(),
													  		pTransportAsk.getDossier()); 
		
		WorkCache.setAdapiApplication(wAdapiApplication);
		pAdapiAppId = wAdapiApplication.getId();
		pApplicationLangs = wAdapiApplication.getLangs();
		return WorkCache;
	}
	
	@Override
	public String stepToString() {
		switch (pStep) {
			case STEP_OPEN:
				return "OPEN SADFSQ CLIENT";
			case STEP_GETLIST:
				return "GET LIST OF ENTITY(ies)";
			case STEP_LOCK:
				return "LOCK ENTITY(ies)";
			case STEP_GETFILES:
				return "GET FILE(s)";
			case STEP_WAITGEN:
				return "WAIT GENERATOR(s)";
			case STEP_CLOSECLI:
				return "CLOSE SADFSQ CLIENT";
			case STEP_STOP:
				return "END OF JOB";
			default:
				return super.stepToString();
		}
	}

	
	@Override
	public String getHtmlInfos() {
    	StringBuilder wSB = new StringBuilder() ;
    	wSB.append(super.getHtmlInfos()) ;
    	wSB.append(CHtmlDoc.genLine(getHtmlNbEntities())) ;
    	wSB.append(pGenLauncher.getHtmlInfos()) ;
 
    	return wSB.toString() ;
	}

	/**
	 * Step 0. On success it returns 1 (STEP_OPEN). On any failure it returns STEP_STOP directly,
	 * because no Sadfsq client exists yet that would need closing.
	 */
	private int doStart(int aStep) {

  	int wNextStep = aStep ;
  	
  	StringBuilder wSB = new StringBuilder(".doStart:\t") ;
  	pTracer.trace(this, 1, wSB) ;
  	  	
  	StringBuilder wSBlog = new StringBuilder(256).append("Start: ") ;
  	wSBlog.append(pTransportAsk.toStringDescr()) ;
  	memoLogText(wSBlog.toString()) ;
  	
  	try {
  		CCacheCli wCache = CCacheSvc.getCacheCli() ;
  		pWorkCache = getNewCacheCli(wCache);
  		if (pTracer.traceLevelFilter(5)) {
  			StringBuilder wSB2 = new StringBuilder(".doStart\t") ;
  			CStringFacilities.addInStringDescr(wSB2, "AdapiAppId", pAdapiAppId) ;
  			wSB2.append(pWorkCache.toStringDescr()) ;
  			pTracer.trace(this, 5, wSB2.toString());
  		}
	 	  
  		wNextStep++ ;
  	} catch (Exception e) {
  		StringBuilder wSBe = new StringBuilder(".doStart\tERROR\n") ;
			
  		wSBe.append(CException.eInString(e)) ;
  		memoLogErr(wSBe.toString()) ;
  		pTracer.trace(this, 0, wSBe.toString()) ;
  		wNextStep = STEP_STOP ;
  	}

  	return wNextStep ;

	}



	/**
	 * Reads the server coordinates from the working cache's application, so doStart must have set
	 * pWorkCache. It configures an unsecured connection with reply and sequence timeouts, then
	 * connects. A refused connection or any exception leads to STEP_CLOSECLI; success leads to
	 * STEP_GETLIST.
	 */
	private int doOpenCli(int aStep) {

  	int wNextStep = aStep ;
	 
  	if (pTracer.traceLevelFilter(9)) {
  		pTracer.trace(this, 9, "doOpenCli") ; 
  	}
	 	 
  	try {
  		Map<String, String> wMap = getCurrentApplication() ;
	 	  
  		String wX3ServerHost = wMap.get("X3ServerHost");
  		// A missing or non-numeric port makes parseInt throw, and the catch below turns that into
  		// STEP_CLOSECLI.
  		int wX3ServerPort = Integer.parseInt(wMap.get("X3ServerPort"));
  		String wX3ServerDossier = wMap.get("X3ServerDossier");
  		String wAppId = wMap.get("appId");
	 	 
  		CSadfsqConfig wSadfsqConfig = new CSadfsqConfig(pTracer) ;
  		wSadfsqConfig.setHost(wX3ServerHost) ;
  		wSadfsqConfig.setPort(wX3ServerPort) ;
  		wSadfsqConfig.setUnSecureConnexion() ;
  		wSadfsqConfig.setTimeOutReply(10000) ;
  		wSadfsqConfig.setTimeOutSequence(30000) ;

  		if (pTracer.traceLevelFilter(9)) {
  			// Every buffer taken with popTraceBuffer is handed back with pushTraceBuffer after
  			// tracing, a pairing kept throughout this class.
  			CTraceBuffer wTraceBuffer = pTracer.popTraceBuffer() ;
  			wTraceBuffer.appendMethodName("doOpenCli") ;
  			wTraceBuffer.append(wSadfsqConfig.toStringDescrFull("\n"));
  			pTracer.trace(this, 9, wTraceBuffer) ;
  			pTracer.pushTraceBuffer(wTraceBuffer);
  		}
	 	  
  		// Unlike the trace blocks, this buffer is filled regardless of trace level, because the
  		// connection details always go into the memo log.
  		CTraceBuffer wLogBuffer = pTracer.popTraceBuffer();
  		wLogBuffer.append(LIB_OPENCLI);
  		wLogBuffer.appendDescr(LIB_ADAPIAPPLI, new String[] { wAppId});
  		wLogBuffer.append(LIB_RUNTIME);
  		wLogBuffer.append(LIB_KEY);
  		wLogBuffer.appendDescr(LIB_HOST, new String[] { wX3ServerHost });
  		wLogBuffer.appendDescr(LIB_PORT, wX3ServerPort);
  		wLogBuffer.appendDescr(LIB_FOLDER, new String[] { wX3ServerDossier });		
  		memoLogText(wLogBuffer.toString());
  		pTracer.pushTraceBuffer(wLogBuffer);
	 	  
  		// The client is stored in the field before connecting, so doCloseCli still ends it when
  		// connect returns a failed reply.
  		pSadfsqClient = new CSadfsqClient(pTracer, wSadfsqConfig) ;
  		CCommReply wReply = pSadfsqClient.connect() ;
	 	  
  		if (pTracer.traceLevelFilter(1)) {
  			CTraceBuffer wTraceBuffer = pTracer.popTraceBuffer() ;
  			wTraceBuffer.appendMethodName("doOpenCli");
  			wTraceBuffer.appendDescr("OpenSadfsqCli", wReply.isOk()); 
  			wTraceBuffer.append(pSadfsqClient.toStringDescr()) ;
  			pTracer.trace(this, 1, wTraceBuffer) ;
  			pTracer.pushTraceBuffer(wTraceBuffer);
  		}
	 	 
  		if (!wReply.isOk()) {
	 	 	  
  			StringBuilder wSBs = new StringBuilder(128) ;
  			wSBs.append(".doOpenCli\tOPEN ERROR:\t");
  			wSBs.append("Sadfsq server returned message(s):\n");
  			wSBs.append(wReply.getMessages().getAllMess());
	 	 	   	    
  			memoLogErr(wSBs.toString()) ;
	 	  
  			if (pTracer.traceLevelFilter(5)) {
  				pTracer.trace(this, 5, wSBs.toString()) ;
  			}
                                                                           
  			wNextStep = STEP_CLOSECLI ;
  		} else {
  			wNextStep++ ;
  		}
  	} catch (Exception e) {
	 	  
  		StringBuilder wSBe = new StringBuilder(".doOpenCli:\tERROR\n") ;
  		wSBe.append(CException.eInString(e)) ;

  		memoLogErr(wSBe.toString()) ;
  		pTracer.trace(this, 0, wSBe.toString()) ;
  		wNextStep = STEP_CLOSECLI ;
  	}
	 
  	return wNextStep ;

	}

	/**
	 * An unknown method throws at once. A request with a pattern id lists matching files through
	 * Sadfsq, with one entity per file. Otherwise exactly one entity is built from the request and
	 * its own time stamp. Throwable is caught, so even errors route to STEP_CLOSECLI.
	 */
	private int doGetList(int aStep) {
  	int wNextStep = aStep ;
	 
  	StringBuilder wSB = new StringBuilder(".doGetList:\t") ;
  	pTracer.trace(this, 1, wSB) ;
	 
  	try {
  		if (pTransportAsk.isMethodUknown()) {
  			throw new Exception(CStringFacilities.toStringDescr("unknown method", pTransportAsk.getMethod()));
  		} else {
  			if (pTransportAsk.hasPatternId()) {
  				addTransportEntitiesByAskListFiles(pTransportAsk.getDossier(),
	 					pTransportAsk.getGeneratorX3Entity(), 
	 					pTransportAsk.getLanguage(), 
	 					pTransportAsk.getId());
  			} else {
  				String wEntityLib = pTransportAsk.getGeneratorX3EntityLib() ;
  				addOneTransportEntity(wEntityLib, pTransportAsk.getId(), 
	 									pTransportAsk.getLanguage(), pTransportAsk.getMillisecsStamp());
  			}
  		}
  		// When the listing returns no files, pTransportEntities stays null, and the following
  		// steps check for null before using it.
  		if (pTransportEntities != null) {
  			setnbMaxEntities(pTransportEntities.size());
  		}
	 	  
  		StringBuilder wSBlog = new StringBuilder(256).append("GetList: ") ;
  		// The count is logged as -1 when no entity was created.
  		CStringFacilities.addInStringDescr(wSBlog, "NbTransportedEntities",
	 			 			pTransportEntities != null ? pTransportEntities.size() : -1);
  		memoLogText(wSBlog.toString()) ;

  		wNextStep++ ;
     			
  	} catch (Throwable e) {
	 	  
  		StringBuilder wSBe = new StringBuilder(".doGetList:\tERROR\n");
  		wSBe.append(CException.eInString(e)) ;

  		memoLogErr(wSBe.toString()); 
  		pTracer.trace(this, 0, wSBe.toString());
  		wNextStep = STEP_CLOSECLI ;
  	}
	 
  	return wNextStep ;
	}

	/**
	 * The default limit is 5000. The limit is replaced only when SEPARATOR_MAXFILES occurs and is
	 * followed by text that parses as an int: "ABC*,200" gives 200, while "ABC*," and "ABC*,x"
	 * keep 5000, since a parse failure is ignored. A null pattern also gives 5000.
	 */
	private int extractMaxFileFromPattern(String aPatternId) {
  	int wMaxFile = 5000 ;
  	int wPos = aPatternId != null ? aPatternId.indexOf(SEPARATOR_MAXFILES) : -1 ;
  	if (wPos > -1) {
  		if (wPos+1 < aPatternId.length()) {
  			try {
  				wMaxFile = Integer.parseInt(aPatternId.substring(wPos+1)) ;
  			} catch (Exception e) {
  				// Rien
  			}
  		}
  	}
	 
  	return wMaxFile;
	}

	/**
	 * Removes the folder prefix when present, then cuts at the first '.' left in the string. With
	 * folder "/d/x/" and path "/d/x/ABC.xml" the result is "ABC". If the prefix does not match, a
	 * dot inside the folder part is where the cut happens.
	 */
	private String extractFileName(String aXmlFilePath, String wXmlFolderPath) {
  	if (aXmlFilePath.startsWith(wXmlFolderPath)) {
  		int wLen = wXmlFolderPath.length() ;
  		aXmlFilePath = aXmlFilePath.substring(wLen);
  	}
  	int wPos = aXmlFilePath.indexOf('.') ;
  	if (wPos > -1) {
  		aXmlFilePath = aXmlFilePath.substring(0, wPos) ;
  	}
  	return aXmlFilePath ;
	}

	/**
	 * Appends one entity to the job's list, creating the list on the first call so that it is
	 * bound to pAdapiAppId. A stamp of -1, as used for listed files, makes execTransportEntities
	 * ask the server for the real stamp.
	 */
	private void addOneTransportEntity(final String aGeneratorX3Entity, 
							   final String aId, 
							   final String aLanguage, 
							   final long aStampMiilisecsp) {
  	if (pTracer.isTraceCallsOn()) {
  		CTraceBuffer wTB = pTracer.popTraceBuffer() ;
	 	
  		wTB.appendMethodName("addOneTransportEntity") ;
  		wTB.appendDescr("AdapiAppId", new String[]{pAdapiAppId});
  		wTB.appendDescr("GeneratorX3Entity", new String[]{aGeneratorX3Entity});
  		wTB.appendDescr(LIB_LANG, new String[]{aLanguage});
  		wTB.appendDescr(LIB_ID, new String[]{aId});
  		wTB.appendDescr(LIB_STAMP, aStampMiilisecsp);
  		pTracer.trace(this, 1, wTB) ;

  		pTracer.pushTraceBuffer(wTB) ;
  	}
	
	// Création du vector si ce n'est pas deja fait.
  	if (pTransportEntities == null) {
	 	
  		pTransportEntities = new CTransportEntities(pTracer, pAdapiAppId) ;
	 	
  	}
	 
  	CTransportEntity wTransportEntity = new CTransportEntity(pAdapiAppId,
  																													 aGeneratorX3Entity,
  																													 aId,
  																													 aLanguage,
  																													 aStampMiilisecsp,
  																													 "N",
  																													 "n/a");
	 
  	pTransportEntities.add(wTransportEntity);
	 	
  	if (pTracer.traceLevelFilter(9)) {
  		CTraceBuffer wTB = pTracer.popTraceBuffer() ;
	 	
  		wTB.appendMethodName("addOneTransportEntity") ;
  		wTB.append(wTransportEntity.toStringDescr());
  		pTracer.trace(this, 9, wTB) ;
	 	
  		pTracer.pushTraceBuffer(wTB) ;
  	}
	}

	/**
	 * Turns each listed file name into an entity. The numeric kind is converted to its label, and
	 * the stamp is -1 so the server stamp is fetched later.
	 */
	private void addTransportEntitiesByAskListFiles(String aX3Dossier, int aGeneratorX3Entity, String aLanguage, String aPatternId) throws Exception, CTransportSvcException {
  	String[] wXmlFileNamew = getListOfXmlFileNames(aX3Dossier, 
  													   									 aGeneratorX3Entity, 
  													   									 aLanguage,
  													   									 aPatternId);
  	int wMax = wXmlFileNamew.length;
  	for (int wI=0; wI<wMax; wI++) {
  		addOneTransportEntity(CGeneratorX3Entity.kindToKindLib(aGeneratorX3Entity), 
  				  	  	 	  wXmlFileNamew[wI], 
  				  	  	 	  aLanguage, 
  				  	  	 	  -1);
  	}
	 
	}

	/**
	 * Asks Sadfsq for the XML folder of the dossier, entity kind and language, then runs the
	 * server-side lsadx listing limited to wMaxFile entries and reduces each returned line to a
	 * bare file name. A failed reply at either call throws SADFSQ_ERROR with the full request
	 * context.
	 */
	private String[] getListOfXmlFileNames(String aX3Dossier, int aGeneratorX3Entity, String aLanguage, String aPatternId) throws Exception, CTransportSvcException {
		
		int wMaxFile = extractMaxFileFromPattern(aPatternId);
		// This must follow extractMaxFileFromPattern, which needs the separator and limit still
		// present in the raw pattern.
		aPatternId = removeMaxFileFromPattern(aPatternId);

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getListOfXmlFileNames");
			wTB.appendDescr("Folder", new String[] { aX3Dossier});
			wTB.appendDescr("IxvodexEntity", new String[] { CGeneratorX3Entity.kindToKindLib(aGeneratorX3Entity) });
			wTB.appendDescr("Language", new String[] { aLanguage });
			wTB.appendDescr("PatternId", new String[] { aPatternId });
			wTB.appendDescr("MaxFiles", wMaxFile);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CSadFsqFile wSadFsqFile = CServerMapper.buildSadFsqFileOfXmlDef(aX3Dossier, aGeneratorX3Entity, aLanguage, aPatternId);

		// SADFSQ
		// récupération du répertoire des xml d'un dossier pour un type d'entité
		CCommReply wReply = pSadfsqClient.askGetPath(wSadFsqFile);
		if (!wReply.isOk()) {
			StringBuilder wSBe = new StringBuilder(64);
			wSBe.append(wReply.getMessage()).append(':');
			CStringFacilities.addInStringDescr(wSBe, "Folder", aX3Dossier);
			CStringFacilities.addInStringDescr(wSBe, "IxvodexEntity", CGeneratorX3Entity.kindToKindLib(aGeneratorX3Entity));
			CStringFacilities.addInStringDescr(wSBe, "Language", aLanguage);
			CStringFacilities.addInStringDescr(wSBe, "PatternId", aPatternId);
			CStringFacilities.addInStringDescr(wSBe, LIB_MAXFILES, wMaxFile);
			throw new CTransportSvcException(CTransportSvcException.SADFSQ_ERROR, wSBe.toString());
		}
		// Au retour on a filtre=chemin+pattern
		String wXmlFileFilter = wReply.getStrValue();
		// The folder path is the text before the pattern in the returned filter. If the pattern
		// does not occur, substring(0, -1) throws, and doGetList's catch routes to STEP_CLOSECLI.
		int wPos = wXmlFileFilter.indexOf(aPatternId);
		String wXmlFolderPath = wXmlFileFilter.substring(0, wPos);

 		// construction de l'instruction permettant d'obtenir la liste des fichiers adx
		StringBuilder wCommande = new StringBuilder(256);
		// Gives a command of the form lsadx -n 200 -a <adxFolder> "<path>" "<name>.<ext>". The
		// quotes keep a path or name containing spaces as one argument.
		wCommande.append("lsadx -n ");
		wCommande.append(wMaxFile);
		wCommande.append(' ');
		wCommande.append("-a ");
		wCommande.append(wSadFsqFile.getAdxFolder());
		wCommande.append(' ');
		wCommande.append('"');
		wCommande.append(wSadFsqFile.getFilePath());
		wCommande.append('"');
		wCommande.append(' ');
		wCommande.append('"');
		wCommande.append(wSadFsqFile.getFileName());
		wCommande.append('.');
		wCommande.append(wSadFsqFile.getFileExt());
		wCommande.append('"');

		// Recherche et récupération de la liste des fichiers adx (max filescontenus dans le réperoire d'un dossier)
		wReply = pSadfsqClient.askForkProcess(wCommande.toString());
		if (!wReply.isOk()) {
			StringBuilder wSBe = new StringBuilder(64);
			wSBe.append(wReply.getMessage()).append(':');
			CStringFacilities.addInStringDescr(wSBe, "Folder", aX3Dossier);
			CStringFacilities.addInStringDescr(wSBe, "IxvodexEntity", CGeneratorX3Entity.kindToKindLib(aGeneratorX3Entity));
			CStringFacilities.addInStringDescr(wSBe, "Language", aLanguage);
			CStringFacilities.addInStringDescr(wSBe, "PatternId", aPatternId);
			CStringFacilities.addInStringDescr(wSBe, LIB_MAXFILES, wMaxFile);
			throw new CTransportSvcException(CTransportSvcException.SADFSQ_ERROR, wSBe.toString());
		}

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getListOfXmlFileNames");
			wTB.append(wReply.getStrValue());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Gestion de la liste de fichiers d'après Sadfsq
		StringTokenizer wST = new StringTokenizer(wReply.getStrValue(), "\n");
		int wMax = wST.countTokens();
		String[] wFileNames = new String[wMax];
		int wI = 0;
		while (wST.hasMoreTokens()) {
			wFileNames[wI] = extractFileName(wST.nextToken(), wXmlFolderPath);
			wI++;
		}

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getListOfXmlFileNames");
			wTB.appendDescr(LIB_NBFILES, wMax);
			wTB.appendDescr(LIB_MAXFILES, wMaxFile);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wFileNames;
	}



	/**
	 * Has two passes. The first expands entities: a multi-language entity with language "***"
	 * becomes one entity per application language. The second locks every entity with this job as
	 * the locker. The first loop bounds itself by the original size, so clones appended during it
	 * are not expanded again. With no entity list the step simply advances. Any exception routes
	 * to STEP_CLOSECLI, and doStop later releases whatever was locked.
	 */
	private int doLockEntities(int aStep) {
  	
  	int 	wNextStep = aStep;	  	

    if (pTracer.traceLevelFilter(1)) {
    	
			CTraceBuffer wTB = pTracer.popTraceBuffer() ;
    
			wTB.appendMethodName("doLockEntities");
			wTB.appendDescr( LIB_NB_ENTITIES, (pTransportEntities != null ? pTransportEntities.size() : -1)) ;
	        
 			pTracer.trace(this, 1, wTB) ;
			pTracer.pushTraceBuffer(wTB) ;
		    	
    }
    
   	try {
   		
   		int wMax = -1 ;
   		 			
   		if (pTransportEntities != null) {
	   		
   			CTransportEntity	wCurrentEntity = null;
			   			
			wMax = pTransportEntities.size();
   			int wNbLock = 0;
   			
			// split des entités au besoin. 
			   			   			
			for (int wI=0; wI<wMax; wI++) {
				
				wCurrentEntity = pTransportEntities.elementAt(wI);

		 	    if (pTracer.traceLevelFilter(1)) {
					CTraceBuffer 	wTB = pTracer.popTraceBuffer() ;				
					wTB.appendMethodName("doLockEntities");
					wTB.appendDescr("Entity", new String[] {wCurrentEntity.toStringDescr()}) ;
					pTracer.trace(this, 1, wTB) ;
					pTracer.pushTraceBuffer(wTB) ;
				}
                    
				if (wCurrentEntity.isSplitable()) {
					splitEntity(wCurrentEntity);
				}
				// The language "***" means all languages of the application.
				if (wCurrentEntity.isMultiLanguage() && wCurrentEntity.getLanguage().equals("***")) {
					splitMultiLang(wCurrentEntity) ;
				}
				
			}
			   			
			// lock des entités.
			   			
			wMax = pTransportEntities.size();

			for (int wJ=0; wJ<wMax; wJ++) {
	            wCurrentEntity = pTransportEntities.elementAt(wJ);
	            // The log records the lock key and, when the lock service reports a previous
	            // locker, that locker's class name; otherwise it records LIB_CANT_SWITCH.
	            CLockInfo wLockInfo = CLockSvc.getLockSvc().lock(wCurrentEntity, this) ;
	 	        StringBuilder wSBlog = new StringBuilder(256);
	 	        wSBlog.append(LABEL_SWITCH_LOCKER);
	 	        CStringFacilities.addInStringDescr(wSBlog, LIB_ENTITY, wCurrentEntity.toStringDescrMini());
	 	        if (wCurrentEntity.isSplited()) {
	 	        	wSBlog.append(' ').append(LIB_NEW_LOCK) ;
	 	        }
	 	        CStringFacilities.addInStringDescr(wSBlog, LIB_LOCK, wLockInfo.getLock().getKey());
	 	        String wOldLockerInfo = wLockInfo.hasOldLocker() ? CStringFacilities.getClasseName(wLockInfo.getOldLocker().getClass()) : LIB_CANT_SWITCH;
	 	        CStringFacilities.addInStringDescr(wSBlog, LIB_OLD_LOCKER, wOldLockerInfo);
	 	        memoLogText(wSBlog.toString()) ;
	 	        wNbLock++ ;
			}
				
		    if (pTracer.traceLevelFilter(5)) {
				CTraceBuffer 	wTB = pTracer.popTraceBuffer() ;				
				wTB.appendMethodName("doLockEntities");
				wTB.appendDescr(LIB_NB_LOCKED_ENTITIES, wNbLock) ;
				pTracer.trace(this, 5, wTB) ;
				pTracer.pushTraceBuffer(wTB) ;
		    }
		    StringBuilder wSBlog = new StringBuilder(256).append(LABEL_LOCK_ENTITIES) ;
		    CStringFacilities.addInStringDescr(wSBlog, LIB_NB_LOCKED_ENTITIES, wNbLock) ;
		    memoLogText(wSBlog.toString()) ; 
		  		
		}
		    		
    wNextStep++ ;
    
   	} catch (Exception e) {
			StringBuilder wSBe = new StringBuilder() ;
			wSBe.append(LIB_METHOD_DOLOCKENTITIES);
			wSBe.append("\tERROR\n");
			wSBe.append(CException.eInString(e)) ;
					 		
			memoLogErr(wSBe.toString()) ;
	  		pTracer.trace(this, LIB_METHOD_DOLOCKENTITIES, e) ;
	  		
	  		wNextStep = STEP_CLOSECLI;
   	}
    	  	
   	return wNextStep ;
    	
	}

	/**
	 * The first application language overwrites the entity's own language. Each further language
	 * gets a clone that is marked only-to-generate and split, then appended to the list. With
	 * languages ENG, FRA and GER, the original becomes ENG and two clones, FRA and GER, are added.
	 * With no application languages the entity keeps "***".
	 */
	protected void splitMultiLang(CTransportEntity aTransportEntity) {
	  	if (pTracer.traceLevelFilter(1)) {
	  		StringBuilder wSB = new StringBuilder(128);
			wSB.append(".splitMultiLang:\tBefore\t");
			wSB.append(CStringFacilities.toStringDescr(LIB_NB_ENTITIES, pTransportEntities.size()));
			wSB.append(CStringFacilities.toStringDescr("NbLang", pApplicationLangs.size()));
			pTracer.trace(this, 1, wSB);
	  	}
	  	int wMax = pApplicationLangs.size() ;
	  	String wLang;
		for (int wI = 0 ; wI < wMax ; wI++) {
			wLang = pApplicationLangs.elementAt(wI).getLang() ;
			if (wI == 0) {
				aTransportEntity.setLanguage(wLang) ;
			} else {
			    // Duplication de l'entité d'origine (transportEntity)
                // et changement de langue
				CTransportEntity wClone = (CTransportEntity) aTransportEntity.clone() ;
				wClone.setLanguage(wLang) ;
				wClone.setOnlyToGenerate() ;
				wClone.setSplited() ;
				pTransportEntities.addElement(wClone) ;
			}
		}
	  	if (pTracer.traceLevelFilter(1)) {
			StringBuilder wSB = new StringBuilder(128);
			wSB.append(".splitMultiLang:\tAfter\t");
			wSB.append(CStringFacilities.toStringDescr(LIB_NB_ENTITIES, pTransportEntities.size()));
			pTracer.trace(this, 1, wSB);
	  	}		  
	}

	private void splitEntity(CTransportEntity aTransportEntity) {
		
	  	if (pTracer.traceLevelFilter(1)) {
	  		StringBuilder   wSB = new StringBuilder(128) ;			  		

	  		wSB.append(".splitEntity:\t") ;
	  		CStringFacilities.addInStringDescr(wSB, "to be splitted", aTransportEntity.toStringDescr());

  			pTracer.trace(this, 1, wSB) ;
	  	}
	  	
	}
	
	/**
	 * Walks the list with one entity of look-ahead to compute break flags. A language break occurs
	 * when the next language differs. An entity break occurs on a language break, or when the
	 * server entity number changes. The last entity always has both flags true, which flushes any
	 * pending cumulative ask in lauchGen. The loop also ends early once isWaitForJobOk turns
	 * false. The returned flag reflects only the last entity processed.
	 */
	private boolean execTransportEntities() {
		
		boolean wOk = false;
		boolean wLecture = false;
		boolean wHasStamp = false;
		boolean wRuptureEntity = true;
		boolean wRuptureLangue = true;

		CTransportEntity wCurrentEntity = null;
		CTransportEntity wNextEntity = null;

		int wMax = pTransportEntities.size();
		int wEntityNumber = 0;
		wLecture = wEntityNumber < wMax;

		if (wLecture) {
			wNextEntity = pTransportEntities.elementAt(wEntityNumber);
		}

		while (wLecture && isWaitForJobOk()) {
			
			wOk = false;
			// The index is published through a synchronized setter, because getHtmlNbEntities
			// reads it while the job runs.
			setEntityNumber(wEntityNumber);
			
			wCurrentEntity = wNextEntity ;
			wNextEntity = null ; 
			wLecture = ++wEntityNumber < wMax; 
			wRuptureEntity = true; 
			wRuptureLangue = true; 
			
			if (wLecture) {
				wNextEntity = pTransportEntities.elementAt(wEntityNumber);
				wRuptureLangue = calcRuptureLang(wCurrentEntity, wNextEntity);
				if (!wRuptureLangue) {
					wRuptureEntity = wNextEntity.getServEntityNum() != wCurrentEntity.getServEntityNum();
				}
			}

			if (pTracer.traceLevelFilter(1)) {
				traceEntity(1, wCurrentEntity);
			}
			String wId = wCurrentEntity.getId();
			wOk = true;
			
			try {
				// An entity that needs no transport keeps wOk true, so it can still be generated
				// below.
				if (wCurrentEntity.mustBeTransported()) {
					
					wOk = false;
					StringBuilder wSBlog = new StringBuilder(128) ;					
	 				wSBlog.append("GetFile: ");
					CStringFacilities.addInStringDescr(wSBlog, LIB_ID, wId);
					
					// controle d'existance de la date
					long wTimeStamp = wCurrentEntity.getStampMillisec();
					CStringFacilities.addInStringDescr(wSBlog, "RequestTimeStamp", String.valueOf(wTimeStamp), CStringFacilities.timeToStringAAAAMMJJHHMMSS(wTimeStamp));
					
					// Controle si il y a une date sinon on interroge le serveur par sadfsq
					wHasStamp = wTimeStamp > 0 ;
					if (wHasStamp) {
						long wReste = wTimeStamp % 1000;
						wHasStamp = wReste == 0 ;
						wSBlog.append('\n') ;
						CStringFacilities.addInStringDescr(wSBlog, "HasStamp(reste)", wHasStamp, String.valueOf(wReste)) ;
					}
					if (!wHasStamp) {
						wTimeStamp = getRemoteXmlFileStamp(pTransportAsk.getDossier(),
															wCurrentEntity.getServEntityNum(),
															wCurrentEntity.getLanguage(),
															wId);
						wSBlog.append('\n') ;
						CStringFacilities.addInStringDescr(wSBlog, LIB_RTS, String.valueOf(wTimeStamp), CStringFacilities.timeToStringAAAAMMJJHHMMSS(wTimeStamp));
						wCurrentEntity.setStamp(wTimeStamp);
						if (pTracer.isTraceCallsOn()) {
							 traceEntity(1, wCurrentEntity);
						}
					}

					// Transport du fichier xml de #Dossier(aIxvodexEntity)(aLanguage)Id
					CSadFsqFile wSadFsqFile = CServerMapper.buildSadFsqFileOfXmlDef(pTransportAsk.getDossier(),
																wCurrentEntity.getServEntityNum(),
																wCurrentEntity.getLanguage(),
																wId);
					CStringFacilities.addInStringDescr(wSBlog, LIB_CANONICAL, wSadFsqFile.getCanonicalPath());
					// The same path builder used for the stamp query identifies the file to
					// download, so the stamp and the contents refer to the same server file.
					CCommReply wReply = getRemoteXmlFile(wSadFsqFile,
														pTransportAsk.getDossier(),
														wCurrentEntity.getServEntityNum(),
														wCurrentEntity.getLanguage());
					
					// Dépot du flux binaire dans le cache par l'objet PutFile :
					// cacheFile
					CCacheFile wCacheFile = wCurrentEntity.getCacheFile(pAdapiAppId);
					
					// Construction de la cacheRessoirce à positionner dans le cache
					CCacheRessource wCacheRessource = new CCacheRessource(wCacheFile.getExt(),
																wReply.getBinValue(),
																"NO",
																wTimeStamp);
					// Dépot dans le cache
					pWorkCache.putFile2(wCacheFile, wCacheRessource);
	                // dépot ok
					wOk = true;
					wSBlog.append('\n') ;
					CStringFacilities.addInStringDescr(wSBlog, LIB_PUTFILE, wOk, wCacheFile.getFilePath(pWorkCache));
					// The stamp read back from the cache is logged next to the requested one, so
					// the two can be compared in the memo log.
					long wWritedTimeStamp = pWorkCache.getTimeStamp2(wCacheFile);
					CStringFacilities.addInStringDescr(wSBlog, "WritedTimeStamp", String.valueOf(wWritedTimeStamp), CStringFacilities.timeToStringAAAAMMJJHHMMSS(wWritedTimeStamp));
					memoLogText(wSBlog.toString()) ;
					if (pTracer.isTraceParametersOn()) {
						traceCacheFile(5, wCacheFile, wSBlog);
					}
				}
				// Generation follows only a successful download, or an entity that needed no
				// transport.
				if (wOk &&  wCurrentEntity.mustBeGenerated()) {
					lauchGen(wCurrentEntity, wRuptureEntity, wRuptureLangue, pAdapiAppId) ;
				}
           
			} catch (Exception e) {
				StringBuilder wSBe = new StringBuilder(512);
				wSBe.append(".execTransportEntities");
				wSBe.append("\nENTITY\n");
				wSBe.append(wCurrentEntity.toStringDescr());
				wSBe.append("\nERROR\n");
				if (e instanceof CTransportSvcException) {
					wSBe.append(e.toString());
				} else {
					wSBe.append(CException.eInString(e));
				}
				memoLogErr(wSBe.toString(), e);
				pTracer.trace(this, 0, wSBe.toString());
				if (e instanceof CTransportSvcException) {
					wOk = false;
				}
				if (e instanceof CCommException) {
					int wWhy = ((CCommException) e).getWhy();
					if (wWhy == CCommException.CANT_SEND || wWhy == CCommException.NO_CONNECTION) {
						wOk = false;
					}
				}
			}
		}
		return wOk;
	}

	/**
	 * Starts a pending ask with the first entity or adds to the existing one. A cumulative entity
	 * with no entity break stays pending while the ask holds fewer than MAX_CUMUL entities.
	 * Otherwise the ask is queued to the launcher, counted, and cleared. If getNbEntities counts
	 * the added entities, 120 cumulative entities of one kind go out as 50, 50 and then 20, the
	 * last batch flushed by the final entity break.
	 */
	private void lauchGen(CTransportEntity aTransportEntity, boolean aRuptureEntity, boolean aRuptureLangue, String aAdapiAppId) throws CTransportSvcException {
		boolean wLaunch = true;
		if (pGeneratorAsk == null) {
			pGeneratorAsk = new CGeneratorAsk(pTransportAsk.getServer(), 
											  pTransportAsk.getService(), 
											  pTransportAsk.getDossier(), 
											  pTransportAsk.getLanguage(), 
											  this,
						 					  aTransportEntity);
		} else {
			pGeneratorAsk.addGeneratorEntity(aTransportEntity);
		}
		if (aTransportEntity.isCumulative() && !aRuptureEntity && pGeneratorAsk.getNbEntities() < MAX_CUMUL) {
			wLaunch = false;
		} else {
			if (wLaunch) {
				pGenLauncher.addAskToGenerate(pGeneratorAsk);
				pNbGeneration++;
				pGeneratorAsk = null;
			}
		}
	}

	/**
	 * A null language is treated as a value of its own: null and null gives no break, null against
	 * a value gives a break, and otherwise the strings are compared.
	 */
	private boolean calcRuptureLang(CTransportEntity aCurrentEntity, CTransportEntity aNextEntity) {
		String wCurrentLang = aCurrentEntity.getLanguage();
		String wNextlang = aNextEntity.getLanguage();
		if (wCurrentLang == null && wNextlang != null) {
			return true;
		}
		if (wCurrentLang != null && wNextlang == null) {
			return true;
		}
		if (wCurrentLang == null && wNextlang == null) {
			return false;
		}
		return !wNextlang.equals(wCurrentLang);
	}

	/**
	 * Downloads one file. A failed reply throws SADFSQ_FILE_ERROR, and the caller takes the file
	 * bytes from the returned reply.
	 */
	private CCommReply getRemoteXmlFile(CSadFsqFile aSadFsqFile, String aX3Dossier, int aGeneratorX3Entity, String aLanguage) throws Exception, CTransportSvcException {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getRemoteXmlFile");
			wTB.appendDescr("Folder", new String[] {aX3Dossier});
			wTB.appendDescr("IxvodexEntity", new String[] {CGeneratorX3Entity.kindToKindLib(aGeneratorX3Entity)});
			wTB.appendDescr("Language", new String[] {aLanguage});
			wTB.appendDescr("Id", new String[] {aSadFsqFile.getFileName()});
			wTB.appendDescr("Canonical", new String[] {aSadFsqFile.getCanonicalPath()});
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CCommReply wReply = pSadfsqClient.askGetFile(aSadFsqFile);
		if (!wReply.isOk()) {
			StringBuilder wSBe = new StringBuilder(64);
			wSBe.append(wReply.getMessage()).append(':');
			CStringFacilities.addInStringDescr(wSBe, "Dossier", aX3Dossier);
			CStringFacilities.addInStringDescr(wSBe, "GeneratorX3Entity", aGeneratorX3Entity);
			CStringFacilities.addInStringDescr(wSBe, "Language", aLanguage);
			throw new CTransportSvcException(CTransportSvcException.SADFSQ_FILE_ERROR, wSBe.toString());
		}
		return wReply;
	}

	/**
	 * The reply value is parsed as a long and multiplied by 1000, so "5" becomes 5000, which
	 * passes the whole-second check in execTransportEntities. A non-numeric reply throws
	 * NumberFormatException, which the per-entity catch handles.
	 */
	private long getRemoteXmlFileStamp(String aX3Dossier, int aGeneratorX3Entity, String aLanguage, String aFileName) throws Exception, CTransportSvcException {

		CCommReply wReply = callAskGetXmlFileStamp(aX3Dossier, aGeneratorX3Entity, aLanguage, aFileName);
		if (!wReply.isOk()) {
			StringBuilder wSBe = new StringBuilder(64);
			wSBe.append(wReply.getMessage()).append(':');
			CStringFacilities.addInStringDescr(wSBe, "Dossier", pTransportAsk.getDossier());
			CStringFacilities.addInStringDescr(wSBe, "GeneratorX3Entity", aGeneratorX3Entity);
			CStringFacilities.addInStringDescr(wSBe, "Language", aLanguage);
			throw new CTransportSvcException(CTransportSvcException.SADFSQ_FILE_ERROR, wSBe.toString());
		}

		String wValue = wReply.getStrValue();
		long wValueL = Long.parseLong(wValue);
		long wStamp = wValueL * 1000;
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getRemoteXmlFileStamp");
			wTB.appendDescr("ReplyStrValue", new String[] {wValue});
			wTB.appendDescr("Stamp", new String[] {CStringFacilities.timeToStringAAAAMMJJHHMMSS(wStamp)});
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wStamp;

	}

	/**
	 * Builds the same file descriptor that execTransportEntities uses for the download and asks
	 * the server for its stamp.
	 */
	private CCommReply callAskGetXmlFileStamp(String aX3Dossier, int aGeneratorX3Entity, String aLanguage, String aFileName) throws Exception, CTransportSvcException {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("callAskGetXmlFileStamp");
			wTB.appendDescr("Dossier", new String[] {pTransportAsk.getDossier()});
			wTB.appendDescr("GeneratorX3Entity", new String[] {CGeneratorX3Entity.kindToKindLib(aGeneratorX3Entity)});
			wTB.appendDescr("Language", new String[] {pTransportAsk.getLanguage()});
			wTB.appendDescr("Id", new String[] {aFileName});
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CSadFsqFile wSadFsqFile = CServerMapper.buildSadFsqFileOfXmlDef(aX3Dossier, aGeneratorX3Entity, aLanguage, aFileName);
		return pSadfsqClient.askGetStamp(wSadFsqFile);
	}

	/*------------------------------------------------------------------------------------------------------------------
	 * 
	 * 
	 * 		CODE de Step
	 * 
	 * 
	 */
	
	private void traceCacheFile(int filtreTraceMethod, CCacheFile aCacheFile, StringBuilder aLog) {
		// Labelled "doGetFiles" because it is only called from the download loop that doGetFiles
		// runs.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName("doGetFiles");
		wTB.append(" CacheFile AFTER transport");
		aCacheFile.addDescrInTB(wTB);
		wTB.append('\n');
		wTB.append(aLog);
		pTracer.trace(this, filtreTraceMethod, wTB);
		pTracer.pushTraceBuffer(wTB);
	}


	private void traceEntity(int filtreTraceMethod, CTransportEntity aTransportEntity) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName("doGetFiles");
		wTB.append(" TransportEntity BEFORE transport:");
		wTB.append(aTransportEntity.toStringDescr());
		pTracer.trace(this, filtreTraceMethod, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Runs the download loop only for a non-empty list. It always advances to STEP_WAITGEN, even
	 * after entity errors, so generation asks already queued are still waited for.
	 */
	private int doGetFiles(int aStep) {
  	int wNextStep = aStep;
  	  	
  	if (pTracer.traceLevelFilter(1)) {
  		CTraceBuffer wTB = pTracer.popTraceBuffer() ;
  		wTB.appendMethodName("doGetFiles") ;
  		wTB.appendDescr(LIB_NBFILES, pTransportEntities != null ? pTransportEntities.size() : -1) ;
  		pTracer.trace(this, 1, wTB) ;
  		pTracer.pushTraceBuffer(wTB) ;
  	}

		
  	if (pTransportEntities != null && pTransportEntities.size()>0) {
  		StringBuilder wSBlog = new StringBuilder(128).append("GetFiles: ") ;
			CStringFacilities.addInStringDescr(wSBlog, LIB_NBFILES, pTransportEntities.size());
	    memoLogText(wSBlog.toString()) ;
  		execTransportEntities();
	 	  
  		hasMemorizedTextErr();
	 	  
  	}
    wNextStep++;
    return wNextStep;
	}

	
	/**
	 * Returns the same step while the launcher reports activity, sleeping TEMPO_WAIT_GENERATORS
	 * between polls, so run() keeps calling it until the generators finish. It then advances to
	 * STEP_CLOSECLI.
	 */
	private int doWaitGenerator(int aStep) {
  	int wNextStep = aStep;
  	  	
  	if (pTracer.traceLevelFilter(1)) {
  		CTraceBuffer wTB = pTracer.popTraceBuffer();
  		wTB.appendMethodName("doWaitGenerator");
  		wTB.appendDescr(LIB_NB_ASK_TO_GEN, pGenLauncher.getNbAsks()); 
  		pTracer.trace(this, 1, wTB);
  		pTracer.pushTraceBuffer(wTB);
  	}
	 
  	if (!pGenLauncher.hasActivity()) {
  		wNextStep++;
  	} else {
  		tempo(TEMPO_WAIT_GENERATORS);
  	}
    return wNextStep;
	}

	
	/**
	 * Errors while ending the client are only traced; the job always moves on to STEP_STOP.
	 */
	private int doCloseCli(int aStep) {
  	int wNextStep = aStep;
  	pTracer.trace(this, 1, ".doCloseCli:\t");
  	try {
  		pSadfsqClient.end();
  	} catch (Exception e) {
			pTracer.trace(this, ".doCloseCli:\t", e);
  	}
  	wNextStep = STEP_STOP;
    return wNextStep;
	}

	/**
	 * An interrupted sleep simply ends the pause early.
	 */
	private void tempo(long aTime) {
  	try {
  		Thread.sleep(aTime);
  	} catch (Exception e) {
  		// Rien 
  	}
	}
	
	/**
	 * ",200" returns the default pattern "*", "ABC*,200" returns "ABC*", and a pattern without the
	 * separator, or null, is returned unchanged.
	 */
	private String removeMaxFileFromPattern(String aPatternId) {
  	int wPos = aPatternId != null ? aPatternId.indexOf(SEPARATOR_MAXFILES ) : -1 ;
  	if (wPos == 0) {
  		// c'est vraiment le pattern par défaut
  		return "*";
  	}
  	if (wPos > 0) {
  		return aPatternId.substring(0, wPos);
  	}
  	return aPatternId; 
	}

	
	@Override
	public void run() {
		getJobLauncher().addJobs(this) ;
		pStep = 0 ;
		
		setDurationStart();
		setWaitForJobOk(true) ;
		
		while (isWaitForJobOk()) {
			
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer() ;
				wTB.appendMethodName("run") ;
				wTB.append(stepToString()) ;
				pTracer.trace(this, 1, wTB) ;
				pTracer.pushTraceBuffer(wTB) ;
			}
		  
			switch(pStep) {
			case 0:
				pStep = doStart(pStep);
				break;
			case STEP_OPEN:
				pStep = doOpenCli(pStep);
				break;
			case STEP_GETLIST:
				pStep = doGetList(pStep);
				break;
			case STEP_LOCK:
				pStep = doLockEntities(pStep);
				break;
			case STEP_GETFILES:
				pStep = doGetFiles(pStep);
				break;
			case STEP_WAITGEN: 
				pStep = doWaitGenerator(pStep);
				break;
			case STEP_CLOSECLI: 
				pStep = doCloseCli(pStep);
				break;
			default:
				pStep = doStop(pStep);
				setWaitForJobOk(false);
				break;
			}
		}

		endJob();
	}

	/**
	 * Drops the working cache, releases the locks, then logs the job summary and the generator
	 * results before dumping the memo log. The step is returned unchanged.
	 */
	private int doStop(int aStep) {
		
		pWorkCache = null;
		
		int wNbEntityUnlocked = doUnlockEntities();

		if (pTracer.traceLevelFilter(1)) { 
			CTraceBuffer wTB = pTracer.popTraceBuffer() ;
			wTB.appendMethodName("doStop") ;
			wTB.appendDescr(hasMemorizedException() ? LIB_NB_UNLOCKED_ENTITIES : LIB_NB_UNLOCKED_ENTITIES, wNbEntityUnlocked ) ;
			pTracer.trace(this, 1, wTB) ;
			pTracer.pushTraceBuffer(wTB) ;
		}
		
		memoLogText(toLogText()) ;	
		
		memoLogText(pGeneratorResults.toLogText()) ;		
		
		dumpMemoLog() ;
   	
		return aStep;
	}

	/**
	 * Locks held by this job are released first. Only when none were found does it fall back to
	 * unlocking each entity by its key.
	 */
	private int doUnlockEntities() {
		int wNbEntityToBeUnlocked = doUnlockEntitiesbyLocker();
		if (wNbEntityToBeUnlocked==0) {
			wNbEntityToBeUnlocked = doUnlockEntitiesbyKey();
		}
		StringBuilder wSBlog = new StringBuilder(256) ;						
		CStringFacilities.addInStringDescr(wSBlog, LIB_NB_UNLOCKED_ENTITIES, wNbEntityToBeUnlocked) ;
        CStringFacilities.addInStringDescr(wSBlog, LIB_HAS_MEMORIZED_EXCEPTION, hasMemorizedException()) ;
		memoLogText(wSBlog.toString()) ;
		return wNbEntityToBeUnlocked;
	}

	/**
	 * Releases every lock owned by this job, passing along any memorized exception, and logs each
	 * released key.
	 */
	private int doUnlockEntitiesbyLocker() {
		List<CLock> wUnLockedLocks = CLockSvc.getLockSvc().unlockAll(this, getMemorizedException());
		int wNbEntityUnlocked = wUnLockedLocks.size() ; 
		if (wNbEntityUnlocked>0) {
			memoLogText(LIB_UNLOCK_BY_LOCKER) ; 
			for (int wI=0; wI<wNbEntityUnlocked; wI++) {
				CLock wLock = wUnLockedLocks.get(wI)  ; 	
				StringBuilder wSBlog = new StringBuilder(256) ;						
				wSBlog.append(LABEL_UNLOCK);
				CStringFacilities.addInStringDescr(wSBlog, LIB_LOCK, wLock.getKey()) ;
				memoLogText(wSBlog.toString()) ;
			}
		}
		return wNbEntityUnlocked;  
	}

	/**
	 * The count grows for every entity tried, even when no lock was found, so it counts attempts
	 * rather than removals.
	 */
	private int doUnlockEntitiesbyKey() {
		int wNbUnlock = 0;
		if (pTransportEntities != null) {
			memoLogText(LIB_UNLOCK_BY_KEYS) ; 
			int wMax = pTransportEntities.size() ;
			for (int wJ = 0 ; wJ < wMax ; wJ++) {
				CTransportEntity wCurrentEntity = pTransportEntities.elementAt(wJ) ;
                CLock wLock = CLockSvc.getLockSvc().unlock(wCurrentEntity, getMemorizedException()) ;
	 	        boolean wRemoved = wLock != null ;
	 	        StringBuilder wSBlog = new StringBuilder(256) ;						
	 	        wSBlog.append(LABEL_UNLOCK);
	 	        CStringFacilities.addInStringDescr(wSBlog, LIB_ENTITY, wCurrentEntity.toStringDescrMini());
	 	        CStringFacilities.addInStringDescr(wSBlog, LIB_REMOVED, wRemoved);
	 	        if (!wRemoved) {
	 	        	wSBlog.append(LABEL_UNLOCK_PB) ; 
	 	        } else {
	 	        	wLock.addDescrInSB(wSBlog);
	 	        }
	 	        memoLogText(wSBlog.toString()) ;
	 	        wNbUnlock++ ;
			}
		}
		return wNbUnlock;  
	}

	
	
	/*------------------------------------------------------------------------------------------------------------------
	 * 
	 * 		GETTER / SETTERS
	 * 
	 */
	protected synchronized int getEntityNumber() {
		return pEntityNumber;
	}

	protected synchronized void setEntityNumber(int anEntityNumber) {
		this.pEntityNumber = anEntityNumber;
	}

	/**
	 * Reads and writes pStep, the value that decides which step run() executes next.
	 */
	protected synchronized int getOrderToSend() { 
	    return pStep ;
	} 
	
	protected synchronized void setOrderToSend(int aOrder) {
		pStep = aOrder ;
	}
	
	protected synchronized CTransportSvcException getRunningError() {
		return pRunningError;
	}

	protected synchronized void setRunningError(CTransportSvcException aException) {
		pRunningError = aException;
	}
	
	protected synchronized int getnbMaxEntities() {
		return this.pnbMaxEntities;
	}

	protected synchronized void setnbMaxEntities(int aNbMaxFile) {
		this.pnbMaxEntities = aNbMaxFile;
	}
	
	/*------------------------------------------------------------------------------------------------------------------
	 * 
	 * 		TRACE / DUMP / REMONTEE ARBORESCENCE / DESCRIBER
	 * 
	 * 
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Adds the entity count, and the generation count only when at least one ask has been
		// queued.
		super.addDescrInSB(aSB);							    
		CStringFacilities.addInStringDescr(aSB, "NbFile(s)", pnbMaxEntities);
		if (pNbGeneration > 0 ) {
			CStringFacilities.addInStringDescr(aSB, "NbGeneration(s)", pNbGeneration); 
		}
		return aSB;
	}
	
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		    
		super.addDescrInTB(aTB);							    
		aTB.appendDescr("NbFile(s)", pnbMaxEntities);
		if (pNbGeneration > 0) {
			aTB.appendDescr("NbGeneration(s)", pNbGeneration); 
		}
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		// Reserves room for the two extra entries added above.
		return super.getLengthOfDescr() + 128;
	}

	@Override
	public String whoIAm() {
		StringBuilder wSB = new StringBuilder() ;
		wSB.append(CTransportJob.class.getSimpleName()).append('_').append(this.hashCode());
		return CStringFacilities.toStringDescr("ILocker", wSB.toString()) ;
	}

	
	@Override
	public void storeJobResult(CGeneratorResult aResult) {
		if (pTracer.traceLevelFilter(5)) {
			StringBuilder wSB = new StringBuilder(128).append(".storeJobResult:\t");
			CStringFacilities.addInStringDescr(wSB, "GeneratorResult", aResult.getResultInfos()) ;	 
			pTracer.trace(this, 5,  wSB.toString()) ;
		}
		pGeneratorResults.add(aResult);
	}

	/*------------------------------------------------------------------------------------------------------------------
	 * 
	 * 
	 * 	Fonction extérieures à l'utilisation standard
	 * 
	 * 
	 */
	
	protected Map<String, String> getCurrentApplication() {
  	// The port is stored as text and parsed back by doOpenCli. Hashtable rejects null values, so a
  	// missing host or folder id throws here, and doOpenCli's catch turns that into STEP_CLOSECLI.
  	Map<String, String> map = new Hashtable<String, String>();
  	CAdapiApplication wAdapiApplication = pWorkCache.getAdapiApplication();
  	CX3Runtime wX3Runtime = wAdapiApplication.getMainRuntime();
	
	// map des carctéristiques du serveur X3 du dossier en cours (maps des caches application)
  	map.put("X3ServerHost", wX3Runtime.getHost());
  	map.put("X3ServerPort", Integer.toString(wX3Runtime.getPort()));
  	map.put("X3ServerDossier", wAdapiApplication.getFolderId());
  	map.put("appId", wAdapiApplication.getId());
  	return map;
	}


	public String toLogText() {
		StringBuilder wSB = new StringBuilder() ;
	    wSB.append("Job: ") ;
		wSB.append(toStringDescr());
		return wSB.toString() ;
	} 

	  /**
	   * Shows 1-based progress: an index of 3 with 10 entities gives "4/10". Index 0 is shown as
	   * "0/10".
	   */
	  private String getHtmlNbEntities() {
		    StringBuilder wSB = new StringBuilder(8) ;

		    int wNb = getEntityNumber();
		    if (wNb>0) wNb++ ;
		    wSB.append(wNb).append('/').append(getnbMaxEntities()) ;
		    
		    return CStringFacilities.toStringDescr("NbEntity(ies)", wSB.toString() );
		  }

	/*------------------------------------------------------------------------------------------------------------------
	 * 
	 * 
	 * 	VARIABLES DE CLASSES
	 * 
	 * 
	 */
	
	
	protected final ITracer pTracer;
	/**
	 * Set by getNewCacheCli, and also used as the application id for new entities and cache files.
	 */
	protected String pAdapiAppId = "" ;
	protected CTransportConfig pTransportConfig = null;
	protected CTransportAsk pTransportAsk = null;
	/**
	 * Stays null until the first entity is added.
	 */
	protected CTransportEntities pTransportEntities = null;
	protected CCacheCli pWorkCache = null;
	/**
	 * Languages of the resolved application, used by splitMultiLang.
	 */
	Vector<CAdapiApplicationLang> pApplicationLangs = null;
	/**
	 * Ask still being filled with cumulative entities; lauchGen sets it back to null once it is
	 * queued.
	 */
	CGeneratorAsk pGeneratorAsk = null;
	CGeneratorResults pGeneratorResults = new CGeneratorResults(); 
	/**
	 * Zero-based index of the entity being processed.
	 */
	int pEntityNumber = 0;
	boolean pWaitForSequenceOk;
	CSadfsqClient pSadfsqClient;
	private final CGeneratorLauncher pGenLauncher;
	/**
	 * Number of asks queued to the generator launcher.
	 */
	int pNbGeneration = 0; 
	CTransportSvcException pRunningError = null;
	/**
	 * Total number of entities found by doGetList, used as the progress denominator.
	 */
	int pnbMaxEntities = 0 ;

	
	// Pour les listes par exemple.
	static final char SEPARATOR_MAXFILES = ',' ;
	
	
	// Libellés	
	static final String LIB_METHOD_GETLXFN = "getListOfXmlFileNames" ;
	static final String LIB_METHOD_DOWAITGEN = "doWaitGenerator";
	static final String LIB_METHOD_DOSTOP = "doStop" ;	
	static final String LIB_METHOD_DOLOCKENTITIES = "doLockEntities";
	
	static final String LABEL_LOCK_ENTITIES = "Lock Entities: " ;
	static final String LABEL_SWITCH_LOCKER = "Switch locker: " ;
	static final String LABEL_UNLOCK = "unlock" ;
	static final String LABEL_UNLOCK_PB = " ERROR LOCK NOT FOUND." ;

	static final String LIB_PATTERNID = "PatternId";
	static final String LIB_MAXFILES = "MaxFiles";
	static final String LIB_NBFILES = "NbFiles";
	
	static final String LIB_FOLDER = "Folder";
	static final String LIB_ADXENTITY = "IxvodexEntity";
	static final String LIB_ENTITY = "Entity";
	static final String LIB_LANG = "Language";
	static final String LIB_ID = "Id";
	static final String LIB_CANONICAL = "Canonical";
	
	static final String LIB_OPENCLI = "OpenCli:" ;
	static final String LIB_ADAPIAPPLI = "AdapiApplication: " ;
	static final String LIB_RUNTIME = " ==> Runtime:" ;
	static final String LIB_KEY = " ==> Key:" ;
	static final String LIB_HOST = "Host" ;
	static final String LIB_PORT = "Port" ;

	static final String LIB_RTS = "RemoteTimeStamp";
	static final String LIB_STAMP = "Stamp";
	static final String LIB_RSTRVALUE = "ReplyStrValue";

	static final String LIB_METHOD_GETRXF = "getRemoteXmlFile" ;
	static final String LIB_METHOD_GETRSFTS = "getRemoteXmlFileStamp" ;
	
	static final String LIB_REMOVED = "Removed" ;
	static final String LIB_PUTFILE = "PutFile" ;
	static final String LIB_LOCK = "Lock" ;
	
	static final String LIB_NEW_LOCK = "splited entity : new lock created";
	static final String LIB_OLD_LOCKER = "oldLocker" ;
	static final String LIB_CANT_SWITCH = "NO OLD LOCKER" ;
	
	static final String LIB_HAS_MEMORIZED_EXCEPTION = "HasMemorizedException" ;
	
	static final String LIB_UNLOCK_BY_KEYS = "UnLock entities with their keys (abnormal method!) : " ;
	static final String LIB_UNLOCK_BY_LOCKER = "UnLock entities locked by this Job : " ;
	
	final static String LIB_NB_ENTITIES = "NbEntities" ;
	final static String LIB_NB_HOLDED_ENTITIES = "NbEntityHolded" ;
	final static String LIB_NB_UNLOCKED_ENTITIES = "NbUnLockedEntities" ;
	final static String LIB_NB_LOCKED_ENTITIES = "NbLockedEntities" ;
	final static String LIB_NB_ASK_TO_GEN = "NbAskToGenerate" ;
	
	// Etapes du traitement
	static final int STEP_OPEN = 1 ;
	static final int STEP_GETLIST = 2 ;
	static final int STEP_LOCK = 3 ;
	static final int STEP_GETFILES = 4 ;
	static final int STEP_WAITGEN = 5 ;
	static final int STEP_CLOSECLI = 6 ;
	
	/**
	 * Any step value not handled in run(), this one included, leads to doStop.
	 */
	static final int STEP_STOP = 99 ;
	
	// TEMPO
	private static final int TEMPO_WAIT_GENERATORS = 500;
	
	
}
