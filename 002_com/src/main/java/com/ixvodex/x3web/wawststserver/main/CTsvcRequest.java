package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxParamKeyValue;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;
import com.ixvodex.x3web.wawststserver.common.CTsvcObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * One call to a published web service: action code, caller, header context, key values, optional
 * input XML and a maximum line count for lists. The timer field starts when the object is built.
 */
public class CTsvcRequest extends CTsvcObject {
		
	public static final String ACTION_ACTIONX      = "ACTIONX";
	public static final String ACTION_CREATE       = "CREATE";
	public static final String ACTION_DELETE       = "DELETE";
	public static final String ACTION_GETDESCR_LIST = "GETDESCRLIST";
	public static final String ACTION_GETDESCR_OBJ = "GETDESCROBJ";
	public static final String ACTION_GETDESCR_SPGM= "GETDESCRSPGM";
	public static final String ACTION_INSLIG       = "INSLIG";
	public static final String ACTION_MODIFY       = "MODIFY";
	public static final String ACTION_QUERY        = "LIST";
	public static final String ACTION_READ         = "READ";
	public static final String ACTION_SPGM         = "EXEC";
	public static final String ACTION_SUPLIG       = "SUPLIG"; 
	
	private static final String LABEL_HASINPUTXML    = "hasInputXml";
	private static final String LABEL_WSVC           = "webservice";
	/**
	 * Null, so hasInputXml() is a plain null test. Any non-null string, even an empty one, counts
	 * as input XML.
	 */
	private static final String NO_DATA              = null;  
	/**
	 * Shared by every request built without keys. It is only read here, so filling it would give
	 * keys to all such requests.
	 */
	private static final Properties NO_KEYS          = new Properties();
	private static final int NO_LINES                = 0;
	private static final CAdxParamKeyValue[] NO_PARAMKEYVALUES  = new CAdxParamKeyValue[0];
	
	//-------------------------------------------------
	// Action Code
	//-------------------------------------------------
	String pActionCode;
	//-------------------------------------------------
	// Caller
	//-------------------------------------------------
	CTsvcCaller pCaller;
	//--------------------------------------------------
	// Header Context
	//--------------------------------------------------
	CTsvcHeaderCtx pHeaderCtx; 
	//-------------------------------------------------------
	// Input Xml  
	//-------------------------------------------------------
	String pInputXml;
	//-------------------------------------------------------
	// Nb Lines maxi pour fonction list 
	//-------------------------------------------------------
	int pNbLines;
	//-------------------------------------------------------
	// ParamKeyValues 
	//-------------------------------------------------------
	CAdxParamKeyValue[] pParamKeyValues = NO_PARAMKEYVALUES;
	/**
	 * Stays empty when there are no keys. Otherwise it holds "key=value" pairs joined by commas.
	 */
	String pParamKeyStr                 = "";
	//----------------------------------------------------
	// Nom Web Service
	//----------------------------------------------------
	String pPublicName;
	//--------------------------------------------------
	// Timer 
	//--------------------------------------------------
	CTraceTimer pTraceTimer = CTraceTimer.newStartedTimer();

	/**
	 * Constructeur sans clefs ni XML en entrée
	 * @param aCtx
	 * @param aCaller
	 * @param aActionCode
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @exception Exception
	 */
	CTsvcRequest(CTsvcContext     aCtx, 
			     CTsvcCaller      aCaller,
			     String           aActionCode,
			     CTsvcHeaderCtx   aHeaderCtx,
			     String           aPublicName) throws Exception {
		// No keys, no XML and zero lines.
		this(aCtx,aCaller,aActionCode,aHeaderCtx,aPublicName,NO_KEYS,NO_DATA,NO_LINES);
	} // Fin Request()

	/**
	 * Constructeur avec les clefs
	 * @param aCtx
	 * @param aCaller
	 * @param aActionCode
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aKeys
	 * @exception Exception
	 */
	CTsvcRequest(CTsvcContext     aCtx, 
			     CTsvcCaller      aCaller,
			     String           aActionCode,
			     CTsvcHeaderCtx   aHeaderCtx,
			     String           aPublicName,
			     Properties       aKeys) throws Exception {
		this(aCtx,aCaller,aActionCode,aHeaderCtx,aPublicName,aKeys,NO_DATA,NO_LINES);
	} //  Fin Request()
	
	/**
	 * Constructeur avec les critères et le nombre de lignes
	 * @param aCtx
	 * @param aCaller
	 * @param aActionCode
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aCriterias
	 * @param aNbLines
	 * @exception Exception
	 */
	CTsvcRequest(CTsvcContext     aCtx, 
		     CTsvcCaller      aCaller,
		     String           aActionCode,
		     CTsvcHeaderCtx   aHeaderCtx,
		     String           aPublicName,
		     Properties       aCriterias,
		     int              aNbLines) throws Exception {
		this(aCtx,aCaller,aActionCode,aHeaderCtx,aPublicName,aCriterias,NO_DATA,aNbLines);
	} // Fin Request()
	
	/**
	 * Constructeur avec les clefs et le XML en entrée
	 * @param aCtx
	 * @param aCaller
	 * @param aActionCode
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aKeys
	 * @param aInputXmlCommand
	 * @throws Exception
	 */
	CTsvcRequest(CTsvcContext     aCtx, 
		     CTsvcCaller      aCaller,
		     String           aActionCode,
		     CTsvcHeaderCtx   aHeaderCtx,
		     String           aPublicName,
		     Properties       aKeys,
		     String           aInputXmlCommand) throws Exception {
		this(aCtx,aCaller,aActionCode,aHeaderCtx,aPublicName,aKeys,aInputXmlCommand,NO_LINES);
	} // Fin Request()
	
	/**
	 * Constructeur avec le XML en entrée
	 * @param aCtx
	 * @param aCaller
	 * @param aActionCode
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aInputXmlCommand
	 * @throws Exception
	 */
	CTsvcRequest(CTsvcContext     aCtx, 
		     CTsvcCaller      aCaller,
		     String           aActionCode,
		     CTsvcHeaderCtx   aHeaderCtx,
		     String           aPublicName,
		     String           aInputXmlCommand) throws Exception {
		this(aCtx,aCaller,aActionCode,aHeaderCtx,aPublicName,NO_KEYS,aInputXmlCommand,NO_LINES);
	} // Fin Request()
	
	/**
	 * Constructeur avec les valeurs des clefs de la table
	 * @param aCtx
	 * @param aCaller
	 * @param aActionCode
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aKeys
	 * @param aInputXmlCommand
	 * @param aNbLines
	 * @throws Exception 
	 */
	CTsvcRequest(CTsvcContext     aCtx, 
			     CTsvcCaller      aCaller,
			     String           aActionCode,
			     CTsvcHeaderCtx   aHeaderCtx, 
			     String           aPublicName, 
			     Properties       aKeys, 
			     String           aInputXmlCommand, 
			     int              aNbLines) throws Exception {
		// Keys are converted before the XML is stored. A bad key throws, so no request is built
		// and the trace step is left open.
		super(aCtx);
		traceBeginStep("CTsvcRequest.<init>");
		setCaller(aCaller);     
		setActionCode(aActionCode);
		setHeaderCtx(aHeaderCtx);
		setPublicName(aPublicName);         
		initObjectKeys(aKeys);
		initInputXml(aInputXmlCommand);
		// Zero unless given. Only the list constructor passes a count.
		pNbLines = aNbLines;
		traceEndStep();
	} // Fin Request()

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {
		super.addDescrInSB(aSB, aSep);
		buildDescrWsvcInfo(aSB, aSep);
		return aSB;
	} // Fin addDescrInSB()
	
	/**
	 * Construit la description du web service
	 * @param aSB
	 * @param aSep
	 */
	private void buildDescrWsvcInfo (StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LABEL_WSVC, pPublicName);
		CStringFacilities.addInStringDescr(aSB, LABEL_HASINPUTXML, hasInputXml());
		// pHeaderCtx must be set, because it is described unconditionally.
		pHeaderCtx.addDescrInSB(aSB, aSep);
		// The XML is reformatted only for the description, and pInputXml is not reassigned.
		if (hasInputXml()) {
			addSeparatorInSB(aSB, aSep);
		    aSB.append('\n').append(new CXmlFormater().format(pInputXml));
		}	
	} // Fin buildDescrWsvcInfo()

	/**
	 * Execute la requete 
	 * @return
	 * @throws Exception
	 */
	CTsvcResult exec() throws Exception {
		traceBeginStep("CTsvcRequest.exec");
  		// The request is logged before the call, so it appears even if the caller throws. In that
  		// case traceEndStep is skipped.
  		traceWrite(this.toStringDescr());
        CTsvcResult wTsvcResult   = getCaller().exec(this);
        traceEndStep();
		return wTsvcResult;
	} // Fin exec()

	/**
	 * Renvoie la valeur du champ pActionCode.
	 * @return pActionCode
	 */
	public String getActionCode() {
		return pActionCode;
	} // Fin getActionCode()
	
	/**
	 * Renvoie la valeur du champ pCaller.
	 * @return pCaller
	 */
	public CTsvcCaller getCaller() {
		return pCaller;
	} // Fin getCaller()

	/**
	 * Arrête le timer et renvoie la durée de la requette
	 * @return
	 */
	double getDuration() {
		// The timer has run since construction, and it is stopped before every read.
		this.pTraceTimer.stop();
		return this.pTraceTimer.getDuration();
	} // Fin getDuration()

	/**
	 * Renvoie la valeur du champ pHeaderCtx.
	 * @return pHeaderCtx
	 */
	public CTsvcHeaderCtx getHeaderCtx() {
		return pHeaderCtx;
	} // Fin getHeaderCtx()
	
	/**
	 * Renvoie la valeur du champ pInputXml.
	 * @return pInputXml
	 */
	public String getInputXml() {
		return pInputXml;
	} // Fin getInputXml()
	
	/**
	 * Renvoie un entier nbLines
	 * @return nbLines
	 */
	public int getNbLines() {
		return pNbLines;
	} // Fin getNbLines()
	
	/**
	 * Return keys array
	 * @return keys
	 */
	public CAdxParamKeyValue[] getParamKeyValues() {
		return pParamKeyValues;
	} // Fin getParamKeyValues()
	
	/**
	 * renvoie true si la requette contient des cles
	 * @return
	 */
	public boolean hasParamKey() {
		// The array length equals the number of keys given, so this is true whenever keys were
		// passed.
		return pParamKeyValues != null && pParamKeyValues.length > 0 ;
	}
	
	
	/**
	 * Return keys array en string
	 * @return keys
	 */
	public String getParamKeyInStr() {
		return pParamKeyStr;
	} // Fin getParamKeyInStr()
	

	/**
	 * Renvoie la valeur du champ pPublicName.
	 * @return pPublicName
	 */
	public String getPublicName() {
		return pPublicName;
	} // Fin getPublicName()

	
	/**
	 * Indique s'il y a du trafic XML associé à la requête
	 * @return
	 */
	public boolean hasInputXml() {
		return pInputXml != NO_DATA;
	} // Fin hasInputXml()

	/**
	 * Renvoie la taille de l'entrée XML de la requette
	 * @return
	 */
	public int getInputXmlSize() {
		return hasInputXml() ? pInputXml.length() : 0;
	} // Fin getInputXmlSize()

	/**
	 * @param aInputXmlCommand
	 * @throws Exception
	 */
	private void initInputXml(String aInputXmlCommand) throws Exception {
		setInputXml(aInputXmlCommand);
	} // Fin initInputXml()
	
	/**
	 * Initialise le tableau CAdxParamKeyValue[].
	 * @throws Exception
	 */
	private void initObjectKeys(Properties aKeys) throws Exception {
		
		traceBeginStep("CTsvcRequest.initObjectKeys");
		CAdxParamKeyValue[] wParamKeyValues = NO_PARAMKEYVALUES;	
		StringBuilder wSB = new StringBuilder();
		// aKeys must not be null. Constructors without keys pass NO_KEYS.
		final int wSize = aKeys.size();
		traceWriteDescr("Size", String.valueOf(wSize));
		
		if (wSize>0) {
			// The array size equals the key count, and each key's leading digit picks its slot.
			// Keys must therefore start with distinct digits from 0 to size-1.
			wParamKeyValues = new CAdxParamKeyValue[wSize];
            // Properties iteration order is unspecified, so the order in pParamKeyStr can differ
            // from the array order.
            Iterator<Map.Entry<Object,Object>> wKeys = aKeys.entrySet().iterator();
            int wI = 0;
            while (wKeys.hasNext()) {
            	Map.Entry<Object,Object> wEntry  = wKeys.next();
            	// Keys and values must be Strings. Any other entry throws ClassCastException.
            	String wKey                      = (String) wEntry.getKey();
            	String wValue                    = (String) wEntry.getValue();
            	final CAdxParamKeyValue wParamKeyValue     = new CAdxParamKeyValue();
                wParamKeyValue.setKey(wKey);
                wParamKeyValue.setValue(wValue);
                // Two keys with the same leading digit write to the same slot. The later one wins,
                // and another slot stays null.
                setAdxParamKeyValue(wParamKeyValues, wKey, wParamKeyValue);
                traceWriteDescr(wKey, wValue);
                // A comma goes only between pairs: keys 1=A and 2=B give "1=A,2=B" or "2=B,1=A".
                if (wI > 0) {
                	wSB.append(',');
                }
                wSB.append(wKey).append('=').append(wValue);
                wI++;
            } // Fin while (wKeys...)
		} // Fin if (wSize...)
		// Fields are assigned only after every key is converted, so a throw leaves them at their
		// defaults.
		pParamKeyValues = wParamKeyValues;
		pParamKeyStr    = wSB.toString();
		traceEndStep();
	} // Fin initObjectKeys()
	
	/**
	 * @param aParamKeyValues
	 * @param aKey
	 * @param aAdxParamKeyValue
	 * @throws Exception
	 */
	private void setAdxParamKeyValue(CAdxParamKeyValue[]       aParamKeyValues, 
			                     String                    aKey,
			                     CAdxParamKeyValue  aAdxParamKeyValue) throws Exception {
		// An index out of range is rethrown as an Exception. For example, key "3" with two keys
		// reports index 3 and size 2.
		int wIdx = getObjectKeyIdx(aKey);
		try {
			 aParamKeyValues[wIdx] = aAdxParamKeyValue;
		} catch (Throwable e) {
			String wClassName = CStringFacilities.getClasseName(e.getClass());
			int wSize = aParamKeyValues.length;
			throw new Exception("Can't set AdxParamKeyValue[" + wIdx +"], its size is [" + wSize + "]. [" + wClassName +"]");
		}
	} // Fin setAdxParamKeyValue()
	
	/**
	 * Renvoie la position de la clé dans le tableau de clé CAdxParamKeyValue[]
	 * (premier caractère de la clé, converti en entier).
	 * @param aKey
	 * @return
	 * @throws Exception 
	 */
	private int getObjectKeyIdx(String aKey) throws Exception {
		try {
			// Only the first character is parsed: "12" gives 1 and "2X" gives 2. Null, empty or
			// non-digit keys throw.
			if (aKey != null && aKey.length() > 1) aKey = aKey.substring(0,1);
			return Integer.parseInt(aKey);
		} catch (Exception e) {
			throw new Exception("key [" + aKey + "] in properties ObjectKey is not numeric.");
		}
	} // Fin getObjectKeyIdx()
	
	
	public boolean isList() {
		return ACTION_QUERY.equals(pActionCode);
	} // Fin isList()
	
	public boolean isListGetDescription() {
		return ACTION_GETDESCR_LIST.equals(pActionCode);
	} // Fin isListGetDescription()
	
	public boolean isObjectActionX() {
		// Any one-character action code counts as an ActionX, whatever the ACTION_ constants hold.
		return pActionCode != null && pActionCode.length() == 1;
	} // Fin isObjectActionX()
	
	public boolean isObjectDelete() {
		return ACTION_DELETE.equals(pActionCode);
	} // Fin isObjectDelete()

	public boolean isObjectDeleteLines() {
		return ACTION_SUPLIG.equals(pActionCode);
	} // Fin isObjectDeleteLines
	
	public boolean isObjectGetDescription() {
		return ACTION_GETDESCR_OBJ.equals(pActionCode);
	} // Fin isObjectGetDescription()
	
	public boolean isObjectInsertLine() {
		return ACTION_INSLIG.equals(pActionCode);
	} //  Fin isObjectInsertLine()
	
	public boolean isObjectModify() {
		return ACTION_MODIFY.equals(pActionCode);
	} // Fin isObjectModify()
	
	public boolean isObjectRead() {
		return ACTION_READ.equals(pActionCode);
	} // Fin isObjectRead()
	
	public boolean isObjectCreate() {
		return ACTION_CREATE.equals(pActionCode);
	} // Fin isObjectCreate
	
	public boolean isSpgmExec() {
		return ACTION_SPGM.equals(pActionCode);
	} // Fin isSpgmExec
	
	public boolean isSpgmGetDescription() {
		return ACTION_GETDESCR_SPGM.equals(pActionCode);
	} // Fin isSpgmGetDescription()

	/**
	 * Modifie la valeur du champ pActionCode.
	 * @param actionCode
	 */
	public void setActionCode(String actionCode) {
		pActionCode = actionCode;
	} // Fin setActionCode

	/**
	 * @param aCaller
	 */
	public void setCaller(CTsvcCaller aCaller) {
		pCaller = aCaller;
	} // Fin setCaller()

	/**
	 * Modifie la valeur du champ pHeaderCtx.
	 * @param headerCtx
	 */
	public void setHeaderCtx(CTsvcHeaderCtx headerCtx) {
		pHeaderCtx = headerCtx;
	} //Fin setHeaderCtx()

	/**
	 * Modifie la valeur du champ pInputXml.
	 * @param inputXml
	 */
	public void setInputXml(String inputXml) {
		pInputXml = inputXml;
	} // Fin setInputXml()
	
	/**
	 * Modifie la valeur du champ pPublicName.
	 * @param publicName
	 */
	public void setPublicName(String publicName) {
		pPublicName = publicName;
	} // Fin setPublicName()
	
} // Fin class CTsvcRequest
