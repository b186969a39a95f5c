/*
 * Abstract pool that keeps spare elements on a java.util.Stack and hands them out through getElem,
 * which falls back to the subclass's newActionElem when none is left; elements go back with push.
 * Both push and getElem lock on the stack object, and a counter records how often a take emptied
 * the stack.
 */
package com.ixvodex.x3.comm.util.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Stack;

public abstract class CPoolStack extends CPoolObjectBase
{

    private Stack<CPoolObjectBase> pStack = null;
    private int pNbElem = 0;
    private int pNbEmptyWhenPop = 0;

    public CPoolStack(CPoolObjectBase aFather, ITracer aTracer) {
        super( aFather );
        pTracer = aTracer;
        pStack = new Stack<CPoolObjectBase>();
    }

    public CPoolObjectBase getPool() {
        return (CPoolObjectBase) this.getFather();
    }

    public CPoolStack( CPoolObjectBase aFather ) {
        super( aFather );
        pStack = new Stack<CPoolObjectBase>();
    }

    protected Stack<CPoolObjectBase> getStack() {
        return pStack;
    }

    abstract protected CPoolObjectBase newActionElem() throws CCommException;

    public int getNbEmptyWhenPop() {
        return pNbEmptyWhenPop;
    }
    
    protected void razNbEmptyWhenPop() {
        pNbEmptyWhenPop = 0;
    }

    public void push( CPoolObjectBase aPoolElem ) {

        synchronized ( pStack ) {
            pStack.push( aPoolElem );
        }

    }

    public CPoolObjectBase pop() {
        return pStack.pop();
    }

    /**
     * Takes an element from the stack, or creates a new one when the stack is empty.
     */
    public CPoolObjectBase getElem() throws CCommException {

        CPoolObjectBase wElem;
        
        synchronized ( pStack ) {

            if( pStack.size() > 0 ) {

                wElem = pStack.pop();
                
                // Counted only when this pop took the last element: a stack of one drops to zero
                // and the counter rises by one. Creating a new element below never counts.
                if ( pStack.size() ==0 ) {
                    addOneEmptyWhenPop();
                }
            }
            else {
                wElem = newActionElem();
            }
        }
        return wElem;
    }
    
    
    private void addOneEmptyWhenPop() {
       pNbEmptyWhenPop++;
       
    }

    protected int getNexElemIdx() {
        // Returns the value before incrementing, so successive calls give 0, 1, 2.
        int wIdx = pNbElem;
        pNbElem++;
        return wIdx;
    }

    @Override
    public void dispose() {
        // After this the stack is null, so push, pop and getElem must not be called again.
        pStack.clear();
        pStack = null;
    }

}
