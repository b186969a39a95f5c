/*
 * Turns a reply's data element into a setconfig command file, keeping only the parameters the
 * console repository accepts. process loads and filters the parameters, reports either a count or
 * a no-data message, writes the file, and then copies the reply's messages into the context.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public class CPPManagerSetterConfig
    extends CPPManagerSetter {

   /**
    * Supplied by the caller and used only as the filter while parameters load.
    */
   private CPPConsoleRepository pConsoleRepository;

   public CPPManagerSetterConfig(CAdminContext aContext, CPPConsoleRepository aConsoleRepository) throws Exception {
      super(aContext, CPPManagerSetterConfig.class.getSimpleName());
      pConsoleRepository = aConsoleRepository;
   }

   @Override
   boolean process(CXDomUtils aReply) throws Exception {
      logBeginStep("process");
      Element wDataElmt = CXDomUtils.getFirstDescElmtByTag(aReply.getRootElmt(), "data");
      CPPSetterConfig wSetterConfig = new CPPSetterConfig(getContext());
      wSetterConfig.loadParamsFromDataNode(wDataElmt, pConsoleRepository);
      logWriteDescr("NbParams", wSetterConfig.getNbParams());
      if (wSetterConfig.hasData()) {
         addMessageHaveData("nb.param.to.set", wSetterConfig.getNbParams());
      } else {
         addMessageDontHaveData("no.param.to.set");
      }
      // Stored even when no parameter was kept, so the file then holds only the
      // all.control.doconfig entry.
      wSetterConfig.store();
      addMessagesFromSourceRequest(aReply);
      logEndStep();
      return true;
   }

}
