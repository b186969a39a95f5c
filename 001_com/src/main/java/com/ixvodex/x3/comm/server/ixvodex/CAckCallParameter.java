/*
 * Models one parameter of an AckCall: its dimension, its converted x3 type code and size, and the
 * list of its values held in a CAckCallParameterValues. CAckCallParameters builds each instance
 * from four definition integers, then calls initValues so the parameter takes its slice of the
 * received values. Callers read the values back as Java objects or overwrite them with setValue.
 * setValue marks the parameter modified, and only modified parameters are later asked through
 * addModifiedParamsInTbl for the values to send back.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Ixvodex parameter value of a AckCall, contains Dim of parameter, and the x3 Value
 */

public class CAckCallParameter implements IDescriber, ITraceDescriber
{
	static final String LIB_DIM = "Dim";
	static final String LIB_TYP = "Typ";
	static final String LIB_SIZE = "x3Size";
	
	private static final String LIB_PARAMIDX = "ParamIdx";
	private static final String LIB_NBVALS = "NbVals";

	private boolean pModified = false;
	private ITracer pTracer;
	private int pDim;
	private int pX3Type;
	private int pX3Size;
	private CAckCallParameterValues pValues;
	
	
	public CAckCallParameter(ITracer aTracer, int aDim, int aX3Type, int aX3Size)
	{
		pTracer = aTracer;
		pDim = aDim;
		// The incoming type is normalised through CStructResu.toX3Typ, so the is... checks,
		// getJavaValue and the traces all work on the converted code rather than the raw one.
		pX3Type = CStructResu.toX3Typ(aX3Type);
		pX3Size = aX3Size;
		pValues = new CAckCallParameterValues(aTracer);
		

		// The trace buffer is borrowed from the tracer and pushed back after use, and this block
		// runs only when level 9 tracing is enabled.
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
		CStringFacilities.addInStringDescr(aSB, LIB_DIM, pDim);
		CStringFacilities.addInStringDescr(aSB, LIB_TYP, pX3Type);
		CStringFacilities.addInStringDescr(aSB, LIB_SIZE, pX3Size);
		return aSB;
	}


	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) 
	{
		aTB.appendDescr(LIB_DIM, pDim);
		aTB.appendDescr(LIB_TYP, pX3Type);
		aTB.appendDescr(LIB_SIZE, pX3Size);
		return aTB;
	}
	
	
	public void addModifiedParamsInTbl(ArrayList<CStructParam> aModifiedParamsTbl, int aNumParam)
	{
			pValues.addModifiedParamsInTbl(aModifiedParamsTbl, aNumParam);
	}
	
	
	public void dumpInfosInTB(CTraceBuffer aTB, int aIdx)
	{
		dumpInfosInTB(aTB, aIdx, '\n');
	}
	

	public void dumpInfosInTB(CTraceBuffer aTB, int aIdx, char aSeparator)
	{
		// A separator of zero means no separator is written. A newline separator also gets a ruler
		// of five dashes before it, and the same separator is passed down to the value dump.
		if (aSeparator > 0)
		{
			if (aSeparator == '\n')
				aTB.appendLine('-', 5);
			aTB.append(aSeparator);
		}

		aTB.appendDescr(LIB_PARAMIDX	, aIdx);
		aTB.appendDescr(LIB_DIM			, pDim);
		aTB.appendDescr(LIB_NBVALS		, getNbValues());
		aTB.appendDescr(LIB_TYP			,CStructResu.x3typeToString(pX3Type), pX3Type);
		aTB.appendDescr(LIB_SIZE		, pX3Size);
		
		pValues.dumpInfosInTB(aTB,aSeparator);
	}

	
	private Class<?> x3TypeToJavaClass()
	{
		return CStructResu.x3TypeToJavaClass(pX3Type);
	}
	

	private Object newJavaArray() throws Exception
	{
		return Array.newInstance(x3TypeToJavaClass(), pDim);
	}


	public Object getJavaValue(int aIdx) throws Exception
	{
		 return pValues.getJavaValue(aIdx);
	}
	
	
	public Object getJavaValue() throws Exception
	{
		 Object wObject;
		 // With a dimension of 1 the single value is returned as it is. Otherwise an array of pDim
		 // elements of the type's Java class is filled position by position, and positions that
		 // hold no stored value read as null from the values list.
		 if (pDim == 1) 
		 {
			 wObject = getJavaValue(0);
		 } 
		 else
		 {
			wObject = newJavaArray();
			for (int i = 0; i < pDim;i++)
			{
				Array.set(wObject, i, getJavaValue(i));
			}
		 }
		 return wObject;
	}


	
	public Class<?> getParameterClass()
	{
		Class<?> wClass = this.x3TypeToJavaClass();
		// For dimensions other than 1 this returns the class of a one-element array of the element
		// class, which is the array class itself whatever the real dimension.
		if (pDim != 1)
			wClass = Array.newInstance(wClass, 1).getClass();
		return wClass;
	}


	@Override
	public int getLengthOfDescr() 
	{
		// A fixed allowance of 32 characters covers the three fields, plus the values' own
		// estimate; the total is only the initial StringBuilder capacity.
		return 32 + pValues.getLengthOfDescr();
	}

	
	public int getNbValues()
	{
		return pValues.size();
	}
	
	
	public CStructResu getResu()
	{
		return getResu(0);
	}
	
	public CStructResu getResu(int aIdx)
	{
		return pValues.getResu(aIdx);
	}
	

	int initValues(CStructResu[] aValues, int aOffset, int aNbval)
	{
		return pValues.initValues(aValues, aOffset, aNbval);
	}
	
	
	public boolean isBlob()
	{
		return CStructResu.isX3Typ(124, pX3Type);
	}


	public boolean isByte()
	{
		return CStructResu.isX3Typ(44, pX3Type);
	}


	public boolean isClob()
	{
		return CStructResu.isX3Typ(125, pX3Type);
	}


	public boolean isDate()
	{
		return CStructResu.isX3Typ(51, pX3Type);
	}


	public boolean isDecimal()
	{
		return CStructResu.isX3Typ(47, pX3Type);
	}


	public boolean isInt()
	{
		return CStructResu.isX3Typ(46, pX3Type);
	}


	public boolean isModified()
	{
		return pModified;
	}


	public boolean isNull()
	{
		return CStructResu.isX3Typ(0, pX3Type);
	}


	public boolean isShort()
	{
		return CStructResu.isX3Typ(45, pX3Type);
	}


	public boolean isStringl()
	{
		return CStructResu.isX3Typ(122, pX3Type);
	}
	

	public void setValue(Object aValue) throws Exception
	{
		setValue(aValue, 0);
	}
	
	
	public void setValue(Object aValue, int aIdx) throws Exception
	{
		// Indexes run from 0 to pDim-1, so with pDim 3, index 3 is rejected with code 62. Setting
		// index 2 on an empty list first pads positions 0 and 1 with empty values, and those are
		// also flagged modified.
		if (aIdx > pDim - 1)
		{
			String wMess = String.format("index [%d] greater than dim [%d]", aIdx, pDim); 
			throw new CCommException(62, wMess);
		}
		// For type 122, strings longer than 250 characters are rejected before anything is stored.
		if ((pX3Type == 122) && (((String)aValue).length()>250))
		{
			throw new CCommException(62, "Capacity overflow for STRU type");
		}
		pValues.setValue(aValue, aIdx);
		// Only this flag decides whether CAckCallParameters.getModifiedParams looks at this
		// parameter's values at all.
		pModified = true;
	}

	
	/**
	 * to string conversion
	 */
	@Override
	public String toStringDescr() 
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
