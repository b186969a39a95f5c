/*
 * Loads localized client messages from the resource base named by RES_ID, in the language given at
 * construction, through CResources. The constants are the message keys used by the client code,
 * and getMessCantSendAutomaticReply formats one of them with a node id.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.util.CResources;

public class CIxvodexResources extends CResources
{

   static final String KEYMESS_ACTION_DESCR_WRONG_NOID = "action.descr.wrong.noid";
   static final String KEYMESS_ACTION_DESCR_WRONG_NORESU = "action.descr.wrong.noresu";

   static final String KEYMESS_ACTION_ID_WRONG = "action.id.wrong";

   static final String KEYMESS_CANT_SEND_AUTOMATIC_REPLY = "cant.send.automatic.node.reply";
   static final String KEYMESS_CANT_SEND_DECONNECTED = "cant.send.server.closed";

   static final String KEYMESS_ERROR_ADXFILE_BADPATH = "error.adxfile.badpath";
   static final String KEYMESS_ERROR_ADXFILE_CANTCONNECT = "error.adxfile.cantconnect";
   static final String KEYMESS_ERROR_ADXFILE_CANTGETFILE = "error.adxfile.cantgetfile";
   static final String KEYMESS_ERROR_ADXFILE_CANTPUTFILE = "error.adxfile.cantputfile";
   static final String KEYMESS_ERROR_ADXFILE_DOESNTEXIST = "error.adxfile.doesnotexist";
   static final String KEYMESS_ERROR_ADXFILE_NOPATH = "error.adxfile.nopath";
   
   static final String KEYMESS_ERROR_ADXFILE_CANTOVERWRITE = "error.adxfile.cantoverwrite";


   static final String KEYMESS_ERROR_CANTCONNECT = "error.cant.connect";

   static final String KEYMESS_ERROR_SUPVERS = "error.supervisor.version";

   static final String KEYMESS_EXCEPT_MEMO_IN_REQUEST = "excep.memo.in.request";

   static final String KEYMESS_NOT_AN_ACTIONTOQUIT = "not.an.action.to.quit";

   static final String KEYMESS_NOT_AN_RESUTYP = "not.a.typ.of.resu";

   static final String KEYMESS_NOT_VALID_ELMT = "not.valid.elemt.name";

   static final String KEYMESS_CANT_CONVERT_VERS = "cant.convert.verstonumber";

   static final String LABEL_CLIENT_INFOS = "client.infos";

   static final String KEYMESS_ERROR_NB_SHORTS = "error.execi.not.valid.nbshorts";
   static final String KEYMESS_ERROR_EXECI_GET_RESU = "error.execi.cant.get.resus";
   static final String KEYMESS_ERROR_EXECI_TYP_RESU = "error.execi.bad.resu.typ";

   /**
    * Base name passed to CResources; every key below is looked up under it.
    */
   static final String RES_ID = "com.ixvodex.x3.comm.client.ixvodex.CIxvodex";

   /**
    * The language chosen here decides which localized texts every lookup returns.
    */
   CIxvodexResources(final String aLang)
   {
      super(RES_ID, aLang);
   }
   
   /**
    * Formats the message with the node id as its single argument.
    */
   public String getMessCantSendAutomaticReply(final String aNodeId)
   {
      return getMessage(KEYMESS_CANT_SEND_AUTOMATIC_REPLY, new Object[] { aNodeId });
   }

}
