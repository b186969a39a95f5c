/*
 * Button group for the droit kind whose removeAllButtons only writes a trace line at level 9 for
 * module "btn" and leaves the stored buttons in place, so removeAllButtons on CAdapiButtons does
 * not empty this group.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

public class CAdapiButtonsGroupDroit extends CAdapiButtonsGroup
{
   private static final long serialVersionUID = -3506106290285163886L;

   static final String       LIB_METHOD_REMOVEBUTTONS = "removeAllButtons";

   public CAdapiButtonsGroupDroit(ITracer aTracer, int aKind)
   {
      super(aTracer, aKind);
   }

   @Override
   void removeAllButtons()
   {
      if (pTracer.traceLevelFilter(9)
         && pTracer.traceModuleFilter("btn"))
      {
         final CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_REMOVEBUTTONS);

         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
   }
}
