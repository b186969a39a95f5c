package com.ixvodex.x3web.wawebserver;

enum EFormatAction {
	UNKNOWN
	, formatEditToShow // from Edit to Show mode
	, formatRoughToShow // from Rough to Show mode
	, formatShowToEdit // from Show to Edit mode
	, formatShowToRough; // from Show to Rough mode

	static String dump() {
		return dumpInSB(new StringBuilder()).toString();
	}

	/**
	 * Appends names in declaration order, comma-separated, e.g. "UNKNOWN,formatEditToShow,…".
	 * Returns the same builder for chaining.
	 */
	static StringBuilder dumpInSB(final StringBuilder aSB) {
		final EFormatAction[] wFormatActions = values();
		for (int wI = 0, wMax = wFormatActions.length; wI < wMax; wI++) {
			if (wI > 0)
				aSB.append(',');
			aSB.append(wFormatActions[wI].name());
		}
		return aSB;
	}

	boolean isFormatEditToShow() {
		return this == formatEditToShow;
	}

	boolean isFormatRoughToShow() {
		return this == formatRoughToShow;
	}

	boolean isFormatShowToEdit() {
		return this == formatShowToEdit;
	}

	boolean isFormatShowToRough() {
		return this == formatShowToRough;
	}
}
