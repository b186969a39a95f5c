/*
 * Keeps the pending ack calls of one pool object in a java.util.Stack, adding each new call at the
 * bottom so that peek and pop return the oldest one still held. Its description gives whether any
 * call is pending plus the count, and dispose empties it.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Stack;

public class CPoolAckCalls extends CPoolObjectBase implements IDescriber, ITraceDescriber {

	static final String LABEL_HASACKCALL = "hasAckCall";
	Stack<CPoolAckCall> pAckCalls = new Stack<CPoolAckCall>();

	CPoolAckCalls(CPoolObjectBase aFather) {
		super(aFather);
	}

	/**
	 * Inserting at index 0 instead of pushing makes the order first in, first out: adding A then B
	 * gives [B, A], and pop then returns A.
	 */
	void addLILO(CPoolAckCall aAckCall) {
		pAckCalls.insertElementAt(aAckCall, 0);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		String wNb = String.valueOf(hasAckCall());
		CStringFacilities.addInStringDescr(aSB, LABEL_HASACKCALL, wNb, size());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		String wNb = String.valueOf(hasAckCall());
		aTB.appendDescr(LABEL_HASACKCALL, wNb, size());
		return aTB;
	}

	@Override
	protected void dispose() {
		pAckCalls.removeAllElements();
	}

	CPoolAckCall get(int aIdx) {
		return pAckCalls.elementAt(aIdx);
	}

	CPoolAckCall peek() {
		return pAckCalls.peek();
	}

	CPoolAckCall pop() {
		return pAckCalls.pop();
	}

	boolean hasAckCall() {
		return !pAckCalls.empty();
	}

	int size() {
		return pAckCalls.size();
	}
}
