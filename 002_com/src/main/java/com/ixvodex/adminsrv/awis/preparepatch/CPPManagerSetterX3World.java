/*
 * Reads solutions from a reply's data element through CPPSetterX3World and stores them as a
 * command only when there is data. The count message is added before store runs, so it is already
 * in the context even if storing throws. The reply's messages are copied afterwards in both cases.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public class CPPManagerSetterX3World
    extends CPPManagerSetter {

   public CPPManagerSetterX3World(CAdminContext aContext) throws Exception {
      super(aContext, CPPManagerSetterX3World.class.getSimpleName());
   }

   @Override
   boolean process(CXDomUtils aReply) throws Exception {
      logBeginStep("process");
      Element wDataElmt = CXDomUtils.getFirstDescElmtByTag(aReply.getRootElmt(), "data");
      CPPSetterX3World wSetterX3World = new CPPSetterX3World(getContext());
      wSetterX3World.loadSolutionsFromDataNode(wDataElmt);
      logWriteDescr("NbSolutions", wSetterX3World.getNbSolutions());
      // hasData decides both the message and whether store runs, while the logged count comes from
      // getNbSolutions.
      if (wSetterX3World.hasData()) {
         addMessageHaveData("nb.solution.to.publish", wSetterX3World.getNbSolutions());
         wSetterX3World.store();
      } else {
         addMessageDontHaveData("no.solution.to.publish");
      }
      addMessagesFromSourceRequest(aReply);
      logEndStep();
      return true;
   }

}
