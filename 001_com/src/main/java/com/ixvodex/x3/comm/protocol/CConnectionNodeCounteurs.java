/*
 * Aggregates statistics for one connection from the segment nodes passed to count. It keeps
 * running totals: segment count, size, null bytes, build and dispatch durations, and logical-error
 * and double-node flags. It also keeps one CConnectionNodeCounteur per node id, stored in this
 * Hashtable itself. The elapsed timer starts on the first counted segment and is read when a
 * wait-user segment stops it. raz zeroes everything, and wait durations come only from
 * setWaitDuration. Getters return totals either with three fraction digits or as unformatted text,
 * and toStringDescr lists the totals and then each node's line.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CConnectionNodeCounteurs extends Hashtable<Integer,CConnectionNodeCounteur>{

	private static final long serialVersionUID = 6815713122264410425L;
	static final String LABEL_BUILD_DURATION="BuildDuration";
	static final String LABEL_DISPATCH_DURATION="DispatchDuration";
	static final String LABEL_ELAPSED="ElapsedDuration"; 
	static final String LABEL_ID="Id";
	static final String LABEL_NB="Nb";
	static final String LABEL_NBSEG="NbSegments";
	static final String LABEL_NULL_SIZE="NullBytes";
	static final String LABEL_SIZE="Size";
	static final String LABEL_WAIT_BEFORE="WaitBefore";
	static final String LABEL_WAIT_BETWEEN="WaitBetween";	
	private double pBuildDuration;
	private double pDispatchDuration; 
	private double pElapsedDuration;
	/**
	 * Passed to every CConnectionNodeCounteur created in count, so node lines and totals share one
	 * format.
	 */
	private final DecimalFormat pFormat;
	private int pNbNullBytes=0;
	private int pNbSegment;
	private int pSize;	
	private CTraceTimer pElapsedTimer=new CTraceTimer();

	private ITracer pTracer;
	private double pWaitBeforeDuration;
	private double pWaitBetweenDuration;
	private int pNbLogicalErr=0;
	private int pNbDoubleNode=0;
	static final String LABEL_NBSEG_LERR="NbLogicalErr";
	static final String LABEL_NBSEG_DNODE="NbDoubleNode";

	
	public CConnectionNodeCounteurs(ITracer aTracer) {
		pTracer=aTracer;
		pFormat=new DecimalFormat();
		pFormat.setMinimumFractionDigits(3);
		pFormat.setMaximumFractionDigits(3);
		// Gives a new object the same zeroed state that a later raz gives on reuse.
		raz();
	}
	ITracer getTracer() {
		return pTracer;
	}

	void count(CSegmentNode aSegment) {
		// Elapsed time is measured from the first segment counted, not from construction.
		if (!pElapsedTimer.isStarted()) {
			pElapsedTimer.start();
		}		
		pNbSegment++;
		pSize += aSegment.getSize();
		pNbNullBytes += aSegment.getNbNullBytes();
		pBuildDuration += aSegment.getBuildDuration();
		pDispatchDuration += aSegment.getDispatchDuration();
		if (aSegment.hasLogicalErrFlag()) {
			pNbLogicalErr++;
		}
		if (aSegment.hasDoubleNodeFlag()) {
			pNbDoubleNode++;
		}		
		// A wait-user segment ends the measured span; pElapsedDuration is updated only if the
		// timer was running, otherwise the previous value stays.
		if (aSegment.isNodeWaitUser()) {
			if (pElapsedTimer.isStarted()){
				pElapsedTimer.stop();
				pElapsedDuration=pElapsedTimer.getDuration();
			}	
		}
		// A node id's first segment builds its counter, and later ones accumulate into it:
		// segments for nodes 5, 5, 7 give two entries, with node 5 counted twice.
		CConnectionNodeCounteur wNodeCounter = get(aSegment.getNodeId());
		if (wNodeCounter == null) {
			put(aSegment.getNodeId(), new CConnectionNodeCounteur(aSegment,pFormat));
		} else {
			wNodeCounter.count(aSegment);			
		}
	}
	
	public String getBuildDuration() {
		return pFormat.format(pBuildDuration);
	}

	/**
	 * Unformatted variants skip pFormat and pass the String.valueOf text of the double through
	 * limitToTwoDecimals.
	 */
	public String getUnformatedBuildDuration() {
		return CConnectionNodeCounteur.limitToTwoDecimals(String.valueOf(pBuildDuration));
	}

	public String getDispatchDuration() {
		return pFormat.format(pDispatchDuration);
	}

	public String getUnformatedDispatchDuration() {
		return CConnectionNodeCounteur.limitToTwoDecimals(String.valueOf(pDispatchDuration));
	}

	public String getElapsedDuration() {
		return pFormat.format(pElapsedDuration);
	}

	public String getUnformatedElapsedDuration() {
		return CConnectionNodeCounteur.limitToTwoDecimals(String.valueOf(pElapsedDuration));
	}

	public int getNbNullBytes() {
		return pNbNullBytes;
	}

	public int getNbDoubleNode() {
		return pNbDoubleNode;
	}

	public int getNbLogicalErr() {
		return pNbLogicalErr;
	}

	public int getNbSegment() {
		return pNbSegment;
	}

	public int getSize() {
		return pSize;
	}

	public String getWaitBeforeDuration() {
		return pFormat.format(pWaitBeforeDuration);
	}

	public String getUnformatedWaitBeforeDuration() {
		return CConnectionNodeCounteur.limitToTwoDecimals(String.valueOf(pWaitBeforeDuration));
	}

	public String getWaitBetweenDuration() {
		return pFormat.format(pWaitBetweenDuration);
	}

	public String getUnformatedWaitBetweenDuration() {
		return CConnectionNodeCounteur.limitToTwoDecimals(String.valueOf(pWaitBetweenDuration));
	}

	/**
	 * Clears the node table and every total, but keeps pFormat and pTracer; wait durations stay
	 * zero until setWaitDuration is called again.
	 */
	void raz() {
		clear();
		pNbSegment=0;
		pSize=0;
		pNbNullBytes=0;
		pWaitBeforeDuration=0d;
		pBuildDuration=0d;
		pDispatchDuration=0d;
		pWaitBetweenDuration=0d;
		pElapsedTimer.reset();
		pElapsedDuration=0d;		
		pNbLogicalErr=0;
		pNbDoubleNode=0;		
	}	

	/**
	 * Overwrites both values instead of adding to them, unlike the durations summed in count.
	 */
	void setWaitDuration(double aWaitBeforeDuration, double aWaitBetweenDuration) {
		pWaitBeforeDuration=aWaitBeforeDuration;
		pWaitBetweenDuration=aWaitBetweenDuration;
	}
	
	/**
	 * Returns the entries sorted by node id.
	 */
	@Override
	public synchronized Set<Map.Entry<Integer,CConnectionNodeCounteur>> entrySet() {
		TreeSet<Map.Entry<Integer,CConnectionNodeCounteur>> wTreeSet;
		// The returned TreeSet is a new set, so removing from it leaves the table unchanged. Node
		// ids are unique keys, so the key-only comparator never merges entries.
		wTreeSet = new TreeSet<Map.Entry<Integer,CConnectionNodeCounteur>>(new CConnectionNodeCounteursComparator());
		wTreeSet.addAll(super.entrySet());		
		return wTreeSet;
	}	
	
	
	public String toStringDescr() {
		// Starting capacity is 128 chars for the totals plus 64 per node, e.g. 320 for 3 nodes;
		// the builder grows if needed.
		StringBuilder wSB=new StringBuilder(128+(64*size()));
		CStringFacilities.addInStringDescr(wSB, LABEL_NBSEG, pNbSegment);
		CStringFacilities.addInStringDescr(wSB, LABEL_NBSEG_LERR, pNbLogicalErr);
		CStringFacilities.addInStringDescr(wSB, LABEL_NBSEG_DNODE, pNbDoubleNode);			
		CStringFacilities.addInStringDescr(wSB, LABEL_SIZE, pSize);
		CStringFacilities.addInStringDescr(wSB, LABEL_NULL_SIZE, pNbNullBytes);
		CStringFacilities.addInStringDescr(wSB, LABEL_WAIT_BEFORE, pFormat.format(pWaitBeforeDuration));
		CStringFacilities.addInStringDescr(wSB, LABEL_BUILD_DURATION, pFormat.format(pBuildDuration));
		CStringFacilities.addInStringDescr(wSB, LABEL_DISPATCH_DURATION, pFormat.format(pDispatchDuration));
		CStringFacilities.addInStringDescr(wSB, LABEL_WAIT_BETWEEN, pFormat.format(pWaitBetweenDuration));
		CStringFacilities.addInStringDescr(wSB, LABEL_ELAPSED, pFormat.format(pElapsedDuration));				
		// Node lines follow the enumeration order of elements(), not the sorted order returned by
		// entrySet.
		Enumeration<CConnectionNodeCounteur> wCounters = elements();
		while (wCounters.hasMoreElements()) {
			CConnectionNodeCounteur wNodeCounter = wCounters.nextElement();
			wSB.append('\n').append(wNodeCounter.toStringDescr());
		}
		return wSB.toString();
	}
	
}
