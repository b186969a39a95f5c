/*
 * Drives one server-side NTLM handshake as a small state machine. initializeNtlm sends a bare NTLM
 * challenge header and moves the state from NOTSTARTED to STARTED. Each later request goes through
 * exchange, which parses the client message from the Authorization header. It answers a Type 1
 * with a stored Type 2 challenge and marks FINISH on a Type 3. The request and response wrappers
 * must be set with setRequest and setResponse before either call, because both methods check them
 * and fail otherwise. Every parsed and generated message is appended to one CNtlmListMessages,
 * which also supplies the user, domain and host names.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CNtlmExchange  {
	/**
	 * Etat de l'interchange
	 */
	public enum EState {
		NOTSTARTED("notstarted"),
		STARTED("started"),
		FINISH("finish"),
		FAILED("failed");
		
		private String name = null;
		EState(String aValue){
			name = aValue;
		}
		public String toString(){
			return name;
		}
	};

	/**
	 * Holds every message of this exchange in creation order and is shared by exchange,
	 * initializeNtlm and the name getters.
	 */
	INtlmCollectionMessages pNtlmMessages = null;
	EState pState = EState.NOTSTARTED;
	INtlmRequest  pNtlmRequest = null;
	INtlmResponse pNtlmResponse = null;
	int pNbTypeCurrentMessage = 1;
	
	public CNtlmExchange(){
		pNtlmMessages = new CNtlmListMessages();
	}
	
	/**
	 * L'authentification est terminée 
	 * @return
	 */
	public boolean isFinish(){
		return pState == EState.FINISH;
	}
	/**
	 * L'authentification est en échec
	 * @return
	 */
	public boolean isFailed(){
		return pState == EState.FAILED;
	}
	
	/**
	 * Récuperation de l'état
	 * @return
	 */
	public EState getState(){
		return pState;
	}
	/**
	 * Modification de l'état courant
	 * @param aState
	 */
	public void setState(EState aState){
		pState = aState;
	}
	
	/**
	 * Determine si le client joint la rubrique 'Authorization', ce qui indique qu'on doit jouer NTML
	 * 
	 */
	public boolean hasAuthorization (){
		// A missing Authorization header also sets FAILED as a side effect, so a caller that tests
		// only the return value still leaves the exchange failed.
		String wSend	= pNtlmRequest.getAuthentication();
		if (wSend == null){
			setState (EState.FAILED);
			return false;
		}
		return true;
	}
	
	/**
	 * Echange de messages selon l'état
	 * 
	 */
	public void exchange (){
		//	Contrôle les ojbets sont bien chargés
		if (pNtlmRequest != null && pNtlmResponse != null){

			if (hasAuthorization()){
				// Any exception from parsing or replying ends in the catch below and sets FAILED.
				// This includes index errors on a short or malformed message.
				try{
					// Recherche le type de message reçu (l'en-tête Authorization est NTLM <raw message>)
					INtlmMessage wNtlm = pNtlmMessages.createMessage (pNtlmRequest.getRawMessage());
					//	Selon l'état répond par le proper message
					switch (wNtlm.getType()){
						// Step 1:  Reçoit le message Type1
						case 1:
							// Réponse avec un message Type 2, ce qui produit un challenge
							INtlmMessage wNtlmType2 = pNtlmMessages.createMessage (2, wNtlm);
							if (wNtlmType2 != null){
								pNtlmResponse.setReponse(wNtlmType2);
							} else{
								setState (EState.FAILED);
							}
							break;
						// Step 2:  Reçoit le message Type 3
						case 3:
							//	Téléchargement OK d'où état a FINISH
							setState (EState.FINISH);
							break;
						// Only a parsed Type 2 reaches this branch, because createMessage returns
						// null for types it does not build and calling getType on that ends in the
						// catch. Here the state stays unchanged and no reply is written.
						default:
							break;
					}
				}
				catch (Exception e){
					// Si problème d'exchange, elle s'arrête là
					setState (EState.FAILED);
				}
			}
		}else{
			//	dysfonctionnement
			setState (EState.FAILED);
		}
	}
	/**
	 * Envoie un message Type 0 au client
	 * 
	 */
	public void initializeNtlm (){
		// The Type 0 reply has no raw text, so CNtlmResponse answers with status 401 and a bare
		// NTLM header.
		if (pNtlmRequest != null && pNtlmResponse != null){
			try{
				INtlmMessage wType0 = pNtlmMessages.createMessage (0);
				if (wType0 != null){
					pNtlmResponse.setReponse(wType0);
					setState(EState.STARTED); // On passe a STARTED car la requete de base a été envoyée...
				}else{
					setState (EState.FAILED);
				}
			}catch (CNtlmException e){
				setState (EState.FAILED);
			}
		}
		else {
			setState (EState.FAILED);
		}
	}
	
	/**
	 * Returns the state to NOTSTARTED without clearing the stored messages or the wrappers.
	 */
	public void reset (){
		setState(EState.NOTSTARTED);
	}
	/**
	 * Wraps the current servlet request; CNtlmSso replaces it before every initializeNtlm or
	 * exchange call.
	 */
	public void setRequest (HttpServletRequest request){
		pNtlmRequest = new CNtlmRequest(request);
	}
	public void setResponse (HttpServletResponse response){
		pNtlmResponse = new CNtlmResponse(response);
	}
	
	/**
	 * Récupere la collection de messgages
	 * @return
	 */
	public INtlmCollectionMessages getMessages (){
		return pNtlmMessages;
	}

	/**
	 * These three getters return null until a Type 3 message has been added to the collection.
	 */
	public String getDomainName() { return pNtlmMessages.getDomainName();}

	public String getHostName() { return pNtlmMessages.getHostName();	}

	public String getUserName() { return pNtlmMessages.getUserName();	}
	
	public boolean isStarted() {
		return (pState == EState.STARTED);
	}
	
	public boolean isNotStarted() {
		return (pState == EState.NOTSTARTED);
	}
	
	/**
	 * Returns -1 when nothing is stored yet, otherwise the type of the newest message. For
	 * example, it returns 2 right after a Type 1 was answered, because the Type 1 and then the
	 * Type 2 were appended.
	 */
	public int getLastMessageNumber() {
		INtlmMessage wMessage = pNtlmMessages.getLastMessage();
		if (wMessage == null) {
			return -1;
		} else {
			return this.pNtlmMessages.getLastMessage().getType();
		}
	}
}
