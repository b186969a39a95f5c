/*
 * Models a version built from an id string: the constructor derives an integer version, a family
 * label and a three-digit patch string from that id, and the static helpers classify family
 * labels. Four shared instances cover the 14, 15 and 16 families plus a catch-all family.
 * Instances can describe themselves into a StringBuilder or a trace buffer under the id, version
 * and family keys.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CIntFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CX3Version implements IDescriber, ITraceDescriber
{
	/**
	 * Default id, used when the given id is null or empty; its family constant pairs with versions
	 * 14000 to 14999.
	 */
	private static final String ID_VERS140 		    = "14v000";
	/**
	 * Fallback value handed to the integer parse in setVersion.
	 */
	private static final int    VERS140   		    = 14000;
	private static final String FAMILY_VERS140 		= "14X";
	public 	 static final CX3Version FAMILY140    	= new CX3Version(ID_VERS140);

	private static final String ID_VERS150          = "15v000";
	private static final String FAMILY_VERS150      = "15X";
	public 	 static final CX3Version FAMILY150   	= new CX3Version(ID_VERS150);

	private static final String ID_VERS160          = "16v000";
	private static final String FAMILY_VERS160      = "16X";
	public 	 static final CX3Version FAMILY160   	= new CX3Version(ID_VERS160);
	
	/**
	 * Catch-all id; any version whose thousands part is not 14, 15 or 16 lands in the ALL family.
	 */
	private static final String ID_VERSALL          = "00v000";
	private static final String FAMILY_VERSALL      = "ALL";
	public 	 static final CX3Version FAMILYALL   	= new CX3Version(ID_VERSALL);

	/**
	 * The match ignores case, so "15x" counts as family 15.
	 */
	private static boolean isFamily(final String aFammilyRef, final String aFammily)
	{
		return aFammilyRef.equalsIgnoreCase(aFammily);
	}

	public static boolean isFamily14(final String aFammily)
	{
		return aFammily !=  null ? isFamily(FAMILY_VERS140, aFammily) : false;
	}

	public static boolean isFamily15(final String aFammily)
	{
		return aFammily !=  null ? isFamily(FAMILY_VERS150, aFammily) : false;
	}

	public static boolean isFamily16(final String aFammily)
	{
		return aFammily !=  null ? isFamily(FAMILY_VERS160, aFammily) : false;
	}

	public static boolean isFamilyGE15(final String aFammily)  // Superior Or Equal
	{
		// This is a plain lexicographic, case-sensitive comparison against "15X": "16X" passes,
		// "14X" fails, and "ALL" also passes because 'A' sorts after '1'.
		return aFammily !=  null ? (aFammily.compareTo(FAMILY_VERS150) > -1) : false;
	}
	public static CX3Version strToVersion(final String aVersionId)
	{
		return new CX3Version(aVersionId);
	}

	static final String LIB_ID      = "id";
	static final String LIB_VERS    = "vers";
	static final String LIB_FAMILY  = "family";
	
	private String pId;
	private int pVersion;
	private String pFamily;
	private String pPatch;
	
	/**
	 * The order matters: setVersion reads the id set just before it, and both setFamily and
	 * setPatch read the parsed version.
	 */
	CX3Version(final String aId)
	{
		setId(aId);
		setVersion(getId());
		setFamily(getVersion());
		setPatch(getVersion());
	}

	private int compareVersFamily(final CX3Version aVersion) 	
	{
		return getFamily().compareTo(aVersion.getFamily());
	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, LIB_ID, getId());
		CStringFacilities.addInStringDescr(aSB, LIB_VERS, getVersion());
		CStringFacilities.addInStringDescr(aSB, LIB_FAMILY, getFamily());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LIB_ID, new String[] { getId() });
		aTB.appendDescr(LIB_VERS, getVersion());
		aTB.appendDescr(LIB_FAMILY, new String[] { getFamily() });
		return aTB;
	}

	public String getFamily() {	return pFamily;	}
	public String getId() {	return pId; }

	/**
	 * Used as the initial StringBuilder capacity in toStringDescr.
	 */
	@Override
	public int getLengthOfDescr() {	return 16; }
	
	private void setPatch(final int aVersion) 
	{
		// Keeps the last three digits of the version, so 15023 gives 23, padded to width 3.
		pPatch = CStringFacilities.padNumString( (aVersion % 1000), 3);
	}

	public String getPatch() 	{
		return pPatch;
	}

	public int getVersion() 	{
		return pVersion;
	}

	public boolean isFamilyAll() 
	{
		// Identity comparison holds here because setFamily always assigns one of the family
		// constants itself.
		return getFamily() == FAMILY_VERSALL;
	}

	public boolean isVersFamily(final CX3Version aVersion) 
	{
		// A catch-all argument matches any family.
		return aVersion.isFamilyAll() || (this.getFamily().equals(aVersion.getFamily()));
	}

	public boolean isVersFamilyGE(final CX3Version aVersion)
	{
		// Compares family labels lexicographically, so a family of ALL counts as at least any
		// numeric family.
		return compareVersFamily(aVersion) > -1;
	}

	public boolean isVersGreaterOrEqual(final CX3Version aVersion) 
	{
		return (this.pVersion >= aVersion.pVersion);
	}

	private void setFamily(final int aVersion)
	{
		// The thousands part picks the family: 15023 / 1000 = 15 gives "15X".
		if (aVersion / 1000 == 16)
		{
			pFamily = FAMILY_VERS160;
		}
		else
		if (aVersion / 1000 == 15)
		{
			pFamily = FAMILY_VERS150;
		}
		else
		if (aVersion / 1000 == 14)
		{
			pFamily = FAMILY_VERS140;
		}
		else
		{
			pFamily = FAMILY_VERSALL;
		}
	}

	private void setId(final String aId) 
	{
		pId = aId != null && aId.length() > 0 ? aId : ID_VERS140;
	}

	private void setVersion(final String aId)
	{
		// Parsed through CIntFacilities, with VERS140 as the fallback value.
		int wVers = CIntFacilities.cleandedStrToInt(aId, VERS140);
		// Values under 1000 are scaled by 10: 150 becomes 1500, whose thousands part of 1 then
		// maps to the ALL family.
		if (wVers < 1000)
		{
		    wVers = wVers * 10;
		}
		pVersion = wVers;
	}

	@Override
	public  String toStringDescr()
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString(); 
	}

}
