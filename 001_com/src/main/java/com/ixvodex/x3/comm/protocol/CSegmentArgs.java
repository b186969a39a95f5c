/*
 * Base for segments that carry a list of typed argument nodes alongside an announced complete size
 * and a header size. The list stays null until initArgs builds it from a definition, so initArgs
 * has to run before loadArgs, setArgsValues or any getNodeArg accessor, which all read through the
 * list. Each typed accessor looks an argument up by position or by id and checks its type code. It
 * then either casts the node or throws a CCommException with code 9, whose text joins this
 * segment's description, the requested id and two class names. The description overrides write the
 * argument count before delegating to the base segment.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArgs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public abstract class CSegmentArgs extends CSegment {
	/**
	 * Null means the segment has no arguments; hasArgs and getNbArgs test for it, and each call of
	 * initArgs replaces it with a fresh list.
	 */
	protected CNodeListOfArgs pListOfArgs = null;
	
    static final String LIB_METHOD_SETARGS = "setArgsValues";
    static final String LIB_METHOD_INITARGS = "initArgs";
	
	
	/**
	 * Starts at the constructor value and changes only through extendSize; calling extendSize(10)
	 * on a size of 40 makes getCompleteSize return 50.
	 */
	private int pCompleteSize;
	/**
	 * Passed along with the stream to the list's load in loadArgs; unlike the complete size it is
	 * package-visible and has no getter.
	 */
	int pHeaderSize;
	

	static final String LABEL_NB_ARG = "NbArgs";
	static final String LABEL_COMPLETE_SIZE = "CompleteSize";
	static final String LABEL_ARGS = "Args";
	static final String LABEL_ARG = "Arg";
	
	static final String LABEL_UNMATCH_CLASS = "type unmatch, not a class";
	static final String LABEL_RIGHT_CLASS = "this is a class";
	
	public CSegmentArgs(ITracer aTracer, boolean aTraceThisSegmentOn, ESegmentKind aSegmentType, int aHeaderSize, int aCompleteSize) {
		super(aTracer, aTraceThisSegmentOn, aSegmentType);
		pCompleteSize = aCompleteSize;
		pHeaderSize = aHeaderSize;
	}

	public int getCompleteSize() {
		return pCompleteSize;
	}

	/**
	 * A negative value reduces the complete size.
	 */
	void extendSize(int aExtend) {
		pCompleteSize += aExtend;
	}
	
	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB){
		return addDescrFullInSB(aSB, false);
	}
	

	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB, boolean aMultiLine){
		// getNbArgs is 0 both when the list is null and when it is empty, so the list describes
		// itself only when it exists and holds something; otherwise only NbArgs with 0 is written.
		if (getNbArgs() > 0) pListOfArgs.addDescrInSB(aSB);		
		else CStringFacilities.addInStringDescr(aSB, LABEL_NB_ARG, getNbArgs());
		// In multi-line mode the newline separates the arguments from the base segment's
		// description.
		if (aMultiLine) aSB.append('\n');
		super.addDescrFullInSB(aSB, aMultiLine);
		return aSB; 
	}

	
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		// The short trace form records only the count, never the argument values.
		aTB.appendDescr(LABEL_NB_ARG, getNbArgs());
		super.addDescrInTB(aTB);
		return aTB; 
	}
	
	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB, int aDescrLevel) {
		// Unlike addDescrFullInSB, the full trace form also writes only the count and leaves the
		// detail to the base class at the given level.
		aTB.appendDescr(LABEL_NB_ARG, getNbArgs());
		super.addDescrFullInTB(aTB, aDescrLevel);
		return aTB; 
	}
	
	protected String buildMessageUnMatch(int aIdx,
			Class<?> aUnMatchClass, Class<?> aRightClass) {
		return buildMessageUnMatch(String.valueOf(aIdx), aUnMatchClass, aRightClass);
	}
	
	/**
	 * Shared by every typed accessor; the index overload only turns the index into text, so
	 * position 3 appears as Arg 3 in the message.
	 */
	protected String buildMessageUnMatch(String aId,
			Class<?> aUnMatchClass, Class<?> aRightClass) {
		StringBuilder wSB = new StringBuilder(256);
		addDescrInSB(wSB);
		CStringFacilities.addInStringDescr(wSB, LABEL_ARG, aId);
		CStringFacilities.addInStringDescr(wSB, LABEL_UNMATCH_CLASS, CStringFacilities.getClasseName(aUnMatchClass));
		CStringFacilities.addInStringDescr(wSB, LABEL_RIGHT_CLASS, CStringFacilities.getClasseName(aRightClass));
		return wSB.toString();
	}
	
	
	public int getNbArgs() {
		if (hasArgs()) return pListOfArgs.size();
		else return 0;
	}
	
	CNodeArg getNodeArg(String aId) {
		return pListOfArgs.getArg(aId);
	}
	
	/**
	 * Fetches by position and compares the node's type code with 16. The cast runs only after that
	 * check, so a mismatched node produces a CCommException rather than a ClassCastException. The
	 * typed accessors below follow the same pattern, each with its own code.
	 */
	public CNodeArgByte getNodeArgByte(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(16)) return (CNodeArgByte)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgByte.class, wNodeArg.getClass()));
	}
	public CNodeArgByte getNodeArgByte(String aId) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aId);
		if (wNodeArg.isType(16)) return (CNodeArgByte)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aId, CNodeArgByte.class, wNodeArg.getClass()));
	}

	public CNodeArgInt getNodeArgInt(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(64)) return (CNodeArgInt)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgInt.class, wNodeArg.getClass()));
	}
	public CNodeArgInt getNodeArgInt(String aId) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aId);
		if (wNodeArg.isType(64)) return (CNodeArgInt)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aId, CNodeArgInt.class, wNodeArg.getClass()));
	}

	public CNodeArgIst getNodeArgIst(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(128)) return (CNodeArgIst)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgIst.class, wNodeArg.getClass()));
	}
	public CNodeArgIst getNodeArgIst(String aId) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aId);
		if (wNodeArg.isType(128)) return (CNodeArgIst)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aId, CNodeArgIst.class, wNodeArg.getClass()));
	}

	public CNodeArgResu getNodeArgResu(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(80)) return (CNodeArgResu)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgResu.class, wNodeArg.getClass()));
	}

	public CNodeArgShort getNodeArgShort(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(48)) return (CNodeArgShort)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgShort.class, wNodeArg.getClass()));
	}
	public CNodeArgShort getNodeArgShort(String aId) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aId);
		if (wNodeArg.isType(48)) return (CNodeArgShort)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aId, CNodeArgShort.class, wNodeArg.getClass()));
	}

	public CNodeArgString getNodeArgString(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(96)) return (CNodeArgString)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgString.class, wNodeArg.getClass()));
	}
	public CNodeArgString getNodeArgString(String aId) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aId);
		if (wNodeArg.isType(96)) return (CNodeArgString)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aId, CNodeArgString.class, wNodeArg.getClass()));
	}

	/**
	 * Bytes nodes are matched with instanceof instead of a type code, so any subclass of
	 * CNodeArgBytes passes the check.
	 */
	public CNodeArgBytes getNodeArgBytes(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg instanceof CNodeArgBytes) return (CNodeArgBytes)wNodeArg;
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgBytes.class, wNodeArg.getClass()));
	}

	public CNodeArgTblByte getNodeArgTblByte(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(17)) return (CNodeArgTblByte)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgTblByte.class, wNodeArg.getClass()));
	}
	public CNodeArgTblByte getNodeArgTblByte(String aId) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aId);
		if (wNodeArg.isType(17)) return (CNodeArgTblByte)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aId, CNodeArgTblByte.class, wNodeArg.getClass()));
	}

	public CNodeArgTblParam getNodeArgTblParam(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(113)) return (CNodeArgTblParam)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgTblParam.class, wNodeArg.getClass()));
	}
	
	public CNodeArgTblResu getNodeArgTblResu(String aId) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aId);
		if (wNodeArg.isType(81)) return (CNodeArgTblResu)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aId, CNodeArgTblResu.class, wNodeArg.getClass()));
	}

	public CNodeArgTblResuOld getNodeArgTblResuOld(int aIdx ) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aIdx);
		if (wNodeArg.isType(145)) return (CNodeArgTblResuOld)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aIdx, CNodeArgTblResuOld.class, wNodeArg.getClass()));
	}
	public CNodeArgTblResuOld getNodeArgTblResuOld(String aId) throws CCommException {
		CNodeArg wNodeArg = pListOfArgs.getArg(aId);
		if (wNodeArg.isType(145)) return (CNodeArgTblResuOld)wNodeArg; 
		else throw new CCommException(9, buildMessageUnMatch(aId, CNodeArgTblResuOld.class, wNodeArg.getClass()));
	}

	public boolean hasArgs(){
		return pListOfArgs != null;
	}
	
	/**
	 * Builds the list from the definition with this segment's tracer and trace flag. The trace
	 * buffer is taken with popTraceBuffer and handed back with pushTraceBuffer after use, a
	 * pairing that every trace block in these classes keeps.
	 */
	void initArgs(CDefNodeArgs aDefinitionArgs) {
		pListOfArgs = new CNodeListOfArgs(pTracer, pTraceThisSegmentOn, aDefinitionArgs);
    	
    	if(pTraceThisSegmentOn && pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName(LIB_METHOD_INITARGS);
    		pListOfArgs.addDescrInTB(wTB);
    		pTracer.trace(this, 9, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}
	}

	/**
	 * Calls straight into the list, so initArgs must come first; the stream and header size both
	 * come from this segment.
	 */
	protected void loadArgs() throws CCommException {
		pListOfArgs.load(getStream(), pHeaderSize);
	 }
	 
	public void setArgsValues(ArrayList<Object> aArgsValues) throws CCommException {
    	
    	try {
    		// A missing list is raised as an ordinary exception so that it goes down the same
    		// wrapping path as failures from the list itself.
    		if(pListOfArgs == null)
    			throw new Exception("No Arguments to set : verify the definition of the segment.");
    		
       		pListOfArgs.setArgsValues(aArgsValues);	
  		} catch (Throwable e) {
			StringBuilder wSB = new StringBuilder();
			wSB.append("ERROR SETTING ARGUMENTS VALUES");
			CStringFacilities.addInStringDescr(wSB, "SegmentTyp", getClass().getSimpleName());
			CStringFacilities.addInStringDescr(wSB, "NbReceivedArgsValues", aArgsValues.size());
			throw new CCommException(
					51,
					wSB.toString(), e);
		}
     }
}
