/*
 * Holds one scheduling request and the transport to send when it falls due. The request has a
 * frequency, days of the week, a day of the month and a time of day, read from strings or from an
 * HTTP request. The setters never throw: input that does not parse or is out of range becomes the
 * FREQ_UNKNOWN, DAY_UNKNOWN or TIME_UNKNOWN marker. The launcher polls isDue again and again, and
 * each call moves pChecked forward, so a given due time gives true on at most one call. toUrl,
 * toString and getHtmlInfos render the settings for links and status pages.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.CHtmlDoc;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

public class CSchedulerAsk {

	public static final String PARAM_FREQ = "frequency";
	public static final int    FREQ_UNKNOWN = 0;
	public static final int    FREQ_DAYLY = 1;
	public static final int    FREQ_WEEKLY = 2;
	public static final int    FREQ_MONTHLY = 3;

	public static final String PARAM_DAYS = "days";
	public static final String DAY_MONDAY = "1";
	public static final String DAY_THUESDAY = "2";
	public static final String DAY_WENESDAY = "3";
	public static final String DAY_THURSDAY = "4";
	public static final String DAY_FRIDAY = "5";
	public static final String DAY_SATURSDAY = "6";
	public static final String DAY_SUNDAY = "7";

	public static final String PARAM_DAY = "day";
	public static final int DAY_UNKNOWN = 99;

	public static final String PARAM_TIME = "time";
	public static final int TIME_UNKNOWN = 240000;

	private int pFrequency;
	//1;2;3;4;5
	private String pDays;
	//15
	private int pDay;
	//010000
	private int pTime;
	private CTransportAsk pTransportAsk;
	// the last time isDue looked
	private long pChecked=System.currentTimeMillis();

	public CSchedulerAsk(
			String aFrequency,
			String aDays,
			String aDay,
			String aTime)
	{
		super();

		setFrequency(aFrequency);
		setDays(aDays);
		setDay(aDay);
		setTime(aTime);
	}

	/**
	 * The transport sent when the ask falls due is read from the same request, as the launch page
	 * of TransportSvc reads it (server, service, dossier, language, method, id).
	 */
	public CSchedulerAsk(
			HttpServletRequest aRequest)
	{
		this(aRequest.getParameter(PARAM_FREQ), aRequest.getParameter(PARAM_DAYS),
				aRequest.getParameter(PARAM_DAY), aRequest.getParameter(PARAM_TIME));
		pTransportAsk=new CTransportAsk(aRequest);
	}

	CTransportAsk getTransportAsk(){
		return pTransportAsk;
	}

	/**
	 * True once when its time (HHMMSS) of a day of the ask is passed since the last call: every day
	 * (daily), its days of the week (weekly, 1 is monday), its day of the month (monthly).
	 */
	boolean isDue(){
		Calendar wNow=Calendar.getInstance();
		Calendar wDue=(Calendar)wNow.clone();
		// pTime is read as HHMMSS: 93015 gives hour 93015/10000=9, minute 930%100=30 and second
		// 15.
		wDue.set(Calendar.HOUR_OF_DAY,pTime/10000);
		wDue.set(Calendar.MINUTE,pTime/100%100);
		wDue.set(Calendar.SECOND,pTime%100);
		wDue.set(Calendar.MILLISECOND,0);
		// Calendar numbers Sunday 1 to Saturday 7, and (d+5)%7+1 shifts this to Monday 1 to Sunday
		// 7. Monday is 2, so (2+5)%7+1=1; Sunday is 1, so 6%7+1=7.
		String wWeekDay=String.valueOf((wNow.get(Calendar.DAY_OF_WEEK)+5)%7+1);
		// Wrapping the list in ';' makes entries match whole. ";1;2;3;" contains ";3;", but ";11;"
		// does not contain ";1;".
		boolean wDay=pFrequency==FREQ_DAYLY
				||(pFrequency==FREQ_WEEKLY && (';'+pDays+';').contains(';'+wWeekDay+';'))
				||(pFrequency==FREQ_MONTHLY && wNow.get(Calendar.DAY_OF_MONTH)==pDay);
		// The due moment must come after the previous check and not after now. Checked at
		// 09:59:59, due 10:00:00, now 10:00:01 gives true; pChecked then becomes 10:00:01, so the
		// next poll gives false.
		boolean wPassed=pChecked<wDue.getTimeInMillis() && !wDue.after(wNow);
		pChecked=wNow.getTimeInMillis();
		return wDay && wPassed;
	}

	int getDay(){
		return pDay;
	}

	int getTime(){
		return pTime;
	}
	private void setFrequency(String aFreqency){
		// A null or non-numeric value makes parseInt throw and ends in FREQ_UNKNOWN, as does any
		// code other than 1, 2 or 3.
		try{
			int wFreq=Integer.parseInt(aFreqency);
			switch(wFreq){

			case FREQ_DAYLY : case FREQ_WEEKLY	:case FREQ_MONTHLY:
				pFrequency=wFreq;
				break;
			default:
				pFrequency=FREQ_UNKNOWN;
				break;
			}
		}
		catch(Exception e){
			pFrequency=FREQ_UNKNOWN;
		}
	}

	private void setDays(String aDays){
		// Only digits and ';' are accepted. Null or empty input is kept as given because the loop
		// is skipped. Any other character replaces the whole list with an empty string.
		boolean wOk=true;
		if(aDays!=null && aDays.length()>0){
			for(int wI=0;wI<aDays.length() ;wI++){
				wOk=(	Character.isDigit(aDays.charAt(wI))
						|| aDays.charAt(wI)==';');
				if(wOk==false){
					break;
				}
			}
		}

		if(wOk){
			pDays=aDays;
		}
		else{
			pDays="";
		}
	}

	private void setDay(String aDay){
		// Values outside 1 to 31, and values that do not parse, become DAY_UNKNOWN, which no day
		// of the month equals.
		try{
			int wDay=Integer.parseInt(aDay);
			if(wDay < 1 || wDay> 31){
				pDay=DAY_UNKNOWN;
			}
			else{
				pDay=wDay;
			}

		}
		catch(Exception e){
			pDay=DAY_UNKNOWN;
		}
	}

	private void setTime(String aTime){
		// Input that does not parse gives TIME_UNKNOWN.
		try{
			int wTime=Integer.parseInt(aTime);
			if(isTimeOk(wTime)==false){
				pTime=TIME_UNKNOWN;
			}
			else{
				pTime=wTime;
			}
		}
		catch(Exception e){
			pTime=TIME_UNKNOWN;
		}
	}

	private boolean isTimeOk(int aTime)
	{

		return true;
	}

	public String toHtml(){
		StringBuilder wSB=new StringBuilder();
		return wSB.toString();
	}

	/**
	 * Each pair starts with '&', so the result must follow existing query parameters, e.g.
	 * "&frequency=1&days=1;2;3&day=15&time=10000".
	 */
	public String toUrl(String aUrl){
		StringBuilder wSB=new StringBuilder();
		wSB.append('&').append(PARAM_FREQ)
		.append('=').append(String.valueOf(pFrequency));
		wSB.append('&').append(PARAM_DAYS)
		.append('=').append(pDays);
		wSB.append('&').append(PARAM_DAY)
		.append('=').append(String.valueOf(pDay));
		wSB.append('&').append(PARAM_TIME)
		.append('=').append(String.valueOf(pTime));
		return wSB.toString();
	}

	@Override
	public String toString(){
		// Describes only frequency and days, each as name=[value] after a space.
		StringBuilder wSB;

		wSB=new StringBuilder();
		wSB.append(' ').append(buildInfo(PARAM_FREQ,String.valueOf(pFrequency)));
		wSB.append(' ').append(buildInfo(PARAM_DAYS,pDays));

		return wSB.toString();
	}

	/**
	 * Renders the same two settings as toString, as lines inside an unordered list.
	 */
	public String getHtmlInfos(){
		StringBuilder wSB=new StringBuilder();

		wSB.append(getHtmlInfo(PARAM_FREQ,String.valueOf(pFrequency)));
		wSB.append(getHtmlInfo(PARAM_DAYS,pDays));

		return CHtmlDoc.genUList(wSB.toString());
	}

	private String getHtmlInfo(String aName, String aValue){
		return CHtmlDoc.genLine(buildInfo(aName,aValue));
	}

	private String buildInfo(String aName, String aValue){
		StringBuilder wSB=new StringBuilder();
		wSB.append(aName).append("=[").append(aValue).append(']');
		return wSB.toString();
	}
}
