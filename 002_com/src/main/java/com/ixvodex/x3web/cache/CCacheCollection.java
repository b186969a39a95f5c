package com.ixvodex.x3web.cache;

import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

//ArrayList de CCacheFile
//pType
//pExt
//Offer methods add, duplicate, delete, move
public class CCacheCollection
{
  private CCacheCli pCache;
  private int pType;
  private int pExt;
  /**
   * A snapshot of the files listed when the collection was built. duplicate, delete and move never
   * refresh it.
   */
  private ArrayList<CCacheFile> pArrayList;

  //  1) pCollection est construit à partir du Cache Source (langue source)
  //  2) Copie les CacheFile vers nouvelle langue Cache Target.
  public CCacheCollection(CCacheCli aCache, int aType, int aExt
	                      , String aLanguage, String aApplicationId)  throws CException
  {
	pCache = aCache;  
	pArrayList = new ArrayList<CCacheFile>();
	pType = aType;
	pExt  = aExt;
	add(aLanguage, aApplicationId);
  }
  
  //Cache -> aCache.getLanguage()
  public CCacheCollection(CCacheCli aCache, int aType, int aExt)  throws CException
	{
	  this(aCache, aType, aExt, aCache.getLanguage(), aCache.getApplicationID());
	}
  
  //All files aType, aExt:
  public void add(String aLanguage, String aApplicationId) throws CException
  {
	  // Id "*" with timestamp 0 asks listFiles for every file of this type and extension in the
	  // given language and application.
	  CCacheFile wCacheFile = new CCacheFile(pType, pExt, "*", 0L, aLanguage, aApplicationId);
	  CCacheFile[] wFiles = pCache.listFiles(wCacheFile);
	  int wMax = wFiles.length;
	  for (int wI = 0; wI < wMax; wI++)
	  {
		  pArrayList.add(wFiles[wI]);
	  }
  }

  //Clone & Create CacheFile in Target.
  public int duplicate(String aLanguage, String aApplicationId) throws CException
  {
	  //On s'assure que le dossier cible existe.
	  CCacheFolder wDestFolder = new CCacheFolder(pType, pExt, aLanguage, aApplicationId);
	  // The target folder is created before any copy so the destination paths can be written.
	  if (!wDestFolder.isExist(pCache))
	  {
		  wDestFolder.createFolder(pCache);
	  }
	  
	  Iterator<CCacheFile> wIterator = pArrayList.iterator();
	  while (wIterator.hasNext())
	  {
		  // Each entry is cloned before its language and application are changed. The list
		  // therefore still points at the source files, which move() relies on for its delete.
		  CCacheFile wCacheFileIn = wIterator.next();
		  
		  //Créer les fichiers dans la langue cible.
		  CCacheFile wCacheFileOut = (CCacheFile)wCacheFileIn.clone();
		  wCacheFileOut.setLanguage(aLanguage);
		  wCacheFileOut.setApplicationId(aApplicationId);
		  
		  //Copier le fichier source vers le fichier destination:
		  CFileFacilities.copyFileData(new File(wCacheFileIn.getFilePath(pCache))
		                               ,new File(wCacheFileOut.getFilePath(pCache)));
	  }
	  // Returns the number of entries, not a count of confirmed copies. An exception part-way
	  // leaves the earlier copies in place.
	  return pArrayList.size();
  }
  
  //Delete all of these files
  public int delete() throws CException
  {
	  Iterator<CCacheFile> wIterator = pArrayList.iterator();
	  while (wIterator.hasNext())
	  {
		  pCache.deleteFile(wIterator.next());
	  }
	  return pArrayList.size();
  }
  
  //Move files: Duplicate, Then Delete:
  public int move(String aLanguage, String aApplicationId) throws CException
  {
	 // Copy first, then delete. If a copy throws, delete is never reached and the source files
	 // survive.
	 duplicate(aLanguage, aApplicationId);
	 delete();
	 //À cette étape là: la collection n'est pas correcte
	 //Renvoyé à null ou à remplir avec le nouveau context.
	 return pArrayList.size();
  }
  
  public String toStringDescr()
  {
	  	//Optimisation buffer:
		 StringBuilder wSB = new StringBuilder(128);

	     Iterator<CCacheFile> wIterator = pArrayList.iterator();
	     while (wIterator.hasNext())
	     {
	    	 CCacheFile wCacheFile = wIterator.next();
	         wSB.append('\n').append(wCacheFile.toString());
	     }
	     return wSB.toString();
  }
}
