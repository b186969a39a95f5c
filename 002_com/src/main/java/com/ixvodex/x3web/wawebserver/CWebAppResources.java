package com.ixvodex.x3web.wawebserver;

import com.ixvodex.x3web.shared.CAdxWebResources;

/**
 * CWebAppResources : support traductions for some messages.
 */
public class CWebAppResources extends CAdxWebResources {

  /** Loggers closed. */
  static final String KEYLOG_POOL_CLOSE_ALOGGER = "log.pool.alogger.close";

  /** Loggers opened. */
  static final String KEYLOG_POOL_OPEN_ALOGGER = "log.pool.alogger.open";

  /** Application ID not found in AWIS parameters. */
  static final String KEYMESS_APPLICATION_ID_WRONG = "application.id.wrong";

  /** Could not find applications in AWIS. */
  static final String KEYMESS_CANT_FIND_APPLICATION = "cant.find.application";

  /**
   * Logger cannot be opened.
   */
  static final String KEYMESS_CANT_OPEN_LOGGER = "error.cant.open.logger";

  /**
   * "Can't Parse request" in getconnection reply.
   */
  static final String KEYMESS_CANT_PARSE_REQUEST = "cant.parse.request";

  /** Ixvodex cannot find application, notifies the user. */
  static final String KEYMESS_ERR_CANTFINDAPP = "session.cant.find.app";

  /** Ixvodex cannot open direct connexion. */
  static final String KEYMESS_ERR_CANTOPENDIRECT = "session.cant.open.direct";

  /** GetConnectReply two times. */
  static final String KEYMESS_ERR_GETCONNECTREPLY_TWOTIMES = "get.connectreply.twotimes";

  /**
   * Exception has already been sent to a client.
   */
  static final String KEYMESS_EXCEPTION_ALREADY_SENT = "server.exception.already.sent";

  /**
   * "No Reply Available" if not sent page.
   */
  static final String KEYMESS_NO_REPLY_AVAILABLE = "server.noreply.available";

  /** Reply is already Sent to client. */
  static final String KEYMESS_REPLY_ALREADY_SENT = "server.reply.already.sent";

  /** Request received since. */
  static final String KEYMESS_REQUEST_RECEIVED_SINCE = "server.requset.received.since";

  /** Error class. */
  public static final String LABEL_ERROR_CLASS = "error.class";

  /** Error description. */
  public static final String LABEL_ERROR_DESCR = "error.descr";

  /** Error details. */
  public static final String LABEL_ERROR_DETAILS = "error.details";

  /** Error message. */
  public static final String LABEL_ERROR_MESS = "error.mess";

  /** show the following details to the user. */
  public static final String LABEL_ERROR_SHOW = "error.show";

  /** Error stackdump. */
  public static final String LABEL_ERROR_STACK = "error.stack";

  /** The reason of error. */
  public static final String LABEL_ERROR_WHY = "error.why";

  /**
   * "Application Folder".
   */
  static final String LABEL_FOLDER = "application.folder";

  /**
   * "Application Host".
   */
  static final String LABEL_HOST = "application.host";

  /**
   * "Port Application".
   */
  static final String LABEL_PORT = "application.port";

  /** "undefined". */
  static final String LABEL_UNDEFINED = "undefined";

  /**
   * Action exception.
   */
  public static final String MESS_ACTION_EXCEPTION = "action.exception";

  /** Network action not found in navigation. */
  public static final String MESS_ACTION_NOT_FOUND = "action.not.found";

  /**
   * "Would you like to close your session ?".
   */
  public static final String MESS_CLOSE_SESSION = "close.session";

  /**
   * connexion demandé pour une session donnée.
   */
  public static final String MESS_SESSION_CLI_INFOS = "session.client.infos";

  /**
   * "The session must be new".
   */
  public static final String MESS_SESSION_MUST_BE_NEW = "session.must.be.new";

  /**
   * "The session must exist".
   */
  public static final String MESS_SESSION_MUST_EXIST = "session.must.exist";

  /**
   * "The session must exist", variant B.
   */
  public static final String MESS_SESSION_MUST_EXIST_B = "session.must.exist.B";

  /** The ID in the session is not the same. */
  public static final String MESS_SESSION_MUST_MATCH = "session.must.match";

  /**
   * Resources ID, used to identify traductions.
   */
  static final String RES_ID = "com.ixvodex.x3web.wawebserver.CWebAppResources";

  /** Error title. */
  public static final String TITLE_ERROR = "error";

  /**
   * Constructor.
   *
   * @param aLang String
   */
  CWebAppResources(final String aLang) {
    // Messages are looked up under RES_ID, which is this class's own qualified name, for language
    // aLang. The constants above are lookup keys, and the quoted text in their comments only
    // describes them. Changing a key's string value breaks the lookup unless the translations use
    // the new key. Renaming only the constant changes nothing at runtime.
    super(CWebAppResources.RES_ID, aLang);

  }

}
