/*
 * Builds the poolsetdef command from the entries elements found under data and then admreply in a
 * reply. loadEntriesFromDataNode checks that path, then collects every entries element below
 * admreply into a list. When the command is stored, addSetterData deep-clones each collected
 * element into the new document's data element, so the command repeats the entries unchanged.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.util.CXDomUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CPPSetterPoolDef
    extends CPPSetter {

   /**
    * Null until loadEntriesFromDataNode runs; getNbEntries reports that state as -1 instead of 0.
    */
   private ArrayList<Element> pEntriesElmts = null;

   CPPSetterPoolDef(CAdminContext aContext) throws Exception {
      super(aContext);
   }

   @Override
   void addSetterData(CXDomUtils aDomUtils, Element dataElmt) throws Exception {
      Iterator<Element> wEntries = pEntriesElmts.iterator();
      while (wEntries.hasNext()) {
         dataElmt.appendChild(CXDomUtils.cloneElement(aDomUtils, wEntries.next(), true));
      }
   }

   @Override
   String getrequestId() {
      return "poolsetdef";
   }

   ArrayList<Element> getEntriesElmts() {
      return pEntriesElmts;
   }

   boolean hasEntriesElmts() {
      return pEntriesElmts != null && pEntriesElmts.size() > 0;
   }

   /**
    * Returns -1 before loading, so hasData and the manager's count test both see no data; 0 means
    * the data loaded but held no entries.
    */
   int getNbEntries() {
      if (pEntriesElmts == null) {
         return -1;
      } else {
         return getEntriesElmts().size();
      }
   }

   @Override
   boolean hasData() {
      return getNbEntries() > 0;
   }

   public void loadEntriesFromDataNode(Element aDataNode) throws Exception {
      logBeginStep("loadEntriesFromDataNode");
      if (!aDataNode.getNodeName().equalsIgnoreCase("data")) {
         CAdminError.errPost("xml.child.error", aDataNode.getLocalName(), "data");
      }
      // Only the first element child is checked, so admreply must come first under data.
      Element wAdmReplyElmt = CXDomUtils.getFirstChildElmt(aDataNode);
      if (!wAdmReplyElmt.getNodeName().equalsIgnoreCase("admreply")) {
         CAdminError.errPost("xml.child.error", wAdmReplyElmt.getLocalName(), "admreply");
      }
      pEntriesElmts = new ArrayList<Element>();
      // getElementsByTagName searches all descendants, so nested entries elements are collected
      // too, in document order.
      NodeList wEntries = wAdmReplyElmt.getElementsByTagName("entries");
      int wMax = wEntries.getLength();
      for (int wI = 0; wI < wMax; wI = wI + 1) {
         pEntriesElmts.add((Element) wEntries.item(wI));
      }
      logEndStep();
   }
}
