/*
 * Maps a parameter id to its CPPConsoleRepositoryField and carries an admin context so that it can
 * build the fields itself. Every Map method passes straight through to the inner HashMap, so
 * lookup, ordering and null handling follow HashMap. The extra put(Element) builds a field from
 * XML and files it under the id it read; this is the path CPPConsoleRepository uses while loading.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

class CPPConsoleRepositoryFields
    extends CAdminObject
    implements Map<String, CPPConsoleRepositoryField> {

   /**
    * The single backing store. The key, entry and value views returned below are the HashMap's own
    * views, so changes made through them affect this map.
    */
   HashMap<String, CPPConsoleRepositoryField> pFieds = new HashMap<String, CPPConsoleRepositoryField>();

   public CPPConsoleRepositoryFields(CAdminContext aContext) throws Exception {
      super(aContext);
   }

   @Override
   public void clear() {
      pFieds.clear();
   }

   @Override
   public boolean containsKey(Object aKey) {
      return pFieds.containsKey(aKey);
   }

   @Override
   public boolean containsValue(Object aValue) {
      return pFieds.containsValue(aValue);
   }

   @Override
   public Set<Map.Entry<String, CPPConsoleRepositoryField>> entrySet() {
      return pFieds.entrySet();
   }

   @Override
   public CPPConsoleRepositoryField get(Object aKey) {
      return pFieds.get(aKey);
   }

   @Override
   public boolean isEmpty() {
      return pFieds.isEmpty();
   }

   @Override
   public Set<String> keySet() {
      return pFieds.keySet();
   }

   /**
    * Parses the element into a field first, then stores it under its id. A repeated id overwrites
    * the earlier field and returns the old one; otherwise the method returns null.
    */
   CPPConsoleRepositoryField put(Element aFieldElmt) throws Exception {
      CPPConsoleRepositoryField wField = CPPConsoleRepositoryField.newField(getContext(), aFieldElmt);
      return put(wField.getId(), wField);
   }

   @Override
   public CPPConsoleRepositoryField put(String aKey, CPPConsoleRepositoryField aValue) {
      return pFieds.put(aKey, aValue);
   }

   @Override
   public void putAll(Map<? extends String, ? extends CPPConsoleRepositoryField> aM) {
      pFieds.putAll(aM);
   }

   @Override
   public CPPConsoleRepositoryField remove(Object aKey) {
      return pFieds.remove(aKey);
   }

   @Override
   public int size() {
      return pFieds.size();
   }

   @Override
   public Collection<CPPConsoleRepositoryField> values() {
      return pFieds.values();
   }
}
