package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Classe CInfosContext. Définition de la page à afficher
 */
public class CInfosContext extends CContext {

	/**
	 * Page d'informations sur le serveur
	 */
	public static final int PAGE_INFOS_SERVER = 20;

	/**
	 * Page sur la Machine Virtuelle
	 */
	public static final int PAGE_INFOS_JVM = 21;

	/**
	 * Page sur le système d'exploitation
	 */
	public static final int PAGE_INFOS_SYSTEM = 22;

	/**
	 * Page sur l'utilitaire système de windows.
	 */
	public static final int PAGE_INFOS_WINMSD = 23;

	/**
	 * Page sur les fichiers.
	 */
	public static final int PAGE_INFOS_FILES = 24;

	/**
	 * Page sur l'installation X3Web.
	 */
	public static final int PAGE_INFOS_X3WEB = 25;

	/**
	 * Page numbers 20 to 25 are the item ids CInfosMenu registers. Keep them distinct from each
	 * other and from 1, the about entry.
	 */
	public CInfosContext(boolean aBatch, int aCurrent, int aChoice, String aAction) {
		super(aBatch, aCurrent, aChoice, aAction);
	}

	public CInfosContext(HttpServletRequest aRequest) {
		super(aRequest);
	}

}
