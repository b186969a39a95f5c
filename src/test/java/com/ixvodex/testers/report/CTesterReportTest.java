/*
 * Starts a loopback runtime on an ephemeral port and copies the report ini files into a temporary
 * folder, rewriting the port and the /tmp folder in them. It then runs the report tester's console
 * on a scripted stdin. The output must show the server version, the states LAUNCHED, FINISHED and
 * RESULT_OK, and the result buffer being written. The PDF must appear in the working folder and in
 * the temporary folder. In finally, stdin and stdout are restored, the PDF in the working folder
 * is deleted and the runtime is ended.
 */
package com.ixvodex.testers.report;

import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report tester run as its console against the loopback server (adxd on an ephemeral port)
 * and its print-server stand-in: a report launched, its state, its result file fetched.
 */
public class CTesterReportTest {

	@Rule
	public TemporaryFolder pDir = new TemporaryFolder();

	@Test
	public void launchStateResult() throws Exception {
		CX3Runtime wRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		int wPort = wRuntime.getAdxdPort();
		// The ini is read relative to the working folder, so the test must run from the project
		// root.
		File wIni = new File("002_com/run/report/run_CServerCall.ini");
		// Port 16160 in the ini becomes the runtime's actual adxd port, and /tmp becomes the
		// temporary folder, where the second copy of the result is expected.
		Files.write(pDir.getRoot().toPath().resolve(wIni.getName()), new String(Files.readAllBytes(wIni.toPath()))
				.replace("16160", String.valueOf(wPort)).replace("/tmp", pDir.getRoot().getPath()).getBytes());
		Files.copy(Paths.get("002_com/run/report/run_CServerCall_tabcountry.ini"), pDir.getRoot().toPath().resolve("run_CServerCall_tabcountry.ini"));
		InputStream wIn = System.in;
		PrintStream wOut = System.out;
		ByteArrayOutputStream wOutput = new ByteArrayOutputStream();
		// The result lands in the working folder under the report name, so it is deleted in
		// finally to keep it from staying behind.
		File wResult = new File("tabcountry.pdf");
		try {
			// The script asks for the version, launches the report, reads its state, fetches the
			// result, then quits.
			System.setIn(new ByteArrayInputStream("do srvvers\ndo launch tabcountry\ndo state tabcountry\ndo result tabcountry\nquit\n".getBytes()));
			System.setOut(new PrintStream(wOutput, true));
			CConsoleTester.main(new CTesterReport(new String[] { "inipath=" + pDir.getRoot() }));
			String wText = wOutput.toString();
			assertTrue(wText, wText.contains("X3impServerCallVersion=[X3Imp stand-in"));
			assertTrue(wText, wText.contains("State:LAUNCHED"));
			assertTrue(wText, wText.contains("State:FINISHED"));
			assertTrue(wText, wText.contains("State:RESULT_OK"));
			assertTrue(wText, wText.contains("Buffer written in file=[tabcountry.pdf]"));
			// A PDF file begins with the %PDF- header, so this checks that the fetched buffer was
			// written unchanged as a document.
			assertTrue(new String(Files.readAllBytes(wResult.toPath())).startsWith("%PDF-"));
			assertTrue(new File(pDir.getRoot(), "tabcountry.pdf").isFile());
		} finally {
			System.setIn(wIn);
			System.setOut(wOut);
			wResult.delete();
			wRuntime.endServices();
		}
	}
}
