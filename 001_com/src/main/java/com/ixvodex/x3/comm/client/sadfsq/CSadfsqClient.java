/*
 * Runs remote requests against a server through a binary socket connection built from the
 * CSadfsqConfig settings. The requests cover deleting a file, fetching, storing, resolving a path,
 * reading size or stamp, forking a command and killing a process. Most ask methods follow one
 * pattern: note whether a session opened by connect() exists, open a private connection if not,
 * run one sequence object on pConnClient, then close only the connection they opened themselves.
 * Failures are caught and returned inside the reply rather than thrown, except for encoding errors
 * and the multi-part file overloads. pConnClient is replaced by openClient and set to null by
 * closeClient, so every method here shares that one connection field. Each trace block pops a
 * buffer from the tracer and pushes it back once written.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3.comm.protocol.CConnClientBinary;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.util.CCommClientBase;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.ICommClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

// ###############################################################
// #########
// ######### CLASS CSadfsqClient
// #########
// ######### Une instance de CSadfsqClient représente un client Sadfsq
// ######### capable de lancer des séquences de comm.
// #########
// ###############################################################
public class CSadfsqClient extends CCommClientBase implements ICommClient, IExceptionListner {
	// Encodages.
	public final static String ENCODING_ISO_8859_1 = "ISO-8859-1";
	/**
	 * Charset names for String.getBytes, usable as the aEncoding argument of the askPutFile string
	 * overloads.
	 */
	public final static String ENCODING_UTF_8 = "UTF-8";

	/**
	 * Labels used as trace descriptors by closeClient.
	 */
	static final String LIB_CLI_EXISTS = "client exists";
	static final String LIB_CLI_OPENED = "client opened";
	static final String LIB_METHOD_LCCE = "listenCCommException";
	/**
	 * Usage tag handed to CConnClientBinary each time openClient builds a connection.
	 */
	static final String USAGE_CLI_SADFSQ = "CliSadfsq";

	// ############# Attributes #############

	private ISadfsqActivityListner pActivityListner;
	/**
	 * Built once in the constructor from the session language and read by getClientInfos, so it
	 * must exist before that getter is called.
	 */
	private CSadfsqResources pSadfsqResources = null;

	//
	// ================= Constructors =================
	//

	public CSadfsqClient(CSadfsqConfig aConfig) {
		// The null tracer makes every trace check fail, so nothing is written.
		this(CTracerNull.getInstance(), aConfig);
	}

	public CSadfsqClient(ITracer aTracer, CSadfsqConfig aSadfsqConfig) {
		this(aTracer, aSadfsqConfig, null);
	}

	/**
	 * Order matters: super stores the config that getSadfsqConfig later casts back, the listener
	 * may be null, and the resources are built before any trace runs.
	 */
	public CSadfsqClient(ITracer aTracer, CSadfsqConfig aSadfsqConfig, ISadfsqActivityListner aActivityListner) {
		super(aTracer, aSadfsqConfig, IIxvodexClient.ETypeClient.JULIET);
		setActivityListner(aActivityListner);

		this.initSadfsqResources(aSadfsqConfig.getSessionLang());

		// With call tracing on, the constructor logs the remote protocol number and whether level
		// 10 passes the filter.
		if (this.pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("ProtocolNum", this.getRemoteProtocolNum());
			wTB.appendDescr("traceLevelBuffer", this.pTracer.traceLevelFilter(10));
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		// Pas de trace locale forcée dans la config?
		if (!(this.pTracer.isTraceDebugOn() || aSadfsqConfig.getTraceOn())) {
			// Pas de trace globale en mode DEBUG
			if (this.pTracer.traceLevelFilter(1)) {
				// This notice is written through the original tracer, before the swap below hides
				// every later trace.
				CTraceBuffer wTB = this.pTracer.popTraceBuffer();
				wTB.appendConstructorName();
				wTB.append("module trace disabled.");
				this.pTracer.trace(this, 1, wTB);
				this.pTracer.pushTraceBuffer(wTB);
			}
			// From here on the client and every sequence it builds receive the null tracer, unless
			// debug tracing was on or the config forced tracing.
			this.pTracer = CTracerNull.getInstance();
		}
	}

	public CSadfsqClient(ITracer aTracer, Properties aParams) throws CCommException {
		// The config constructor parses the properties and may throw CCommException, which reaches
		// the caller before any connection exists.
		this(aTracer, new CSadfsqConfig(aTracer, aParams));
	}

	public CSadfsqClient(ITracer aTracer, String aParamConfig) throws CCommException {
		// Same as the Properties variant, but the config is parsed from one parameter string.
		this(aTracer, new CSadfsqConfig(aTracer, aParamConfig));
	}

	// Toutes methode asked pourrait lancer une exception (this.openClient()). Faire attention
	// a ne pas faire tout de suite close(socket) car la reply sera vide. Plutot un QUIT

	public CCommReply askDelFile(CSadFsqFile aSadFsqFile) {
		// Captured before any open, so this call only closes a connection it opened itself and
		// leaves a session from connect() running.
		boolean wServerAlreadyConnected = this.isServerConnected();

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askDelFile");
			wTB.appendDescr("User", new String[] { this.getSadfsqConfig().getOsUser() });
			// The password reaches the trace only in the form returned by cryptPassword, never as
			// given.
			wTB.appendDescr("Pass", new String[] { this.cryptPassword(this.getSadfsqConfig().getOsPass()) });
			wTB.appendDescr("File", new String[] { aSadFsqFile.toStringDescr() });
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		CCommReply wReply;
		try {
			if (!wServerAlreadyConnected) {
				this.openClient();
			}

			long wTimeOutSequence = this.getSadfsqConfig().getTimeOutSequence();
			long wTimeOutReply = this.getSadfsqConfig().getTimeOutReply();
			CSequenceSadfsqFileDel wSeq = new CSequenceSadfsqFileDel(this.pTracer, this, this.pConnClient,
					wTimeOutSequence, wTimeOutReply);
			wReply = wSeq.runSequence(this.getSadfsqConfig().isSecureConnexion(),
					this.getSadfsqConfig().getOsUser(), this.getSadfsqConfig().getOsPass(), aSadFsqFile);
		} catch (Exception e) {
			// Any exception, from opening or from the sequence, becomes a reply built with 320 and
			// 0 that carries the exception in its messages; nothing is thrown.
			wReply = new CCommReply(320, 0);
			wReply.getMessages().addException(e);
		}
		// Runs after both the success and the failure path, so a connection opened for this call
		// is released either way.
		if (!wServerAlreadyConnected) {
			this.closeClient();
		}

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askDelFile");
			wTB.append(wReply.toStringDescr());
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	public CCommReply askDelFile(String aFilePath) {
		try {
			// The CSadFsqFile constructor parses the path; the catch turns a parse failure into a
			// reply instead of an exception.
			return this.askDelFile(new CSadFsqFile(aFilePath));
		} catch (Exception e) {
			// Avec new CSadFsqFile(aFilePath) car il parse le path
			CCommReply wReply = new CCommReply(320, 0);
			wReply.getMessages().addException(e);
			return wReply;
		}
	}

	public CCommReply askForkProcess(String aCommandLine) {
		boolean wServerAlreadyConnected = this.isServerConnected();

		// Fork requests trace at level 5 rather than level 1.
		if (this.pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askForkProcess");
			wTB.appendDescr("User", new String[] { this.getSadfsqConfig().getOsUser() });
			wTB.appendDescr("Pass", new String[] { this.cryptPassword(this.getSadfsqConfig().getOsPass()) });
			wTB.appendDescr("CommandLine", new String[] { aCommandLine });
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			wTB.appendDescr("TimeOutSequence", this.getSadfsqConfig().getTimeOutSequence());
			wTB.appendDescr("TimeOutReply", this.getSadfsqConfig().getTimeOutReply());
			this.pTracer.trace(this, 5, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		CCommReply wReply;
		try {
			if (!wServerAlreadyConnected) {
				this.openClient();
			}
			long wTimeOutSequence = this.getSadfsqConfig().getTimeOutSequence();
			long wTimeOutReply = this.getSadfsqConfig().getTimeOutReply();
			// The transfer buffer size comes from the config and is handed to the fork sequence.
			int wBufferSize = this.getSadfsqConfig().getBufferSize();

			CSequenceSadfsqFork wSeq = new CSequenceSadfsqFork(this.pTracer, this, this.pConnClient, wTimeOutSequence,
					wTimeOutReply, wBufferSize);
			wReply = wSeq.runSequenceSadfsq(this.getSadfsqConfig().isSecureConnexion(),
					this.getSadfsqConfig().getOsUser(), this.getSadfsqConfig().getOsPass(), aCommandLine);
		} catch (Exception e) {
			// On failure the reply is a fresh CSadfsqReply keyed by the fork order, marked NOT OK
			// with the exception.
			wReply = new CSadfsqReply(CSequenceSadfsqFork.ORDER_SADFSQ_FORK, CSequenceSadfsqFork.LIB_SADFSQ_FORK);
			wReply.setStatusNOTOK(e);
		}

		if (!wServerAlreadyConnected) {
			this.closeClient();
		}

		if (this.pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askForkProcess");
			wTB.append(wReply.toStringDescr());
			this.pTracer.trace(this, 5, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	public CCommReply askGetFile(CSadFsqFile aSadFsqFile) {
		// A null destination path is passed through unchanged to the get sequence.
		return this.askGetFile(aSadFsqFile, null);
	}

	public CCommReply askGetFile(CSadFsqFile aSadFsqFile, String aDestFilePath) {
		boolean wServerAlreadyConnected = this.isServerConnected();

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askGetFile");
			wTB.appendDescr("User", new String[] { this.getSadfsqConfig().getOsUser() });
			wTB.appendDescr("Pass", new String[] { this.cryptPassword(this.getSadfsqConfig().getOsPass()) });
			wTB.appendDescr("File", new String[] { aSadFsqFile.toStringDescr() });
			if (aDestFilePath != null) {
				wTB.appendDescr("aDestFilePath", new String[] { aDestFilePath });
			}
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		CCommReply wReply;
		try {
			if (!wServerAlreadyConnected) {
				this.openClient();
			}

			long wTimeOutSequence = this.getSadfsqConfig().getTimeOutSequence();
			long wTimeOutReply = this.getSadfsqConfig().getTimeOutReply();
			int wBufferSize = this.getSadfsqConfig().getBufferSize();

			// The activity listener is given to the sequence and may be null when the client was
			// built without one.
			CSequenceSadfsqFileGet wSeq = new CSequenceSadfsqFileGet(this.pTracer, this, this.pConnClient,
					wTimeOutSequence, wTimeOutReply, this.getActivityListner(), wBufferSize);

			wReply = wSeq.runSequence(this.getSadfsqConfig().isSecureConnexion(), this.getSadfsqConfig().getOsUser(),
					this.getSadfsqConfig().getOsPass(), aSadFsqFile, aDestFilePath);
		} catch (Exception e) {
			// The failure reply is keyed by the SLBF order of the get sequence.
			wReply = new CSadfsqReply(CSequenceSadfsqFileGet.ORDER_SADFSQ_SLBF, CSequenceSadfsqFileGet.LIB_SADFSQ_SLBF);
			wReply.setStatusNOTOK(e);
		}

		if (!wServerAlreadyConnected) {
			this.closeClient();
		}

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askGetFile");
			wTB.append(wReply.toStringDescr());
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	@Deprecated
	public CCommReply askGetFile(String aRemoteFileDescriber) {
		return this.askGetFile(aRemoteFileDescriber, null);
	}

	public CCommReply askGetFile(String aRemoteFileDescriber, String aDestFilePath) {
		try {
			return this.askGetFile(new CSadFsqFile(aRemoteFileDescriber), aDestFilePath);
		} catch (Exception e) {
			// Avec new CSadFsqFile(aFilePath) car il parse le path
			CCommReply wReply = new CCommReply(CSequenceSadfsqFileGet.ORDER_SADFSQ_SLBF, 0);
			wReply.getMessages().addException(e);
			return wReply;
		}
	}

	public CCommReply askGetFile(String aX3Folder, String aFilePath, String aFileName, String aFileExt) {
		return this.askGetFile(aX3Folder, aFilePath, aFileName, aFileExt, null);
	}

	public CCommReply askGetFile(String aX3Folder, String aFilePath, String aFileName, String aFileExt,
			String aDestFilePath) {
		// Unlike the single-path overload, the file is constructed outside any try, so an
		// exception from CSadfsqFile reaches the caller.
		return this.askGetFile(new CSadFsqFile(aX3Folder, aFilePath, aFileName, aFileExt), aDestFilePath);
	}

	public CCommReply askGetPath(CSadFsqFile aSadFsqFile) {
		boolean wServerAlreadyConnected = this.isServerConnected();

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askGetPath");
			wTB.appendDescr("User", new String[] { this.getSadfsqConfig().getOsUser() });
			wTB.appendDescr("Pass", new String[] { this.cryptPassword(this.getSadfsqConfig().getOsPass()) });
			wTB.appendDescr("File", new String[] { aSadFsqFile.toStringDescr() });
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		CCommReply wReply;
		try {
			if (!wServerAlreadyConnected) {
				this.openClient();
			}
			// Timeouts are read from the config on every call, so config changes apply to the next
			// request.
			CSequenceSadfsqFilePath wSeq = new CSequenceSadfsqFilePath(this.pTracer, this, this.pConnClient,
					this.getSadfsqConfig().getTimeOutSequence(), this.getSadfsqConfig().getTimeOutReply());
			wReply = wSeq.runSequence(this.getSadfsqConfig().isSecureConnexion(), this.getSadfsqConfig().getOsUser(),
					this.getSadfsqConfig().getOsPass(), aSadFsqFile);
		} catch (Exception e) {
			// A failed path request returns a reply with the TPAT order and 0 holding the
			// exception.
			wReply = new CCommReply(CSequenceSadfsqFilePath.ORDER_SADFSQ_TPAT, 0);
			wReply.getMessages().addException(e);
		}
		if (!wServerAlreadyConnected) {
			this.closeClient();
		}

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askGetPath");
			wTB.append(wReply.toStringDescr());
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	public CCommReply askGetPath(String aFilePath) {
		try {
			return this.askGetPath(new CSadFsqFile(aFilePath));
		} catch (Exception e) {
			// Avec new CSadFsqFile(aFilePath) car il parse le path
			CCommReply wReply = new CCommReply(CSequenceSadfsqFilePath.ORDER_SADFSQ_TPAT, 0);
			wReply.getMessages().addException(e);
			return wReply;
		}
	}

	public CCommReply askGetPath(String aX3Folder, String aFilePath, String aFileName, String aFileExt) {
		return this.askGetPath(new CSadFsqFile(aX3Folder, aFilePath, aFileName, aFileExt));
	}

	public CCommReply askGetSize(CSadFsqFile aSadFsqFile) {
		// A fresh default reply is created per call and handed to the sequence, which fills it.
		return this.askGetSize(aSadFsqFile, new CSadfsqReply(CSequenceSadfsqFileInfos.ORDER_SADFSQ_TPRM, CSequenceSadfsqFileInfos.LIB_SADFSQ_TPRM));
	}

	public CCommReply askGetSize(CSadFsqFile aSadFsqFile, CSadfsqReply aSadfsqReply) {
		boolean wServerAlreadyConnected = this.isServerConnected();

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askGetSize");
			wTB.appendDescr("User", new String[] { this.getSadfsqConfig().getOsUser() });
			wTB.appendDescr("Pass", new String[] { this.cryptPassword(this.getSadfsqConfig().getOsPass()) });
			wTB.appendDescr("File", new String[] { aSadFsqFile.toStringDescr() });
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		CCommReply wReply;
		try {
			if (!wServerAlreadyConnected) {
				this.openClient();
			}
			CSequenceSadfsqFileInfos wSeq = new CSequenceSadfsqFileInfos(this.pTracer, this, this.pConnClient,
					this.getSadfsqConfig().getTimeOutSequence(), this.getSadfsqConfig().getTimeOutReply());
			// The argument 8 is what separates this request from askGetStamp, which passes 10 to
			// the same CSequenceSadfsqFileInfos class.
			wReply = wSeq.runSequence(this.getSadfsqConfig().isSecureConnexion(), this.getSadfsqConfig().getOsUser(),
					this.getSadfsqConfig().getOsPass(), aSadFsqFile, 8, aSadfsqReply);
		} catch (Exception e) {
			// On failure the caller's reply is discarded and a new one is returned, unlike
			// askGetStamp, which marks the given reply.
			wReply = new CSadfsqReply(CSequenceSadfsqFileInfos.ORDER_SADFSQ_TPRM, CSequenceSadfsqFileInfos.LIB_SADFSQ_TPRM);
			wReply.setStatusNOTOK(e);
		}
		if (!wServerAlreadyConnected) {
			this.closeClient();
		}

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askGetSize");
			wTB.append(wReply.toStringDescr());
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	public CCommReply askGetSize(String aFilePath) {
		try {
			return this.askGetSize(new CSadFsqFile(aFilePath));
		} catch (Exception e) {
			// Avec new CSadFsqFile(aFilePath) car il parse le path
			CCommReply wReply = new CCommReply(CSequenceSadfsqFileInfos.ORDER_SADFSQ_TPRM, 0);
			wReply.getMessages().addException(e);
			return wReply;
		}
	}

	public CCommReply askGetSize(String aX3Folder, String aFilePath, String aFileName, String aFileExt) {
		return this.askGetSize(new CSadFsqFile(aX3Folder, aFilePath, aFileName, aFileExt));
	}

	public CCommReply askGetStamp(CSadFsqFile aSadFsqFile) {
		return this.askGetStamp(aSadFsqFile, new CSadfsqReply(CSequenceSadfsqFileInfos.ORDER_SADFSQ_TPRM, CSequenceSadfsqFileInfos.LIB_SADFSQ_TPRM));
	}

	/**
	 * The parameter is reused as the result: it is replaced by the sequence's reply on success and
	 * marked NOT OK on failure.
	 */
	public CCommReply askGetStamp(CSadFsqFile aSadFsqFile, CSadfsqReply wReply) {
		boolean wServerAlreadyConnected = this.isServerConnected();

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askGetStamp");
			wTB.appendDescr("User", new String[] { this.getSadfsqConfig().getOsUser() });
			wTB.appendDescr("Pass", new String[] { this.cryptPassword(this.getSadfsqConfig().getOsPass()) });
			wTB.appendDescr("File", new String[] { aSadFsqFile.toStringDescr() });
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		try {
			if (!wServerAlreadyConnected) {
				this.openClient();
			}
			CSequenceSadfsqFileInfos wSeq = new CSequenceSadfsqFileInfos(this.pTracer, this, this.pConnClient,
					this.getSadfsqConfig().getTimeOutSequence(), this.getSadfsqConfig().getTimeOutReply());
			// If the returned reply is not a CSadfsqReply, the cast throws before the assignment,
			// and the catch marks the original reply instead.
			wReply = (CSadfsqReply) wSeq.runSequence(this.getSadfsqConfig().isSecureConnexion(), this.getSadfsqConfig().getOsUser(),
					this.getSadfsqConfig().getOsPass(), aSadFsqFile, 10, wReply);
		} catch (Exception e) {
			// The same object the caller passed in is returned with NOT OK status and the
			// exception.
			wReply.setStatusNOTOK(e);
		}
		if (!wServerAlreadyConnected) {
			this.closeClient();
		}

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askGetStamp");
			// Traced through addDescrInTB rather than toStringDescr, which the other ask methods
			// use.
			wReply.addDescrInTB(wTB);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	public CCommReply askGetStamp(String aFilePath) {
		try {
			return this.askGetStamp(new CSadFsqFile(aFilePath));
		} catch (Exception e) {
			// Avec new CSadFsqFile(aFilePath) car il parse le path
			CCommReply wReply = new CCommReply(CSequenceSadfsqFileInfos.ORDER_SADFSQ_TPRM, 0);
			wReply.getMessages().addException(e);
			return wReply;
		}
	}

	public CCommReply askGetStamp(String aX3Folder, String aFilePath, String aFileName, String aFileExt) {
		return this.askGetStamp(new CSadFsqFile(aX3Folder, aFilePath, aFileName, aFileExt));
	}

	public CCommReply askKillProcess(int aPid) {
		boolean wServerAlreadyConnected = this.isServerConnected();

		// Entry is traced at level 1 but the result at level 5, so a level-1 filter shows only the
		// request.
		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askKillProcess");
			wTB.appendDescr("User", new String[] { this.getSadfsqConfig().getOsUser() });
			wTB.appendDescr("Pass", new String[] { this.cryptPassword(this.getSadfsqConfig().getOsPass()) });
			wTB.appendDescr("Pid", aPid);
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		CCommReply wReply;
		try {
			if (!wServerAlreadyConnected) {
				this.openClient();
			}
			CSequenceSadfsqKill wSeq = new CSequenceSadfsqKill(this.pTracer, this, this.pConnClient,
					this.getSadfsqConfig().getTimeOutSequence(), this.getSadfsqConfig().getTimeOutReply());
			wReply = wSeq.runSequence(this.getSadfsqConfig().isSecureConnexion(), this.getSadfsqConfig().getOsUser(),
					this.getSadfsqConfig().getOsPass(), aPid);
		} catch (Exception e) {
			wReply = new CSadfsqReply(CSequenceSadfsqKill.ORDER_SADFSQ_KILL, CSequenceSadfsqKill.LIB_SADFSQ_KILL);
			wReply.setStatusNOTOK(e);
		}

		if (!wServerAlreadyConnected) {
			this.closeClient();
		}

		if (this.pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askKillProcess");
			wTB.append(wReply.toStringDescr());
			this.pTracer.trace(this, 5, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	/**
	 * Each public put overload supplies exactly one source, either the buffer or the local file,
	 * and passes null for the other.
	 */
	public CCommReply askPutFile(CSadFsqFile aSadFsqFile, byte[] aBuffertoPut) {
		return this.askPutFile(aSadFsqFile, null, aBuffertoPut);
	}

	public CCommReply askPutFile(CSadFsqFile aSadFsqFile, File aFileToPut) {
		return this.askPutFile(aSadFsqFile, aFileToPut, null);
	}

	/**
	 * The sequence receives both arguments; one of them is null.
	 */
	private CCommReply askPutFile(CSadFsqFile aSadFsqFile, File aFileToPut, byte[] aBufferToPut) {
		boolean wServerAlreadyConnected = this.isServerConnected();

		if (this.pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askPutFile");
			wTB.appendDescr("User", new String[] { this.getSadfsqConfig().getOsUser() });
			wTB.appendDescr("Pass", new String[] { this.cryptPassword(this.getSadfsqConfig().getOsPass()) });
			wTB.appendDescr("File", new String[] { aSadFsqFile.toStringDescr() });
			if (aFileToPut != null) {
				wTB.appendDescr("FileToPut", new String[] { aFileToPut.getAbsolutePath() });
				wTB.appendDescr("FileToPut", aFileToPut.exists());
			} else {
				// A length of -1 is logged when the buffer is null as well.
				wTB.appendDescr("BufferToPut.length", (aBufferToPut != null ? aBufferToPut.length : -1));
			}
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		CCommReply wReply;
		try {
			// A missing local file is rejected before any socket is opened; for example, a File
			// for a missing path throws here, and the catch returns a NOT OK reply naming that
			// path.
			if ((aFileToPut != null) && !aFileToPut.exists()) {
				String wMess = String.format("The file [%s] does'nt exist.", aFileToPut.getAbsolutePath());
				throw new Exception(wMess);
			}

			if (!wServerAlreadyConnected) {
				this.openClient();
			}
			int wBufferSize = this.getSadfsqConfig().getBufferSize();

			CSequenceSadfsqFilePut wSeq = new CSequenceSadfsqFilePut(this.pTracer, this, this.pConnClient,
					this.getSadfsqConfig().getTimeOutSequence(), this.getSadfsqConfig().getTimeOutReply(), this.getActivityListner(),
					wBufferSize);

			wReply = wSeq.runSequence(this.getSadfsqConfig().isSecureConnexion(), this.getSadfsqConfig().getOsUser(),
					this.getSadfsqConfig().getOsPass(), aSadFsqFile, aFileToPut, aBufferToPut);
		} catch (Exception e) {
			// The failure reply uses the TOUF order defined on CSequenceSadfsqFile.
			wReply = new CSadfsqReply(CSequenceSadfsqFile.ORDER_SADFSQ_TOUF, CSequenceSadfsqFile.LIB_SADFSQ_TOUF);
			wReply.setStatusNOTOK(e);
		}

		if (!wServerAlreadyConnected) {
			this.closeClient();
		}

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("askPutFile");
			wTB.append(wReply.toStringDescr());
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		return wReply;
	}

	public CCommReply askPutFile(CSadFsqFile aSadFsqFile, String aFilePathToPut) {
		// The path is wrapped in a File without a check; a missing file is caught by the existence
		// test in the private overload.
		return this.askPutFile(aSadFsqFile, new File(aFilePathToPut), null);
	}

	public CCommReply askPutFile(CSadFsqFile aSadFsqFile, String aBuffer, String aEncoding)
			throws UnsupportedEncodingException {
		// getBytes throws UnsupportedEncodingException for an unknown charset, and that reaches
		// the caller rather than becoming a reply.
		return this.askPutFile(aSadFsqFile, aBuffer.getBytes(aEncoding));
	}

	public CCommReply askPutFile(String aFilePath, byte[] aBuffer) {
		try {
			return this.askPutFile(new CSadFsqFile(aFilePath), aBuffer);
		} catch (Exception e) {
			// Avec new CSadFsqFile(aFilePath) car il parse le path
			CCommReply wReply = new CCommReply(CSequenceSadfsqFile.ORDER_SADFSQ_TOUF, 0);
			wReply.getMessages().addException(e);
			return wReply;
		}
	}

	public CCommReply askPutFile(String aFilePath, File aFileToPut) {
		try {
			return this.askPutFile(new CSadFsqFile(aFilePath), aFileToPut);
		} catch (Exception e) {
			// Avec new CSadFsqFile(aFilePath) car il parse le path
			CCommReply wReply = new CCommReply(CSequenceSadfsqFile.ORDER_SADFSQ_TOUF, 0);
			wReply.getMessages().addException(e);
			return wReply;
		}
	}

	public CCommReply askPutFile(String aFilePath, String aFilePathToPut) {
		// Delegates to the String and File overload, whose try covers parse failures of aFilePath.
		return this.askPutFile(aFilePath, new File(aFilePathToPut));
	}

	public CCommReply askPutFile(String aFilePath, String aBuffer, String aEncoding)
			throws UnsupportedEncodingException {
		// The encoding error propagates, while a remote path parse error is turned into a reply by
		// the byte[] overload.
		return this.askPutFile(aFilePath, aBuffer.getBytes(aEncoding));
	}

	/**
	 * The file is constructed outside any try, so a constructor exception reaches the caller.
	 */
	public CCommReply askPutFile(String aX3Folder, String aFilePath, String aFileName, String aFileExt, byte[] aBuffer) {
		return this.askPutFile(new CSadFsqFile(aX3Folder, aFilePath, aFileName, aFileExt), aBuffer);
	}

	public CCommReply askPutFile(String aX3Folder, String aFilePath, String aFileName, String aFileExt,
			String aFilePathToPut) {
		return this.askPutFile(new CSadFsqFile(aX3Folder, aFilePath, aFileName, aFileExt), aFilePathToPut);
	}

	/**
	 * Closes from the caller's thread and records a null close exception.
	 */
	private void closeClient() {
		this.closeClient(false, null);
	}

	@Override
	protected void closeClient(boolean aFromSameThread, CCommException aCloseException) {
		// The exception is stored first, so the trace below and later hasCloseException calls
		// reflect it.
		this.memoCloseException(aCloseException);

		if (this.pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("closeClient");
			wTB.appendDescr("FromSameThread", aFromSameThread);
			wTB.appendDescr(LIB_CLI_EXISTS, (this.pConnClient != null));
			wTB.appendDescr(LIB_CLI_OPENED, (this.pConnClient != null) && (this.pConnClient.hasSocket()));
			wTB.appendDescr("hasCloseException", this.hasCloseException());
			this.pTracer.trace(this, 5, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		if (this.pConnClient != null) {
			// end is called only when a socket exists, but the field is cleared in every case.
			if (this.pConnClient.hasSocket()) {
				this.pConnClient.end(aFromSameThread);
			}
			this.pConnClient = null;
		}
		// Always resets the connected flag; a second call with pConnClient already null does only
		// this.
		this.setServerNotConnected();
	}

	//
	// ################# Methodes GENERALES ################
	//

	/**
	 * Connects to the SADFSQ server
	 * 
	 * @return reply connection status
	 */
	public CCommReply connect() {
		// The default reply carries the launch-server order so a failure is reported under it.
		return this.connect(new CSadfsqReply(CSequenceSadfsq.ORDER_SADFSQ_LAUNCH_SERVER, CSequenceSadfsq.LIB_SADFSQ_LAUNCH_SERVER));
	}

	/**
	 * Connects to the SADFSQ server
	 * 
	 * @param wReply reply with a default subError
	 * @return reply connection status
	 */
	public CCommReply connect(CSadfsqReply wReply) {
		// When already connected, no socket is opened and the reply is marked NOT OK with
		// exception 33.
		boolean wServerAlreadyConnected = this.isServerConnected();
		boolean wSecureConnexion = this.getSadfsqConfig().isSecureConnexion();

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("connect");
			wTB.appendDescr("SecureConnexion", wSecureConnexion);
			wTB.appendDescr("AlreadyConnected", wServerAlreadyConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		CSequenceSadfsq wSeq = null;
		if (wServerAlreadyConnected) {
			wReply.setStatusNOTOK();
			wReply.getMessages().addException(new CCommException(33,
					"The SadFsqClient is already opened."));
		} else {
			// Raz de la CCommException et remplacement par la norme
			this.razCloseException();

			try {
				// openClient first closes any previous connection, then opens a fresh one.
				this.openClient();

				wSeq = new CSequenceSadfsqConnect(this.pTracer, this, this.pConnClient,
						this.getSadfsqConfig().getTimeOutSequence(), this.getSadfsqConfig().getTimeOutReply(),
						this.getActivityListner());
				// The argument 9 and the caller's reply go to the connect sequence; the returned
				// reply is cast back to CSadfsqReply.
				wReply = (CSadfsqReply) wSeq.runSequence(wSecureConnexion, this.getSadfsqConfig().getOsUser(),
						this.getSadfsqConfig().getOsPass(), 9, wReply);

				// The session counts as connected only when the reply is OK and the sequence
				// reports the server as launched; the PID it reports is recorded.
				this.setServerConnected(wReply.isOk() && wSeq.isServerLaunched());
				this.setServerPID(wSeq.getPID());
			} catch (Exception e) {
				wReply.setStatusNOTOK(e);
			}

		}

		// isOk can be true only if the sequence ran, since both other paths set NOT OK; this is
		// why wSeq is never null in the else branch.
		if (wReply.isOk() == false) {
			if (!wServerAlreadyConnected) {
				// A failed attempt closes the connection it opened, and an existing session is
				// left untouched.
				this.closeClient();
			}
		} else {
			this.setServerConnected(wSeq.isServerLaunched());
			wReply.getMessages().addMessageTechnic("connected.");
		}

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("connect");
			wTB.appendDescr("isServerConnected", this.isServerConnected());
			wTB.append(wReply.toStringDescr());
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		return wReply;
	}

	/**
	 * X3Crypt failures return the exception message, so trace output shows that text in place of
	 * the password.
	 */
	public String cryptPassword(String aPassword) {
		try {
			return CCrypton.X3Crypt(aPassword);
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	public CCommReply deconnect() {
		// The default reply carries the stop-server order.
		return this.deconnect(new CSadfsqReply(CSequenceSadfsq.ORDER_SADFSQ_STOP_SERVER, CSequenceSadfsq.LIB_SADFSQ_STOP_SERVER));
	}

	/**
	 * Runs no sequence: when connected it only closes the local connection through closeClient and
	 * returns the reply unchanged.
	 */
	public CCommReply deconnect(CSadfsqReply aReply) {
		boolean wIsConnected = this.isServerConnected();

		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("deconnect");
			wTB.appendDescr("isConnected", wIsConnected);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		if (wIsConnected == false) {
			// Calling this while disconnected marks the reply NOT OK with exception 33 and does
			// nothing else.
			aReply.setStatusNOTOK();
			aReply.getMessages().addException(new CCommException(33, "The SadFsqClient must be connected."));
		} else {
			this.closeClient();
		}
		return aReply;
	}

	/**
	 * Ends the connection and clears the field without resetting the connected flag, unlike
	 * closeClient.
	 */
	public void end() {
		if (this.pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("end");
			wTB.appendDescr("close conn", this.pConnClient != null);
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		if (this.pConnClient != null) {
			this.pConnClient.end();
			this.pConnClient = null;
		}
	}

	ISadfsqActivityListner getActivityListner() {
		return this.pActivityListner;
	}

	@Override
	public String getClientInfos() {
		// The text comes from the resources created in the constructor for the session language.
		return this.pSadfsqResources.getLabel("client.infos");
	}

	public CSadfsqConfig getSadfsqConfig() {
		// The cast holds because every constructor passes a CSadfsqConfig to super.
		return (CSadfsqConfig) super.getConfig();
	}

	// ############# Getters ET Setters #############

	CSadfsqResources getSadfsqResources() {
		return this.pSadfsqResources;
	}

	public String getServerInfos() {
		// Le point sur la launch config
		return this.getSadfsqConfig().getServerInfos();
	}

	private void initSadfsqResources(String aLang) {
		this.pSadfsqResources = new CSadfsqResources(aLang);
	}

	@Override
	public boolean isVersionGreaterOrEqualThan(int aVersion) {
		// A remote protocol number of 5 with aVersion 4 returns true, and aVersion 6 returns
		// false.
		return (this.getRemoteProtocolNum() >= aVersion);
	}

	private boolean listenCCommException(CCommException e) {
		// Only a remote socket close triggers closeClient, with true for aFromSameThread and the
		// exception kept; any other CCommException still counts as processed.
		if (e.getWhy() == CCommException.WHY_ERR_REMOTE_SOCKET_CLOSE) {
			this.closeClient(true, e);
		}
		return true;
	}

	// Voir si cela peut servir en generique
	@Override
	public boolean listenException(Throwable e) {
		// Throwables that are not CCommException are reported as not processed.
		boolean wProcessed = false;
		if (e instanceof CCommException) {
			wProcessed = this.listenCCommException((CCommException) e);
		}
		return wProcessed;
	}

	// Les segments reçus ne sont jamais propre au client juliet,
	// Ceux shuntés sont systématiquement ceux du serveur.
	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		// Always false: no received segment is handled by this client.
		return false;
	}

	// ##################### Methodes PRIVEES ########################

	private void openClient() throws CCommException {
		if (this.pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("openClient");
			wTB.appendDescr("Host", new String[] { this.getSadfsqConfig().getHost() });
			wTB.appendDescr("Port", this.getSadfsqConfig().getPort());
			wTB.appendDescr("ConfigProtocolNum", this.getSadfsqConfig().getConfigProtocolNum());
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

		// Closing first drops any earlier connection and clears the connected flag before the new
		// connection replaces the field.
		this.closeClient();
		this.pConnClient = new CConnClientBinary(this.pTracer, this.getSadfsqConfig(), this.getSadfsqConfig().getHost(),
				this.getSadfsqConfig().getPort(), USAGE_CLI_SADFSQ);

		// The remote protocol number is preset from the config before opening.
		this.pConnClient.setRemoteProtocolNum(this.getSadfsqConfig().getConfigProtocolNum());
		// Registering this client lets listenException react when the remote side closes the
		// socket.
		this.pConnClient.setExceptionListner(this);

		try {
			this.pConnClient.open();
		} catch (Exception e) {
			// Any open failure, checked or not, is rethrown as CCommException code 2 with the
			// original message, and the ask methods' catch then turns it into a reply.
			throw new CCommException(2, e.getMessage());
		}
	}

	void setActivityListner(ISadfsqActivityListner aActivityListner) {
		this.pActivityListner = aActivityListner;
	}

	/**
	 * Package-level shortcut that marks the session connected.
	 */
	void setServerConnected() {
		this.setServerConnected(true);
	}

	@Override
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder();
		// The description is the connected flag followed by the full config description.
		CStringFacilities.addInStringDescr(wSB, "Connected", this.isServerConnected());
		wSB.append(this.getSadfsqConfig().toStringDescrFull());
		return wSB.toString();
	}

}
