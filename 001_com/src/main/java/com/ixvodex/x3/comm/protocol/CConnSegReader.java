package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Class use to know the kind of read segment and to keep its complete size.
 * 
 * 
 */
public class CConnSegReader implements IDescriber, ITraceDescriber {

	/**
	 * Labels used in the descriptions of the reader.
	 */
	static final String LIB_KIND			= "Kind";
	static final String LIB_FACTORY			= "Factory";
	static final String LIB_SIZE			= "CompleteSize";
	//Number of bytes read for the segment begining by the length
	int pCompleteSize = -1;
	private CSegmentFactory pSegmentFactory;
	private ESegmentKind pSegmentKind;

	private ITracer pTracer;
		
	/**
	 * Class constructor with the tracer, the kind of the reader and the complete size.
	 * 
	 * @param aTracer
	 * @param aKindOfReadSeg
	 * @param aCompleteSize
	 */
	CConnSegReader(ITracer aTracer, ESegmentKind aKindOfReadSeg, int aCompleteSize){
		super();
		pTracer	= aTracer;
		pSegmentKind	= aKindOfReadSeg;
		pCompleteSize	= aCompleteSize;
		// Must run before the tracing below, because addDescrInTB dereferences the factory.
		initFactory();
		if (aTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The kind must not be null; initFactory already dereferences it in the constructor.
		CStringFacilities.addInStringDescr(aSB, LIB_KIND, pSegmentKind.toString());
		CStringFacilities.addInStringDescr(aSB, LIB_SIZE, pCompleteSize);
		CStringFacilities.addInStringDescr(aSB, LIB_FACTORY, pSegmentFactory.toString());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_KIND, pSegmentKind.toString());
		aTB.appendDescr(LIB_SIZE, pCompleteSize);
		aTB.appendDescr(LIB_FACTORY, pSegmentFactory.toString());
		return aTB;
	}

	/**
	 * Get the Complete size of the Segment read by the reader.
	 * 
	 * @return the complete size of the Segment read by the reader
	 */
	int getCompleteSize() {
		return pCompleteSize;
	}

	String getKindOfReadSeg() {
		return getSegmentKind().getKindOfReadSeg();
	}
	

	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	@Override
	public int getLengthOfDescr() {
		// Initial capacity of the description builder only.
		return 64;
	}

	ISegmentFactory getSegmentFactory() {
		return pSegmentFactory;
	}

	ESegmentKind getSegmentKind() {
		return pSegmentKind;
	}

	/**
	 * Choose the segment factory matching the kind of the reader.
	 */
	private void initFactory() {
		// The first matching kind wins. Any kind matching none of the tests gets a flow factory by
		// default.
		if (pSegmentKind.isSegmentNode()) {
			pSegmentFactory	= new CSegmentNodeFactory(pTracer);
		} else if (pSegmentKind.isSegmentBinary()) {
			pSegmentFactory	= new CSegmentBinaryFactory(pTracer);
		} else if (pSegmentKind.isSegmentAction()) {
			pSegmentFactory	= new CSegmentActionFactory(pTracer);
		} else if (pSegmentKind.isSegmentLaunch()) {
			pSegmentFactory	= new CSegmentLaunchFactory(pTracer);
		} else if (pSegmentKind.isSegmentLine()) {
			pSegmentFactory	= new CSegmentLineFactory(pTracer);
		} else if (pSegmentKind.isSegmentReplyByte()) {
			pSegmentFactory	= new CSegmentReplyBinByteFactory(pTracer);
		} else if (pSegmentKind.isSegmentReplyShort()) {
			pSegmentFactory	= new CSegmentReplyBinShortFactory(pTracer);
		} else if (pSegmentKind.isSegmentReplyProperties()) {
			pSegmentFactory	= new CSegmentReplyPropertiesFactory(pTracer);
		} else {
			pSegmentFactory	= new CSegmentFlowFactory(pTracer);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ixvodex.util.ITraceDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
