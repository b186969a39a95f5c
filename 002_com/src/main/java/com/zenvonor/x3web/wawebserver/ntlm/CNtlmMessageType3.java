/*
 * Client Type 3 message, from which the user, domain and host names are read. Parsing happens in
 * init, which the base constructor calls after decoding. It reads three pairs of little-endian
 * 16-bit values, length then offset, at bytes 30, 38 and 46, and copies each non-empty field out
 * of the decoded bytes.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

public class CNtlmMessageType3  extends CNtlmMessage {
	/**
	 * These fields have no initializers, so the values written by init during the superclass
	 * constructor survive; adding an initializer would wipe them.
	 */
	private String pUserName;
	private String pHostName;
	private String pDomainName ;
	private String pLmPassword;
	private String pNtPassword ;

	public CNtlmMessageType3(String rawMessage) {
		super (rawMessage);
	}
	
	public CNtlmMessageType3(){}
	
	public void setUserName(String aUserName) {
		// Removing NULs turns a name with a zero byte after each character, such as b,0,o,0,b,0,
		// into "bob".
		aUserName = aUserName.replaceAll("\0", "");
		this.pUserName = aUserName;
	}

	public String getUserName() {
		return pUserName;
	}
	/*
	 * Lit les couples longueur/offset (16 bits, little endian) du domaine,
	 * de l'utilisateur et du poste à partir de l'octet 30 du message brut
	 */
	protected void init (){
		super.init ();
		byte[]wValue = getDecadeMessage();
		int	wLength , wOffset;
		int BEGIN_STRUC = 30;	//	Tous les index sont référents au message brut
		
		//	Calcul des offset/Length pour la partie Domain Name
		wLength = (wValue[0 + BEGIN_STRUC+ 1] & 0xFF) * 256 + (wValue[ 0 + BEGIN_STRUC] & 0xFF);
		wOffset = (wValue[0 + BEGIN_STRUC+ 3] & 0xFF) * 256 + (wValue[ 0 + BEGIN_STRUC+2] & 0xFF);
		if (wOffset > 0 && wLength > 0)	{
			setDomainName(new String (wValue, wOffset, wLength));			
		}
		//	Calcul des offset/Length pour la partie UserName
		wLength = (wValue[8 + BEGIN_STRUC+ 1] & 0xFF) * 256 + (wValue[ 8 + BEGIN_STRUC] & 0xFF);
		wOffset = (wValue[8 + BEGIN_STRUC+ 3] & 0xFF) * 256 + (wValue[ 8 + BEGIN_STRUC+2] & 0xFF);
		if (wOffset > 0 && wLength > 0){
			setUserName(new String (wValue, wOffset, wLength));			
		}
		//	Calcul des offset/Length pour la hostName
		wLength = (wValue[16+BEGIN_STRUC+ 1] & 0xFF) * 256 + (wValue[ 16+BEGIN_STRUC] & 0xFF);
		wOffset = (wValue[16+BEGIN_STRUC+ 3] & 0xFF) * 256 + (wValue[ 16+BEGIN_STRUC+2] & 0xFF);
		if (wOffset > 0 && wLength > 0){
			setHostName(new String (wValue, wOffset, wLength));			
		}
	}

	@Override
	protected void createDecodedMessage() {
		
	}

	@Override
	protected void createRawMessage() {
		
	}

	public void setDomainName(String pDomainName) {
		pDomainName = pDomainName.replaceAll("\0", "");
		this.pDomainName = pDomainName;
	}

	public String getDomainName() {
		return pDomainName;
	}

	public void setHostName(String pHostName) {
		pHostName = pHostName.replaceAll("\0", "");
		this.pHostName = pHostName;
	}

	public String getHostName() {
		return pHostName;
	}

	public void setLmPassword(String pLmPassword) {
		this.pLmPassword = pLmPassword;
	}

	public String gePLmPassword() {
		return pLmPassword;
	}

	public void setNtPassword(String pNtPassword) {
		this.pNtPassword = pNtPassword;
	}

	public String getNtPassword() {
		return pNtPassword;
	}
}
