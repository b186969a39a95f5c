package com.ixvodex.x3.comm.util;

import com.ixvodex.util.CException;

/**
 * Describe Equiv Existing yet in SocketConnection
 *
 */
public class CCommException extends CException {

  private static final long serialVersionUID = 3544676174355052856L;

  /**
   * Codes passed as the "why" value. Each one listed in convertWhy must be distinct, because
   * duplicate case labels do not compile.
   */
  public static final int TIMEOUT=1;
  public static final int CANT_OPEN=2;
  public static final int CANT_WAIT=3;
  public static final int CANT_SEND=4;
  public static final int CANT_READ=5;
  public static final int NO_CONNECTION=6;
  public static final int REMOTE_CLOSE=7;
  public static final int SOCKET_ERR=8;
  public static final int LOGICAL_ERROR=9;
  public static final int INTERRUPTED=10;
  public static final int REQ_ERROR=11;
  public static final int LENGTH_ERROR=12;
  public static final int CANT_LAUNCH=13;
  public static final int CANT_WRITE_FILE=14;
  public static final int CANT_READ_FILE=15;
  public static final int CANT_ACCESS_FILE=16;
  public static final int CANT_ACCESS_DIR=17;

  public static final int SEQ_ERROR=21;
  public static final int SEQ_CONNECT_STOP=22;
  // unique code for exit on disconnect
  public static final int SEQ_DISCON_STOP=23;
  public static final int SEQ_DEAMON_STOP=24;
  public static final int SEQ_PARSE_XML=25;


  public static final int SADFSQ_UNKNOWN_REQ=31;
  public static final int SADFSQ_LOGICAL_ERROR=32;
  public static final int SADFSQ_BAD_STATE=33;
  public static final int SADFSQ_BAD_FILE=34;

  public static final int IXVODEX_ACTION_DESCR_WRONG = 40;
  public static final int IXVODEX_ACTION_ID_WRONG = 41;


  public static final int ERR_RESU_PROTOCOL = 50;

  public static final int ERR_ARG_PROTOCOL = 51;

  public static final int UNKNOWN_POOLID = 52;

  public static final int ERR_START_THREAD = 53;

  public static final int ERR_CONFIG = 54;

  public static final int ERR_RESU_TYP = 55;

  public static final int ERR_XML_ELEMENT = 56;

  public static final int NO_REPLY = 99;

  /**
   * Numbered 18, between the file codes and SEQ_ERROR, but it sits within no range group.
   */
  public static final int REPLY_KO = 18;

  public static final int ERR_RESU_VALUE = 57;

  public static final int CANT_EXEC_NODE = 58;

  public static final int CANT_CONNECT = 59;

  public static final int SERVER_KIND_UNKNOWN = 60;

  public static final int CANT_DECONNECT = 61;

  public static final int CANT_EXEC_ACTION = 62;

  public static final int EMERGENCY_EXIT = 63;

  /**
   * Requieres that seq is handled by a PoolHandle,
   * end is dued to monittoring task which detect that pool has not been used for some time
   */
  public static final int MAX_UNUSE_TIME = 64;

  /*
   * Liste des particularités et raisons de déconnexion
   * utilisées pour l'analyse/le comportement des poolhandle en réintégration ou de la structure
   * generique de test du statut d'une sequence
   */

  /**
   * erreur de fermeture détectée lors d'une release , le socket distant a été fermée
   */
  public static final int WHY_ERR_REMOTE_SOCKET_CLOSE = 100;
  /**
   * erreur de fermeture détectée lors d'une release , le socket local a été fermée sans que le close logique
   * n'ait été envoyé
   */
  public static final int WHY_ERR_LOCAL_SOCKET_CLOSE= 101;
  /**
   * Utilisé pour signifier qu'une rev doit être réexécutée
   */
  public static final int WHY_ERR_CONN_TOO_LONG = 102;

  /**
   * erreur de fermeture détectée sur déconnexion, le socket local est OK mais le buffer de lecture n'a pas pu atre lu
   * par exemple car une erreur inattendue a eu lieu au niveau de la lecture d'une requete, le socket est pas forcément
   * dans un état fermé mais il ne s'est rien passé apres une com maybe broken
   */
  public static final int WHY_ERR_CONN_CANT_READ = 103;

  /**
   * Erreur de fermeture locale
   */
  public static final int WS_SGBD_CLOSED = 104;

  /**
   * starting of a thread in handler fail
   */
  public static final int CANT_START_THREAD = 105;

  public static final int WHY_ERR_BYTES_BUFFER= 106;

  /**
   * erreur de fermeture
   */
  public static final int WHY_ERR_CONN_CANT_STORE= 107;

  /**
   * Has no case in convertWhy, so 403 is rendered by the base class.
   */
  public static final int WHY_CANT_CONNECT = 403;

  public CCommException(int aWhy)
  {
      super(aWhy);
  }

  public CCommException( int aWhy, String aMessage )
  {
    super( aWhy, aMessage );
  }

  public CCommException( int aWhy, String aFormat, Object... aArgs )
  {
    super( aWhy, aFormat, aArgs );
  }

  public CCommException(int aWhy, Throwable e)
  {
    super( aWhy, e );
  }

  public CCommException( int aWhy, Throwable e, String aMessage )
  {
    super( aWhy, e, aMessage );
  }

  public CCommException( int aWhy, Throwable e, String aFormat, Object... aArgs )
  {
    super( aWhy, e, aFormat, aArgs );
  }

  @Override
  public String whyToString( int aWhyVal )
  {
      // A null from convertWhy means the code is not one of these names, so the base class formats
      // it.
      final String wWhy = convertWhy(aWhyVal);
      return wWhy != null ? wWhy : super.whyToString( aWhyVal );
  }

  /**
   * Static so a code can be turned into its name without an exception instance. It returns null
   * for unknown codes.
   */
  public static String convertWhy( int aWhyVal){
    switch (aWhyVal)
    {
    case TIMEOUT: return "TIMEOUT";
    case CANT_OPEN: return "CANT_OPEN";
    case CANT_WAIT: return "CANT_WAIT";
    case CANT_SEND: return "CANT_SEND";
    case CANT_READ: return "CANT_READ";
    case NO_CONNECTION: return "NO_CONNECTION";
    case REMOTE_CLOSE: return "REMOTE_CLOSE";
    case SOCKET_ERR: return "SOCKET_ERR";
    case LOGICAL_ERROR: return "LOGICAL_ERROR";
    case INTERRUPTED: return "INTERRUPTED";
    case REQ_ERROR: return "REQ_ERROR";
    case LENGTH_ERROR: return "LENGTH_ERROR";
    case CANT_LAUNCH: return "CANT_LAUNCH";
    case CANT_WRITE_FILE: return "CANT_WRITE_FILE";
    case CANT_READ_FILE: return "CANT_READ_FILE";
    case CANT_ACCESS_FILE: return "CANT_ACCESS_FILE";
    case CANT_ACCESS_DIR: return "CANT_ACCESS_DIR";
    case SEQ_ERROR: return "SEQ_ERROR";
    case SEQ_CONNECT_STOP: return "SEQ_CONNECT_STOP";
    case SEQ_DISCON_STOP: return "SEQ_DISCON_STOP";
    case SEQ_DEAMON_STOP: return "SEQ_DEAMON_STOP";
    case SEQ_PARSE_XML: return "SEQ_PARSE_XML";
    case SADFSQ_UNKNOWN_REQ: return "SADFSQ_UNKNOWN_REQ";
    case SADFSQ_LOGICAL_ERROR: return "SADFSQ_LOGICAL_ERROR";
    case SADFSQ_BAD_STATE: return "SADFSQ_BAD_STATE";
    case SADFSQ_BAD_FILE: return "SADFSQ_BAD_FILE";
    case IXVODEX_ACTION_DESCR_WRONG: return "IXVODEX_ACTION_DESCR_WRONG";
    case IXVODEX_ACTION_ID_WRONG: return "IXVODEX_ACTION_ID_WRONG";
    case ERR_RESU_PROTOCOL: return "ERR_RESU_PROTOCOL";
    case ERR_ARG_PROTOCOL: return "ERR_ARG_PROTOCOL";
    case UNKNOWN_POOLID : return "UNKNOWN_POOLID";
    case ERR_START_THREAD: return "ERR_START_THREAD";
    case ERR_CONFIG : return "ERR_CONFIG";
    case ERR_RESU_TYP : return "ERR_RESU_TYP";
    case ERR_XML_ELEMENT : return "ERR_XML_ELEMENT";
    case REPLY_KO : return "REPLY_KO";
    case ERR_RESU_VALUE : return "ERR_RESU_VALUE";
    case CANT_EXEC_NODE : return "CANT_EXEC_NODE";
    case CANT_CONNECT : return "CANT_CONNECT";
    case SERVER_KIND_UNKNOWN : return "SERVER_KIND_UNKNOWN";
    case CANT_DECONNECT : return "CANT_DECONNECT";
    case CANT_EXEC_ACTION : return "CANT_EXEC_ACTION";
    case EMERGENCY_EXIT: return "EMERGENCY_EXIT";
    case NO_REPLY : return "NO_REPLY";
    // The rendered names drop the WHY_ERR_ prefix, except WHY_ERR_BYTES_BUFFER, which keeps it.
    case WHY_ERR_REMOTE_SOCKET_CLOSE: return "REMOTE_SOCKET_CLOSE";
    case WHY_ERR_LOCAL_SOCKET_CLOSE: return "LOCAL_SOCKET_CLOSE";
    case WHY_ERR_CONN_TOO_LONG: return "CONN_TOO_LONG";
    case WHY_ERR_CONN_CANT_READ: return "CONN_CANT_READ";
    case WS_SGBD_CLOSED: return "WS_SGBD_CLOSED";
    case CANT_START_THREAD: return "CANT_START_THREAD";
    case WHY_ERR_BYTES_BUFFER: return "WHY_ERR_BYTES_BUFFER";
    default: return null;
    }
  }

}
