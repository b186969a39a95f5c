/*
 * Holds the parameters of one AckCall in definition order, built from a flat int array of
 * definitions and a flat array of received values. init reads the definitions four integers at a
 * time, and each new CAckCallParameter consumes its values from a running offset into the value
 * array. Callers get the Java values of all parameters with getParamsValues and change some of
 * them through the parameters. getModifiedParams then collects the changed values as CStructParam
 * entries. setAckCallReport stores a report string and traces it when debug tracing is on.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;

import java.util.ArrayList;

/**
 * Ixvodex parameters of a AckCall
 * <p>
 * Extend from ArrayList of {@link CAckCallParameter} <br/>
 *
 */

public class CAckCallParameters extends ArrayList<CAckCallParameter> implements IDescriber, ITraceDescriber
{
	private static final long serialVersionUID = 628532220541810070L;
	static final String LIB_METHOD_SAR = "setAckCallReport";
	static final String LIB_REPORT = " REPORT:";
	static final String LIB_SIZE = "size";
	private ITracer pTracer;
	private int pDebugFlag = 0;
	/**
	 * Stays null until setAckCallReport is called.
	 */
	private String pAckCallReport = null;

	public CAckCallParameters(ITracer aTracer)
	{
		this.pTracer = aTracer;
	}
	
	
	CAckCallParameters(ITracer aTracer, int[] aDefs, CStructResu[] aValues, int aDebugFlag)
	{
		this(aTracer);
		// The parameters are built before the trace below, so the traced size reflects them.
		init(aDefs, aValues);
		pDebugFlag = aDebugFlag;

		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}	
	}

	public int getDebugFlag()
	{
		return pDebugFlag;
	}

	
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) 
	{
		CStringFacilities.addInStringDescr(aSB, LIB_SIZE, size());
		return aSB;
	}


	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) 
	{
		aTB.appendDescr(LIB_SIZE, size());
		return aTB;
	}
	
	
	public CTraceBuffer dumpInfosInTB(CTraceBuffer aTB)
	{
		return dumpInfosInTB(aTB, '\n');
	}


	public CTraceBuffer dumpInfosInTB(CTraceBuffer aTB, char aSeparator)
	{
		if (aSeparator > 0)
		{
			// Only a newline separator frames the dump with rulers of three stars, one before the
			// parameters and one after.
			if (aSeparator == '\n')
				aTB.appendLine('*', 3);
			aTB.append(aSeparator);
		}

		int wMax = size();
		for (int wI = 0; wI < wMax; wI++)
		{
			get(wI).dumpInfosInTB(aTB, wI, aSeparator);
		}

		if (aSeparator == '\n')
			aTB.appendLine('*', 3);
		return aTB;
	}
		
	
	public String getAckCallReport()
	{
		return pAckCallReport;
	}
	

	@Override
	public int getLengthOfDescr() 
	{
		return 64 * this.size();
	}

	
	/**
	 * Get all the modified parameters in an ArrayList&lt;CStructParam&gt; 
	 * @return
	 */
	ArrayList<CStructParam> getModifiedParams()
	{
		// Parameters whose own flag is false are skipped entirely, even if their values are
		// flagged. Each of the others contributes every modified value, so the list is ordered by
		// parameter position, then by value position.
		ArrayList<CStructParam> wModifiedParamsTbl = new ArrayList<>();		
		int wMax = this.size();
		int wNumParam;
		
		for (int wI = 0; wI < wMax; wI++)
		{
			if (this.get(wI).isModified())
			{
				wNumParam = wI;
				this.get(wI).addModifiedParamsInTbl(wModifiedParamsTbl, wNumParam);					
			}		
		}
		return wModifiedParamsTbl;
	}
	
		
	public int getNbValues()
	{
		// Sums the value counts of all parameters, which is the number of entries actually held
		// and not the sum of their dimensions.
		int wNbValues = 0;
		int wMax = this.size();

		for (int wI = 0; wI < wMax; wI++)
		{
			wNbValues += this.get(wI).getNbValues();
		}
		return wNbValues;
	}
	

	/**
	 * @return Object[] the Java value of each parameter
	 * @throws Exception
	 */
	public Object[] getParamsValues() throws Exception
	{
		// Gives one entry per parameter: a single object for dimension 1 and an array otherwise.
		Object[] wParamsValues = new Object[size()];

		for (int wI = 0; wI < wParamsValues.length; wI++)
		{
			wParamsValues[wI] = this.get(wI).getJavaValue();
		}
		return wParamsValues;
	}
	

	/**
	 * Initialize the set of parameters (DIM, NBVAL, SIZE, TYP for each) and their values
	 * @param aDefs
	 * @param aValues
	 */
	private void init(int[] aDefs, CStructResu[] aValues)
	{
		// Each definition is four ints in the order Dim, NbVal, Size, Typ, and leftover ints
		// beyond a multiple of four are ignored.
		int wNbDef = aDefs.length / 4;
		int wDim;
		int wNbVal;
		int wSize;
		int wTyp;
		int wI;
		int wOffsetDef = 0;
		int wOffsetVal = 0;
		CAckCallParameter wAckAcllParameter;

		for (wI = 0; wI < wNbDef; wI++)
		{
			wOffsetDef = wI * 4;
			wDim = aDefs[wOffsetDef + 0];
			wNbVal = aDefs[wOffsetDef + 1];
			wSize = aDefs[wOffsetDef + 2];
			wTyp = aDefs[wOffsetDef + 3];

			wAckAcllParameter = new CAckCallParameter(pTracer, wDim, wTyp, wSize);
			// Values are taken in sequence: with definitions (1,1,..) then (3,3,..), the first
			// parameter takes aValues[0], the second takes aValues[1] to aValues[3], and the
			// offset ends at 4.
			wOffsetVal = wAckAcllParameter.initValues(aValues, wOffsetVal, wNbVal);

			this.add(wAckAcllParameter);
		}
	}
	
	
	/**
	 * Set the Ixvodex ACK call Report string
	 * @param aReport
	 */
	public void setAckCallReport(String aReport)
	{
		pAckCallReport = aReport;
		traceAckCallReport(aReport);
	}
	
	
	/**
	 * to string conversion
	 */
	@Override
	public String toStringDescr() 
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
	
	/**
	 * In Debug, trace acknowledge Call'report string 
	 * @param aReport ACK call report string
	 */
	private void traceAckCallReport(String aReport)
	{
				
		// The report is traced only when debug tracing is on, but it is stored either way.
		if (pTracer.isTraceDebugOn())
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SAR);
			wTB.append(LIB_REPORT);
			wTB.append(aReport);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);	
			
		}
	}
	
	/**
	 * Tells whether the AckCall report is wanted; always true
	 * @return
	 */
	public boolean wantAckCallReport()
	{
		return true;
	}
}
