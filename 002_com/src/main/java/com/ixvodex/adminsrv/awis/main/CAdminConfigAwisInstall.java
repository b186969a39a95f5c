package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminConfigInstall;
import com.ixvodex.util.CXFileText;

import org.w3c.dom.Element;

/**
 * Reads installation properties by literal key. Several keys ("all.apache.apacheroot",
 * "all.host.localhost", "all.tomcat.tomcatroot", ...) are the same strings as the CAdminConfigAwis
 * constants, so renaming a key means changing both classes.
 */
public class CAdminConfigAwisInstall extends CAdminConfigInstall {

  /** Numéro de série pour eviter les message d'alerte java. */
  private static final long serialVersionUID = -8040506851737935403L;

  /** Constructeur à partir d'un noeud. */

  public CAdminConfigAwisInstall(Element aRoot) throws Exception {
    super(aRoot);
  }

  /** Constructeur à partir d'un fichier. */
  public CAdminConfigAwisInstall(CXFileText aFile) throws Exception {
    super(aFile);
  }
  
  public String getAdxAdminRuntimePath() {
    return this.getProperty("all.control.adminruntimepath");
  }

  public String getEmbededSofts() {
    // Returns the raw string. CAdminConfigAwis.isEmbededSofts reads the same key as a boolean.
    return this.getProperty(CAdminConfigAwis.FLD_CTRL_SOFTSEMBEDED);
  }

  /** Port d'écoute de l'ixvodex daemon */
  public String getAdxdPort() {
    return this.getProperty("all.adxd.adxdport");
  }

  /** Racine du repertoire apache */
  public String getApacheRoot() {
    // Same key as CAdminConfigAwis.FLD_APACHE_ROOT.
    return this.getProperty("all.apache.apacheroot");
  }

  /** Version d'apache à installer */
  public String getApacheVersion() {
    return this.getProperty("all.apache.apacheversion");
  }

  /** Répertoire des données de x3web */
  public String getX3WebDataRoot() {
    return this.getProperty("all.host.installdatapath");
  }

  /** Répertoire des outils de x3web */
  public String getX3WebToolRoot() {
    return this.getProperty("all.host.installtoolspath");
  }

  /** Language de l'interface */
  public String getLanguage() {
    return this.getProperty("all.host.language");
  }

  /** Nom de l'hôte Localhost */
  public String getLocalHost() {
    // Same key as CAdminConfigAwis.FLD_LOCALHOST.
    return this.getProperty("all.host.localhost");
  }

  /** Nom du site web pour IIS */
  public String getWebSiteName() {
    return this.getProperty("all.iis.websitename");
  }

  /** Chemin de java */
  public String getJavaPath() {
    return this.getProperty("all.jvm.javapath");
  }

  /** Répertoire d'installation de tomcat_root */
  public String getTomcatRoot() {
    return this.getProperty("all.tomcat.tomcatroot");
  }

  public boolean hasTomcatRoot() {
    String wRoot = this.getTomcatRoot();
    // Null or empty means no Tomcat root. A value of spaces only has a length above zero, so it
    // counts as present.
    return wRoot != null && wRoot.length() > 0;
  }

  /** Répertoire du serveur d'application WebSphere */
  public String getWasAppServerDir() {
    return this.getProperty("all.was.wasappserverdir");
  }

  /** Base eclipse de WebSphere */
  public String getWasEclipseBase() {
    return this.getProperty("all.was.waseclipsebase");
  }

  /** Alias du serveur web */
  public String getWebServerAlias() {
    return this.getProperty("all.web.webserveralias");
  }
}
