/*
 * Orders action-table entries by ascending integer key, which gives CDefsActions.entrySet its id
 * order; values play no part.
 */
package com.ixvodex.x3.comm.protocol.defs;

import java.util.Comparator;
import java.util.Map;

class CDefsActionsComparator implements Comparator<Map.Entry<Integer, CDefAction>> {

    @Override
    public int compare(Map.Entry<Integer, CDefAction> t1, Map.Entry<Integer, CDefAction> t2) {
        Integer key1 = t1.getKey();
        Integer key2 = t2.getKey();
        return key1.compareTo(key2);
    }

}
