/*
 * Orders java.lang.Package objects alphabetically by name, for sorting collections of packages,
 * since Package does not implement Comparable.
 */
package com.ixvodex.x3web.wamiscserver;

import java.util.Comparator;

/**
 * Utilitaire local pour trier par ordre alpha les noms de packages<p/>
 * Package n'implémente pas l'interface Comparable.<br/>
 */
class CPackageComparator implements Comparator<Object> {

  /**
   * Compare 2 Package (passés en Object) en fonction du nom, sinon du hachage du nom.<br/>
   */
  @Override
  public int compare(Object o1, Object o2) {
    // Any argument that is not a Package throws ClassCastException.
    final Package wP1 = (Package) o1;
    final Package wP2 = (Package) o2;
    final Object key1 = wP1.getName();
    final Object key2 = wP2.getName();
    if (key1 instanceof String) {
      final String key1string = (String) key1;
      final String key2string = (String) key2;
      // Case-sensitive comparison by character code, so "Zeta" sorts before "alpha".
      return key1string.compareTo(key2string);

    }
    else { //ne devrait pas se produire car les noms sont String
      // Compares hash codes with < and > rather than by subtraction, so values near the int limits
      // cannot overflow.
      final int hashcode1 = key1.hashCode();
      final int hashcode2 = key2.hashCode();
      if (hashcode1 > hashcode2) {
        return 1;
      }
      else {
        if (hashcode1 < hashcode2) {
          return -1;
        }
        return 0;
      }
    }
  }
}
