package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;

import java.util.ArrayList;

/**
 *  Liste de n extendes.<br>
 *  <pre>Chaque extend peut avoir une taille fixe, ou variable.
 *  Il y a autant d'extend que de valeur de type reference Protocol (telles que les SetOfClosedParams)</pre>
 */
public class CNodeListOfExtends
			implements IDescriber, ITraceDescriber
{
//division-------------------------------------------------
//
	static final int   LEN_OF_DESCR       				= 32; 
//division-------------------------------------------------
//Libellés
//
	static final String LIB_EXTENDS_DEF      			= "DefOfExtends"; 
	static final String LIB_EXTENDS_LOADED    			= "LoadedExtends :"; 
	static final String LIB_EXTENDS_TO_SET   			= "ExtendsToSet :"; 
	static final String LIB_EXTENDS_TOLOAD  			= "ExtendToLoad"; 
	static final String LIB_METHOD_FINDFIRST        	= "findFirstToLoad"; 
	static final String LIB_METHOD_SETEXTSVALUES       	= "setExtendsValues"; 
	static final String LIB_NB_EXTEND         			= "NbExtends"; 
	static final String LIB_NB_EXTENDS        			= "NbExtends"; 
	static final String LIB_NB_VALUES        			= "NbValues"; 
	static final String LIB_VALUES           			= "Values :"; 
	static final String LIB_METHOD_IE        			= "initExtends"; 
	static final String LIB_EXTIDX         				= "ArgIdx"; 
	static final String LIB_EXTTYP         				= "ArgTyp"; 
	static final String LIB_EXTSERIALLEN          		= "ExtendSerializedLen"; 
	static final String LIB_SERIALLEN      				= "SerializedLen";
	static final String LIB_METHOD_GSL    				= "getSerializedLength"; 
	
	static final String LABEL_BYTES_LEN					= "BytesLen";
//division-------------------------------------------------
//
	private CDefNodeExtends pDefNodeExtends;
	private CNodeExtend[] pExtends;
	private int pNbExtends;
	/**
	 * Only setExtendsValues updates this count, to the number of values actually assigned.
	 */
	private int pNbSettedExtends = 0;//initialisation du nombre d'extend chargé.
//Puis je envoyée des traces d'avancement d'existance ?
//(désactiver si pas besoin)
	private boolean pTraceThisExtendOn;
	private ITracer pTracer;
//
	/**
	 * Créé une liste d'extends
	 *
	 * @param <b>aSegmentArgs</b> Le segment
	 */
	CNodeListOfExtends(ITracer aTracer, boolean aTraceThisExtendOn, CSegmentArgs aSegmentArgs, CDefNodeExtends aDefNodeExtends){
		super();
		
		pTracer = aTracer;

		pTraceThisExtendOn = aTraceThisExtendOn;

		pDefNodeExtends = aDefNodeExtends;
		// The array size is fixed here from the definition count and never changes afterwards.
		pNbExtends = pDefNodeExtends.size();
		pExtends = new CNodeExtend[pNbExtends];
//-------------------------------------------------
//Trace entrante
//
		if (aTraceThisExtendOn){
			if (pTracer.traceLevelFilter(9)){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				
				wTB.appendConstructorName();
				wTB.appendDescr(LIB_EXTENDS_DEF, new String[]{aDefNodeExtends.toStringDescr()});
				wTB.appendDescr(LIB_NB_EXTEND, pExtends.length);
				
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
				}//if
			}//if
//-------------------------------------------------
//Puis les extends sont d'abord créées sans valeur.
//Ensuite les valeurs sont affectées :
//	-  une à une
//		ou
// 	-- par un tableau de valeurs
//
		initExtends(aSegmentArgs, aDefNodeExtends);
		}//Constructor
	
	
	/**
	 * initExtends : crée un extend, sans valeur, par définition d'extend.
	 * 
	 * @param aSegmentArgs
	 * @param <b>aDefNodeExtends</b>
	 */
	private void initExtends(CSegmentArgs aSegmentArgs, CDefNodeExtends aDefNodeExtends) {
		CDefNodeExtend wDefNodeExtend;
		// The loop index becomes the extend's own index, which ties it to its position in the
		// definition list and to the value with the same index in setExtendsValues.
		for (int wI = 0; wI < pNbExtends; wI++){
			wDefNodeExtend = pDefNodeExtends.get(wI);
//----------------------------------------------------
//Trace
//
			if (pTraceThisExtendOn){
				if (pTracer.traceLevelFilter(10)){
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					
					wTB.appendMethodName(LIB_METHOD_IE);
					wTB.appendDescr(LIB_EXTIDX, wI);
					wTB.appendDescr(LIB_EXTTYP, new String[]{wDefNodeExtend.getTypeInString()});
					
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
					}//if
				}//if
			// Each definition type code selects one extend class. A code not listed here leaves
			// the slot null, and getLength, serialize, findFirstToLoad and the other loops
			// dereference every slot, so definitions must carry only these codes.
			switch (wDefNodeExtend.getType()){
				case 90 :{
					pExtends[wI] = new CNodeExtendBinary(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 91 :{
					pExtends[wI] = new CNodeExtendResu(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 92 :{
					pExtends[wI] = new CNodeExtendTblResu(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 93 :{
					pExtends[wI] = new CNodeExtendTblShort(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 94 :{
					pExtends[wI] = new CNodeExtendTblParam(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 82 :{
					pExtends[wI] = new CNodeExtendTextUtf8(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 80 :{
					pExtends[wI] = new CNodeExtendProperties(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 83 :{
					pExtends[wI] = new CNodeExtendProperty(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 81 :{
					pExtends[wI] = new CNodeExtendProperties2(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				case 84 :{
					pExtends[wI] = new CNodeExtendProperty2(pTracer, pTraceThisExtendOn, wI, aSegmentArgs, wDefNodeExtend);
					break;
					}
				}//switch
			}//for 
		}//initExtends

	
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		int wI = 0;
		CStringFacilities.addInStringDescr(aSB, LABEL_BYTES_LEN, getLength());
		// Any error while describing an extend is caught, so a description never throws. wI is
		// declared outside the loop so the message is labelled with the index that failed.
		try{
			for (wI = 0; wI < pNbExtends; wI++) {
				CNodeExtend wNodeExtend = pExtends[wI];
				CStringFacilities.addInStringDescr(aSB, String.valueOf(wI), wNodeExtend);
				}//for
			}
		catch (Throwable e) {
			CStringFacilities.addInStringDescr(aSB, String.valueOf(wI), CStringFacilities.getClasseName(e.getClass()) + " : "+ e.getMessage());
			}
		return aSB;
		}//addDescrInSB


	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		int wI = 0;
		aTB.appendDescr(LABEL_BYTES_LEN, getLength());
		// Same rule as addDescrInSB: a failure is caught and reported under the index of the
		// extend being described.
		try{
			for (wI = 0; wI < pNbExtends; wI++) {
				CNodeExtend wNodeExtend = pExtends[wI];
				aTB.appendDescr(String.valueOf(wI), wNodeExtend);
				}//for
			}
		catch (Throwable e) {
			aTB.appendDescr(String.valueOf(wI), new String[]{CStringFacilities.getClasseName(e.getClass()) + " : "+ e.getMessage()});
			}
		return aTB;
		}//addDescrInTB


	/**
	 * addXmlViewInSB
	 * 
	 * @param <b>aSB</b>
	 */
	public StringBuilder addXmlViewInSB(StringBuilder aSB){
		aSB.append('<').append("exts");
		CStringFacilities.addInStringAttributs(aSB, "nb", pNbExtends);
		CStringFacilities.addInStringAttributs(aSB, "len", getLength());
		aSB.append('>');
		
		//pour chaque extend
		for (int wI = 0; wI < pNbExtends; wI++) {
			pExtends[wI].addXmlViewInSB(aSB);
			}//for
		
		aSB.append('<').append('/').append("exts").append('>');
		return aSB;
		}//addXmlViewInSB


	/**
	 * buildExtendValueDescr
	 * 
	 * @param <b>aExtendValue</b>
	 */
	private String buildExtendValueDescr(Object aExtendValue) {
		// A list value is described element by element with its class name. Null elements get
		// placeholder text instead of failing.
		if (aExtendValue instanceof ArrayList<?>){
			StringBuilder wSB = new StringBuilder(128);
			ArrayList<?> wValues = (ArrayList<?>)aExtendValue;
			int wMax = wValues.size();
			for (int wI = 0; wI < wMax; wI++) {
				Object wValue = wValues.get(wI);
				String wClassName = (wValue != null) ? CStringFacilities.getClasseName(wValue.getClass()) : "null_no_class";
				String wDescr = (wValue != null) ? (wValue instanceof IDescriber) ? ((IDescriber)wValue).toStringDescr() : wValue.toString() : "null_no_descr";
				CStringFacilities.addInStringDescr(wSB, "e_" + wI, wClassName, wDescr);
				}//for
			return wSB.toString();
			}
		else{
			return aExtendValue.toString();
			}
		}//buildExtendValueDescr


	/**
	 * Renvoie le premier extend non chargé, ou null si tous sont chargés.
	 */
	CNodeExtend findFirstToLoad(){
		CNodeExtend wNodeExtend ;
		for (int wI = 0; wI < pNbExtends; wI++) {
			wNodeExtend = pExtends[wI];
			// Extends are scanned in index order, so the first unloaded one by position is
			// returned. The trace is emitted on every call, including the calls made through
			// isLoaded.
			if (!wNodeExtend.isLoaded()){
				if (pTraceThisExtendOn){
					if (pTracer.isTraceBufferOn()){
						CTraceBuffer wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName(LIB_METHOD_FINDFIRST);
						wTB.appendDescr(LIB_EXTENDS_TOLOAD, new String[]{wNodeExtend.getInfo()});
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
						}//if
					}//if
				return wNodeExtend;
				}//if
			}//for
		return null;
		}//findFirstToLoad

//division-------------------------------------------------
//Gestion des exends en inscription: value et length
//

	/**
	 * getExtend
	 * 
	 * @param aIdx l'indice de l'entend dans la liste des extends
	 * @return l'extend
	 */
	public CNodeExtend getExtend(int aIdx){
		// There is no bounds check, so an index outside 0 to size()-1 throws
		// ArrayIndexOutOfBoundsException.
		return pExtends[aIdx];
		}//getExtend


	/**
	 * getLength de total de tous les extends.
	 */
	public int getLength(){
		int wLength = 0;
		for (int wI = 0; wI < pNbExtends; wI++){
			// This is the sum of each extend's getLength(). getSerializedLength sums each extend's
			// getSerializedLength() instead.
			wLength += pExtends[wI].getLength();
			}//for
		return wLength;
		}//getLength


	@Override
	public int getLengthOfDescr() {
		// This is only a capacity hint for toStringDescr: the byte length plus 6 characters per
		// extend plus 64. For 3 extends totalling 100 bytes it gives 100 + 18 + 64 = 182.
		return getLength() + (pNbExtends * 6) + 64;
		}
//division-------------------------------------------------
//Gestion des exends en lecture: les extends ont une taille
//variqbly.
//

	/**
	 * getSerializedLength sérailisée de tous les extends.
	 */
	public int getSerializedLength() {
		int wSerializedLength = 0;
//division
//
		int wExtendSerializedLength = 0;
//----------------------------------------------------
//getSerializedLengthen prenant en compte les extends 
//à variable length
//
		for (int wI = 0; wI < pNbExtends; wI++){
			wExtendSerializedLength = pExtends[wI].getSerializedLength();
//----------------------------------------------------
//Trace
//
			if (pTraceThisExtendOn) {
				if (pTracer.traceLevelFilter(10)){
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_GSL);
					wTB.appendDescr(LIB_EXTIDX, wI);
					wTB.appendDescr(LIB_EXTTYP, new String[]{pExtends[wI].getTypeInString()});
					wTB.appendDescr(LIB_EXTSERIALLEN, wExtendSerializedLength);
					
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
					}//if
				}//if
//----------------------------------------------------
//
			wSerializedLength += wExtendSerializedLength;
			}//for
		if (pTraceThisExtendOn) {
			if (pTracer.traceLevelFilter(10)){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_GSL);
				wTB.appendDescr(LIB_SERIALLEN, wSerializedLength);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
				}//if
			}//if
//
		return wSerializedLength;
		}//getSerializedLength

	
	/**
	 * getTypesInString : les types des extends séparés par des virgules.
	 */
	public String getTypesInString(){
		StringBuilder wSB = new StringBuilder(128);
		for (int wI = 0; wI < pNbExtends; wI++){
			// The separator goes only between entries, so the result has no leading or trailing
			// comma.
			if (wI > 0){
				wSB.append(',');
				}//if
			wSB.append(pExtends[wI].getTypeInString());
			}//for 
		return wSB.toString();
		}//getTypesInString


	/**
	 * isLoaded
	 */
	boolean isLoaded(){
		// With zero extends there is nothing to load, so this returns true.
		return findFirstToLoad() == null;
		}//isLoaded

	
	/**
	 * serialize dans le stream en commençant à l'offset
	 * 
	 * @param <b>aStream</b>
	 * @param <b>aOffset</b>
	 */
	int serialize(byte[] aStream, int aOffset){
		// Each extend writes at the offset returned by the previous one, so the bytes follow
		// definition order. The result is the offset just past the last extend, or aOffset
		// unchanged when there are no extends.
		for (int wI = 0; wI < pNbExtends; wI++){
			aOffset = pExtends[wI].serialize(aStream, aOffset);
			}//for 
//
		return aOffset;
		}//serialize

	
	/**
	 * setextendValues
	 * 
	 * @param <b>aExtendsValue</b>
	 */
	void setExtendsValues(ArrayList<Object> aExtendsValues){

//----------------------------------------------------
//Trace
//
		int wMax = aExtendsValues.size();
		// Unlike the other traces in this class, the traces in setExtendsValues depend only on the
		// tracer level, not on pTraceThisExtendOn.
		if (pTracer.traceLevelFilter(9)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			
			wTB.appendMethodName(LIB_METHOD_SETEXTSVALUES);
			wTB.appendDescr(LIB_NB_VALUES, wMax);
			wTB.appendDescr(LIB_NB_EXTENDS, pNbExtends);
			wTB.append('\n');
			wTB.append(LIB_EXTENDS_TO_SET);
			// The extends are described before the assignment loop runs, so this trace shows their
			// state before the new values.
			addDescrInTB(wTB);
			
			wTB.append('\n');
			wTB.append(LIB_VALUES);
			
			for (int wE = 0; wE < wMax; wE++) {
				Object wParam = aExtendsValues.get(wE); 
				String wDescr = (wParam instanceof IDescriber) ? ((IDescriber)wParam).toStringDescr() : buildExtendValueDescr(wParam);
				wTB.append('\n');
				wTB.appendDescr("E_" + wE, new String[]{CStringFacilities.getClasseName(wParam.getClass()), wDescr});
				}//for

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			}//if
//----------------------------------------------------
//
// le nb d'extends peut être inférieur au nb
// de valeurs à setter.
// le nb d'extends ne peut pas être supérieur
// au nb de valeur à setter.
// => wI sert à mémorisé le nombre effectivement setté.
//
		int wI = 0;
		// Extends and values are paired by index. Surplus values are ignored, and extends beyond
		// the value count get no value and stay unloaded. With 3 extends and 2 values, extends 0
		// and 1 are set, pNbSettedExtends becomes 2, and the shortage warning below is traced.
		int wMaxLoad = Math.min(wMax, pNbExtends); 
		while (wI < wMaxLoad){
			pExtends[wI].setExtendValue(aExtendsValues.get(wI));
			wI++;
			}//while
		pNbSettedExtends = wI;
//----------------------------------------------------
//Trace des extends chargés
//
		if (pTracer.traceLevelFilter(10)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			
			wTB.appendMethodName(LIB_METHOD_SETEXTSVALUES);
			wTB.append('\n');
			wTB.append(LIB_EXTENDS_LOADED);
			
			int wNbExtends =  Math.min(wMax, pNbExtends);
			CNodeExtend wNodeExtend;
			for (int wE = 0; wE < wNbExtends; wE++) {
				wNodeExtend = pExtends[wE];
				wTB.append('\n');
				wTB.appendDescr("E_"+wE, new String[]{CStringFacilities.getClasseName(wNodeExtend.getClass()), wNodeExtend.toStringDescr()});
				}//for

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			}//if
//----------------------------------------------------
//Trace en cas d'incohérence
//
		if ((pNbSettedExtends < pNbExtends) && (pTracer.traceLevelFilter(1))){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETEXTSVALUES);
			wTB.append("### Not enougth values to set all the extends");
			wTB.appendDescr("NbExtendsValues", wMax);
			wTB.appendDescr("NbExtendsToSet", pNbExtends);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			}//if
		}//setExtendsValues

	
	/**
	 * size
	 */
	int size(){
		return pNbExtends; 
		}


	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
		}

	}//CNodeListOfExtends
