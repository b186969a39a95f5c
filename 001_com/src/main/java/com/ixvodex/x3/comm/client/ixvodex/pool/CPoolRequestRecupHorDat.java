/*
 * Asks the server program AWEB:RECUPHDAT for a timestamp tied to a web service id, without any
 * entry or session handling. buildAckCall sends three extension values: the id, the current
 * timestamp and a reset server status. validReply then reads reply parameter 1 back into the
 * timestamp and parameter 2 into the status. Status 1 is returned as success. Statuses 0 and 9 are
 * raised as a code 9 CCommException that carries the timestamp, and any other status ends in a
 * no-result exception.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * RECUPHDAT. It is independent of any entry/session management
 *
 */
public class CPoolRequestRecupHorDat extends CPoolRequestServer
{
    /**
     * Reply parameter numbers matched by readReplyTblPrams; parameters with any other number are
     * ignored.
     */
    private static final int IDX_HORDAT = 1;
    private static final int IDX_STATUS = 2;

    /**
     * Sent as the first value and never changed after construction.
     */
    private String pWebServiceId = "";
    /**
     * Starts as the timestamp given to the constructor and is replaced by reply parameter 1, so
     * after validReply it holds the server's value.
     */
    private String pHorDat = "";

    private ArrayList<Short> pParamDefs = null; // Parameters' definition list
    private ArrayList<Object> pParamValue = null; // Parameters' value list

    public CPoolRequestRecupHorDat(CPoolObjectBase aFather, String aRequestId, String aWebServiceId, String aWebServiceTimeStamp) {
        super(aFather, aRequestId, "AWEB:RECUPHDAT", (ArrayList<Object>) null);
        pWebServiceId = aWebServiceId;
        pHorDat = aWebServiceTimeStamp;
    }
    
    /**
     * Same as the constructor above, but also forwards a debug flag, which initArgs adds as the
     * third argument when the protocol defines at least three.
     */
    public CPoolRequestRecupHorDat(CPoolObjectBase aFather, String aRequestId, String aWebServiceId, String aWebServiceTimeStamp, int aDebugFlag) {
        super(aFather, aRequestId, "AWEB:RECUPHDAT", (ArrayList<Object>) null, aDebugFlag);
        pWebServiceId = aWebServiceId;
        pHorDat = aWebServiceTimeStamp;
    }

    @Override
    CPoolAckCall buildAckCall() {
        // initDefAction must run first: it sets pSizeArg and pSizeExtend from the remote
        // protocol's action 1077, and initArgs and initExtends use these to decide how many items
        // to add.
        initDefAction();
        // Resets the status to -1, so the third value sent is always -1 and a status left from an
        // earlier reply cannot be taken for this one.
        razServerStatus();
        // Action parameters;
        pParamDefs = new ArrayList<Short>();
        // One definition is added for each value below, in the same order: id, timestamp, status.
        buildOneParamDef(pParamDefs, (short) 1, (short) 1, (short) 255, 122);
        buildOneParamDef(pParamDefs, (short) 1, (short) 1, (short) 255, 122);
        buildOneParamDef(pParamDefs, (short) 1, (short) 1, (short) 0, 46);
        // Action value;
        pParamValue = new ArrayList<Object>();
        pParamValue.add(getWebServiceId());
        pParamValue.add(getHdat());
        pParamValue.add(new Integer(getServerStatus()));
        // Action definition;
        ArrayList<Object> wIxvodexActionArgs = new ArrayList<Object>();
        wIxvodexActionArgs.addAll(initArgs());
        // With pSizeExtend 0 nothing is added, with 1 only the definitions, and with 2 the
        // definitions followed by the values.
        wIxvodexActionArgs.addAll(initExtends(pParamDefs, pParamValue));
        // Action;
        CPoolAckCall wPoolAckCall = new CPoolAckCall(getFather(), this, wIxvodexActionArgs);
        if (pTracer.traceLevelFilter(9))
            traceBuildAckCall(wPoolAckCall);
        return wPoolAckCall;
    }

    String getWebServiceId() {
        return pWebServiceId;
    }

    String getHdat() {
        return pHorDat;
    }

    /**
     * Retrieve params (result)
     * 
     * @param aReplyTblParam
     * @return Return the nbr of params, exceptionnaly
     * @throws CCommException
     */
    private int readReplyTblPrams(final ArrayList<CStructParam> aReplyTblParam)
            throws CCommException {
        // Returns the count of all parameters, ignored ones included; the count is used only to
        // describe a missing result.
        int wMax = aReplyTblParam.size();
        // For each return variable;
        for (int wI = 0; wI < wMax; wI++) {
            final CStructParam wStructParam = aReplyTblParam.get(wI);
            // Retrieve parameters;
            switch (wStructParam.getParamNum()) {
                case IDX_HORDAT:
                    // A repeated parameter number overwrites the earlier value.
                    setHorDat(wStructParam);
                    break;
                case IDX_STATUS:
                    setServerStatus(wStructParam);
                    break;
                default:
                    break;
            }
        }
        return wMax;
    }

    /**
     * Recover the variables used
     * 
     * @param aStructParam
     */
    private void setHorDat(CStructParam aStructParam) {
        pHorDat = aStructParam.getValue();
    }

    private void setServerStatus(CStructParam aStructParam) throws CCommException {
        int wStatus = aStructParam.getResu().getIntValue();
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("setServerStatus");
            wTB.appendDescr("Status", wStatus);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Status 9 is accepted here even when the normal check rejects it; any other rejected
        // status fails with the raw reply text.
        if (isServerStatusNormal(wStatus) || (wStatus == OK_9)) {
            setServerStatus(wStatus);
        }
        else {
            throw buildInvalidReturnCodeException(getSpgmId(), aStructParam.getValue());
        }
    }

    /***
     * Nouvelle méthode qui hérite de la méthode de la classe parente
     * qui valide en standard la réponse. La structure de la réponse n'est pas la mème donc les getters les setters redéfinis dans cette classe.
     */
    @Override
    int validReply() throws CCommException {
        // The parent throws code 18 when the reply has no program result, so the result read below
        // exists.
        super.validReply();
        CIxvodexSpgmResult wSpgmResult = getPoolReply().getIxvodexSpgmResult();
        int wNbParams = readReplyTblPrams(wSpgmResult.getTblParam());
        // If the reply had no parameter 2, the status is still -1 from buildAckCall and falls
        // through to the no-result exception.
        switch (getServerStatus()) {
            // Statuses 0 and 9 end the call with a code 9 exception whose message holds the
            // program id, the status label, the returned timestamp and the web service id.
            case OK_0:
            case OK_9:
                final String wMess = getPoolResources().getMessage("action.recup.hordat",
                        new Object[] {
                                getSpgmId(),
                                serverStatusToString(getServerStatus()),
                                getHdat(),
                                getWebServiceId() });
                throw new CCommException(9, wMess);
            case OK_1:
                return OK_1;
            default:
                break;
        }
        throw buildNoResultException(getSpgmId(), getServerStatus(), wNbParams);
    }
        
    /** Specific implementation */
    @Override
    String serverStatusToString(int aStatus) {
        
        // Looks up a key with the status appended; for example, status 9 reads "status.hordat.9"
        // instead of the parent's "status.spgm." key.
        return getPoolResources().getLabel("status.hordat." + aStatus);
    }
    
}
