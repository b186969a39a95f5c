/*
 * Copies the entries elements of a reply into a poolsetdef command file. process loads the entries
 * and logs their count. It writes the file and a count message only when at least one entry was
 * found; otherwise it adds a no-data message. In both cases the reply's own messages are then
 * copied into the context.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public class CPPManagerSetterPoolDef
    extends CPPManagerSetter {

   public CPPManagerSetterPoolDef(CAdminContext aContext) throws Exception {
      super(aContext, CPPManagerSetterPoolDef.class.getSimpleName());
   }

   @Override
   boolean process(CXDomUtils aReply) throws Exception {
      logBeginStep("process");
      Element wDataElmt = CXDomUtils.getFirstDescElmtByTag(aReply.getRootElmt(), "data");
      CPPSetterPoolDef wSetterPooldef = new CPPSetterPoolDef(getContext());
      wSetterPooldef.loadEntriesFromDataNode(wDataElmt);
      logWriteDescr("NbEntries", wSetterPooldef.getNbEntries());
      // Unlike CPPManagerSetterConfig, no file is written when the count is zero. A count of -1
      // (never loaded) takes the same branch.
      if (wSetterPooldef.getNbEntries() > 0) {
         wSetterPooldef.store();
         addMessageHaveData("nb.entries.to.define", wSetterPooldef.getNbEntries());
      } else {
         addMessageDontHaveData("no.entries.to.define");
      }
      addMessagesFromSourceRequest(aReply);
      logEndStep();
      return true;
   }

}
