/*
 * Registry of CNtlmSso objects keyed by identifier, compared ignoring case. Get-or-create and
 * removal are both done under a lock on the list.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import java.util.ArrayList;
import java.util.List;

public class CNtlmSsoList {
	List<CNtlmSso> pListNtlmSso = null;
	
	private CNtlmSso findSSO(String aId){
		CNtlmSso wSso = null; 
		// The loop does not stop at a match, so with duplicate ids the last one wins. Callers must
		// hold the list lock.
		for (int i = 0; i < this.pListNtlmSso.size(); i++) {
			CNtlmSso item = pListNtlmSso.get(i);
			if (item.getId().equalsIgnoreCase(aId)) {
				wSso = item;
			}
		}
		return wSso;
	}
	
	public CNtlmSsoList() {
		pListNtlmSso = new ArrayList<CNtlmSso>();
	}
	
	public void removeSso (String wSessionId){
   		synchronized (pListNtlmSso) {
        	CNtlmSso wSso = findSSO(wSessionId);
        	// If no entry matches, remove(null) changes nothing.
        	pListNtlmSso.remove(wSso);
		}
	}
	@Deprecated
	private void cleanSSo (){
		if (pListNtlmSso != null){
			for (int i = 0; i < pListNtlmSso.size(); i++){
				CNtlmSso item = pListNtlmSso.get(i);
				if (item != null){
					if (item.isFinish()){
						pListNtlmSso.remove (item);
					}
				}
			}
		}
	}
	
	public CNtlmSso getNtlmSso (String wSessionId) {
   		synchronized (pListNtlmSso) {
   				CNtlmSso wSso = findSSO(wSessionId);
	        	if (wSso != null)	
	        		return wSso;
        		CNtlmSso wNtlmSso = new CNtlmSso(wSessionId);
        		pListNtlmSso.add(wNtlmSso);
        		return wNtlmSso;
		}
	}
}
