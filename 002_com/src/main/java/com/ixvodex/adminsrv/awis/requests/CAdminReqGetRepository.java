package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.cfg.apache.CAdminProcessorConfFactory;
import com.ixvodex.adminsrv.awis.cfg.iis.CAdminProcessorIISConf;
import com.ixvodex.adminsrv.awis.main.CAdminConfigAwisInstall;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminManagerRepository;
import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryConsole;
import com.ixvodex.adminsrv.repository.CAdminRepositoryDataType;
import com.ixvodex.adminsrv.repository.IHttpPortListBuilder;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Retourne le contenu du répertoire AWINSTALL.<br>
 *
 * Exemple :<pre><code>
 * &lt;? xml version="1.0"?&gt;
 * &lt;frame&gt;
 *  &lt;body&gt;
 *      &lt;inputData&gt;
 *          &lt;servers&gt;
 *              &lt;server&gt;
 *                  &lt;name&gt;admin1&lt;/name&gt;
 *                  &lt;target&gt;SoftServer&lt;/target&gt;
 *                  &lt;os&gt;Win&lt;/os&gt;
 *                  &lt;root&gt;/opt/ixvodex/AdminSolutions&lt;/root&gt;
 *                  &lt;role&gt;
 *                      &lt;role&gt;ADMINISTRATION&lt;/role&gt;
 *                      &lt;server&gt;Y&lt;/server&gt;
 *                      &lt;network&gt;M&lt;/network&gt;
 *                   &lt;/role&gt;
 *              &lt;/server&gt;
 *          &lt;/servers&gt;
 *      &lt;/inputData&gt;
 *      &lt;outputData&gt;
 *          &lt;repository/&gt;
 *      &lt;/outputData&gt;
 *  &lt;/body&gt;
 * &lt;/frame&gt;
 * </code></pre>
 */
public class CAdminReqGetRepository extends CAdminAbstractRequest{
	/**
	 * Constructeur.
	 * @param aContext : Contexte
	 * @param aID id de la requête
	 * @param aParams paramètre de la requête
	 * @param aResults resultats de la requête.
	 * @throws Exception propage une exception
	 */
	public CAdminReqGetRepository(CAdminContext aContext, String aID, Element aParams, Element aResults) throws Exception {
		super(aContext, aID, aParams, aResults);
	}

	/**
	 * The httpserverport definitions are registered before the DOM is built, so anything that
	 * reads them while the repository is written sees this request's builder list.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		// Alimentation dynamique du data type httpserverport
		List<IHttpPortListBuilder> wHttpPortListBuilder = new ArrayList<IHttpPortListBuilder>();
		// The factory adds its builders first and the IIS builder is appended last, so the list
		// keeps that order.
		CAdminProcessorConfFactory.addHttpPortListBuilderInList(getContext(), wHttpPortListBuilder);
		wHttpPortListBuilder.add(new CAdminProcessorIISConf(getContext()));

		// This is a static call, so the definitions are held at class level and shared with every
		// other user of CAdminRepositoryDataType, including the pool repository request.
		CAdminRepositoryDataType.setDynamicDataTypeDefs("httpserverport", wHttpPortListBuilder);
		if(getContext().hasLog()){
			// The dump string is only built when a log is present.
			getContext().getLog().logWrite("DynamicDataTypeDefs=["+CAdminRepositoryDataType.dumpDataTypeDefs()+']');
		}

		//Création objet qui alimente le dom.
		CAdminRepositoryConsole wRepositConsole = new CAdminRepositoryConsole(getContext());

		//Récupère le référentiel selon les logiciels embarqués.
		CAdminConfigAwisInstall wAwisInstall    = new CAdminConfigAwisInstall(getContext().getFileContext().getFileConfigInstall(false));
		// The embedded software string read from the install config selects which repository the
		// manager returns.
		String wEmbedded = wAwisInstall.getEmbededSofts();
		CAdminManagerRepository wRepositoryMgr  = (CAdminManagerRepository) getContext().getListOfManager().getManager(CAdminManagerRepository.class);
		CAdminRepository wRepository       = wRepositoryMgr.getRepository(wEmbedded);

		// The two-argument form is used here; the pool request passes an extra false.
		wRepositConsole.addRepositoryToDom(getOutputDataElmt(), wRepository);
		logEndStep();
		return true;
	}
}
