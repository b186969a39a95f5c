package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Contient les éléments permettant d'endormir un thread pendant un temps défini en millisecondes
 *
 */

public class CConnSleeper implements IDescriber, ITraceDescriber{
	
	/**
	 * Multiplies the fractional milliseconds into the nanosecond argument of Thread.sleep.
	 */
	private static final int NANO_TO_MILLI = 1000000; //nombre de nanosecondes par milliseconde
	
	private final Float pDuration; //duree en millisecondes théoriquement (peut avoir des décimales)
	private final String pUsage; //usage du sleeper
	private long pMilliseconds; //duree de l'endormissement en millisecondes
	private int pNanoseconds; //duree de l'endormissement en Nanosecondes

	/**
	 * Constructeur avecDuree en millisecondes et usage du sleeper
	 * @param aDuration duree en millisecondes souhaitée
	 * @param aUsage usage du sleeper
	 */
	CConnSleeper(Float aDuration, String aUsage) {
		pDuration = aDuration;
		pUsage = aUsage;
		init(aDuration);
	}

	/**
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "SleeperUsage", pUsage);
		CStringFacilities.addInStringDescr(aSB, "SleaperDuration", getDuration().toString());
		CStringFacilities.addInStringDescr(aSB, "Milliseconds", getMilliseconds());
		CStringFacilities.addInStringDescr(aSB, "Nanoseconds", getNanoseconds());
		return aSB;
	}
	
	/**
	 * @return Returns the pDuration.
	 */
	Float getDuration() {
		return pDuration;
	}
	
	/**
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	public int getLengthOfDescr() {
		return 64;
	}
	
	/**
	 * @return la durée qui sera en milliseconde pour le sleep
	 */
	long getMilliseconds() {
		return pMilliseconds;
	}
	
	/**
	 * @return la durée qui sera en nanoseconde pour le sleep
	 */
	int getNanoseconds() {
		return pNanoseconds;
	}
	
	/**
	 * Splits the duration into whole milliseconds and the leftover as nanoseconds. Example: 2.5
	 * gives 2 ms and 500000 ns. For durations of zero or more the nanoseconds stay within
	 * 0..999999. A null duration fails here.
	 */
	private void init(Float aDuration) {
		pMilliseconds = aDuration.longValue();
		pNanoseconds = (int)((aDuration-pMilliseconds)*NANO_TO_MILLI);
	}
	
	/**
	 * Any exception is swallowed, including an interruption that ends the sleep early. A negative
	 * duration gives negative values, which Thread.sleep rejects, so the call returns at once.
	 */
	void sleep() {
		try{
			Thread.sleep(getMilliseconds(),getNanoseconds());
		}catch (Exception e) {
		//RAS
		}
			
	}
	/**
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
	/**
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("SleeperUsage", pUsage);
		aTB.appendDescr("SleaperDuration", getDuration().toString());
		aTB.appendDescr("Milliseconds", getMilliseconds());
		aTB.appendDescr("Nanoseconds", getNanoseconds());
		return aTB;
	}

}
