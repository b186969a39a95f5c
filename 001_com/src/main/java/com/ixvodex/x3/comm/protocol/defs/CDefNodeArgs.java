/*
 * Holds a node definition's arguments as an ordered list and sums their byte lengths. Its text and
 * trace descriptions write the count, then the summed length, then each argument keyed by its
 * index. The XML view is each argument's own defarg element, in list order.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;

/**
 * Class focused on Arguments information.
 * 
 */
public class CDefNodeArgs extends ArrayList<CDefNodeArg> implements
		IDescriber, ITraceDescriber {

	private static final long serialVersionUID = 3258133552863654194L;

	/**
	 * Appends at the end, so argument order is insertion order; as ArrayList allows, duplicates
	 * and null are accepted.
	 */
	void addArg(CDefNodeArg aArg) {
		add(aArg);
	}

	// ======================================================================
	// Méthodes d'interface IDescriber
	// ======================================================================

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Both entries use the key "nb": the first holds the count and the second the summed
		// length from getLengthOfArgs.
		CStringFacilities.addInStringDescr(aSB, "nb", size());
		CStringFacilities.addInStringDescr(aSB, "nb", getLengthOfArgs());
		int wMax = size();
		int wI = 0;
		// If describing an argument throws, the loop stops and records the exception's class name
		// and message under the index that failed.
		try {
			for (; wI < wMax; wI++) {
				CDefNodeArg wDefNodeArg = get(wI);
				CStringFacilities.addInStringDescr(aSB, String.valueOf(wI), wDefNodeArg);
			}
		} catch (Throwable e) {
			CStringFacilities.addInStringDescr(aSB, String.valueOf(wI),
					CStringFacilities.getClasseName(e.getClass())+" : " + e.getMessage());
		}
		return aSB;
	}

	// ======================================================================
	// Méthodes d'interface ITraceDescriber
	// ======================================================================

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("nb", size());
		aTB.appendDescr("nb", getLengthOfArgs());
		int wMax = size();
		int wI = 0;
		// Failure handling is the same as in addDescrInSB, with the message wrapped in a
		// one-element String array.
		try {
			for (; wI < wMax; wI++) {
				CDefNodeArg wArg = get(wI);
				aTB.appendDescr(String.valueOf(wI), wArg);
			}
		} catch (Throwable e) {
			aTB.appendDescr(String.valueOf(wI),
					new String[] { CStringFacilities.getClasseName(e.getClass())+" : " + e.getMessage() });
		}
		return aTB;
	}


	// ======================================================================
	// Méthodes destinées aux classes amies
	// ======================================================================

	StringBuilder addXmlViewInBuffer(StringBuilder aSB) {
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++) {
			get(wI).addXmlViewInBuffer(aSB);
		}
		return aSB;
	}

	/**
	 * lengths of next arguments
	 * 
	 * @return
	 */
	int getLengthOfArgs() {
		// Adds up getLength of each argument, so variable-length ones add -1 and unknown ones add
		// 0. For example, int (4), short (2) and string (-1) give 5, and an empty list gives 0.
		int wLength = 0;
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++) {
			wLength += get(wI).getLength();
		}
		return wLength;
	}

	// ======================================================================
	// Méthodes correspondants au spécifités redéfinies
	// ======================================================================

	@Override
	public int getLengthOfDescr() {
		// Capacity hint for toStringDescr: 32 when the list is empty, otherwise the last
		// argument's value, which is 128 as CDefNodeElement defines it.
		int wLength = 32;
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++) {
			wLength = get(wI).getLengthOfDescr();
		}
		return wLength;
	}

	int getLengthOfXml() {
		// Follows the same rule for XML: 32 when the list is empty, otherwise the last argument's
		// getLengthOfXml.
		int wLength = 32;
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++) {
			wLength = get(wI).getLengthOfXml();
		}
		return wLength;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
