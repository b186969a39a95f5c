/*
 * A Vector of transport entities that also keeps the tracer and application id given at
 * construction; the new list starts empty.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.ITracer;

import java.util.Vector;

/**
 * Vecteur d'objets de type CTransportEntity.
 */
public class CTransportEntities extends Vector<CTransportEntity> {

    private static final long serialVersionUID = 5325693035649486193L;
    ITracer pTracer;
    String pAdapiAppId;

    public CTransportEntities(final ITracer aTracer, final String aAdapiAppId) {
        pTracer = aTracer;
        pAdapiAppId = aAdapiAppId;
    }

}
