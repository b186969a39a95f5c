/*
 * Contract for a node of the structure tree: father link, row index, ids and names, conversion to
 * XML or bytes, and attaching a description node.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public interface IX3Element {

    public IX3Element getFather();

    public void setFather(IX3Element aFather);

    public String getId();

    public int getIndex();

    public void setIndex(final int aIndex);

    public int getX3Id();

    public String getElementName();

    String getElementNameId();

    public void setElementName(String aElementName);

    void setElementNameId(String aElementNameId);

    public Element toXml(final CXDomUtils aDomUtils) throws Exception;

    /**
     * The description traverser calls this with the matched description node, and it may throw.
     */
    public void setDescrElement(final IX3Element aDescrElement) throws Exception;

    byte[] toBinary();

}
