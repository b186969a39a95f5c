/*
 * Holds a catalogue of known parameters read from XML and decides which configuration parameters
 * are worth keeping. loadElements must run first. It walks the param children of a params element
 * and stores each one, keyed by its id, in a CPPConsoleRepositoryFields map. isKeptParam then
 * looks a key up in that map and rejects parameters that are unknown, set by install, computed, or
 * still at their initial value, logging a reason for each rejection.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public class CPPConsoleRepository
    extends CAdminObject {

   /**
    * Filled only by loadElements; isKeptParam and size read it.
    */
   CPPConsoleRepositoryFields pFields;

   CPPConsoleRepository(CAdminContext aContext) throws Exception {
      super(aContext);
      pFields = new CPPConsoleRepositoryFields(aContext);
   }

   /**
    * The checks run in a fixed order and the first match supplies the logged reason, so a key is
    * kept only when it is known and none of the three field rules rejects it.
    */
   boolean isKeptParam(String aKey, String aValue) throws Exception {
      CPPConsoleRepositoryField wField = pFields.get(aKey);
      if (wField == null) {
         logrejectedParam(aKey, "unknown param.", aValue);
         return false;

      }
      if (wField.isInitByInstall()) {
         logrejectedParam(aKey, "param init by install.", aValue);
         return false;
      }
      if (wField.isComputed()) {
         logrejectedParam(aKey, "param computed.", aValue);
         return false;
      }
      // A field with no initial value also lands here, because isInitialValueIfAny returns true
      // when there is none, so such a param is always rejected.
      if (wField.isInitialValueIfAny(aValue)) {
         logrejectedParam(aKey, "current value equal initial value.", aValue);
         return false;
      }
      return true;
   }

   private void logrejectedParam(String aKey, String aWhy, String aValue) {
      logWrite("   rejected param=[%s]\twhy=[%s],\tvalue=[%s]", aKey, aWhy, aValue);
   }

   /**
    * Expects data, then params as its first element child, then param children. A wrong child name
    * posts an xml.child.error naming the parent, the expected tag and the tag found.
    */
   void loadElements(Element aDataElmt) throws Exception {
      logBeginStep("loadElements");
      Element wParamsElmt = CXDomUtils.getFirstChildElmt(aDataElmt);
      if (!wParamsElmt.getNodeName().equalsIgnoreCase("params")) {
         CAdminError.errPost("xml.child.error", aDataElmt.getLocalName(), "params", wParamsElmt.getLocalName());
      }
      Element wElmt = CXDomUtils.getFirstChildElmt(wParamsElmt);
      if (!wElmt.getNodeName().equalsIgnoreCase("param")) {
         CAdminError.errPost("xml.child.error", aDataElmt.getLocalName(), "param", wElmt.getLocalName());
      }
      // Every following sibling is added, whatever its tag. A later param with the same id
      // replaces the earlier one in the map.
      for (; wElmt != null; wElmt = CXDomUtils.getFirstSiblingElmt(wElmt)) {
         pFields.put(wElmt);
      }
      logEndStep();
   }

   int size() {
      return pFields.size();
   }

}
