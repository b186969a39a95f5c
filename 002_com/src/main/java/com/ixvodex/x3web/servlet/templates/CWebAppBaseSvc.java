package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3web.installparams.CInstallParams;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/** CWebAppBaseSvc : Servlet Base Service Configuration Definition<br/> */
abstract public class CWebAppBaseSvc extends CServletBaseSvc {

   private static final long serialVersionUID = -7020434367047092880L;

   /** @return the install parameters: config.ini of the program root that the system property
    *          "ixvodex.x3web.install.progroot" gives */
   public static CInstallParams getInstallParams() {
      return CInstallParams.getInstallParams((ITracer) null, System.getProperty(CInstallParams.PARAM_SYS_PROGROOT));
   }

   public static String getInstallLang() {
      return getInstallParams().getLanguage();
   }

   /** le constructeur<br/> */
   public CWebAppBaseSvc(String aTitle) {
      super(aTitle);
   }

   /** optionnel : pour extraire le path de l'url
    * @param  aPath : String                  <br/>
    * return String                <br/> */
   public String extracUrlPathPrefix(String aPath) {
      return aPath;
   }

   /** permet la lecture du [RealPath]/WEB-INF/web.xml
    * @param aWebAppRealPath
    * @return the parsed DOM.
    * @throws Exception
    */
   private CXDomUtils getServerXmlDom(String aWebAppRealPath) throws Exception {
      CXFileDir wWebAppInfDir = new CXFileDir(aWebAppRealPath, "WEB-INF");
      CXFile wServerXmlFile = new CXFile(wWebAppInfDir, "web.xml");

      // The path is [RealPath]/WEB-INF/web.xml. Failures to read or parse the file are thrown to
      // the caller.
      return new CXDomUtils(wServerXmlFile);
   }

   /**
    * Lecture du web.xml de la WebApp, les erreurs sont journalisées.
    */
   @Override
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      try {
         // getRealPath can return null when the webapp is not deployed as a directory. That error
         // is caught below like a parse error.
         String wWebAppRealPath = config.getServletContext().getRealPath("/"); //$NON-NLS-1$
         // The parsed DOM is discarded, so only a read or parse failure has an effect.
         getServerXmlDom(wWebAppRealPath);
      } catch (Throwable e) {
         // Any Throwable is logged instead of thrown, so servlet initialization still completes.
         logErrOnInit(e);
      }
      // the state of the install parameters: loaded from which file, or why not
      CInstallParams wInstallParams = getInstallParams();
      log("# %s InstallParams:%s", getTitle(), wInstallParams.toStringDescr());
      if (!wInstallParams.isLoaded()) {
         log("# %s InstallParams not loaded: %s", getTitle(), wInstallParams.getLoadMessErr());
      }
   }

   /** Surcharge : implémentation de la méthode abstraite<br/>
    * @return true : CWebAppBaseSvc<br/> */
   @Override
   boolean isWebAppSvc() {
      return true;
   }

   /** idem parent<br/> */
   @Override
   public void destroy() {
      super.destroy();
   }

}
