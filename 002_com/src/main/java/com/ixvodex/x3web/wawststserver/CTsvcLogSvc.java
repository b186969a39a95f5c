/*
 * Servlet log service for the web app. The constructor hands its title, tracer, log path segment
 * and resources to CLogSvc, sets the version and URL, and publishes itself in a static field for
 * package code. init then reads the install parameters whose prefix is built from this class's
 * name into a Properties object and passes them to initLogSvc. Any failure while reading
 * parameters is logged and not rethrown, and the begin and end lines are written either way.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CLogSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Classe servant à creer le LogService... utilisée uniquement au demarrage de la WebApp
 * 
 */
public class CTsvcLogSvc extends CLogSvc {
	private static final long serialVersionUID = 1L;

    /** Version du service */
    public static final String SVC_VERSION   = "X3WebJuliet";

    public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";

    public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

    /** Le nom du service, utilisé comme titre pour les pages html */
    private static final String SVC_TITLE    = CWebAppSvc.getWebAppResources().getTitle("tsvclog.svc");

    /** le Nom de la derniere partie de l'URL qui appelle ce service */
    public static final String SVC_URL       = "/servlet/TsvcLogSvc";

    /**
     * Passed to the parent constructor as the log path segment for this service.
     */
    private final static String LOG_PATH_NIV02 = "WAWSTSTSERVER";

    /** Instance de CTsvcLogSvc. */
    private static CLogSvc sLogSvc;
    
    // Constructeur public obligatoire-----
    public CTsvcLogSvc() {
        // SVC_TITLE is read from the web app resources when the class loads, so those resources
        // must already be available by then.
        super(SVC_TITLE, CTsvcTraceSvc.getTsvcTraceSvc(), LOG_PATH_NIV02, CWebAppSvc.getWebAppResources());
        setVersion(SVC_VERSION);
        // The URL is relative and goes up two levels before the virtual path; for example, a
        // virtual path of "/app" gives "../../app/servlet/TsvcLogSvc".
        setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
        // Each construction overwrites the static reference, so the last instance built is the one
        // that getFormatedLog returns.
        sLogSvc = this;
    }

    /* ******************************************************************************************************************
     * 	Methodes Grand public	
     ****************************************************************************************************************** */
    // Methode grand public obligatoire-----
    @Override
    public void init(ServletConfig aConfig) throws ServletException {
        super.init(aConfig);
        log(CServletFacilities.buildLigneBegin(getTitle())); // notification "entree"
        try {
            CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
            // Préparation des paramètres à récupérer----
            Properties wConfig = new Properties();
            // On suffixe les params par le nom de la classe
            String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_WSVCTESTER, CStringFacilities.getClasseName(getClass()));
            log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
            // Lecture des paramètres----
            wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
            log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));
            //Initialisation obligatoire-----
            super.initLogSvc(wConfig); 
            log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));
        } catch (Exception e) {
            log( CException.eInString(e));
        } finally {
            // The end line is written even after a failure, so every begin line has a matching end
            // line.
            log(CServletFacilities.buildLigneEnd(getTitle())); // notification "sortie"
        }
    }


    /* ******************************************************************************************************************
     * 	Methodes package
     ****************************************************************************************************************** */
    static CLogSvc getFormatedLog(){
        // Returns null until a CTsvcLogSvc has been constructed.
        return sLogSvc;
    }

}
