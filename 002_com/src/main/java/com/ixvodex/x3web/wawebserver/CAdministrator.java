/*
 * Keeps the administration table of connection groups, each stored under an admin id produced from
 * a sequence counter, and serves the administration operations on it. These operations list
 * sessions as XML records, close one connection or a whole group, queue messages for users, count
 * connections and hold a lock flag with an optional reason. Most per-connection operations take a
 * key of the form "adminId_connectionNumber", split at the first underscore. Adding and removing
 * entries are serialized on this object; the X3 session lookup locks the table itself, and the
 * other readers take no lock.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CSortedHashtable;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class CAdministrator {
	/**
	 * Width passed to padNum2String when turning the sequence value into a table key.
	 */
	private static final int LENGHT_OF_KEY = 20;

	/**
	 * Null marks "no reason given", so getShowableLockInfos falls back to its standard reason
	 * label.
	 */
	private static final String LIB_LOCK_NO_REASON = null;

	/**
	 * Maps each admin id (the formatted sequence key) to its group of connections.
	 */
	private final CSortedHashtable<String, CRequestConnections> pConnectionsList;

	private boolean pLock = false;
	private String pReasonLock = LIB_LOCK_NO_REASON;
	/**
	 * Next sequence value for an admin id; starts at 1 and advances only when a group is actually
	 * stored.
	 */
	private long pSessionSequence = 1;
	private final ITracer pTracer;

	static final String EMPTY = "";

	/**
	 * Placed in the sessionId and pid tags when a record has no client to read them from.
	 */
	static final String NOTKNOWN = "???";

	/**
	 * Placed in the fields of secondary-connection records that are filled from the main record
	 * instead.
	 */
	static final String NOVALUE = "-";

	public CAdministrator(final ITracer aTracer) {
		this.pTracer = aTracer;
		this.pConnectionsList = new CSortedHashtable<String, CRequestConnections>();
	}

	/**
	 * Builds the key from the sequence and registers the group under it only if the key is free.
	 * The group then receives that key as its admin id and the counter advances. For example, with
	 * the counter at 1 the group is stored under the formatted "1" and the counter becomes 2. If
	 * the key is already taken, nothing is stored and the group keeps no admin id from this call.
	 */
	public void addConnections(final CRequestConnections aRequestConnections) {
		synchronized (this) {
			final String wKey = Long.toString(this.pSessionSequence);
			final String wFormatedKey = CStringFacilities.padNum2String(wKey, CAdministrator.LENGHT_OF_KEY);

			if (!this.pConnectionsList.containsKey(wFormatedKey)) {
				this.pConnectionsList.put(wFormatedKey, aRequestConnections);
				aRequestConnections.setAdminSessionId(wFormatedKey);
				this.pSessionSequence++;
			}
		}
	}

	/**
	 * Builds the main record for one connection from a composite key. Splitting happens at the
	 * first underscore, so "A_B_C" gives session "A" and connection "B_C". The key must contain an
	 * underscore and name a registered group, otherwise substring or get fails. If that group
	 * lacks the connection, the miss is traced and an empty string is returned.
	 */
	private String buildRecSession(final String aKey) {
		final int wIndex = aKey.indexOf("_");
		final String wIdSession = aKey.substring(0, wIndex);
		final String wIdConnexion = aKey.substring(wIndex + 1);
		final CRequestConnections wConnections = this.pConnectionsList.get(wIdSession);
		final CRequestConnection wConnection = wConnections.get(wIdConnexion);

		if (wConnection != null) return this.buildRecSession(wIdSession, wConnection);
		if (this.pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("buildRecSession");
			wTB.append("### Can't find Connexion !");
			wTB.appendDescr("aKey", new String[] { aKey });
			wTB.appendDescr("Connections", new String[] { wConnections.toStringDescr() });
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return EMPTY;
	}

	private String buildRecSession(final String aKey, final CRequestConnection aConnection) {
		final String wConnectionNumber = aConnection.getConnectionNumber();
		final CRequestServer wRequestServer = aConnection.getRequestServer();
		final CEbisClient wEbisClient = wRequestServer.getEbisClient();
		CEbisContext wEbisContext = null;
		if (wEbisClient != null) {
			wEbisContext = wEbisClient.getEbisContext();
		}

		// Always passes true for aFirst, so a single-connection record shows its key and ip.
		return this.buildXmlRecSessionMain(wEbisClient, wEbisContext, wConnectionNumber, aKey, wRequestServer.getHttpSessionId(), true);
	}

	/**
	 * Emits, for each main connection in the group, a main record, its statistics record and the
	 * records of its secondary connections, in that order. Only the first main record carries the
	 * visible key and ip, because isFirstElement is cleared after it. An empty group yields an
	 * empty string.
	 */
	private String buildRecSession(final String aKey, final CRequestConnections aConnections) {
		final StringBuilder wSB = new StringBuilder();
		if (!aConnections.isEmpty()) {
			final String wHttpSession = aConnections.getUniqId();
			CEbisContext wEbisContext = null;

			boolean isFirstElement = true;
			final Iterator<Map.Entry<String, CRequestConnection>> wConnexionsIterator = aConnections.entrySet().iterator();
			while (wConnexionsIterator.hasNext()) {
				final Map.Entry<String, CRequestConnection> wEntry = wConnexionsIterator.next();
				final String wConnectionNumber = wEntry.getKey();
				final CRequestConnection wRequestConnection = wEntry.getValue();
				if (wRequestConnection.isMainConnection()) {
					final CRequestServer wRequestServer = aConnections.getRequestServer(wConnectionNumber);
					final CEbisClient wEbisClient = wRequestServer.getEbisClient();
					if (wEbisClient != null) {
						wEbisContext = wEbisClient.getEbisContext();
					}

					wSB.append(this.buildXmlRecSessionMain(wEbisClient, wEbisContext, wConnectionNumber, aKey, wHttpSession, isFirstElement));
					wSB.append(this.getStatActions(wEbisContext));
					isFirstElement = false;
					wSB.append(this.buildXmlRecSessionsSec(aConnections, wRequestConnection, aKey, wHttpSession));
				}
			}
		}
		return wSB.toString();
	}

	/**
	 * Builds one XML REC element for a main connection. Every field falls back to a fixed value
	 * when the client or its context is missing, so the record always has the same tag set. The
	 * hiddenkey always holds aSession, while key and ip are blanked unless aFirst. When aFirst is
	 * set but there is no client, ip holds the literal text "null".
	 */
	private String buildXmlRecSessionMain(final CEbisClient aEbisClient, final CEbisContext aEbisContext, final String aConnectionNumber,
			final String aSession, final String aHttpSession, final boolean aFirst) {
		if (this.pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("buildXmlRecSessionMain");
			if (aEbisClient != null) {
				aEbisClient.addDescrInTB(wTB);
			}
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		final StringBuilder wSB = new StringBuilder(512);
		wSB.append("<REC>");
		wSB.append(CXmlFacilities.genXmlOneTag("key", aFirst ? aSession : EMPTY));
		wSB.append(CXmlFacilities.genXmlOneTag("ip", aFirst ? aEbisClient != null ? aEbisClient.getIpAddress() : "null" : EMPTY));
		wSB.append(CXmlFacilities.genXmlOneTag("hiddenkey", aSession));
		wSB.append(CXmlFacilities.genXmlOneTag("cnxnum", aConnectionNumber));
		wSB.append(CXmlFacilities.genXmlOneTag("sessionId", aEbisClient == null ? CAdministrator.NOTKNOWN
				: aEbisClient.getRequestConnections().getX3IdSession()));
		wSB.append(CXmlFacilities.genXmlOneTag("pid", aEbisClient == null ? CAdministrator.NOTKNOWN : String
				.valueOf(aEbisClient.getConnectPID())));
		wSB.append(CXmlFacilities.genXmlOneTag("date", aEbisContext == null ? EMPTY : aEbisContext.getConnectDate()));
		wSB.append(CXmlFacilities.genXmlOneTag("name", aEbisContext == null ? EMPTY : aEbisContext.getShowableAdxUserId()));
		wSB.append(CXmlFacilities.genXmlOneTag("language", aEbisContext == null ? EMPTY : aEbisContext.getLanguage()));
		wSB.append(CXmlFacilities.genXmlOneTag("server", aEbisContext == null ? EMPTY : aEbisContext.getAdxHostname()));
		wSB.append(CXmlFacilities.genXmlOneTag("service", aEbisContext == null ? EMPTY : aEbisContext.getAdxService()));
		wSB.append(CXmlFacilities.genXmlOneTag("application", aEbisContext == null ? EMPTY : aEbisContext.getAdxFolderId()));
		wSB.append(CXmlFacilities.genXmlOneTag("loginName", aEbisContext == null ? EMPTY : aEbisContext.getShowableLoginName()));
		wSB.append(CXmlFacilities.genXmlOneTag("nbreq", aEbisContext == null ? EMPTY : aEbisContext.getNbRequest()));
		wSB.append(CXmlFacilities.genXmlOneTag("sreq", aEbisContext == null ? EMPTY : aEbisContext.getSizeRequest()));
		wSB.append(CXmlFacilities.genXmlOneTag("srep", aEbisContext == null ? EMPTY : aEbisContext.getSizeReply()));
		wSB.append(CXmlFacilities.genXmlOneTag("nbfun", aEbisContext == null ? EMPTY : aEbisContext.getNbOpen()));
		wSB.append(CXmlFacilities.genXmlOneTag("nbpag", aEbisContext == null ? EMPTY : aEbisContext.getNbPage()));
		wSB.append("</REC>");
		return wSB.toString();
	}

	/**
	 * Builds one REC per connection number listed by aConnexion, looking each number up in the
	 * group. Numbers that resolve to no connection, or to one without a request server, produce no
	 * record; they are collected and handed to removeConnections after the loop. Per-session
	 * fields such as language and server are written as NOVALUE, while counters come from the
	 * secondary connection's own context.
	 */
	private String buildXmlRecSessionsSec(final CRequestConnections aConnections, final CRequestConnection aConnexion, final String aKey,
			final String aHttpSession) {
		final StringBuilder wSB = new StringBuilder(512);
		final Enumeration<String> wConnexionList = aConnexion.elements();
		CRequestConnection wConnexion = null;
		CEbisClient wEbisClient = null;
		CEbisContext wUserContext = null;
		String wConnexionNumber = null;
		String item = null;
		final List<String> listConnectionFailed = new ArrayList<String>();

		while (wConnexionList.hasMoreElements()) {
			wConnexionNumber = wConnexionList.nextElement();
			wConnexion = aConnections.get(wConnexionNumber);
			if (wConnexion == null || wConnexion.getRequestServer() == null) {
				listConnectionFailed.add(wConnexionNumber);
			} else {
				wEbisClient = wConnexion.getRequestServer().getEbisClient();
				if (wEbisClient != null) {
					wUserContext = wEbisClient.getEbisContext();
				}

				if (this.pTracer.traceLevelFilter(1)) {
					final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
					wTB.appendMethodName("buildXmlRecSessionsSec");
					if (wEbisClient != null) {
						wEbisClient.addDescrInTB(wTB);
					}
					if (wUserContext != null) {
						wUserContext.addDescrInTB(wTB);
					}
					this.pTracer.trace(this, 1, wTB);
					this.pTracer.pushTraceBuffer(wTB);
				}

				wSB.append("<REC>");
				wSB.append(CXmlFacilities.genXmlOneTag("key", EMPTY));
				wSB.append(CXmlFacilities.genXmlOneTag("ip", EMPTY));
				wSB.append(CXmlFacilities.genXmlOneTag("hiddenkey", aKey));
				wSB.append(CXmlFacilities.genXmlOneTag("cnxnum", wConnexionNumber));
				// Unlike the main record, sessionId here is the group's unique id passed in by the
				// caller, not the X3 session id.
				wSB.append(CXmlFacilities.genXmlOneTag("sessionId", aHttpSession));
				wSB.append(CXmlFacilities.genXmlOneTag("pid", wEbisClient == null ? CAdministrator.NOTKNOWN : String
						.valueOf(wEbisClient.getConnectPID())));
				wSB.append(CXmlFacilities.genXmlOneTag("date", wUserContext == null ? EMPTY : wUserContext.getConnectDate()));
				wSB.append(CXmlFacilities.genXmlOneTag("name", wUserContext == null ? EMPTY : wUserContext.getShowableAdxUserId()));
				wSB.append(CXmlFacilities.genXmlOneTag("language", CAdministrator.NOVALUE));
				wSB.append(CXmlFacilities.genXmlOneTag("server", CAdministrator.NOVALUE));
				wSB.append(CXmlFacilities.genXmlOneTag("service", CAdministrator.NOVALUE));
				wSB.append(CXmlFacilities.genXmlOneTag("application", CAdministrator.NOVALUE));
				wSB.append(CXmlFacilities.genXmlOneTag("loginName", CAdministrator.NOVALUE));
				wSB.append(CXmlFacilities.genXmlOneTag("nbreq", wUserContext == null ? EMPTY : wUserContext.getNbRequest()));
				wSB.append(CXmlFacilities.genXmlOneTag("sreq", wUserContext == null ? EMPTY : wUserContext.getSizeRequest()));
				wSB.append(CXmlFacilities.genXmlOneTag("srep", wUserContext == null ? EMPTY : wUserContext.getSizeReply()));
				wSB.append(CXmlFacilities.genXmlOneTag("nbfun", wUserContext == null ? EMPTY : wUserContext.getNbOpen()));
				wSB.append(CXmlFacilities.genXmlOneTag("nbpag", wUserContext == null ? EMPTY : wUserContext.getNbPage()));
				wSB.append("</REC>");
				// Each secondary record is followed by its own statistics record, matching the
				// layout of main records.
				wSB.append(this.getStatActions(wUserContext));
			}
		}

		for (final Iterator iterator = listConnectionFailed.iterator(); iterator.hasNext();) {
			item = (String) iterator.next();
			this.removeConnections(item);
		}

		return wSB.toString();
	}

	/**
	 * Scans the groups for the first one whose unique id equals aSessionId, returning null when
	 * none matches. On a match it releases all the group's connections and then its references.
	 * Any exception during the scan or the release also results in null rather than propagating.
	 */
	public CRequestConnections closeConnectionsWithSessionId(final String aSessionId) {
		try {
			final Enumeration<CRequestConnections> wPageServers = this.pConnectionsList.elements();
			CRequestConnections wConnections = null;
			do {
				if (!wPageServers.hasMoreElements()) return null;
				wConnections = wPageServers.nextElement();
			} while (!wConnections.getUniqId().equals(aSessionId));

			wConnections.releaseAllConnections();
			wConnections.releaseRefs();
			return wConnections;
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Removes the connection's sub-connections first and then the connection itself. If the group
	 * is left empty and its admin id is still registered, the entry is dropped and the HTTP
	 * session is invalidated. Any failure, including a key without an underscore, an unknown group
	 * or a non-HttpSession value, is traced and rethrown as CX3WebException with code 999.
	 */
	public CRequestConnections closeConnectionWithKey(final String aKey) throws CX3WebException {
		try {
			final int wIndex = aKey.indexOf('_');
			final String wIdSession = aKey.substring(0, wIndex);
			final String wIdConnexion = aKey.substring(wIndex + 1);
			final CRequestConnections wConnections = this.pConnectionsList.get(wIdSession);
			wConnections.removeAllSubConnection(wIdConnexion);
			wConnections.removeConnection(wIdConnexion);

			// The session is captured before any removal so it can still be traced and invalidated
			// once the group is dropped.
			final HttpSession wSession = (HttpSession) wConnections.getHttpSession();

			if (wConnections.isEmpty() && this.removeConnections(wConnections.getAdminSessionId())) {
				if (this.pTracer.traceLevelFilter(1)) {
					final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
					wTB.appendMethodName("closeConnectionWithKey");
					wTB.append("Stop Session (by Admin)");
					wTB.appendDescr("ConnectionsKey", new String[] { aKey });
					wTB.appendDescr("SessionId", new String[] { wSession.getId() });
					wTB.appendDescr("Connections", new String[] { wConnections.toStringDescr() });
					this.pTracer.trace(this, 1, wTB);
					this.pTracer.pushTraceBuffer(wTB);
				}
				this.invalidateSession(wSession);
			}

			return wConnections;
		} catch (final Exception e) {
			final CX3WebException wE = new CX3WebException(999, CStringFacilities.sprintf("Closing connexion [%s] failed", aKey), e);
			this.pTracer.trace(this, "closeConnectionWithKey", wE);
			throw wE;
		}
	}

	/**
	 * Tolerant version of the key lookup: it returns null for a missing underscore, an unknown
	 * group or an unknown connection instead of throwing.
	 */
	CRequestConnection getConnection(final String aKey) {
		final int wIndex = aKey.indexOf('_');
		if (wIndex == -1) return null;

		final String wIdSession = aKey.substring(0, wIndex);
		final String wIdConnexion = aKey.substring(wIndex + 1);
		final CRequestConnections wConnections = this.pConnectionsList.get(wIdSession);
		if (wConnections == null) return null;
		final CRequestConnection wConnection = wConnections.get(wIdConnexion);
		if (wConnection == null) return null;

		return wConnection;
	}

	CRequestConnections getConnections(final String aKey) {
		return this.pConnectionsList.get(aKey);
	}

	/**
	 * Returns the first group whose stored HTTP session has the given id; groups whose session
	 * object is not an HttpSession are skipped. The loop stops at the first match because wResult
	 * becomes non-null.
	 */
	public CRequestConnections getConnexionFromSessionId(final String aSessionId) {
		CRequestConnections wResult = null;

		final Iterator<CRequestConnections> wIt = this.pConnectionsList.values().iterator();
		for (int i = 0; i < this.pConnectionsList.values().size() && wResult == null && wIt.hasNext(); i++) {

			final CRequestConnections wItem = wIt.next();
			final Object wObject = wItem.getHttpSession();
			if (wObject instanceof HttpSession) {
				if (((HttpSession) wObject).getId().equals(aSessionId)) {
					wResult = wItem;
				}
			}
		}

		return wResult;
	}

	/**
	 * Checks every group without stopping early, so if several groups share the X3 session id, the
	 * last one visited is returned. Groups with no X3 session id are skipped.
	 */
	public CRequestConnections getConnexionFromX3SessionId(final String aSessionId) {
		CRequestConnections wResult = null;

		synchronized (this.pConnectionsList) {
			for (final CRequestConnections item : this.pConnectionsList.values()) {
				final String X3IdSession = item.getX3IdSession();
				if (X3IdSession == null) continue;
				if (X3IdSession.equals(aSessionId)) {
					wResult = item;
				}
			}
		}
		return wResult;
	}

	public Collection<CRequestConnections> getListRequestConnections() {
		return this.pConnectionsList.values();
	}

	/**
	 * Counts individual connections summed over all groups. This differs from getNbConnections,
	 * which counts groups.
	 */
	synchronized int getNbConnection() {
		int wNbConnection = 0;

		final Iterator<Map.Entry<String, CRequestConnections>> wConnectionsIter = this.pConnectionsList.entrySet().iterator();
		while (wConnectionsIter.hasNext()) {
			final CRequestConnections wConnections = this.pConnectionsList.get(wConnectionsIter.next().getKey());
			if (wConnections != null) {
				wNbConnection += wConnections.getNbConnection();
			}
		}
		return wNbConnection;
	}

	int getNbConnections() {
		return this.pConnectionsList.size();
	}

	String getReasonLock() {
		return this.pReasonLock;
	}

	/**
	 * Returns the locked or unlocked label in the language's resources. When locked, it appends a
	 * newline, the reason label, " : " and the reason. For example, after setLock("") the stored
	 * reason is null, so the standard reason label is shown.
	 */
	String getShowableLockInfos(final String aLang) {
		final StringBuilder wSB = new StringBuilder(256);
		final CResources wResources = CWebAppSvc.getResourcesOfLang(aLang);
		wSB.append(wResources.getLabel(this.isLocked() ? "admin.sessions.locked" : "admin.sessions.unlocked"));
		if (this.isLocked()) {
			wSB.append('\n');
			wSB.append(wResources.getLabel("admin.sessions.reason"));
			wSB.append(' ').append(':').append(' ');
			wSB.append(this.pReasonLock != null ? this.pReasonLock : wResources.getLabel("admin.sessions.reason.std"));

		}
		return wSB.toString();
	}

	/**
	 * Writes connection and last-request timestamps into a separate REC, reusing the server,
	 * service, application and loginName tag names. The tags hold the connect short date, connect
	 * hour, last-request date and last-request hour respectively, so readers must map the tags by
	 * position in this record. A null context gives four empty tags.
	 */
	private String getStatActions(final CEbisContext aUserContext) {

		final StringBuilder wSB = new StringBuilder();
		wSB.append("<REC>");
		wSB.append(CXmlFacilities.genXmlOneTag("server", aUserContext == null ? EMPTY : aUserContext.getConnectShortDate()));
		wSB.append(CXmlFacilities.genXmlOneTag("service", aUserContext == null ? EMPTY : aUserContext.getConnectHour()));
		wSB.append(CXmlFacilities.genXmlOneTag("application", aUserContext == null ? EMPTY : aUserContext.getCurrentDateLastRequest()));
		wSB.append(CXmlFacilities.genXmlOneTag("loginName", aUserContext == null ? EMPTY : aUserContext.getCurrentHourLastRequest()));
		wSB.append("</REC>");
		return wSB.toString();
	}

	/**
	 * Concatenates the records of every group, as built by buildRecSession for a group, and wraps
	 * them in a single MAIN element. An empty table yields a MAIN element with no content.
	 */
	public String getXmlConnectionsList() throws Exception {
		final StringBuilder wSB = new StringBuilder();
		final Iterator<Map.Entry<String, CRequestConnections>> wConnectionsListIteragtor = this.pConnectionsList.entrySet().iterator();
		CRequestConnections wConnections;
		String wKey;

		while (wConnectionsListIteragtor.hasNext()) {
			final Map.Entry<String, CRequestConnections> wEntry = wConnectionsListIteragtor.next();
			wKey = wEntry.getKey();
			wConnections = this.pConnectionsList.get(wKey);
			wSB.append(this.buildRecSession(wKey, wConnections));
		}

		return CXmlFacilities.genXmlOneTag("MAIN", wSB.toString());
	}

	/**
	 * Returns the connection's browser information, or an empty string when the group is unknown.
	 * If the group exists but the connection does not, the miss is traced and a plain-text message
	 * is returned instead of XML. A key without an underscore makes substring throw.
	 */
	String getXmlInfosBrowser(final String aKey) {
		final int wIndex = aKey.indexOf('_');
		final String wIdSession = aKey.substring(0, wIndex);
		final String wIdConnexion = aKey.substring(wIndex + 1);
		final CRequestConnections wConnections = this.pConnectionsList.get(wIdSession);
		if (wConnections == null) return CAdministrator.EMPTY;

		final CRequestConnection wConnection = wConnections.get(wIdConnexion);
		if (wConnection != null) return wConnection.getXmlInfosBrowser();
		else {
			if (this.pTracer.traceLevelFilter(1)) {
				final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
				wTB.appendMethodName("getXmlInfosBrowser");
				wTB.append("### Can't find Connexion !");
				wTB.appendDescr("aKey", new String[] { aKey });
				wTB.appendDescr("Connections", new String[] { wConnections.toStringDescr() });
				this.pTracer.trace(this, 1, wTB);
				this.pTracer.pushTraceBuffer(wTB);
			}

			return CStringFacilities.sprintf("Can't find the \"XmlInfosBrowser\" of the connection [%s]", wIdConnexion);
		}
	}

	String getXmlSession(final String aKey) throws Exception {
		return this.buildRecSession(aKey);
	}

	/**
	 * Servlet containers throw IllegalStateException when invalidating an already invalidated
	 * session, so only that exception is absorbed; others propagate.
	 */
	private void invalidateSession(final HttpSession aSession) throws Exception {
		try {
			aSession.invalidate();
		} catch (final Exception e) {
			// an already invalidated session is ignored
			if (!(e instanceof IllegalStateException)) {
				throw e;
			}
		}
	}

	boolean isConnectionsExists(final String aKey) {
		return this.getConnection(aKey) != null;
	}

	boolean isLocked() {
		return this.pLock;
	}

	/**
	 * Returns false if the key is not registered. Otherwise it removes the group, releases its
	 * references and returns true. The containsKey check and the removal run under the same lock
	 * as addConnections.
	 */
	boolean removeConnections(final String aKey) {
		synchronized (this) {
			if (!this.pConnectionsList.containsKey(aKey)) return false;

			final CRequestConnections wCRequestConnections = this.pConnectionsList.remove(aKey);
			if (wCRequestConnections != null) {
				wCRequestConnections.releaseRefs();
			}
			return true;
		}
	}

	/**
	 * Queues aMessage on the request server of the connection named by the composite key and
	 * returns true only in that case. An unknown connection returns false after an optional trace.
	 * Any exception, such as a key without an underscore or an unknown group, is traced and also
	 * gives false.
	 */
	boolean sendUserMess(final String aKey, final String aMessage) {
		if (this.pTracer.isTraceCallsOn()) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("sendUserMess");
			wTB.appendDescr("Key", new String[] { aKey });
			wTB.appendDescr("Message", new String[] { aMessage });
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		try {
			final int wIndex = aKey.indexOf('_');

			final String wIdSession = aKey.substring(0, wIndex);
			final String wIdConnexion = aKey.substring(wIndex + 1);
			final CRequestConnections wConnections = this.pConnectionsList.get(wIdSession);
			final CRequestConnection wConnection = wConnections.get(wIdConnexion);

			if (wConnection != null) {
				wConnection.getRequestServer().addWebAminMessage(aMessage);
				return true;
			} else {
				if (this.pTracer.isTraceCallsOn()) {
					final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
					wTB.appendMethodName("sendUserMess");
					wTB.append("### Can't find Connexion !");
					wTB.appendDescr("Key", new String[] { aKey });
					wTB.appendDescr("Message", new String[] { aMessage });
					wTB.appendDescr("Connections", new String[] { wConnections.toStringDescr() });
					this.pTracer.trace(this, 1, wTB);
					this.pTracer.pushTraceBuffer(wTB);
				}
			}

			return false;
		} catch (final Exception e) {
			this.pTracer.trace(this, "sendUserMess", e);
			return false;
		}
	}

	/**
	 * Sets the lock and keeps the reason only if it is non-empty. Null or "" is stored as
	 * LIB_LOCK_NO_REASON so that the standard reason label is shown.
	 */
	void setLock(final String aReason) {
		this.pLock = true;
		this.pReasonLock = aReason != null && aReason.length() > 0 ? aReason : LIB_LOCK_NO_REASON;
	}

	/**
	 * Clears both the flag and the reason, so a later setLock starts without a stale reason.
	 */
	public void setUnLock() {
		this.pLock = false;
		this.pReasonLock = LIB_LOCK_NO_REASON;
	}
}
