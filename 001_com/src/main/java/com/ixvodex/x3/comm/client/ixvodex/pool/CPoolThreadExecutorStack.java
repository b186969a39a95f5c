/*
 * Stack that creates CPoolThreadExecutor elements, each one tied back to this stack.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

public class CPoolThreadExecutorStack extends CPoolStack {

  public CPoolThreadExecutorStack(CPoolObjectBase aFather) {
    super(aFather);
  }

  @Override
  protected CPoolObjectBase newActionElem() throws CCommException {
    int wIdx = getNexElemIdx();
    // Passing this stack lets the executor push itself back after each execution and become
    // available again.
    CPoolThreadExecutor wExecutor = new CPoolThreadExecutor(  (CPoolObjectBase) getFather() , wIdx, this);    
    razNbEmptyWhenPop();
    return wExecutor;
  }

}
