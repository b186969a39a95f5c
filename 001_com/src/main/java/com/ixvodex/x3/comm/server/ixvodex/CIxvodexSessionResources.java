package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.util.CResources;

/**
 * Gère les ressources concernant les exceptions propres à la session CIxvodexSession.
 */
public class CIxvodexSessionResources extends CResources {

	/**
	 * The resource id is the session class name, not the name of this class.
	 */
	static final String	RES_ID							= "com.ixvodex.x3.comm.server.ixvodex.CIxvodexSession";

	static final String	MESS_CANT_EXEC_ACKCALL			= "cant.execute.ackCall";

	static CIxvodexSessionResources getIxvodexServerResources(final String aLang) {
		// A new instance is built on every call; nothing is cached.
		return new CIxvodexSessionResources(aLang);
	}

	/**
	 * Construit un objet Resources en fonction du lang et en récupérant la ressource en fonction de l'id du from
	 * 
	 * @param aLang
	 *            langue à transmettre à super
	 */
	public CIxvodexSessionResources(final String aLang) {
		super(RES_ID, aLang, getCallerClassLoader(RES_ID));
	}

	@Override
	protected String getWhy() {
		return super.getWhy();
	}
}
