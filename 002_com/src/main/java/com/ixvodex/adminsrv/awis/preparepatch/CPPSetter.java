/*
 * Template for command writers. Subclasses supply a request id, a data test and the content of the
 * data element, and this class builds and saves the command XML. store calls buildDom, which
 * creates an x3webadmin root holding a request element with the id and an empty data element, then
 * lets addSetterData fill it. The result is formatted and written to cmd_ plus the id plus .xml in
 * the post-patch commands directory, and clean deletes that same file.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.xml.CXmlFormater;

import org.w3c.dom.Element;

abstract class CPPSetter
    extends CAdminObject {

   CPPSetter(CAdminContext aContext) throws Exception {
      super(aContext);
   }

   CXDomUtils buildDom() throws Exception {
      CXDomUtils wDomUtils = new CXDomUtils();
      Element wRootElmt = wDomUtils.setRootElmt("x3webadmin");
      Element wRequestElmt = wDomUtils.createElement("request");
      wRequestElmt.setAttribute("id", getrequestId());
      wRootElmt.appendChild(wRequestElmt);

      Element wDataElmt = wDomUtils.createElement("data");
      wRequestElmt.appendChild(wDataElmt);
      addSetterData(wDomUtils, wDataElmt);
      return wDomUtils;
   }

   /**
    * hasData is not checked here, so callers decide whether to store. The formatted text, not the
    * raw DOM output, is what gets written and measured in the log.
    */
   void store() throws Exception {
      String wXml = buildDom().toXml();
      wXml = new CXmlFormater().format(wXml);
      logWrite("Store Xml in file [%s]. Size=[%d].", getFileName(), wXml.length());
      getSetterFile().writeAll(wXml);
   }

   CXFileUtf8 getSetterFile() {
      return new CXFileUtf8(getSetterDir(), getFileName());
   }

   /**
    * Casts the context's file context, so the context must hold a CPreparePatchFileContext or a
    * ClassCastException results.
    */
   CXFileDir getSetterDir() {
      return ((CPreparePatchFileContext) getContext().getFileContext()).getDirPreparePatchCmdsPostPatch();
   }

   /**
    * For the request id setconfig the name is cmd_setconfig.xml.
    */
   String getFileName() {
      StringBuilder wSB = new StringBuilder();
      wSB.append("cmd_");
      wSB.append(getrequestId());
      wSB.append(".xml");
      return wSB.toString();
   }

   /**
    * Uses the same directory and name as store. It logs the result of delete rather than failing
    * when delete returns false.
    */
   void clean() {
      CXFileUtf8 wFileUtf8 = getSetterFile();
      if (wFileUtf8.exists()) {
         boolean wDeleted = wFileUtf8.delete();
         logWrite("File=[%s] cleaned, delete=[%b]", wFileUtf8.getName(), wDeleted);
      } else {
         logWrite("File=[%s] does'nt exist.", wFileUtf8.getName());
      }
   }

   abstract boolean hasData();

   abstract String getrequestId();

   abstract void addSetterData(CXDomUtils aDomUtils, Element aDataElmt) throws Exception;

}
