/*
 * Holds the values of one connection context (language, user id, password, server host and port,
 * OS user id and OS password), filled through setters and read back through getters. Both
 * describers write the fields in the same order: language, user id, password, host, port, OS user
 * id, OS password. Each one writes the fixed mask in place of both passwords, so the stored
 * passwords do not appear in any description. The text form is built in a StringBuilder sized by
 * getLengthOfDescr, with an optional separator between fields.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * This class describes a container for context informations.
 *
 */
public class CCommContext implements IDescriber, ITraceDescriber {

  /**
   * Mask printed in place of both password values in every description.
   */
  protected static final String SHOWN_PASSWORD = "***";

  public static final String TAG_LANGUAGE = "language";
  public static final String TAG_OSPASSWORD = "ospassword";
  public static final String TAG_OSUSERID = "osuserid";
  public static final String TAG_PASSWORD = "password";
  public static final String TAG_RUNTIMETRACEOPTION = "runtimeTraceOption";
  public static final String TAG_SERVERHOSTNAME = "serverhostname";
  public static final String TAG_SERVERPORT = "serverport";

  public static final String TAG_USERID = "userid";

  private String pLanguage = null;
  private String pOSPassword = null;
  private String pOSUserId = null;
  private String pPassword = null;
  private String pServerHostname = null;

  /**
   * -1 marks a port that was never set, while setServerPort(String) stores -999 for unparsable
   * text, so the two cases can still be told apart.
   */
  private int pServerPort = -1;

  private String pUserId = null;

  @Override
  public StringBuilder addDescrInSB( StringBuilder aSB ) {
    // A null separator makes the fields follow each other with nothing in between.
    return addDescrInSB( aSB, null );
  }

  public StringBuilder addDescrInSB( StringBuilder aSB, String aSeparator ) {
    CStringFacilities.addInStringDescr( aSB,
                                        TAG_LANGUAGE,
                                        pLanguage );
    // The separator goes only between fields, never after the last one: seven fields with ", "
    // give six separators.
    if( aSeparator != null ) {
      aSB.append( aSeparator );
    }
    CStringFacilities.addInStringDescr( aSB,
                                        TAG_USERID,
                                        pUserId );
    if( aSeparator != null ) {
      aSB.append( aSeparator );
    }
    CStringFacilities.addInStringDescr( aSB,
                                        TAG_PASSWORD,
                                        SHOWN_PASSWORD );
    if( aSeparator != null ) {
      aSB.append( aSeparator );
    }
    CStringFacilities.addInStringDescr( aSB,
                                        TAG_SERVERHOSTNAME,
                                        pServerHostname );
    if( aSeparator != null ) {
      aSB.append( aSeparator );
    }
    CStringFacilities.addInStringDescr( aSB,
                                        TAG_SERVERPORT,
                                        pServerPort );
    if( aSeparator != null ) {
      aSB.append( aSeparator );
    }
    CStringFacilities.addInStringDescr( aSB,
                                        TAG_OSUSERID,
                                        pOSUserId );
    if( aSeparator != null ) {
      aSB.append( aSeparator );
    }
    CStringFacilities.addInStringDescr( aSB,
                                        TAG_OSPASSWORD,
                                        SHOWN_PASSWORD );
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB( CTraceBuffer aTB ) {
    aTB.appendDescr( TAG_LANGUAGE,
                     new String[]{pLanguage} );
    aTB.appendDescr( TAG_USERID,
                     new String[]{pUserId} );
    aTB.appendDescr( TAG_PASSWORD,
                     new String[]{SHOWN_PASSWORD} );
    aTB.appendDescr( TAG_SERVERHOSTNAME,
                     new String[]{pServerHostname} );
    // The port goes in as an int, unlike the other fields, which are wrapped in one-element String
    // arrays.
    aTB.appendDescr( TAG_SERVERPORT,
                     pServerPort );
    aTB.appendDescr( TAG_OSUSERID,
                     new String[]{pOSUserId} );
    aTB.appendDescr( TAG_OSPASSWORD,
                     new String[]{SHOWN_PASSWORD} );

    return aTB;
  }

  public String getLanguage() {
    return pLanguage;
  }

  @Override
  public int getLengthOfDescr() {
    // Only the starting capacity of the builder, not a limit; a longer description makes the
    // builder grow.
    return 256;
  }

  public String getOSPassword() {
    return pOSPassword;
  }

  public String getOSUserId() {
    return pOSUserId;
  }

  public String getPassword() {
    return pPassword;
  }

  public String getServerHostname() {
    return pServerHostname;
  }

  public int getServerPort() {
    return pServerPort;
  }

  public String getUserId() {
    return pUserId;
  }

  /**
   * The argument is ignored: no field keeps it and no getter returns it.
   */
  public void setEmail( String aLanguage ) {
  // email is not stored
  }

  public void setLanguage( String aLanguage ) {
    pLanguage = aLanguage;
  }

  public void setOSPassword( String aOSPassword ) {
    // null or "none" in any letter case is stored as "", so after this call the getter returns ""
    // and not null. Before any call it still returns null.
    if( aOSPassword == null ||
        aOSPassword.equalsIgnoreCase( "none" ) ) {
      aOSPassword = "";
    }
    pOSPassword = aOSPassword;
  }

  public void setOSUserId( String aOSUserId ) {
    pOSUserId = aOSUserId;
  }

  public void setPassword( String aPassword ) {
    // Same rule as for the OS password: null or "none" becomes "".
    if( aPassword == null ||
        aPassword.equalsIgnoreCase( "none" ) ) {
      aPassword = "";
    }
    pPassword = aPassword;
  }

  public void setServerHostname( String aServerHostname ) {
    pServerHostname = aServerHostname;
  }

  public void setServerPort( int aServerPort ) {
    pServerPort = aServerPort;
  }

  public void setServerPort( String aServerPort ) {
    // Any parse failure is caught and stored as -999 instead of being thrown. For example, "8080"
    // stores 8080, while "abc", null or "80 " with a trailing space store -999.
    try {
      setServerPort( Integer.parseInt( aServerPort ) );
    } catch (Exception e) {
      setServerPort( -999 );
    }
  }

  public void setUserId( String aUserId ) {
    pUserId = aUserId;
  }

  @Override
  public String toStringDescr() {
    return addDescrInSB( new StringBuilder( getLengthOfDescr() ) ).toString();
  }

  public String toStringDescr( String aSeparator ) {
    return addDescrInSB( new StringBuilder( getLengthOfDescr() ), aSeparator ).toString();
  }

}
