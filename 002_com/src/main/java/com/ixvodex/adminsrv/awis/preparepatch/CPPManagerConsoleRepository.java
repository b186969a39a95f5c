/*
 * Turns a repository XML document into a loaded CPPConsoleRepository. process finds the first data
 * element under the root, hands it to the repository's loadElements, and logs how many fields were
 * stored. The info and reset hooks required by the base manager do nothing here.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public class CPPManagerConsoleRepository
    extends CAdminAbstractManager {

   public CPPManagerConsoleRepository(CAdminContext aContext) throws Exception {
      super(aContext, CPPManagerConsoleRepository.class.getSimpleName());
   }

   @Override
   public void mgrGetInfo(String profileId, Element elmt) throws Exception {
   }

   @Override
   public void mgrResetConfig(String profileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
   }

   /**
    * Each call builds a fresh repository and nothing is cached on the manager. The result is the
    * type that CPPManagerSetterConfig takes as its parameter filter.
    */
   CPPConsoleRepository process(CXDomUtils aRepositoryDom) throws Exception {
      logBeginStep("process");
      Element wDataElmt = CXDomUtils.getFirstDescElmtByTag(aRepositoryDom.getRootElmt(), "data");
      CPPConsoleRepository wCR = new CPPConsoleRepository(getContext());
      wCR.loadElements(wDataElmt);
      logWriteDescr("NbFileds", wCR.size());
      logEndStep();
      return wCR;
   }

}
