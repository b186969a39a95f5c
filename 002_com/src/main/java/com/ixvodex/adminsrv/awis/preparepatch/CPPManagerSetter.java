/*
 * Base for managers that read a reply document, write a command from it, and report through the
 * shared admin context. Subclasses implement process. The helpers add an info message with or
 * without a count, and copy the messages found in the reply into the context. The base manager's
 * info and reset hooks are left empty.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.reply.CReplyMessage;

import org.w3c.dom.Element;

public abstract class CPPManagerSetter
    extends CAdminAbstractManager {

   public CPPManagerSetter(CAdminContext aContext, String aId) throws Exception {
      super(aContext, aId);
   }

   @Override
   public void mgrGetInfo(String profileId, Element elmt) throws Exception {
   }

   @Override
   public void mgrResetConfig(String profileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
   }

   abstract boolean process(CXDomUtils aReply) throws Exception;

   void addMessageDontHaveData(String aMessageCode) {
      getContext().addMsgInfo(aMessageCode);
   }

   /**
    * The count is passed as its decimal text, so 3 becomes "3", next to the message code.
    */
   void addMessageHaveData(String aMessageCode, int aNb) {
      getContext().addMsgInfo(aMessageCode, String.valueOf(aNb));
   }

   /**
    * Only the first messages element under the root is read. Its nb attribute, defaulting to 0,
    * acts as a switch: when nb is missing or zero, no message is copied even if message children
    * exist.
    */
   void addMessagesFromSourceRequest(CXDomUtils aReply) {
      Element wMessagesElmt = CXDomUtils.getFirstDescElmtByTag(aReply.getRootElmt(), "messages");
      int wNbMess = CXDomUtils.getAttribInt(wMessagesElmt, "nb", 0);
      if (wNbMess > 0) {
         Element wMessageElmt = CXDomUtils.getFirstChildElmtByTag(wMessagesElmt, "message");
         // Each message child becomes a CReplyMessage built from its typ attribute and its text,
         // added in document order.
         while (wMessageElmt != null) {
            String wType = wMessageElmt.getAttribute("typ");
            String wMessage = CXDomUtils.getTextNode(wMessageElmt);
            getContext().addMsg(new CReplyMessage(wType, wMessage));
            wMessageElmt = CXDomUtils.getFirstSiblingElmtByTag(wMessageElmt, "message");
         }
      }
   }
}
