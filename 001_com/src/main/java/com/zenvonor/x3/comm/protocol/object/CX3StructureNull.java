/*
 * An empty placeholder structure that carries only a name and an empty child list;
 * getStructureNull creates it.
 */
package com.zenvonor.x3.comm.protocol.object;

import java.util.ArrayList;

public class CX3StructureNull extends CX3StructureImpl {

    public CX3StructureNull(final String aName) {
        super();
        this.setElementName(aName);
        this.setListElement(new ArrayList<IX3Element>());
    }

}
