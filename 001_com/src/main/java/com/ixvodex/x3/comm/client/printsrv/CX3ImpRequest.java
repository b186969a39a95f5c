/*
 * Base for print-server requests on the binary protocol. It declares the request codes and their
 * labels, and keeps an optional string parameter list. Building the 140B buffer and parsing
 * replies are left to subclasses. The 130 buffer form always returns an empty array.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommRequestBin;
import com.ixvodex.x3.comm.util.CSequence;

import java.util.ArrayList;

public abstract class CX3ImpRequest extends CCommRequestBin {

    static final String LIB_T_ERR = "T_ERR";
    static final String LIB_R_PING = "PING";
    static final String LIB_R_VERIF = "VERIF_APP";
    static final String LIB_R_COMP = "GET_COMPUTER_NAME";

    static final byte T_ERR = 6;
    static final byte R_PING = 11;
    static final byte R_VERIF = 12;
    static final byte R_COMP = 13;
    static final byte R_VERS = 14;
    static final byte R_FILEVERS = 15;
    
    static final byte R_NEWREPORT = 21;
    static final byte R_GETSTATE = 22;
    static final byte R_GETRESULT = 23;
    static final byte R_CLOSE = 99;




    /**
     * Null when the request is built through the three-argument constructor.
     */
    ArrayList<String> pParams ;


    public CX3ImpRequest(ITracer aTracer, CSequence aSeq, int aId) {
       // Delegates with a null parameter list.
       this (aTracer,  aSeq,  aId, null);
    }


    public CX3ImpRequest(ITracer aTracer, CSequence aSeq, int aId, ArrayList<String> aParams) {
    	super(aTracer, aSeq, aId);
    	pParams = aParams;
    }


    @Override
    public byte[] buildBuffer130() {
        return new byte[0];
    }


    @Override
    public abstract byte[] buildBuffer140B() throws CCommException;


    public abstract int readReply(byte[] aBuffer) throws CCommException;

}
