/*
 * Scheduler servlet exception that adds one reason code, SEQ_ERROR, and a name lookup for it.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.CServletException;

public class CSchedulerSvcException extends CServletException
{
	private static final long serialVersionUID = 6780647887729868490L;

	public static final int SEQ_ERROR          = 100;

	public CSchedulerSvcException(final int aWhy)
	{
		super(aWhy);
	}

	public CSchedulerSvcException(final int aWhy, final String aWhat)
	{
		super(aWhy,aWhat);
	}

	/**
	 * Gives "SEQ_ERROR" for code 100 and leaves every other code to the base class's whyToString.
	 */
	public String causeToString(final int aWhy)
	{
		String wStr ;

		switch (aWhy)
		{
			case SEQ_ERROR   : wStr = "SEQ_ERROR"   ; break;
			default          : wStr = super.whyToString(aWhy);
		}
		return wStr ;
	}

}
