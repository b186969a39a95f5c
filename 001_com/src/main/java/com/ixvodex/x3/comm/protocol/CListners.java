package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;

/**
 * Listener list that traces its own add, remove and clear operations. Only addListner and
 * removeListner synchronize on this list. clear, popListner and setListner do not.
 */
class CListners<E> extends ArrayList<E> implements IDescriber, ITraceDescriber {

    static final String LIB_ADDED                = "Added";
    static final String LIB_LISTNER              = "Listner";
    static final String LIB_METHOD_ADD           = "addListner";
    static final String LIB_METHOD_CLEAR         = "clear";
    static final String LIB_METHOD_REMOVE        = "removeListner";
    static final String LIB_METHOD_SETTRACE      = "setTraceThisListner";
    static final String LIB_NBCLEARED            = "nbListnersCleared";
    static final String LIB_REMOVED              = "Removed";
    static final String LIB_TRACEON              = "traceOn";

    static final String LIB_NBLISTNERS           = "NbListners";
    static final String LIB_LISTNERIDX           = "NbListner[%d]";

    private static final long serialVersionUID   = 3832907671492638000L;

    ITracer                   pTracer;
    boolean                   pTraceThisListner  = true;

    CListners(ITracer aTracer) {
        super();
        pTracer = aTracer;
    }

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        int wMax = size();
        // Ligne elle meme
        CStringFacilities.addInStringDescr(aSB, LIB_NBLISTNERS, wMax);
        // Une sous ligne par listner (sans les sauts de ligne).
        for (int wI = 0; wI < wMax; wI++) {
            aSB.append('\n');
            // Every element is cast to IListner, so an element that does not implement it makes
            // the description throw ClassCastException.
            CStringFacilities.addInStringDescr(aSB, getLibListner(wI), ((IListner) get(wI)).whichListnerAmI());
        }
        return aSB;
    }

    private String getLibListner(int aIdx) {
        return String.format(LIB_LISTNERIDX, aIdx);
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        int wMax = size();
        // Ligne elle meme
        aTB.appendDescr(LIB_NBLISTNERS, wMax);
        // Une sous ligne par listner (sans les sauts de ligne).
        for (int wI = 0; wI < wMax; wI++) {
            aTB.append('\n');
            // Same cast as in addDescrInSB. The listener name is wrapped in a one-element array
            // because that is the form appendDescr takes for strings.
            aTB.appendDescr(getLibListner(wI), new String[] { ((IListner) get(wI)).whichListnerAmI() });
        }
        return aTB;
    }

    synchronized void addListner(E aListner) {
        // The trace below runs after the add, so it reports the actual result of ArrayList.add.
        boolean wAdded = super.add(aListner);
        if (mustTraceThisListner() && pTracer.isTraceDebugOn()) {
            // The buffer borrowed from the tracer must be pushed back after tracing, as every
            // traced block here does.
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_ADD);
            wTB.appendDescr(LIB_ADDED, wAdded);
            wTB.appendDescr(LIB_LISTNER, new String[] { CStringFacilities.getClasseName(aListner.getClass()) });
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Removes all the listners.<br>
     */
    @Override
    public void clear() {
        // The trace runs before super.clear() so that size() still reports how many listeners are
        // being removed.
        if (mustTraceThisListner() && pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_CLEAR);
            wTB.appendDescr(LIB_NBCLEARED, size());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        super.clear();
    }

    /**
     * Returns the initial length of the description buffer.
     * 
     * @return The initial length of the description buffer.
     */
    public int getLengthOfDescr() {
        return 256;
    }

    /**
     * Tells if this listner must be traced.
     * 
     * @return True if the listner can be traced.
     */
    boolean mustTraceThisListner() {
        return pTraceThisListner;
    }

    Object popListner() {
        // Removes and returns the most recently added listener. On an empty list, remove(-1)
        // throws IndexOutOfBoundsException.
        return remove(size() - 1);
    }

    /**
     * Removes the reference of a listner.
     * 
     * @param aListner : Class that implements for instance the ISegmentListner interface.
     */
    synchronized void removeListner(E aListner) {
        // indexOf compares with equals and only the first match is removed. A listener not in the
        // list is ignored and nothing is traced.
        int wPos = indexOf(aListner);
        if (wPos > -1) {
            Object wRemoved = super.remove(wPos);
            if (mustTraceThisListner() && pTracer.isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_REMOVE);
                // This is false only when a null element was stored at the matched position.
                wTB.appendDescr(LIB_REMOVED, wRemoved != null);
                wTB.appendDescr(LIB_LISTNER, new String[] { CStringFacilities.getClasseName(aListner.getClass()), String.valueOf(aListner.hashCode()) });
                wTB.append(aListner.toString());
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }
    }

    void setListner(E aListner) {
        // super.clear() bypasses the traced clear(), so replacing the listeners traces only the
        // add.
        super.clear();
        addListner(aListner);
    }

    /**
     * Must this listner be traced.
     * 
     * @param aFlag True: The listner will be traced.
     */
    void setTraceThisListner(boolean aFlag) {
        // The change itself is traced at calls level whatever the flag is, and it happens before
        // the flag takes effect.
        if (pTracer.isTraceCallsOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SETTRACE);
            wTB.appendDescr(LIB_TRACEON, aFlag);
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        pTraceThisListner = aFlag;
    }

    /**
     * Returns describing information in a String in the form : {Name of field}{Connector}{field value}{Separator}...
     * 
     * @return Describing information in a String in the form : {Name of field}{Connector}{field value}{Separator}...
     */
    public String toStringDescr() {
        // The builder starts at 256 characters and grows if the description is longer.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
}
