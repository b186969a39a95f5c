/*
 * Pool node that holds a CPoolStack, set through setPoolStack and read back by subclasses with
 * getStack; dispose does nothing here.
 */
package com.ixvodex.x3.comm.util.pool;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;

public class CPoolCore extends CPoolObjectBase
{

    /**
     * Stays null until setPoolStack is called.
     */
    private CPoolStack pElemStack = null;

    protected ITracer pTracer = CTracerNull.getInstance();

    protected CPoolCore( ITracer aTracer ) {
        super( aTracer, null, null );
    }

    public CPoolCore(CPoolObjectBase aFather) {
        super( aFather );
    }

    @Override
    protected void dispose() {
    }

    public void setPoolStack( CPoolStack aStack ) {
        pElemStack = aStack;
    }

    protected CPoolStack getStack() {
        return pElemStack;
    }

}
