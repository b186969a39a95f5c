package com.ixvodex.x3.report;

/**
 * Classe représentant un paramètre d'un job (nom et valeur).
 * Certains paramètres commencent par "+X3", ce sont des paramètres techniques à destination du print-server.
 * On distingue alors les paramètres techniques des paramètres à destination d'etat/sorties Sage X3.
 */
class CJobParam {
	/** Longueur max d'une chaine */
	static final int MAXSTR = 127;
	/** Préfixe pour les paramètres spécifiques au job (destinés à l'état) */
	static final char PARAM_VAR_PREFIX = '_';
	/** Séparateur de chaine entre la valeur et l'identifiant */
	static final char SEPARATOR = '=';
	/** Délimiteur de fin de chaine */
	static final char SUFFIX = (char) 7;

	/** Code identifiant du paramètre */
	private String pId;
	/** Valeur du paramètre sous forme de chaine ASCII. */
	private String pValue;

	/**
	 * Constructeur.
	 * 
	 * @param aId
	 *            code identifiant
	 * @param aValue
	 *            valeur associé
	 */
	CJobParam(final String aId, final String aValue) {
		this.setValue(aValue);
		this.pId = aId;
	}

	/**
	 * Dump le paramètre sous forme de chaine, ajoute le séparateur de fin.
	 * Format de la déclaration d'un paramètre dans un job : NOM=VALEUR,
	 * 
	 * @return chaine formatée
	 */
	String dump() {
		// The two extra characters are the '=' separator and the trailing ','. For example, id
		// "ABC" with value "12" gives capacity 7 and "ABC=12,". A null id or value throws
		// NullPointerException.
		final int wLen = this.pId.length() + this.pValue.length() + 2;
		return new StringBuilder(wLen).append(this.pId).append(SEPARATOR).append(this.pValue).append(',').toString();
	}

	/**
	 * Retourne la valeur sous forme de booléen.
	 * Format reconnu : On (sans tenir compte de la casse)
	 * 
	 * @return valeur booléenne
	 */
	boolean getBooleanValue() {
		// A null or empty value counts as false. Only "on" in any case, such as "ON" or "On",
		// gives true.
		if (this.pValue == null || this.pValue.length() == 0L) {
			return false;
		} else {
			return this.pValue.equalsIgnoreCase("on");
		}
	}

	/**
	 * Retourne la valeur sous forme d'entier.
	 * 
	 * @return valeur entier, -1 si la valeur n'est pas un entier
	 */
	int getIntValue() {
		try {
			// A null or non-numeric value makes parseInt throw, which yields -1. A stored "-1"
			// therefore cannot be told apart from an unparsable value.
			return Integer.parseInt(this.pValue);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Retourne la valeur sous forme de chaine.
	 * 
	 * @return valeur chaine
	 */
	String getValue() {
		return this.pValue;
	}

	/**
	 * Est-ce un paramètre technique à destination du print-server ?
	 * Un paramètre technique commence par "+X3".
	 * 
	 * @return true si le paramètre est à destination du print-server.
	 */
	boolean isPrintServerParam() {
		return this.pId.startsWith("+X3");
	}

	/**
	 * Affecte la valeur.
	 * 
	 * @param aValue
	 *            la valeur
	 */
	void setValue(final String aValue) {
		this.pValue = aValue;
	}

	/**
	 * Retourne un élément constitutif de la chaîne stringifiée.
	 * 
	 * @return l'élément de la chaîne
	 */
	String toStringedElement() {

		// Same layout as dump() but without the trailing ','. The capacity counts one character
		// for '='.
		final int wLenId = this.pId.length();
		final int wLenValue = this.pValue.length();
		final StringBuilder wElement = new StringBuilder(wLenId + 1 + wLenValue);

		wElement.append(this.pId).append('=').append(this.pValue);

		return wElement.toString();
	}

}
