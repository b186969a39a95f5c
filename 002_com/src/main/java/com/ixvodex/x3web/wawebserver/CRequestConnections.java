package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CSortedHashtable;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.zenvonor.x3.x3web.session.util.ISessionRemovable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * Gere un tableau associatif destine a contenir les informations relatives aux connections avec le serveur X3. Deux niveaux : Le premier est accessible via
 * la session HTTP Le second permet d'acceder aux connections X3
 */
public class CRequestConnections extends CSortedHashtable<String, CRequestConnection> implements IDescriber, ITraceDescriber, ISessionRemovable {
    /**
     * One instance per HTTP session. It maps connection number strings to CRequestConnection
     * entries, and every method that adds or removes entries does so while holding the lock on
     * this object.
     */
    private static final long serialVersionUID = -373572895985649505L;
    static final String CONNECTION_ID = "RequestServer";
    static final int CONNEXION_NUMBER_LEN = 3;
    /*
     * Libelles de description
     */
    static final String LABEL_NB_CONNECTIONS = "NbConnexions";
    static final String LABEL_REMOTE_HOST = "RemoteHost";
    static final String LABEL_ROMOTE_ADDR = "RemoteAddr";
    static final String LABEL_SESSION_ID = "SessionId";
    static final String LIB_METHOD_REMOVE = "removeConnection";
    /*
     * Gestionnaire de trace
     */
    ITracer pTracer;
    private String pAdminSessionId;
    /*
     * La session HTTP
     */
    HttpSession pHttpSession;
    private final String pHttpSessionId;
    /*
     * Generateur de numero de connections
     */
    private final CRequestConnectionNumber pLastConnectionNumber;
    String pRemoteAddr;
    String pRemoteHost;
    private String px3IdSession;

    public CRequestConnections(ITracer aTracer, HttpSession aHttpSession, HttpServletRequest aHttpServletRequest) {
        /*
         * Initialise l'objet d'origine et sauvegarde les reférences
         */
        pTracer = aTracer;
        pLastConnectionNumber = new CRequestConnectionNumber(aTracer);
        pHttpSession = aHttpSession;
        // The id is copied here so getUniqId and the traces still have it after releaseRefs sets
        // pHttpSession to null.
        pHttpSessionId = pHttpSession.getId();
        // Remote address and host are read once, from the request that created this collection.
        // Later requests do not update them.
        pRemoteAddr = aHttpServletRequest.getRemoteAddr();
        pRemoteHost = aHttpServletRequest.getRemoteHost();
    }

    /**
     * Ajout d'une connection au serveur X3 dans la collection
     */
    public CRequestConnection addConnection(CRequestServer aRequestServer, CRequest aRequest) throws CX3WebException {
        // Taking the number, building the connection and storing it all happen under one lock, so
        // two concurrent adds cannot interleave between numbering and storing.
        synchronized (this) {
            /*
             * Recupére le prochain numero de Connection
             */
            String wStringConnectionNumber = pLastConnectionNumber.getNewConnectionNumberInStr();
            // The request receives the same string that becomes the map key below.
            aRequest.addConfigParam("connection.number", wStringConnectionNumber);
            /*
             * Initialisation du serveur de Requete
             */
            if (pTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("addConnection");
                wTB.appendDescr("S", new String[] {pHttpSessionId, wStringConnectionNumber});
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            aRequestServer.setHttpSessionId(pHttpSessionId);
            // The X3 session id may still be null here if setX3IdSession has not been called yet.
            // It is passed on as is.
            aRequestServer.setX3hsid(this.px3IdSession);
            /*
             * Cree une connection et l'ajoute a la collection
             */
            CRequestConnection wRequestConnection = new CRequestConnection(pTracer, aRequestServer, pHttpSessionId, wStringConnectionNumber, null, aRequest);
            wRequestConnection.setpX3Id(this.px3IdSession);
            // Back reference, so the server can reach this collection.
            aRequestServer.setRequestConnections(this);
            put(wStringConnectionNumber, wRequestConnection);
            // This is set only after construction, because the id comes from the new connection.
            aRequest.addConfigParam("webserver.sid", wRequestConnection.getConnectionId());
            return wRequestConnection;
        }
    }

    /**
     * Cree une description en StringBuilder de la requete
     */
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        /*
         * Decrit les attributs de la classe
         */
        CStringFacilities.addInStringDescr(aSB, LABEL_ROMOTE_ADDR, pRemoteAddr);
        CStringFacilities.addInStringDescr(aSB, LABEL_REMOTE_HOST, pRemoteHost);
        CStringFacilities.addInStringDescr(aSB, LABEL_NB_CONNECTIONS, size());
        /*
         * Retourne la description
         */
        return aSB;
    }

    /**
     * Cree une description en TraceBuffer de la requete
     *
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        /*
         * Decrit les attributs de la classe
         */
        aTB.appendDescr(LABEL_ROMOTE_ADDR, new String[] {pRemoteAddr});
        aTB.appendDescr(LABEL_REMOTE_HOST, new String[] {pRemoteHost});
        aTB.appendDescr(LABEL_NB_CONNECTIONS, size());
        /*
         * Retourne la description
         */
        return aTB;
    }

    /**
     * Ajout d'une connexion subalterne
     */
    public CRequestConnection addSubConnection(CRequestServer aRequestServer, String aMotherConnectionNumber, CRequest aRequest) throws CX3WebException {
        // The mother number must already be a key in the map. The new sub connection is stored
        // under its own fresh number and is also listed on the mother.
        synchronized (this) {
            /*
             * Recupére le prochain numero de Connection
             */
            String wStringConnectionNumber = pLastConnectionNumber.getNewConnectionNumberInStr();
            aRequest.addConfigParam("connection.number", wStringConnectionNumber);
            /*
             * Tracage de la methode
             */
            if (pTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("addSubConnection");
                wTB.appendDescr("S", new String[] {pHttpSessionId, wStringConnectionNumber});
                wTB.appendDescr("MotherConnectionNumber", new String[] {aMotherConnectionNumber});
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            /*
             * ReInitialise le serveur
             */
            aRequestServer.setHttpSessionId(pHttpSessionId);
            aRequestServer.setX3hsid(this.px3IdSession);
            /*
             * Recuperation de la connection mere
             */
            CRequestConnection wRequestConnectionMother = get(aMotherConnectionNumber);
            /*
             * Cree une connection dans la hashtable
             */
            CRequestConnection wRequestConnection = new CRequestConnection(pTracer, aRequestServer, pHttpSessionId, wStringConnectionNumber,
                wRequestConnectionMother, aRequest);
            put(wStringConnectionNumber, wRequestConnection);
            wRequestConnection.setpX3Id(this.px3IdSession);
            /*
             * Maintient la liste des connection au niveau de la mere
             */
            wRequestConnectionMother.addSubConnection(wStringConnectionNumber);
            aRequest.addConfigParam("webserver.sid", wRequestConnection.getConnectionId());
            // This returns the mother connection, not the sub connection just created.
            return wRequestConnectionMother;
        }
    }

    /**
     * Detecte et notifie les connexions inactives qui n'ont pas été fermé
     */
    public void detectUnusedConnection() throws CX3WebException {
        // allInactive starts true, so an empty map counts as all inactive. So does a map whose
        // connections all lack a full server, client and ADAPI client chain.
        boolean allInactive = true;
        synchronized (this) {
            for (CRequestConnection wConnection : values()) {
                if (wConnection.getRequestServer() != null
                    && wConnection.getRequestServer().getEbisClient() != null
                    && wConnection.getRequestServer().getEbisClient() != null
                    && wConnection.getRequestServer().getEbisClient().getAdapiClient() != null
                    && !wConnection.getRequestServer().getEbisClient().getAdapiClient().mustKillClient()) {
                    // A single connection whose client must not be killed keeps every client out
                    // of the pooling step below.
                    allInactive = false;
                }
            }

            // Pooling is switched on only when no connection was found active, and then for every
            // connection that has an ADAPI client.
            if (allInactive) {
                for (CRequestConnection wConnection : values()) {
                    if (wConnection.getRequestServer() != null
                        && wConnection.getRequestServer().getEbisClient() != null
                        && wConnection.getRequestServer().getEbisClient() != null
                        && wConnection.getRequestServer().getEbisClient().getAdapiClient() != null) {
                        wConnection.getRequestServer().getEbisClient().getAdapiClient().setTimePooling();
                    }
                }
            }
        }
    }

    public String getAdminSessionId() {
        return pAdminSessionId;
    }

    public Enumeration<String> getAll() {
        return keys();
    }

    /**
     * Recherche une connection Retourne null si la connection n'existe pas
     */
    public CRequestConnection getConnection(String aConnectionNumber) {
        return get(aConnectionNumber);
    }

    /**
     * Recherche toutes les connection deja ouverte sur un service
     */
    public List<CRequestConnection> getConnectionFromFolder(String Solution, String folder) {
        // Only connections with a full server, client and ADAPI client chain are matched. The map
        // is read without taking the lock.
        List<CRequestConnection> wList= new ArrayList<CRequestConnection>();
        for (CRequestConnection item : values()) {
            if (item.getRequestServer() != null
                    && item.getRequestServer().getEbisClient()!=null
                    && item.getRequestServer().getEbisClient().getAdapiClient()!=null
                    && item.getRequestServer().isFolderConnect(Solution, folder)) {
                wList.add(item);
            }
        }
        return wList;
    }
    /**
     * Recherche toutes les connection deja ouverte sur un service
     */
    public List<CRequestConnection> getConnectionFromServerHost(String host, int port, String solution, String folder) {
        List<CRequestConnection> wList= new ArrayList<CRequestConnection>();
        for (CRequestConnection item : values()) {
            // The port must match exactly, but the host only as a substring of the connection's
            // hostname, so "srv" also matches "srv2.local".
            if (item.getRequestServer() != null
             && item.getRequestServer().getEbisClient()!=null
             && item.getRequestServer().getEbisClient().getAdapiClient()!=null
             && item.getRequestServer().getEbisClient().getAdapiClient().getConnClient().getPort()== port
             && item.getRequestServer().getEbisClient().getAdapiClient().getConnClient().getHostHostname().contains(host)
             && item.getRequestServer().isFolderConnect(solution, folder)) {
                wList.add(item);
            }
        }
        return wList;
    }

    public Object getHttpSession() {
        return pHttpSession;
    }

    public String getIpAdress() {
        return "";
    }

    @Override
    public int getLengthOfDescr() {
        // Initial capacity of the StringBuilder in toStringDescr. A longer description simply
        // grows it.
        return 64;
    }

    /**
     * Retourne le nombre de connection
     */
    int getNbConnection() {
        return size();
    }

    /**
     * Retourne le serveur de requete
     */
    public CRequestServer getRequestServer(String aConnectionNumber) {
        // Returns null for an unknown number. For a known one it returns whatever server the
        // connection holds, which may itself be null.
        synchronized (this) {
            /*
             * La connection existe
             */
            if (isConnectionExist(aConnectionNumber)) {
                /*
                 * Recupere la connection
                 */
                CRequestConnection wRequestConnection = get(aConnectionNumber);
                /*
                 * Retourne le serveur de requete
                 */
                return wRequestConnection.getRequestServer();
            } else {
                return null;
            }
        }
    }

    /**
     * Retourne le dernier numero de connection
     */
    String getStringLastConnectionNumber() {
        return pLastConnectionNumber.getLastConnectionNumberInStr();
    }

    public String getUniqId() {
        return pHttpSessionId;
    }

    public String getX3IdSession() {
        return px3IdSession;
    }

    public boolean isConnectionExist(String aConnectNumber) {
        return containsKey(aConnectNumber);
    }

    /**
     * Retourne vrai si cette connection est la connection principale. .
     */
    public boolean isMainConnection(String aConnectNumber) {
        /*
         * Si la connection existe
         */
        if (isConnectionExist(aConnectNumber)) {
            /*
             * On recherche si c'est la connexion principale
             */
            CRequestConnection wRequestConnection = get(aConnectNumber);
            // An unknown number gives false rather than an exception.
            return wRequestConnection.isMainConnection();
        }
        /*
         * Le numero de connexion fourni est inconnu
         */
        return false;
    }

    /**
     * Retourne vrai si le nombre maximal de sessions primaires X3 est atteint
     */
    public boolean isMaxPrimarySession() {
        // Counts connected clients against the primary session limit, which is read from the first
        // connection that has an ADAPI client.
        int connectSession=0;
        // This stays -1 when no connection has an ADAPI client. The final test is then true for
        // any count, including an empty map.
        int maxSession=-1;
        for (CRequestConnection wConnection : values()) {
            CEbisClient wclient = wConnection.getRequestServer().getEbisClient();
            if(maxSession==-1 && wclient != null && wclient.getAdapiClient() != null){
                maxSession = wclient.getAdapiClient().getNbSessionPrimaryr();
            }
            if (wclient != null) {
                if (wclient.isConnected()) {
                    connectSession++;
                }
            }
        }
        // With a limit of 3, two connected clients give false and three give true. A limit of 0
        // always gives true, since 0 is never above the count.
        return (maxSession==0 && connectSession>=1) || (maxSession <= connectSession);
    }

    /**
     * Libere toutes les connections avec le serveur
     */
    synchronized public void releaseAllConnections() {
        /*
         * Tracage de la methode
         */
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("releaseAllConnections");
            wTB.appendDescr("S", new String[] {pHttpSessionId, "."});
            wTB.appendDescr("isEmpty", isEmpty());
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        /*
         * Si la collection n'est pas vide, on ferme toute les connections
         */
        if (!isEmpty()) {
            /*
             * Pour tous les numeros de connection
             */
            Enumeration<String> wConnexionsNumber = keys();
            // The lock is held for the whole loop, so each removeConnection runs under it,
            // including its client stop. A failure on one number is traced and the loop goes on
            // with the next.
            while (wConnexionsNumber.hasMoreElements()) {
                try {
                    removeConnection(wConnexionsNumber.nextElement());
                } catch (Exception e) {
                    pTracer.trace(this, e);
                }
            }
        }
    }

    /**
     * Ferme la derniere connection avec le serveur
     */
    synchronized public void releaseLastConnection() {
        /*
         * Tracage de la methode
         */
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("releaseLastConnection");
            wTB.appendDescr("S", new String[] {pHttpSessionId, pLastConnectionNumber.getLastConnectionNumberInStr()});
            wTB.appendDescr("isEmpty", isEmpty());
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        /*
         * Si la collection n'est pas vide, on ferme la derniere connection
         */
        if (!isEmpty()) {
            /*
             * Ferme la connection
             */
            try {
                // Closes the number last handed out by the generator. If that entry is already
                // gone, removeConnection removes nothing.
                removeConnection(pLastConnectionNumber.getLastConnectionNumberInStr());
            } catch (Exception e) {
                pTracer.trace(this, e);
            }
        }
    }

    /**
     * Ferme la connections avec le serveur
     */
    synchronized public void releaseOneConnection(String aConnectionNumber) {
        /*
         * Tracage de la methode
         */
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("releaseOneConnection");
            wTB.appendDescr("S", new String[] {pHttpSessionId, aConnectionNumber});
            wTB.appendDescr("isEmpty", isEmpty());
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        /*
         * Si la collection n'est pas vide, on ferme la connection demandee
         */
        if (!isEmpty()) {
            try {
                // An unknown number is not an error here; removeConnection simply removes nothing.
                removeConnection(aConnectionNumber);
            } catch (Exception e) {
                pTracer.trace(this, e);
            }
        }
    }

    /**
     * Libere se qui peut etre dans cette session
     */
    void releaseRefs() {
        /*
         * Tracage des parametres de l'objet
         */
        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("releaseRefs");
            wTB.appendDescr("RemoteAddr", new String[] {pRemoteAddr});
            // Traced at level 5, and only when parameter tracing is on. After this the session
            // reference is dropped but the session id is kept.
            wTB.appendDescr("LastConnectionNumber", pLastConnectionNumber.getLastConnectionNumber());
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        /*
         * Libere la reference sur la session
         */
        pHttpSession = null;
    }

    /**
     * Ferme toutes les connections subalternes.
     */
    public void removeAllSubConnection(String aConnectionMotherNumber) throws Exception {
        // The mother number must be a key in the map. Each number on its list is stopped and
        // removed, then the list is emptied and the number generator is reset if the map is empty.
        CRequestConnection wRequestConnectionMother = get(aConnectionMotherNumber);
        /*
         * Parcourt toutes les connection subalternes
         */
        Enumeration<String> wConnexionList = wRequestConnectionMother.elements();
        while (wConnexionList.hasMoreElements()) {
            String wConnexionNumber = wConnexionList.nextElement();
            /*
             * Traces l'appel a la fonction
             */
            if (pTracer.traceLevelFilter(1)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("removeAllSubConnection");
                wTB.appendDescr("S", new String[] {pHttpSessionId, wConnexionNumber});
                pTracer.trace(this, 1, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            /*
             * Recupere la connection
             */
            CRequestConnection wRequestConnection = get(wConnexionNumber);
            /*
             * Arrete le serveur
             */
            wRequestConnection.getRequestServer().stop();
            /*
             * Et supprime de la collection
             */
            synchronized (this) {
                // Only the removal takes the lock. The stop above runs outside it unless the
                // caller already holds it.
                remove(wConnexionNumber);
            }
        }
        wRequestConnectionMother.removeAllElements();
        synchronized (this) {
            if (isEmpty()) {
                pLastConnectionNumber.reset();
            }
        }
    }

    /**
     * Ferme une connection
     */
    public void removeConnection(String aConnectionNumber) throws Exception {
        CRequestConnection wRequestConnection = null;
        // Lookup, removal and the generator reset happen under the lock. Stopping the client below
        // happens after the lock is released, unless the caller already holds it.
        synchronized (this) {
            /*
             * Recupere la connection
             */
            wRequestConnection = getConnection(aConnectionNumber);
            /*
             * Tracage de la methode
             */
            if (pTracer.isTraceCallsOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("removeConnection");
                wTB.appendDescr("S", new String[] {pHttpSessionId, aConnectionNumber});
                wTB.appendDescr("ConnectionFound", wRequestConnection != null);
                pTracer.trace(this, 1, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            /*
             * Supprime la connection
             */
            if (wRequestConnection != null) {
                remove(aConnectionNumber);
            }
            /*
             * Libere le générateur de numero si toutes les connections sont fermées
             */
            if (isEmpty()) {
                // Numbering restarts only once the map is empty, so this reset never hands out a
                // number that is still in use.
                pLastConnectionNumber.reset();
            }
        }
        /*
         * Et ferme le client de connexion
         */
        if (wRequestConnection != null
            && wRequestConnection.getRequestServer() != null
            && wRequestConnection.getRequestServer().getEbisClient() != null) {
            // A connection without a server or client is removed from the map, but it is neither
            // stopped nor given releaseRefs.
            wRequestConnection.getRequestServer().getEbisClient().stop();
            wRequestConnection.releaseRefs();
        }
    }

    /**
     * Détecte et detruit les connections inactives qui n'ont pas été fermé
     */
    public void removeUnusedConnection() throws CX3WebException {
        try {
            // Candidates are collected under the lock and disposed after this method releases it,
            // so dispose does not run under this method's lock.
            List<CEbisClient> unusedClientList = new ArrayList<CEbisClient>();
            synchronized (this) {
                 for (CRequestConnection wConnection : values()) {
                    if (wConnection.getRequestServer() != null) {
                        CEbisClient client = wConnection.getRequestServer().getEbisClient();
                        if (client != null
                            && client.getAdapiClient() != null
                            && client.getAdapiClient().mustKillClient(-1L))
                        {
                            // Ajoute dans une autre liste pour purger apres sortie du synhronized
                            client.log("unused connection detected");
                            unusedClientList.add(client);
                        }
                    }
                }
            }

            // Any exception, including one from dispose, ends this method silently. Clients later
            // in the list are then not disposed in that pass.
            for (CEbisClient client : unusedClientList) {
                client.dispose();
            }
        } catch (Exception ignore) {
        }
    }

    /*
     * Suppression de la session
     *
     * @see com.zenvonor.x3.x3web.session.util.ISessionRemovable#sessionRemove()
     */
    @Override
    public void sessionRemove() {
        /*
         * Ferme toutes les connections
         */
        releaseAllConnections();
        /*
         * Libere les references
         */
        releaseRefs();
    }

    public void setAdminSessionId(String aAdminSessionId) {
        pAdminSessionId = aAdminSessionId;
    }

    public void setHttpSession(HttpSession aSession) {
        pHttpSession = aSession;
    }

    public void setX3IdSession(String px3IdSession) {
        this.px3IdSession = px3IdSession;
    }

    /*
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
}
