package com.ixvodex.x3web.waconnserver;

import com.ixvodex.x3web.shared.CAdxWebResources;

public class CWebAppResources
    extends CAdxWebResources {
  
  /**
   * Every message key below is looked up under this resource id.
   */
  static final String RES_ID = "com.ixvodex.x3web.waconnserver.CWebAppResources";
  
  /** Message key: the pool id is not valid. */  
  static final String MESS_ERR_VALID_POOLID = "pool.bad.id";
  /** Message key: end of reinit of the clients pool. */
  static final String MESS_END_OF_REINIT = "pool.reinit.ok";
  /** Message key: can't find the Adapi application. */
  static final String MESS_CANT_FIND_ADAPIAPP = "cant.find.AdapiApp";
  /** Message key: the installation is not a 150 solution. */
  static final String MESS_NOT_SOL_150 = "is.not.solution.150";
  /** Message from AdxSadFsq server when a file is unavailable. Parameters path file and why. */
  static final String MESS_SADFSQERR = "file.unavailable";
  /** Message key: the kind of a file is unknown. */  
  static final String MESS_FILE_KIND_UNKNOWN = "unknown.file.kind";

  /**
   * Package-private, so only classes in this package can create the resources, one instance per
   * language.
   */
  CWebAppResources(String aLang) {
    super(RES_ID, aLang);
  } 


}
