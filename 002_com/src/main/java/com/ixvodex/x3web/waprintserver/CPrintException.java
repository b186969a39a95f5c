/*
 * Defines the numeric error codes of the print services and turns them into short labels for
 * messages. Codes are grouped by range: 1 for global errors, the 10s for initialisation, the 20s
 * for service calls, the 1000s for client session errors and 1021–1022 for the request interface.
 * Each constructor passes the code to CException, optionally with extra text or an inner
 * exception.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CException;

/**
 * Exception for print services
 * 
 */
public class CPrintException extends CException {
  private static final long serialVersionUID = 161965788264644329L;

  /*Global or ever print errors, part 0 */
  public final static int TIMEOUT = 1;

  /*Initialisation specific errors, part 10*/
  public final static int INIT = 10;  
  public final static int CANT_INIT_SERVERS = 11;

  /*Specific services errors, part 20 */
  public final static int CANT_LOG = 20;
  public final static int CANT_SUBMIT = 21;
  public final static int CANT_GETSTATE = 22;
  public final static int CANT_GETRESULT = 23;
  public final static int CANT_GETFLOW = 24;
  public final static int CANT_GETISFLOWSENT = 25;

  /*X3 client specific errors (ILocalX3), part 1000*/
  public final static int EXCEP_NO_SESSION = 1001;
  public final static int EXCEP_MUST_START_SESSION = 1002;
  public final static int EXCEP_NO_PRINTSESSIONS = 1003;
  public final static int EXCEP_NO_PRINTSESSION = 1004;
  /**
   * 10011 and 10012 are numerically outside the 1001–1004 run, but whyToString still matches each
   * of them with its own case.
   */
  public final static int EXCEP_NO_REQUESTER = 10011;
  public final static int EXCEP_NO_PAGESERVER = 10012;

  /* Interface specific errors*/
  public final static int EXCEP_BAD_REQUEST_SYNTAX = 1021;
  public final static int EXCEP_CANT_READ_POST = 1022; 

  /**
   * Exception for print services
   * 
   * @param aWhy cause of the exception.
   */
  public CPrintException(int aWhy) {
    super(aWhy);
  }

  /**
   * Exception for print services
   * 
   * @param aWhy cause of the exception.
   * @param s more information about exception
   */
  public CPrintException(int aWhy, String s) {
    super(aWhy, s);
  }

  /**
   * Exception for print services
   * 
   * @param aWhy cause of the exception.
   * @param aComplement inner exception (or other) behind this exception
   */
  public CPrintException(int aWhy, Throwable aComplement) {
    super(aWhy, aComplement);
  }

  /**
   * Transform the cause of the exception into a readable string
   * 
   * @param aWhy cause of the exception
   * 
   * @return String describing the cause of the exception
   */
  @Override
  public String whyToString(int aWhy) {
    // Codes without a case here, such as EXCEP_NO_PRINTSESSIONS and EXCEP_NO_PRINTSESSION, and any
    // unknown value get the superclass label.
    switch (aWhy) {
    case TIMEOUT:
      return "TIMEOUT";

    case INIT:
      return "INIT";
    case CANT_INIT_SERVERS:
      return "CANT_INIT_CLIENTS";

    case CANT_LOG:
      return "CANT_LOG";
    case CANT_SUBMIT:
      return "CANT_SUBMIT";
    case CANT_GETSTATE:
      return "CANT_GETSTATE";
    case CANT_GETRESULT:
      return "CANT_GETRESULT";
    case CANT_GETFLOW:
      return "CANT_GETFLOW";
    case CANT_GETISFLOWSENT:
      return "CANT_GETISFLOWSENT";


    case EXCEP_NO_SESSION:
      return "NO_SESSION";
    case EXCEP_MUST_START_SESSION:
      return "MUST_START_SESSION";

    case EXCEP_NO_REQUESTER:
      return "NO_REQUESTER";
    case EXCEP_NO_PAGESERVER:
      return "NO_PAGESERVER";

    case EXCEP_BAD_REQUEST_SYNTAX:
      return "BAD_REQUEST_SYNTAX";
    case EXCEP_CANT_READ_POST:
      return "CANT_READ_POST";

    default:
      return super.whyToString(aWhy);
    }
  }

}
