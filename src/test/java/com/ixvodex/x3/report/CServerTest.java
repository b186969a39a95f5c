/*
 * Builds CServer objects from a host and port and drives report jobs through them. The tests add,
 * repeat and remove job ids, switch a job's export format and read back its MIME type and
 * extension, and launch a job against a port with no listener.
 */
package com.ixvodex.x3.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CXFileDir;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * Report jobs: export formats and their MIME types and file extensions, job ids, and the state of
 * a job whose print server doesn't answer.
 */
public class CServerTest {

	/**
	 * JUnit 4 makes a new test instance for each test method, so each test gets its own server and
	 * its own job ids.
	 */
	private final CServer pServer = new CServer(CTracerNull.getInstance(), "LocalHost:2600", new CXFileDir("."));

	@Test
	public void serverIdAndJobs() {
		// The id is the host and port as given, with the host lowered: "LocalHost:2600" becomes
		// "localhost:2600".
		assertEquals("localhost:2600", pServer.getServerId());
		// A port part that is not a number leaves the port at -1, and the constructor accepts a
		// null folder here.
		assertEquals(-1, new CServer(CTracerNull.getInstance(), "srv:abc", null).getHostPort());
		assertTrue(pServer.addReportJob("J1") != null);
		// Adding an id that is already held returns null instead of a second job.
		assertNull(pServer.addReportJob("J1"));
		pServer.removeReportJob("J1");
		assertNull(pServer.getReportJob("J1"));
		assertEquals("1", pServer.getInfo(CServer.INFO_NBJOBS));
	}

	@Test
	public void exportFormats() {
		CReportJob wJob = pServer.addReportJob("J2");
		// The format is set as a string code, and "29" selects PDF, which is a byte job rather
		// than a text job.
		wJob.setParam(CReportJob.PE_FORMATEXPORT, "29");
		assertEquals(CReportJob.MIME_APP_PDF, wJob.getMimeType());
		assertEquals(".pdf", wJob.getExportFileExt());
		assertTrue(wJob.isJobByte());
		wJob.setParam(CReportJob.PE_FORMATEXPORT, CReportJob.EXPORT_24_HTML4);
		assertEquals(CReportJob.MIME_TEXT_HTML4, wJob.getMimeType());
		assertTrue(wJob.isExportText());
		// A format given only by its number, here "11", still yields its extension.
		wJob.setParam(CReportJob.PE_FORMATEXPORT, "11");
		assertEquals(".tsv", wJob.getExportFileExt());
		// an unknown format gives XLSX, and the parameter sent becomes 31
		wJob.setParam(CReportJob.PE_FORMATEXPORT, "abc");
		assertEquals(CReportJob.EXPORT_31_XLSX, wJob.getExportFormat());
		assertEquals(".xlsx", wJob.getExportFileExt());
		// The dump is also the failure message, so a miss shows every parameter that would be
		// sent.
		assertTrue(wJob.dumpJobParams(), wJob.dumpJobParams().contains("31"));
	}

	@Test
	public void serverNotAnswering() throws Exception {
		int wPort;
		// Binding to port 0 takes a free port, and closing the socket at once leaves that port
		// with no listener, so the job cannot connect.
		try (ServerSocket wSocket = new ServerSocket(0)) {
			wPort = wSocket.getLocalPort();
		}
		CReportJob wJob = new CServer(CTracerNull.getInstance(), "localhost", wPort, new CXFileDir(".")).addReportJob("J3");
		// launchJob returns the state and also records it in the job, as the last assertion
		// checks.
		CReportState wState = wJob.launchJob();
		assertEquals(CReportState.REPSTATE_ERR_JOB_STATUS_TECHERROR, wState.getState());
		assertFalse(wState.isOk());
		assertEquals(CReportState.REPSTATE_ERR_JOB_STATUS_TECHERROR, wJob.getState());
	}
}
