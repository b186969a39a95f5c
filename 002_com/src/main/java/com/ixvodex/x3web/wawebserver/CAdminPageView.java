/*
 * Builds the session administration page and applies the action posted with it. genDoc first acts
 * on the action held in the CAdminContext: lock or unlock the server, switch the choice to the
 * session detail page, or send a message to one session. It then either redirects or renders HTML.
 * The rendered page has a meta refresh that re-posts the Refresh action every 30 seconds, a form
 * holding the context state and the buttons, a server fieldset showing the lock state and reason,
 * and a sessions table. That table holds one template row whose spans name fields through
 * "datafld" attributes; its "datasrc" points at an inline xml element filled from the
 * administrator's connection list.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

/**
 * Page de visualisation des sessions (Choice = 20), peut passer au Choice = 21
 * pour afficher les infos d'une session.
 */
public class CAdminPageView extends CPage {
	/**
	 * Action values compared with aContext.getAction() in genDoc. BTN_LOCK, BTN_UNLOCK and
	 * BTN_REFRESH are also the names given to the generated buttons, which is how a click comes
	 * back as an action.
	 */
	static final public String BTN_REFRESH = "Refresh";
	static final public String BTN_LOCK = "Lock";
	static final public String BTN_UNLOCK = "Unlock";
	static final public String BTN_KEY = "session_infos";
	static final public String BTN_SEND_MESSAGE = "send_message";

	/**
	 * Resource key prefix, also used as the page title key; every label key below appends a
	 * suffix, so LIB_BTN_REFRESH is "admin.sessions.btn.refresh".
	 */
	private static final String PAGE_TITLE = "admin.sessions";
	private static final String LIB_BTN_REFRESH = PAGE_TITLE + ".btn.refresh";
	private static final String LIB_BTN_LOCK = PAGE_TITLE + ".btn.lock";
	private static final String LIB_BTN_UNLOCK = PAGE_TITLE + ".btn.unlock";
	private static final String LIB_FLDSET_SERVER = PAGE_TITLE + ".legend.server";
	private static final String LIB_LOCK = PAGE_TITLE + ".lock";
	/**
	 * Package-visible keys for the lock state and lock reason labels; LIB_REASON_STD is the label
	 * used when no reason was stored.
	 */
	static final String LIB_STATE_LOCKED = PAGE_TITLE + ".locked";
	static final String LIB_STATE_UNLOCKED = PAGE_TITLE + ".unlocked";
	static final String LIB_REASON = PAGE_TITLE + ".reason";
	static final String LIB_REASON_STD = PAGE_TITLE + ".reason.std";
	private static final String LIB_FLDSET_SESSIONS = PAGE_TITLE + ".legend.sessions";
	private static final String LIB_COL_ID = PAGE_TITLE + ".col.id";
	private static final String LIB_COL_CNX = PAGE_TITLE + ".col.cnx";
	private static final String LIB_COL_NAME = PAGE_TITLE + ".col.name";
	private static final String LIB_COL_IP = PAGE_TITLE + ".col.ip";
	private static final String LIB_COL_LANG = PAGE_TITLE + ".col.lang";
	private static final String LIB_COL_HOST = PAGE_TITLE + ".col.host";
	private static final String LIB_COL_PORT = PAGE_TITLE + ".col.port";
	private static final String LIB_COL_FOLDER = PAGE_TITLE + ".col.folder";
	private static final String LIB_COL_USER = PAGE_TITLE + ".col.user";
	private static final String LIB_COL_NBREQ = PAGE_TITLE + ".col.nbreq";
	private static final String LIB_COL_SIZRQ = PAGE_TITLE + ".col.req.size";
	private static final String LIB_COL_SIZRP = PAGE_TITLE + ".col.rep.size";
	private static final String LIB_COL_NBFUN = PAGE_TITLE + ".col.nb.fonc";
	private static final String LIB_COL_NBPAG = PAGE_TITLE + ".col.nb.page";
	// Errors
	private static final String ERR_NO_KEY_TO_SEND = PAGE_TITLE + ".nokey";
	/**
	 * Error message keys set on the context for the send_message action: no key given, no message
	 * given, or the administrator refused the send.
	 */
	private static final String ERR_NO_MESS_TO_SEND = PAGE_TITLE + ".nomess";
	private static final String ERR_CANT_SEND_MESS = PAGE_TITLE + ".cantsend";
	//
	private static final int TIME_REFRESH = 30; // secondes
	/**
	 * MONITORS is the id of the inline xml element, and DATASRC_MONITORS is "#MONITORS", the value
	 * of the sessions table's datasrc attribute; both derive from one constant so they stay
	 * matched.
	 */
	private static final String MONITORS = "MONITORS";
	private static final String DATASRC_MONITORS = "#" + MONITORS;
	private static final String DATAFLD = "datafld";
	private static final String LIB_METHOD_GENDOC = "genDoc:";

	/**
	 * Set once in the constructor and shared by every request this page renders.
	 */
	private CAdminSvc pSvc;
	private CResources pResources;
	private ITracer pTracer;

	/**
	 * @param aSvc
	 */
	public CAdminPageView(CAdminSvc aSvc, CX3WebTraceSvc aTraceSvc, CMenu aMenu) {
		// The title is looked up in the resources under "admin.sessions" before the page exists,
		// so the service's resources must already be available.
		super(aSvc,
			  aMenu,
			  aSvc.getResources().getTitle(PAGE_TITLE));
		pSvc = aSvc;
		pResources = aSvc.getResources();
		pTracer = aTraceSvc.getTracer();
	}

	/**
	 * @param aContext
	 * @return
	 * @throws CServletException
	 */
	public CServletResponse genDoc(CAdminContext aContext) throws CServletException {
		aContext.setCurrent(CAdminContext.PAGE_ADMIN_VIEW);
		// Traitmenet des demandes
		if (!aContext.getAction().equals(BTN_REFRESH)) {
			if (aContext.getAction().equals(BTN_LOCK)) {
				// The lock reason from the context is stored on the administrator first, then
				// recorded in the formatted log with the reason appended as a "reason" entry.
				pSvc.getAdministrator().setLock(aContext.getLockReason());
				StringBuilder wSB1 = new StringBuilder();
				wSB1.append("ADMIN SVC LOCK SERVER\u00c2\u00a7");
				CStringFacilities.addInStringDescr(wSB1, "reason", aContext.getLockReason());
				CX3WebLogSvc.getFormatedLog().logLine(this,
													  wSB1.toString());
			} else {
				if (aContext.getAction().equals(BTN_UNLOCK)) {
					pSvc.getAdministrator().setUnLock();
					StringBuilder wSB2 = new StringBuilder();
					wSB2.append("ADMIN SVC UNLOCK SERVER\u00c2\u00a7");
					CX3WebLogSvc.getFormatedLog().logLine(this,
														  wSB2.toString());
				} else {
					// Douche des infos de session
					if (aContext.getAction().equals(BTN_KEY)) {
						// Only the choice is changed here; whether the request ends on the session
						// page is decided by the mustRedirect and redirect calls below.
						aContext.setChoice(CAdminContext.PAGE_ADMIN_SESSION);
					} else {
						// Envoi un message à un utilisateur donné
						if (aContext.getAction().equals(BTN_SEND_MESSAGE)) {
							// Test que le message soit renseigné, que la clef soit
							// fournie
							if (aContext.hasMessage()) {
								// The message is tested before the key, so when both are missing
								// the reported error is the missing-message one.
								if (aContext.hasSessionKey()) {
									// Envoi le message si possible
									if (!pSvc.getAdministrator().
										sendUserMess(aContext.getSessionKey(),
													 aContext.getMessage())) {
										// A false return from sendUserMess only sets an error; the
										// page is still rendered and shows that error above the
										// form.
										aContext.setError(pResources.getMessage(ERR_CANT_SEND_MESS));
									}
								} else {
									aContext.setError(pResources.getMessage(ERR_NO_KEY_TO_SEND));
								}
							} else {
								aContext.setError(pResources.getMessage(ERR_NO_MESS_TO_SEND));
							}
						}
					}
				}
			}
		}
		// RAZ des action et test que l'on redirige
		aContext.razAction();
		// Test que l'on doit se rediriger
		if (aContext.mustRedirect()) {
			// On redirect no HTML is built; the action was already reset by razAction just before.
			return redirect(aContext);
		}
		// Construction de la page
		aContext.setCurrent(CAdminContext.PAGE_ADMIN_VIEW);
		StringBuilder wHeader = new StringBuilder();
		// The action is set to Refresh before toUrl and toHtml. As a result, the meta refresh URL
		// and the form both carry Refresh, and the periodic reload never repeats a lock, unlock or
		// send.
		aContext.setAction(BTN_REFRESH);
		//
		wHeader.append(CHtmlDoc.genMetaRefresh(TIME_REFRESH,
											   aContext.toUrl(pSvc.getUrl())));
		wHeader.append(CHtmlDoc.genLinkJs("oJsAdminSvc",
										  CAdminSvc.SVC_JS_ADMIN));
		//
		StringBuilder wBody = new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(),
									   3));

		wBody.append(genMenu(CAdminContext.PAGE_ADMIN_VIEW));

		// An error set while processing the action is shown between the menu and the form.
		if (aContext.hasError()) {
			wBody.append(genError(aContext.getError()));
		}
		StringBuilder wForm = new StringBuilder();

		// The form carries the serialized context followed by the Lock, Unlock and Refresh
		// buttons.
		wForm.append(aContext.toHtml());
		wForm.append(genButtons());
		wBody.append(CHtmlDoc.genForm(CAdminSvc.SVC_FORM_PILOT,
									  getUrl(),
									  "",
									  wForm.toString()));
		// A failure while fetching the connection list does not abort the page: the exception text
		// goes into a pre block in place of the xml element, and the rest is still rendered.
		try {
			String wXml = pSvc.getAdministrator().getXmlConnectionsList();
			// The XML is traced only when level 1 is enabled; the buffer taken from the tracer is
			// pushed back after use.
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_GENDOC);
				wTB.appendDescr("XmlConnectionsList",
								new String[] {wXml});
				pTracer.trace(this,
							  1,
							  wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// The raw XML list goes into an element with id MONITORS, which the sessions table
			// references through its datasrc attribute.
			wBody.append(CHtmlDoc.genTag("xml",
										 null,
										 wXml,
										 CHtmlDoc.genAttributId(MONITORS)));
		} catch (Exception e) {
			wBody.append(CHtmlDoc.genTag("pre",
										 CException.eInString(e)));
		}
		StringBuilder wLines = new StringBuilder();
		StringBuilder wCells = new StringBuilder();
		//
		// Lock
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELL,
										pResources.getLabel(LIB_LOCK)));
		// The state label comes from getStringLock, so it reads either the locked or the unlocked
		// resource label.
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLVALUE,
										getStringLock(pSvc.getAdministrator().isLocked())));
		wLines.append(CHtmlDoc.genTLine(CAdminSvc.CSS_TSLINE,
										wCells.toString()));
		// Raison
		if (pSvc.getAdministrator().isLocked()) {
			wCells = new StringBuilder();
			wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELL,
											pResources.getLabel(LIB_REASON)));
			wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLVALUE,
											getStringReason(pSvc.getAdministrator().getReasonLock())));
			wLines.append(CHtmlDoc.genTLine(CAdminSvc.CSS_TSLINE,
											wCells.toString()));
		}
		//
		StringBuilder wAttrs = new StringBuilder();
		wAttrs.append(CHtmlDoc.genAttributClass(CAdminSvc.CSS_TSTABLE));
		wBody.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_SERVER),
										  CHtmlDoc.genTable(wLines.toString(),
															wAttrs.toString())));
		// Liste des Sessions
		wLines = new StringBuilder();
		// ID CNX NAME IP LANG HOST PORT FOLDER USER NBREQ SIZRQ SIZRP NBFONC
		// NBPAG
		wCells = new StringBuilder();
		// Header row of fourteen columns. Its order must match the data cells appended below,
		// because cells are paired by position only.
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_ID)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_CNX)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_NAME)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_IP)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_LANG)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_HOST)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_PORT)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_FOLDER)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_USER)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_NBREQ)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_SIZRQ)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_SIZRP)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_NBFUN)));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLHEADER,
										pResources.getLabel(LIB_COL_NBPAG)));
		wLines.append(CHtmlDoc.genTHead(CHtmlDoc.genTLine(CAdminSvc.CSS_TSLINE,
														  wCells.toString())));
		// Partie valeur
		wCells = new StringBuilder();
		wAttrs = new StringBuilder();
		// wContent gathers the two spans that share the connection-number cell.
		StringBuilder wContent = new StringBuilder();
		// Key
		wCells.append(genDataCell(DATAFLD,
								  "key"));
		// Cnx number
		wAttrs = new StringBuilder();
		// The visible cnxnum span calls doClickKey on click; the hiddenkey span beside it is
		// hidden with display:none.
		wAttrs.append(CHtmlDoc.genAttribut(DATAFLD,
										   "cnxnum"));
		wAttrs.append(CHtmlDoc.genAttribut("onclick",
										   "doClickKey(this)"));
		wContent.append(CHtmlDoc.genSpan(CHtmlDoc.NULL_CLASS,
										 "",
										 wAttrs.toString()));

		wAttrs = new StringBuilder();
		wAttrs.append(CHtmlDoc.genAttribut(DATAFLD,
										   "hiddenkey"));
		wAttrs.append(CHtmlDoc.genAttribut("style",
										   "display:none"));
		wContent.append(CHtmlDoc.genSpan(CHtmlDoc.NULL_CLASS,
										 "",
										 wAttrs.toString()));
		// The connection-number cell uses the link style, like the name cell below.
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLLINK,
										wContent.toString()));
		// Name
		wAttrs = new StringBuilder();
		// The name span calls doClickName on click.
		wAttrs.append(CHtmlDoc.genAttribut(DATAFLD,
										   "name"));
		wAttrs.append(CHtmlDoc.genAttribut("onclick",
										   "doClickName(this)"));
		wCells.append(CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLLINK,
										CHtmlDoc.genSpan(CHtmlDoc.NULL_CLASS,
														 "",
														 wAttrs.toString())));
		// The remaining cells pair with the headers by position: ip with IP, language with LANG,
		// server with HOST, service with PORT, application with FOLDER, loginName with USER, then
		// the request and size counters.
		wCells.append(genDataCell(DATAFLD,
								  "ip"));
		wCells.append(genDataCell(DATAFLD,
								  "language"));
		wCells.append(genDataCell(DATAFLD,
								  "server"));
		wCells.append(genDataCell(DATAFLD,
								  "service"));
		wCells.append(genDataCell(DATAFLD,
								  "application"));
		wCells.append(genDataCell(DATAFLD,
								  "loginName"));
		wCells.append(genDataCell(DATAFLD,
								  "nbreq"));
		wCells.append(genDataCell(DATAFLD,
								  "sreq"));
		wCells.append(genDataCell(DATAFLD,
								  "srep"));
		wCells.append(genDataCell(DATAFLD,
								  "nbfun"));
		wCells.append(genDataCell(DATAFLD,
								  "nbpag"));
		//
		wLines.append(CHtmlDoc.genTBody(CHtmlDoc.genTLine(CAdminSvc.CSS_TSLINE,
														  wCells.toString())));

		// The table gets its style class plus datasrc="#MONITORS", which ties the template row to
		// the xml element written above.
		wAttrs = new StringBuilder();
		wAttrs.append(CHtmlDoc.genAttributClass(CAdminSvc.CSS_TSTABLE));
		wAttrs.append(CHtmlDoc.genAttribut("datasrc",
										   DATASRC_MONITORS));
		wBody.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_SESSIONS),
										  CHtmlDoc.genTable(wLines.toString(),
															wAttrs.toString())));
		// The header passed to genHeader holds the meta refresh and the AdminSvc.js link built at
		// the start of rendering.
		return new CServletResponse(getTitle(),
									genHeader(wHeader.toString()),
									wBody.toString());
	}

	/**
	 * @param aLock
	 * @return
	 */
	private String getStringLock(boolean aLock) {
		// Chooses the label key from the flag: true gives the locked label, false the unlocked
		// one.
		return pResources.getLabel(aLock ? LIB_STATE_LOCKED : LIB_STATE_UNLOCKED);
	}

	/**
	 * @param aReason
	 * @return
	 */
	private String getStringReason(String aReason) {
		// Only null falls back to the standard reason label; an empty reason is returned as it is.
		return aReason != null ? aReason : pResources.getLabel(LIB_REASON_STD);
	}

	/**
	 * @param aAttribId
	 * @param aAttribValue
	 * @return
	 */
	private String genDataCell(String aAttribId,
							   String aAttribValue) {
		// Produces a cell in the read-only input style holding an empty span with one attribute;
		// genDataCell("datafld", "ip") gives a span carrying datafld="ip".
		return CHtmlDoc.genTCell(CAdminSvc.CSS_TSCELLINPUTLOCK,
								 CHtmlDoc.genSpan(CHtmlDoc.NULL_CLASS,
												  "",
												  CHtmlDoc.genAttribut(aAttribId,
																	   aAttribValue)));
	}

	/**
	 * @return
	 */
	private String genButtons() {
		// Buttons are separated by non-breaking spaces and wrapped in an untitled fieldset; Lock
		// has its own doClicLock handler, while Unlock and Refresh share the send(this) handler.
		StringBuilder wBtns = new StringBuilder();
		String wAttributs = CHtmlDoc.genAttribut("onclick",
												 "send(this)");
		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null,
											 BTN_LOCK,
											 pResources.getLabel(LIB_BTN_LOCK),
											 CHtmlDoc.genAttribut("onclick",
																  "doClicLock(this)")));
		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null,
											 BTN_UNLOCK,
											 pResources.getLabel(LIB_BTN_UNLOCK),
											 wAttributs));
		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null,
											 BTN_REFRESH,
											 pResources.getLabel(LIB_BTN_REFRESH),
											 wAttributs));
		return CHtmlDoc.genFiedlset("",
									wBtns.toString());
	}
}
