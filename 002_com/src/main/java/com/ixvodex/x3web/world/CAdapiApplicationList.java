package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;

/**
 * The Class CAdapiApplicationList.
 *
 */
public class CAdapiApplicationList extends CChildList<String,CAdapiApplication>
                                   implements IDescriber, ITraceDescriber {
  
  /** The Constant LIB_WHAT. */
  final static String LIB_WHAT= "AdapiApplication";

  /** The p first adapi appli. */
  private CAdapiApplication pFirstAdapiAppli= null;

  CAdapiApplicationList( ITracer aTracer) {
    super( aTracer, LIB_WHAT);
  }

  /**
   * Adds the adapi application.
   *
   * @param aCAdapiApplication the a C adapi application
   * @throws CX3WorldException the c x 3 world exception
   */
  public void addAdapiApplication( CAdapiApplication aCAdapiApplication) throws CX3WorldException {
    // Entries are keyed by folder id alone, without the solution part, so two folders with the
    // same folder id from different solutions share one key.
    String wId= aCAdapiApplication.getFolderId();
    add( wId, aCAdapiApplication);
    // This runs after add, so if add throws, the first entry is left unchanged.
    setFirst( aCAdapiApplication);
  }
  
  /**
   * CAdapiApplication non archive qui a ete enregistree en premier dans la liste.
   * 
   * @return The CAdapiApplication or null if none is present
   */
  /* package */ CAdapiApplication getFirst() {
    return pFirstAdapiAppli;
  }
  
  /**
   * Sets the first.
   *
   * @param aAdapiApplication the new first
   */
  private void setFirst( CAdapiApplication aAdapiApplication) {
    // Keeps the first non-archive entry added. Archives and later entries never replace it.
    if( hasFirstAdapiAppli()==false && aAdapiApplication.isArchive()==false)
      pFirstAdapiAppli= aAdapiApplication;
  }
  
  /**
   * True if first adapi application is found in the loaded folder.
   *
   * @return true, if successful
   */
  public boolean hasFirstAdapiAppli() {
    return pFirstAdapiAppli != null;
  }
}
