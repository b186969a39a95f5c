package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.CSequenceAdxd;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 * Adds the IXVODEX_START order to the base sequence and sends the session start request with the
 * connection and config fields.
 */
class CSequenceIxvodex extends CSequenceAdxd implements Runnable {
	/* whole_session weigth */
	private static final String CONTEXT = "ADAPI:";

	/* detailed session weigth */
	private static final String CONTEXT_ADAPIPUBLIC = "PUB:";

	/* detailed session weigth */
	private static final String CONTEXT_INTRADON_PRIMARY = "NA1:";

	/* detailed session weigth */
	private static final String CONTEXT_INTRADON_SECONDARY = "NA2:";

	/* detailed session weigth */
	private static final String CONTEXT_PACKCLIENT_PRIMARY = "PC1:";

	/* detailed session weigth */
	private static final String CONTEXT_TERMINAL_PRIMARY = "VT1:";

	/* internal session weights sent in the IXVODEX_START request */
	private static final int INTERNAL_SESSION_ADAPIPUBLIC = 12;
	private static final int INTERNAL_SESSION_NATIVE_PRIMARY = 9;
	private static final int INTERNAL_SESSION_NATIVE_SECONDARY = 10;
	private static final int INTERNAL_SESSION_PACKCLIENT_BRIDGE = 15;
	private static final int INTERNAL_SESSION_PACKCLIENT_ECLIPSE = 14;
	private static final int INTERNAL_SESSION_PACKCLIENT_PRIMARY = 17;
	private static final int INTERNAL_SESSION_TERMINAL_PRIMARY = 13;

	protected static final String LIB_ORDER_IXVODEX_START = "IXVODEX_START";

	protected static final int ORDER_IXVODEX_START = 200;

	/**
	 * For example, internal weight 9 gives "ADAPI:NA1:". Weights 14 and 15 have no case, and
	 * neither does 0, so they get "???;".
	 */
	static StringBuilder addContextPrefixInSB(final StringBuilder wSB, final int aInternalSessionWeight) {
		wSB.append(CONTEXT);
		switch (aInternalSessionWeight) {
		case INTERNAL_SESSION_ADAPIPUBLIC:
			wSB.append(CONTEXT_ADAPIPUBLIC);
			break;
		case INTERNAL_SESSION_NATIVE_PRIMARY:
			wSB.append(CONTEXT_INTRADON_PRIMARY);
			break;
		case INTERNAL_SESSION_NATIVE_SECONDARY:
			wSB.append(CONTEXT_INTRADON_SECONDARY);
			break;
		case INTERNAL_SESSION_PACKCLIENT_PRIMARY:
			wSB.append(CONTEXT_PACKCLIENT_PRIMARY);
			break;
		case INTERNAL_SESSION_TERMINAL_PRIMARY:
			wSB.append(CONTEXT_TERMINAL_PRIMARY);
			break;
		default:
			wSB.append("???;");
			break;
		}
		return wSB;
	}

	/* converts an external session weight into its internal value, 0 if unknown */
	static int sessionWeigthToInternalSessionWeigth(final int aSessionWeight) {
		// For example, 41 gives 17 and 11 gives 9. Unknown weights give 0.
		switch (aSessionWeight) {
		case CIxvodexClient.SESSION_PACKCLIENT_ECLIPSE:
			return INTERNAL_SESSION_PACKCLIENT_ECLIPSE;
		case CIxvodexClient.SESSION_PACKCLIENT_BRIDGE:
			return INTERNAL_SESSION_PACKCLIENT_BRIDGE;
		case CIxvodexClient.SESSION_PACKCLIENT_PRIMARY:
			return INTERNAL_SESSION_PACKCLIENT_PRIMARY;
		case CIxvodexClient.SESSION_ADAPIPUBLIC:
			return INTERNAL_SESSION_ADAPIPUBLIC;
		case CIxvodexClient.SESSION_NATIVE_PRIMARY:
			return INTERNAL_SESSION_NATIVE_PRIMARY;
		case CIxvodexClient.SESSION_NATIVE_SECONDARY:
			return INTERNAL_SESSION_NATIVE_SECONDARY;
		case CIxvodexClient.SESSION_TERMINAL_PRIMARY:
			return INTERNAL_SESSION_TERMINAL_PRIMARY;
		default:
			return 0;
		}
	}

	private CIxvodexConfig pIxvodexConfig;
	private CIxvodexContext pIxvodexConnect;
	/* SessionWeight is *always* defined in internal kind (not in external kind) */
	private int pSessionWeight;

	public CSequenceIxvodex(final ITracer aTracer, final ICommClient aCommClient, final ISegmentSender aSegmentSender, final long aTimeoutSequence, final long aTimeout) {
		super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout);
	}

	private String buildContext(final int aInternalSessionWeight) {
		final StringBuilder wSB = new StringBuilder(128);
		addContextPrefixInSB(wSB, aInternalSessionWeight);
		// Config parameters follow the prefix with no separator.
		wSB.append(pIxvodexConfig.buildaAdxCtxParams());
		return wSB.toString();
	}

	@Override
	protected void doCurrentOrder() throws CCommException {
		switch (getOrderToSend()) {
		case ORDER_IXVODEX_START:
			sendIxvodexStartReq();
			break;
		default:
			super.doCurrentOrder();
		}
	}

	@Override
	protected int doCurrentReply(final CSegment aSegment) throws CCommException {
		switch (getOrderToSend()) {
		case ORDER_IXVODEX_START:
			return readReplyIxvodexStart(aSegment);
		default:
			return super.doCurrentReply(aSegment);
		}
	}

	@Override
	protected String order2String(final int aOrderId) {
		switch (aOrderId) {
		case ORDER_IXVODEX_START:
			return LIB_ORDER_IXVODEX_START;
		default:
			return super.order2String(aOrderId);
		}
	}

	/**
	 * Handles the reply of the session start: locks the segment reading and returns the next sequence order.
	 * 
	 * @throws CCommException
	 */
	protected int readReplyIxvodexStart(final CSegment aSegment) throws CCommException {
		if (pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyIxvodexStart");
			wTB.appendDescr("aSegment", aSegment.toStringDescr());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Reading stays locked until sendIxvodexStartReq writes its request and unlocks it.
		pSender.lockSegmentReading(); // Lock until next sequence is ready

		// Hands order 9 back to the base sequence as the next step.
		return ORDER_END;
	}

	@Override
	protected void releaseRefs() {
		// References are dropped at the end of the sequence; runSequence must set them again
		// before any reuse.
		pIxvodexConfig = null;
		pIxvodexConnect = null;
		super.releaseRefs();
	}

	public CCommReply runSequence(final CIxvodexConfig aIxvodexConfig, final CIxvodexContext aIxvodexConnect, final int aSessionWeight, final CCommReply aReply) throws CCommException {
		pIxvodexConfig = aIxvodexConfig;
		pIxvodexConnect = aIxvodexConnect;
		// Stored in internal form. Unknown external weights become 0.
		pSessionWeight = sessionWeigthToInternalSessionWeigth(aSessionWeight);
		// A secure connexion selects server id 107, otherwise 7.
		final int wServeurId = aIxvodexConfig.isSecureConnexion() ? SERVER_IXVODEX_SECURE_ID : SERVER_IXVODEX_ID;
		return super.runSequence(wServeurId, aIxvodexConnect.getOSUserId(), aIxvodexConnect.getOSPassword(), ORDER_IXVODEX_START, aReply);
	}

	void sendIxvodexStartReq() throws CCommException {
		// One value per line, each ending with '\n'. The server reads fields by position, so
		// adding or removing a line shifts every later field.
		final StringBuilder wSB = new StringBuilder(384);
		wSB.append(pIxvodexConnect.getX3FolderCnx()).append('\n'); // 1 CONTEXTE
		// This line has no number in the field comments, so from here each list index is one more
		// than its comment number.
		wSB.append(getCommClient().getRemoteProtocolNumSrv()).append('\n'); // remote protocol number
		wSB.append(pIxvodexConnect.getX3Language()).append('\n'); // 2 LANGUE
		wSB.append(pIxvodexConnect.getX3UserId()).append('\n'); // 3 USER
		wSB.append(pIxvodexConnect.getX3Password()).append('\n'); // 4 PASSWORD
		wSB.append(pIxvodexConnect.getX3Date()).append('\n'); // 5 DATE
		wSB.append(buildContext(pSessionWeight)).append('\n'); // 6 Session weight (client context)
		wSB.append(pIxvodexConnect.getX3ServerPort()).append('\n'); // 7 Port
		wSB.append(pIxvodexConnect.getOSUserId()).append('\n'); // 8 OSUserId
		wSB.append(pIxvodexConnect.getOSPassword()).append('\n'); // 9 OSPassword
		wSB.append(pSessionWeight).append('\n'); // 10 internal session weight
		// This empty line keeps the later fields at their positions.
		wSB.append('\n'); // 11 empty
		wSB.append(pIxvodexConnect.getX3RuntimeTraceOptions()).append('\n'); // 12 (runtime ixvodex ; option de trace)
		wSB.append(pIxvodexConfig.getRuntimeActiveHost()).append('\n'); // 13 ( Host du superviseur de session )
		wSB.append(pIxvodexConfig.getRuntimeActivePort()).append('\n'); // 14 ( Port du superviseur de session )
		// Always 0 here, whatever the config says.
		wSB.append('0').append('\n'); // 15 ( 0 : pas d'act, 1 : activation superv. de session )
		wSB.append(pIxvodexConfig.isRuntimeOn() ? '1' : '0').append('\n'); // 16 ( 1 : superviseur diffuse, 0 : sans echo )
		final String wRequest = wSB.toString();

		if (pSender.mustTraceThisConnection() && pTracer.traceLevelFilter(9)) {
			// passwords are masked in the trace
			final String[] wTraceLines = wRequest.split("\n", -1);
			if (wTraceLines.length > 9) {
				wTraceLines[4] = "****";
				wTraceLines[9] = "****";
			}
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("sendIxvodexStartReq");
			wTB.append("BinarySegment");
			wTB.appendDescr("Request", CStringFacilities.binCharInString2Hexa(String.join("\n", wTraceLines)));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		byte[] wBuffer = null;
		try {
			// Any encoding failure is reported as CCommException 4.
			wBuffer = wRequest.getBytes("UTF-8");
		} catch (final Exception e) {
			throw new CCommException(4, e, "can't build IxvodexStartReq");
		}

		// Write request
		pSender.setKindOfReadSeg(ISegmentSender.SEGNODE);
		pSender.writeSegment(new CSegmentBinary(pTracer, pSender.mustTraceThisConnection(), wBuffer));

		// Reading is released only after the request is written.
		pSender.unlockSegmentReading(); // Unlock future segment reading

	}
}
