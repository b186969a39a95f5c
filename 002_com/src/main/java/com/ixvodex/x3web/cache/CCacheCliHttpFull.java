/*
 * Talks to a remote cache server over HTTP through the CCacheCliHttp base class. Each cache
 * operation wraps the CCacheFile in a CCacheCliHttpAsk with the matching ask code and sends it
 * with askCacheServer. throwException then turns an error reply into a CCacheException, and the
 * XML body of the reply is read. getUrl and getFileJavaPath build their answers locally from
 * pCache without contacting the server.
 */
package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.http.CReplyHttp;
import com.ixvodex.util.xml.CXmlFacilities;

/*======================================================================
  CACHE Connecteur - URL HTTP
 ======================================================================*/
public class CCacheCliHttpFull extends CCacheCliHttp
                           implements ICacheCliServer
{
	/**
	 * Host, port and virtual path go to the base class; toStringDescr later reads host and port
	 * back from its fields.
	 */
	CCacheCliHttpFull(ITracer aTracer, CCacheCli aCache, String aHttpHost, int aHttpPort,
  	    	                String aVirtPath)
	{
		super(aTracer, aCache, aHttpHost, aHttpPort, aVirtPath);
	}

	////////////////////////////////////////////////////////////
	//Implémentation de ICacheServer
	@Override
	public int getKind()
	{
		return 3;
	}
	//////////////////
	//   IS EXIST   //
	//////////////////
	@Override
	public boolean isFileExist2(CCacheFile aCacheFile)
	          throws CCacheException
	{
		CCacheCliHttpAsk wAsk = new CCacheCliHttpAsk(CCacheCliHttpAsk.ASK_EXIST, aCacheFile);
		CReplyHttp wReply = askCacheServer(wAsk);
		throwException(wReply, wAsk);  //Exception possible
		return conv2Exist(wReply);
	}
	
	//aReply --> boolean
	private boolean conv2Exist(CReplyHttp aReply)
	{
		boolean wExist = false;
		//Si récupération ok:
		String wValue = CXmlFacilities.extractXmlTagValue(aReply.getDataInString(),
		                                                  "cc:EXIST");
		// Only the exact text "1" means true; a missing tag or any other value gives false.
		if (wValue != null) wExist = wValue.equals("1");
		
		return wExist;
	}
	
	//Get TimeStamp:
	@Override
	public long getTimeStamp2(CCacheFile aCacheFile) 
	       throws CCacheException
	{
		CCacheCliHttpAsk wAsk = new CCacheCliHttpAsk(CCacheCliHttpAsk.ASK_TIME, aCacheFile);
		CReplyHttp wReply = askCacheServer(wAsk);
		throwException(wReply, wAsk);  //Exception possible
		return conv2TimeStamp(wReply);
	}
	
	//aReply --> long timestamp (0 if unreadable):
	private long conv2TimeStamp(CReplyHttp aReply)
	{
		long wTimestamp = 0;
		//Si récupération ok:
		String wvalue = CXmlFacilities.extractXmlTagValue(aReply.getDataInString(),
		                                                  "cc:timestamp");
	    // parseLong throws on a missing tag or on non-numeric text, and the catch turns that into
	    // 0, so 0 also stands for an unreadable timestamp.
	    try { wTimestamp = Long.parseLong(wvalue);
	    } catch (Exception e){}
	    return wTimestamp;
	}
	
	@Override
	public String getFile2(CCacheFile aCacheFile)
	       throws CCacheException
	{
		CCacheCliHttpAsk wAsk = new CCacheCliHttpAsk(CCacheCliHttpAsk.ASK_FILE, aCacheFile);
		CReplyHttp wReply = askCacheServer(wAsk);
		throwException(wReply, wAsk);  //Exception possible
		// ASK_FILE returns only the content, while getFileRessource2 sends ASK_RES and returns the
		// whole resource.
		return conv2Resource(wReply).getContent();
	}

	@Override
	public CCacheRessource getFileRessource2(CCacheFile aCacheFile)
	       throws CCacheException
	{
		CCacheCliHttpAsk wAsk = new CCacheCliHttpAsk(CCacheCliHttpAsk.ASK_RES, aCacheFile);
		CReplyHttp wReply = askCacheServer(wAsk);
		throwException(wReply, wAsk);  //Exception possible
		return conv2Resource(wReply);
	}
	
	@Override
	public void putFile2(CCacheFile aCacheFile, CCacheRessource aCacheRessource) 
	       throws CCacheException
	{
		CCacheCliHttpAsk wCacheCliHttpAsk = new CCacheCliHttpAsk(CCacheCliHttpAsk.ASK_PUT, aCacheFile, aCacheRessource);
		// The resource travels as the ask's buffer, and the reply is not read here.
		askCacheServer(wCacheCliHttpAsk);
	}
	
	@Override
	public String getUrl(int aType, int aExt)
	{
		//Pour générer CPath avec tous les paramètres par défaut (map de context et root dispo:
		CPath wPath = new CPath(pCache, aType, aExt);
		return wPath.url();
	}
	
	@Override
	public String getFileJavaPath(int aType, String aId)
	{
		//Pour générer CFilePath avec tous les paramètres par défaut (map de context et root dispo:
		CFilePath wPath = new CFilePath(pCache, aType, CCacheCli.EXT_JAV, aId);
		// The Java extension is fixed, so only the type and id vary the path.
		return wPath.fullPath();
	}
	
	@Override
    public String toStringDescr()
    {
       StringBuilder wStrBuff = new StringBuilder();
       
	   //Activation
       wStrBuff.append("CacheCliHttpFull").append("=").append("(on)").append(",");
       // Host and port come from the base class fields set through the constructor.
       wStrBuff.append("CacheServerHttpHost").append("=").append("(").append(pCacheServerHttpHost).append(")").append(",");
       wStrBuff.append("CacheServerHttpPort").append("=").append("(").append(pCacheServerHttpPort).append(")").append(",");
       return wStrBuff.toString();
    }
}
