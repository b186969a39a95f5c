/*
 * Starts a loopback runtime and connects the print server client to its adxd port, then checks the
 * ping. It launches a report job, reads the state of that job and of an unknown one, and fetches
 * the job's report into a temporary file, which must be a PDF carrying the title parameter.
 */
package com.ixvodex.x3.comm.client.printsrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CBytesBufferFile;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The print server client against the X3Imp service the adxd daemon of the loopback runtime
 * launches: a report job is launched, its state read and its report file fetched.
 */
public class CX3impClientTest {

	@Test
	public void launchStateResult() throws Exception {
		CX3Runtime wRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		int wPort = wRuntime.getAdxdPort();
		try {
			CX3impClient wClient = new CX3impClient(CTracerNull.getInstance());
			CX3ImpContext wContext = new CX3ImpContext();
			wContext.setServerHostname("localhost");
			wContext.setServerPort(wPort);
			wContext.setOSUserId("x3");
			wContext.setOSPassword("");
			assertTrue(wClient.connect(wContext).isOk());
			assertEquals("OK", wClient.callGetUiPing().getProperties().get(0).getStrValue());

			// The port is part of the job name, so each run uses a job name tied to its own
			// runtime.
			String wJob = "JOB" + wPort;
			CReportParams wParams = new CReportParams(CTracerNull.getInstance(),
					"<PARAMS><PARAM><ID>Title</ID><VALUE><![CDATA[Countries]]></VALUE></PARAM></PARAMS>");
			assertEquals(5, wClient.callNewReport(wJob, wParams).getReportState());
			assertEquals(5, wClient.callGetReportState(wJob).getReportState());
			assertEquals(98, wClient.callGetReportState("NOJOB").getReportState());

			File wResult = File.createTempFile("x3imp", ".pdf");
			assertTrue(wClient.callGetReportResult(wJob, new CBytesBufferFile(CTracerNull.getInstance(), wResult, 1024)).isOk());
			// ISO-8859-1 maps every byte to one character, so the binary PDF reads back whole and
			// its header and text can be searched.
			String wPdf = new String(Files.readAllBytes(wResult.toPath()), "ISO-8859-1");
			assertTrue(wPdf.startsWith("%PDF-1.4") && wPdf.contains("(Title = Countries)"));
			assertTrue(wClient.deconnect().isOk());
		} finally {
			// Ends the runtime's services even when an assertion fails.
			wRuntime.endServices();
		}
	}
}
