package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3.comm.protocol.IConnConfig;

import java.util.Properties;

/**
 * <pre>
 * Containt all informations about server connexion :
 * host
 * port
 * </pre>
 */
public class CCommConfig extends CConfigBase implements IConnConfig {

  private static final long serialVersionUID = 3257291348364572217L;

  /**
   * Constructor
   *
   * @param aTracer tracer
   * @param aParams parameters
   * @throws CCommException 
   */
  public CCommConfig( ITracer aTracer, Properties aParams ) throws CCommException {
    super( aTracer, aParams );
    // Keeps a protocol number supplied in the parameters. Only when none is given is it set to
    // PROTOCOL_CURENT_VERSION, which is validated through setConfigProtocolNum and may throw.
    if( !hasConfigProtocolNum() ) {
      setConfigProtocolNum( PROTOCOL_CURENT_VERSION );
    }
  }
  
  /**
   * Unlike the other constructors, this one always sets the current protocol number. It drops the
   * CCommException, so it never throws.
   */
  public CCommConfig(ITracer aTracer) {
    super(aTracer);
    try {
      setConfigProtocolNum( PROTOCOL_CURENT_VERSION );
    } catch( CCommException e ) {
      // Do nothing
    }
  }
  
  /**
   * Constructor
   *
   * @param aTracer tracer
   * @param aParamString parameters
   * @throws CCommException 
   */
  public CCommConfig( ITracer aTracer, String aParamString ) throws CCommException {
    super( aTracer, aParamString );
    if( !hasConfigProtocolNum() ) {
      setConfigProtocolNum( PROTOCOL_CURENT_VERSION );
    }
  }

  /**
   * private tag for a dummy os password
   */
  private static final String DUMMY_OS_PASS = "CRYPT:";

  /**
   * private tag for a dummy os user
   */
  private static final String DUMMY_OS_USER = "DUMMY_OS_USER";

  /**
   * private tag for unsecure os user
   * if os user equals that, then password is dummy and connexion is unsecure.
   */
  private static final String UNSECURE_OS_USER = "unsecure";
  
  /**
   * Public tags for returning result from prop
   */
  public static final String EMPTY = "";

  /**
   * Public tags for describing prop keys
   */
  public static final String HOST_KEY = "x3server.adxd.host";
  public static final String OS_PASS_KEY = "x3server.os.pass";
  public static final String OS_USER_KEY = "x3server.os.user";
  public static final String PORT_KEY = "x3server.adxd.port";

  /**
   * Public tags for debug property
   */
  public static final String DEBUG_FLAG_TRACE = "all.debug.flag.trace";
  public static final String DEBUG_FLAG_TIMEEXEC= "all.debug.flag.exec.time";
  public static final String DEBUG_FLAG_TIME = "all.debug.flag.total.time";
  public static final String DEBUG_FLAG_EXCEP = "all.debug.flag.excep";
  
  /**
   * Public tags for describing supported protocol versionning
   */
  public static final int PROTOCOL_NUM_130_000 = 130000;
  public static final int PROTOCOL_NUM_140_002 = 140002;
  public static final int PROTOCOL_NUM_140_003 = 140003;
  public static final int PROTOCOL_NUM_140_004 = 140004;
  public static final int PROTOCOL_NUM_140_005 = 140005;
  public static final int PROTOCOL_NUM_140_006 = 140006;
  public static final int PROTOCOL_NUM_140_007 = 140007;
  
  public static final int PROTOCOL_VERS_130 = 130;
  public static final int PROTOCOL_VERS_140 = 140;
  public static final int PROTOCOL_VERS_150 = 150;

  public static final int PROTOCOL_NUM_150_009 = 150009;

  /**
   * New protocol (>=) : call args with type (<code>PROTOCOL_NUM_150_065</code>) 
   */
  public static final int PROTOCOL_NUM_150_065 = 150065;
  public static final int PROTOCOL_NUM_150_067 = 150067;
  public static final int PROTOCOL_NUM_150_068 = 150068;
  public static final int PROTOCOL_NUM_150_066 = 150066;
  /**
   * True from 150065 upward. PROTOCOL_CURENT_NUM (150067) qualifies, while 150009 and all 140xxx
   * numbers do not.
   */
  public static boolean isAckCallArgsWithType(int aProtocolNum){
    return  aProtocolNum >= PROTOCOL_NUM_150_065;
  }


  public static final String PROTOCOL_VERS_140_B = String.valueOf( PROTOCOL_NUM_140_003 );
  /**
   * The default protocol for new configs: PROTOCOL_CURENT_VERSION is the string "150067".
   */
  public static final int PROTOCOL_CURENT_NUM = PROTOCOL_NUM_150_067;
  public static final String PROTOCOL_CURENT_VERSION = String.valueOf( PROTOCOL_CURENT_NUM );

  /**
   * Public tags for describing timeout property
   */
  public static final String TIMEOUT_REPLY_KEY = "x3server.timeout.reply";
  /**
   * 4 * 60 * 1000 = 240000 ms, i.e. 4 minutes. Only applied through setStandardTimeOuts.
   */
  public static final int TIMEOUT_REPLY_VALUE = 4 * 60 * 1000;
  public static final String TIMEOUT_SEQUENCE_KEY = "x3server.timeout.sequence";
  /**
   * 6 * 60 * 1000 = 360000 ms, i.e. 6 minutes. Only applied through setStandardTimeOuts.
   */
  public static final int TIMEOUT_SEQUENCE_VALUE = 6 * 60 * 1000;
  
  /**
   * private tag for unsecure connexion indicator
   */
  private static final String UNSECURE_KEY = "x3server.cnx.unsecure";
  
  /**
   * private tag for CCommProtocolNum
   */
  private static final String PROTOCOL_NUM = "protocol.num";

  /**
   * Returns crypted osPass
   * if no osPass return dummy password.
   * @return
   */

  public String getCryptedOsPass() {
    // Returns the stored, still-encoded value. setOsPass always stores either an
    // encrypted-prefixed string or DUMMY_OS_PASS.
    if( containsKey( OS_PASS_KEY ) ) {
      return getCryptedParam( OS_PASS_KEY );
    }
    return DUMMY_OS_PASS;
  }

  /**
   * Returns host name
   * @return
   */
  public String getHost() {
    return getStrParam( HOST_KEY );
  }

  /**
   * Returns OsPass or dummy OsPass if unsecure
   * @return osPass or dummy OSPass (non-secure case)
   */
  public String getOsPass() {
    // An unsecure OS user forces the dummy password even when a password is stored.
    if( containsKey( OS_PASS_KEY ) && !isUnsecureOsUser() ) {
      return getDeCryptedParam(  OS_PASS_KEY  );
    }
    return DUMMY_OS_PASS;
  }

  /**
   * Returns returns OsUser or dummy user if connexion is unsecure
   * @return
   */
  public String getOsUser() {
    if( !containsKey( OS_USER_KEY ) ) {
      return DUMMY_OS_USER;
    }
    final String wUser = getDeCryptedParam( OS_USER_KEY );
    // The comparison ignores case, so "UNSECURE" also yields DUMMY_OS_USER.
    if( UNSECURE_OS_USER.equalsIgnoreCase( wUser ) ) {
      return DUMMY_OS_USER;
    }
    return wUser;
  }
  public boolean isUnsecureOsUser() {
    final String wUser = getDeCryptedParam( OS_USER_KEY );
    return UNSECURE_OS_USER.equalsIgnoreCase( wUser );
  }

  /**
   * Returns Port
   * @return
   */
  public int getPort() {
    return getIntParam( PORT_KEY );
  }
  
  /**
   * 
   * @return
   * @see com.ixvodex.x3.comm.protocol.IConnConfig#getMaxCycleAcceptedLengthErr()
   */
  public int getMaxCycleAcceptedLengthErr() {
    // These three getters fall back to 10, 120 and 60000 when the key is absent.
    return getIntParam( X3CLI_MAX_CYCLE_ACCEPTED_LENERR, X3CLI_DEFAULT_MAX_CYCLE_ACCEPTED_LENERR );
  }
  
  /**
   * 
   * @return
   * @see com.ixvodex.x3.comm.protocol.IConnConfig#getNbToleratedLengthErr()
   */
  public int getNbToleratedLengthErr() {
    return getIntParam( X3CLI_NB_TOLERATED_LENERR, X3CLI_DEFAULT_NB_TOLERATED_LENERR );
  } 
  
  /**
   * 
   * @return
   * @see com.ixvodex.x3.comm.protocol.IConnConfig#getReadSegDuration()
   */
  public int getReadSegDuration() {
    return getIntParam( X3CLI_MAX_READSEG_DURATION, X3CLI_DEFAULT_MAX_READSEG_DURATION );
  }  

  /**
   * Returns protocol num as string
   */
  @Deprecated
  public String getRemoteProtocolNum() {
    return getStrParam( PROTOCOL_NUM );
  }

  /**
   * Returns protocol num
   */
  public int getConfigProtocolNum() {
    return getIntParam( PROTOCOL_NUM );
  }
  
  /**
   * Returns "host:port"
   * @return
   */
  public String getServerInfos(){
    final StringBuilder wInfos= new StringBuilder();
    wInfos.append( getHost() );
    wInfos.append( ':' );
    // The result is "host:port", e.g. host "srv" and port 1801 give "srv:1801".
    wInfos.append( getPort() );
    return wInfos.toString();
  }
  
  /**
   * 
   * @return
   * @see com.ixvodex.x3.comm.protocol.IConnConfig#getSleppDurationOnErr()
   */
  public float getSleppDurationOnErr() {
    // Defaults apply when the key is absent: 5 here, 0.2 for the minimum and 1 when there is no
    // segment.
    return getFloatParam( X3CLI_SLEEP_ONERR, X3CLI_DEFAULT_SLEEPDURATION_ONERR );
  }
  
  /**
   * 
   * @return
   * @see com.ixvodex.x3.comm.protocol.IConnConfig#getSleppDurationMini()
   */
  public float getSleppDurationMini() {
    return getFloatParam( X3CLI_SLEEP_MINI, X3CLI_DEFAULT_SLEEPDURATION_MINI );
  }
  
  /**
   * 
   * @return
   * @see com.ixvodex.x3.comm.protocol.IConnConfig#getSleppDurationNoSeg()
   */
  public float getSleppDurationNoSeg() {
    return getFloatParam( X3CLI_SLEEP_NOSEG, X3CLI_DEFAULT_SLEEPDURATION_NOSEG );
  }
  
  
  /**
   * Returns default timeout Reply (ms)
   */
  public long getTimeOutReply() {
    // No default is passed here, unlike the x3cli getters. The timeouts come only from the
    // properties or from setStandardTimeOuts.
    return getLongParam( TIMEOUT_REPLY_KEY );
  }

  /**
   * Returns default timeout Sequence (ms)
   */
  public long getTimeOutSequence() {
    return getLongParam( TIMEOUT_SEQUENCE_KEY );
  }

  /**
   * Test if property contain protocol num
   */
  @Deprecated
  public boolean hasRemoteProtocolNum() {
    return hasParam( PROTOCOL_NUM );
  }

  /**
   * 
   * @return
   */
  public int getDebugFlag(){
    // The else-if chain counts only the first enabled flag, checked in the order EXCEP(1),
    // TIMEEXEC(2), TIME(4), TRACE(8). The result is therefore 0, 1, 2, 4 or 8, never a sum.
    int debugFlag = 0;
    if( getDebugFlag( CCommConfig.DEBUG_FLAG_EXCEP ) ) {
      ++ debugFlag;
    } else if( getDebugFlag( CCommConfig.DEBUG_FLAG_TIMEEXEC ) ) {
      debugFlag += 2;
    } else if( getDebugFlag( CCommConfig.DEBUG_FLAG_TIME ) ) {
      debugFlag += 4;
    } else if( getDebugFlag( CCommConfig.DEBUG_FLAG_TRACE ) ) {
      debugFlag += 8;
    }
    return debugFlag;
  }
  
  /**
   * Test if property contain debugFlag
   */
  public boolean hasDebugFlag() {
    boolean debugflagOk = false;
    // Tests only whether each key is present, not its value. Once one key is found, the ternary
    // skips the remaining lookups.
    debugflagOk = debugflagOk ? true : hasParam( DEBUG_FLAG_EXCEP );
    debugflagOk = debugflagOk ? true : hasParam( DEBUG_FLAG_TIMEEXEC );
    debugflagOk = debugflagOk ? true : hasParam( DEBUG_FLAG_TIME );
    debugflagOk = debugflagOk ? true : hasParam( DEBUG_FLAG_TRACE );
    return debugflagOk;
  }

  /**
   * Test if property contain protocol num
   */
  public boolean hasConfigProtocolNum() {
    return hasParam( PROTOCOL_NUM );
  }
  
  /**
   * Returns true if connexion is secured (has real os user/os pass)
   * @return
   */
  public boolean isSecureConnexion() {
    // Only the presence of UNSECURE_KEY counts. Its value and the OS user are not consulted.
    return ! containsKey( UNSECURE_KEY );
  }
  
  public void restoreSecureConnexion() {
    // Removes only the marker. The "unsecure" OS user and dummy password written by
    // setUnSecureConnexion stay in place.
    if( containsKey( UNSECURE_KEY ) ) {
      this.remove( UNSECURE_KEY );
    }
  }
  

  /**
   * Set empty osPass
   * Used by tpl init config
   */
  public void setEmptyOsPass() {
    try {
      // validPassword maps "" to DUMMY_OS_PASS, so the stored value is the dummy tag, not an empty
      // string. Failures are traced and not rethrown.
      setOsPass( EMPTY );
    } catch (Throwable e) {
      pTracer.trace( this, e );
    }
  }

  /**
   * Set empty os user
   * Used by tpl init config
   */
  public void setEmptyOsUser() {
    setOsUser( EMPTY );
  }

  /**
   * Set host name
   * @param aValue
   */
  public void setHost( String aValue ) {
    setProperty( HOST_KEY, aValue );
  }

  /**
   * Set dummy os password
   */
  private void setOsPass() {
    try {
      // "none" maps to DUMMY_OS_PASS in validPassword. Any exception is dropped so
      // setUnSecureConnexion cannot fail here.
      setOsPass( "none" );
    } catch (Exception e) {// Do nothing
    }
  }

  /**
   * Set osPass
   * if none or empty => useless use dummy OsPass
   * @param aOsPass user password to crypt
   */
  public void setOsPass( String aOsPass ) throws Exception {
    setProperty( OS_PASS_KEY, validPassword( aOsPass ) );
  }

  /**
   * replace null, none, or without OSCRYPT prefix
   * @param aOsPass
   * @return aOsPass prefixed or dummy password
   * @throws Exception
   */
  private String validPassword( String aOsPass ) throws Exception {
    // null, empty, and "none" in any case all become DUMMY_OS_PASS. An already prefixed string is
    // stored as is, so it is not encrypted a second time.
    if( aOsPass == null || aOsPass.length() == 0 || "none".equalsIgnoreCase( aOsPass ) ) {
      return DUMMY_OS_PASS;
    }
    if( CCrypton.isCryptedPrefixedString( aOsPass ) ) {
      return aOsPass;
    }
    return CCrypton.X3CryptPrefixedString( aOsPass );
  }

  /**
   * Set dummy OSUser (connexion is unsecure)
   */
  private void setOsUser() {
    setOsUser( UNSECURE_OS_USER );
  }

  /**
   * Set os user
   * @param aValue user name
   */
  public void setOsUser( String aValue ) {
    setProperty( OS_USER_KEY, aValue );
  }

  /**
   * Set port
   * @param aValue port
   */
  public void setPort( int aValue ) {
    setProperty( PORT_KEY, String.valueOf( aValue ) );
  }

  /**
   * Set port
   * @param aValue port
   */
  public void setPort( String aValue ) {
    setProperty( PORT_KEY, aValue );
  }

  /**
   * Set protocol num
   * check if aProtocolNum is well formated
   * @param aProtocolNum protocol num
   */
  public void setRemoteProtocolNum( String aProtocolNum ) throws CCommException {
    setConfigProtocolNum( aProtocolNum );
  }

  /**
   * set CCommProtocolNum value
   * @param aProtocolNum
   */
  public void setConfigProtocolNum( String aProtocolNum ) throws CCommException {
    // The value is parsed and rewritten in CCommProtocolNum's own string form. On a malformed
    // number the exception propagates and the previous value is kept.
    final CCommProtocolNum wCommProtocolNum = CCommProtocolNum.newFromProtocolNum( pTracer, aProtocolNum ); 
    setProperty( PROTOCOL_NUM, wCommProtocolNum.toString() );
  }
  
  public void setConfigProtocolNum( int aValue ) throws CCommException {
    setConfigProtocolNum( String.valueOf( aValue ) );
  }
  
  /**
   * Set default timeout Reply/ TimeOut sequence
   * (ms)
   */
  public void setStandardTimeOuts() {
    // Sets the sequence timeout to 360000 ms and the reply timeout to 240000 ms, overwriting any
    // configured values.
    setTimeOutSequence( TIMEOUT_SEQUENCE_VALUE );
    setTimeOutReply( TIMEOUT_REPLY_VALUE );
  }
  
  /**
   * Set timeout Reply
   * (ms)
   * @param aValue
   */
  public void setTimeOutReply( int aValue ) {
    setProperty( TIMEOUT_REPLY_KEY, String.valueOf( aValue ) );
  }

  /**
   * Set timeout Reply (ms)
   * @param aValue
   */
  public void setTimeOutReply( String aValue ) {
    setProperty( TIMEOUT_REPLY_KEY, aValue );
  }

  /**
   * Set timeout Sequence
   * (ms)
   * @param aValue
   */
  public void setTimeOutSequence( int aValue ) {
    setProperty( TIMEOUT_SEQUENCE_KEY, String.valueOf( aValue ) );
  }

  /**
   * Set timeout Sequence
   * (ms)
   * @param aValue
   */
  public void setTimeOutSequence( String aValue ) {
    setProperty( TIMEOUT_SEQUENCE_KEY, aValue );
  }
  
 /**
   * Set unsecure connexion
   * unsecure connexion is tagged by existence of the unsecure property,
   * os user is set to "unsecure" and os password to the dummy one
   */
  public void setUnSecureConnexion() {
    // Only the existence of this key matters to isSecureConnexion, so the value "1" is arbitrary.
    // The OS user then becomes "unsecure" and the password becomes DUMMY_OS_PASS.
    setProperty( UNSECURE_KEY, "1" );
    setOsUser();
    setOsPass();
  }
}
