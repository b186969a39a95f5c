/*
 * Pairs one parameter id with its string value and keeps an integer reading of that value, parsed
 * once when the value is set. Kind, rank and name are all read from the id, so the descriptions
 * show them beside the raw value.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CParameter implements IDescriber, ITraceDescriber
{
	private final static String	LABEL_KINK		= "Kind";
	private final static String	LABEL_NAME		= "Name";
	private final static String	LABEL_RANK		= "Rank";
	private final static String	LABEL_VALUE		= "value";

	private final static int	ZERO			= 0;

	private EParameterId		pParameterId;
	private String				pValue;
	/**
	 * Zero until setValue runs, and zero again whenever the value does not parse.
	 */
	private int					pValueInt		= ZERO;

	CParameter(EParameterId aParameterId, String aValue)
	{
		this.pParameterId = aParameterId;
		this.setValue(aValue);
	}

	/**
	 * Builds the id from its X3 identifier through EParameterId.getParameterIdFromX3Id before
	 * storing the value.
	 */
	CParameter(String aParameterId, String aValue)
	{
		this(EParameterId.getParameterIdFromX3Id(aParameterId), aValue);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, LABEL_KINK, this.getKind().name());
		CStringFacilities.addInStringDescr(aSB, LABEL_RANK, this.getRank());
		CStringFacilities.addInStringDescr(aSB, LABEL_NAME, this.getName());
		CStringFacilities.addInStringDescr(aSB, LABEL_VALUE, this.getValue());

		return aSB;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LABEL_KINK		, this.getKind().name());
		aTB.appendDescr(LABEL_RANK		, this.getRank());
		aTB.appendDescr(LABEL_NAME		, this.getName());
		aTB.appendDescr(LABEL_VALUE		, this.getValue());

		return aTB;
	}

	EParameterId getId()
	{
		return this.pParameterId;
	}

	EParameterKind getKind()
	{
		return this.pParameterId.getKind();
	}

	public int getLengthOfDescr()
	{
		return 128;
	}

	String getName()
	{
		return this.pParameterId.name();
	}

	int getRank()
	{
		return this.pParameterId.getRank();
	}

	String getValue()
	{
		return this.pValue;
	}
	
	/**
	 * True for any non-zero integer value: "1" and "-1" give true, while "0", "yes" or a null
	 * value give false because they read as zero.
	 */
	boolean getValueBoolean()
	{
		return (this.pValueInt!=ZERO);
	}

	int getValueInt()
	{
		return this.pValueInt;
	}

	private void setValue(String aValue)
	{
		this.pValue		= aValue;
		this.setValueInt(this.pValue);
	}
	/**
	 * Any value Integer.parseInt rejects, such as null, "abc", "12.5" or a number beyond the int
	 * range, leaves the integer reading at zero; "42" gives 42.
	 */
	private void setValueInt(String aValue)
	{
		try
		{
			this.pValueInt = Integer.parseInt(aValue);
		}
		catch (Throwable e)
		{
			this.pValueInt = ZERO;
		}
	}	

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr()
	{
		return this.addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
	}
}
