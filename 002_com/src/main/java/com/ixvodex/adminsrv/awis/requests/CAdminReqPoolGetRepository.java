package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.cfg.apache.CAdminProcessorConfFactory;
import com.ixvodex.adminsrv.awis.cfg.iis.CAdminProcessorIISConf;
import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryConsole;
import com.ixvodex.adminsrv.repository.CAdminRepositoryDataType;
import com.ixvodex.adminsrv.repository.IHttpPortListBuilder;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Demande le contenu du répertoire AWINSTALL d'un ou de plusieurs serveur(s).<br>
 *
 */
public class CAdminReqPoolGetRepository extends CAdminAbstractRequest{

	/**
	 * Constructeur.
	 * @param aContext : Contexte
	 * @param aID id de la requête
	 * @param aParams paramètre de la requête
	 * @param aResults resultats de la requête.
	 * @throws Exception propage une exception
	 */
	public CAdminReqPoolGetRepository(
		CAdminContext aContext, 
		String aID, 
		Element aParams, 
		Element aResults) 
		throws Exception {
		super(aContext, aID, aParams, aResults);
	}

	/**
	 * The same httpserverport registration is done as in the plain repository request. The
	 * repository here is read from the pool repository file instead of being chosen by embedded
	 * software, and it is written with the extra false argument.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		
		// Alimentation dynamique du data type httpserverport
		List<IHttpPortListBuilder> wHttpPortListBuilder = new ArrayList<IHttpPortListBuilder>();
		CAdminProcessorConfFactory.addHttpPortListBuilderInList(getContext(), wHttpPortListBuilder);
		wHttpPortListBuilder.add(new CAdminProcessorIISConf(getContext()));
		// This is a static, class-level registration shared with the other repository request.
		CAdminRepositoryDataType.setDynamicDataTypeDefs("httpserverport", wHttpPortListBuilder);

		//Création objet qui alimente le dom.
		CAdminRepositoryConsole wRepositConsole = new CAdminRepositoryConsole(getContext());

		//Récupère le référentiel du pool.
		CAdminRepository wRepository            = getPoolRepository();

		//Construction du dom.
		wRepositConsole.addRepositoryToDom(getOutputDataElmt(), wRepository, false);

		logEndStep();
		return true;
	}


	/**
	 * Retourne le repository installé pour le pool.
	 * @return Returns the poolRepository.
	 * @throws Exception propage une exception
	 */
	public CAdminRepository getPoolRepository() throws Exception {
		// A new repository object is built on every call. The cast requires the context's file
		// context to be a CAdminFileContext, otherwise it throws ClassCastException.
		CAdminRepository wPoolRepository = new CAdminRepository(getContext(), 
						((CAdminFileContext)getContext().getFileContext()).getFileRepositoryOfPool(true));
		return wPoolRepository;
	}
}
