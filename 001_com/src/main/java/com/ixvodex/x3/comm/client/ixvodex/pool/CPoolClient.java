/*
 * Extends the Ixvodex client for use inside a pool entry, reporting closes and server-side
 * disconnects back to that entry. Each of connect, deconnect and sendActionCallRemote stores the
 * caller's reply for the length of the call and clears it in a finally block, so a disconnect
 * message received during the call is added to that reply. A flag records whether the last call
 * was a deconnect. It decides whether a remote socket close or a disconnect node from the server
 * is expected or is reported as an error.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.util.ArrayList;

public class CPoolClient extends CIxvodexClient {

	static final String LIB_ERROR = "Error";

	/**
	 * Reply of the call in progress, or null between calls; read by addErrMess and
	 * listenNodeND_CLT.
	 */
	private CIxvodexReply pCurrentReply = null;
	private final CPoolEntry pPoolEntry;
	/**
	 * True only once deconnect has started; connect and sendActionCallRemote reset it to false.
	 */
	private boolean pWantDeconnect = false;

	public CPoolClient(ITracer aTracer, CIxvodexConfig aIxvodexConfig, CPoolEntry aPoolEntry,
			IIxvodexClient.ETypeClient aType) {
		super(aTracer, aIxvodexConfig, aType);
		pPoolEntry = aPoolEntry;
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("IsTraceBuffer", aTracer.traceLevelFilter(9));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CMBeanLoader.getMBeanServer().addMBean(this);
	}

	private void addErrMess(String aMess) {// Error
		if (hasCurrentReply()) {
			getCurrentReply().addMessage(3, aMess);
		}
	}

	@Override
	protected void closeClient(boolean aFromSameThread, CCommException aCloseException) {
		super.closeClient(aFromSameThread, aCloseException);
		// Only a close that carries an exception marks the pool entry as on error; a plain close
		// leaves the entry as it is.
		if (hasCloseException()) {
			pPoolEntry.setOnError(getCloseException());
		}
	}

	@Override
	public CIxvodexReply connect(CIxvodexContext aIxvodexContext, CIxvodexReply aIxvodexReply) throws CCommException {
		try {
			setCurrentReply(aIxvodexReply);
			setDoestWantDeconnect();
			return super.connect(aIxvodexContext, aIxvodexReply);
		} finally {
			razCurrentReply();
		}
	}

	@Override
	public CIxvodexReply deconnect(CIxvodexReply aIxvodexReply) {
		try {
			setCurrentReply(aIxvodexReply);
			setWantDeconnect();
			return super.deconnect(aIxvodexReply);
		} finally {
			razCurrentReply();
		}
	}

	private CIxvodexReply getCurrentReply() {
		return pCurrentReply;
	}

	private boolean hasCurrentReply() {
		return pCurrentReply != null;
	}

	private boolean hasWantDeconnect() {
		return pWantDeconnect;
	}

	@Override
	protected boolean listenCCommException(CCommException e) {
		// During a requested deconnect a remote socket close is expected, so it is reported as
		// handled instead of going through the base handling.
		if (hasWantDeconnect()) {
			if (e.getWhy() == CCommException.WHY_ERR_REMOTE_SOCKET_CLOSE) {
				return true;
			}
		}
		return super.listenCCommException(e);
	}

	@Override
	public boolean listenNodeND_CLT(CSegmentNode aSegmentNode) throws CCommException {
		CCommException wCommException = null;
		// An unrequested disconnect: the message goes into the current reply if there is one. With
		// no reply to carry it, the message is wrapped in an exception passed to closeClient, so
		// the pool entry gets marked on error.
		if (!hasWantDeconnect()) {
			String wMess = pPoolEntry.getResources().getMessage("error.deconnect.by.server");
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("listenNodeND_CLT");
				wTB.appendDescr(LIB_ERROR, new String[] { wMess });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			addErrMess(wMess);
			if (!hasCurrentReply()) {
				wCommException = new CCommException(7, wMess);
			}
		}
		closeClient(true, wCommException);
		return true;
	}

	private void razCurrentReply() {
		setCurrentReply(null);
	}

	@Override
	public CIxvodexReply sendActionCallRemote(CIxvodexReply aIxvodexReply, ArrayList<Object> aAdxSpgmArgs) {
		try {
			setCurrentReply(aIxvodexReply);
			setDoestWantDeconnect();
			return super.sendActionCallRemote(aIxvodexReply, aAdxSpgmArgs);
		} finally {
			razCurrentReply();
		}
	}

	private void setCurrentReply(CIxvodexReply aCurrentReply) {
		pCurrentReply = aCurrentReply;
	}

	private void setDoestWantDeconnect() {
		setWantDeconnect(false);
	}

	private void setWantDeconnect() {
		setWantDeconnect(true);
	}

	private void setWantDeconnect(boolean WantDeconnect) {
		pWantDeconnect = WantDeconnect;
	}
}
