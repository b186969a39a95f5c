package com.ixvodex.x3.comm.client.sadfsq;

// =============================================
// Class Kind
// =============================================
/**
 * Classe de description de type de séquence SADFSQ Get/Put.<br>
 * <br>
 */
class Kind {
	// =============================================
	// Private static attributes of class
	// Kind
	// =============================================
	static final Kind FILEPUT = new Kind("FilePut");

	static final Kind FILEGET = new Kind("FileGet");

	static final Kind FILEINFOS = new Kind("FileInfos");

	// =============================================
	// Private attributes of class
	// Kind
	// =============================================
	String pLib;

	// Constructeurs
	// =============================================
	/**
	 * Contructeur privé pour empécher la création d'autre type que ceux-ci dessus.
	 * 
	 * @param aLib
	 *            Lib du type.
	 */
	private Kind(String aLib) {

		// Only the three constants above can exist, since this constructor is private, so kinds
		// can be compared by identity with ==.
		pLib = aLib;
	}

	// Methodes
	// =============================================

	public String toString() {

		// Returns the label given at construction, e.g. FILEGET prints as FileGet.
		return pLib;
	}

}
