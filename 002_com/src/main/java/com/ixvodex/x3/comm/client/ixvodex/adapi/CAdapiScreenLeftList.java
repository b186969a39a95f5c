/*
 * Fixes the screen at base-one index 34 with identifier _SCRNLEFT and reuses the given left-list
 * collection as its entity list. Traversal and pushes on this screen therefore act on that
 * collection.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

@SuppressWarnings("javadoc")
public class CAdapiScreenLeftList extends CAdapiScreen implements ITraversable,IDescriber,ITraceDescriber
{
   CAdapiScreenLeftList(ITracer aTracer, IAdapiClient aAdapClient,CAdapiStackedWindow aAdapiRequesterWindow, CAdapiListOfLeftLists aListOfLeftLists)
   {
      super(aTracer, aAdapClient, aAdapiRequesterWindow, SCREEN_LEFTLIST_NUM_ZERO_BASED + 1, SCREEN_ID_LEFTLIST, aListOfLeftLists);
   }
}
