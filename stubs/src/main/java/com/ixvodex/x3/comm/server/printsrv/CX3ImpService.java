package com.ixvodex.x3.comm.server.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.server.CStandInService;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.server.EServiceKind;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the X3Imp print server (adxd session id 5, secure 105), which has no server code
 * here. It answers the requests of CX3impClient: the questions of GetUi (ping, computer name,
 * version), a new report job, which it runs at once into a report file (PDF for the export format
 * 29 or none, text otherwise) listing the job and its parameters, the state and the result (the
 * bytes of that file) of a job, the close. The files are written in [java.io.tmpdir]/x3imp.
 */
public class CX3ImpService extends CStandInService {

	/** report states (as the report client knows them) */
	static final int STATE_FINISHED = 5;
	static final int STATE_NOTFOUND = 98;
	static final int STATE_PROCESS_ERROR = 99;

	static final String VERSION = "X3Imp stand-in 1.0";

	/** ----
	 * @return a one-page PDF document showing aLines
	 */
	static byte[] toPdf(List<String> aLines) {
		StringBuilder wText = new StringBuilder("BT /F1 11 Tf 14 TL 50 810 Td\n");
		for (String wLine : aLines) wText.append('(').append(wLine.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
		wText.append("ET");
		String[] wObjs = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + wText.length() + ">>\nstream\n" + wText + "\nendstream" };
		StringBuilder wPdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder wXref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int wI = 0; wI < wObjs.length; wI++) {
			wXref.append(String.format("%010d 00000 n \n", wPdf.length()));
			wPdf.append(wI + 1).append(" 0 obj\n").append(wObjs[wI]).append("\nendobj\n");
		}
		int wXrefPos = wPdf.length();
		wPdf.append(wXref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(wXrefPos).append("\n%%EOF\n");
		return wPdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** the report file of each job */
	private final Map<String, File> pJobs = new ConcurrentHashMap<>();

	public CX3ImpService(ITracer aTracer, CX3Runtime aServices) {
		super(aTracer, aServices, EServiceKind.X3IMP);
	}

	/** ----
	 * @return the value GetUi answers for the question aWhat, null if none
	 */
	private String getUiValue(String aWhat) throws IOException {
		// The version answered is always the fixed VERSION of this stub, not the version of a
		// running print server.
		switch (aWhat) {
		case "X3ImpPing": return "OK";
		case "ComputerName": return InetAddress.getLocalHost().getHostName();
		case "X3ImpVersion":
		case "X3ImpFileVersion": return VERSION;
		default: return null;
		}
	}

	@Override
	protected ISession newSession() {
		return new ISession() {
			@Override
			public void end() {
				// rien à libérer
			}

			@Override
			public boolean serve(int aFirst, byte[] aBody, DataInputStream aIn, DataOutputStream aOut) throws IOException {
				return serveNode(aBody.length > 1 ? aBody[1] : -1, aIn, aOut);
			}
		};
	}

	/** ----
	 * Runs the job aJobId: writes its report file.
	 *
	 * @return the state of the job
	 */
	private int runJob(String aJobId, List<String[]> aParams) {
		// In this stub a job never renders anything: it only writes a file listing its id and its
		// parameters, and it is finished at once unless the write fails, where a print server
		// would produce the report the job asks for.
		List<String> wLines = new ArrayList<>();
		wLines.add("Report " + aJobId);
		String wFormat = "29";
		for (String[] wParam : aParams) {
			wLines.add(wParam[0] + " = " + wParam[1]);
			if ("_FormatExport".equals(wParam[0])) wFormat = wParam[1];
		}
		try {
			File wDir = new File(System.getProperty("java.io.tmpdir"), "x3imp");
			wDir.mkdirs();
			boolean wPdf = "29".equals(wFormat);
			File wFile = new File(wDir, aJobId + (wPdf ? ".pdf" : ".txt"));
			Files.write(wFile.toPath(), wPdf ? toPdf(wLines) : String.join("\n", wLines).getBytes(StandardCharsets.UTF_8));
			pJobs.put(aJobId, wFile);
			return STATE_FINISHED;
		} catch (IOException e) {
			pTracer.trace(this, "runJob", e);
			return STATE_PROCESS_ERROR;
		}
	}

	/** ----
	 * Answers the node aCode: 0x0B GetUi, 0x01 new report, 0x7B state, 0x7C result, 0x63 close.
	 */
	private boolean serveNode(int aCode, DataInputStream aIn, DataOutputStream aOut) throws IOException {
		switch (aCode) {
		case 0x0B: {
			// properties: 0, 4-byte length, text ... until a length 0
			while (aIn.readUnsignedByte() == 0) {
				int wLen = aIn.readInt();
				if (wLen == 0) break;
				String wKey = new String(aIn.readNBytes(wLen), StandardCharsets.UTF_8).trim();
				String wValue = getUiValue(wKey);
				if (wValue != null) {
					byte[] wProperty = (wKey + '=' + wValue + '\n').getBytes(StandardCharsets.UTF_8);
					aOut.write(0);
					aOut.writeInt(wProperty.length);
					aOut.write(wProperty);
				}
			}
			aOut.write(0);
			aOut.writeInt(0);
			return true;
		}
		case 0x01: {
			// properties2: a length byte and "id=" + rank + value ... until 0 and a 4-byte 0
			String wJobId = null;
			List<String[]> wParams = new ArrayList<>();
			int wLen;
			while ((wLen = aIn.readUnsignedByte()) > 0) {
				String wProperty = new String(aIn.readNBytes(wLen), StandardCharsets.UTF_8);
				int wPos = wProperty.indexOf('=');
				int wValuePos = wPos + 1 < wProperty.length() && wProperty.charAt(wPos + 1) < ' ' ? wPos + 2 : wPos + 1;
				String[] wParam = { wProperty.substring(0, wPos), wProperty.substring(wValuePos) };
				if ("__wJobID".equals(wParam[0])) wJobId = wParam[1];
				else wParams.add(wParam);
			}
			aIn.readInt();
			aOut.writeShort(runJob(wJobId, wParams));
			return true;
		}
		case 0x7B: {
			String wJobId = new String(aIn.readNBytes(aIn.readUnsignedByte()), StandardCharsets.UTF_8);
			File wFile = pJobs.get(wJobId);
			byte[] wMess = (wFile != null ? "Report " + wJobId + " finished - " + wFile + " - " + wFile.length() + " bytes"
					: "Report " + wJobId + " not found").getBytes(StandardCharsets.UTF_8);
			aOut.writeShort(wFile != null ? STATE_FINISHED : STATE_NOTFOUND);
			aOut.writeInt(wMess.length);
			aOut.write(wMess);
			aOut.writeInt(0);
			return true;
		}
		case 0x7C: {
			File wFile = pJobs.get(new String(aIn.readNBytes(aIn.readUnsignedByte()), StandardCharsets.UTF_8));
			byte[] wReport = wFile != null ? Files.readAllBytes(wFile.toPath()) : new byte[0];
			aOut.writeInt(wReport.length);
			for (int wPos = 0; wPos < wReport.length; wPos += 32768) {
				int wLen = Math.min(32768, wReport.length - wPos);
				aOut.writeInt(wLen);
				aOut.write(wReport, wPos, wLen);
			}
			if (wReport.length > 0) aOut.writeInt(0);
			return true;
		}
		case 0x63:
			// the session goes on until the client, at the end of its close sequence, closes the socket
			return true;
		default:
			throw new IOException("unknown node [" + Integer.toHexString(aCode) + "]");
		}
	}
}
