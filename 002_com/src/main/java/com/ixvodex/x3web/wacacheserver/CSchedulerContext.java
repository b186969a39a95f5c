/*
 * Page context for the scheduler pages. It adds a CSchedulerAsk to the base CContext state, built
 * from explicit values or from the same request. toHtml, toUrl and toStringDescr append the ask's
 * rendering after the parent's. This carries the schedule fields along with the page state in
 * forms, refresh links and descriptions.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

public class CSchedulerContext extends CContext {
	public static final int PAGE_SCHED_ADD = 21;
	public static final int PAGE_SCHED_VIEW = 22;


	private CSchedulerAsk pSchedulerAsk;



	public CSchedulerContext(
			boolean aBatch,
			int aCurrent,
			int aChoice,
			String aAction,
			String aFrequency, String aDays, String aDay, String aTime)
	{
		super(aBatch,aCurrent,aChoice,aAction);
		pSchedulerAsk=new CSchedulerAsk(aFrequency,aDays,aDay,aTime);
	}


	public CSchedulerContext(HttpServletRequest aRequest)
	{
		super(aRequest);	
		pSchedulerAsk=new CSchedulerAsk(aRequest);
	}


	public CSchedulerAsk getAsk(){
		return pSchedulerAsk;
	}


	@Override
	public String toHtml(){
		StringBuilder wSB;

		wSB=new StringBuilder();
		wSB.append(super.toHtml());
		wSB.append(pSchedulerAsk.toHtml());

		return wSB.toString();
	}


	@Override
	public String toUrl(String aUrl){
		StringBuilder wSB;

		wSB=new StringBuilder();
		wSB.append(super.toUrl(aUrl));
		// The ask's pairs each begin with '&' and are placed after whatever the parent produced.
		wSB.append(pSchedulerAsk.toUrl(null));

		return wSB.toString();
	}


	@Override
	public String toStringDescr(){
		StringBuilder wSB;

		wSB=new StringBuilder();
		wSB.append(super.toStringDescr());
		wSB.append(pSchedulerAsk.toString());

		return wSB.toString();
	}

}
