package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Properties;

/**
 * Gestion des paramètres de configuration du SADFSQ 
 * 
 *
 */
public class CSadfsqConfig extends CCommConfig {
	/**
	 * Keep this fixed, or instances serialized under the current value can no longer be read back.
	 */
	private static final long serialVersionUID = 3617854166346051633L;	
	
	//-----------------------------------------------------
	// SADFSQ INFO
	//-----------------------------------------------------
	public static final String SADFSQ_TRACE_CHANEL_ON_KEY = "x3client.sadfsq.trace.chanel.on";
	public static final String SADFSQ_TRACE_CHANEL_LEVEL_KEY = "x3client.sadfsq.trace.chanel.level";
	public static final String SADFSQ_TRACE_CHANEL_NAME_KEY = "x3client.sadfsq.trace.chanel.name";
	
	/** clé de la taille du buffer du getFile */
	public static final String SADFSQ_GETFILE_BUFFER_SIZE = "x3client.sadfsq.getfile.buffer.size";

	
	/** clé de la langue de l'utilisateur */
	public static final String PARAM_USER_LANG = "user.lang";
	
	/**
	 * Constructeur sans propriété
	 * par défaut.
	 */
	public CSadfsqConfig(){
		// Uses the null tracer so the superclass always gets a tracer even when none is given.
		super(CTracerNull.getInstance() );
	}
	/**
	 * Constructeur par défaut.
	 * @param aTracer Tracer
	 * 
	 */
	public CSadfsqConfig(ITracer aTracer){
		super(aTracer);
	}
	/**
	 * 
	 * @param aParamString paramètres de configuration sous formes de chaines
	 * paramètres séparés par ";"
	 * exemple: "x3client.sadfsq.trace.chanel.on=on;"
	 *  
	 * @throws CCommException
	 */
	public CSadfsqConfig(String aParamString) throws CCommException{
		super(CTracerNull.getInstance(),aParamString);
	}
	/**
	 * Config liée au tracer et à la config en String
	 * @param aTracer Tracer
	 * @param aParamString paramètres de configuration sous formes de chaines
	 * paramètres séparés par ";"
	 * exemple: "x3client.sadfsq.trace.chanel.on=on;"
	 *  
	 * @throws CCommException
	 */
	public CSadfsqConfig(ITracer aTracer, String aParamString) throws CCommException{
		super(aTracer,aParamString);
	}
	
	/**
	 * Config liée au tracer et à la config en properties
	 * @param aTracer Tracer
	 * @param aParams Properties source
	 *  
	 * @throws CCommException
	 */
	public CSadfsqConfig(ITracer aTracer, Properties aParams) throws CCommException{
		super(aTracer,aParams);
	}
	
	/*
	 *  GETFILE
	 */
	int getFileGetBufferSize() {
		// Reads the same key as getBufferSize, so the getFile and getByte setters overwrite each
		// other.
		return getIntParam(SADFSQ_GETFILE_BUFFER_SIZE);
	}
	/** positionne la taille du buffer du getFile en version minimum */
	public void setFileGetBufferSizeMin() {
		// Bounds are 4096 bytes and 124928 bytes (122 × 1024).
		setFileGetBufferSize(4096);
	}
	/** positionne la taille du buffer du getFile en version maximum */
	public void setFileGetBufferSizeMax() {
		setFileGetBufferSize(124928);
	}
	/** positionne la taille du buffer du getFile */
	public void setFileGetBufferSize(int aSize) {
		setParam(SADFSQ_GETFILE_BUFFER_SIZE, aSize);
	}
	
	/*
	 *  GETBYTE
	 */
	int getBufferSize() {
		// Same key as getFileGetBufferSize; both sizes always share one value.
		return getIntParam(SADFSQ_GETFILE_BUFFER_SIZE);
	}
	/** positionne la taille du buffer du getFile en version minimum */
	public void setBufferSizeMin() {
		setBufferSize(4096);
	}
	/** positionne la taille du buffer du getFile en version maximum */
	public void setBufferSizeMax() {
		setBufferSize(124928);
	}
	/** positionne la taille du buffer du getFile */
	public void setBufferSize(int aSize) {
		setParam(SADFSQ_GETFILE_BUFFER_SIZE, aSize);
	}
	
	/**
	 * retourne la langue demandée par l'utilisateur
	 * 
	 * @return la langue demandée, "FRA" par défaut
	 */
	public String getSessionLang(){
		// Falls back to "FRA" only when the key is absent; an empty value is returned as is.
		String wLang = getStrParam(PARAM_USER_LANG);
		if( wLang==null ){
			wLang = "FRA";
		}
		return wLang;
	}
	
	/**
	 * retourne le niveau de trace définie
	 * @return le niveau de trace indiqué
	 */
	public int getTraceLevel(){
		return getIntParam(SADFSQ_TRACE_CHANEL_LEVEL_KEY);
	}
	/**
	 * retourne le nom de la trace définie
	 * @return le nom de trace indiqué
	 */
	public String getTraceName(){
		return getStrParam(SADFSQ_TRACE_CHANEL_NAME_KEY);
	}

	/**
	 * retourne l'option de trace 
	 * @return l'option de trace
	 */
	public boolean getTraceOn(){
		return getBoolParam(SADFSQ_TRACE_CHANEL_ON_KEY);
	}
	/**
	 * Initialise le niveau de trace passé en param
	 * @param aValue level numérique
	 */
	public void setTraceLevel(int aValue){
		// Stored as a string; getTraceLevel reads it back through getIntParam.
		setProperty( SADFSQ_TRACE_CHANEL_LEVEL_KEY, String.valueOf(aValue));
	}
	/**
	 * Initialise les paramètres de trace
	 * @param aTraceOn trace on/off
	 * @param aName Nom du canal on/off
	 * @param aLevel level numérique
	 */
	public void setTrace(boolean aTraceOn, String aName, int aLevel) {
		setTraceOn(  aTraceOn);
		setTraceName(aName);
		setTraceLevel(aLevel);
	}

	/**
	 * Initialise le niveau de trace passé en param
	 * @param aLevel level au format string
	 */
	public void setTraceLevel(String aLevel){
		setProperty( SADFSQ_TRACE_CHANEL_LEVEL_KEY, aLevel);
	}
	/**
	 * Initialise le nom de la trace passé en param
	 * @param aName le nom du canal
	 */
	public void setTraceName(String aName){
		setProperty( SADFSQ_TRACE_CHANEL_NAME_KEY, aName);
	}
	/**
	 * Initialise l'option de trace passé en param
	 * @param aTraceOn option de trace on/off
	 */
	public void setTraceOn(boolean aTraceOn){
		// Writes "on" or "off", the same forms the String overload takes.
		setProperty( SADFSQ_TRACE_CHANEL_ON_KEY, (aTraceOn)?"on":"off");
	}
	/**
	 * Initialisation de l'option trace avec conversion voir setTraceOn(boolean)
	 * @param aValue "on" ou "off"
	 * @see #setTraceOn(boolean)
	 * 
	 */
	public void setTraceOn(String aValue){
		// Stored without a check; any string ends up under the key.
		setProperty( SADFSQ_TRACE_CHANEL_ON_KEY, aValue);
	}
}
