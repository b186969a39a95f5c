/*
 * Tests WAWEBSERVER in a Tomcat tied to a loopback X3 runtime whose sessions are made by
 * CSessionScreenStandIn.FACTORY; both start once before the tests and end after them. Every
 * request goes through one HttpClient per test instance, whose CookieManager keeps the cookies the
 * server sets between the calls of a test. send does a GET, or a POST when it is given a body;
 * request wraps an action in an RQ element for RequestSvc, and open sends action 37 to open an X3
 * session. Each test uses its own session id so the tests do not meet in one session, and most end
 * with action 39, which closes it.
 */
package com.ixvodex.x3web.wawebserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.server.ixvodex.CSessionScreenStandIn;
import com.ixvodex.x3web.cache.CCacheCli;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WAWEBSERVER in the container, its X3 sessions on a loopback runtime (its screens those of
 * the stand-in CSessionScreenStandIn, its values the files of 002_com/run/FILES/data): a session
 * opened, polled and closed through RequestSvc, a function opened on its window (its description
 * from WACACHESERVER), the formatter of the session, the blobs of a window, an office document put
 * back and the splash, a file uploaded then read back, the error replies.
 */
public class CRequestSvcTest {

	private static CX3Runtime sRuntime;
	private static Tomcat sTomcat;

	@BeforeClass
	public static void start() throws Exception {
		// The runtime starts first: the container is started with its adxd port, and the session
		// factory is set before any session is opened.
		sRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		int wPort = sRuntime.getAdxdPort();
		sRuntime.getIxvodexService().setSessionFactory(CSessionScreenStandIn.FACTORY);
		sTomcat = CX3WebTestContainer.start(false, wPort);
		// the description of the window of the function GESAUS, in the folder of the cache server
		Path wFens = CX3WebTestContainer.ROOT.resolve("FILES/data/SOURCE/X3_SOL/X3_PUB/X3WEB/GEN/ENG/FENS");
		Files.createDirectories(wFens);
		// NLI="10" here is what functionOpenedOnItsWindow finds back as window_nli="10".
		Files.writeString(wFens.resolve("WGESAUS.xml"), "<ADXDESC><WIND NAM=\"WGESAUS\" TYF=\"1\" WTY=\"1\" NLI=\"10\" NCO=\"40\" TIM=\"0\"/></ADXDESC>");
		// the files of the stand-in (settings, splash, the window WBLOBS and its blobs), copied
		CSessionScreenStandIn.sDataRoot = CX3WebTestContainer.ROOT.resolve("FILES/data");
		CX3WebTestContainer.copy("002_com/run/FILES/data/STANDIN", CSessionScreenStandIn.sDataRoot.resolve("STANDIN"));
		CX3WebTestContainer.copy("002_com/run/FILES/data/SOURCE/X3_SOL/X3_PUB/X3WEB/GEN/ENG/FENS/WBLOBS.xml", wFens.resolve("WBLOBS.xml"));
	}

	@AfterClass
	public static void stop() throws Exception {
		CX3WebTestContainer.stop(sTomcat);
		// The container stops before the runtime it talks to.
		sRuntime.endServices();
	}

	/**
	 * JUnit makes a new instance for each test, so each test has a new client and cookie store,
	 * and no cookie passes from one test to another.
	 */
	private final HttpClient pClient = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/**
	 * Without a body the request is a GET and aType is not used; with one it is a POST with aType
	 * as Content-Type. The body is read as a string whatever the status, so callers check
	 * statusCode where it matters.
	 */
	private HttpResponse<String> send(String aPath, String aType, String aBody) throws Exception {
		URI wUri = URI.create("http://localhost:" + sTomcat.getConnector().getLocalPort() + "/WAWEBSERVER/servlet/" + aPath);
		HttpRequest.Builder wRequest = HttpRequest.newBuilder(wUri);
		if (aBody != null) wRequest.header("Content-Type", aType).POST(HttpRequest.BodyPublishers.ofString(aBody));
		return pClient.send(wRequest.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** the request aAction of the connection 1 of the X3 session aX3Id, its action element aActionXml */
	private HttpResponse<String> request(String aX3Id, int aAction, String aActionXml) throws Exception {
		// For example request("SPOLL", 20, "<A I=\"20\"/>") posts <RQ ID="20" C="1"><A
		// I="20"/></RQ> to RequestSvc?x3.hsid=SPOLL&x3.act=20, so the action number goes both in
		// the query and in ID.
		return send("RequestSvc?x3.hsid=" + aX3Id + "&x3.act=" + aAction, "text/xml", "<RQ ID=\"" + aAction + "\" C=\"1\">" + aActionXml + "</RQ>");
	}

	/**
	 * Action 37 carries ENG, localhost and the adxd port of the loopback runtime, the folder
	 * aFolder, x3 and ADMIN, with the url of RequestSvc in CF. The reply body is returned whatever
	 * its status.
	 */
	private String open(String aX3Id, String aFolder) throws Exception {
		return request(aX3Id, 37, "<A I=\"37\" b=\"\" c=\"ENG\" d=\"\" e=\"localhost\" f=\"" + sRuntime.getAdxdPort() + "\" g=\"" + aFolder
				+ "\" h=\"x3\" i=\"\">ADMIN</A><CF><url.server.request>/WAWEBSERVER/servlet/RequestSvc</url.server.request></CF>").body();
	}

	@Test
	public void sessionOpenedPolledAndClosed() throws Exception {
		String wOpen = open("SPOLL", "X3WEB");
		// A="1,37,37,1," holds connection 1, the action twice and a last field of 1, where the
		// failed open in badRequestsGetErrorReplies gives 0.
		assertTrue(wOpen, wOpen.contains("<RP A=\"1,37,37,1,\"") && wOpen.contains("<technoId>7</technoId>"));
		assertTrue(request("SPOLL", 20, "<A I=\"20\"/>").body().contains("<RP A=\"1,20,20,1,\""));
		// Fetched with GET, the administrator page must list the open session SPOLL.
		String wAdmin = send("AdministratorSvc", null, null).body();
		assertTrue(wAdmin, wAdmin.contains("SPOLL"));
		assertTrue(request("SPOLL", 39, "<A I=\"39\"/>").body().contains("<RP A=\"1,39,39,1,\""));
		// After action 39 the session is gone, so a poll on it is refused with 401.
		assertEquals(401, request("SPOLL", 20, "<A I=\"20\"/>").statusCode());
	}

	@Test
	public void functionOpenedOnItsWindow() throws Exception {
		open("SFUNC", "X3WEB");
		// Action 1076 with d=GESAUS opens the function; W and window_nli come from the description
		// WGESAUS written in start.
		String wFunction = request("SFUNC", 1076, "<A I=\"1076\" b=\"A\" c=\"1\" d=\"GESAUS\"/>").body();
		assertTrue(wFunction, wFunction.contains("<RP A=\"1,1076,1076,1,\"") && wFunction.contains("<R I=\"GESAUS\"")
				&& wFunction.contains("W=\"WGESAUS\"") && wFunction.contains("window_nli=\"10\""));
		// a window with no description: an error reply
		HttpResponse<String> wNoDescr = request("SFUNC", 1076, "<A I=\"1076\" b=\"A\" c=\"1\" d=\"NODESCR\"/>");
		// The window name is W followed by the function code, so NODESCR looks for WNODESCR, which
		// has no file.
		assertTrue(wNoDescr.body(), wNoDescr.statusCode() == 500 && wNoDescr.body().contains("window WNODESCR"));
		// Closes the session so it is not left open in the runtime.
		request("SFUNC", 39, "<A I=\"39\"/>");
	}

	@Test
	public void formaterUsesTheSessionSettings() throws Exception {
		open("SFMT", "X3WEB");
		// The number comes back as [   1234567,50], with a comma as decimal sign, and 20240315
		// comes back as [15 MAR 2024]; the session opened above supplies the settings.
		String wDone = send("FormaterSvc?x3.hsid=SFMT&C=1", "text/xml", "<formaterSvc action=\"formatRoughToShow\"><do fmt=\"N3:10.2\" idx=\"1\">1234567.5</do>"
				+ "<do fmt=\"D:DD[ ]MMM[ ]YYYY\" idx=\"2\">20240315</do></formaterSvc>").body();
		assertTrue(wDone, wDone.contains("[   1234567,50]") && wDone.contains("[15 MAR 2024]"));
		request("SFMT", 39, "<A I=\"39\"/>");
	}

	@Test
	public void blobsOfTheWindowOfficeRoundTripAndSplash() throws Exception {
		open("SBLOB", "X3WEB");
		// Opening the function BLOBS loads the window WBLOBS copied in start, whose blobs are read
		// below.
		request("SBLOB", 1076, "<A I=\"1076\" b=\"A\" c=\"1\" d=\"BLOBS\"/>");
		Path wStandIn = CSessionScreenStandIn.sDataRoot.resolve("STANDIN");
		// BlobSvc gives the content of the blob A,A,A1, the same text as the file IMAGE.txt.
		assertEquals(Files.readString(wStandIn.resolve("IMAGE.txt")), send("BlobSvc?x3.hsid=SBLOB&xCONNECTNUM=1&xADXID=A,A,A1", null, null).body());
		String wOffice = "OfficeSvc/Office/File1.svc?x3.hsid=SBLOB&xCONNECTNUM=1&xADXID=A,A,A2";
		assertEquals(Files.readString(wStandIn.resolve("DOC.txt")), send(wOffice, null, null).body());
		// the document put, carried to the session by the next action: stored in its file, then got
		URI wUri = URI.create("http://localhost:" + sTomcat.getConnector().getLocalPort() + "/WAWEBSERVER/servlet/" + wOffice);
		// 204 is No Content: the PUT answers with no body.
		assertEquals(204, pClient.send(HttpRequest.newBuilder(wUri).PUT(HttpRequest.BodyPublishers.ofString("A new document")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
		// Action 1025 names the blob A,A,A2 with the type BLOB.
		request("SBLOB", 1025, "<A I=\"1025\"><V><adxid>A,A,A2</adxid><resu typ=\"BLOB\"/></V></A>");
		assertEquals("A new document", Files.readString(wStandIn.resolve("DOC.txt")));
		// The file and a new GET of the document both give the text that was put.
		assertEquals("A new document", send(wOffice, null, null).body());
		String wSplash = send("SplashSvc?x3.hsid=SBLOB&C=1", null, null).body();
		// The splash reply must hold the serial number and the distributor checked here.
		assertTrue(wSplash, wSplash.contains("<serialnum>STANDIN00042</serialnum>") && wSplash.contains("<string>Test distributor</string>"));
		request("SBLOB", 39, "<A I=\"39\"/>");
	}

	@Test
	public void officeDocumentReplacedByAnUploadedFileOnly() throws Exception {
		open("SREPL", "X3WEB");
		request("SREPL", 1076, "<A I=\"1076\" b=\"A\" c=\"1\" d=\"BLOBS\"/>");
		// A multipart body built by hand with the boundary B: the connection number, the format
		// XML and the file replace.txt.
		String wBody = "--B\r\nContent-Disposition: form-data; name=\"xCONNECTNUM\"\r\n\r\n1\r\n--B\r\nContent-Disposition: form-data; name=\"xFORMAT\"\r\n\r\nXML\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"replace.txt\"\r\nContent-Type: text/plain\r\n\r\nReplacing text\r\n--B--\r\n";
		// The regex keeps only the text of absolutePath; without that tag replaceAll leaves the
		// whole reply, and the next check fails.
		String wPath = send("UploadSvc?x3.hsid=SREPL", "multipart/form-data; boundary=B", wBody).body().replaceAll("(?s).*<absolutePath>([^<]*)</absolutePath>.*", "$1");
		// The query ends with xREPLACEBY=, so the path appended names the file sent in place of
		// the document A,A,A2.
		String wOffice = "OfficeSvc/Office/File1.svc?x3.hsid=SREPL&xCONNECTNUM=1&xADXID=A,A,A2&xREPLACEBY=";
		assertEquals("Replacing text", send(wOffice + wPath, null, null).body());
		// a file outside the folder of the uploads is not read
		String wImage = CSessionScreenStandIn.sDataRoot.resolve("STANDIN/IMAGE.txt").toString().replace('\\', '/');
		HttpResponse<String> wOutside = send(wOffice + wImage, null, null);
		// The reply must be an error and must not hold the content of IMAGE.txt.
		assertTrue(wOutside.body(), wOutside.statusCode() == 500 && !wOutside.body().contains(Files.readString(CSessionScreenStandIn.sDataRoot.resolve("STANDIN/IMAGE.txt"))));
		// The reply to $RESTAUR is not checked.
		send(wOffice + "$RESTAUR", null, null);
		request("SREPL", 39, "<A I=\"39\"/>");
	}

	@Test
	public void fileUploadedThenReadBack() throws Exception {
		open("SUPLOAD", "X3WEB");
		String wBody = "--B\r\nContent-Disposition: form-data; name=\"xCONNECTNUM\"\r\n\r\n1\r\n--B\r\nContent-Disposition: form-data; name=\"xFORMAT\"\r\n\r\nXML\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"upload.txt\"\r\nContent-Type: text/plain\r\n\r\nUploaded text\r\n--B--\r\n";
		String wReply = send("UploadSvc?x3.hsid=SUPLOAD", "multipart/form-data; boundary=B", wBody).body();
		// The name the file is stored under, cut from the reply as above; it must end with the
		// original name upload.txt.
		String wName = wReply.replaceAll("(?s).*<filesystemname>([^<]*)</filesystemname>.*", "$1");
		assertTrue(wReply, wName.endsWith("upload.txt") && wReply.contains("<originalfilename>upload.txt</originalfilename>"));
		// ReadTempSvc, given that name, returns the uploaded text.
		assertEquals("Uploaded text", send("ReadTempSvc?xFILE=" + wName, null, null).body());
		request("SUPLOAD", 39, "<A I=\"39\"/>");
	}

	@Test
	public void interfaceWithAnItemWithoutValueStaysReadable() throws Exception {
		// A cache client built directly on the container's data and tool folders and set to the
		// X3WEB application through the runtime's adxd port, so no HTTP request is made here.
		CCacheCli wCache = new CCacheCli(CTracerNull.getInstance(), "ENG", CX3WebTestContainer.ROOT.resolve("FILES/data").toString(),
				CX3WebTestContainer.ROOT.resolve("FILES/tool").toString());
		wCache.setAdapiApplicationBySSD("localhost", sRuntime.getAdxdPort(), "X3WEB");
		CEbisClient wClient = new CEbisClient(CTracerNull.getInstance());
		wClient.getEbisContext().setName("IFACE");
		CXmlAccessInterface wInterface = new CXmlAccessInterface(null, wCache, new CXmlTools(CTracerNull.getInstance()));
		// The item TIT1 has no VALUE; setXml must still read the next item, whose value becomes
		// the help location of the client.
		wInterface.setXml(wClient, "<INTERFACE><ITEM NAME=\"TIT1\"/><ITEM NAME=\"HELPLOC\" VALUE=\"http://help\"/></INTERFACE>");
		assertEquals("http://help", wClient.getHelpUserLocation());
		// Writing the interface back as XML keeps that value.
		assertTrue(wInterface.getXmlString(wClient).contains("http://help"));
	}

	/** an image aSize pixels square of random colours, written in aFormat */
	private static byte[] image(String aFormat, int aSize) throws Exception {
		// TYPE_INT_RGB has no alpha channel, which the jpeg writer does not accept; ImageIO.write
		// returns false when no writer fits aFormat, and the assertion catches that.
		BufferedImage wImage = new BufferedImage(aSize, aSize, BufferedImage.TYPE_INT_RGB);
		// The fixed seed 22 gives the same pixels, and so the same image bytes, on each run.
		Random wRandom = new Random(22);
		// nextInt(0x1000000) gives any 24-bit RGB value, from 0 to 0xFFFFFF; such noise compresses
		// badly, which keeps the 200-pixel jpeg over 10240 bytes.
		for (int wX = 0; wX < aSize; wX++) for (int wY = 0; wY < aSize; wY++) wImage.setRGB(wX, wY, wRandom.nextInt(0x1000000));
		ByteArrayOutputStream wOut = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(wImage, aFormat, wOut));
		return wOut.toByteArray();
	}

	/** the reply of UploadSvc to the file aName (type aType, content aData) sent as an image for the X3 session aX3Id */
	private String uploadImage(String aX3Id, String aName, String aType, byte[] aData) throws Exception {
		// The image bytes become chars through ISO-8859-1 and are sent in that charset, which maps
		// each char back to its byte, so they reach the server unchanged; UTF-8 would write each
		// byte above 127 as two bytes.
		String wBody = "--B\r\nContent-Disposition: form-data; name=\"xCONNECTNUM\"\r\n\r\n1\r\n--B\r\nContent-Disposition: form-data; name=\"xFORMAT\"\r\n\r\nXML\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"xTYPE\"\r\n\r\nimage\r\n--B\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"" + aName
				+ "\"\r\nContent-Type: " + aType + "\r\n\r\n" + new String(aData, StandardCharsets.ISO_8859_1) + "\r\n--B--\r\n";
		URI wUri = URI.create("http://localhost:" + sTomcat.getConnector().getLocalPort() + "/WAWEBSERVER/servlet/UploadSvc?x3.hsid=" + aX3Id);
		return pClient.send(HttpRequest.newBuilder(wUri).header("Content-Type", "multipart/form-data; boundary=B")
				.POST(HttpRequest.BodyPublishers.ofString(wBody, StandardCharsets.ISO_8859_1)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	public void gifAndJpegOverTenKilobytesUploadedAsImages() throws Exception {
		open("SIMAGE", "X3WEB");
		byte[] wGif = image("gif", 4);
		// A GIF starts with the six-byte signature GIF89a, which shows the writer produced a GIF.
		assertEquals("GIF89a", new String(wGif, 0, 6, StandardCharsets.ISO_8859_1));
		String wReply = uploadImage("SIMAGE", "image.gif", "image/gif", wGif);
		assertTrue(wReply, wReply.contains("<filesystemname>") && wReply.contains("<originalfilename>image.gif</originalfilename>"));
		// over 10240 bytes, the size above which the upload is kept in a file rather than in memory
		byte[] wJpeg = image("jpeg", 200);
		// 200 by 200 random pixels go over the 10240 bytes, which the test needs.
		assertTrue(wJpeg.length > 10240);
		wReply = uploadImage("SIMAGE", "image.jpg", "image/jpeg", wJpeg);
		assertTrue(wReply, wReply.contains("<filesystemname>") && wReply.contains("<originalfilename>image.jpg</originalfilename>"));
		request("SIMAGE", 39, "<A I=\"39\"/>");
	}

	@Test
	public void aRequestOfAnUnknownKindClosesItsSessionAsItsReplySays() throws Exception {
		open("SCLOSED", "X3WEB");
		// Sent with the Content-Type text/plain, where request sends text/xml; the reply says the
		// session is closed and the next poll gets 401.
		assertTrue(send("RequestSvc?x3.hsid=SCLOSED&x3.act=20", "text/plain", "<RQ ID=\"20\" C=\"1\"><A I=\"20\"/></RQ>").body().contains("The session is closed."));
		assertEquals(401, request("SCLOSED", 20, "<A I=\"20\"/>").statusCode());
	}

	@Test
	public void badRequestsGetErrorReplies() throws Exception {
		// An upload with no session id and an empty multipart body: the reply is a script whose
		// pResult is "0".
		assertTrue(send("UploadSvc", "multipart/form-data; boundary=B", "--B--\r\n").body().contains("var pResult=\"0\""));
		String wNoApp = open("SNOAPP", "NOAPP");
		// The folder NOAPP has no X3 application, so the open fails: the last field of RP A is 0
		// and the message names the folder.
		assertTrue(wNoApp, wNoApp.contains("<RP A=\"1,37,37,0,\"") && wNoApp.contains("No X3 application for the folder NOAPP"));
		open("SBADACT", "X3WEB");
		// Action 15 is not run by RequestSvc, and its reply says so.
		assertTrue(request("SBADACT", 15, "<A I=\"15\"/>").body().contains("Action not run by the request server"));
	}
}
