/*
 * Holds the generator servlet's settings as key/value properties on top of CConfig. Each target
 * keeps its comment, keep-sources and compil flags as on/off text under separate keys. The
 * constructor folds each target's three flags into one combined option string stored under
 * PARAM_ADAPIDS or PARAM_ADAPIPUB. The setters change only the individual flags, so the combined
 * strings keep their construction-time values unless the get...GeneratorOptions methods are called
 * again. The listing methods walk entries in the sorted order produced by entrySet.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CGenericMapEntryComparator;
import com.ixvodex.util.CStringFacilities;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Generator configuration <br>
 * configurable elements of the Generator Servlet  are stored in this class  <br></br>
 *   
 *
 */
public class CGeneratorSvcConfig extends CConfig{
	
	private static final long serialVersionUID = 5993987111244524236L;
	
	/** 
	 * path to the javac compiler <br></br>
	 */
	public static final String PARAM_COMPIL_PATH		 				= "java.compil.path"; 
	public static final String PARAM_JAVA_OPTIONS 						= "java.compil.options";
	public static final String PARAM_JAVA_TIMEOUT						= "java.compil.timeout";
	
	/** 
	 * theme used by the generator <br></br>
	 */
	public static final String PARAM_THEME								= "generator.theme"; 
	
	
	/**
	 * These keys hold the combined option strings built by the constructor; the per-flag keys
	 * below them hold the single flags.
	 */
	public  static final String PARAM_ADAPIDS 							= "java.adapids.generator.options";
	public  static final String PARAM_ADAPIDS_COMMENT 					= "java.adapids.generator.option.comment";
	public  static final String PARAM_ADAPIDS_KEEPSRC 					= "java.adapids.generator.option.keepsources";
	public  static final String PARAM_ADAPIDS_COMPIL 					= "java.adapids.generator.option.compil";
	public  static final String PARAM_ADAPIPUB 							= "java.adapipub.generator.options";
	public  static final String PARAM_ADAPIPUB_COMMENT 					= "java.adapipub.generator.option.comment";
	public  static final String PARAM_ADAPIPUB_KEEPSRC 					= "java.adapipub.generator.option.keepsources";
	public  static final String PARAM_ADAPIPUB_COMPIL 					= "java.adapipub.generator.option.compil";
	static final String ON 										= "on";
	static final String OFF 										= "off";
	/**
	 * Each option token ends with ';' so that the three tokens can be concatenated into one
	 * string.
	 */
	public static final String COMMENT_ON								= "-Comment;";
	public static final String COMMENT_OFF								= "-NoComment;";
	public static final String KEEPSRC_ON								= "-KeepJavaSources;";
	public static final String KEEPSRC_OFF								= "-NoKeepJavaSources;";
	public static final String COMPIL_ON								= "-Compil;";
	public static final String COMPIL_OFF								= "-NoCompil;";
	
	public CGeneratorSvcConfig(ITracer aTracer,Properties aConfig) {
		super(aTracer,aConfig);
		setParam(PARAM_ADAPIDS,getAdapiDsGeneratorOptions());
		setParam(PARAM_ADAPIPUB,getAdapiPubGeneratorOptions());
	}
	
	/**
	 * Returns a new set ordered by CGenericMapEntryComparator, so listings follow that order;
	 * adding or removing entries in the returned set does not change this configuration.
	 */
	public Set<Map.Entry<Object, Object>> entrySet() {
		TreeSet<Map.Entry<Object, Object>> wTreeSet;
		
		wTreeSet	= new TreeSet<Map.Entry<Object, Object>>(new CGenericMapEntryComparator());
		wTreeSet.addAll(super.entrySet());
		return wTreeSet;
	}
	
	/**
	 * A missing key defaults to OFF, so only a value equal to "on", ignoring case, gives true;
	 * values such as "true" or "yes" give false.
	 */
	boolean getBooleanProperty(String aKey){ 
		  return getProperty(aKey,OFF).equalsIgnoreCase(ON);
	}

	/**
	 * Emits one token per flag in the fixed order comment, keep sources, compil; for example
	 * comment=on, keepsources absent and compil=ON give "-Comment;-NoKeepJavaSources;-Compil;".
	 */
	String getAdapiDsGeneratorOptions(){
		StringBuilder wOptions;
		wOptions = new StringBuilder(64);
		if(getBooleanProperty(PARAM_ADAPIDS_COMMENT)){
			wOptions.append(COMMENT_ON);
		}else{
			wOptions.append(COMMENT_OFF);
		}
		if(getBooleanProperty(PARAM_ADAPIDS_KEEPSRC)){
			wOptions.append(KEEPSRC_ON);
		}else{
			wOptions.append(KEEPSRC_OFF);
		}
		if(getBooleanProperty(PARAM_ADAPIDS_COMPIL)){
			wOptions.append(COMPIL_ON);
		}else{
			wOptions.append(COMPIL_OFF);
		}
		return wOptions.toString();
	}

	/**
	 * Same construction as for ADAPIDS, reading the three ADAPIPUB flag keys.
	 */
	String getAdapiPubGeneratorOptions(){
		StringBuilder wOptions;
		wOptions = new StringBuilder(64);
		if(getBooleanProperty(PARAM_ADAPIPUB_COMMENT)){
			wOptions.append(COMMENT_ON);
		}else{
			wOptions.append(COMMENT_OFF);
		}
		if(getBooleanProperty(PARAM_ADAPIPUB_KEEPSRC)){
			wOptions.append(KEEPSRC_ON);
		}else{
			wOptions.append(KEEPSRC_OFF);
		}
		if(getBooleanProperty(PARAM_ADAPIPUB_COMPIL)){
			wOptions.append(COMPIL_ON);
		}else{
			wOptions.append(COMPIL_OFF);
		}
		return wOptions.toString();
	}
	
	String getJavaOptions(){
		return getProperty(PARAM_JAVA_OPTIONS);
	}

	/**
	 * The timeout is kept as the raw string; nothing here parses or checks it.
	 */
	String getJavaTimeOut(){
		return getProperty(PARAM_JAVA_TIMEOUT);
	}
	
	/**
	 * EX3 applies only when no theme key is present; CGeneratorSvc.init always sets ADX.
	 */
	String getGeneratorTheme(){
		return getProperty(PARAM_THEME , "EX3");
	}
	
	void setJavaOptions(String aOptions){
		setProperty(PARAM_JAVA_OPTIONS,aOptions);
	}

	void setJavaTimeOut(String aTimeOut){
		setProperty(PARAM_JAVA_TIMEOUT,aTimeOut);
	}
	
	/**
	 * Stores the flag as on/off text so getBooleanProperty can read it back; PARAM_ADAPIPUB itself
	 * is not updated here.
	 */
	void setOptionAdapiPubComment(boolean aFlag){
		if(aFlag){
			setProperty(PARAM_ADAPIPUB_COMMENT,ON);
		}else{
			setProperty(PARAM_ADAPIPUB_COMMENT,OFF);
		}
	}
	
	void setOptionAdapiPubKeepSource(boolean aFlag){
		if(aFlag){
			setProperty(PARAM_ADAPIPUB_KEEPSRC,ON);
		}else{
			setProperty(PARAM_ADAPIPUB_KEEPSRC,OFF);
		}
	}
	
	void setOptionAdapiPubCompil(boolean aFlag){
		if(aFlag){
			setProperty(PARAM_ADAPIPUB_COMPIL,ON);
		}else{
			setProperty(PARAM_ADAPIPUB_COMPIL,OFF);
		}
	}


	/**
	 * The ADAPIDS flag setters mirror the ADAPIPUB ones and likewise leave PARAM_ADAPIDS
	 * unchanged.
	 */
	void setOptionAdapiDsComment(boolean aFlag){
		if(aFlag){
			setProperty(PARAM_ADAPIDS_COMMENT,ON);
		}else{
			setProperty(PARAM_ADAPIDS_COMMENT,OFF);
		}
	}
	
	void setOptionAdapiDsKeepSource(boolean aFlag){
		if(aFlag){
			setProperty(PARAM_ADAPIDS_KEEPSRC,ON);
		}else{
			setProperty(PARAM_ADAPIDS_KEEPSRC,OFF);
		}
	}
	
	void setOptionAdapiDsCompil(boolean aFlag){
		if(aFlag){
			setProperty(PARAM_ADAPIDS_COMPIL,ON);
		}else{
			setProperty(PARAM_ADAPIDS_COMPIL,OFF);
		}
	}

	void setGeneratorTheme(String aGeneratorTheme){
		setProperty(PARAM_THEME,aGeneratorTheme);

	}

	
	/**
	 * 
	 * @return String of short description 
	 */
	public String toString() {
		return toStringDescr();
	}
	
	/**
	 * The short form reports only the number of entries.
	 */
	public String toStringDescr(){
		StringBuilder wSB = new StringBuilder(256);
		CStringFacilities.addInStringDescr(wSB, "NbParam(s)" , size());
		return wSB.toString();
	}
	
	/**
	 * Appends each entry after the count, in entrySet order; keys and values are cast to String,
	 * so a non-String entry throws ClassCastException.
	 */
	public String toStringDescrFull() {
		StringBuilder		wSB = new StringBuilder(256);
		
		String				wKey;
		String				wValue;
		Iterator<Map.Entry<Object, Object>> wHashtableIterator;
		Map.Entry<Object, Object> wEntry;
		
		wSB.append(toStringDescr());
		for (wHashtableIterator	= entrySet().iterator(); wHashtableIterator.hasNext()	;){
			wEntry	= wHashtableIterator.next() ;
			wKey	= (String)wEntry.getKey();
			wValue	= (String)wEntry.getValue();
			CStringFacilities.addInStringDescr(wSB, wKey, wValue);
		}
		return wSB.toString();
	}

	/**
	 * Applies aFormat to each key and value in entrySet order and concatenates the results, with
	 * no count header.
	 */
	public String toStringFormated(String aFormat) {
		StringBuilder		wSB = new StringBuilder(256);
		
		String				wKey;
		String				wValue;
		Iterator<Map.Entry<Object, Object>> wHashtableIterator;
		Map.Entry<Object, Object> wEntry;
		
		for (wHashtableIterator	= entrySet().iterator(); wHashtableIterator.hasNext()	;){
			wEntry	= wHashtableIterator.next() ;
			wKey	= (String)wEntry.getKey();
			wValue	= (String)wEntry.getValue();
			wSB.append(CStringFacilities.sprintf(aFormat,wKey,wValue));
		}
		return wSB.toString();
	}

}
