/*
 * Daemon thread that holds the scheduled asks and, about once a second, sends each ask that falls
 * due to CSchedulerSvc.addAsk as a transport request. The add page queues asks and the view page's
 * cancel empties the queue. Asks stay queued after firing, so they fire again on later matching
 * days. The pWaitForLaunchOk flag, set by run and cleared by stopLauncher, keeps the loop going,
 * and every access to it is synchronized. The class also keeps CJob objects for the IJobLauncher
 * contract and renders asks and jobs as HTML.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.CHtmlDoc;

import java.util.Enumeration;
import java.util.Vector;

public class CSchedulerLauncher extends Thread implements IJobLauncher {
	
	
	CSchedulerSvc pSchedulerSvc;
	Vector<CSchedulerAsk> pAsks=new Vector<CSchedulerAsk>();
	CSchedulerSvcException pRunningError=null;

	boolean pWaitForLaunchOk;
	
	private Vector<CJob> pJobs=new Vector<CJob>();
	private final static String THREAD_NAME_PREFIXE="X3_CSchedulerLauncher_";


	public CSchedulerLauncher(CSchedulerSvc aSchedulerSvc){
		// A daemon thread does not keep the JVM alive. The nanoTime suffix tells launcher threads
		// apart by name.
		this.setDaemon(true);
		this.setName(THREAD_NAME_PREFIXE+System.nanoTime() );
		pSchedulerSvc=aSchedulerSvc;
	}


	/**
	 * Works once per instance: starting a thread twice throws IllegalThreadStateException, which
	 * is reported as SEQ_ERROR.
	 */
	public void startLauncher() throws CSchedulerSvcException {
		try{
			this.setPriority(Thread.NORM_PRIORITY - 1);
			start();
		}
		catch(IllegalThreadStateException e1){
			throw new CSchedulerSvcException(CSchedulerSvcException.SEQ_ERROR,"Can't start thread ["+e1.toString()+"]");
		}		
	}
	
	
	synchronized void setRunningError(CSchedulerSvcException aException){
		pRunningError=aException;
	}


	synchronized CSchedulerSvcException getRunningError(){
		return pRunningError;
	}

	protected synchronized void setWaitForLaunchOk(boolean aOk){
		pWaitForLaunchOk=aOk;		
	}

	protected synchronized boolean isWaitForLaunchOk(){
		return pWaitForLaunchOk;

	}


	protected synchronized void addAskToSend(CSchedulerAsk aSchedulerAsk){
		pAsks.addElement(aSchedulerAsk);		
	}


	/**
	 * Removes and returns the oldest queued ask, or null when the queue is empty.
	 */
	protected synchronized CSchedulerAsk getAskToSend(){
		CSchedulerAsk wAsk;

		wAsk=null;
		if(pAsks.size()>0){
			wAsk=pAsks.firstElement();
			pAsks.removeElementAt(0);
		}

		return wAsk;
	}

	protected synchronized boolean hasAskToSend(){
		return pAsks.size()>0;
	}


	protected synchronized void killAllAskToSend(){
		pAsks.removeAllElements();		
	}


	@Override
	public void run() {
		// The loop runs until stopLauncher clears the flag, and the flag is read again under the
		// lock on each pass.
		setWaitForLaunchOk(true);
		while(isWaitForLaunchOk()){
			if(hasAskToSend()){
				// the asks stay queued: each one falling due is sent
				for(CSchedulerAsk wAsk : pAsks.toArray(new CSchedulerAsk[0])){
					// The loop works on a snapshot array, so asks added or cancelled from page
					// threads do not disturb it. isDue runs for every ask on each pass because it
					// also advances that ask's last-check time.
					if(wAsk.isDue()){
						CTransportAsk wTransportAsk=wAsk.getTransportAsk();
						pSchedulerSvc.addAsk(wTransportAsk.getServer(), String.valueOf(wTransportAsk.getService()), wTransportAsk.getDossier(),
								wTransportAsk.getLanguage(), wTransportAsk.getMethod(), wTransportAsk.getId());
					}
				}
			}

			try {
				// Because isDue compares against the last check, a due time is still caught on the
				// next pass whatever the sleep length. An interrupt only ends the sleep early.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
		endLauncher();
	}


	public void endLauncher(){

	}


	// Stops the launcher thread, waiting at most one second for it to end
	public void stopLauncher(){
		if(isAlive()){
			// Clearing the flag lets run leave its loop after the current sleep. join waits at
			// most one second, so the thread may still be alive when this returns.
			setWaitForLaunchOk(false);
			try {
				join(1000);
			} catch (Exception e) {
			}
		}
	}


	public String getHtmlInfos(){
		StringBuilder wSB=new StringBuilder();

		wSB.append(CHtmlDoc.genTitle("List of setting(s):",4));
		wSB.append(CHtmlDoc.genUList(getAsksInfos("setting(s):")));
		return wSB.toString();
	}



	/**
	 * Gives the count first, then numbers the asks from 1 in queue order, each followed by its own
	 * settings list.
	 */
	public String getAsksInfos(String aTitle){
		StringBuilder wSB=new StringBuilder();
		StringBuilder wSB1=new StringBuilder();

		wSB1.append("Nb ").append(aTitle).append(" =[").append(pAsks.size()).append(']');
		wSB.append(CHtmlDoc.genLine(wSB1.toString()));

		wSB1 = new StringBuilder();
		Enumeration<CSchedulerAsk> wEnum=pAsks.elements();
		int wI=0;
		while(wEnum.hasMoreElements()){
			CSchedulerAsk wAsk=wEnum.nextElement();
			StringBuilder wSB2=new StringBuilder();
			wI++;
			wSB2.append("Ask num=[").append(wI).append("]");
			wSB1.append(CHtmlDoc.genLine(wSB2.toString()));
			wSB1.append(wAsk.getHtmlInfos());
		}
		wSB.append(CHtmlDoc.genUList(wSB1.toString()));
		return wSB.toString();
	}




	@Override
	public String getJobsInfos(String aTitle){
		StringBuilder wSB=new StringBuilder();
		StringBuilder wSB1=new StringBuilder();

		wSB1.append(aTitle).append(" Nb=[").append(pJobs.size()).append(']');
		wSB.append(CHtmlDoc.genLine(wSB1.toString()));

		wSB1 = new StringBuilder();
		if(hasJobs()){
			Enumeration<CJob> wJobs=pJobs.elements();
			while(wJobs.hasMoreElements()){
				wSB1.append(wJobs.nextElement().getHtmlInfos());
			}
		}
		wSB.append(CHtmlDoc.genUList(wSB1.toString()));

		return wSB.toString();
	}




	@Override
	public synchronized void addJobs(CJob aJob) {
		pJobs.addElement(aJob);
	}


	@Override
	public synchronized void removeJobs(CJob aJob) {
		pJobs.removeElement(aJob);
	}

	/**
	 * Asks each job to stop but leaves it in the list.
	 */
	public synchronized void killAllJobs(){
		Enumeration<CJob> wJobs=pJobs.elements();
		while(wJobs.hasMoreElements()){
			wJobs.nextElement().stopJob();
		}
	}


	@Override
	public synchronized boolean hasNoJobs() {
		return pJobs.size() == 0;
	}


	@Override
	public synchronized boolean hasJobs() {
		return pJobs.size() > 0;
	}

}
