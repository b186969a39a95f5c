/*
 * Holds one error result as five fields (number, line, position, type and message) plus an
 * optional Throwable it came from. It can be built from explicit values or from a Throwable,
 * described to a StringBuilder or a trace buffer, and flattened into an argument list by
 * addErrInfosInArray, which is the only path that trims the strings.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;

class CNdresultError implements IDescriber, ITraceDescriber
{

	int			errl;
	private String		errm;
	int			errn;
	private String		errp;
	int			errt;
	Throwable	pThrowable				= null;

	private final static String	LABEL_ERRL		= "errl";
	private final static String	LABEL_ERRM		= "errm";
	private final static String	LABEL_ERRN		= "errn";
	private final static String	LABEL_ERRP		= "errp";
	private final static String	LABEL_ERRT		= "errt";
	private final static String	LABEL_EXCEPTION	= "Exception";

	
	
	
	/**
	 * An empty result: all numbers zero and both strings empty, with no Throwable.
	 */
	CNdresultError()
	{
		this(0,0,"",0,"");
	}
	CNdresultError(int aErrn,int aErrl,String aErrp,int aErrt,String aErrm)
	{
		this.errn	=	aErrn;
		this.errl	=	aErrl;
		this.errp	=	aErrp;
		this.errt	=	aErrt;
		this.errm	=	aErrm;		
	}
	
	CNdresultError(Throwable aThrowable)
	{
		// Error number is 999 and type is 0; line and location come from the first Ixvodex line of
		// the stack, and the message from the user messages.
		this(999,CException.numLineOfFirstIxvodexLineOfStack(aThrowable),CException.firstIxvodexLineOfStackInString(aThrowable),0,CException.eUserMessagesInString(aThrowable));
		// Kept so the descriptions can append the full exception; the explicit-value constructors
		// leave it null.
		this.pThrowable		=	aThrowable;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB,LABEL_ERRN, this.errn);
		CStringFacilities.addInStringDescr(aSB,LABEL_ERRL, this.errl);
		CStringFacilities.addInStringDescr(aSB,LABEL_ERRP, this.errp);
		CStringFacilities.addInStringDescr(aSB,LABEL_ERRT, this.errt);
		CStringFacilities.addInStringDescr(aSB,LABEL_ERRM, this.errm);
		
		if (hasThrowable())
		{
			CStringFacilities.addInStringDescr(aSB, LABEL_EXCEPTION, this.pThrowable);
		}

		return aSB;
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{	
		aTB.appendDescr(LABEL_ERRN, this.errn);
		aTB.appendDescr(LABEL_ERRL, this.errl);
		aTB.appendDescr(LABEL_ERRP, this.errp);
		aTB.appendDescr(LABEL_ERRT, this.errt);
		aTB.appendDescr(LABEL_ERRM, this.errm);		

		if (this.hasThrowable())
		{
			aTB.appendDescr(this.pThrowable);
		}		
		
		return aTB;
	}

	/**
	 * Appends exactly five values in the order errn, errl, errp, errt, errm; the numbers are boxed
	 * as Integer and both strings go through their getters, so a null becomes an empty string and
	 * a longer one is cut to 250 characters.
	 */
	void addErrInfosInArray(ArrayList<Object> aArgsValues)
	{
		aArgsValues.add(this.errn);
		aArgsValues.add(this.errl);
		aArgsValues.add(this.getErrp());
		aArgsValues.add(this.errt);
		aArgsValues.add(this.getErrm());	
	}

	private String getErrm()
	{
		if( this.errm == null)
		{
			return("");
		}
		// For example, a 300-character message becomes its first 250 characters, while one of
		// exactly 250 is returned unchanged.
		if( this.errm.length() > 250)
		{
			return(this.errm.substring(0,250));
		}
		return this.errm;
	}

	private String getErrp()
	{
		if( this.errp == null)
		{
			return("");
		}
		if( this.errp.length() > 250)
		{
			return(this.errp.substring(0,250));
		}
		return this.errp;
	}
	
	/**
	 * Fixed size hint for the StringBuilder in toStringDescr.
	 */
	public int getLengthOfDescr()
	{
		return 512;
	}
	
	boolean hasThrowable()
	{
		return (pThrowable!=null);
	}

	
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	public String toStringDescr()
	{
		return addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
	}

}
