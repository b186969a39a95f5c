/*
 * Runs the opening handshake of a session: it writes the session PID, then the NDDEB and ND_SLF
 * requests, then one ND_GFD request per entry of CIxvodexConfig.UI_INFOIDS, and finally NDGIST.
 * execAction drives the writes and pauses between them with the nextStepPrepareWait/nextStepWait
 * pair, while listenSegment consumes the replies and calls nextStepRun when a reply is complete.
 * Line segments fill the initial parameters by rank, and property-reply segments update the
 * session dictionary. The rank counter persists across calls, so the step resumes only after the
 * 17th line; any other segment kind throws a CCommException with code 5.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentLine;
import com.ixvodex.x3.comm.protocol.CSegmentReplyProperties;
import com.ixvodex.x3.comm.protocol.CStructProperties;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.util.CCommException;

public class CRunnerConnection extends CRunnerAction {

	static final String LIB_EXECA_STEP_NDGIST = "EXEC_STEP_NDGIST";
	static final String LIB_EXECA_STEP_NDDEB = "EXEC_STEP_NDDEB";
	static final String LIB_EXECA_STEP_ND_SLF = "EXEC_STEP_ND_SLF";
	static final String LIB_EXECA_STEP_ND_GFD = "EXEC_STEP_ND_GFD";

	static final String MESS_UNKNWOWN_PARAM = "Le paramètre [%s] est inconuu, la valeur [%s] ne peut pas être mise à jour dans le dictionnaire.";

	/**
	 * Count of line segments received so far; it is also the 1-based rank passed to
	 * setParamterInitial, so the first line fills rank 1, which EParameterId gives to DOSSIER.
	 */
	private int pRangSegLineReceived = 0;

	public CRunnerConnection(final ITracer aTracer, final CSession aIxvodexSession) {
		super(aTracer, aIxvodexSession, buildId(1124));
	}

	@Override
	public boolean execAction(final CSegmentAction aSegmentAction) throws Exception {
		traceExecAction("EXEC_STEP_START");

		// The wait is prepared before the PID is written and waited on only after the write, so
		// this thread blocks until listenSegment calls nextStepRun.
		nextStepPrepareWait();

		getIxvodexConnServer().writePID(pIxvodexSession.getPID());

		nextStepWait();

		traceExecAction(LIB_EXECA_STEP_NDDEB);
		// From here the connection server reads action-request segments.
		getIxvodexConnServer().setKindOfReadSeg(ESegmentKind.SEGREQUEST_ACTION);

		nextStepPrepareWait();
		getIxvodexConnServer().writeNDDEB();

		traceExecAction(LIB_EXECA_STEP_ND_SLF);
		getIxvodexConnServer().writeND_SLF();

		nextStepWait();

		// Each info id gets its own prepare/write/wait cycle, so the ND_GFD requests go out one at
		// a time; an empty array goes straight to NDGIST.
		final int wMax = CIxvodexConfig.UI_INFOIDS.length;
		for (int wI = 0; wI < wMax; wI++) {
			traceExecAction(LIB_EXECA_STEP_ND_GFD + '(' + CIxvodexConfig.UI_INFOIDS[wI] + ')');
			nextStepPrepareWait();
			getIxvodexConnServer().writeND_GFD(CIxvodexConfig.UI_INFOIDS[wI]);
			nextStepWait();
		}

		// NDGIST is written with no wait after it, so execAction returns true right after the
		// write.
		traceExecAction(LIB_EXECA_STEP_NDGIST);
		getIxvodexConnServer().writeNDGIST();

		traceExecAction("EXEC_STEP_STOP");
		return true;
	}

	@Override
	public boolean listenSegment(final CSegment aSegment) throws CCommException {
		getIxvodexConnServer().traceReadSegment(aSegment);
		if (aSegment.isSegmentReplyProperties()) {
			nextStepDontWait();

			final CSegmentReplyProperties wSegmentreplyProperties = (CSegmentReplyProperties) aSegment;
			final CStructProperties wProperties = wSegmentreplyProperties.getProperties();
			// An empty property list skips the loop and still reaches nextStepRun.
			if (!wProperties.isEmpty()) {
				final int wMax = wProperties.size();
				for (int wI = 0; wI < wMax; wI++) {
					final CStructProperty wProperty = wProperties.get(wI);

					// A false result means the dictionary refused the property; a refused UIAction
					// is tolerated, while any other refused id throws code 5 with the id and value
					// in the message.
					final boolean wAdded = this.pIxvodexSession.getParameters().setParameter(wProperty);
					if (!wAdded) {
						if (!wProperty.hasId("UIAction")) {
							String wMess = String.format(MESS_UNKNWOWN_PARAM, wProperty.getId(), wProperty.getStrValueNotNull());
							throw new CCommException(5, wMess);
						}
					}
				}
			}
			nextStepRun();
		} else if (aSegment.isSegmentLine()) {
			this.pRangSegLineReceived++;

			final CSegmentLine wSegmentLine = (CSegmentLine) aSegment;
			try {
				this.pIxvodexSession.getParameters().setParamterInitial(this.pRangSegLineReceived, wSegmentLine.getLine());
				// Response di'nitialisation recue
				if (this.pRangSegLineReceived == EParameterId.NBINITIALVALUES) {
					nextStepRun();
				}
			} catch (Exception e) {
				// Any failure while storing the value is rethrown as a CCommException with code 5,
				// keeping the cause.
				throw new CCommException(5, "can't initialize initial parameter", e);
			}
		} else
			throw new CCommException(5, "Kind of segment [" + aSegment.getClass().getSimpleName() + "]not accepted.");
		return true;
	}

	@Override
	public boolean execAction(CSegmentAction aSegmentAction, CTraceTimer aTimeTotal) throws Exception {
		// The timed variant ignores the timer and delegates to the one-argument form.
		return execAction(aSegmentAction);
	}
}
