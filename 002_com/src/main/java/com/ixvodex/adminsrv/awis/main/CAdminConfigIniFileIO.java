package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractConfigIniFileIO;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.util.CXFileText;

import org.w3c.dom.Element;

public class CAdminConfigIniFileIO extends CAdminAbstractConfigIniFileIO {
  
  /** Gestionnaire de contexte */
  private CAdminFileContext pAdminFileContext;
  
  /** Gestionnaire de depot */
  private CAdminRepository pReposit = null;
  
  /** CONSTRUCTOR */
  public CAdminConfigIniFileIO(CAdminContext aContext)
  throws Exception {
    // The context's file context must be a CAdminFileContext, or this cast throws a
    // ClassCastException.
    super(aContext);
  // Gestionnaire de contexte
    this.pAdminFileContext = (CAdminFileContext) aContext
    .getFileContext();
  // Gestionnaire du depot
    this.pReposit = this.pAdminFileContext.getRepository();
    // Construction fails here when the file context has no repository, so later methods can use
    // pReposit without a null check.
    CAdminError.assertNotNull(this.pReposit);
  }

  /** Read the awis parameters from a file */
  @Override
  public CAdminConfig readParamsFromFile(CXFileText aFile) throws Exception {
    // A fresh CAdminConfigAwis is filled on each read. The returned CAdminConfig can therefore be
    // cast to CAdminConfigAwis, and its Awis accessors apply.
    return super.loadParamsFromFile(new CAdminConfigAwis(), aFile);
  }
  
  /** Read the awis parameters from a structured node */
  @Override
  public CAdminConfig readParamsFromTextNodes(Element aRoot)
  throws Exception {
    // Same as readParamsFromFile, but the parameters come from text nodes under aRoot.
    return super.loadParamsFromTextNodes(new CAdminConfigAwis(), aRoot);
  }
  
}
