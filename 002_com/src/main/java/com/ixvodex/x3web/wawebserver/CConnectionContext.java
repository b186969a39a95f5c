/*
 * Holds a snapshot of the connection state of one CRequest: which of three connection actions it
 * asks for (primary, sub or workflow) and its connection number. The values are copied in the
 * constructor and never changed afterwards, and the same fields feed both the string description
 * and the trace description. getConnectionLib and isConnection answer from these flags alone.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

class CConnectionContext implements IDescriber, ITraceDescriber {
	final static String LIB_CNX_NUMBER = "ConnectionNumber";
	final static String LIB_CNX_PRIMARY = "PrimaryConnection";
	final static String LIB_CNX_SUB = "SubConnexion";
	final static String LIB_CNX_WKF = "WorkFlowConnection";

	int pConnectionNumber;
	boolean pConnectionPrimaryAction;
	boolean pConnectionSecondaryAction;
	boolean pConnectionWkfAction;
	private final ITracer pTracer;

	/**
	 * Reads all four values from the request at once; a level 9 trace records them, borrowing a
	 * buffer and pushing it back afterwards.
	 */
	CConnectionContext(ITracer aTracer, CRequest wCRequest) {
		this.pTracer = aTracer;

		this.pConnectionPrimaryAction = wCRequest.isConnectPrimaryAction();
		this.pConnectionWkfAction = wCRequest.isConnectWkfAction();
		this.pConnectionSecondaryAction = wCRequest.isConnectSubAction();
		this.pConnectionNumber = wCRequest.getConnectionNumber();

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_CNX_PRIMARY, pConnectionPrimaryAction);
			wTB.appendDescr(LIB_CNX_WKF, pConnectionWkfAction);
			wTB.appendDescr(LIB_CNX_SUB, pConnectionSecondaryAction);
			wTB.appendDescr(LIB_CNX_NUMBER, pConnectionNumber);

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_CNX_PRIMARY,
				pConnectionPrimaryAction);
		CStringFacilities
				.addInStringDescr(aSB, LIB_CNX_WKF, pConnectionWkfAction);
		CStringFacilities.addInStringDescr(aSB, LIB_CNX_SUB,
				pConnectionSecondaryAction);
		CStringFacilities.addInStringDescr(aSB, LIB_CNX_NUMBER,
				pConnectionNumber);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_CNX_PRIMARY, pConnectionPrimaryAction);
		aTB.appendDescr(LIB_CNX_WKF, pConnectionWkfAction);
		aTB.appendDescr(LIB_CNX_SUB, pConnectionSecondaryAction);
		aTB.appendDescr(LIB_CNX_NUMBER, pConnectionNumber);
		return aTB;
	}

	/**
	 * Checks the flags in a fixed order, primary then sub then workflow, and returns the first
	 * label that is set. For example, with both sub and workflow set it returns "SubConnexion",
	 * and with no flag set it returns the empty string.
	 */
	String getConnectionLib() {
		if (isConnectionPrimaryAction())
			return LIB_CNX_PRIMARY;
		if (isConnectionSecondaryAction())
			return LIB_CNX_SUB;
		if (isConnectionWkfAction())
			return LIB_CNX_WKF;
		return "";
	}

	int getConnectionNumber() {
		return pConnectionNumber;
	}

	/**
	 * Used only as the starting capacity of the StringBuilder in toStringDescr; longer
	 * descriptions just make the builder grow.
	 */
	@Override
	public int getLengthOfDescr() {
		return 64;
	}

	String getStringConnectionNumber() {
		return String.valueOf(getConnectionNumber());
	}

	/**
	 * True when at least one of the three action flags is set, the same case in which
	 * getConnectionLib returns a non-empty label.
	 */
	boolean isConnection() {
		return (isConnectionPrimaryAction() || isConnectionSecondaryAction() || isConnectionWkfAction());
	}

	boolean isConnectionPrimaryAction() {
		return pConnectionPrimaryAction;
	}

	boolean isConnectionSecondaryAction() {
		return pConnectionSecondaryAction;
	}

	boolean isConnectionWkfAction() {
		return pConnectionWkfAction;
	}

	
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
