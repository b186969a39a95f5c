/*
 * Renders the page for one administered connection and carries out its Kill button. genDoc first
 * checks that the context's session key names an existing connection and closes that connection
 * when Kill was posted. It then either redirects to the sessions view or builds the page. The page
 * embeds the session as an xml element with id SESSION, whose fields the table spans bind to
 * through datasrc and datafld, and adds a browser information block and a form. Kills and kill
 * failures are written to the formatted log.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

import javax.servlet.http.HttpSession;

/**
 * Page d'administration d'une session.
 */
public class CAdminPageSession extends CPage {

	private final static String PAGE_TITLE = "admin.session";
	
	/**
	 * Action value compared with the context action in genDoc to decide whether to close the
	 * connection.
	 */
	public final static String BTN_KILL = "Kill";
	private final static String LIB_BTN_KILL = "admin.session.btn.kill";

	private final static String LIB_FLDSET_SESSION = "admin.session.legend.session";

	private final static String LIB_SESSID = "admin.session.id";
	private final static String LIB_CONNID = "admin.session.connection";
	private final static String LIB_HTTPID = "admin.session.http";
	private final static String LIB_DATE = "admin.session.date";
	private final static String LIB_PID = "admin.session.pid";
	private final static String LIB_FLDSET_BROWSER = "admin.session.legend.browser";

	private final static String LIB_METHOD_GENDOC = "genDoc";
	private final static String LIB_XMLSESSION = "XmlSession";

	private final static String ATTRS_DATASRC = "datasrc";
	private final static String ATTRS_DATAFLD = "datafld";

	private final static String FLDID_ID = "hiddenkey";
	private final static String FLDID_CONNECTION = "cnxnum";
	private final static String FLDID_HTTP = "sessionId";
	private final static String FLDID_DATE = "date";
	private final static String FLDID_PID = "pid";

	private final static String SESSION = "SESSION";
	/**
	 * The reference "#SESSION" points the bound spans at the xml element whose id is SESSION.
	 */
	private final static String DATASRC_SESSION = "#" + SESSION;

	private final static String ERR_NOSESSION_KEY = "admin.session.nokey";
	private final static String ERR_CANT_KILL = "admin.session.cantkill";
	private final static String INFO_SESSION_KILLED = "admin.session.session.killed";
	private final static String INFO_CONNEXION_KILLED = "admin.session.connection.killed";

	private CAdminSvc pSvc;
	private CResources pResources;
	private ITracer pTracer;

	/**
	 * Construit la page de session.
	 * 
	 * @param aSvc le service web
	 * @param aTraceSvc le service de trace
	 * @param aMenu le menu union
	 */
	public CAdminPageSession(CAdminSvc aSvc, CX3WebTraceSvc aTraceSvc, CMenu aMenu) {
		super(aSvc, aMenu, PAGE_TITLE);

		pSvc = aSvc;
		pResources = aSvc.getResources();
		pTracer = aTraceSvc.getTracer();
	}

	/**
	 * Genere la page des session.
	 */
	public CServletResponse genDoc(CAdminContext aContext) throws CServletException {

		aContext.setCurrent(CAdminContext.PAGE_ADMIN_SESSION);

		// An empty key, or one the administrator does not know, sends the user to the sessions
		// view with an error, whatever the action.
		if (aContext.hasSessionKey()
			&& pSvc.getAdministrator().isConnectionsExists(aContext.getSessionKey())) {

			if (aContext.getAction().equals(BTN_KILL)) {
				try {
					CRequestConnections wConnections =
						pSvc.getAdministrator().closeConnectionWithKey(aContext.getSessionKey());

					// The HTTP session is read only so its id can be logged; a null session is
					// logged with an empty id.
					HttpSession wSession = (HttpSession) wConnections.getHttpSession();

					// The context error field carries the result message: the connection-killed
					// text, replaced by the session-killed text when no connection remains.
					aContext.setError(pResources.getMessage(INFO_CONNEXION_KILLED));
					if (wConnections.isEmpty())
						aContext.setError(pResources.getMessage(INFO_SESSION_KILLED));

					String id = "";
					if (wSession != null)
						id = wSession.getId();
					logKillOneConnection(aContext.getSessionKey(), id, aContext.getError());
					// A successful kill selects the sessions view as the next page; a failed one
					// leaves the choice unchanged and only sets the error.
					aContext.setChoice(CAdminContext.PAGE_ADMIN_VIEW);
				} catch (CX3WebException e) {
					String wMess = pResources.getMessage(ERR_CANT_KILL);
					aContext.setError(wMess);
					logKillOneConnection(aContext.getSessionKey(), e);
				}
			}
		} else {
			aContext.setError(pResources.getMessage(ERR_NOSESSION_KEY));
			aContext.setChoice(CAdminContext.PAGE_ADMIN_VIEW);
		}

		// The action is cleared after the kill handling, whatever its outcome.
		aContext.razAction();

		// On redirect the session key is dropped first, so the redirected context no longer names
		// this connection.
		if (aContext.mustRedirect()) {
			aContext.setSessionKey(null);
		}

		if (aContext.mustRedirect()) {
			return redirect(aContext);
		} else {
			aContext.setCurrent(CAdminContext.PAGE_ADMIN_SESSION);

			// The body is built in this order: title, sub-menu, any error, the form holding the
			// hidden context and the Kill button, the XML data, the session table, and the browser
			// block.
			StringBuilder wBody = new StringBuilder();
			wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
			wBody.append(genMenu(CAdminContext.PAGE_ADMIN_SESSION));

			if (aContext.hasError())
				wBody.append(genError(aContext.getError()));

			StringBuilder wForm = new StringBuilder();

			wForm.append(aContext.toHtml());
			wForm.append(genButtons());

			wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));

			try {
				// If fetching the session XML fails, the exception text is shown in a TError
				// paragraph. The table spans are still emitted, with nothing to bind to.
				String wXml = pSvc.getAdministrator().getXmlSession(aContext.getSessionKey());
				if (pTracer.traceLevelFilter(1)) {
					// The trace buffer is taken from the tracer, filled, traced at level 1 and
					// handed back; this runs only when level 1 is enabled.
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_GENDOC);
					wTB.appendDescr(LIB_XMLSESSION, new String[] { wXml });
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				wBody.append(
					CHtmlDoc.genTag(
						"xml",
						null,
						wXml,
						CHtmlDoc.genAttributId(SESSION)));
			} catch (Exception e) {
				wBody.append(CHtmlDoc.genParagraph("TError", CException.eInString(e)));
			}

			StringBuilder wLines = new StringBuilder();
			StringBuilder wCells;

			// Each row pairs a resource label with a span bound to one field of the SESSION XML:
			// hiddenkey, cnxnum, sessionId, date and pid.
			wCells = new StringBuilder().append(genLibCell(pResources.getLabel(LIB_SESSID)))
										.append(genDataCellSession(FLDID_ID));
			addInLines(wLines, wCells);

			wCells = new StringBuilder().append(genLibCell(pResources.getLabel(LIB_CONNID)))
										.append(genDataCellSession(FLDID_CONNECTION));
			addInLines(wLines, wCells);

			wCells = new StringBuilder().append(genLibCell(pResources.getLabel(LIB_HTTPID)))
										.append(genDataCellSession(FLDID_HTTP));
			addInLines(wLines, wCells);

			wCells = new StringBuilder().append(genLibCell(pResources.getLabel(LIB_DATE)))
										.append(genDataCellSession(FLDID_DATE));
			addInLines(wLines, wCells);

			wCells = new StringBuilder().append(genLibCell(pResources.getLabel(LIB_PID)))
										.append(genDataCellSession(FLDID_PID));
			addInLines(wLines, wCells);

			StringBuilder wAttrs = new StringBuilder();
			wAttrs.append(CHtmlDoc.genAttributClass("TStable"));
			wBody.append(
				CHtmlDoc.genFiedlset(
					pResources.getLabel(LIB_FLDSET_SESSION),
					CHtmlDoc.genTable(wLines.toString(), wAttrs.toString())));

			appendBrowserBloc(wBody, aContext);

			return new CServletResponse(getTitle(), genHeader(), wBody.toString());
		}
	}

	void logKillOneConnection(String aConnectionKey, CX3WebException e) {
		StringBuilder wSB1 = new StringBuilder();
		// The failure entry is the key line, followed by the exception itself through logErr.
		wSB1.append("ADMIN KILL ONE CONNEXION : \u00c2\u00a7");
		CStringFacilities.addInStringDescr(wSB1, "Connection Key", aConnectionKey);
		CX3WebLogSvc.getFormatedLog().logLine(this, wSB1.toString());
		CX3WebLogSvc.getFormatedLog().logErr(e);
	}

	void logKillOneConnection(String aConnectionKey, String aSessionId, String aMessage) {
		StringBuilder wSB1 = new StringBuilder();
		// The success entry holds the HTTP session id, the connection key and, on a new line, the
		// result message set in genDoc.
		wSB1.append("ADMIN KILL ONE CONNEXION IN : ").append(aSessionId).append('\u00a7');
		CStringFacilities.addInStringDescr(wSB1, "Connection Key", aConnectionKey);
		wSB1.append('\n').append(aMessage);
		CX3WebLogSvc.getFormatedLog().logLine(this, wSB1.toString());
	}

	private void appendBrowserBloc(StringBuilder aBody, CAdminContext aContext) {

		StringBuilder wLines = new StringBuilder();
		StringBuilder wCells = new StringBuilder();

		String wInfos = pSvc.getAdministrator().getXmlInfosBrowser(aContext.getSessionKey());

		// Content counts as XML only when it is non-empty and starts with '<'. For example
		// "<browser>...</browser>" is pretty-printed, while "unknown" is treated as plain text.
		boolean wIsXmlInfos = wInfos != null && wInfos.length() > 0 && wInfos.charAt(0) == '<';

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GENDOC);
			wTB.appendDescr("XmlInfosBrowser", new String[] { wInfos });
			wTB.appendDescr("isXmlInfos", wIsXmlInfos);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		if (wIsXmlInfos) {
			CXmlFormater wXmlFormater = new CXmlFormater();
			wInfos = wXmlFormater.format(wInfos);
			// After formatting, every '<' is escaped so the markup shows as text. Line breaks then
			// become <br/> and tabs become three non-breaking spaces, which keeps the indentation
			// visible.
			wInfos = CXStringUtils.strReplaceAll(wInfos, "<", "&lt;");
			wInfos = wInfos.replaceAll("\\n", "<br/>");
			wInfos = wInfos.replaceAll("\\t", "&nbsp;&nbsp;&nbsp;");

		} else if (wInfos != null) {
			// Plain text goes through stringToXmlValue; a null value is passed to the cell
			// unchanged.
			wInfos = CXmlFacilities.stringToXmlValue(wInfos);
		}

		wCells.append(genDataCell(wInfos));
		addInLines(wLines, wCells);

		StringBuilder wAttrs = new StringBuilder();
		wAttrs.append(CHtmlDoc.genAttributClass("TStable"));
		aBody.append(
			CHtmlDoc.genFiedlset(
				pResources.getLabel(LIB_FLDSET_BROWSER),
				CHtmlDoc.genTable(wLines.toString(), wAttrs.toString())));
	}

	private void addInLines(StringBuilder aLines, StringBuilder aCells) {
		aLines.append(CHtmlDoc.genTLine("TSline", aCells.toString()));
	}

	private String genLibCell(String aLibelle) {
		return CHtmlDoc.genTCell("TScell", aLibelle);
	}

	private String genDataCellSession(String aFieldId) {
		return genDataCell(genDataSpan(DATASRC_SESSION, aFieldId));
	}

	private String genDataCell(String aContent) {
		return CHtmlDoc.genTCell("TScellValue", aContent);
	}

	/**
	 * Builds an empty span whose datasrc and datafld attributes name the data source and the field
	 * it binds to, for example source #SESSION and field pid.
	 */
	private String genDataSpan(String aDataSrcId, String aFieldId) {
		StringBuilder wAttrs = new StringBuilder();
		wAttrs.append(CHtmlDoc.genAttribut(ATTRS_DATASRC, aDataSrcId));
		wAttrs.append(CHtmlDoc.genAttribut(ATTRS_DATAFLD, aFieldId));
		return CHtmlDoc.genSpan(CHtmlDoc.NULL_CLASS, "", wAttrs.toString());
	}

	/**
	 * Fonctionnalities des boutons.
	 */
	private String genButtons() {

		StringBuilder wBtns = new StringBuilder();

		// The button receives BTN_KILL and a click handler that calls the page script send(this).
		String wAttributs =
			CHtmlDoc.genAttribut("onclick", "send(this)");

		wBtns.append("&nbsp;");
		wBtns.append(
			CHtmlDoc.genInputButton(
				null,
				BTN_KILL,
				pResources.getLabel(LIB_BTN_KILL),
				wAttributs));

		return CHtmlDoc.genFiedlset("", wBtns.toString());
	}

}
