/*
 * Runs one of five query orders: PING, VERIF, COMPUTERNAME, VERS or FILEVERS. Each order maps to
 * its own request class, and all of their replies go through the shared reader. Orders not handled
 * here fall through to the base class.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;

public class CSequenceX3ImpGetUi extends CSequenceX3Imp {

	// //
	// private variable instance
	// Permet de passer le parametre utile de la commande
	// (utilise par ORDER_X3IMP_VERIF)
	// //
	private String pArg;

	public CSequenceX3ImpGetUi(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSender,
			long aAllSequenceMaxTimeout, long aOneRequestMaxTimeout) {
		super(aTracer, aCommClient, aSender, aAllSequenceMaxTimeout, aOneRequestMaxTimeout);
	}

	@Override
	protected void doCurrentOrder() throws CCommException {

		switch (this.getOrderToSend()) {
		case ORDER_X3IMP_PING:
			this.sendX3ImpRequest(
					this.isNewOrderToSend() ? new CX3ImpRequestGetUiPING(this.pTracer, this) : null);
			break;
		case ORDER_X3IMP_VERIF:
			// Only VERIF uses pArg, passing it to its request.
			this.sendX3ImpRequest(this.isNewOrderToSend() ? new CX3ImpRequestGetUiVERIFAPP(this.pTracer, this,
					this.pArg) : null);
			break;
		case ORDER_X3IMP_COMPUTERNAME:
			this.sendX3ImpRequest(this.isNewOrderToSend() ? new CX3ImpRequestGetUiCOMPUTERNAME(this.pTracer, this)
					: null);
			break;
		case ORDER_X3IMP_VERS:
			this.sendX3ImpRequest(this.isNewOrderToSend() ? new CX3ImpRequestGetUiVERS(this.pTracer, this) : null);
			break;
		case ORDER_X3IMP_FILEVERS:
			this.sendX3ImpRequest(
					this.isNewOrderToSend() ? new CX3ImpRequestGetUiFILEVERS(this.pTracer, this) : null);
			break;
		default:
			super.doCurrentOrder();
			break;
		}
	}

	@Override
	protected int doCurrentReply(CSegment aSegment) throws CCommException {
		switch (this.getOrderToSend()) {
		case ORDER_X3IMP_PING:
		case ORDER_X3IMP_VERIF:
		case ORDER_X3IMP_COMPUTERNAME:
		case ORDER_X3IMP_VERS:
		case ORDER_X3IMP_FILEVERS:
			// All five orders share one reply reader, so each repeats while its status says
			// incomplete.
			return this.readReplyX3ImpRequest(aSegment);
		default:
			return super.doCurrentReply(aSegment);
		}

	}

	/**
	 * pArg is not reset here, so a later call keeps the argument from an earlier three-argument
	 * call.
	 */
	protected CX3ImpReply runSequence(int aOrderId, String aOrderLib) throws CCommException {
		CX3ImpReply wX3ImpReply = new CX3ImpReply(this.pTracer, aOrderId, aOrderLib);
		return (CX3ImpReply) super.runSequence(aOrderId, wX3ImpReply);
	}

	protected CX3ImpReply runSequence(int aOrderId, String aOrderLib, String aArg) throws CCommException {
		// pArg is stored before the run because the VERIF request reads it when it is built.
		this.pArg = aArg;
		return this.runSequence(aOrderId, aOrderLib);
	}
}
