/*
 * Starts the container once for the class and reaches WACACHESERVER in two ways: through a
 * CCacheCli in its HTTP mode, and through raw GET queries made of CACHE plus parameters. The
 * client tests put a file, then read it back along with its existence, time stamp and folder.
 * Other tests check the exception replies, a generator job run directly, the lock or transport of
 * a resource, and the scheduler. Scheduler asks are confirmed by polling the cache log page until
 * their transport line appears. All tests share one container and data folder, so their names
 * (sample, accents, FORM1…) stay distinct.
 */
package com.ixvodex.x3web.wacacheserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheException;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WACACHESERVER in the container: its cache servlet asked by the project's HTTP cache client,
 * the rules of its requests and its error replies, its service pages.
 */
public class CCacheSvcTest {

	/**
	 * Each ask is appended to this path. The ask parameter chooses the request kind, as the
	 * "unknown what=[Y]" reply shows, and A, B, C carry its arguments.
	 */
	private static final String CACHE = "/WACACHESERVER/servlet/CacheSvc?";
	/**
	 * The language and the application id, URL-encoded: %2B is the plus sign of X3_SOL+X3WEB.
	 */
	private static final String APPLI = "&E=ENG&I=X3_SOL%2BX3WEB";
	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		sTomcat = CX3WebTestContainer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
	}

	private static String ask(String aParams) throws Exception {
		return CX3WebTestContainer.get(sTomcat, CACHE + aParams);
	}

	private static CCacheCli httpClient() {
		CCacheCli wCli = new CCacheCli(CTracerNull.getInstance(), "ENG", "unused", "unused");
		// HTTP mode, pointed at the port the container actually bound, which is read at run time.
		wCli.setCacheServer(CCacheCli.CACHE_SERVER_HTTPFULL, "localhost", sTomcat.getConnector().getLocalPort(), "/WACACHESERVER");
		// The same host, port 16160 and folder X3WEB are used by the generator ask and the
		// scheduler asks below.
		wCli.setAdapiApplicationBySSD("localhost", 16160, "X3WEB");
		return wCli;
	}

	@Test
	public void httpClientPutsAndReadsFilesOfTheDataRoot() throws Exception {
		CCacheCli wCli = httpClient();
		// The content holds an ampersand and tags, so an equal read-back shows the text is kept
		// exactly as given.
		wCli.putFile(900, 1000, "sample", "<a>1 & 2</a>");
		assertEquals("<a>1 & 2</a>", wCli.getFile(900, 1000, "sample"));
		assertTrue(wCli.isFileExist(900, 1000, "sample"));
		assertTrue(wCli.getTimeStamp(900, 1000, "sample") > 0);
		// The L ask answers the folder path of the file, which lies under X3_PUB/X3_ROOT/X3WORLD
		// of the solution.
		assertTrue(ask("ask=L&A=900&B=1000&C=sample" + APPLI).contains("/X3_SOL/X3_PUB/X3_ROOT/X3WORLD/</cc:folderpath>"));
		// A name that was never put gives EXIST 0, not an error.
		assertTrue(ask("ask=E&A=900&B=1000&C=none" + APPLI).contains("<cc:EXIST>0</cc:EXIST>"));
	}

	@Test
	public void filesKeepTheirCharacters() throws Exception {
		CCacheCli wCli = httpClient();
		// The euro sign is outside ISO-8859-1 and the accents are outside ASCII, so an equal
		// read-back shows the characters survive both ways.
		wCli.putFile(900, 1000, "accents", "<a>Prix 5 \u20ac \u00e9t\u00e9</a>");
		assertEquals("<a>Prix 5 \u20ac \u00e9t\u00e9</a>", wCli.getFile(900, 1000, "accents"));
	}

	@Test
	public void aGeneratorJobGivesItsResultToItsWaiter() throws Exception {
		Vector<CGeneratorResult> wResults = new Vector<CGeneratorResult>();
		CGeneratorAsk wAsk = new CGeneratorAsk("localhost", 16160, "X3WEB", "ENG", wResults::add,
				new CGeneratorEntity("X3_SOL+X3WEB", 1, "SAMPLEGEN", "ENG", System.currentTimeMillis()));
		// run() is called on the test thread, so any result given to wResults::add is there when
		// it returns. Exactly one is expected.
		new CGeneratorJob(new CGeneratorLauncher(), wAsk.getJobWaiter(), wAsk).run();
		assertEquals(1, wResults.size());
	}

	@Test
	public void badRequestsGetAnExceptionReply() throws Exception {
		// A what that is not a number gives why 500, with the bad value echoed.
		assertTrue(ask("ask=W&A=x&B=FENW").contains("<exc:why>500</exc:why><exc:message>bad GeneratorWhat=[x]"));
		// With no ask parameter the request object is null, and the reply says so.
		assertTrue(ask("A=900").contains("aHttpAsk == null"));
		assertTrue(ask("ask=Y&A=900&B=1000&C=sample" + APPLI).contains("unknown what=[Y]"));
		CCacheCli wCli = httpClient();
		try {
			wCli.getFile(900, 1000, "missing");
			// Fails the test when getFile returns instead of throwing.
			throw new AssertionError("no exception");
		} catch (CCacheException e) {
			// A missing file gives why 201.
			assertEquals(201, e.getWhy());
		}
	}

	@Test
	public void anUnavailableResourceIsLockedAndTransported() throws Exception {
		assertTrue(ask("ask=D&A=1&B=FENW&C=SAMPLEWIN" + APPLI).contains("<cc:available>2</cc:available>"));
		String wLocks = CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/LockSvc");
		String wTransports = CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/TransportSvc");
		// Either check passes, since when the pages are read the resource may be held in the locks
		// or already in the transport.
		assertTrue(wLocks.contains("X3_SOL+X3WEB_WINDOWFENW_ENG_SAMPLEWIN") || wTransports.contains("WINDOW - FENW"));
	}

	@Test
	public void aScheduledAskIsSentToTheTransportWhenItFallsDue() throws Exception {
		// The due time, two seconds ahead in HHmmss form.
		String wTime = new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis() + 2000));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/SchedulerSvc?Batch=yes&Current=21&Choice=21&Action=Add&frequency=1&time="
				+ wTime + "&server=localhost&service=16160&dossier=X3WEB&language=ENG&method=STYLE&id=SCHEDULED").contains("OK"));
		String wLog = "";
		// Polls the log every 500 ms up to 40 times, about 20 s, for this id's transport line.
		for (int wI = 0; wI < 40 && !wLog.contains("TRANSPORTSVC JOB - style Id=[SCHEDULED]"); wI++) {
			Thread.sleep(500);
			wLog = CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/CacheLogSvc");
		}
		assertTrue(wLog.contains("TRANSPORTSVC JOB - style Id=[SCHEDULED]"));
	}

	@Test
	public void asksAddedWithTheFormOfTheAddPageAreSentOneAfterTheOther() throws Exception {
		// Keeps the page text after the first "<form", where the fields are read from.
		String wForm = CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/SchedulerSvc?Current=21&Choice=21").split("<form")[1];
		for (String wId : new String[] { "FORM1", "FORM2" }) {
			// what a browser sends on the button Add: the fields of the form with their values (a
			// select its selected or first option), here for a style due 2 s later
			Map<String, String> wValues = Map.of("Action", "Add", "method", "STYLE", "id", wId, "time",
					new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis() + 2000)));
			StringBuilder wQuery = new StringBuilder();
			// Groups 1 and 2 are an input's name and value, and groups 3 and 4 are a select's name
			// and its options.
			Matcher wField = Pattern.compile("<input[^>]* name=\"([^\"]+)\"[^>]* value=\"([^\"]*)\"|<select[^>]* name=\"([^\"]+)\"[^>]*>(.*?)</select>").matcher(wForm);
			while (wField.find()) {
				String wName = wField.group(1) != null ? wField.group(1) : wField.group(3);
				String wValue = wField.group(1) != null ? wField.group(2)
						: wField.group(4).replaceAll(".*?value=\"([^\"]*)\" SELECTED.*|.*?value=\"([^\"]*)\".*", "$1$2");
				// Fields named in wValues override the page's values, and the rest are sent as
				// found.
				wQuery.append('&').append(wName).append('=').append(URLEncoder.encode(wValues.getOrDefault(wName, wValue), "UTF-8"));
			}
			// The reply is not checked. The log poll below shows whether the ask was sent, and
			// each id is confirmed before the next is added.
			CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/SchedulerSvc?" + wQuery.substring(1));
			String wLog = "";
			for (int wI = 0; wI < 40 && !wLog.contains("TRANSPORTSVC JOB - style Id=[" + wId + "]"); wI++) {
				Thread.sleep(500);
				wLog = CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/CacheLogSvc");
			}
			assertTrue(wId, wLog.contains("TRANSPORTSVC JOB - style Id=[" + wId + "]"));
		}
	}

	@Test
	public void servicePagesAnswer() throws Exception {
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/GeneratorSvc").contains("java.adapids.generator.options"));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/SchedulerSvc").contains("SchedulerSvc"));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/CacheTraceSvc").contains("SCACHE"));
		assertTrue(CX3WebTestContainer.get(sTomcat, "/WACACHESERVER/servlet/CacheLogSvc?Current=22&Choice=22").contains("LOG_log_"));
	}
}
