package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArgs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Classe qui encapsule la liste des arguments
 */
public class CNodeListOfArgs implements IDescriber, ITraceDescriber { // NO_UCD

	//
	// Constructor(s)
	// ==============
	/** 
	 * Constructeur initialisant le tableau
	 * 
	 * @param aTracer : Le tracer
	 * @param aTraceThisArgOn : Si le Traceur est configuré pour logger le composant qui l'invoque
	 * @param aNodeDefinitionArgs : La définition des arguments
	 * 
	 */
	CNodeListOfArgs(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArgs aNodeDefinitionArgs) {
		pTracer = aTracer;
		pTraceThisArgOn = aTraceThisArgOn;
		
		pNodeDefinitionArgs = aNodeDefinitionArgs;
		// The argument count is fixed here from the definition. initArgs and every loop depend on
		// it, so it must be set before initArgs runs.
		pNbArgs = pNodeDefinitionArgs.size();

		pArgs = new CNodeArg[pNbArgs];
		initArgs(aNodeDefinitionArgs);
	}
	// End of Constructor(s)

	//
	// Methode(s)
	// ==========
	/**
	 * Initialiser la liste à partir de la définition des arguments
	 * et construire des arguments empty
	 */
	private void initArgs(CDefNodeArgs aNodeDefinitionArgs) {
		for (int wI = 0; wI < pNbArgs; wI++) {

			CDefNodeArg wNodeDefinitionArg = aNodeDefinitionArgs.get(wI);

			// The per-argument trace needs both the flag for this component and trace level 10.
			// Each buffer taken with pop is given back with push.
			if ((pTraceThisArgOn == true) && (pTracer.traceLevelFilter(10))) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_IA);
				wTB.appendDescr(LIB_ARGIDX, wI);
				wTB.appendDescr(LIB_ARGTYP, new String[] { wNodeDefinitionArg.getTypeInString() });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			} // End of if(trace)

			// Each table variant uses the code of its single-value form plus one, for example 64
			// and 65 for int. Any code not listed here leaves the slot null, and every later loop
			// over the args assumes no slot is null.
			switch (wNodeDefinitionArg.getType()) {
			case 16: {
				pArgs[wI] = new CNodeArgByte(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_BYTE)
			case 32: {
				pArgs[wI] = new CNodeArgBooleans(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_BOOLEAN)
			case 48: {
				pArgs[wI] = new CNodeArgShort(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_SHORT)
			case 64: {
				pArgs[wI] = new CNodeArgInt(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_INT)
			case 96: {
				pArgs[wI] = new CNodeArgString(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_STRING)
			case 176: {
				pArgs[wI] = new CNodeArgBytes(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_BYTES)
			case 17: {
				pArgs[wI] = new CNodeArgTblByte(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_BYTE)
			case 33: {
				pArgs[wI] = new CNodeArgTblBooleans(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_BOOLEAN)
			case 49: {
				pArgs[wI] = new CNodeArgTblShort(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_SHORT)
			case 65: {
				pArgs[wI] = new CNodeArgTblInt(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_INT)
			case 97: {
				pArgs[wI] = new CNodeArgTblString(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_STRING)
			case 128: {
				pArgs[wI] = new CNodeArgIst(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_IST)
			case 80: {
				pArgs[wI] = new CNodeArgResu(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_RESU)
			case 81: {
				pArgs[wI] = new CNodeArgTblResu(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_RESUS)
			case 145: {
				pArgs[wI] = new CNodeArgTblResuOld(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_RESUS_OLD)
			case 161: {
				pArgs[wI] = new CNodeArgTblResuAct(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_RESUS_ACT)
			case 112: {
				pArgs[wI] = new CNodeArgParam(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_PARAM)
			case 113: {
				pArgs[wI] = new CNodeArgTblParam(pTracer, pTraceThisArgOn, wNodeDefinitionArg);
				break;
			} // End of case(ARG_ARR_PARAM)
			} // End of switch(..)
		} // End of for(each arg)

	} // End of initArgs()

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {

		// pArgs.length always equals pNbArgs, since the array is sized from it.
		CStringFacilities.addInStringDescr(aSB, LABEL_NB_ARGS, pArgs.length);
		for (int wI = 0; wI < pNbArgs; wI++) {
			pArgs[wI].addDescrInSB(aSB);
		} // End of for(each arg)

		return aSB;
	} // End of addDescrInSB(..)

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_NB_ARGS, pArgs.length);
		for (int wI = 0; wI < pNbArgs; wI++) {
			pArgs[wI].addDescrInTB(aTB);
		} // End of for(each arg)
		return aTB;
	} // End of addDescrInTB(..)		

	/**
	 * Ajoute les méta-données xml dans le StringBuilder en entrée et le retourne <br/> 
	 * @param aSB : le StringBuilder
	 * @return le StringBuilder. 
	 */
	public StringBuilder addXmlViewInSB(StringBuilder aSB) {

		// ** Ouverture du tag **
		aSB.append('<').append("args");

		// ** Ajout de la description du noeud dans le tag **
		CStringFacilities.addInStringAttributs(aSB, "nb", pNbArgs);
		aSB.append('>');

		// ** Ajout de la description des arguments **
		for (int wI = 0; wI < pNbArgs; wI++) {
			pArgs[wI].addXmlViewInSB(aSB);
		}

		// ** Fermeture du tag **
		aSB.append('<').append('/').append("args").append('>');

		return aSB;
	} // addXmlViewInSB(..)

	/**
	 * Décrit (sous forme de String) la valeur d'un argument en entrée.
	 *  
	 * @param aArgValue : l'argument.
	 * @return la description de l'argument en entrée.
	 */
	private String buildArgValueDescr(Object aArgValue) {
		// A list is described one element at a time under keys a_0, a_1 and so on, each with its
		// class name.
		if (aArgValue instanceof ArrayList<?>) {
			StringBuilder wSB = new StringBuilder(128);
			ArrayList<?> wValues = (ArrayList<?>) aArgValue;
			int wMax = wValues.size();
			for (int wI = 0; wI < wMax; wI++) {
				Object wValue = wValues.get(wI);
				CStringFacilities.addInStringDescr(wSB, "a_" + wI, CStringFacilities.getClasseName(wValue.getClass()),
						(wValue instanceof IDescriber) ? ((IDescriber) wValue).toStringDescr() : wValue.toString());
			} // End of for(each value)

			return wSB.toString();
		} else {
			return aArgValue.toString();
		} // End of if(instanceOf ArrayList)
	} // End of buildArgValueDescr(..)

	/** 
	 * Retourne la ieme de la liste
	 * @param aIdx : l'index
	 * @return l'argument qui se trouve à l'index en entrée
	 */
	public CNodeArg getArg(int aIdx) {
		// The index must be in 0 to size() - 1, otherwise the array access throws.
		return pArgs[aIdx];
	} // End of getArg(..)

	/**
	 * Retourne l'argument dont l'Id est égal à l'id passé en entrée.
	 * 
	 * @param aId : l'id à compraer.
	 * @return l'argument en sortie
	 */
	public CNodeArg getArg(String aId){
		for(int wI = 0; wI < pNbArgs; wI++){
			// The first argument with an equal id wins. Returns null when no id matches.
			if(pArgs[wI].getId().equals(aId)) return pArgs[wI];
		}
		return null;
	} // End of getArg(..)

	@Override
	public int getLengthOfDescr() {
		// Capacity estimate of 32 chars plus 32 per argument; 3 args give 128.
		return LEN_OF_DESCR + (pNbArgs * 32);
	} // End of getLengthOfDescr()

	/** 
	 * @return le nombre de octet(s) Null parmi toutes les tables de la liste des args.
	 */
	int getNbNullBytes() {
		int wNbNullBytes = 0;
		// Unlike the serialized length, this covers every defined argument, including ones never
		// loaded or set.
		for (int wI = 0; wI < pNbArgs; wI++) {
			wNbNullBytes += pArgs[wI].getNbNullBytes();
		} // End of for (each argument)
		return wNbNullBytes;
	} // End of getNbNullBytes()

	/** 
	 * @return la somme des taille(s) sérialisée des args présent dans la liste.
	 */
	int getSerializedLength() {
		int wSerializedLength = 0;
		int wArgSerializedLength = 0;
		// Sums only the loaded or set args, matching what serialize writes. A stream sized from
		// this value fits exactly.
		for (int wI = 0; wI < pNbSettedArgs; wI++) {
			wArgSerializedLength = pArgs[wI].getSerializedLength();
			if ((pTraceThisArgOn == true) && (pTracer.traceLevelFilter(10))) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_GSL);
				wTB.appendDescr(LIB_ARGIDX, wI);
				wTB.appendDescr(LIB_ARGTYP, new String[] { pArgs[wI].getTypeInString() });
				wTB.appendDescr(LIB_ARGSERIALLEN, wArgSerializedLength);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			} // End of if(trace)

			wSerializedLength += wArgSerializedLength;
		}
		if ((pTraceThisArgOn == true) && (pTracer.traceLevelFilter(10))) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GSL);
			wTB.appendDescr(LIB_SERIALLEN, wSerializedLength);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		} // End of if(trace)

		return wSerializedLength;
	} // End of getSerializedLength()

	/** 
	 * Charger la liste d'arg : déserialiser
	 * @param aStream : flux qui contient les données à déserialiser
	 * @param aHeaderSize : la taille en octet(s) de l'entête de la trame X3 déja lu
	 * @throws CCommException 
	 */
	void load(byte[] aStream, int aHeaderSize) throws CCommException {
		int wLenAvailable = 0, wOffset = aHeaderSize;
		int wI;

		for (wI = 0; wI < pNbArgs; wI++) {

			wLenAvailable = aStream.length - wOffset;

			// Stops as soon as the stream is used up. The arguments not reached stay unloaded and
			// are left out of later serialization.
			if (wLenAvailable < 1) {
				break;
			}
			if ((pTraceThisArgOn == true) && (pTracer.traceLevelFilter(10)) && (wLenAvailable > 0)) {
				pTracer.trace(
						this,
						9,
						CBytesFacilities.byteBufferBin2Hexa(aStream, wOffset, wLenAvailable));
			} // End of if(trace en hexa)

			// Each argument reads from the current offset and returns the offset just past its own
			// bytes, so the arguments must be loaded in definition order.
			wOffset = pArgs[wI].load(aStream, wOffset, wLenAvailable);

		} // End of for(each arg)

		// Counts only the arguments whose load was started. With 4 defined arguments and data for
		// 2, this is 2, not 4.
		pNbSettedArgs = wI;
	} // End of load()

	/** 
	 * Sérialiser la liste d'arg
	 * 
	 * @param aStream : le flux où les informations sérialisées vont être écrites
	 * @param aOffset : l'offset de départ     
	 * @return la nouvelle position de l'offset dans le flux
	 */
	int serialize(byte[] aStream, int aOffset) {
		// Writes the same args that getSerializedLength counts; the returned offset is just past
		// the last byte written.
		for (int wI = 0; wI < pNbSettedArgs; wI++) {
			aOffset = pArgs[wI].serialize(aStream, aOffset);
		} // End of for(each arg)
		return aOffset;
	} // End of serialize()

	/**
	 * Initialiser les arguments avec les valeurs en entrée, puis retirer de la liste les valeur(s) utilisée(s)
	 * 
	 * @param aArgsValues : la liste de(s) valeur(s)
	 * @throws Throwable : si une valeur ne peut pas être affectée à son argument
	 */
	void setArgsValues(ArrayList<Object> aArgsValues) throws Throwable {
		int wMax = aArgsValues.size();

		if ((pTraceThisArgOn == true) && (pTracer.traceLevelFilter(9))) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETARGSVALUE);
			wTB.appendDescr("NbArgsValues", wMax);
			wTB.appendDescr(LABEL_NB_ARGS, pNbArgs);
			wTB.append('\n');
			wTB.append("ArgsToSet :");
			addDescrInTB(wTB);
			wTB.append('\n');
			wTB.append("Arguments :");
			// Lists at most one value per argument; the extra values are only counted.
			int wNbArgs = Math.min(wMax, pNbArgs);
			for (int wA = 0; wA < wNbArgs; wA++) {
				Object wParam = aArgsValues.get(wA);
				final String wDescr = (wParam instanceof IDescriber) ? ((IDescriber) wParam).toStringDescr() :
						buildArgValueDescr(wParam);
				wTB.append('\n');
				wTB.appendDescr("A_" + wA, new String[] { CStringFacilities.getClasseName(wParam.getClass()), wDescr } );
			} // End of for(each value)

			if (wNbArgs < wMax) {
				wTB.append(CStringFacilities.sprintf("\n[%s] extend(s) stay in the ArrayList of value(s)", String
						.valueOf(wMax - wNbArgs)));
			} // End of if(.. ArrayList.size > pNbArgs ..)

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		} // End of if(..trace..)

		int wI;
		// Stops at the shorter of the two counts. Surplus values are left in the list and missing
		// ones leave the trailing args unset.
		for (wI = 0; (wI < pNbArgs) && (wI < wMax); wI++) {
			pArgs[wI].setArgValue(aArgsValues.get(wI));
		} // End of for(each values)
		// Serialization later covers only this many args, so unset trailing args are not written.
		pNbSettedArgs = wI;

		// Trace optionnelle de résultat
		if (pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETARGSVALUE);
			wTB.append('\n');
			wTB.append("LoadedArgs :");
			int wNbArgs = Math.min(wMax, pNbArgs);

			for (int wP = 0; wP < wNbArgs; wP++) {
				CNodeArg wNodeArg = pArgs[wP];
				wTB.append('\n');
				wTB.appendDescr("A_" + wP, new String[] { CStringFacilities.getClasseName(wNodeArg.getClass()),
						wNodeArg.toStringDescr() } );
			} // End of for(each values)

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		} // End of if(..TraceFilter..)

		// Message pas assez de valeurs pour tous setter
		if ((pNbSettedArgs < pNbArgs)
				&& (pTracer.traceLevelFilter(1))) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETARGSVALUE);
			wTB.append("### Not enougth values to set all the args");
			wTB.appendDescr("NbArgsValues", wMax);
			wTB.appendDescr("NbArgsToSet", pNbArgs);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		} // End of if(.. Err remaining ..)

		// The values consumed here are exactly the first pNbSettedArgs, which is never more than
		// the list size. With 5 values and 3 args, 3 are set and 2 remain for the next caller.
		// With 2 values and 3 args, both are used and the list is emptied.
		if (pNbSettedArgs == aArgsValues.size()) {
			aArgsValues.clear();
		} else if (pNbSettedArgs < aArgsValues.size()) {
			for (int wJ = 0; wJ < pNbSettedArgs; wJ++) {
				// Always removes the head, so after k removals the next unused value sits at index
				// 0.
				aArgsValues.remove(0);
			} // en of for (each setteed args)
		} // End of if(..)
	} // End of setArgsValues()

	int size() {
		return pNbArgs;
	} // End of size()

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	} // End of toStringDescr()
	// End of Methode(s)

	//
	// Private Member(s)
	// =================
	/**
	 * Taille en char marge verticale comprise
	 */
	static final int LEN_OF_DESCR = 32;

	/**
	 * Les arguments
	 */
	private CNodeArg[] pArgs; // NO_UCD

	/**
	 * La définition des arguments
	 */
	private CDefNodeArgs pNodeDefinitionArgs; // NO_UCD

	/** 
	 * Le Traceur
	 */
	private ITracer pTracer;

	/** 
	 * Le nombre d'arguments
	 */
	private int pNbArgs;

	/** 
	 * Le nombre d'arguments setté
	 */
	private int pNbSettedArgs = 0;

	/**
	 * Si le Traceur est configuré pour logger le composant qui l'invoque
	 */
	private boolean pTraceThisArgOn;

	//
	// Constant(s)
	// ===========
	// Info Trace
	/** Libellé du nombre d'arguments dans les descriptions et les traces. */
	final static String LABEL_NB_ARGS = "NbArgs";
	final static String LIB_ARGIDX = "ArgIdx";
	final static String LIB_ARGTYP = "ArgTyp";
	final static String LIB_ARGSERIALLEN = "ArgSerializedLen";
	final static String LIB_SERIALLEN = "SerializedLen";
	final static String LIB_METHOD_IA = "initArgs";
	final static String LIB_METHOD_GSL = "getSerializedLength";
	final static String LIB_METHOD_SETARGSVALUE = "setArgsValue";
	// End of Private Member(s)
	// End of CNodeListOfArgs.java
}
