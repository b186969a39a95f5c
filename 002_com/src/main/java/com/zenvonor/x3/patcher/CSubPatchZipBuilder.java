package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IXLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class used to create the correct patch zip file in order to ship it
 *
 */
public class CSubPatchZipBuilder {

  private CXFileDir pathVersion=null;
  private CXFileDir pathHistoty=null;


  /**
   * These are the entry-name prefixes written by build, and the backslash becomes part of every
   * entry name.
   */
  static String DATA     = "DATA\\";
  static String DELIVRY  = "DELIVRY\\";
  
  public  CSubPatchZipBuilder( CXFileDir  aPathVersion, CXFileDir aPathHistory){
    pathVersion = aPathVersion;
    pathHistoty = aPathHistory;
  }
  public  CSubPatchZipBuilder( ){
	    
	  }
  
  /**
   * Create the zip patch file
   * @param aPatchName The name of the zip patch file
   * @param aDirsNameToZip List of the folder to include (ex source, data, ...)
   * @param aWhereToZip The directory where to store the zip file
   * @throws Exception
   */
  public void build(String aPatchName ,List<String> aDirsNameToZip, CXFileDir aWhereToZip ) throws Exception{

    // Entries are written in this order: the top-level files of the version directory, then each
    // listed subdirectory recursively, both under DATA\. After that come the top-level files of
    // the history directory under DELIVRY\, without its subdirectories.
    String wPathDest = aWhereToZip.getAbsolutePath();
    CXFile wFilePatch = new CXFile(wPathDest, aPatchName );

    java.io.FileOutputStream wFos = new java.io.FileOutputStream(wFilePatch.getAbsolutePath());

    String wPathVersion = pathVersion.getAbsolutePath();
    // **   Compression
    java.util.zip.ZipOutputStream wZos = new java.util.zip.ZipOutputStream(wFos);
    // on compresse d'abord les fichiers dans le repertoire courant
    zipFiles(wPathVersion, DATA, wZos);

    // Les repertoires data, exec, include, source
    zipDirectories(wPathVersion, aDirsNameToZip,DATA, wZos);

    // Le repertoire delivry
    String wPathHistory = pathHistoty.getAbsolutePath();
    zipFiles(wPathHistory, DELIVRY, wZos);

    // ***   Fin compression
    wZos.close();
  }


  /**
   * Create the patch zip from a list of directory
   * @param aDirMain
   * @param aDirsPath
   * @param aDname
   * @param aZos
   * @throws Exception
   */
  private void zipDirectories(String   aDirMain, List<String>  aDirsPath, String aDname, ZipOutputStream aZos)  throws Exception {
    Iterator<String> wIter = aDirsPath.iterator();
    while (wIter.hasNext()){
      CXFile wFile = new CXFile(aDirMain, wIter.next()  );
      // Relative paths are taken against aDirMain, not the subdirectory, so the subdirectory name
      // stays in the entry. For example, source\a.src becomes DATA\source\a.src.
      zipDirectory(aDirMain, wFile.getAbsolutePath(), aDname, aZos);
    }
  }

  /**
   * Create a sub patch zip file from a directory, its sub directories and files
   * @param aDirMain
   * @param aDir2Zip
   * @param aDname
   * @param aZos
   * @throws Exception
   */
  private void zipDirectory(String aDirMain, String aDir2Zip, String aDname, ZipOutputStream aZos) throws Exception {
    CXFileDir wZipDir=new CXFileDir(aDir2Zip);
    // A path that is not a directory, including one that does not exist, adds nothing.
    if (wZipDir.isDirectory()) {
      String [] wDirList = wZipDir.list();
      for (int i=0; i<wDirList.length; i++) {
    	  CXFile wFile = new CXFile(wZipDir.getAbsolutePath(), wDirList[i]);
        if (wFile.isDirectory()) {
          String wFilePath=wFile.getAbsolutePath();
          zipDirectory(aDirMain, wFilePath, aDname, aZos);
          continue;
        }
        zipFile(aDirMain,wFile , aDname, aZos);
      }
    }
  }

  /**
   * Create the patch zip from all the files present in a directory
   * @param aDir2zip
   * @param aDName
   * @param aZos
   * @throws Exception
   */
  private void zipFiles(String aDir2zip, String aDName , ZipOutputStream aZos ) throws Exception
    {
      CXFileDir wZipDir=new CXFileDir(aDir2zip);
      if (wZipDir.isDirectory()) {
        String[] wList=wZipDir.list();
        int wLength=wList.length;
        for (int i=0; i<wLength; i++) {
          CXFile wFile = new CXFile( wZipDir, wList[i]);
          // Only plain files at this level are added; subdirectories are skipped.
          if (!wFile.isDirectory()) {
            zipFile(aDir2zip, wFile, aDName, aZos );
          }
        }
      }
    }

  /**
   * Add a file into the patch zip file
   * @param aRacine the root where th file is located (patch file path)
   * @param aFile  the file to be sotred
   * @param aDname the directory where to store the file
   * @param aZos the ZipOutputstream
   * @throws Exception
   */
    private void zipFile(String aRacine, CXFile aFile, String aDname, ZipOutputStream aZos ) throws Exception
    {
      byte[]              wReadBuffer=new byte[2156];
      int                 wBytesIn = 0;
      FileInputStream     wFis = new FileInputStream(aFile);
      String              wRelativePath = aFile.getRelativePath(aRacine);
      ZipEntry            wEntry       = new ZipEntry( aDname.concat( wRelativePath));
      aZos.putNextEntry(wEntry);
      // The file is copied in chunks of at most the buffer size. The entry stays open until the
      // next putNextEntry or close ends it.
      while ((wBytesIn=wFis.read(wReadBuffer))!=-1)
                aZos.write(wReadBuffer,0,wBytesIn);
      wFis.close();
    }


    public void unZip(CXFile aFile, CXFileDir aVersionDir, CXFileDir aHistoryDir, IXLog aLog) throws Exception{
    	aLog.logBeginStep("CSubPatchZipBuilder.unZip");
        FileInputStream wIFile   = aFile.getInputStream();
        BufferedInputStream wBIFile   = new BufferedInputStream(wIFile);
        ZipInputStream      wZipInStream   = new ZipInputStream(wBIFile);
        ZipEntry            wEntry;

        String wName = "";
        String wPathVersion=aVersionDir.getAbsolutePath();
        String wPathHistory=aHistoryDir.getAbsolutePath();

        aLog.logWriteDescr("PathVersion", wPathVersion);
        aLog.logWriteDescr("PathHistory", wPathHistory);

        // The history directory is created before any entry is read, even if the archive has no
        // history entries.
        if ( ! aHistoryDir.isDirectory() ) aHistoryDir.createHierarchy();

        int wNbEntriesData = 0;
        int wNbEntriesHistory  = 0;
        int wNbEntriesOther  = 0;
        int wNbUpdates  = 0;
        int wNbCreated  = 0;
        int wNbDirCreated = 0;

        while((wEntry = wZipInStream.getNextEntry()) != null){
        	String wWhat;
            String wPathWere;
            // The prefix and one separator are stripped, so "DATA\src\a.txt" becomes "src\a.txt".
            if ( wEntry.getName().startsWith("DATA")){
                wPathWere=wPathVersion;
                wName =wEntry.getName().substring(5);
                if ( ! wEntry.isDirectory() ) wNbEntriesData++;
            }
            else if (wEntry.getName().startsWith("DELIVRY") ){
            	wWhat = "Create History";
                wPathWere=wPathHistory;
                // "DELIVRY" plus a separator is 8 characters.
                wName =wEntry.getName().substring(8);
                if ( ! wEntry.isDirectory() ) wNbEntriesHistory++;
            }
            else{
            	// Entries with any other prefix are only counted; nothing is written for them.
            	wNbEntriesOther++;
                continue;
            }
            // This check runs before any directory or file is created for the entry. A ".."
            // segment aborts the whole unzip with ZipException, and files already extracted stay.
            checkEntryName(wName);
            if( wEntry.isDirectory() ) {
            	CXFileDir wDir = new CXFileDir(wPathWere+File.separator+wName);
                if ( ! wDir.isDirectory() ){
                	wWhat = "Create Dir";
                	aLog.logWriteDescr(wWhat , wName);
                	wDir.createHierarchy();
                	wNbDirCreated++;
                }
            }
            else{
                CXFile wFile = new CXFile(wPathWere+File.separator+wName);
                // An existing file is overwritten and counted as an update.
                if ( wFile.isFile() ){
                	wWhat = "Update File";
                	wNbUpdates++;
                }
                else{
                	wWhat = "Create File";
                	wNbCreated++;
                }
        		aLog.logWriteDescr(wWhat , wName);
                CXFileDir wParentDir = wFile.getParentDirectory();
                if ( ! wParentDir.isDirectory() ) wParentDir.createHierarchy();
                BufferedOutputStream wFileBufferd = new BufferedOutputStream(new FileOutputStream(wFile.getAbsolutePath()));
                // read returns -1 at the end of the current entry, not of the archive, so each
                // file gets only its own bytes.
                for(int c = wZipInStream.read(); c != -1; c = wZipInStream.read()) {
                  wFileBufferd.write(c);
                }
            	wFileBufferd.close();
            }
       }

    	aLog.logWriteDescr("Data entries " , wNbEntriesData);
    	aLog.logWriteDescr("History entries " , wNbEntriesHistory);
    	aLog.logWriteDescr("Other entries " , wNbEntriesOther);
    	aLog.logWriteDescr("Dir created " , wNbDirCreated);
    	aLog.logWriteDescr("Files updated " , wNbUpdates);
    	aLog.logWriteDescr("Files created " , wNbCreated);

        wZipInStream.close();
    	aLog.logEndStep();
    }

    private static void checkEntryName(String aName) throws ZipException
    {
      // The name is split on both slash and backslash, and each part is trimmed, so " .. " is
      // rejected but "a..b" is not.
      for (String wPart : aName.split("[\\\\/]")) {
        if (wPart.trim().equals("..")) {
          throw new ZipException("Invalid zip entry name: " + aName);
        }
      }
    }

    public static InputStream getZipEntryInputStream( File aFile, String aEntryName ) throws Exception
    {

    try (ZipFile wZipFile  = new ZipFile( aFile )) {
    ZipEntry    wZipEntry = wZipFile.getEntry( aEntryName );

    // A missing entry gives a null ZipEntry, and getInputStream then throws. CSubPatchMan relies
    // on this to try the other separator. The entry is read whole, so the archive is closed.
    InputStream wResult = new ByteArrayInputStream( wZipFile.getInputStream( wZipEntry ).readAllBytes() );

    return wResult;
    }
    }
}
