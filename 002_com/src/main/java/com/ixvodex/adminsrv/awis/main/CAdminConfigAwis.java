/*
 * Maps the Awis installation property keys to typed accessors on top of CAdminConfig. Current
 * values come from getProperty, or from the getPropertyFail, getIntPropertyFail,
 * getBoolPropertyFail and HTTP/HTTPS helpers. The getOld* accessors read the same keys from the
 * old configuration held by the base class. Every *Modified test checks hasOldConfig first, so
 * each reports false when no old configuration exists, then uses isPropertyModified or a direct
 * comparison of current and old values. The type tests compare configured strings
 * case-insensitively with the TYPE_* constants or with fixed system names.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.util.CXFileDir;

/***************************************************************************************************
 * Configuration parameters
 **************************************************************************************************/
public class CAdminConfigAwis extends CAdminConfig {

  /** Serial number to avoid java warnings */
  private static final long serialVersionUID = 77114509114857293L;

  /***************************************************************************
   * Field constants
   **************************************************************************/
  /** all.apache.* : Apache HTTP server information */

  public static final String FLD_APACHE_ROOT = "all.apache.apacheroot";

  public static final String FLD_APACHE_DOCS = "all.apache.apachedocs";

  public static final String FLD_APACHE_PORT = "all.apache.apacheport";

  public static final String FLD_APACHE_PORTSSL = "all.apache.apacheportssl";

  public static final String FLD_APACHE_SERVICE_NAME = "all.apache.apacheservicename";

  /**
   * Read by both isApacheSSL (through getHttpsPropertyFail) and isApacheHttp (through
   * getHttpPropertyFail). How the two answers relate therefore depends on those base-class
   * helpers.
   */
  public static final String FLD_APACHE_SSL = "all.apache.apachesslactive";

  public static final String FLD_APACHE_VERS = "all.apache.apacheversion";

  /** configuration.appsettings.srvvirtualpath : WebApp virtual path */

  public static final String FLD_APPVIRTPATH = "configuration.appsettings.srvvirtualpath";

  /** all.control.* : Installation master information */

  public static final String FLD_CTRL_HTTPSERVERTYPE = "all.control.httpservertype";

  public static final String FLD_CTRL_INSTALLPATCH = "all.control.installpatch";

  public static final String FLD_CTRL_INSTALLVERS = "all.control.installvers";

  /**
   * Read by isManagedServices; CAdminServiceWebSphere logs it at the start of each lifecycle
   * action.
   */
  public static final String FLD_CTRL_MANAGEDSERVICES = "all.control.managedservices";

  public static final String FLD_CTRL_SERVLETCONTAINERTYPE = "all.control.servletcontainertype";

  /**
   * CAdminConfigAwisInstall reads the same constant through getProperty.
   */
  public static final String FLD_CTRL_SOFTSEMBEDED = "all.control.embededsofts";

  /**
   * Compared case-insensitively with "linux" and "windows" by the system tests; any other value
   * makes isSystemUnixLike true.
   */
  public static final String FLD_CTRL_SYSTEMTYPE = "all.control.systemtype";

  /** configuration.appsettings.docvirtualpath : doc virtual path */

  public static final String FLD_DOCVIRTPATH = "configuration.appsettings.docvirtualpath";

  /** all.iis.* : IIS HTTP server information */

  public static final String FLD_IIS_VERS = "all.iis.iisversion";

  /**
   * all.host.* : Host information
   */
  public static final String FLD_INSATLLDATAPATH = "all.host.installdatapath";

  /**
   * Read with plain getProperty by getInstallToolPath, like the data path above it.
   */
  public static final String FLD_INSATLLTOOLPATH = "all.host.installtoolspath";

  public static final String FLD_LOCALHOST = "all.host.localhost";

  /**
   * Holds the same key as FLD_LOCALHOST. getLocalHost and getWebServerHostName therefore read one
   * property, the first through getProperty and the second through getPropertyFail.
   */
  public static final String FLD_LOCALHOSTNAME = "all.host.localhost";

  /**
   * all.apache.keepalive.timeout : keepalive timeout constant
   */

  public static final String FLD_APACHE_KEEPALIVE = "all.apache.keepalive.timeout";

  /** wsvc.server.* : Web services information */

  public static final String FLD_SERVICESPATH = "wsvc.server.servicespath";

  /** configuration.appsettings.* : Web application information */

  public static final String FLD_SRVPORT = "configuration.appsettings.srvport";

  /** all.tomcat.tomcatservicename : service name of tomcat tomcathttpport : port number of tomcat */

  public static final String FLD_TOMCAT_SERVICE_NAME = "all.tomcat.tomcatservicename";

  /**
   * Read as an int through getIntPropertyFail by getTomcatHttpPort, unlike the Apache ports, which
   * are returned as strings.
   */
  public static final String FLD_TOMCATHTTPPORT = "all.tomcat.tomcathttpport";

  /** all.tomcat.* : Tomcat application server information */

  public static final String FLD_TOMCATROOT = "all.tomcat.tomcatroot";

  /**
   * Shares the wsvc.server prefix with FLD_SERVICESPATH; read by getServerVirtualPath.
   */
  public static final String FLD_VIRTUALPATH = "wsvc.server.wsvcvirtualpath";

  /***************************************************************************
   * Constants
   **************************************************************************/

  /** HTTP server types */

  public static final String TYPE_HTTP_APACHE = "apache";

  /**
   * Matched with equalsIgnoreCase, so a configured "IIS" also makes isHttpIIS true.
   */
  public static final String TYPE_HTTP_IIS = "iis";

  /** Servlet container types */

  public static final String TYPE_SERVLET_CONT_TOMCAT = "tomcat";

  /**
   * isServletWAS matches this ignoring case; CAdminServiceWebSphere also passes the same string as
   * its service key.
   */
  public static final String TYPE_SERVLET_CONT_WAS = "was";

  /***************************************************************************
   * Constructors
   **************************************************************************/
  /** Constructor */

  public CAdminConfigAwis() {
  }

  /** Copy constructor */
  public CAdminConfigAwis(CAdminConfig aOldConfig) {
    super(aOldConfig);
  }

  /***************************************************************************
   * Accessors
   **************************************************************************/

  /** all.apache.* : Apache HTTP server infomation */

  public String getApacheRoot() throws Exception {
    // Accessors in this Apache group go through getPropertyFail, which is declared to throw. The
    // doc path, host paths, keepalive and srvport accessors use plain getProperty.
    return this.getPropertyFail(CAdminConfigAwis.FLD_APACHE_ROOT);
  }

  public String getApacheDocs() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_APACHE_DOCS);
  }

  public String getApachePort() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_APACHE_PORT);
  }

  public String getApachePortSSL() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_APACHE_PORTSSL);
  }

  public String getApacheServiceName() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_APACHE_SERVICE_NAME);
  }

  /**
   * Reads FLD_APACHE_SSL through the HTTPS helper; isApacheHttp reads the same key through the
   * HTTP helper.
   */
  public boolean isApacheSSL() throws Exception {
    return getHttpsPropertyFail(CAdminConfigAwis.FLD_APACHE_SSL);
  }

  public boolean isApacheHttp() throws Exception {
    return getHttpPropertyFail(CAdminConfigAwis.FLD_APACHE_SSL);
  }

  /**
   * Returns false when no old configuration exists; otherwise it compares the current flag with
   * isOldApacheSSL. For example, current true and old false gives true.
   */
  public boolean isApacheSSLModified() throws Exception {
    if (!this.hasOldConfig())
      return false;
    return this.isApacheSSL() != this.isOldApacheSSL();
  }

  /**
   * The comparison is on strings, so "443" against "0443" counts as modified even though the
   * numbers match.
   */
  public boolean isApachePortSSLModified() throws Exception {
    if (!this.hasOldConfig())
      return false;
    return !this.getApachePortSSL().equals(this.getOldApachePortSSL());
  }

  /**
   * Same string comparison as the SSL port test, with the old value taken from getOldApachePort.
   */
  public boolean isApachePortModified() throws Exception {
    if (!this.hasOldConfig())
      return false;
    return !this.getApachePort().equals(this.getOldApachePort());
  }

  public String getApacheVersion() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_APACHE_VERS);
  }

  /** Virtual path of the doc directory */
  public String getDocVirtPath() {
    return this.getProperty(CAdminConfigAwis.FLD_DOCVIRTPATH);
  }

  /** Type of web server to configure */
  public String getHttpServerType() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_CTRL_HTTPSERVERTYPE);
  }

  /**
   * Returns a fixed string without reading any property.
   */
  public String getIISPath() throws Exception {
    return "no installPath";
  }

  /** all.iis.* : IIS HTTP server infomation */

  public String getIISVersion() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_IIS_VERS);
  }

  /** all.host.* : Host information */

  public String getInstallDataPath() {
    return this.getProperty(CAdminConfigAwis.FLD_INSATLLDATAPATH);
  }

  /** all.control.* : Installation information from the master */

  public String getInstallPatch() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_CTRL_INSTALLPATCH);
  }

  public String getInstallToolPath() {
    return this.getProperty(CAdminConfigAwis.FLD_INSATLLTOOLPATH);
  }

  /**
   * Reads the same key as getX3WebVersion, but through getPropertyFail instead of getProperty.
   */
  public String getInstallVers() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_CTRL_INSTALLVERS);
  }

  public String getLocalHost() {
    return this.getProperty(CAdminConfigAwis.FLD_LOCALHOST);
  }

  /** Numeric value of the web application server port */
  public int getNumSrvPort() throws Exception {
    // Parses the same key that getSrvPort returns as text, so "8080" gives 8080. A null or
    // non-numeric value makes Integer.parseInt throw NumberFormatException.
    return Integer.parseInt(this.getProperty(CAdminConfigAwis.FLD_SRVPORT));
  }

  /** Get the old configuration */
  public CAdminConfigAwis getOldConfigAwis() throws Exception {
    // Casts the base old configuration, so an old CAdminConfig of another subclass raises
    // ClassCastException. A null old configuration passes the cast as null.
    return (CAdminConfigAwis) super.getOldConfig();
  }

  public boolean isOldApacheSSL() throws Exception {
    // Reads isApacheSSL on the old configuration; isApacheSSLModified calls this only after
    // hasOldConfig returns true.
    return getOldConfigAwis().isApacheSSL();
  }

  public String getOldApachePort() throws Exception {
    // Calls getOldConfigAwis twice and returns null when it yields null, instead of reading the
    // port.
    return this.getOldConfigAwis() != null ? this.getOldConfigAwis().getApachePort() : null;
  }

  public String getOldApachePortSSL() throws Exception {
    return this.getOldConfigAwis().getApachePortSSL();
  }

  public String getOldApacheServiceName() throws Exception {
    // Reads the key directly from the base old configuration via getPropertyFail, without the Awis
    // cast.
    return this.getOldConfig().getPropertyFail(CAdminConfigAwis.FLD_APACHE_SERVICE_NAME);
  }

  /** Old virtual path of the doc directory */
  public String getOldDocVirtPath() {
    return this.getOldConfig().getProperty(CAdminConfigAwis.FLD_DOCVIRTPATH);
  }

  public String getOldSrvPort() {
    return this.getOldConfig().getProperty(CAdminConfigAwis.FLD_SRVPORT);

  }

  public String getOldTomcatServiceName() throws Exception {
    // Used by CAdminServiceWebSphere.getOldServiceName when the Tomcat service-name property has
    // changed.
    return this.getOldConfig().getPropertyFail(CAdminConfigAwis.FLD_TOMCAT_SERVICE_NAME);
  }

  /** Old WebApp virtual path */
  public String getOldWebAppVirtPath() {
    return this.getOldConfig().getProperty(CAdminConfigAwis.FLD_APPVIRTPATH);
  }

  /** wsvc.server.* : Web service information */

  public String getServerVirtualPath() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_VIRTUALPATH);
  }

  public String getServicesPath() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_SERVICESPATH);
  }

  /** Servlet container Type */
  public String getServletContainerType() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_CTRL_SERVLETCONTAINERTYPE);
  }

  /** configuration.appsettings.* : WebApp information */

  /** Alphanumeric value of the web application server port */
  public String getSrvPort() {
    return this.getProperty(CAdminConfigAwis.FLD_SRVPORT);
  }

  /** all.control.systemtype : System type */
  public String getSystemType() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_CTRL_SYSTEMTYPE);
  }

  /** all.tomcat.* : Tomcat application server information */

  public String getTomcatRoot() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_TOMCATROOT);
  }

  /** port number of tomcat */
  public int getTomcatHttpPort() throws Exception {
    return this.getIntPropertyFail(CAdminConfigAwis.FLD_TOMCATHTTPPORT);
  }

  /** service name of tomcat */
  public String getTomcatServiceName() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_TOMCAT_SERVICE_NAME);
  }

  /** WebApp virtual path */
  public String getWebAppVirtPath() {
    return this.getProperty(CAdminConfigAwis.FLD_APPVIRTPATH);
  }

  /** all.apache.keepalive.timeout : keepalive timeout constant */

  public String getApacheKeepAlive() {
    return this.getProperty(CAdminConfigAwis.FLD_APACHE_KEEPALIVE);
  }

  /** all.host.localhost : Name of the web server host */

  public String getWebServerHostName() throws Exception {
    return this.getPropertyFail(CAdminConfigAwis.FLD_LOCALHOSTNAME);
  }

  /** all.control.installvers : Web server versions */

  public String getX3WebVersion() {
    // Same key as getInstallVers, read with getProperty instead of getPropertyFail.
    return this.getProperty(CAdminConfigAwis.FLD_CTRL_INSTALLVERS);
  }
  
  /** Apache HTTP root directory */
  public CXFileDir getApacheRootXFileDir() throws Exception {
    // Builds a new CXFileDir from getApacheRoot on each call, so a missing root surfaces as an
    // exception from getApacheRoot.
    return new CXFileDir(getApacheRoot());
  }

  /***************************************************************************
   * Tests
   **************************************************************************/

  /** Test the modification of the doc directory virtual path */
  public boolean isDocVirtPathModified() {
    // hasOldConfig short-circuits, so isPropertyModified is consulted only when there is an old
    // configuration. isSrvPortModified and isWebAppVirtPathModified follow the same pattern.
    return this.hasOldConfig()
        && this.isPropertyModified(CAdminConfigAwis.FLD_DOCVIRTPATH);
  }

  public boolean isEmbededSofts() throws Exception {
    return this.getBoolPropertyFail(CAdminConfigAwis.FLD_CTRL_SOFTSEMBEDED);
  }

  /** Test the HTTP server type */
  public boolean isHttpApache() throws Exception {
    // Case-insensitive, so "Apache" or "APACHE" gives true. A type that is neither apache nor iis
    // makes both HTTP tests false.
    return this.getHttpServerType().equalsIgnoreCase(CAdminConfigAwis.TYPE_HTTP_APACHE);
  }

  public boolean isHttpIIS() throws Exception {
    return this.getHttpServerType().equalsIgnoreCase(CAdminConfigAwis.TYPE_HTTP_IIS);
  }

  public boolean isManagedServices() throws Exception {
    return this.getBoolPropertyFail(CAdminConfigAwis.FLD_CTRL_MANAGEDSERVICES);
  }

  /** Test the servlet container type */
  public boolean isServletTomcat() throws Exception {
    // The Tomcat and WAS tests are independent; a container type that matches neither constant
    // makes both return false.
    return this.getServletContainerType()
        .equalsIgnoreCase(CAdminConfigAwis.TYPE_SERVLET_CONT_TOMCAT);
  }

  public boolean isServletWAS() throws Exception {
    return this.getServletContainerType().equalsIgnoreCase(
        CAdminConfigAwis.TYPE_SERVLET_CONT_WAS);
  }

  /** Test the modification of the WebApp port */
  public boolean isSrvPortModified() {
    return this.hasOldConfig()
        && this.isPropertyModified(CAdminConfigAwis.FLD_SRVPORT);
  }

  /** Test the access to a Linux system */
  public boolean isSystemLinux() throws Exception {
    // Only "linux", in any letter case, matches; a value such as "aix" is neither Linux nor
    // Windows.
    return this.getSystemType()
        .equalsIgnoreCase("linux");
  }

  /** Test the access to a UNIX system */
  public boolean isSystemUnixLike() throws Exception {
    // Any system type other than "windows" counts as Unix-like, including values that match
    // neither system test.
    return !this.isSystemWindows();
  }

  /** Test the access to a Windows System */
  public boolean isSystemWindows() throws Exception {
    return this.getSystemType()
        .equalsIgnoreCase("windows");
  }

  /** Test the modification of the WebApp virtual path */
  public boolean isWebAppVirtPathModified() {
    return this.hasOldConfig()
        && this.isPropertyModified(CAdminConfigAwis.FLD_APPVIRTPATH);
  }

}
