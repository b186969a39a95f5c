/*
 * Holds the administration configuration: the properties handed to the constructor plus the
 * parameters read from the adapi client XML file under the program root. Together they form the
 * single property set that the getters read. Construction must succeed before any getter is used,
 * since a failure to read the file is traced and rethrown. The getters return raw property values,
 * except the inactivity interval, which is parsed to an int.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.io.File;
import java.util.Properties;

/**
 * Bean decrivant la configuration d'administration
 * 
 */
public class CAdminConfig extends CConfig {

	/**
	 * Auto generate  serialVersionUID 
	 */
	private static final long serialVersionUID = -8799165302440754176L;

	/**
	 * Nom de clé du paramètre PROGROOT
	 */
	private static final String PARAM_PROGROOT = "install.progroot";

	/**
	 * Nom de clé du paramètre PARAM_APPROOT
	 */
	private static final String PARAM_APPROOT = "install.approot";

	/**
	 * Nom de clé du paramètre VIRTUALPATH
	 */
	private static final String PARAM_VIRTUALPATH = "virtualpath";

	/**
	 * Nom de clé du paramètre INACTIVETIME
	 */
	private static final String PARAM_INACTIVETIME = "maxinactiveinterval";

	/*
	 * Nom de la propriétées système pour le chemin vers le répertoire de deploiement 
	 */
	static final String SYSTEM_PROPERTY_SERVERS_PATH = "ixvodex.x3web.install.serverbase";

	/**
	 * Nom de la racine des points de montage des serveurs
	 */
	static final String WEB_SERVER_PATH = "WAWEBSERVER";

	/**
	 * Construit une CAdminConfig
	 * <p>
	 * ( Ajoute les paraètres du fichier de configuration du client adapi aux paramètre en paramètre )
	 * 
	 * @param aTracer le service de trace
	 * @param aPropgarmRoot le répertoire racine du programme
	 * @param aConfig la configuration elle-même
	 * @throws Exception
	 */
	public CAdminConfig(ITracer aTracer, String aPropgarmRoot, Properties aConfig) throws Exception {
		super(aTracer, aConfig);
		try {
			// The path comes from CInstallParams.buildAdapiClientConfFile for the given program
			// root. The file is read as ISO-8859-1, and its parameters are added to those passed
			// in.
			File wXmlFile = new File(CInstallParams.buildAdapiClientConfFile(aPropgarmRoot));
			addlParamsFromXmlFile(wXmlFile, "ISO-8859-1");
		} catch (Exception e) {
			// Any failure, including a missing or unreadable file, is traced and then rethrown, so
			// the caller never receives an instance.
			pTracer.trace(this, e);
			throw e;
		}
		// Traces the final parameter count, which covers both the passed properties and the XML
		// ones.
		pTracer.trace(this, CStringFacilities.toStringDescr(".<init>\tNbParams", size()));
	}

	/**
	 * Donne le PARAM_INACTIVETIME
	 * 
	 * @return la valeur du paramètre, -1 si elle n'est pas un entier
	 */
	public int getINACTIVETIME() {
		try {
			// A missing key makes parseInt throw, just as a non-numeric value does. For example
			// "1800" gives 1800, while "30m" or no entry at all gives -1.
			return Integer.parseInt(getProperty(PARAM_INACTIVETIME));
		} catch (Exception e) {
			pTracer.trace(this, ".getINACTIVETIME", e);
			return -1;
		}
	}

	/**
	 * Donne le PARAM_APPROOT
	 * @return le chemin du répertoire de l'application
	 */
	public String getAPPROOT() {
		return getProperty(PARAM_APPROOT);
	}

	/**
	 * Donne le PARAM_PROGROOT
	 * @return le chemin du répertoire d'installation du service
	 */
	public String getPROGROOT() {
		return getProperty(PARAM_PROGROOT);
	}

	/**
	 * Donne le PARAM_VIRTUALPATH
	 * @return le chemin virtuel de l'installation du service
	 */
	public String getVIRTUALPATH() {
		return getProperty(PARAM_VIRTUALPATH);
	}

	/**
	 * Indique si la valeur d'un paramètre est un mot de passe
	 * <p>
	 * Dans la configuration de la l'administration les mots de pass
	 * ne sont pas chiffrées
	 * 
	 * @return false
	 */
	protected static boolean isPassword(String aKey) {
		// Answers false for every key, whatever its name, so no administration parameter is
		// reported as a password here.
		return false;
	}

}
