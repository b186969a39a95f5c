package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

public class CListnersOfException extends CListners<IExceptionListner> {
    private static final long serialVersionUID = 3545235812905400368L;

    CListnersOfException(ITracer aTracer) {
        super(aTracer);
    }

    /**
     * Checks all the listners of exception to ask them if they want to listen the exception.
     * 
     * @param e : Exception to tranmit to the listner if the concerned listner does listen to it.
     */
    void dispatchException(Throwable e) {
        // Listeners are asked from the last added to the first. The first one that returns true
        // stops the dispatch. An empty list does nothing.
        int wI = super.size();
        while (wI > 0) {
            wI--;
            if (get(wI).listenException(e)) break;
        }
    }
}
