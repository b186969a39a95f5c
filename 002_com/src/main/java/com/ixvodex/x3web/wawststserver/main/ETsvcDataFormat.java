package com.ixvodex.x3web.wawststserver.main;

/**
 * Enum of the data formats
 * 
 */
public enum ETsvcDataFormat {

	// Values.
	JSON(".js", "_JSON", false), XML(".xml", "_XML", true), XMLXSD(".xml", "_XSD", true), ;

	// Data
	private String pExtension;
	private String pSuffix;
	private boolean pIsXmlFormat;

	/**
	 * Return Enum from its string identifier in parameter
	 * 
	 * @param aId : string identifier of the enum
	 * @return enum found else default
	 */
	public static ETsvcDataFormat getEnum(String aId) {

		// Null, empty, blank or unknown identifiers all fall back to XML.
		ETsvcDataFormat wETsvcDataFormat = XML;
		
		if (aId != null && !aId.isEmpty()) {

			// Matched on the constant name after trimming, ignoring case: " json " gives JSON.
			// Extensions and suffixes are not matched, so ".xml" falls back to the default.
			aId = aId.trim();
			for (ETsvcDataFormat xEnum : ETsvcDataFormat.values()) {
				if (aId.equalsIgnoreCase(xEnum.name())) {
					return xEnum;
				}
			}
		}

		return wETsvcDataFormat;
	}

	/**
	 * Return the list of enum names
	 * 
	 * @return enum names
	 */
	public static String[] getNames() {

		// Names come out in declaration order: JSON, XML, XMLXSD.
		ETsvcDataFormat[] wEnums = ETsvcDataFormat.values();
		String[] wNames = new String[wEnums.length];
		for (int i = 0; i < wEnums.length; i++) {
			wNames[i] = wEnums[i].name();
		}
		return wNames;
	}

	/** Constructeur */
	private ETsvcDataFormat(String aExtension, String aSuffix, boolean aIsXmlFormat) {

		pExtension = aExtension;
		pIsXmlFormat = aIsXmlFormat;
		pSuffix = aSuffix;
	}

	/**
	 * Return Extension of this format
	 * 
	 * @return extension
	 */
	public String getExtension() {
		return pExtension;
	}

	/**
	 * Return Suffix to use in transaction name
	 * 
	 * @return suffix
	 */
	public String getSuffix() {
		return pSuffix;
	}

	/**
	 * Return true if this object has a suffix associate
	 * 
	 * @return suffix type
	 */
	public boolean hasSuffix() {
		// Every current constant has a non-empty suffix, so this is true for all of them.
		return getSuffix() != null && !getSuffix().isEmpty();
	}

	/**
	 * Return true if this format is an XML format
	 * 
	 * @return type XML
	 */
	public boolean isXmlFormat() {
		return pIsXmlFormat;
	}
}
