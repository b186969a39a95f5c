/*
 * Servlet that loads the delivery history once at startup and holds it for other code. The
 * constructor records the instance in a static field that getHistoryManagerSvc returns. init then
 * builds a CHistoryDelivries over HISTORY/DELIVERY under the web app's real root path, adds
 * HISTORY/SUBPATCHES when that directory exists, loads it and stores the result.
 * getHistoryDelivries returns null until that load succeeds, and doGet only sends the general info
 * page.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CServletSvc;
import com.zenvonor.x3.history.CHistoryDelivries;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Classe CHistoryManagerSvc. Chargement de l'historique des delivries
 */
public class CHistoryManagerSvc extends CServletSvc {

	private static final long serialVersionUID = -3270317136013064343L;

	/**
	 * Set by the constructor, so it holds the most recently constructed instance and is null
	 * before the container creates one.
	 */
	private static CHistoryManagerSvc sHistoryManagerSvcSv;

	public static CHistoryManagerSvc getHistoryManagerSvc() {
		return sHistoryManagerSvcSv;
	}

	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";

	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

	public static final String SVC_VERSION = "X3WebJuliet";

	static final String SVC_TITLE = "WA_MISC_HISTORY";

	/**
	 * Stays null if init fails before the load completes.
	 */
	private CHistoryDelivries pHistoryDelivries = null;

	public CHistoryManagerSvc() {
		super(SVC_TITLE);
		sHistoryManagerSvcSv = this;
	}

	@Override
	public void destroy() {
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		CServletResponse wDocument = new CServletResponse(getTitle(), genPageInfosContent());
		wDocument.send(response);
	}

	public CHistoryDelivries getHistoryDelivries() {
		return pHistoryDelivries;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		log(CServletFacilities.buildLigneBegin(getTitle()));

		try {
			// Real file-system path of the web app root, the base of both history directories.
			String wPath = config.getServletContext().getRealPath("/");
			log("MiscWebAppPath=[%s]", wPath);
			
			// Chargement de l'historique des delivries
			CXFileDir wHistoryDeliveriesDir = new CXFileDir(wPath, "HISTORY/DELIVERY");
			CHistoryDelivries wHistoryDelivries = new CHistoryDelivries(CMiscTraceSvc.getMiscTraceSvc().getTracer(), wHistoryDeliveriesDir);
			log("scan SubPatchesDir=[%s]", wHistoryDeliveriesDir.getAbsolutePath());

			CXFileDir wHistorySubPatchesDir = new CXFileDir(wPath, "HISTORY/SUBPATCHES");
			if (wHistorySubPatchesDir.exists()) {
				log("scan SubPatchesDir=[%s]", wHistorySubPatchesDir.getAbsolutePath());
				wHistoryDelivries.addSource(wHistorySubPatchesDir);
			}

			// Runs after every source has been registered, so the optional subpatches directory is
			// part of the load.
			wHistoryDelivries.load();
			setHistoryDelivries(wHistoryDelivries);

			log("NbLoadedDeliveries=[%d]", wHistoryDelivries.getNbDeliveries());

		} catch (Exception e) {
			log(CException.eInString(e));
		}

		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	private void setHistoryDelivries(CHistoryDelivries aHistoryDelivries) {
		pHistoryDelivries = aHistoryDelivries;
	}

}
