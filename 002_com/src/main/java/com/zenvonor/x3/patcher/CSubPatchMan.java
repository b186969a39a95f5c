package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 
 * This class is used to deal with Man.xml file
 *
 */
public class CSubPatchMan {

  private CXDomUtils     pMan               ;
  private Long			 pTimeMan           ;
  private static String  MAN_XML_FILE="Man.xml";


  /**
   * Constructor to use with the path where man xml file exist
   * @param aXmlFileDir  directory containing the Man.xml file
   * @throws CSubPatchException
   */
  public CSubPatchMan(CXFileDir aXmlFileDir) throws CSubPatchException {
    // Get man.xml FIle
    CXFileDir wXmlFile = new CXFileDir(aXmlFileDir, MAN_XML_FILE);
    // Check its validity
    if ( ! wXmlFile.isFile() ){
      // The message is the key with the directory path appended directly, with no separator; a
      // missing file always gives MAN_FILE_NOTFOUND.
      String wMess = ESubPatchResult.MAN_FILE_NOTFOUND.getMessageKey()
                                                       .concat(aXmlFileDir.getAbsolutePath());
      throw new CSubPatchException(CSubPatchException.MAN_FILE_NOTFOUND, wMess );
    }
    // Get xml file Dom Object
    try {
      // Any read or parse failure is reported as MAN_XML_ERROR, and the original cause is not kept.
      pMan=new CXDomUtils(wXmlFile);
      // This runs only after a successful parse, so a failed load never records a time.
      pTimeMan = wXmlFile.lastModified();
    }
    catch (Exception e) {
      String wMess = ESubPatchResult.MAN_XML_ERROR.getMessageKey();
      throw new CSubPatchException(CSubPatchException.MAN_XML_ERROR, wMess );
    }
  }

  /**
   * This is null when the object is built from a stream, 0 when built from a zip, and otherwise
   * the Man.xml modification time.
   */
  public Long lastModified(){
	  return pTimeMan;
  }

  /**
   * Constructor to use with a patch zip file which contains the Man.xml file in the root DATA directory
   * @param aZipPatch The patch zip file
   * @throws CSubPatchException
   */
  public CSubPatchMan(CXFile aZipPatch) throws CSubPatchException {

    pTimeMan = new Long(0); // ne marche pas encore le temps de la man
    InputStream wMan = null;
    // Get the input stream of the Man.xml file inside the DATA directory of the patch path
    try {
      // The lookup tries a forward slash first, then a backslash, because build names entries with
      // backslashes. A missing entry surfaces as an exception from either lookup.
      wMan = CSubPatchZipBuilder.getZipEntryInputStream(aZipPatch, "DATA/".concat(MAN_XML_FILE));
    } catch (Exception e) {
      try {// Fall back to the backslash separated entry name

        wMan = CSubPatchZipBuilder.getZipEntryInputStream(aZipPatch, "DATA\\".concat(MAN_XML_FILE));
      } catch (Exception e2) {
        aZipPatch.close();
        // Raise error if the stream cannot be opened
        String wMess = ESubPatchResult.MAN_ENTRY_NOT_FOUND.getMessageKey();
        throw new CSubPatchException(CSubPatchException.MAN_ENTRY_NOT_FOUND, wMess );
      }

    }
    aZipPatch.close();

    // Get the Document from the Man.xml content
    try {
      pMan=new CXDomUtils(wMan);
    }
    catch (Exception e) {
      String wMess = ESubPatchResult.MAN_XML_ERROR.getMessageKey();
      throw new CSubPatchException(CSubPatchException.MAN_XML_ERROR, wMess );
    }
  }

  /**
   *  Constructor using an input stream pointing to the man xml file
   * @param aStream the Man.xml content
   * @throws CSubPatchException
   */
  public CSubPatchMan(InputStream aStream )throws CSubPatchException {
    try {
      pMan=new CXDomUtils(aStream);

    }
    catch (Exception e) {
      String wMess = ESubPatchResult.MAN_XML_ERROR.getMessageKey();
      throw new CSubPatchException(CSubPatchException.MAN_XML_ERROR, wMess );
    }
  }

/**
 * Get the version stored inside the man.xml file
 * @return the version as a string
 * @throws CSubPatchException
 */
  public String getVersion() throws CSubPatchException{
  Element wRoot          = pMan.getRootElmt();
  // DOM returns an empty string for an absent attribute, so the empty check catches a missing id
  // and raises MAN_VERSION_NOTFOUND.
  String  wVersion      = wRoot.getAttribute("id");
    if ( wVersion==null || wVersion.isEmpty() ){
      String wMess = ESubPatchResult.MAN_VERSION_NOTFOUND.getMessageKey();
      throw new CSubPatchException(CSubPatchException.MAN_VERSION_NOTFOUND, wMess );
    }
    return wVersion;
  }

  /**
   * Get the build stored inside the man.xml file
   * @return the build as a string
   * @throws CSubPatchException
   */
  public String getBuild() throws CSubPatchException{
    Element wRoot          = pMan.getRootElmt();
    // A missing build attribute already reads as empty, so this never returns null.
    String  wBuild      = wRoot.getAttribute("build");
    if ( wBuild==null ){
      return "";
    }
    return wBuild;
  }

  /**
   * Returns the build time
   * @return  the build time as a Java long format
   * @throws CSubPatchException
   */
  public Long getTimeBuild() throws CSubPatchException{
	  Element wRoot          = pMan.getRootElmt();
	  String  wTime          = wRoot.getAttribute("time");
	  if ( wTime==null || wTime.isEmpty() ){
	    return new Long(0);
	  }
	  // This throws NumberFormatException unless the text is a decimal long. For example, "1500"
	  // gives 1500, but "15:00" fails.
	  return new Long(wTime);
  }

  /**
   * Check if the patch is a classical or hotfix patch
   * @return true if hotfix patch
   * @throws CSubPatchException
   */
    public boolean isHotFix() throws CSubPatchException{
    Element wRoot          = pMan.getRootElmt();
    String  whotFix        = wRoot.getAttribute("hotfix");
    // The match is exact and case-sensitive. Only a missing, empty or literal "false" value means
    // not hotfix, so "False" counts as hotfix.
    if ( whotFix==null || whotFix.isEmpty() || whotFix.equals("false")){
      return false;
    }
    return true;

    }

    /**
     * Check if the patch is an init patch
     * @return true if init patch
     * @throws CSubPatchException
     */
    public boolean isInitial() throws CSubPatchException{
    Element wRoot           = pMan.getRootElmt();
    String  wType           = wRoot.getAttribute("type");
      // The match ignores case, so "INIT" and "Init" also mark an initial patch.
      if ( wType != null && wType.equalsIgnoreCase("init") ){
        return true;
      }
      return false;
    }
    
    /**
     * return the list of directories contained in the xml file
     * then we can determine what sdk directories are implied in the patcht
     * @return the ids of the root's child elements
     */
    public List<String> getDataDirList(){
      Element wRoot          = pMan.getRootElmt();
      Element wElement = CXDomUtils.getFirstChildElmt(wRoot);
      List<String> wDirList = new ArrayList<String>();
      // This walks only the direct children of the root, in document order. A child without an id
      // adds an empty entry, and a root with no child elements gives an empty list.
      while(wElement != null){
        wDirList.add( wElement.getAttribute("id") );
        wElement = CXDomUtils.getFirstSiblingElmt(wElement);
      }
      return wDirList; 
    }



}
