package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.xml.CXmlFacilities;

import java.util.StringTokenizer;

/**
 * Objet WorkFlowContext
 */
public class CEbisWorkFlowContext {

	/** Identifiant de la fonction */
	private String pFunctionId = "";

	/** La variante saisie */
	private String pVariante = "";

	/** Une clé de designation de l'occurence saisie */
	private String pStringKey = "";

	/** Le nom du paramètre contenant le FunctionId */
	public static final String STR_FUNCTION_WF = "FUNCTIONWF";

	/** Le nom du paramètre contenant la variante */
	public static final String STR_VARIANTE_WF = "VARIANTEWF";

	/** Le nom du paramètre contenant la clé */
	public static final String STR_STRINGKEY_WF = "STRINGKEYWF";

	/** Le nom du paramètre contenant la chaine formatée des info du contexte */
	public static final String STR_CONTEXT_WF = "CONTEXTWF";

	/** Le séparateur reconnu dans la chaine Contexte */
	public static final String STR_SEPARATEUR_WF = "~";
	
	


	
  /**
   * Initialise les attributs de l'objet utilisés pour le WorkFlow
   * pFunctionId
   * pVariante
   * pStringKey
   */
  public void init(String aFunctionid, String aVariante, String aStringKey) {
		// An empty function id leaves all three values unchanged, even when a variant or key is
		// given. A null function id throws.
		if (aFunctionid.equals("") == false) {
			pFunctionId = aFunctionid;
			pVariante = aVariante;
			pStringKey = aStringKey;
		}
	}

	// Initialisation à partir de la chaine contexte
	public void init(String aStringContext) {
		// A null, empty or shorter than three-part string leaves the current values unchanged.
		splitStringContext(aStringContext);
	}
	
	
	

	public String getFunctionId() {
		return pFunctionId;
	}

	public String getVariante() {
		return pVariante;
	}

	public String getStringKey() {
		return pStringKey;
	}

	public void setFunctionId(String aStringValue) {
		pFunctionId = aStringValue;
	}

	public void setVariante(String aStringValue) {
		pVariante = aStringValue;
	}

	public void setStringKey(String aStringValue) {
		pStringKey = aStringValue;
	}
	
	
	
	
  public String getXmlFunctionId() {
    return CXmlFacilities.genXmlOneTag(STR_FUNCTION_WF, pFunctionId);
	}

	public String getXmlVariante() {
    return CXmlFacilities.genXmlOneTag(STR_VARIANTE_WF, pVariante);
	}

	public String getXmlStringKey() {
    return CXmlFacilities.genXmlOneTag(STR_STRINGKEY_WF, pStringKey);
	}
	
	public String getXmlWorkFlowContext()
	{
		// The three values are nested inside a single CONTEXTWF element, in the order function,
		// variant, key.
		StringBuilder wSBA = new StringBuilder(getXmlFunctionId());
		wSBA.append(getXmlVariante());
		wSBA.append(getXmlStringKey());
		return CXmlFacilities.genXmlOneTag(STR_CONTEXT_WF, wSBA.toString());
	}
	
	
	
  // Format : FunctionId~Variante~Clé ; la clé peut elle-même contenir des séparateurs
  private void splitStringContext(String aString) {
		if ((aString != null) && (aString.length() > 0)) {
			// StringTokenizer skips empty tokens. So "F~~V~K" is read as F, V, K, and a variant
			// can never be empty.
			StringTokenizer w_tokenizer = new StringTokenizer(aString, STR_SEPARATEUR_WF);
			// Fewer than three tokens leaves the context unchanged. Once this passes, the function
			// is set and the variant and key are reset first.
			if (w_tokenizer.countTokens() > 2) {
				String wValue;
				if (w_tokenizer.hasMoreTokens()) {
					wValue = w_tokenizer.nextToken();
					setFunctionId(wValue);
					setVariante("");
					setStringKey("");
				}
				if (w_tokenizer.hasMoreTokens()) {
					wValue = w_tokenizer.nextToken();
					setVariante(wValue);
				}

				if (w_tokenizer.hasMoreTokens()) {
					wValue = w_tokenizer.nextToken();
					StringBuilder wSBA = new StringBuilder(wValue);
					// All remaining tokens form the key, so "F~V~K1~K2" gives key "K1~K2". Doubled
					// separators inside the key collapse to one.
					while (w_tokenizer.hasMoreTokens()) {
						wValue = w_tokenizer.nextToken();
						wSBA.append(STR_SEPARATEUR_WF);
            wSBA.append(wValue);
					}
					setStringKey(wSBA.toString());
				}
			}
		}
	}


}
