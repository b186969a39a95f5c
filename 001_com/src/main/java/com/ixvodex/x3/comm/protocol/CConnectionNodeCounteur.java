/*
 * Keeps running totals for one node over the node segments passed to it: segment count, size, null
 * bytes, build and dispatch durations, and how many segments had the logical-error or double-node
 * flag. The constructor counts the first segment and takes its node definition, and each later
 * call to count adds one more segment. Durations come out either through the supplied
 * DecimalFormat or as raw text cut after the dot. toStringDescr lays the totals out in fixed-width
 * columns after a ten-character node id.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CConnectionNodeCounteur {
	private static final String LIB_ALL_SPACE = "          ";//allspace taille de 10 pour alignement node et octet
	private final DecimalFormat pFormat;
	private int pNbNullBytes = 0;
	private int pSize = 0;
	private int pNbSegment = 0;
	private double pBuildDuration = 0;
	private double pDispatchDuration = 0;
	private CDefNode pNode;
	private int pNbLogicalErr = 0;
	private int pNbDoubleNode = 0;
	
	/**
	 * Scientific notation is first expanded through BigDecimal, then the text is cut, not rounded,
	 * to at most one character after the dot: "12.345" has its dot at 2 and length 6, so it
	 * becomes "12.3"; "7.0" and text with no dot are returned as they are.
	 */
	static String limitToTwoDecimals(String aValue){
		if (aValue.indexOf('E') > -1){
			aValue = new BigDecimal(aValue).toPlainString();
		}
		int wPos = aValue.indexOf('.');
		if (wPos > -1){
			int wLen = aValue.length();
			if (wLen - wPos > 2){
				aValue = aValue.substring(0,wPos +2);
			}
		}
		return aValue;
	}

	/**
	 * The first segment is counted here, so a new counter starts at one segment, and the node id
	 * always comes from this segment.
	 */
	CConnectionNodeCounteur(CSegmentNode aSegment, DecimalFormat aFormat) {
		pFormat = aFormat;
		pNode = aSegment.getNodeDefinition();
		count(aSegment);
	}

	void count(CSegmentNode aSegment){
		pNbSegment++;
		pSize = pSize + aSegment.getSize();
		
		/* cumul des durées de construction du segment et de son dispatch */
		pBuildDuration = pBuildDuration + aSegment.getBuildDuration();
		pNbNullBytes = pNbNullBytes + aSegment.getNbNullBytes();
		pDispatchDuration =  pDispatchDuration + aSegment.getDispatchDuration();
		
		if (aSegment.hasLogicalErrFlag()){
			pNbLogicalErr++;
		}
		if (aSegment.hasDoubleNodeFlag()){
			pNbDoubleNode++;
		}
	}

	public String getBuildDuration() {
		return pFormat.format(pBuildDuration);
	}
	
	public String getUnformatedBuildDuration() {
		return limitToTwoDecimals(String.valueOf(pBuildDuration));
	}
	
	public String getDispatchDuration() {
		return pFormat.format(pDispatchDuration);
	}
	
	public String getUnformatedDispatchDuration() {
		return limitToTwoDecimals(String.valueOf(pDispatchDuration));
	}	
	
	public int getNbDoubleNode() {
		return pNbDoubleNode;
	}

	public int getNbLogicalErr() {
		return pNbLogicalErr;
	}
	
	public int getNbNullBytes() {
		return pNbNullBytes;
	}
	
	public int getNbSegment() {
		return pNbSegment;
	}
		
	/**
	 * Pads with spaces or truncates to exactly ten characters for column alignment: "N12" gets
	 * seven trailing spaces, and a fourteen-character id keeps its first ten.
	 */
	public String getNodeId(){
		String wLibId = pNode.getIdInString();
		int wLen = wLibId.length();
		if (wLen > 10){
			wLibId = wLibId.substring(0,10); //si trop de lettres superieurs à LIB_ALL_SPACE
		}else{
			wLibId = wLibId + LIB_ALL_SPACE.substring(0,10 - wLen);
		}
		return wLibId;
	}
	
	public int getSize() {
		return pSize;
	}
	
	public String toStringDescr(){
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(getNodeId());
		CStringFacilities.addInStringDescr(wSB,"Nb",CStringFacilities.alignStringToRight(String.valueOf(pNbSegment),5));
		CStringFacilities.addInStringDescr(wSB,"NbLogicalErr",CStringFacilities.alignStringToRight(String.valueOf(pNbLogicalErr),5));
		CStringFacilities.addInStringDescr(wSB,"NbDoubleNode",CStringFacilities.alignStringToRight(String.valueOf(pNbDoubleNode),5));
		CStringFacilities.addInStringDescr(wSB, "Size", CStringFacilities.alignStringToRight(String.valueOf(pSize), 5));
		CStringFacilities.addInStringDescr(wSB,"NullBytes",CStringFacilities.alignStringToRight(String.valueOf(pNbNullBytes),5));
		CStringFacilities.addInStringDescr(wSB, "BuildDuration", CStringFacilities.alignStringToRight(pFormat.format(pBuildDuration), 8));
		CStringFacilities.addInStringDescr(wSB, "DispatchDuration", CStringFacilities.alignStringToRight(pFormat.format(pDispatchDuration), 8));
		return wSB.toString();
	}
	
}
