/*
 * Runs a single background thread that polls registered hang-up handlers. getHangUpManager creates
 * and starts the thread on first use, then register and unRegister add or remove handlers keyed by
 * their Adapi id. Each pass calls performHangUp on every handler and drops those that return true,
 * then sleeps for the check interval.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3web.installparams.CInstallParams;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CAdapiHangUpManager extends Thread {

	/**
	 * Default poll interval in milliseconds, used unless the install parameter supplies a positive
	 * value.
	 */
	private static final int DEFAULT_TEMPO_HANGUP_CHECK = 100;
	private static CAdapiHangUpManager sHangUpManager=null;

	public static CAdapiHangUpManager getHangUpManager() {
		if (sHangUpManager==null) {
			sHangUpManager=new CAdapiHangUpManager();
			sHangUpManager.start();
		}
		return sHangUpManager;
	}

	private boolean continu=true;
	private int hangUpCheck=DEFAULT_TEMPO_HANGUP_CHECK;
	
	Map<String, IAdapiHangUp> pListHangUp = new Hashtable<>();

	private CAdapiHangUpManager(){
		try {
			setName("CAdapHangupManagerThread");
			CInstallParams wInstallParams = CInstallParams.getInstallParams(System.getProperty("ixvodex.x3web.install.progroot"));
			// A missing or unreadable parameter lands in the catch below and keeps the default
			// interval.
			int wValue = wInstallParams.getIntProperty("http.crequestsvc.x3client.hangup.check");
			if (wValue>0) {
				hangUpCheck=wValue;
			}
		} catch (Exception ignored) {
		}
	}
	
	public void doExecute() {
		// Finished keys are collected and removed after the loop, so the map is not changed while
		// its key set is being iterated.
		List<String> remove = new ArrayList<String>();
		if (pListHangUp.keySet()==null || pListHangUp.keySet().size()==0) {
			return;
		}
		for (String key : pListHangUp.keySet()) {
			IAdapiHangUp aHangUpable = pListHangUp.get(key);
			// A true result means the handler is done and stops being polled.
			if (aHangUpable.performHangUp()){
				remove.add(key);
			}
		}
		for (String key : remove) {
			pListHangUp.remove(key);
		}
	}

	public boolean getContinue() {
		return continu;
	}

	public void register(IAdapiHangUp aHangUpable){
		synchronized (pListHangUp) {
			// Keyed by getIdAdapi, so registering another handler with the same id replaces the
			// first.
			pListHangUp.put(aHangUpable.getIdAdapi(), aHangUpable);
		}
	}

	public void run() { 
		
		// Loops until setContinue(false); an exception from a pass or from sleep is printed and
		// polling resumes.
		while (getContinue()) { 
			try {
				doExecute();
				sleep(hangUpCheck);
			} catch (Exception eSleep) { 
				eSleep.printStackTrace();
			} 
          } 
	}
	
	public void setContinue(boolean cont) {
		this.continu = cont;
	}
	
	public void unRegister(IAdapiHangUp aHangUpable){
		synchronized (pListHangUp) {
			pListHangUp.remove(aHangUpable.getIdAdapi());
		}
	}
}
