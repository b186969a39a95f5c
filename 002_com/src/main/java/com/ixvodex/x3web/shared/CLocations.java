package com.ixvodex.x3web.shared;

import java.io.File;

/**
 * The Class CLocations
 *
 */
public class CLocations {

  /** The Constant SUBFOLDER_ADMINSRV. */
  public final static String SUBFOLDER_ADMINSRV         = "ADXADMIN";
  
  /** The Constant SUBFOLDER_CONFIG. */
  public final static String SUBFOLDER_CONFIG           = "CONFIG";
  
  /** The Constant SUBFOLDER_TOOLS. */
  public final static String SUBFOLDER_TOOLS            = "TOOLS";
  
  /** The Constant SUBFOLDER_SOFTS. */
  public final static String SUBFOLDER_SOFTS            = "SOFTS";
  
  /** The Constant SUBFOLDER_HTTPD. */
  public final static String SUBFOLDER_HTTPD            = "HTTPD";
  
  /** The Constant SUBFOLDER_JVM. */
  public final static String SUBFOLDER_JVM              = "JVM";
  
  /** The Constant SUBFOLDER_TOMCAT. */
  public final static String SUBFOLDER_TOMCAT           = "TOMCAT";
  
  /** The Constant SUBFOLDER_KEYSTORE. */
  public final static String SUBFOLDER_KEYSTORE         = "KEYSTORE";
  
  /** The Constant SUBFOLDER_SERVERSLOGS. */
  public final static String SUBFOLDER_SERVERSLOGS      = "SERVERSLOGS";
  
  /** The Constant SUBFOLDER_TEMP. */
  public final static String SUBFOLDER_TEMP             = "TEMP";
  
  /** The Constant SUBFOLDER_PRINTSPOOL. */
  public final static String SUBFOLDER_PRINTSPOOL       = "PRINTSPOOL";
  
  /** The Constant SUBFOLDER_SUBPATCHES. */
  public final static String SUBFOLDER_SUBPATCHES       = "SUBPATCHES";
  
  /** The Constant SUBFOLDER_SUBPATCHESLOG. */
  public final static String SUBFOLDER_SUBPATCHESLOG    = "SUBPATCHESLOG";
  
  /** The Constant SUBPATH_ADMINSRV. */
  public static final String SUBPATH_ADMINSRV           = SUBFOLDER_TOOLS+File.separator+ CLocations.SUBFOLDER_ADMINSRV;
  
  /** The Constant SUBPATH_CONFIG. */
  public static final String SUBPATH_CONFIG             = CLocations.SUBPATH_ADMINSRV+File.separator+ CLocations.SUBFOLDER_CONFIG;

  /**
   * Get the full ADXADMIN folder path.
   *
   * @param aInstalProgramPath : installation ixvodex V5 path
   * @return full path
   */
  public static String getFullAdxAdminPath(String aInstalProgramPath) {
    // 128 is only the initial capacity; longer paths still fit.
    return addFullAdxAdminPathInSB(new StringBuilder(128), aInstalProgramPath).toString();
  }

  /**
   * Get the full ADXADMIN/CONFIG folder path.
   *
   * @param aInstalProgramPath : installation ixvodex V5 path
   * @return full path
   */
  public static String getFullAdxConfigPath(String aInstalProgramPath) {
    return addFullAdxConfigPathInSB(new StringBuilder(128), aInstalProgramPath).toString();
  }

  /**
   * Adds the full ADXADMIN path in sb.
   *
   * @param aSB : String builder
   * @param aFolderPath : installation ixvodex V5 path
   * @return the string builder
   */
  public static StringBuilder addFullAdxAdminPathInSB(StringBuilder aSB, String aFolderPath) {
    // Appends to the caller's builder and returns that same builder, so calls can be chained into
    // one path.
    return addPathInSB(aSB, aFolderPath, SUBPATH_ADMINSRV);
  }

  /**
   * Adds the full ADXADMIN/CONFIG path in sb.
   *
   * @param aSB : String builder
   * @param aFolderPath : installation ixvodex V5 path
   * @return the string builder
   */
  public static StringBuilder addFullAdxConfigPathInSB(StringBuilder aSB, String aFolderPath) {
    return addPathInSB(aSB, aFolderPath, SUBPATH_CONFIG);
  }

  /**
   * Adds the path in sb.
   *
   * @param aSB the a SB
   * @param aFolderPath the a folder path
   * @param aSubPath the a sub path
   * @return the string builder
   */
  private static StringBuilder addPathInSB(StringBuilder aSB, String aFolderPath, String aSubPath) {
    // The separator is added only when the folder lacks one, so with '/' both "/x3" and "/x3/"
    // give "/x3/TOOLS/ADXADMIN/". aFolderPath must not be null, or endsWith throws.
    boolean wHasSeparator = aFolderPath.endsWith(File.separator);
    aSB.append(aFolderPath);
    if (!wHasSeparator)
      aSB.append(File.separatorChar);
    aSB.append(aSubPath);
    // The result always ends with a separator, so a caller can append a file name directly.
    aSB.append(File.separatorChar);
    return aSB;
  }
}
