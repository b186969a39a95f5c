/*
 * Keeps counters for a collection whose member count comes from the subclass's size(): how many
 * members were initialized and destroyed, and how many failed on init or on destroy. Callers bump
 * the counters through the addOne methods. The predicates and the trace description read them back
 * against size(). The "all" tests use >=, so a count above size() still reports true, and an empty
 * collection (size 0) reports all initialized and all destroyed before any call.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CStringFacilities;

// classe de base des collections (écrites maison ou dérivées) de CDef.
abstract class CDefs extends CBaseDef {
  private int pNbDestroyed;
  private int pNbErrOnDestroy;
  private int pNbErrOnInit;
  private int pNbInitialized;

  CDefs() {
    super();
    pNbDestroyed = 0;
    pNbErrOnDestroy = 0;
    pNbErrOnInit = 0;
    pNbInitialized = 0;
    return;
  }

  /**pour trace
   */
  @Override
  public StringBuilder addDescrInSB(final StringBuilder aSB) {
    // Per-member counts are written only while the phase is incomplete, and error counts only when
    // nonzero; with size 3 and 2 initialized, isAllInit false and NbInit 2 are added.
    boolean wAllInitialized = isAllInitialized();
    CStringFacilities.addInStringDescr(aSB,"isAllInit", wAllInitialized);
    if ( ! wAllInitialized ) {
      CStringFacilities.addInStringDescr(aSB,"NbInit", getNbInitialized());
    }
    if ( hasErrOnInit() ) {
      CStringFacilities.addInStringDescr(aSB,"NbErrOnInit", getNbErrOnInit());
    }
    boolean wAllDestroyed = isAllDestroyed();
    CStringFacilities.addInStringDescr(aSB,"isAllDestroy", wAllDestroyed);
    if ( ! wAllDestroyed ) {
      CStringFacilities.addInStringDescr(aSB,"NbDestroy", getNbDestroyed());
    }
    if ( hasErrOnDestroy() ) {
      CStringFacilities.addInStringDescr(aSB,"NbErrOnDestroy", getNbErrOnDestroy());
    }
    return aSB;
  }

  void addOneDestroyed() {
    pNbDestroyed++;
  }

  /**
   * Any event other than DESTROY, not only INIT, is counted as an init error.
   */
  void addOneErr(final EEvent aEvent) {
    if ( aEvent.is(EEvent.DESTROY) ) {
      pNbErrOnDestroy++;
    } else {
      pNbErrOnInit++;
    }
  }

  void addOneInitialized() {
    pNbInitialized++;
  }

  int getNbDestroyed() {
    return pNbDestroyed;
  }

  int getNbErrOnDestroy() {
    return pNbErrOnDestroy;
  }

  int getNbErrOnEvent(final EEvent aEvent) {
    if ( aEvent.is(EEvent.DESTROY) ) {
      return getNbErrOnDestroy();
    }
    return getNbErrOnInit();
  }

  int getNbErrOnInit() {
    return pNbErrOnInit;
  }

  int getNbInitialized() {
    return pNbInitialized;
  }

  boolean hasErrOnDestroy() {
    return pNbErrOnDestroy > 0;
  }

  boolean hasErrOnEvent(final EEvent aEvent) {
    if ( aEvent.is(EEvent.DESTROY) ) {
      return hasErrOnDestroy();
    }
    return hasErrOnInit();
  }

  boolean hasErrOnInit() {
    return pNbErrOnInit > 0;
  }

  boolean isAllDestroyed() {
    return getNbDestroyed() >= size();
  }

  boolean isAllInitialized() {
    return getNbInitialized() >= size();
  }

  abstract int size();
}
