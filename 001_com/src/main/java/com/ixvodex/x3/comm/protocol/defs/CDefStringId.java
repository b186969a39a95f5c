package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.util.IXIdentifiable;

/**
 * Classe qui gere les id qui sont des chaines de caracteres. / utilisee par exemple pour les unmarsh
 */

public abstract class CDefStringId implements IXIdentifiable<String> {

  // ---------------------------------------------------------------------------
  // la classe est abstraite. l identifiant doit etre redefini explicitement
  // ---------------------------------------------------------------------------
  @Override
  public abstract String getDefId();

  // ---------------------------------------------------------------------------
  // methode de comparaison / on compare les id qui sont des String
  // ---------------------------------------------------------------------------
  @Override
  public int compareTo(IXIdentifiable aDefObject)
  {
    // The cast throws ClassCastException when the other object is not a CDefStringId. Ordering is
    // the case-sensitive natural String order, and a null id on either side throws
    // NullPointerException.
    CDefStringId wDefElem = (CDefStringId) aDefObject;
    return getDefId().compareTo(wDefElem.getDefId());
  }

}
