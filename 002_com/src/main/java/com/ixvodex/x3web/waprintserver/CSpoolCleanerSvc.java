package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CSpoolCleanerSvc extends CServletSvc {

	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;

	public static final String SVC_VERSION = "X3WebJuliet";

	/**
	 * Date de création de la build.
	 */
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";

	/**
	 * Numéro de la build.
	 */
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

	/** titre du service. */
	private static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("cleaner.svc");

	/** URL standard de cette servlet. */
	public static final String SVC_URL = "/servlet/SpoolCleanerSvc";

	/** Durée standard de stationnement des résultat dans la pool. */
	static final long RESULT_DURATION_STD = 60 * 60;

	/** Durée mini de stationnement des résultat dans la pool. */
	static final long RESULT_DURATION_MINI = 60;

	private ITracer pTracer;

	private CSpoolCleanerPageView pSpoolCleanerPageList;

	/** Le spooling est-il activé pour l'installation ? */
	private boolean pSpoolOn = false;

	/** Durée maximum de stationnement des résultats dans la pool. */
	private long pSpoolMaxResultDuration = 0L;

	/** Nom local du dossier de la pool de spooling. */
	private String pSpoolFolderPath = null;

	/** Tache qui nettoie la pool. */
	private CCleaner pCleaner;

	/**
	 * Construction.
	 */
	public CSpoolCleanerSvc() {
		super(SVC_TITLE, new CSpoolCleanerMenu(), CWebAppSvc.getWebAppResources());

		setFirstPage(CSpoolCleanerContext.PAGE_CLEANER_VIEW);
		setVersion(SVC_VERSION);
		// The URL is relative, two levels up and then the web app's virtual path; for a virtual
		// path "/app" it becomes "../../app/servlet/SpoolCleanerSvc".
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);

		this.pTracer = CPrintTraceSvc.getPrintTraceSvc().getTracer();
		this.pSpoolCleanerPageList = new CSpoolCleanerPageView(this, this.pTracer, getMenu());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doGet(HttpServletRequest aHttpServletRequest, HttpServletResponse aHttpServletResponse)
			throws IOException, ServletException {

		CSpoolCleanerContext wContext = new CSpoolCleanerContext(aHttpServletRequest);
		if (this.pTracer.traceLevelFilter(1)) {
			StringBuilder wSB = new StringBuilder(128).append(".doGet\t");
			wSB.append(wContext.toStringDescr());

			this.pTracer.trace(this, 1, wSB);
		}

		int wCurrent = wContext.getCurrent();
		// 0 means no page was chosen in the request, so the default page 21 is used and recorded
		// in the context.
		if (wCurrent == 0) {
			wCurrent = CSpoolCleanerContext.PAGE_CLEANER_VIEW;
			wContext.setChoice(wCurrent);
		}

		// ........................................................................................
		// Action réelle. Une CServletException remonte si problème de réalisation.
		// ........................................................................................
		CServletResponse wDocument;
		// Only CServletException becomes an error page; any other exception propagates out of
		// doGet.
		try {
			wDocument = switchPage(wCurrent, wContext);
		} catch (CServletException e) {
			wDocument = genDocError(wContext, e);
		}

		wDocument.send(aHttpServletResponse);
	}

	/**
	 * Retourne le nombre donné par la tâche de nettoyage, -1 s'il n'y a pas de tâche.
	 */
	long getNbCleanRunning() {
		// -1 also covers an init that failed before the cleaner was built.
		return this.pCleaner != null ? this.pCleaner.getNbCleanRunning() : -1;
	}

	/**
	 * Retourne le nom local du dossier de la pool.
	 */
	String getSpoolFolderPath() {
		return this.pSpoolFolderPath;
	}

	/**
	 * @return la valeur de la propriété 'pSpoolMaxResultDuration'
	 */
	synchronized long getSpoolMaxResultDuration() {
		return this.pSpoolMaxResultDuration;
	}

	/**
	 * Retourne l'état d'activation du spooling.
	 */
	boolean getSpoolOn() {
		return this.pSpoolOn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroy() {
		log(CServletFacilities.buildLigneBegin(getTitle()));
		// Errors are caught so that super.destroy and the end log line always run.
		try {
			boolean wHasCleanerToStop = (this.pCleaner != null);
			long wDuration = 0L;

			log("has Cleaner to stop = [%b]", wHasCleanerToStop);
			if (wHasCleanerToStop) {
				long wStartTime = System.currentTimeMillis();
				// Timed so the log shows how long stopping the cleaner took.
				this.pCleaner.stopRun();
				wDuration = System.currentTimeMillis() - wStartTime;
				log("Cleaner stoping duration = [%d]", wDuration);
			}

			StringBuilder wSB = new StringBuilder();
			wSB.append("STOP CLEANER SVC§");
			CStringFacilities.addInStringDescr(wSB, "hasCleanerToStop", wHasCleanerToStop);
			if (wHasCleanerToStop) {
				CStringFacilities.addInStringDescr(wSB, "isStoped", this.pCleaner != null
						? String.valueOf(!this.pCleaner.isStarted())
						: "???");
				CStringFacilities.addInStringDescr(wSB, "stopingDuration", wDuration);

			}
			CPrintLogSvc.getFormatedLog().logLine(this, wSB.toString());
		} catch (Throwable t) {
			logErrOnDestroy(t);
			this.pTracer.trace(this, ".destroy", t);
			CPrintLogSvc.getFormatedLog().logErr(this, "STOP CLEANER SVC§", CException.eInString(t));
		}
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		try {
			// ..... Infos de démarrage et Installation du spooling ....................................
			StringBuilder wSB = new StringBuilder();
			wSB.append("START CLEANER SVC§");
			CStringFacilities.addInStringDescr(wSB, "WebAppPath", getUrl());
			CPrintLogSvc.getFormatedLog().logLine(this, wSB.toString());

			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			CXFileDir wDataTemporaryDir = CWebAppSvc.getInstallParams().getDataTemporaryDir();
			CXFileDir wTempSpoolDir = new CXFileDir(wDataTemporaryDir, "PRINTSPOOL");

			// ... Dossier global de spooling des résultats ..........................................
			setSpoolFolderPath(wTempSpoolDir.getAbsolutePath());
			String wFolderPathInfo = CStringFacilities.toStringDescr("SpoolFolderPath", this.pSpoolFolderPath);
			log(wFolderPathInfo);
			CPrintLogSvc.getFormatedLog().logText(wFolderPathInfo);

			// ... Mode d'activité du spooling pour la globalité de l'installation ..................
			setSpoolOn(calcSpoolOn(wInstallParams));
			String wSpoolOnInfo = CStringFacilities.toStringDescr("SpoolOn", this.pSpoolOn);
			log(wSpoolOnInfo);
			CPrintLogSvc.getFormatedLog().logText(wSpoolOnInfo);

			// ... Fréquence de nettoyage de la pool ....................................................
			setSpoolMaxResultDuration(calcSpoolMaxResultDuration(wInstallParams));
			String wSpoolDurationInfo =
					CStringFacilities.toStringDescr("SpoolMaxResultDuration", this.pSpoolMaxResultDuration);
			log(wSpoolDurationInfo);
			CPrintLogSvc.getFormatedLog().logText(wSpoolDurationInfo);

			// ... Lancement du nettoyage automatique .....................................................
			this.pCleaner = new CCleaner(this.pTracer, this);
			CPrintLogSvc.getFormatedLog().logText(CStringFacilities.toStringDescr("Cleaner.isAlive", this.pCleaner.isStarted()));

		} catch (Throwable t) {
			logErrOnInit(t);
			this.pTracer.trace(this, ".init", t);
			CPrintLogSvc.getFormatedLog().logErr(this, "START CLEANER SVC§", CException.eInString(t));
		} finally {
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}

	/**
	 * Retourne la propriété de la section Print pour l'activation du spooling.
	 * 
	 * @param aInstallParams
	 * @return true si la propriété vaut "on", false sinon ou en cas d'erreur
	 */
	private boolean calcSpoolOn(CInstallParams aInstallParams) {
		try {
			// A missing property gives null, whose equalsIgnoreCase throws, so the result is
			// false. Only "on" in any case enables spooling.
			String wValue = aInstallParams.getProperty("print.cserverpool.spool.on");
			return wValue.equalsIgnoreCase("on");
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Retourne la propriété de la section Print pour la fréquence de nettoyage de la pool d'impression.
	 * @param aInstallParams
	 * @return la valeur lue, ou la durée standard si elle est absente ou invalide
	 */
	private long calcSpoolMaxResultDuration(CInstallParams aInstallParams) {
		try {
			// A missing or non-numeric value yields 3600. Zero or negative values are returned as
			// read.
			String wValue = aInstallParams.getProperty("print.cserverpool.spool.clean.frequency");
			return Long.parseLong(wValue);
		} catch (Throwable t) {
			return CSpoolCleanerSvc.RESULT_DURATION_STD;
		}
	}

	/**
	 * Activation ou désactivation du spooling.
	 * @param aSpoolOn true si le spooling est activé.
	 */
	void setSpoolOn(boolean aSpoolOn) {
		this.pSpoolOn = aSpoolOn;
	}

	/**
	 * Propriété 'pSpoolMaxResultDuration'.
	 * @param aSpoolCleanFreqency la nouvelle valeur pour la propriété 'pSpoolMaxResultDuration'
	 */
	synchronized void setSpoolMaxResultDuration(long aSpoolCleanFreqency) {
		this.pSpoolMaxResultDuration = aSpoolCleanFreqency;
	}

	/**
	 * Propriété 'pSpoolFolderPath'.
	 * @param aSpoolFolderPath la nouvelle valeur de la propriété 'pSpoolFolderPath'
	 */
	void setSpoolFolderPath(String aSpoolFolderPath) {
		this.pSpoolFolderPath = aSpoolFolderPath;
	}

	/**
	 * Basculement d'une page à une autre.
	 * {@inheritDoc}
	 */
	@Override
	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException {

		switch (aPageId) {

			case CSpoolCleanerContext.PAGE_CLEANER_VIEW:
				return this.pSpoolCleanerPageList.genDoc(aContext);

			default:
				// .................................................................................
				// Délégation des pages génériques à la classe parente
				// .................................................................................
				return super.switchPage(aPageId, aContext);
		}
	}

}
