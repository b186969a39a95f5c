/*
 * Models an X3 application server host whose ports are X3 services, each kept in the parent
 * server's port collection. The id is fixed at construction from the upper-cased host name, and
 * equality compares ids only. Service lookup, counting and removal delegate to the parent's port
 * methods, and several methods filter those services by solution. Descriptions combine a short
 * form carrying the generator flag with a numbered list of each service's own description.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A CChildServer extension for X3 servers.
 *
 * @see CX3Solution
 */
public class CX3Server extends CChildServer implements IDescriber, ITraceDescriber {

    /**
     * Passes X3FOLDER_LIB and "host:service" to toStringDescr, e.g. host "x3a" with service "1818"
     * gives the pair "X3Server" and "x3a:1818".
     */
    public static String buildDefaultLib(final String aHostname, final String aService) {
        return CStringFacilities.toStringDescr(X3FOLDER_LIB, aHostname + ":" + aService);
    }

    static String buildX3ServerId(final String aHostName) {
        final StringBuilder wSB = new StringBuilder(32);
        // Host "x3a" gives "SRVX3_X3A"; a null host name throws NullPointerException.
        wSB.append(KIND_SRVX3_PREFIX).append('_').append(aHostName.toUpperCase());
        return wSB.toString();
    }

    CX3Server(final String aHostName, final String aPublicHostNameOf, final boolean aGeneratorServer) {
        // The id is built before the parent constructor runs, so "x3a" and "X3A" get the same id
        // and compare equal.
        super(buildX3ServerId(aHostName), 6, aHostName, aPublicHostNameOf);
        pGeneratorServer = aGeneratorServer;
    }

    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        // Does not call the parent's full description; it writes the short form, which already
        // holds the generator flag, then the service list.
        addDescrMiniInSB(aSB);
        addDescrServicesInSB(aSB);
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.appendDescr(LIB_GEN, pGeneratorServer);
        return aTB;
    }

    @Override
    public StringBuilder addDescrMiniInSB(final StringBuilder aSB) {
        super.addDescrMiniInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, LIB_GEN, pGeneratorServer);
        return aSB;
    }

    private StringBuilder addDescrServicesInSB(final StringBuilder aSB) {
        // Services are numbered from 1 in enumeration order, each on its own line after the total
        // count.
        aSB.append(" NbService(s)=[").append(getNbServices()).append(']');
        final Enumeration<CX3Service> wServers = getAllX3Services();

        int wI = 0;
        while (wServers.hasMoreElements()) {
            wI++;
            aSB.append("\n X3Service(").append(wI).append("):");

            final CX3Service wService = wServers.nextElement();
            aSB.append(wService.toStringDescr());
        }
        return aSB;
    }

    public void addService(final CX3Service aService) {
        super.addPort(aService);
    }

    @Override
    public boolean equals(final Object obj) throws ClassCastException {
        if (!(obj instanceof CX3Server))
            return false;
        // Only ids are compared, and ids come from the host name, so servers on the same host with
        // different services are equal.
        return ((CX3Server) obj).getId().equals(getId());
    }

    public CX3Service findService(final int aPortNum) {
        // Turns the port number into a service id with CX3Service.portNumToId, then looks it up as
        // findService(String) does.
        return findService(CX3Service.portNumToId(aPortNum));
    }

    public CX3Service findService(final String aId) {
        // The cast assumes every port in the parent collection is a CX3Service, which holds when
        // ports are added through addService.
        return (CX3Service) super.getPort(aId);
    }

    Enumeration<CX3Service> getAllX3Services() {
        return super.getPorts();
    }

    public String getDefaultLib() {
        // Requires a default service, because getPortNumInString is called on it with no null
        // check.
        return buildDefaultLib(getHostName(), getDefaultService().getPortNumInString());
    }

    public CX3Service getDefaultService() {
        return (CX3Service) super.getDefaultPort();
    }

    @Override
    public int getLengthOfDescr() {
        return 256;
    }

    public String[] getListOfX3Services(final CX3Solution aSolution) {
        // Returns port numbers as strings, in the order getX3Services found them, or an empty
        // array when no service belongs to the solution.
        final ArrayList<CX3Service> wServices = getX3Services(aSolution);
        final int wMax = wServices.size();
        final String[] wList = new String[wMax];

        for (int wI = 0; wI < wMax; wI++) {
            final CX3Service wX3Service = wServices.get(wI);
            wList[wI] = String.valueOf(wX3Service.getPortNum());
        }
        return wList;
    }

    public int getNbServices() {
        return super.getNbPorts();
    }

    /**
     * Return the AppliSrv service of a solution in the current X3 Server, or the default service if none matches.
     *
     * @param aSolution the solution.
     * @return the matching service or the default service.
     */
    public CX3Service getServiceAppliSrvOfSolution(final CX3Solution aSolution) {
        final Enumeration<CX3Service> wServices = getAllX3Services();
        while (wServices.hasMoreElements()) {
            final CX3Service wX3Service = wServices.nextElement();
            if (wX3Service.isAppliSrvOfSolution(aSolution))
                return wX3Service;
        }
        return getDefaultService();
    }

    /**
     * Returns X3 services for a solution.
     *
     * @param aSolution the solution to filter services.
     * @return a list of services.
     */
    public ArrayList<CX3Service> getX3Services(final CX3Solution aSolution) {
        final ArrayList<CX3Service> wList = new ArrayList<CX3Service>();
        final Enumeration<CX3Service> wAllServices = getAllX3Services();

        while (wAllServices.hasMoreElements()) {
            final CX3Service wX3Service = wAllServices.nextElement();
            if (wX3Service.isServiceOfSolution(aSolution))
                wList.add(wX3Service);
        }
        return wList;
    }

    public boolean hasOsIdentity() {
        // Always false for this class, unlike CX3Runtime, which checks its OS user id.
        return false;
    }

    /**
     * @return true, if this server is flagged as a generator server.
     */
    public boolean isGeneratrorServer() {
        return pGeneratorServer;
    }

    void removeService(final int aIdx) {
        super.removePort(aIdx);
    }

    @Override
    public String toStringDescrMini() {
        return addDescrMiniInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    public static final String KIND_SRVX3_LIB = "X3APPLICATION";
    public static final int KIND_SRVX3 = 99;
    public static final String KIND_SRVX3_PREFIX = "SRVX3";

    /** set only if this server is the same as a generator. */
    private boolean pGeneratorServer;

    public static final String X3FOLDER_LIB = "X3Server";
    static final String LIB_GEN = "generator";
}
