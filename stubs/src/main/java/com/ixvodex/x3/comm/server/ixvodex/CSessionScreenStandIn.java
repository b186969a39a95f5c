package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.server.CX3Runtime;

import java.io.Reader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the screens of an X3 session: a session of the loopback runtime that also answers
 * the screen actions, which the runtime has no code for. Its values are the files of the data root
 * of the web server (sDataRoot, FILES/data from 002_com/run), each saying at its top that it is
 * part of the stand-in:
 * <ul>
 * <li>the opening of the session sends, before the wait for the user, the session settings of
 * STANDIN/settings.properties (ND_SLF, UIAction=SessionSettings: the month list...) and the splash
 * information of STANDIN/splash.properties (NDCOPMENU, laid out as CSplashInfos reads it);</li>
 * <li>the opening of a function (action 1076) opens the window "W" + the function given (NDOWIN:
 * the function, the stamp 0 - any description will do -, the function again as complement); if the
 * description of the window (the web server's, in FENS) declares blob fields (TDO 9), each gets the
 * content of the file STANDIN/&lt;its name&gt;.txt (NDCHVB), and the one to enter (MAF 1) gets the
 * cursor;</li>
 * <li>any other screen action that carries a blob value (the value of the field of the cursor: an
 * office document put in the web server) stores it in the file of that field and sends it back; it
 * changes nothing else.</li>
 * </ul>
 * All then wait for the user (NDGIST, in the field of the cursor). The calls of subprograms and the
 * end of the session go to the runners of the runtime. Install it with
 * {@code runtime.getIxvodexService().setSessionFactory(CSessionScreenStandIn.FACTORY)}, or start
 * its main ([data root]): a loopback runtime (adxd on 16160) whose sessions answer the screens,
 * until Enter.
 */
public class CSessionScreenStandIn extends CSession {

	public static final IIxvodexSessionFactory FACTORY = CSessionScreenStandIn::new;

	/** the folder of the window descriptions of the application of the X3 world, in the data root */
	static final String FENS = "SOURCE/X3_SOL/X3_PUB/X3WEB/GEN/ENG/FENS/";

	/** the data root of the web server, where the files of the stand-in are */
	public static Path sDataRoot = Paths.get("FILES/data");

	public static void main(String[] aArgs) throws Exception {
		if (aArgs.length > 0) sDataRoot = Paths.get(aArgs[0]);
		CX3Runtime wRuntime = new CX3Runtime(CTracerNull.getInstance());
		wRuntime.launchServices();
		wRuntime.getIxvodexService().setSessionFactory(FACTORY);
		System.out.println(wRuntime.toStringDescr());
		System.in.read();
		wRuntime.endServices();
	}

	/** ----
	 * Writes the node aNodeId of the protocol of the client, its arguments and extends those given.
	 */
	static void writeNode(ITracer aTracer, CIxvodexConnServer aConn, int aNodeId, ArrayList<Object> aArgs, ArrayList<Object> aExtends) throws Exception {
		CDefNode wDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(aConn.getRemoteProtocolNum()).findNode(aTracer, aNodeId);
		CSegmentNode wNode = aExtends != null ? new CSegmentNodeExtended(aTracer, wDef) : new CSegmentNode(aTracer, wDef);
		if (aArgs != null) wNode.setArgsValues(aArgs);
		if (aExtends != null) ((CSegmentNodeExtended) wNode).setExtendsValues(aExtends);
		aConn.writeSegment(wNode);
	}

	/** ----
	 * @return the bytes of the splash information of the file: the serial number, the four client
	 *         strings (shown last first) and the four distributor strings of 40 characters, the first
	 *         and last valid days (days since 31-DEC-1599)
	 */
	static ArrayList<Object> readSplash(Path aFile) throws Exception {
		Properties wSplash = new Properties();
		try (Reader wIn = Files.newBufferedReader(aFile)) {
			wSplash.load(wIn);
		}
		ByteBuffer wBuffer = ByteBuffer.allocate(444);
		wBuffer.put(wSplash.getProperty("SerialNum").getBytes(StandardCharsets.ISO_8859_1), 0, 12);
		for (int wI = 0; wI < 4; wI++) {
			wBuffer.position(12 + (3 - wI) * 40).put(wSplash.getProperty("Client" + (wI + 1)).getBytes(StandardCharsets.ISO_8859_1));
			wBuffer.position(204 + wI * 40).put(wSplash.getProperty("Distributor" + (wI + 1)).getBytes(StandardCharsets.ISO_8859_1));
		}
		LocalDate wDayZero = LocalDate.of(1599, 12, 31);
		wBuffer.putInt(396, (int) ChronoUnit.DAYS.between(wDayZero, LocalDate.parse(wSplash.getProperty("ValidDateMin"))));
		wBuffer.putInt(400, (int) ChronoUnit.DAYS.between(wDayZero, LocalDate.parse(wSplash.getProperty("ValidDateMax"))));
		ArrayList<Object> wBytes = new ArrayList<>();
		for (byte wByte : wBuffer.array())
			wBytes.add(wByte);
		return wBytes;
	}

	/** the opening of the session: the handshake of CRunnerConnection, then the settings and the splash before its wait for the user */
	static class CRunnerConnectionScreen extends CRunnerConnection {

		CRunnerConnectionScreen(ITracer aTracer, CSession aSession) {
			super(aTracer, aSession);
		}

		@Override
		public boolean execAction(CSegmentAction aSegmentAction) throws Exception {
			CIxvodexConnServer wConn = getIxvodexConnServer();
			nextStepPrepareWait();
			wConn.writePID(pIxvodexSession.getPID());
			nextStepWait();
			wConn.setKindOfReadSeg(ESegmentKind.SEGREQUEST_ACTION);
			nextStepPrepareWait();
			wConn.writeNDDEB();
			wConn.writeND_SLF();
			nextStepWait();
			for (String wInfoId : CIxvodexConfig.UI_INFOIDS) {
				nextStepPrepareWait();
				wConn.writeND_GFD(wInfoId);
				nextStepWait();
			}
			// the session settings, a call of the user interface answered as the infos above
			ArrayList<Object> wSettings = new ArrayList<>();
			wSettings.add("UIAction=SessionSettings");
			for (String wLine : Files.readAllLines(sDataRoot.resolve("STANDIN/settings.properties")))
				if (!wLine.startsWith("#") && !wLine.isBlank()) wSettings.add(wLine);
			nextStepPrepareWait();
			wConn.pushKindOfReadSeg(ESegmentKind.SEGREPLY_PROPERTIES);
			writeNode(pTracer, wConn, CDefNode.ND_SLF, null, new ArrayList<>(List.of(wSettings)));
			nextStepWait();
			writeNode(pTracer, wConn, CDefNode.NDCOPMENU, new ArrayList<>(List.of(readSplash(sDataRoot.resolve("STANDIN/splash.properties")))), null);
			wConn.writeNDGIST();
			return true;
		}
	}

	/** a screen action: for the opening of a function its window, then the wait for the user */
	static class CRunnerScreen extends CRunnerAction {

		CRunnerScreen(ITracer aTracer, CSession aSession, int aActionId) {
			super(aTracer, aSession, buildId(aActionId));
		}

		@Override
		public boolean execAction(CSegmentAction aSegmentAction) throws Exception {
			traceExecAction(aSegmentAction);
			CSessionScreenStandIn wSession = (CSessionScreenStandIn) pIxvodexSession;
			// Only the opening of a function and a blob value in the cursor field do anything
			// here; no screen logic runs on the action and no other field is checked, as it would
			// be in a real session.
			if (aSegmentAction.getId() == CDefAction.SRV_EXECFUNC) writeWindowOfFunction(aSegmentAction);
			else if (wSession.pBlobField != null && aSegmentAction.hasResu() && aSegmentAction.getResu().hasBlobValue()) {
				// the value of the field of the cursor: stored in its file, and sent back
				Files.write(wSession.pBlobFile, aSegmentAction.getResu().getBytesValue());
				writeBlob(wSession.pBlobField, wSession.pBlobFile);
			}
			// the wait for the user, in the blob field to enter if the window has one
			if (wSession.pBlobField == null) getIxvodexConnServer().writeNDGIST();
			else writeNode(pTracer, getIxvodexConnServer(), CDefNode.NDGIST, new ArrayList<>(List.of(wSession.pBlobField)), null);
			return true;
		}

		private void writeWindowOfFunction(CSegmentAction aSegmentAction) throws Exception {
			// the parameter of the function (its third argument, bytes): the function ("GESAUS")
			String wFunction = aSegmentAction.getNodeArgBytes(2).getUtf8StringValue().trim();
			CIxvodexConnServer wConn = getIxvodexConnServer();
			CDefNode wDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(wConn.getRemoteProtocolNum()).findNode(pTracer, CDefNode.NDOWIN);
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
			writeBlobsOfWindow("W" + wFunction);
		}

		/** the blob fields of the description of the window (screen, block, field as the client numbers them): their files */
		private void writeBlobsOfWindow(String aWindow) throws Exception {
			CSessionScreenStandIn wSession = (CSessionScreenStandIn) pIxvodexSession;
			wSession.pBlobField = null;
			Path wDescr = sDataRoot.resolve(FENS + aWindow + ".xml");
			if (!Files.exists(wDescr)) return;
			NodeList wScreens = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wDescr.toFile()).getElementsByTagName("SCRN");
			for (int wS = 0; wS < wScreens.getLength(); wS++) {
				NodeList wBlocks = ((Element) wScreens.item(wS)).getElementsByTagName("DS");
				for (int wB = 0; wB < wBlocks.getLength(); wB++) {
					NodeList wFields = ((Element) wBlocks.item(wB)).getElementsByTagName("FLD");
					for (int wF = 0; wF < wFields.getLength(); wF++) {
						Element wField = (Element) wFields.item(wF);
						if (!wField.getAttribute("TDO").startsWith("9,")) continue;
						String wIst = "A," + (char) ('A' + wS) + ',' + (char) ('A' + wB) + (wF + 1);
						Path wFile = sDataRoot.resolve("STANDIN/" + wField.getAttribute("NAM") + ".txt");
						writeBlob(wIst, wFile);
						// a field to enter (MAF 1): the cursor
						if (wField.getAttribute("MAF").startsWith("1,")) {
							wSession.pBlobField = wIst;
							wSession.pBlobFile = wFile;
						}
					}
				}
			}
		}

		/** the content of the file aFile to the field aIst (NDCHVB: its ist, the blob as extend) */
		private void writeBlob(String aIst, Path aFile) throws Exception {
			writeNode(pTracer, getIxvodexConnServer(), CDefNode.NDCHVB, new ArrayList<>(List.of(aIst)),
					new ArrayList<>(List.of(new CStructResu(pTracer, CStructResu.X3TYP_BLOB, Files.readAllBytes(aFile)))));
		}

		@Override
		public boolean execAction(CSegmentAction aSegmentAction, CTraceTimer aTimeTotal) throws Exception {
			return execAction(aSegmentAction);
		}
	}

	/** the blob field to enter of the window opened (the cursor), and its file */
	String pBlobField;
	Path pBlobFile;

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

	@Override
	void startSession() throws Exception {
		getIxvodexConnServer().startServer();
		CRunnerConnection wConnection = new CRunnerConnectionScreen(pTracer, this);
		setCurrentActionRunner(wConnection);
		wConnection.launchAction();
	}
}
