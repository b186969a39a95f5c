/*
 * Builds the setconfig command from a flat data element whose children are name/value pairs.
 * loadParamsFromDataNode reads each child's tag as the key and its text as the value, asks the
 * console repository whether to keep the pair, and stores kept pairs in a CAdminConfig. When the
 * command is stored, addSetterData writes a fixed all.control.doconfig entry followed by one child
 * element per kept pair.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.util.CXDomUtils;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

class CPPSetterConfig
    extends CPPSetter {

   /**
    * Holds only the params the repository accepted; getNbParams and hasData count it.
    */
   private CAdminConfig pAdminConfig = new CAdminConfig();

   CPPSetterConfig(CAdminContext aContext) throws Exception {
      super(aContext);
   }

   public void loadParamsFromDataNode(Element aRoot, CPPConsoleRepository aConsoleRepository) throws Exception {
      logBeginStep("loadParamsFromTextNodes");
      // The node passed in must be the data element itself, not its parent.
      if (!aRoot.getNodeName().equalsIgnoreCase("data")) {
         CAdminError.errPost("xml.child.error", aRoot.getLocalName(), "data");
      }
      Element wElmt = CXDomUtils.getFirstChildElmt(aRoot);
      while (wElmt != null) {
         String wKey = wElmt.getNodeName();
         String wValue = CXDomUtils.getTextNode(wElmt);
         // Unknown, install-set, computed and unchanged keys are dropped here, and the repository
         // logs the reason for each.
         if (aConsoleRepository.isKeptParam(wKey, wValue)) {
            pAdminConfig.put(wKey, wValue);
            logWrite("# Kept param=[%s],\tvalue=[%s]", wKey, wValue);
         }
         wElmt = CXDomUtils.getFirstSiblingElmt(wElmt);
      }
      logEndStep();
   }

   int getNbParams() {
      return pAdminConfig.size();
   }

   @Override
   boolean hasData() {
      return getNbParams() > 0;
   }

   @Override
   void addSetterData(CXDomUtils aDomUtils, Element aDataElmt) throws Exception {
      // Always written first, so even a command with no kept params carries this flag.
      CXDomUtils.appendTextChildElmt(aDataElmt, "all.control.doconfig", "yes");
      Iterator<Map.Entry<Object, Object>> wParams = pAdminConfig.entrySet().iterator();
      while (wParams.hasNext()) {
         Map.Entry<Object, Object> wParam = wParams.next();
         // Keys and values are written through toString, and each key becomes an element name.
         CXDomUtils.appendTextChildElmt(aDataElmt, wParam.getKey().toString(), wParam.getValue().toString());
      }
   }

   @Override
   String getrequestId() {
      return "setconfig";
   }

}
