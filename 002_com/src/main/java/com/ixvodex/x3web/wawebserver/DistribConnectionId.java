package com.ixvodex.x3web.wawebserver;

public class DistribConnectionId {
	private final String uuidConnect;
	private String autorisation;
	private String user;
	private String pass;
	private String email;

	/**
	 * Splits at the first ':' so the password may itself contain ':'. E.g. "bob;b@x:p:q" gives
	 * user bob, email b@x, pass "p:q". Without ':' all three stay null.
	 */
	public DistribConnectionId(String uuidConnect, String autorisation) {
		this.uuidConnect = uuidConnect;
		this.autorisation = autorisation;
		if (autorisation.contains(":")) {
			pass = autorisation.substring(autorisation.indexOf(":") + 1);

			String cred = autorisation.substring(0, autorisation.indexOf(":"));
			if (cred.contains(";")) {
				user = cred.substring(0, cred.indexOf(";"));
				email = cred.substring(cred.indexOf(";") + 1);
			} else
				user = cred;
		}
	}

	/**
	 * Returns authorisation string: "user:password" or
	 * "user;email:password".
	 * 
	 * @return authorisation String
	 */
	public String getAutorisation() {
		return autorisation;
	}

	/**
	 * Returns email.
	 * 
	 * @return email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Returns pass from autorisation.
	 * 
	 * @return pass
	 */
	public String getPass() {
		return pass;
	}

	/**
	 * Returns user from autorisation.
	 * 
	 * @return user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Returns uuidConnect key.
	 * 
	 * @return uuidConnect
	 */
	public String getUuidConnect() {
		return uuidConnect;
	}

	/**
	 * Modificator for autorisation.
	 * 
	 * @param autoriation
	 */
	public void setAutoriation(String autoriation) {
		// Only the raw string changes: user, pass and email keep the values parsed in the
		// constructor.
		this.autorisation = autoriation;
	}
}
