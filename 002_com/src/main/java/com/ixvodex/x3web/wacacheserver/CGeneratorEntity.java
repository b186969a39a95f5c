package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.generator.util.CGeneratorsWhat;
import com.ixvodex.x3web.servlet.CHtmlDoc;

/**
 * A wrapper to CGeneratorEntity that provide helper methods for the thread generator.
 *
 */

public class CGeneratorEntity extends com.ixvodex.x3web.cache.CGeneratorEntity implements Cloneable {

	public static String whatToString(final int aWhat) {
		return CGeneratorsWhat.whatToString(aWhat);
	}

	/**
	 * <p>
	 * Description : constructeur par copie
	 * </p>
	 *
	 * @param aGeneratorEntity
	 */
	CGeneratorEntity(final CGeneratorEntity aGeneratorEntity) {
		super(aGeneratorEntity);
	}

	CGeneratorEntity(final String aCompleteId) {
		super(aCompleteId);
	}

	CGeneratorEntity(final String aAdapiAppliId, final int aWhat, final String aId, final String aLanguage, final long aStampMilliSecs) {
		super(aAdapiAppliId, aWhat, aId, aLanguage, aStampMilliSecs);
	}

	/**
	 * <p>
	 * Description : pour indication de donnees techniques en HTML
	 * </p>
	 *
	 * @return les infos en HTML
	 */

	String getHtmlInfos() {
		// Only an initial capacity for the five descriptions.
		final StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "AdapiAppliId", getAdapiAppliId());
		CStringFacilities.addInStringDescr(wSB, "What", getWhatString());
		CStringFacilities.addInStringDescr(wSB, "Id", getId());
		CStringFacilities.addInStringDescr(wSB, "Lang", getLanguage());
		CStringFacilities.addInStringDescr(wSB, "Stamp", getStampSSAAMMJJhhmmss());
		// The line is wrapped in its own list, so it nests under the ask line in
		// CGeneratorAsk.getHtmlInfos.
		return CHtmlDoc.genUList(CHtmlDoc.genLine(wSB.toString()));
	}

	/**
	 * Inverse of getWhatString. Both go through CGeneratorsWhat, so a code converted to text and
	 * back gives the same code.
	 */
	protected int getWhatFromString(final String aWhat) {
		return CGeneratorsWhat.stringToWhat(aWhat);
	}

	// A wrapper for the whatToString
	protected String getWhatString() {
		return CGeneratorsWhat.whatToString(getWhat());
	}

	@Override
	public String toStringDescr() {
		return super.toStringDescr();
	}

}
