package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.util.CResources;

/**
 * Resources du module SADFSQ, Label et libellés
 * 
 */
public class CSadfsqResources extends CResources {
	static final String LABEL_CLIENT_INFOS = "client.infos";
	/**
	 * Resource id given to CResources together with the requested language.
	 */
	static final String RES_ID = "com.ixvodex.x3.comm.client.sadfsq.CSadfsq";
	
	/**
	 * Initialise le module de gestion des ressources
	 * @param aLang langue du libellés demandés
	 */
	CSadfsqResources(String aLang){
		super(RES_ID,aLang);
	}
}
