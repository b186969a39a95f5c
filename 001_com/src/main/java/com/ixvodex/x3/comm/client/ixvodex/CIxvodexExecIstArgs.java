package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.x3.comm.protocol.CStructIst;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CIxvodexExecIstArgs décrit la liste des parametres d'un appel "execi" 
 * et la restitue sous forme d'élément DOM ou de flux XML.<br><br>
 */
public class CIxvodexExecIstArgs implements IDescriber, ITraceDescriber
{
	//=========================================================
	
	static final String LIB_METHOD_AOP = "addOneParam";
	
	//=========================================================

	private final CResources pIxvodexResources;
	private final CExecIstParams pArrayOfParam; 
	/**
	 * -1 means no debug attributes are written. Any other value is a bit set, tested against the
	 * CIxvodexSpgmArgs masks.
	 */
	private       int  pDebugFlag = 0;
	private final String pMethodId;	
	private final CStructIst pStructIst;
	private final ITracer pTracer;

	//=========================================================
	
	public CIxvodexExecIstArgs( ITracer aTracer
							 , CResources aResources
							 , CStructIst aStructIst
							 , String   aMethodId
						     , int      aDebugFlag)
	{
		super();
		
		pTracer 		= aTracer; 
		pStructIst 		= aStructIst;
		pMethodId 		= aMethodId;
		// The list starts empty and is filled only through addParam.
		pArrayOfParam 	= new CExecIstParams(pTracer);
		pDebugFlag 		= aDebugFlag; 
		pIxvodexResources = aResources;
	}
	// ----------------------------------------------------------------------------------

	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, "id", pMethodId);
		// The structure is written in its alphanumeric form, the same value used for the "ist"
		// attribute.
		CStringFacilities.addInStringDescr(aSB, "ist", pStructIst.getAlphanumCodage());
		pArrayOfParam.addDescrInSB(aSB);
		return aSB;
	}
	// ----------------------------------------------------------------------------------

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) 
	{
		aTB.appendDescr("id", pMethodId);
		aTB.appendDescr("ist", pStructIst.getAlphanumCodage());
		pArrayOfParam.addDescrInTB(aTB);
		return aTB;
	}
	// ----------------------------------------------------------------------------------

	CExecIstParamDef addParam(int aDim, int aNbValue, int aSize, int aTyp) 
	{
		// The trace shows the type as received, before the 256 shift below.
		if (traceCallsOn())
		{
			traceAddOneParam(aDim, aNbValue, aSize, aTyp);
		}
		// Le type recu est decale de 256
		aTyp -= 256;
		
		// The definition receives the shifted type: a received 258 is stored as 2.
		CExecIstParamDef wDef = new CExecIstParamDef(pTracer, pIxvodexResources, aDim, aNbValue, aSize, aTyp);
		pArrayOfParam.add(wDef);  // Enregistrement de la definition du parametre
		return wDef;
	}
	//-----------------------------------------------------------------------------------------------------------

	CResources getIxvodexResources()
	{
		return pIxvodexResources;
	}
	//-----------------------------------------------------------------------------------------------------------

	public  CLDomDocument getDom() throws Exception 
	{
		CLDomDocument wDom = new CLDomDocument(pTracer);
		// A new document is built on each call, with the "execi" element as its single root.
		CLDomElement wSpgmElmt = (CLDomElement) toDomElement(wDom);
		wDom.appendChild((CLDomNode) wSpgmElmt);
		return wDom;
	}
	// ----------------------------------------------------------------------------------

	private int getFlag(String flagName) 
	{
		if ("exceptiondetail".equals(flagName))
		{
			// A flag gives 1 only when every bit of its mask is set. Any name not matched below
			// gives 0.
			if ((pDebugFlag & CIxvodexSpgmArgs.DEBUG_EXCEP_HEX) == CIxvodexSpgmArgs.DEBUG_EXCEP_HEX)
			{
				return 1;
			}
			
		}
		else if ("totalduration".equals(flagName)) 
		{
			if ((pDebugFlag & CIxvodexSpgmArgs.DEBUG_TIME_HEX) == CIxvodexSpgmArgs.DEBUG_TIME_HEX)
			{
				return 1;
			}
		}
		else if ("execduration".equals(flagName)) 
		{
			if ((pDebugFlag & CIxvodexSpgmArgs.DEBUG_TIMEXEC_HEX) == CIxvodexSpgmArgs.DEBUG_TIMEXEC_HEX)
			{
				return 1;
			}
		}
		else if ("trace".equals(flagName))
		{
			if ((pDebugFlag & CIxvodexSpgmArgs.DEBUG_TRACE_HEX) == CIxvodexSpgmArgs.DEBUG_TRACE_HEX)
			{
				return 1;
			}
		}
		return 0;
	}
	// ----------------------------------------------------------------------------------

	public int getLengthOfDescr() 
	{
		// Fixed initial capacity for the description builder.
		return 512;
	}
	//-----------------------------------------------------------------------------------------------------------

	int getNbParams()
	{
		return pArrayOfParam.size();
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getXml() throws Exception
	{
		return getXml(new CLDomOutputFormat(true, true));
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getXml(CLDomOutputFormat aOutputFormat) throws Exception 
	{
		return getDom().serialize(aOutputFormat);
	}
	//-----------------------------------------------------------------------------------------------------------
	
	public Element toDomElement(Document aDocument) throws Exception
	{
		Element wExecIElmt = aDocument.createElement("execi");
		wExecIElmt.setAttribute("id", pMethodId);
		wExecIElmt.setAttribute("ist", pStructIst.getAlphanumCodage());
		
		// Without this check, -1 (every bit set) would turn all four flags into 1.
		if (pDebugFlag != -1)
		{
			wExecIElmt.setAttribute("exceptiondetail", Integer.toString(getFlag("exceptiondetail")));
			wExecIElmt.setAttribute("totalduration", Integer.toString(getFlag("totalduration")));
			wExecIElmt.setAttribute("execduration", Integer.toString(getFlag("execduration")));
			wExecIElmt.setAttribute("trace", Integer.toString(getFlag("trace")));
		}
		
		int wMax = getNbParams();
		// Child elements follow the order in which addParam was called.
		for (int wI=0; wI<wMax; ++wI)
		{
			CExecIstParamDef wParamDef = pArrayOfParam.get(wI);
			wExecIElmt.appendChild(wParamDef.toDomElement(aDocument));
		}
	    return wExecIElmt;
	}
	// ----------------------------------------------------------------------------------

	public String toStringDescr() 
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
	// ----------------------------------------------------------------------------------

	private void traceAddOneParam(int aDim, int aNbVal, int aSize, int aType)
	{
		// The borrowed buffer must be pushed back after tracing, as done below.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_AOP);
		wTB.appendDescr("dim", aDim);
		wTB.appendDescr("nb", aNbVal);
		wTB.appendDescr("size", aSize);
		// Logs both the raw type and its value minus 256.
		wTB.appendDescr("typ", aType, aType - 256);
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
	// ----------------------------------------------------------------------------------

	private boolean traceCallsOn() 
	{
		// Uses the same level, 1, as the trace call in traceAddOneParam.
		return pTracer.traceLevelFilter(1);
	}
}
//==============================================================
