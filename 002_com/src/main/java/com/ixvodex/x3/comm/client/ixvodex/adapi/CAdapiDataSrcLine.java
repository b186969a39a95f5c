package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

/**
 * Class CAdapiDataSrcLine<br/> A line of a data source: a CAdapiRecord
 * with a local index.
 */
public class CAdapiDataSrcLine extends CAdapiRecord implements Cloneable, IDescriber, ITraceDescriber {

	//Trace labels
	static final String LIB_LOCAL_IDX = "LocalIdx"; //!Trace

	static final String LIB_RECORD_IDX = "recordIdx"; //!Trace
	static final String LIB_MVT = "Mvt"; //!Trace

	//Index constants
	private static final int INDEX_INSTANCIATE = -2;
	private static final int INDEX_SUPPRESSED = -1;
	private static final int INDEX_ZERO = 0;

	/**
	 * local Index
	 */
	int pLocalIdx = CAdapiDataSrcLine.INDEX_ZERO;

	/**
	 * Construction only allowed inside package
	 * @param aTracer the tracer instance
	 * @param aX3Client the adapi client
	 * @param aAdapiRequester the requesting stacked window
	 * @param aAdapiDataSrc the owning data source
	 * @param aRecordID the record id
	 * @param aNbVariables the number of variables
	 */
	CAdapiDataSrcLine(ITracer aTracer, IAdapiClient aX3Client, CAdapiStackedWindow aAdapiRequester, CAdapiDataSrc aAdapiDataSrc, String aRecordID, int aNbVariables) {
		// Without an explicit index, the line starts as INDEX_INSTANCIATE (-2).
		this(aTracer,aX3Client,aAdapiRequester,aAdapiDataSrc,aRecordID, aNbVariables, CAdapiDataSrcLine.INDEX_INSTANCIATE);
	}

	/**
	 * Construction only allowed inside package
	 * @param aTracer the tracer instance
	 * @param aX3Client the adapi client
	 * @param aAdapiRequester the requesting stacked window
	 * @param aAdapiDataSrc the owning data source
	 * @param aRecordID the record id
	 * @param aNbVariables the number of variables
	 * @param aLocalIdx local index of the line in the data source
	 */
	CAdapiDataSrcLine(ITracer aTracer, IAdapiClient aX3Client, CAdapiStackedWindow aAdapiRequester, CAdapiDataSrc aAdapiDataSrc, String aRecordID, int aNbVariables, int aLocalIdx) {
		super(aTracer,aX3Client,aAdapiRequester,aAdapiDataSrc,aRecordID,aNbVariables);
		setLocalIndex(aLocalIdx);
	}

	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_LOCAL_IDX,pLocalIdx);
		super.addDescrFullInTB(aTB);
		return aTB;
	}

	//Descriptors
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB,LIB_LOCAL_IDX,pLocalIdx);
		super.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_LOCAL_IDX,pLocalIdx);
		super.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * return a small string of entity aLocalIdx, recordIdx and Mvt 
	 */
	public StringBuilder addDescrMiniInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_LOCAL_IDX, pLocalIdx);
		CStringFacilities.addInStringDescr(aSB, LIB_RECORD_IDX, getServerIndex());
		CStringFacilities.addInStringDescr(aSB, LIB_MVT, getMvt());
		return aSB;
	}

	/**
	 * return a small CTraceBuffer of entity aLocalIdx, recordIdx and Mvt 
	 */
	public CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB)  {
		aTB.appendDescr(LIB_LOCAL_IDX, pLocalIdx);
		aTB.appendDescr(LIB_RECORD_IDX, getServerIndex());
		aTB.appendDescr(LIB_MVT, getMvt());
		return aTB;
	}

	/**
	 * appends the record identifier followed by the local index in parentheses
	 */
	@Override
	public CTraceBuffer addEntityIdInTB(CTraceBuffer aTB) {
		super.addEntityIdInTB( aTB);
		aTB.append('(');
		aTB.append(pLocalIdx);
		aTB.append(')');
		return aTB;
	}

	/**
	 * Clones this line with the same context and an instantiation index, copying its variables.
	 */
	@Override
	public Object clone() {
		// The clone never inherits this line's local index. It starts at INDEX_INSTANCIATE, and
		// only its variables are copied.
		CAdapiDataSrcLine wClonedDataSrcLine = new CAdapiDataSrcLine(pTracer,pAdapiClient,pAdapiRequester,pAdapiDataSrc,pId,pNbVar,INDEX_INSTANCIATE);
		cloneVars(wClonedDataSrcLine);
		return wClonedDataSrcLine;
	}

	/**
	 * @return the ADX/ENDADX ident tag of a
	 *         CAdapiDataSrcLine <br> inherit from
	 *         {@link CAdapiRecord#getAdxId()}
	 */
	@Override
	public String getAdxId() {
		// Example: local index 4 gives the parent id followed by "0,5". For a line still at -2,
		// the suffix is "0,-1".
		StringBuilder wSB = new StringBuilder(16);
		wSB.append(super.getAdxId());
		wSB.append('0');
		wSB.append(',');
		wSB.append(getLocalIndexBaseOne());
		return wSB.toString();
	}

	//Describers
	@Override
	public String getIstDescr() {
		return pAdapiDataSrc.getIstDescr() + CStringFacilities.toStringDescr("idx",getLocalIndexBaseOne());
	}

	@Override
	public int getLengthOfDescr() {
		int wLength = 16;
		wLength += super.getLengthOfDescr();
		return wLength;
	}

	/**
	 * @return the local Index in the datasrc collection
	 */
	public int getLocalIndex() {
		return pLocalIdx;
	}

	/**
	 * @return the local Index in the datasrc collection +1
	 */
	int getLocalIndexBaseOne() {
		// The special values shift too: -2 becomes -1 and -1 becomes 0.
		return pLocalIdx + 1;
	}

	/**
	 * @return the local Index in the datasrcLine collection +1 in String cast
	 */
	public String getLocalIndexBaseOneInString(){
		return String.valueOf(pLocalIdx +1);
	}

	/**
	 * @return the local Index in the datasrcLine collection in String cast
	 */
	public String getLocalIndexInString(){
		return String.valueOf(pLocalIdx);
	}

	boolean hasServerIndexSuppressed() {
		return getServerIndex() == INDEX_SUPPRESSED;
	}

	/**
	 *@return true if the server index of the line is zero.
	 */
	public  boolean isEntrySup() {
		// Tests the server index against 0, not against the suppressed value -1.
		return getServerIndex()==  INDEX_ZERO; 
	}
	/**
	 * marks the line as removed on server side.
	 * <br> 1)set Movement to 'D'
	 * <br> 2)set server line index to {@link #INDEX_SUPPRESSED}
	 */
	void removeServerLine() {
		// Only the server index is changed here. The local index is left as it is.
		setMvt('D');
		setServerIndexSuppressed(); 
	}
	/**
	 * Each variable of this entity takes the formater entity of the matching variable of the given line.
	 */
	void setFormaterEntity(CAdapiDataSrcLine aLineOfFormater) {
		// Variables are paired by position, so aLineOfFormater must hold at least as many
		// variables as this line.
		for (int wI =0, wMax = pVars.length; wI < wMax; wI++) pVars[wI].setFormaterEntity(aLineOfFormater.getVarbyIndexUnSecure(wI));
	}

	/**
	 * only by {@link CAdapiDataSrc} cannot be use outside it.
	 */
	//use of integer type because internal can used " INDEX_INSTANCIATE,INDEX_SUPPRESSED,INDEX_ZERO" 
	void setLocalIndex(int aIdx) {
		pLocalIdx = aIdx;
	}

	/**
	 * sets the local index to {@link #INDEX_SUPPRESSED}, leaving {@link #getServerIndex()} unchanged.
	 */
	void setLocalIndexSuppressed() {
		pLocalIdx = INDEX_SUPPRESSED ;
	}

	/**
	 * sets the server index to {@link #INDEX_SUPPRESSED} if not already done
	 */
	void setServerIndexSuppressed() {
		// Calling this more than once leaves the index at -1 and does not call setServerIndex
		// again.
		if(!hasServerIndexSuppressed()) {
			setServerIndex(INDEX_SUPPRESSED);
		}
	}
}
