package com.ixvodex.x3.comm.client.adxwhat;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Properties;

/**
 * 
 * Classe de configuration pour la classe CAdxWhatClient
 * Se peut construire à partir des propriétés : 
 * <i>x3client.adxwhat.trace.chanel.on</i>, 
 * <i>x3client.adxwhat.trace.chanel.level</i>, 
 * <i>x3client.adxwhat.trace.chanel.name</i>, 
 *
 */
public class CAdxwhatConfig extends CCommConfig {
	private static final long serialVersionUID = 3545795494321469750L;

	public static final String ADXWHAT_TRACE_CHANEL_ON_KEY = "x3client.adxwhat.trace.chanel.on"; /** Clef dans les propriétés pour l'activation du canal de trace du client adxwhat */
	public static final String ADXWHAT_TRACE_CHANEL_LEVEL_KEY = "x3client.adxwhat.trace.chanel.level"; /** Clef dans les propriétés pour le niveau de trace utilisé pour le canal du client adxwhat */
	public static final String ADXWHAT_TRACE_CHANEL_NAME_KEY = "x3client.adxwhat.trace.chanel.name"; /** Clef dans les propriétés pour le nom du canal du client adxwhat */

	/**
	 * Constructeur par défaut
	 */
	public CAdxwhatConfig() {
		super(CTracerNull.getInstance());
	}

	/**
	 * Construit une configuration par défaut avec un tracer
	 * @param aTracer
	 */
	public CAdxwhatConfig(ITracer aTracer) {
		super(aTracer);
	}

	/**
	 * Construit une configuration à partir d'un fichier de propriétés
	 * @param aParamString fichier de propriétés ou chaine de type propriétés
	 * @throws CCommException
	 */
	public CAdxwhatConfig(String aParamString) throws CCommException {
		super(CTracerNull.getInstance(), aParamString);
	}

	/**
	 * Construit une configuration à partir de propriétés
	 * @param aTracer
	 * @param aParams propriétés
	 * @throws CCommException lance si la configuration n'est pas correct
	 */
	public CAdxwhatConfig(ITracer aTracer, Properties aParams)
			throws CCommException {
		super(aTracer, aParams);
	}

	/**
	 * Construit une configuration à partir d'un fichier de propriétés
	 * @param aParamString
	 * @throws CCommException
	 */
	public CAdxwhatConfig(ITracer aTracer, String aParamString)
			throws CCommException {
		super(aTracer, aParamString);
	}

	/**
	 * Niveaux de trace du tracer (entre 0 et 9)
	 * @return
	 */
	public int getTraceLevel() {
		// Read from the properties on each call; the value set as a string is parsed as an int
		// here.
		return getIntParam(ADXWHAT_TRACE_CHANEL_LEVEL_KEY);
	}

	/**
	 * Nom du canal de trace
	 * @return
	 */
	public String getTraceName() {
		// Used both to create and to destroy the client's private channel, so both calls must see
		// the same name.
		return getStrParam(ADXWHAT_TRACE_CHANEL_NAME_KEY);
	}

	public boolean getTraceOn() {
		// Checked only when the client is built with a CTraceCli; with an ITracer this flag is
		// ignored.
		return getBoolParam(ADXWHAT_TRACE_CHANEL_ON_KEY);
	}

	/**
	 * Niveau de trace du tracer (entre 0 et 9)
	 * param aValue 
	 */
	public void setTraceLevel(String aValue) {
		// Stored as a string and parsed only when getTraceLevel is called.
		setProperty(ADXWHAT_TRACE_CHANEL_LEVEL_KEY, aValue);
	}

	public void setTraceName(String aValue) {
		setProperty(ADXWHAT_TRACE_CHANEL_NAME_KEY, aValue);
	}

	public void setTraceOn(String aValue) {
		setProperty(ADXWHAT_TRACE_CHANEL_ON_KEY, aValue);
	}
}
