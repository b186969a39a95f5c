/*
 * Parses each "verb" child of the request input into a CAdminResetVerb keyed by its id, so a reset
 * can ask whether a verb was given and with which flags. Ids and flags are matched to the enum
 * constants after upper-casing. A verb whose id or flag matches no constant is reported through
 * CAdminError instead of being stored.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * The verbs of a reset, read from the "verb" children of the input of the request:
 * &lt;verb id="httpdconf" flags="revert_to_original"/&gt; (names in any case).
 */
public class CAdminResetVerbs extends EnumMap<EAdminResetVerbId, CAdminResetVerb> {

	private static final long serialVersionUID = 1L;

	public CAdminResetVerbs(Element aInputDataElmt) throws Exception {
		super(EAdminResetVerbId.class);
		// Walks the "verb" children in document order; other child elements are skipped.
		for (Element wVerb = CXDomUtils.getFirstChildElmtByTag(aInputDataElmt, "verb"); wVerb != null; wVerb = CXDomUtils.getFirstSiblingElmtByTag(wVerb, "verb")) {
			try {
				// A missing id attribute reads as "", which, like an unknown name, makes valueOf
				// throw IllegalArgumentException and lands in the catch below.
				EAdminResetVerbId wId = EAdminResetVerbId.valueOf(wVerb.getAttribute("id").toUpperCase());
				EnumSet<EAdminResetVerbFlag> wFlags = EnumSet.noneOf(EAdminResetVerbFlag.class);
				// Flags may be split by spaces, commas or both: "revert_to_original, x" gives two
				// tokens; an empty attribute gives no flags.
				StringTokenizer wST = new StringTokenizer(wVerb.getAttribute("flags"), " ,");
				while (wST.hasMoreTokens()) wFlags.add(EAdminResetVerbFlag.valueOf(wST.nextToken().toUpperCase()));
				// A second verb with the same id replaces the first one.
				put(wId, new CAdminResetVerb(wId, wFlags));
			} catch (IllegalArgumentException e) {
				CAdminError.errPost("req.badverb", CXDomUtils.toXml(wVerb));
			}
		}
	}

	public boolean containsVerb(EAdminResetVerbId aId) {
		return containsKey(aId);
	}

	public CAdminResetVerb getVerb(EAdminResetVerbId aId) {
		return get(aId);
	}
}
