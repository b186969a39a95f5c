/*
 * Serves the spool cleaner admin page: genDoc resolves the auto-refresh delay and the result
 * duration from the request, with fallbacks, and runs a CLEAN or SET action. It then builds the
 * page: an optional meta refresh header, a form with the buttons and settings, and a view of the
 * spool folder. calcSize and cleanSpool both list the service's spool folder and handle regular
 * files only, skipping directories. Their errors go to the tracer and to the context, which genDoc
 * shows on the same page. The owning service provides the folder path and the shared maximum
 * result duration, whose getter and setter are synchronized.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

import java.io.File;
import java.util.ArrayList;

public class CSpoolCleanerPageView extends CPage {

	/**
	 * Prefix of every resource key below except LIB_DURATION; the constructor also uses it to look
	 * up the page title.
	 */
	private static final String PAGE_TITLE = "cleaner.view";

	/**
	 * Action names sent by the buttons and compared with isAction; REFRESH is also put back into
	 * the context whenever auto refresh is on.
	 */
	private static final String BTN_REFRESH = "REFRESH";
	private static final String BTN_CLEAN = "CLEAN";
	private static final String BTN_SET = "SET";

	/**
	 * Request parameter names, matching the delay select and the duration text input generated
	 * below.
	 */
	private static final String PARAM_DELAY = "refreshdelay";
	private static final String PARAM_RESULT_DURATION = "resultduration";

	final static String LIB_BTN_CLEAN = PAGE_TITLE + ".btn.clean";
	final static String LIB_BTN_REFRESH = PAGE_TITLE + ".btn.refresh";

	final static String LIB_DELAY = PAGE_TITLE + ".auto";

	final static String LIB_AUTO_NO = PAGE_TITLE + ".auto.no";
	final static String LIB_AUTO_5s = PAGE_TITLE + ".auto.5s";
	final static String LIB_AUTO_30s = PAGE_TITLE + ".auto.30s";
	final static String LIB_AUTO_1m = PAGE_TITLE + ".auto.1m";
	final static String LIB_AUTO_10m = PAGE_TITLE + ".auto.10m";

	final static String LIB_LEGEND_SETTINGS = PAGE_TITLE + ".legend.settings";
	final static String TEXT_EXPLAIN = PAGE_TITLE + ".text.explain";
	final static String LIB_RESULT_DURATION = PAGE_TITLE + ".lib.duration";
	final static String LIB_BTN_SET = PAGE_TITLE + ".btn.set";

	final static String LIB_LEGEND_INFOS = PAGE_TITLE + ".legend.infos";
	final static String LIB_PATH = PAGE_TITLE + ".lib.path";
	final static String LIB_NB_FIND = PAGE_TITLE + ".lib.nb.finding";
	final static String LIB_SIZE = PAGE_TITLE + ".lib.size";

	final static String LIB_DURATION = "duration";

	/**
	 * Default refresh delay in seconds when neither the request nor the context gives one; 30
	 * matches the third select option, so that option shows as selected.
	 */
	private static final int STD_DELAY = 30;

	private CSpoolCleanerSvc pSpoolCleanerSvc;

	private CResources pResources;

	private ITracer pTracer;

	/**
	 * The title lookup has to run inside the super call, so it reads the resources straight from
	 * the service before any field is set.
	 */
	public CSpoolCleanerPageView(CSpoolCleanerSvc aServerPoolSvc, ITracer aTracer, CMenu aMenu) {
		super(aServerPoolSvc, aMenu, aServerPoolSvc.getResources().getTitle(PAGE_TITLE));
		this.pSpoolCleanerSvc = aServerPoolSvc;
		this.pResources = aServerPoolSvc.getResources();
		this.pTracer = aTracer;
	}

	/**
	 * Returns the total bytes of the regular files in the spool folder, e.g. files of 100 and 250
	 * bytes plus a subfolder give 350. It returns -1 if listing fails, since wSize is reset to 0
	 * only after the listing succeeds. A failure while summing returns the partial sum reached so
	 * far.
	 */
	private long calcSize(CContext aContext) {
		long wSize = -1L;
		try {
			ArrayList<File> wFiles = CFileFacilities.listFiles(this.pSpoolCleanerSvc.getSpoolFolderPath());
			wSize = 0L;
			int wMax = wFiles.size();
			for (int wI = 0; wI < wMax; wI++) {
				File wFile = wFiles.get(wI);
				if (wFile.isFile()) {
					wSize = wSize + CFileFacilities.getFileSize(wFile);
				}
			}

		} catch (Throwable e) {
			this.pTracer.trace(this, "calcSize", e);
			aContext.setError(e.getLocalizedMessage());
		}
		return wSize;
	}

	/**
	 * Deletes each regular file, but returns only the outcome of the last delete attempted. For
	 * example, three files where only the last deletion succeeds give true. It gives false when
	 * there are no files or listing fails; genDoc ignores the value.
	 */
	private boolean cleanSpool(CContext aContext) {
		boolean wResult = false;
		try {
			ArrayList<File> wFiles = CFileFacilities.listFiles(this.pSpoolCleanerSvc.getSpoolFolderPath());
			int wMax = wFiles.size();
			for (int wI = 0; wI < wMax; wI++) {
				File wFile = wFiles.get(wI);
				if (wFile.isFile()) {
					wResult = wFile.delete();
				}
			}

		} catch (Throwable e) {
			this.pTracer.trace(this, "cleanSpool", e);
			aContext.setError(e.getLocalizedMessage());
		}
		return wResult;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CServletResponse genDoc(CContext aContext) throws CServletException {
		// Start time for the generation duration printed at the bottom of the page.
		long wStartTime = System.currentTimeMillis();
		aContext.setCurrent(CSpoolCleanerContext.PAGE_CLEANER_VIEW);

		// ............................................................................................
		// Calcul du délai de rafraichissement.
		// La priorité est donnée à ce qui arrive dans REQUEST.
		// Si aucun paramètre dans REQUEST et qu'il y a un stocké dans context, on retient celui du
		// context.
		// Si aucun paramètre trouvé : on retient le délai Standard.
		// ............................................................................................
		int wDelay = STD_DELAY;
		try {
			// A missing or non-numeric parameter throws and falls back to the context delay, e.g.
			// "abc" with a stored 60 gives 60. A negative number is accepted and later behaves
			// like 0.
			wDelay = Integer.parseInt(aContext.getHttpServletRequest().getParameter(PARAM_DELAY));
		} catch (Exception e) {
			if (aContext.hasDelay()) {
				wDelay = aContext.getDelay();
			}
		}

		// ............................................................................................
		// Calcul de la durée de retrait d'un résultat en seconde.
		// La priorité est donnée à ce qui arrive dans REQUEST.
		// Si aucun paramètre dans REQUEST, on retient celui du service.
		// ............................................................................................
		long wCleanFreq = CSpoolCleanerSvc.RESULT_DURATION_STD;
		try {
			// A missing or invalid value falls back to the service's current duration; an explicit
			// value below the minimum is raised just after, e.g. "10" becomes 60.
			wCleanFreq = Long.parseLong(aContext.getHttpServletRequest().getParameter(PARAM_RESULT_DURATION));
		} catch (Exception e) {
			wCleanFreq = this.pSpoolCleanerSvc.getSpoolMaxResultDuration();
		}
		// --- Quoiqu'il arrive, on impose la durée de retrait minimale ---
		if (wCleanFreq < CSpoolCleanerSvc.RESULT_DURATION_MINI) {
			wCleanFreq = CSpoolCleanerSvc.RESULT_DURATION_MINI;
		}

		if (this.pTracer.traceLevelFilter(9)) {
			StringBuilder wSB = new StringBuilder(128);
			CStringFacilities.addInStringDescr(wSB, "Delay", wDelay);
			CStringFacilities.addInStringDescr(wSB, "CleanFreq", wCleanFreq);
			this.pTracer.trace(this, 9, wSB.toString());
		}

		// CLEAN takes precedence over SET, so one request performs at most one of them; SET stores
		// the already clamped duration.
		if (aContext.isAction(BTN_CLEAN)) {
			cleanSpool(aContext);
		} else {
			if (aContext.isAction(BTN_SET)) {
				this.pSpoolCleanerSvc.setSpoolMaxResultDuration(wCleanFreq);
			}
		}
		// The handled action is cleared before the context is rendered into the form and the
		// refresh URL; REFRESH is set again below only when auto refresh is on.
		aContext.razAction();

		if (aContext.mustRedirect()) {
			return redirect(aContext);
		}

		// -------------------------------------------------------------------------------------------
		// Dans Context :
		// Le choix de la page est changée se style htm : Pas de choix des autres composants
		// du aContext est en cours => Ils restent inchangés.
		// L'URL courante change peu puisque l'on reste en GET, mais les params du doGet
		// changent.
		// -------------------------------------------------------------------------------------------
		aContext.setCurrent(CSpoolCleanerContext.PAGE_CLEANER_VIEW);

		StringBuilder wHeader = new StringBuilder();
		// With delay 0 (the first select option) or a negative value, no meta refresh header is
		// emitted and the context delay is not updated.
		if (wDelay > 0) {
			// ... on laisse l'action remonter sur tout rafraichissement.
			aContext.setAction(CSpoolCleanerPageView.BTN_REFRESH);
			aContext.setDelay(wDelay);
			wHeader.append(CHtmlDoc.genMetaRefresh(wDelay, aContext.toUrl(getUrl())));
		}

		// Measured after any clean so the shown size reflects the deletions.
		long wSize = calcSize(aContext);

		// -------------------------------------------------------------------------------------------
		// Le contenu de la page est généré en dernier, ainsi il reflète tous les cas :
		// Menu en cours, entête et valeurs des différents sous-composants.
		// Ce qui a été éventuellement précédemment changé de manière statique ou dynamique.
		// -------------------------------------------------------------------------------------------
		StringBuilder wBody = new StringBuilder();

		wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
		wBody.append(genMenu(CSpoolCleanerContext.PAGE_CLEANER_VIEW));
		if (aContext.hasError()) {
			wBody.append(genError(aContext.getError()));
		}

		// The form carries the context state, the buttons and the settings, and posts back to this
		// page's URL.
		StringBuilder wForm = new StringBuilder();
		wForm.append(aContext.toHtml());
		wForm.append(genButtons(wDelay));
		wForm.append(genSettings(wCleanFreq));
		wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));

		wBody.append(genView(wSize));

		// Elapsed milliseconds since wStartTime, covering parsing, the action and rendering.
		wBody.append(genPageDuration(this.pResources.getLabel(LIB_DURATION), System.currentTimeMillis() - wStartTime));

		return new CServletResponse(getTitle(), genHeader(wHeader.toString()), wBody.toString());
	}

	private String genButtons(int aDelay) {
		StringBuilder wLines = new StringBuilder(1024);
		StringBuilder wCells = new StringBuilder(1024);

		String wAttributsBtn = CHtmlDoc.genAttribut("onclick", "send(this)");

		wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputButton(null, BTN_REFRESH, this.pResources.getLabel(LIB_BTN_REFRESH), wAttributsBtn)));

		// Changing the select submits the REFRESH action at once, so the new delay takes effect on
		// the reply.
		String wAttributsSel = CHtmlDoc.genAttribut("onchange", "sendAction('" + BTN_REFRESH + "')");
		wCells.append(CHtmlDoc.genTCell("TScell", this.pResources.getLabel(LIB_DELAY)));
		String[] wDelayLibs = new String[] {
				this.pResources.getLabel(LIB_AUTO_NO),
				this.pResources.getLabel(LIB_AUTO_5s),
				this.pResources.getLabel(LIB_AUTO_30s),
				this.pResources.getLabel(LIB_AUTO_1m),
				this.pResources.getLabel(LIB_AUTO_10m) };
		String[] wDelayValues = new String[] {
				"0",
				"5",
				"30",
				"60",
				"600" };
		// Maps the delay to its option index; any other value, such as 0 or 45, selects index 0.
		int wSelectedOption = 0;
		if (aDelay == 5) {
			wSelectedOption = 1;
		} else {
			if (aDelay == 30) {
				wSelectedOption = 2;
			} else {
				if (aDelay == 60) {
					wSelectedOption = 3;
				} else {
					if (aDelay == 600) {
						wSelectedOption = 4;
					}
				}
			}
		}
		wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genSelect(PARAM_DELAY, wDelayValues, wDelayLibs, wSelectedOption, wAttributsSel)));

		wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputButton(null, BTN_CLEAN, this.pResources.getLabel(LIB_BTN_CLEAN), wAttributsBtn)));

		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

		return CHtmlDoc.genFiedlset("", CHtmlDoc.genTable(wLines.toString(), CHtmlDoc.genAttributClass("TStable")));
	}

	private String genSettings(long aCleanFreq) {
		StringBuilder wLines = new StringBuilder(1024);
		StringBuilder wCells = new StringBuilder(1024);

		String wAttributsBtn = CHtmlDoc.genAttribut("onclick", "send(this)");

		wCells.append(CHtmlDoc.genTCell("TScell", this.pResources.getLabel(LIB_RESULT_DURATION)));
		// Width-10 text input prefilled with the clamped duration, so the user sees the value
		// actually applied.
		wCells.append(CHtmlDoc.genTCell(
				"TScellInput",
				CHtmlDoc.genInputText(PARAM_RESULT_DURATION, 10, PARAM_RESULT_DURATION,
						String.valueOf(aCleanFreq))));

		wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputButton(null, BTN_SET, this.pResources.getLabel(LIB_BTN_SET), wAttributsBtn)));

		wCells.append(CHtmlDoc.genTCell("TScell", this.pResources.getLabel(TEXT_EXPLAIN)));

		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

		return CHtmlDoc.genFiedlset(this.pResources.getLabel(LIB_LEGEND_SETTINGS),
				CHtmlDoc.genTable(wLines.toString(), CHtmlDoc.genAttributClass("TStable")));
	}

	/**
	 * Shows the folder path, the size from calcSize (-1 on failure) and the service's cleaner
	 * count, which is -1 when no cleaning task exists.
	 */
	private String genView(long aSize) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(CHtmlDoc.genParagraph(CStringFacilities.toStringDescr(this.pResources.getLabel(LIB_PATH), this.pSpoolCleanerSvc.getSpoolFolderPath())));
		wSB.append(CHtmlDoc.genParagraph(CStringFacilities.toStringDescr(this.pResources.getLabel(LIB_SIZE), aSize)));
		wSB.append(CHtmlDoc.genParagraph(CStringFacilities.toStringDescr(this.pResources.getLabel(LIB_NB_FIND), this.pSpoolCleanerSvc.getNbCleanRunning())));
		wSB.append(CHtmlDoc.genParagraph("&nbsp;")); // pour maintenir minimum de hauteur
		return CHtmlDoc.genFiedlset(this.pResources.getLabel(LIB_LEGEND_INFOS), wSB.toString());
	}
}
