/*
 * Administers the WebSphere service through the common service lifecycle. getInfos writes a state
 * node and then the stored service information for the "websphere" key under the given root.
 * install, start, stop and uninstall each log a step, read and log the managed-services flag from
 * the Awis configuration, and return true. The state is fixed rather than probed: every call
 * writes status "notmanaged" with a constant info text. The file context is cached at construction
 * for getInfos, while the configuration is fetched from the base class on each call.
 */
package com.ixvodex.adminsrv.awis.cfg.was;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.awis.main.CAdminManagerServices;
import com.ixvodex.adminsrv.commons.CAdminAbstractService;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/***************************************************************************************************
 * Administration du service WebSphere
 **************************************************************************************************/
public class CAdminServiceWebSphere extends CAdminAbstractService {

  /** Information du service */
  final static String SERVICE_ID = "websphere";

  /** Gestionnaire de fichiers */
  private CAdminFileContext pAdminFileContext;

  /**
   * Constructeur du gestionnaire du service
   * @param aContext : contexte
   * @param aManager : gestionnaire
   * @param aProcessorMdl : processeur
   */
  public CAdminServiceWebSphere(CAdminContext aContext, CAdminManagerServices aManager,
      CAdminProcessorMdl aProcessorMdl) throws Exception {
    // The "was" key handed to the base class is the same string as
    // CAdminConfigAwis.TYPE_SERVLET_CONT_WAS.
    super(aContext, aManager, aProcessorMdl, "was");
    // The cast is needed because getInfos calls getServicesInfos on it. A file context of another
    // type fails here with ClassCastException instead of during getInfos.
    this.pAdminFileContext = (CAdminFileContext) aContext.getFileContext();
  }

  /**
   * Re-reads the file context from the base context on every call instead of returning the field
   * set in the constructor.
   */
  CAdminFileContext getAdminFileContext() {
    return (CAdminFileContext) this.getContext().getFileContext();
  }

  /***************************************************************************
   * Affichages des composants
   **************************************************************************/

  /**
   * Ajout des informations au noeud pour les composants du service
   * @param wRootService : noeud racine
   */
  @Override
  public void getInfos(Element wRootService) throws Exception {
    this.logBeginStep("getInfos WebSphere");
    // getState runs first, so its state child is added to wRootService before the cloned service
    // information.
    this.getState(wRootService);
    this.pAdminFileContext.getServicesInfos().appendClonedServiceInfos(wRootService,
        CAdminServiceWebSphere.SERVICE_ID);
    this.logEndStep();
  }

  /**
   * Returns the Tomcat service name currently in effect. With an old configuration whose
   * service-name property changed, old "TomcatA" and new "TomcatB" give "TomcatA"; otherwise it
   * returns the current name. When the names differ, both are logged.
   */
  String getOldServiceName() throws Exception {
    CAdminConfigAwis wConfig = (CAdminConfigAwis) this.getAdminConfig();
    // hasOldConfig is tested first, so isPropertyModified is only asked when there is an old
    // configuration to compare with.
    boolean wIsServiceNameModified = wConfig.hasOldConfig()
        && wConfig.isPropertyModified(CAdminConfigAwis.FLD_TOMCAT_SERVICE_NAME);
    this.logWriteDescr("IsServiceNameModified", String.valueOf(wIsServiceNameModified));
    String wServiceName = wIsServiceNameModified ? wConfig.getOldTomcatServiceName()
        : wConfig.getTomcatServiceName();
    this.logWriteDescr(wIsServiceNameModified ? "OldServiceName" : "ServiceName", wServiceName);
    if (wIsServiceNameModified) {
      this.logWriteDescr("ServiceName", wConfig.getTomcatServiceName());
    }
    return wServiceName;
  }

  /**
   * Affichage de l'état du service
   * @param aNodeService : noeud du service
   */
  @Override
  public void getState(Element aNodeService) throws Exception {
    this.logBeginStep("getState WebSphere");
    this.getWebSphereState(aNodeService, "server1");
    this.logEndStep();
  }

  /**
   * Builds a "state" child with status attribute "notmanaged" and an "info" text child, then logs
   * both values.
   */
  protected void getWebSphereState(Element wNodeService, String aServerName) throws Exception {
    String wStatus = "notmanaged";
    String wInfo = "Unable to get unix WebSphere application server state.";
    Element wNodeSTate = this.createChildElemt(wNodeService, "state");
    wNodeSTate.setAttribute("status", wStatus);
    CXDomUtils.appendTextChildElmt(wNodeSTate, "info", wInfo);
    this.logWriteDescr("status", wStatus);
    this.logWriteDescr("info", wInfo);

  }

  /***************************************************************************
   * Gestion des actions
   **************************************************************************/
  /**
   * Installer le service
   * @param aParam : paramètres
   */
  @Override
  public boolean install(String aParam) throws Exception {
    this.logBeginStep("Install WebSphere");
    boolean wStdOutputOk = true;
    // isManagedServices is declared to throw, so an exception while reading the flag ends the
    // action before logEndStep runs.
    if (this.isManagedServices()) {

    }
    this.logEndStep();
    return wStdOutputOk;
  }

  /**
   * Reads all.control.managedservices through the configuration cast to CAdminConfigAwis, and logs
   * it under "ManagedServices" before returning it.
   */
  private boolean isManagedServices() throws Exception {
    boolean wManagedServices = ((CAdminConfigAwis) this.getAdminConfig()).isManagedServices();
    this.logWriteDescr("ManagedServices", wManagedServices);
    return wManagedServices;
  }

  /**
   * Starter le service
   * @param aParam : parametres
   */
  @Override
  public boolean start(String aParam) throws Exception {
    this.logBeginStep("Start WebSphere");
    boolean wStdOutputOk = true;
    // Same sequence as install: log the step, read and log the flag, close the step, return true.
    if (this.isManagedServices()) {

    }
    this.logEndStep();
    return wStdOutputOk;
  }

  /**
   * Stopper un service
   * @param aParam : parametres
   */
  @Override
  public boolean stop(String aParam) throws Exception {
    this.logBeginStep("Stop WebSphere");
    boolean wStdOutputOk = true;
    if (this.isManagedServices()) {

    }
    this.logEndStep();
    return wStdOutputOk;
  }

  /**
   * Desinstaller le service
   * @param aParam : parametres
   */
  @Override
  public boolean uninstall(String aParam) throws Exception {
    this.logBeginStep("Uninstall WebSphere");
    boolean wStdOutputOk = true;
    if (this.isManagedServices()) {

    }
    this.logEndStep();
    return wStdOutputOk;
  }

}
