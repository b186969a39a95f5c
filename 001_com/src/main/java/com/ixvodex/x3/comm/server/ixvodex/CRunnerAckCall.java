package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CNodeExtend;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblResu;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblShort;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentActionExtended;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Runs the ack call action (server action 1077). It checks the segment, runs the call on the
 * target with the decoded parameters, then replies with one NDRESULT that carries the result, the
 * modified parameters and four debug entries.
 */
public class CRunnerAckCall extends CRunnerAction {

	public enum EDebugFlag {
		DETAILEXEC("detailException"), DETAILTRACE("detailTrace"), TIMEXEC("timeexecution"), TIMETOTAL("totaltime");

		private String name;

		EDebugFlag(String name) {
			this.name = name;

		}

		@Override
		public String toString() {
			return name;
		}
	}

	/* Nom de la methode de la trace */
	protected static final String LIB_METHOD_EXECCALLS = "exececuteCall";

	/* valeurs pour les parametre de la trace */

	protected static final String LIB_NBDEFS = "NbParamDefs";
	protected static final String LIB_NBVALUES = "NbParamValues";
	protected static final String LIB_RESU = "Resu";

	protected static final String LIB_TARGET = "Target";
	protected static final String LIB_ACPS = "AckCallParameters";

	/**
	 * Constructeur
	 * 
	 * @param aTracer
	 * @param aIxvodexSession
	 */
	public CRunnerAckCall(ITracer aTracer, CSession aIxvodexSession) {
		super(aTracer, aIxvodexSession, buildId(1077));
	}

	/**
	 * construit la trace
	 *
	 * @param aResu le resultat de la fonction
	 * @return la trace
	 */
	protected String buildtraceExecuteCall(CStructResu aResu) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_EXECCALLS);
		wTB.appendDescr(LIB_RESU, aResu);
		String wTrace = wTB.toString();
		pTracer.pushTraceBuffer(wTB);
		return wTrace;
	}

	/**
	 * @param aDebugFlag l'indicateur de debug
	 * @param aDebugName le debug a verifier
	 * @return vrai si le bit correspondant au debug dans le flag est a 1.
	 */
	public boolean isDebugFlagOn(int aDebugFlag, EDebugFlag aDebugName) {
		int wDebug = 0;
		if (aDebugName.equals(EDebugFlag.DETAILEXEC)) {
			wDebug = aDebugFlag & 0x1;
		} else if (aDebugName.equals(EDebugFlag.DETAILTRACE)) {
			// Bit layout of the debug flag: 0x1 detailed exception, 0x2 total time, 0x4 exec time,
			// 0x8 detail trace. The bit order differs from the enum order. Example: flag 9 (0x8 |
			// 0x1) turns on DETAILEXEC and DETAILTRACE only.
			wDebug = (aDebugFlag & 0x8) >> 3;
		} else if (aDebugName.equals(EDebugFlag.TIMETOTAL)) {
			wDebug = (aDebugFlag & 0x2) >> 1;
		} else if (aDebugName.equals(EDebugFlag.TIMEXEC)) {
			wDebug = (aDebugFlag & 0x4) >> 2;
		}

		// Each branch shifts its bit down to position 0, so only 0 or 1 can reach this test.
		return wDebug == 1;
	}

	/**
	 * @param aDebugFlag  les flags de debug
	 * @param detailExcep le detail de l'exception
	 * @param aTimeExec   le temps d'execution du ackcall (sans la decomposition des
	 *                    parametres)
	 * @param aTimeTotal  le temps total de l'action (avec la decomposition des
	 *                    parametres)
	 * @param aReport     le rapport de l'ackcall
	 * @return la liste des resultats 0 : DetailException, 1 : TimeTotal, 2 :
	 *         TimeExec, 3 : DetailTrace
	 */
	public ArrayList<CStructResu> getDebugInfo(int aDebugFlag, String detailExcep, ITraceTimer aTimeExec,
			ITraceTimer aTimeTotal, String aReport) {
		// Both timers are stopped before their durations are read. The error path passes the same
		// timer for both arguments.
		aTimeTotal.stop();
		aTimeExec.stop();
		// The list always holds exactly four entries, in the order detail exception, total time,
		// exec time, detail trace. RESU_NULL fills a disabled slot so the positions never shift.
		ArrayList<CStructResu> wDebugInfo = new ArrayList<CStructResu>();
		if (isDebugFlagOn(aDebugFlag, EDebugFlag.DETAILEXEC)) {
			wDebugInfo.add(new CStructResu(pTracer, 125, detailExcep));
		} else {
			wDebugInfo.add(CStructResu.RESU_NULL);
		}

		if (isDebugFlagOn(aDebugFlag, EDebugFlag.TIMETOTAL)) {
			wDebugInfo.add(new CStructResu(pTracer, 47, Double.toString(aTimeTotal.getDuration())));
		} else {
			wDebugInfo.add(CStructResu.RESU_NULL);
		}
		if (isDebugFlagOn(aDebugFlag, EDebugFlag.TIMEXEC)) {
			wDebugInfo.add(new CStructResu(pTracer, 47, Double.toString(aTimeExec.getDuration())));
		} else {
			wDebugInfo.add(CStructResu.RESU_NULL);
		}

		if (isDebugFlagOn(aDebugFlag, EDebugFlag.DETAILTRACE)) {
			wDebugInfo.add(new CStructResu(pTracer, 125, aReport));
		} else {
			wDebugInfo.add(CStructResu.RESU_NULL);
		}

		return wDebugInfo;
	}

	/**
	 * @param aSegmentAction
	 * @param protocolNum    le numero de protocole
	 * @return {@link #verifyDebugFlag(CSegmentActionExtended)} si le nombre d'arguments d'action est superieur à 2
	 *         sinon 0
	 * @throws Exception
	 */
	protected int getDebugFlagFromAction(CSegmentActionExtended aSegmentAction, int protocolNum) throws Exception {
		// The debug flag is read only when this protocol's definition of action 1077 declares more
		// than two arguments. Otherwise it stays 0 and every debug entry is RESU_NULL.
		CDefAction wAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(protocolNum, pTracer)
				.findAction(1077);

		int wDebugFlag = 0;
		if (wAction.getDefinitionArgs().size() > 2) { // alors il y a des options de debug
			wDebugFlag = verifyDebugFlag(aSegmentAction);
		}
		return wDebugFlag;
	}

	@Override
	@Deprecated
	public boolean execAction(CSegmentAction aSegmentAction) throws Exception {
		traceExecAction(aSegmentAction);
		CTraceTimer wTimeTotal = new CTraceTimer();
		wTimeTotal.start();
		CTraceTimer wTimeExec = new CTraceTimer();
		ArrayList<CStructResu> wDebugInfo = new ArrayList<>();
		int wProtocol = getIxvodexConnServer().getIxvodexSession().getProtocolNum();
		// The protocol used is the lower of the session and remote protocol numbers.
		if (wProtocol > getIxvodexConnServer().getRemoteProtocolNum()) {
			wProtocol = getIxvodexConnServer().getRemoteProtocolNum();
		}
		// verifySegment must come first. It guarantees at least two args and two extends before
		// arg 1, arg 2 and extends 0 and 1 are read below.
		CSegmentActionExtended wSegmentActionExtended = verifySegment(aSegmentAction);
		String wTarget = verifytarget(wSegmentActionExtended);
		int wDebugFlag = getDebugFlagFromAction(wSegmentActionExtended, wProtocol);
		int[] wDefs = verifyExtendDefs(wSegmentActionExtended);
		CStructResu[] wValues = verifyExtendResus(wSegmentActionExtended);

		CAckCallParameters wAckCallParameters = new CAckCallParameters(pTracer, wDefs, wValues, wDebugFlag);

		// The exec timer covers only executeCall. The total timer also covers the segment checks
		// and the parameter decoding.
		wTimeExec.start();
		CStructResu wResult = executeCall(wTarget, wAckCallParameters);
		wTimeExec.stop();
		ArrayList<CStructParam> wModifiedParamsTbl = wAckCallParameters.getModifiedParams();
		// The detail-exception slot gets an empty string on success.
		wDebugInfo = getDebugInfo(wDebugFlag, "", wTimeExec, wTimeTotal, wAckCallParameters.getAckCallReport());
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXECA);
			wTB.append("DEBUGINFO . ");
			for (CStructResu item : wDebugInfo) {
				wTB.append(item.getValue());
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		getIxvodexConnServer().writeNDRESULT(wResult, wModifiedParamsTbl, wDebugInfo);
		return true;
	}

	@Override
	public boolean execAction(CSegmentAction aSegmentAction, CTraceTimer aTimeTotal) throws Exception {
		traceExecAction(aSegmentAction);
		CTraceTimer wTimeExec = new CTraceTimer();
		ArrayList<CStructResu> wDebugInfo = new ArrayList<>();
		int wProtocol = getIxvodexConnServer().getIxvodexSession().getProtocolNum();
		if (wProtocol > getIxvodexConnServer().getRemoteProtocolNum()) {
			wProtocol = getIxvodexConnServer().getRemoteProtocolNum();
		}
		CSegmentActionExtended wSegmentActionExtended = verifySegment(aSegmentAction);
		String wTarget = verifytarget(wSegmentActionExtended);
		int wDebugFlag = getDebugFlagFromAction(wSegmentActionExtended, wProtocol);
		int[] wDefs = verifyExtendDefs(wSegmentActionExtended);
		CStructResu[] wValues = verifyExtendResus(wSegmentActionExtended);
		CAckCallParameters wAckCallParameters = new CAckCallParameters(pTracer, wDefs, wValues, wDebugFlag);

		wTimeExec.start();
		CStructResu wResult = executeCall(wTarget, wAckCallParameters);
		wTimeExec.stop();
		ArrayList<CStructParam> wModifiedParamsTbl = wAckCallParameters.getModifiedParams();
		wDebugInfo = getDebugInfo(wDebugFlag, "", wTimeExec, aTimeTotal, wAckCallParameters.getAckCallReport());
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXECA);
			wTB.append("DEBUGINFO . ");
			for (CStructResu item : wDebugInfo) {
				wTB.append(item.getValue());
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		getIxvodexConnServer().writeNDRESULT(wResult, wModifiedParamsTbl, wDebugInfo);
		return true;
	}

	@Override
	@Deprecated
	public void execOnRunError(Throwable e) {
		if (!(e instanceof CCommException)) {
			String wMessage = getIxvodexSession().getIxvodexSessionResources().getMessage("cant.execute.ackCall");
			e = new CCommException(62, e, wMessage);
		}
		pTracer.trace(this, e);
		pIxvodexSession.getIxvodexConnServer().writeNDRESULT(e);
	}

	@Override
	public void execOnRunError(Throwable e, CTraceTimer aTotalTime, CSegmentAction aSegmentAction) {
		// If the segment cannot be re-read here, the flag stays 0 and no debug detail is sent
		// back.
		int wDebugFlag = 0;
		try {
			int wProtocol = getIxvodexConnServer().getIxvodexSession().getProtocolNum();
			if (wProtocol > getIxvodexConnServer().getRemoteProtocolNum()) {
				wProtocol = getIxvodexConnServer().getRemoteProtocolNum();
			}
			CSegmentActionExtended wSegmentActionExtended = verifySegment(aSegmentAction);
			wDebugFlag = getDebugFlagFromAction(wSegmentActionExtended, wProtocol);
		} catch (Exception wCause) {
			// A CCommException raised while re-reading leaves e unchanged. Any other exception
			// wraps the original error as code 62 and attaches the new cause as a complement.
			if (!(wCause instanceof CCommException)) {
				String wMessage = getIxvodexSession().getIxvodexSessionResources().getMessage("cant.execute.ackCall");
				e = new CCommException(62, e, wMessage);
				((CCommException) e).addComplement(new CCommException(62, wCause, wMessage));
			}
		}
		pTracer.trace(this, e);

		// The stack trace is sent as the detail-trace entry and the message as the detail
		// exception. Both time slots report the same total timer.
		StringWriter writerStr = new StringWriter();
		PrintWriter writer = new PrintWriter(writerStr);
		e.printStackTrace(writer);
		ArrayList<CStructResu> wDebugInfo = getDebugInfo(wDebugFlag, e.getMessage(), aTotalTime, aTotalTime,
				writerStr.toString());
		pIxvodexSession.getIxvodexConnServer().writeNDRESULT(e, wDebugInfo);
	}

	/**
	 * @param aTarget            la cible
	 * @param aAckCallParameters les parametres de la fonction
	 * @return un resultat avec le rapport
	 * @throws Exception
	 */
	protected CStructResu executeCall(String aTarget, CAckCallParameters aAckCallParameters) throws Exception {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXECCALLS);
			wTB.appendDescr(LIB_TARGET, new String[] { aTarget });
			wTB.appendDescr(LIB_NBDEFS, aAckCallParameters.size());
			wTB.appendDescr(LIB_NBVALUES, aAckCallParameters.getNbValues());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// The returned result is a text dump of the target and the parameters. It is built even
		// when debug tracing is off.
		CTraceBuffer wTB = new CTraceBuffer();
		wTB.appendDescr(LIB_TARGET, new String[] { aTarget });
		aAckCallParameters.dumpInfosInTB(wTB);
		CStructResu wStructResu = new CStructResu(pTracer, 125, wTB.toString());

		// A target equal to "ERREUR", in any case, throws after the dump is built. The error
		// reaches execOnRunError through run().
		if ("ERREUR".equalsIgnoreCase(aTarget)) {
			throw new Exception("simulation d'erreur");
		}

		if (pTracer.isTraceDebugOn()) {
			traceExecuteCall(wStructResu);
		}
		return wStructResu;
	}

	/**
	 * @return le nombre d'infos par definition de parametre : 4 si les
	 *         definitions contiennent le type, sinon 3
	 */
	private int isDefWithTyp() {
		// Number of shorts per parameter definition, set by the remote protocol number.
		return CCommConfig.isAckCallArgsWithType(getIxvodexConnServer().getRemoteProtocolNum()) ? 4 : 3;

	}

	/** trace l'appel a la methode */
	protected void traceExecuteCall(CStructResu aResu) {
		pTracer.trace(this, 9, buildtraceExecuteCall(aResu));
	}

	/**
	 * @param aSegmentActionExtended the action
	 * @return la liste ordonnee des parametres
	 * @throws Exception
	 */
	private int[] verifyExtendDefs(CSegmentActionExtended aSegmentActionExtended) throws Exception {
		CNodeExtend wNodeExtend = aSegmentActionExtended.getNodeExtend(0);
		if (!(wNodeExtend instanceof CNodeExtendTblShort)) {
			String wCurrentClass = wNodeExtend.getClass().getSimpleName();
			String wNeededClass = CNodeExtendTblShort.class.getSimpleName();
			String wMess = String.format("Not the right typ of extend. [%s] versus [%s] ", wCurrentClass, wNeededClass);
			throw new CCommException(58, wMess);
		}
		int[] wDefs = ((CNodeExtendTblShort) wNodeExtend).getShortsInArray();
		// The short array must split evenly into definitions. Example: with 4 per definition, 12
		// shorts give 3 definitions and 10 are rejected. An empty array passes.
		if (wDefs.length % isDefWithTyp() != 0) {
			throw new CCommException(58,
					"not the right number of info per param def.");
		}
		return wDefs;
	}

	/***
	 * Contrôle du type de l'extend 1
	 *
	 * @param aSegmentActionExtended : le segment
	 * @return les resultats de l'extend 1 s'il est du bon type
	 * @throws Exception si l'extend 1 n'est pas du bon type
	 */
	private CStructResu[] verifyExtendResus(CSegmentActionExtended aSegmentActionExtended) throws Exception {
		CNodeExtend wNodeExtend = aSegmentActionExtended.getNodeExtend(1);
		if (!(wNodeExtend instanceof CNodeExtendTblResu)) {
			String wCurrentClass = wNodeExtend.getClass().getSimpleName();
			String wNeededClass = CNodeExtendTblResu.class.getSimpleName();
			String wMess = String.format("Not the right typ of extend. [%s] versus [%s] ", wCurrentClass, wNeededClass);
			throw new CCommException(58, wMess);
		}
		return ((CNodeExtendTblResu) wNodeExtend).getResusInArray();
	}

	/***
	 * Controles de nombre de parametres et d'extend
	 *
	 * @param aSegmentAction l'action
	 * @return le meme en extend
	 * @throws Exception
	 */
	private CSegmentActionExtended verifySegment(CSegmentAction aSegmentAction) throws Exception {
		// A segment that is not a CSegmentActionExtended throws ClassCastException here, not a
		// CCommException.
		CSegmentActionExtended wSegmentActionExtended = (CSegmentActionExtended) aSegmentAction;
		if (wSegmentActionExtended.getNbArgs() < 2) {
			throw new CCommException(58, "Not enougth Args");

		}
		if (wSegmentActionExtended.getNbExtends() < 2) {
			throw new CCommException( 	58,"Not enougth Extends");
		}
		return wSegmentActionExtended;
	}

	/***
	 * @param aSegmentActionExtended l'action
	 * @return la target (arg :1)
	 * @throws Exception
	 */
	private String verifytarget(CSegmentActionExtended aSegmentActionExtended) throws Exception {
		// Arg 1 holds the target name. Arg 0 is not read by this runner.
		return aSegmentActionExtended.getNodeArgString(1).getStringValue();
	}

	/***
	 * @param aSegmentActionExtended l'action
	 * @return le flag de debug (arg :2), 0 s'il ne peut pas etre lu
	 */
	private int verifyDebugFlag(CSegmentActionExtended aSegmentActionExtended) {
		// A missing or unreadable arg 2 gives 0, which turns every debug option off instead of
		// failing the call.
		try {
			return aSegmentActionExtended.getNodeArgInt(2).getIntValue();
		} catch (Exception e) {
			return 0;
		}

	}

}
