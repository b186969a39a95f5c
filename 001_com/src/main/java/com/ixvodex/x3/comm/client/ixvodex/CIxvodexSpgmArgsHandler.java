package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlSaxHandler;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * SAX handler that fills the given CIxvodexSpgmArgs from "ROOT", "spgm", "param" and "resu"
 * elements. Any other element name aborts parsing with CCommException 56.
 */
class CIxvodexSpgmArgsHandler implements CXmlSaxHandler {

	static final String LIB_MADV = 					"MustAddDefaultValue";

	static final String LIB_METHOD_EE = 			"endElement";
	static final String LIB_ELEMENT = 				"Element";

	static final String LIB_METHOD_SE = 			"startElement";
	static final String LIB_METHOD_ED = 			"elementData";
	static final String LIB_NBA = 					"NbAttributs";
	static final String LIB_CL = 					"Content.length";
	static final String LIB_NBR = 					"NbResus";
	
	private ITracer 			pTracer;
	private CIxvodexSpgmArgs		pSpgmArgs;
	private int 				pNbParssedParams = 0;				//Pour avoir le nb de parametres parsses
	private int 				pCurrentParamTyp = 0 ;
	private int 				pCurrentDim = 0;
	private int 				pCurrentNbValue = 0;
	private int 				pCurrentSize = 0;
	private int					pNbResus = 0;
	private boolean				pMustAddDefaultValue;
	private CResources			pIxvodexResources;
	
	CIxvodexSpgmArgsHandler(ITracer aTracer, CResources aIxvodexResources, CIxvodexSpgmArgs aSpgmArgs) {
		super();
		pTracer = aTracer;
		pSpgmArgs = aSpgmArgs;
		// The default-value flag is read once here. Later changes on the args object are not seen
		// by this handler.
		pMustAddDefaultValue = aSpgmArgs.mustAddDefaultvalue();
		pIxvodexResources = aIxvodexResources;
		if (pTracer.traceLevelFilter(1)) {
			traceConstructor();
		}
	}
	
	private int addOneParamDef(int aDim, int aNbVal, int aSize, int aType) throws Exception {
		return pSpgmArgs.addOneParamDef(aDim, aNbVal, aSize, aType);
	}

	private int addOneParamDefaultValue(int aParamTyp) throws Exception {
		return pSpgmArgs.addOneParamDefaultValue(aParamTyp);
	}

	private int addOneParamValue(int aParamTyp, String aValue) throws Exception	{
		// Counts the values received for the current param. startElement resets it at each
		// "param", and endElement checks it for zero.
		pNbResus++;
		return pSpgmArgs.addOneParamValue(aParamTyp, aValue);
	}

	private String buildErrElementName(String aName) {
		if(hasIxvodexResources()) {
			return getIxvodexResources().getMessage("not.valid.elemt.name", new Object[] {aName});
		} else {
			//TOUDO appeler statique pour recuperer le message et faire le format.
			return String.format("ELMT [%s] NOT_VALID", aName);
		}
	}
	
	private int convertResuTyp(String aType) throws Exception {
		return pSpgmArgs.convertResuTyp(aType);
	}
		
	@Override public void elementComment(String aContent) {
		//do nothing
	}
	
	/**
	 * Character data is stored untrimmed under the type of the latest param. It also counts toward
	 * pNbResus, which blocks the default value.
	 */
	@Override public void elementData(String aContent) throws Exception {		// le contenu n'est pas trim !
		if (pTracer.traceLevelFilter(1)) {
			traceElementDatat(aContent);
		}
		addOneParamValue(pCurrentParamTyp, aContent);
	}

	@Override public void endElement(String aName) throws Exception {
		if (pTracer.traceLevelFilter(1)) {
			traceEndElement(aName);
		}
		// A param that got neither a non-empty "resu" nor character data receives one default
		// value, but only when default values are required.
		if (aName.equals("param") && (pNbResus == 0) && pMustAddDefaultValue) {
			addOneParamDefaultValue(pCurrentParamTyp); 	//je n'ai rien recu, mais je veux 
			pNbResus = 0;								//ajouter une valeur par defaut, donc la valeur retournee est nulle !
		}
	}

	@Override public void error(CXmlException e) {			
		//do nothing
	}

	/**
	 * Parser errors and warnings are dropped. Only an unknown element name stops parsing from this
	 * handler.
	 */
	@Override public void fatalError(CXmlException e) throws CXmlException {	
		//do nothing
	}

	private CResources getIxvodexResources() {
		return pIxvodexResources;
	}

	private boolean hasIxvodexResources() {
		// This compares the reference with the NORESOURCES sentinel; it is not a null check.
		return getIxvodexResources() != CIxvodexSpgmArgs.NORESOURCES;
	}

	/**
	 * Number of "param" start tags seen, whether or not they got values.
	 */
	int getNbParssedParams() {
		return pNbParssedParams;
	}

	@Override public void localAddLineObj(Object aObject, int aLevel, String aLine){
		//do nothing
	}

	private void setSpgmName(String aSpgmName) {
		pSpgmArgs.setSpgmName(aSpgmName);
	}

	@Override public void startDocument() throws Exception {
		//Do nothing
	}
	
	@Override public void startElement(String aName, CXmlAttributs attrs, String aContent) throws Exception {
		if (pTracer.traceLevelFilter(1)) {
			traceStartElement(aName, attrs, aContent);
		}
		if (aName.equals("param")) {	//Un parametre c'est bien, mais si en plus il peut contenir des valeurs c'est mieux !
			
			pNbParssedParams++;	//Ajoute un autre parametre
			pCurrentDim 	= attrs.getIntPropertySecure("dim");
			pCurrentNbValue = attrs.getIntPropertySecure("nb");
			pCurrentSize 	= attrs.getIntPropertySecure("size");
			// Values that arrive later use pCurrentParamTyp. A "resu" or data seen before any
			// "param" is stored with type 0.
			pCurrentParamTyp = convertResuTyp(attrs.getProperty("typ"));
			// This reserves room for the default value added in endElement. For example, nb="0"
			// becomes 1, while nb="3" is kept.
			if ( (pCurrentNbValue < 1) && pMustAddDefaultValue)	{
				pCurrentNbValue = 1;
			}
			// memoriser les attributs du parametre courant dans l'objet CIxvodexSpgmArgs
			addOneParamDef(
					pCurrentDim,
					pCurrentNbValue,
					pCurrentSize,
					pCurrentParamTyp);
			// The reset comes after the definition is stored, so each param counts only its own
			// values.
			pNbResus = 0;
			
		} else if (aName.equals("resu")) {
			// A null or empty "resu" adds nothing, and the param may then receive a default value
			// when it ends.
			if ((aContent != null) && (aContent.length() > 0)) {
				addOneParamValue(pCurrentParamTyp, aContent);
			}
		} else if (aName.equals("spgm")) {
			setSpgmName(attrs.getProperty("id"));
		} else if ("ROOT".equals(aName)) {
			//do nothing
		} else {
			throw new CCommException(56, buildErrElementName(aName));		
		}
	}
	
	/**
	 * Each trace helper pops a buffer and must push it back after tracing. Keep the pop and push
	 * balanced.
	 */
	private void traceConstructor() {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendConstructorName();
		wTB.appendDescr(LIB_MADV, pMustAddDefaultValue);
		pTracer.trace(this, 1, wTB);				//Fin de trace avec reliquat de la trace AVANT...
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceEndElement(String aName) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_EE);
		wTB.appendDescr(LIB_ELEMENT, new String[] {aName});
		wTB.appendDescr(LIB_NBR, pNbResus);
		pTracer.trace(this, 1, wTB);				//Fin de trace avec reliquat de la trace AVANT...
		pTracer.pushTraceBuffer(wTB);
	}
	
	private void traceStartElement(String aName, CXmlAttributs attrs, String aContent) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_SE);
		wTB.appendDescr(LIB_ELEMENT, new String[] {aName});
		wTB.appendDescr(LIB_NBA, (attrs != null) ? attrs.size() : -1);
		wTB.appendDescr(LIB_CL, (aContent != null) ? aContent.length() : -1);
		wTB.appendDescr(LIB_NBR, pNbResus);
		pTracer.trace(this, 1, wTB);				//Fin de trace avec reliquat de la trace AVANT...
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceElementDatat(String aContent) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_ED);
		wTB.appendDescr(LIB_CL, (aContent != null) ? aContent.length() : -1);
		wTB.appendDescr(LIB_NBR, pNbResus);
		pTracer.trace(this, 1, wTB);				//Fin de trace avec reliquat de la trace AVANT...
		pTracer.pushTraceBuffer(wTB);
	}

	@Override public void warning(CXmlException e) {			
		//do nothing
	}

}
