/*
 * Holds a pool of executor threads whose stack is a CPoolThreadExecutorStack, so new elements are
 * created as CPoolThreadExecutor instances.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;
import com.ixvodex.x3.comm.util.pool.CPoolCore;

@JmxGenerate
public class CPoolThreadExecutorPool extends CPoolCore {
  
  public CPoolThreadExecutorPool(CPoolObjectBase aFather, ITracer aTracer) {
    super(aFather);
    setPoolStack(new CPoolThreadExecutorStack(this));
  }
  
  @JmxGenerate
  private int pNbPop = 0;
  
  @JmxGenerate
  public int getNbPop() {
    return pNbPop;
  }
  
  public CPoolThreadExecutor getThreadExecutor() throws CCommException {
    // Any element that is not an executor, null included, gives a CCommException with code -1.
    CPoolObjectBase wElem = getStack().getElem();
    if(wElem instanceof CPoolThreadExecutor) {
      return (CPoolThreadExecutor)wElem;
    }
    throw new CCommException(-1,"No thread in the pool"); 
  }

}
