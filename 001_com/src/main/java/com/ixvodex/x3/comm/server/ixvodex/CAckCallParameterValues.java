/*
 * Holds the ordered values of one AckCall parameter, each a CAckCallParameterValue wrapping a
 * CStructResu and a modified flag. initValues appends received values as unmodified. setValue
 * overwrites one position and pads the list with empty, already-modified entries when the index
 * lies beyond its end. addModifiedParamsInTbl then turns each modified entry into a CStructParam
 * tagged with the parameter number and its position.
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
 * 
 * Extend from ArrayList of {@link CAckCallParameterValue} <br/>
 *
 */

public class CAckCallParameterValues extends ArrayList<CAckCallParameterValue> implements IDescriber, ITraceDescriber
{
	private static final long serialVersionUID = -4240869277113655414L;
	static final String LIB_SIZE = "size";
	private ITracer pTracer;
	/**
	 * Formats one dumped value as its index followed by its value in brackets.
	 */
	static final String FORMAT_VALUE = "Value(%d)=[%s]";
	

	/**
	 * Create CAckCallParameterValues, which extends from ArrayList<CAckCallParameterValue>
	 * @param aTracer
	 */
	CAckCallParameterValues(ITracer aTracer)
	{
		pTracer = aTracer;
		
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}	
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
	

	void addEmptyValues(int aToIdx)
	{
		// Pads up to and including aToIdx: with size 1 and aToIdx 3, entries 1, 2 and 3 are added.
		// Nothing is added when the list is already long enough.
		int wMax = aToIdx + 1;
		
		for (int wI = this.size(); wI < wMax; wI++)
		{
			this.add(new CAckCallParameterValue(pTracer));
		}
	}

	
	
	/**
	 * Fill aModifiedParamsTbl (ArrayList&lt;CStructParam>)
	 * with the values of this which have been modified, using the given param num.
	 * @param aModifiedParamsTbl
	 * @param aNumParam
	 */
	public void addModifiedParamsInTbl(ArrayList<CStructParam> aModifiedParamsTbl, int aNumParam)
	{
		int wMax = this.size();
		int wPosteParam;
		
		for (int wI = 0; wI < wMax; wI++)
		{
			if (this.get(wI).isModified())
			{
				// The value's position inside the parameter is sent along with the parameter
				// number, so padded empty entries are reported as well.
				wPosteParam = wI;
				aModifiedParamsTbl.add(new CStructParam(pTracer, aNumParam, wPosteParam, this.get(wI).getResu()));
			}
		}
	}
	
	
	public void dumpInfosInTB(CTraceBuffer aTB)
	{
		dumpInfosInTB(aTB, '\n');
	}


	public void dumpInfosInTB(CTraceBuffer aTB, char aSeparator)
	{
		int wMax = this.size();
		CStructResu wStructResu;

		for (int wI = 0; wI < wMax; wI++)
		{
			wStructResu = this.get(wI).getResu();

			if (aSeparator > 0)
			{
				aTB.append(aSeparator);
			}

			aTB.appendText(FORMAT_VALUE, wI, wStructResu.getValue());
		}
	}
	
	
	public Object getJavaValue(int aIdx)
	{		
		// Positions past the end give null instead of an exception, which lets
		// CAckCallParameter.getJavaValue build arrays longer than the stored values.
		if (aIdx < this.size())
			return (this.get(aIdx).getResu().getJavaValue());
		else
			return null;
	}
	

	@Override
	public int getLengthOfDescr() 
	{
		// A rough allowance of 64 characters per value, used only as the initial StringBuilder
		// capacity.
		return 64 * this.size();
	}

	
	public CStructResu getResu(int aIdx)
	{
		return this.get(aIdx).getResu();
	}
	
	// Adds aNbval values read from aValues starting at aOffset; returns the offset of the next value
	int initValues(CStructResu[] aValues, int aOffset, int aNbval)
	{
		CStructResu wStructResu;
		for (int wI = 0; wI < aNbval; wI++)
		{
			// aValues must hold at least aOffset + aNbval entries. The returned offset lets the
			// next parameter continue where this one stopped.
			wStructResu = aValues[wI + aOffset];
			this.add(new CAckCallParameterValue(pTracer, wStructResu));
		}
		return aOffset + aNbval;
	}


	void setValue(Object aValue, int aIdx)
	{		
		if (aIdx > this.size() - 1)
		{
			addEmptyValues(aIdx);
		}
		this.get(aIdx).setValue(aValue);
	}
	
	@Override
	public String toStringDescr() 
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
	
}
