/*
 * Gathers, as string constants, the keys of the messages used by the adapi client code, and binds
 * them to one resource identifier and a language through the CResources base class. Each constant
 * holds only a key string, not the message text. The constants are public static, so any code can
 * name a key without an instance. An instance is needed only to pair RES_ID with a language.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.util.CResources;

public class CAdapiResources extends CResources
{
   /**
    * Passed unchanged to the CResources constructor by every instance, together with the caller's
    * language.
    */
   public static final String RES_ID="com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapi";

   /**
    * The stored key strings, not the constant names, are what must match resource entries: for
    * example KEYMESS_SESSION_CLOSE_TITLE holds "session.hangup.title".
    */
   public static final String KEYMESS_LOADING_WINDOW_TITLE = "loading.window.title";
   public static final String KEYMESS_LOADING_WINDOW_MESSAGE = "loading.window.mess";
   public static final String KEYMESS_SESSION_CLOSE_TITLE = "session.hangup.title";
   public static final String KEYMESS_SESSION_CLOSE_MESSAGE = "session.hangup.mess";
   public static final String KEYMESS_SESSION_ALREADY_CLOSED = "session.already.closed";
   public static final String KEYMESS_SESSION_CANT_OPEN = "session.cant.open";
   public static final String KEYMESS_INFOS_ACTIVE_REQUEST = "infos.active.request";
   public static final String KEYMESS_INFOS_NOACTIVE_REQUEST = "infos.noactive.request";

   /**
    * Keys for a line, variable, data source or screen that cannot be found, and for a context that
    * is not valid. KEYMESS_ERROR_CONTEXT_NOT_VALID holds a key without the "error." prefix the
    * others use.
    */
   public static final String KEYMESS_ERROR_LINE_UNKNOWN = "error.line.unknown";
   public static final String KEYMESS_ERROR_VAR_UNKNOWN = "error.var.unknown";
   public static final String KEYMESS_ERROR_DSRC_UNKNOWN = "error.dsrc.unknown";
   public static final String KEYMESS_ERROR_SCRN_UNKNOWN = "error.scrn.unknown";
   public static final String KEYMESS_ERROR_CONTEXT_NOT_VALID = "context.not.valid";

   /**
    * One title key, then one key each for format, value, state, style and color changes.
    */
   public static final String KEYMESS_MULTIPLE_MODIFS_TITLE = "multiple.modifs.title";
   public static final String KEYMESS_MULTIPLE_MODIFS_FORMAT = "multiple.modifs.format";
   public static final String KEYMESS_MULTIPLE_MODIFS_VALUE = "multiple.modifs.value";
   public static final String KEYMESS_MULTIPLE_MODIFS_STATE = "multiple.modifs.state";
   public static final String KEYMESS_MULTIPLE_MODIFS_STYLE = "multiple.modifs.style";
   public static final String KEYMESS_MULTIPLE_MODIFS_COLOR = "multiple.modifs.color";

   /**
    * Keys for errors from window and left-list lookup, picked-line and blob access, settable
    * traversal, formatting and unformatting, setters, dimensions, insertion and deletion. Key
    * strings need not follow the constant names: KEYMESS_ERROR_PIVOTDATE holds "bad.pivot.date".
    */
   public static final String KEYMESS_ERROR_WIN_UNKNOWN = "error.win.unknown";
   public static final String KEYMESS_ERROR_LLIST_UNKNOWN = "error.llist.unknown";
   public static final String KEYMESS_ERROR_CANT_GET_PICKED_LINE_KEY= "error.cant.find.pickedline";
   public static final String KEYMESS_ERROR_CANT_GET_VAR_BLOB ="error.cant.find.varaibleblob";
   public static final String KEYMESS_ERROR_ARG_RESU_TBL = "error.arg.resu_tbl";
   public static final String KEYMESS_ERROR_TRAVERSE_SETTABLE = "error.traverse.settable";
   public static final String KEYMESS_ERROR_TRAVERSE_SETTABLE_EXCEPT = "error.traverse.settable.exception";
   public static final String KEYMESS_ERROR_TRAVERSE_SETTABLE_CASE = "error.traverse.settable.case";
   public static final String KEYMESS_ERROR_CURFORMAT_NOFORMAT = "error.currentformat.noformat";
   public static final String KEYMESS_ERROR_CURFORMAT_NOIST = "error.currentformat.noist";
   public static final String KEYMESS_ERROR_FORMAT_NOFORMAT= "error.format.noformat";
   public static final String KEYMESS_ERROR_LOGICAL= "error.logical";
   public static final String KEYMESS_ERROR_FORMAT_EXCEPTION= "error.format.exception";
   public static final String KEYMESS_FORMAT_RTOS = "error.format.rought.to.show";
   public static final String KEYMESS_FORMAT_ETOS = "error.format.edit.to.show";
   public static final String KEYMESS_UNFORMAT_STOE = "error.unformat..show.to.edit";
   public static final String KEYMESS_UNFORMAT_STOR = "error.unformat.show.to.rought";
   public static final String KEYMESS_ERROR_UNFORMAT_EXCEPTION= "error.unformat.exception";
   public static final String KEYMESS_ERROR_SETTER_BLOB = "error.setter.blob";
   public static final String KEYMESS_ERROR_UPLOAD_BLOB = "error.upload.blob";
   public static final String KEYMESS_ERROR_SETTER_STYLE= "error.setter.style";
   public static final String KEYMESS_ERROR_SETTER_FORMAT= "error.setter.format";
   public static final String KEYMESS_ERROR_SETTER_STATE= "error.setter.state";
   public static final String KEYMESS_ERROR_SETTER_VALUE= "error.setter.value";
   public static final String KEYMESS_ERROR_DIM_OVERFLOW = "error.dim.overflow";
   public static final String KEYMESS_ERROR_NO_COLUMS = "no.column.in.leflist";
   public static final String KEYMESS_ERROR_DELETER = "error.deleter";
   public static final String KEYMESS_ERROR_INSERTER = "error.inserter";
   public static final String KEYMESS_NDOCAR_WHAT = "ndocar.what";
   public static final String KEYMESS_ERROR_PIVOTDATE = "bad.pivot.date";
   public static final String KEYMESS_ERROR_NO_ISTDATA = "error.no.istdatas";

   /**
    * Keys for modifiability, left-list line selection, non-numeric format results and
    * display-state errors.
    */
   public static final String KEYMESS_ERROR_NOT_RIGHT_MODIFIABLE = "error.not.right.modifiable";
   public static final String KEYMESS_ERROR_LLLINE_SELECTER = "error.llline.selecter";
   public static final String KEYMESS_ERROR_RESU_NOT_NUMERIC = "error.format.resu.not.numeric";
   public static final String KEYMESS_ERROR_AFFSTATE = "error.affstate";

   /**
    * aLang is forwarded with RES_ID to CResources; this class keeps no state of its own.
    */
   public CAdapiResources( String aLang )
   {
      super(RES_ID, aLang );
   }
}
