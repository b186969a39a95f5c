package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.ITracer;

/**
 * Result of one 'do', written back as a 'done' element that carries the same idx.
 */
class CFormatDone {
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTANTS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	final
	static private String NODE = "<"+CFormatRequest.TAG_DONE+" "+CFormatRequest.ATT_IDX+"=\"%s\" >%s</"+CFormatRequest.TAG_DONE+">";

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* ATTRIBUTES */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/** formated data, the value of the current formater */
	private String				pData;
	/** idx of the done in the array */
	private String				pIdx;

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTRUCTORS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/**
	 * Full constructor
	 * @param aTracer the tracer to use
	 * @param aIdx idx for the done in the array
	 * @param aData  result of the do action
	 */
	CFormatDone(ITracer aTracer, String aIdx, String aData) {
		pData = aData;
		pIdx = aIdx;
	}

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* XML PART */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	StringBuilder addCDataInSB(StringBuilder aSB) {
		aSB.append("<![CDATA[");
		// A ']]>' inside the data would close the CDATA section early, so it is split across two
		// sections: a]]>b becomes a]]]]><![CDATA[>b.
		aSB.append(pData != null ? pData.replace("]]>", "]]]]><![CDATA[>") : pData);
		aSB.append("]]>");
		return aSB;
	}

	/**
	 * Escapes the XML special characters of a text put in an attribute
	 * @param aText the text to escape, may be null
	 * @return the escaped text, or null if aText is null
	 */
	private static String escapeXml(String aText) {
		if(aText == null) { return null; }
		// '&' is replaced first, otherwise the '&' of the entities added afterwards would be
		// escaped a second time.
		return aText.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * Only idx is escaped here; the data is protected by the CDATA wrapper instead.
	 */
	StringBuilder addXmlStreamInSB(StringBuilder aSB) { return aSB.append(String.format(NODE,escapeXml(getIdx()),getCData())); }

	/**
	 * The size given is only a starting capacity; the builder grows when the wrapper or the ']]>'
	 * splits need more room.
	 */
	String getCData() { return addCDataInSB(new StringBuilder(getDataLength() + 10)).toString(); }
	int getDataLength() { return pData != null? pData.length() : 0; }
	/** @return pIdx */
	String getIdx() { return pIdx;}
}
