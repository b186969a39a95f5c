/*
 * Supplies fixed default connection settings: each getter returns a default constant declared in
 * IConnConfig, and getInstance hands out one shared instance. The six settings are the three
 * SleppDuration values, the read duration and the two length-error settings. They are written with
 * the same labels either into a StringBuilder or into a trace buffer.
 */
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
	   // Each value is turned into text with String.valueOf; for example, a float of 1.5 becomes
	   // "1.5".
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
	  // Values are passed as one-element String arrays, while the NbParams count is passed as an
	  // int.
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
	 { return(X3CLI_DEFAULT_MAX_CYCLE_ACCEPTED_LENERR); }
    //-------------------------------------------------
	@Override
	public int getNbToleratedLengthErr()
	 { return(X3CLI_DEFAULT_NB_TOLERATED_LENERR); }
    //-------------------------------------------------
	@Override
	public int getReadSegDuration()
	 { return(X3CLI_DEFAULT_MAX_READSEG_DURATION); }
    //-------------------------------------------------
	@Override
	public float getSleppDurationMini()
	 { return(X3CLI_DEFAULT_SLEEPDURATION_MINI); }
    //-------------------------------------------------
	@Override
	public float getSleppDurationNoSeg()
	 { return(X3CLI_DEFAULT_SLEEPDURATION_NOSEG); }
    //-------------------------------------------------
	@Override
	public float getSleppDurationOnErr()
	 { return(X3CLI_DEFAULT_SLEEPDURATION_ONERR); }
    //-------------------------------------------------
	@Override
	public String toStringDescr()
	 { return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString(); }

}
