package com.ixvodex.x3web.world;

import com.ixvodex.util.xml.CXmlAttributs;

/**
 * The Class CChild.
 *
 */
abstract class CChild {

  /** The Constant BOOLEAN_NO. */
  static final String BOOLEAN_NO= "no";
  
  /** The Constant BOOLEAN_YES. */
  static final String BOOLEAN_YES= "yes";
  
  /** The Constant EMPTY. */
  static final String EMPTY= "";
  
  /** The Constant LIB_ID. */
  static final String LIB_ID= "id";

  /** The Constant LIB_LANG. */
  static final String LIB_LANG= "lang";

  /** The Constant LIB_LANGS. */
  static final String LIB_LANGS= " langs:";

  /** The Constant LIB_LIB. */
  static final String LIB_LIB= "lib";

  /** The Constant LIB_PORT. */
  static final String LIB_PORT= "Port";
  
  /** The Constant LIB_PORTPUB. */
  static final String LIB_PORTPUB= "PortPublic";
  
  /** The Constant LIB_SOLUTION. */
  static final String LIB_SOLUTION= "solution";
  
  /** The Constant LIB_URL. */
  static final String LIB_URL= "Url";
  
  /** The Constant LIB_URLPUB. */
  static final String LIB_URLPUB= "UrlPublic";
  
  /** The Constant LIB_X3APP. */
  static final String LIB_X3APP= "X3App";

  /**
   * Gets the attribut.
   *
   * @param attrs the attrs
   * @param aKey the a key
   * @return the attribut, or an empty string if absent
   */
  protected static String getAttribut( CXmlAttributs attrs, String aKey) {
    // An absent attribute gives "" rather than null.
    String aValue = attrs.getProperty( aKey);
    return aValue != null ? aValue : EMPTY;
  }   

  /**
   * Gets the id.
   *
   * @return the id
   */
  public abstract String getId();
  
  /**
   * If String different of null and buit from "yes" return true else return false.
   *
   * @param aString the a string
   * @return Boolean
   */
  protected static boolean paramToBoolean( String aString) {
    // The match is exact and case-sensitive: "YES", "true" and null all give false.
    if( aString!=null && aString.equals( BOOLEAN_YES)==true)
      return true;
    return false;
  }

  /**
   * convertit une chaine en entier.
   * Renvoie -1 si null ou si l'entier est mal construit
   *
   */
  protected static int paramToInt( String aString) {
    // Null and unparsable text both give -1, so they cannot be told apart from a literal "-1".
    // Example: "12" gives 12, "12a" gives -1.
    if( aString==null)
      return -1;

    try {
      return Integer.parseInt( aString);
    }
    catch( Exception aE) {
      return -1;
    }
  }

  /**
   * Si la chaine est null cela l'evite et donc renvoie une chaine vide.
   *
   * @param aString the a string
   * @return the string, or an empty string if null
   */
  protected static String paramToString( String aString) {
    // Null becomes "", so callers can use length() or equals without a null check.
    if( aString==null)
      return EMPTY;
    return aString;
  }

  public abstract String toStringDescr();
}
