/*
 * Extends the ADAPI client for web sessions with three additions: NTLM identity fields, inactivity
 * checks, and a hang-up path. The NTLM fields feed the session-setting reply and the local home
 * path. The inactivity checks compare the last pooling time and the last action time against a
 * kill threshold. The hang-up path disposes the attached IDispose once a grace period has elapsed.
 * Callers refresh the pooling time through setTimePooling and set the intervals before relying on
 * mustKillClient or performHangUp. open refuses any server whose supervisor version starts with
 * "17v" and otherwise defers to the parent.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexCallUiReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiClientConfig;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IDispose;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IDescrDomManager;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.webserver.x3world.CSingletonX3World;
import com.zenvonor.x3.webserver.x3world.IServerHostWeb;
import com.zenvonor.x3.webserver.x3world.IX3World;

import java.io.File;

public class CWebClient extends CAdapiClient implements IAdapiClient {

	/**
	 * Default pooling interval in milliseconds (60000 = one minute); performHangUp adds two of
	 * these intervals to its grace period.
	 */
	static final int NB_MILLIS_POOLING_HANGUP = 60000;

	static final String NTLMUSER = "NtlmUser";
	static final String TECHNO_NTLMUSER = "technoNtlmUser";
	
	
	/**
	 * Final and false, so isMustDispose always returns false.
	 */
	private final boolean mustDispose = false;

	/**
	 * Inactivity threshold in milliseconds (300000 = five minutes) used by mustKillClient;
	 * setTimeBeforeKillAdapiClient overwrites it.
	 */
	private long nbMaxtimeBeforeMustKill = 300000;

	private String pDomainNTLM = null;
	private IDispose pEbisClient;

	private boolean phangUpPooling = false;

	/**
	 * -1 means no hang-up wait is running; performHangUp stamps it the first time mustHangUp
	 * reports true and resets it to -1 once hang-up is no longer needed.
	 */
	private long phangUpPoolingTime = -1;
	private String pHostNameNTLM = null;

	private int poolingInterval = NB_MILLIS_POOLING_HANGUP;
	private String pUserNTLM = null;

	private long timeBeforeKillAdapiClient = 300000;

	/**
	 * Starts at construction time, so a new client is not judged inactive before it has had a
	 * chance to pool.
	 */
	private long timeLastPooling = System.currentTimeMillis();

	public CWebClient( CTraceCli aTraceCli, CAdapiClientConfig aAdapiConfig,
			IDescrDomManager aWinManager, IIxvodexClient.ETypeClient aType ) {
		super( aTraceCli, aAdapiConfig, aWinManager, aType );
	}

	@Override
	protected void executeOneSessionSetting( CStructProperty aStructProperty, CIxvodexCallUiReply areply )
					throws CCommException {
		super.executeOneSessionSetting( aStructProperty, areply );
		// The parent handles the setting first, and the NTLM value is appended only when the
		// requested id equals NTLMUSER.
		if (aStructProperty.getId().equals( NTLMUSER )) {
			areply.addProperty( NTLMUSER, getPropertyNtlmUser() );
		}

	}

	public String getDomainNTLM() {
		return pDomainNTLM;
	}

	public IDispose getEbisClient() {
		return pEbisClient;
	}

	public String getHostNameNTLM() {
		return pHostNameNTLM;
	}

	public int getPoolingInterval() {
		return poolingInterval;
	}

	/**
	 * Example: user "u", domain "d", host "h" give "~u~d~h~"; if any of the three is null the
	 * result is an empty string.
	 */
	String getPropertyNtlmUser() {
		if (getUserNTLM() == null || getDomainNTLM() == null || getHostNameNTLM() == null) {
			return "";
		} else {
			return "~" + getUserNTLM() + "~" + getDomainNTLM() + "~" + getHostNameNTLM() + "~";
		}
	}

	public long getTimeBeforeKillAdapiClient() {
		return timeBeforeKillAdapiClient;
	}

	/**
	 * Builds the client.local.path value, a separator, '~' and the session user name; for example
	 * "/data" and "bob" give "/data/~bob" on Unix. With no path set, the result starts with '~'.
	 */
	protected String getUserHomePath() {

		StringBuilder wSB = new StringBuilder( 64 );

		String string = pCommConfig.getParam( "client.local.path" );
		if (string != null) {
			wSB.append( string );
		}
		// Adds a separator only when a prefix exists and does not already end with one, so
		// "/data/" does not become "/data//".
		if (wSB.length() > 0 && wSB.charAt( wSB.length() - 1 ) != File.separatorChar) {
			wSB.append( File.separatorChar );
		}

		wSB.append( '~' );

		String wSessionUserName = pCommConfig.getParam( "session.username" );
		// A user name containing "~NTLM~" is replaced by the NTLM user when one is known, and is
		// written back to the config so later reads of session.username see the same name.
		if (wSessionUserName.contains( "~NTLM~" )) {
			if (getUserNTLM() != null) {
				wSessionUserName = getUserNTLM();
				pCommConfig.setParam( "session.username", getUserNTLM() );
			}
		}

		wSB.append( wSessionUserName );

		return wSB.toString();
	}

	public String getUserNTLM() {
		return pUserNTLM;
	}

	public boolean hasHangUpPooling() {
		return phangUpPooling;
	}

	public boolean isMustDispose() {
		return mustDispose;
	}

	@Override
	public boolean mustHangUp(boolean hasPooling) {
		boolean wMustHangUp = super.mustHangUp();
		if (wMustHangUp && hasPooling) {
			phangUpPooling = true;
			String wTitle = pAdapiResources.getMessage( "session.hangup.title" );
			String wMess = pAdapiResources.getMessage( "session.hangup.mess" );
			pushAffSynchroneMessage( new CAdapiMessage( pTracer, 20, 3, wMess, wTitle,
					-1, this.getMaxTimeBeforeAutomaticHangUp(), -1 ) );
		}
		return wMustHangUp;
	}

	public boolean mustKillClient() {
		return mustKillClient( timeLastPooling );

	}

	/**
	 * A lastTime of -1 falls back to the stored pooling time. Both the pooling time and the last
	 * action must be older than the threshold; with 300000, pooling 400000 ms ago but an action
	 * 100000 ms ago gives false.
	 */
	public boolean mustKillClient( long lastTime ) {
		long wlastTime = timeLastPooling;
		if (lastTime != -1) {
			wlastTime = lastTime;
		}
		long wCurrenTime = System.currentTimeMillis();
		boolean isinactive = (wCurrenTime - wlastTime) > nbMaxtimeBeforeMustKill && 
				(wCurrenTime - getLastTimeAction()) > nbMaxtimeBeforeMustKill;
		if (isinactive) {
			return true;
		}
		return false;
	}

	@Override
	public CX3Reply open( CIxvodexContext aIxvodexContext, CX3Reply aX3Reply ) {
		IServerHostWeb serverHost = null;
		IX3World world = CSingletonX3World.getX3World();
		serverHost = world.findListServerHost( aIxvodexContext.getServerHostname(), Integer.toString( aIxvodexContext.getServerPort() ), aIxvodexContext.getX3Folder()); 
		// When no matching server host is found, the version is taken as "16v", so the connection
		// goes on to the parent.
		String solSupVers = serverHost != null ? serverHost.getX3SupervisorVersion() : "16v";
		
		if(solSupVers != null && solSupVers.startsWith("17v")) {
			// The French message is chosen only for the exact language code "FRA"; every other
			// language gets the English text.
			if(aIxvodexContext.getLanguage().equals("FRA")) {
				aX3Reply.setStatusNOTOK("Connexion autoris\u00e9e seulement pour les dossiers V6 ou inf\u00e9rieur, veuillez utiliser un client syracuse pour vous connecter");
			}
			else {
				aX3Reply.setStatusNOTOK("Connection authorized only for folder in V6 or earlier version, please use syracuse client to connect");
			}
			return aX3Reply;
		}

		return super.open(aIxvodexContext, aX3Reply);
	}
	@Override
	public boolean performHangUp() {
		// The parent hang-up runs first, and a server that is no longer connected counts as hung
		// up.
		super.performHangUp();
		if (!isServerConnected()) {
			return true;
		}
		if (isServerConnected()) {
			// Falls back to the null tracer so later calls that use pTracer have a tracer.
			if (pTracer == null) {
				pTracer = CTracerNull.getInstance();
			}
			if (getEbisClient() != null) {
				boolean mustHg = mustHangUp(false);

				if (mustHg) {
					if (this.phangUpPoolingTime == -1) {
						phangUpPoolingTime = System.currentTimeMillis();
					}
					long time = System.currentTimeMillis();
					// Grace period is the automatic hang-up time converted from seconds to
					// milliseconds plus two pooling intervals; for example 30 s and 60000 give
					// 30000 + 120000 = 150000 ms after the first detection.
					if (time - phangUpPoolingTime > getMaxTimeBeforeAutomaticHangUp() * 1000 + poolingInterval * 2) {
						try {
							getEbisClient().log( "perform hangup" );
							getEbisClient().dispose();
							// Reports true only after dispose returns; any exception from log or
							// dispose is printed and yields false.
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
					// Still inside the grace period: the pooling flag is cleared and the hang-up
					// is not reported yet.
					phangUpPooling = false;
					return false;
				} else {
					// Hang-up is no longer required, so the wait is reset and a later hang-up
					// starts a fresh grace period.
					if (phangUpPoolingTime != -1) {
						phangUpPoolingTime = -1;
						return false;
					}
				}
			}

		}
		return false;
	}

	public void setDomainNTLM( String string ) {
		pDomainNTLM = string;
	}

	public void setEbisClient( IDispose ebisClient ) {
		pEbisClient = ebisClient;
	}

	public void setHostNameNTLM( String string ) {
		pHostNameNTLM = string;
	}

	public void setMaxTimeBeforeHangUp( int value ) {
		// Zero or a negative value reads http.crequestsvc.maxhangup from the install parameters;
		// if that lookup throws, 86400 is kept.
		if (value <= 0) {
			int maxhangup = 86400;
			try {
				CInstallParams params = CInstallParams.getInstallParams( null );
				maxhangup = params.getIntProperty( "http.crequestsvc.maxhangup" );
			} catch (Exception e) {
				e.printStackTrace();
			}
			pMaxTimeBeforeHangUp = maxhangup;
		} else {
			pMaxTimeBeforeHangUp = value;
		}
	}

	public void setPoolingInterval( int poolingInterval ) {
		// -1 keeps the current interval.
		if (poolingInterval != -1) {
			this.poolingInterval = poolingInterval;
		}
	}

	public void setTimeBeforeKillAdapiClient( long timeBeforeKillAdapiClient ) {
		// -1 keeps the current value, but the kill threshold is resynchronized with it on every
		// call.
		if (timeBeforeKillAdapiClient != -1) {
			this.timeBeforeKillAdapiClient = timeBeforeKillAdapiClient;
		}
		nbMaxtimeBeforeMustKill = this.timeBeforeKillAdapiClient;
	}

	public void setTimePooling() {
		timeLastPooling = System.currentTimeMillis();
	}

	public void setUserNTLM( String string ) {
		pUserNTLM = string;
	}

	public void updateVirtuallyTimeAction() {
		// Records an action time without a real action, which makes mustKillClient's action test
		// see recent activity.
		this.setLastTimeAction();
	}

	@Override
	public void writeSegment( CSegment aSegment, boolean askWaitForReply ) throws CCommException {


		super.writeSegment( aSegment, askWaitForReply );

	}

	/**
	 * Ends the client (close of the X3 session, release) in a thread of its own, so that the
	 * caller doesn't wait for the X3 session.
	 */
	public void noBlockEnd() {
		Thread wThread = new Thread(this::end, "CWebClient.end");
		// A daemon thread, so a pending end does not keep the JVM running at shutdown.
		wThread.setDaemon(true);
		wThread.start();
	}
}
