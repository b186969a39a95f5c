package com.ixvodex.x3web.servlet.templates;

// classe de base des objects qui possèdent un cycle de vie (initialisation, destruction).
abstract class CDef extends CBaseDef {
  /**
   * These flags only ever go from false to true and nothing resets them, so init and destroy each
   * take effect once per instance.
   */
  private boolean pDestroyed   = false;
  private boolean pErrOnDestroy = false;
  private boolean pErrOnInit   = false;
  private boolean pInitialized = false;

  CDef() {
    super();
  }

  /**true ssi l'action sur l'event est effectué
   * le résultat false ne veut pas dire erreur, mais action déjà effectuée
   */
  boolean destroy() {
    if ( ! pDestroyed ) {
      pDestroyed = true;
      return true;
    }
    return false;
  }

  boolean hasErrOnDestroy() {
    return pErrOnDestroy;
  }

  boolean hasErrOnEvent(final EEvent aEvent) {
    if ( aEvent.is(EEvent.DESTROY) ) {
      return hasErrOnDestroy();
    }
    return hasErrOnInit();
  }

  boolean hasErrOnInit() {
    return pErrOnInit;
  }

  /**true ssi l'action sur l'event est effectué
   * le résultat false ne veut pas dire erreur, mais action déjà effectuée
   */
  boolean init() {
    if ( ! pInitialized ) {
      pInitialized = true;
      return true;
    }
    return false;
  }

  boolean isDestroyed() {
    return pDestroyed;
  }

  boolean isInitialized() {
    return pInitialized;
  }

  /**
   * Each error flag is set at most once. Events other than DESTROY and INIT change nothing here,
   * though hasErrOnEvent answers with the init flag for them.
   */
  void setErrOnEvent(final EEvent aEvent) {
    if ( aEvent.is(EEvent.DESTROY) && ! pErrOnDestroy ) {
      pErrOnDestroy = true;
    } else
    if ( aEvent.is(EEvent.INIT) && ! pErrOnInit ) {
      pErrOnInit = true;
    }
  }
}
