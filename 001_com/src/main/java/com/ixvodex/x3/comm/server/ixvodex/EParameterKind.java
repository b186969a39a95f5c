package com.ixvodex.x3.comm.server.ixvodex;

/**
 * Les différents types des parametres des sessions : <BR>
 * - Parametres de launch<BR>
 * - Parametres d'initialisation<BR>
 * - Parametres de Configuration<BR>
 * 
 */
public enum EParameterKind {

	/**
	 * Only INIT gives an EParameterId a rank. UNKNOWN is used solely by EParameterId.UNKNOWN.
	 */
	UNKNOWN, LAUNCH, INIT, CONFIG;

	boolean isParameterConfig() {
		return this.equals(CONFIG);
	}

	boolean isParameterInit() {
		return this.equals(INIT);
	}

	boolean isParameterLanch() {
		return this.equals(LAUNCH);
	}
}
