package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 * This sequence sends STOP_SERVER, for which mustWaitreply never waits.
 */
public class CSequenceX3ImpCLOSE extends CSequenceX3Imp {
	public CSequenceX3ImpCLOSE(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSender,
			long aAllSequenceMaxTimeout, long aOneRequestMaxTimeout) {
		super(aTracer, aCommClient, aSender, aAllSequenceMaxTimeout, aOneRequestMaxTimeout);
	}

	@Override
	int calcNextOrder(int aCurrentOrder) {
		// /
		// en cas d'erreur logique l'ordre suivant est ORDER_X3IMP_GETERR
		// //
		if (this.hasLogicalError()) {
			return super.calcNextOrder(aCurrentOrder);
		}
		// /
		// on ne sait pas encore si la commande en cours est complete
		// ou bien il existe encore des donnees dans le canal de reception
		// //
		else if (!this.isCurrentOrderComplete()) {
			return aCurrentOrder;
		}

		// A completed STOP_SERVER ends with 9. Other orders use the base rule.
		switch (aCurrentOrder) {
		case ORDER_X3IMP_STOP_SERVER:
			return ORDER_END;
		default:
			return super.calcNextOrder(aCurrentOrder);
		}
	}

	@Override
	protected void doCurrentOrder() throws CCommException {
		switch (this.getOrderToSend()) {
		case ORDER_X3IMP_STOP_SERVER:
			// The close request is built only when the order starts. Continuations pass null.
			this.sendX3ImpRequest(this.isNewOrderToSend() ? new CX3ImpRequestCLOSE(this.pTracer, this) : null);
			break;
		default:
			super.doCurrentOrder();
			break;
		}
	}

	protected CX3ImpReply runSequence() throws CCommException {
		// The reply is labelled with the stop order and its name.
		CX3ImpReply wX3ImpReply = new CX3ImpReply(this.pTracer, ORDER_X3IMP_STOP_SERVER, LIB_X3IMP_STOP_SERVER);
		return (CX3ImpReply) super.runSequence(ORDER_X3IMP_STOP_SERVER, wX3ImpReply);
	}

}
