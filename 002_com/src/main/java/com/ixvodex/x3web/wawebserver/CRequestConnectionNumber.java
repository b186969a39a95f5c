/*
 * Hands out increasing connection numbers from a single counter, starting at 1; reset returns the
 * counter to 0, so numbering starts again and earlier numbers can recur.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

/**
 * Générateur des numéros de connexion.<br>
 */
public class CRequestConnectionNumber
{

	//  --------------   Variables   --------------
	private ITracer pTracer;
	private int pLastConnectionNumber = 0;

	//  --------------   Constructeurs   --------------
	CRequestConnectionNumber(ITracer aTracer)
	{
		pTracer = aTracer;
	}


	//  --------------   Requêteurs   --------------
	private synchronized int calcNewConnectionNumber()
	{
		// Increment and read happen under the instance lock so concurrent callers each get a
		// distinct number; tracing stays outside the lock.
		pLastConnectionNumber++;
		return pLastConnectionNumber;
	}

	int getNewConnectionNumber()
	{
		int wNumber = calcNewConnectionNumber();
		trace(wNumber);
		return wNumber;
	}

	String getNewConnectionNumberInStr()
	{
		return String.valueOf(getNewConnectionNumber());
	}

	int getLastConnectionNumber()
	{
		return pLastConnectionNumber;
	}

	String getLastConnectionNumberInStr()
	{
		return String.valueOf(getLastConnectionNumber());
	}


	//  --------------   Modifieurs   --------------
	synchronized void reset()
	{
		// After reset the next number handed out is 1 again.
		pLastConnectionNumber = 0;
	}


	//  --------------   Méthodes   --------------
	private void trace(int aNumber)
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getNewConnectionNumber");
			wTB.appendDescr("NewNumber", aNumber);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
}
