package com.ixvodex.x3web.shared;

/**
 * The Class CVersion.
 */
public class CVersion {

  /** The Constant SVC_VERSION. */
  public final static String SVC_VERSION    = "X3WebJuliet";
  
  /** The Constant SVC_BUILD_DATE. */
  public final static String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
  
  /** The Constant SVC_BUILD_NUM. */
  public final static String SVC_BUILD_NUM  = "Juliet-2008,01,01-12:00:00";
  
  /**
   * Gets the shared build date.
   *
   * @return the shared build date
   */
  public static String getSharedBuildDate() {
    return SVC_BUILD_DATE;
  }
  
  /**
   * Gets the shared build num.
   *
   * @return the shared build num
   */
  public static String getSharedBuildNum() {
    return SVC_BUILD_NUM;
  }
  
  /**
   * Gets the shared version.
   *
   * @return the shared version
   */
  public static String getSharedVersion() {
    // Callers going through these getters read the value from this class at run time, whereas
    // direct uses of the static final constants are inlined when the caller is compiled.
    return SVC_VERSION;
  }
}
