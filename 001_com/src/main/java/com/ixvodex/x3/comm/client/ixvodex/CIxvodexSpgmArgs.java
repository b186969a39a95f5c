package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlParser;
import com.ixvodex.x3.comm.protocol.CBlob;
import com.ixvodex.x3.comm.protocol.CClob;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArgs;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Les argument d'un appel de socket ixvodex
 * <pre>
 * Ces arguments sont :
 * 4 ou 5 arguments pour appeler la fonction spgm ou func
 * 	 L ist
 * 	 R nomSpgm
 * 	 R liste params: ensemble de tuples (nombre de valeur, dimensions, taille) suivie d'une liste de valeurs
 * 	 		value_1 param1
 * 	 		value_2 param1
 * 	 		...
 * 	 		value_n param1
 * 	 		value_1 param2
 * 	 		value_2 param2
 * 	 		...
 * 	 		value_n param2
 * 	 		.....
 *   L debug
 * </pre>
 */
public class CIxvodexSpgmArgs extends ArrayList<Object>
implements IDescriber, ITraceDescriber {
	private static final long serialVersionUID = 6980132615058874814L;

	static final String LABEL_NULL = "null";
	static final String EMPTY_VALUE = "@empty";

	static final String PREFIX_VAL = "val_";
	static final String PREFIX_PARAM = "_param_";

	static final String LIB_METHOD_AOPD = "addOneParamDef";
	static final String LIB_DIDX = "DefIdx";

	static final String LIB_METHOD_AOPV = "addOneParamValue";
	static final String LIB_VIDX = "ValueIdx";
	static final String LIB_RT = "resuTyp";
	static final String LIB_O = "Object";
	static final String LIB_V = "Value";

	static final String LIB_ACAWT = "AckCallArgsWithType"; 

	static CResources NORESOURCES = null;

	/**
	 * Ressources pour le lookup des messages d'erreur
	 */
	private CResources pIxvodexResources;
	/**
	 * Nom du script
	 */
	private String pSpgmName = null;

	public String getSpgmName() {
		return pSpgmName;
	}

	/**
	 * Le ist
	 */
	private CStructIst pIst;

	public CStructIst getIst() {
		return pIst;
	}

	/**
	 * Les donnees descriptives des parametres
	 * C'est un tableau avec les trois champs: dim, nb, size
	 */
	private ArrayList<Integer> pSpgmParamsDefs = new ArrayList<Integer>();

	public ArrayList<Integer> getSpgmParamsDefs() {
		return pSpgmParamsDefs;
	}

	/**
	 * Les donnees valeurs des parametres
	 * C'est un tableau representant les parametres tels qu'ils sont passes dans le public.
	 */
	private ArrayList<Object> pSpgmParamsVals = new ArrayList<Object>();
	private ITracer pTracer;

	public ArrayList<Object> getSpgmParamsVals() {
		return pSpgmParamsVals;
	}

	/**
	 * Separate bits, combined by addition in setDebugFlag and sent as the debug argument.
	 */
	public static int DEBUG_EXCEP_HEX = 0x00000001; // on charge le 1er bit
	public static int DEBUG_TRACE_HEX = 0x00000008; // on charge le 4eme bit
	public static int DEBUG_TIME_HEX = 0x00000002; // on charge le 2eme bit
	public static int DEBUG_TIMEXEC_HEX = 0x00000004; // on charge le 3eme bit

	/**
	 * Le numero du protocole distant
	 */
	private int pRemoteProtocolNum = -1;

	private Integer pActionId = null;

	/**
	 * Flag de debug
	 */
	private int pDebugFlag = 0;

	private CDefAction pDefAction = null;

	static final String LIB_DEF_PARAM = "def_param_";

	private CIxvodexSpgmArgs(ITracer aTracer, CResources aResources, CStructIst aIst, int aRemoteProtocolNum)
	throws Exception {
		pTracer = aTracer;
		pIxvodexResources = aResources;
		pIst = aIst;
		pRemoteProtocolNum = aRemoteProtocolNum;

		// Action 1077 is the default definition. Only the constructor taking an actionId replaces
		// it.
		pDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findAction(1077);

	}

	/**
	 * Construction d'un objet represantant les arguments d'appel d'un script d'IXVODEX.
	 * fournit les donnees par defauts pour un protocole specifique
	 * 
	 * @param aTracer Le niveau de trace
	 * @param aResources Un acces aux messages d'erreur
	 * @param aSpgmId L'identifiant du script
	 * @param aRemoteProtocolNum Le numero du protocole distant
	 * @throws Exception En cas d'erreur
	 */
	public CIxvodexSpgmArgs(ITracer aTracer, CResources aResources, String aSpgmId, int aRemoteProtocolNum)
	throws Exception {
		this(aTracer, aResources, CStructIst.getLevelZeroStructIst(), aRemoteProtocolNum);
		// The name has to be set before setDatas, which copies the current name into the list.
		setSpgmName(aSpgmId);

		setDatas();
	}

	/**
	 * Construction d'un objet represantant les arguments d'appel d'un script d'IXVODEX.
	 * fournit les donnees par defauts pour un protocole specifique
	 * 
	 * @param aTracer Le niveau de trace
	 * @param aResources Un acces aux messages d'erreur
	 * @param aIst L'instance d'ixvodex utilisee pour l'appel
	 * @param aSpgmElmt L'element Dom ou figure la definition de l'appel du script
	 * @param aRemoteProtocolNum Le numero du protocole distant
	 * @throws Exception En cas d'erreur
	 */
	CIxvodexSpgmArgs(ITracer aTracer, CResources aResources, String aIst, Element aSpgmElmt, int aRemoteProtocolNum)
	throws Exception {
		this(aTracer, aResources, new CStructIst(aTracer, aIst), aRemoteProtocolNum);

		readSpgmElmt(aSpgmElmt);

		setDatas();
	}
	
	/**
	 * Construction d'un objet represantant les arguments d'appel d'un script d'IXVODEX.
	 * fournit les donnees par defauts pour un protocole specifique
	 * 
	 * @param aTracer Le niveau de trace
	 * @param aResources Un acces aux messages d'erreur
	 * @param aIst L'instance d'ixvodex utilisee pour l'appel
	 * @param aSpgmElmt L'element Dom ou figure la definition de l'appel du script
	 * @param aRemoteProtocolNum Le numero du protocole distant
	 * @param actionId L'action du protocole a utiliser
	 * @throws Exception En cas d'erreur
	 */
	public CIxvodexSpgmArgs(ITracer aTracer, CResources aResources, String aIst, Element aSpgmElmt, int aRemoteProtocolNum, int actionId)
	throws Exception {
		this(aTracer, aResources, new CStructIst(aTracer, aIst), aRemoteProtocolNum);
		// This replaces the default action 1077 chosen by the private constructor. It must run
		// before setDatas, which builds the list from pDefAction.
		pDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findAction(actionId);

		readSpgmElmt(aSpgmElmt);

		setDatas();
	}

	/**
	 * Construction d'un objet represantant les arguments d'appel d'un script d'IXVODEX.
	 * fournit les donnees par defauts pour un protocole specifique
	 * 
	 * @param aTracer Le niveau de trace
	 * @param aIst L'instance d'ixvodex utilisee pour l'appel
	 * @param aSpgmElmt L'element Dom ou figure la definition de l'appel du script
	 * @param aRemoteProtocolNum Le numero du protocole distant
	 * @throws Exception En cas d'erreur
	 */

	public static CIxvodexSpgmArgs toArgs(ITracer aTracer, String aIst, Element aSpgmElmt, int aRemoteProtocolNum)
	throws Exception {
			// Action 1077 is passed explicitly, and no resources are given for error messages.
			return new CIxvodexSpgmArgs(aTracer, NORESOURCES, aIst, aSpgmElmt, aRemoteProtocolNum, 1077);
	}
	/**
	 * Construction d'un objet representant les arguments d'appel d'un script d'IXVODEX
	 * a partir de la chaine representant la description XML des arguments
	 * Accede au messages d'erreur grace a ressource
	 * 
	 * @param aTracer Le niveau de trace
	 * @param aResources Un acces aux messages d'erreur
	 * @param aIst L'instance d'ixvodex utilisee pour l'appel
	 * @param aXmlAdxSpgmArgs La representation XML des arguments
	 * @param aRemoteProtocolNum Le numero du protocole distant
	 * @throws Exception En cas d'erreur 
	 */
	CIxvodexSpgmArgs(ITracer aTracer, CResources aResources, String aIst, String aXmlAdxSpgmArgs, int aRemoteProtocolNum)
	throws Exception {
		this(aTracer, aResources, new CStructIst(aTracer, aIst), aRemoteProtocolNum);
		// This constructor does not call setDatas, so the list itself stays empty. Only the parsed
		// fields are filled.
		parseXmlAdxSpgmArgs(aXmlAdxSpgmArgs);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "SpgmName", pSpgmName);

		aSB.append("\n----- Params Defs :");
		addParamsDefsDescrInSB(aSB);

		aSB.append("\n-----Params Values :");
		addParamsValsDescrInSB(aSB);

		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB;
	}

	// ==========================================================================
	// ==
	// == Gestion de le structure de def_p
	// ==========================================================================

	/**
	 * Ajout d'une definition de parametre dans la liste des description de parametres:
	 * 
	 * @param aDim La dimension de valeurs
	 * @param aNbVal Le nombre de valeurs
	 * @param aSize La taille de valeurs si besoin 
	 * @param aType Le type si besoin 
	 * @return Le nombre de parametres ajoutes
	 * @throws Exception En cas d'erreur
	 */
	public int addOneParamDef(int aDim, int aNbVal, int aSize, int aType)
	throws Exception {

		if (traceCallsOn())
			traceAddOneParamDef(aDim, aNbVal, aSize, aType);

		pSpgmParamsDefs.add(instanciateInteger(aDim));
		pSpgmParamsDefs.add(instanciateInteger(aNbVal));
		// Any negative size, not only -1, is stored as 0.
		pSpgmParamsDefs.add(instanciateInteger(aSize > -1 ? aSize : 0)); // Si -1 -> 0

		// With typed arguments each definition holds a fourth slot with the type plus 0x100.
		// Readers must use a stride of 4 and subtract 0x100, as addParamsDefsDescrInSB does.
		if (isAckCallArgsWithType()) {
			// ajoute le type
			pSpgmParamsDefs.add(instanciateInteger(aType + 0x100));
		}

		// The result is the number of parameter definitions, not of integers. With typed arguments
		// two calls leave 8 entries and 8/4 gives 2; untyped, 6/3 gives 2.
		return pSpgmParamsDefs.size() / (isAckCallArgsWithType() ? 4 : 3);
	}

	// ==========================================================================
	// ==
	// == Gestion de la structure des valeurs
	// ==========================================================================

	/**
	 * Ajoute une valeur a la liste des valeurs.
	 * La reference prise en compte est celle de l'objet
	 * Il n'y a pas de clonage + new
	 * 
	 * @param aValue Le resultat a ajouter
	 * @return l'index du resultat
	 * @throws Exception En cas d'erreur 
	 */
	public int addOneParamValue(CStructResu aValue) throws Exception {
		// The cast selects the Object overload, so the reference itself is stored with no
		// conversion.
		return addOneParamValue((Object) aValue);
	}

	/**
	 * Ajoute une valeur a la liste des valeurs 
	 * Construit l'objet de type approprie a partir de sa descritption
	 * en format string
	 * 
	 * @param aParamTyp Le type du parametre
	 * @param aValue Sa valeur
	 * @return Le nombre de valeur ajoute
	 * @throws Exception En cas d'erreur
	 */
	public int addOneParamValue(int aParamTyp, String aValue)
	throws Exception {
		// Null and the "@empty" marker both become an empty string. This suits text, but numeric
		// types then fail to parse with NumberFormatException.
		if (aValue == null || aValue.equals(EMPTY_VALUE))
			aValue = "";

		Object wObjectValue = instanciateObjectValue(aParamTyp, aValue);

		if (traceCallsOn())
			traceAddOneParamValue(aParamTyp, aValue, wObjectValue);

		return addOneParamValue(wObjectValue);
	}

	/**
	 * Ajoute une valeur par defaut en fonction du type
	 * @param aParamTyp Le type de la valeur
	 * @return Le nombre de valeur ajoute
	 * @throws Exception En cas d'erreur
	 */
	protected int addOneParamDefaultValue(int aParamTyp)
	throws Exception {
		// Numeric types (44 to 47, the Byte, Short, Integer and BigDecimal cases of
		// instanciateObjectValue) get "0", because an empty string would not parse. Type 51 gets a
		// fixed YYYYMMDD value for the same reason, and every other type gets an empty string.
		String wDefaultValue = "";
		switch (aParamTyp) {
		case 44:
		case 45:
		case 46:
		case 47:
			wDefaultValue = "0";
			break;
		case 51:
			wDefaultValue = "15991231"; // 31/12/1599
			break;
		}
		return addOneParamValue(aParamTyp, wDefaultValue);
	}

	/**
	 * Ajoute une valeur a la liste des valeurs
	 * 
	 * @param aObjectValue L'objet resultat
	 * @return Le nombre de valeur ajoute
	 */
	protected int addOneParamValue(Object aObjectValue)
	throws Exception {
		// This returns the total count of values so far, which is the new value's index plus one.
		pSpgmParamsVals.add(aObjectValue);
		return pSpgmParamsVals.size();
	}

	/**
	 * Ajoute la description des definitions des parametres
	 * dans une String Builder.
	 * 
	 * @param aSB La StringBuilder a utiliser
	 * @return La StringBuilder utiliser
	 */
	private StringBuilder addParamsDefsDescrInSB(StringBuilder aSB) {
		int wMax = pSpgmParamsDefs.size();
		int wStep = isAckCallArgsWithType()? 4: 3; 
		// Dropping the last wStep-1 slots keeps wI+wStep-1 inside the list, so a trailing
		// incomplete group is never read. With 7 untyped entries wMax becomes 5, the groups at 0
		// and 3 are shown, and entry 6 is skipped.
		wMax -= wStep-1;

		int wJ = 0;
		for (int wI = 0; wI < wMax; wI += wStep) {
			String wDim = pSpgmParamsDefs.get(wI).toString();
			String wNbVal = pSpgmParamsDefs.get(wI + 1).toString();
			String wSize = pSpgmParamsDefs.get(wI + 2).toString();

			aSB.append('\n');
			if (!isAckCallArgsWithType()) {
				CStringFacilities.addInStringDescr(aSB, LIB_DEF_PARAM, wJ, wDim, wNbVal, wSize);
			} else {
				// Subtracting 0x100 undoes the offset added by addOneParamDef.
				int wType = pSpgmParamsDefs.get(wI+3).intValue() - 0x100;
				CStringFacilities.addInStringDescr(aSB, LIB_DEF_PARAM, wJ, wDim, wNbVal, wSize, CStructResu.x3typeToString(wType));
			}
			wJ++;
		}
		return aSB;
	}

	/**
	 * Ajoute la description des valeurs des parametres
	 * dans une String Builder.
	 * 
	 * @param aSB La StringBuilder a utiliser
	 * @return La StringBuilder utiliser
	 */
	private StringBuilder addParamsValsDescrInSB(StringBuilder aSB) {
		int wMax = pSpgmParamsVals.size();
		CTraceBuffer wTB = new CTraceBuffer();

		int wParamIdx = 0;
		int wNbVal = 0;
		int wValIdx = 0;
		for (int wI = 0; wI < wMax; wI++) {
			Object wValue = pSpgmParamsVals.get(wI);

			// Values are walked in order and each parameter takes the nb values recorded in its
			// definition. The defs and values lists must therefore stay in step for the labels to
			// match.
			if (wNbVal == 0)
				wNbVal = getNbVaOfparam(wParamIdx);

			aSB.append('\n');
			wTB.delete();
			wTB.append(PREFIX_VAL);
			wTB.append(wValIdx);
			wTB.append(PREFIX_PARAM);
			wTB.append(wParamIdx);
			String wClassName = CStringFacilities.getClasseName(wValue.getClass());
			// Only the exact CStructResu class uses its own description. Any other object,
			// subclasses included, uses toString.
			String wStr = wValue.getClass() == CStructResu.class ? ((CStructResu) wValue).toStringDescr() : wValue.toString();
			CStringFacilities.addInStringDescr(aSB, wTB.toString(), wClassName, wStr);

			// Once the value count of the current parameter is reached, the labels move on to the
			// next parameter and its nb is read again.
			if (++wValIdx >= wNbVal) {
				wParamIdx++;
				wNbVal = 0;
				wValIdx = 0;
			}
		}
		return aSB;
	}

	/**
	 * Construit le message d'erreur en cas de probleme sur le type d'un resultat
	 * retourne par le serveur
	 * 
	 * @param aType Le type du resultat
	 * @return le message d'erreur 
	 */
	String buildErrTypMessage(String aType) {
		return getIxvodexResources().getMessage("not.a.typ.of.resu",
				new Object[] { aType != null ? aType : LABEL_NULL });
	}

	/**
	 * Retourne l'action associee a l'element de protocole qui a omis l'appel
	 * 
	 * @return l'action
	 */
	Integer getActionId() {
		return pActionId;
	}

	/**
	 * Retourne un objet viable que l'on puisse passer au transport
	 * Le resultat est un ArrayList de 4 elements : Ist, SpgmName, ParamDef, ParamVal
	 * 
	 * @return L'objet viable ArrayList de 4 elements : Ist, SpgmName, ParamDef, ParamVal
	 */
	public ArrayList<Object> getAckCallDatas() {
		// The defs and values lists are shared with this object, not copied, so later additions
		// show in the returned list.
		ArrayList<Object> wAckCallDatas = new ArrayList<Object>();

		wAckCallDatas.add(pIst);
		wAckCallDatas.add(pSpgmName);
		wAckCallDatas.add(pSpgmParamsDefs);
		wAckCallDatas.add(pSpgmParamsVals);

		return wAckCallDatas;
	}

	/**
	 * Determine l'action associee a l'element de protocole qui a omis l'appel
	 * a partir du nom de l'element : 'spgm' ou 'func'
	 * 
	 * @param aSpgmElmt L'element dom ou figure l'appel
	 */
	protected void setActionId(Element aSpgmElmt) {
		String wName = aSpgmElmt.getNodeName();
		// Only pActionId is set here. pDefAction, used by setDatas, is not changed.
		if ("spgm".equals(wName))
			pActionId = 1077;
		else if ("func".equals(wName))
			pActionId = 1078;
		else
			pActionId = null;
	}

	/**
	 * Force pour l'action associee a l'element de protocole qui a omis l'appel
	 * Seules les actions 1077 et 1078 sont acceptees
	 * 
	 * @param aActionId l'action
	 */
	protected void setActionId(int aActionId) {
		// Any other value is ignored and the previous action is kept.
		if (aActionId == 1077 || aActionId == 1078)
			pActionId = aActionId;
	}

	/**
	 * Initialise les donnes de l'appel selon la definition de l'action
	 */
	private void setDatas() {
		// The number of entries depends on the sizes of the action definition, always in the order
		// ist, name, debug, then defs and values. The two parameter lists are added by reference,
		// so values added later still show here. The name is taken as it is now, so it must be set
		// before this call.
		CDefNodeArgs wDefNodeArgs = pDefAction.getDefinitionArgs();
		CDefNodeExtends wDefNodeExtends = pDefAction.getDefinitionExtends();
		int i=0;

		if (wDefNodeArgs.size()>i++) // L ist
			add(pIst);

		if (wDefNodeArgs.size()>i++) // R nomSpgm
			add(pSpgmName);
		
		// L debug
		if (wDefNodeArgs.size()>i++) 
			add(Integer.valueOf(pDebugFlag));

		i=0;
		if (wDefNodeExtends.size()>i++) // R liste params
			add(pSpgmParamsDefs);

		if (wDefNodeExtends.size()>i++) // R liste params valeur
			add(pSpgmParamsVals);
	}

	/**
	 * Retourne l'acces au ressource pour les message d'erreurs
	 * 
	 * @return L'acces au ressource
	 */
	private CResources getIxvodexResources() {
		return pIxvodexResources;
	}

	/**
	 * Retourne une longueue recommandee pour une description
	 * d'objet en String.
	 * 
	 * @return Longueur de string builder conseillee
	 */
	@Override
	public int getLengthOfDescr() {
		return 512;
	}

	/**
	 * Retourn le nombre de vleur pour un parametre particulier
	 * a partir du décriptif existant dans params def.
	 * 
	 * @param aParaIdx L'index du parametre dans params def
	 * @return Le nombre de valeur 
	 */
	private int getNbVaOfparam(int aParaIdx) {
		// The nb field is the second slot of each group. For parameter 2 the index is 2*3+1=7
		// untyped, or 2*4+1=9 typed.
		int wI = aParaIdx * (isAckCallArgsWithType() ? 4 : 3) + 1;
		return pSpgmParamsDefs.get(wI).intValue();
	}

	/**
	 * Le numéro de protocole
	 * @return Le numero du protocole distant
	 */
	protected int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	 // =========================================================================
	 // == Creation des donne reelle a partir du message brut
	 // =========================================================================
	/**
	 * Instancier un objet de type date a partir d'une chaine qui represente
	 * la donnee reelle suivant le sous protocole IXVODEX.
	 * Le format de donnees se presente sous la forme : YYYYMMDD
	 * 
	 * @param aResuVal La chaine representant la donne de type date
	 * @return La Date
	 * @throws Exception En cas d'errerur 
	 */
	private Date instanciateDateValue(String aResuVal)
	throws Exception {
		int wYear = -1;
		int wMonth = -1;
		int wDay = -1;
		GregorianCalendar wCalendar = null;
		Date wDate = null;

		try {
			// The value must hold at least 6 characters or substring throws. An empty string,
			// which is what "@empty" or null becomes, therefore fails for a date parameter. The
			// day takes the rest of the string.
			wYear = srtToInt32(aResuVal.substring(0, 4));
			wMonth = srtToInt32(aResuVal.substring(4, 6));
			wDay = srtToInt32(aResuVal.substring(6));

			wCalendar = new GregorianCalendar();
			// Calendar months start at 0, hence the minus 1. The calendar is lenient by default,
			// so out-of-range day or month values roll over instead of failing.
			wCalendar.set(wYear, wMonth - 1, wDay, 0, 0, 0); // No time
			wDate = wCalendar.getTime();

			return wDate;
		} catch (Exception e) {
			throw e;
		} finally {
			// trace
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("instanciateDateValue");
				wTB.appendDescr("ResuVal", new String[] { aResuVal });
				wTB.appendDescr("Year", wYear);
				wTB.appendDescr("Month", wMonth);
				wTB.appendDescr("Day", wDay);
				if (wDate != null) {
					wTB.appendDescr("Date", new String[] { wDate.toString() });
				}

				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * Instancie un objet Integer a partir d'une valeur de type int
	 * @param aInt La valeur int
	 * @return L'objet Integer
	 * @throws Exception En cas de probleme sur les donnees
	 */
	private Integer instanciateInteger(int aInt)
	throws Exception {
		return new Integer(aInt);
	}

	/**
	 * Met en place l'objet de type approprie au fait que 
	 * le parametre soit une valeur d'entree ou bien de type resultat
	 * 
	 * @param aResuType Le type du resultat recu du serveur
	 * @param aResuVal La donnee au format chaine
	 * @return L'objet java de type approprie representant la donnee recue du serveur
	 * @throws Exception
	 */
	private Object instanciateObjectValue(int aResuType, String aResuVal)
	throws Exception {
		switch (aResuType) {
		case 122:
			return aResuVal;
		case 44:
			// Byte.parseByte accepts only -128 to 127. Anything else, or an empty string, throws
			// NumberFormatException.
			return new Byte(srtToInt8(aResuVal));
		case 45:
			return new Short(srtToInt16 (aResuVal));
		case 46:
			return new Integer(srtToInt32(aResuVal));
		case 47:
			return new BigDecimal(aResuVal);
		case 124:
			return new CBlob(aResuVal);
		case 125:
			return new CClob(aResuVal);
		case 51:
			return instanciateDateValue(aResuVal);
		default:
			// Any type code without a case here is rejected with error 55.
			throw new CCommException(55, buildErrTypMessage(String.valueOf(aResuType)));
		}
	}

	/**
	 * Indique si le parametre de l'appel qui appelle le server supporte
	 * les type de donnees en appel.
	 * 
	 * @return true si suppoté
	 */
	public boolean isAckCallArgsWithType() {
		return CCommConfig.isAckCallArgsWithType(pRemoteProtocolNum);
	}

	/**
	 * Default values are only needed when the protocol sends no argument types.
	 */
	boolean mustAddDefaultvalue() {
		return !isAckCallArgsWithType();
	}

	/**
	 * Retourner le flag de debug pour construire l'argument de debug
	 * @return Le flag
	 */
	public int getDebugFlag() {
		return pDebugFlag;
	}

	/**
	 * A partir d'un element XML 'spgm' ou 'func', remplir l'objet
	 * 
	 * @param aSpgmElmt L'element 'spgm' ou 'func'
	 * @return Le nombre de parametres
	 * @throws Exception En cas de probleme
	 */
	protected int readSpgmElmt(Element aSpgmElmt)
	throws Exception  {
		setActionId(aSpgmElmt);

		// 1. L'id
		setSpgmName(aSpgmElmt.getAttribute("id"));

		// 2. Les drapeaux de debug
		setDebugFlag("exceptiondetail", aSpgmElmt.getAttribute("exceptiondetail"));
		setDebugFlag("totalduration", aSpgmElmt.getAttribute("totalduration"));
		setDebugFlag("execduration", aSpgmElmt.getAttribute("execduration"));
		setDebugFlag("trace", aSpgmElmt.getAttribute("trace"));
		
		// 3. Les parametre
		return readParamElmts(aSpgmElmt.getChildNodes());
	}

	/**
	 * Remplir l'objet
	 * 
	 * @param aTag Le tag de debug
	 * @param aValue La valeur
	 */
	protected void setDebugFlag(String aTag, String aValue) {
		// A missing or non-numeric attribute gives 0. Only exactly 1 sets the bit. Bits are added,
		// and readSpgmElmt reads each tag once, so exceptiondetail=1 with trace=1 gives 0x9.
		int wValue = CXStringUtils.strToInt(aValue, 0);

		if ((wValue == 1) && aTag.equalsIgnoreCase("exceptiondetail")) {
			pDebugFlag += (DEBUG_EXCEP_HEX);
		}
		if ((wValue == 1) && aTag.equalsIgnoreCase("totalduration")) {
			pDebugFlag += (DEBUG_TIME_HEX);
		}
		if ((wValue == 1) && aTag.equalsIgnoreCase("execduration")) {
			pDebugFlag += (DEBUG_TIMEXEC_HEX);
		}
		if ((wValue == 1) && aTag.equalsIgnoreCase("trace")) {
			pDebugFlag += (DEBUG_TRACE_HEX);
		}
	}

	/**
	 * A partir d'une liste de nodes de type element 'param',
	 * rempli l'objet
	 * 
	 * @param aParamElmts Les nodes
	 * @return Le nombre de parametres
	 * @throws Exception En cas de probleme
	 */
	protected int readParamElmts(NodeList aParamElmts)
	throws Exception {
		int wNbParams = aParamElmts.getLength();
		for (int wI = 0; wI < wNbParams; wI++) {
			Node wNode = aParamElmts.item(wI);
			if (wNode.getNodeType() != Node.ELEMENT_NODE)
				continue;

			readParamElmt((Element) wNode);
		}
		return wNbParams;
	}

	/**
	 * A partir d'un element de type 'param', rempli l'objet
	 * 
	 * @param aParamElmt L'element 'param'
	 * @return Le nombre de params
	 * @throws Exception En cas de probleme
	 */
	protected int readParamElmt(Element aParamElmt)
	throws Exception {
		int wCurrentDim = CDomFacilities.getAttributValueInt(aParamElmt, "dim");
		int wCurrentNbValue = CDomFacilities.getAttributValueInt(aParamElmt, "nb");
		int wCurrentSize = CDomFacilities.getAttributValueInt(aParamElmt, "size");
		int wCurrentParamTyp = convertResuTyp(aParamElmt.getAttribute("typ"));

		// Sans typage des arguments, au moins une valeur par parametre
		if (wCurrentNbValue < 1 && mustAddDefaultvalue())
			wCurrentNbValue = 1;

		// 1. L'enregistre dans la description des parametres
		addOneParamDef(wCurrentDim, wCurrentNbValue, wCurrentSize, wCurrentParamTyp);

		// 2. La valeur
		return readResuElmts(aParamElmt.getChildNodes(), wCurrentParamTyp);
	}

	/**
	 * A partir d'un element nodelist de type resultats,
	 * remplir l'objet
	 * 
	 * @param aResuElmts Le node list
	 * @param aParamTyp Le type commum des resultats
	 * @return Le nombre de valeurs ajoutees
	 * @throws Exception En cas d'erreur
	 */
	protected int readResuElmts(NodeList aResuElmts, int aParamTyp)
	throws Exception {
		int wNbResu = 0;

		int wMax = aResuElmts.getLength();

		// Continuer ?
		if (wMax == 0) {
			// No child node at all. Only in untyped mode is a default value stored, so the value
			// count stays equal to nb=1.
			if (mustAddDefaultvalue())
				wNbResu += addOneParamDefaultValue(aParamTyp);
			return wNbResu;
		}

		for (int wI = 0; wI < wMax; wI++) {
			Node wNode = aResuElmts.item(wI);
			if (wNode.getNodeType() != Node.ELEMENT_NODE)
				continue;

			wNbResu += readResuElmt((Element) wNode, aParamTyp);
		}
		// No value element among the child nodes: same default as when there is no child node.
		if (wNbResu == 0 && mustAddDefaultvalue())
			wNbResu += addOneParamDefaultValue(aParamTyp);
		return wNbResu;
	}

	/**
	 * A partir d'un element de type 'resu' rempli l'objet
	 * 
	 * @param aResuElmt L'element 'resu'
	 * @param aParamTyp Le type du resultat deja connu
	 * @return le nombre de valeur ajoutè, en l'occurence 1
	 * @throws Exception En cas de probleme
	 */
	protected int readResuElmt(Element aResuElmt, int aParamTyp)
	throws Exception {
		// Lecture de la valeur :
		// Le resultat est normalement sous forme CDATA
		// Mais le meme parseur accepte aussi les chaines formatees
		// dans le document.

		addOneParamValue(aParamTyp, aResuElmt.getTextContent());
		return 1;
	}

	/**
	 * convertir un type exprime en nominal sous sa forme integer
	 * tel que le necessite adx
	 * @param aType Le nom du type, ex:'char'
	 * @return le type adx en integer
	 * @throws Exception Si inconnu
	 */
	int convertResuTyp(String aType)
	throws Exception {
		// Null or one-character names are rejected before the lookup. A negative lookup result
		// means the name is unknown.
		if (aType == null || aType.length() < 2)
			throw new CCommException(55, buildErrTypMessage(aType));

		int wResuTyp = CDefXmlTags.xmlAttribTypToResuTyp(aType);
		if (wResuTyp < 0)
			throw new CCommException(55, buildErrTypMessage(aType));

		return wResuTyp;

	}

	// =========================================================================
	// == Parsage d'un document XML
	// =========================================================================
	/**
	 * A partir d'une chaine centralisant les donnees descriptive des arguments d'un script ou d'une
	 * fonction d'ixvodex remplit l'objet
	 * Retourne le nombre de parametres ajoutes.
	 * 
	 * @param aXmlAdxSpgmArgs La chaine de type Xml
	 * @return Le nombre de parametres
	 * @throws Exception En cas d'erreur
	 */
	protected int parseXmlAdxSpgmArgs(String aXmlAdxSpgmArgs)
	throws Exception {
		CIxvodexSpgmArgsHandler wHandler = new CIxvodexSpgmArgsHandler(pTracer, getIxvodexResources(), this);
		CXmlParser wXmlParser = new CXmlParser(pTracer, wHandler);

		wXmlParser.parse(aXmlAdxSpgmArgs);

		// Y a il une exception
		if (wXmlParser.hasHandlingException())
			// relancer la xception
			throw wXmlParser.getHandlingException();

		return wHandler.getNbParssedParams();
	}

	/**
	 * Positionner le nom du script, seulement s'il n'est pas deja positionne
	 * 
	 * @param aSpgmName Le nom du script ou de la fonction
	 */
	public void setSpgmName(String aSpgmName) {
		// The first name wins and later calls are ignored. Constructors rely on this being set
		// before setDatas.
		if (pSpgmName == null)
			pSpgmName = aSpgmName;
	}

	private short srtToInt16(String aStr)
	throws Exception {
		return Short.parseShort(aStr);
	}

	public ITracer getTracer() {
		return pTracer;
	}

	private int srtToInt32 (String aStr) throws Exception {
		return Integer.parseInt(aStr);
	}

	private byte srtToInt8(String aStr) {
		return Byte.parseByte(aStr);
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	private void traceAddOneParamDef (int aDim, int aNbVal, int aSize, int aType) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName (LIB_METHOD_AOPD);
		wTB.appendDescr(LIB_DIDX, pSpgmParamsDefs.size());
		wTB.appendDescr("dim", aDim);
		wTB.appendDescr("nb", aNbVal);
		wTB.appendDescr("size", aSize);
		wTB.appendDescr(LIB_ACAWT, isAckCallArgsWithType());
		if (isAckCallArgsWithType()) {
			// Both the raw type and the stored value with the 0x100 offset are traced.
			wTB.appendDescr("typ", aType, aType+0x100);			
		}

		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceAddOneParamValue(int aParamTyp, String aValue, Object aObjectValue) {
		CTraceBuffer wTB;
		wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_AOPV);
		wTB.appendDescr(LIB_VIDX, pSpgmParamsVals.size());
		wTB.appendDescr(LIB_RT, new String[]{CStructResu.x3typeToString(aParamTyp)});
		wTB.appendDescr(LIB_O, new String[]{CStringFacilities.getClasseName(aObjectValue.getClass())});
		wTB.appendDescr(LIB_V, new String[]{aValue});
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Calls are traced only from level 1 on.
	 */
	private boolean traceCallsOn() {
		return pTracer.traceLevelFilter(1);
	}
}
