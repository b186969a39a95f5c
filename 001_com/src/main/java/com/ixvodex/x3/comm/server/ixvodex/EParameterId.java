/*
 * Enumerates the session parameters; each has a kind from EParameterKind and, depending on the
 * kind, a rank or an X3 dictionary id. The two static lookups scan values() in declaration order
 * and return UNKNOWN when nothing matches. The four-argument constructor stores the fields, and
 * the shorter ones pass NO_RANK and/or null to it. The describe methods write the kind and name,
 * then the rank and X3 id only when present.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

public enum EParameterId {

	// Parameters receive by launch
	UNKNOWN(EParameterKind.UNKNOWN), LAUNCHLOCALUSERID(EParameterKind.LAUNCH), LAUNCHLOCALUSERPASS(EParameterKind.LAUNCH), LAUNCHREMOTEUSERID(EParameterKind.LAUNCH),

	/**
	 * INIT ranks run from 1 to 11 and then from 14 to 17; ranks 12 and 13 belong to no member, so
	 * getParameterIdFromRank returns UNKNOWN for them.
	 */
	DOSSIER(EParameterKind.INIT, 1), CLIENTPROTOCOLID(EParameterKind.INIT, 2), LANG(EParameterKind.INIT, 3),

	X3USER(EParameterKind.INIT, 4), X3PASS(EParameterKind.INIT, 5), DATE(EParameterKind.INIT, 6), ADXCTX(EParameterKind.INIT, 7), PORT(EParameterKind.INIT, 8),

	OSUSERID(EParameterKind.INIT, 9), OSPASS(EParameterKind.INIT, 10), ADXTYP(EParameterKind.INIT, 11),

	LOCALRUNTIMEHOST(EParameterKind.INIT, 14), LOCALRUNTIMEPORT(EParameterKind.INIT, 15), BACKGROUND(EParameterKind.INIT, 16), LOCALRUNTIMESTARTED(EParameterKind.INIT, 17),

	/**
	 * The X3 id here is what getParameterIdFromX3Id matches, ignoring case, so "computername"
	 * finds UI_COMPUTERNAME.
	 */
	UI_COMPUTERNAME(EParameterKind.CONFIG, "ComputerName"), UI_USERNAME(EParameterKind.CONFIG, "UserName"), UI_X3VERSION(EParameterKind.CONFIG, "X3Version"),

	UI_IDATE(EParameterKind.CONFIG, "IDate"), UI_SHORTDATE(EParameterKind.CONFIG, "SShortDate"), UI_SEPDATE(EParameterKind.CONFIG, "SDate"),

	UI_SEPDECIMAL(EParameterKind.CONFIG, "SDecimal"), UI_STHOUSAND(EParameterKind.CONFIG, "SThousand"), UI_APPHOSTNAME(EParameterKind.CONFIG, "AppHostName"),

	UI_CNXHOSTNAME(EParameterKind.CONFIG, "CnxHostName"), UI_X3FILEVERSION(EParameterKind.CONFIG, "X3FileVersion"),

	/**
	 * These three CONFIG members have no X3 id, so getParameterIdFromX3Id never returns them.
	 */
	TECHNO_SESSION_VERSION(EParameterKind.CONFIG), TECHNO_SESSION_PID(EParameterKind.CONFIG), TECHNO_SESSION_ID(EParameterKind.CONFIG),

	TECHNO_CLIENT_ID(EParameterKind.CONFIG, "Id"), TECHNO_CLIENT_VERSION(EParameterKind.CONFIG, "Version"), TECHNO_PROTOCOLNUM(EParameterKind.CONFIG, "Protocol");

	static final String LABEL_KIND = "Kind";
	static final String LABEL_NAME = "Name";
	static final String LABEL_RANK = "Rank";
	static final String LABEL_X3ID = "X3Id";

	/**
	 * Number of initial value read in local runtime when initialisation
	 */
	static final int NBINITIALVALUES = 17;

	/**
	 * Stored for every non-INIT member; hasRank ignores it and tests the kind, while getRank still
	 * returns -1 for those members.
	 */
	static final int NO_RANK = -1;

	/**
	 * Retrieve the parameter from its rank
	 * 
	 * @param aIdx
	 *            Rang du paramètre
	 * @return Get the parameter corresponding to the rank if not found,
	 *         EParameterId.UNKNOWN
	 */
	public static EParameterId getParameterIdFromRank(final int aIdx) {
		// The first member whose kind is INIT and whose rank equals aIdx wins; for example, 3
		// gives LANG, and 0 or -1 give UNKNOWN because only INIT members count as having a rank.
		final EParameterId[] wParameterIds = EParameterId.values();
		final int wMax = wParameterIds.length;
		for (int wI = 0; wI < wMax; wI++) {
			final EParameterId wParameterId = wParameterIds[wI];
			if (wParameterId.hasRank(aIdx)) {
				return wParameterId;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Retrieve the parameter from its X3 id
	 * 
	 * @param aX3Id
	 *            Id utilisé dans le dictionnaire X3
	 * @return Get the parameter corresponding to the id if not found,
	 *         EParameterId.UNKNOWN
	 */
	public static EParameterId getParameterIdFromX3Id(final String aX3Id) {
		final EParameterId[] wParameterIds = EParameterId.values();
		final int wMax = wParameterIds.length;
		for (int wI = 0; wI < wMax; wI++) {
			final EParameterId wParameterId = wParameterIds[wI];
			// Members without an X3 id never match, and a null argument matches nothing, so both
			// cases end in UNKNOWN.
			if (wParameterId.hasX3Id(aX3Id)) {
				return wParameterId;
			}
		}
		return UNKNOWN;
	}

	private EParameterKind pParameterKind;

	private int pRank;

	private String pX3Id;

	EParameterId(final EParameterKind aParameterKind) {
		this(aParameterKind, NO_RANK, null);
	}

	EParameterId(final EParameterKind aParameterKind, final int aRank) {
		this(aParameterKind, aRank, null);
	}

	EParameterId(final EParameterKind aParameterKind, final String aX3Id) {
		this(aParameterKind, NO_RANK, aX3Id);
	}

	EParameterId(final EParameterKind aParameterKind, final int aRank, final String aX3Id) {
		this.pParameterKind = aParameterKind;
		this.pRank = aRank;
		this.pX3Id = aX3Id;
	}

	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_KIND, getKindInString());
		CStringFacilities.addInStringDescr(aSB, LABEL_NAME, name());

		// Only INIT members print a rank and only members with an X3 id print it, so UNKNOWN and
		// the LAUNCH members describe just their kind and name.
		if (hasRank()) {
			CStringFacilities.addInStringDescr(aSB, LABEL_RANK, getRank());
		}

		if (hasX3Id()) {
			CStringFacilities.addInStringDescr(aSB, LABEL_X3ID, getX3Id());
		}

		return aSB;
	}

	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_KIND, new String[] { getKindInString() });
		aTB.appendDescr(LABEL_NAME, new String[] { name() });

		if (hasRank()) {
			aTB.appendDescr(LABEL_RANK, getRank());
		}

		if (hasX3Id()) {
			aTB.appendDescr(LABEL_X3ID, new String[] { getX3Id() });
		}

		return aTB;
	}

	EParameterKind getKind() {
		return this.pParameterKind;
	}

	private String getKindInString() {
		return this.pParameterKind.name();
	}

	int getRank() {
		return this.pRank;
	}

	String getX3Id() {
		return pX3Id;
	}

	/**
	 * Rank presence comes from the INIT kind, not from pRank, so a LAUNCH or CONFIG member reports
	 * no rank even when asked for -1.
	 */
	boolean hasRank() {
		return isParameterInit();
	}

	boolean hasX3Id() {
		return this.pX3Id != null;
	}

	boolean hasX3Id(final String aX3Id) {
		// The null test comes first, so members without an X3 id never reach equalsIgnoreCase.
		return hasX3Id() && this.pX3Id.equalsIgnoreCase(aX3Id);
	}

	boolean hasRank(final int aRank) {
		return hasRank() && this.pRank == aRank;
	}

	boolean isParameterConfig() {
		return getKind().isParameterConfig();
	}

	boolean isParameterInit() {
		return getKind().isParameterInit();
	}

	boolean isParameterLaunch() {
		return getKind().isParameterLanch();
	}

	boolean isUnknown() {
		// Enum constants are singletons, so this is true only for the UNKNOWN constant itself.
		return this.equals(UNKNOWN);
	}

}
