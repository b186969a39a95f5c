package com.ixvodex.x3web.cache;

/**
 * Property key names for the cache installation and the cache server. Only the keys are held here,
 * not their values.
 */
public class CCacheConfig
{
	//Pour les petits msg de balises meta pour l'instant
   public static String PARAM_CACHE_CONFIG_LANG   = "install.lang";
   
   //Pour les urls, vérifier si ils peuvent être en deur
   //Doivent démarrer et terminer par un /
   public static String PARAM_CACHE_CONFIG_APPROOT = "install.approot";
   public static String PARAM_CACHE_CONFIG_PROGROOT= "install.progroot";

   public static String PARAM_CACHE_CONFIG_THEME  = "install.theme";
   //Il peut y avoir deux style différents, en régie, et en intranet. 
   //et d'autres styles côté x3barre (centre...)
   //Pour choisir  celui qui correspond au serveur que l'on est en train de déclarer.
   public static String PARAM_CACHE_CONFIG_STYLE  = "install.style";
   
   //SERVEUR CACHE TEMPORAIRE
   public static String PARAM_CACHE_SERVER_KIND = "cache.server.kind"; //ICacheServer.CACHE_SERVER_KIND_xxx
   /**
    * The server kind value is one of the ICacheServer.CACHE_SERVER_KIND_xxx codes.
    */
   public static String PARAM_CACHE_SERVER_HTTP_HOST = "cache.server.host"; //Cache alternatif (d'installation) disponible.
   public static String PARAM_CACHE_SERVER_HTTP_PORT = "cache.server.port";
}
