/*
 * Static helpers for the admin pages. One group builds HTML table rows: a label with a text input,
 * a locked value or a select. It also builds image buttons whose click handler carries an action
 * and a CAdminMvtInfo stream, and reads back form fields by name prefix. A second group talks HTTP
 * to other servers through one shared GET helper, sendGetRequest, which turns any reply that is
 * not ok into a thrown error. getFileX3WorldFromCacheServer logs failures and passes them on to
 * its caller, while sendRequestToOneAdminServer logs them and goes on.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CSortedHashtable;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.http.CClientHttp;
import com.ixvodex.util.http.CHttpException;
import com.ixvodex.util.http.CReplyHttp;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3web.cache.CCacheCliHttpAsk;
import com.ixvodex.x3web.cache.CCacheFile;
import com.ixvodex.x3web.servlet.CHtmlDoc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

class CAdminUtils {

	/**
	 * Width passed to genInputText for every text input built by genLinesTableLibAndInput.
	 */
	final static int INPUT_SIZE = 30;

	/**
	 * Relative image URLs, which the browser resolves against the admin page's own URL; the add
	 * and delete ones are used by the append and delete buttons below.
	 */
	final static String SRC_IMG_ADD_LINE = "../IMAGES/addline.gif";
	final static String SRC_IMG_INS_LINE = "../IMAGES/insertline.gif";
	final static String SRC_IMG_DEL_LINE = "../IMAGES/deleteline.gif";
	final static String SRC_IMG_DEL_LINES = "../IMAGES/deletealllines.gif";

	final static String EMPTY = "";

	final static String ATT_STYLE_INFO = "style=\"font-size:xx-small;\"";

	/**
	 * Holds no state of its own; since every method is static, it serves only as the source object
	 * handed to the tracer and the formatted log.
	 */
	final static CAdminUtils sAdminUtils = new CAdminUtils();

	/**
	 * Appends a row whose first cell is a blank placeholder and whose second cell holds the given
	 * HTML, so a nested table lines up under the input column rather than the label column.
	 */
	static void appendOneSubTable(StringBuilder aLines, String aTable) {
		StringBuilder wCells = new StringBuilder();
		wCells.append(CHtmlDoc.genTCell("TScell", "&nbsp;"));
		wCells.append(CHtmlDoc.genTCell("TScell", aTable));
		aLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
	}

	/**
	 * Collects the value of every request parameter whose name starts with the prefix, keyed by
	 * full name in a CSortedHashtable, and returns the values in that table's entry order rather
	 * than the request's enumeration order. getParameter gives only the first value of a
	 * multi-valued parameter, and no match yields an empty list, not null.
	 */
	static ArrayList<String> extractList(HttpServletRequest aRequest, String aParamIdPrefix) {
		ArrayList<String> wValues = new ArrayList<String>();
		CSortedHashtable<String, String> wHashtable = new CSortedHashtable<String, String>();
		Enumeration<?> wParamIds = aRequest.getParameterNames();
		while (wParamIds.hasMoreElements()) {
			String wParamId = (String) wParamIds.nextElement();
			if (wParamId.startsWith(aParamIdPrefix)) {
				wHashtable.put(wParamId, aRequest.getParameter(wParamId));
			}
		}
		Iterator<Map.Entry<String, String>> wIterator = wHashtable.entrySet().iterator();
		while (wIterator.hasNext()) {
			Map.Entry<String, String> wEntry = wIterator.next();
			String wValue = wEntry.getValue();
			wValues.add(wValue);
		}
		return wValues;
	}

	/**
	 * Builds an add-line image button whose target is the movement-info stream for the given table
	 * id and index.
	 */
	static String genButtonAppend(String aAction, String aTableId, int aTableIdx) {
		String wMvtInfoStream = new CAdminMvtInfo(aTableId, aTableIdx).getStream();
		return genOneMajButton(wMvtInfoStream, aAction, SRC_IMG_ADD_LINE);
	}

	/**
	 * Uses -1 as the info index when no particular line is targeted.
	 */
	static String genButtonDelete(String aAction, String aTableId, int aTableIdx) {
		return genButtonDelete(aAction, aTableId, aTableIdx, -1);
	}

	static String genButtonDelete(String aAction, String aTableId, int aTableIdx, int aInfoIdx) {
		String wMvtInfoStream = new CAdminMvtInfo(aTableId, aTableIdx, aInfoIdx).getStream();
		return genOneMajButton(wMvtInfoStream, aAction, SRC_IMG_DEL_LINE);
	}

	/**
	 * Emits an img tag whose onclick calls doMajAdapiAppInfo with the action and target id as
	 * single-quoted arguments; the action also becomes the tooltip title.
	 */
	static String genOneMajButton(String aTargetId, String aAction, String aSrc) {
		StringBuilder wAttributs = new StringBuilder();
		wAttributs.append(CHtmlDoc.genAttribut("onclick", "doMajAdapiAppInfo('" + aAction + "','" + aTargetId + "')"));
		wAttributs.append(CHtmlDoc.genAttribut("src", aSrc));
		wAttributs.append(CHtmlDoc.genAttribut("align", "absMiddle"));
		wAttributs.append(CHtmlDoc.genAttribut("style", "cursor:hand;margin-left:5px;"));
		wAttributs.append(CHtmlDoc.genAttribut("title", aAction));
		return CHtmlDoc.genImg(wAttributs.toString());
	}

	/**
	 * Wraps the single value in a one-element array, so the multi-value builder produces one row
	 * with no numbering suffix.
	 */
	static String genLineTableLibAndInput(String aLib, String aInputName, String aValue) {
		return genLineTableLibAndInput(aLib, aInputName, aValue, null, -1);
	}

	static String genLineTableLibAndInput(String aLib, String aInputName, String aValue, String aTableId, int aIdx) {
		String[] wListOfValue = new String[1];
		wListOfValue[0] = aValue;
		return genLinesTableLibAndInput(aLib, aInputName, wListOfValue, aTableId, aIdx);
	}

	static String genLinesTableLibAndInput(String aLib, String aInputName, String[] aListOfValue) {
		return genLinesTableLibAndInput(aLib, aInputName, aListOfValue, null, -1);
	}

	/**
	 * Emits one row per value, made of a label cell and a text input cell. The name gets the table
	 * index only when it is above -1 and the zero-based position only when there is more than one
	 * value, while the label gets a one-based number. For example, lib Host, name host, two values
	 * and table index 3 give labels Host (1) and Host (2) and names host_3_0 and host_3_1; one
	 * value with index -1 gives Host and host. An empty array yields an empty string.
	 */
	static String genLinesTableLibAndInput(String aLib, String aInputName, String[] aListOfValue, String aTableId, int aTableIdx) {
		StringBuilder wLines = new StringBuilder();
		int wMax = aListOfValue.length;
		for (int wI = 0; wI < wMax; wI++) {
			int wNum = wI + 1;
			StringBuilder wCells = new StringBuilder();
			StringBuilder wSB = new StringBuilder();
			wSB.append(aLib);
			if (wMax > 1)
				wSB.append(" (").append(wNum).append(')');
			wCells.append(CHtmlDoc.genTCell("TScell", wSB.toString()));
			StringBuilder wCell = new StringBuilder();

			wSB = new StringBuilder();
			wSB.append(aInputName);
			if (aTableIdx > -1)
				wSB.append('_').append(aTableIdx);
			if (wMax > 1)
				wSB.append('_').append(wI);
			// The first argument is the name with an oText prefix and the third is the bare name,
			// so both forms stay in step for the same field.
			wCell.append(CHtmlDoc.genInputText("oText" + wSB.toString(), INPUT_SIZE, wSB.toString(), aListOfValue[wI]));
			wCells.append(CHtmlDoc.genTCell("TScellInput", wCell.toString()));
			wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		}
		return wLines.toString();
	}

	/**
	 * The value sits in a span, not a form field, so it is shown on the page but not submitted
	 * with the form.
	 */
	static String genLineTableLibAndLockValue(String aLib, String aValue) {
		StringBuilder wCells = new StringBuilder();
		wCells.append(CHtmlDoc.genTCell("TScell", aLib));
		wCells.append(CHtmlDoc.genTCell("TScellInputLock", CHtmlDoc.genSpan(null, aValue)));
		return CHtmlDoc.genTLine("TSline", wCells.toString());
	}

	static String genLineTableLibAndSelect(String aLib, String aInputName, String[] aValues, String[] aLibs, int aSelectedOption) {
		StringBuilder wCells = new StringBuilder();
		wCells.append(CHtmlDoc.genTCell("TScell", aLib));
		wCells.append(CHtmlDoc.genTCell("TScellInputLock", CHtmlDoc.genSelect(aInputName, aValues, aLibs, aSelectedOption)));
		return CHtmlDoc.genTLine("TSline", wCells.toString());
	}

	static String getFileX3WorldFromCacheServer(ITracer aTracer, String aHost, String aPort, String aVirtPath) throws Exception {
		StringBuilder wSB = new StringBuilder(64).append(".getFileX3WorldFromCacheServer\t");
		CStringFacilities.addInStringDescr(wSB, "Host", aHost);
		CStringFacilities.addInStringDescr(wSB, "Port", aPort);
		CStringFacilities.addInStringDescr(wSB, "VirtPath", aVirtPath);
		aTracer.trace(sAdminUtils, wSB);

		StringBuilder wBaseUrl = new StringBuilder(64).append("http://");
		wBaseUrl.append(aHost).append(':').append(aPort).append(aVirtPath);
		return getFileX3WorldFromCacheServer(aTracer, wBaseUrl.toString());
	}

	/**
	 * Asks the CacheSvc servlet for a cached file with a GET whose query comes from
	 * CCacheCliHttpAsk.toUrlParams, then returns only the text inside the cr:CONTENT tag of the
	 * reply.
	 */
	private static String getFileX3WorldFromCacheServer(ITracer aTracer, String aBaseUrl) throws Exception {
		StringBuilder wSBt1 = new StringBuilder(".getFileX3WorldFromCacheServer\t");
		CStringFacilities.addInStringDescr(wSBt1, "BaseUrl", aBaseUrl);
		aTracer.trace(sAdminUtils, wSBt1);

		// Construction de la demande de x3world
		CCacheFile wX3WorldFile = new CCacheFile(900, 1000, "x3world");
		CCacheCliHttpAsk wCacheCliHttpAsk = new CCacheCliHttpAsk('F', wX3WorldFile);
		StringBuilder wSBRequestUrl = new StringBuilder(128);
		wSBRequestUrl.append("servlet/CacheSvc").append('?');
		wSBRequestUrl.append(wCacheCliHttpAsk.toUrlParams());
		StringBuilder wSBt2 = new StringBuilder(".getFileX3WorldFromCacheServer\t");
		CStringFacilities.addInStringDescr(wSBt2, "RequestUrl", wSBRequestUrl.toString());
		aTracer.trace(sAdminUtils, wSBt2);

		try {
			StringBuilder wSBL = new StringBuilder(128).append("SEND REQUEST GET FILE X3WORLD\u00a7");
			CStringFacilities.addInStringDescr(wSBL, "BaseUrl", aBaseUrl);
			CStringFacilities.addInStringDescr(wSBL, "<br>RequestUrl", "servlet/CacheSvc");
			CMiscLogSvc.getFormatedLog().logLine(sAdminUtils, wSBL.toString());

			CReplyHttp wReply = sendGetRequest(aTracer, aBaseUrl, wSBRequestUrl.toString());
			CMiscLogSvc.getFormatedLog().logText(CStringFacilities.toStringDescr("Reply", wReply.toStringDescr()));

			// sendGetRequest has already thrown for a reply that is not ok; this check also covers
			// a reply marked ok that still carries an exception.
			if (wReply.hasException())
				throw wReply.getException();
			// Decodes the reply bytes with the platform default charset.
			String wData = new String(wReply.getData());
			wData = CXmlFacilities.extractXmlTagValue(wData, "cr:CONTENT");
			StringBuilder wSBt3 = new StringBuilder(".getFileX3WorldFromCacheServer\t");
			CStringFacilities.addInStringDescr(wSBt3, "Reply", wReply.toStringDescr());
			CStringFacilities.addInStringDescr(wSBt3, "Data", wData);
			aTracer.trace(sAdminUtils, wSBt3);
			return wData;
		} catch (Exception e) {
			CMiscLogSvc.getFormatedLog().logErr(CStringFacilities.toStringDescr("ERROR", CException.eInString(e)));
			throw e;
		}
	}

	static void sendRequestToOneAdminServer(ITracer aTracer, CAdminContext aContext, String aHost, String aPort) {
		StringBuilder wBaseUrl = new StringBuilder(128).append("http://");
		wBaseUrl.append(aHost).append(':').append(aPort).append("/misc");
		sendRequestToOneAdminServer(aTracer, aContext, wBaseUrl.toString());
	}

	/**
	 * Sends the context's AdminSvc request to one server, with dontpropagate=yes appended after an
	 * ampersand. The reply is only logged, and any failure is logged and swallowed, so the caller
	 * gets no signal of success or failure.
	 */
	static void sendRequestToOneAdminServer(ITracer aTracer, CAdminContext aContext, String aBaseUrl) {
		StringBuilder wSBUrl = new StringBuilder(128);
		wSBUrl.append(aContext.toUrl("/servlet/AdminSvc"));
		wSBUrl.append('&');
		wSBUrl.append("dontpropagate");
		wSBUrl.append("=yes");
		StringBuilder wSBt2 = new StringBuilder(".sendRequestToOneAdminServer\t");
		CStringFacilities.addInStringDescr(wSBt2, "BaseUrl", aBaseUrl);
		CStringFacilities.addInStringDescr(wSBt2, "Url", wSBUrl.toString());
		aTracer.trace(sAdminUtils, wSBt2);

		try {
			StringBuilder wSBL = new StringBuilder(128).append("SEND REQUEST ADMIN\u00a7");
			CStringFacilities.addInStringDescr(wSBL, "BaseUrl", aBaseUrl);
			CStringFacilities.addInStringDescr(wSBL, "<br>RequestUrl", wSBUrl.toString());
			CMiscLogSvc.getFormatedLog().logLine(sAdminUtils, wSBL.toString());

			CReplyHttp wReply = sendGetRequest(aTracer, aBaseUrl, wSBUrl.toString());
			CMiscLogSvc.getFormatedLog().logText(CStringFacilities.toStringDescr("Reply", wReply.toStringDescr()));

		} catch (Exception e) {
			CMiscLogSvc.getFormatedLog().logErr(CStringFacilities.toStringDescr("ERROR", CException.eInString(e)));
		}
	}

	/**
	 * Issues a GET relative to the base URL. A reply that is not ok becomes a throwable: the
	 * reply's own exception when it has one, otherwise a CHttpException built from the reply
	 * message; it is traced, then thrown. Every throwable, checked or not, is rethrown unwrapped
	 * through sneakyThrow.
	 */
	private static CReplyHttp sendGetRequest(ITracer aTracer, String aBaseUrl, String aRequestUrl) throws Exception {
		try {
			CClientHttp wClient = new CClientHttp(aBaseUrl, null);
			CReplyHttp wReply = wClient.httpGet(aRequestUrl);
			if (!wReply.isOk()) {
				Throwable wError;
				if (wReply.hasException()) {
					wError = wReply.getException();
				} else {
					wError = new CHttpException(3, wReply.getMessage());
				}
				aTracer.trace("sendGetRequest", wError);
				throw wError;
			}
			return wReply;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Relance n'importe quel Throwable sans l'envelopper
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable aThrown) throws T {
		// Type erasure makes this cast unchecked at run time, so the original throwable is thrown
		// as is; the RuntimeException return type lets callers write throw sneakyThrow(e) so the
		// compiler sees that path end.
		throw (T) aThrown;
	}
}
