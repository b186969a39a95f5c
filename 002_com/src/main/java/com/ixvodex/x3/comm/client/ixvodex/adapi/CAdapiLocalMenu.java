package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3web.cache.CCacheCli;

/**
 * Local Menu
 */
public class CAdapiLocalMenu implements IDescriber, ITraceDescriber {
	ITracer pTracer ;
	private int pNumId;
	private String pId;
	private long pTime;

	/**
	 * Tableau des choix d'un menu
	 */
	private String[] pChoices ;

	/***conditions de choix*/
	private static final String MESS = "unknown choice=[%s] : menu [%s] has [%s] items"; //$NON-NLS-1$

	static final String LIB_ID = "Id"; //$NON-NLS-1$
	static final String LIB_NBCHOICES = "NbChoices"; //$NON-NLS-1$
	static final String LIB_TIM = "TimeStamp" ; //$NON-NLS-1$
	

	/**
	 * 
	 * @param aTracer
	 * @param aNumId
	 * @param aId
	 * @param aChoices
	 * @param aTime
	 */
	public CAdapiLocalMenu(ITracer aTracer,int aNumId,String aId, String[] aChoices,String aTime) {
		this.pNumId=aNumId;
		this.pId=aId;
		this.pTracer=aTracer;
		// The array is stored as given, not copied. Choice n reads entry n-1.
		this.pChoices=aChoices;
		// aTime must be a decimal long. A null or non-numeric value makes the constructor throw
		// NumberFormatException.
		this.pTime=CCacheCli.timeStampToMillisecs(Long.parseLong(aTime));
	}


	/**
	 * Adding description in a string builder
	 * @param aSB
	 * @return
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_ID, this.pId);
		CStringFacilities.addInStringDescr(aSB, LIB_NBCHOICES, this.pChoices.length);
		CStringFacilities.addInStringDescr(aSB, LIB_TIM, this.pTime);
		return aSB;
	}
	
	/**
	 * Adding description in a trace buffer
	 * @param aTB
	 * @return
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_ID, new String[]{this.pId});
		aTB.appendDescr(LIB_NBCHOICES, this.pChoices.length);
		aTB.appendDescr(LIB_TIM, this.pTime);
		return aTB;
	}

	/**
	* 
	* @return
	*/
	public long getTime() {
		return this.pTime;
	}

	String getId() {
		return this.pId;
	}

	
	/**
	 * 
	 * @param aChoice The textual value
	 * @return String The Label linked with the id or aChoix
	 */
	String getLib(String aChoice) {
		// Never throws. A non-numeric or out-of-range choice is traced and gives an empty string.
		try {
			return this.getLib(Integer.parseInt(aChoice));
		}catch(Exception ex) {
			this.pTracer.trace(this,"getLib", ex); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
	
		
	int getNumId() {
		return this.pNumId;
	}
	
	@Override
	public int getLengthOfDescr() {
		// Used as the initial StringBuilder capacity.
		return 48;
	}
	
	/**
	 * 
	 * @param aChoice The number value
	 * @return String The Label linked with the id or aChoix
	 */
	String getLib(int aChoice) throws Exception {
		
		// Valid choices run from 1 to length. With 3 choices, 1-3 map to entries 0-2, and 0 or 4
		// throws with the menu id and item count in the message.
		if (aChoice >= 1 && aChoice <= this.pChoices.length) {
			return this.pChoices[aChoice - 1];
		} else {
			String wMess=CStringFacilities.sprintf(MESS,String.valueOf(aChoice),this.pId,String.valueOf(this.pChoices.length));
			throw new Exception(wMess); 
		}
		
	}


	int size() {
		return this.pChoices.length;
	}
	
	
	
	@Override
	public String toStringDescr() {
		StringBuilder wSB=new StringBuilder(this.getLengthOfDescr());		
		return wSB.toString();
	}

}
