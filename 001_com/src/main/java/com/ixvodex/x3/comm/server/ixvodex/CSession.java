/*
 * Represents one client connection: the constructor draws a new PID, builds a timestamped id from
 * it, seeds a CParameters with both, and creates the CIxvodexConnServer bound to the socket.
 * startSession starts that server and launches a CRunnerConnection handshake; later actions go
 * through execAction, which picks a runner by action kind. The current runner is kept in a field
 * read and written only through synchronized accessors. destroy stops that runner and ends the
 * session by writing ND_CLT and closing the server, while removeMe hands removal from the session
 * list to a CIxvodexSessionDestroyer.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

public class CSession implements IDescriber, ITraceDescriber {

	private static final String LIB_METHOD_SSTART = "startSession";
	private static final String LIB_METHOD_ENDSESSION = "endSession";

	private static final String LABEL_PID = "PID";
	private static final String LABEL_ID = "Id";

	private String pId;

	private int pPID;

	/**
	 * Runner of the latest action; set by startSession and newActionRunner, and stopped by
	 * destroy. It stays set after the action ends unless removeCurrentActionRunner clears it.
	 */
	private CRunnerAction pCurrentActionRunner;

	private CIxvodexConnServer pIxvodexConnServer;

	private CIxvodexSessions pIxvodexSessions;

	private CParameters pParameters;

	protected ITracer pTracer;

	/**
	 * Resources for the session language; null until getIxvodexSessionResources first asks for
	 * them.
	 */
	private CIxvodexSessionResources pIxvodexSessionResources;

	public CSession(final ITracer aTracer, final CIxvodexSessions aIxvodexSessions, final Socket aSocket, final CConnDeamon aDeamon) {
		this.pTracer = aTracer;

		this.pIxvodexSessions = aIxvodexSessions;

		// The PID has to be set before calculateId runs, because the id ends with it.
		this.pPID = CIxvodexSessionCpt.newPID();
		this.pId = calculateId(getPID());

		this.pParameters = new CParameters(aTracer);
		this.pParameters.setSessionPID(pPID);
		this.pParameters.setSessionId(pId);

		// The connection server is created last, so it receives this session with its PID, id and
		// parameters already set.
		this.pIxvodexConnServer = new CIxvodexConnServer(aTracer, aSocket, aDeamon, this);

		// The filter is checked before a trace buffer is taken, so nothing is built when level 9
		// is filtered out.
		if (this.pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, getId());
		CStringFacilities.addInStringDescr(aSB, LABEL_PID, getPID());

		this.pParameters.addDescrInSB(aSB);

		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { getId() });
		aTB.appendDescr(LABEL_PID, getPID());

		this.pParameters.addDescrInTB(aTB);

		return aTB;
	}

	/**
	 * Joins the date part, '_', the time part, '_' and the PID; for PID 42 the id ends in "_42",
	 * so ids made at the same millisecond still differ by PID.
	 */
	private String calculateId(final int aPID) {
		final StringBuilder wSB = new StringBuilder();

		CStringFacilities.addTimeAAAAMMJJinSB(wSB, '_');
		wSB.append('_');
		CStringFacilities.addTimeHHMMSSmmmInSB(wSB, ':');
		wSB.append('_');

		wSB.append(aPID);
		return wSB.toString();
	}

	/**
	 * Stops the current runner first, if there is one, and then ends the session; with no runner,
	 * only endSession runs.
	 */
	public void destroy() throws Exception {
		if (hasCurrentActionRunner())
			getCurrentActionRunner().stopRunner();
		endSession();
	}

	/**
	 * Unlike the constructor, this traces at level 9 without checking the filter. If writeND_CLT
	 * throws, end() is still reached.
	 */
	void endSession() throws Exception {
		final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_ENDSESSION);
		this.pTracer.trace(this, 9, wTB);
		this.pTracer.pushTraceBuffer(wTB);

		try {
			this.pIxvodexConnServer.writeND_CLT();
		} finally {
			this.pIxvodexConnServer.end();
		}
	}

	/**
	 * newActionRunner also records the new runner as current, so destroy can stop it; an
	 * unsupported action kind throws before anything is launched.
	 */
	boolean execAction(final CSegmentAction aSegmentAction) throws Exception {
		final CRunnerAction wActionRunner = newActionRunner(aSegmentAction);
		return wActionRunner.launchAction(aSegmentAction);
	}

	CIxvodexConnServer getIxvodexConnServer() {
		return this.pIxvodexConnServer;
	}

	boolean hasIxvodexSessionResources() {
		return this.pIxvodexSessionResources != null;
	}

	void setIxvodexServerResources(final CIxvodexSessionResources aIxvodexSessionResources) {
		this.pIxvodexSessionResources = aIxvodexSessionResources;
	}

	CIxvodexSessionResources getIxvodexSessionResources() {
		if (!hasIxvodexSessionResources()) {
			// Lazily create the resources for the session language
			setIxvodexServerResources(CIxvodexSessionResources.getIxvodexServerResources(getLang()));
		}

		return this.pIxvodexSessionResources;
	}

	CIxvodexSessions getIxvodexSessions() {
		return this.pIxvodexSessions;
	}

	public String getId() {
		return this.pId;
	}

	/**
	 * Provide language code
	 * 
	 * @return lang code as String
	 */
	public String getLang() {
		return this.pParameters.getLang();
	}

	@Override
	public int getLengthOfDescr() {
		return 128;
	}

	public int getPID() {
		return this.pPID;
	}

	public CParameters getParameters() {
		return this.pParameters;
	}

	/**
	 * Get protocol of the client
	 */
	public int getProtocolNum() {
		return this.pParameters.getProtocolNum();
	}

	public String getVersion() {
		return this.pParameters.getVersion();
	}

	protected void setVersion(final String aVersion) {
		this.pParameters.setVersion(aVersion);
	}

	/**
	 * Call actions get a CRunnerAckCall and quit actions a CRunnerAckTerm; any other kind throws
	 * CCommException 62 naming the action id and leaves the current runner unchanged.
	 */
	public CRunnerAction newActionRunner(final CSegmentAction aSegmentAction) throws Exception {
		CRunnerAction wActionRunner = null;

		if (aSegmentAction.isActionCall())
			wActionRunner = new CRunnerAckCall(this.pTracer, this);
		else if (aSegmentAction.isActionToQuit())
			wActionRunner = new CRunnerAckTerm(this.pTracer, this);
		else {
			final String wMess = String.format("Unable to get an ActionRunner for the action [%s].", aSegmentAction.getIdInString());
			throw new CCommException(62, wMess);
		}
		setCurrentActionRunner(wActionRunner);

		return wActionRunner;
	}

	protected synchronized void setCurrentActionRunner(final CRunnerAction aActionRunner) {
		this.pCurrentActionRunner = aActionRunner;
	}

	private synchronized CRunnerAction getCurrentActionRunner() {
		return this.pCurrentActionRunner;
	}

	private synchronized boolean hasCurrentActionRunner() {
		return this.pCurrentActionRunner != null;
	}

	/**
	 * Reads and clears the current runner in one synchronized step; it returns null when no runner
	 * is set.
	 */
	protected synchronized CRunnerAction removeCurrentActionRunner() {
		final CRunnerAction wActionRunner = this.pCurrentActionRunner;
		this.pCurrentActionRunner = null;
		return wActionRunner;
	}

	void removeMe() throws Exception {
		// Une session qui s'arrête doit se retirée seule de la liste des
		// sessions.
		final CIxvodexService wIxvodexService = getIxvodexSessions().getIxvodexService();
		// Removal is delegated to a destroyer built from the connection server, the service and
		// this session's id.
		final CIxvodexSessionDestroyer wIxvodexSessionDestroyer = new CIxvodexSessionDestroyer(this.pTracer, this.pIxvodexConnServer, wIxvodexService, getId());
		wIxvodexSessionDestroyer.startDestroy();
	}

	/**
	 * Launch method removeMe & intercept Exception
	 */
	void removeMeWhitoutError() {
		// Any failure of removeMe is traced and not rethrown, so the caller carries on.
		try {
			this.removeMe();
		} catch (Exception e) {
			this.pTracer.trace(this, e);
		}
	}

	void setParamterInitial(final int aIdx, final String aValue) throws Exception {
		this.pParameters.setParamterInitial(aIdx, aValue);
	}

	void setParameter(final EParameterId aParameterID, final String aValue) {
		this.pParameters.setParameter(aParameterID, aValue);
	}

	void startSession() throws Exception {
		if (this.pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SSTART);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		// The server is started before the handshake runner is built, and the runner is registered
		// as current before launchAction, so destroy can stop it during the handshake.
		this.pIxvodexConnServer.startServer();

		final CRunnerConnection wConnection = new CRunnerConnection(this.pTracer, this);
		setCurrentActionRunner(wConnection);
		wConnection.launchAction();
	}

	@Override
	public String toStringDescr() {
		// The builder starts at getLengthOfDescr characters, 128, before the id, PID and
		// parameters are added.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
