package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.bus.EWebAppId;

import java.util.List;

import org.w3c.dom.Element;

/** CWebAppDef : Servlet Service Configuration Init and Destroy Definition Control
 * contient les définitions des services à l'intérieur d'une WebApp
 */
class CWebAppDef extends CDef {
   /** le procesus de Classe de l'initialisation et de la destruction des Service */
   private CServletDefs pServletDefs = new CServletDefs();

   /** l'id de WebApp                         <br/> */
   private EWebAppId pWebAppId;

   //////////////////////////////////////
   //     Constructor(s)
   /////////////////////////////////////
   /** Constructeur */
   CWebAppDef(EWebAppId aWebAppId) {
      pWebAppId = aWebAppId;
   }

   /** pour l'affichage
    * @param aSB StringBuilder préconstruit<br/>
    * return StringBuilder         <br/> */
   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB) {
      CStringFacilities.addInStringDescr(aSB, "Name", 16, getName()); //$NON-NLS-1$
      CStringFacilities.addInStringDescr(aSB, "NbServlet", 2, String.valueOf(getNbServlet()));//$NON-NLS-1$
      CStringFacilities.addInStringDescr(aSB, "isAllInit", isAllInitialized());//$NON-NLS-1$
      // valorise à l'init ou au destroy mais affiché si true
      if (hasErrOnInit()) {
         // Error flags are printed only when set, to keep normal description lines short.
         CStringFacilities.addInStringDescr(aSB, "hasErrOnInit", hasErrOnInit());//$NON-NLS-1$
      }
      CStringFacilities.addInStringDescr(aSB, "isAllDestroy", isAllDestroyed());//$NON-NLS-1$
      if (hasErrOnDestroy()) {
         CStringFacilities.addInStringDescr(aSB, "hasErrOnDestroy", hasErrOnDestroy()); //$NON-NLS-1$
      }
      CStringFacilities.addInStringDescr(aSB, "packageName", getpackageName());//$NON-NLS-1$
      return aSB;
   }

   /** ajoute la ligne de rapport de la WebApp et celles de ses servlets
    * si l'évènement n'est pas terminé ou en erreur
    * 
    * @param aReportLines List<String> préconstruite<br/>
    * @return List<String>                  <br/> */
   List<String> addReportLines(List<String> aReportLines, EEvent aEvent) {
      // && binds before ||. A line is added for an unfinished INIT or DESTROY, or for any event in
      // error, and the servlet lines are added right after the WebApp line.
      if (aEvent == EEvent.INIT && !isInitialized() || aEvent == EEvent.DESTROY && !isDestroyed()
            || hasErrOnEvent(aEvent)) {
         aReportLines.add(toReportLine());
         pServletDefs.addReportLines(aReportLines, aEvent);
      }
      return aReportLines;
   }

   /** pour tous les Servlet en erreur sur l'évènement
    * @param aErrorsLines List<String> préconstruite<br/>
    * @return List<String>                  <br/> */
   List<String> addErrorsLines(List<String> aErrorsLines, EEvent aEvent) {
      if (hasErrOnEvent(aEvent)) {
         pServletDefs.addErrorsLines(aErrorsLines, aEvent);
      }
      return aErrorsLines;
   }

   /** destruction partielle d'un CServletBaseSvc
    * 
    * @param aServletSvc
    * @return boolean
    * @throws Exception                     <br/> */
   boolean destroyOneServlet(CServletBaseSvc aServletSvc) throws Exception {
      boolean wDone = pServletDefs.destroyOneServlet(aServletSvc);
      // The WebApp itself is destroyed only when this call destroyed a servlet and it was the last
      // one. Earlier calls only mark servlets.
      if (wDone && pServletDefs.isAllDestroyed()) {
         destroy();
      }
      return wDone;
   }

   /** pour tous les servlets de la WebApp
    * @param aEvent
    * @param aWebAppId
    * @param aServletSvc
    * @param aError
    * @return boolean
    * @throws Exception                     <br/> */
   boolean errOnEvent(EEvent aEvent, EWebAppId aWebAppId, CServletBaseSvc aServletSvc, Throwable aError) throws Exception {
      boolean wDone = pServletDefs.errOnEvent(aEvent, aWebAppId, aServletSvc, aError);
      // The WebApp is flagged in error only if a servlet definition recorded the error.
      if (wDone) {
         setErrOnEvent(aEvent);
      }
      return wDone;
   }
   /** @return pWebAppId.name() */
   String getName() {
      return pWebAppId.name();
   }

   /** @return pServletDefs.getNbInitialized()           <br/> */
   int getNbInitializdServlet() {
      return pServletDefs.getNbInitialized();
   }

   /** @return pServletDefs.size()           <br/> */
   int getNbServlet() {
      return pServletDefs.size();
   }

   /**
    * @return package [packageName] rendue par l'id de WebApp
    */
   String getpackageName() {
      return pWebAppId.getPackageName();
   }

   /** init d'un servlet
    * par l'intermédiaire de pServletDefs
    * 
    * @param aServletSvc : CServletBaseSvc : le servlet paramètre
    * @return boolean : true si servlet initialisé
    * @throws Exception                     <br/> */
   boolean initOneServlet(CServletBaseSvc aServletSvc) throws Exception {
      boolean wDone = pServletDefs.initOneServlet(aServletSvc);
      // init() runs once the last servlet is initialized, and only from the call that completed
      // it.
      if (wDone && pServletDefs.isAllInitialized()) {
         init(); // sans paramètre
      }
      return wDone;
   }

   /** Pour un sevice
    * 
    * @param aRootElement
    * @return boolean                  <br/>
    * @throws Exception                     <br/> */
   boolean initOneWepApp(CServletBaseSvc aServletSvc, Element aRootElement) throws Exception {
      int wNbAdded = pServletDefs.addServlets(aServletSvc, aRootElement);
      // Success means at least one servlet was added from the root element. When none is added,
      // nothing is logged and false is returned.
      boolean wDone = wNbAdded > 0;
      if (wDone) {
         aServletSvc.log("# WebApp [%s] initialisation. done=[%b]", pWebAppId.name(), wDone);//$NON-NLS-1$
      }
      return wDone;
   }

   /** pour tous les servlets de la WebApp
    * @return boolean                  <br/> */
   boolean isAllDestroyed() {
      return pServletDefs.isAllDestroyed();
   }

   /** pour tous les servlets de la WebApp
    * @return boolean                  <br/> */
   boolean isAllInitialized() {
      return pServletDefs.isAllInitialized();
   }

}
