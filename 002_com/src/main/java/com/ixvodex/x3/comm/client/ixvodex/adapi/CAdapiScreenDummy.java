/*
 * Stands in for a screen that has no entity list: it passes null as the list and overrides child
 * and settable traversal so that the list is not consulted there. Each override traces at level 9
 * when that level is enabled.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;

public class CAdapiScreenDummy extends CAdapiScreen implements ITraversable,IDescriber,ITraceDescriber
{
   CAdapiScreenDummy(ITracer aTracer, IAdapiClient aAdapClient, CAdapiStackedWindow aAdapiRequesterWindow, int aEntityIndexbaseOne, String aScreenId)
   {
      super(aTracer,aAdapClient,aAdapiRequesterWindow, aEntityIndexbaseOne,aScreenId,null);
   }

   @Override
   public boolean traverseChilds(ITraverser aTraverser)
   {
      // The trace buffer is taken from the tracer and must be pushed back once the trace is
      // written, so it can be reused.
      if (pTracer.traceLevelFilter(9) )
      {
         CTraceBuffer wTB =pTracer.popTraceBuffer();
         wTB.appendMethodName("traverseValues");
         wTB.append("DUMMY SCREEN");
         addDescrInTB(wTB);
         pTracer.trace(this,9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      // No data-source list to walk: nothing is visited and the traversal goes on.
      return false;
   }

   @Override
   boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter)
   {
      if (pTracer.traceLevelFilter(9) )
      {
         CTraceBuffer wTB =pTracer.popTraceBuffer();
         wTB.appendMethodName("traverseSettable");
         wTB.append("DUMMY SCREEN");
         addDescrInTB(wTB);
         pTracer.trace(this,9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      // With no children to reach, the modifier is applied to this screen itself, and its boolean
      // result is returned.
      return aAdapiSetter.setAdapiModifiable(aStructIst, this);
   }
}
