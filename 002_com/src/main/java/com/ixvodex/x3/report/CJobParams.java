package com.ixvodex.x3.report;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Classe représentant une liste de paramètre (= CJobParam).
 */
class CJobParams extends ArrayList<CJobParam> {

	/** Pour la sérialisation */
	private static final long serialVersionUID = -7504493966576910473L;
	/** liste des paramètres sous forme de table associative */
	private Hashtable<String, CJobParam> pParams = new Hashtable<String, CJobParam>();

	/**
	 * Génère le dump des paramètres sous forme d'une chaine ASCII.
	 * 
	 * @return les paramètres sous forme d'une chaîne
	 */
	public String dump() {
		// 32 characters per parameter is only a starting capacity; the builder grows if entries
		// are longer.
		final StringBuilder wSB = new StringBuilder(this.size() * 32);
		for (int wI = 0, wMax = this.size(); wI < wMax; wI++) {
			wSB.append(this.get(wI).dump());
		}
		return wSB.toString();
	}

	/**
	 * Retourner la valeur booléenne associée au paramètre dont l'identifiant est passé en argument
	 * 
	 * @param aId
	 *            l'identifiant du paramètre
	 * @return la valeur booléenne associée au paramètre
	 */
	boolean getParamBooleanValue(final String aId) {
		final CJobParam wJobParam = this.pParams.get(aId);
		if (wJobParam != null) {
			return wJobParam.getBooleanValue();
		}
		return false;
	}

	/**
	 * Retourner le format d'export passé en arguments.
	 * 
	 * @return le format d'export
	 */
	String getParamExportFormat() {
		// The identifier uses the '_' prefix of parameters meant for the report rather than the
		// print-server.
		return this.getParamValue("_FormatExport");
	}

	/**
	 * Retourner la valeur numérique associée au paramètre dont l'identifiant est passé en argument
	 * 
	 * @param aId
	 *            l'identifiant du paramètre
	 * @return la valeur numérique associée au paramètre
	 */
	int getParamIntValue(final String aId) {
		final CJobParam wJobParam = this.pParams.get(aId);
		if (wJobParam != null) {
			return wJobParam.getIntValue();
		}
		// A missing parameter gives -1, the same result as a value that is not an integer.
		return -1;
	}

	/**
	 * Retourner la valeur chaine associée au paramètre dont l'identifiant est passé en argument
	 * 
	 * @param aId
	 *            l'identifiant du paramètre
	 * @return la valeur chaine associée au paramètre
	 */
	String getParamValue(final String aId) {
		final CJobParam wJobParam = this.pParams.get(aId);
		if (wJobParam != null) {
			return wJobParam.getValue();
		}
		// Null here means the identifier is absent. A present parameter can also hold a null
		// value.
		return null;
	}

	/**
	 * Ajout nécessairement d'un NOUVEAU paramètre.
	 * 
	 * @param aId
	 *            the Id
	 * @param aValue
	 *            the value
	 */
	private void putParam(final String aId, final String aValue) {
		final CJobParam wJobParam = new CJobParam(aId, aValue);
		// The table and the list must hold the same CJobParam instances. The list keeps insertion
		// order for dump() and toStringedList(), while the table serves lookups. Calling this with
		// an existing id replaces the table entry but leaves the old one in the list.
		this.pParams.put(aId, wJobParam);
		this.add(wJobParam);
	}

	/**
	 * Ajouter la valeur passée en argument sous l'identifiant de paramètre ad hoc.
	 * 
	 * @param aId
	 *            l'identifiant du paramètre
	 * @param aValue
	 *            la valeur du paramètre
	 * 
	 */
	public void setParam(final String aId, final String aValue) {
		final CJobParam wJobParam = this.pParams.get(aId);
		if (wJobParam != null) {
			// Updating in place keeps the parameter's position in the list, because the list holds
			// the same object.
			wJobParam.setValue(aValue);
		} else {
			this.putParam(aId, aValue);
		}
	}

	/**
	 * Ajout des paramètres de la Hashtable passée en argument.
	 * 
	 * @param aParams
	 *            table associative des paramètres et de leur valeur
	 */
	public void setParams(final Hashtable<String, String> aParams) {
		// Identifiers are not checked against parameters already present, so the table should only
		// carry new ones. The list order follows the Hashtable enumeration, which is unspecified.
		final Enumeration<String> wKeys = aParams.keys();
		while (wKeys.hasMoreElements()) {
			final String wKey = wKeys.nextElement();
			this.putParam(wKey, aParams.get(wKey));
		}
	}

	/**
	 * Retourne la liste des paramètres sous forme stringifiée.
	 * Un paramètre se note id=valeur
	 * 
	 * @return la liste des paramètres stringifiés
	 */
	public ArrayList<String> toStringedList() {
		final int wMax = this.size();
		final ArrayList<String> wStrings = new ArrayList<String>(wMax);

		for (int wI = 0; wI < wMax; wI++) {
			wStrings.add(this.get(wI).toStringedElement());
		}
		return wStrings;
	}
}
