package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.COsFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqErr;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqReply;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * CIxvodexFileManager
 * Manage to put and get files (<CSadFsqFile>) on an Ixvodex Server.
 * use CSadfsqClient to do it.
 * putFile to put a file on an Ixvodex Server.
 * getFile to get a file from an Ixvodex Server.
 * This objects can be use as many times as needed.
 * A Socket connexion is created dynamicaly when needed and close patriciously when the transfert is finish.
 */
public class CIxvodexFileManager implements IDescriber, ITraceDescriber {
	/**
	 * putFile passes this to require an existing local file. getFile passes its negation because
	 * the download creates the file.
	 */
	private static final boolean MUST_EXIST = true;
	// Libelles Methode :
	/** C'est la methode appellante <br> (generique dans un client Ixvodex : {@value}) **/
	static final String LIB_METHOD_GETFILE = "getFile";
	/** C'est la methode appellante <br> (generique dans un client Ixvodex : {@value}) **/
	static final String LIB_METHOD_PUTFILE = "putFile";

	//----------------
	// Variables
	//----------------
	// Resources
	/** To load all resources to build messages **/
	private CIxvodexResources pIxvodexResources;
	// Client SadFsq (Connexion au serveur Sad Fsq Mono File)
	/** Map des clients Sadfsq, par cle 'host:port' **/
	private Map<String, CSadfsqClient> pSadfsqClientMap;
	// Listener d'acitivité SadFsq
	/** Pour permettre d'implementer les evenementielles <code>CSadfsqActivityEvent</code> **/
	private ISadfsqActivityListner pActivityListener;
	// Config used to build new Sadfsq clients
	/** configuration des nouveaux clients Sadfsq **/
	private CIxvodexConfig pConfigMapSadfsq;
	/** Client Sadfsq to do transfers **/
	private CSadfsqClient pSadfsqClient;
	// Tracer
	/** Trace Libre **/
	private ITracer pTracer;
	// Folder to use if no specified
	/** Nom du repertoire ADX par defaut */
	private String pAdxFolder;

	//----------------
	// Static Methods
	//----------------
	// Build a temporary file path
	/** Construction d'un fichier temporaire **/
	private static String buildTempFilePath(CSadFsqFile aRemoteSadFsqFile) {
		return buildTempFilePath(aRemoteSadFsqFile.getFileName(), aRemoteSadFsqFile.getFileExt());
	}
	/**
	 * Build a temporary file path (use buildTempFilePath)
	 * to get a unique path all this information are needed : TimeStamp + FileName + Ext
	 * @param aFileName const: name of the file
	 * @param aFileExt const: extention of the file
	 * @return const: string : the new temporary file name
	 */
	public static String buildTempFilePath(String aFileName, String aFileExt) {
		// Example: a temp path "/tmp", name "report" and extension "txt" give "/tmp/" + date
		// (AAAAMMJJ) + time (HHMMSSmmm) + "_report.txt". Only the timestamp varies between calls.
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(COsFacilities.getTempPath());
		// The separator is added only when missing, so a temp path that already ends with one is
		// not doubled.
		if ( wSB.charAt(wSB.length()-1) != File.separatorChar)
			wSB.append(File.separatorChar);
		wSB.append(CStringFacilities.getValueTimeStringAAAAMMJJ());
		wSB.append(CStringFacilities.getValueTimeStringHHMMSSmmm());
		wSB.append('_');
		wSB.append(aFileName);
		wSB.append('.');
		wSB.append(aFileExt);
		return wSB.toString();
	}


	//----------------
	// Constructors
	//----------------
	/**
	 * Use by CIxvodex to create this object with all necessary information
	 * @param aTracer		const: -- : Calling Tracer
	 * @param aIxvodexResources		const: -- : To reach all messages for this library
	 * @param aIxvodexConfig	const: -- : Ixvodex configuration
	 * @param aActivityListner	const: -- : Who will receive Ixvodex activity (transfer activity)
	 */
	CIxvodexFileManager(	ITracer aTracer, CIxvodexResources aIxvodexResources, CIxvodexConfig aIxvodexConfig, ISadfsqActivityListner aActivityListner){
		// Save parameters and create needed objects
		pTracer = aTracer;
		pIxvodexResources = aIxvodexResources;
		// Create Sadfsq Config
		CSadfsqConfig wSadfsqConfig = new CSadfsqConfig(pTracer);
		// Every client uses the same timeouts, unsecured connection, OS user and empty password.
		// Only host and port differ between clients.
		wSadfsqConfig.setHost(aIxvodexConfig.getAdxServerAppliHostname());
		wSadfsqConfig.setPort(aIxvodexConfig.getAdxServerAppliPort());
		wSadfsqConfig.setStandardTimeOuts();
		wSadfsqConfig.setUnSecureConnexion();
		wSadfsqConfig.setOsUser(aIxvodexConfig.getAdxServerOsUser());
		wSadfsqConfig.setEmptyOsPass();
		pAdxFolder = aIxvodexConfig.getAdxFolder();

		pSadfsqClient = new CSadfsqClient(pTracer, wSadfsqConfig,  aActivityListner);
		// map will be used if upload/download from another server
		// than your default one
		pSadfsqClientMap = new HashMap<String,CSadfsqClient>();
		pConfigMapSadfsq = aIxvodexConfig;
		pActivityListener = aActivityListner;
		// The default client is also registered under its "host:port" key. A remote describer
		// naming that same host and port then reuses it instead of creating a second client.
		addSadfsqClientToMap(pSadfsqClient);// default one inside the map
	}

    /**
     * ajoute dans la map le Sadfsq Client passe en parametre.
     * @param aClient
     */
    public void addSadfsqClientToMap(CSadfsqClient aClient) {
        String host = aClient.getSadfsqConfig().getHost();
        int port = aClient.getSadfsqConfig().getPort();
        // Build map key
        pSadfsqClientMap.put(host + ':' + port, aClient);
    }

    /**
     * Get (or create if necessary) a Client Sadfsq thanks to it's id the key
     * The key can be build thanks to it's host name and it's port number
     * follow by : ':'
     * follow by the port number
     *
     * @param aKey
     * @return client
     */
    public CSadfsqClient getSadFsqClientFromMap(String aKey) {
        // Clients are cached by the exact key string, so differently spelled keys for one server
        // get separate clients.
        CSadfsqClient pClient = pSadfsqClientMap.get(aKey);
        if (pClient == null) {
            // create new client
            CSadfsqConfig wSadfsqConfig = new CSadfsqConfig(pTracer);
            String host = null, port = null;
            // The key is split at the first ':', so "appsrv:1234" gives host "appsrv" and port
            // "1234". Without a ':', host and port stay null and are passed to the config as such.
            // The client is still cached under that key.
            if (aKey.contains(":")) {
                int index = aKey.indexOf(":");
                host = aKey.substring(0, index);
                port = aKey.substring(index + 1);
            }

            wSadfsqConfig.setHost(host);
            wSadfsqConfig.setPort(port);
            wSadfsqConfig.setStandardTimeOuts();
            wSadfsqConfig.setUnSecureConnexion();
            wSadfsqConfig.setOsUser(pConfigMapSadfsq.getAdxServerOsUser());
            wSadfsqConfig.setEmptyOsPass();
            // A new client shares the listener and OS user of the default client.
            pClient = new CSadfsqClient(pTracer, wSadfsqConfig, pActivityListener);
            // inside the map for next time
            pSadfsqClientMap.put(aKey, pClient);
        }
        return pClient;
    }
	//----------------
	// IDescriber
	//----------------
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		aSB.append(pSadfsqClient.toStringDescr());
		return aSB;
	}
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	@Override
	public int getLengthOfDescr() {
		// Initial capacity hint for the builder in toStringDescr, not a length limit.
		return 256;
	}

	//----------------
	// ITraceDescriber
	//----------------
	/* (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.append(pSadfsqClient.toStringDescr());
		return aTB;
	}

	//----------------
	// PublicMethods
	//----------------
	// Append Sadfsq Err in StringBuilder if any (if aSadfsqReply is a CSadfsqReply)
	private StringBuilder appendSadfsqMess(StringBuilder aSB, CCommReply aSadfsqReply) {
		// Only a CSadfsqReply carries a Sadfsq error code. Other reply types add nothing.
		if ( aSadfsqReply instanceof CSadfsqReply){
			aSB.append("\nSadfsqErr: ");
			aSB.append(CSadfsqErr.errToString(((CSadfsqReply)aSadfsqReply).getSadfsqErr()));
		}
		return aSB;
	}
	/**
	 * 1- Get a file from the ADXFOLDER of server (IxvodexServerName == "" ==> default server)
	 * 2- Put it in the Temporary archive folder (Calculate with 'buildTempFilePath(CSadFsqFile)')
	 * @param aRemoteFileDescriber const: (String) complete remote path file
	 * @return String which is the path of the local copy of this remote file
	 * @throws CException
	 */
	public String getFile(String aRemoteFileDescriber) throws CException {
		return getFile(aRemoteFileDescriber, null);
	}
	/**
	 * 1- Get a file from the ADXFOLDER of server (IxvodexServerName == "" ==> default server)
	 * 2- Put it in aTempFilePath (or Temporary archive folder / Calculate with 'buildTempFilePath(CSadFsqFile)')
	 * @param aRemoteFileDescriber const: (String) complete remote path file
	 * @param aTempFilePath const: (String) Local Path temporary file's name to get file
	 * @return String which is the path of the local copy of this remote file. If aTempFilePath is null returns the path of the local copy (buildTempFilePath).
	 * @throws CException
	 */
	public String getFile(String aRemoteFileDescriber, String aTempFilePath) throws CException{
		// Build Remote SadFsq file
		CSadFsqFile wRemoteSadFsqFile = remoteDescriberToSadFsqFile(aRemoteFileDescriber, "AskGetFile");
        // Put ADXFOLDER of Application if not specified
		if (! wRemoteSadFsqFile.hasAdxFolder()){
			// The configured default ADX folder is applied only when the describer names none.
			wRemoteSadFsqFile.setAdxFolder(pAdxFolder);
		}
		// Build Local File and check it's Path
		if ( aTempFilePath == null)
			aTempFilePath = buildTempFilePath(wRemoteSadFsqFile);
		if ( isTraceDebugOn())
			traceTransfert(LIB_METHOD_GETFILE, aTempFilePath, wRemoteSadFsqFile.toStringDescr());
		// The local target need not exist yet, hence !MUST_EXIST. The path is made absolute here,
		// so the returned value is absolute even when the caller passed a relative path.
		aTempFilePath = tempFilePathToFile(aTempFilePath, "AskGetFile", !MUST_EXIST).getAbsolutePath();

		CSadfsqClient wClient = null;
		CCommReply wCommReply = null;
		try{
		    //Get the Client in the HashMap if a Remote Ixvodex server is specified- Default is the local one
            if (wRemoteSadFsqFile != null) {
                // A null or empty server name selects the default client. Any other value is used
                // as a "host:port" map key.
                String serverName = wRemoteSadFsqFile.getAdxServer();
                if (serverName != null && serverName.length() != 0) {
                    wClient = getSadFsqClientFromMap(serverName);
                } else {
                    wClient = pSadfsqClient;
                }
            }

			// ******* CONNECT *******
			wCommReply = wClient.connect();
			if ( isTraceDebugOn())
				traceReplyGetFile("CONNECT", wCommReply);
			// throw an exception if connexion impossible
			if ( !wCommReply.isOk())
				throwConnectExcepton(wCommReply);
			// ******* GET FILE *******
			wCommReply = wClient.askGetFile(wRemoteSadFsqFile, aTempFilePath);
			if ( isTraceDebugOn())
				traceReplyGetFile("GETFILE", wCommReply);
			// Only 'ok' or 'error' as a response to 'getFile'
			if ( !wCommReply.isOk()){
				// Get fail, throw an exception
				String wMessKey = "error.adxfile.cantgetfile";
				// The cast requires the failed reply to be a CSadfsqReply.
				throwTranfertException( (CSadfsqReply)wCommReply, aRemoteFileDescriber, wMessKey);
			}

		} catch (CException e) {
			// CException passes through unchanged. The finally block still disconnects.
			throw e;
		} finally{
			// Disconnect runs on success and on every failure after a client was chosen, including
			// a failed connect. Its reply is only traced, never checked, so it neither masks the
			// exception in flight nor changes the returned path.
			if ( wClient != null){
				// ******* DECONNECT *******
				wCommReply = wClient.deconnect();
				if ( isTraceDebugOn())
					traceReplyGetFile("DECONNECT", wCommReply);
			}
		}
		return aTempFilePath;
	}

	/**
	 * @return Returns the pSadfsqClient.
	 */
	public CSadfsqClient getSadfsqClient() {
		return pSadfsqClient;
	}

	// Throw an exception if the remote path describer isn't defined
	private void isDescriberDefined(String aFilePath, String aActionId) throws CException{
		isTempFilePathOrDescriberDefined(aFilePath, "error.adxfile.nopath", aActionId, "UIRemotePathFile");
	}
	// Throw an exception if the temp file path isn't defined
	private void isTempFilePathDefined(String aFilePath, String aActionId) throws CException{
		isTempFilePathOrDescriberDefined(aFilePath, "error.adxfile.nopath", aActionId, "xTECHFILEID");
	}
	// Throw an exception if a path describer isn't defined (can be use for a path describer or a local file path)
	// This method is use with isDescriberDefined and isTempFilePathDefined
	private void isTempFilePathOrDescriberDefined(String FilePathOrDescriber, String aMessKey, String aActionId, String aParamId) throws CException{
		if (FilePathOrDescriber == null || FilePathOrDescriber.length() == 0){
			String wMess = pIxvodexResources.getMessage(aMessKey, new Object[] {aActionId,aParamId});
			// Error codes used by this class: -90 missing path or connection refused, -91 transfer
			// failure or missing local file, -92 unparsable remote path, -93 overwrite refused.
			throw new CException( -90, wMess);
		}
	}
	// Check if Debug trace level is on
	private boolean isTraceDebugOn() {
		// Level 9 is the debug level. All transfer traces in this class are emitted only at this
		// level.
		return pTracer.traceLevelFilter(9);
	}
	/**
	 * 1- Put a file in the ADXFOLDER of server (IxvodexServerName == "" ==> default server)
	 * @param aRemoteFileDescriber const: (String) complete remote path file
	 * @param aCanOverWrite const: (boolean) false to refuse putting a file over an existing one
	 * @param aTempFilePath const: (String) Local Path temporary file's name to put file
	 * @throws CException
	 */
	public void putFile(String aRemoteFileDescriber, boolean aCanOverWrite, String aTempFilePath) throws CException{
		CCommReply wCommReply = null;
        CSadfsqClient wClient = null;
		try{
			// Build Remote SadFsq file
			CSadFsqFile wRemoteSadFsqFile = remoteDescriberToSadFsqFile(aRemoteFileDescriber, "AskPutFile");
			// Put ADXFOLDER of Application if not specified
			if (! wRemoteSadFsqFile.hasAdxFolder()){
				wRemoteSadFsqFile.setAdxFolder(pAdxFolder);
			}

			// Trace transfer
			if ( isTraceDebugOn())
				traceTransfert(LIB_METHOD_PUTFILE, aTempFilePath, wRemoteSadFsqFile.toStringDescr());
            //Get the Client in the HashMap if a Remote Ixvodex server is specified- Default is the local one
            if (wRemoteSadFsqFile != null) {
                String serverName = wRemoteSadFsqFile.getAdxServer();
                if (serverName != null && serverName.length() != 0) {
                    wClient = getSadFsqClientFromMap(serverName);
                } else {
                    wClient = pSadfsqClient;
                }
            }else{
                // Use the default one
                wClient = pSadfsqClient;
            }

			// ******* CONNECT *******
            wCommReply = wClient.connect();
            if (isTraceDebugOn())
                traceReplyPutFile("CONNECT", wCommReply);
			// throw an exception if connexion impossible
            if (!wCommReply.isOk())
                throwConnectExcepton(wCommReply);
			// Put file only if Not Exist or Can Overwrite if Exist
			if ( ! aCanOverWrite){
                // When overwriting is refused, existence is probed with askGetSize. Any OK reply
                // is taken as "file exists" and the put is refused with -93. An error reply is
                // taken as absence, and the upload goes ahead.
                wCommReply = wClient.askGetSize(wRemoteSadFsqFile);
				// Exist if get size of this file return something else
				// than an error
				if ( wCommReply.isOk()){
					throwPutFileOverwriteException(aRemoteFileDescriber);
				}
			}
			// ******* PUT FILE *******
			File wTempFile = tempFilePathToFile(aTempFilePath, "AskGetFile", MUST_EXIST);
            wCommReply = wClient.askPutFile(wRemoteSadFsqFile, wTempFile);
            if (isTraceDebugOn())
                traceReplyPutFile("PUTFILE", wCommReply);
			// Only 'ok' or 'error' as a response to 'putFile'
			if ( !wCommReply.isOk()){
				// Put fail, throw an exception
				String wMessKey = "error.adxfile.cantputfile";
				// The cast requires the failed reply to be a CSadfsqReply.
				throwTranfertException( (CSadfsqReply)wCommReply, aRemoteFileDescriber, wMessKey);
			}
		} catch (CException e) {
			throw e;
		} finally{
			if ( wClient != null){
				// ******* DECONNECT *******
                wCommReply = wClient.deconnect();
                if (isTraceDebugOn())
                    traceReplyPutFile("DECONNECT", wCommReply);
			}
		}
	}

	// Return File Object built from its remote describer
	// Throw an exception if it's not valid
	private CSadFsqFile remoteDescriberToSadFsqFile(String aRemoteFileDescriber, String aActionId) throws CException {
		// A null or empty describer fails with -90 before parsing. A describer the parser rejects
		// fails with -92.
		isDescriberDefined(aRemoteFileDescriber, aActionId);
		try {
			return new CSadFsqFile(aRemoteFileDescriber);
		} catch (CCommException e) {
			String wMess = pIxvodexResources.getMessage("error.adxfile.badpath", new Object[] {aActionId, "UIRemotePathFile", e.getMessage()});
			throw new CException(-92, wMess);
		}
	}
	// Return a File Object built from a nonempty path
	// Throw an exception if the path is empty
	// or if the file doesn't exist while 'MustExist' is true
	private File tempFilePathToFile(String aTempFilePath, String aActionId, boolean aMustExist) throws CException {
		isTempFilePathDefined(aTempFilePath, aActionId);
		File wTempFile = new File(aTempFilePath);
		if (aMustExist && !wTempFile.exists()) {
			String wWhy = pIxvodexResources.getMessage("error.adxfile.doesnotexist", new Object[] {aTempFilePath});
			String wMess = pIxvodexResources.getMessage("error.adxfile.badpath", new Object[] {aActionId, "xTECHFILEID", wWhy});
			throw new CException(-91, wMess);
		}
		return wTempFile;
	}
	// Throw an exception by throwing a CException builded into
	private void throwConnectExcepton(CCommReply aSadfsqReply) throws CException{
		StringBuilder wMess = new StringBuilder();
		wMess.append(pIxvodexResources.getMessage("error.adxfile.cantconnect", new Object[] {pSadfsqClient.getServerInfos(), toStringDescr()} ));
		wMess.append('\n').append(aSadfsqReply.getMessage());
		throw new CException(-90, wMess.toString());
	}
	// Throw an exception by throwing a CException builded into for overwrite file
	private void throwPutFileOverwriteException(String aRemoteFileDescriber) throws CException{
		StringBuilder wMess = new StringBuilder();
		wMess.append(pIxvodexResources.getMessage("error.adxfile.cantputfile", new Object[] {aRemoteFileDescriber, pSadfsqClient.getServerInfos()} ));
		wMess.append('\n').append(pIxvodexResources.getMessage("error.adxfile.cantoverwrite") );
		throw new CException(-93, wMess.toString());
	}
	// Throw an exception by throwing a CException builded into for a put/get
	private void throwTranfertException(CCommReply aSadfsqReply, String aRemoteFileDescriber, String aMessKey) throws CException{
		StringBuilder wMess = new StringBuilder();
		wMess.append(pIxvodexResources.getMessage(aMessKey, new Object[] {aRemoteFileDescriber, pSadfsqClient.getServerInfos()} ));
		wMess.append('\n').append(aSadfsqReply.getMessage());
		appendSadfsqMess(wMess, aSadfsqReply);
		throw new CException(-91, wMess.toString());
	}
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB( new StringBuilder(getLengthOfDescr())).toString();
	}

	// Trace Reponse for a GetFile/DeconnectSadFsq/ConnectSadFsq/etc
	private void traceReply(String aMethod, String aStep, CCommReply aCommReply) {
		if ( pTracer.traceLevelFilter(9)){
			// Every popped trace buffer is pushed back after tracing. Keep each pop paired with a
			// push.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethod);
			wTB.append(aStep);
			aCommReply.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	// Trace Reponse for a GetFile/DeconnectSadFsq/ConnectSadFsq/etc
	private void traceReplyGetFile(String aStep, CCommReply aCommReply) {
		traceReply(LIB_METHOD_GETFILE, aStep, aCommReply);
	}
	// Trace Reponse for a PutFile/DeconnectSadFsq/ConnectSadFsq/etc
	private void traceReplyPutFile(String aStep, CCommReply aCommReply) {
		traceReply(LIB_METHOD_PUTFILE, aStep, aCommReply);
	}
	// Trace TempFilePath and RemoteSadFsqFile of a file transfer
	private void traceTransfert(String aMethod, String aTempFilePath, String aRemoteSadFsqFile){
		// This method has no level check of its own. Callers test isTraceDebugOn() first so the
		// buffer is not built needlessly.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName( aMethod);
		wTB.appendDescr("TempFilePath", new String[] { aTempFilePath});
		wTB.appendDescr("RemoteSadFsqFile:", new String[] { aRemoteSadFsqFile});
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);

	}
}
