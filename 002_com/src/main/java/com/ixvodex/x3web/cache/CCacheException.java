package com.ixvodex.x3web.cache;

import com.ixvodex.util.CException;

/*======================================================================
  Exception cache X3Web:
*  See also: Codes
======================================================================*/
public class CCacheException extends CException
{
	private static final long serialVersionUID = 3258131362329540407L;

	/**
	 * Codes are grouped by hundreds: 1xx get, 2xx read, 3xx write, 4xx delete, 500 parameters, 600
	 * remote server, 7xx local availability and build.
	 */
	public static final int CONFIG_WRONG    = 1;
	public static final int NOT_IMPLEMENTED = 2;
	
	//Erreurs de Get.
    public static final int CANT_GET      = 101;   //Opération impossible (à basse niveau, qui dit que ce n'est pas ACCES INTERDIT)
    public static final int FILE_NOT_FOUND= 102;
    public static final int CANT_GET_LIST = 103;
    //Erreurs de Read.
    public static final int CANT_READ     = 201;
    public static final int FILE_PROT     = 202;
    
    //Erreurs de Write.
    public static final int CANT_WRITE     = 301;
    public static final int CANT_WRITE_NULL= 302;  //Tentative d'écrire une ressource Null.
    //Erreurs de Delete.
    public static final int CANT_DELETE     = 401;
    public static final int CANT_DELETE_LIST= 402;   //Duplicate --> Si l'un des fichiers n'existe pas.
    
    //Erreurs de Param
    public static final int PARAM_WRONG= 500;

    //Exception sur le serveur distant
    public static final int SERVER_EXCEPTION= 600;
    //Exception locale. Type de cache pas disponible.
    public static final int NO_CACHE_AVAILABILITY= 700;
    
    //Construction de ressource impossible: dossier
    public static final int CANT_BUILD= 701;
    
	public CCacheException(int aWhy)
    {
        super(aWhy); 
    }
	
	public CCacheException(int aWhy, String s)
    {
        super(aWhy, s);
    }
	
	public CCacheException(int aWhy, Throwable e, String s)
    {
        super(aWhy, e, s);
    }
    
    @Override
    public String whyToString(int aCause) 
    {
        switch (aCause) 
        {
        case CONFIG_WRONG:  return "CONFIG_WRONG";
        case NOT_IMPLEMENTED:  return "NOT_IMPLEMENTED";
        
        case CANT_GET:  return "CANT_GET";
        case FILE_NOT_FOUND:  return "FILE_NOT_FOUND";
        case CANT_GET_LIST:  return "CANT_GET_LIST";
        
        case CANT_READ:     return "CANT_READ";
        case FILE_PROT:     return "FILE_PROT";
        
        case CANT_WRITE:    return "CANT_WRITE";
        case CANT_WRITE_NULL: return "CANT_WRITE_NULL";
        
        case CANT_DELETE:       return "CANT_DELETE";
        case CANT_DELETE_LIST:  return "CANT_DELETE_LIST";
        
        case PARAM_WRONG: return "PARAM_WRONG";
        
        case SERVER_EXCEPTION: return "SERVER_EXCEPTION";
        
        case NO_CACHE_AVAILABILITY: return "NO_CACHE_AVAILABILITY";
        case CANT_BUILD:            return "CANT_BUILD";
        	
          }
        // A code not listed here is shown as its number, so 999 gives "999".
        return String.valueOf(aCause);
    }
}
