package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;

import java.util.Vector;

/**
 * Noyau contenant les informations generales lies a une nouvelle demande de generation
 *
 */
public class CGeneratorAsk {

	/** le serveur ou doit etre ecrit le fichier */
	private final String pServer;

	/**
	 * The port of the server.
	 */
	private final int pService;

	/** le dossier lie au fichier */
	private final String pDossier;

	/** le langage lie au fichier */
	private final String pLanguage;

	/** l'objet ou on rend la main quand tous les fichiers sont generes */
	private final IJobWaiter pJobWaiter;

	/** les entites a generer */
	private final Vector<CGeneratorEntity> pGenEntities = new Vector<CGeneratorEntity>();

	/** les noms des parametres */
	public static final String PARAM_SERVER = "server";

	public static final String PARAM_SERVICE = "service";

	public static final String PARAM_DOSSIER = "dossier";

	public static final String PARAM_LANGUAGE = "language";

	/**
	 * Constructeur
	 *
	 * @param aServer
	 *            le nom du server
	 * @param aService
	 *            le port
	 * @param aDossier
	 *            le dossier
	 * @param aLanuage
	 *            le langage
	 */

	CGeneratorAsk(final String aServer, final int aService, final String aDossier, final String aLanuage, final IJobWaiter aJobWaiter,
			final CGeneratorEntity aGeneratorEntity) {
		super();
		pServer = aServer;
		pService = aService;
		pDossier = aDossier;
		pLanguage = aLanuage;
		pJobWaiter = aJobWaiter;
		// An ask always starts with one entity, so getEntity does not fail unless a caller empties
		// the vector returned by getEntities.
		pGenEntities.addElement(aGeneratorEntity);
	}

	void addGeneratorEntity(final CGeneratorEntity aGeneratorEntity) {
		pGenEntities.addElement(aGeneratorEntity);
	}

	String getDossier() {
		return pDossier;
	}

	/**
	 *
	 * @return un VECTOR contenant les CGeneratorEntity decrit dans la requete de generation.
	 */

	Vector<CGeneratorEntity> getEntities() {
		// Returns the internal vector itself, so additions or removals by the caller change this
		// ask.
		return pGenEntities;
	}

	CGeneratorEntity getEntity() {
		// Throws NoSuchElementException if the vector has been emptied through getEntities.
		return pGenEntities.firstElement();
	}

	/**
	 * <p>
	 * Description : contruit une liste html des infos de la fiche
	 * </p>
	 *
	 * @return a <code>String</code> : en HTML
	 */

	String getHtmlInfos() {
		final StringBuilder wSB = new StringBuilder();
		wSB.append(CHtmlDoc.genLine(toStringDescrMini()));
		// The size is read once, so entities added while the loop runs are not listed.
		final int wMax = pGenEntities.size();
		for (int wI = 0; wI < wMax; wI++) {
			wSB.append(pGenEntities.elementAt(wI).getHtmlInfos());
		}
		return CHtmlDoc.genUList(wSB.toString());
	}

	public IJobWaiter getJobWaiter() {
		return pJobWaiter;
	}

	String getLanguage() {
		return pLanguage;
	}

	int getNbEntities() {
		return pGenEntities.size();
	}

	String getServer() {
		return pServer;
	}

	int getService() {
		return pService;
	}

	String toHtml() {
		return "";
	}

	@Deprecated
	@Override
	public String toString() {
		return toStringDescr();
	}

	String toStringDescr() {
		// Only an initial capacity; every entity is appended in full.
		final StringBuilder wSB = new StringBuilder(32);
		wSB.append(toStringDescrMini());
		wSB.append(CStringFacilities.toStringDescr("Entity", pGenEntities.toString()));
		return wSB.toString();
	}

	String toStringDescrMini() {
		final StringBuilder wSB = new StringBuilder(64);
		wSB.append(CStringFacilities.toStringDescr(PARAM_SERVER, pServer));
		wSB.append(CStringFacilities.toStringDescr(PARAM_SERVICE, pService));
		wSB.append(CStringFacilities.toStringDescr(PARAM_DOSSIER, pDossier));
		wSB.append(CStringFacilities.toStringDescr(PARAM_LANGUAGE, pLanguage));
		return wSB.toString();
	}

}
