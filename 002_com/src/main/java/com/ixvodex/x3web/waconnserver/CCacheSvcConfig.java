/*
 * Holds the cache servlet's settings, read through the inherited CConfig parameter lookup, and
 * exposes the number of connections to create per solution, passing 1 to getIntParam as the
 * fallback value.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;

public class CCacheSvcConfig extends CConfig {
	private static final long serialVersionUID = -5960453779769081975L;
	
	//Nom des paramètres
	static final String PARAM_NBCNXBYSOL 	= "nb.connection.by.solution";
	
	CCacheSvcConfig(ITracer aTracer) {
		super(aTracer);
	}
	
	/*************************************************************************************
	* Nombre de CssdbPerso (connections) à créer par solutions
	*************************************************************************************/
	int getNbCnxBySolution() {
		return	getIntParam(	PARAM_NBCNXBYSOL,			1);			
	}
}
