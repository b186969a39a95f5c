package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IIdentifiable;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.server.CX3ConnServer;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Connexion avec le client via le protocole X3. Il réalise la transition entre
 * le protocole X3 ( donc du client ) et les appels spécifiques à la partie
 * Ixvodex ( d'où le nom CIxvodexConnServer ). Il y a réception des ordres
 * transmis par le réseau via le segment de type CSegmentLine et l'envoi des
 * résultats sous forme de nœuds.
 */
@JmxGenerate
public class CIxvodexConnServer extends CX3ConnServer implements IDescriber, ITraceDescriber, IIdentifiable {

    static final String    USAGE_SRV_IXVODEX = "SrvIxvodex";

    private final CSession pIxvodexSession;

    /**
     * Construction de la connexion.<br>
     * La connexion s'inscrit elle-même dans la liste du deamon.
     * 
     * @param aSocket
     *            Socket de connexion
     * @param aDeamon
     *            Deamon associé
     * @param aIxvodexSession
     *            Session associé
     */
    CIxvodexConnServer(final ITracer aTracer, final Socket aSocket, final CConnDeamon aDeamon, final CSession aIxvodexSession) {
        // The connection reads line segments (ESegmentKind.SEGLINE) and carries the "SrvIxvodex"
        // usage.
        super(aTracer, ESegmentKind.SEGLINE, aSocket, aDeamon, CIxvodexConnServer.USAGE_SRV_IXVODEX);

        pIxvodexSession = aIxvodexSession;

        // Registration happens inside the constructor, so every instance is already in the
        // daemon's list when construction returns and callers need not add it.
        aDeamon.addConnInList(this);

        // The description is only built when debug tracing is on; the buffer is popped and then
        // pushed back so it can be reused.
        if (getTracer().isTraceDebugOn()) {
            final CTraceBuffer wTB = getTracer().popTraceBuffer();
            wTB.appendConstructorName();
            addDescrInTB(wTB);
            getTracer().trace(this, 9, wTB);
            getTracer().pushTraceBuffer(wTB);
        }

    }

    /**
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        super.addDescrInSB(aSB);
        return aSB;
    }

    /**
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        return aTB;
    }

    CSession getIxvodexSession() {
        return pIxvodexSession;
    }

    /**
     * @see com.ixvodex.util.IIdentifiable#getIdObservable()
     */
    public String getIdObservable() {
        // The runtime class name is used, so a subclass gets its own prefix; for example an id of
        // 12 gives "CIxvodexConnServer_12".
        return this.getClass().getSimpleName() + '_' + getId();
    }

    /**
     * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
     */
    @Override
    public int getLengthOfDescr() {
        // This only sets the initial capacity of the description builder; a longer description
        // still grows it.
        return 256;
    }

    /**
     * Sur exception détectée, la session ixvodex unique de la connexion est
     * retirée sans erreur.
     * 
     * @see com.ixvodex.x3.comm.server.CX3ConnServer#listenException(java.lang.Throwable)
     */
    @Override
    public boolean listenException(final Throwable e) {
        // The base handling runs first, then the single session of this connection is removed;
        // this method always returns true.
        super.listenException(e);
        pIxvodexSession.removeMeWhitoutError();
        return true;
    }

    /**
     * Seuls les segments d'action sont acceptés ; ils sont exécutés par la
     * session ixvodex.
     * 
     * @see com.ixvodex.x3.comm.server.CX3ConnServer#listenSegment(com.ixvodex.x3.comm.protocol.CSegment)
     */
    @Override
    public boolean listenSegment(final CSegment aSegment) throws CCommException {
        // Every incoming segment is traced before its kind is checked, rejected ones included.
        traceReadSegment(aSegment);
        if (aSegment.isSegmentAction()) {
            final CSegmentAction wSegmentAction = (CSegmentAction) aSegment;
            try {
                // A false result means the session does not handle this kind of action, and it is
                // raised as error 5 instead of being ignored.
                final boolean wActionExecuted = pIxvodexSession.execAction(wSegmentAction);
                if (!wActionExecuted) {
                    throw new CCommException(5, "Kind of action [" + wSegmentAction.getId()
                            + "]not accepted.");
                }
                return true;
            } catch (final Exception e) {
                throw new CCommException(5, "Kind of action [" + wSegmentAction.getId()
                        + "] execAction", e);
            }
        } else {
            // Any segment other than an action is refused with code 5.
            throw new CCommException(5, "Kind of segment ["
                    + aSegment.getClass().getSimpleName() + "]not accepted.");
        }

    }

    /**
     * @see com.ixvodex.x3.comm.server.CX3ConnServer#run()
     */
    @Override
    public void run() {
        // Thread de la connexion : on y installe le class loader Ixvodex
        setContextClassLoader(new CIxvodexClassLoader(getTracer(), getContextClassLoader()));
        // The Ixvodex loader wraps the previous context loader and is set before the base loop
        // starts, so all segment handling on this thread sees it.
        super.run();
    }

    /**
     * @see com.ixvodex.x3.comm.server.CX3ConnServer#startServer()
     */
    @Override
    public void startServer() throws Exception {
        super.startServer();
    }

    /**
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    void writeND_CLT() throws CCommException {
        // Nœud ND_CLT sans argument
        final CDefNode wDefND_CLT = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum()).findNode(pTracer,
                922880);

        // No reply kind is pushed for this node, so no specific answer is awaited.
        final CSegment wSegND_CLT = new CSegmentNode(pTracer, wDefND_CLT);
        traceWriteSegment(wSegND_CLT);
        writeSegment(wSegND_CLT);
    }

    void writeND_GFD(final String aInfoId) throws CCommException {
        // Nœud ND_GFD : demande d'information, la réponse attendue est un segment de propriétés
        final CDefNode wDefND_GFD = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum()).findNode(pTracer,
                1182464);

        final CSegmentNodeExtended wSegND_GFD = new CSegmentNodeExtended(pTracer, wDefND_GFD);

        // The extension values are a list of lists: one entry that holds the property strings,
        // here only aInfoId.
        final ArrayList<String> wPropertiesValues = new ArrayList<String>();
        wPropertiesValues.add(aInfoId);
        final ArrayList<Object> wExtendsValues = new ArrayList<Object>();
        wExtendsValues.add(wPropertiesValues);
        wSegND_GFD.setExtendsValues(wExtendsValues);

        traceWriteSegment(wSegND_GFD);
        // The expected reply kind is queued before the write, so it is in place when the
        // properties answer is read.
        pushKindOfReadSeg(ESegmentKind.SEGREPLY_PROPERTIES);
        writeSegment(wSegND_GFD);
    }

    void writeND_SLF() throws CCommException {
        // Nœud de démarrage : envoie la version et le protocole de la session
        final String wVersion = pIxvodexSession.getVersion();
        // This overload takes both the version and the protocol from the session.
        final int wProtocolNum = pIxvodexSession.getProtocolNum();
        writeND_SLF(wVersion, wProtocolNum);
    }

    void writeND_SLF(final String aVersionRuntime, final int aVersionProtocol) throws CCommException {
        // Nœud de démarrage : envoie la version et le protocole
        final CDefNode wDefND_SLF = CProtocolDefs.getProtocoleDefs().getProtocolDef(aVersionProtocol).findNode(pTracer,
                1182720);

        final CSegmentNodeExtended wSegN_SLF = new CSegmentNodeExtended(pTracer, wDefND_SLF);

        final ArrayList<String> wPropertiesValues = new ArrayList<String>();
        // Properties go out as "key=value" strings in this order; for example protocol 3 gives
        // "Protocol=3".
        wPropertiesValues.add("UIAction=SetTechnoVers");
        wPropertiesValues.add("Id=7");
        wPropertiesValues.add("Version=" + aVersionRuntime);
        wPropertiesValues.add("Protocol=" + aVersionProtocol);
        final ArrayList<Object> wExtendsValues = new ArrayList<Object>();
        wExtendsValues.add(wPropertiesValues);
        wSegN_SLF.setExtendsValues(wExtendsValues);

        traceWriteSegment(wSegN_SLF);
        // As for ND_GFD, the properties reply kind is queued before the write.
        pushKindOfReadSeg(ESegmentKind.SEGREPLY_PROPERTIES);
        writeSegment(wSegN_SLF);
    }

    /**
     * Répond Message de Debug.
     */
    void writeNDDEB() throws CCommException {
        final CDefNode wDefNDDEB = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum()).findNode(pTracer,
                917761);
        final CSegment wSegNDDEB = new CSegmentNode(pTracer, wDefNDDEB);
        traceWriteSegment(wSegNDDEB);
        writeSegment(wSegNDDEB);
    }

    /**
     * Met en attente
     */
    void writeNDGIST() throws CCommException {
        final CDefNode wDefNDGIST = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum()).findNode(pTracer,
                925184);
        final CSegmentNode wSegNDGIST = new CSegmentNode(pTracer, wDefNDGIST);
        final ArrayList<Object> wArgsValues = new ArrayList<Object>();
        // The same fixed first argument that opens the NDRESULT arguments.
        wArgsValues.add("A,@,@0");
        wSegNDGIST.setArgsValues(wArgsValues);
        traceWriteSegment(wSegNDGIST);
        writeSegment(wSegNDGIST);
    }

    /**
     * Répond un nœud NDRESULT précisant une anomalie et ses caractéristiques.
     * 
     * @throws CCommException
     *             Toute Exception
     */
    @Deprecated
    void writeNDRESULT(final CNdresultError aNdresultError) throws CCommException {
        // Deprecated path: no result, no fields, and four null debug entries supplied by the
        // three-argument version.
        writeNDRESULT(aNdresultError, CStructResu.RESU_NULL, new ArrayList<CStructParam>());
    }

    /**
     * 
     * Ecriture du nœud NDRESULT en version ACK / NAck
     * 
     * @param aNdresultError
     * @throws CCommException
     *             Toute Exception
     */

    void writeNDRESULT(final CNdresultError aNdresultError, final ArrayList<CStructResu> debugInfo) throws CCommException {
        // No result and no fields; debugInfo fills the Debug_Info extension only when the node
        // definition has one.
        writeNDRESULT(aNdresultError, CStructResu.RESU_NULL, new ArrayList<CStructParam>(), debugInfo);
    }

    /**
     * Répond un nœud NDRESULT précisant une anomalie et ses caractéristiques,
     * avec des informations de debug vides.
     * 
     * @throws CCommException
     *             Toute Exception
     */
    @Deprecated
    void writeNDRESULT(final CNdresultError aNdresultError, final CStructResu aResult, final ArrayList<CStructParam> aParamsTbl)
            throws CCommException {
        // The lower of the session and remote protocol numbers is used, so the node is one both
        // sides know; for example session 7 and remote 5 give 5.
        int wProtocol = getIxvodexSession().getProtocolNum();
        if (wProtocol > getRemoteProtocolNum()) {
            wProtocol = getRemoteProtocolNum();
        }
        final CDefNode wDefNDRESULT = CProtocolDefs.getProtocoleDefs().getProtocolDef(wProtocol).findNode(pTracer,
                1245440);

        // The number of extensions the chosen definition accepts decides which of the three values
        // below are sent.
        final int wSizeExtend = wDefNDRESULT.getDefinitionExtends().size();

        final CSegmentNodeExtended wSegNDRESULT = new CSegmentNodeExtended(pTracer, wDefNDRESULT);
        final ArrayList<Object> wArgsValues = new ArrayList<Object>();
        wArgsValues.add("A,@,@0");
        // The error object appends its own details after the fixed first argument.
        aNdresultError.addErrInfosInArray(wArgsValues);

        wSegNDRESULT.setArgsValues(wArgsValues);

        // Without debug info from the caller, four null results fill the Debug_Info slot.
        List<CStructResu> wDebugInfo = new ArrayList<CStructResu>();
        wDebugInfo.add(CStructResu.getResuNull(pTracer));
        wDebugInfo.add(CStructResu.getResuNull(pTracer));
        wDebugInfo.add(CStructResu.getResuNull(pTracer));
        wDebugInfo.add(CStructResu.getResuNull(pTracer));

        // Les extensions ne sont ajoutées que si la définition du nœud les prévoit
        final ArrayList<Object> wExtendsValues = new ArrayList<Object>();
        // i is compared before it is incremented, so the tests check slots 0, 1 and 2 in turn;
        // with 2 extensions defined only Resu and Fields are sent, and the order must stay Resu,
        // Fields, Debug_Info.
        int i = 0;
        if (wSizeExtend > i++) {
            wExtendsValues.add(aResult); // Resu /4
        }
        if (wSizeExtend > i++) {
            wExtendsValues.add(aParamsTbl); // Fields /5
        }
        if (wSizeExtend > i++) {
            wExtendsValues.add(wDebugInfo); // Debug_Info /6
        }

        wSegNDRESULT.setExtendsValues(wExtendsValues);

        traceWriteSegment(wSegNDRESULT);
        writeSegment(wSegNDRESULT);
        // Every NDRESULT is followed by an NDGIST node.
        writeNDGIST();
    }

    /**
     * Répond un nœud NDRESULT précisant une anomalie et ses caractéristiques,
     * avec les informations de debug fournies.
     * 
     * @throws CCommException
     *             Toute Exception
     */
    void writeNDRESULT(final CNdresultError aNdresultError, final CStructResu aResult,
            final ArrayList<CStructParam> aParamsTbl, final ArrayList<CStructResu> aDebugInfo)
            throws CCommException {

        // Same rule as above: the lower of the session and remote protocol numbers.
        int wProtocol = getIxvodexSession().getProtocolNum();
        if (wProtocol > getRemoteProtocolNum()) {
            wProtocol = getRemoteProtocolNum();
        }
        final CDefNode wDefNDRESULT = CProtocolDefs.getProtocoleDefs().getProtocolDef(wProtocol).findNode(pTracer,
                1245440);

        final int wSizeExtend = wDefNDRESULT.getDefinitionExtends().size();

        final CSegmentNodeExtended wSegNDRESULT = new CSegmentNodeExtended(pTracer, wDefNDRESULT);
        final ArrayList<Object> wArgsValues = new ArrayList<Object>();
        wArgsValues.add("A,@,@0");
        aNdresultError.addErrInfosInArray(wArgsValues);
        wSegNDRESULT.setArgsValues(wArgsValues);

        List<CStructResu> wDebugInfo = new ArrayList<CStructResu>();
        // No defaults are added here, so an empty aDebugInfo leaves the Debug_Info slot empty.
        wDebugInfo = aDebugInfo;

        final ArrayList<Object> wExtendsValues = new ArrayList<Object>();
        int i = 0;
        if (wSizeExtend > i++) {
            wExtendsValues.add(aResult); // Resu /4
        }
        if (wSizeExtend > i++) {
            wExtendsValues.add(aParamsTbl); // Fields /5
        }
        if (wSizeExtend > i++) {
            wExtendsValues.add(wDebugInfo); // Debug_Info /6
        }
        wSegNDRESULT.setExtendsValues(wExtendsValues);

        traceWriteSegment(wSegNDRESULT);
        writeSegment(wSegNDRESULT);
        writeNDGIST();
    }

    /**
     * Répond un nœud NDRESULT sans anomalie.
     * 
     * @throws CCommException
     *             Toute Exception
     */
    @Deprecated
    void writeNDRESULT(final CStructResu aResult, final ArrayList<CStructParam> aParamsTbl) throws CCommException {
        // An error object built without arguments is used for the case without an anomaly.
        final CNdresultError wNdresultError = new CNdresultError();
        writeNDRESULT(wNdresultError, aResult, aParamsTbl);
    }

    /**
     * Répond un nœud NDRESULT sans anomalie.
     * 
     * @throws CCommException
     *             Toute Exception
     */
    void writeNDRESULT(final CStructResu aResult, final ArrayList<CStructParam> aParamsTbl,
            final ArrayList<CStructResu> debugInfo) throws CCommException {
        final CNdresultError wNdresultError = new CNdresultError();
        writeNDRESULT(wNdresultError, aResult, aParamsTbl, debugInfo);
    }

    /**
     * Exception récupérée localement, renvoyée au client comme une anomalie
     * NDRESULT. Une erreur d'écriture est seulement tracée.
     * 
     * @param aE
     */
    @Deprecated
    void writeNDRESULT(final Throwable aE) {
        // Any failure while writing is traced and dropped, so this method never throws.
        try {
            final CNdresultError wNdresultError = new CNdresultError(aE);
            writeNDRESULT(wNdresultError);
        } catch (final Exception wE) {
            pTracer.trace(this, wE);
        }
    }

    /**
     * Exception récupérée localement, renvoyée au client comme une anomalie
     * NDRESULT avec les informations de debug fournies. Une erreur d'écriture
     * est seulement tracée.
     * 
     * @param aE
     */
    void writeNDRESULT(final Throwable aE, final ArrayList<CStructResu> aDebugInfo) {
        try {
            final CNdresultError wNdresultError = new CNdresultError(aE);
            writeNDRESULT(wNdresultError, aDebugInfo);
        } catch (final Exception wE) {
            pTracer.trace(this, wE);
        }
    }

    /**
     * Répond un segment du PID.
     * 
     * @param aPID
     *            id identifiant
     */
    void writePID(final int aPID) throws Exception {
        // The PID goes out as a binary segment holding the bytes from CBytesFacilities.intToBytes.
        final CSegment wSegReplyPID = new CSegmentBinary(getTracer(), true, CBytesFacilities.intToBytes(aPID));
        traceWriteSegment(wSegReplyPID);
        writeSegment(wSegReplyPID);
    }
}
