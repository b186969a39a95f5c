package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

//-----------------------------------------------------------------------------
public class CConnConfigDefault implements IConnConfig {

	//-------------------------------------------------
	private static IConnConfig sConnConfig = new CConnConfigDefault();

	//-------------------------------------------------
	static IConnConfig getInstance()
	 { return(sConnConfig); }
    //-------------------------------------------------
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{  CStringFacilities.addInStringDescr(aSB,"CConnConfigDefault: NbParams",6);
	   // The NbParams value (6) must match the number of settings appended after it, here and in
	   // addDescrInTB.
	   CStringFacilities.addInStringDescr(aSB,"SleppDurationMini",String.valueOf(getSleppDurationMini()));
	   CStringFacilities.addInStringDescr(aSB,"SleppDurationNoSeg",String.valueOf(getSleppDurationNoSeg()));
	   CStringFacilities.addInStringDescr(aSB,"SleppDurationOnErr",String.valueOf(getSleppDurationOnErr()));
	   CStringFacilities.addInStringDescr(aSB,"ReadSegDuration",String.valueOf(getReadSegDuration()));
	   CStringFacilities.addInStringDescr(aSB,"NbToleratedLengthErr",String.valueOf(getNbToleratedLengthErr()));
	   CStringFacilities.addInStringDescr(aSB,"MaxCycleAcceptedLengthErr",String.valueOf(getMaxCycleAcceptedLengthErr()));
	   return(aSB);
	}
    //-------------------------------------------------
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{ aTB.appendDescr("CConnConfigDefault: NbParams", 6);
	  aTB.appendDescr("SleppDurationMini", new String[] {String.valueOf(getSleppDurationMini())});
	  aTB.appendDescr("SleppDurationNoSeg",new String[] {String.valueOf(getSleppDurationNoSeg())});
	  aTB.appendDescr("SleppDurationOnErr",new String[] {String.valueOf(getSleppDurationOnErr())});
	  aTB.appendDescr("ReadSegDuration",new String[] {String.valueOf(getReadSegDuration())});
	  aTB.appendDescr("NbToleratedLengthErr",new String[] {String.valueOf(getNbToleratedLengthErr())});
	  aTB.appendDescr("MaxCycleAcceptedLengthErr",new String[] {String.valueOf(getMaxCycleAcceptedLengthErr())});
	  return(aTB);
	}

	// ---------------------------------------------------------
	// Methodes redefinies de l'interface IConnConfig
	// ---------------------------------------------------------
	@Override
	public int getLengthOfDescr()
	 { return(128); }
    //-------------------------------------------------
	@Override
	public int getMaxCycleAcceptedLengthErr()
	 { return(10); }
    //-------------------------------------------------
	@Override
	public int getNbToleratedLengthErr()
	 { return(120); }
    //-------------------------------------------------
	@Override
	public int getReadSegDuration()
	 { return(60000); }
    //-------------------------------------------------
	@Override
	public float getSleppDurationMini()
	 { return(0.2f); }
    //-------------------------------------------------
	@Override
	public float getSleppDurationNoSeg()
	 { return(1.0f); }
    //-------------------------------------------------
	@Override
	public float getSleppDurationOnErr()
	 { return(5.0f); }
    //-------------------------------------------------
	@Override
	public String toStringDescr()
	 { return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString(); }

}
