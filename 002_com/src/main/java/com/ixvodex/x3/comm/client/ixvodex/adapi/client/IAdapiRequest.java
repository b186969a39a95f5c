package com.ixvodex.x3.comm.client.ixvodex.adapi.client;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;

/**
 * Used to added Adapi specific info to the web request class
 */

public interface IAdapiRequest extends IIxvodexRequest
    {
    /**
     * @return the current action id (../Adapi/...)
     */
    public int getActionId();

    /**
     * @return the last reply read from the web request.
     */
    public CX3Reply getX3Reply();
    }
