package com.ixvodex.x3.comm.client.adxwhat;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3.comm.protocol.CConnClientBinary;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommProtocolNum;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.CCommRequestSeg;
import com.ixvodex.x3.comm.util.ICommClient;
import com.zenvonor.x3.comm.protocol.IAutomate;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

import java.util.Properties;

/**
 * Cette classe représente le client adxwhat qui va avoir pour 
 * fonction de récupérer la valeur des pragma 
 * via une connection au serveur ADXWHAT<br>
 * utilise un protocole différends des autres communications x3<br>
 * Se connecte à l'aide des paramètres de CAdxwhatConfig<br>
 * Noms de pragma ou variables d'environement connus<br>
 * <b>DBTYP</b>
 * <b>ADXDIR</b>
 * <b>PATH</b>
 * <b>TMPDIR</b>
 * <b>ADXTERM</b>
 * <b>ADXORAOPT</b>
 * <b>ORACLE_HOME</b>
 * <b>ORACLE_SID</b>
 * <b>NLS_SORT</b>
 * <b>NLS_LANG</b><br>
 * Exemple d'utilisation<br>
 * CTraceCli wtraceCli = new CTraceCli();<br>
 * CAdxwhatConfig wConfig = new CAdxwhatConfig();<br>
 * CAdxwhatClient wAdxwhatClient = new CAdxwhatClient(wtraceCli, wConfig);<br>
 * CCommReply wReply = wAdxwhatClient.askAdxWhat(wInfoId);<br>
 * if wReply.isStatusOK() {<br>
 * 	System.out.println(wReply.getValue());<br>
 * } else {<br>
 * 	System.err.println(wReply.toString());<br>
 * }<br>
 * wAdxwhatClient.end();
 *
 */
public class CAdxwhatClient implements ICommClient {
	/**
	 * Connection usage label passed to CConnClientBinary when the connection is opened.
	 */
	static final String USAGE_CLI_ADXWHAT = "CliAdxWhat";

	private CConnClientBinary pClientConn; /** connection avec le serveur ADXWHAT */
	private final CAdxwhatConfig pConfig;
	private volatile boolean pWantEnd = false; // end asked to the connection thread
	private boolean pPrivateTracer = false; /** Indique si le tracer créé par la classe est privé */
	/**
	 * Fixed protocol number; isVersionGreaterOrEqualThan compares against it and
	 * getRemoteProtocolNumSrv converts it.
	 */
	private final int pRemoteProtocoleNum = CCommConfig.PROTOCOL_NUM_150_067; //version fonctionnelle du protocole adxwhat
	private CTraceCli pTraceCli = null; /** CTraceCli utilisé par la classe */
	private ITracer pTracer; /** tracer utilisé par la classe */

	/**
	 * Constructeur sans trace
	 * @param aConfig configuration à utiliser
	 */
	public CAdxwhatClient(CAdxwhatConfig aConfig) {
		// Uses the null tracer, so no private channel is created and end() destroys none.
		this(CTracerNull.getInstance(), aConfig);
	}

	/**
	 * Constructeur avec parmètres tracer et serveur<br>
	 * Le tracer pourra être gardé durant tout le programme.<br>
	 * Après chaque {@link end()} si vous ne voulez pas réutiliser le client, vous devrez faire {@code aTracer.destroyChanel(aConfig.getTraceName());}<br>
	 * Le tracer ne sera pas utilisé si son niveau est à 0 (par défaut)
	 * @param aTraceCli CTraceCli à utiliser pour la trace de l'application
	 * @param aConfig configuration à utiliser
	 */
	public CAdxwhatClient(CTraceCli aTraceCli, CAdxwhatConfig aConfig) {
		pTraceCli = aTraceCli;
		// A private channel is created only when a CTraceCli is given and tracing is on in the
		// config; otherwise the null tracer is used and end() destroys nothing.
		if (aTraceCli != null && aConfig.getTraceOn()) {
			pTracer = aTraceCli.newChanel(aConfig.getTraceName(), aConfig.getTraceLevel());
			pPrivateTracer = true;
		} else
			pTracer = CTracerNull.getInstance();

		pConfig = aConfig;

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("ProtocolNum", getRemoteProtocolNum());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Constructeur avec parmètres tracer
	 * Le tracer pourra être gardé durant tout le programme
	 * @param aTracer
	 * @param aConfig
	 */
	public CAdxwhatClient(ITracer aTracer, CAdxwhatConfig aConfig) {
		// pTraceCli stays null and pPrivateTracer false here, so end() never calls destroyChanel
		// for a tracer passed this way.
		pTracer = aTracer;
		pConfig = aConfig;

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("ProtocolNum", getRemoteProtocolNum());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Constructeur à partir de propriétés
	 * @param aTracer
	 * @param aParams
	 * @throws CCommException
	 */
	public CAdxwhatClient(ITracer aTracer, Properties aParams)
			throws CCommException {
		this(aTracer, new CAdxwhatConfig(aTracer, aParams));
	}

	/**
	 * Constructeur à partir d'une chaine de paramètres
	 * @param aTracer
	 * @param aParamConfig
	 * @throws CCommException
	 */
	public CAdxwhatClient(ITracer aTracer, String aParamConfig)
			throws CCommException {
		this(aTracer, new CAdxwhatConfig(aTracer, aParamConfig));
	}

	/**
	 * Demande au serveur ADXWHAT une valeur.
	 * @param aInfoId nom du paramètre/pragma recherché
	 * @return CCommReply commReply : le cas évènement un status NOK avec le message d'erreur
	 */
	public CCommReply askAdxWhat(String aInfoId) {
		// Read once so the traced flag and the flag passed to the sequence are the same value.
		boolean wSecureConnexion = pConfig.isSecureConnexion();

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("askAdxWhat");
			wTB.appendDescr("SecureConnexion", wSecureConnexion);
			wTB.appendDescr("User", pConfig.getOsUser());
			// The trace gets the output of cryptPassword, not the configured value; if encryption
			// throws, the exception message is traced instead.
			wTB.appendDescr("Pass", cryptPassword(pConfig.getOsPass()));
			wTB.appendDescr("InfoId", aInfoId);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CCommReply wReply;

		// Each call opens its own connection, runs one full sequence and closes it, so calls do
		// not share a connection.
		try {
			openClient();
			CSequenceAdxwhat wSeq = new CSequenceAdxwhat(pTracer, this,
					pClientConn, pConfig.getTimeOutSequence(),
					pConfig.getTimeOutReply());
			wReply = wSeq.runSequence(wSecureConnexion, pConfig.getOsUser(),
					pConfig.getOsPass(), aInfoId);
		} catch (Throwable e) {
			wReply = new CAdxwhatReply(CSequenceAdxwhat.ORDER_ADXWHAT_ASK,
					CSequenceAdxwhat.LIB_ADXWHAT_ASK);
			wReply.setStatusNOTOK(e);
		}

		// Runs on both the success and the failure path, after the try block.
		closeClient();

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("askAdxWhat");
			wTB.append(wReply.toStringDescr());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	/**
	 * end() is called only when a socket exists; the field is cleared in every case so a later
	 * end() or openClient() does not end it again.
	 */
	private void closeClient() {
		if (pClientConn != null) {
			if (pClientConn.hasSocket())
				pClientConn.end();
			pClientConn = null;
		}
	}

	/**
	 * Permet de tester le cryptage d'un mot de passe
	 * @param aPassword mot de passe à crypter
	 * @return mot de passe crypté si le cryptage a reussi et 
	 * le message d'erreur sinon
	 */
	public String cryptPassword(String aPassword) {
		try {
			// Any exception becomes its message as the return value, so callers cannot tell a
			// failure from an encrypted value by type.
			return CCrypton.X3Crypt(aPassword);
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Override
	public boolean isWantEnd() {
		return pWantEnd;
	}

	@Override
	public void setWantEnd(boolean aWantEnd) {
		pWantEnd = aWantEnd;
	}

	@Override
	public void closeHangUp() {
		closeClient();
	}

	/**
	 * fermer les connections et les tracers
	 */
	public void end() {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("end");
			wTB.appendDescr("close conn", pClientConn != null);
			wTB.appendDescr("close tracer", pPrivateTracer);

			if (pPrivateTracer)
				wTB.appendDescr("canal", pConfig.getTraceName());

			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Usually already null, because askAdxWhat closes its connection before returning.
		if (pClientConn != null) {
			pClientConn.end();
			pClientConn = null;
		}

		// Destroys the channel by the name read now from the config, so the trace name must not
		// change between construction and end().
		if (pPrivateTracer)
			pTraceCli.destroyChanel(pConfig.getTraceName());
	}

	/**
	 * Segments go through pClientConn and CSequenceAdxwhat, not through these ICommClient members,
	 * which here return null or false or do nothing.
	 */
	@Override
	public IAutomate getAutomate() {
		return null;
	}

	@Override
	public CCommConfig getCommConfig() {
		return null;
	}

	CAdxwhatConfig getConfig() {
		return pConfig;
	}

	@Override
	public IConnClient getConnClient() {
		return null;
	}

	@Override
	public int getRemoteProtocolNum() {
		return pRemoteProtocoleNum;
	}

	@Override
	public String getRemoteProtocolNumSrv() {
		return CCommProtocolNum.convertToProtocolNumSrv(pTracer,
				getRemoteProtocolNum());
	}

	@Override
	public ITracer getTracer() {
		return null;
	}

	@Override
	public IIxvodexClient.ETypeClient getTypeClient() {
		return null;
	}

	@Override
	public boolean isServerConnected() {
		return false;
	}

	@Override
	public boolean isVersionGreaterOrEqualThan(int aProtocolNum) {
		return pRemoteProtocoleNum >= aProtocolNum;
	}

	@Override
	public boolean listenException(Throwable e) {
		return false;
	}

	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		return false;
	}

	@Override
	public boolean mustTraceThisCommCli() {
		return false;
	}

	@Override
	public void notifyReceiveReply() {
	}

	private void openClient() throws CCommException {
		// Gated by isTraceCallsOn rather than by trace level, unlike the other traces in this
		// class.
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("openClient");
			wTB.appendDescr("Host", pConfig.getHost());
			wTB.appendDescr("Port", pConfig.getPort());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Any earlier connection is closed first so it is never reused.
		closeClient();

		/**
		 * Nous utilisons la connection binaire puisque en mode text le serveur
		 * adxwhat renvois les données en binaire
		 */
		pClientConn = new CConnClientBinary(pTracer, pConfig,
				pConfig.getHost(), pConfig.getPort(), CAdxwhatClient.USAGE_CLI_ADXWHAT);

		try {
			pClientConn.open();
		} catch (Exception e) {
			// Open failures are rethrown as CCommException code 2 with the original message;
			// askAdxWhat turns this into a NOTOK reply.
			throw new CCommException(2,
					e.getMessage());
		}
	}

	@Override
	public void setCurrentRequest(CCommRequestSeg currentRequest) {
	}

	@Override
	public void setServerNotConnected() {
	}

	@Deprecated
	public String toString() {
		return toStringDescr();
	}

	/**
	 * retourne la description du client (vide)
	 * @return
	 */
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder();
		return wSB.toString();
	}

	@Override
	public void waitForReply() {
	}

	@Override
	public void writeSegment(CSegment aSegment, boolean printSegment)
			throws CCommException {
	}

}
