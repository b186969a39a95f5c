package com.ixvodex.x3.comm.server;

/**
 * Liste les types de services utilisables.
 *
 */
public enum EServiceKind {
  /**
   * Type de service du programme "Adxd".
   */
  ADXD,
  /**
   * Type de service du programme "Ixvodex".
   */
  IXVODEX,
  /**
   * Type de service du programme "AdxWhat".
   */
  ADXWHAT,
  /**
   * Type de service du serveur de fichiers "Sadfsq".
   */
  SADFSQ,
  /**
   * Type de service du serveur d'impression "X3Imp".
   */
  X3IMP;
  
  /*
   * (non-Javadoc)
   * 
   * @See java.lang.Enum#toString()
   */
  @Override
  public String toString() {
    // Returns the constant name, such as ADXD, which is what the service descriptions and traces
    // show.
    return this.name();
  }
}
