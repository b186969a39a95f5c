package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

public class CGeneratorContext extends CContext {

	/**
	 * les widgets de page
	 */
	public static final int PAGE_GEN_SET = 21;
	public static final int PAGE_GEN_VIEW = 22;

	/**
	 * le theme choisi sur le logiciel cliente
	 */
	static final String PARAM_GEN_THEME = "gentheme";

	/**
	 * java options for compilation
	 */
	static final String PARAM_JAVA_OPTIONS = "javaoptions";

	/**
	 * java timeout for compilation
	 */
	static final String PARAM_JAVA_TIMEOUT = "javatimeout";

	/**
	 * option de generation (comment)
	 */
	static final String OPTION_ADAPIDS_GEN_COMMENT = "OptionAdapiDsComment";

	/**
	 * option de generation (keepsrc)
	 */
	static final String OPTION_ADAPIDS_GEN_KEEPSRC = "OptionAdapiDsKeepSrc";

	/**
	 * option de generation (compil)
	 */
	static final String OPTION_ADAPIDS_GEN_COMPIL = "OptionAdapiDsCommpil";

	/**
	 * option de generation (comment)
	 */
	static final String OPTION_ADAPIPUB_GEN_COMMENT = "optionAdapiPubComment";

	/**
	 * option de generation (keepsrc)
	 */
	static final String OPTION_ADAPIPUB_GEN_KEEPSRC = "optionAdapiPubKeepSrc";

	/**
	 * option de generation (compil)
	 */
	static final String OPTION_ADAPIPUB_GEN_COMPIL = "optionAdapiPubCompil";

	/**
	 * la valeur d'une option activee
	 */
	static final String ON = "on";

	/**
	 * le theme de generation
	 */
	private String pGeneratorTheme;

	/** les options pour le builder java */
	private String pJavaOptions;

	/** le timeout pour le builder java */
	private String pJavaTimeOut;

	/** DocumentationAdapi par dossier */
	private boolean pOptionAdapiDsComment;

	private boolean pOptionAdapiDsKeepSrc;

	private boolean pOptionAdapiDsCompil;

	/** DocumentationAdapi globale */
	private boolean pOptionAdapiPubComment;

	private boolean pOptionAdapiPubKeepSrc;

	private boolean pOptionAdapiPubCompil;

	/**
	 * Only the theme is set here. Java options and timeout stay null, and all six generation
	 * options stay false.
	 */
	public CGeneratorContext(final boolean aBatch, final int aCurrent, final int aChoice, final String aAction, final String aGeneratorTheme) {
		super(aBatch, aCurrent, aChoice, aAction);
		pGeneratorTheme = aGeneratorTheme;
	}

	/**
	 * getParameter matches names case-sensitively. The form fields must use the exact spellings of
	 * the constants: capitalised for the per-dossier options, lower-case for the global ones.
	 */
	public CGeneratorContext(final HttpServletRequest aRequest) {
		super(aRequest);

		// Null when the parameter is absent. toUrl then writes "gentheme=null".
		pGeneratorTheme = aRequest.getParameter(PARAM_GEN_THEME);

		pJavaOptions = aRequest.getParameter(PARAM_JAVA_OPTIONS);

		pJavaTimeOut = aRequest.getParameter(PARAM_JAVA_TIMEOUT);

		// Les options sont actives si leur parametre vaut "on"
		pOptionAdapiDsComment = getBooleanParameter(aRequest, OPTION_ADAPIDS_GEN_COMMENT);
		pOptionAdapiDsKeepSrc = getBooleanParameter(aRequest, OPTION_ADAPIDS_GEN_KEEPSRC);
		pOptionAdapiDsCompil = getBooleanParameter(aRequest, OPTION_ADAPIDS_GEN_COMPIL);
		pOptionAdapiPubComment = getBooleanParameter(aRequest, OPTION_ADAPIPUB_GEN_COMMENT);
		pOptionAdapiPubKeepSrc = getBooleanParameter(aRequest, OPTION_ADAPIPUB_GEN_KEEPSRC);
		pOptionAdapiPubCompil = getBooleanParameter(aRequest, OPTION_ADAPIPUB_GEN_COMPIL);

	}

	boolean getBooleanParameter(final HttpServletRequest aRequest, final String aKey) {
		final String wValue = aRequest.getParameter(aKey);

		// A missing parameter gives false. The comparison ignores case, so "ON" also enables the
		// option, while any other value such as "true" leaves it off.
		return wValue != null && wValue.equalsIgnoreCase(ON);
	}

	String getGeneratorTheme() {
		return pGeneratorTheme;
	}

	String getJavaOptions() {
		return pJavaOptions;
	}

	String getJavaTimeOut() {
		return pJavaTimeOut;
	}

	boolean getOptionAdapiDsComment() {
		return pOptionAdapiDsComment;
	}

	boolean getOptionAdapiDsKeepSrc() {
		return pOptionAdapiDsKeepSrc;
	}

	boolean getOptionAdapiDsCommpil() {
		return pOptionAdapiDsCompil;
	}

	boolean getOptionAdapiPubComment() {
		return pOptionAdapiPubComment;
	}

	boolean getOptionAdapiPubKeepSrc() {
		return pOptionAdapiPubKeepSrc;
	}

	boolean getOptionAdapiPubCommpil() {
		return pOptionAdapiPubCompil;
	}

	@Override
	public String toHtml() {
		final StringBuilder wSB = new StringBuilder();

		wSB.append(super.toHtml());
		return wSB.toString();
	}

	@Override
	public String toUrl(final String aUrl) {
		final StringBuilder wSB = new StringBuilder();
		wSB.append(super.toUrl(aUrl));
		CContext.appendOneUrlParam(wSB, PARAM_GEN_THEME, String.valueOf(getGeneratorTheme()));
		String wURL = wSB.toString();
		// les espaces de l'url sont encodes
		if (wURL.indexOf(" ") > -1) {
			wURL = CXStringUtils.strReplaceAll(wURL, " ", "%20");
		}
		return wURL;
	}

	@Override
	public String toStringDescr() {
		final StringBuilder wSB = new StringBuilder();
		wSB.append(super.toStringDescr());
		return wSB.toString();
	}

}
