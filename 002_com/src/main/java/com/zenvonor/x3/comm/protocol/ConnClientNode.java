/*
 * Connection node client that adds the node interface to ConnClient without behaviour: counters
 * are not kept, and no logical error listener is reported.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnectionNodeCounteurs;
import com.zenvonor.x3.comm.protocol.client.IConnClientNode;

public class ConnClientNode extends ConnClient implements IConnClientNode
{


    public ConnClientNode( String  addresse, int port, IAutomate automate, ITracer aTracer ) {
        super( addresse, port, automate , aTracer );

    }

    @Override
	public CConnectionNodeCounteurs getCounters() {

        // Callers get null, not an empty counter set.
        return null;
    }

    @Override
	public void razCounters() {
    }

    @Override
	public void setCountersWaitDuration() {
    }
    
    @Override
	public boolean hasLogicalErrorListner() {
        return false;
    }


}
