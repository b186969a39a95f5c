package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.server.CX3Runtime;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Stand-in for the screens of an X3 session: a session of the loopback runtime that also answers
 * the screen actions, which the runtime has no code for. The opening of a function (action 1076)
 * opens the window "W" + the function given (NDOWIN: the function, the stamp 0 - any description
 * will do -, the function again as complement); any other screen action changes nothing; both then
 * wait for the user (NDGIST). The descriptions of the windows are the web server's (WACACHESERVER).
 * The calls of subprograms and the end of the session go to the runners of the runtime. Install it
 * with {@code runtime.getIxvodexService().setSessionFactory(CSessionScreenStandIn.FACTORY)}, or
 * start its main: a loopback runtime (adxd on 16160) whose sessions answer the screens, until Enter.
 */
public class CSessionScreenStandIn extends CSession {

	public static final IIxvodexSessionFactory FACTORY = CSessionScreenStandIn::new;

	public static void main(String[] aArgs) throws Exception {
		CX3Runtime wRuntime = new CX3Runtime(CTracerNull.getInstance());
		wRuntime.launchServices();
		wRuntime.getIxvodexService().setSessionFactory(FACTORY);
		System.out.println(wRuntime.toStringDescr());
		System.in.read();
		wRuntime.endServices();
	}

	/** a screen action: for the opening of a function its window, then the wait for the user */
	static class CRunnerScreen extends CRunnerAction {

		CRunnerScreen(ITracer aTracer, CSession aSession, int aActionId) {
			super(aTracer, aSession, buildId(aActionId));
		}

		@Override
		public boolean execAction(CSegmentAction aSegmentAction) throws Exception {
			traceExecAction(aSegmentAction);
			if (aSegmentAction.getId() == CDefAction.SRV_EXECFUNC) writeWindowOfFunction(aSegmentAction);
			getIxvodexConnServer().writeNDGIST();
			return true;
		}

		private void writeWindowOfFunction(CSegmentAction aSegmentAction) throws Exception {
			// the parameter of the function (its third argument, bytes): the function ("GESAUS")
			String wFunction = aSegmentAction.getNodeArgBytes(2).getUtf8StringValue().trim();
			CIxvodexConnServer wConn = getIxvodexConnServer();
			CDefNode wDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(wConn.getRemoteProtocolNum()).findNode(pTracer, 0x0E0157);
			CSegmentNodeExtended wNode = new CSegmentNodeExtended(pTracer, wDef);
			ArrayList<Object> wArgs = new ArrayList<>();
			wArgs.add("A,@,@0");
			wArgs.add("W" + wFunction);
			wArgs.add(wFunction);
			wArgs.add("0");
			wNode.setArgsValues(wArgs);
			// the complement of the description of the window: the function
			ArrayList<Object> wExtends = new ArrayList<>();
			for (int wI = 0; wI < wDef.getDefinitionExtends().size(); wI++)
				wExtends.add(wFunction);
			wNode.setExtendsValues(wExtends);
			wConn.writeSegment(wNode);
		}

		@Override
		public boolean execAction(CSegmentAction aSegmentAction, CTraceTimer aTimeTotal) throws Exception {
			return execAction(aSegmentAction);
		}
	}

	public CSessionScreenStandIn(ITracer aTracer, CIxvodexSessions aSessions, Socket aSocket, CConnDeamon aDeamon) {
		super(aTracer, aSessions, aSocket, aDeamon);
	}

	@Override
	public CRunnerAction newActionRunner(CSegmentAction aSegmentAction) throws Exception {
		if (aSegmentAction.isActionCall() || aSegmentAction.isActionToQuit()) return super.newActionRunner(aSegmentAction);
		CRunnerAction wRunner = new CRunnerScreen(pTracer, this, aSegmentAction.getId());
		setCurrentActionRunner(wRunner);
		return wRunner;
	}
}
