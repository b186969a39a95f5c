/*
 * Holds one CWebAppDef per web app found among the directories given to init, and routes each
 * servlet's load, init, destroy and error events to the definition for its EWebAppId. App-level
 * completions are counted through the inherited counters, while loads are counted here. Reports
 * and error lines are built by walking the map. init must run first, because a later call for an
 * id the map lacks throws from retreiveWebAppDef.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3web.bus.EWebAppId;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

class CWebAppDefs extends CDefs implements IDescriber {
   private int pNbLoaded = 0;
   /**
    * A concurrent map, so walking it for reports does not fail with
    * ConcurrentModificationException if entries change; its iteration order is not defined, so
    * report order can vary.
    */
   private Map<EWebAppId, CWebAppDef> pWebAppDefMap = new ConcurrentHashMap<>();

   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB) {
      CStringFacilities.addInStringDescr(aSB, "NbWebApp", size());
      CStringFacilities.addInStringDescr(aSB, "NbLoaded", getNbLoaded());
      super.addDescrInSB(aSB);
      return aSB;
   }

   /**
    * Adds this level's line and then each definition's lines only when the event did not complete
    * for every app or an error was recorded; for INIT with all apps initialized and no error, the
    * list comes back unchanged.
    */
   List<String> addReportLines(List<String> aReportLines, EEvent aEvent) {
      if ((aEvent == EEvent.INIT && !isAllInitialized())
            || (aEvent == EEvent.DESTROY && !isAllDestroyed())
            || hasErrOnEvent(aEvent)) {
         aReportLines.add(toReportLine());
         Iterator<CWebAppDef> wWebAppDefs = pWebAppDefMap.values().iterator();
         while (wWebAppDefs.hasNext()) {
            wWebAppDefs.next().addReportLines(aReportLines, aEvent);
         }
      }
      return aReportLines;
   }

   List<String> addErrorsLines(List<String> aErrorsLines, EEvent aEvent) {
      if (hasErrOnEvent(aEvent)) {
         Iterator<CWebAppDef> wWebAppDefs = pWebAppDefMap.values().iterator();
         while (wWebAppDefs.hasNext()) {
            wWebAppDefs.next().addErrorsLines(aErrorsLines, aEvent);
         }
      }
      return aErrorsLines;
   }

   /**
    * The app counts as destroyed only when this servlet's destroy succeeded and the definition
    * then reports itself destroyed; the progress line is logged only on success.
    */
   boolean destroyOneServlet(EWebAppId aWebAppId, CServletBaseSvc aServletSvc) throws Exception {
      CWebAppDef wWebAppDef = retreiveWebAppDef(aWebAppId);
      boolean wDone = wWebAppDef.destroyOneServlet(aServletSvc);
      if (wDone) {
         if (wWebAppDef.isDestroyed()) {
            addOneDestroyed();
         }
         aServletSvc.log("# . WebApp destroyed=[%d/%d]", getNbDestroyed(), size());
      }
      return wDone;
   }

   /**
    * Ids are joined with commas and no spaces, e.g. ids A and B give "A,B".
    */
   String dumpWebAppIds() {
      StringBuilder wSB = new StringBuilder();
      Iterator<EWebAppId> wIds = pWebAppDefMap.keySet().iterator();
      while (wIds.hasNext()) {
         if (wSB.length() > 0) {
            wSB.append(',');
         }
         wSB.append(wIds.next().name());
      }
      return wSB.toString();
   }

   /**
    * The event's error count rises only when the definition accepted the error.
    */
   boolean errOnEvent(EEvent aEvent, EWebAppId aWebAppId, CServletBaseSvc aServletSvc, Throwable aError) throws Exception {
      CWebAppDef wWebAppDef = retreiveWebAppDef(aWebAppId);
      boolean wDone = wWebAppDef.errOnEvent(aEvent, aWebAppId, aServletSvc, aError);
      if (wDone) {
         addOneErr(aEvent);
      }
      return wDone;
   }

   @Override
   public int getLengthOfDescr() {
      // Initial capacity for the builder in toStringDescr, not a limit on the text.
      return 128;
   }

   int getNbLoaded() {
      return pNbLoaded;
   }

   /**
    * Directories whose id fails checkInitDestroy are skipped. A directory with no matching id
    * throws at once and leaves the ids already put in the map. A repeated id replaces the earlier
    * definition.
    */
   void init(List<File> wWebAppDirs) throws Exception {
      for (File wWebAppDir:wWebAppDirs) {
         EWebAppId wWebAppId = EWebAppId.dirNameToWebAppId(wWebAppDir.getName());
         if (wWebAppId != null) {
            if (wWebAppId.checkInitDestroy()) {
               pWebAppDefMap.put(wWebAppId, new CWebAppDef(wWebAppId));
            }
         } else {
            String wMess = String.format("Unable to find an \"EWebAppId\" instance with the dir name [%s].", wWebAppDir.getName());
            throw new Exception(wMess);
         }
      }
   }

   boolean initOneServlet(EWebAppId aWebAppId, CServletBaseSvc aServletSvc) throws Exception {
      CWebAppDef wWebAppDef = retreiveWebAppDef(aWebAppId);
      boolean wDone = wWebAppDef.initOneServlet(aServletSvc);
      if (wDone) {
         if (wWebAppDef.isInitialized()) {
            addOneInitialized();
         }
         aServletSvc.log("# . WebApp initialized=[%d/%d]", getNbInitialized(), size());
      }
      return wDone;
   }

   /**
    * A load is counted only when the definition accepted the root element, but the servlet init
    * runs either way, and the returned flag comes from the servlet init alone.
    */
   boolean initOneWepApp(EWebAppId aWebAppId, CServletBaseSvc aServletSvc, Element aRootElement) throws Exception {
      CWebAppDef wWebAppDef = retreiveWebAppDef(aWebAppId);
      boolean wDone = wWebAppDef.initOneWepApp(aServletSvc, aRootElement);
      if (wDone) {
         pNbLoaded++;
         aServletSvc.log("# . WebApp  loaded=[%d/%d]", getNbLoaded(), size());
      }
      wDone = initOneServlet(aWebAppId, aServletSvc);
      return wDone;
   }

   /**
    * Throws when init did not register the id, and lists the registered ids in the message.
    */
   private CWebAppDef retreiveWebAppDef(EWebAppId aWebAppId) throws Exception {
      CWebAppDef wWebAppDef = pWebAppDefMap.get(aWebAppId);
      if (wWebAppDef == null) {
         String wMess = String.format("The WebAppId [%s] is not referenced. The map of WebApps contains[%s].", aWebAppId.name(),
               dumpWebAppIds());
         throw new Exception(wMess);
      }
      return wWebAppDef;
   }

   @Override
   int size() {
      return pWebAppDefMap.size();
   }

   @Override
   public String toStringDescr() {
      return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
   }
}
